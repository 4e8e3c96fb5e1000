/*
 * Stand-in for the game's native library (the absent Cocos2d-x C++ half). A Robolectric shadow of
 * SNSGameHelperBase's native methods: it keeps the state that the Java side reads back (the
 * game-data string, null for a new game, and the resource counters: 1 coins, 2 gems, 3 exp,
 * 4 level) and records each call that hands the game a result, so that a run shows what the game
 * was given. Methods that ask the game a value answer what a test's own call set (answer), else
 * a plain default.
 */
package standin;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(className = "com.evsara.apphelperbase.SNSGameHelperBase", isInAndroidSdk = false)
public class NativeGame {
    private static String gameData;
    private static final Map<Integer, Integer> resources = new HashMap<>();
    private static final Map<String, Object> answers = new HashMap<>();
    private static final List<Object[]> calls = Collections.synchronizedList(new ArrayList<>());

    @Resetter
    public static synchronized void reset() {
        gameData = null;
        resources.clear();
        answers.clear();
        calls.clear();
    }

    /** The game's data as the Java side last set it (null: a new game). */
    public static synchronized String gameData() {
        return gameData;
    }

    /** Sets the game's data, as the game would have it before a save. */
    public static synchronized void setGame(String data) {
        gameData = data;
    }

    public static synchronized int resource(int type) {
        return resources.getOrDefault(type, 0);
    }

    /** Sets what a native getter answers, by its method name. */
    public static synchronized void setAnswer(String method, Object value) {
        answers.put(method, value);
    }

    /** The arguments of each call of the named native method, in order. */
    public static List<List<Object>> calls(String method) {
        List<List<Object>> found = new ArrayList<>();
        synchronized (calls) {
            for (Object[] call : calls) {
                if (call[0].equals(method)) {
                    found.add(Arrays.asList(call).subList(1, call.length));
                }
            }
        }
        return found;
    }

