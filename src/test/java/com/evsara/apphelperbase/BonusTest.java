package com.evsara.apphelperbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evsara.apphelper.GameRun;
import com.evsara.apphelper.SNSGameHelper;
import com.evsara.apphelper.SplashActivity;
import com.evsara.snsutils.SNSConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import standin.BonusServer;
import standin.GameServer;
import standin.NativeGame;
import standin.StandInServer;

/** The bonus server's jobs as the native game calls them: VIP info, Christmas, big wheel, race hall. */
@RunWith(RobolectricTestRunner.class)
public class BonusTest {
    /**
     * Shared by every test in the class. user() increments it before use, so the first ID is
     * 880001.
     */
    private static int lastUid = 880000;

    /** A new user (bonus-server state is kept per user). */
    private static String user() {
        String uid = String.valueOf(++lastUid);
        SNSConfigManager.getConfigManager().setCurrentUserID(uid);
        return uid;
    }

    /** Waits until the native method has been handed its n-th call and returns that call. */
    private static List<Object> nth(String method, int n) {
        // Waits up to 10 seconds for at least n calls and returns the n-th, counted from 1, hence
        // get(n - 1).
        GameRun.waitFor(() -> NativeGame.calls(method).size() >= n, Duration.ofSeconds(10));
        return NativeGame.calls(method).get(n - 1);
    }

    private static void postVipInfo(SNSGameHelper helper, String name, String gender, String country, String email) {
        // Counts the syncs already received, so the wait below passes only on this one.
        int sent = StandInServer.received("/bonus/info/sync").size();
        helper.postVipInfo(name, gender, country, email);
        GameRun.waitFor(() -> StandInServer.received("/bonus/info/sync").size() > sent, Duration.ofSeconds(10));
    }

    @Test
    public void vipInfoSyncedIsGivenBackToTheGame() {
        GameRun.start(SplashActivity.class);
        SNSGameHelper helper = SNSGameHelper.getHelper();
        user();
        postVipInfo(helper, "Ann", "2", "FR", "ann@example.com");
        // After Race_req(8, 0, "") the game must receive the synced info, with gender as the
        // integer 2 and email ahead of country.
        helper.Race_req(8, 0, "");
        assertEquals(Arrays.asList("Ann", 2, "ann@example.com", "FR"), nth("VIPsetVipFromSeverGetInfoNative", 1));
    }

    @Test
    public void christmasMachineReadsItsSettingAndCollectionCountsUp() throws Exception {
        // The Christmas setting is in the status only for this start. finally removes it even if
        // the start fails.
        GameServer.status().put("kChristmasDayMachineData", "2016-12-24 20:00|10|20|30");
        try {
            GameRun.start(SplashActivity.class);
        } finally {
            GameServer.status().remove("kChristmasDayMachineData");
        }
        int time = SNSConfigManager.getConfigManager().getTimeForValue("2016-12-24 20:00");
        // The date arrives as the time value getTimeForValue gives, and the three numbers arrive
        // as doubles.
        assertEquals(Arrays.asList(time, 10.0, 20.0, 30.0), NativeGame.last("initChristmasDayMachineNative"));

        user();
        SNSGameHelper.getHelper().reqChrgifts(5);
        // Collections add up per user: 5, then 2.5, gives 7.5.
        assertEquals(Arrays.asList(5.0), nth("setChrCollectionNumNative", 1));
        SNSGameHelper.getHelper().reqChrgifts(2.5);
        assertEquals(Arrays.asList(7.5), nth("setChrCollectionNumNative", 2));
    }

