/*
 * The start run (README's start command): opens the app as a player would, under Robolectric
 * and against the stand-in servers, and prints each screen it reaches, what the game server
 * answered and what the native game stand-in was handed. Not a test: surefire runs it only when
 * asked for by name.
 */
package standin;

import android.app.Activity;

import com.evsara.apphelper.GameRun;
import com.evsara.apphelper.SplashActivity;
import com.evsara.snsutils.SNSConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartRun {

    @Test
    public void start() {
        say("screen: " + SplashActivity.class.getSimpleName() + " (activity_splash)");
        Activity game = GameRun.start(SplashActivity.class);
        say("screen: " + game.getClass().getSimpleName());
        GameRun.idle(Duration.ofSeconds(6));
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        say("game server answered: userID=" + mgr.getCurrentUserID() + " itemVer=" + mgr.getConfigInt("itemVer"));
        say("the game was handed:");
        for (String call : NativeGame.log()) {
            say("  " + call);
        }
    }

    private static void say(String line) {
        System.out.println("[start] " + line);
    }
}
