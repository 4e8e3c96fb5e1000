package com.evsara.apphelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSLoadGameRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import standin.GameServer;
import standin.NativeGame;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SaveGameTest {
    private static final String SYNC = "/api/syncSave2.php";

    @After
    public void serverAsFound() {
        GameServer.forgetSaves();
        GameServer.status().remove("loadSave");
    }

    @Test
    public void aSavedGameIsHandedBackToTheGameAtTheNextStart() {
        GameRun.start(SplashActivity.class);
        NativeGame.setGame("{\"coins\":1234,\"machine\":7}");
        SNSGameHelper.getHelper().saveGame();

        GameRun.start(SplashActivity.class);
        List<List<Object>> given = NativeGame.calls("setGameData");
        // The last two setGameData calls of the second start must hand over first null and then
        // the saved JSON. Only the first argument of each call is compared.
        assertEquals(Arrays.asList(null, "{\"coins\":1234,\"machine\":7}"),
                given.subList(given.size() - 2, given.size()).stream().map(c -> c.get(0)).collect(Collectors.toList()));
    }

    @Test
    public void anImportedSaveWhoseHashWasAlteredIsRefusedAndANewGameStarts() {
        GameRun.start(SplashActivity.class);
        NativeGame.setGame("{\"coins\":1}");
        SNSGameHelper.getHelper().saveGame();
        NativeGame.setGame("{\"coins\":999999}");
        String export = SNSGameHelper.getHelper().exportToString();
        // Flips the fourth character of the export between '0' and '1'; any other character
        // becomes '0'. The export is thus changed, yet importFromString still reports success.
        String altered = export.substring(0, 3) + (export.charAt(3) == '0' ? '1' : '0') + export.substring(4);
        assertTrue(SNSGameHelper.getHelper().importFromString(altered));

        GameRun.start(SplashActivity.class);
        // After the next start the game is handed no data, so the altered save was dropped.
        assertNull(NativeGame.gameData());
    }

    @Test
    public void aNewerSaveIsUploadedAtStartAndAGameMasterLoadFetchesItBackThroughItsChecks() throws Exception {
        GameRun.start(SplashActivity.class);
        SNSGameHelper.getHelper().addGameResource(3, 50);
        NativeGame.setGame("{\"coins\":4321}");
        SNSGameHelper.getHelper().saveGame();

        GameRun.start(SplashActivity.class);
        // Waits until the upload is recorded under the 50 passed to addGameResource above.
        GameRun.waitFor(() -> SNSConfigManager.getConfigManager().getConfigInt("kLastUploadSaveID") == 50, Duration.ofSeconds(10));
        Map<String, String> upload = StandInServer.received(SYNC).stream()
                .filter(p -> p.get("action").equals("save")).reduce((a, b) -> b).get();
        assertEquals("50", upload.get("saveID"));
        // saveInfo holds the game JSON with its quotes backslash-escaped, that is, embedded as a
        // string in other JSON.
        assertTrue(upload.get("saveInfo").contains("{\\\"coins\\\":4321}"));
        assertEquals(SNSConfigManager.getConfigManager().getTodayDate(),
                SNSConfigManager.getConfigManager().getConfigInt("kLastUploadSaveDate"));

        // a game master sets loadSave: the next start asks for the server's save
        GameServer.status().put("loadSave", 1);
        // Counts earlier load requests, so the wait below passes only on a new one.
        int asked = loads().size();
        GameRun.start(SplashActivity.class);
        GameRun.waitFor(() -> loads().size() == asked + 1, Duration.ofSeconds(10));
        List<Map<String, String>> loads = loads();
        assertEquals("50", loads.get(loads.size() - 1).get("saveID"));
        // what that load's checks leave in the config is reloaded with the game scene, so check them on a load of its own
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        // Setting loadSave by hand and starting the request directly runs the load's checks
        // outside a start. loadSave returning to 0 marks that load as done.
        mgr.setConfigInt("loadSave", 1);
        new SNSLoadGameRequest().start();
        GameRun.waitFor(() -> mgr.getConfigInt("loadSave") == 0, Duration.ofSeconds(10));
        // a save that failed a check would be asked for again (an older backup) at once
        Thread.sleep(500);
        // Exactly two loads since the count, one from the start and one direct; a third would mean
        // a check failed.
        assertEquals(asked + 2, loads().size());
    }

    private static List<Map<String, String>> loads() {
        return StandInServer.received(SYNC).stream().filter(p -> p.get("action").equals("load")).collect(Collectors.toList());
    }
}
