/*
 * Tests the dance round from start to results: the pause menu and its sub-screens, misses when
 * nothing is pressed, results and records saved across a restart, and challenge items that save a
 * wrong press. Rounds are reached through the harness's startRound or activateAndBuyModes, and the
 * game's own thread plays them out while the test waits or presses keys.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RoundTest extends GameHarness {
    @Test
    public void pauseMenuScreensResumeAndBackToTitle() throws Exception {
        startToTitle();
        startRound();
        // The left soft key pauses the round into menu 51 and stores lastActiveTime.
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
        // Two ups return to the resume row, so the round goes on in state 18.
        key(-1, -1, -5);
        waitFor(() -> game.getState() == 18, 5000);
        // Hiding the canvas pauses a running round, as the left soft key does.
        game.hideNotify();
        waitFor(() -> game.getState() == 51, 5000);
        // The fifth row of the pause menu returns to the title, which must have its background and
        // menu animation loaded again.
        key(-2, -2, -2, -2, -5);
        waitFor(() -> game.getState() == 17, 5000);
        assertNotNull(get(game, "titleBackground"));
        assertNotNull(get(game, "menuAnim"));
    }

    @Test
    public void songPlayedWithNoInputCountsOneMissPerMove() throws Exception {
        startToTitle();
        startRound();
        waitFor(() -> game.getState() == 55, 60000);
        // Without input, each script row counts as one miss in statValues[3].
        assertEquals(((String[][]) get(game, "songScript")).length, ((int[]) get(game, "statValues"))[3]);
    }

    @Test
    public void resultsAchievementsAndRecordsAreKeptForTheNextStart() throws Exception {
        // activateAndBuyModes ends on the prepare screen, where right sets the mode choice
        // (optionChoices[3]) to 1.
        activateAndBuyModes();
        key(-4);
        assertEquals(1, ((int[]) get(game, "optionChoices"))[3]);
        key(-6);
        waitFor(() -> game.getState() == 18, 15000);
        playRoundToResults(true);
        assertTrue(((String) get(game, "achievementMessage")).length() > 0);
        int medals = (Integer) get(game, "medals");
        leaveResults();
        waitFor(() -> game.getState() == 0, 5000);
        stopGame();

        // The memory store outlives stopGame, so the restart must read the medals, the first song
        // record and the first achievement saved after the round.
        startToTitle();
        assertEquals(medals, get(game, "medals"));
        assertEquals(3, ((int[][]) get(game, "songRecords"))[0][0]);
        assertEquals("1", ((String[][]) get(game, "achievements"))[0][0]);
        key(-5, -2, -5);
        assertEquals(11, game.getState());
        key(-7, -2, -5);
        assertEquals(12, game.getState());
        // The sleep lets the game thread run frames of screen 12 before the After method stops it.
        Thread.sleep(200);
    }

    @Test
    public void challengeItemsSaveAWrongPressAndGradeABeatPerfect() throws Exception {
        activateAndBuyModes();
        // This buys an item with the single medal, and a second medal is then bought by SMS.
        key(-7, -2, -2, -2, -5, -4, -4, -4, -4, -5, -6);
        assertEquals(0, get(game, "medals"));
        key(-3, -5, -6);
        paySms();
        key(-6, -5, -6);
        assertEquals(1, get(game, "medals"));
        // The key sequence sets optionChoices to the values checked below, so slots 3 and 5 are no
        // longer 0.
        key(-7, -1, -1, -1, -5, -4, -4, -2, -4, -2, -4, -4);
        assertEquals("[0, 0, 0, 2, 0, 1]", java.util.Arrays.toString((int[]) get(game, "optionChoices")));
        key(-6);
        waitFor(() -> game.getState() == 18, 15000);
        // The reflective read throws a checked exception, so it is wrapped here; a failure counts
        // as not ready and waiting goes on.
        waitFor(() -> {
            try {
                return (Boolean) get(game, "roundActive");
            } catch (Exception e) {
                return false;
            }
        }, 10000);
        int[][] arrows = (int[][]) get(game, "arrowQueue");
        // '7' is pressed, then an arrow one step off the right one: (d + 1) % 4 is never d, so for
        // d = 3 the key is -1 rather than -4. The arrow must still end answered (state 1).
        key(55, -1 - (arrows[0][0] + 1) % 4);
        assertEquals(1, arrows[0][2]);
        // '9' uses up the item in slot 5, which becomes -1.
        key(57);
        assertEquals(-1, ((int[]) get(game, "optionChoices"))[5]);
        for (int i = 1; i < arrows.length; i++) {
            key(-1 - arrows[i][0]);
        }
        // After the other arrows are answered correctly, a single beat press must count as perfect
        // (statValues[0]).
        key(53);
        assertEquals(1, ((int[]) get(game, "statValues"))[0]);
    }
}
