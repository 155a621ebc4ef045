import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RoundTest extends GameHarness {
    @Test
    public void pauseMenuScreensResumeAndBackToTitle() throws Exception {
        startToTitle();
        startRound();
        key(-6);
        assertEquals(51, game.getState());
        assertTrue(game.lastActiveTime > 0);
        key(-2, -5);
        assertEquals(53, game.getState());
        key(-2, -2, -2, -5);
        assertEquals(54, game.getState());
        key(-7);
        assertEquals(53, game.getState());
        key(-7);
        assertEquals(51, game.getState());
        key(-2, -5);
        assertEquals(52, game.getState());
        key(-7);
        assertEquals(51, game.getState());
        key(-1, -1, -5);
        waitFor(() -> game.getState() == 18, 5000);
        game.hideNotify();
        waitFor(() -> game.getState() == 51, 5000);
        key(-2, -2, -2, -2, -5);
        waitFor(() -> game.getState() == 17, 5000);
        assertNotNull(get(game, "background2"));
        assertNotNull(get(game, "menuAnim"));
    }

    @Test
    public void resultsAchievementsAndRecordsAreKeptForTheNextStart() throws Exception {
        activateAndBuyModes();
        key(-4);
        assertEquals(1, ((int[]) get(game, "achievements2"))[3]);
        key(-6);
        waitFor(() -> game.getState() == 18, 15000);
        playRoundToResults(true);
        assertTrue(((String) get(game, "achievementMessage")).length() > 0);
        int coins = (Integer) get(game, "coins");
        Thread.sleep(700);
        key(-7);
        waitFor(() -> game.getState() == 0, 5000);
        stopGame();

        startToTitle();
        assertEquals(coins, get(game, "coins"));
        assertEquals(3, ((int[][]) get(game, "grid"))[0][0]);
        assertEquals("1", ((String[][]) get(game, "achievements"))[0][0]);
        key(-5, -2, -5);
        assertEquals(11, game.getState());
        key(-7, -2, -5);
        assertEquals(12, game.getState());
        Thread.sleep(200);
    }
}
