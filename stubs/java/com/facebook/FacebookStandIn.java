/*
 * Stand-in for Facebook's servers behind the SDK stand-ins (no class of the real SDK): the users,
 * friends and posts that sign-in, Graph requests and dialogs work on. A test's (or the start
 * run's) own call sets the user whom the next login signs in and that user's friends; what the
 * app sends (app requests, feed posts, app invites) is kept here and answered from. Graph paths
 * answered: GET me, me/friends, me/invitable_friends, me/apprequests; POST me/apprequests,
 * me/feed; DELETE {request id}. Any other request, or one without a signed-in user's token,
 * answers an error. Lists are answered in one page.
 */
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class FacebookStandIn {
    private static String user;
    private static final Map<String, String> names = new HashMap<>();
    private static final List<JSONObject> friends = new ArrayList<>();
    private static final List<JSONObject> invitableFriends = new ArrayList<>();
    private static final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<>());
    private static final List<JSONObject> feed = Collections.synchronizedList(new ArrayList<>());
    private static final List<JSONObject> invites = Collections.synchronizedList(new ArrayList<>());
    private static int lastId;

    private FacebookStandIn() {
    }

    /** Sets the user whom the next login signs in; a null id means nobody, and login cancels. */
    public static synchronized void setUser(String id, String name) {
        user = id;
        if (id != null) {
            names.put(id, name);
        }
    }

    public static synchronized String getUser() {
        return user;
    }

    /** The user (id, name) whose token this is, the one a login made current; null for any other token. */
    public static synchronized String[] userOfToken(String token) {
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current == null || !current.getToken().equals(token) || !names.containsKey(current.getUserId())) {
            return null;
        }
        return new String[] {current.getUserId(), names.get(current.getUserId())};
    }

    /** Adds a friend of the user who plays the game (GET me/friends). */
    public static synchronized void addFriend(String id, String name) {
        names.put(id, name);
        friends.add(person(id, name));
    }

    /** Adds a friend of the user who does not play yet (GET me/invitable_friends). */
    public static synchronized void addInvitableFriend(String id, String name) {
        JSONObject friend = person(id, name);
        // The stand-in holds no pictures: a picture's url is empty.
        put(friend, "picture", put(new JSONObject(), "data", put(new JSONObject(), "url", "")));
        invitableFriends.add(friend);
    }

    /** App requests sent (id, from, to, message, data), one per recipient; a live list. */
    public static List<JSONObject> getRequests() {
        return requests;
    }

    /** Posts on users' feeds (the fields posted, id, from); a live list. */
    public static List<JSONObject> getFeed() {
        return feed;
    }

    /** App invites shown (from, applink_url, preview_image_url); a live list. */
    public static List<JSONObject> getInvites() {
        return invites;
    }

    /** Forgets every user, friend, request, post and invite, and signs out. */
    public static synchronized void reset() {
        user = null;
        names.clear();
        friends.clear();
        invitableFriends.clear();
        requests.clear();
        feed.clear();
        invites.clear();
        AccessToken.setCurrentAccessToken(null);
    }

    static synchronized GraphResponse answer(AccessToken token, String graphPath, Bundle params, HttpMethod method) {
        if (token == null || !names.containsKey(token.getUserId())) {
            return error("An access token of a signed-in user is required");
        }
        String me = token.getUserId();
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        if (method == HttpMethod.GET && path.equals("me")) {
            return new GraphResponse(fields(person(me, names.get(me)), params));
        }
        if (method == HttpMethod.GET && path.equals("me/friends")) {
            return new GraphResponse(page(friends, params));
        }
        if (method == HttpMethod.GET && path.equals("me/invitable_friends")) {
            return new GraphResponse(page(invitableFriends, params));
        }
        if (method == HttpMethod.GET && path.equals("me/apprequests")) {
            JSONArray data = new JSONArray();
            synchronized (requests) {
                for (JSONObject request : requests) {
                    if (me.equals(request.optJSONObject("to").optString("id"))) {
                        data.put(fields(request, params));
                    }
                }
            }
            return new GraphResponse(put(new JSONObject(), "data", data));
        }
        if (method == HttpMethod.POST && path.equals("me/apprequests")) {
            return sendRequests(me, params);
        }
        if (method == HttpMethod.POST && path.equals("me/feed")) {
            JSONObject post = new JSONObject();
            for (String key : params.keySet()) {
                Object value = params.get(key);
                put(post, key, value != null ? value.toString() : null);
            }
            String id = me + "_" + (++lastId);
            put(post, "id", id);
            put(post, "from", person(me, names.get(me)));
            feed.add(post);
            return new GraphResponse(put(new JSONObject(), "id", id));
        }
        if (method == HttpMethod.DELETE && path.indexOf('/') < 0) {
            synchronized (requests) {
                for (Iterator<JSONObject> it = requests.iterator(); it.hasNext();) {
                    JSONObject request = it.next();
                    if (request.optString("id").equals(path)
                            && (me.equals(request.optJSONObject("to").optString("id"))
                                    || me.equals(request.optJSONObject("from").optString("id")))) {
                        it.remove();
                        return new GraphResponse(put(new JSONObject(), "success", true));
                    }
                }
            }
            return error("No request " + path + " of this user");
        }
        return error("Unsupported request: " + method + " /" + path);
    }

    private static GraphResponse sendRequests(String me, Bundle params) {
        List<String> recipients = new ArrayList<>();
        String to = params.getString("to");
        if (to != null) {
            for (String id : to.split(",")) {
                if (!id.trim().isEmpty()) {
                    recipients.add(id.trim());
                }
            }
        }
        if (recipients.isEmpty()) {
            return error("A request needs a recipient");
        }
        String requestId = String.valueOf(++lastId);
        JSONArray sentTo = new JSONArray();
        for (String id : recipients) {
            JSONObject request = new JSONObject();
            put(request, "id", requestId + "_" + id);
            put(request, "from", person(me, names.get(me)));
            put(request, "to", person(id, names.get(id)));
            put(request, "message", params.getString("message"));
            put(request, "data", params.getString("data"));
            requests.add(request);
            sentTo.put(id);
        }
        return new GraphResponse(put(put(new JSONObject(), "request", requestId), "to", sentTo));
    }

    /**
     * The after and before cursors are ignored, so asking for the next page gives the first page
     * again; the Graph API answers the page after the cursor.
     */
    private static JSONObject page(List<JSONObject> all, Bundle params) {
        int count = all.size();
        String limit = params.getString("limit");
        if (limit != null) {
            count = Math.min(count, Integer.parseInt(limit));
        }
        JSONArray data = new JSONArray();
        for (int i = 0; i < count; i++) {
            data.put(all.get(i));
        }
        JSONObject body = put(new JSONObject(), "data", data);
        if (count > 0) {
            JSONObject cursors = put(new JSONObject(), "before", all.get(0).optString("id"));
            put(cursors, "after", all.get(count - 1).optString("id"));
            put(body, "paging", put(new JSONObject(), "cursors", cursors));
        }
        return body;
    }

    private static JSONObject fields(JSONObject all, Bundle params) {
        String wanted = params.getString("fields");
        if (wanted == null) {
            return all;
        }
        JSONObject some = new JSONObject();
        for (String name : wanted.split(",")) {
            if (all.has(name.trim())) {
                put(some, name.trim(), all.opt(name.trim()));
            }
        }
        return some;
    }

    private static JSONObject person(String id, String name) {
        return put(put(new JSONObject(), "id", id), "name", name);
    }

    private static GraphResponse error(String message) {
        return new GraphResponse(new FacebookRequestError(message));
    }

    private static JSONObject put(JSONObject object, String key, Object value) {
        try {
            return object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
