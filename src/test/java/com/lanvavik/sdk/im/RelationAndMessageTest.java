/*
 * Registers two users before each test, and acts as one or the other by persisting that user's
 * Account as current before a call. Each call goes through answer, which resets the shared got
 * slot, runs the call, waits for a callback to fill the slot and requires error_code 0. The friend
 * test adds a friend, lists pending requests, accepts, and lists friends from both sides. The
 * message test sends, queries, decodes, marks as read and queries again.
 */
package com.lanvavik.sdk.im;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;
import android.util.Base64;

import com.lanvavik.sdk.im.api.account.ApusAccountManager.Account;
import com.lanvavik.sdk.im.net.iface.MessageManager;
import com.lanvavik.sdk.im.net.iface.RelationManager;
import com.lanvavik.sdk.im.responses.message.MarkMessageResponse;
import com.lanvavik.sdk.im.responses.message.QueryMessageResponse;
import com.lanvavik.sdk.im.responses.message.SendMessageResponse;
import com.lanvavik.sdk.im.responses.relation.ApplyingFriendListResponse;
import com.lanvavik.sdk.im.responses.relation.FriendAcceptResponse;
import com.lanvavik.sdk.im.responses.relation.FriendAddResponse;
import com.lanvavik.sdk.im.responses.relation.FriendListResponse;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import standin.StandInServer;

/** Two users befriend each other and exchange a message through the stand-in IM server. */
@RunWith(RobolectricTestRunner.class)
public class RelationAndMessageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One slot shared by every callback in a test. answer clears it before each call, so the same
     * callback can be reused.
     */
    private final Object[] got = new Object[1];
    private Account ann;
    private Account bob;

    @Before
    public void setUp() {
        StandInServer.start();
        // register stores each new user as current, so bob is current when a test begins.
        ann = ImTestSupport.register(app, ImTestSupport.uniqueName("ann"));
        bob = ImTestSupport.register(app, ImTestSupport.uniqueName("bob"));
    }

    /** The answer of the call that run() makes: its result json, or the error. */
    private JSONObject answer(Runnable call) throws Exception {
        got[0] = null;
        call.run();
        ImTestSupport.await(() -> got[0] != null);
        // A callback that passed an Exception fails here, with the Exception in the message.
        if (!(got[0] instanceof JSONObject)) {
            throw new AssertionError("failed: " + got[0]);
        }
        JSONObject result = (JSONObject) got[0];
        // The result JSON is the failure message, so a nonzero error_code shows the whole answer.
        assertEquals(result.toString(), 0, result.getInt("error_code"));
        return result;
    }

    /**
     * Joins data.list[].uid with spaces: uids 7 and 9 give "7 9", and an empty list gives an empty
     * string.
     */
    private String uids(JSONObject result) throws Exception {
        JSONArray list = result.getJSONObject("data").getJSONArray("list");
        StringBuilder uids = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            uids.append(list.getJSONObject(i).getString("uid")).append(' ');
        }
        return uids.toString().trim();
    }

    @Test
    public void friendRequestAcceptedShowsInBothLists() throws Exception {
        RelationManager relations = new RelationManager(app);
        ann.persist(app, true);
        answer(() -> relations.addFriend(bob.mUserId, "1", "hi", new FriendAddResponse(app) {
            public void onSuccess(int c, String m, JSONObject r, Header[] h, Bundle s) { got[0] = r; }
            public void onError(Exception e) { got[0] = e; }
        }));
        // From here on, calls are made as bob, the user that ann asked.
        bob.persist(app, true);
        assertEquals(ann.mUserId, uids(answer(() -> relations.getApplyingFriendList("1",
                new ApplyingFriendListResponse(app) {
                    public void onSuccess(int c, String m, JSONObject r, Header[] h, Bundle s) { got[0] = r; }
                    public void onError(Exception e) { got[0] = e; }
                }))));
        answer(() -> relations.acceptFriend(ann.mUserId, "1", "welcome", false, new FriendAcceptResponse(app) {
            public void onSuccess(int c, String m, JSONObject r, Header[] h, Bundle s) { got[0] = r; }
            public void onError(Exception e) { got[0] = e; }
        }));
        // Kept in one variable and used for both lists, which works because answer clears got
        // before each call.
        FriendListResponse friends = new FriendListResponse(app) {
            public void onSuccess(int c, String m, JSONObject r, Header[] h, Bundle s) { got[0] = r; }
            public void onError(Exception e) { got[0] = e; }
        };
        assertEquals(ann.mUserId, uids(answer(() -> relations.getFriendList("1", friends))));
        ann.persist(app, true);
        assertEquals(bob.mUserId, uids(answer(() -> relations.getFriendList("1", friends))));
    }

    @Test
    public void messageSentIsReceivedDecodedAndMarkedRead() throws Exception {
        MessageManager messages = new MessageManager(app);
        ann.persist(app, true);
        answer(() -> messages.sendMessage(bob.mUserId, "Hello Bob, see you at 8", new SendMessageResponse(app) {
            public void onSuccessResponse(int c, String m, JSONObject r, Bundle s) { got[0] = r; }
            public void onErrorResponse(Exception e) { got[0] = e; }
            // Leaves got empty, so a lost connection would make the wait time out.
            public void onConnectionLost(String m, JSONObject r, Bundle s) { }
        }));
        bob.persist(app, true);
        QueryMessageResponse query = new QueryMessageResponse(app) {
            public void onSuccessResponse(int c, String m, JSONObject r, Bundle s) { got[0] = r; }
            public void onErrorResponse(Exception e) { got[0] = e; }
        };
        // Passes null for the first two arguments and a limit of 10; the test expects exactly one
        // message, the one from ann.
        JSONArray received = answer(() -> messages.queryMessage(null, null, 10, query))
                .getJSONObject("data").getJSONArray("messages");
        assertEquals(1, received.length());
        JSONObject message = received.getJSONObject(0);
        assertEquals(ann.mUserId, message.getString("from"));
        assertEquals("Hello Bob, see you at 8",
                new String(Base64.decode(message.getString("message"), Base64.NO_WRAP), "UTF-8"));
        // optString gives an empty id if msgId is missing. After marking, the same query is
        // expected to return no messages.
        answer(() -> messages.markMessage(Collections.singletonList(message.optString("msgId")),
                new MarkMessageResponse(app) {
                    public void onSuccessResponse(int c, String m, JSONObject r, Bundle s) { got[0] = r; }
                    public void onErrorResponse(Exception e) { got[0] = e; }
                }));
        assertEquals(0, answer(() -> messages.queryMessage(null, null, 10, query))
                .getJSONObject("data").getJSONArray("messages").length());
    }
}
