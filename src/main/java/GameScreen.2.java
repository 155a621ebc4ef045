import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameScreen extends GamePayCanvas implements Runnable {
	Thread thread;
	private int lastKey2 = 0;
	private boolean running = true;
	private int screenWidth2 = 240;
	private int screenHeight2 = 320;
	public int goodTextWidth = font.stringWidth("t\u1ed1t");

	private PngLoader resourceLoader = new PngLoader();

	public static final int ITEMS_PER_PAGE = 12;

	// soft-key command image ids
	public int NO_COMMAND = -1;
	public int leftCommand = NO_COMMAND;
	public int lastKey = NO_COMMAND;
	public int scrollX = 0;
	public int sceneBack = scrollX + 1;
	public int slot2 = sceneBack + 1;
	public int slot3 = slot2 + 1;
	public int slot7 = slot6 + 1;
	public Image leftCommandImage = null;
	public Image backImage = null;

	private Image[] icons;
	private Image[] menuIcons;
	private Image aboutImage;
	private int[] selection = new int[6];
	private int[] choiceLimits = {2, 3, 10, 3, 11, 11};

	private int nextScreen = -1;

	private int columnCount = 3;
	private String[] actorNames = {"\u7537\u4e3b\u89d2", "N\u1eef di\u1ec5n vi\u00ean\r\n"};
	private String[] sceneNames = {"Metro Station", "\u91d1\u8272\u6d77\u6ee9",
			"Nh\u00e0 h\u00e1t \u0111\u01b0\u1eddng ph\u1ed1"};
	private String[] musicNames = {"beat city", "Catch", "B SoulFunk", "Get Down", "No Space", "party party", "who who",
			"digital soul", "Listen", "new york"};
	private int[] achievementDelta = new int[9];

	private String achievementMessage = "";

	private int endingIndex = 0;

	private int frameTimer = 0;

	// one row per music/scene combination
	private int[][] grid = new int[musicCount * columnCount][9];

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
	private Image[] menuIconsUnused;
	private Vector achievementList = new Vector<>(0, 1);
	private Image[] arrowModes;
	private Image[] arrowImages;
	private int dialogIndex = 0;
	private ActionAnimation[] actorAnimations;
	private String[] currentAction = new String[8];
	private String[] defaultStats = new String[8];
	private int actorId = 0;
	private Image[] buttonImages;
	private Image background2;

	private ActionAnimation nextMenu;
	private ActionAnimation peachAnimation;
	private int[][] gridSize = new int[2][2];
	private Image[] headerImages;
	private int coins = 0;
	Midlet midlet = null;

	private Image[] endingImages;
	private Image[] shopImages;

	private Image[] iconImages;
	private ActionAnimation currentItem;

	private Vector itemList = new Vector<>(0, 1);
	private Vector musicList = new Vector<>(0, 1);
	private Vector roleList = new Vector<>(0, 1);
	private Vector sceneList = new Vector<>(0, 1);

	Display display;
	long startTime = 0, lastFrameTime = 0, frameRate = 11, elapsedMs = 0;
	int blinkTick = 0;
	String statusText = "";
	long elapsedTime2 = 0;

	RecordStore recordStore;
	private Image[] logoImages2;

	// columns: price, name, type, description, category, unlocked flag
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
	public boolean paused = false;
	public boolean autoHit = false;
	public int selectedIndex2 = 0;
	public boolean needRepaint = false;
	public int pendingState = -1;
	public int pendingOption = -1;

	public void onPayCompleted(int cmd) {
		switch (cmd) {
			case 0 -> {
				unlockCategory("music");
				saveRecord("ITEM");
			}
			case 1 -> {
				// Option 3's limit is raised to 3 once the role is bought.
				choiceLimits[3] = 3;
				unlockCategory("role");
				coins++;
				saveRecord("SUCCESS");
			}

			case 2 -> {
				// The gameplay state is entered only if the purchase finished while still on the
				// selection screen.
				if (nextScreen == 9) {
					gotoState2(10);
				}
				// Column 5 is the unlocked flag. Rows 6 and 7 are music and row 15 is a scene, and
				// their names are pushed directly without a duplicate check.
				catalog[6][5] = "1";
				catalog[7][5] = "1";
				catalog[15][5] = "1";

				sceneList.addElement(catalog[15][1]);
				musicList.addElement(catalog[6][1]);
				musicList.addElement(catalog[7][1]);
				saveRecord("ITEM");
			}
			case 3 -> {
				coins += 2;
				saveRecord("SUCCESS");
			}
		}

	}

	public void onPayFailed(int cmd) {
		switch (cmd) {
			// A failed purchase of command 2 returns to state 17.
			case 2 -> gotoState2(17);
		}
	}

	private void unlockCategory(String type) {
		for (int i = 0; i < catalog.length; i++) {
			// Every row of the given type is marked unlocked, and its name is added to the
			// matching list once. containsEntry compares names, so rows with equal names count as
			// duplicates.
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

		// List sizes may have grown, so the selection bounds are recomputed before saving.
		updateSelectionLimits();
		saveRecord("ITEM");
	}

	/**
	 * Matches the name in column 1 of catalog row index. The index must lie within catalog.
	 */
	public boolean containsEntry(Vector v, int index) {
		int count = v.size();
		boolean has = false;
		for (int i = 0; i < count; i++) {
			if (((String) v.elementAt(i)).compareTo(catalog[index][1]) == 0)
				return true;
		}
		return has;
	}

	GameScreen(Midlet midlet) {
		this.midlet = midlet;
		display = Display.getDisplay(this.midlet);
		display.setCurrent(this);

		goodTextWidth = 8 * 3;
		initGame();

	}

	private void initGame() {
		this.setFullScreenMode(true);
		this.setupCanvas(midlet, Display.getDisplay(midlet), screenWidth2, screenHeight2, -6, -7);

		thread = new Thread(this);

		// Entering this state starts the logo sequence. Case 17 later checks nextScreen against
		// the same value to load title resources only once.
		gotoState2(13568890);
		for (int i = 0; i < grid.length; i++) {
			for (int j = 0; j < grid[i].length; j++) {
				grid[i][j] = 0;
			}
		}
		for (int i = 0; i < selection.length; i++) {
			selection[i] = 0;
		}
		// -1 in options 4 and 5 marks nothing chosen; the others start at the first entry.
		selection[5] = -1;
		selection[4] = -1;

		// Index 0 and 1 here are catalog rows, but the names checked come from catalog while the
		// names added come from musicNames. Both lists begin with the same names, so the check
		// matches what is added.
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
		icons = resourceLoader.loadImages("/common.dat");
		nextMenu = new ActionAnimation("titleBack");
		buttonImages = resourceLoader.loadImages("/titleFont.dat");
		thread.start();
	}

	/**
	 * Icons load from "/COMMAND_<id>.png". A load failure is swallowed and leaves the previous
	 * image in place.
	 */
	public void setCommandIcons(int left, int right) {

		leftCommand = left;
		lastKey = right;

		try {
			if (leftCommand != NO_COMMAND) {
				leftCommandImage = Image.createImage("/COMMAND_" + leftCommand + ".png");
			}

			if (lastKey != NO_COMMAND) {
				backImage = Image.createImage("/COMMAND_" + lastKey + ".png");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * An image is drawn only when its id is set. If setting the id failed to load an image, the
	 * field may still be null or stale.
	 */
	public void drawCommands(Graphics g) {

		if (leftCommand != NO_COMMAND) {
			g.drawImage(leftCommandImage, 1, screenHeight2 - leftCommandImage.getHeight(), 0);
		}

		if (lastKey != NO_COMMAND) {
			g.drawImage(backImage, screenWidth2 - backImage.getWidth() - 1, screenHeight2 - backImage.getHeight(), 0);
		}
	}

	public void changeState(int newState) {
		// Clears both soft keys first, so a case that sets none ends up with no command images.
		setCommandIcons(NO_COMMAND, NO_COMMAND);
		switch (newState) {
			case 0: {
				if (nextScreen == 14) {
					saveRecord("SUCCESS");
					saveRecord("ITEM");
				}

				if (nextScreen == 55) {
					background = null;
					arrowImages = null;
					arrowModes = null;
					actorAnimations = null;
					iconImages = null;
					saveRecord("LOG");
					saveRecord("SUCCESS");
				}

				// Title resources are reloaded only when coming from the states listed here.
				if (nextScreen == 17 || nextScreen == 55 || nextScreen == 9) {

					releaseImages();
					try {
						aboutImage = Image.createImage("/about.png");
						background2 = Image.createImage("/titleBack.png");
						peachAnimation = new ActionAnimation("peach");

						gridSize[0][0] = peachAnimation.getFrameDuration(0, 0);
						gridSize[0][1] = 0;
						gridSize[1][0] = peachAnimation.getFrameDuration(1, 0);
						gridSize[1][1] = 0;
					} catch (Exception e) {
						System.out.println("loadTitle = " + e);
					}
					loadResources();
					loadLogos();

					currentItem = new ActionAnimation("honor");
					shopImages = resourceLoader.loadImages("/shop.dat");

					iconImages = resourceLoader.loadImages("/icon.dat");
				}
				updateSelectionLimits();
				frameTimer = 0;
				setCommandIcons(scrollX, sceneBack);
				break;
			}

			case 1: {
				parseText(helpText2, 11);
				setCommandIcons(NO_COMMAND, sceneBack);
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
				setCommandIcons(NO_COMMAND, sceneBack);

				break;
			}

			case 9: {
				for (int i = 0; i < selection.length; i++) {
					selection[i] = 0;
				}
				selection[5] = -1;
				selection[4] = -1;

				logoImages2 = null;
				currentItem = null;
				shopImages = null;
				iconImages = null;
				headerImages = null;

				releaseImages();
				setCommandIcons(slot2, sceneBack);
				break;
			}

			case 10:
			{
				// selection[0] and selection[2] index the unlocked musicList and sceneList, not
				// the full name tables. They are mapped back to catalog positions here.
				int sceneIndex = findStageIndex((String) sceneList.elementAt(selection[2]));
				int musicIndex = findMusicIndex((String) musicList.elementAt(selection[0]));

				loadScene(sceneIndex);
				loadScript(musicIndex);

				// loadActors reads selection[1] directly and ignores its argument. It also reads
				// messageTable, so loadScript must run first.
				loadActors(selection[1]);

				counters[0] = 0;
				counters[1] = 0;
				counters[2] = 0;

				currentMenu = new ActionAnimation("opinion");
				opinionImages = resourceLoader.loadImages("/opinion.dat");

				menuIcons = resourceLoader.loadImages("/pauseFont.dat");
				iconImages = resourceLoader.loadImages("/icon.dat");
				animFrame = 0;

				dialogIndex = 0;

				// The music index is recomputed from selection[0], so it always matches musicIndex
				// above.
				playMusic(findMusicIndex((String) musicList.elementAt(selection[0])), 1);

				break;
			}

			case 16: {
				loadLogo();
				break;
			}

			case 17: {

				if (nextScreen == 13568890) {
					clearLogo();

					try {
						aboutImage = Image.createImage("/about.png");
						background2 = Image.createImage("/titleBack.png");
						peachAnimation = new ActionAnimation("peach");

						gridSize[0][0] = peachAnimation.getFrameDuration(0, 0);
						gridSize[0][1] = 0;
						gridSize[1][0] = peachAnimation.getFrameDuration(1, 0);
						gridSize[1][1] = 0;
					} catch (Exception e) {
						System.out.println("loadTitle = " + e);
					}
					loadNumbers();
					loadData();
					loadOptionIcons();
				}

				if (nextScreen == 6) {
					saveRecord("SET");
					saveRecord("KEY");
				}

				int prev = nextScreen;
				if (nextScreen == 1) {
					clearText();
				}
				if (nextScreen == 51) {

					background = null;

					arrowImages = null;
					arrowModes = null;
					actorAnimations = null;
					achievementList.removeAllElements();
					currentMenu = null;

					opinionImages = null;
					menuIcons = null;

					try {
						aboutImage = Image.createImage("/about.png");
						background2 = Image.createImage("/titleBack.png");
						peachAnimation = new ActionAnimation("peach");

						gridSize[0][0] = peachAnimation.getFrameDuration(0, 0);
						gridSize[0][1] = 0;
						gridSize[1][0] = peachAnimation.getFrameDuration(1, 0);
						gridSize[1][1] = 0;
					} catch (Exception e) {
						System.out.println("loadTitle = " + e);
					}
				}

				playMusic(99, 255);
				break;
			}

			case 18:
				frames = null;
				introImage = null;
				setCommandIcons(slot3, NO_COMMAND);
				break;

			case 51: {
				int prev = nextScreen;
				if (nextScreen == 53) {
					saveRecord("KEY");
					saveRecord("SET");
				}
				stopMusic();
				break;
			}

			case 55: {

				achievementList.removeAllElements();
				currentMenu = null;
				opinionImages = null;
				menuIcons = null;

				endingIndex = 0;
				// Results are only accumulated when option 3 is nonzero; otherwise the round
				// leaves the grid untouched.
				if (selection[3] != 0) {
					achievementDelta[0] = statValues[0];
					achievementDelta[1] = statValues[1];
					achievementDelta[2] = statValues[2];
					achievementDelta[3] = statValues[3];

					int musicindx = findMusicIndex((String) musicList.elementAt(selection[0]));
					int chanel = findStageIndex((String) sceneList.elementAt(selection[2]));

					// flags 4..7 mark rounds where every note fell into one grade
					int allctnote = achievementDelta[0] + achievementDelta[1] + achievementDelta[2] + achievementDelta[3];
					if (achievementDelta[0] == allctnote)
						achievementDelta[4] = 1;

					if (achievementDelta[1] == allctnote)
						achievementDelta[5] = 1;

					if (achievementDelta[2] == allctnote)
						achievementDelta[6] = 1;

					if (achievementDelta[3] == allctnote)
						achievementDelta[7] = 1;

					achievementMessage = "";
					// Same layout as the grid declaration: music 2 on scene 1 gives 2 * 3 + 1 = 7.
					// Both indices must be below their counts or the row overflows into another
					// combination.
					int indxs = musicindx * columnCount + chanel;
					for (int i = 0; i < achievementDelta.length; i++) {
						// Deltas are added into the grid rather than stored, so flags 4..7 count
						// how many uniform rounds were played, not whether one occurred.
						grid[indxs][i] += achievementDelta[i];
					}

					int indx2 = -1;
					// Loops until checkAchievements returns -1. Each award has to change whatever
					// it inspects, or this never terminates.
					while ((indx2 = checkAchievements()) != -1) {
						String string = achievements[indx2][2];
						String string2 = achievements[indx2][4];
						System.out.println("\u83b7\u5f97\u4e00\u4e2a\u65b0\u6210\u5c31 = " + indx2);
						// The first award gets the full prefix. Later ones are appended bare,
						// unless the message so far equals the second literal exactly.
						if (achievementMessage.compareTo("") == 0 || achievementMessage.compareTo("\u83b7\u5f97\u4e00\u5f20\u7167\u7247 ") == 0) {
							achievementMessage += "\u83b7\u5f97\u6210\u5c31<" + string + ">";
						} else {
							achievementMessage += "<" + string + ">";
						}
					}
				}

				endingImages = resourceLoader.loadImages("/gameEnd.dat");

				stopMusic();
				setCommandIcons(slot7, sceneBack);
				break;
			}

		}
		// nextScreen is updated only after the switch, so every case above sees the state being
		// left. Reordering this breaks the transition-specific cleanup and saves.
		nextScreen = newState;
	}

	private void loadScene(int sceneIndex) {
		try {
			frames = resourceLoader.loadImages("/ready.dat");
			String idx = String.valueOf(sceneIndex);
			// Ids below 10 are zero-padded, so 3 becomes "03", matching names such as
			// "/scene03.png".
			if (sceneIndex < 10) {
				idx = "0" + String.valueOf(sceneIndex);
			}
			introImage = Image.createImage("/logo" + idx + ".png");
			background = Image.createImage("/scene" + idx + ".png");

			loadArrowImages(sceneIndex);

			// Per-round statistics and deltas are reset here, so they must not be read from a
			// previous round after loadScene.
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
	 * value leaves all five entries null, and line 633 then fails.
	 */
	private void loadActors(int actorIndex) {
		actorAnimations = new ActionAnimation[5];
		if (selection[1] == 0) {
			for (int i = 0; i < 5; i++) {
				String idx = String.valueOf(i);
				if (i < 10) {
					idx = "0" + String.valueOf(i);
				}
				System.out.println("\u52a0\u8f7d\u4e3b\u89d2\u52a8\u4f5c = act" + idx);
				actorAnimations[i] = new ActionAnimation("act" + idx);
			}
		} else if (selection[1] == 1) {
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
		defaultStats = new String[8];
		defaultStats[0] = "0";
		defaultStats[1] = "0";
		defaultStats[2] = "0";
		defaultStats[3] = "" + actorId;
		defaultStats[4] = messageTable[0][4];
		defaultStats[5] = messageTable[0][5];
		defaultStats[6] = "0";
		defaultStats[7] = "" + actorAnimations[0].getFrameDuration(0, 0);

		currentAction = new String[8];
		// currentAction starts as a copy of defaultStats, so changing it leaves the defaults
		// intact.
		System.arraycopy(defaultStats, 0, currentAction, 0, 8);

	}

	/**
	 * Loads the scene script table for the given music index.
	 */
	private void loadScript(int index) {
		try {
			String musicIndex = String.valueOf(index);
			if (index < 10) {
				musicIndex = "0" + String.valueOf(index);
			}
			InputStream in = null;
			// The script file depends on the role: "NN.sce" for role 0 and "wNN.sce" for role 1.
			if (selection[1] == 0) {
				in = getClass().getResourceAsStream("/" + musicIndex + ".sce");
			} else if (selection[1] == 1) {
				in = getClass().getResourceAsStream("/w" + musicIndex + ".sce");
			}
			DataInputStream ds = new DataInputStream(in);

			// The header is two UTF strings giving the row and column counts. Each cell is one UTF
			// string that follows in row-major order.
			int commandCount = Integer.parseInt(ds.readUTF());
			int eventCount = Integer.parseInt(ds.readUTF());
			messageTable = new String[commandCount][eventCount];

			for (int i = 0; i < commandCount; i++) {
				for (int j = 0; j < eventCount; j++) {
					messageTable[i][j] = ds.readUTF();
					System.out.print("  " + messageTable[i][j]);
				}
				System.out.println("");
			}

			// The stream is closed only on success; any exception leaves messageTable partially
			// filled or unchanged.
			ds.close();
		} catch (Exception e) {
			System.out.println("\u52a0\u8f7d\u573a\u666f\u6548\u679c\u9519\u8bef = " + e);
		}
	}

}
