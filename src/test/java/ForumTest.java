/*
 * Drives the game and its forum online zone end to end against a local ForumServer created by
 * ForumServer.start(0) for each test. Each test points the Forum-Server application property at
 * that server's port, presses game keys through the harness, and reads the zone's state by
 * reflection. That state is the loader's elements for page texts, the controller's menuIndex, and
 * ForumController.loadState. waitForPage polls until a text is shown and the load has settled.
 * menu opens the zone's menu with the left soft key and steps to an entry.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ForumTest extends GameHarness {
    ForumServer server;

    @Before
    public void startServer() throws Exception {
        server = ForumServer.start(0);
        // PribeNexClient reads this property in its constructor, so it has to be set before the
        // game creates the client.
        emulator.setProperty("Forum-Server", "http://127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** What the online zone shows: the texts of its page. */
    String page() throws Exception {
        Class<?> client = Class.forName("PribeNex.PribeNexClient");
        Object controller = get(getStatic(client, "instance"), "controller");
        StringBuilder texts = new StringBuilder();
        // Each element contributes its va text as one line; a missing text appends as "null".
        for (Object element : (Vector<?>) get(get(controller, "loader"), "elements")) {
            texts.append(((Hashtable<?, ?>) element).get("va")).append('\n');
        }
        return texts.toString();
    }

    Canvas zone() {
        return (Canvas) Display.getDisplay(midlet).getCurrent();
    }

    void zoneKey(int... keys) throws Exception {
        // keyPressed is protected, so it is called by reflection, looked up on the current
        // screen's class.
        Method pressed = zone().getClass().getDeclaredMethod("keyPressed", int.class);
        pressed.setAccessible(true);
        for (int key : keys) {
            pressed.invoke(zone(), key);
            // The pause gives the zone's update loop, which sleeps 50 ms per frame, time to run
            // between keys.
            Thread.sleep(50);
        }
    }

    /** Opens the zone's menu and chooses an entry. */
    void menu(int entry) throws Exception {
        Object controller = get(getStatic(Class.forName("PribeNex.PribeNexClient"), "instance"), "controller");
        // -6 opens the menu, -2 is pressed until menuIndex equals the entry, and -6 again chooses
        // it.
        zoneKey(-6);
        while ((Integer) get(controller, "menuIndex") != entry) {
            zoneKey(-2);
        }
        zoneKey(-6);
    }

    /** Waits until the zone has loaded a page showing the text. */
    void waitForPage(String text) throws Exception {
        Class<?> forum = Class.forName("PribeNex.ForumController");
        waitFor(() -> {
            try {
                // Requiring loadState 0 as well as the text stops a page that still shows the text
                // during a new load from ending the wait.
                return page().contains(text) && (Byte) getStatic(forum, "loadState") == 0;
            } catch (Exception e) {
                return false;
            }
        }, 5000);
        // the zone ends its transition (soft keys) a moment after the page is loaded
        Thread.sleep(200);
    }

    @Test
    public void uploadFromResultsShowsTheServerMessageAndTheScoreIsRanked() throws Exception {
        startToTitle();
        startRound();
        playRoundToResults(true);
        // The upload message is expected to contain this value followed by " điểm".
        int score = ((int[]) get(game, "statValues"))[4];
        key(-6);
        waitFor(() -> GamePayCanvas.gMessage != null && GamePayCanvas.gMessage[0].contains(score + " điểm"), 5000);
        assertEquals(GamePayCanvas.STATE_UPLOAD, GamePayCanvas.gameState);
        // a refused login in the zone opened from the upload screen is the zone's answer, not the game's
        key(-6);
        waitForPage("Online zone");
        menu(4);
        waitForPage("Password:");
        // an empty number is refused, and the login's answer takes the zone back to its home page
        zoneKey(-2, -2, -5);
        waitForPage("Not logged in.");
        menu(5);
        // Entry 5 leaves the zone; the game still holds its upload message afterwards.
        waitFor(() -> zone() == game, 5000);
        assertTrue(GamePayCanvas.gMessage[0].contains(score + " điểm"));
        key(-7);
        leaveResults();
        waitFor(() -> game.getState() == 0, 5000);
        key(-7);
        waitFor(() -> game.getState() == 17, 5000);
        key(-4, -4, -4, -4, -5);
        waitFor(() -> GamePayCanvas.gameState == GamePayCanvas.STATE_RANK_LIST, 5000);
        // Index 1 of the rank list holds the uploaded score, which is still there after the zone
        // visit.
        assertEquals(String.valueOf(score), game.gPointList[1]);
    }

    @Test
    public void rankingListIsTheServersBestFirst() throws Exception {
        startToTitle();
        game.uploadPoints(700);
        waitFor(() -> GamePayCanvas.gMessage != null && GamePayCanvas.gMessage[0].contains("700"), 5000);
        key(-7);
        key(-4, -4, -4, -4, -5);
        waitFor(() -> GamePayCanvas.gameState == GamePayCanvas.STATE_RANK_LIST, 5000);
        // The list has two entries, with the uploaded value at index 1.
        assertEquals(2, game.gPointList.length);
        assertEquals("700", game.gPointList[1]);
        key(-7);
        // The right soft key closes the ranking and leaves gameState at -1.
        assertEquals(-1, GamePayCanvas.gameState);
    }

    @Test
    public void onlineZoneMenuLoginLogoutAndBackToTheGame() throws Exception {
        startToTitle();
        key(-4, -4, -4, -5);
        waitForPage("Not logged in.");
        assertNotSame(game, zone());
        menu(3);
        waitForPage("Choose a link");
        zoneKey(-7);
        waitForPage("Online zone");
        menu(2);
        waitForPage("Choose a link");
        menu(4);
        waitForPage("Password:");
        // number and password typed on the keys, then the submit link
        zoneKey(-5, 49, 50, 51, -5, -2, -5, 50, 50, 50, -5, -2, -5);
        // 49, 50 and 51 are the codes of the digit keys 1, 2 and 3, which the expected text shows
        // as 123.
        waitForPage("Logged in as 123.");
        menu(1);
        waitForPage("Logged in as 123.");
        menu(4);
        zoneKey(-6);
        waitForPage("Not logged in.");
        // the home page's Help link, then the menu's refresh reloads that page
        zoneKey(-2, -5);
        waitForPage("Choose a link");
        menu(1);
        waitForPage("Choose a link");
        menu(5);
        waitFor(() -> zone() == game, 5000);
        // The zone was opened from state 17, and leaving returns the game there.
        assertEquals(17, game.getState());
    }

    @Test
    public void pauseEntryOpensTheZoneAndComesBackToThePause() throws Exception {
        startToTitle();
        startRound();
        key(-6, -2, -2, -2, -5);
        waitForPage("Online zone");
        zoneKey(-6, -1, -6);
        waitFor(() -> zone() == game, 5000);
        // The zone opened from the pause menu returns the game to state 51.
        assertEquals(51, game.getState());
    }

    @Test
    public void withTheServerStoppedRankAndZoneShowTheConnectionMessage() throws Exception {
        // Stopping the server before the game starts makes every request fail to connect.
        server.stop();
        startToTitle();
        key(-4, -4, -4, -4, -5);
        waitFor(() -> GamePayCanvas.gameState == GamePayCanvas.STATE_EXIT_CHECK, 8000);
        // The failed rank request shows the game's busy-network message.
        assertEquals("Mạng đang bận, hãy thử lại sau!", GamePayCanvas.gMessage[0]);
        key(-7);
        key(-3, -5);
        // The zone instead loads a page carrying its own failure text.
        waitForPage("网络暂时连接不上");
        menu(5);
        waitFor(() -> zone() == game, 5000);
    }
}
