/*
 * Tests the title menu of the running game: how its cursor moves and wraps, help paging, the about
 * screen, options and key bindings saved across a restart, and the URLs handed to the platform.
 * Each test reaches the title with startToTitle, presses keys as a player would, and reads the
 * game's private fields back through the harness's reflection helpers.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest extends GameHarness {
    @Test
    public void titleMenuMovesWrapsAndExitEntryDestroysTheMidlet() throws Exception {
        // Right and '6' (54) each move one entry, so 0 becomes 2; three lefts then go 2, 1, 0 and
        // wrap to 8, the last entry.
        startToTitle();
        key(-4, 54);
        assertEquals(2, get(game, "titleEntry"));
        key(-3, -3, -3);
        assertEquals(8, get(game, "titleEntry"));
        key(-4);
        assertEquals(0, get(game, "titleEntry"));
        // From 0, left wraps to entry 8, and selecting it destroys the MIDlet.
        key(-3, -5);
        assertTrue((Boolean) get(midlet, "destroyed"));
    }

    @Test
    public void helpPagesAndAboutReturnToTitle() throws Exception {
        startToTitle();
        // Entry 1 opens help; over 11 lines is enough for a second page.
        key(-4, -5);
        assertEquals(1, game.getState());
        assertTrue(game.messageList.size() > 11);
        key(-4);
        assertEquals(1, get(game, "pageIndex"));
        // Two lefts from page 1 stop at 0 rather than wrapping.
        key(-3, -3);
        assertEquals(0, get(game, "pageIndex"));
        // a text one line longer than a page (13 lines here) still pages on to its last line
        game.messageList.setSize((320 - 100) / (game.fontHeight + 2));
        key(-4);
        assertEquals(1, get(game, "pageIndex"));
        key(-7);
        assertEquals(17, game.getState());
        assertEquals(0, game.messageList.size());
        // Back on the title at entry 1, three lefts reach 1, 0, 8, 7 in turn, and entry 7 opens
        // screen 7.
        key(-3, -3, -3, -5);
        assertEquals(7, game.getState());
        key(-7);
        assertEquals(17, game.getState());
    }

    @Test
    public void optionsAndKeyBindingAreSavedAndRestoredAtTheNextStart() throws Exception {
        startToTitle();
        // From entry 0, three lefts reach entry 6, the options screen.
        key(-3, -3, -3, -5);
        assertEquals(6, game.getState());
        // sound off first: leaving then stops the tune (the emulator's volume control answers 0)
        key(-5, -2, -2, -5, -7, -5);
        assertEquals(6, game.getState());
        // The expected volume is the stored value plus 33, cast to a byte as the field is.
        byte volume = (byte) ((Byte) get(game, "soundVolume") + 33);
        key(-1, -5);
        assertFalse((Boolean) get(game, "soundOn"));
        assertEquals(volume, get(game, "soundVolume"));
        assertFalse((Boolean) get(game, "vibrateOn"));
        key(-2, -2, -5);
        assertEquals(13, game.getState());
        key(-5, 49);
        assertEquals(49, ((int[]) get(game, "keyCodes"))[0]);
        // the key bound again to the next slot frees the first one
        key(-2, -5, 49);
        key(-7);
        assertEquals(6, game.getState());
        key(-7);
        assertEquals(17, game.getState());
        // The memory record store from the Before method is kept through the restart, so the
        // second start reads what the first one saved.
        stopGame();

        startToTitle();
        assertFalse((Boolean) get(game, "soundOn"));
        assertEquals(volume, get(game, "soundVolume"));
        assertFalse((Boolean) get(game, "vibrateOn"));
        assertEquals(999, ((int[]) get(game, "keyCodes"))[0]);
        assertEquals(49, ((int[]) get(game, "keyCodes"))[1]);
        // '*' (42) on the options screen turns sound back on and puts back the default bindings.
        key(-3, -3, -3, -5, 42);
        assertTrue((Boolean) get(game, "soundOn"));
        assertArrayEquals(new int[] { 50, 56, 52, 54, 53, 55, 57 }, (int[]) get(game, "keyCodes"));
    }

    @Test
    public void moreGamesAndGameCentreHandTheirUrlToThePlatform() throws Exception {
        startToTitle();
        // Five rights reach entry 5, which opens the pay canvas menu.
        key(-4, -4, -4, -4, -4, -5);
        assertEquals(GamePayCanvas.STATE_MENU, GamePayCanvas.gameState);
        key(-2, -6);
        assertTrue(urls.get(0), urls.get(0).contains("resId=1002"));
        key(-7);
        assertEquals(-1, GamePayCanvas.gameState);
        // The title cursor is not reset by the pay menu, so three lefts from there lead to the
        // entry whose URL is gReturnUrl.
        key(-3, -3, -3, -5);
        assertEquals(game.gReturnUrl, urls.get(1));
    }
}
