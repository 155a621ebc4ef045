/*
 * Runs a paged online-portal screen inside a MIDP game. It turns user actions into binary command
 * packets, queues them as HTTP tasks, and parses the replies into element tables that a PageLoader
 * renders. It also draws the soft-key bar, progress bar, pop-up menu and message box. Control
 * flows from handleKey through dispatchRequest, encodeRequest and sendHttp into the request queue.
 * The HttpTask then calls back onResponse or onError, both of which feed handleResponse, and
 * update() advances the progress bar and swaps the display back once the page is ready. The static
 * fields loadState, transitionState, progress, currentRequest and pageIndex carry the shared state
 * between these stages. A request that needs a session first sends cmd 6 and stashes its arguments
 * in params, and the later response replays the stashed call.
 */
package PribeNex;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class ForumController implements Updatable, CommandListener {
    /**
     * In-place editor for fields whose constraints equal 2 (TextField.NUMERIC). It is built once
     * in the static initializer and shared by every controller.
     */
    static InputMethod numericInput;
    /**
     * In-place editor for fields whose constraints equal 0x00010000, the TextField.PASSWORD flag.
     * showTextBox also opens such fields with empty initial text.
     */
    static InputMethod textInput;
    /**
     * Native TextBox used for full-screen editing. It is set only while the box is shown and
     * cleared by commandAction after OK.
     */
    private TextBox inputBox;
    private Calendar calendar;

    /**
     * Shared command instances, so commandAction can tell them apart by identity instead of by
     * label.
     */
    private static final Command okCommand = new Command("确定", Command.OK, 0);
    private static final Command backCommand = new Command("返回",
            Command.BACK, 1);

    /**
     * Left soft-key label drawn instead of the softKeyLabels entries while a message box is
     * showing.
     */
    private String okLabel;

    private String cancelLabel;

    /**
     * Field being edited, taken from the selected request's element. commandAction writes the
     * TextBox text back into it and then clears it.
     */
    private FormTextField curInput;

    /**
     * When non-empty, this is the whole URL for requests that have neither url nor action. When
     * empty, sendHttp falls back to portalUrl plus a fixed path.
     */
    public static String serverUrl;

    // the forum server, from the JAD property Forum-Server
    public static String portalUrl = "http://portal.example";

    /**
     * Element table from the latest parsed response. onResponse nulls it first, and the help and
     * login menu entries only act while it is non-null.
     */
    private Hashtable[] elementsTable;

    /**
     * Set when requestPage or requestRank sends on the session branch, and cleared by resetToHome.
     */
    public static boolean pendingReload;

    /**
     * Chooses the status text for cmd 10 and 12 in paint. While it is set, handleMenuSelect also
     * resets the loader. update clears it once a page is displayed.
     */
    public static boolean inNetworkZone;

    private static boolean loaded;

    /**
     * When true, FIRE on a text field opens the native TextBox instead of the key-by-key
     * InputMethod editing.
     */
    public static boolean inputMode;

    /**
     * Result of the last loader.load call. It gates both the login replay in handleResponse and
     * the display swap in update.
     */
    private boolean dataReady;

    /**
     * Back/forward history of PageEntry objects, capped at five entries by onResponse. pageIndex
     * points at the entry on screen and is -1 while the history is empty.
     */
    private Vector pageStack;

    /**
     * Built in the constructor from the platform property plus a fixed prefix and suffix.
     */
    public static String userAgent;

    /**
     * Canvas size as "WxH", for example "176X208".
     */
    public static String canvasSize;

    /**
     * Width and height of one CJK glyph in the large system font. The medium and small variants
     * below are built the same way.
     */
    public static String largeFontMetrics;

    public static String mediumFontMetrics;

    public static String smallFontMetrics;

    private PageEntry currentPage;

    /**
     * Increasing id handed to each new PageEntry, so every cached page gets a distinct number.
     */
    private static int pageCounter;

    private static int pageIndex;

    /**
     * Last text confirmed in the TextBox. dispatchRequest drops a type 2 request while this is
     * empty.
     */
    public static String lastInput;

    int fontHeight;

    private int offsetX;

    private int offsetY;

    static int screenWidth;

    static int screenHeight;

    /**
     * Font height plus 6. It is the height of the soft-key bar, of each menu row and of the
     * message box title.
     */
    static int rowHeight;

    static int lineHeight;

    /**
     * 0 means idle and sendHttp sets 1 while a request runs. handleKey treats both 1 and 2 as
     * loading and sends soft keys to handleMenuAction. paint shows the progress bar whenever it is
     * non-zero.
     */
    public static byte loadState;

    private Display display;

    /**
     * Renders the current element table and tracks focus. resetToHome nulls it, and paint checks
     * for null while handleKey does not.
     */
    private PageLoader loader;

    /**
     * Arguments stashed by the request builders while a cmd 6 round trip runs. handleResponse
     * reads them back by key to replay the original call.
     */
    private Hashtable params;

    /**
     * Request most recently sent. paint dereferences it whenever loadState is non-zero, so
     * dispatchRequest always sets it before calling sendHttp.
     */
    static Request currentRequest;

    /**
     * Background worker that runs HttpTasks added by sendHttp. The constructor starts it and
     * resetToHome stops it.
     */
    private RequestQueue requestQueue;

    /**
     * Once true, the request builders skip the cmd 6 round trip even without a "_uuid" in the
     * session. The constructor resets it to false.
     */
    private static boolean paramsSent;

    public static String lastUrl;

    /**
     * Selects which stashed call handleResponse replays after a cmd 6 response. The initial -1
     * matches no branch, so nothing is replayed.
     */
    static int pendingAction;

    /**
     * When set, resetToHome blanks "respCode" and "msg" in the session before saving it, then
     * clears this flag.
     */
    public boolean clearSession;

    /**
     * One of the conditions update waits for before swapping back to the canvas. onResponse sets
     * it.
     */
    public static boolean pageReady;

    /**
     * Percentage shown in the progress bar. It creeps slowly up to 90 and then jumps to 100 once a
     * response arrives.
     */
    private static int progress;

    /**
     * Counts update calls while loading, so progress rises by one every eighth call.
     */
    private static int progressTicks;

    /**
     * Set by onResponse so that update adds 15 per call until progress reaches 100.
     */
    private static boolean fastProgress;

    /**
     * Positive while a request is waiting for its page to be shown. sendHttp sets it to 1, and
     * update or showMessagePage set it back to 0.
     */
    private static int transitionState;

    private boolean busy;

    /**
     * While true, handleKey only reacts to the two soft keys and paint overlays the message box.
     */
    private boolean showingMessage;

    /**
     * 0 marks the logout confirmation and 1 marks the cancel-score-upload confirmation. handleKey
     * branches on it when the left soft key confirms.
     */
    private int messageType;

    /**
     * Wrapped lines of the current message. showMessage trims the array to the exact line count,
     * so paintMessage never meets a null entry.
     */
    private String[] messageLines;

    /**
     * Set by submitScore. While set, cancelling or choosing a menu entry first asks for
     * confirmation. Confirming with message type 1 clears it.
     */
    private boolean pointsPending;

    /**
     * Reset to 0 before every send.
     */
    public static int responseOffset;

    /**
     * Screen that was current when the TextBox opened. commandAction restores it.
     */
    private Displayable previousScreen;

    /**
     * Index into softKeyLabels that also picks the soft-key behaviour in handleKey and
     * handleMenuAction. rightSoftKeyIndex works the same way.
     */
    private int leftSoftKeyIndex;

    private int rightSoftKeyIndex;

    /**
     * Selected row of the pop-up menu, from 0 to menuItems.length - 1. Up and down wrap around and
     * skip entry 2 when there is no next page.
     */
    private int menuIndex;

    /**
     * 0 means keys move focus on the page, and 1 means the pop-up menu is open and keys move
     * menuIndex.
     */
    private int menuState;

    /**
     * Soft-key captions: menu, select, yes, cancel, no, back, blank, confirm, at indices 0 to 7.
     */
    private static String[] softKeyLabels;

    /**
     * Refreshed from the session "_uid" each time the menu opens. It decides whether menu entry 4
     * asks to log out or opens the login page.
     */
    private boolean loggedIn;

    /**
     * Six menu captions. Entry 4's label is rewritten each time the menu opens, to match loggedIn.
     */
    private String[] menuItems;

    /**
     * Sets up the layout metrics and the empty history, then builds the device strings sent with
     * requests. It starts the request queue last.
     */
    ForumController(int width, int height, Display display) {
        this.okLabel = "确定";
        this.cancelLabel = "取消";
        this.inputBox = null;
        this.requestQueue = null;
        this.clearSession = false;
        this.busy = false;
        this.offsetX = 0;
        this.offsetY = 0;
        this.leftSoftKeyIndex = 0;
        this.rightSoftKeyIndex = 0;
        this.menuIndex = 0;
        this.menuState = 0;
        this.loggedIn = false;
        this.menuItems = new String[] { "1.专区首页", "2.刷    新", "3.前    进",
                "4.帮    助", "5.注销登录", "6.返回游戏" };
        screenWidth = width;
        screenHeight = height;

        this.pointsPending = false;
        this.showingMessage = false;
        this.display = display;
        this.fontHeight = Util.font.getHeight();
        ForumController.rowHeight = this.fontHeight + 6;
        ForumController.lineHeight = this.fontHeight + 3;
        ForumController.progress = 0;
        ForumController.fastProgress = false;
        this.loggedIn = false;
        ForumController.currentRequest = null;

        this.pageStack = new Vector(5);

        this.elementsTable = null;

        ForumController.paramsSent = false;

        this.loader = new PageLoader(this);

        // Left key gets "menu" and right key gets "back", or the blank label when there is no
        // earlier page. With a fresh history (pageIndex -1) the right label is blank.
        this.setSoftKeys(0, hasPrevPage() ? 5 : 6);
        if (this.params == null) {
            this.params = new Hashtable();
        }

        // Cuts the platform string at its first '/' when that slash is past index 0. For example
        // "Phone123/1.0" becomes "SN2010-Phone123/4".
        int slash = -1;
        if ((slash = (ForumController.userAgent = System
                .getProperty("microedition.platform")).indexOf('/')) > 0) {
            ForumController.userAgent = ForumController.userAgent.substring(0,
                    slash);
        }
        ForumController.userAgent = "SN2010-" + ForumController.userAgent
                + "/" + 4;
        ForumController.canvasSize = String.valueOf(GlobalState.screenWidth) + "X"
                + String.valueOf(GlobalState.screenHeight);
        // One CJK glyph measured in the three system font sizes (16 = SIZE_LARGE, 0 = SIZE_MEDIUM,
        // 8 = SIZE_SMALL). Each result is stored as "widthXheight".
        final String s = "国";
        final Font font = Font.getFont(0, 0, 16);
        ForumController.largeFontMetrics = String.valueOf(font.stringWidth(s))
                + "X" + String.valueOf(font.getHeight());
        final Font font2 = Font.getFont(0, 0, 0);
        ForumController.mediumFontMetrics = String.valueOf(font2.stringWidth(s))
                + "X" + String.valueOf(font2.getHeight());
        final Font font3 = Font.getFont(0, 0, 8);
        ForumController.smallFontMetrics = String.valueOf(font3.stringWidth(s))
                + "X" + String.valueOf(font3.getHeight());
        // The queue must exist and be running before the first sendHttp, which adds tasks to it.
        this.requestQueue = new RequestQueue(20);
        this.requestQueue.start();
    }

    /**
     * Copies the lines into a new array of newSize. Shrinking drops the trailing entries, growing
     * leaves the new slots null, and an equal size changes nothing.
     */
    private void resizeMessageLines(int newSize) {
        if (newSize < this.messageLines.length) {
            final String[] copy = new String[newSize];
            for (int i = 0; i < newSize; ++i) {
                copy[i] = this.messageLines[i];
            }
            this.messageLines = null;
            this.messageLines = new String[copy.length];
            for (int j = 0; j < newSize; ++j) {
                this.messageLines[j] = copy[j];
            }
        } else if (newSize > this.messageLines.length) {
            final String[] copy2 = new String[this.messageLines.length];
            for (int k = 0; k < this.messageLines.length; ++k) {
                copy2[k] = this.messageLines[k];
            }
            this.messageLines = null;
            this.messageLines = new String[newSize];
            for (int l = 0; l < copy2.length; ++l) {
                this.messageLines[l] = copy2[l];
            }
        }
    }

    /**
     * Opens the modal message box and word-wraps the text to the screen width minus 20. For
     * example, on a 176-pixel screen each line may be at most 156 pixels wide.
     */
    private void showMessage(final int messageType, String message) {
        this.showingMessage = true;
        this.messageType = messageType;
        final int maxWidth = ForumController.screenWidth - 20;
        if (Util.font.stringWidth(message) > maxWidth) {
            this.messageLines = new String[3];
            int messageLineCounter = 0;
            // Wrapping starts one character short of the full text and backs off one character at
            // a time until the prefix fits.
            int splitAt = message.length() - 1;
            // wrap the message into lines that fit the screen width
            while (true) {
                if (Util.font.stringWidth(message.substring(0, splitAt)) > maxWidth) {
                    --splitAt;
                } else {
                    // The line array starts with three slots and grows by three whenever it fills.
                    if (messageLineCounter >= this.messageLines.length) {
                        this.resizeMessageLines(this.messageLines.length + 3);
                    }
                    this.messageLines[messageLineCounter] = message.substring(
                            0, splitAt);
                    // The rest of the text after the split becomes the next candidate. The loop
                    // stops as soon as that rest fits on one line.
                    message = message.substring(splitAt, message.length());
                    ++messageLineCounter;
                    if (Util.font.stringWidth(message) <= maxWidth) {
                        break;
                    }
                    splitAt = message.length() - 1;
                }
            }
            // Trims the array to the lines found plus one slot, for the final remainder.
            this.resizeMessageLines(messageLineCounter + 1);
            this.messageLines[messageLineCounter] = message;
        } else {
            (this.messageLines = new String[1])[0] = message;
        }
    }

    /**
     * Stores the listener in a static field of PageLoader, so it applies to every loader rather
     * than to this controller.
     */
    public static void setInfoListener(final InfoListener infoListener) {
        PageLoader.infoListener = infoListener;
    }

    /**
     * Feeds an element table to the loader. It returns 1 only when loading succeeded, the request
     * was not cmd 6, and the elementsTable field (not the argument) is non-empty. Otherwise it
     * returns 0. After a successful cmd 6 response it replays the call chosen by pendingAction,
     * using the stashed params.
     */
    private int handleResponse(
            final Hashtable[] elementsTable) {
        if (elementsTable != null) {
            try {
                if (this.loader != null) {
                    // The loader is reset before each load, so no focus or content from the
                    // previous page carries over.
                    this.loader.reset();
                    this.dataReady = this.loader.load(elementsTable, (byte) 0);
                }
                if (this.dataReady) {
                    if (ForumController.currentRequest.cmd == 6) {
                        // replay the action that was waiting for the login
                        if (ForumController.pendingAction == 1) {
                            // Home page command 10 is the default when no page number was stashed.
                            int page = 10;
                            if (this.params.get("page") != null) {
                                // The page is stored as an Integer, so it is parsed through
                                // toString. This also works for String values.
                                page = Integer.parseInt(this.params.get(
                                        "page").toString());
                            }
                            this.requestPage(page);
                        } else if (ForumController.pendingAction == 2) {
                            // nothing to resend
                        } else if (ForumController.pendingAction == 3) {
                            this.requestGoods(this.params.get("goodsid")
                                    .toString(), this.params.get("qdcount")
                                    .toString());
                        } else if (ForumController.pendingAction == 4) {
                            this.submitScore(Integer.parseInt(this.params.get(
                                    "_score").toString()), this.params.get(
                                    "_oppUin").toString(), Integer
                                    .parseInt(this.params.get("_oppScore")
                                            .toString()), Integer
                                    .parseInt(this.params.get("_winner")
                                            .toString()), this.params.get(
                                    "_dataKey").toString(),
                                    this.params.get("_dataValue").toString(),
                                    this.params.get("_extInfo").toString());
                        } else if (ForumController.pendingAction == 5) {
                            // Rank type 3 is the default when none was stashed.
                            int type = 3;
                            if (this.params.get("type") != null) {
                                type = Integer.parseInt(this.params.get(
                                        "type").toString());
                            }
                            this.requestRank(type);
                        } else if (ForumController.pendingAction == 7) {
                            this.requestOpponentData(this.params.get("_oppUin")
                                    .toString(), this.params.get("_dataKey")
                                    .toString(), Integer.parseInt(this.params
                                    .get("_oppScore").toString()));
                        } else if (ForumController.pendingAction == 8) {
                            this.requestOpponentInfo(this.params.get("_oppUin")
                                    .toString());
                        } else if (ForumController.pendingAction == 10) {
                            this.requestInfo(Integer.parseInt(this.params.get(
                                    "infoType").toString()));
                        } else if (ForumController.pendingAction == 11) {
                            this.requestDataList(Integer.parseInt(this.params
                                    .get("type").toString()), Integer
                                    .parseInt(this.params.get("size")
                                            .toString()), Integer
                                    .parseInt(this.params.get("withDataValue")
                                            .toString()));
                        }
                        return 0;
                    }
                    if (this.elementsTable == null || this.elementsTable.length <= 0) {
                        return 0;
                    }
                    return 1;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Reached when the table is null, loading failed or an exception was caught. The pop-up
        // menu is closed so the user can still navigate.
        this.menuState = 0;
        return 0;
    }

    /**
     * Maps raw keys to this class's action codes. The left soft key becomes 6 and the right soft
     * key 7. Canvas game actions map as UP 1, DOWN 2, LEFT 3, RIGHT 4 and FIRE 5. Any other key
     * code is returned unchanged.
     */
    private static int mapKeyCode(int gameAction, int key) {
        if (key == GlobalState.leftSoftKey) {
            key = 6;
        } else if (key == GlobalState.rightSoftKey) {
            key = 7;
        } else {
            switch (gameAction) {
                case 1: {
                    key = 1;
                    break;
                }
                case 6: {
                    key = 2;
                    break;
                }
                case 2: {
                    key = 3;
                    break;
                }
                case 5: {
                    key = 4;
                    break;
                }
                case 8: {
                    key = 5;
                    break;
                }
            }
        }
        return key;
    }

    /**
     * Routes one key press, first to the message box, then to the focused text field, and finally
     * to page or menu navigation. The loop only exists so that FIRE with the menu open can be
     * re-run as the left soft key. Every other path returns.
     */
    final void handleKey(int key) {
        while (true) {
            if (key == 0) {
                return;
            }
            int gameAction = 0;
            // Soft keys are not passed to getGameAction, so that a device mapping them to a game
            // action cannot turn them into arrows.
            if (key != GlobalState.leftSoftKey && key != GlobalState.rightSoftKey) {
                gameAction = GlobalState.canvas.getGameAction(key);
            }
            if (this.showingMessage) {
                final int action;
                switch (action = mapKeyCode(gameAction, key)) {
                    case 6: {
                        switch (this.messageType) {
                            // Confirming the cancel-upload question drops the pending score. When
                            // idle it then runs the chosen menu entry, and while loading it
                            // performs the right-key cancel.
                            case 1: {
                                this.showingMessage = false;
                                this.pointsPending = false;
                                if (ForumController.loadState == 0) {
                                    this.handleMenuSelect();
                                    return;
                                }
                                this.handleMenuAction(7);
                                return;
                            }
                            // Confirming logout removes "_sid" and "_uid" from the session and
                            // saves it. It clears the cached account and token, then sends a cmd
                            // 10 request.
                            case 0: {
                                this.showingMessage = false;
                                final Request request = new Request();
                                request.type = 0;
                                Hashtable userInfo = null;
                                if (PribeNexClient.instance != null) {
                                    userInfo = GlobalState.session;
                                }
                                if (userInfo != null) {
                                    if (userInfo.get("_sid") != null) {
                                        userInfo.remove("_sid");
                                    }
                                }
                                if (userInfo != null) {
                                    if (userInfo.get("_uid") != null) {
                                        userInfo.remove("_uid");
                                    }
                                }
                                Util.store(Util.serialize(userInfo));
                                GlobalState.cachedAccount = null;
                                GlobalState.cachedToken = null;
                                request.cmd = 10;
                                this.dispatchRequest(request);
                                return;
                            }
                            default: {
                                return;
                            }
                        }
                    }
                    case 7: {
                        this.showingMessage = false;
                        return;
                    }
                }
            } else {
                Request curRequest;
                // Text-field handling only applies in page mode, when the focused request is of
                // type 1 and has status 0.
                if ((curRequest = this.loader.getSelected()) != null
                        && this.menuState == 0 && curRequest.type == 1
                        && curRequest.status == 0) {
                    this.curInput = (FormTextField) curRequest.element;
                    if (inputMode) {
                        if (gameAction == Canvas.FIRE) {
                            showTextBox(this.curInput, "请输入",
                                    (this.curInput.getConstraints() == 0x00010000) ? ""
                                            : this.curInput.text, this.curInput
                                            .getConstraints());
                            return;
                        }
                    } else if (this.curInput.editing) {
                        switch (this.curInput.getConstraints()) {
                            case 2: {
                                if (numericInput.handleKey(key, gameAction,
                                        this.curInput)) {
                                    return;
                                }
                                this.curInput.editing = false;
                            }
                                break;
                            case 0x00010000: {
                                if (textInput.handleKey(key, gameAction, this.curInput)) {
                                    return;
                                }
                                this.curInput.editing = false;
                            }
                                break;
                        }
                    } else if (gameAction == Canvas.FIRE) {
                        this.curInput.editing = true;
                        return;
                    }
                }
                final int action;
                switch (action = mapKeyCode(gameAction, key)) {
                    case 1: {
                        switch (this.menuState) {
                            case 0: {
                                this.loader.focusPrevious(0);
                                return;
                            }
                            case 1: {
                                // Moving up wraps from row 0 to the last row. It skips the forward
                                // entry when there is no next page, so from row 3 the selection
                                // lands on 1.
                                this.menuIndex = ((this.menuIndex <= 0) ? (this.menuItems.length - 1)
                                        : (this.menuIndex - 1));
                                if (this.menuIndex == 2 && !this.hasNextPage()) {
                                    --this.menuIndex;
                                }
                                return;
                            }
                        }
                        return;
                    }
                    case 2: {
                        switch (this.menuState) {
                            case 0: {
                                this.loader.focusNext(1);
                                return;
                            }
                            case 1: {
                                // Moving down wraps from the last row to 0. It skips the forward
                                // entry the same way, so from row 1 the selection lands on 3.
                                this.menuIndex = (((this.menuIndex + 1) >= this.menuItems.length) ? 0
                                        : (this.menuIndex + 1));
                                if (this.menuIndex == 2 && !this.hasNextPage()) {
                                    ++this.menuIndex;
                                }
                                return;
                            }
                        }
                        return;
                    }
                    // Left and right move focus only in page mode. With the menu open they fall
                    // out of the switch and do nothing.
                    case 3: {
                        if (this.menuState == 0) {
                            this.loader.focusPrevious(2);
                            return;
                        }
                        break;
                    }
                    case 4: {
                        if (this.menuState == 0) {
                            this.loader.focusNext(3);
                            return;
                        }
                        break;
                    }
                    case 5: {
                        if (this.menuState == 0) {
                            new StringBuffer().append(
                                    "===== dealRequest link!=== type = ").append(
                                    this.loader.getSelected().type)
                                    .toString();

                            // FIRE on the page sends the focused element's request. The selection
                            // must be non-null here, because its type is read directly.
                            this.dispatchRequest(this.loader.getSelected());
                            return;
                        }
                        // fire with the menu open acts as the left soft key
                        key = 6;
                        continue;
                    }
                    case 6:
                    case 7: {
                        // Soft keys act directly only when idle. While a request is loading (state
                        // 1 or 2) they go to handleMenuAction.
                        if (ForumController.loadState == 0) {
                            final int softKey = action;
                            if (softKey == 6) {
                                switch (this.leftSoftKeyIndex) {
                                    // Opens the menu at row 0, sets entry 4 to log in or log out
                                    // from the session "_uid", and switches the soft keys to
                                    // select/cancel.
                                    case 0: {
                                        this.menuIndex = 0;
                                        if (GlobalState.session != null
                                                && GlobalState.session.get("_uid") != null) {
                                            this.loggedIn = true;
                                            this.menuItems[4] = "5.注销登录";
                                        } else {
                                            this.loggedIn = false;
                                            this.menuItems[4] = "5.QQ登录";
                                        }
                                        this.menuState = 1;
                                        this.setSoftKeys(1, 3);
                                        return;
                                    }
                                    case 1: {
                                        this.menuState = 0;
                                        this.handleMenuSelect();
                                        return;
                                    }
                                    // Sends currentRequest once more, then leaves the forum by
                                    // installing a new MainMenuScreen as the canvas.
                                    case 7: {
                                        this.dispatchRequest(ForumController.currentRequest);
                                        GlobalState.forumActive = false;
                                        GlobalState.canvas = new MainMenuScreen();
                                        return;
                                    }
                                }
                            } else if (softKey == 7) {
                                switch (this.rightSoftKeyIndex) {
                                    case 3: {
                                        this.menuState = 0;
                                        this.setSoftKeys(0,
                                                hasPrevPage() ? 5 : 6);
                                        return;
                                    }
                                    // Back re-renders the stored elements of the previous history
                                    // entry without contacting the server. The right key turns
                                    // blank once the first page is reached.
                                    case 5: {
                                        new StringBuffer().append("==== go back, pageStack.size() = ")
                                                .append(this.pageStack.size())
                                                .append("curPageId = ")
                                                .append(ForumController.pageIndex)
                                                .toString();
                                        if (ForumController.pageIndex > 0
                                                && ForumController.pageIndex < this.pageStack
                                                        .size()) {
                                            --ForumController.pageIndex;
                                            this.handleResponse(((PageEntry) this.pageStack
                                                    .elementAt(ForumController.pageIndex)).elements);
                                        }
                                        if (!hasPrevPage()) {
                                            this.setSoftKeys(0, 6);
                                        }
                                        break;
                                    }
                                }
                            }
                            return;
                        }
                        if (ForumController.loadState == 1
                                || ForumController.loadState == 2) {
                            this.handleMenuAction(action);
                            return;
                        }
                    }
                }
            }
            return;
        }
    }

    /**
     * Clears the shared numeric editor's text.
     */
    static void clearNumericInput() {
        ForumController.numericInput.setText("");
    }

    /**
     * Returns the shared text editor to empty, mode 1 and inactive.
     */
    static void resetTextInput() {
        ForumController.textInput.setText("");
        ForumController.textInput.mode = 1;
        ForumController.textInput.setActive(false);
    }

    /**
     * Opens a native TextBox limited to the field's maxSize and remembers the current screen so
     * commandAction can return to it. The MIDP TextBox constructor throws if initialText is longer
     * than maxSize.
     */
    private void showTextBox(final FormTextField formTextField,
            final String title, final String initialText,
            final int constraints) {
        this.inputBox = new TextBox(title, initialText, formTextField.maxSize,
                constraints);
        this.inputBox.addCommand(ForumController.okCommand);
        this.inputBox.addCommand(ForumController.backCommand);
        this.inputBox.setCommandListener(this);
        this.previousScreen = this.display.getCurrent();
        this.display.setCurrent(this.inputBox);
        this.setSoftKeys(0, hasPrevPage() ? 5 : 6);
    }

    /**
     * Carries out a request according to its type. Types 0, 2, 5 and 9 go to the network. Type 1
     * opens an editable field, type 7 leaves the forum, and any other type is ignored. A null
     * request does nothing.
     */
    public final void dispatchRequest(final Request request) {
        if (request == null) {
            return;
        }
        switch (request.type) {
            case 0:
            case 5:
            case 9:
            case 2: {
                // A type 2 request is dropped while lastInput is still empty, and the state
                // returns to idle.
                if (request.type == 2 && ForumController.lastInput.equals("")) {
                    ForumController.loadState = 0;
                    return;
                }
                if (!request.url.equals("")) {
                    // The url must be empty or at least four characters long, because its first
                    // four characters are compared. Relative urls are encoded and posted to the
                    // portal. Urls beginning with "http" are handed to Util.openUrl and no request
                    // is sent.
                    if ((!request.url.substring(0, 4).equals("http"))) {
                        final byte[] body = encodeRequest(request);
                        ForumController.currentRequest = request;
                        this.sendHttp(body, 0);
                        return;
                    }
                    Util.openUrl(request.url);
                    ForumController.loadState = 0;
                } else {
                    if (!request.action.equals("")) {
                        // An action request with cmd 4095 sends nothing and leaves the forum.
                        if (request.cmd == 4095) {
                            ForumController.loadState = 0;
                            this.resetToHome();
                            return;
                        }
                        // Unlike the url branch, the action and bare-cmd branches call prepare
                        // before encoding.
                        request.prepare();
                        final byte[] body2 = encodeRequest(request);
                        ForumController.currentRequest = request;
                        this.sendHttp(body2, 0);
                        return;
                    }
                    request.prepare();
                    final byte[] body3 = encodeRequest(request);
                    ForumController.currentRequest = request;
                    this.sendHttp(body3, 0);
                }
                return;
            }
            case 1: {
                ForumController.loadState = 0;
                this.curInput = (FormTextField) request.element;
                // Only fields with editMode 1 open the native TextBox here. Other fields are left
                // to in-place editing in handleKey.
                if (this.curInput.editMode == 1) {
                    this.showTextBox(this.curInput, this.curInput.label,
                            this.curInput.text,
                                this.curInput.getConstraints());
                }
                return;
            }
            case 7: {
                this.resetToHome();
                return;
            }
        }
    }

    /**
     * Sends info request cmd 26 for infoType 1 or cmd 27 for infoType 2, along with the session
     * ids. Without a "_uuid" and before paramsSent is set, it sends cmd 6 first and stashes
     * infoType for the replay.
     */
    protected final void requestInfo(final int infoType) {
        final Request request = new Request();
        request.type = 0;
        if (GlobalState.session.containsKey("_uuid") || ForumController.paramsSent) {
            request.params = new Hashtable();
            // Hashtable rejects null values, so a missing "_uid" or "_sid" is sent as an empty
            // string.
            if (GlobalState.session.get("_uid") == null) {
                request.params.put("_uid", "");
            } else {
                request.params.put("_uid", GlobalState.session.get("_uid"));
            }
            if (GlobalState.session.get("_sid") == null) {
                request.params.put("_sid", "");
            } else {
                request.params.put("_sid", GlobalState.session.get("_sid"));
            }
            if (infoType == 1) {
                request.cmd = 26;
            } else if (infoType == 2) {
                request.cmd = 27;
            }
        } else {
            request.cmd = 6;
            this.params.put("infoType", String.valueOf(infoType));
            ForumController.paramsSent = true;
        }
        this.dispatchRequest(request);
    }

    /**
     * Requests a data list (cmd 28) with type, size and withDataValue as decimal strings. It uses
     * the same session-or-cmd-6 choice as requestInfo.
     */
    protected final void requestDataList(final int type, final int size, final int withDataValue) {
        final Request request = new Request();
        request.type = 0;
        if (GlobalState.session.containsKey("_uuid") || ForumController.paramsSent) {
            request.params = new Hashtable();
            if (GlobalState.session.get("_uid") == null) {
                request.params.put("_uid", "");
            } else {
                request.params.put("_uid", GlobalState.session.get("_uid"));
            }
            if (GlobalState.session.get("_sid") == null) {
                request.params.put("_sid", "");
            } else {
                request.params.put("_sid", GlobalState.session.get("_sid"));
            }
            request.params.put("type", String.valueOf(type));
            request.params.put("size", String.valueOf(size));
            request.params.put("withDataValue", String.valueOf(withDataValue));
            request.cmd = 28;
        } else {
            request.cmd = 6;
            this.params.put("type", String.valueOf(type));
            this.params.put("size", String.valueOf(size));
            this.params.put("withDataValue", String.valueOf(withDataValue));
            ForumController.paramsSent = true;
        }
        this.dispatchRequest(request);
    }

    /**
     * Requests information about one opponent (cmd 25). Without a session, only the opponent id is
     * stashed for the replay.
     */
    protected final void requestOpponentInfo(final String oppUin) {
        final Request request = new Request();
        request.type = 0;
        if (GlobalState.session.containsKey("_uuid") || ForumController.paramsSent) {
            request.params = new Hashtable();
            if (GlobalState.session.get("_uid") == null) {
                request.params.put("_uid", "");
            } else {
                request.params.put("_uid", GlobalState.session.get("_uid"));
            }
            if (GlobalState.session.get("_sid") == null) {
                request.params.put("_sid", "");
            } else {
                request.params.put("_sid", GlobalState.session.get("_sid"));
            }
            request.params.put("_oppUin", oppUin);
            request.cmd = 25;
        } else {
            request.cmd = 6;
            this.params.put("_oppUin", oppUin);
            ForumController.paramsSent = true;
        }
        this.dispatchRequest(request);
    }

    /**
     * Requests an opponent's stored data (cmd 24) by opponent id, data key and opponent score. The
     * score travels as a decimal string.
     */
    protected final void requestOpponentData(final String oppUin, final String dataKey, final int oppScore) {
        final Request request = new Request();
        request.type = 0;
        if (GlobalState.session.containsKey("_uuid") || ForumController.paramsSent) {
            request.params = new Hashtable();
            if (GlobalState.session.get("_uid") == null) {
                request.params.put("_uid", "");
            } else {
                request.params.put("_uid", GlobalState.session.get("_uid"));
            }
            if (GlobalState.session.get("_sid") == null) {
                request.params.put("_sid", "");
            } else {
                request.params.put("_sid", GlobalState.session.get("_sid"));
            }
            request.params.put("_oppUin", oppUin);
            request.params.put("_oppScore", String.valueOf(oppScore));
            request.params.put("_dataKey", dataKey);
            request.cmd = 24;
        } else {
            request.cmd = 6;
            this.params.put("_oppUin", oppUin);
            this.params.put("_oppScore", String.valueOf(oppScore));
            this.params.put("_dataKey", dataKey);
            ForumController.paramsSent = true;
        }
        this.dispatchRequest(request);
    }

    /**
     * Uploads a score (cmd 11) with the opponent and data fields. pointsPending is set first so
     * that cancelling mid-upload asks for confirmation. It always returns true, and an exception
     * during dispatch is only printed.
     */
    public final boolean submitScore(final int score, final String oppUin, final int oppScore, final int winner, final String dataKey, final String dataValue, final String extInfo) {
        final Request request = new Request();
        this.pointsPending = true;
        request.type = 0;
        // Unlike most builders, this one needs both "_uuid" and "_sid", unless paramsSent is
        // already set, before it sends directly.
        if ((!GlobalState.session.containsKey("_uuid") || !GlobalState.session.containsKey("_sid"))
                && !ForumController.paramsSent) {
            request.cmd = 6;
            this.params.put("_score", String.valueOf(score));
            this.params.put("_oppUin", oppUin);
            this.params.put("_oppScore", String.valueOf(oppScore));
            this.params.put("_winner", String.valueOf(winner));
            this.params.put("_dataKey", dataKey);
            this.params.put("_dataValue", dataValue);
            this.params.put("_extInfo", extInfo);
            // gameid and cpid are stashed as Integer objects. The replay does not read them back.
            this.params.put("gameid",
                    new Integer(GlobalState.gameId));
            this.params.put("cpid",
                    new Integer(GlobalState.cpId));
            ForumController.paramsSent = true;
        } else {
            request.params = new Hashtable();
            if (GlobalState.session.get("_uid") == null) {
                request.params.put("_uid", "");
            } else {
                request.params.put("_uid", GlobalState.session.get("_uid"));
            }
            if (GlobalState.session.get("_sid") == null) {
                request.params.put("_sid", "");
            } else {
                request.params.put("_sid", GlobalState.session.get("_sid"));
            }
            request.params.put("_score", String.valueOf(score));
            request.params.put("_oppUin", oppUin);
            request.params.put("_oppScore", String.valueOf(oppScore));
            request.params.put("_winner", String.valueOf(winner));
            request.params.put("_dataKey", dataKey);
            request.params.put("_dataValue", dataValue);
            request.params.put("_extInfo", extInfo);
            request.cmd = 11;
        }
        try {
            this.dispatchRequest(request);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * With pageIndex 2 in a three-entry history this is true and hasNextPage is false. With
     * pageIndex -1 or 0 it is false.
     */
    private static boolean hasPrevPage() {
        return ForumController.pageIndex > 0;
    }

    private boolean hasNextPage() {
        return ForumController.pageIndex < this.pageStack.size() - 1;
    }

    /**
     * Requests goods cmd 15 with the goods id and count, adding "_pwd" to the session ids. It
     * needs both "_uuid" and "_sid", or paramsSent, before it sends directly.
     */
    public final void requestGoods(final String goodsId, final String count) {
        final Request request = new Request();
        request.type = 0;
        if (GlobalState.session.containsKey("_uuid") && GlobalState.session.containsKey("_sid")
                || ForumController.paramsSent) {
            request.params = new Hashtable();
            if (GlobalState.session.get("_uid") == null) {
                request.params.put("_uid", "");
            } else {
                request.params.put("_uid", GlobalState.session.get("_uid"));
            }
            if (GlobalState.session.get("_sid") == null) {
                request.params.put("_sid", "");
            } else {
                request.params.put("_sid", GlobalState.session.get("_sid"));
            }
            if (GlobalState.session.get("_pwd") == null) {
                request.params.put("_pwd", "");
            } else {
                request.params.put("_pwd", GlobalState.session.get("_pwd"));
            }
            request.params.put("goodsid", goodsId);
            request.params.put("qdcount", count);
            request.cmd = 15;
        } else {
            request.cmd = 6;
            this.params.put("qdcount", count);
            this.params.put("goodsid", goodsId);
            this.params.put("gameid",
                    new Integer(GlobalState.gameId));
            this.params.put("cpid",
                    new Integer(GlobalState.cpId));
            ForumController.paramsSent = true;
        }
        this.dispatchRequest(request);
    }

    /**
     * Repaints only when the game screen exists and some other screen is current. If the game
     * screen itself is showing, nothing happens.
     */
    public final void repaintIfNeeded() {
        if (GlobalState.canvas == null) {
            return;
        }
        if (this.display != null && this.display.getCurrent() != null
                && GlobalState.gameScreen != null
                && this.display.getCurrent() != GlobalState.gameScreen) {
            GlobalState.canvas.repaint();
            return;
        }
    }

    /**
     * Paints in back-to-front order: background, layer 0, the loaded page, then the soft-key bar
     * with its progress or clock, the soft-key labels, the menu and the message box.
     */
    final void paint(final Graphics graphics) {
        graphics.setFont(Util.font);
        graphics.setColor(GlobalState.bgColor);
        graphics.fillRect(0, 0, ForumController.screenWidth,
                ForumController.screenHeight);
        GlobalState.drawLayer(graphics, 0);
        if (this.loader != null) {
            this.loader.paint(graphics);
        }
        // The clip is reset after the page is drawn, so the bar and overlays can use the whole
        // screen.
        graphics.setClip(0, 0, ForumController.screenWidth,
                ForumController.screenHeight);
        Graphics graphics2 = graphics;
        ForumController forumController = this;
        final int barY = ForumController.screenHeight - ForumController.rowHeight;
        // Bar width is the screen width minus 84, capped at 112, and the bar is centred. At 176
        // pixels it is 92 wide at x 42, and at 240 pixels it is 112 wide at x 64.
        final int barWidth = (ForumController.screenWidth - 84 > 112) ? 112
                : (ForumController.screenWidth - 84);
        final int barX = ForumController.screenWidth - barWidth >> 1;
        paintBackground(graphics2, 0, barY, ForumController.screenWidth,
                ForumController.rowHeight);
        GlobalState.drawLayer(graphics2, 2);
        graphics2.setColor(GlobalState.barTextColor);
        if (ForumController.loadState != 0) {
            // progress bar while a request is running
            graphics2.setColor(268068);
            graphics2.fillRect(barX, barY + 2, barWidth, Util.font.getHeight());
            // The fill width scales with progress. At 50 percent of a 92-pixel bar the fill is 46
            // pixels wide.
            GlobalState.fillGradient(graphics2, barX + 1, barY + 2, ForumController.progress
                    * barWidth / 100, Util.font.getHeight(), GlobalState.progressFill);
            graphics2.setColor(GlobalState.progressBorderColor);
            graphics2.drawRect(barX, barY + 2, barWidth, Util.font.getHeight());
            graphics2.setColor(GlobalState.barTextColor);
            // Anchor 17 is TOP|HCENTER, 20 is TOP|LEFT and 24 is TOP|RIGHT, as used in the calls
            // below.
            graphics2.drawString("连接中..." + ForumController.progress + "%",
                    ForumController.screenWidth >> 1, barY + 5, 17);
            graphics2.setColor(GlobalState.statusTextColor);
            String status = null;
            // The status line depends on the running command. cmd 10 and 12 only show text while
            // inNetworkZone is set, and commands not listed show nothing.
            if (ForumController.currentRequest.cmd == 6
                    || ForumController.currentRequest.isLocation) {
                status = "正在连接中，请稍候...";
            } else if (ForumController.currentRequest.cmd == 10) {
                if (ForumController.inNetworkZone) {
                    status = "正在进入联网专区...";
                }
            } else if (ForumController.currentRequest.cmd == 11) {
                status = "正在连接中，请稍候...";
            } else if (ForumController.currentRequest.cmd == 12) {
                if (ForumController.inNetworkZone) {
                    status = "正在进入积分页面...";
                }
            } else if (ForumController.currentRequest.cmd == 14) {
                status = "正在请求金豆支付...";
            } else if (ForumController.currentRequest.cmd == 15) {
                status = "正在请求Q币支付...";
            }
            if (status != null) {
                graphics2.drawString(status, ForumController.screenWidth >> 1, barY >> 1, 17);
            }
        } else {
            // clock in the middle of the soft key bar
            final int centerX = ForumController.screenWidth >> 1;
            Graphics graphics3 = graphics2;
            ForumController forumController2 = forumController;
            graphics3.setColor(GlobalState.statusTextColor);
            forumController2.calendar = Calendar.getInstance();
            // The time is drawn as zero-padded hours and minutes, so 9:05 appears as "09 : 05".
            final int hour = forumController2.calendar.get(Calendar.HOUR_OF_DAY);
            final int minute = forumController2.calendar.get(Calendar.MINUTE);
            String hourText;
            if (hour < 10) {
                hourText = "0" + hour;
            } else {
                hourText = "" + hour;
            }
            final String prefix = hourText + " : ";
            String time;
            if (minute < 10) {
                time = prefix + "0" + minute;
            } else {
                time = prefix + minute;
            }
            graphics3.drawString(time, centerX, barY + 5, 17);
        }
        // While a message is open, the fixed OK/cancel labels replace the soft-key captions and
        // the menu is not drawn.
        if (forumController.showingMessage) {
            graphics2.drawString(forumController.okLabel, 5, barY + 3, 20);
            graphics2.drawString(forumController.cancelLabel,
                    ForumController.screenWidth - 5, barY + 3, 24);
        } else {
            graphics2.drawString(ForumController.softKeyLabels[forumController.leftSoftKeyIndex],
                    5, barY + 3, 20);
            graphics2.drawString(ForumController.softKeyLabels[forumController.rightSoftKeyIndex],
                    ForumController.screenWidth - 5, barY + 3, 24);
            if (forumController.menuState == 1) {
                // The menu is sized from the first item's width plus 20 and is six rows tall plus
                // 6. It sits directly above the bar at the left edge.
                final int menuHeight = ForumController.rowHeight * forumController.menuItems.length + 6;
                final int stringWidth = Util.font.stringWidth(forumController.menuItems[0]);
                forumController.paintMenu(graphics2, stringWidth + 20, menuHeight, 0,
                        barY - menuHeight, stringWidth, forumController.menuItems,
                        forumController.menuIndex);
            }
        }
        if (this.showingMessage) {
            this.paintMessage(graphics);
        }
    }

    /**
     * Draws the message box directly above the soft-key bar, with a title row followed by one row
     * per wrapped line.
     */
    private void paintMessage(final Graphics graphics) {
        // Height is (font height + 4) per line, plus one row height, plus 8. With a 12-pixel font,
        // an 18-pixel row and two lines that gives 32 + 18 + 8 = 58.
        final int boxHeight = (Util.font.getHeight() + 4) * this.messageLines.length + ForumController.rowHeight + 8;
        // Continuing that example on a 208-pixel screen, the box starts at 208 - 58 - 18 = 132.
        final int boxY = ForumController.screenHeight - boxHeight - ForumController.rowHeight;
        graphics.setColor(731974);
        graphics.fillRect(0, boxY, ForumController.screenWidth, boxHeight);
        GlobalState.fillGradient(graphics, 0, boxY, ForumController.screenWidth,
                ForumController.rowHeight, GlobalState.titleFill);
        graphics.setColor(666180);
        graphics.drawRect(0, boxY, ForumController.screenWidth - 1, boxHeight - 1);
        graphics.setColor(1924759);
        graphics.drawRect(1, boxY + 1, ForumController.screenWidth - 3, boxHeight - 3);
        graphics.setColor(731972);
        graphics.drawLine(4, boxY + ForumController.rowHeight,
                ForumController.screenWidth - 4, boxY
                        + ForumController.rowHeight);
        graphics.setColor(1004935);
        graphics.drawLine(4, boxY + ForumController.rowHeight + 1,
                ForumController.screenWidth - 4, boxY + ForumController.rowHeight
                        + 1);
        final int titleY = boxY + 4;
        graphics.setColor(16750848);
        graphics.drawString("提示 :", 8, titleY, 20);
        int lineY = titleY + ForumController.rowHeight;
        for (int i = 0; i < this.messageLines.length; ++i) {
            graphics.drawString(this.messageLines[i], 8, lineY, 20);
            lineY += Util.font.getHeight() + 4;
        }
    }

    /**
     * Starts an HTTP exchange for currentRequest, so currentRequest must be set before the call.
     * It resets the progress, marks the state as loading, closes the menu and shows the
     * menu/cancel soft keys.
     */
    private void sendHttp(final byte[] body, final int mode) {
        ForumController.responseOffset = 0;
        ForumController.fastProgress = false;
        ForumController.loadState = 1;
        ForumController.transitionState = 1;
        this.menuState = 0;
        this.setSoftKeys(0, 3);
        String url;
        // The URL comes from serverUrl when set, or from portalUrl plus a fixed path, when the
        // request has neither url nor action. Otherwise portalUrl is prefixed to the url, or to
        // the action when the url is empty.
        if (ForumController.currentRequest.url.equals("")
                && ForumController.currentRequest.action.equals("")) {
            if (ForumController.serverUrl == null
                    || ForumController.serverUrl.equals("")) {
                url = ForumController.portalUrl + "/sngame/svtdo2";
            } else {
                url = ForumController.serverUrl;
            }
        } else {
            String path;
            if ((path = ForumController.currentRequest.url).equals("")) {
                path = ForumController.currentRequest.action;
            }
            url = ForumController.portalUrl + path;
        }

        final HttpTask httpTask = new HttpTask(url, body, this);
        new StringBuffer()
                .append("======= Request URL = ")
                .append(
                        httpTask.url)
                .toString();
        // A null body, for example from a failed encodeRequest, turns the request into a GET. Any
        // body makes it a POST.
        if (body == null) {
            httpTask.setMethod("GET");
        } else {
            httpTask.setMethod("POST");
        }
        this.requestQueue.add(httpTask);
    }

    // packet: start marker, length, header, game key, uuid, reserved, command,
    // payload, end marker
    private static byte[] encodeRequest(final Request request) {
        // Lays out the packet field by field and returns null for a null request, for params that
        // fail to serialize, or when the written length disagrees with the computed one.
        if (request == null) {
            return null;
        }
        final byte[] payload;
        if ((payload = Util.serialize(request.params)) == null) {
            return null;
        }
        final byte[] keyBytes;
        final int length;
        // The game key is encoded and truncated to at most 32 bytes. The truncated length is what
        // the header records.
        final int keyLength = (length = (keyBytes = Util.encode(GlobalState.gameKey)).length) > 32 ? 32
                : length;
        String s = "";
        if (GlobalState.session.containsKey("_uuid")) {
            s = (String) GlobalState.session.get("_uuid");
        }
        byte[] array = new byte[0];
        // If neither charset name is accepted, the uuid stays an empty array and its length field
        // is written as 0.
        try {
            array = s.getBytes("UTF-8");
        } catch (Exception ex) {
            try {
                array = s.getBytes("utf-8");
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
            ex.printStackTrace();
        }
        // For example, a 10-byte key, 36-byte uuid and 50-byte payload give 10 + 21 + 2 + 36 + 4 +
        // 2 + 50 + 1 = 126 bytes.
        final int total = keyLength + 21 + 2 + array.length + 4 + 2 + payload.length
                + 1;
        final short cmd = request.cmd;
        final byte[] packet = new byte[total];
        // The packet starts with the marker byte 2 and a 4-byte total length, followed by a short
        // 100 and a four-byte value 4 (its next field starts at offset 11). Then come cpId and
        // gameId, and the key length at offset 19.
        packet[0] = 2;
        Util.write(packet, 1, total);
        Util.write(packet, 5, (short) 100);
        Util.write(packet, 7, 4L);
        Util.write(packet, 11, GlobalState.cpId);
        Util.write(packet, 15, GlobalState.gameId);
        Util.write(packet, 19, (short) keyLength);
        Util.writeBytes(packet, 21, keyBytes, keyLength);
        int offset = keyLength + 21;
        Util.write(packet, offset, (short) array.length);
        offset += 2;
        Util.writeBytes(packet, offset, array, array.length);
        offset += array.length;
        // Four zero bytes separate the uuid from the 2-byte command. The payload follows, and the
        // end marker 3 closes the packet.
        Util.write(packet, offset, 0L);
        offset += 4;
        Util.write(packet, offset, cmd);
        offset += 2;
        Util.writeBytes(packet, offset, payload, payload.length);
        offset += payload.length;
        packet[offset] = 3;
        if (total != ++offset) {
            return null;
        }
        // The finished packet is passed once more through Util.encode before it is sent.
        return Util.encode(packet);
    }

    /**
     * Requests a page whose number is used directly as the command. On the session branch only the
     * names "_uid" and "_sid" are listed in sessionKeys, rather than their values.
     */
    final void requestPage(final int page) {
        final Request request = new Request();
        request.type = 0;
        if (GlobalState.session.containsKey("_uuid") || ForumController.paramsSent) {
            if (request.sessionKeys == null) {
                request.sessionKeys = new Vector();
            }
            if (!request.sessionKeys.contains("_uid")) {
                request.sessionKeys.addElement("_uid");
            }
            if (!request.sessionKeys.contains("_sid")) {
                request.sessionKeys.addElement("_sid");
            }
            request.cmd = (short) page;
            ForumController.pendingReload = true;
        } else {
            request.cmd = 6;
            ForumController.paramsSent = true;
            // The page is stashed as an Integer, and the replay parses it back through toString.
            this.params.put("page", new Integer(page));
        }
        this.dispatchRequest(request);
    }

    /**
     * Requests a ranking (cmd 19) with the type as a string. Without a session it stashes type,
     * gameid and cpid and sends cmd 6 first. A dispatch exception is only printed.
     */
    final void requestRank(final int type) {
        final Request request = new Request();
        request.type = 0;
        if (GlobalState.session.containsKey("_uuid") || ForumController.paramsSent) {
            if (request.sessionKeys == null) {
                request.sessionKeys = new Vector();
            }
            if (!request.sessionKeys.contains("_uid")) {
                request.sessionKeys.addElement("_uid");
            }
            if (!request.sessionKeys.contains("_sid")) {
                request.sessionKeys.addElement("_sid");
            }
            request.params = new Hashtable();
            request.params.put("type", String.valueOf(type));
            request.cmd = 19;
            ForumController.pendingReload = true;
        } else {
            request.cmd = 6;
            ForumController.paramsSent = true;
            this.params.put("gameid",
                    new Integer(GlobalState.gameId));
            this.params.put("cpid",
                    new Integer(GlobalState.cpId));
            this.params.put("type", new Integer(type));
        }
        try {
            this.dispatchRequest(request);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a plain text page built locally instead of a server reply. A null message falls back
     * to a default network-error text. Afterwards the controller is idle and update will not swap
     * screens.
     */
    private void showMessagePage(final byte type, final String message) {
        new StringBuffer().append("==== showMessagePage...").append(
                "type = ").append(2).append(
                " report message =  ").append(message).toString();
        Hashtable[] elementsTable = null;
        if (message == null) {
            (elementsTable = new Hashtable[3])[0] = new Hashtable();
            elementsTable[0].put("tpp", "text");
            elementsTable[0].put("va", "尊敬的用户，可能由于网络问题，连接暂时中断，请重试");
        } else {
            (elementsTable = new Hashtable[1])[0] = new Hashtable();
            elementsTable[0].put("tpp", "text");
            elementsTable[0].put("va", message);
        }

        // The field has to hold the new table before handleResponse runs, because its return value
        // checks the field.
        this.elementsTable = null;
        this.elementsTable = elementsTable;
        this.handleResponse(this.elementsTable);
        ForumController.loadState = 0;
        ForumController.transitionState = 0;
    }

    /**
     * Both values index softKeyLabels, so each must be between 0 and 7.
     */
    private void setSoftKeys(final int leftSoftKeyIndex, final int rightSoftKeyIndex) {
        this.leftSoftKeyIndex = leftSoftKeyIndex;
        this.rightSoftKeyIndex = rightSoftKeyIndex;
    }

    /**
     * Draws the menu with a double border. Items are centred using textWidth, and the selected row
     * gets a gradient highlight behind its text.
     */
    private void paintMenu(final Graphics graphics, final int width,
            final int height, final int x, final int y, final int textWidth, final String[] items, final int selected) {
        graphics.setColor(GlobalState.menuBgColor);
        graphics.fillRect(0, y, width, height);
        graphics.setColor(534079);
        graphics.drawRect(0, y, width - 1, height - 1);
        graphics.setColor(GlobalState.menuBorderColor);
        graphics.drawRect(1, y + 1, width - 3, height - 3);
        graphics.setColor(1991325);
        graphics.drawRect(1, y + 1, width - 3, height - 3);
        for (int i = 0; i < items.length; ++i) {
            if (i == selected) {
                GlobalState.fillGradient(graphics, 3, y + 2 + ForumController.rowHeight * i,
                        width - 7, ForumController.rowHeight, GlobalState.selectionFill);
                graphics.setColor(GlobalState.menuSelectedTextColor);
            } else {
                graphics.setColor(GlobalState.menuTextColor);
            }
            // "forward" is greyed out when there is no next page
            if (i == 2 && !this.hasNextPage()) {
                graphics.setColor(9803157);
            }
            graphics.drawString(items[i], 0 + (width - textWidth >> 1),
                    y + 4 + ForumController.rowHeight * i, 20);
        }
    }

    /**
     * Advances the progress animation once per call. Once the response has arrived and the page is
     * loaded, it hands the display back to the canvas and returns to idle.
     */
    public final void update() {
        if (ForumController.loadState == 1 && ForumController.progress < 90) {
            // The slow creep adds one percent every eighth call up to 90. Reaching 90 from 0 takes
            // about 720 calls.
            if (ForumController.progressTicks++ % 8 == 0) {
                ++ForumController.progress;
            }
        }
        if (ForumController.transitionState > 0) {
            if (ForumController.fastProgress) {
                // After onResponse, 15 is added per call and capped at 100, so the equality test
                // below is reached exactly.
                ForumController.progress += 15;
                if (ForumController.progress > 100) {
                    ForumController.progress = 100;
                }
            }
            // The swap waits for full progress, loaded data, a non-location request, an existing
            // canvas and pageReady. Missing any one of these leaves the bar showing.
            if (ForumController.progress == 100 && this.dataReady
                    && !ForumController.currentRequest.isLocation
                    && GlobalState.canvas != null && ForumController.pageReady) {
                GlobalState.display.setCurrent(GlobalState.canvas);
                ForumController.transitionState = 0;
                ForumController.loadState = 0;
                this.menuState = 0;
                ForumController.progress = 0;
                ForumController.progressTicks = 0;
                ForumController.fastProgress = false;
                if (ForumController.inNetworkZone) {
                    ForumController.inNetworkZone = false;
                }
                this.setSoftKeys(0, hasPrevPage() ? 5 : 6);
            }
            return;
        }
    }

    /**
     * Soft-key handling while a request is loading. The right key either closes the menu or
     * cancels the request, and the left key opens or closes the menu without running an entry.
     */
    private void handleMenuAction(final int softKey) {
        if (softKey == 7) {
            if (this.menuState == 1) {
                switch (this.rightSoftKeyIndex) {
                    case 3: {
                        this.menuState = 0;
                        this.setSoftKeys(0, 3);
                        return;
                    }
                }
                return;
            }
            // While a score upload is pending, cancelling asks for confirmation instead of
            // stopping the queue.
            if (this.pointsPending) {
                this.showMessage(1, "你确定要取消上传积分吗?");
            } else {
                this.requestQueue.cancel();
                ForumController.progress = 0;
                ForumController.progressTicks = 0;
                ForumController.fastProgress = false;
                this.showMessagePage((byte) 2, "连接已经取消，请从菜单选择返回游戏或选择专区首页再次重新进入！");
                this.menuState = 0;
                // A cancelled load also removes the history entry at pageIndex and steps back one.
                // In that case the soft keys stay menu/cancel.
                if (ForumController.pageIndex > 0
                        && ForumController.pageIndex < this.pageStack.size()) {
                    this.pageStack
                            .removeElementAt(ForumController.pageIndex);
                    --ForumController.pageIndex;
                    return;
                }
                this.setSoftKeys(0, 6);
            }
        } else if (softKey == 6) {
            switch (this.leftSoftKeyIndex) {
                case 0: {
                    this.menuIndex = 0;
                    if (GlobalState.session != null && GlobalState.session.get("_uid") != null) {
                        this.loggedIn = true;
                        // This logged-in label differs in wording from the one set in handleKey,
                        // but both mark entry 4 as logout.
                        this.menuItems[4] = "5.退出登录";
                    } else {
                        this.loggedIn = false;
                        this.menuItems[4] = "5.QQ登录";
                    }
                    this.menuState = 1;
                    this.setSoftKeys(1, 3);
                    return;
                }
                case 1: {
                    this.menuState = 0;
                    this.setSoftKeys(0, 3);
                    return;
                }
            }
        }
    }

    /**
     * Runs the selected menu entry: home, refresh, forward, help, login/logout or back to game.
     * When a score upload is pending it only shows the cancel confirmation. The menu is always
     * closed afterwards.
     */
    private void handleMenuSelect() {
        if (ForumController.inNetworkZone) {
            this.loader.reset();
        }
        if (this.pointsPending) {
            this.showMessage(1, "你确定要取消上传积分吗?");
        } else {
            switch (this.menuIndex) {
                case 0: {
                    // Home requests page command 10, the same default the replay uses.
                    this.requestPage(10);
                    this.menuState = 0;
                    this.setSoftKeys(0, hasPrevPage() ? 5 : 3);
                    break;
                }
                case 1: {
                    if (ForumController.pageIndex >= 0
                            && ForumController.pageIndex < this.pageStack.size()) {
                        // Refresh resends the request stored with the current history entry. It
                        // goes straight to sendHttp, so the url and type checks in dispatchRequest
                        // are bypassed.
                        ForumController.currentRequest = ((PageEntry) this.pageStack
                                .elementAt(ForumController.pageIndex)).request;
                    }
                    final Request request = ForumController.currentRequest;
                    if (request != null) {
                        request.prepare();
                        this.sendHttp(encodeRequest(request), 1);
                    }
                    this.menuState = 0;
                    this.setSoftKeys(0, hasPrevPage() ? 5 : 6);
                    break;
                }
                case 2: {
                    new StringBuffer().append(
                            "==== go forward pageStack.size() = ").append(
                            this.pageStack.size()).append(
                            "curPageId = ").append(
                            ForumController.pageIndex)
                            .toString();
                    // Forward re-renders the next cached entry without contacting the server, and
                    // only when there is one.
                    if (ForumController.pageIndex < this.pageStack.size() - 1) {
                        ++ForumController.pageIndex;
                        this.handleResponse(((PageEntry) this.pageStack
                                .elementAt(ForumController.pageIndex)).elements);
                    }
                    this.menuState = 0;
                    this.setSoftKeys(0, hasPrevPage() ? 5 : 6);
                    break;
                }
                case 3: {
                    // Help and login only load their pages once some page has been parsed.
                    if (this.elementsTable != null && this.loader != null) {
                        final Request request = new Request();
                        request.url = "/sngame/xml/help.xml";
                        request.cmd = 1;
                        this.dispatchRequest(request);
                    }
                    this.menuState = 0;
                    this.setSoftKeys(0, hasPrevPage() ? 5 : 6);
                    break;
                }
                case 4: {
                    if (this.loggedIn) {
                        this.showMessage(0, "你确定要注销当前的号码吗?");
                    } else if (this.elementsTable != null && this.loader != null) {
                        final Request request2 = new Request();
                        request2.url = "/sngame/xml/login.xml";
                        request2.cmd = 1;
                        this.dispatchRequest(request2);
                    }
                    this.setSoftKeys(0, hasPrevPage() ? 5 : 6);
                    break;
                }
                case 5: {
                    // Returning to the game also blanks the session's response code and message
                    // before it is saved.
                    this.clearSession = true;
                    this.resetToHome();
                    break;
                }
            }
        }
        this.menuState = 0;
    }

    /**
     * Leaves the forum: saves the session, disposes the loader, empties the history and stops the
     * queue. It then shows the game screen. Afterwards loader is null, so handleKey must not run
     * on this instance. If an exception occurs it is printed and the game screen is still shown.
     */
    final void resetToHome() {
        ForumController.pendingReload = false;
        if (this.clearSession) {
            GlobalState.session.remove("respCode");
            GlobalState.session.remove("msg");
            GlobalState.session.put("respCode", "");
            GlobalState.session.put("msg", "");
            this.clearSession = false;
        }
        final byte[] data = Util.serialize(GlobalState.session);
        Util.store(data);
        try {
            this.loader.dispose(true);
            this.loader = null;
            this.elementsTable = null;
            this.previousScreen = null;
            // pageIndex returns to -1 only when there was history to clear.
            if (this.pageStack.size() > 0) {
                this.pageStack.removeAllElements();
                ForumController.pageIndex = -1;
            }
            this.requestQueue.stop();
            GlobalState.forumActive = false;
            GlobalState.canvas = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.display.setCurrent(GlobalState.gameScreen);
    }

    /**
     * OK copies the TextBox text into the field and into lastInput. Back discards it. Both restore
     * the earlier screen and force the canvas back into full-screen mode.
     */
    public final void commandAction(final Command command,
            final Displayable displayable) {
        if (command == ForumController.okCommand) {
            // Also false when curInput is null, in which case only the screen is restored.
            if (this.curInput instanceof FormTextField) {
                this.curInput.setText(this.inputBox.getString());
                ForumController.lastInput = this.inputBox
                        .getString();
                this.inputBox = null;
            }
            this.display.setCurrent(this.previousScreen);
            GlobalState.canvas.setFullScreenMode(true);
            this.curInput = null;
            this.previousScreen = null;
        } else if (command == ForumController.backCommand) {
            this.display.setCurrent(this.previousScreen);
            GlobalState.canvas.setFullScreenMode(true);
            this.curInput = null;
            this.previousScreen = null;
        }
    }

    /**
     * Paints the soft-key bar background: a top line, a row of mirrored two-pixel corner dots, one
     * row per bar line colour from index 1, and a solid fill for the rest. With three bar line
     * colours the fill starts four rows down.
     */
    public static void paintBackground(final Graphics graphics, final int x,
            final int y, final int width, final int height) {
        int row = 0;
        graphics.setColor(202277);
        graphics.drawLine(0, y, width, y);
        ++row;
        for (int i = 0; i < GlobalState.cornerColors.length; ++i) {
            graphics.setColor(GlobalState.cornerColors[i]);
            // Corner colour i covers x 2i and 2i+1 at the left and the matching two pixels counted
            // from the right edge.
            graphics.drawLine(i << 1, y + 1, (i << 1) + 1, y + 1);
            graphics.drawLine(width - (i << 1) - 1, y + 1, width - (i << 1) - 2,
                    y + 1);
        }
        ++row;
        for (int j = 1; j < GlobalState.barLineColors.length; ++j) {
            graphics.setColor(GlobalState.barLineColors[j]);
            graphics.drawLine(0, y + row, width, y + row);
            ++row;
        }
        graphics.setColor(70433);
        graphics.fillRect(0, y + row, width, height - row);
    }

    /**
     * Receives a completed HTTP task. It parses the reply, renders it, and pushes successful
     * non-location pages onto the history. It then marks the page ready so update can finish the
     * progress bar. A null response shows a server-busy page instead.
     */
    public final void onResponse(final HttpTask httpTask) {
        this.elementsTable = null;
        byte[] response;
        if ((response = httpTask.getResponse()) == null) {
            this.showMessagePage(
                    (byte) 2,
                    "服务器繁忙,无法获取数据,请稍候再试!");
            return;
        }
        this.elementsTable = Util.parse(response);
        if (1 == this.handleResponse(this.elementsTable)) {
            try {
                new StringBuffer().append(
                        "======= Receive data sucess, ").append(
                        "run the FormEngine, elementsTable = ").append(
                        this.elementsTable).append(
                        " curRequest.isLocation = ").append(
                        ForumController.currentRequest.isLocation).toString();
                if (this.elementsTable != null && !ForumController.currentRequest.isLocation) {
                    this.currentPage = new PageEntry(this.elementsTable,
                            ForumController.pageCounter++, ForumController.currentRequest);
                    final int size = this.pageStack.size();
                    // drop the pages after the current one before pushing the new page
                    if (ForumController.pageIndex != size - 1) {
                        for (int i = size; i > ForumController.pageIndex + 1; --i) {
                            this.pageStack.removeElementAt(i - 1);
                        }
                    }
                    if (this.pageStack.size() < 5) {
                        ++ForumController.pageIndex;
                        this.pageStack.addElement(this.currentPage);
                    } else {
                        this.pageStack.removeElementAt(0);
                        this.pageStack.insertElementAt(this.currentPage,
                                ForumController.pageIndex);
                    }
                    new StringBuffer().append(
                            "========= Buffer the web page, curPageId = ").append(
                            ForumController.pageIndex).append(
                            " pageStack.size() = ").append(
                            this.pageStack.size())
                            .toString();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // isLocation is cleared after every response, so it only affects the reply it was set for.
        ForumController.currentRequest.isLocation = false;
        ForumController.pageReady = true;
        ForumController.fastProgress = true;
        this.showingMessage = false;
    }

    /**
     * Shows a network failure page only when the task reports a non-empty error. An empty error
     * leaves the loading state as it was.
     */
    public final void onError(final HttpTask httpTask) {
        if (httpTask.getError().length() > 0) {
            this.showMessagePage((byte) 2, "杯具啊，网络暂时连接不上，请稍后再试。");
        }
    }

    static {
        // Initial shared state: empty history (pageIndex -1), idle loading, no replay action, and
        // a negative transitionState so update does nothing until the first send.
        ForumController.numericInput = new InputMethod(TextField.NUMERIC, 10);
        ForumController.textInput = new InputMethod(0, 16);
        ForumController.serverUrl = "";
        ForumController.pageCounter = 0;
        ForumController.pageIndex = -1;
        ForumController.lastInput = new String("");
        ForumController.loadState = 0;
        ForumController.lastUrl = "";
        ForumController.pendingAction = -1;
        ForumController.pageReady = true;
        ForumController.transitionState = -1;
        ForumController.softKeyLabels = new String[] { "菜单", "选择", "是", "取消", "否",
                "后退", "", "确定" };
    }
}
