/*
 * Drives the game by pointer presses alone, from the title through the menus, a trial-limit
 * message and a pause menu, and checks after each press the state or field it should have changed.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TouchTest extends GameHarness {
    /**
     * Only presses, never releases, then sleeps 100 ms so the game can act on the press before the
     * caller asserts on it.
     */
    void touch(int x, int y) throws InterruptedException {
        game.pointerPressed(x, y);
        Thread.sleep(100);
    }

    @Test
    public void touchesDoWhatTheKeysDo() throws Exception {
        startToTitle();
        touch(200, 290);
        assertEquals(1, get(game, "titleEntry"));
        touch(100, 290);
        assertEquals(1, game.getState());
        touch(200, 300);
        assertEquals(17, game.getState());
        touch(20, 290);
        touch(100, 290);
        assertEquals(0, game.getState());
        touch(100, 70);
        assertEquals(9, game.getState());
        touch(100, 130);
        assertEquals(2, get(game, "cursorRow"));
        touch(210, 100);
        // one scene in the trial: past its limit the prepare screen explains the shop
        assertEquals(GamePayCanvas.STATE_MESSAGE, GamePayCanvas.gameState);
        touch(10, 300);
        assertEquals(-1, GamePayCanvas.gameState);
        touch(10, 300);
        // Reaching state 18 can take a while, so this polls for up to fifteen seconds instead of
        // asserting at once.
        waitFor(() -> game.getState() == 18, 15000);
        touch(10, 300);
        assertEquals(51, game.getState());
        touch(100, 110);
        assertEquals(53, game.getState());
        key(-7);
        assertEquals(1, get(game, "pauseRow"));
        touch(100, 70);
        waitFor(() -> game.getState() == 18, 5000);
    }
}
