/*
 * Stand-in for the remote data service (root: the system key kRemoteDataServiceRoot), under
 * /remote/ of the stand-in server: auth.php, update.php, get.php as README's "Services" section
 * gives them. A plain in-memory service, not the real one: an entity is a (type, uuid) pair with
 * an optional password (the MD5 that auth.php carries) and values by key, each kept with the cas
 * it was written with; a token names one entity and has a secret. Each request's sig must be the
 * MD5 of its signed fields. Answers {"ret":0,...}; 1001 wrong password, 1002 same cas (nothing
 * written), 1003 unknown token, 1004 missing field or wrong sig.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public final class RemoteDataServer implements StandInServer.Service {
    static final String PREFIX = "/remote/";
    /** The auth key that the app's callers sign auth.php with. */
    private static final String AUTH_KEY = "default key";

    private static final class Entity {
        final String type;
        final String uuid;
        final String pass;
        final Map<String, String[]> values = new LinkedHashMap<>(); // key -> {val, cas}

        Entity(String type, String uuid, String pass) {
            this.type = type;
            this.uuid = uuid;
            this.pass = pass;
        }
    }

    private final Map<String, Entity> entities = new HashMap<>();
    private final Map<String, Entity> tokens = new HashMap<>();
    private final Map<String, String> secrets = new HashMap<>();

    static void register(HttpServer on) {
        StandInServer.route(on, PREFIX, new RemoteDataServer());
    }

    @Override
    public synchronized Object answer(StandInServer.Call call) throws Exception {
        Map<String, String> p = call.params;
        String api = call.path.substring(PREFIX.length());
        if (api.equals("auth.php")) {
            if (!signed(p, AUTH_KEY, "uuid", "type")) {
                return ret(1004);
            }
            String id = p.get("type") + "/" + p.get("uuid");
            Entity entity = entities.get(id);
            if (entity == null) {
                entity = new Entity(p.get("type"), p.get("uuid"), p.get("pass"));
                entities.put(id, entity);
            } else if (!Objects.equals(entity.pass, p.get("pass"))) {
                return ret(1001);
            }
            String token = UUID.randomUUID().toString();
            String secret = UUID.randomUUID().toString();
            tokens.put(token, entity);
            secrets.put(token, secret);
            return ret(0).put("token", token).put("secret", secret).toString();
        }
        Entity own = tokens.get(p.get("token"));
        if (own == null) {
            return ret(1003);
        }
        if (api.equals("update.php")) {
            if (!signed(p, secrets.get(p.get("token")), "token", "key") || p.get("data") == null) {
                return ret(1004);
            }
            String[] old = own.values.get(p.get("key"));
            if (old != null && old[1] != null && old[1].equals(p.get("cas"))) {
                return ret(1002);
            }
            own.values.put(p.get("key"), new String[] {p.get("data"), p.get("cas")});
            return ret(0);
        }
        if (api.equals("get.php")) {
            if (!signed(p, secrets.get(p.get("token")), "token", "uuids") || p.get("keys") == null) {
                return ret(1004);
            }
            String[] uuids = p.get("uuids").split(",");
            String[] keys = p.get("keys").split(",");
            Map<String, JSONObject> found = new LinkedHashMap<>();
            for (int i = 0; i < uuids.length && i < keys.length; i++) {
                Entity entity = entities.get(p.get("type") + "/" + uuids[i]);
                if (entity == null || (entity.pass != null && entity != own)) {
                    continue;
                }
                JSONObject out = found.get(uuids[i]);
                if (out == null) {
                    out = new JSONObject().put("uuid", entity.uuid).put("type", entity.type).put("data", new JSONArray());
                    found.put(uuids[i], out);
                }
                String[] value = entity.values.get(keys[i]);
                if (value != null) {
                    out.getJSONArray("data").put(new JSONObject().put("key", keys[i]).put("val", value[0]));
                }
            }
            return ret(0).put("entities", new JSONArray(found.values())).toString();
        }
        return null;
    }

    /** Whether sig is the MD5 of "first-second-time-key". */
    private static boolean signed(Map<String, String> p, String key, String first, String second) throws Exception {
        String text = p.get(first) + "-" + p.get(second) + "-" + p.get("time") + "-" + key;
        byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, md5)).equals(p.get("sig"));
    }

    private static JSONObject ret(int code) throws Exception {
        return new JSONObject().put("ret", code);
    }
}
