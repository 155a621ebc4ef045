package PribeNex;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The game's door to the forum server: sets up the shared state and hands each call to a
 * ForumController, remembering the call so that a login answer replays it.
 */
public final class PribeNexClient {
    static PribeNexClient instance;
    final MIDlet midlet;
    ForumController controller;
    private boolean zoneOpen;

    /**
     * Sets instance, which MainMenuScreen and Util.openUrl read, so it must be built before
     * either. The session kept in the record store replaces the current one, and a "Forum-Server"
     * application property overrides the portal URL.
     */
    public PribeNexClient(MIDlet midlet, Display display, Displayable gameScreen, int leftSoftKey,
            int rightSoftKey, int width, int height, int gameId, int cpId, String gameKey) {
        instance = this;
        this.midlet = midlet;
        GlobalState.display = display;
        GlobalState.gameScreen = gameScreen;
        GlobalState.leftSoftKey = leftSoftKey;
        GlobalState.rightSoftKey = rightSoftKey;
        GlobalState.screenWidth = width;
        GlobalState.screenHeight = height;
        GlobalState.gameId = gameId;
        GlobalState.cpId = cpId;
        GlobalState.gameKey = gameKey;
        GlobalState.session = Util.restore();
        String server = midlet.getAppProperty("Forum-Server");
        if (server != null) {
            ForumController.portalUrl = server;
        }
        // A game screen that is an InfoListener hears answers by default; each game call below
        // passes its own listener.
        if (gameScreen instanceof InfoListener) {
            ForumController.setInfoListener((InfoListener) gameScreen);
        }
    }

    /**
     * The controller that serves the call. One that went back to the game has let its pages go,
     * so a new one takes over; the online zone starts on a new one with an empty history.
     */
    private ForumController start(int action, boolean zone) {
        // The last answer is cleared, so getServerRespone reports "-1" until a new one comes.
        GlobalState.session.remove("respCode");
        GlobalState.session.remove("msg");
        ForumController.pendingAction = action;
        // With no controller yet, or after a zone that was opened and then left, a new controller
        // is made. A game call after another game call reuses the old one.
        boolean alive = controller != null && !(zoneOpen && !GlobalState.forumActive);
        // Opening the zone on a live controller resets it to home and then replaces it anyway.
        if (alive && zone) {
            controller.resetToHome();
            alive = false;
        }
        if (!alive) {
            controller = new ForumController(GlobalState.screenWidth, GlobalState.screenHeight, GlobalState.display);
        }
        // The next call's check above reads this.
        zoneOpen = zone;
        return controller;
    }

    /** {respCode, msg} of the last answer; respCode is "-1" while none has come. */
    public String[] getServerRespone() {
        Object code = GlobalState.session.get("respCode");
        Object msg = GlobalState.session.get("msg");
        // A missing or empty respCode reads as "-1", and a missing msg as "".
        if (code == null || code.toString().length() == 0) {
            code = "-1";
        }
        return new String[] { code.toString(), msg == null ? "" : msg.toString() };
    }

    public void payByQb(String order, String money, InfoListener listener) {
        ForumController.setInfoListener(listener);
        start(3, false).requestGoods(order, money);
    }

    public void uploadUserData(int score, String oppUin, int oppScore, int winner, String dataKey,
            String dataValue, String extInfo, InfoListener listener) {
        ForumController.setInfoListener(listener);
        start(4, false).submitScore(score, oppUin, oppScore, winner, dataKey, dataValue, extInfo);
    }

    public void getRankData(int type, InfoListener listener) {
        ForumController.setInfoListener(listener);
        start(5, false).requestRank(type);
    }

    /** Opens the online zone on the given page. */
    public void enterPage(int page) {
        // start comes first because MainMenuScreen's constructor takes its controller from
        // instance. forumActive and canvas must be set before setCurrent, or the frame thread that
        // showNotify starts ends at once.
        ForumController forum = start(1, true);
        ForumController.inNetworkZone = true;
        GlobalState.forumActive = true;
        GlobalState.canvas = new MainMenuScreen();
        GlobalState.display.setCurrent(GlobalState.canvas);
        forum.requestPage(page);
    }
}
