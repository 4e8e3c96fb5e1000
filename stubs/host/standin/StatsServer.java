/*
 * Stand-in for the game's stats services: the session spin stats (statSpin.php on the host that
 * kStatsServer names) and the login and payment reports (the kTopStatLinkLogin and
 * kTopStatLinkPayment links of the server's config, here LOGIN and PAYMENT). It keeps nothing
 * beyond what StandInServer.received records; it takes a report that names its app and user
 * ({"success":1}) and refuses one that does not ({"success":0}).
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.util.Map;

public final class StatsServer {
    /** The links that the server's config may give for the login and payment reports. */
    public static final String LOGIN = StandInServer.ROOT + "/stat/login.php";
    public static final String PAYMENT = StandInServer.ROOT + "/stat/payment.php";

    private StatsServer() {
    }

    static void register(HttpServer on) {
        StandInServer.Service report = call -> answer(call.params);
        StandInServer.route(on, "/api/statSpin.php", report);
        StandInServer.route(on, "/stat/login.php", report);
        StandInServer.route(on, "/stat/payment.php", report);
    }

    private static String answer(Map<String, String> params) {
        boolean named = !params.getOrDefault("appID", "").isEmpty() && !params.getOrDefault("userID", "").isEmpty();
        return "{\"success\":" + (named ? 1 : 0) + "}";
    }
}
