import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;


import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

import static org.junit.Assert.assertTrue;

/**
 * Sets up MicroEmulator's 240x320 device the way its Headless runner does, starts the game's
 * MIDlet, and drives it with keys, touches and paints as the emulator would.
 */
public abstract class GameHarness {
    /**
     * A Vector, so the game's thread can add URLs while the test thread reads them. Entries stay
     * in call order.
     */
    static final List<String> urls = new Vector<>();
    /**
     * One emulator serves every test in the JVM. Properties set on it stay set for later tests.
     */
    static TestCommon emulator;
    Midlet midlet;
    GameScreen game;

    /**
     * Exposes the descriptor's main attributes so a test can give the MIDlet an application
     * property.
     */
    static class TestCommon extends Common {
        TestCommon(EmulatorContext context) {
            super(context);
        }

        void setProperty(String key, String value) {
            // Nothing clears this value between tests, because the emulator is shared.
            jad.getMainAttributes().putValue(key, value);
        }
    }

    static {
        // A context with a no-UI display component in place of a window.
        EmulatorContext context = new EmulatorContext() {
            final DisplayComponent displayComponent = new NoUiDisplayComponent();
            final InputMethod inputMethod = new J2SEInputMethod();
            // The device display takes the context itself, so it is built inside the anonymous
            // class.
            final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                // Resource names beginning with "/" resolve from the classpath root.
                return GameHarness.class.getResourceAsStream(name);
            }

            // Every URL the game hands to the platform is recorded here. Under MIDP, false tells
            // the MIDlet it need not exit first, so the game keeps running.
            public boolean platformRequest(String url) {
                urls.add(url);
                return false;
            }
        };
        emulator = new TestCommon(context);
        // "--rms memory" keeps record stores in memory, not on disk.
        List<String> params = new ArrayList<>(List.of("--rms", "memory"));
        emulator.initParams(params, new DeviceEntry("Large", null, "org/microemu/device/large/device.xml", false),
                J2SEDevice.class);
    }

    @Before
    public void freshStore() {
        // Each test starts from an empty record store. Within a test, a stopGame and a new start
        // keep the saved data, because this runs only before the test.
        emulator.setRecordStoreManager(new MemoryRecordStoreManager());
        // Cleared so each test reads its own URLs from index 0.
        urls.clear();
    }

    /** Starts the MIDlet as the emulator does and waits for the title screen. */
    void startToTitle() throws Exception {
        start();
        // The title is state 17, and the pay overlay must also be closed (-1).
        waitFor(() -> game.getState() == 17 && game.gameState == -1, 15000);
    }

    void start() throws Exception {
        // The pay screen's static state would otherwise carry over from the previous test.
        GamePayCanvas.gameState = -1;
        GamePayCanvas.gMessage = null;
        // each test's MIDlet is a new run: the forum client's static state starts as in a new JVM
        Class<?> forum = Class.forName("PribeNex.ForumController");
        // Names must match the fields, or field throws NoSuchFieldException. loadState needs a
        // Byte, since Field.set will not narrow an Integer to byte.
        Object[][] initial = { { "pageIndex", -1 }, { "paramsSent", false }, { "loadState", (byte) 0 },
                { "pendingAction", -1 }, { "pageReady", true }, { "transitionState", -1 }, { "progress", 0 },
                { "fastProgress", false }, { "inNetworkZone", false }, { "currentRequest", null } };
        for (Object[] field : initial) {
            setStatic(forum, (String) field[0], field[1]);
        }
        setStatic(Class.forName("PribeNex.GlobalState"), "forumActive", false);
        setStatic(Class.forName("PribeNex.GlobalState"), "canvas", null);
        midlet = new Midlet();
        // Made current before startApp, so calls during startApp reach this MIDlet.
        MIDletBridge.setCurrentMIDlet(midlet);
        midlet.startApp();
        // The canvas exists only once startApp has run.
        game = midlet.canvas;
        game.lastTickTime = System.currentTimeMillis() - 4100;
    }

    /** On the cost screen: OK, SMS as the pay mode; waits for the SMS outcome. */
    void paySms() throws Exception {
        // Valid only while the pay list is showing.
        assertTrue(GamePayCanvas.gameState == GamePayCanvas.STATE_PAY_LIST);
        key(-6);
        assertTrue(GamePayCanvas.gameState == GamePayCanvas.STATE_PAY_WAIT);
        key(-6);
        // Either outcome ends the wait. An unsent SMS ends on STATE_EXIT_CHECK.
        waitFor(() -> GamePayCanvas.gameState == GamePayCanvas.STATE_MESSAGE
                || GamePayCanvas.gameState == GamePayCanvas.STATE_EXIT_CHECK, 5000);
    }

    /**
     * Ten minutes of play counted, then activation (pay item 2) and the modes (pay item 1) paid by
     * SMS through the test's own connection; ends on the prepare screen.
     */
    void activateAndBuyModes() throws Exception {
        startToTitle();
        set(game, "gameStartTime", System.currentTimeMillis() - 600000);
        game.resumeTimer();
        key(-5, -5, -6);
        // Makes the test's SMS connection report a send. smsUnsent resets it after each test.
        org.microemu.cldc.sms.Connection.answerSent = true;
        paySms();
        key(-6);
        // After a sent activation the round starts (state 18).
        waitFor(() -> game.getState() == 18, 15000);
        // Pauses the round and takes the pause menu's fifth row back to the title.
        key(-6, -2, -2, -2, -2, -5);
        waitFor(() -> game.getState() == 17, 5000);
        // the mode row past its limit asks for pay item 1 (modes, dancer, one medal)
        key(-5, -5, -2, -2, -2, -4);
        // Confirms the pay item before paying.
        assertTrue(GamePayCanvas.gSelectIndex == 1);
        paySms();
        key(-6);
    }

    @After
    public void smsUnsent() {
        // The flag is static. Without this reset, the next test's SMS would already count as sent.
        org.microemu.cldc.sms.Connection.answerSent = false;
    }

    @After
    @SuppressWarnings("deprecation")
    public void stopGame() {
        // Stops the game loop so it cannot run alongside the next start's thread. It runs again
        // after the test on whichever game started last.
        if (game != null) {
            game.thread.stop();
        }
    }

    /** Waits while the game's own thread runs and paints its frames. */
    void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        // The condition is checked before the deadline, so one that is already true returns at
        // once.
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            // The failure message names both states to show where the game stopped.
            assertTrue("timed out in state " + game.getState() + " / pay state " + GamePayCanvas.gameState,
                    System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Keys pressed and released, a frame apart, as a player would. */
    void key(int... keys) throws InterruptedException {
        for (int key : keys) {
            // Called on the test thread, not the game's thread.
            game.keyPressed(key);
            game.keyReleased(key);
            // 100 ms lets the game's thread run a few ticks between keys.
            Thread.sleep(100);
        }
    }

    /** From the title: game menu, prepare screen, Start; waits for the round (18). */
    void startRound() throws Exception {
        // Title to game menu (state 0), then to the prepare screen (state 9), then Start.
        key(-5);
        waitFor(() -> game.getState() == 0, 5000);
        key(-5);
        waitFor(() -> game.getState() == 9, 5000);
        key(-6);
        waitFor(() -> game.getState() == 18, 15000);
    }

    /** Answers every arrow and hits the beat key in the perfect window until the results. */
    void playRoundToResults(boolean hit) throws Exception {
        playRoundToResults(hit, 0);
    }

    /** As above, but the first beats are hit at once, before the grading window. */
    void playRoundToResults(boolean hit, int earlyBeats) throws Exception {
        // A round that never reaches the results fails after 60 s.
        long end = System.currentTimeMillis() + 60000;
        while (game.getState() != 55) {
            assertTrue("round did not end", System.currentTimeMillis() < end);
            {
                int[][] arrows = (int[][]) get(game, "arrowQueue");
                if (hit && (Boolean) get(game, "roundActive") && arrows != null) {
                    for (int[] arrow : arrows) {
                        // A 0 in arrow[2] marks an arrow not yet answered.
                        if (arrow[2] == 0) {
                            // Direction 0 to 3 maps to key codes -1 to -4. For example, direction
                            // 2 gives -3.
                            game.keyPressed(-1 - arrow[0]);
                            game.keyReleased(-1 - arrow[0]);
                        }
                    }
                    // An early beat is pressed only once every arrow is answered, before the
                    // offset reaches the mark.
                    if (earlyBeats > 0 && findPending(arrows) < 0) {
                        earlyBeats--;
                        game.keyPressed(53);
                        game.keyReleased(53);
                    } else if ((Integer) get(game, "arrowOffset") == 22) {
                        game.keyPressed(53);
                        game.keyReleased(53);
                    }
                }
            }
            Thread.sleep(5);
        }
    }

    /**
     * Returns the first unanswered arrow's index, or -1 when none is pending or the queue is
     * empty.
     */
    private static int findPending(int[][] arrows) {
        for (int i = 0; i < arrows.length; i++) {
            if (arrows[i][2] == 0) {
                return i;
            }
        }
        return -1;
    }

    /** Right soft on the results screen, which ignores it in the first ticks of each blink cycle. */
    void leaveResults() throws Exception {
        // At most ten tries, about 250 ms each. It stops as soon as the results screen (55) is
        // left.
        for (int i = 0; i < 10 && game.getState() == 55; i++) {
            key(-7);
            Thread.sleep(150);
        }
    }

    static Object get(Object target, String name) throws Exception {
        // Looks the field up from the runtime class upward, so fields declared in a superclass are
        // found.
        Field field = field(target.getClass(), name);
        return field.get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        // Field.set unboxes the value, so its boxed type must fit the field. A long field needs a
        // Long.
        field(target.getClass(), name).set(target, value);
    }

    static Object getStatic(Class<?> type, String name) throws Exception {
        return field(type, name).get(null);
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        field(type, name).set(null, value);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // The nearest declaration wins, so a subclass field hides a superclass field of the same
        // name.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                // Needed to reach private fields.
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
