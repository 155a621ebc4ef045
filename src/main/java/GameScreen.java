/*
 * Drives a small-screen rhythm dance game on a full-screen canvas. A background thread started in
 * initGame loops at about 11 frames a second; each frame it advances the play clock, the arrow
 * round or the loading steps and then repaints. paint, the key handlers and pointerPressed all
 * branch on currentScreen. Each screen is drawn into backBuffer and copied out, and each screen's
 * press or release handler moves between screens through gotoState and the two changeState
 * methods, with screens 10 and 17 reached through loading screen 56, whose steps advanceTransition
 * runs one per frame. During play, rows of a script table queue dancer actions and start arrow
 * rounds that the beat key grades, and the results build up in songRecords and the achievement
 * flags. Settings, key bindings, achievements, owned catalog rows, medals, records and play time
 * persist in the record store "dancerZ" at fixed record ids.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

/**
 * Acts both as the canvas and as the Runnable of the frame thread. Whenever the inherited
 * gameState is not -1, paint, keyPressed and pointerPressed hand off to drawScreen, handleKey and
 * handlePointer, and keyReleased returns at once. Methods used here but not declared in this
 * class, such as setState, setMessage, tryPayItem, checkPayItem, handleIdleKey, enterRankPage and
 * uploadPoints, come from the superclass chain.
 */
public class GameScreen extends GamePayCanvas implements Runnable {

	/**
	 * Created in initGame around this object's run method, and started only after the first state
	 * and the shared images are set up.
	 */
	Thread thread;
	/**
	 * Key code of the key currently down, or 0 once it is released. Draw methods compare it with
	 * fire, 5 and the arrow keys to draw pressed buttons and arrows.
	 */
	private int heldKey = 0;
	private boolean running = true;

	/**
	 * Logical screen size passed to initialize and used for all layout. The hit boxes in
	 * pointerPressed are fixed numbers that assume 240 by 320.
	 */
	private int screenWidth = 240;
	private int screenHeight = 320;

	/**
	 * paint sets this font on both the device graphics and the back buffer before drawing any
	 * screen, so fontHeight matches the text that is drawn.
	 */
	public static Font font = Font.getFont(0, 0, Font.SIZE_SMALL);
	public int fontHeight = font.getHeight();
	public int goodTextWidth = font.stringWidth("tốt");

	private PngLoader resourceLoader = new PngLoader();
	/**
	 * Negative game-key codes that the handlers switch on alongside the number keys. initGame
	 * passes -6 and -7 to initialize as the soft keys, and the _ALT pair repeats the same two
	 * values.
	 */
	public static final int KEY_UP = -1;
	public static final int KEY_LEFT = -3;
	public static final int KEY_RIGHT = -4;
	public static final int KEY_DOWN = -2;
	public static final int KEY_FIRE = -5;
	public static final int KEY_SOFT_LEFT = -6;
	public static final int KEY_SOFT_RIGHT = -7;
	public static final int KEY_SOFT_LEFT_ALT = -6;
	public static final int KEY_SOFT_RIGHT_ALT = -7;
	/**
	 * Number of title entries. handleTitleKey wraps titleEntry over 0..MENU_SIZE-1, and
	 * mapIconIndex and activateMenuItem cover the same nine values.
	 */
	public static final int MENU_SIZE = 9;
	public static final int STATE_INTRO = 10;
	public static final int STATE_ACHIEVEMENTS = 11;
	public static final int ITEMS_PER_PAGE = 12;

	public int NO_COMMAND = -1;
	/**
	 * NO_COMMAND is an instance field, not a constant, so it must be declared before leftCommand
	 * and rightCommand to give them -1.
	 */
	public int leftCommand = NO_COMMAND;
	public int rightCommand = NO_COMMAND;
	/**
	 * Command ids double as image numbers, because setCommandIcons loads "/COMMAND_" + id +
	 * ".png". So selectCommand 0 reads /COMMAND_0.png and uploadCommand 7 reads /COMMAND_7.png.
	 */
	public int selectCommand = 0;
	/**
	 * These ids chain from selectCommand when the object is built: selectCommand 0, backCommand 1,
	 * startCommand 2 and so on up to uploadCommand 7. Changing the starting value of selectCommand
	 * shifts every id after it.
	 */
	public int backCommand = selectCommand + 1;
	public int startCommand = backCommand + 1;
	public int pauseCommand = startCommand + 1;
	public int buyCommand = pauseCommand + 1;
	public int slot5 = buyCommand + 1;
	public int slot6 = slot5 + 1;
	public int uploadCommand = slot6 + 1;

	/**
	 * Images for the current soft-key commands, reloaded by setCommandIcons and drawn by
	 * drawCommands in the bottom corners.
	 */
	public Image leftCommandImage = null;
	public Image rightCommandImage = null;
	/**
	 * Shared interface pieces from /common.dat. 0 and 1 are the held and normal side arrows, and 2
	 * to 5 and 13 to 16 are button-bar caps and tiles. 6, 7 and 8 are the corner, edge and fill of
	 * frame style 0, and 9 and 10 the corner and edge of style 1. 11 is also drawn alone as a page
	 * arrow, and 12 behind the item slots, the record title and the shop icon.
	 */
	private Image[] icons;
	/**
	 * Selected pause-menu row, 0 to 4, shared by key and touch handling.
	 */
	private int pauseRow = 0;
	/**
	 * Pause-menu labels from /pauseFont.dat. They are loaded when a round is prepared and released
	 * when play ends or is left for the title.
	 */
	private Image[] pauseIcons;

	/**
	 * Splash image for screen 16, loaded by loadLogo and dropped by clearLogo.
	 */
	private Image logoImage;
	private Image aboutImage;
	/**
	 * Selected row on screen 0, kept in 0..3 by handleGameMenuKey. The touch handler reads it for
	 * its select zone.
	 */
	private int gameMenuRow = 0;
	/**
	 * Selected row on prepare screen 9, 0 to 5, one per option row.
	 */
	private int cursorRow = 0;
	private int songIndex = 0;
	/**
	 * Choices on the prepare screen: 0 indexes musicList, 1 is the role (0 or 1), 2 indexes
	 * sceneList, 3 is the mode 0 to 2, and 4 and 5 index itemList, with -1 meaning no item. Slots
	 * 0 and 2 are list positions, not positions in the name tables.
	 */
	private int[] optionChoices = new int[6];
	private boolean paused2 = false;
	/**
	 * Both arrays have six entries, one per entry in optionLabels and in optionChoices. Adding an
	 * option means growing all four together.
	 */
	private int[] choiceLimits = { 2, 3, 10, 3, 11, 11 };
	/**
	 * Read only by applyOption, which compares a row's current limit with this full count to
	 * decide whether to offer a purchase or show a message.
	 */
	private int[] fullChoiceLimits = { 10, 2, 3, 3, 11, 11 };
	private int[] counts = new int[5];
	/**
	 * Graphics.HCENTER (1) plus Graphics.TOP (16), the anchor used for centred labels.
	 */
	public static final int ANCHOR_HCENTER_TOP = 17;
	public static final int COLOR_PRIMARY = 0xCF0B7A;
	public static final int COLOR_SECONDARY = 0xCF0B7A;

	public static final int SLOT_2 = 2;
	public static final int SLOT_3 = 3;
	public static final int SLOT_4 = 4;
	public static final int SLOT_5 = 5;
	public static final int SLOT_6 = 6;
	/**
	 * Screen now shown, -1 before the first transition. Values: 0 game menu, 1 help, 6 options, 7
	 * about, 9 prepare, 10 intro, 11 achievements, 12 records, 13 key setup, 14 shop, 15 purchase
	 * dialog, 16 splash, 17 title, 18 play, 51 pause, 52 to 54 pause help, settings and key setup,
	 * 55 results, 56 loading, 13568890 the opening logo sequence.
	 */
	private int currentScreen = -1;
	/**
	 * These counts must equal the lengths of musicNames and sceneNames. Song j on scene k is row j
	 * * sceneCount + k of songRecords, so song 9 on scene 2 is row 29.
	 */
	private int songCount = 10;
	private int sceneCount = 3;

	private String[] actorNames = { "男主角", "Nữ diễn viên\r\n" };

	/**
	 * Index order is the number used in resource names: scene 1 loads /logo01.png, /scene01.png
	 * and /arrow01.dat. findStageIndex maps names in sceneList back to these numbers.
	 */
	private String[] sceneNames = { "Metro Station", "金色海滩", "Nhà hát đường phố" };

	/**
	 * Index order is the music resource number: song 3 plays /03.mid and reads /03.sce or
	 * /w03.sce. Entries 1 to 9 are the same text as the music rows of catalog, so bought songs
	 * appended to musicList resolve through findMusicIndex.
	 */
	private String[] musicNames = { "beat city", "Catch", "B SoulFunk", "Get Down", "No Space", "party party",
			"who who", "digital soul", "Listen", "new york" };

	/**
	 * Per-round summary filled on entering results. 0 to 3 are the grade counts from statValues,
	 * grade 3 first and misses last. 4 to 7 become 1 when every note of the round fell into that
	 * one count. The whole array is then added into the round's songRecords row.
	 */
	private int[] achievementDelta = new int[9];

	/**
	 * Lists the achievements earned by the last round. When empty, drawResults shows no scrolling
	 * banner.
	 */
	private String achievementMessage = "";
	private int messageScrollX = 0;
	/**
	 * Row of songRecords shown on the records screen, 0..29.
	 */
	private int recordIndex = 0;
	/**
	 * This holds songCount * sceneCount rows, 10 * 3 = 30, each 9 wide. It depends on both fields
	 * being declared above it.
	 */
	private int[][] songRecords = new int[songCount * sceneCount][9];

	/**
	 * Labels for the record columns. drawRecords pairs label i with column i for 0..3 and label i
	 * + 4 with column i + 4.
	 */
	String[] resultLabels = { "hòan hảo", "Good", "Tổng\r\n", "Thất bại", "Tất cả hoàn hảo", "Tất cả tốt", "Tất cả Tổng",
			"Tất cả không thành công", "获得照片" };

	private Vector playlist = new Vector(0, 1);
	/**
	 * Scene image for the current round, loaded by loadScene and set to null when play ends.
	 */
	private Image background;
	/**
	 * Images from /ready.dat. 0 to 4 are the intro frames drawn by drawIntroAnimation, and 5, 6
	 * and 7 are the left piece, repeating tile and right cap used by drawLabelBar.
	 */
	private Image[] readyImages;
	/**
	 * Paint counter for the intro screen, reset to 0 when a round is loaded.
	 */
	private int animFrame;
	/**
	 * Digit strips from /num.dat. drawDigits picks a strip by its last argument and shows one
	 * digit at a time through a clip.
	 */
	private Image[] digitImages;
	/**
	 * Score state: 0 is the displayed score, 1 holds points not yet moved into it by drawScore,
	 * and 2 is only ever reset.
	 */
	private int[] counters = new int[3];
	/**
	 * Per-round counts. 0 to 3 count beat presses graded 3, 2, 1 and 0, and rounds that time out
	 * are also counted in 3. 4 holds the score at the last beat press.
	 */
	private int[] statValues = new int[5];
	/**
	 * Intro image /logoNN.png for the chosen scene.
	 */
	private Image introImage;
	/**
	 * Script table read from the .sce file. queueEvents reads columns 0 to 5 as trigger time in
	 * ms, required grade, action name, actor animation index, x and y, so every row needs at least
	 * six fields.
	 */
	private String[][] songScript;
	/**
	 * Set once queueEvents has queued the table's last row. drawDancer then moves to results when
	 * the dancer is idle with nothing pending.
	 */
	private boolean allEventsQueued = false;
	/**
	 * One popup animation reused for every grade. updateArrows and handleKeyPress set its grade
	 * and position and add this same object to opinionPopups.
	 */
	private ActionAnimation opinionAnim;
	/**
	 * Grade images from /opinion.dat, indexed by grade 0 to 3.
	 */
	private Image[] opinionImages;
	/**
	 * Grade popups being played. drawScore advances each entry and removes it when its sequence
	 * returns to step 0.
	 */
	private Vector opinionPopups = new Vector(0, 1);
	/**
	 * Dancer actions waiting to be played, each a String[8] in the layout of currentAction.
	 * queueEvents fills it, and processPendingActions, a grade-0 press or a timeout empties it.
	 */
	private Vector effectList = new Vector(0, 1);
	/**
	 * Marks for arrow modes 1 to 3 from /arrmode.dat, drawn once per round beside the panel as
	 * arrowModes[mode - 1].
	 */
	private Image[] arrowModes;

	/**
	 * Combo level from 1 to 5. A graded press raises it and a grade-0 press or a timeout lowers
	 * it. queueEvents passes it to startRound as the arrow count, so a longer combo gives longer
	 * rows of arrows.
	 */
	private int multiplier = 1;
	/**
	 * Per-scene arrow images: 0 the panel, 1 drawn at a fixed spot right of the track, 2 the
	 * marker moving with arrowOffset, 3 + direction + 4 * state the arrows, and 19 the overlay
	 * behind a disguised arrow.
	 */
	private Image[] arrowImages;

	/**
	 * One row per arrow of the current round. 0 is the direction (0 up, 1 down, 2 left, 3 right),
	 * 1 the display state, 2 the answer (0 open, 1 correct, 2 wrong) and 3 the mode (0 none, 1
	 * disguised, 2 changing, 3 hidden). It stays null until the first round starts.
	 */
	private int[][] arrowQueue;
	/**
	 * Directions shown instead of the real ones in mode 1. startRound copies arrowQueue into it
	 * and swaps about half of them.
	 */
	private int[][] arrowTargets;

	/**
	 * Beat-marker position 0..29, computed as 30 * elapsedTime / duration. calculateHitGrade
	 * grades a press by it.
	 */
	private int arrowOffset = 0;

	/**
	 * True from startRound until the round is graded or times out. It gates arrow drawing,
	 * updateArrows and beat grading.
	 */
	private boolean roundActive = false;

	/**
	 * Milliseconds spent in the current round, reset by startRound.
	 */
	private int elapsedTime = 0;

	private Random random = new Random();

	/**
	 * Grade 0 to 3 of the last beat press. processPendingActions reads it to choose a dancer
	 * action.
	 */
	private int hitGrade = 0;
	private Player musicPlayer;
	/**
	 * Play time in ms since the round was loaded, advanced by the run loop on screens 10 and 18.
	 */
	private int playClock = 0;
	/**
	 * Value of playClock before the latest frame's step.
	 */
	private int previousTime = 0;

	/**
	 * True while a player is started. playMusic starts a player only when it is false, and
	 * stopMusic clears it.
	 */
	private boolean musicPlaying = false;

	private boolean soundOn = true;
	private boolean vibrateOn = true;
	/**
	 * Volume in steps of 33 (33, 66, 99). The option screens show soundVolume / 33 bars, and
	 * applyVolume writes back whatever level the control accepts.
	 */
	private byte soundVolume = 33;
	private Image[] optionIcons;
	/**
	 * Selected row 0..3, shared by options screen 6 and pause settings screen 53.
	 */
	private int optionCursor = 0;

	/**
	 * True while a key-setup screen waits for the next key to bind to keyCursor.
	 */
	private boolean awaitingKey = false;

	/**
	 * Selected binding 0..6 on the key-setup screens.
	 */
	private int keyCursor = 0;

	/**
	 * Bindings in keyLabels order: up, down, left, right, beat, item 1, item 2. The defaults are
	 * the character codes of number keys 2, 8, 4, 6, 5, 7 and 9, and 999 marks a binding freed by
	 * assignKey.
	 */
	private int[] keyCodes = { 50, 56, 52, 54, 53, 55, 57 };
	/**
	 * Copied over keyCodes by the star-key resets and by the reset zone in pointerPressed.
	 */
	private int[] defaultKeyCodes = { 50, 56, 52, 54, 53, 55, 57 };
	/**
	 * Five dancer animations for the chosen role. Index 0 is the idle one, since actorId stays 0.
	 */
	private ActionAnimation[] actorAnimations;
	/**
	 * Action being drawn, as eight strings: 0 and 1 from the script row, 2 the action name, 3 the
	 * animation index, 4 and 5 x and y, 6 the current step and 7 the ticks left on that step.
	 * drawDancer parses them every frame.
	 */
	private String[] currentAction = new String[8];
	/**
	 * Idle action built by loadActors. It is copied into currentAction whenever an action ends or
	 * no queued action qualifies.
	 */
	private String[] idleAction = new String[8];
	/**
	 * Animation index of the idle action. drawDancer tells idle from scripted actions by comparing
	 * with it.
	 */
	private int actorId = 0;
	/**
	 * Length of one arrow round in ms. queueEvents also queues each row this much before its
	 * trigger time.
	 */
	private int duration = 3000;
	private int[] actionCounts = new int[5];

	/**
	 * Label images from /titleFont.dat, used for the title entries through mapIconIndex and for
	 * the four game-menu rows at indices 5 to 8.
	 */
	private Image[] buttonImages;
	private Image titleBackground;
	/**
	 * Animated background shared by the prepare, pause, achievement, record, shop and loading
	 * screens.
	 */
	private ActionAnimation titleBackAnim;
	/**
	 * Title animation with two sequences, drawn at (20, 186) and (205, 224) on the title and
	 * game-menu screens.
	 */
	private ActionAnimation menuAnim;
	/**
	 * One entry per sequence of menuAnim: [s][0] is the ticks left on the current step and [s][1]
	 * the step index.
	 */
	private int[][] menuAnimSteps = new int[2][2];
	/**
	 * Help text, where "/n" marks a line break for parseText, which also wraps every 11
	 * characters.
	 */
	private String helpText = "欢迎您下载劲舞团试玩版本，您可以先体验10分钟游戏，再根据您的意愿是否激活，激活游戏后，将会获得更华丽更完善的劲舞体验。未激活的游戏，部分功能将默认关闭，敬请谅解。/n操作说明:/n方向键上下左右分别对应游戏中上下左右四个方向箭头。/n数字键初始功能如下/n2键:方向上/n4键:方向左/n6键:方向右/n8键:方向下/n5键:节拍键/n7键:道具1键/n9键:道具2键/n按键可自行设定。/n玩法说明:/n游戏玩法和网络版一样，在动作条出来之后，玩家根据提示的方向键速度选择，然后等待节拍移动到节拍点，按下节拍键，则就算完成一段舞蹈。根据玩家按键准确以及节拍掌握获取分数。/n商城说明:/n游戏中的进一步内容需要玩家在商城中用勋章购买,包括新场景、新乐曲等等。/n按键设置说明:/n按确定键来修改游戏中按键，箭头方向始终会跟手机方向键对应。/n简单模式:/n难度较低,适合初级玩家使用。/n普通模式:/n难度适中,适合中级玩家使用。/n挑战模式:/n难度较高,按键会出现各种变化,玩家可以在商城中购买道具来适当减轻难度,已购买的道具能在游戏准备界面中选择。/n重要提醒:/n道具只能在挑战模式中使用。";
	/**
	 * Help page shown on screens 1 and 52. It is not reset between visits.
	 */
	private int pageIndex = 0;
	private int titleEntry = 0;
	/**
	 * Set by the help draw methods when more lines follow the current page. handlePauseHelpKey
	 * pages forward only while it is true.
	 */
	private boolean hasNextPage = false;
	/**
	 * Images from /success.dat. drawAchievements reads only the height of entry 0.
	 */
	private Image[] headerImages;
	/**
	 * Achievement page, three rows a page. handleAchievementsKey keeps it in 0..5 for the 18 rows.
	 */
	private int achievementPage = 0;
	/**
	 * One row per achievement: column 0 is "1" once earned, 2 is the title and 3 the description.
	 * Row i is tested by case i of checkAchievements and saved as byte i of record 3, so rows must
	 * not be reordered.
	 */
	private String[][] achievements = {
			{ "0", "0", "bắt đầu ốtt", "Bất kỳ một nhận được một bài hát hoàn hảo", "1" },
			{ "0", "0", "Strong bảo hiểm", "Tất giành được ít nhất là tất cả các bài hát là một hoàn hảo\r\n", "1" },
			{ "0", "0", "Tôi chỉ mới bắt đầu", "Tất cả các địa điểm đã giành được bất kỳ một bài hát hoàn hảo",
					"1" },
			{ "0", "3", "这很简单", "Đã có được trong trò chơi hoàn hảo 50", "1" },
			{ "0", "3", "Tôi yêu hoàn hảo", "Trong trò chơi hoàn hảo 100 lần", "2" },
			{ "0", "0", "Perfect Daren", "Bất kỳ bài hát của tất cả các nhịp đập tất cả hoàn hảo", "1" },
			{ "0", "0", "Cao sức mạnh để chơi", "Tất cả các bài hát đã giành được tất cả hoàn hảo", "2" },
			{ "0", "0", "Không giới hạn không gian", "Trong tất cả các trang web đã truy cập bất cứ bài hát một sự hoàn hảo cả",
					"2" },
			{ "0", "0", "Perfect bảo hiểm", "Trong tất cả các trang web đã giành được tất cả mọi hoàn thiện bài hát\r\n",
					"4" },
			{ "0", "1", "Không dễ dàng", "Trong bài hát bất kỳ của tất cả các chuyên tốt", "1" },
			{ "0", "1", "Tôi đang cố tình", "Nhận được tất cả các bài hát trong nhịp một bài tốt\r\n", "2" },
			{ "0", "1", "Khiếm khuyết trang web", "Tất cả các địa điểm đã giành được tất cả các bài hát tốt\r\n", "2" },
			{ "0", "1", "缺陷的美", "Tất cả các địa điểm có thể truy cập vào tất cả các bài hát đều tốt", "4" },
			{ "0", "2", "Tôi đã rất tốt", "Trong bất kỳ bài hát của tất cả các chuyên nói chung", "1" },
			{ "0", "2", "Có như vậy", "Nhận được tất cả các bài hát nói chung tất cả các đánh\r\n", "2" },
			{ "0", "2", "Đất trung lập", "Bất kỳ bài hát ở tất cả các địa điểm đã giành được tất cả các chung", "2" },
			{ "0", "2", "Tôi rất vừa phải", "Tất cả các địa điểm có thể truy cập vào tất cả các bài hát thường", "4" },
			{ "0", "4", "突破高峰", "Bất kỳ một điểm số của hơn 1 triệu bài hát\r\n", "5" } };
	/**
	 * Shop currency, saved as four big-endian bytes in record 5. Pay items 1 and 3 add to it and
	 * purchases subtract the price.
	 */
	private int medals = 0;
	/**
	 * The back buffer is sized from screenWidth and screenHeight when the object is built, so
	 * those two fields must stay declared above it. Changing them later does not resize the
	 * buffer.
	 */
	private Image backBuffer = Image.createImage(screenWidth, screenHeight);
	/**
	 * Graphics of backBuffer. paint draws every screen except the logo sequence into it and copies
	 * the result out with one drawImage.
	 */
	private Graphics backGraphics = backBuffer.getGraphics();

	private int pageStep2 = 0;

	/**
	 * Owning MIDlet, used for the Display and for destroyApp when the exit entry is chosen.
	 */
	Midlet midlet = null;

	/**
	 * Results labels from /gameEnd.dat. drawResults draws one row per image with the statValues
	 * entry of the same index, so there must be no more than five images.
	 */
	private Image[] endingImages;
	/**
	 * Shop labels: 0 is drawn above the price and 1 beside the medal balance.
	 */
	private Image[] shopImages;
	/**
	 * Images from /icon.dat, indexed by catalog column 0. Entry 0 marks an owned row, and entries
	 * 12 and 13 are drawn beside the two item slots on the play screen.
	 */
	private Image[] iconImages;
	/**
	 * Animation drawn at (50, 277) on the shop screen.
	 */
	private ActionAnimation honorAnim;
	/**
	 * Names unlocked per category, in unlock order. Selections in optionChoices are positions in
	 * these lists, and containsEntry keeps duplicates out.
	 */
	private Vector itemList = new Vector(0, 1);
	private Vector musicList = new Vector(0, 1);
	private Vector roleList = new Vector(0, 1);
	private Vector sceneList = new Vector(0, 1);
	/**
	 * Display of the MIDlet, used to show this canvas and to vibrate.
	 */
	Display display;
	/**
	 * Every row holds five indices in 0..8 and starts with 0, so each one fits a nine-wide row
	 * such as those in songRecords.
	 */
	private int[][] chordMasks = { { 0, 2, 4, 6, 8 }, { 0, 2, 4, 5, 7 }, { 0, 2, 3, 5, 6 },
			{ 0, 1, 2, 3, 4 }, { 0, 1, 2, 6, 7 }, { 0, 1, 3, 5, 7 }, { 0, 1, 3, 6, 8 }, { 0, 5, 6, 7, 8 },
			{ 0, 3, 4, 5, 8 }, { 0, 1, 4, 7, 8 } };

	/**
	 * The two images of the opening logo sequence, loaded on the first draw and set to null when
	 * the sequence ends.
	 */
	public Image[] logoImages = null;

	/**
	 * Time the logo sequence started, or -1 before its first draw.
	 */
	public long lastTickTime = -1;

	private int sceneId = 0;
	/**
	 * Set after keyPressed dispatches and cleared by keyReleased. Each release handler therefore
	 * runs at most once per press, and a release whose press went elsewhere is ignored.
	 */
	public boolean keyHandled = false;

	long startTime = 0;
	long lastFrameTime = 0;

