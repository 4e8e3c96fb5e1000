/*
 * Stand-in for the IM SDK's servers (users, relations, messages), under /im/ of the stand-in
 * server; the SDK's imsdk.properties points its hosts there. A plain in-memory service, not the
 * real one: it keeps the users (name, password, nick, extra info), sessions, friend requests,
 * friendships, messages and push bindings that requests put into it and answers from them,
 * in the shapes the SDK parses ({"error_code", "error_msg", "data"}; a sign-in sets the cookies
 * "psu" and "servertime" in one Set-Cookie header). It checks no request signature.
 * A Facebook registration belongs to the user whose token the Facebook stand-in made current
 * (one account per Facebook user, named as that user); a Google one to its code's account.
 * Error codes: 2 invalid parameter, 40001 wrong name or password, 40006 session invalid.
 */
package standin;

import com.facebook.FacebookStandIn;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

final class ImServer implements StandInServer.Service {
    static final String PREFIX = "/im/";
    /** Form fields that describe the client, not the user's info. */
    private static final Set<String> CLIENT_FIELDS = new HashSet<>(Arrays.asList("client_id",
            "android_id", "source_app", "lang", "mccode", "client_type", "timestamp", "cr", "os",
            "osv", "model", "pkg", "sdkv"));

    private static final class User {
        final String uid;
        final String uname;
        final String pwd;
        final String key = UUID.randomUUID().toString().replace("-", "");
        String nickname;
        final Map<String, String> extra = new LinkedHashMap<>();

        User(String uid, String uname, String pwd, String nickname) {
            this.uid = uid;
            this.uname = uname;
            this.pwd = pwd;
            this.nickname = nickname;
        }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> byLogin = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    /** friend requests "from>to" that wait for an answer, and friendships "a>b" (both ways) */
    private final Set<String> pending = new LinkedHashSet<>();
    private final Set<String> friends = new LinkedHashSet<>();
    private final List<JSONObject> messages = new ArrayList<>();
    private final Set<String> readMessages = new HashSet<>();
    private final Map<String, String> bindings = new HashMap<>();
    private long nextUid = 10001;
    private long nextMsgId = 1;

    @Override
    public synchronized Object answer(StandInServer.Call call) throws Exception {
        String path = call.path.substring(PREFIX.length());
        Map<String, String> p = call.params;
        JSONObject body = null;
        if (path.startsWith("msg/")) {
            boolean zipped = "gzip".equals(call.exchange.getRequestHeaders().getFirst("Content-Encoding"));
            body = new JSONObject(new String(zipped ? gunzip(call.body) : call.body, StandardCharsets.UTF_8));
        }
        JSONObject answer;
        if (path.equals("user/register")) {
            answer = register(call, p);
        } else if (path.equals("sdk/login")) {
            User user = byLogin.get("name:" + p.get("uname"));
            answer = user == null || !user.pwd.equals(p.get("pwd"))
                    ? error(40001, "wrong user name or password") : signIn(call, user, p);
        } else {
            User me = sessionUser(call.exchange.getRequestHeaders().getFirst("Cookie"));
            answer = me == null ? error(40006, "session invalid")
                    : path.startsWith("user/") ? user(path, me, p)
                    : path.startsWith("friend/") ? relation(path, me, p)
                    : message(path, me, body);
        }
        if (answer == null) {
            return null;
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        String accept = call.exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            call.exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            return gzip(out);
        }
        return out;
    }

