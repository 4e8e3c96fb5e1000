/*
 * Stand-in for the notice services: the game server's notices (/api/getNotice.php, the
 * notices that the status answer carries, i.e. GameServer.status()'s "noticeInfo";
 * /api/reportNotice.php), their images (/item_files/notice/<name>.png), and the top-notice
 * service (kTopNoticeServer = 127.0.0.1:PORT/top: /top/syncNotice.php answers the records that a
 * test's own call set with setTopNotices, /top/img/<picVer>/<id>_general_hd.png their images).
 * Plain, not the real services: it checks no signature; every image is a small solid PNG.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

public final class NoticeServer {
    private static JSONArray topNotices = new JSONArray();
    private static int topNoticeVer = 0;

    private NoticeServer() {
    }

    static void register(HttpServer on) {
        StandInServer.route(on, "/api/getNotice.php", call -> notices());
        StandInServer.route(on, "/api/reportNotice.php", call -> "{\"success\":1}");
        StandInServer.route(on, "/item_files/notice/", call -> image(call.path));
        StandInServer.route(on, "/top/syncNotice.php", call -> topNotices());
        StandInServer.route(on, "/top/img/", call -> image(call.path));
    }

    /** Sets the records (id, type 1 text / 2 image / 3 cross game, ver, picVer, coin, gem, url, message) that syncNotice.php answers. */
    public static synchronized void setTopNotices(JSONArray records) {
        topNotices = records;
        topNoticeVer++;
    }

    private static String notices() throws Exception {
        JSONArray notices = GameServer.status().optJSONArray("noticeInfo");
        return new JSONObject().put("success", 1).put("noticeInfo", notices == null ? new JSONArray() : notices).toString();
    }

    private static synchronized String topNotices() throws Exception {
        return new JSONObject().put("success", 1).put("recs", topNotices).put("noticeVer", String.valueOf(topNoticeVer))
                .put("imgRoot", StandInServer.ROOT + "/top/img/").toString();
    }

    /** A 32x32 PNG of one colour, taken from the file name so that images tell apart. */
    static byte[] image(String path) throws Exception {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
