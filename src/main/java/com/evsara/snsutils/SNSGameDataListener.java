/*
 * Declares the callbacks the native SNS plugins use to reach the game: configuration values,
 * resources, in-app purchase item data, save data, social login results and thread dispatch. In
 * this document the Amazon purchasing listener depends on two of them. It uses getIAPItemPriceInt
 * for the price sent with a verification request, and onBuyIAPItem to grant an item after
 * verification, always passing price 0 and the receipt's toString().
 */
package com.evsara.snsutils;

import java.util.ArrayList;

import org.json.JSONObject;

public interface SNSGameDataListener {
    /**
     * 이 api는 네트워크 설정값들을 반환한다
     *
     * @return 게임의 네트워크 설정값들
     */
    public String getGameConfigParam(int nType);

    // server key   게임별 고유 키값
    public int getServerKey();

    // about consumables
    void onBuyIAPItem(String itemName, int price,String receipt);
    void onExitChannel(boolean isExit);

    void onGameCenterSignIn(String playerId);
    void onReceivedFrdRequest(String key, String message);

    /**
     * Parameter-type codes numbered 1 to 7. As interface fields they are implicitly public, static
     * and final, so the written modifiers change nothing.
     */
    final static int PARAMTYPE_GOOGLEBILLINGPREFIX = 1;
    final static int PARAMTYPE_SUB_APP_ID = 2;
    final static int PARAMTYPE_APPSCHEME = 3;
    final static int PARAMTYPE_GAME_GROUP = 4;
    final static int PARAMTYPE_APP_KEYWORD = 5;
    final static int PARAMTYPE_FACEBOOK_SYCH_FLAG = 6;
    final static int PARAMTYPE_SAVEDATA_KEY = 7;
    String getGoogleLicenseKey();
    String getResolutionDir();
    void postNotificationTo2dx(String noti);
    boolean isGameLoaded();
    boolean verifySaveData(String data);
    void saveGame();
    boolean saveToLocalFile(String jsonString);
    /**
     * The explicit public modifier on some of these methods has no effect, since every abstract
     * interface method is implicitly public.
     */
    public String exportToString();
    public String exportToString1();
    public boolean importFromString(String jsonString);
    boolean setGameDataStr(String jsonString);
    void setGameDataFB(String data);

    int getTopFarmCurAPIVersion();
    /**
     * Resource-type codes numbered 1 to 8. They are a separate numbering from the PARAMTYPE codes,
     * so the same int means different things in each set.
     */
    final static int GAME_RESOURCE_TYPE_COIN = 1;
    final static int GAME_RESOURCE_TYPE_LEAF = 2;
    final static int GAME_RESOURCE_TYPE_EXP = 3;
    final static int GAME_RESOURCE_TYPE_LEVEL = 4;
    final static int GAME_RESOURCE_TYPE_IAP_COIN = 5;
    final static int GAME_RESOURCE_TYPE_IAP_LEAF = 6;
    final static int GAME_RESOURCE_TYPE_IAP_PROMO = 7;
    final static int GAME_RESOURCE_TYPE_LIFE_NUM = 8;

     int getGameResource(int type);
     void addGameResource(int type, int value);
     void onAddItem(String item, int count);
     void onAddFreeCoins(int coins);

    // send signup notify...
    void bindSNSId(String snsType, String snsId);


    // SAVE DATA...CAS VALUE...
     String getSavedDataKeyForType(int type);
     String getSavedDataCasValueForType(int type);
     int[] getKeyValuesFromSaveData(String data);



    // NETWORK TOTAL
    ArrayList<String> getIAPItemIDList();
    int getIAPItemType(String itemId);
    int getIAPItemCount(String itemID);
    int recordPurchaseEvents(String name,String sku,String price);
    int getTotalPayment();
    int getNewPlayChargeCount();
    String getUserName();
    int getUserIcon();

    // FACEBOOK LOGIN AND LOGOUT
    void onFacebookLoginFinished();
    void onFacebookEachLoginFinished(boolean isSuccess);

    JSONObject getCustomInfoForFacebookRanking();
    int getWorldIndexNative();

    // google play
    void updateGooglePlayButtons(int unlockState);
    void onVoiMuteStateChanged(boolean isMute);
    void onJoinVoiChannel(boolean isJoin);


    void postRequestNative(int nReq);

    void onFacebookIconDownloadFinished(String filePath);
    void showLoadingDialog();
    void hideLoadingDialog();
    void updateMessageUI(boolean isChecked);
    void updateConfigUI();

    void addFBMessage(String type, String sance, String image, String message, String received);
    void clearFBMessage();


    void setFacebookUserInfo(boolean isInstalled, String uid, String username, String email);

    void onFacebookPublishFeedSuccess();
    void updateWorldMapNodeUI(String name);
    void updateWorldMapUI();

    // ITEMS CACHE REGION
    public void buyIAPItem(String name);
    /**
     * Called by the Amazon listener with the SKU after the IAP prefix is removed, and the result
     * is sent as the price in the verification request. For example, SKU "com.game.coin100" with
     * prefix "com.game." is looked up as "coin100".
     */
    int getIAPItemPriceInt(String name);
    /**
     * Separate from getIAPItemPriceInt; only the non-local variant is used by the Amazon
     * listener's verification.
     */
    int getIAPItemLocalPriceInt(String name);

    String getIAPItemPrice(String name);
    String getIAPItemLocalPrice(String name);
    String getIAPItemName(String name);
    String getUID();



    String loadSaveFileData();
    void loadSaveData();


    public ArrayList<String> getStoredTransactionIDList();


    void postNewCrossGameCountChangedNotification();
    int getKakaoMessageStampNative();
    void removeAllKakaoFriend();
    void addKakaoFriend(String idtype,String username,int tp,int rp);
    int getKakaoInviteCount();
    void purchaseAlipay(String jsonString);

    public void beginSyncWithServerForNewAccount();
    public String getLanguageCode();
    void runOnGLThread(Runnable action);
    void runOnUIThread(Runnable action);
    void requestFriendDataFromMainScene();
    void updateUnlimitlifDataAndUI(int freeLife, int maxLife, String startTime, String timeInterval);

    void kakaoLogoutFinishedFile();

    void applovingPause();
    void applovingResume();

    JSONObject getIAPItems();
    public String getSerialNumberOfSaveFile();
    public Object getExtraInfo(String key);
    public void setExtraInfo(String key, Object value);
    public int getExtraInfoInt(String key);
    public void setExtraInfoInt(String key, int value);


    public void showDialog(String title,String msg);


    public int getIAPCoinCount(int addtype);
    public int getIAPLeafCount(int addtype);
}
