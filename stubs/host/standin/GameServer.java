/*
 * Stand-in for the game's own server (http://<kGameServerGlobal>/api/): the status check
 * (getStatus3.php), the item lists (getItemList.php) and the saves (syncSave2.php). Plain: it
 * gives each new device a user id and a session key and answers the status with them, the saveID
 * of the user's newest save, plus what a test's (or the start run's) own call put in status();
 * the item lists are those that call set with setItemLists. It keeps each uploaded save under
 * its saveID and answers a load with it, signed with the stand-in hash. It checks no signature.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public final class GameServer {
    private static final JSONObject status = new JSONObject();
    private static final Map<String, Integer> users = new HashMap<>();
    private static JSONObject itemLists = new JSONObject();
    private static int itemVer = 0;
    /** user id -> session key, and back */
    private static final Map<String, String> sessionKeys = new HashMap<>();
    private static final Map<String, String> sessions = new HashMap<>();
    /** user id -> (saveID -> save) */
    private static final Map<String, TreeMap<Integer, String>> saves = new HashMap<>();

    private GameServer() {
    }

    static void register(HttpServer on) {
        StandInServer.route(on, "/api/getStatus3.php", call -> status(call.params));
        StandInServer.route(on, "/api/getItemList.php", call -> itemList(call.params));
        StandInServer.route(on, "/api/syncSave2.php", call -> syncSave(call.params));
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

    /** Forgets every kept save (a test that uploads puts the server back as it found it). */
    public static synchronized void forgetSaves() {
        saves.clear();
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
        String key = sessionKeys.get(userID);
        if (key == null) {
            key = UUID.randomUUID().toString();
            sessionKeys.put(userID, key);
            sessions.put(key, userID);
        }
        answer.put("sessionKey", key);
        TreeMap<Integer, String> kept = saves.get(userID);
        answer.put("saveID", kept == null || kept.isEmpty() ? 0 : kept.lastKey());
        return answer.toString();
    }

    /** action=save keeps saveInfo under saveID; action=load answers the asked save (else the newest), loadOldSave-1 saves back. */
    private static synchronized String syncSave(Map<String, String> params) throws Exception {
        JSONObject answer = new JSONObject();
        String userID = sessions.get(params.get("sessionKey"));
        if (userID == null) {
            return answer.put("success", 0).toString();
        }
        answer.put("userID", userID);
        TreeMap<Integer, String> kept = saves.computeIfAbsent(userID, u -> new TreeMap<>());
        int saveID = Integer.parseInt(params.getOrDefault("saveID", "0"));
        if ("save".equals(params.get("action"))) {
            kept.put(saveID, params.get("saveInfo"));
            return answer.put("success", 1).put("saveID", saveID).toString();
        }
        List<Integer> ids = new ArrayList<>((kept.containsKey(saveID) ? kept.headMap(saveID, true) : kept).descendingKeySet());
        int back = Math.max(0, Integer.parseInt(params.getOrDefault("loadOldSave", "1")) - 1);
        if (back >= ids.size()) {
            return answer.put("success", 0).toString();
        }
        int id = ids.get(back);
        String save = kept.get(id);
        String md5 = new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest((save + "-" + id).getBytes(StandardCharsets.UTF_8))).toString(16);
        md5 = "0".repeat(32 - md5.length()) + md5;
        return answer.put("success", 1).put("saveID", id).put("save", save)
                .put("userKey", NativeHashes.hash(md5)).toString();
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