	/**
	 * 11 frames a second gives frameDelay 1000 / 11 = 90 ms with integer division. run starts a
	 * frame once more than 90 ms have passed since the previous one.
	 */
	long frameRate = 11;
	long frameDelay = 1000 / frameRate;
	long elapsedMs = 0;
	/**
	 * Milliseconds between the last two frames. The play clock and the round timer advance by it,
	 * so timing follows real time rather than the frame count.
	 */
	long elapsed = 0;
	/**
	 * Frame counter that wraps from 99 back to 0. It drives the key-prompt blink, the splash
	 * length and the results exit check, and is not reset when screens change.
	 */
	int blinkTick = 0;
	/**
	 * Message of the last exception caught while starting or resuming music.
	 */
	String statusText = "";
	/**
	 * Media time in microseconds, saved by stopMusic and restored by resumeMusic.
	 */
	long musicPosition = 0;
	/**
	 * Store opened by openRecordStore and used by the record helpers until closeRecordStore.
	 */
	RecordStore recordStore;

	/**
	 * Prefixes of the six prepare rows. drawPrepare appends optionText(i) to each.
	 */
	private String[] optionLabels = { "Chào mừng các bạn bài hát -", "giới tính", "Scene -", "模式-", "道具1-",
			"道具2-" };
	/**
	 * Mode names, indexed by optionChoices[3].
	 */
	private String[] difficultyNames = { "简单", "普通", "挑战" };
	/**
	 * Start of the current play-time measurement in ms, or -1 when none is running. resumeTimer
	 * folds it into lastActiveTime.
	 */
	long gameStartTime = -1;
	/**
	 * True while play time is limited. handlePrepareKey asks for pay item 2 once lastActiveTime
	 * reaches 600000 ms, and onPayCompleted(2) clears the flag. While it is true, the shop stays
	 * closed and applyOption shows only the time message.
	 */
	public boolean fullVersion = true;
	/**
	 * Total measured play time in ms, saved with the flag in records 36 and 37.
	 */
	public long lastActiveTime = 0;
	/**
	 * Lines produced by parseText and read back by getTextLines. Callers clear it with clearText.
	 */
	public Vector messageList = new Vector(0, 1);

	/**
	 * Scene logos for the records screen, indexed by scene number.
	 */
	private Image[] sceneLogos;

	/**
	 * Names of the seven bindings, in keyCodes order.
	 */
	private String[] keyLabels = { "箭头上", "箭头下", "箭头左", "箭头右", "节拍确定", "Sử dụng khoản 1", "Sử dụng khoản 2" };
	/**
	 * Table from key code to label. getKeyCodeName searches it, and assignKey binds only keys
	 * found here, so direction keys and soft keys cannot be bound.
	 */
	private String[][] keyNames = { { "55", "数字键7" }, { "57", "数字键9" }, { "42", "*键" }, { "35", "#键" },
			{ "-5", "nút giữa" }, { "48", "数字键0" }, { "49", "数字键1" }, { "50", "数字键2" }, { "51", "数字键3" },
			{ "52", "数字键4" }, { "53", "数字键5" }, { "54", "数字键6" }, { "56", "数字键8" } };

	private Image[] menuIconsUnused;
	/**
	 * Shop catalog, one row per entry: 0 the icon index into iconImages, 1 the name stored in the
	 * unlock lists, 2 the category, 3 the description, 4 the price in medals, 5 "1" once owned.
	 * Column 5 is saved byte by byte in record 4, and onPayCompleted and the shop navigation use
	 * fixed row numbers, so rows must keep their order.
	 */
	private String[][] catalog = {{"10", "\u95ea\u5149\u5f39", "item",
			"S\u1eed d\u1ee5ng c\u00e1c ph\u00edm m\u0169i t\u00ean ngay l\u1eadp t\u1ee9c sau khi hi\u1ec3n th\u1ecb \u0111\u00fang, ch\u1ec9 c\u00f3 hi\u1ec7u l\u1ef1c v\u00e0o m\u0169i t\u00ean bi\u1ebfn m\u1ea5t.",
			"1", "0"},
			{"7", "\u900f\u89c6\u773c\u955c", "item",
			"S\u1eed d\u1ee5ng c\u00e1c ph\u00edm m\u0169i t\u00ean b\u00ean ph\u1ea3i ngay l\u1eadp t\u1ee9c sau bu\u1ed5i di\u1ec5n, ch\u1ec9 \u0111\u1ec3 \u0111\u1ea3o ng\u01b0\u1ee3c c\u00e1c ph\u00edm.",
			"1", "0"},
			{"9", "Keo c\u1ed1 \u0111\u1ecbnh\r\n", "item",
			"S\u1eed d\u1ee5ng c\u00e1c ph\u00edm m\u0169i t\u00ean b\u00ean ph\u1ea3i ngay l\u1eadp t\u1ee9c sau khi hi\u1ec3n th\u1ecb, ch\u1ec9 c\u00f3 nh\u1eefng thay \u0111\u1ed5i arrow hi\u1ec7u qu\u1ea3.\r\n",
			"1", "0"},
			{"6", "Perfect Charm", "item",
			"Kh\u00f4ng s\u1eed d\u1ee5ng tr\u01b0\u1edbc khi k\u1ebft th\u00fac \u0111\u00e1nh b\u1ea1i sau m\u1ed9t v\u00e0i l\u1ea7n, cho d\u00f9 l\u1ed7i s\u1ebd \u0111\u01b0\u1ee3c ho\u00e0n h\u1ea3o.",
			"1", "0"},
			{"8", "L\u01b0u Charm", "item",
			"\u4f7f\u7528\u540e\u80fd\u907f\u514d\u4f60\u8fd9\u4e00\u8f6e\u7684\u4e00\u6b21\u5931\u8bef\u3002\u4f46\u5fc5\u987b\u5728\u51fa\u9519\u524d\u4f7f\u7528\u3002",
			"1", "0"}, {"3", "Catch", "music", "M\u1ed9t b\u00e0i h\u00e1t m\u1edbi.", "2", "0"},
			{"3", "B SoulFunk", "music", "M\u1ed9t b\u00e0i h\u00e1t m\u1edbi.", "2", "0"},
			{"3", "Get Down", "music", "M\u1ed9t b\u00e0i h\u00e1t m\u1edbi.", "2", "0"},
			{"3", "No Space", "music", "M\u1ed9t b\u00e0i h\u00e1t m\u1edbi.", "2", "0"},
			{"3", "party party", "music", "M\u1ed9t b\u00e0i h\u00e1t m\u1edbi.", "2", "0"},
			{"3", "who who", "music", "M\u1ed9t b\u00e0i h\u00e1t m\u1edbi.", "2", "0"},
			{"3", "digital soul", "music", "M\u1ed9t b\u00e0i h\u00e1t m\u1edbi.", "2", "0"},
			{"3", "Listen", "music", "M\u1ed9t b\u00e0i h\u00e1t m\u1edbi.", "2", "0"},
			{"3", "new york", "music", "M\u1ed9t b\u00e0i h\u00e1t m\u1edbi.", "2", "0"},
			{"4", "N\u1eef di\u1ec5n vi\u00ean\r\n", "role",
			"C\u00f3 m\u1ed9t \u0111i\u1ec7u nh\u1ea3y ho\u00e0n to\u00e0n kh\u00e1c nhau, \u0111\u1ec3 mang l\u1ea1i cho b\u1ea1n c\u1ea3m gi\u00e1c kh\u00e1c nhau.",
			"4", "0"},
			{"1", "\u91d1\u8272\u6d77\u6ee9", "scene",
			"Ho\u00e0ng h\u00f4n d\u1ea7n d\u1ea7n th\u1ea3, g\u1ed7 giai \u0111o\u1ea1n, c\u00f3 th\u1ec3 kh\u01a1i d\u1eady ni\u1ec1m \u0111am m\u00ea c\u1ee7a khi\u00eau v\u0169 ph\u1ea3i kh\u00f4ng?",
			"2", "0"},
			{"1", "Nh\u00e0 h\u00e1t \u0111\u01b0\u1eddng ph\u1ed1", "scene",
			"C\u1eeda nh\u00e0 h\u00e1t, neon nh\u1ea5p nh\u00e1y, kh\u00e1n gi\u1ea3 kh\u00f4ng th\u1ec3 ch\u1edd \u0111\u1ee3i cho tr\u00ecnh di\u1ec5n c\u1ee7a b\u1ea1n.",
			"2", "0"}};
	private int comboCount = 0;
	private int comboTimer = 0;
	/**
	 * Set by the Perfect Charm item. The next beat press is graded 3 whatever its timing.
	 */
	public boolean autoHit = false;
	/**
	 * Set by the other charm item. The next wrong arrow press counts as correct.
	 */
	public boolean autoCorrect = false;
	/**
	 * Loading progress 0 to 100 in steps of 5. drawLoading draws the bar from it, and
	 * advanceTransition keys each step to one value.
	 */
	public int loadProgress = 0;
	public boolean loading = false;
	/**
	 * Target screen of a transition in progress, or -1.
	 */
	public int pendingState = -1;
	/**
	 * Screen a loading transition started from, so advanceTransition can run that screen's
	 * cleanup.
	 */
	public int previousScreen = -1;
	public static final int DEFAULT_STEP = 10;
	/**
	 * Catalog row shown in the shop. Navigation visits only rows 0 to 4 and 16.
	 */
	private int shopRow = 0;
	private int messageNum = 1;
	/**
	 * Callback for a completed pay command. 0 unlocks all music, 1 unlocks roles and adds a medal,
	 * 2 ends the time limit and unlocks two songs and a scene, and 3 adds two medals. Each case
	 * saves the records it changed.
	 */
	public void onPayCompleted(int cmd) {
		switch (cmd) {
			case 0 -> {
				unlockCategory("music");
				saveRecord("ITEM");
			}
			case 1 -> {
				// unlockCategory rebuilds choiceLimits through updateSelectionLimits right after
				// this, so the mode limit ends up as whatever checkPayItem(1) reports.
				choiceLimits[3] = 3;
				unlockCategory("role");
				medals++;
				saveRecord("SUCCESS");
			}

			case 2 -> {
				// Activation: the trial ends only once pay item 2 has completed.
				fullVersion = false;
				// Saves the cleared flag at record 36 together with the current play time. If the
				// player is still on the prepare screen, the requested round then starts at once.
				saveRecord("TIME");
				if (currentScreen == 9) {
					gotoState(10);
				}
				// Rows 6 and 7 are two songs and row 15 is a scene. They are marked owned and
				// their names appended directly to the unlock lists.
				catalog[6][5] = "1";
				catalog[7][5] = "1";
				catalog[15][5] = "1";

				sceneList.addElement(catalog[15][1]);
				musicList.addElement(catalog[6][1]);
				musicList.addElement(catalog[7][1]);
				saveRecord("ITEM");
			}
			case 3 -> {
				medals += 2;
				saveRecord("SUCCESS");
			}
		}

	}

	/**
	 * A failed activation returns to the title through the loading screen.
	 */
	public void onPayFailed(int cmd) {
		switch (cmd) {
			case 2 -> gotoState(17);
		}
	}

	/**
	 * Marks every catalog row of the given category as owned and appends the names not yet in the
	 * matching list. It then recomputes the option limits and saves record 4. An unknown category
	 * changes no row but still recomputes and saves.
	 */
	private void unlockCategory(String type) {
		for (int i = 0; i < catalog.length; i++) {
			if (catalog[i][2].compareTo(type) == 0) {
				catalog[i][5] = "1";
				if (catalog[i][5].compareTo("1") == 0 && catalog[i][2].compareTo("item") == 0) {
					if (!containsEntry(itemList, i)) {

						itemList.addElement(catalog[i][1]);
					}
				} else if (catalog[i][5].compareTo("1") == 0 && catalog[i][2].compareTo("music") == 0) {
					if (!containsEntry(musicList, i)) {

						musicList.addElement(catalog[i][1]);
					}
				} else if (catalog[i][5].compareTo("1") == 0 && catalog[i][2].compareTo("role") == 0) {
					if (!containsEntry(roleList, i)) {
						roleList.addElement(catalog[i][1]);
					}
				} else if (catalog[i][5].compareTo("1") == 0 && catalog[i][2].compareTo("scene") == 0) {
					if (!containsEntry(sceneList, i)) {
						sceneList.addElement(catalog[i][1]);
					}
				}
			}
		}

		updateSelectionLimits();
		saveRecord("ITEM");
	}

	/**
	 * True when any element of v equals the name in catalog column 1 of the given row. The index
	 * is a catalog row, not a list position.
	 */
	public boolean containsEntry(Vector v, int index) {
		int count = v.size();
		boolean has = false;
		for (int i = 0; i < count; i++) {
			if (((String) v.elementAt(i)).compareTo(catalog[index][1]) == 0)
				return true;
		}
		// Reached only when nothing matched, so an empty vector gives false.
		return has;
	}

	/**
	 * Shows this canvas on the MIDlet's display before initGame starts the frame thread.
	 */
	GameScreen(Midlet midlet) {
		this.midlet = midlet;
		display = Display.getDisplay(this.midlet);
		display.setCurrent(this);

		// Replaces the width measured from the font with a fixed 8 * 3 = 24 pixels.
		goodTextWidth = 8 * 3;
		initGame();

	}

	private void initGame() {
		// Full-screen mode and the superclass setup come first, so the canvas size and soft keys
		// are known before any screen is drawn.
		this.setFullScreenMode(true);
		this.initialize(midlet, Display.getDisplay(midlet), screenWidth, screenHeight, KEY_SOFT_LEFT, KEY_SOFT_RIGHT);

		// thread.start at the end of this method begins the frame loop only after icons and
		// buttonImages are loaded, since most screens read them on their first paint.
		thread = new Thread(this);

		// Entering this state starts the logo sequence. Case 17 later checks currentScreen against
		// the same value to load title resources only once.
		gotoState(13568890);
		// The array is new, so this only writes zeros. The saved values arrive from the record
		// store when loadData runs during the first title load.
		for (int i = 0; i < songRecords.length; i++) {
			for (int j = 0; j < songRecords[i].length; j++) {
				songRecords[i][j] = 0;
			}
		}
		for (int i = 0; i < optionChoices.length; i++) {
			optionChoices[i] = 0;
		}
		// -1 in the item slots means no item is chosen.
		optionChoices[5] = -1;
		optionChoices[4] = -1;

		// The lists are still empty, so each check is false and the first two songs, the first
		// role and the first scene are always added. loadData later appends the owned catalog
		// rows.
		if (!containsEntry(musicList, 0)) {
			musicList.addElement(musicNames[0]);
		}
		if (!containsEntry(musicList, 1)) {
			musicList.addElement(musicNames[1]);
		}
		if (!containsEntry(roleList, 0)) {
			roleList.addElement(actorNames[0]);
		}
		if (!containsEntry(sceneList, 0)) {
			sceneList.addElement(sceneNames[0]);
		}
		// Loaded before the thread starts, because drawButtonBar, drawFrame and the title read
		// icons on their first paint.
		icons = resourceLoader.loadImages("/common.dat");
		titleBackAnim = new ActionAnimation("titleBack");
		buttonImages = resourceLoader.loadImages("/titleFont.dat");
		thread.start();
	}

