package com.evsara.apphelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evsara.apphelperbase.SlotsCasinoBase;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSServerHelper;
import com.zalvinia.slots3.SlotsCasino;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import standin.GameServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void serverUp() {
        StandInServer.start();
    }

    @Test
    public void splashStartsTheGameWithTheServersStatus() throws Exception {
        GameServer.status().put("kTopStatLinkLogin", "");
        int asked = StandInServer.received("/api/getStatus3.php").size();
        SlotsCasino game = GameRun.start(SplashActivity.class);

        assertSame(game, SlotsCasinoBase.slotsCasino);
        assertSame(game, ReflectionHelpers.getField(SNSGameHelper.getHelper(), "slotsCasino"));
        assertTrue(SNSServerHelper.getHelper().getIsGameStarted());
        String userID = SNSConfigManager.getConfigManager().getCurrentUserID();
        assertTrue(Integer.parseInt(userID) > 1000);
        // This start made exactly one more status request.
        assertEquals(asked + 1, StandInServer.received("/api/getStatus3.php").size());

        // a switch of account drops the session key until the next status gives one
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        assertEquals(mgr.getConfigValue("sessionKey"), mgr.getSessionKey());
        mgr.clearSessionKey();
        assertNull(mgr.getSessionKey());
    }

    @Test
    public void tvLauncherStartsTheGameAfterTheStatusTimeoutWhenTheServerHangs() throws Exception {
        StandInServer.stop();
        // a server that takes connections and never answers
        try (ServerSocket hanging = new ServerSocket(StandInServer.PORT, 50, InetAddress.getByName("127.0.0.1"))) {
            long begun = System.currentTimeMillis();
            SlotsCasino game = GameRun.launch(SplashTVActivity.class);
            assertSame(game, SlotsCasinoBase.slotsCasino);
            assertTrue(SNSServerHelper.getHelper().getIsGameStarted());
            // With no status reply, the user ID stays "0".
            assertEquals("0", SNSConfigManager.getConfigManager().getCurrentUserID());
            // The start took at least the 4-second status timeout.
            assertTrue(System.currentTimeMillis() - begun >= 4000);
        }
    }
}
