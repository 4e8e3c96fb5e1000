/*
 * Stand-in for the game's own server (http://<kGameServerGlobal>/api/): the status check
 * (getStatus3.php) and the item lists (getItemList.php). Plain: it gives each new device a user
 * id and answers the status with that id plus what a test's (or the start run's) own call put in
 * status(); the item lists are those that call set with setItemLists. It checks no signature.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class GameServer {
    private static final JSONObject status = new JSONObject();
    private static final Map<String, Integer> users = new HashMap<>();
    private static JSONObject itemLists = new JSONObject();
    private static int itemVer = 0;

    private GameServer() {
    }

    static void register(HttpServer on) {
        StandInServer.route(on, "/api/getStatus3.php", call -> status(call.params));
        StandInServer.route(on, "/api/getItemList.php", call -> itemList(call.params));
    }

    /** The values the status answer carries besides the user id (the server's config for the game). */
    public static synchronized JSONObject status() {
        return status;
    }

    /** Sets the item lists (name -> rows) that getItemList.php answers, under a new version. */
    public static synchronized void setItemLists(int version, JSONObject lists) {
        itemVer = version;
        itemLists = lists;
    }

    private static synchronized String status(Map<String, String> params) throws Exception {
        String userID = params.get("userID");
        if (userID == null || userID.isEmpty() || userID.equals("0")) {
            String device = params.get("hmac") + "/" + params.get("udid");
            Integer id = users.get(device);
            if (id == null) {
                id = 1000 + users.size() + 1;
                users.put(device, id);
            }
            userID = String.valueOf(id);
        }
        JSONObject answer = new JSONObject(status.toString());
        answer.put("userID", userID);
        answer.put("itemVer", itemVer);
        return answer.toString();
    }

    private static synchronized String itemList(Map<String, String> params) throws Exception {
        JSONObject answer = new JSONObject();
        answer.put("itemVer", itemVer);
        if (!String.valueOf(itemVer).equals(params.get("itemVer"))) {
            for (java.util.Iterator<String> it = itemLists.keys(); it.hasNext(); ) {
                String name = it.next();
                answer.put(name, new JSONArray(itemLists.get(name).toString()));
            }
        }
        return answer.toString();
    }
}
