/*
 * Stand-in for the gift-code service (kGiftServer: /gm/get-gift2.php) and the cross-promotion
 * task service (kTopgameServiceRoot = http://127.0.0.1:PORT/topgame/: prizeTask.php). Plain,
 * not the real services: a code gives the gift that a test's own call set with addCode, any other
 * code is refused with a hint; a task (appID, noticeID, userID) is done once the other game
 * reported it (action "create") or a test's own call set it with finishTask, and "check" answers
 * {"status":1} for a done task, else {"status":0}. It checks no signature.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class GiftServer {
    private static final Map<String, JSONObject> codes = new HashMap<>();
    private static final Set<String> doneTasks = new HashSet<>();

    private GiftServer() {
    }

    static void register(HttpServer on) {
        StandInServer.route(on, "/gm/get-gift2.php", call -> gift(call.params));
        StandInServer.route(on, "/topgame/prizeTask.php", call -> prizeTask(call.params));
    }

    /** A gift code and the gift it gives (coin, leaf, exp, level, items, hint, gid). */
    public static synchronized void addCode(String code, JSONObject gift) {
        codes.put(code, gift);
    }

    /** Marks a cross-promotion task done, as the other game reports it. */
    public static synchronized void finishTask(String appID, String noticeID, String userID) {
        doneTasks.add(appID + "/" + noticeID + "/" + userID);
    }

    private static synchronized String gift(Map<String, String> params) throws Exception {
        JSONObject answer = new JSONObject().put("userID", params.get("uid"));
        JSONObject gift = codes.get(params.get("gid"));
        if (gift == null) {
            return answer.put("success", 0).put("hint", "This gift code is not valid.").toString();
        }
        return answer.put("success", 1).put("gift", gift.toString()).toString();
    }

    private static synchronized String prizeTask(Map<String, String> params) throws Exception {
        String task = params.get("appID") + "/" + params.get("noticeID") + "/" + params.get("userID");
        if ("create".equals(params.get("action"))) {
            doneTasks.add(task);
        }
        return new JSONObject().put("status", doneTasks.contains(task) ? 1 : 0).toString();
    }
}
