import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ForumTest extends GameHarness {
    static ForumServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ForumServer.start(0);
        emulator.setProperty("Forum-Server", "http://127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void rankingListShowsUploadedScores() throws Exception {
        startToTitle();
        game.uploadPoints(1200);
        waitFor(() -> GamePayCanvas.gMessage != null && GamePayCanvas.gMessage[0].contains("1200"), 5000);
        game.clearSelection();
        game.requestRankData();
        waitFor(() -> GamePayCanvas.gameState == GamePayCanvas.STATE_RANK_LIST, 5000);
        assertEquals(2, game.gPointList.length);
        assertEquals("1200", game.gPointList[1]);
    }
}