    private JSONObject register(StandInServer.Call call, Map<String, String> p) throws Exception {
        String utype = String.valueOf(p.get("utype"));
        String login;
        String nickname = p.get("nickname");
        String[] facebookUser = FacebookStandIn.userOfToken(p.get("access_token"));
        if (utype.equals("1")) {
            String name = p.get("uname");
            if (empty(name) || empty(p.get("pwd")) || !p.get("pwd").equals(p.get("pwd2"))) {
                return error(2, "user name and two equal passwords are needed");
            }
            if (byLogin.containsKey("name:" + name)) {
                return error(2, "user name taken");
            }
            login = "name:" + name;
        } else if (utype.equals("3") && facebookUser != null) {
            // as the real service asks Facebook whose token it is: the account is that user's
            login = "facebook:" + facebookUser[0];
            nickname = facebookUser[1];
        } else if (utype.equals("2") && !empty(p.get("auth_code"))) {
            login = "google:" + p.get("auth_code");
            nickname = p.get("auth_code").replaceFirst("^code-", "");
        } else {
            return error(2, "invalid registration");
        }
        User user = byLogin.get(login);
        if (user == null) {
            String uid = String.valueOf(nextUid++);
            user = utype.equals("1") ? new User(uid, p.get("uname"), p.get("pwd"), nickname)
                    : new User(uid, null, null, nickname);
            users.put(uid, user);
            byLogin.put(login, user);
        }
        return signIn(call, user, p);
    }

    /** A new session: the user in data (with the certificate unless key_need is "0") and the cookies. */
    private JSONObject signIn(StandInServer.Call call, User user, Map<String, String> p) throws Exception {
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, user.uid);
        call.exchange.getResponseHeaders().add("Set-Cookie",
                "psu=" + session + "; servertime=" + System.currentTimeMillis());
        JSONObject data = info(user).put("cr", p.get("cr"));
        if (!"0".equals(p.get("key_need"))) {
            data.put("key", user.key);
        }
        return ok(data);
    }

    private User sessionUser(String cookie) {
        Map<String, String> pairs = new HashMap<>();
        StandInServer.parseForm(cookie == null ? null : cookie.replace("; ", "&"), pairs);
        String uid = sessions.get(pairs.get("psu"));
        return uid != null && uid.equals(pairs.get("uid")) ? users.get(uid) : null;
    }

    private JSONObject user(String path, User me, Map<String, String> p) throws Exception {
        switch (path) {
            case "user/getinfo":
                return ok(info(me).put("cr", p.get("cr")));
            case "user/updateinfo":
                if (p.containsKey("nickname")) {
                    me.nickname = p.get("nickname");
                }
                return ok(info(me));
            case "user/getextra":
                return ok(new JSONObject(me.extra));
            case "user/updateextra":
                for (Map.Entry<String, String> e : p.entrySet()) {
                    if (!CLIENT_FIELDS.contains(e.getKey())) {
                        me.extra.put(e.getKey(), e.getValue());
                    }
                }
                return ok(new JSONObject(me.extra));
            default:
                return null;
        }
    }

    private JSONObject relation(String path, User me, Map<String, String> p) throws Exception {
        User other = users.get(p.get("fid"));
        switch (path) {
            case "friend/friend":
                return listed(others(friends, me, true), null);
            case "friend/following":
                return listed(others(pending, me, true), others(friends, me, true));
            case "friend/follower":
                return listed(others(pending, me, false), others(friends, me, true));
            case "friend/confirm_wait_me":
                return listed(others(pending, me, false), null);
            case "friend/confirm_wait_him":
                return listed(others(pending, me, true), null);
            case "friend/find":
                return other == null ? error(2, "no such user") : ok(info(other));
            default:
                break;
        }
        if (other == null || other == me) {
            return error(2, "invalid fid");
        }
        switch (path) {
            case "friend/add":
                if (!friends.contains(me.uid + ">" + other.uid)) {
                    pending.add(me.uid + ">" + other.uid);
                }
                return ok(new JSONObject());
            case "friend/accept":
                if (!pending.remove(other.uid + ">" + me.uid)) {
                    return error(2, "no request from " + other.uid);
                }
                pending.remove(me.uid + ">" + other.uid);
                friends.add(me.uid + ">" + other.uid);
                friends.add(other.uid + ">" + me.uid);
                return ok("detail".equals(p.get("type")) ? info(other) : new JSONObject());
            case "friend/refuse":
                return pending.remove(other.uid + ">" + me.uid) ? ok(new JSONObject())
                        : error(2, "no request from " + other.uid);
            case "friend/delete":
                friends.remove(me.uid + ">" + other.uid);
                friends.remove(other.uid + ">" + me.uid);
                return ok(new JSONObject());
            case "friend/info":
                return friends.contains(me.uid + ">" + other.uid) ? ok(info(other))
                        : error(2, other.uid + " is no friend");
            default:
                return null;
        }
    }

