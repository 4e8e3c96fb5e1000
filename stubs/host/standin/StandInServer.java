/*
 * Stand-in servers: one small HTTP server on 127.0.0.1:PORT that answers, each under its own
 * path, the services this app talks to (the game server, file server, notices, stats, gifts,
 * bonus, remote data, the IM server). It is not the real service: it keeps what requests put
 * into it and answers plainly from that and from what a test's (or the start run's) own call
 * set. The app finds it through its settings (res/raw/snssystemconfig, the IM SDK's properties).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {
    /** The port that the app's settings name. */
    public static final int PORT = 18765;
    public static final String ROOT = "http://127.0.0.1:" + PORT;
    /** Where the running server is kept, so that a new Robolectric sandbox can take the port over. */
    private static final String RUNNING = "standin.server";

    private static HttpServer server;
    /** Each request's path and parameters, in the order they came. */
    private static final List<Map.Entry<String, Map<String, String>>> received = new ArrayList<>();

    private StandInServer() {
    }

    /** Starts the server (once per sandbox) with every service registered. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        Object old = System.getProperties().get(RUNNING);
        if (old instanceof HttpServer) {
            ((HttpServer) old).stop(0);
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server cannot bind port " + PORT, e);
        }
        server.setExecutor(Executors.newCachedThreadPool());
        // each service adds its own paths here
        GameServer.register(server);
        BonusServer.register(server);
        PaymentServer.register(server);
        ImageServer.register(server);
        route(server, ImServer.PREFIX, new ImServer());
        StatsServer.register(server);
        EfunServer.register(server);
        NoticeServer.register(server);
        GiftServer.register(server);
        // AppLovin's retargeting pixel: taken and kept in received("/2.0/pix")
        route(server, "/2.0/pix", call -> "");
        RemoteDataServer.register(server);
        PictureServer.register(server);
        server.start();
        System.getProperties().put(RUNNING, server);
    }

    /** The parameters of each request that came to the path, in order. */
    public static List<Map<String, String>> received(String path) {
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (received) {
            for (Map.Entry<String, Map<String, String>> r : received) {
                if (r.getKey().equals(path)) {
                    found.add(r.getValue());
                }
            }
        }
        return found;
    }

    /** Stops the server, as if every service were down. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            System.getProperties().remove(RUNNING);
            server = null;
        }
    }

    /** One request: its path, parameters (query and form body), raw body and the exchange (headers). */
    public static final class Call {
        public final String path;
        public final Map<String, String> params;
        public final byte[] body;
        public final HttpExchange exchange;

        Call(String path, Map<String, String> params, byte[] body, HttpExchange exchange) {
            this.path = path;
            this.params = params;
            this.body = body;
            this.exchange = exchange;
        }
    }

    /** A service's answer to one request: a String or byte[] body; null is a 404. */
    public interface Service {
        Object answer(Call call) throws Exception;
    }

    /** Registers a service under a path prefix; an exception is a 500. */
    public static void route(HttpServer on, String prefix, Service service) {
        on.createContext(prefix, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                byte[] body = readAll(ex.getRequestBody());
                Map<String, String> params = new LinkedHashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), params);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    parseForm(new String(body, StandardCharsets.UTF_8), params);
                }
                synchronized (received) {
                    received.add(new AbstractMap.SimpleEntry<>(ex.getRequestURI().getPath(), params));
                }
                int code = 200;
                Object answer;
                try {
                    answer = service.answer(new Call(ex.getRequestURI().getPath(), params, body, ex));
                    if (answer == null) {
                        code = 404;
                        answer = "";
                    }
                } catch (Exception e) {
                    code = 500;
                    answer = String.valueOf(e);
                }
                byte[] out = answer instanceof byte[] ? (byte[]) answer
                        : answer.toString().getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(out);
                }
            }
        });
    }

    static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
