/*
 * Stand-in for the game server's purchase check (http://<kGameServerGlobal>/api/paySendAndroid.php),
 * which the app (SNSPaymentSendRequest) asks before it credits a Google Play or Amazon purchase.
 * Plain: it cannot ask a store whether a receipt is genuine, so it takes every order that
 * names its item, transaction and order data ({"success":1} with "nonce" = the stand-in hash of
 * the request's nonce, which the app compares), unless a test's own call said that the store
 * does not confirm the next one (refuseNext: {"success":0}). A request that lacks them is an
 * error ({"success":-1}). It checks no signature.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.util.Map;

public final class PaymentServer {
    private static final String[] ORDERS = {"googleOrder", "amazonOrder", "otherOrder"};
    private static boolean refuseNext;

    private PaymentServer() {
    }

    static void register(HttpServer on) {
        StandInServer.route(on, "/api/paySendAndroid.php", call -> check(call.params));
    }

    /** The store does not confirm the next order: the server answers it with success 0. */
    public static synchronized void refuseNext() {
        refuseNext = true;
    }

    private static synchronized String check(Map<String, String> params) throws Exception {
        boolean hasOrder = false;
        for (String order : ORDERS) {
            hasOrder |= params.get(order) != null && !params.get(order).isEmpty();
        }
        JSONObject answer = new JSONObject();
        if (!hasOrder || isEmpty(params.get("iapID")) || isEmpty(params.get("tid")) || isEmpty(params.get("nonce"))) {
            answer.put("success", -1);
        } else if (refuseNext) {
            refuseNext = false;
            answer.put("success", 0);
        } else {
            answer.put("success", 1);
            answer.put("nonce", NativeHashes.hash(params.get("nonce")));
        }
        return answer.toString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
