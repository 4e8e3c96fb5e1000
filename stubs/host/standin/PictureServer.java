/*
 * Stand-in for the Facebook Graph API's profile pictures (GET <kFacebookGraphRoot>/{id}/picture),
 * under /graph/ of the stand-in server. Each user's picture is a plain placeholder: a small PNG
 * of one solid colour that the id picks, so that two users' pictures differ.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

public final class PictureServer {
    static final String PREFIX = "/graph/";
    private static final int SIZE = 50;

    private PictureServer() {
    }

    static void register(HttpServer on) {
        StandInServer.route(on, PREFIX, call -> {
            String[] parts = call.path.substring(PREFIX.length()).split("/");
            // Sends the PNG directly. The Graph API by default answers this path with a redirect
            // to the image.
            return parts.length == 2 && parts[1].equals("picture") ? picture(parts[0]) : null;
        });
    }

    /** The PNG that the server gives as the picture of the user id. */
    public static byte[] picture(String id) throws Exception {
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        int colour = (id.hashCode() * 0x9E3779B1) & 0xFFFFFF;
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
