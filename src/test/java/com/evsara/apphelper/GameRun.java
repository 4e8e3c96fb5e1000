package com.evsara.apphelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evsara.apphelperbase.FBOperationHelper;
import com.evsara.apphelperbase.SlotsCasinoBase;
import com.evsara.snsutils.AdHelperApplovin;
import com.evsara.snsutils.SNSAmazonHelper;
import com.evsara.snsutils.SNSBindMailHelper;
import com.evsara.snsutils.SNSChartBoostHelper;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSFacebookHelper;
import com.evsara.snsutils.SNSGoogleBillingHelper;
import com.evsara.snsutils.SNSLoadItemsRequest;
import com.evsara.snsutils.SNSPromotionViewController;
import com.evsara.snsutils.SNSRemoteDataHelper;
import com.evsara.snsutils.SNSServerHelper;
import com.evsara.snsutils.SNSStatsHelper;
import com.evsara.snsutils.SNSUMengHelper;
import com.evsara.snsutils.TopNoticeHelper;
import com.zalvinia.slots3.SlotsCasino;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.NativeGame;
import standin.PlayBilling;
import standin.StandInServer;

/** Runs the app as a player opens it: the splash screen, the start, then the game screen. */
public final class GameRun {
    private GameRun() {
    }

    /** The app's singletons (class, static field): a new process has none of them. */
    private static final Object[][] SINGLETONS = {
        {SNSGameHelper.class, "gHelper"}, {SNSServerHelper.class, "gServerHelper"},
        {SNSConfigManager.class, "gManager"}, {TopNoticeHelper.class, "_gTopNoticeHelper"},
        {SNSGoogleBillingHelper.class, "helper"}, {SNSAmazonHelper.class, "gAmazonHelper"},
        {SNSChartBoostHelper.class, "sHelper"}, {AdHelperApplovin.class, "gApplovinHelper"},
        {SNSStatsHelper.class, "gStatsHelper"}, {SNSPromotionViewController.class, "gController"},
        {SNSBindMailHelper.class, "gBindMailHelper"}, {SNSRemoteDataHelper.class, "gRemoteDataHelper"},
        {SNSFacebookHelper.class, "_helper"}, {FBOperationHelper.class, "_helper"},
        {SNSUMengHelper.class, "helper"}, {SNSLoadItemsRequest.class, "request"},
        {SlotsCasinoBase.class, "slotsCasino"},
    };

    /** Forgets what a previous run left in the singletons, as a new process would. */
    public static void newProcess() {
        // isCreate is a static flag outside the table, so it is reset here as well.
        ReflectionHelpers.setStaticField(SplashActivity.class, "isCreate", false);
        for (Object[] singleton : SINGLETONS) {
            // Each name must match the static field exactly, because ReflectionHelpers looks it up
            // by name.
            ReflectionHelpers.setStaticField((Class<?>) singleton[0], (String) singleton[1], null);
        }
    }

    /**
     * Forgets what the app keeps on this device (settings, files), as a fresh install on a new
     * device would; the stand-in servers keep what they hold. The next start is a new process.
     */
    public static void freshInstall() {
        Application app = RuntimeEnvironment.getApplication();
        File data = app.getFilesDir().getParentFile();
        File[] prefs = new File(data, "shared_prefs").listFiles();
        // listFiles gives null when there is no shared_prefs directory yet, for example before the
        // first start.
        for (File f : prefs != null ? prefs : new File[0]) {
            // Clearing through the editor, rather than deleting the file, also empties
            // SharedPreferences objects already held in memory. commit writes synchronously,
            // before the next start.
            app.getSharedPreferences(f.getName().replace(".xml", ""), 0).edit().clear().commit();
        }
        // Only "files" and the "app_" directories are deleted. Others, such as databases, stay.
        for (File f : data.listFiles()) {
            if (f.getName().equals("files") || f.getName().startsWith("app_")) {
                delete(f);
            }
        }
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        for (File child : children != null ? children : new File[0]) {
            // Children go first, because File.delete fails on a directory that is not empty.
            delete(child);
        }
        f.delete();
    }

    /** Opens the app through the launcher, with the stand-in servers up, and returns the game screen. */
    public static SlotsCasino start(Class<? extends SplashActivity> launcher) {
        StandInServer.start();
        return launch(launcher);
    }

    /** Opens the app through the launcher and returns the game screen it reaches. */
    public static SlotsCasino launch(Class<? extends SplashActivity> launcher) {
        return launch(launcher, null);
    }

    /** Opens the app with the intent (a link's, another app's; null = the launcher's) and returns the game screen. */
    public static SlotsCasino launch(Class<? extends SplashActivity> launcher, Intent opening) {
        // Singletons are cleared before the activity is built, so a previous launch's instances
        // are not reused.
        newProcess();
        Application app = RuntimeEnvironment.getApplication();
        PlayBilling.install(app);
        Robolectric.buildActivity(launcher, opening).setup();
        // Advances the looper clock by 3 seconds, so the splash screen's posted and delayed steps
        // within that time run.
        idle(Duration.ofSeconds(3));
        // a hanging server holds the start for the status's 4 s and the item lists' 10 s time-outs
        Intent next = waitForStartedActivity(Duration.ofSeconds(20));
        assertEquals(SlotsCasino.class.getName(), next.getComponent().getClassName());
        // setup runs create, start and resume, so the screen returned is fully started.
        return Robolectric.buildActivity(SlotsCasino.class, next).setup().get();
    }

    /** Waits (in real time, running the main looper) for the next activity that the app starts. */
    public static Intent waitForStartedActivity(Duration timeout) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so every call sees the next one.
        // The array carries the intent out of the lambda.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, timeout);
        return next[0];
    }

    /** Advances the main looper's clock, running what falls due. */
    public static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /**
     * Runs the main looper until the condition holds (network threads post back to it); its clock
     * goes on as real time does, so the app's own timeouts fall due too.
     */
    public static void waitFor(BooleanSupplier condition, Duration timeout) {
        // The timeout is measured in real time, not in looper time.
        long end = System.currentTimeMillis() + timeout.toMillis();
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the time, so a condition that holds on the last
            // round still passes.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Sleeping 20 ms of real time and then advancing the looper 20 ms keeps the two clocks
            // in step. An app timeout of 4 s falls due after about 200 rounds.
            idle(Duration.ofMillis(20));
        }
    }

    /** Waits until the native game stand-in has been handed the named call. */
    public static void waitForNative(String method) {
        // Native calls may arrive from network callbacks, so the wait runs the looper instead of
        // checking once.
        waitFor(() -> NativeGame.last(method) != null, Duration.ofSeconds(10));
    }
}
