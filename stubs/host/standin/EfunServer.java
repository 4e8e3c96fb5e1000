/*
 * Stand-in for the Taiwan account service's sign-in (efun.php on the host that kAccountsServer
 * names): it keeps the accounts that a test's own call adds, each with its own uid, and answers a
 * sign-in with that uid ({"uid":N}) when the password is the account's, else {"uid":0}.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;
import java.util.Map;

public final class EfunServer {
    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, Integer> uids = new HashMap<>();

    private EfunServer() {
    }

    static void register(HttpServer on) {
        StandInServer.route(on, "/api/efun.php", call -> signIn(call.params.get("user_name"), call.params.get("user_password")));
    }

    /** Adds (or changes the password of) an account and returns its uid. */
    public static synchronized int addAccount(String user, String password) {
        passwords.put(user, password);
        return uids.computeIfAbsent(user, u -> 700000 + uids.size() + 1);
    }

    private static synchronized String signIn(String user, String password) {
        boolean right = user != null && password != null && password.equals(passwords.get(user));
        return "{\"uid\":" + (right ? uids.get(user) : 0) + "}";
    }
}