    @Test
    public void bigWheelRewardAppliesOnceAndReachesRankRecentAndCards() throws Exception {
        GameRun.start(SplashActivity.class);
        SNSGameHelper helper = SNSGameHelper.getHelper();
        int[] rewards = new int[2];
        // The names carry the IDs that user() hands out next, lastUid + 1 and lastUid + 2.
        String[] names = {"Bea " + (lastUid + 1), "Cal " + (lastUid + 2)};
        String uid = null;
        for (int i = 0; i < 2; i++) {
            uid = user();
            postVipInfo(helper, names[i], "1", "US", "p@example.com");
            helper.getNewBigWheelReward(1, 0, "");
            // Each round makes two setStartRewardNative calls, so round i reads call 2i+1 for the
            // draw and 2i+2 for the confirmation; round 1 reads calls 3 and 4.
            List<Object> drawn = nth("setStartRewardNative", 2 * i + 1);
            rewards[i] = (Integer) drawn.get(0);
            // Type 2 claims the reward using the draw's second value. The game then gets 2 from
            // setRewardEnable2Native, and the draw is repeated back to it.
            helper.getNewBigWheelReward(2, rewards[i], (String) drawn.get(1));
            assertEquals(Arrays.asList(2), nth("setRewardEnable2Native", i + 1));
            assertEquals(drawn, nth("setStartRewardNative", 2 * i + 2));
        }
        // the same draw again is refused
        helper.getNewBigWheelReward(2, rewards[1], (String) NativeGame.last("setStartRewardNative").get(1));
        // Replaying the second draw's values yields 3 rather than 2.
        assertEquals(Arrays.asList(3), nth("setRewardEnable2Native", 3));

        helper.getNewBigWheelReward(4, 0, "");
        GameRun.waitForNative("setRankListNative");
        List<List<Object>> rank = NativeGame.calls("setRankListNative");
        // The rank list holds each user's name paired with that user's drawn reward.
        assertTrue(rank.contains(Arrays.asList(names[0], rewards[0])));
        assertTrue(rank.contains(Arrays.asList(names[1], rewards[1])));

        helper.getNewBigWheelReward(3, 0, "");
        List<Object> latest = nth("setRecentListNative", 1);
        // The recent list leads with the latest winner, the second user.
        assertEquals(Arrays.asList(names[1], rewards[1]), latest.subList(0, 2));

        BonusServer.addCard(uid, "Lucky card", 300);
        helper.getNewBigWheelReward(6, 0, "");
        assertEquals(Arrays.asList(300, "Lucky card", 0), nth("setBuyCardListNative", 1));
    }

    @Test
    public void raceRoomJoinedWithItsPlayersSpinsAndRanks() {
        GameRun.start(SplashActivity.class);
        SNSGameHelper helper = SNSGameHelper.getHelper();
        int first = Integer.parseInt(user());
        helper.Race_req(1, 0, "");
        // Waits only for the first user's join before switching to the second user.
        nth("RACEsetJoinStartNative", 1);
        int second = Integer.parseInt(user());
        // Counts the other-player calls so far, so only those from the second join are checked.
        int listed = NativeGame.calls("RACEgenOtherPlayerNative").size();
        helper.Race_req(1, 0, "");
        List<Object> joined = nth("RACEsetJoinStartNative", 2);
        List<List<Object>> players = NativeGame.calls("RACEgenOtherPlayerNative");
        players = players.subList(listed, players.size());
        // The join's third value equals the number of players then listed. Both users appear among
        // them by the ID at index 5.
        assertEquals(players.size(), joined.get(2));
        assertTrue(players.stream().anyMatch(p -> p.get(5).equals(first)));
        assertTrue(players.stream().anyMatch(p -> p.get(5).equals(second)));
        assertEquals(Arrays.asList(1, ""), NativeGame.last("RACEsetJoinStateByTypeNative"));

        NativeGame.setAnswer("RACEgetBetNative", "100");
        helper.Race_req(2, 250, "");
        assertEquals(100.0, nth("RACEsetJoinStartNative2", 1).get(3));
        assertEquals(Arrays.asList(0, 1), nth("RACEsetSelfIndexNative", 3));

        helper.Race_req(3, 0, "");
        nth("RACEgenPrizeInfoNative", 3);
        // One of the prize calls is expected to be (1, 50.0).
        assertTrue(NativeGame.calls("RACEgenPrizeInfoNative").contains(Arrays.asList(1, 50.0)));

        helper.Race_req(9, 0, "");
        List<Object> top = nth("RACEgenPlayerTop3InfosNative", 1);
        // The top entry starts with the 250 spun and 1, and its sixth value is the spinning second
        // user's ID.
        assertEquals(Arrays.asList(250.0, 1), top.subList(0, 2));
        assertEquals(second, top.get(5));

        // a spin from a player in no room fails: the game is told so
        user();
        helper.Race_req(2, 10, "");
        // The failure arrives as 3 through NBsetRewardEnable2Native, not through a RACE callback.
        assertEquals(Arrays.asList(3), nth("NBsetRewardEnable2Native", 1));
    }
}
