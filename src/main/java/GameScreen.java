import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class GameScreen extends GamePayCanvas implements Runnable {

	Thread thread;
	private int lastKey2 = 0;
	private boolean running = true;

	private int screenWidth2 = 240;
	private int screenHeight2 = 320;

	public static Font font = Font.getFont(0, 0, Font.SIZE_SMALL);
	/**
	 * Both values are measured once from the shared static font when the object is built.
	 * Replacing font afterwards leaves them stale.
	 */
	public int fontHeight = font.getHeight();
	public int goodTextWidth = font.stringWidth("tốt");

	private PngLoader resourceLoader = new PngLoader();
	public static final int KEY_UP = -1;
	public static final int KEY_LEFT = -3;
	public static final int KEY_RIGHT = -4;
	public static final int KEY_DOWN = -2;
	public static final int KEY_FIRE = -5;
	public static final int KEY_SOFT_LEFT = -6;
	public static final int KEY_SOFT_RIGHT = -7;
	/**
	 * The alternate soft keys hold the same codes as the primary ones, so testing either name
	 * matches the same key.
	 */
	public static final int KEY_SOFT_LEFT_ALT = -6;
	public static final int KEY_SOFT_RIGHT_ALT = -7;
	public static final int MENU_SIZE = 9;
	public static final int STATE_TEN = 10;
	public static final int STATE_ELEVEN = 11;
	public static final int ITEMS_PER_PAGE = 12;

	public int NO_COMMAND = -1;
	/**
	 * NO_COMMAND is an instance field, not a constant, so it must be declared before leftCommand
	 * and lastKey to give them -1.
	 */
	public int leftCommand = NO_COMMAND;
	public int lastKey = NO_COMMAND;
	public int scrollX = 0;
	/**
	 * These ids chain from scrollX when the object is built: scrollX 0, sceneBack 1, slot2 2 and
	 * so on up to slot7 7. Changing the starting value of scrollX shifts every id after it.
	 */
	public int sceneBack = scrollX + 1;
	public int slot2 = sceneBack + 1;
	public int slot3 = slot2 + 1;
	public int slot4 = slot3 + 1;
	public int slot5 = slot4 + 1;
	public int slot6 = slot5 + 1;
	public int slot7 = slot6 + 1;

	public Image leftCommandImage = null;
	public Image backImage = null;
	private Image[] icons;
	private int frameIndex = 0;
	private Image[] menuIcons;

	private Image logoImage;
	private Image aboutImage;
	private int pageIndex2 = 0;
	private int cursorRow = 0;
	private int songIndex = 0;
	private int[] achievements2 = new int[6];
	private boolean paused2 = false;
	/**
	 * Both arrays have six entries, one per entry in optionLabels and in achievements2. Adding an
	 * option means growing all four together.
	 */
	private int[] choiceLimits = { 2, 3, 10, 3, 11, 11 };
	private int[] keyPatternAlt = { 10, 2, 3, 3, 11, 11 };
	private int[] counts = new int[5];
	public static final int ANCHOR_HCENTER_TOP = 17;
	public static final int COLOR_PRIMARY = 0xCF0B7A;
	public static final int COLOR_SECONDARY = 0xCF0B7A;

	public static final int SLOT_2 = 2;
	public static final int SLOT_3 = 3;
	public static final int SLOT_4 = 4;
	public static final int SLOT_5 = 5;
	public static final int SLOT_6 = 6;
	private int nextScreen = -1;
	private int columns = 10;
	private int columnCount = 3;

	private String[] actorNames = { "男主角", "Nữ diễn viên\r\n" };

	private String[] sceneNames = { "Metro Station", "金色海滩", "Nhà hát đường phố" };

	private String[] musicNames = { "beat city", "Catch", "B SoulFunk", "Get Down", "No Space", "party party",
			"who who", "digital soul", "Listen", "new york" };

	private int[] achievementDelta = new int[9];

	private String achievementMessage = "";
	private int endingIndex = 0;
	private int frameTimer = 0;
	/**
	 * This holds columns * columnCount rows, 10 * 3 = 30, each 9 wide. It depends on both fields
	 * being declared above it.
	 */
	private int[][] grid = new int[columns * columnCount][9];

	String[] resultLabels = { "hòan hảo", "Good", "Tổng\r\n", "Thất bại", "Tất cả hoàn hảo", "Tất cả tốt", "Tất cả Tổng",
			"Tất cả không thành công", "获得照片" };

	/**
	 * Vector(0, 1) starts empty and grows by one slot per added element.
	 */
	private Vector playlist = new Vector(0, 1);
	private Image background;
	private Image[] frames;
	private int animFrame;
	private Image[] digitImages;
	private int[] counters = new int[3];
	private int[] statValues = new int[5];
	private Image introImage;
	private String[][] messageTable;
	private boolean allEventsQueued = false;
	private ActionAnimation currentMenu;
	private Image[] opinionImages;
	private Vector achievementList = new Vector(0, 1);
	private Vector effectList = new Vector(0, 1);
	private Image[] arrowModes;

	private int multiplier = 1;
	private Image[] arrowImages;

	private int[][] arrowQueue;
	private int[][] arrowTargets;

	private int arrowOffset = 0;

	private boolean gameOver = false;

	private int elapsedTime = 0;

	private Random random = new Random();

	private int hitGrade = 0;
	private Player musicPlayer;
	private int dialogIndex = 0;
	private int previousTime = 0;

	private boolean inputLocked = false;

	private boolean soundOn = true;
	private boolean vibrateOn = true;
	private byte soundVolume = 33;
	private Image[] optionIcons;
	private int optionCursor = 0;

	private boolean awaitingKey = false;

	private int cheatCursor = 0;

	/**
	 * The codes are the character values of the digit keys '2', '8', '4', '6', '5', '7' and '9'.
	 * They follow the keyLabels order: up, down, left, right, beat, item 1, item 2. These are two
	 * separate arrays, so writing into keyCodes leaves defaultKeyCodes unchanged.
	 */
	private int[] keyCodes = { 50, 56, 52, 54, 53, 55, 57 };
	private int[] defaultKeyCodes = { 50, 56, 52, 54, 53, 55, 57 };
	private ActionAnimation[] actorAnimations;
	private String[] currentAction = new String[8];
	private String[] defaultStats = new String[8];
	private int actorId = 0;
	private int duration = 3000;
	private int[] actionCounts = new int[5];

	private Image[] buttonImages;
	private Image background2;
	private ActionAnimation nextMenu;
	private ActionAnimation menuAnim;
	private int[][] gridSize = new int[2][2];
	private String helpText2 = "欢迎您下载劲舞团试玩版本，您可以先体验10分钟游戏，再根据您的意愿是否激活，激活游戏后，将会获得更华丽更完善的劲舞体验。未激活的游戏，部分功能将默认关闭，敬请谅解。/n操作说明:/n方向键上下左右分别对应游戏中上下左右四个方向箭头。/n数字键初始功能如下/n2键:方向上/n4键:方向左/n6键:方向右/n8键:方向下/n5键:节拍键/n7键:道具1键/n9键:道具2键/n按键可自行设定。/n玩法说明:/n游戏玩法和网络版一样，在动作条出来之后，玩家根据提示的方向键速度选择，然后等待节拍移动到节拍点，按下节拍键，则就算完成一段舞蹈。根据玩家按键准确以及节拍掌握获取分数。/n商城说明:/n游戏中的进一步内容需要玩家在商城中用勋章购买,包括新场景、新乐曲等等。/n按键设置说明:/n按确定键来修改游戏中按键，箭头方向始终会跟手机方向键对应。/n简单模式:/n难度较低,适合初级玩家使用。/n普通模式:/n难度适中,适合中级玩家使用。/n挑战模式:/n难度较高,按键会出现各种变化,玩家可以在商城中购买道具来适当减轻难度,已购买的道具能在游戏准备界面中选择。/n重要提醒:/n道具只能在挑战模式中使用。";
	private int pageIndex = 0;
	private int hitTotal = 0;
	private boolean hasNextPage = false;
	private Image[] headerImages;
	private int achievementIndex = 0;
	/**
	 * Each of the 18 rows holds five strings, and numeric fields are kept as text.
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
	private int coins = 0;
	/**
	 * The back buffer is sized from screenWidth2 and screenHeight2 when the object is built, so
	 * those two fields must stay declared above it. Changing them later does not resize the
	 * buffer.
	 */
	private Image backBuffer = Image.createImage(screenWidth2, screenHeight2);
	private Graphics backGraphics = backBuffer.getGraphics();

	private int pageStep2 = 0;

	Midlet midlet = null;

	private Image[] endingImages;
	private Image[] shopImages;
	private Image[] iconImages;
	private ActionAnimation currentItem;
	private Vector itemList = new Vector(0, 1);
	private Vector musicList = new Vector(0, 1);
	private Vector roleList = new Vector(0, 1);
	private Vector sceneList = new Vector(0, 1);
	Display display;
	/**
	 * Every row holds five indices in 0..8 and starts with 0, so each one fits a nine-wide row
	 * such as those in grid.
	 */
	private int[][] chordMasks = { { 0, 2, 4, 6, 8 }, { 0, 2, 4, 5, 7 }, { 0, 2, 3, 5, 6 },
			{ 0, 1, 2, 3, 4 }, { 0, 1, 2, 6, 7 }, { 0, 1, 3, 5, 7 }, { 0, 1, 3, 6, 8 }, { 0, 5, 6, 7, 8 },
			{ 0, 3, 4, 5, 8 }, { 0, 1, 4, 7, 8 } };

	public Image[] logoImages = null;

	public long lastTickTime = -1;

	private int sceneId = 0;
	public boolean keyHandled = false;

	long startTime = 0;
	long lastFrameTime = 0;

	long frameRate = 11;
	/**
	 * Integer division gives 1000 / 11 = 90 ms per frame, not 90.9.
	 */
	long frameDelay = 1000 / frameRate;
	long elapsedMs = 0;
	long elapsed = 0;
	int blinkTick = 0;
	String statusText = "";
	long elapsedTime2 = 0;
	RecordStore recordStore;

	private String[] optionLabels = { "Chào mừng các bạn bài hát -", "giới tính", "Scene -", "模式-", "道具1-",
			"道具2-" };
	private String[] difficultyNames = { "简单", "普通", "挑战" };
	long gameStartTime = -1;
	public boolean fullVersion = true;
	public long lastActiveTime = 0;
	public Vector messageList = new Vector(0, 1);

	private Image[] logoImages2;

	private String[] keyLabels = { "箭头上", "箭头下", "箭头左", "箭头右", "节拍确定", "Sử dụng khoản 1", "Sử dụng khoản 2" };
	/**
	 * Each entry pairs a key code written as text with its label. "-5" is the same code as
	 * KEY_FIRE.
	 */
	private String[][] keyNames = { { "55", "数字键7" }, { "57", "数字键9" }, { "42", "*键" }, { "35", "#键" },
			{ "-5", "nút giữa" }, { "48", "数字键0" }, { "49", "数字键1" }, { "50", "数字键2" }, { "51", "数字键3" },
			{ "52", "数字键4" }, { "53", "数字键5" }, { "54", "数字键6" }, { "56", "数字键8" } };

}
