/*
 * Stand-in for the game's image and file server (http://<kImageServerGlobal>/item_files/): it
 * answers a GET of a path under /item_files/ with the bytes that a test's (or the start run's)
 * own call put there with setFile, and 404 for any other path.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;
import java.util.Map;

public final class ImageServer {
    static final String PREFIX = "/item_files/";
    private static final Map<String, byte[]> files = new HashMap<>();

    private ImageServer() {
    }

    static void register(HttpServer on) {
        StandInServer.route(on, PREFIX, call -> file(call.path.substring(PREFIX.length())));
    }

    /** Serves the bytes at http://<image server>/item_files/<path> (null: removes the file). */
    public static synchronized void setFile(String path, byte[] content) {
        if (content == null) {
            files.remove(path);
        } else {
            files.put(path, content);
        }
    }

    private static synchronized byte[] file(String path) {
        return files.get(path);
    }
}