	/**
	 * Records the two command ids and loads their images. A missing image is ignored and the
	 * previous image stays in place. NO_COMMAND skips the load but keeps the old image, since
	 * drawCommands checks the id and not the image.
	 */
	public void setCommandIcons(int left, int right) {

		leftCommand = left;
		rightCommand = right;

		try {
			if (leftCommand != NO_COMMAND) {
				leftCommandImage = Image.createImage("/COMMAND_" + leftCommand + ".png");
			}

			if (rightCommand != NO_COMMAND) {
				rightCommandImage = Image.createImage("/COMMAND_" + rightCommand + ".png");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Draws the left command image 1 px from the left edge and the right one 1 px from the right
	 * edge, both resting on the bottom edge. paint calls it after copying the back buffer, so the
	 * icons sit on top of every screen.
	 */
	public void drawCommands(Graphics g) {

		if (leftCommand != NO_COMMAND) {
			g.drawImage(leftCommandImage, 1, screenHeight - leftCommandImage.getHeight(), 0);
		}

		if (rightCommand != NO_COMMAND) {
			g.drawImage(rightCommandImage, screenWidth - rightCommandImage.getWidth() - 1, screenHeight - rightCommandImage.getHeight(), 0);
		}
	}

	/**
	 * Switches screens at once. Each case reads currentScreen, which still holds the screen being
	 * left, to decide what to save, free or reload, then sets its own soft-key icons. gotoState
	 * sends 10 and 17 through the loading screen instead, where advanceTransition repeats these
	 * cases in steps.
	 */
	public void changeState(int newState) {
		// Clears both soft keys first, so a case that sets none leaves the screen without command
		// icons.
		setCommandIcons(NO_COMMAND, NO_COMMAND);
		switch (newState) {
			case 0: {
				// Leaving the shop saves achievements and medals (records 3 and 5) and owned rows
				// (record 4).
				if (currentScreen == 14) {
					saveRecord("SUCCESS");
					saveRecord("ITEM");
				}

				// Leaving results frees the play images and saves the per-song records and the
				// achievement flags.
				if (currentScreen == 55) {
					background = null;
					arrowImages = null;
					arrowModes = null;
					actorAnimations = null;
					iconImages = null;
					saveRecord("LOG");
					saveRecord("SUCCESS");
				}

				// Coming from the title, results or prepare screen, this reloads the menu images,
				// logos, shop images and icons that those screens released.
				if (currentScreen == 17 || currentScreen == 55 || currentScreen == 9) {

					releaseImages();
					try {
						aboutImage = Image.createImage("/about.png");
						titleBackground = Image.createImage("/titleBack.png");
						menuAnim = new ActionAnimation("peach");

						// Each sequence starts at step 0 with the full duration of that step.
						menuAnimSteps[0][0] = menuAnim.getFrameDuration(0, 0);
						menuAnimSteps[0][1] = 0;
						menuAnimSteps[1][0] = menuAnim.getFrameDuration(1, 0);
						menuAnimSteps[1][1] = 0;
					} catch (Exception e) {
						System.out.println("loadTitle = " + e);
					}
					loadResources();
					loadLogos();

					honorAnim = new ActionAnimation("honor");
					shopImages = resourceLoader.loadImages("/shop.dat");

					iconImages = resourceLoader.loadImages("/icon.dat");
				}
				// Limits are recomputed because purchases may have grown the unlock lists.
				updateSelectionLimits();
				recordIndex = 0;
				setCommandIcons(selectCommand, backCommand);
				break;
			}

			case 1: {
				// Splits the help text into 11-character lines in messageList. Leaving for the
				// title clears them.
				parseText(helpText, 11);
				setCommandIcons(NO_COMMAND, backCommand);
				break;
			}
			case 6:
			case 7:
			case 11:
			case 12:
			case 13:
			case 52:
			case 53:
			case 54: {
				setCommandIcons(NO_COMMAND, backCommand);

				break;
			}

			case 9: {
				// Each visit starts from defaults: first song, first role, first scene, mode 0 and
				// both item slots empty.
				for (int i = 0; i < optionChoices.length; i++) {
					optionChoices[i] = 0;
				}
				optionChoices[5] = -1;
				optionChoices[4] = -1;

				// Frees the menu images. The prepare screen draws only the animated background,
				// icons and text.
				sceneLogos = null;
				honorAnim = null;
				shopImages = null;
				iconImages = null;
				headerImages = null;

				releaseImages();
				setCommandIcons(startCommand, backCommand);
				break;
			}

			case 10:
			{
				// optionChoices[0] and optionChoices[2] index the unlocked musicList and sceneList, not
				// the full name tables. They are mapped back to catalog positions here.
				int sceneIndex = findStageIndex((String) sceneList.elementAt(optionChoices[2]));
				int musicIndex = findMusicIndex((String) musicList.elementAt(optionChoices[0]));

				// Scene first, then script, then actors. loadActors reads songScript, and
				// loadScene resets the round statistics.
				loadScene(sceneIndex);
				loadScript(musicIndex);

				// loadActors reads optionChoices[1] directly and ignores its argument. It also reads
				// songScript, so loadScript must run first.
				loadActors(optionChoices[1]);

				// The score display and the pending points start from zero for each round.
				counters[0] = 0;
				counters[1] = 0;
				counters[2] = 0;

				// Grade popups, pause labels and icons are loaded here and released when the round
				// ends.
				opinionAnim = new ActionAnimation("opinion");
				opinionImages = resourceLoader.loadImages("/opinion.dat");

				pauseIcons = resourceLoader.loadImages("/pauseFont.dat");
				iconImages = resourceLoader.loadImages("/icon.dat");
				animFrame = 0;

				// playClock restarts at 0, so script rows are queued relative to the moment the
				// intro begins.
				playClock = 0;

				// The music index is recomputed from optionChoices[0], so it always matches musicIndex
				// above.
				playMusic(findMusicIndex((String) musicList.elementAt(optionChoices[0])), 1);

				break;
			}

			// Loads the splash image. drawSplash moves on to the title once blinkTick reaches 60.
			case 16: {
				loadLogo();
				break;
			}

			case 17: {

				// When coming from the opening logo sequence, the first title visit also loads the
				// digits, the saved data and the option icons.
				if (currentScreen == 13568890) {
					clearLogo();

					try {
						aboutImage = Image.createImage("/about.png");
						titleBackground = Image.createImage("/titleBack.png");
						menuAnim = new ActionAnimation("peach");

						menuAnimSteps[0][0] = menuAnim.getFrameDuration(0, 0);
						menuAnimSteps[0][1] = 0;
						menuAnimSteps[1][0] = menuAnim.getFrameDuration(1, 0);
						menuAnimSteps[1][1] = 0;
					} catch (Exception e) {
						System.out.println("loadTitle = " + e);
					}
					loadNumbers();
					loadData();
					loadOptionIcons();
				}

				// Leaving options saves the sound settings (record 1) and the key bindings (record
				// 2).
				if (currentScreen == 6) {
					saveRecord("SET");
					saveRecord("KEY");
				}

				int prev = currentScreen;
				// Leaving help drops the parsed lines, so the next parseText starts from an empty
				// list.
				if (currentScreen == 1) {
					clearText();
				}
				// Leaving the pause menu abandons the round: play images and popups are freed and
				// the title images reloaded.
				if (currentScreen == 51) {

					background = null;

					arrowImages = null;
					arrowModes = null;
					actorAnimations = null;
					opinionPopups.removeAllElements();
					opinionAnim = null;

					opinionImages = null;
					pauseIcons = null;

					try {
						aboutImage = Image.createImage("/about.png");
						titleBackground = Image.createImage("/titleBack.png");
						menuAnim = new ActionAnimation("peach");

						menuAnimSteps[0][0] = menuAnim.getFrameDuration(0, 0);
						menuAnimSteps[0][1] = 0;
						menuAnimSteps[1][0] = menuAnim.getFrameDuration(1, 0);
						menuAnimSteps[1][1] = 0;
					} catch (Exception e) {
						System.out.println("loadTitle = " + e);
					}
				}

				// Starts tune 99 with a loop count of 255 as the title music.
				playMusic(99, 255);
				break;
			}

			case 18:
				// Intro images are no longer needed once play begins, and only the pause soft key
				// is shown.
				readyImages = null;
				introImage = null;
				setCommandIcons(pauseCommand, NO_COMMAND);
				break;

			case 51: {
				int prev = currentScreen;
				// Leaving pause settings saves the bindings and the sound settings.
				if (currentScreen == 53) {
					saveRecord("KEY");
					saveRecord("SET");
				}
				// Entering pause stops the music. stopMusic records the position so resumeMusic
				// can continue from it.
				stopMusic();
				break;
			}

			case 55: {

				// Frees round-only resources before the results images are loaded.
				opinionPopups.removeAllElements();
				opinionAnim = null;
				opinionImages = null;
				pauseIcons = null;

				messageScrollX = 0;
				// Results are only accumulated when option 3 is nonzero; otherwise the round
				// leaves songRecords untouched.
				if (optionChoices[3] != 0) {
					// statValues holds grade-3 hits in 0 down to misses in 3, so flags 4 to 7 mark
					// a round made of only one grade.
					achievementDelta[0] = statValues[0];
					achievementDelta[1] = statValues[1];
					achievementDelta[2] = statValues[2];
					achievementDelta[3] = statValues[3];

					// List positions are turned back into name-table numbers, which index
					// songRecords.
					int musicindx = findMusicIndex((String) musicList.elementAt(optionChoices[0]));
					int chanel = findStageIndex((String) sceneList.elementAt(optionChoices[2]));

					// flags 4..7 mark rounds where every note fell into one grade
					int allctnote = achievementDelta[0] + achievementDelta[1] + achievementDelta[2] + achievementDelta[3];
					// When no note was graded, the total is 0 and all four flags are set.
					if (achievementDelta[0] == allctnote)
						achievementDelta[4] = 1;

					if (achievementDelta[1] == allctnote)
						achievementDelta[5] = 1;

					if (achievementDelta[2] == allctnote)
						achievementDelta[6] = 1;

					if (achievementDelta[3] == allctnote)
						achievementDelta[7] = 1;

					// Each pass of the loop below adds one achievement title, so the message lists
					// every one earned by this round.
					achievementMessage = "";
					// Same layout as the songRecords declaration: music 2 on scene 1 gives 2 * 3 + 1 = 7.
					// Both indices must be below their counts or the row overflows into another
					// combination.
					int indxs = musicindx * sceneCount + chanel;
					for (int i = 0; i < achievementDelta.length; i++) {
						// Deltas are added into songRecords rather than stored, so flags 4..7 count
						// how many uniform rounds were played, not whether one occurred.
						songRecords[indxs][i] += achievementDelta[i];
					}

					int indx2 = -1;
					// checkAchievements marks one newly met achievement per call and skips earned
					// ones. Repeated calls therefore return each new one once and then -1.
					while ((indx2 = checkAchievements()) != -1) {
						String string = achievements[indx2][2];
						String string2 = achievements[indx2][4];
						System.out.println("\u83b7\u5f97\u4e00\u4e2a\u65b0\u6210\u5c31 = " + indx2);
						// The leading label is added when the message is still empty or equals one
						// fixed text. Otherwise the title is appended in angle brackets.
						if (achievementMessage.compareTo("") == 0 || achievementMessage.compareTo("\u83b7\u5f97\u4e00\u5f20\u7167\u7247 ") == 0) {
							achievementMessage += "\u83b7\u5f97\u6210\u5c31<" + string + ">";
						} else {
							achievementMessage += "<" + string + ">";
						}
					}
				}

				// Loaded after the records are updated. drawResults pairs each image with a
				// statValues entry.
				endingImages = resourceLoader.loadImages("/gameEnd.dat");

				// The song stops on the results screen, where upload and back are the soft keys.
				stopMusic();
				setCommandIcons(uploadCommand, backCommand);
				break;
			}

		}
		// currentScreen is updated only after the switch, so every case above sees the state being
		// left. Reordering this breaks the transition-specific cleanup and saves.
		currentScreen = newState;
	}

	/**
	 * Loads everything tied to the scene number and resets the round statistics. Numbers below 10
	 * are padded, so scene 1 reads /logo01.png and /scene01.png. Any missing image ends the method
	 * early and skips the resets.
	 */
	private void loadScene(int sceneIndex) {
		try {
			readyImages = resourceLoader.loadImages("/ready.dat");
			String idx = String.valueOf(sceneIndex);
			if (sceneIndex < 10) {
				idx = "0" + String.valueOf(sceneIndex);
			}
			introImage = Image.createImage("/logo" + idx + ".png");
			background = Image.createImage("/scene" + idx + ".png");

			loadArrowImages(sceneIndex);

			resetActionCounts();
			allEventsQueued = false;
			for (int i = 0; i < statValues.length; i++) {
				statValues[i] = 0;
			}
			for (int i = 0; i < achievementDelta.length; i++) {
				achievementDelta[i] = 0;
			}

		} catch (Exception e) {
			System.out.println("\u8bfb\u53d6\u573a\u666f\u6587\u4ef6\u9519\u8bef\uff1a" + e);
		}
	}

	/**
	 * Loads the digit strips and zeroes the score. It runs on the first title load.
	 */
	private void loadNumbers() {
		try {
			digitImages = resourceLoader.loadImages("/num.dat");

			counters[0] = 0;
			counters[1] = 0;
			counters[2] = 0;

		} catch (Exception e) {
			System.out.println("loadNum :" + e);
		}
	}

	/**
	 * Each role loads five animations; role 0 uses the "act" prefix and role 1 uses "w". Any other
	 * value leaves all five entries null, and the defaults below then fail.
	 */
	private void loadActors(int actorIndex) {
		// Slot i loads the animation named by the role prefix and a two-digit i, for example act03
		// or w03.
		actorAnimations = new ActionAnimation[5];
		if (optionChoices[1] == 0) {
			for (int i = 0; i < 5; i++) {
				String idx = String.valueOf(i);
				if (i < 10) {
					idx = "0" + String.valueOf(i);
				}
				System.out.println("\u52a0\u8f7d\u4e3b\u89d2\u52a8\u4f5c = act" + idx);
				actorAnimations[i] = new ActionAnimation("act" + idx);
			}
		} else if (optionChoices[1] == 1) {
			for (int i = 0; i < 5; i++) {
				String idx = String.valueOf(i);
				if (i < 10) {
					idx = "0" + String.valueOf(i);
				}
				System.out.println("\u52a0\u8f7d\u4e3b\u89d2\u52a8\u4f5c = w" + idx);
				actorAnimations[i] = new ActionAnimation("w" + idx);
			}
		}
		System.out.println("Kh\u1edfi t\u1ea1o m\u1ea3ng h\u00e0nh \u0111\u1ed9ng anh h\u00f9ng");
		// The idle action uses animation actorId at step 0, placed at the x and y of the script's
		// first row, so every role's script needs at least one row.
		idleAction = new String[8];
		idleAction[0] = "0";
		idleAction[1] = "0";
		idleAction[2] = "0";
		idleAction[3] = "" + actorId;
		idleAction[4] = songScript[0][4];
		idleAction[5] = songScript[0][5];
		idleAction[6] = "0";
		// Ticks for step 0 of the idle animation. drawDancer counts them down before advancing.
		idleAction[7] = "" + actorAnimations[0].getFrameDuration(0, 0);

		currentAction = new String[8];
		// currentAction starts as a copy of idleAction, so changing it leaves the defaults
		// intact.
		System.arraycopy(idleAction, 0, currentAction, 0, 8);

	}

	/**
	 * Loads the scene script table for the given music index.
	 */
	private void loadScript(int index) {
		// Pads the number to two digits, so index 4 reads /04.sce for role 0 or /w04.sce for role
		// 1. Any other role leaves the stream null, and the first read fails into the catch.
		try {
			String musicIndex = String.valueOf(index);
			if (index < 10) {
				musicIndex = "0" + String.valueOf(index);
			}
			InputStream in = null;
			if (optionChoices[1] == 0) {
				in = getClass().getResourceAsStream("/" + musicIndex + ".sce");
			} else if (optionChoices[1] == 1) {
				in = getClass().getResourceAsStream("/w" + musicIndex + ".sce");
			}
			DataInputStream ds = new DataInputStream(in);

			// The file begins with two UTF strings giving the row and column counts, followed by
			// rows times columns UTF fields. For example, "40" and "6" give a 40 by 6 table.
			int commandCount = Integer.parseInt(ds.readUTF());
			int eventCount = Integer.parseInt(ds.readUTF());
			songScript = new String[commandCount][eventCount];

			for (int i = 0; i < commandCount; i++) {
				for (int j = 0; j < eventCount; j++) {
					songScript[i][j] = ds.readUTF();
					System.out.print("  " + songScript[i][j]);
				}
				System.out.println("");
			}

			// The stream is closed only on success; any exception leaves songScript partially
			// filled or unchanged.
			ds.close();
		} catch (Exception e) {
			System.out.println("\u52a0\u8f7d\u573a\u666f\u6548\u679c\u9519\u8bef = " + e);
		}
	}

	
	/**
	 * ve logo
	 * @param g
	 */
	public void drawQQLogo(Graphics g){
		try{
		// Images are loaded on the first paint of the sequence.
		if(logoImages == null){
			logoImages = new Image[2];
			logoImages[0] = Image.createImage("/QQLogo_0.png");
			logoImages[1] = Image.createImage("/QQLogo_1.png");
		}
		// The clock starts at the first draw, not when the object is built.
		if(lastTickTime == -1){
			lastTickTime = System.currentTimeMillis();
		}
		// For the first 2000 ms the first image is shown on orange, then the second on white until
		// 4000 ms. At exactly 2000 ms neither branch draws.
		if(System.currentTimeMillis() - lastTickTime < 2000){
			g.setColor(0xff9000);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(logoImages[0], (screenWidth/2), (screenHeight/2), Graphics.HCENTER|Graphics.VCENTER);
		}else if(System.currentTimeMillis() - lastTickTime > 2000 && System.currentTimeMillis() - lastTickTime <= 4000){
			g.setColor(0xffffff);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(logoImages[1], (screenWidth/2), (screenHeight/2), Graphics.HCENTER|Graphics.VCENTER);
		}else{
			// gotoState(17) moves currentScreen to the loading screen at once, so paint stops
			// calling this method and the branch runs only once.
			if(System.currentTimeMillis() - lastTickTime > 4000){
				logoImages =  null;
				gotoState(17);
			}
		}
		}catch(Exception e){
			System.out.println("Error on drawQQLogo" + e);
		}
		// Requests another paint so the sequence keeps advancing.
		repaint();
	}

	/**
	 * Order: the logo state first, then the superclass screen when gameState is set, then the
	 * screens of this class drawn into backBuffer and copied out with the soft-key icons on top.
	 */
	public void paint(Graphics g) {
		if(getState() == 13568890){
			drawQQLogo(g);
			return;
		}
		if (gameState != -1) {
			drawScreen(g);
			return;
		}
		// Both graphics get the font, so text widths measured with font match what is drawn.
		g.setFont(font);
		backGraphics.setFont(font);
		switch (currentScreen) {
			case 0:
				drawGameMenu(backGraphics);
				break;
			case 1:
				drawHelp(backGraphics);
				break;
			case 6:
				drawOptions(backGraphics);
				break;
			case 7:
				drawAbout(backGraphics);
				break;
			case 9:
				drawPrepare(backGraphics);
				break;
			case 10:
				drawIntroAnimation(backGraphics);
				break;
			case 11:
				drawAchievements(backGraphics);
				break;
			case 12:
				drawRecords(backGraphics);
				break;
			case 13:
				drawKeyConfig(backGraphics);
			break;
			case 14:
				drawShopItem(backGraphics);
			break;
			case 15:
				drawPurchaseDialog(backGraphics);
			break;
			case 16:
				drawSplash(backGraphics);
				break;
			case 17:
				drawTitle(backGraphics);
				break;
			case 18:
				// Play-screen layers: scene, item slots, dancer, the arrow panel while a round
				// runs, then score and grade popups.
				drawSceneBackground(backGraphics);
				drawItemPanels(backGraphics);
				paintNothing(backGraphics);
				drawDancer(backGraphics);
				if (roundActive) {
					drawArrowPanel(backGraphics, screenWidth >> 1, 290);
				}
				drawScore(backGraphics, 235, 25);
				break;
			case 51:
				drawAnimatedBackground(backGraphics);
				drawPauseMenu(backGraphics);
				break;
			case 52:
				drawAnimatedBackground(backGraphics);
				drawPauseHelp(backGraphics);
				break;
			case 53:
				drawAnimatedBackground(backGraphics);
				drawSettingsMenu(backGraphics);
				break;
			case 54:
				drawAnimatedBackground(backGraphics);
				drawPauseKeyConfig(backGraphics);
				break;
			case 55:
				drawSceneBackground(backGraphics);
				drawResults(backGraphics);
				break;
			case 56:
				drawLoading(backGraphics);
				break;
		}
		// One copy of the finished frame avoids showing half-built screens.
		g.drawImage(backBuffer, 0, 0, 0);
		drawCommands(g);
	}

	/**
	 * Draws the two item slots only in mode 2 and only for slots that hold an item. The icon comes
	 * from catalog column 0 of the item, and iconImages 12 and 13 are drawn beside the slots.
	 */
	private void drawItemPanels(Graphics g) {
		if (optionChoices[3] == 2) {
			String item;
			if (itemList.size() > 0 && optionChoices[4] != -1) {
				item = (String) itemList.elementAt(optionChoices[4]);
				g.drawImage(icons[12], -30, 20, Graphics.TOP | Graphics.LEFT);
				g.drawImage(iconImages[findItemId(item)], 20, 38, 33);
				g.setColor(255, 0, 0);
				g.drawImage(iconImages[12], 65, 38, 33);
			}
			if (itemList.size() > 0 && optionChoices[5] != -1) {
				item = (String) itemList.elementAt(optionChoices[5]);
				g.drawImage(icons[12], -20, 60, Graphics.TOP | Graphics.LEFT);
				g.drawImage(iconImages[findItemId(item)], 30, 78, 33);
				g.setColor(255, 0, 0);
				g.drawImage(iconImages[13], 75, 78, 33);
			}
		}
	}

	private void drawAbout(Graphics g) {
		g.drawImage(titleBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
		// Frame 20 px in from each edge, with the about image centred on the screen.
		drawFrame(g, 20, 20, screenWidth - 40, screenHeight - 40, 0, 0);
		g.setColor(255, 0, 0);
		g.drawImage(aboutImage, screenWidth >> 1, screenHeight >> 1, 3);
	}

	/**
	 * Only the right soft key acts here, returning straight to the title.
	 */
	private void handleAboutKey(int key) {
		switch (key) {
		case KEY_SOFT_RIGHT:
			changeState(17, false);
			break;
		}
	}

	/**
	 * Draws the four game-menu rows at y 60, 100, 140 and 180, the same rows the touch boxes in
	 * pointerPressed use, with labels buttonImages[5..8].
	 */
	private void drawGameMenu(Graphics g) {
		int top = 60;
		int rowHeight = 40;
		int centerX = screenWidth >> 1;
		g.drawImage(titleBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
		drawFrame(g, 20, 20, screenWidth - 40, screenHeight - 90, 0, 0);
		// [s][1] is the step to draw and [s][0] the ticks left on it. A step is drawn until its
		// counter reaches 0, then the next step and its duration are loaded.
		int grid0Y = menuAnimSteps[0][1];
		int grid0X = menuAnimSteps[0][0];
		int grid1Y = menuAnimSteps[1][1];
		int grid1X = menuAnimSteps[1][0];
		menuAnim.drawSpritesFromSheet(g, 0, grid0Y, 20, 186);
		if (grid0X == 0) {
			menuAnimSteps[0][1] = menuAnim.nextIndex(0, grid0Y);
			menuAnimSteps[0][0] = menuAnim.getFrameDuration(0, menuAnimSteps[0][1]);
		} else {
			--menuAnimSteps[0][0];
		}

		menuAnim.drawSpritesFromSheet(g, 1, grid1Y, 205, 224);
		if (grid1X == 0) {
			// The second sprite steps through its own sequence 1, as it is drawn.
			menuAnimSteps[1][1] = menuAnim.nextIndex(1, grid1Y);
			menuAnimSteps[1][0] = menuAnim.getFrameDuration(1, menuAnimSteps[1][1]);
		} else {
			--menuAnimSteps[1][0];
		}

		// The selected row is drawn lit, and pressed while fire or 5 is held; the other rows are
		// drawn dim.
		for (int row = 0; row < 4; ++row) {
			if (row == gameMenuRow) {
				// The selected row is drawn pressed only while fire (-5) or key 5 (53) is held,
				// because keyReleased resets heldKey to 0.
				if (heldKey != KEY_FIRE && heldKey != KEY_NUM5) {
					drawButtonBar(g, 65, top + rowHeight * row, screenWidth - 130, false, false);
				} else {
					drawButtonBar(g, 65, top + rowHeight * row, screenWidth - 130, true, false);
				}
			} else {
				drawButtonBar(g, 65, top + rowHeight * row, screenWidth - 130, false, true);
			}

			g.drawImage(buttonImages[5 + row], centerX, top + 4 + rowHeight * row, ANCHOR_HCENTER_TOP);
		}

	}

	

	/**
	 * Acts on release of left soft, fire or 5. Row 0 opens prepare, 1 achievements, 2 records and
	 * 3 the shop. The shop opens only once the time limit is lifted; otherwise setState(1) and
	 * setMessage show a message instead.
	 */
	private void handleGameMenuSelect(int key) {
		switch (key) {
		case KEY_SOFT_LEFT:
		case KEY_FIRE:
		case KEY_NUM5:
			int selected = gameMenuRow;
			switch (selected) {
			case 0:
				gotoState(9);
				return;
			case 1:
				gotoState(11);
				return;
			case 2:
				gotoState(12);
				return;
			case 3:
				if (!fullVersion) {
					gotoState(14);
					return;
				}
				setState(1);
				setMessage("Mall c\u00e1c t\u00ednh n\u0103ng c\u1ee7a phi\u00ean b\u1ea3n ch\u00ednh th\u1ee9c c\u1ee7a tr\u00f2 ch\u01a1i c\u1ea7n ph\u1ea3i \u0111\u01b0\u1ee3c m\u1edf. B\u1ea1n c\u00f3 th\u1ec3 ch\u1ecdn \u0111\u1ec3 \u0111i \u0111\u1ebfn s\u00e2n kh\u1ea5u \u0111\u1ec3 tr\u1ea3i nghi\u1ec7m tr\u00f2 ch\u01a1i mi\u1ec5n ph\u00ed.\r\nNghe\u0110\u1ecdc ng\u1eef \u00e2m");
				return;
			}
		}

	}

	/**
	 * Runs on press: the right soft key returns to the title, and up and down move the row within
	 * 0..3.
	 */
	private void handleGameMenuKey(int key) {
		switch (key) {
		case KEY_SOFT_RIGHT:
			changeState(17, false);
			break;
		case KEY_DOWN:
		case KEY_NUM8:
			// The selection is clamped to rows 0..3, matching the four buttons drawn by
			// drawGameMenu; it does not wrap around.
			if (gameMenuRow < 3) {
				++gameMenuRow;
			}
			break;
		case KEY_UP:
		case KEY_NUM2:
			if (gameMenuRow > 0) {
				--gameMenuRow;
			}
		}

	}

	/**
	 * Draws the opening of a round on screen 10: scene, dancer and score, then the intro or
	 * countdown image chosen by animFrame.
	 */
	private void drawIntroAnimation(Graphics g) {
		drawSceneBackground(g);
		g.drawImage(backBuffer, 0, 0, 0);
		drawDancer(g);
		drawScore(g, 235, 25);
		// animFrame rises by one per paint. Frames 0-9 show the intro image and title bar, 10-44
		// play readyImages[0..4], and at 45 play starts in state 18.
		if (animFrame < 10) {
			g.drawImage(introImage, screenWidth >> 1, (screenHeight >> 1) + 30, 33);
			drawLabelBar(g);
		} else if (animFrame < 20) {
			g.drawImage(readyImages[0], screenWidth >> 1, (screenHeight >> 1) + 30, 33);
		} else if (animFrame < 25) {
			// Images 1 to 3 each show for five frames and slide down one pixel a frame from 5 px
			// above the rest position. At animFrame 20 the offset is 20 - 25 = -5, and at 24 it is
			// -1.
			g.drawImage(readyImages[1], screenWidth >> 1, (screenHeight >> 1) + 30 + (animFrame - 25), 33);
		} else if (animFrame < 30) {
			g.drawImage(readyImages[2], screenWidth >> 1, (screenHeight >> 1) + 30 + (animFrame - 30), 33);
		} else if (animFrame < 35) {
			g.drawImage(readyImages[3], screenWidth >> 1, (screenHeight >> 1) + 30 + (animFrame - 35), 33);
		} else if (animFrame < 45) {
			g.drawImage(readyImages[4], screenWidth >> 1, (screenHeight >> 1) + 30, 33);
		} else {
			gotoState(18);
		}
		// animFrame counts paints, so the intro length depends on the paint rate while playClock
		// keeps running in real time.
		++animFrame;
	}

	/**
	 * Draws the song title bar along the bottom: readyImages[6] tiled across, the cap
	 * readyImages[7] at the right, readyImages[5] at the left, and the outlined song name centred.
	 */
	private void drawLabelBar(Graphics g) {
		int x = 0;
		int y = screenHeight - 20;
		// count tiles fit beside the cap, and one more covers the remainder. The cap is drawn
		// afterwards over any overlap.
		int count = (screenWidth - readyImages[7].getWidth()) / readyImages[6].getWidth();
		int width = readyImages[6].getWidth();
		for (int i = 0; i < count + 1; ++i) {
			g.drawImage(readyImages[6], width * i, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		}
		g.drawImage(readyImages[7], screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
		g.drawImage(readyImages[5], x, y, Graphics.BOTTOM | Graphics.LEFT);
		// optionChoices[0] must be a valid index into musicList, or elementAt throws.
		String label = (String) musicList.elementAt(optionChoices[0]);
		drawOutlinedText(g, "<" + label + ">", screenWidth >> 1, screenHeight - 10, 33, 56, 16777215);
	}

	/**
	 * Moves pending points into the displayed score, draws the score right-aligned at x, then
	 * advances the grade popups.
	 */
	private void drawScore(Graphics g, int x, int y) {
		int digit1 = counters[0];
		int digit2 = counters[1];
		int digit3 = counters[2];
		// chuyen dan diem dang cong them sang diem hien thi
		if (digit2 != 0) {
			// A seventh of the pending points moves each frame: with 600 pending, 85 move and 515
			// remain. Once fewer than 7 remain, the rest moves at once.
			int diff = counters[1] / 7;
			if (diff > 0) {
				counters[1] -= diff;
				counters[0] += diff;
			} else {
				counters[0] += counters[1];
				counters[1] -= counters[1];
			}
		}
		drawDigits(g, counters[0], x, y, 0);
		if (opinionPopups.size() > 0) {
			for (int i = 0; i < opinionPopups.size(); ++i) {
				// Each popup plays its own sequence and draws the grade image at the screen
				// centre. It is removed when its sequence wraps back to step 0.
				ActionAnimation anim = (ActionAnimation) opinionPopups.elementAt(i);
				anim.drawSpritesFromSheet(g, anim.sequenceId, anim.stepIndex, anim.x, anim.y);
				// anim.grade is used as an index into opinionImages and must stay within its
				// bounds.
				g.drawImage(opinionImages[anim.grade], screenWidth >> 1, screenHeight >> 1, ANCHOR_HCENTER_TOP);
				if (anim.frameDuration == 0) {
					anim.stepIndex = anim.nextIndex(anim.sequenceId, anim.stepIndex);
					anim.frameDuration = anim.getFrameDuration(anim.sequenceId, anim.stepIndex);
					if (anim.stepIndex == 0) {
						opinionPopups.removeElementAt(i);
					} else {
						opinionPopups.setElementAt(anim, i);
					}
				} else {
					--anim.frameDuration;
					opinionPopups.setElementAt(anim, i);
				}
			}
		}
	}

	// ve so tu phai sang trai, moi lan goi ve mot chu so
	public void drawDigits(Graphics g, int number, int x, int y, int digitWidth) {
		// Draws the last digit ending at x, then recurses for the rest one cell to the left, so
		// 305 draws 5, then 0, then 3. Zero draws a single 0.
		int digit = number % 10;
		int digitHeight = 15;
		int digitHeight2 = 20;
		int digitSpacing = 0;
		// Strip 3 uses 14-pixel cells and the others 15; cells are 20 px high.
		if (digitWidth == 3) {
			digitHeight = 14;
		}
		// The clip is one cell wide and ends at x, so only one cell of the strip shows.
		g.setClip(x - digitHeight, y - digitHeight2, digitHeight, digitHeight2);
		int offset = 0;
		// The strip holds 0 to 9 from left to right. Anchor 40 is RIGHT (8) plus BOTTOM (32), and
		// shifting the strip right by (9 - d) cells brings digit d under the clip, so 9 needs no
		// shift and 0 needs nine cells.
		switch (digit) {
		case 0:
			offset = 9 * digitHeight;
			break;
		case 1:
			offset = 8 * digitHeight;
			break;
		case 2:
			offset = 7 * digitHeight;
			break;
		case 3:
			offset = 6 * digitHeight;
			break;
		case 4:
			offset = 5 * digitHeight;
			break;
		case 5:
			offset = 4 * digitHeight;
			break;
		case 6:
			offset = 3 * digitHeight;
			break;
		case 7:
			offset = 2 * digitHeight;
			break;
		case 8:
			offset = 1 * digitHeight;
			break;
		case 9:
			offset = 0 * digitHeight;
			break;
		}
		g.drawImage(digitImages[digitWidth], x + offset, y, 40);
		int num2 = number / 10;
		if (countDigits(number) > 1) {
			drawDigits(g, num2, x - (digitHeight + digitSpacing), y, digitWidth);
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	public int countDigits(int number) {
		int count = 1;
		while (number > 9) {
			number /= 10;
			++count;
		}
		return count;
	}
	
	public void drawNothing(Graphics g) {
	}


	public void onExitGame() {
	}
	
	public void keyPressed(int key) {
		if(gameState != -1){
			handleKey(key);
			return;
		}
		
		heldKey = key;
		// Key clicks are muted during play (18), on screen 16 and on screens 50 and up, and while
		// a tune is playing.
		if (!musicPlaying && soundOn && currentScreen != -1 && currentScreen != 18 && currentScreen != 16) {
			if(currentScreen < 50){
				playMusic(99, 255);
			}
			
		}
		switch (currentScreen) {
			case 0:
				handleGameMenuKey(key);
				break;
			case 1:
				handleHelpKey(key);
				break;
			case 6:
				handleOptionsKey(key);
				break;
			case 7:
				handleAboutKey(key);
				break;
			case 9:
				handlePrepareKey(key);
				break;
			case 11:
				handleAchievementsKey(key);
				break;
			case 12:
				handleRecordsKey(key);
				break;
			case 13:
				handleKeyConfigKey(key);
				break;
			case 14:
				ignoreShopKey(key);
				break;
			case 15:
				ignorePurchaseKey(key);
				break;
			case 17:
				handleIdleKey(key);
				break;
			case 18:
				handleGameKey(key);
				break;
			case 51:
				handleIgnoredKey(key);
	
		}
		keyHandled = true;
	}

	public void keyReleased(int key) {
		if(gameState != -1){
			return;
		}
		heldKey = 0;
		if (!keyHandled)
			return;

		keyHandled = false;
		switch (currentScreen) {
			case 0:
				handleGameMenuSelect(key);
				break;
			case 6:
				handleOptionsFire(key);
				break;
			case 9:
				handlePrepareRelease(key);
				break;
			case 14:
				handleShopKey(key);
				break;
			case 15:
				handlePurchaseKey(key);
				break;
			case 17:
				handleTitleKey(key);
				break;
			case 18:
				handleRoundRelease(key);
				break;
			case 51:
				handlePauseMenuKey(key);
				break;
			case 52:
				handlePauseHelpKey(key);
				break;
			case 53:
				handleSettingsKey(key);
				break;
			case 54:
				handlePauseKeyConfigKey(key);
				break;
			case 55:
				handleResultsKey(key);
	
		}
	}

	public void handleGameKey(int key) {
		if (roundActive) {
			handleKeyPress(key);
		}
	}
	
	public void handleRoundRelease(int key) {
		switch (key) {
		case KEY_SOFT_LEFT:
			resumeTimer();
			gotoState(51);
			break;
	
		}
	}

	public void drawSceneBackground(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, 240, 320);
		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
	}
	
	public void paintNothing(Graphics g) {
	}

	public void run() {
		lastFrameTime = System.currentTimeMillis();
		while (true) {
			startTime = System.currentTimeMillis();
			if (startTime > lastFrameTime + frameDelay) {
				elapsed = startTime - lastFrameTime;
				if (((currentScreen == 18) || (currentScreen == 10))) {
					previousTime = playClock;
					// playClock collects play time in ms; previousTime keeps the value from
					// before this frame, so event queuing can work on the interval between them.
					playClock = (int) (playClock + elapsed);
					queueEvents();
				}  else if (currentScreen == 56) {
					advanceTransition();
				}
				if (roundActive && currentScreen == 18) {
					updateArrows();
				}
	
				blinkTick++;
				if (blinkTick == 100) {
					blinkTick = 0;
				}
	
				repaint();
				lastFrameTime = startTime;
			}
	
			 // pause and give another thread a chance to run
			Thread.yield();
		}
	}
	public void sleep(long time) 
	{
		try
        {
            Thread.sleep(time);
        } catch (InterruptedException ex)
        {
            ex.printStackTrace();
        }
	}
	
	public void onStart() {
	}
	
	// dich tung kenh mau theo he so; 5 la giu nguyen
	public static Image tintImage(Image image, int interpolationType, int r, int g, int b) {
        int m_imageWidth = image.getWidth();
        int m_imageHeight = image.getHeight();
        int[] imageData = getPixels(image);
        for (int i = 0; i < imageData.length; i++) {
            int a = imageData[i] >> 24 & 0xff;
            int og_r = imageData[i] >> 16 & 0xff;
            int og_g = imageData[i] >> 8 & 0xff;
            int og_b = imageData[i] >> 0 & 0xff;
            int tr_r, tr_g, tr_b, tr_a;

            tr_a = a;
            tr_r = r > 5 ? og_r << (r - 5) : og_r >> (5 - r);
            tr_g = g > 5 ? og_g << (g - 5) : og_g >> (5 - g);
            tr_b = b > 5 ? og_b << (b - 5) : og_b >> (5 - b);

            if (tr_r < 0) {
                tr_r = 0;
            } else if (tr_r > 255) {
                tr_r = 255;
            }

            if (tr_g < 0) {
                tr_g = 0;
            } else if (tr_g > 255) {
                tr_g = 255;
            }

            if (tr_b < 0) {
                tr_b = 0;
            } else if (tr_b > 255) {
                tr_b = 255;
            }

            int tint = (tr_a << 24) | (tr_r << 16) | (tr_g << 8) | (tr_b << 0);
            imageData[i] = tint;
        }
        return image = createImageFromPixels(imageData, m_imageWidth, m_imageHeight);
    }
	
	private static int[] getPixels(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] rgbData = new int[width * height];
        image.getRGB(rgbData, 0, width, 0, 0, width, height);
        return rgbData;
    }

    private static Image createImageFromPixels(int rgbData[], int width, int height) {
        return Image.createRGBImage(rgbData, width, height, true);
    }

    private void loadArrowImages(int level) {
		String suffix = String.valueOf(level);
		if (level < 10)
			suffix = "0" + level;
		arrowImages = resourceLoader.loadImages("/arrow" + suffix + ".dat");
		arrowModes = resourceLoader.loadImages("/arrmode.dat");
	}

	private void drawArrowPanel(Graphics g, int centerX, int centerY) {
		int anchor = 3;
		int leftX = centerX - (arrowImages[0].getWidth() >> 1) + 78;
		int topY = centerY - 40;
		int rightX = leftX + 72;
		int rowY = centerY - 16;
		int slotWidth = 25;
		int modeX = 60;
		int modeY = topY - 5;
		g.drawImage(arrowImages[0], centerX, centerY, 33);
		g.drawImage(arrowImages[1], rightX, topY, anchor);
		g.drawImage(arrowImages[2], leftX + arrowOffset * 3 + 5, topY, anchor);
		if (arrowQueue != null) {
			int length = arrowQueue.length;
			for (int slot = 0; slot < length; ++slot) {
				int arrowDir = arrowQueue[slot][0];
				int arrowKind = arrowQueue[slot][1];
				int arrowHit = arrowQueue[slot][2];
				int arrowMode = arrowQueue[slot][3];
				int imageIndex = 3 + arrowDir + (arrowKind << 2);
				int startX = 0;
				if (length % 2 == 0) {
					startX = centerX - (length >> 1) * slotWidth + (slotWidth >> 1);
				} else {
					startX = centerX - (length >> 1) * slotWidth;
				}
				if (arrowKind == 4) {
					g.drawImage(arrowImages[15 + arrowDir], startX + slotWidth * slot, rowY, anchor);
				} else if (arrowMode != 0) {
					switch (arrowMode) {
						case 1:
							int targetIndex = 3 + arrowTargets[slot][0] + (arrowTargets[slot][1] << 2);
							if (arrowHit == 0) {
								if (targetIndex != imageIndex) {
									g.drawImage(arrowImages[19], startX + slotWidth * slot, rowY, anchor);
								}
								g.drawImage(arrowImages[targetIndex], startX + slotWidth * slot, rowY, anchor);
							} else {
								g.drawImage(arrowImages[imageIndex], startX + slotWidth * slot, rowY, anchor);
							}
							break;
						case 2:
							g.drawImage(arrowImages[imageIndex], startX + slotWidth * slot, rowY, anchor);
							break;
						case 3:
							if (arrowOffset < 11) {
								g.drawImage(arrowImages[imageIndex], startX + slotWidth * slot, rowY, anchor);
							}
							break;
					}
					if (slot == 0 && arrowMode != 0) {
						g.drawImage(arrowModes[arrowMode - 1], modeX, modeY, anchor);
					}
				} else {
					g.drawImage(arrowImages[imageIndex], startX + slotWidth * slot, rowY, anchor);
				}
			}
		}
	}

	private void startRound(int count) {
		int i = 0;
		int pick = 0;
		int mode = 0;
		
		roundActive = true;
		int roundType = optionChoices[3];
		switch (roundType) {
			case 0:
				// chi dung hai huong ngau nhien khac nhau
				int[] dirs = new int[2];
				mode = 1 + Math.abs(random.nextInt()) % 3;
				dirs[0] = Math.abs(random.nextInt()) % 4;
				dirs[1] = (dirs[0] + mode) % 4;
				arrowQueue = new int[count][4];
				for (i = 0; i < arrowQueue.length; ++i) {
					pick = Math.abs(random.nextInt()) % 2;
					arrowQueue[i][0] = dirs[pick];
					arrowQueue[i][1] = 0;
					arrowQueue[i][2] = 0;
					arrowQueue[i][3] = 0;
				}
				break;
			case 1:
				arrowQueue = new int[count][4];
				for (i = 0; i < arrowQueue.length; ++i) {
					arrowQueue[i][0] = Math.abs(random.nextInt()) % 4;
					arrowQueue[i][1] = 0;
					arrowQueue[i][2] = 0;
					arrowQueue[i][3] = 0;
				}
				break;
			case 2:
				mode = 1 + Math.abs(random.nextInt()) % 3;
				arrowQueue = new int[count][4];
				arrowTargets = new int[count][4];
				for (i = 0; i < arrowQueue.length; ++i) {
					arrowQueue[i][0] = Math.abs(random.nextInt()) % 4;
					arrowQueue[i][1] = 0;
					arrowQueue[i][2] = 0;
					arrowQueue[i][3] = mode;
					arrowTargets[i][0] = arrowQueue[i][0];
					arrowTargets[i][1] = arrowQueue[i][1];
					arrowTargets[i][2] = arrowQueue[i][2];
					arrowTargets[i][3] = arrowQueue[i][3];
					// che do 1: khoang nua so mui ten hien thi doi huong voi mui ten can bam
					if (mode == 1 && Math.abs(random.nextInt()) % 100 < 50) {
						if (arrowTargets[i][0] == 0) {
							arrowTargets[i][0] = 1;
						} else if (arrowTargets[i][0] == 1) {
							arrowTargets[i][0] = 0;
						} else if (arrowTargets[i][0] == 2) {
							arrowTargets[i][0] = 3;
						} else if (arrowTargets[i][0] == 3) {
							arrowTargets[i][0] = 2;
						}
					}
				}
		}
		// The per-round timer, grade and panel offset start over each round; roundActive is set first
		// so the panel and updateArrows become active.
		elapsedTime = 0;
		hitGrade = 0;
		arrowOffset = 0;
	}
	
	
     private void updateArrows() {
          for (int i = 0; i < arrowQueue.length; i++) {
               int arrowId = this.arrowQueue[i][0];
               int arrowState = this.arrowQueue[i][1];
               int arrowPending = this.arrowQueue[i][2];
               int arrowType = this.arrowQueue[i][3];
               if (arrowPending != 0) {
                    if (arrowState == 0) {
                         this.arrowQueue[i][1] = 4;
                    } else if (arrowState == 4) {
                         this.arrowQueue[i][1] = 3;
                    } else if (arrowState == 3) {
                         if (arrowPending == 1)
                              this.arrowQueue[i][1] = 1;
                         else if (arrowPending == 2)
                              this.arrowQueue[i][1] = 2;
                    }
               }
               // When optionChoices[3] == 2 and the offset reaches 11, every still-pending arrow of type 2
               // gets a new direction in 0..3.
               if (this.optionChoices[3] == 2 && this.arrowOffset == 11)
                    switch (arrowType) {
                         case 2: // pending arrows of this type get a random direction
                              if (arrowPending == 0)
                                   this.arrowQueue[i][0] = Math.abs(this.random.nextInt()) % 4;
                              break;
                    }
          }
          this.elapsedTime += this.elapsed;
          if (this.elapsedTime < this.duration) {
               this.arrowOffset = 30 * this.elapsedTime / this.duration;
               return;
          }
          if (this.vibrateOn)
               this.display.vibrate(800);
          this.effectList.removeAllElements();
          System.out.println("\u6e05\u7a7a\u6240\u6709\u51c6\u5907\u6548\u679c");
          this.roundActive = false;
          this.hitGrade = 0;
          if (this.multiplier > 1)
               this.multiplier--;
          this.statValues[3]++;
          this.opinionAnim.grade = this.hitGrade;
          this.opinionAnim.x = this.screenWidth >> 1;
          this.opinionAnim.y = (this.screenHeight >> 1) + 30;
          this.opinionPopups.addElement(this.opinionAnim);
     }

     private void handleKeyPress(int key) {
          int arrowDir = findActiveArrow();
          if (this.optionChoices[3] == 2) {
               if (key == this.keyCodes[5]) {
                    // optionChoices[4] and optionChoices[5] hold item indexes into itemList, with -1 meaning the
                    // slot is empty.
                    if (this.itemList.size() > 0 && this.optionChoices[4] != -1) {
                         String itemName = (String) this.itemList.elementAt(this.optionChoices[4]);
                         useItem(itemName);
                         if (itemName.compareTo("Perfect Charm") == 0)
                              this.optionChoices[4] = -1;
                    }
               } else if (key == this.keyCodes[6] && this.itemList.size() > 0 && this.optionChoices[5] != -1) {
                    String itemName = (String) this.itemList.elementAt(this.optionChoices[5]);
                    useItem(itemName);
                    if (itemName.compareTo("Perfect Charm") == 0)
                         this.optionChoices[5] = -1;
               }
          }
          if (key == this.keyCodes[4] && this.roundActive) {
               this.hitGrade = calculateHitGrade();
               if (this.autoHit) {
                    this.hitGrade = 3;
                    this.autoHit = false;
               }
               if (this.hitGrade == 0) {
                    if (this.multiplier > 1)
                         this.multiplier--;
                    this.effectList.removeAllElements();
                    if (this.vibrateOn) {
                         this.display.vibrate(800);
                         System.out.println("\u9707\u52a8");
                    }
                    System.out.println("\u6e05\u7a7a\u6240\u6709\u51c6\u5907\u6548\u679c");
               } else if (this.multiplier < 5) {
                    this.multiplier++;
               }
               if (this.optionChoices[3] == 2) {
                    // With optionChoices[3] == 2 each grade point is worth 200, otherwise 100. For
                    // example, grade 3 adds 600 or 300.
                    this.counters[1] += 200 * this.hitGrade;
               } else {
                    this.counters[1] += 100 * this.hitGrade;
               }
               this.statValues[3 - this.hitGrade]++;
               this.statValues[4] = this.counters[0] + this.counters[1];
               this.opinionAnim.grade = this.hitGrade;
               this.opinionAnim.x = this.screenWidth >> 1;
               this.opinionAnim.y = (this.screenHeight >> 1) + 30;
               this.opinionPopups.addElement(this.opinionAnim);
               processPendingActions();
               return;
          }
          if (arrowDir != -1) {
               if (key == KEY_UP || key == this.keyCodes[0]) {
                    recordHit((arrowDir == 0));
                    return;
               }
               if (key == KEY_DOWN || key == this.keyCodes[1]) {
                    recordHit((arrowDir == 1));
                    return;
               }
               if (key == KEY_LEFT || key == this.keyCodes[2]) {
                    recordHit((arrowDir == 2));
                    return;
               }
               if (key == KEY_RIGHT || key == this.keyCodes[3])
                    recordHit((arrowDir == 3));
          }
     }

     private int findActiveArrow() {
          int arrowDir = -1;
          for (int i = 0; i < this.arrowQueue.length; i++) {
               int direction = this.arrowQueue[i][0];
               int arrowState = this.arrowQueue[i][1];
               if (this.arrowQueue[i][2] == 0) {
                    arrowDir = direction;
                    break;
               }
          }
          return arrowDir;
     }

     private void recordHit(boolean correct) {
          if (!correct && this.autoCorrect) {
               correct = true;
               this.autoCorrect = false;
          }
          for (int i = 0; i < this.arrowQueue.length; i++) {
               if (this.arrowQueue[i][2] == 0) {
                    if (correct) {
                         this.arrowQueue[i][2] = 1;
                         break;
                    }
                    this.arrowQueue[i][2] = 2;
                    break;
               }
          }
     }

     private void drawDancer(Graphics g) {
          Integer.parseInt(this.currentAction[0]);
          Integer.parseInt(this.currentAction[1]);
          String actionName = this.currentAction[2];
          int actorIndex = Integer.parseInt(this.currentAction[3]);
          int x = Integer.parseInt(this.currentAction[4]);
          int y = Integer.parseInt(this.currentAction[5]);
          int frame = Integer.parseInt(this.currentAction[6]);
          int frameTime = Integer.parseInt(this.currentAction[7]);
          this.actorAnimations[actorIndex].drawSpritesFromSheet(g, 0, frame, x, y);
          if (frameTime == 0) {
               this.currentAction[6] = "" + this.actorAnimations[actorIndex].nextIndex(0, frame);
               this.currentAction[7] = "" + this.actorAnimations[actorIndex].getFrameDuration(0, Integer.parseInt(this.currentAction[6]));
               if (Integer.parseInt(this.currentAction[6]) == 0 && actorIndex != this.actorId && this.roundActive) {
                    System.out.println("\u663e\u793a\u52a8\u4f5c\u6761\u7684\u52a8\u753b\u7ed3\u675f\u7684\u5224\u65ad");
                    System.arraycopy(this.idleAction, 0, this.currentAction, 0, 8);
               } else if (Integer.parseInt(this.currentAction[6]) == 0 && actorIndex != this.actorId) {
                    System.out.println("X\u00e1c \u0111\u1ecbnh k\u1ebft th\u00fac");
                    if (this.effectList.size() == 0) {
                         if (this.allEventsQueued) {
                              resumeTimer();
                              gotoState(55);
                              System.arraycopy(this.idleAction, 0, this.currentAction, 0, 8);
                         } else {
                              System.arraycopy(this.idleAction, 0, this.currentAction, 0, 8);
                         }
                    } else {
                         processPendingActions();
                         this.hitGrade = 0;
                    }
               } else if (Integer.parseInt(this.currentAction[6]) == 0 && actorIndex == this.actorId && this.effectList.size() == 0 && this.allEventsQueued) {
                    resumeTimer();
                    gotoState(55);
                    System.arraycopy(this.idleAction, 0, this.currentAction, 0, 8);
               }
          } else {
               this.currentAction[7] = "" + --frameTime;
          }
     }

     private void playMusic(int index, int loopCount) {
          try {
               stopMusic();
               if (this.soundOn && !this.musicPlaying) {
                    loadMusic(index);
                    this.musicPlayer.setLoopCount(loopCount);
                    this.musicPlayer.start();
                    applyVolume();
                    // musicPlaying is true only while a player is running. stopMusic clears it, so
                    // playMusic can start again after stopping.
                    this.musicPlaying = true;
               }
          } catch (Exception ex) {
               this.statusText = ex.getMessage();
          }
     }

     private void loadMusic(int index) {
          try {
               String fileName = String.valueOf(index);
               if (index < 10) {
                    fileName = "0" + String.valueOf(index);
               }
               this.musicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/" + fileName + ".mid"), "audio/midi");
               // Controls are given only by a realized player.
               this.musicPlayer.realize();
               if (this.soundVolume != getVolume())
                    applyVolume();
               this.musicPlayer.prefetch();
          } catch (Exception ex) {
               System.out.println("\u52a0\u8f7d\u58f0\u97f3\u9519\u8bef = " + index + ex);
          }
     }

     private void stopMusic() {
          try {
               if (this.musicPlaying) {
                    this.musicPosition = this.musicPlayer.getMediaTime();
                    this.musicPlayer.stop();
                    this.musicPlayer.close();
                    this.musicPlayer = null;
                    this.musicPlaying = false;
               }
          } catch (Exception ex) {
               ex.printStackTrace();
          }
     }

     private void resumeMusic() {
          try {
               int musicIndex = findMusicIndex((String) this.musicList.elementAt(this.optionChoices[0]));
               if (this.soundOn && !this.musicPlaying) {
                    playMusic(musicIndex, 1);
                    this.musicPlayer.setMediaTime(this.musicPosition);
               }
          } catch (Exception ex) {
               this.statusText = ex.getMessage();
          }
     }

     private int getVolume() {
          int volume = 0;
          if (this.musicPlayer != null) {
               VolumeControl volumeControl = (VolumeControl) this.musicPlayer.getControl("VolumeControl");
               if (volumeControl != null)
                    volume = volumeControl.getLevel();
          }
          return volume;
     }

     private void applyVolume() {
          if (this.musicPlayer != null) {
               VolumeControl volumeControl = (VolumeControl) this.musicPlayer.getControl("VolumeControl");
               if (volumeControl != null)
                    this.soundVolume = (byte) volumeControl.setLevel(this.soundVolume);
          }
     }

     private void queueEvents() {
          for (int i = 0; i < this.songScript.length; i++) {
               int triggerTime = Integer.parseInt(this.songScript[i][0]);
               int event1 = Integer.parseInt(this.songScript[i][1]);
               String action = this.songScript[i][2];
               int actorIndex = Integer.parseInt(this.songScript[i][3]);
               int param1 = Integer.parseInt(this.songScript[i][4]);
               int param2 = Integer.parseInt(this.songScript[i][5]);
               // Event times are shifted back by the round duration, and an event is queued only
               // when the shifted time falls in [previousTime, playClock), so each row is queued
               // in exactly one frame.
               int shiftedTime = triggerTime - this.duration;
               if (shiftedTime >= this.previousTime && shiftedTime < this.playClock) {
                    String[] eventData = new String[8];
                    System.arraycopy(this.songScript[i], 0, eventData, 0, 6);
                    eventData[6] = "0";
                    eventData[7] = "" + this.actorAnimations[actorIndex].getFrameDuration(0, 0);
                    this.effectList.addElement(eventData);
                    startRound(this.multiplier);
                    System.out.println("Add \u0111\u1ec3 th\u00eam v\u00e0o cho c\u00f3 hi\u1ec7u l\u1ef1c:\r\n" + triggerTime + " - " + event1 + " - " + action + " - " + actorIndex + " - " + param1 + " - " + param2 + "(" + this.playClock + "/" + this.previousTime + ")");
                    // allEventsQueued becomes true only when the table's last row is queued, and
                    // drawDancer uses it to end the sequence.
                    if (i == this.songScript.length - 1)
                         this.allEventsQueued = true;
               }
          }
     }

     private void processPendingActions() {
          if (this.effectList.size() != 0) {
               Integer.parseInt(this.currentAction[0]);
               Integer.parseInt(this.currentAction[1]);
               String actionName = this.currentAction[2];
               int actorIndex = Integer.parseInt(this.currentAction[3]);
               Integer.parseInt(this.currentAction[4]);
               Integer.parseInt(this.currentAction[5]);
               int frame = Integer.parseInt(this.currentAction[6]);
               Integer.parseInt(this.currentAction[7]);
               if (frame == 0 || actorIndex == this.actorId) {
                  for (int i = 0; i < this.effectList.size(); i++) {
                       String[] pending = (String[]) this.effectList.elementAt(i);
                       int requiredGrade = Integer.parseInt(pending[1]);
                       System.out.println("\u6309\u952e\u5224\u65ad = " + this.hitGrade + " Arrow_star_index = " + this.arrowOffset + "");
                       if (this.hitGrade >= requiredGrade) {
                            int newActor = Integer.parseInt(pending[3]);
                            System.arraycopy(pending, 0, this.currentAction, 0, 8);
                            this.effectList.removeAllElements();
                            System.out.println("\u6e05\u7a7a\u6240\u6709\u51c6\u5907\u6548\u679c\u5e76\u5237\u65b0\u4e3b\u89d2\u52a8\u4f5c = " + newActor);
                            break;
                       }
                  }

                    if (this.effectList.size() > 0) {
                         // With no qualifying effect, the dancer falls back to idleAction.
                         System.arraycopy(this.idleAction, 0, this.currentAction, 0, 8);
                         this.effectList.removeAllElements();
                         System.out.println("Kh\u00f4ng c\u00f3 h\u00e0nh \u0111\u1ed9ng ph\u00f9 h\u1ee3p");
                    }
               }
          }
     }

     private int calculateHitGrade() {
          int hitGrade = 0;
          boolean allHit = true;
          int length = this.arrowQueue.length;
          for (int i = 0; i < length; i++) {
               int arrowPending = this.arrowQueue[i][2];
               if (arrowPending == 0 || arrowPending == 2) {
                    allHit = false;
               }
          }
          if (allHit) {
               if (this.arrowOffset >= 17 && this.arrowOffset <= 27) {
                    hitGrade = 1;
                    if (this.arrowOffset >= 20 && this.arrowOffset <= 24) {
                         hitGrade = 2;
                         if (this.arrowOffset == 22) {
                              hitGrade = 3;
                         }
                    }
               } else {
                    hitGrade = 0;
               }
          }
          // Clearing roundActive here means a second press on the same round cannot be graded again.
          this.roundActive = false;
          return hitGrade;
     }

     private void resetActionCounts() {
          this.actionCounts = new int[5];
          for (int i = 0; i < this.actionCounts.length; ++i) {
               this.actionCounts[i] = 0;
          }
     }

     private void drawAnimatedBackground(Graphics g) {
          int stepIndex = this.titleBackAnim.stepIndex;
          int frameDuration = this.titleBackAnim.frameDuration;
          g.setColor(4334042);
          g.fillRect(0, 0, this.screenWidth, this.screenHeight);
          this.titleBackAnim.drawSpritesFromSheet(g, 0, stepIndex, this.screenWidth >> 1, (this.screenHeight >> 1) - 26);
          if (frameDuration == 0) {
               this.titleBackAnim.stepIndex = this.titleBackAnim.nextIndex(0, stepIndex);
               this.titleBackAnim.frameDuration = this.titleBackAnim.getFrameDuration(0, this.titleBackAnim.stepIndex);
          } else {
               this.titleBackAnim.frameDuration--;
          }
     }

     private void drawTitle(Graphics g) {
          final int yAccumulate = 280;
          final int centreX = this.screenWidth >> 1;
          final int iconXSpacing = 50;
          final int iconTopMargin = yAccumulate + 30;
          final int arrowYOffset = yAccumulate + (this.icons[3].getHeight() - this.icons[1].getHeight() >> 1);
          final int buttonYOffset = yAccumulate + (this.icons[3].getHeight() - this.buttonImages[mapIconIndex(this.titleEntry)].getHeight() >> 1);

          g.drawImage(this.titleBackground, 0, 0, 20);

          int frameIndex = this.menuAnimSteps[0][1];
          int timeElapsed = this.menuAnimSteps[0][0];

          int frameIndex2 = this.menuAnimSteps[1][1];
          int timeElapsed2 = this.menuAnimSteps[1][0];

          // Draw the menu animation
          this.menuAnim.drawSpritesFromSheet(g, 0, frameIndex, 20, 186);
          if (timeElapsed == 0) {
               this.menuAnimSteps[0][1] = this.menuAnim.nextIndex(0, frameIndex);
               this.menuAnimSteps[0][0] = this.menuAnim.getFrameDuration(0, this.menuAnimSteps[0][1]);
          } else {
               this.menuAnimSteps[0][0]--;
          }

          // Draw the second small animation
          this.menuAnim.drawSpritesFromSheet(g, 1, frameIndex2, 205, 224);
          if (timeElapsed2 == 0) {
               this.menuAnimSteps[1][1] = this.menuAnim.nextIndex(1, frameIndex2);
               this.menuAnimSteps[1][0] = this.menuAnim.getFrameDuration(1, this.menuAnimSteps[1][1]);
          } else {
               this.menuAnimSteps[1][0]--;
          }

          // Draw the button bar
          if (this.heldKey == KEY_FIRE || this.heldKey == KEY_NUM5) {
               this.drawButtonBar(g, 65, yAccumulate, this.screenWidth - 130, true, true);
          } else {
               this.drawButtonBar(g, 65, yAccumulate, this.screenWidth - 130, false, true);
          }

          // Draw left and right navigation arrows
          if (this.heldKey == KEY_LEFT || this.heldKey == KEY_NUM4) {
               g.drawImage(this.icons[0], iconXSpacing, arrowYOffset, 24);
          } else {
               g.drawImage(this.icons[1], iconXSpacing, arrowYOffset, 24);
          }

          if (this.heldKey == KEY_RIGHT || this.heldKey == KEY_NUM6) {
               g.drawRegion(this.icons[0], 0, 0, this.icons[0].getWidth(), this.icons[0].getHeight(), 2, this.screenWidth - iconXSpacing, arrowYOffset, 20);
          } else {
               g.drawRegion(this.icons[1], 0, 0, this.icons[1].getWidth(), this.icons[1].getHeight(), 2, this.screenWidth - iconXSpacing, arrowYOffset, 20);
          }

          // Draw the current button image
          g.drawImage(this.buttonImages[mapIconIndex(this.titleEntry)], centreX, buttonYOffset, ANCHOR_HCENTER_TOP);
     }

     private int mapIconIndex(int n) {
          if (n == 0) {
               n = n;
          } else if (n == 1) {
               n = 1;
          } else if (n == 2) {
               n = 15;
          } else if (n == 3) {
               n = 16;
          } else if (n == 4) {
               n = 17;
          } else if (n == 5) {
               n = 18;
          } else if (n >= 6) {
               n -= 4;
          } else {
               n = 0;
          }
          return n;
     }

     private void releaseImages() {
          this.titleBackground = null;
          this.menuAnim = null;
          this.aboutImage = null;
     }

     private void handleTitleKey(int key) {
          switch (key) {
               case KEY_RIGHT:
               case KEY_NUM6: {
                    // The menu selection wraps around in 0..8, giving nine entries to match
                    // MENU_SIZE.
                    if (this.titleEntry < MENU_SIZE - 1) {
                         ++this.titleEntry;
                         break;
                    }
                    this.titleEntry = 0;
                    break;
               }
               case KEY_LEFT:
               case KEY_NUM4: {
                    if (this.titleEntry > 0) {
                         --this.titleEntry;
                         break;
                    }
                    this.titleEntry = MENU_SIZE - 1;
                    break;
               }
               case KEY_FIRE:
               case KEY_SOFT_LEFT:
               case KEY_NUM5: {
                    this.activateMenuItem(key);
                    break;
               }
          }
     }
     
     public void activateMenuItem(int key) { // Runs the selected menu entry
     switch (this.titleEntry) {
          case 0:
               this.gotoState(0);
               break;
          case 1:
               this.gotoState(1);
               break;
          case 2:
               this.openAd();
               break;
          case 3:
               this.enterRankPage();
               break;
          case 4:
               this.requestRankData();
               break;
          case 5:
               this.showPayPrompt();
               break;
          case 6:
               this.gotoState(6);
               break;
          case 7:
               this.gotoState(7);
               break;
          case 8:
               try {
                    this.midlet.destroyApp(true);
                    this.midlet.notifyDestroyed();
               } catch ( MIDletStateChangeException ex) {
                    ex.printStackTrace();
               }
               break;
     }
}

     public void drawBlank(Graphics g) {
     }

     /**
      * Record ids: 1 holds settings, 2 key codes, 3 achievements, 4 items and 5 medals. Log rows
      * start at 6, and 36 and 37 hold the version flag and last active time.
      */
     private void saveRecord(String type) {
          System.out.println("save -----" + type);
          if (this.openRecordStore("dancerZ")) {
               int n = 6;
               // Save sound and vibration settings
               if (type.compareTo("SET") == 0) {
                    byte[] array = new byte[3];
                    if (this.soundOn) {
                         array[0] = 1;
                    } else {
                         array[0] = 0;
                    }
                    array[1] = this.soundVolume;
                    System.out.println("save soundVolume = " + this.soundVolume);
                    if (this.vibrateOn) {
                         array[2] = 1;
                    } else {
                         array[2] = 0;
                    }
                    setRecord(this.recordStore, 1, array, array.length);
               }
               else if(type.compareTo("KEY") == 0) {
                    byte[] array = new byte[this.keyCodes.length];
                    for (int n2 = 0; n2 < this.keyCodes.length; ++n2) {
                         array[n2] = (byte)this.keyCodes[n2];
                         System.out.println("\u4fdd\u5b58\u6309\u952e = " + array[n2]);
                    }
                    setRecord(this.recordStore, 2, array, array.length);
               }
               else if(type.compareTo("SUCCESS") == 0) {
                    byte[] array = new byte[this.achievements.length];
     
                    for (int n3 = 0; n3 < this.achievements.length; ++n3) {
                         array[n3] = Byte.parseByte(this.achievements[n3][0]);
                    }
                    setRecord(this.recordStore, 3, array, array.length);
                    array = intToBytes(this.medals);
                    setRecord(this.recordStore, 5, array, array.length);
               }
               else if(type.compareTo("ITEM") == 0) {
                    final byte[] array = new byte[this.catalog.length];
     
                    for (int n4 = 0; n4 < array.length; ++n4) {
                         array[n4] = Byte.parseByte(this.catalog[n4][5]);
                    }
                    setRecord(this.recordStore, 4, array, array.length);
               }
               else if (type.compareTo("LOG") == 0) {
                    for (int i = 0; i < this.songRecords.length; i++) {
                         // Each log row is 9 ints of 4 bytes, which is 36 bytes. Rows go to
                         // consecutive ids from 6, so songRecords.length must stay at 30 or below to keep
                         // clear of id 36.
                         byte[] _gsm = new byte[36];
                         byte[] _tmp;
                         for (int j = 0; j < this.songRecords[i].length; j++) {
                              _tmp = intToBytes(this.songRecords[i][j]);
                              for (int k = 0; k < 4; k++) {
                                   _gsm[(j << 2) + k] = _tmp[k];
                              }
                         }
                         setRecord(this.recordStore, n, _gsm, _gsm.length);
                         n++;
                    }
               }
               else if (type.compareTo("TIME") == 0) {
                    int _saveindex = 36;
                    byte[] _sms = new byte[1];

                    if (this.fullVersion) {
                         _sms[0] = 1;
                    } else {
                         _sms[0] = 0;
                    }

                    byte[] _ed = longToBytes(this.lastActiveTime);
                    System.out.println("sms[0] = " + _sms[0] + "  saveindex = "
                              + _saveindex);
                    setRecord(this.recordStore, _saveindex, _sms, 1);
                    _saveindex++;
                    setRecord(this.recordStore, _saveindex, _ed, _ed.length);
                    _saveindex++;
               }
              this.closeRecordStore(this.recordStore);
          }
     }

    private byte[] longToBytes(long x) {
          byte[] result = new byte[8];
          result[0] = (byte) ((x >> 56) & 0xFF);
          result[1] = (byte) ((x >> 48) & 0xFF);
          result[2] = (byte) ((x >> 40) & 0xFF);
          result[3] = (byte) ((x >> 32) & 0xFF);
          result[4] = (byte) ((x >> 24) & 0xFF);
          result[5] = (byte) ((x >> 16) & 0xFF);
          result[6] = (byte) ((x >> 8) & 0xFF);
          result[7] = (byte) ((x >> 0) & 0xFF);
          return result;
     }

     protected long bytesToLong(byte[] b) {
          long result = 0;
          result = 0 | (((b[0] & 0xFFL) << 56) | ((b[1] & 0xFFL) << 48) | ((b[2] & 0xFFL) << 40) | ((b[3] & 0xFFL) << 32)
                    | ((b[4] & 0xFFL) << 24) | ((b[5] & 0xFFL) << 16) | ((b[6] & 0xFFL) << 8) | ((b[7] & 0xFFL) << 0));
          return result;
     }
  // Record layout: 1 settings, 2 key codes, 3 achievements, 4 catalog flags, 5 medals,
  // then one record per songRecords row, then the sms flag and the play time.
  private void saveData() {
    byte[] record1 = new byte[3];
    if(this.soundOn) {
      record1[0] = 1;
    } else {
      record1[0] = 0;
    }

    record1[1] = this.soundVolume;
    if(this.vibrateOn) {
      record1[2] = 1;
    } else {
      record1[2] = 0;
    }

    this.addRecord(this.recordStore, record1, record1.length);
    byte[] keyBytes = new byte[this.keyCodes.length];

    int i1;
    for(i1 = 0; i1 < this.keyCodes.length; ++i1) {
      keyBytes[i1] = (byte)this.keyCodes[i1];
    }

    this.addRecord(this.recordStore, keyBytes, keyBytes.length);
    byte[] ability = new byte[this.achievements.length];

    for(i1 = 0; i1 < this.achievements.length; ++i1) {
      ability[i1] = Byte.parseByte(this.achievements[i1][0]);
    }

    this.addRecord(this.recordStore, ability, ability.length);
    byte[] itemBytes = new byte[this.catalog.length];

    for(i1 = 0; i1 < itemBytes.length; ++i1) {
      itemBytes[i1] = Byte.parseByte(this.catalog[i1][5]);
    }

    this.addRecord(this.recordStore, itemBytes, itemBytes.length);
    byte[] coinByte = this.intToBytes(this.medals);
    this.addRecord(this.recordStore, coinByte, coinByte.length);

    for(i1 = 0; i1 < this.songRecords.length; ++i1) {
      // 36 bytes holds 9 ints of 4 bytes each, matching the 9 columns of every songRecords row. A wider
      // row would index past the end of this buffer.
      byte[] row = new byte[36];

      for(int i = 0; i < this.songRecords[i1].length; ++i) {
        byte[] columnByte = this.intToBytes(this.songRecords[i1][i]);

        for(int j = 0; j < 4; ++j) {
          row[(i << 2) + j] = columnByte[j];
        }
      }

      this.addRecord(this.recordStore, row, row.length);
    }

    byte[] smsByte = new byte[1];
    if(this.fullVersion) {
      smsByte[0] = 1;
    } else {
      smsByte[0] = 0;
    }

    this.addRecord(this.recordStore, smsByte, 1);
    byte[] saveRecord = new byte[64];

    for(i1 = 0; i1 < saveRecord.length; ++i1) {
      saveRecord[i1] = 0;
    }

    this.addRecord(this.recordStore, saveRecord, saveRecord.length);
    this.closeRecordStore(this.recordStore);
  }

  private void loadData() {
    if(this.openRecordStore("dancerZ")) {
      byte[] record1 = new byte[3];
      this.getRecord(this.recordStore, 1, record1);
      if(record1[0] == 1) {
        this.soundOn = true;
      } else {
        this.soundOn = false;
      }

      this.soundVolume = record1[1];
      System.out.println(" soundVolume = " + this.soundVolume);
      if(record1[2] == 1) {
        this.vibrateOn = true;
      } else {
        this.vibrateOn = false;
      }

      byte[] keyBytes = new byte[this.keyCodes.length];
      this.getRecord(this.recordStore, 2, keyBytes);

      int index;
      for(index = 0; index < this.keyCodes.length; ++index) {
        // Bytes are sign-extended; a freed slot (999) is saved as (byte) 999 and comes back as 999.
        this.keyCodes[index] = keyBytes[index] == (byte) 999 ? 999 : keyBytes[index];
      }

      byte[] ability = new byte[this.achievements.length];
      this.getRecord(this.recordStore, 3, ability);

      for(index = 0; index < this.achievements.length; ++index) {
        this.achievements[index][0] = "" + ability[index];
      }

      byte[] itemBytes = new byte[this.catalog.length];
      this.getRecord(this.recordStore, 4, itemBytes);

      for(index = 0; index < itemBytes.length; ++index) {
        this.catalog[index][5] = "" + itemBytes[index];
        if(this.catalog[index][5].compareTo("1") == 0 && this.catalog[index][2].compareTo("item") == 0) {
          if(!this.containsEntry(this.itemList, index)) {
            this.itemList.addElement(this.catalog[index][1]);
          }
        } else if(this.catalog[index][5].compareTo("1") == 0 && this.catalog[index][2].compareTo("music") == 0) {
          if(!this.containsEntry(this.musicList, index)) {
            this.musicList.addElement(this.catalog[index][1]);
          }
        } else if(this.catalog[index][5].compareTo("1") == 0 && this.catalog[index][2].compareTo("role") == 0) {
          if(!this.containsEntry(this.roleList, index)) {
            this.roleList.addElement(this.catalog[index][1]);
          }
        } else if(this.catalog[index][5].compareTo("1") == 0 && this.catalog[index][2].compareTo("scene") == 0 && !this.containsEntry(this.sceneList, index)) {
          this.sceneList.addElement(this.catalog[index][1]);
        }
      }

      byte[] coinBytes = new byte[4];
      this.getRecord(this.recordStore, 5, coinBytes);
      this.medals = this.bytesToInt(coinBytes);
      int recordId = 6;
      for(int k = 0; k < this.songRecords.length; ++k) {
        byte[] row = new byte[36];
        this.getRecord(this.recordStore, recordId, row);
        ++recordId;

        for(int column = 0; column < this.songRecords[k].length; ++column) {
          byte[] columnBytes = new byte[4];

          for(int b = 0; b < 4; ++b) {
            columnBytes[b] = row[(column << 2) + b];
          }

          this.songRecords[k][column] = this.bytesToInt(columnBytes);
        }
      }

      byte[] smsByte = new byte[1];
      // The sms flag is read from the fixed record id 36. That only matches saveData's layout when
      // songRecords has exactly 30 rows (5 + 30 + 1).
      int saveIndex = 36;
      this.getRecord(this.recordStore, saveIndex, smsByte);
      ++saveIndex;
      System.out.println("sms[0] = " + smsByte[0] + " saveindex = " + saveIndex);
      if(smsByte[0] == 1) {
        this.fullVersion = true;
      } else {
        this.fullVersion = false;
      }

      byte[] timeBytes = new byte[64];
      this.getRecord(this.recordStore, saveIndex, timeBytes);
      this.lastActiveTime = this.bytesToLong(timeBytes);
      this.closeRecordStore(this.recordStore);
    } else {
      this.soundOn = true;
      this.vibrateOn = true;
      this.soundVolume = 66;
      this.saveData();
    }

  }

  private final boolean openRecordStore(String recordStoreName) {
    boolean record = false;

    try {
      this.recordStore = RecordStore.openRecordStore(recordStoreName, true);
      if(this.recordStore.getNumRecords() < 1) {
        record = false;
      } else {
        record = true;
      }
    } catch (Exception e) {
      System.out.println("openRecord error = " + e);
    }

    return record;
  }

  private final boolean addRecord(RecordStore recordStore, byte[] data, int len) {
    try {
      // A failed write, a null store included, reports false.
      recordStore.addRecord(data, 0, len);
    } catch (Exception e) {
      return false;
    }

    return true;
  }

  private final boolean setRecord(RecordStore recordStore, int n, byte[] data, int len) {
    try {
      recordStore.setRecord(n, data, 0, len);
    } catch (Exception e) {
      return false;
    }

    return true;
  }

  private final void getRecord(RecordStore recordStore, int n, byte[] data) {
    try {
      recordStore.getRecord(n, data, 0);
    } catch (Exception e) {
      ;
    }

  }

  private final void closeRecordStore(RecordStore recordStore) {
    try {
      recordStore.closeRecordStore();
    } catch (Exception e) {
      System.out.println("closedRecord error: " + e);
    }

  }

  private void drawHelp(Graphics graphics) {
    int i = this.fontHeight+2;
    int line = (this.screenHeight - 100)/i-1;
    int X = 25;
    int Y = 40;
    int start = this.pageIndex*line;
    int end = start + line;
    graphics.drawImage(this.titleBackground, 0, 0, 20);
    this.drawFrame(graphics, -5, 10, this.screenWidth + 10, this.screenHeight - 25, 0, 0);
    String[] text = this.getTextLines(start, end);
    graphics.setColor(255, 255, 255);

    for(int i1 = 0; i1 < line; ++i1) {
      if(start + i1 == this.messageList.size()-1) {
        this.hasNextPage = false;
      } else if(start + i1 < this.messageList.size() - 1) {
        this.hasNextPage = true;
      }

      graphics.drawString(text[i1], X, Y + i*i1, 20);
    }

    graphics.drawString("< " + (this.pageIndex + 1) + " >", this.screenWidth>>1, Y + i*(line + 1), ANCHOR_HCENTER_TOP);
  }

  private void handleHelpKey(int keyCode) {
    switch(keyCode) {
      case KEY_SOFT_RIGHT:
        this.changeState(17, false);
        break;
      case KEY_RIGHT:
      case KEY_NUM6:
        int i = this.fontHeight+2;
        int line = (this.screenHeight - 100)/i-1;
        // This uses the same line count as drawHelp, so paging stops once the next page would
        // begin past the last message.
        if((this.pageIndex + 1)*line < this.messageList.size()) {
          ++this.pageIndex;
        }
        break;
      case KEY_LEFT:
      case KEY_NUM4:
        if(this.pageIndex > 0) {
          --this.pageIndex;
        }
        break;
      default:
        break;
    }

  }

  private void drawFrame(Graphics graphics, int x, int y, int width, int height, int style, int color) {
    int base = 6 + style*3;
    int cornerWidth = this.icons[base].getWidth();
    int cornerHeight = this.icons[base].getHeight();
    int edgeWidth = this.icons[base + 1].getWidth();
    int edgeHeight = this.icons[base + 1].getHeight();
    int cols = width/edgeWidth + 1;
    int rows = height/edgeWidth + 1;
    int border;
    int inset;
    int col;
    if(style == 0) {
      border = cornerWidth;
      inset = cornerWidth >> 1;
      graphics.setClip(x + inset, y + inset, width - (inset << 1) + 1, height - (inset << 1) + 1);

      for(col = 0; col < cols; ++col) {
        for(int row = 0; row < rows; ++row) {
          graphics.drawImage(this.icons[base + 2], x + edgeWidth*col, y + edgeHeight*row, 20);
        }
      }

      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    } else {
      border = cornerWidth;
      inset = cornerWidth >> 1;
      if(color == -1) {
        graphics.setClip(x + inset, y + inset, width - (inset << 1) + 1, height - (inset << 1) + 1);

        for(col = 0; col < cols; ++col) {
          for(int row = 0; row < rows; ++row) {
            graphics.drawImage(this.icons[8], x + edgeWidth*col, y + edgeHeight*row, 20);
          }
        }

        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      } else if(color != -2) {
        graphics.setColor(color);
        graphics.fillRoundRect(x, y, width, height, 30, 30);
      }
    }

    graphics.setClip(x + border, y, width - (border << 1) + 1, height + 1);

    for(col = 0; col < cols; ++col) {
      graphics.drawImage(this.icons[base + 1], x + edgeWidth*col, y, 20);
      graphics.drawRegion(this.icons[base + 1], 0, 0, this.icons[base + 1].getWidth(), this.icons[base + 1].getHeight(), 3, x + edgeWidth*col, y + height, 36);
    }

    graphics.setClip(x, y + border, width + 1, height - (border << 1) + 1);

    for(col = 0; col < rows; ++col) {
      graphics.drawRegion(this.icons[base + 1], 0, 0, edgeWidth, edgeHeight, 6, x, y + edgeWidth*col, 20);
      graphics.drawRegion(this.icons[base + 1], 0, 0, edgeWidth, edgeHeight, 5, x + width, y + edgeWidth*col, 24);
    }

    graphics.setClip(x, y, width, height);
    graphics.drawImage(this.icons[base], x, y, 20);
    graphics.drawRegion(this.icons[base], 0, 0, cornerWidth, cornerHeight, 2, x + width, y, 24);
    graphics.drawRegion(this.icons[base], 0, 0, cornerWidth, cornerHeight, 6, x, y + height, 36);
    graphics.drawRegion(this.icons[base], 0, 0, cornerWidth, cornerHeight, 3, x + width, y + height, 40);
    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
  }

  private void drawPrepare(Graphics graphics) {
    int leftX = 40;
    int rowHeight = 40;
    int midX = this.screenWidth>>1;
    this.drawAnimatedBackground(graphics);

    for(int i = 0; i < 6; ++i) {
      if(i == this.cursorRow) {
        if(this.heldKey != KEY_LEFT && this.heldKey != KEY_NUM4) {
          graphics.drawImage(this.icons[1], leftX-5, leftX + rowHeight*i, 24);
        } else {
          graphics.drawImage(this.icons[0], leftX-5, leftX + rowHeight*i, 24);
        }

        if(this.heldKey != KEY_RIGHT && this.heldKey != KEY_NUM6) {
          graphics.drawRegion(this.icons[1], 0, 0, this.icons[1].getWidth(), this.icons[1].getHeight(), 2, this.screenWidth - leftX+5, leftX + rowHeight*i, 20);
        } else {
          graphics.drawRegion(this.icons[0], 0, 0, this.icons[0].getWidth(), this.icons[0].getHeight(), 2, this.screenWidth - leftX+5, leftX + rowHeight*i, 20);
        }

        this.drawButtonBar(graphics, leftX-5, leftX + rowHeight*i, this.screenWidth - leftX*2+10, false, false);
      } else {
        this.drawButtonBar(graphics, leftX-5, leftX + rowHeight*i, this.screenWidth - leftX*2+10, false, true);
      }

      graphics.setColor(255, 255, 255);
      graphics.drawString(this.optionLabels[i] + this.optionText(i), leftX + 2, leftX + 25 + rowHeight*i, 36);
    }

  }

  private String optionText(int i) {
    switch(i) {
      case 0:
        int n1 = this.findMusicIndex((String)this.musicList.elementAt(this.optionChoices[0]));
        return this.musicNames[n1];
      case 1:
        int n2 = this.optionChoices[1];
        return this.actorNames[n2];
      case 2:
        int n3 = this.findStageIndex((String)this.sceneList.elementAt(this.optionChoices[2]));
        return this.sceneNames[n3];
      case 3:
        int n4 = this.optionChoices[3];
        return this.difficultyNames[n4];
      case 4:
        if(this.itemList.size() <= 0 || this.optionChoices[4] == -1) {
          return "\u65e0\u9053\u5177";
        } else {
          int n5 = this.findItemIndexByName((String)this.itemList.elementAt(this.optionChoices[4]));
          return this.catalog[n5][1];
        }
      case 5:
        if(this.itemList.size() <= 0 || this.optionChoices[5] == -1) {
          return "\u65e0\u9053\u5177";
        } else {
          int n6 = this.findItemIndexByName((String)this.itemList.elementAt(this.optionChoices[5]));
          return this.catalog[n6][1];
        }
      default:
        return "";
    }
  }

  private void applyOption() {
    if(!this.fullVersion) {
      switch(this.cursorRow) {
      case 0:
        // In this mode, each row only prompts when its current limit is below the full-game limit
        // in fullChoiceLimits.
        if(this.choiceLimits[this.cursorRow] < this.fullChoiceLimits[this.cursorRow]) {
          this.tryPayItem(0);
        }
        break;
      case 1:
        if(this.choiceLimits[this.cursorRow] < this.fullChoiceLimits[this.cursorRow]) {
          this.setState(1);
          this.setMessage("\u6fc0\u6d3b\u65b0\u6a21\u5f0f\u5c06\u514d\u8d39\u83b7\u5f97\u65b0\u4eba\u7269\u3002");
        }
        break;
      case 2:
        if(this.choiceLimits[this.cursorRow] < this.fullChoiceLimits[this.cursorRow]) {
          this.setState(1);
          this.setMessage("\u73a9\u5bb6\u53ef\u4ee5\u5728\u5546\u57ce\u4e2d\u4f7f\u7528\u52cb\u7ae0\u8d2d\u4e70\u65b0\u7684\u573a\u5730\u3002");
        }
        break;
      case 3:
        if(this.choiceLimits[this.cursorRow] < this.fullChoiceLimits[this.cursorRow]) {
          this.tryPayItem(1);
        }
        break;
      case 4:
      case 5:
        if(this.choiceLimits[this.cursorRow] < 5) {
          this.setState(1);
          this.setMessage("\u9053\u5177\u53ea\u80fd\u5728\u6311\u6218\u6a21\u5f0f\u4f7f\u7528\uff0c\u4f7f\u7528\u9053\u5177\u8bf7\u5148\u53bb\u5546\u57ce\u4f7f\u7528\u6e38\u620f\u52cb\u7ae0\u8d2d\u4e70\u3002");
        }
        break;
      default:
        break;
      }

    } else {
      if(this.lastActiveTime <= 600000L) {
        this.setState(1);
        this.setMessage("B\u1ea1n c\u00f3 th\u1ec3 kinh nghi\u1ec7m trong 10 ph\u00fat \u0111\u1ea7u ti\u00ean mi\u1ec5n ph\u00ed tr\u00f2 ch\u01a1i, n\u1ebfu h\u00e0i l\u00f2ng, b\u1ea1n c\u00f3 th\u1ec3 mi\u1ec5n ph\u00ed tr\u00f2 ch\u01a1i trong 10 ph\u00fat sau khi k\u00edch ho\u1ea1t c\u00e1c ch\u1ee9c n\u0103ng kh\u00e1c m\u00e0 b\u1ea1n c\u1ea7n. Kinh nghi\u1ec7m tr\u00f2 ch\u01a1i, b\u1ea5m n\u00fat kh\u1edfi \u0111\u1ed9ng.\r\n");
      } else if(this.lastActiveTime > 600000L) {
        this.setState(1);
        this.setMessage("Mi\u1ec5n ph\u00ed th\u1eddi gian th\u1eed vi\u1ec7c c\u1ee7a b\u1ea1n l\u00e0 l\u00ean, xin vui l\u00f2ng quay tr\u1edf l\u1ea1i giai \u0111o\u1ea1n t\u00f9y ch\u1ecdn, nh\u1ea5n n\u00fat Start \u0111\u1ec3 k\u00edch ho\u1ea1t c\u00e1c tr\u00f2 ch\u01a1i.\r\nNghe\u0110\u1ecdc ng\u1eef \u00e2m");
      }
    }
  }

  public void onKeyIgnored(int keyCode) {
  }

  private void handlePrepareRelease(int keyCode) {
    switch(keyCode) {
      case KEY_RIGHT:
      case KEY_NUM6:
        // Item rows (4 and 5) may also select "no item" (-1)
        if(this.cursorRow > 3) {
          if(this.optionChoices[this.cursorRow] < this.choiceLimits[this.cursorRow] - 1) {
            ++this.optionChoices[this.cursorRow];
            return;
          }
          this.optionChoices[this.cursorRow] = -1;
          this.applyOption();
          return;
        }
        if(this.optionChoices[this.cursorRow] < this.choiceLimits[this.cursorRow] - 1) {
          ++this.optionChoices[this.cursorRow];
          return;
        }
        this.optionChoices[this.cursorRow] = 0;
        this.applyOption();
        break;
      case KEY_LEFT:
      case KEY_NUM4:
        if(this.cursorRow > 3) {
          if(this.optionChoices[this.cursorRow] > -1) {
            --this.optionChoices[this.cursorRow];
            return;
          }
          this.optionChoices[this.cursorRow] = this.choiceLimits[this.cursorRow] - 1;
          return;
        }
        if(this.optionChoices[this.cursorRow] > 0) {
          --this.optionChoices[this.cursorRow];
          return;
        }
        this.optionChoices[this.cursorRow] = this.choiceLimits[this.cursorRow] - 1;
        return;
      case KEY_DOWN:
      case KEY_NUM8:
        if(this.cursorRow < 5) {
          ++this.cursorRow;
          return;
        }
        break;
      case KEY_UP:
      case KEY_NUM2:
        if(this.cursorRow > 0) {
          --this.cursorRow;
          return;
        }
        break;
      default:
        break;
    }

  }

  public void resumeTimer() {
    if(this.gameStartTime > 0L) {
      this.lastActiveTime += System.currentTimeMillis() - this.gameStartTime;
      this.saveRecord("TIME");
      this.gameStartTime = -1L;
    }

  }

  private void handlePrepareKey(int cursorId) {
    switch(cursorId) {
      case KEY_SOFT_RIGHT:
        this.gotoState(0);
        break;
      case KEY_SOFT_LEFT:
        this.gameStartTime = System.currentTimeMillis();
        if(this.fullVersion && this.lastActiveTime >= 600000L) {
          this.tryPayItem(2);
          return;
        }
        this.gotoState(10);
        return;
      default:
        break;
    }

  }

  private void updateSelectionLimits()  {
    this.choiceLimits = new int[6];
    this.choiceLimits[0] = this.musicList.size();
    this.choiceLimits[1] = this.roleList.size();
    this.choiceLimits[2] = this.sceneList.size();
    if(this.checkPayItem(1)) {
      this.choiceLimits[3] = 3;
    } else {
      this.choiceLimits[3] = 1;
    }

    this.choiceLimits[4] = this.itemList.size();
    this.choiceLimits[5] = this.itemList.size();
  }

  public void parseText(String text, int width) {
    int row = 0;
    String line = "";

    for(int i = 0; i < text.length(); ++i) {
      char ch;
      if((ch = text.charAt(i)) == '/') {
        if((ch = text.charAt(++i)) == 'n' || ch == 'N') {
          this.messageList.addElement(line);
          row = 0;
          line = "";
        }
      } else if(row == width - 1) {
        line = line + ch;
        this.messageList.addElement(line);
        row = 0;
        line = "";
      } else {
        line = line + ch;
        ++row;
      }
    }

    if(row != 0) {
      this.messageList.addElement(line);
    }

  }

  public void clearText() {
    this.messageList.removeAllElements();
  }

  public String[] getTextLines(int startRow, int endRow) {
    String[] text = new String[endRow - startRow];

    for(int i = 0; i < text.length; ++i) {
      if(startRow + i < this.messageList.size()) {
        text[i] = (String)this.messageList.elementAt(startRow + i);
      } else {
        text[i] = "";
      }
    }

    return text;
  }

  private void loadResources() {
    this.headerImages = this.resourceLoader.loadImages("/success.dat");

  }

    
    private void drawAchievements(Graphics g2)
    {
        int rows = 3;
        // Three entries per page, so page 2 starts at entry 6.
        int startIndex = this.achievementPage * 3;
        int x = 0;
        int y = 0;
        int h = (this.screenHeight - 30 - y) / rows;
        int w = this.screenWidth - (x << 1);
        int centerY = 5 + ((this.headerImages[0].getHeight() - this.digitImages[3].getHeight()) >> 1) + this.digitImages[3].getHeight();
        int textOffsetX = 10;
        int textOffsetY = 23;
        int maxChars = 12;
        int lineHeight = this.fontHeight + 2;
        int leftAlignX = 5;
        
        this.drawAnimatedBackground(g2);
        
        for (int i = 0; i < rows; ++i)
        {
            int currentY = y + h * i;
            int currentYBottom = currentY + h;
            if (startIndex + i < this.achievements.length)
            {
                String[] row = this.getAchievementRow(startIndex + i);
                int ach1 = Integer.parseInt(row[1]);
                String desc = row[3];
                int ach2 = Integer.parseInt(row[4]);
				boolean completed;        				
				if(row[0].compareTo("0")==0)
				{
					completed = false;
					ach1+=5;
				}
				else
				{
					completed = true;
				}
                
                if (completed)
                {
                    this.drawFrame(g2, x, currentY, w, h, 1, 2709916);
                    g2.setColor(255,255,255);
                    g2.drawString("<" + row[2] + ">", this.screenWidth >> 1, currentY + textOffsetX, ANCHOR_HCENTER_TOP);

                    if (maxChars < desc.length())
                    {
                        g2.drawString(desc.substring(0, maxChars), leftAlignX, currentY + textOffsetY + lineHeight * 1, 20);
                        g2.drawString(desc.substring(maxChars, desc.length()), leftAlignX, currentY + textOffsetY + lineHeight * 2, 20);
                    }
                    else
                    {
                        g2.drawString(desc, leftAlignX, currentY + textOffsetY + lineHeight * 1, 20);
                    }
                }
                else
                {
                	this.drawFrame(g2, x, currentY, w, h, 1, 5788792);
                    g2.setColor(255,255,255);
                    g2.drawString("<" + row[2] + ">", this.screenWidth >> 1, currentY + textOffsetX, ANCHOR_HCENTER_TOP);

                    if (maxChars < desc.length())
                    {
                        g2.drawString(desc.substring(0, maxChars), leftAlignX, currentY + textOffsetY + lineHeight * 1, 20);
                        g2.drawString(desc.substring(maxChars, desc.length()), leftAlignX, currentY + textOffsetY + lineHeight * 2, 20);
                    }
                    else
                    {
                        g2.drawString(desc, leftAlignX, currentY + textOffsetY + lineHeight * 1, 20);
                    }
                }
            }
        }
        drawDigits(g2, achievementPage + 1, (this.screenWidth >> 1) + 6, this.screenHeight - 5, 1);
        if (achievementPage < (achievements.length - 1) / (rows))
        {
        	g2.drawImage(this.icons[11], (this.screenWidth >> 1) + 40, (this.screenHeight - 5), 33);
        }
        if (achievementPage > 0) {
        	g2.drawRegion(this.icons[11], 0, 0, (this.icons[11]).getWidth(), (this.icons[11]).getHeight(), 2, (this.screenWidth >> 1) - 40, (this.screenHeight - 5), 33);
        }
    }
    
    private void handleAchievementsKey(int keyCode)
    {
        switch (keyCode)
        {
            case KEY_SOFT_RIGHT:
                this.gotoState(0);
                break;
            case KEY_LEFT:
            case KEY_NUM4:
                if (this.achievementPage > 0)
                {
                    --this.achievementPage;
                }
                break;
            case KEY_RIGHT:
            case KEY_NUM6:
                if (3 * (this.achievementPage + 1) < this.achievements.length)
                {
                    ++this.achievementPage;
                }
                break;
            default:
                break;
        }
    }
    private String[] getAchievementRow(int index)
    {
        return this.achievements[index];
    }
    
    private int checkAchievements()
    {
    	int result = -1;
    	// A zero in optionChoices[3] turns the whole check off.
    	if(this.optionChoices[3]==0)
    	{
    		return -1;
    	}
        for (int i = 0; i < this.achievements.length; ++i) {
        	System.out.println("分析成就完成状况 = "+i);
        	boolean completed = false;
        	if(Integer.parseInt(this.achievements[i][0])==1)
        	{
        		completed =true;
        	}
            if (!completed) {
            	boolean finished = false;
                switch (i) {
	                case 0:
	                    if ((this.achievementDelta[0] > 0)) {
	                        finished = true;
	                    }
	                    break;
	                    
	                case 1:
	                	boolean[] perfectPerSong = new boolean[songCount];
	                    for (int m = 0; m < perfectPerSong.length; ++m) {
	                    	perfectPerSong[m] = false;
	                    }
	                    for (int j = 0; j < songCount; ++j) {
	                        for (int k = 0; k < sceneCount; ++k) {
	                            int index = j * sceneCount + k;
	                            if ((this.songRecords[index][0] > 0)) {
	                            	perfectPerSong[j] = true;
	                                break;
	                            }
	                        }
	                    }
	                    finished = allTrue(perfectPerSong);
	                    break;
	                    
	                case 2:
	                	boolean[] allPerfectByType = new boolean[sceneCount];
	                    allPerfectByType[0] = false;
	                    allPerfectByType[1] = false;
	                    allPerfectByType[2] = false;
	                    for (int k = 0; k < sceneCount; ++k) {
	                        for (int j = 0; j < songCount; ++j) {
	                            int index = j * sceneCount + k;
	                            if ((this.songRecords[index][0] > 0)) {
	                            	allPerfectByType[k] = true;
	                                break;
	                            }
	                        }
	                    }
	                    finished = allTrue(allPerfectByType);
	                    break;
	                    
	                case 3:
	                    int perfectSum = 0;
	                    for (int j = 0; j < songCount; ++j) {
	                        for (int k = 0; k < sceneCount; ++k) {
	                            int index = j * sceneCount + k;
	                            perfectSum += this.songRecords[index][0];
	                        }
	                    }
	                    if (perfectSum >= 50) {
	                        finished = true;
	                    }
	                    break;
	                    
	                case 4:
	                    int perfectSumByType = 0;
	                    for (int k = 0; k < sceneCount; ++k) {
	                        for (int j = 0; j < songCount; ++j) {
	                            int index = j * sceneCount + k;
	                            perfectSumByType += this.songRecords[index][0];
	                        }
	                    }
	                    if (perfectSumByType >= 100) {
	                        finished = true;
	                    }
	                    break;
	                    
	                case 5:
	                    if ((this.achievementDelta[4] > 0)) {
	                        finished = true;
	                    }
	                    break;
	                    
	                // case 6-8
	                case 6:
	                	boolean[] anyMissPerSong = new boolean[songCount];
	                    for (int m = 0; m < anyMissPerSong.length; ++m) {
	                    	anyMissPerSong[m] = false;
	                    }
	                    for (int j = 0; j < songCount; ++j) {
	                        for (int k = 0; k < sceneCount; ++k) {
	                            int index = j * sceneCount + k;
	                            if ((this.songRecords[index][4] > 0)) {
	                            	anyMissPerSong[j] = true;
	                                break;
	                            }
	                        }
	                    }
	                    finished = allTrue(anyMissPerSong);
	                    break;
	                    
	                case 7:
	                	boolean[] missInTypes = new boolean[sceneCount];
	                    missInTypes[0] = false;
	                    missInTypes[1] = false;
	                    missInTypes[2] = false;
	                    for (int k = 0; k < sceneCount; ++k) {
	                        for (int j = 0; j < songCount; ++j) {
	                            int index = j * sceneCount + k;
	                            if ((this.songRecords[index][4] > 0)) {
	                            	missInTypes[k] = true;
	                                break;
	                            }
	                        }
	                    }
	                    finished = allTrue(missInTypes);
	                    break;
	                    
	                case 8:
		                // Counts cells, not amounts. This is finished only when all 30 rows
		                // (sceneCount * songCount) have a positive column-4 value.
		                int count8 = 0;
		                int missCountTotal = 0;
		                for (int l = 0; l < sceneCount; ++l) {
		                    for (int p = 0; p < songCount; ++p) {
		                        int index = p * sceneCount + l;
		                        if ((this.songRecords[index][4]) > 0) {
		                            ++count8;
		                        }
		                    }
		                }
		                missCountTotal = count8;
		                if (missCountTotal == sceneCount * songCount) {
		                    finished = true;
		                }
		                break;	                    
	                    
	                case 9:
	                    if ((this.achievementDelta[5] > 0)) {
	                        finished = true;
	                    }
	                    break;
	                    
	                case 10:
	                	boolean[] trueMiss = new boolean[songCount];
	                    for (int m = 0; m < trueMiss.length; ++m) {
	                    	trueMiss[m] = false;
	                    }
	                    for (int j = 0; j < songCount; ++j) {
	                        for (int k = 0; k < sceneCount; ++k) {
	                            int index = j * sceneCount + k;
	                            if ((this.songRecords[index][5] > 0)) {
	                            	trueMiss[j] = true;
	                                break;
	                            }
	                        }
	                    }
	                    finished = allTrue(trueMiss);
	                    break;
	                    
	                case 11:
		                boolean[] trueMissByType = new boolean[sceneCount];
		                trueMissByType[0] = false;
		                trueMissByType[1] = false;
		                trueMissByType[2] = false;
		                for (int k = 0; k < sceneCount; ++k) {
		                    for (int j = 0; j < songCount; ++j) {
		                        int index = j * sceneCount + k;
		                        if ((this.songRecords[index][5] > 0)) {
		                        	trueMissByType[k] = true;
		                            break;
		                        }
		                    }
		                }
		                finished = allTrue(trueMissByType);
		                break;	                    
	                    
	                case 12:
	                    int count12 = 0;
	                    int actualTrueMissTotal = 0;
	                    for (int l = 0; l < sceneCount; ++l) {
	                        for (int p = 0; p < songCount; ++p) {
	                            int index = p * sceneCount + l;
	                            if ((this.songRecords[index][5]) > 0) {
	                                ++count12;
	                            }
	                        }
	                    }
	                    actualTrueMissTotal = count12;
	                    if (actualTrueMissTotal == sceneCount * songCount) {
	                        finished = true;
	                    }
	                    break;	                    
	                // case 13-16
	                case 13:
	                    if ((this.achievementDelta[6] > 0)) {
	                        finished = true;
	                    }
	                    break;
	                    
	                case 14:
	                	boolean[] ghostPerSong = new boolean[songCount];
	                    for (int m = 0; m < ghostPerSong.length; ++m) {
	                    	ghostPerSong[m] = false;
	                    }
	                    for (int j = 0; j < songCount; ++j) {
	                        for (int k = 0; k < sceneCount; ++k) {
	                        	int index = j * sceneCount + k;
	                            if ((this.songRecords[index][6] > 0)) {
	                            	ghostPerSong[j] = true;
	                                break;
	                            }
	                        }
	                    }
	                    finished = allTrue(ghostPerSong);
	                    break;
	                    
	                case 15:	                    
		                boolean[] allGhostByType = new boolean[sceneCount];
		                allGhostByType[0] = false;
		                allGhostByType[1] = false;
		                allGhostByType[2] = false;
		                for (int k = 0; k < sceneCount; ++k) {
		                    for (int j = 0; j < songCount; ++j) {
		                        int index = j * sceneCount + k;
		                        if ((this.songRecords[index][6] > 0)) {
		                        	allGhostByType[k] = true;
		                            break;
		                        }
		                    }
		                }
		                finished = allTrue(allGhostByType);
		                break;
	                    
	                case 16:
		                int count16 = 0;
		                int ghostCountTotal = 0;
		                for (int l = 0; l < sceneCount; ++l) {
		                    for (int p = 0; p < songCount; ++p) {
		                        int index = p * sceneCount + l;
		                        if ((this.songRecords[index][6]) > 0) {
		                            ++count16;
		                        }
		                    }
		                }
		                ghostCountTotal = count16;
		                if (ghostCountTotal == sceneCount * songCount) {
		                    finished = true;
		                }
		                break;
	                    
	                case 17:
	                    if ((this.counters[0] > 10000)) {
	                        finished = true;
	                    }
	                    break;
	                default:
	                    	finished = false;
                }
                if (finished) {                	
                	this.achievements[i][0] = "1";
                    result = i;                    
                    break;	                    
                }

            }
        }
        return result;
    }
    
    
 
	/**
	 * Any load failure is swallowed and leaves null entries, which drawRecords would then draw.
	 */
	private void loadLogos()
	{
        sceneLogos = new Image[3];
        try
        {
        	sceneLogos[0] = Image.createImage("/logo00.png");
        	sceneLogos[1] = Image.createImage("/logo01.png");
        	sceneLogos[2] = Image.createImage("/logo02.png");
        }
        catch (Exception ex){}
	}
    private void drawRecords(Graphics g2)
    {
        int h2 = (this.screenHeight - 30 - 0) / 4;
        int w2 = this.screenWidth - (0 << 1);
        int w3 = this.screenWidth - 30;
        int centerY2 = 0 + ((h2 - this.digitImages[1].getHeight()) >> 1) + this.digitImages[1].getHeight();
        // recordIndex selects a songRecords row, so it also picks the song and the logo. For example,
        // recordIndex 7 gives song 7 / 3 = 2 and logo 7 % 3 = 1.
        int songIndex = this.recordIndex / 3;
        int logoIndex = this.recordIndex % 3;
        int draw_x = 29;
        int draw_y = 30;
        int tab_x = draw_x-5;
        int tab_y = draw_y-5;
        int tab_width = screenWidth - tab_x - tab_x;
        int tab_height = 60+5+5;
        int scroll_width = (screenWidth + 20 + 20);
        int scroll_height = 150;
        int scroll_x = -20;
        int scroll_y = tab_y + tab_height + 15;
        
        //logo部分
        this.drawAnimatedBackground(g2);
        g2.setClip(draw_x, draw_y, screenWidth-(draw_x<<1),60);
        if(logoIndex==0)
        {
            g2.drawImage(sceneLogos[logoIndex],(this.screenWidth >> 1), draw_y-10, ANCHOR_HCENTER_TOP);        	
        }
        else
        {
            g2.drawImage(sceneLogos[logoIndex],(this.screenWidth >> 1), draw_y, ANCHOR_HCENTER_TOP);
        }
        
        //音乐名选择部分
        g2.setColor(0xFFFFFF);
        g2.drawImage(icons[12],this.screenWidth >> 1, tab_y+tab_height-20, 33);
        drawOutlinedText(g2, "<"+musicNames[songIndex]+">", this.screenWidth >> 1, tab_y+tab_height-20, 33, 56, 0xFFFFFF);

        if (recordIndex > 0) {
        	g2.drawRegion(icons[11], 0, 0, icons[11].getWidth(), icons[11].getHeight(), 2, (this.screenWidth >> 1) - 60, tab_y+tab_height-23, 33);
        }
        // songRecords.length - 1 is 29. This matches the bound handleRecordsKey uses, sceneCount *
        // songCount - 1.
        if (recordIndex < songRecords.length-1) {
        	g2.drawImage(icons[11], (this.screenWidth >> 1) + 60, tab_y+tab_height-23, 33);
        }
        
        
        //数据显示部分
        g2.setClip(0,0,screenWidth,screenHeight);
        drawFrame(g2, tab_x, tab_y, tab_width, tab_height, 1, 0xFFFFFFFE);
        drawFrame(g2, scroll_x, scroll_y, scroll_width, scroll_height, 1, 0x29599C);
        int k = (this.screenWidth >> 1) +5;
        scroll_y+=10;
        int m = 10;
        int n = m + this.fontHeight;
        g2.setColor(0xFFFFFF);

        for (int i = 0; i < 4; ++i) {
        	g2.drawString(resultLabels[i]+"： " + songRecords[recordIndex][i], tab_x, scroll_y+n*i, 20);
        	g2.drawString(resultLabels[i+4]+"： " + songRecords[recordIndex][i+4], k, scroll_y+n*i, 20);
        }
    }
    private void handleRecordsKey(int keyCode)
    {
        switch (keyCode)
        {
            case KEY_LEFT:
            case KEY_NUM4:
                if (recordIndex > 0) {
                    --recordIndex;
                }
                break;
            case KEY_RIGHT:
            case KEY_NUM6:
                // Keeps recordIndex in 0..29, so songIndex stays in 0..9 for musicNames.
                if (recordIndex < this.sceneCount * this.songCount - 1) {
                    ++recordIndex;
                }
                break;
            case KEY_SOFT_RIGHT:
                this.gotoState(0);
                break;
            default:
        }
    }
	
	
	private void loadOptionIcons()
	{
		// optionIcons layout as used by drawOptions: 0 to 3 are row labels, 4 to 7 are their
		// values, and 8 is the overlay marking a setting as off.
		this.optionIcons = this.resourceLoader.loadImages("/set.dat");
	}
    private void drawOptions(Graphics g2)
    {
        int labelX = 75;
        int rowTop = 60;
        int rowHeight = 40;
        int barWidth = this.screenWidth - 130;
        g2.drawImage(this.titleBackground,0,0,20);
        this.drawFrame(g2, -5, 20, this.screenWidth+10, this.screenHeight-80, 0, 0);
        for (int i = 0; i < 4; ++i)
        {
            if (i == this.optionCursor)
            {	
            	if ((this.heldKey == KEY_FIRE) || (this.heldKey == KEY_NUM5))     
            	{
            		this.drawButtonBar(g2, 65, rowTop+rowHeight*i, barWidth, true, false);
            	} 
                else {
                	this.drawButtonBar(g2, 65, rowTop+rowHeight*i, barWidth, false, false);
                }
            }
            else {
            	this.drawButtonBar(g2, 65, rowTop+rowHeight*i, barWidth, false, true);
            }
            g2.drawImage(this.optionIcons[i], labelX, rowTop+4+rowHeight*i, 20);
            switch (i)
            {
	            case 0:
		            if (this.soundOn) {
		            	g2.drawImage(this.optionIcons[i + 4], labelX + optionIcons[i].getWidth(), rowTop+3+rowHeight*i, 20);
		            }
		            else {
		            	g2.drawImage(this.optionIcons[i + 4], labelX + optionIcons[i].getWidth(), rowTop+3+rowHeight*i, 20);
		            	g2.drawImage(this.optionIcons[8], labelX + optionIcons[i].getWidth(), rowTop+3+rowHeight*i, 20);
		            }
	                break;
	            case 1:
	                int n2 = this.soundVolume / 33;
	                g2.setClip(labelX + optionIcons[i].getWidth(), rowTop+3+rowHeight*i, 8 * n2, 30);
	                g2.drawImage(this.optionIcons[i + 4], labelX + optionIcons[i].getWidth(), rowTop+3+rowHeight*i, 20);
	                g2.setClip(0, 0, this.screenWidth, this.screenHeight);
	                break;
	            case 2:
	                if (this.vibrateOn) {
	                	g2.drawImage(this.optionIcons[i + 4], labelX + optionIcons[i].getWidth(), rowTop+3+rowHeight*i, 20);
	                }
	                else {
	                	g2.drawImage(this.optionIcons[i + 4], labelX + optionIcons[i].getWidth(), rowTop+3+rowHeight*i, 20);
	                	g2.drawImage(this.optionIcons[8], labelX + optionIcons[i].getWidth(), rowTop+3+rowHeight*i, 20);
	                }
	                break;
	            case 3:
	            	g2.drawImage(this.optionIcons[i + 4], labelX + optionIcons[i].getWidth(), rowTop+3+rowHeight*i, 20);
	                break;
	            default:
            }
        }
        g2.setColor(255,255,255);
        g2.drawString( "Bấm * key để khôi phục lại các thiết lập mặc định", this.screenWidth >> 1, 220, ANCHOR_HCENTER_TOP);
    }
    private void handleOptionsKey(int keyCode)
    {
        switch (keyCode)
        {
            case KEY_STAR:
                this.soundVolume = 66;
                this.soundOn = true;
                this.vibrateOn = true;
                System.arraycopy(this.defaultKeyCodes, 0, this.keyCodes, 0, this.defaultKeyCodes.length);
                this.applyVolume();
                break;
            case KEY_DOWN:
            case KEY_NUM8:
                if (3 > this.optionCursor)
                {
                    ++this.optionCursor;
                }
                break;
            case KEY_UP:
            case KEY_NUM2:
                if (0 < this.optionCursor)
                {
                    --this.optionCursor;
                }
                break;
            case KEY_SOFT_RIGHT:
                if (!this.soundOn) {
                    this.stopMusic();
                }
                this.changeState(17,false);
                break;
            default:
        }
    }
    
    private void handleOptionsFire(int localKey)
    {
        switch (localKey)
        {
        case KEY_FIRE:
        case KEY_SOFT_LEFT:
        case KEY_NUM5:
            switch (this.optionCursor)
            {
	            case 3:
	            	gotoState(13);
	                break;
	            case 0:
	                this.soundOn = (!this.soundOn);
	                break;
	            case 2:  	
	                this.vibrateOn = (!this.vibrateOn);
	                break;
	            case 1:
	                if (this.soundVolume < 99)
	                {
	                    this.soundVolume =(byte)(this.soundVolume + 33);
	                }
	                else
	                {
	                    this.soundVolume = 33;
	                }
	                this.applyVolume();
	                break;
            }

            break;
        default:
            break;
        }
        
    }
    
    private void drawKeyConfig(Graphics g2)
    {
    	int textX = 25;
        int rowTop = 60;
        int rowHeight = 25;
        g2.drawImage(this.titleBackground,0,0,20);
        this.drawFrame(g2, -5, 20, this.screenWidth+10, this.screenHeight-80, 0, 0);
        for (int i = 0; i < keyLabels.length; ++i)
        {
            if (this.keyCursor == i) {
            	g2.setColor(0xFF0000);
            }
                
            else {
            	g2.setColor(0xFFFFFF);
            }
            if ((this.awaitingKey) && (this.keyCursor == i)) {
                if (this.blinkTick % 10 > 4) {
                	g2.drawString(keyLabels[i] +": 请按键",textX, rowTop+rowHeight*i, 20);
                }
                else {
                	g2.drawString(keyLabels[i] +": ",textX, rowTop+rowHeight*i, 20);
                }
            }
            else {
            	g2.drawString(keyLabels[i] + ": " + getKeyCodeName(this.keyCodes[i]), textX, rowTop+rowHeight*i, 20);
            }
        }
    }
    
    private String getKeyCodeName(int keyCode)
    {
		for(int i=0;i<keyNames.length;i++)
		{
			if(keyCode == Integer.parseInt(keyNames[i][0]))
			{
				return keyNames[i][1];
			}
			else
			{
				if(keyCode==999) return "未设置";
			}
		}
		return "";
    }
    
    private void handleKeyConfigKey(int keyCode)
    {
        if (!this.awaitingKey)
        {
            switch (keyCode)
            {
	            case KEY_FIRE:
	            case KEY_NUM5:
	                this.awaitingKey = true;
	                break;
	            case KEY_DOWN:
	            case KEY_NUM8:
	                if (this.keyCursor < this.keyCodes.length - 1) {
	                    ++this.keyCursor;
	                }
	                break;
	            case KEY_UP:
	            case KEY_NUM2:
	                if (0 < this.keyCursor) {
	                    --this.keyCursor;
	                }
	                break;
	            case KEY_SOFT_RIGHT:
	            	gotoState(6);
	                break;
	            default:
            }
        }
        else
        {
        	assignKey(keyCode);
        }
    }
    
    private void assignKey(int localKey)
    {
        for (int i = 0; i < this.keyCodes.length; ++i)
        {
            if (this.keyCodes[i] == localKey) {
                this.keyCodes[i] = 999;
            }
        }
        String keyName = getKeyCodeName(localKey);
        if(keyName.compareTo("")!=0)
        {
	        this.keyCodes[this.keyCursor] = localKey;
	        this.awaitingKey = false;
        }
    }

    
 
    private void drawPauseMenu(Graphics g2)
    {
        int rowHeight = 40;
        int rowTop = 60;
        int centerX = this.screenWidth >> 1;
		Integer.parseInt(this.currentAction[3]);
		Integer.parseInt(this.currentAction[4]);
		Integer.parseInt(this.currentAction[5]);
		Integer.parseInt(this.currentAction[6]);
		Integer.parseInt(this.currentAction[7]);
        this.drawFrame(g2, 20, 20, this.screenWidth-40, this.screenHeight-70, 0, 0);
        // Five menu rows, matching pauseIcons 0 to 4 and the 0..4 range of pauseRow in
        // handlePauseMenuKey.
        for (int i = 0; i < 5; ++i)
        {
            if (i == this.pauseRow) {
                if ((this.heldKey == KEY_FIRE) || (this.heldKey == KEY_NUM5))     
                {
                	this.drawButtonBar(g2, 65, rowTop+rowHeight*i, screenWidth-65-65, true, false);
                }
                else 
                {
                    this.drawButtonBar(g2, 65, rowTop+rowHeight*i, screenWidth-65-65, false, false);
                }
            }
            else 
            {
            	this.drawButtonBar(g2, 65, rowTop+rowHeight*i, screenWidth-65-65, false, true);
            }
            g2.drawImage(this.pauseIcons[i], centerX, rowTop+4+rowHeight*i, ANCHOR_HCENTER_TOP);
        }
    }
    
    private void handleIgnoredKey(int keyCode)
    {
    }
    private void handlePauseMenuKey(int keyCode)
    {
        switch (keyCode)
        {
	        case KEY_UP:
	        case KEY_NUM2:
	            if (0 < this.pauseRow) {
	                --this.pauseRow;
	            }
	            break;
	        case KEY_DOWN:
	        case KEY_NUM8:
	            if (4 > this.pauseRow) {
	                ++this.pauseRow;
	            }
	            break;
	        case KEY_SOFT_RIGHT:
	        	// Resumes as row 0 does.
	        	gameStartTime = System.currentTimeMillis();
	        	resumeMusic();
	        	gotoState(18);
	            break;
	        case KEY_FIRE:
	        case KEY_SOFT_LEFT:
	        case KEY_NUM5:
	            switch (this.pauseRow)
	            {
		            case 0:
		            	gameStartTime = System.currentTimeMillis();
		            	resumeMusic();
			            gotoState(18);
		                break;
		            case 4:
		            	changeState(17,false);
		                break;
		            case 3:
			    		enterRankPage();
			            break;
		            case 1:
			            gotoState(53);
		                break;
		            case 2:
			            gotoState(52);
		                break;
		            default:
	            }
	            
	            break;
	        default:
	            break;
        }
    }
    
    // 分页列表绘制
    private void drawPauseHelp(Graphics g) {
        int lineH = fontHeight + 2;
        int linesPerPage = (screenHeight - 100) / lineH - 1;
        int startX = 25, startY = 40;
        int startIdx = pageIndex * linesPerPage;
        int endIdx = startIdx + linesPerPage;
        // 仅解析，结果未使用
        Integer.parseInt(currentAction[3]);
        Integer.parseInt(currentAction[4]);
        Integer.parseInt(currentAction[5]);
        Integer.parseInt(currentAction[6]);
        Integer.parseInt(currentAction[7]);
        drawFrame(g, -5, 10, screenWidth + 10, screenHeight - 35, 0, 0);
        parseText(helpText, 11);
        String[] lines = getTextLines(startIdx, endIdx);
        g.setColor(255, 255, 255);
        for (int i = 0; i < linesPerPage; i++) {
            if (startIdx + i == messageList.size() - 1) hasNextPage = false;
            else if (startIdx + i < messageList.size() - 1) hasNextPage = true;
            g.drawString(lines[i], startX, startY + lineH * i, Graphics.LEFT | Graphics.TOP);
        }
        clearText();
        g.drawString("< " + (pageIndex + 1) + " >", screenWidth >> 1, startY + lineH * (linesPerPage + 1), Graphics.HCENTER | Graphics.TOP);
    }

    private void handlePauseHelpKey(int k) {
        switch (k) {
            case KEY_SOFT_RIGHT:
                gotoState(51);
                break;
            case KEY_RIGHT:
            case KEY_NUM6:
                if (hasNextPage) {
                    pageIndex++;
                }
                break;
            case KEY_LEFT:
            case KEY_NUM4:
                if (pageIndex > 0) pageIndex--;
                break;
        }
    }

    private void drawSettingsMenu(Graphics g) {
        int cursorY = 60, cursorGap = 40, beginX = 75, barX = 65;
        // 仅解析，结果未使用
        Integer.parseInt(currentAction[3]);
        Integer.parseInt(currentAction[4]);
        Integer.parseInt(currentAction[5]);
        Integer.parseInt(currentAction[6]);
        Integer.parseInt(currentAction[7]);
        drawFrame(g, -5, 20, screenWidth + 10, screenHeight - 80, 0, 0);
        for (int i = 0; i < 4; i++) {
            if (i == optionCursor) {
                if (heldKey == KEY_FIRE || heldKey == KEY_NUM5)
                    drawButtonBar(g, barX, cursorY + cursorGap * i, screenWidth - 2 * barX, true, false);
                else
                    drawButtonBar(g, barX, cursorY + cursorGap * i, screenWidth - 2 * barX, false, false);
            } else {
                drawButtonBar(g, barX, cursorY + cursorGap * i, screenWidth - 2 * barX, false, true);
            }
            g.drawImage(optionIcons[i], beginX, cursorY + 4 + cursorGap * i, Graphics.LEFT | Graphics.TOP);
            switch (i) {
                case 0:
                    if (soundOn)
                        g.drawImage(optionIcons[4], beginX + optionIcons[i].getWidth(), cursorY + 3 + cursorGap * i, Graphics.LEFT | Graphics.TOP);
                    else {
                        g.drawImage(optionIcons[4], beginX + optionIcons[i].getWidth(), cursorY + 3 + cursorGap * i, Graphics.LEFT | Graphics.TOP);
                        g.drawImage(optionIcons[8], beginX + optionIcons[i].getWidth(), cursorY + 3 + cursorGap * i, Graphics.LEFT | Graphics.TOP);
                    }
                    break;
                case 1:
                    int curVol = soundVolume / 33;
                    g.setClip(beginX + optionIcons[i].getWidth(), cursorY + 3 + cursorGap * i, 8 * curVol, 30);
                    g.drawImage(optionIcons[5], beginX + optionIcons[i].getWidth(), cursorY + 3 + cursorGap * i, Graphics.LEFT | Graphics.TOP);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    break;
                case 2:
                    if (vibrateOn)
                        g.drawImage(optionIcons[6], beginX + optionIcons[i].getWidth(), cursorY + 3 + cursorGap * i, Graphics.LEFT | Graphics.TOP);
                    else {
                        g.drawImage(optionIcons[6], beginX + optionIcons[i].getWidth(), cursorY + 3 + cursorGap * i, Graphics.LEFT | Graphics.TOP);
                        g.drawImage(optionIcons[8], beginX + optionIcons[i].getWidth(), cursorY + 3 + cursorGap * i, Graphics.LEFT | Graphics.TOP);
                    }
                    break;
                case 3:
                    g.drawImage(optionIcons[7], beginX + optionIcons[i].getWidth(), cursorY + 3 + cursorGap * i, Graphics.LEFT | Graphics.TOP);
                    break;
            }
        }
        g.setColor(255, 255, 255);
        g.drawString("Bấm * key để khôi phục lại các thiết lập mặc định", screenWidth >> 1, 220, Graphics.HCENTER | Graphics.TOP);
    }

    private void handleSettingsKey(int key) {
        switch (key) {
            case KEY_SOFT_RIGHT:
                gotoState(51);
                return;
            case KEY_SOFT_LEFT:
            case KEY_FIRE:
            case KEY_NUM5:
                switch (optionCursor) {
                    case 0:
                        soundOn = !soundOn;
                        return;
                    case 1:
                        if (soundVolume < 99) soundVolume += 33;
                        else soundVolume = 33;
                        applyVolume();
                        return;
                    case 2:
                        vibrateOn = !vibrateOn;
                        return;
                    case 3:
                        gotoState(54);
                        return;
                }
                return;
            case KEY_UP:
            case KEY_NUM2:
                if (optionCursor > 0) optionCursor--;
                return;
            case KEY_DOWN:
            case KEY_NUM8:
                if (optionCursor < 3) optionCursor++;
                return;
            case KEY_STAR:
                // * 键：恢复默认设置
                soundOn = true;
                vibrateOn = true;
                soundVolume = 66;
                System.arraycopy(defaultKeyCodes, 0, keyCodes, 0, defaultKeyCodes.length);
                applyVolume();
                return;
        }
    }

    private void drawPauseKeyConfig(Graphics g) {
        int cursorY = 60, cursorGap = 25, beginX = 25;
        // 仅解析，结果未使用
        Integer.parseInt(currentAction[3]);
        Integer.parseInt(currentAction[4]);
        Integer.parseInt(currentAction[5]);
        Integer.parseInt(currentAction[6]);
        Integer.parseInt(currentAction[7]);
        drawFrame(g, -5, 20, screenWidth + 10, screenHeight - 80, 0, 0);
        for (int i = 0; i < keyLabels.length; i++) {
            if (keyCursor == i) g.setColor(255, 0, 0);
            else g.setColor(255, 255, 255);
            if (awaitingKey && keyCursor == i) {
                if (blinkTick % 10 > 4) {
                    g.drawString(keyLabels[i] + ": 请按键", beginX, cursorY + cursorGap * i, Graphics.LEFT | Graphics.TOP);
                } else {
                    g.drawString(keyLabels[i] + ": ", beginX, cursorY + cursorGap * i, Graphics.LEFT | Graphics.TOP);
                }
            } else {
                g.drawString(keyLabels[i] + ": " + getKeyCodeName(keyCodes[i]), beginX, cursorY + cursorGap * i, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    private void handlePauseKeyConfigKey(int key) {
        if (awaitingKey) assignKey(key);
        else {
            switch (key) {
                case KEY_SOFT_RIGHT:
                    gotoState(53);
                    break;
                case KEY_FIRE:
                case KEY_NUM5:
                    awaitingKey = true;
                    break;
                case KEY_UP:
                case KEY_NUM2:
                    if (keyCursor > 0) keyCursor--;
                    break;
                case KEY_DOWN:
                case KEY_NUM8:
                    if (keyCursor < keyCodes.length - 1) keyCursor++;
                    break;
            }
        }
    }

    private void drawResults(Graphics g) {
        int centerY = 40 + 35, boxHeight = screenHeight - 105;
        int startY = centerY, bannerX = 20, boxOffset = -40;
        drawFrame(g, boxOffset, 50, screenWidth + (-boxOffset) * 2, boxHeight, 0, 0);
        int currentY = startY;
        for (int i = 0; i < endingImages.length; i++) {
            g.drawImage(endingImages[i], bannerX, currentY, Graphics.LEFT | Graphics.TOP);
            drawDigits(g, statValues[i], screenWidth - bannerX, currentY - 10 + (35 - 1), 1);
            currentY += 35 - 1;
        }
        // messageScrollX keeps the scroll offset between frames, and the message's x position is
        // screenWidth minus this offset.
        int offsetX = messageScrollX;
        if (achievementMessage.compareTo("") != 0) {

            int textW = font.stringWidth(achievementMessage);
            int ovalH = 70;
            drawFrame(g, boxOffset, screenHeight - ovalH - 5, screenWidth + (-boxOffset) * 2, ovalH, 0, 0);
            g.setColor(0x00ffffff);
            g.drawString(achievementMessage, screenWidth - offsetX, screenHeight - 50, Graphics.LEFT | Graphics.TOP);
            // Moves 2 pixels per frame; it wraps to 0 once the text has fully left the left edge,
            // after screenWidth + textW pixels of travel.
            offsetX += 2;
            if (offsetX > screenWidth + textW) offsetX = 0;
            messageScrollX = offsetX;
        }
    }

    private void handleResultsKey(int key) {
        switch (key) {
            case KEY_SOFT_RIGHT:
                if (blinkTick > 5) {
                    changeState(0, true);
                }
                break;
            case KEY_SOFT_LEFT:
                uploadPoints(statValues[4]);
                break;
        }
    }

    private int findMusicIndex(String name) {
        int result = -1;
        for (int i = 0; i < musicNames.length; i++) {
            if (musicNames[i].compareTo(name) == 0) {
                result = i;
            }
        }
        return result;
    }

    private int findStageIndex(String name) {
        int result = -1;
        for (int i = 0; i < sceneNames.length; i++) {
            if (sceneNames[i].compareTo(name) == 0) {
                result = i;
            }
        }
        return result;
    }

    private int findItemIndexByName(String name) {
        int result = -1;
        for (int i = 0; i < catalog.length; i++) {
            if (catalog[i][1].compareTo(name) == 0) {
                result = i;
            }
        }
        return result;
    }

    private void drawShopItem(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        int width = screenWidth, height = 206, gap = 5, itemX = 0, itemY = 30;
        int cy = 60, navSpacing = 50, navOffset = 10, prevIcon = 11, animIndex = 0;
        // Column 0 of the selected catalog row selects the icon in iconImages.
        int itemIndex = shopRow, shopIndex = Integer.parseInt(catalog[itemIndex][0]), priceY = itemY + height - gap;
        int pivotX = 50, pivotY = 320 - 43;
        boolean owned = false;
        if (Integer.parseInt(catalog[itemIndex][5]) == 1) {
            owned = true;
        }
        drawAnimatedBackground(g);

        drawFrame(g, itemX, itemY, width, height, 1, -2);
        drawFrame(g, itemX, itemY + height + gap, width, 40, 1, -2);
        g.drawImage(shopImages[1], screenWidth >> 1, itemY + height + 35, Graphics.HCENTER | Graphics.BOTTOM);
        drawDigits(g, medals, (screenWidth >> 1) + 75, itemY + height + 35, 1);

        g.drawImage(icons[12], itemX + width / 2, cy, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(icons[prevIcon], itemX + width / 2 + navSpacing, cy, Graphics.HCENTER | Graphics.VCENTER);
        g.drawRegion(icons[prevIcon], 0, 0, icons[prevIcon].getWidth(), icons[prevIcon].getHeight(), 2, itemX + width / 2 - navSpacing, cy, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(iconImages[shopIndex], itemX + width / 2, cy, Graphics.HCENTER | Graphics.VCENTER);
        if (owned) {
            g.drawImage(iconImages[0], itemX + width / 2 - 20, cy - 20, Graphics.HCENTER | Graphics.VCENTER);
        }
        g.setColor(0x00ffffff);
        g.drawString("<" + catalog[itemIndex][1] + ">", itemX + width / 2, cy + navOffset + 21, Graphics.HCENTER | Graphics.TOP);
        parseText(catalog[itemIndex][3], 11);
        String[] texts = getTextLines(0, messageList.size());
        int charX = gap + 5, lineStep = fontHeight + 2;
        for (int i = 0; i < texts.length; i++) {
            g.drawString(texts[i], charX, cy + navOffset + 21 + lineStep * (i + 1), Graphics.LEFT | Graphics.TOP);
        }
        clearText();
        g.drawImage(shopImages[0], screenWidth >> 1, priceY, Graphics.HCENTER | Graphics.BOTTOM);
        drawDigits(g, Integer.parseInt(catalog[itemIndex][4]), (screenWidth >> 1) - 5, 230, 1);
        int duration = honorAnim.frameDuration;
        honorAnim.drawSpritesFromSheet(g, animIndex, honorAnim.stepIndex, pivotX, pivotY);
        if (duration == 0) {
            honorAnim.stepIndex = honorAnim.nextIndex(animIndex, honorAnim.stepIndex);
            honorAnim.frameDuration = honorAnim.getFrameDuration(animIndex, honorAnim.stepIndex);
        } else honorAnim.frameDuration--;
        boolean owned2 = false;
        if (Integer.parseInt(catalog[itemIndex][5]) == 1) {
            owned2 = true;
        }
        if (owned2) {
            setCommandIcons(NO_COMMAND, backCommand);
        } else {
            setCommandIcons(buyCommand, backCommand);
        }
    }

    // 不处理按键
    private void ignoreShopKey(int k) {}

    private void handleShopKey(int key) {
        switch (key) {
            case KEY_SOFT_RIGHT:
                gotoState(0);
                break;
            case KEY_SOFT_LEFT:
            case KEY_FIRE:
            case KEY_NUM5:
                boolean owned = false;
                if (Integer.parseInt(catalog[shopRow][5]) == 1) {
                    owned = true;
                }
                if (owned == false) {
                    gotoState(15);
                }
                break;
            case KEY_RIGHT:
            case KEY_NUM6:
                if (shopRow == 4) {
                    shopRow = 16;
                    return;
                }
                if (shopRow < catalog.length - 1) {
                    shopRow++;
                } else {
                    shopRow = 0;
                }
                break;
            case KEY_LEFT:
            case KEY_NUM4:
                if (shopRow == 16) {
                    shopRow = 4;
                    return;
                }
                if (shopRow > 0) {
                    shopRow--;
                } else {
                    shopRow = catalog.length - 1;
                }
                break;
        }
    }

    private void drawPurchaseDialog(Graphics g) {
        int beginX = 20, beginY = 160, maxWidth = screenWidth - 20 * 2, maxHeight = 80;
        boolean owned = false, balanceOK = false;
        String msg = "";
        if (Integer.parseInt(catalog[shopRow][4]) <= medals) {
            balanceOK = true;
        }
        drawShopItem(g);
        drawFrame(g, beginX, beginY, maxWidth, maxHeight, 1, 0x0029599c);
        boolean payItem;
        payItem = checkPayItem(1);
        if (payItem) {
            if (owned) {
                msg = "Bán mặt hàng này";
            }
            if (owned == false) {
                msg = "购买此物品";
            }
            if (balanceOK == false && owned == false) {
                msg = "Đặt hàng là không đủ";
            }
            g.setColor(0x00ffffff);
            g.drawString(msg, screenWidth >> 1, beginY + 10, Graphics.HCENTER | Graphics.TOP);
            if (balanceOK == false && owned == false) {
                g.drawString("确定", screenWidth >> 1, beginY + 10 + 35, Graphics.HCENTER | Graphics.TOP);
            } else {
                g.drawString("确定", beginX + 50, beginY + 10 + 35, Graphics.HCENTER | Graphics.TOP);
                g.drawString("返回", beginX + maxWidth - 50, beginY + 10 + 35, Graphics.HCENTER | Graphics.TOP);
            }

        } else {
            msg = "请先去舞台激活模式。";
            g.setColor(0x00ffffff);
            g.drawString(msg, screenWidth >> 1, beginY + 10, Graphics.HCENTER | Graphics.TOP);
            g.drawString("确定", beginX + 100, beginY + 10 + 35, Graphics.HCENTER | Graphics.TOP);
        }

    }

    // 不处理按键
    private void ignorePurchaseKey(int k) {}

    private void handlePurchaseKey(int key) {
        boolean owned = false, balanceOK = false;
        if (Integer.parseInt(catalog[shopRow][5]) == 1) {
            owned = true;
        }
        if (Integer.parseInt(catalog[shopRow][4]) <= medals) {
            balanceOK = true;
        }
        boolean payItem = checkPayItem(1);
        if (payItem) {
            // Without enough medals, the confirm keys try a paid top-up and then fall through to
            // the -7 case to return to the shop.
            if (!balanceOK && !owned) {
                switch (key) {
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                        tryPayItem(3);
                        // 继续执行，返回商店
                    case KEY_SOFT_RIGHT:
                        currentScreen = 14;
                        break;
                }
                return;
            } else if (owned == false) {
                switch (key) {
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                        // Medals are taken before the item is marked owned; the checks above ensure
                        // the balance covers the price.
                        medals -= Integer.parseInt(catalog[shopRow][4]);
                        catalog[shopRow][5] = "1";
                        if (catalog[shopRow][5].compareTo("1") == 0 && catalog[shopRow][2].compareTo("item") == 0) {
                            if (containsEntry(itemList, shopRow) == false) {
                                itemList.addElement(catalog[shopRow][1]);
                            }
                        } else if (catalog[shopRow][5].compareTo("1") == 0 && catalog[shopRow][2].compareTo("music") == 0) {
                            if (containsEntry(musicList, shopRow) == false) {
                                musicList.addElement(catalog[shopRow][1]);
                            }
                        } else if (catalog[shopRow][5].compareTo("1") == 0 && catalog[shopRow][2].compareTo("role") == 0) {
                            if (containsEntry(roleList, shopRow) == false) {
                                roleList.addElement(catalog[shopRow][1]);
                            }
                        } else if (catalog[shopRow][5].compareTo("1") == 0 && catalog[shopRow][2].compareTo("scene") == 0) {
                            if (containsEntry(sceneList, shopRow) == false) {
                                sceneList.addElement(catalog[shopRow][1]);
                            }
                        }
                    case KEY_SOFT_RIGHT:
                        currentScreen = 14;
                        break;
                }
                saveRecord("ITEM");
                saveRecord("SUCCESS");
                return;
            } else if (owned) {
                switch (key) {
                    case KEY_FIRE:
                    case KEY_SOFT_RIGHT:
                        currentScreen = 14;
                        break;
                }
                return;
            }

        } else {
            currentScreen = 14;
        }
    }

    protected void hideNotify() {
        // Leaving while musicPlaying stops the music unless the current screen is 18; on screen
        // 18, the game goes to state 51 instead.
        if (musicPlaying && currentScreen != 18) {
            stopMusic();
        } else if (currentScreen == 18) {
            gotoState(51);
        }
    }

    protected int bytesToInt(byte[] b) {
        return (b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | b[3] & 0xff;
    }

    protected byte[] intToBytes(int i) {
        byte[] b = new byte[4];
        b[0] = (byte) (i >>> 24 & 0xff);
        b[1] = (byte) (i >>> 16 & 0xff);
        b[2] = (byte) (i >>> 8 & 0xff);
        b[3] = (byte) (i >>> 0 & 0xff);
        return b;
    }

    private void useItem(String item) {
        if (item.compareTo("闪光弹") == 0) {
            for (int i = 0; i < arrowQueue.length; i++) {
                if (arrowQueue[i][3] == 3) {
                    arrowQueue[i][3] = 0;
                    System.out.println("闪光弹");
                }
            }
        } else if (item.compareTo("透视眼镜") == 0) {
            for (int i = 0; i < arrowQueue.length; i++) {
                if (arrowQueue[i][3] == 1) {
                    arrowQueue[i][3] = 0;
                    System.out.println("透视眼镜");
                }
            }
        } else if (item.compareTo("Keo cố định\r\n") == 0) {
            for (int i = 0; i < arrowQueue.length; i++) {
                if (arrowQueue[i][3] == 2) {
                    arrowQueue[i][3] = 0;
                    System.out.println("Keo cố định\r\n");
                }
            }
        } else if (item.compareTo("Perfect Charm") == 0) {
            autoHit = true;
        } else if (item.compareTo("Lưu Charm") == 0) {
            autoCorrect = true;
        }
    }

    private int findItemId(String name) {
        for (int i = 0; i < catalog.length; i++) {
            if (catalog[i][1].compareTo(name) == 0) {
                return Integer.parseInt(catalog[i][0]);
            }
        }
        return -1;
    }

    protected void drawOutlinedText(Graphics g, String str, int x, int y, int anchor, int shadowColor, int textColor) {
        g.setColor(shadowColor);
        g.drawString(str, x - 1, y - 1, anchor);
        g.drawString(str, x - 1, y + 1, anchor);
        g.drawString(str, x - 1, y, anchor);
        g.drawString(str, x, y - 1, anchor);
        g.drawString(str, x, y + 1, anchor);
        g.drawString(str, x + 1, y - 1, anchor);
        g.drawString(str, x + 1, y + 1, anchor);
        g.drawString(str, x + 1, y, anchor);
        g.setColor(textColor);
        g.drawString(str, x, y, anchor);
    }

    private boolean allTrue(boolean[] array) {
        boolean baseValue = true;
        for (int i = 0; i < array.length; i++) {
            if (array[i] == false) {
                baseValue = false;
            }
        }
        return baseValue;
    }


    private void loadLogo() {
        try {
            logoImage = Image.createImage("/com2usLogo.png");
        } catch (Exception e) {
            System.out.println("load logo error = " + e);
        }
    }


    private void clearLogo() {
        logoImage = null;
    }


    private void drawSplash(Graphics g) {
        int centerX = screenWidth >> 1, centerY = screenHeight >> 1;
        if (blinkTick < 60) {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(logoImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            gotoState(17);
        }
    }

    private void drawButtonBar(Graphics g, int x, int y, int width, boolean singleState, boolean darkState) {
        int idxLeft = 2, idxMiddle = 3;
        if (darkState == false) {
            idxLeft = 2 + 11;
            idxMiddle = 3 + 11;
        }
        if (singleState) {
            idxLeft += 2;
            idxMiddle += 2;
        }
        int n = (width - (icons[idxLeft].getWidth() << 1)) / icons[idxMiddle].getWidth() + 1;
        g.setClip(x + icons[idxLeft].getWidth(), y, width - (icons[idxLeft].getWidth() << 1) + 1, icons[idxLeft].getHeight() + 1);
        for (int i = 0; i < n; i++) {
            int sx = x + icons[idxLeft].getWidth() + i * icons[idxMiddle].getWidth();
            g.drawImage(icons[idxMiddle], sx, y, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(icons[idxLeft], x, y, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(icons[idxLeft], 0, 0, icons[idxLeft].getWidth(), icons[idxLeft].getHeight(), 2, x + width, y, Graphics.TOP | Graphics.RIGHT);
    }


    protected boolean hitTest(int x, int y, int x0, int y0, int width, int height) {
        if (x > x0 && x < x0 + width && y > y0 && y < y0 + height) return true;
        return false;
    }

	protected void pointerPressed(int x, int y) {
		if (gameState != -1) {
			handlePointer(x, y);
			return;
		}
		
			switch(currentScreen) {
			case 0:
				if (hitTest(x, y, 64, 60, 110, 30)) {
					gotoState(9);
				}
				
				if (hitTest(x, y, 64, 100, 110, 30)) {
					gotoState(11);
				}
				
				if (hitTest(x, y, 64, 140, 110, 30)) {
					gotoState(12);
				}
				
				if (hitTest(x, y, 64, 180, 110, 30)) {
					if (fullVersion == false) {
						gotoState(14);
					}
					else {
						setState(1);
						setMessage("Mall c\u00e1c t\u00ednh n\u0103ng c\u1ee7a phi\u00ean b\u1ea3n ch\u00ednh th\u1ee9c c\u1ee7a tr\u00f2 ch\u01a1i c\u1ea7n ph\u1ea3i \u0111\u01b0\u1ee3c m\u1edf. B\u1ea1n c\u00f3 th\u1ec3 ch\u1ecdn \u0111\u1ec3 \u0111i \u0111\u1ebfn s\u00e2n kh\u1ea5u \u0111\u1ec3 tr\u1ea3i nghi\u1ec7m tr\u00f2 ch\u01a1i mi\u1ec5n ph\u00ed.\r\nNghe\u0110\u1ecdc ng\u1eef \u00e2m");
					}
				}
				if (hitTest(x, y, 178,288,62,32)) {
					changeState(17,false);
				}
				// 選択中の項目を決定
				if (hitTest(x, y, 0,288,62,32)) {
					switch (gameMenuRow) {
					case 0: gotoState(9);
					break;
					case 1: gotoState(11);
					break;
					case 2: gotoState(12);
					break;
					case 3: if (fullVersion == false) {
						gotoState(14);
					}
					else {
						setState(1);
						setMessage("Mall c\u00e1c t\u00ednh n\u0103ng c\u1ee7a phi\u00ean b\u1ea3n ch\u00ednh th\u1ee9c c\u1ee7a tr\u00f2 ch\u01a1i c\u1ea7n ph\u1ea3i \u0111\u01b0\u1ee3c m\u1edf. B\u1ea1n c\u00f3 th\u1ec3 ch\u1ecdn \u0111\u1ec3 \u0111i \u0111\u1ebfn s\u00e2n kh\u1ea5u \u0111\u1ec3 tr\u1ea3i nghi\u1ec7m tr\u00f2 ch\u01a1i mi\u1ec5n ph\u00ed.\r\nNghe\u0110\u1ecdc ng\u1eef \u00e2m");
						}
					break;
					}
				}
			break;
			
			case 1:
				if (hitTest(x, y, 178,288,62,32)) {
					changeState(17,false);
				}
			break;
			
			case 6:
				// デフォルト設置
				if (hitTest(x, y, 18, 217, 201, 26)) {
					soundOn = true;
					vibrateOn = true;
					soundVolume = 66;	// 33,66,99
					System.arraycopy(defaultKeyCodes, 0, keyCodes, 0, defaultKeyCodes.length); // 一括代入
					applyVolume();
				}
				if (hitTest(x, y, 64, 60, 110, 30)) {
					soundOn = !soundOn;
				}
				if (hitTest(x, y, 64, 100, 110, 30)) { 
					if (soundVolume < 99) {
						soundVolume += 33;
					}
					else {
						soundVolume = 33;
					}
					applyVolume();
				}
				if (hitTest(x, y, 64, 140, 110, 30)) {
					vibrateOn = !vibrateOn;
				}
				if (hitTest(x, y, 64, 180, 110, 30)) {
					gotoState(13);
				}
				if (hitTest(x, y, 178,288,62,32)) {
					changeState(17,false);
				}
			break;
			case 7:
				if (hitTest(x, y, 178,288,62,32)) {
					changeState(17,false);
				}
			break;
			case 9:
				if (hitTest(x, y, 36, 38, 167, 30)) {
					cursorRow = 0;
				}
				if (hitTest(x, y, 36, 78, 167, 30)) {
					cursorRow = 1;
				}
				
				if (hitTest(x, y, 36, 118, 167, 30)) {
					cursorRow = 2;
				}
				if (hitTest(x, y, 36, 158, 167, 30)) {
					cursorRow = 3;
				}
				if (hitTest(x, y, 36, 198, 167, 30)) {
					cursorRow = 4;
				}
				if (hitTest(x, y, 36, 238, 167, 30)) {
					cursorRow = 5;
				}

				if (hitTest(x, y, 0,30,34,242)) {
					if (cursorRow > 3) {
						if (optionChoices[cursorRow] > -1) {
							optionChoices[cursorRow]--;
						} else {
							optionChoices[cursorRow] = choiceLimits[cursorRow]-1;
						}
					} else {
						if (optionChoices[cursorRow] > 0) {
							optionChoices[cursorRow]--;
						} else {
							optionChoices[cursorRow] = choiceLimits[cursorRow]-1;
						}
					}
				}
				if (hitTest(x, y, 204,30,34,242)) {
					
					
					if (cursorRow > 3) {
						if (optionChoices[cursorRow] < choiceLimits[cursorRow]-1) {
							optionChoices[cursorRow]++;
						} else {
							optionChoices[cursorRow] = -1;
							applyOption();
						}
					} else {
						if (optionChoices[cursorRow] < choiceLimits[cursorRow]-1) {
							optionChoices[cursorRow]++;
						} else {
							optionChoices[cursorRow] = 0;
							applyOption();
						}
					}
				}
				if (hitTest(x, y, 178,288,62,32)) {
					gotoState(0);
				}
				// 左ソフトキーとして扱う
				if (hitTest(x, y, 0,288,62,32)) {
					keyPressed(KEY_SOFT_LEFT);
				}
			break;
			case 11:
				if (hitTest(x, y, 56,289,50,30)) {
					if (achievementPage > 0) {
						achievementPage--;
					}
				}
				if (hitTest(x, y, 126,289,50,30)) {
					if ((achievementPage+1)*3 < achievements.length) {
						achievementPage++;
					}
				}
				if (hitTest(x, y, 178,288,62,32)) {
					gotoState(0);
				}
			break;
			case 12:
				if (hitTest(x, y, 32,29,40,60)) {
					if (recordIndex > 0) {
						recordIndex--;
					}
				}
				if (hitTest(x, y, 170,50,40,60)) {
					if (recordIndex < sceneCount * songCount - 1) {
						recordIndex++;
					}
				}
				if (hitTest(x, y, 178,288,62,32)) {
					gotoState(0);
				}
			break;
			case 13:
				if (hitTest(x, y, 178,288,62,32)) {
					gotoState(6);
				}
			break;
			case 14:
				if (hitTest(x, y, 56,46,30,30)) {
					if (shopRow == 16) {
						shopRow = 4;
					}
					else if (shopRow > 0) {
						shopRow--;
					}
					else {
						shopRow = catalog.length - 1;
					}
				}
				
				if (hitTest(x, y, 156,46,30,30)) {
					if (shopRow == 4) {
						shopRow = 16;
					}
					else if (shopRow < catalog.length - 1) {
						shopRow++;
					}
					else {
						shopRow = 0;
					}
				}
				if (hitTest(x, y, 178,288,62,32)) {
					gotoState(0);
				}
				if (hitTest(x, y, 0,288,62,32)) {
					gotoState(15);
				}
			break;
			case 15: {	// コンテンツを扱う場合
				boolean rtn = Integer.parseInt(catalog[shopRow][5]) == 1;	// 購入済かどうか
				boolean isMoney = Integer.parseInt(catalog[shopRow][4]) <= medals; // 所持金が足りるかどうか
				
				if (checkPayItem(1)) {
					if (!rtn && !isMoney) {
						// 所持金不足の場合
						if (hitTest(x, y, 25,200,185,32) || hitTest(x, y, 0,288,62,32)) {
							currentScreen = 14;
							tryPayItem(3);
						} else if (hitTest(x, y, 178,288,62,32)) {
							currentScreen = 14;
						}
					} else if (!rtn) {
						if (hitTest(x, y, 140, 200, 75, 32)) {
							currentScreen = 14;
						}
						if (hitTest(x, y, 25, 200, 75, 32)) {
							medals -= Integer.parseInt(catalog[shopRow][4]);
							catalog[shopRow][5] = "1";
							
							// 種類ごとのリストに追加
							if (catalog[shopRow][5].compareTo("1") == 0 && catalog[shopRow][2].compareTo("item") == 0) {
								if (!containsEntry(itemList, shopRow)) {
									itemList.addElement(catalog[shopRow][1]);
								}
							}
							else if (catalog[shopRow][5].compareTo("1") == 0 && catalog[shopRow][2].compareTo("music") == 0) {
								if (!containsEntry(musicList, shopRow)) {
									musicList.addElement(catalog[shopRow][1]);
								}
							}
							else if (catalog[shopRow][5].compareTo("1") == 0 && catalog[shopRow][2].compareTo("role") == 0) {
								if (!containsEntry(roleList, shopRow)) {
									roleList.addElement(catalog[shopRow][1]);
								}
							}
							else if (catalog[shopRow][5].compareTo("1") == 0 && catalog[shopRow][2].compareTo("scene") == 0) {
								if (!containsEntry(sceneList, shopRow)) {
									sceneList.addElement(catalog[shopRow][1]);
								}
							}
							currentScreen = 14;
						}
					} else {
						if (hitTest(x, y, 140, 200, 75, 32)) {
							currentScreen = 14;
						}
					}
				} else {
					if (hitTest(x, y, 75,200,185,32) || hitTest(x, y, 0,288,62,32) || hitTest(x, y, 178,288,62,32)) {
						currentScreen = 14;
					}
				}
			}
			break;
			
			// titleEntry cycles through 0..8; only 0, 1, 6, 7 and 8 have an action.
			case 17:
				if (hitTest(x, y, 15, 276, 30, 30)) {
					if (titleEntry > 0) {
						titleEntry--;
					}
					else {
						titleEntry = 8;
					}
				}
				if (hitTest(x, y, 189, 276, 30, 30)) {
					if (titleEntry < 8) {
						titleEntry++;
					}
					else {
						titleEntry = 0;
					}
				}
				if (hitTest(x, y, 63, 276, 112, 30)) {
					switch (titleEntry) {
					case 0: gotoState(0);
					break;
					case 1: gotoState(1);
					break;
					case 6: gotoState(6);
					break;
					case 7: gotoState(7);
					break;
					case 8: // 終了
						try {
				            midlet.destroyApp(true);
				            midlet.notifyDestroyed();
				        } catch (MIDletStateChangeException e) {
				            e.printStackTrace();
				        }
					}
				}
			break;
			
			case 18:
				// The item slot must hold an index (not -1) and optionChoices[3] must be 2; using a
				// "Perfect Charm" clears the slot so it is used once.
				if (hitTest(x,y,1,1,95,39) && optionChoices[3] == 2 && itemList.size() > 0 && optionChoices[4] != -1) {
					String rtn = (String)itemList.elementAt(optionChoices[4]);
					useItem(rtn);
					
            		if (rtn.compareTo("Perfect Charm") == 0) {
            			optionChoices[4] = -1;
            		}
				}
				if (hitTest(x,y,1,42,100,39) && optionChoices[3] == 2 && itemList.size() > 0 && optionChoices[5] != -1) {
					String rtn = (String)itemList.elementAt(optionChoices[5]);
					useItem(rtn);
					
            		if (rtn.compareTo("Perfect Charm") == 0) {
            			optionChoices[5] = -1;
            		}
				}
				if (hitTest(x, y, 0, 288, 62, 32)) {
					resumeTimer();
					gotoState(51);
				}
				
			break;
			
			case 51:
				if (hitTest(x, y, 64, 60, 110, 30)) {
					pauseRow = 0;
					// 計測中
					gameStartTime = System.currentTimeMillis();
					gotoState(18);
					resumeMusic();
				}
				
				if (hitTest(x, y, 64, 100, 110, 30)) {
					pauseRow = 1;
					gotoState(53);
				}
				
				if (hitTest(x, y, 64, 140, 110, 30)) {
					pauseRow = 2;
					gotoState(52);
				}
				
				if (hitTest(x, y, 64, 180, 110, 30)) {
					pauseRow = 3;
					enterRankPage();
				}
				
				if (hitTest(x, y, 64, 220, 110, 30)) {
					pauseRow = 4;
					changeState(17,false);
				}
			break;
			
			case 52:
				// 戻る
				if (hitTest(x,y,178,288,62,32)) {
					gotoState(51);
				}
				
			break;
			
			case 53:
				// デフォルト設置
				if (hitTest(x, y, 18, 217, 201, 26)) {
					soundOn = true;
					vibrateOn = true;
					soundVolume = 66;	// 33,66,99
					System.arraycopy(defaultKeyCodes, 0, keyCodes, 0, defaultKeyCodes.length); // 一括代入
					applyVolume();
				}
				// サウンド設置 
				if (hitTest(x, y, 64, 60, 110, 30)) {
					soundOn = !soundOn;
				}
				// サウンド音量設置
				if (hitTest(x, y, 64, 100, 110, 30)) {
					if (soundVolume < 99) {
						soundVolume += 33;
					}
					else {
						soundVolume = 33;
					}
					applyVolume();
				}
				// バイブ設置
				if (hitTest(x, y, 64, 140, 110, 30)) {
					vibrateOn = !vibrateOn;
				}
				// 操作キー設置
				if (hitTest(x, y, 64, 180, 110, 30)) {
					gotoState(54);
				}
				// 戻る
				if (hitTest(x, y, 178,288,62,32)) {
					gotoState(51);
				}
			break;
			case 54:
				// 戻る
				if (hitTest(x, y, 178,288,62,32)) {
					gotoState(53);
				}
			break;
			
			case 55:
				if (hitTest(x,y,178,288,62,32) && blinkTick > 5) {
					changeState(0, true);
				}
				if (hitTest(x, y, 0, 288, 62, 32)) {
					uploadPoints(statValues[4]);
				}
			break;
			
			default: break;
			}
	}
	
	/**
	 * With LoadingFlg false the switch happens at once; with true the game shows the loading
	 * screen (56), remembers the current screen in previousScreen and lets advanceTransition run
	 * the steps before reaching the target.
	 */
	public void changeState(int number, boolean LoadingFlg) {
		pendingState = number;
		
		loading = LoadingFlg;
		
		if (loading == false) {
			changeState(pendingState);
			pendingState = -1;	// 遷移完了
		}else {
			loadProgress = 0;	// ロード進捗
			previousScreen = currentScreen;
			currentScreen = 56;	// Loading
			setCommandIcons(NO_COMMAND ,NO_COMMAND);
		}
	}
	
	public void gotoState(int num) {
		// 10と17へはロード画面を挟んで遷移
		switch (num) {
			case 10:
			case 17:
				changeState(num,true);
			break;
			default:
				changeState(num,false);
		}
	}

	public int getState() {
		return currentScreen;
	}

	// ロード画面の描画
	public void drawLoading(Graphics g) {
		
		int barY = screenHeight >> 1;
        drawAnimatedBackground(g);
        // バーの枠を表示
		drawButtonBar(g, 20, barY,screenWidth - 40, false, true);

		g.setClip(20, barY, ((screenWidth - 40) * (loadProgress)) / 100 , 40);
		// バーの中央部分
		int capIcon = 13, middleIcon = 14;
		int tileCount = (screenWidth - 40 - (icons[capIcon].getWidth() << 1))/ icons[middleIcon].getWidth() + 1;
		for (int m = 0; m < tileCount; m++) {
			int tileX = 20 + icons[capIcon].getWidth() + m * icons[middleIcon].getWidth();
			g.drawImage(icons[middleIcon], tileX, barY, Graphics.LEFT | Graphics.TOP);
		}
		// バーの両端
		g.drawImage(icons[capIcon], 20, barY, Graphics.LEFT | Graphics.TOP);
		g.drawRegion(icons[capIcon], 0, 0, icons[capIcon].getWidth(), icons[capIcon].getHeight(), Sprite.TRANS_MIRROR, 20 + screenWidth - 40, barY, Graphics.RIGHT | Graphics.TOP);
		g.setClip(0, 0, screenWidth, screenHeight);
		// 字体
		g.setColor(255, 255, 255);
		g.drawString("\u8f7d\u5165\u4e2d..", screenWidth>>1, (screenHeight>>1) + 28, Graphics.HCENTER | Graphics.BOTTOM);
	}
	
	// カウンタに応じてロードを進める
	public void advanceTransition() {
		// pendingState is the target screen and previousScreen the screen the load started from;
		// steps are keyed to progress values, so each resource is touched on exactly one call.
		switch(pendingState) {
		case 0:
			if (previousScreen == 14) {
				if (loadProgress == 5) {
					saveRecord("SUCCESS");
				}
				
				if (loadProgress == 15) {
					saveRecord("ITEM");
				}
			}
			
			if (previousScreen == 55) {
				if (loadProgress == 5) {
					background = null;
				}
				if (loadProgress == 10) {
					arrowImages = null;
				}
				if (loadProgress == 15) {
					arrowModes = null;
				}
				if (loadProgress == 20) {
					actorAnimations = null;
				}
				if (loadProgress == 25) {
					iconImages = null;
				}
				if (loadProgress == 30) {
					saveRecord("LOG");
				}
				if (loadProgress == 35) {
					saveRecord("SUCCESS");
				}
			}
			
			if (previousScreen == 17 || previousScreen == 55 || previousScreen == 9) {
				if (loadProgress == 40) {
					releaseImages();
				}
				try{
					if (loadProgress == 45) {
						aboutImage = Image.createImage("/about.png");
					}
					if (loadProgress == 50) {
						titleBackground = Image.createImage("/titleBack.png");
					}
					if (loadProgress == 55) {
						menuAnim = new ActionAnimation("peach");	// タイトルのアニメ
					}
					if (loadProgress == 60) {
						menuAnimSteps[0][0] = menuAnim.getFrameDuration(0, 0);
					}
					if (loadProgress == 60) {
						menuAnimSteps[0][1] = 0;
					}
					if (loadProgress == 60) {
						menuAnimSteps[1][0] = menuAnim.getFrameDuration(1, 0);
					}
					if (loadProgress == 60) {
						menuAnimSteps[1][1] = 0;
					}
				} catch(Exception e) {
					System.out.println("loadTitle = " + e );
				}
					
					if (loadProgress == 65) {
						loadResources();
					}
					if (loadProgress == 70) {
						loadLogos();
					}
				if (loadProgress == 75) {
					honorAnim = new ActionAnimation("honor");
				}
				if (loadProgress == 80) {
					shopImages = resourceLoader.loadImages("/shop.dat");
				}
				if (loadProgress == 85) {
					iconImages = resourceLoader.loadImages("/icon.dat");
				}
			}
			
			if (loadProgress == 90) {
				updateSelectionLimits();
			}
			
			if (loadProgress == 90) {
				recordIndex = 0;
			}
			
			if (loadProgress == 95) {
				setCommandIcons(selectCommand,backCommand);
			}
		break;
		// optionChoices holds list indexes chosen on the selection screen (slot 0 music, 2 scene, 1
		// actor); musicList and sceneList must hold at least that many entries or elementAt
		// throws.
		case 10:
			if (loadProgress == 15) {
				loadScene(findStageIndex((String)sceneList.elementAt(optionChoices[2])));
			}
			if (loadProgress == 20) {
				loadScript(findMusicIndex((String)musicList.elementAt(optionChoices[0])));
			}
			if (loadProgress == 25) {
				loadActors(optionChoices[1]);
			}
			if (loadProgress == 30) {
				counters[0] = 0;
			}
			if (loadProgress == 35) {
				counters[1] = 0;
			}
			if (loadProgress == 40) {
				counters[2] = 0;
			}
			
			// フィールドメニュー系統
			if (loadProgress == 45) {
				opinionAnim = new ActionAnimation("opinion");
			}
			if (loadProgress == 50) {
				opinionImages = resourceLoader.loadImages("/opinion.dat");
			}
			if (loadProgress == 55) {
				pauseIcons = resourceLoader.loadImages("/pauseFont.dat");
			}
			if (loadProgress == 60) {
				iconImages = resourceLoader.loadImages("/icon.dat");
			}
			
			if (loadProgress == 65) {
				animFrame = 0;
			}
			if (loadProgress == 70) {
				playClock = 0;
			}
			
			if (loadProgress == 100) {
				playMusic(findMusicIndex((String)musicList.elementAt(optionChoices[0])),1);
				achievementMessage = "";
				messageNum = 1;
			}
		break;
		
		case 17:
			if (previousScreen == 1) {
				clearText();
			}
			
			if (loadProgress == 5) {
				clearLogo();
			}
			
			try{
				if (loadProgress == 10) {
					aboutImage = Image.createImage("/about.png");
				}
				if (loadProgress == 15) {
					titleBackground = Image.createImage("/titleBack.png");
				}
				
				if (loadProgress == 20) {
					menuAnim = new ActionAnimation("peach");	// タイトルのアニメ
				}
				if (loadProgress == 25) {
					menuAnimSteps[0][0] = menuAnim.getFrameDuration(0, 0);
				}
				if (loadProgress == 30) {
					menuAnimSteps[0][1] = 0;
				}
				if (loadProgress == 35) {
					menuAnimSteps[1][0] = menuAnim.getFrameDuration(1, 0);
				}
				if (loadProgress == 40) {
					menuAnimSteps[1][1] = 0;
				}
			} catch(Exception e) {
				System.out.println("loadTitle = " + e );
			}
			
			if (loadProgress == 50) {
				loadNumbers();
			}
			if (loadProgress == 55) {
				loadData();
			}
			if (loadProgress == 60) {
				loadOptionIcons();
			}
			
			if (previousScreen == 6) {
				if (loadProgress == 5) {
					saveRecord("SET");
				}
			} else if (previousScreen == 13) {
				if (loadProgress == 5) {
					saveRecord("KEY");
				}
			} 
			else if (previousScreen == 51) {
				if (loadProgress == 5) {
					background = null;
				}
				if (loadProgress == 10) {
					arrowImages = null;
				}
				if (loadProgress == 15) {
					arrowModes = null;
				}
				if (loadProgress == 20) {
					actorAnimations = null;
				}
				if (loadProgress == 25) {
					opinionPopups.removeAllElements();
				}
				if (loadProgress == 30) {
					opinionAnim = null;
				}
				if (loadProgress == 35) {
					opinionImages = null;
				}
				if (loadProgress == 40) {
					pauseIcons = null;
				}
				
				try{
					if (loadProgress == 45) {
						aboutImage = Image.createImage("/about.png");
					}
					if (loadProgress == 50) {
						titleBackground = Image.createImage("/titleBack.png");
					}
					if (loadProgress == 55) {
						menuAnim = new ActionAnimation("peach");	// タイトルのアニメ
					}
					if (loadProgress == 60) {
						menuAnimSteps[0][0] = menuAnim.getFrameDuration(0, 0);
					}
					if (loadProgress == 65) {
						menuAnimSteps[0][1] = 0;
					}
					if (loadProgress == 70) {
						menuAnimSteps[1][0] = menuAnim.getFrameDuration(1, 0);
					}
					if (loadProgress == 75) {
						menuAnimSteps[1][1] = 0;
					}
				} catch(Exception e) {
					System.out.println("loadTitle = " + e );
				}
			}
			
			if (loadProgress == 95) {
				playMusic(99,255);
			}
		break;
		
		default: break;
		}
		
		if (loadProgress < 100) {
			loadProgress += 5;
		} else if (loadProgress >= 100) {
			currentScreen = pendingState;
			pendingState = -1;	// 遷移完了
			previousScreen = -1;
		}
	}

}
