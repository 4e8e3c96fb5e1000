/*
 * Exercises the Facebook features of SNSGameHelper under Robolectric: sign-in and sign-out, friend
 * lists, gifts and invites, feed posts, profile pictures, ticket notifications and the coin
 * ranking upload. Each test starts the game from SplashActivity and seeds FacebookStandIn with
 * users and friends. It then calls helper methods and checks what the game's native side was
 * handed, as recorded by NativeGame, or what FacebookStandIn received. Answers arrive
 * asynchronously, so tests poll with GameRun.waitFor or let time pass with GameRun.idle before
 * asserting. Every friend and gift answer comes back through the one native call
 * onGetInviteFriends, told apart only by the callback name the test passed in.
 */
package com.evsara.apphelperbase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Message;

import com.evsara.apphelper.GameRun;
import com.evsara.apphelper.SNSGameHelper;
import com.evsara.apphelper.SplashActivity;
import com.evsara.snsutils.MD5Util;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSFacebookHelper;
import com.facebook.AccessToken;
import com.facebook.FacebookStandIn;
import com.zalvinia.slots3.SlotsCasino;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import standin.NativeGame;
import standin.PictureServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    /**
     * Both fields are reassigned by start, which playOnOwnDevice calls again after a fresh
     * install, so a test must read them only after its latest start.
     */
    private SlotsCasino game;
    private SNSGameHelper helper;

    @Before
    public void setUp() {
        // Runs before start so the game starts against FacebookStandIn as reset, not as the
        // previous test left it.
        FacebookStandIn.reset();
        start();
    }

    private void start() {
        game = GameRun.start(SplashActivity.class);
        helper = SNSGameHelper.getHelper();
    }

    private void signIn(String id, String name) {
        // The count is taken first so the wait ends on the report this sign-in produces, not an
        // older one; after one sign-in and a logout the count is 1, and the next signIn waits for
        // 2.
        int before = NativeGame.calls("setFacebookUserInfoNative").size();
        FacebookStandIn.setUser(id, name);
        helper.facebookLogin();
        GameRun.waitFor(() -> NativeGame.calls("setFacebookUserInfoNative").size() > before, Duration.ofSeconds(10));
    }

    /** The content that the game was last handed under the callback name. */
    private String answer(String callbackName) throws Exception {
        // Waits until any answer for this name is recorded, then reads the newest one; type and
        // notifyName must both echo the name, and a missing content gives null.
        GameRun.waitFor(() -> find(callbackName) != null, Duration.ofSeconds(10));
        JSONObject given = new JSONObject(find(callbackName));
        assertEquals(callbackName, given.getString("type"));
        assertEquals(callbackName, given.getString("notifyName"));
        return given.optString("content", null);
    }

    private static String find(String callbackName) {
        String found = null;
        // Keeps overwriting found, so when one name was answered twice the later content wins;
        // with no match the result stays null.
        for (List<Object> call : NativeGame.calls("onGetInviteFriends")) {
            if (call.get(0).equals(callbackName)) {
                found = (String) call.get(1);
            }
        }
        return found;
    }

    /**
     * Arguments come in id, name pairs, so friends("a", "A", "b", "B") gives
     * {"friendsList":[{"uid":"a","name":"A"},{"uid":"b","name":"B"}]}, which is compared as a
     * string with the game's answer.
     */
    private static String friends(String... idsAndNames) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < idsAndNames.length; i += 2) {
            list.put(new JSONObject().put("uid", idsAndNames[i]).put("name", idsAndNames[i + 1]));
        }
        return new JSONObject().put("friendsList", list).toString();
    }

    @Test
    public void signInHandsTheGameTheUserAndSignOutForgetsIt() throws Exception {
        // Nobody has signed in since the game started, so the helper must report no earlier login.
        assertFalse(helper.facebookLoginBefore());
        signIn("fb-101", "Ann Lee");

        // The newest report's single argument is a JSON string describing the user who signed in.
        JSONObject info = new JSONObject((String) NativeGame.last("setFacebookUserInfoNative").get(0));
        assertEquals("fbLogin", info.getString("type"));
        assertEquals("1", info.getString("success"));
        assertEquals("fb-101", info.getString("uid"));
        assertEquals("Ann Lee", info.getString("name"));
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), info.getString("token"));
        assertTrue(helper.facebookLoginBefore());
        assertTrue(helper.FaceBookIsLogin());
        assertEquals("fb-101", helper.getFacebookUid());

        // Logging out leaves the uid as an empty string rather than null.
        helper.facebookLogout();
        assertFalse(helper.FaceBookIsLogin());
        assertEquals("", helper.getFacebookUid());
    }

    @Test
    public void friendCallsHandTheGameTheFriendLists() throws Exception {
        FacebookStandIn.addFriend("fb-202", "Bo Chen");
        FacebookStandIn.addFriend("fb-203", "Cy Diaz");
        // Invitable friends are kept apart from ordinary friends, so only the invitable answer
        // should list this one.
        FacebookStandIn.addInvitableFriend("fb-209", "Di Eng");
        signIn("fb-201", "Al Fox");

        // All four requests go out before any answer is read, and answer waits for each one by its
        // own name, so their order of arrival does not matter.
        helper.getFriends("cbFriends");
        helper.getAllFriends("cbAll");
        helper.getCanSendGiftFriends("cbCanGift");
        helper.getInviteFriends("cbInvitable");
        // Three of the calls expect the same two friends; only the invitable call expects the
        // other list.
        String two = friends("fb-202", "Bo Chen", "fb-203", "Cy Diaz");
        assertEquals(two, answer("cbFriends"));
        assertEquals(two, answer("cbAll"));
        assertEquals(two, answer("cbCanGift"));
        assertEquals(friends("fb-209", "Di Eng"), answer("cbInvitable"));
    }

    @Test
    public void withNobodySignedInFriendCallsSendTheGameNothing() {
        FacebookStandIn.addFriend("fb-302", "Bo Chen");
        helper.getFriends("cbFriends");
        helper.getAllFriends("cbAll");
        helper.getCanSendGiftFriends("cbCanGift");
        // Without an extra wait, the empty check below could pass only because an answer had not
        // arrived yet.
        helper.getInviteFriends("cbInvitable"); // asks for a sign-in, which nobody completes
        GameRun.idle(Duration.ofSeconds(2));
        assertTrue(NativeGame.calls("onGetInviteFriends").isEmpty());
        assertNull(NativeGame.last("setFacebookUserInfoNative"));
    }

    @Test
    public void aGiftSentByOneUserIsSeenAndCollectedByTheOther() throws Exception {
        FacebookStandIn.addFriend("fb-402", "Bo Chen");
        signIn("fb-401", "Ann Lee");
        // Four send calls follow, but the test expects FacebookStandIn to end with exactly two
        // requests and two invites.
        helper.sendGiftFriends("fbGiftFriends", "{\"friendsList\":[{\"uid\":\"fb-402\"}]}");
        helper.inviteFriends("cbInvite", "{\"friendsList\":[{\"uid\":\"fb-402\"}]}");
        helper.facebookInviteFriend();
        helper.facebookInviteOrFeed();
        GameRun.waitFor(() -> FacebookStandIn.getRequests().size() == 2, Duration.ofSeconds(10));
        // The short idle lets any work still pending after the second request finish before the
        // invites are counted.
        GameRun.idle(Duration.ofMillis(100));
        assertEquals(2, FacebookStandIn.getInvites().size());
        assertEquals("fb-401", FacebookStandIn.getInvites().get(1).getString("from"));

        // The same device switches users: a logout, then a sign-in as the friend who was sent the
        // gift.
        helper.facebookLogout();
        signIn("fb-402", "Bo Chen");
        helper.getreceiveGiftFriends("cbReceived");
        // the invite (data "data") is no gift
        JSONArray gifts = new JSONObject(answer("cbReceived")).getJSONArray("friendsList");
        assertEquals(1, gifts.length());
        JSONObject gift = gifts.getJSONObject(0);
        assertEquals("fb-401", gift.getString("uid"));
        assertEquals("Ann Lee", gift.getString("name"));
        assertEquals(1, helper.getGiftNum());

        // Collecting by msgid answers with that same msgid and should remove the gift request,
        // leaving only the one whose data is "data".
        helper.takeGiftFriends("cbTaken", gift.getString("msgid"));
        assertEquals(gift.getString("msgid"), answer("cbTaken"));
        assertEquals(1, FacebookStandIn.getRequests().size());
        assertEquals("data", FacebookStandIn.getRequests().get(0).getString("data"));
    }

    @Test
    public void publishFeedSharesTheGamesPost() throws Exception {
        signIn("fb-501", "Ann Lee");
        helper.facebookPublishFeed("{\"name\":\"Big Win\",\"caption\":\"Titan Slots\",\"description\":\"Ann won 5000 coins\","
                + "\"picture\":\"http://127.0.0.1:18765/graph/fb-501/picture\"}");
        GameRun.waitFor(() -> FacebookStandIn.getFeed().size() == 1, Duration.ofSeconds(10));
        JSONObject post = FacebookStandIn.getFeed().get(0);
        // The stored post carries the signed-in user under from, so the feed call must have run as
        // that user.
        assertEquals("fb-501", post.getJSONObject("from").getString("id"));
        assertEquals("Ann won 5000 coins", post.getString("description"));
        assertEquals("http://127.0.0.1:18765/graph/fb-501/picture", post.getString("picture"));
    }

    @Test
    public void aFriendsPictureIsWrittenAndAnnounced() throws Exception {
        // The first lookup returns null because the picture is not on disk yet; it starts a
        // download whose end is announced with the uid.
        assertNull(helper.getFBImagePath(StandInServer.ROOT + "/graph/fb-601/picture", "fb-601"));
        GameRun.waitForNative("onFacebookIconDownloadFinishedNative");
        assertEquals("fb-601", NativeGame.last("onFacebookIconDownloadFinishedNative").get(0));
        String path = helper.getFBImagePath("fb-601");
        // The file lives under the app's Items directory, in fbicon, named by the MD5 string of
        // the uid rather than by the uid itself.
        File expected = new File(game.getDir("Items", 0), "fbicon/" + MD5Util.getMD5String("fb-601"));
        assertEquals(expected.getPath(), path);
        assertArrayEquals(PictureServer.picture("fb-601"), Files.readAllBytes(expected.toPath()));

        // without a url, from the Graph root of the settings
        assertNull(helper.getFBImagePath("fb-602"));
        // A count of 2 is needed here, because the first picture's announcement is already
        // recorded.
        GameRun.waitFor(() -> NativeGame.calls("onFacebookIconDownloadFinishedNative").size() == 2, Duration.ofSeconds(10));
        assertArrayEquals(PictureServer.picture("fb-602"), Files.readAllBytes(new File(helper.getFBImagePath("fb-602")).toPath()));
    }

    @Test
    public void ticketsUnlockTheMachineOncePerFriendAndShowTheirPictures() throws Exception {
        // fb-801 is sent twice, so three notifications should unlock only two friends.
        for (String id : new String[] {"fb-801", "fb-802", "fb-801"}) {
            Message message = new Message();
            message.what = SNSConfigManager.kFacebookNotificationOnReceiveTicket;
            Bundle data = new Bundle();
            // A level of "1" in the notification is what the test reads back under the key
            // unlock_ticket_1.
            data.putString("userInfo", new JSONObject().put("level", "1")
                    .put("from", new JSONObject().put("id", id).put("name", "Friend " + id)).toString());
            message.setData(data);
            SNSConfigManager.getConfigManager().sendNotification(message);
        }
        GameRun.idle(Duration.ofMillis(100));

        // Three notifications, one repeated, give two entries, so a repeated sender is not counted
        // again.
        assertEquals(2, ((JSONArray) helper.getExtraInfo("unlock_ticket_1")).length());
        // The head image call's first two arguments are icon paths, in the order the friends'
        // tickets first arrived.
        List<Object> heads = NativeGame.last("setThreeFriendHeadImageNative");
        assertEquals(SNSFacebookHelper.getHelper().getFacebookIconPath("fb-801"), heads.get(0));
        assertEquals(SNSFacebookHelper.getHelper().getFacebookIconPath("fb-802"), heads.get(1));
    }

    /** Plays on a device of its own: signs in, holds the coins, goes to the background. */
    private void playOnOwnDevice(String id, String name, int coins) {
        // freshInstall stands for a new device, and NativeGame.reset clears the recorded native
        // calls, so the count in signIn starts again from zero.
        GameRun.freshInstall();
        NativeGame.reset();
        start();
        signIn(id, name);
        helper.addGameResource(1, coins);
        // Stopping the activity sends the coins up; the test treats kLastUpdateFBRankingData
        // becoming nonzero as that upload being finished.
        new Instrumentation().callActivityOnStop(game);
        GameRun.waitFor(() -> SNSConfigManager.getConfigManager().getNSDefaultInt("kLastUpdateFBRankingData") != 0,
                Duration.ofSeconds(10));
    }

    @Test
    public void friendsCoinsAreReadBackAfterTheyUploadedThem() throws Exception {
        // The two friends upload first, each on a device of its own; the player who reads their
        // coins signs in last.
        playOnOwnDevice("fb-702", "Bo Chen", 1200);
        playOnOwnDevice("fb-703", "Cy Diaz", 3400);
        playOnOwnDevice("fb-701", "Ann Lee", 50);

        helper.getUserCoins("cbCoins", "fb-702,fb-703");
        JSONArray coins = new JSONObject(answer("cbCoins")).getJSONArray("friendsList");
        // Coins come back as strings, in the order the uids were asked for.
        assertEquals("[{\"uid\":\"fb-702\",\"coin\":\"1200\"},{\"uid\":\"fb-703\",\"coin\":\"3400\"}]", coins.toString());
    }
}