    /** The arguments of the last call of the named method, or null if it was never called. */
    public static List<Object> last(String method) {
        List<List<Object>> found = calls(method);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** Every recorded call, one line each: what the game was handed. */
    public static List<String> log() {
        List<String> lines = new ArrayList<>();
        synchronized (calls) {
            for (Object[] call : calls) {
                lines.add(call[0] + Arrays.asList(call).subList(1, call.length).toString());
            }
        }
        return lines;
    }

    private static void record(String method, Object... args) {
        Object[] call = new Object[args.length + 1];
        call[0] = method;
        System.arraycopy(args, 0, call, 1, args.length);
        calls.add(call);
    }

    private static synchronized Object answer(String method, Object otherwise) {
        return answers.containsKey(method) ? answers.get(method) : otherwise;
    }

    @Implementation
    protected String getGameData() {
        return gameData();
    }

    @Implementation
    protected boolean setGameData(String data) {
        record("setGameData", data);
        setGame(data);
        return true;
    }

    @Implementation
    protected int getGameResourceNative(int type) {
        return resource(type);
    }

    @Implementation
    protected int addGameResourceNative(int type, int amount) {
        record("addGameResourceNative", type, amount);
        synchronized (NativeGame.class) {
            resources.put(type, resource(type) + amount);
            return resources.get(type);
        }
    }

    @Implementation
    protected void onExitGameNative() {
        record("onExitGameNative");
    }

    @Implementation
    protected int getServerKeyNative(Context context) {
        return (Integer) answer("getServerKeyNative", 0);
    }

    @Implementation
    protected void onGetInviteFriends(String callbackName, String str) {
        record("onGetInviteFriends", callbackName, str);
    }

    @Implementation
    protected void onFacebookPublishFeedSuccessNative(boolean success) {
        record("onFacebookPublishFeedSuccessNative", success);
    }

    @Implementation
    protected void onResumeFromBackgroundNative() {
        record("onResumeFromBackgroundNative");
    }

    @Implementation
    protected void voiceTooShortNative() {
        record("voiceTooShortNative");
    }

    @Implementation
    protected void pauseGame(boolean pause) {
        record("pauseGame", pause);
    }

    @Implementation
    protected void onDestroyNative() {
        record("onDestroyNative");
    }

    @Implementation
    protected int getTotalPaymentFromDB() {
        return (Integer) answer("getTotalPaymentFromDB", 0);
    }

    @Implementation
    protected void setUserProfileNative(String userName, String gender, String locale) {
        record("setUserProfileNative", userName, gender, locale);
    }

    @Implementation
    protected void setFacebookUserInfoNative(String json) {
        record("setFacebookUserInfoNative", json);
    }

    @Implementation
    protected int getNewPlayChargeCountNative() {
        return (Integer) answer("getNewPlayChargeCountNative", 0);
    }

    @Implementation
    protected void callLuaPurchaseCallbackNative(String productName) {
        record("callLuaPurchaseCallbackNative", productName);
    }

    @Implementation
    protected void fileLoadingPercentNative(String fileName, int percent) {
        record("fileLoadingPercentNative", fileName, percent);
    }

    @Implementation
    protected void alertCallBackNative(int btnIdx, String text) {
        record("alertCallBackNative", btnIdx, text);
    }

    @Implementation
    protected void postNotificationTo2dxNative(String data) {
        record("postNotificationTo2dxNative", data);
    }

    @Implementation
    protected void applovingPauseGame() {
        record("applovingPauseGame");
    }

    @Implementation
    protected void applovingResumeGame() {
        record("applovingResumeGame");
    }

    @Implementation
    protected String getSessionStatNative() {
        return (String) answer("getSessionStatNative", null);
    }

    @Implementation
    protected String getStatExportDataNative() {
        return (String) answer("getStatExportDataNative", null);
    }

    @Implementation
    protected void initChristmasDayMachineNative(int time, double m1, double m2, double m3) {
        record("initChristmasDayMachineNative", time, m1, m2, m3);
    }

    @Implementation
    protected void purchaseSucceedNative(String obj) {
        record("purchaseSucceedNative", obj);
    }

    @Implementation
    protected void setGoldsAmount() {
        record("setGoldsAmount");
    }

    @Implementation
    protected void setThreeFriendHeadImageNative(String img1, String img2, String img3, int machineID) {
        record("setThreeFriendHeadImageNative", img1, img2, img3, machineID);
    }

    @Implementation
    protected void setIapCollectNumberNative(String obj) {
        record("setIapCollectNumberNative", obj);
    }

    @Implementation
    protected void setIapPercentNative(String itemID, float percent) {
        record("setIapPercentNative", itemID, percent);
    }

    @Implementation
    protected void setNewPlayOverOneDayNative() {
        record("setNewPlayOverOneDayNative");
    }

    @Implementation
    protected boolean isInRaceRoomNative() {
        return (Boolean) answer("isInRaceRoomNative", false);
    }

    @Implementation
    protected void setChrCollectionNumNative(double num) {
        record("setChrCollectionNumNative", num);
    }

    @Implementation
    protected void setStartRewardNative(int reward, String seed) {
        record("setStartRewardNative", reward, seed);
    }

    @Implementation
    protected void setRewardEnable2Native(int pageType) {
        record("setRewardEnable2Native", pageType);
    }

    @Implementation
    protected void initGameDataNative() {
        record("initGameDataNative");
    }

    @Implementation
    protected void selectCountryNative(String name, String code, String telcode) {
        record("selectCountryNative", name, code, telcode);
    }

    @Implementation
    protected void selectGenderNative(String gender) {
        record("selectGenderNative", gender);
    }

    @Implementation
    protected void setRankListNative(String name, int reward) {
        record("setRankListNative", name, reward);
    }

    @Implementation
    protected void setRecentListNative(String name, int reward, int time) {
        record("setRecentListNative", name, reward, time);
    }

    @Implementation
    protected void setBuyCardListNative(int reward, String content, int state) {
        record("setBuyCardListNative", reward, content, state);
    }

    @Implementation
    protected void NBsetStartRewardNative(int reward, String seed) {
        record("NBsetStartRewardNative", reward, seed);
    }

    @Implementation
    protected void NBsetRewardEnable2Native(int pageType) {
        record("NBsetRewardEnable2Native", pageType);
    }

    @Implementation
    protected void NBreceiveNative(int pageType) {
        record("NBreceiveNative", pageType);
    }

    @Implementation
    protected void NBgetRewardNative(int pageType, int point) {
        record("NBgetRewardNative", pageType, point);
    }

    @Implementation
    protected void severToSetMissionByTag(int tag, int value) {
        record("severToSetMissionByTag", tag, value);
    }

    @Implementation
    protected void postNewCrossGameCountChangedNotificationNative() {
        record("postNewCrossGameCountChangedNotificationNative");
    }

    @Implementation
    protected void setServerMission(String data) {
        record("setServerMission", data);
    }

    @Implementation
    protected void RACEgenPlayerNameNative(String fid, String name) {
        record("RACEgenPlayerNameNative", fid, name);
    }

    @Implementation
    protected void RACEgenOtherPlayerNative(double score, int rank, String fbid, String fbIconPath, String fbPlayName, int uid) {
        record("RACEgenOtherPlayerNative", score, rank, fbid, fbIconPath, fbPlayName, uid);
    }

    @Implementation
    protected void RACEgenPlayerTop3InfosNative(double score, int rank, String fbid, String fbIconPath, String fbPlayName, int uid) {
        record("RACEgenPlayerTop3InfosNative", score, rank, fbid, fbIconPath, fbPlayName, uid);
    }

    @Implementation
    protected void RACEclearOtherPlayersNative() {
        record("RACEclearOtherPlayersNative");
    }

    @Implementation
    protected void RACEsetJoinStartNative(int status, int overtime, int memberNum, double pools, int stage1, int stage2) {
        record("RACEsetJoinStartNative", status, overtime, memberNum, pools, stage1, stage2);
    }

    @Implementation
    protected void RACEsetJoinStartNative2(int status, int overtime, int memberNum, double pools) {
        record("RACEsetJoinStartNative2", status, overtime, memberNum, pools);
    }

    @Implementation
    protected void RACEsetJoinStateByTypeNative(int type, String flag) {
        record("RACEsetJoinStateByTypeNative", type, flag);
    }

    @Implementation
    protected void RACEsetRoomInfoBigNumberNative(double tempRoomReward) {
        record("RACEsetRoomInfoBigNumberNative", tempRoomReward);
    }

    @Implementation
    protected void RACEsetSelfIndexNative(int index, int rank) {
        record("RACEsetSelfIndexNative", index, rank);
    }

    @Implementation
    protected String RACEgetBetNative() {
        return (String) answer("RACEgetBetNative", null);
    }

    @Implementation
    protected void RACEclearPlayerTop3InfosNative() {
        record("RACEclearPlayerTop3InfosNative");
    }

    @Implementation
    protected void RACEclearPrizeInfosNative() {
        record("RACEclearPrizeInfosNative");
    }

    @Implementation
    protected void RACEgenPrizeInfoNative(int top, double prize) {
        record("RACEgenPrizeInfoNative", top, prize);
    }

    @Implementation
    protected String RACEgetPlayerNameByFbidNative(String fbid, String defaultName) {
        return (String) answer("RACEgetPlayerNameByFbidNative", defaultName);
    }

    @Implementation
    protected void RACEgenRoomInfosNative(String roomCfg) {
        record("RACEgenRoomInfosNative", roomCfg);
    }

    @Implementation
    protected void RACEsetInRaceGameStateNative(int state) {
        record("RACEsetInRaceGameStateNative", state);
    }

    @Implementation
    protected double RACEgetPrizeByRank_douNative(int rank) {
        return (Double) answer("RACEgetPrizeByRank_douNative", 0.0);
    }

    @Implementation
    protected String RACEgetPrizeByRankNative(int rank) {
        return (String) answer("RACEgetPrizeByRankNative", null);
    }

    @Implementation
    protected void RACEreArrPrizeInfoNative() {
        record("RACEreArrPrizeInfoNative");
    }

    @Implementation
    protected void onFacebookIconDownloadFinishedNative(String fbid) {
        record("onFacebookIconDownloadFinishedNative", fbid);
    }

    @Implementation
    protected void VIPsetVipFromSeverGetInfoNative(String name, int gender, String email, String country) {
        record("VIPsetVipFromSeverGetInfoNative", name, gender, email, country);
    }

    @Implementation
    protected void onJoinVoiChannelNative(boolean result) {
        record("onJoinVoiChannelNative", result);
    }

    @Implementation
    protected void onStartTalkingNative(boolean start) {
        record("onStartTalkingNative", start);
    }

    @Implementation
    protected void receiveVoiceNative(String uid, String voiceId, int duration) {
        record("receiveVoiceNative", uid, voiceId, duration);
    }

    @Implementation
    protected void sendVoiceNative(String path, int duration) {
        record("sendVoiceNative", path, duration);
    }

    @Implementation
    protected String getSerialNumberOfSaveFile() {
        return (String) answer("getSerialNumberOfSaveFile", null);
    }
}