    /** The users paired with me in "from>to" pairs: those I point to (outgoing) or that point to me. */
    private JSONArray others(Set<String> pairs, User me, boolean outgoing) throws Exception {
        JSONArray list = new JSONArray();
        for (String pair : pairs) {
            String[] ends = pair.split(">");
            if (ends[outgoing ? 0 : 1].equals(me.uid)) {
                list.put(info(users.get(ends[outgoing ? 1 : 0])));
            }
        }
        return list;
    }

    private static JSONObject listed(JSONArray list, JSONArray more) throws Exception {
        for (int i = 0; more != null && i < more.length(); i++) {
            list.put(more.get(i));
        }
        return ok(new JSONObject().put("list", list));
    }

    private JSONObject message(String path, User me, JSONObject body) throws Exception {
        switch (path) {
            case "msg/send": {
                if (!users.containsKey(body.optString("to")) || empty(body.optString("message"))) {
                    return error(2, "invalid recipient or message");
                }
                String id = String.valueOf(nextMsgId++);
                messages.add(new JSONObject().put("msgId", id).put("from", me.uid)
                        .put("to", body.getString("to")).put("message", body.getString("message"))
                        .put("timestamp", System.currentTimeMillis()));
                return ok(new JSONObject().put("msgId", id));
            }
            case "msg/receive": {
                long min = body.has("minMsgId") ? body.getLong("minMsgId") : 0;
                long max = body.has("maxMsgId") ? body.getLong("maxMsgId") : Long.MAX_VALUE;
                JSONArray list = new JSONArray();
                for (JSONObject m : messages) {
                    long id = m.getLong("msgId");
                    if (m.getString("to").equals(me.uid) && id >= min && id <= max
                            && !readMessages.contains(m.getString("msgId"))
                            && list.length() < body.optInt("limit", 100)) {
                        list.put(new JSONObject(m.toString()));
                    }
                }
                return ok(new JSONObject().put("messages", list));
            }
            case "msg/markmsg": {
                JSONArray ids = body.getJSONArray("messageIds");
                for (int i = 0; i < ids.length(); i++) {
                    for (JSONObject m : messages) {
                        if (m.getString("msgId").equals(ids.getString(i)) && m.getString("to").equals(me.uid)) {
                            readMessages.add(ids.getString(i));
                        }
                    }
                }
                return ok(new JSONObject());
            }
            case "msg/bindconn":
                bindings.put(body.getString("registraionId"), me.uid);
                return ok(new JSONObject());
            case "msg/unbindconn":
                bindings.remove(body.getString("registraionId"), me.uid);
                return ok(new JSONObject());
            default:
                return null;
        }
    }

    /** The registration id's bound user (null: none), for a test's look. */
    synchronized String boundUser(String registrationId) {
        return bindings.get(registrationId);
    }

    private static JSONObject info(User user) throws Exception {
        return new JSONObject().put("uid", user.uid).put("uname", user.uname)
                .put("nickname", user.nickname);
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("error_code", 0).put("error_msg", "ok").put("data", data);
    }

    private static JSONObject error(int code, String message) throws Exception {
        return new JSONObject().put("error_code", code).put("error_msg", message);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            zip.write(data);
        }
        return out.toByteArray();
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        return StandInServer.readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
    }
}
