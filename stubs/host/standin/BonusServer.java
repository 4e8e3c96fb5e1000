/*
 * Stand-in for the bonus server (http://<kBonusServer>/, the game's second server): VIP info,
 * the Christmas collection, the VIP big wheel (draw, apply, recent winners, rank, bought cards)
 * and the race hall. Each request is a form with usezip and data (Base64 of the JSON, zipped if
 * usezip=1, DES/CBC with the key and iv that SNSGameHelperBase builds); each answer is
 * {"usezip":0,"data":...} made the same way, or "failed". Plain: state in memory, no signature
 * checks; the wheel's prize is drawn at random, bought cards are those a test's own call added.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class BonusServer {
    public static final String PREFIX = "/bonus/";
    /** The key and iv as SNSGameHelperBase builds them. */
    private static final byte[] KEY = "CHANGEME".getBytes(StandardCharsets.US_ASCII);
    private static final String FAILED = "failed";
    private static final int[] WHEEL = {1000, 2000, 5000, 10000, 20000, 50000};
    private static final int[] PRIZE_PERCENT = {50, 30, 20};
    private static final int ROOM_SIZE = 10;
    private static final int RACE_SECONDS = 600;
    private static final int LIST_SIZE = 10;

    private static final Map<String, JSONObject> vipInfo = new HashMap<>();
    private static final Map<String, Double> christmas = new HashMap<>();
    /** uid -> {reward, seed} of the wheel draw not yet applied. */
    private static final Map<String, String[]> draws = new HashMap<>();
    private static final Map<String, Integer> rewardTotals = new HashMap<>();
    private static final LinkedList<JSONObject> recent = new LinkedList<>();
    private static final Map<String, JSONObject> cards = new HashMap<>();
    private static final List<Room> rooms = new ArrayList<>();
    private static final SecureRandom random = new SecureRandom();
    private static int nextId = 1;

    private BonusServer() {
    }

    static void register(HttpServer on) {
        StandInServer.route(on, PREFIX, BonusServer::answer);
    }

    /** Adds a card that the user bought (as the shop would), unused. */
    public static synchronized void addCard(String uid, String content, int reward) throws Exception {
        JSONObject card = new JSONObject().put("content", content).put("reward", reward).put("status", 0);
        cards.computeIfAbsent(uid, u -> new JSONObject()).put(String.valueOf(nextId++), card);
    }

    private static synchronized Object answer(StandInServer.Call call) throws Exception {
        byte[] data = des(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(call.params.get("data")));
        if ("1".equals(call.params.get("usezip"))) {
            data = new InflaterInputStream(new ByteArrayInputStream(data)).readAllBytes();
        }
        JSONObject in = new JSONObject(new String(data, StandardCharsets.UTF_8));
        String uid = in.optString("uid");
        Room room = roomOf(uid);
        Object out;
        switch (call.path.substring(PREFIX.length())) {
            case "info/sync":
                vipInfo.put(uid, in);
                out = in;
                break;
            case "info/get":
                out = vipInfo.get(uid);
                break;
            case "slots_misc/info/repre":
                out = new JSONObject().put("num", christmas.merge(uid, in.getDouble("num"), Double::sum));
                break;
            case "vip/sync":
                String[] draw = draws.computeIfAbsent(uid, u -> new String[] {
                        String.valueOf(WHEEL[random.nextInt(WHEEL.length)]), Long.toHexString(random.nextLong())});
                out = new JSONObject().put("reward", Integer.parseInt(draw[0])).put("seed", draw[1]);
                break;
            case "vip/apply":
                out = apply(uid, in);
                break;
            case "reward/recent":
                out = new JSONArray(recent);
                break;
            case "reward/rank":
                List<String> uids = new ArrayList<>(rewardTotals.keySet());
                uids.sort((a, b) -> rewardTotals.get(b) - rewardTotals.get(a));
                JSONArray rank = new JSONArray();
                for (String u : uids.subList(0, Math.min(LIST_SIZE, uids.size()))) {
                    rank.put(new JSONObject().put("name", nameOf(u)).put("reward_total", rewardTotals.get(u)));
                }
                out = rank;
                break;
            case "reward/gets":
                out = new JSONObject().put("list", cards.getOrDefault(uid, new JSONObject()));
                break;
            case "hall/join":
                if (room == null || room.over()) {
                    room = null;
                    for (Room r : rooms) {
                        if (!r.over() && r.fids.size() < ROOM_SIZE) {
                            room = r;
                        }
                    }
                    if (room == null) {
                        rooms.add(room = new Room());
                    }
                }
                room.fids.put(uid, in.optString("fid"));
                room.scores.putIfAbsent(uid, 0.0);
                out = room.state();
                break;
            case "hall/spin":
                if (room != null && !room.over()) {
                    room.scores.merge(uid, in.optDouble("win", 0), Double::sum);
                    room.pool += in.optDouble("bet", 0);
                }
                out = room == null ? null : room.state();
                break;
            case "hall/reward":
                JSONObject prizes = new JSONObject();
                for (int i = 0; room != null && i < PRIZE_PERCENT.length; i++) {
                    prizes.put(String.valueOf(i + 1), room.prize(i + 1));
                }
                out = room == null ? null : new JSONObject().put("list", prizes);
                break;
            case "hall/apply":
                room = null;
                for (Room r : rooms) {
                    room = r.flag.equals(in.optString("flag")) ? r : room;
                }
                if (room == null || !room.over() || !room.fids.containsKey(uid) || !room.applied.add(uid)) {
                    return FAILED;
                }
                out = new JSONObject().put("reward", room.prize(room.rankOf(uid)));
                break;
            case "hall/rank":
                int offset = in.optInt("offset");
                JSONArray list = room == null ? null : room.rank();
                JSONArray part = new JSONArray();
                for (int i = offset; list != null && i < Math.min(list.length(), offset + in.optInt("limit")); i++) {
                    part.put(list.get(i));
                }
                out = room == null ? null : new JSONObject().put("list", part);
                break;
            default:
                out = null;
        }
        if (out == null) {
            return null;
        }
        String sealed = Base64.getEncoder().encodeToString(des(Cipher.ENCRYPT_MODE, out.toString().getBytes(StandardCharsets.UTF_8)));
        return new JSONObject().put("usezip", 0).put("data", sealed).toString();
    }

    /** Applies the user's wheel draw if the request names it: {"result":0,reward,seed}, else {"result":1}. */
    private static JSONObject apply(String uid, JSONObject in) throws Exception {
        String[] draw = draws.get(uid);
        if (draw == null || !draw[0].equals(in.optString("reward")) || !draw[1].equals(in.optString("seed"))) {
            return new JSONObject().put("result", 1);
        }
        draws.remove(uid);
        int reward = Integer.parseInt(draw[0]);
        rewardTotals.merge(uid, reward, Integer::sum);
        recent.addFirst(new JSONObject().put("name", nameOf(uid)).put("reward", reward)
                .put("reward_at", System.currentTimeMillis() / 1000));
        if (recent.size() > LIST_SIZE) {
            recent.removeLast();
        }
        return new JSONObject().put("result", 0).put("reward", reward).put("seed", draw[1]);
    }

    private static String nameOf(String uid) {
        JSONObject info = vipInfo.get(uid);
        return info == null ? uid : info.optString("name", uid);
    }

    /** The user's latest race room, or null. */
    private static Room roomOf(String uid) {
        Room found = null;
        for (Room r : rooms) {
            found = r.fids.containsKey(uid) ? r : found;
        }
        return found;
    }

    private static byte[] des(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "DES"), new IvParameterSpec(KEY));
        return cipher.doFinal(data);
    }

    /** A race: players (uid -> fid) and their scores until it expires; the pool is the bets. */
    private static final class Room {
        final String flag = "race" + nextId++;
        final long expire = System.currentTimeMillis() / 1000 + RACE_SECONDS;
        final Map<String, String> fids = new LinkedHashMap<>();
        final Map<String, Double> scores = new HashMap<>();
        final Set<String> applied = new HashSet<>();
        double pool;

        boolean over() {
            return System.currentTimeMillis() / 1000 >= expire;
        }

        double prize(int rank) {
            return rank <= PRIZE_PERCENT.length ? pool * PRIZE_PERCENT[rank - 1] / 100 : 0;
        }

        int rankOf(String uid) {
            return order().indexOf(uid) + 1;
        }

        List<String> order() {
            List<String> order = new ArrayList<>(fids.keySet());
            order.sort((a, b) -> Double.compare(scores.get(b), scores.get(a)));
            return order;
        }

        JSONArray rank() throws Exception {
            JSONArray list = new JSONArray();
            List<String> order = order();
            for (int i = 0; i < order.size(); i++) {
                list.put(new JSONObject().put("uid", order.get(i)).put("fid", fids.get(order.get(i)))
                        .put("score", scores.get(order.get(i))).put("rank", i + 1));
            }
            return list;
        }

        /** What join and spin answer: the room (the flag once the race is over) and its rank. */
        JSONObject state() throws Exception {
            JSONObject room = new JSONObject().put("status", over() ? 2 : 1).put("expire", expire)
                    .put("member", fids.size()).put("pool", pool).put("flag", over() ? flag : "");
            return new JSONObject().put("room", room).put("rank", new JSONObject().put("list", rank()));
        }
    }
}
