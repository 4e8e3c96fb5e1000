/*
 * Checks how the game takes item lists from the game server: IAP prices and counts, coupons, a
 * level file, and remote files downloaded into the item image folder. GameServer.setItemLists sets
 * a list version and the lists, and the @After puts version 0 with empty lists back. Tests count
 * list requests through StandInServer, skipping user 0, and read results through SNSGameHelper
 * getters and the files it writes on the device.
 */
package com.evsara.snsutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.evsara.apphelper.GameRun;
import com.evsara.apphelper.SNSGameHelper;
import com.evsara.apphelper.SplashActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import standin.GameServer;
import standin.ImageServer;
import standin.NativeGame;
import standin.NativeHashes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoadItemsTest {
    /**
     * Endpoint whose recorded requests listsAsked counts.
     */
    private static final String LIST = "/api/getItemList.php";
    /**
     * Full product ID used both in the IAP list and for the purchase.
     */
    private static final String COINS = "com.zalvinia.slots3.coins1";

    @After
    public void serverAsFound() {
        // Resets the version and lists so one test's lists do not reach the next test's startup.
        GameServer.setItemLists(0, new JSONObject());
    }

    @Test
    public void newIapListAndCouponsReachTheGameAtTheStartThatFetchesThemAndTheNextStartKeepsThem() throws Exception {
        // Each list is keyed by its table name. Numbers are given as strings, and the price "5" is
        // expected back as "$4.99".
        JSONObject lists = new JSONObject()
                .put("item_iapitemlist", new JSONArray().put(new JSONObject().put("ID", COINS).put("ItemName", "coin")
                        .put("Quantity", "70000").put("BaseQuantity", "60000").put("Price", "5").put("BonusRate", "30")))
                .put("item_coupons", new JSONArray().put(coupon("c-valid", "2099-01-01 00:00"))
                        .put(coupon("c-expired", "2021-01-01 00:00")))
                .put("item_funlevel", new JSONArray().put(new JSONObject().put("level", "1").put("reward", "4242")));
        // Lists published under version 7.
        GameServer.setItemLists(7, lists);
        // The count before startup lets the test prove that exactly one new fetch happens across
        // both starts.
        int asked = listsAsked();
        GameRun.start(SplashActivity.class);
        // the game scene starts once the lists are on the device
        assertEquals(asked + 1, listsAsked());
        assertEquals("$4.99", SNSGameHelper.getHelper().getIAPItemPrice(COINS));
        // A second start, after which the count stays at asked + 1: the lists are read from the
        // device and not fetched again.
        GameRun.start(SplashActivity.class);

        SNSGameHelper game = SNSGameHelper.getHelper();
        assertEquals(asked + 1, listsAsked());
        assertEquals("$4.99", game.getIAPItemPrice(COINS));
        assertEquals(70000, game.getIAPItemCount(COINS));
        assertEquals(60000, game.getIAPBaseQuantity(COINS));
        assertTrue(game.readRemoteVegasLevelFile().contains("4242"));

        String coupons = game.getValidCouponList();
        assertTrue(coupons.contains("c-valid"));
        assertFalse(coupons.contains("c-expired"));
        // Applies the 20% coupon to the next purchase.
        game.useCoupon("c-valid");
        game.onBuyIAPItem(COINS, 0, "tid-" + System.nanoTime());
        GameRun.idle(Duration.ofMillis(100));
        // The coupon's bonus is its rate applied to the quantity: 70000 * 20 / 100 = 14000,
        // credited to resource 1.
        assertTrue(NativeGame.calls("addGameResourceNative").contains(Arrays.asList(1, 70000 * 20 / 100)));
        // a coupon gives its bonus once
        assertFalse(game.getValidCouponList().contains("c-valid"));
    }

    @Test
    public void remoteFilesAreDownloadedWithTheirPercentAndAnsweredFromTheDevice() throws Exception {
        // a device with room for the files (a manual download checks for it)
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 200000, 100000, 100000);
        byte[] machine = new byte[20000];
        Arrays.fill(machine, (byte) 21);
        ImageServer.setFile("general/machine21.zip", machine);
        // The payout file is the machine ID, a "|", then Base64 of the text encrypted with DESede
        // ECB and the key from NativeHashes, and readRemotePayout(21) must give the text back.
        Cipher des = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(NativeHashes.DES_KEY, "DESede"));
        String payout = "21|" + Base64.getEncoder().encodeToString(des.doFinal("5,10,20:100".getBytes(StandardCharsets.UTF_8)));
        ImageServer.setFile("general/slotsinfo.dat", payout.getBytes(StandardCharsets.UTF_8));
        ImageServer.setFile("general/bonus.png", new byte[] {1, 2, 3});
        // Three kinds of entry: one with a FormatVer, one plain, and one marked manual that is not
        // fetched at startup.
        JSONArray files = new JSONArray()
                .put(new JSONObject().put("ID", "21").put("RemoteFile", "machine21.zip").put("RemoteFileVer", "3").put("FormatVer", "1"))
                .put(new JSONObject().put("ID", "payout").put("RemoteFile", "slotsinfo.dat").put("RemoteFileVer", "1"))
                .put(new JSONObject().put("ID", "bonus").put("RemoteFile", "bonus.png").put("RemoteFileVer", "2").put("manual", 1));
        GameServer.setItemLists(8, new JSONObject().put("item_remotefiles", files));
        GameRun.start(SplashActivity.class);

        SNSGameHelper game = SNSGameHelper.getHelper();
        // The test treats a file named as the path plus "~" as the sign that the download
        // finished, and it waits for both startup files.
        GameRun.waitFor(() -> new File(game.getRemoteFilePath("slotsinfo.dat") + "~").exists()
                && new File(game.getRemoteFilePath("machine21.zip") + "~").exists(), Duration.ofSeconds(10));
        // Loading progress for ID 21 must reach 100.
        assertTrue(NativeGame.calls("fileLoadingPercentNative").contains(Arrays.asList("21", 100)));
        String path = game.getRemoteFilePath("machine21.zip");
        assertEquals(new File(SNSConfigManager.getConfigManager().getItemImagePath(), "machine21.zip").getPath(), path);
        assertArrayEquals(machine, Files.readAllBytes(new File(path).toPath()));
        assertTrue(game.isRemoteFileExists("machine21.zip"));
        assertEquals("5,10,20:100", game.readRemotePayout(21));

        // The manual file is absent until downloadRemoteFile asks for it.
        assertFalse(new File(game.getRemoteFilePath("bonus.png")).exists());
        assertTrue(game.downloadRemoteFile("bonus"));
        assertFalse(game.downloadRemoteFile("payout")); // no manual download waits for it
        GameRun.waitFor(() -> new File(game.getRemoteFilePath("bonus.png") + "~").exists(), Duration.ofSeconds(10));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(game.getRemoteFilePath("bonus.png")).toPath()));
    }

    /** Item list requests of players that the server knows (a test whose server hung leaves late retries of user 0). */
    private static int listsAsked() {
        // Requests without a userID are still counted, since "0".equals(null) is false.
        return (int) StandInServer.received(LIST).stream().filter(p -> !"0".equals(p.get("userID"))).count();
    }

    /**
     * Coupon with a 20% rate and a money range of 0 to 100, valid from 2020 up to the given end.
     */
    private static JSONObject coupon(String id, String end) throws Exception {
        return new JSONObject().put("ID", id).put("rate", "20").put("ver", "1").put("minMoney", "0").put("maxMoney", "100")
                .put("dateStart", "2020-01-01 00:00").put("dateEnd", end);
    }
}
