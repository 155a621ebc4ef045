import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameScreen extends GamePayCanvas implements Runnable {															// Canvas chinh cua game
	Thread thread;																											// Luong chinh cua game
	private int lastKey2 = 0;
	private boolean running = true;
	private int screenWidth2 = 240;																								// Do rong man hinh
	private int screenHeight2 = 320;																								// Do cao man hinh
	public static Font font = Font.getFont(0, 0, 8);																						// Khai bao font chu
	private PngLoader resourceLoader = new PngLoader();																			// Khai bao doi tuong tac vu PngLoader
	public static final int DEFAULT_STEP = 10;
	private Image[] icons;																											// Danh sach Icon
	private Image aboutImage;
	private int pageIndex2 = 0;																										// Chi so muc dang chon trong menu
	private int[] achievements2 = new int[6];
	private int nextScreen = -1;																										// Man hinh hien tai
	private Image background;																										// Anh background
	private Image[] frames;																											// Khung hinh dong
	private int animFrame;																										// Hinh khung cua hoat canh
	private Image[] digitImages;																									// Hinh anh chu so
	private int[] counters = new int[3];																								// Diem hien thi va diem dang cong them
	private Image introImage;
	private Image[] opinionImages;																									// Hinh anh danh gia nhan duoc 
	private Vector achievementList = new Vector(0, 1);																	// Danh sach hoat canh danh gia dang chay
	private Image[] arrowModes;																											// Hinh anh che do mui ten 
	private Image[] arrowImages;																										// Hinh anh mui ten 
	private int[][] arrowQueue;																										// Danh sach hang doi mui ten 
	private int[][] arrowTargets;																										// Mui ten muc tieu 
	private int arrowOffset = 0;																										// Chi so bu dich mui ten 
	private boolean gameOver = false;																										// Dang hien thi bang mui ten
	private int elapsedTime = 0;
	private Random random = new Random();																								// Bo sinh so ngau nhien
	private int hitGrade = 0;
	private int dialogIndex = 0;																										// Thoi gian choi tich luy (ms)
	private int previousTime = 0;																										// Thoi gian truoc 
	private boolean inputLocked = false;																									// Khoa dieu khien lai 
	private boolean soundOn = true;																									// Co bat tat am thanh 
	private Image[] buttonImages;																									// Hinh anh button 
	private Image background2;																										// Hinh anh background 2 
	private ActionAnimation menuAnim;																									// Hoat canh menu chinh 
	private int[][] gridSize = new int[2][2];																							// Hoat canh menu: [i][0] thoi gian khung con lai, [i][1] khung hien tai
	private Image backBuffer = Image.createImage(screenWidth2, screenHeight2);														// Anh bo dem
	private Graphics backGraphics = backBuffer.getGraphics();																				// Do hoa bo dem 
	Midlet midlet = null;
	private Image[] iconImages;																										// Hinh anh Icon 
	private Vector itemList = new Vector(0, 1);																			// Danh sach vat dung 
	private Vector musicList = new Vector(0, 1);																			// Thong tin bai hat 
	Display display;																										// Doi tuong Display
	public Image[] logoImages = null;																								// hinh anh logo
	public long lastTickTime = -1;																									// Thoi diem bat dau hien logo
	public boolean keyHandled = false;
	
	long startTime = 0;
	long lastFrameTime = 0;
	long frameRate = 11; // so khung hinh moi giay
	long frameDelay = 1000 / frameRate;
	long elapsedMs = 0;
	long elapsed = 0;
	int blinkTick = 0;
	String message = "";
	long savedTime = 0L;
	RecordStore recordStore;
	long recordTime = -1L;
	public boolean fullVersion = true;
	
	
	/**
	 * ve logo
	 * @param g
	 */
	public void drawQQLogo(Graphics g){
		try{
		if(logoImages == null){
			logoImages = new Image[2];
			logoImages[0] = Image.createImage("/QQLogo_0.png");
			logoImages[1] = Image.createImage("/QQLogo_1.png");
		}
		// The logo timer starts on the first paint, not at construction, so the 4-second sequence
		// is measured from when the screen first draws.
		if(lastTickTime == -1){
			lastTickTime = System.currentTimeMillis();
		}
		if(System.currentTimeMillis() - lastTickTime < 2000){
			g.setColor(0xff9000);
			g.fillRect(0, 0, screenWidth2, screenHeight2);
			g.drawImage(logoImages[0], (screenWidth2/2), (screenHeight2/2), Graphics.HCENTER|Graphics.VCENTER);
		}else if(System.currentTimeMillis() - lastTickTime > 2000 && System.currentTimeMillis() - lastTickTime <= 4000){
			g.setColor(0xffffff);
			g.fillRect(0, 0, screenWidth2, screenHeight2);
			g.drawImage(logoImages[1], (screenWidth2/2), (screenHeight2/2), Graphics.HCENTER|Graphics.VCENTER);
		}else{
			if(System.currentTimeMillis() - lastTickTime > 4000){
				// Dropping the logo images before leaving lets them be collected; if this state is
				// entered again they are reloaded by the null check above.
				logoImages =  null;
				gotoState2(17);
			}
		}
		}catch(Exception e){
			System.out.println("Error on drawQQLogo" + e);
		}
		// The repaint runs even after an exception, so the logo keeps redrawing and the 4-second
		// timeout can still move on to state 17.
		repaint();
	}

	public void paint(Graphics g) {
		if(getState() == 13568890){
			drawQQLogo(g);
			return;
		}
		// While a dialog or other state is active, it takes over painting completely and the back
		// buffer is not shown.
		if (state != -1) {
			drawScreen(g);
			return;
		}
		g.setFont(font);
		backGraphics.setFont(font);
		switch (nextScreen) {
			case 0:
				drawMainMenu2(backGraphics);
				break;
			case 1:
				drawMainMenu(backGraphics);
				break;
			case 6:
				drawOptions2(backGraphics);
				break;
			case 7:
				drawCenterPanel(backGraphics);
				break;
			case 9:
				drawOptions(backGraphics);
				break;
			case 10:
				drawIntroAnimation(backGraphics);
				break;
			case 11:
				drawSongList(backGraphics);
				break;
			case 12:
				drawSongDetail(backGraphics);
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
				drawSplash2(backGraphics);
				break;
			case 17:
				drawMenu2(backGraphics);
				break;
			case 18:
				drawBackground2(backGraphics);
				drawNamePanels(backGraphics);
				paintNothing(backGraphics);
				drawActionBar(backGraphics);
				if (gameOver) {
					drawArrowPanel(backGraphics, screenWidth2 >> 1, 290);
				}
				drawParticles(backGraphics, 235, 25);
				break;
			case 51:
				drawSplash(backGraphics);
				drawPointList(backGraphics);
				break;
			case 52:
				drawSplash(backGraphics);
				drawPagedList(backGraphics);
				break;
			case 53:
				drawSplash(backGraphics);
				drawSettingsMenu(backGraphics);
				break;
			case 54:
				drawSplash(backGraphics);
				drawCheatMenu(backGraphics);
				break;
			case 55:
				drawBackground2(backGraphics);
				drawMenuItems(backGraphics);
				break;
			case 56:
				drawLoading(backGraphics);
				break;
		}
		// Every screen draws into the off-screen buffer first; copying it in one call avoids
		// flicker. Commands are drawn over it directly, so they are never part of the buffer.
		g.drawImage(backBuffer, 0, 0, 0);
		drawCommands(g);
	}

	private void drawNamePanels(Graphics g) {
		if (achievements2[3] == 2) {
			String item;
			if (itemList.size() > 0 && achievements2[4] != -1) {
				item = (String) itemList.elementAt(achievements2[4]);
				g.drawImage(icons[12], -30, 20, Graphics.TOP | Graphics.LEFT);
				g.drawImage(iconImages[findItemId(item)], 20, 38, 33);
				g.setColor(255, 0, 0);
				g.drawImage(iconImages[12], 65, 38, 33);
			}
			if (itemList.size() > 0 && achievements2[5] != -1) {
				item = (String) itemList.elementAt(achievements2[5]);
				g.drawImage(icons[12], -20, 60, Graphics.TOP | Graphics.LEFT);
				g.drawImage(iconImages[findItemId(item)], 30, 78, 33);
				g.setColor(255, 0, 0);
				g.drawImage(iconImages[13], 75, 78, 33);
			}
		}
	}

	private void drawCenterPanel(Graphics g) {
		g.drawImage(background2, 0, 0, Graphics.TOP | Graphics.LEFT);
		drawFrame(g, 20, 20, screenWidth2 - 40, screenHeight2 - 40, 0, 0);
		g.setColor(255, 0, 0);
		g.drawImage(aboutImage, screenWidth2 >> 1, screenHeight2 >> 1, 3);
	}

	private void handleLeftSoftKey(int key) {
		switch (key) {
		case -7:
			changeState(17, false);
			break;
		}
	}

	private void drawMainMenu2(Graphics g) {
		int top = 60;
		int rowHeight = 40;
		int centerX = screenWidth2 >> 1;
		g.drawImage(background2, 0, 0, Graphics.TOP | Graphics.LEFT);
		drawFrame(g, 20, 20, screenWidth2 - 40, screenHeight2 - 90, 0, 0);
		int grid0Y = gridSize[0][1];
		int grid0X = gridSize[0][0];
		int grid1Y = gridSize[1][1];
		int grid1X = gridSize[1][0];
		menuAnim.drawSpritesFromSheet(g, 0, grid0Y, 20, 186);
		if (grid0X == 0) {
			// When a sprite's frame countdown reaches 0, it moves to the next frame and reloads
			// that frame's duration; otherwise the countdown drops by one each paint.
			gridSize[0][1] = menuAnim.nextIndex(0, grid0Y);
			gridSize[0][0] = menuAnim.getFrameDuration(0, gridSize[0][1]);
		} else {
			--gridSize[0][0];
		}

		menuAnim.drawSpritesFromSheet(g, 1, grid1Y, 205, 224);
		if (grid1X == 0) {
			// The second sprite steps through sequence 0 with the first sprite's frame index, not
			// its own, so both sprites advance along the same frame order.
			gridSize[1][1] = menuAnim.nextIndex(0, grid0Y);
			gridSize[1][0] = menuAnim.getFrameDuration(0, gridSize[1][1]);
		} else {
			--gridSize[1][0];
		}

		for (int row = 0; row < 4; ++row) {
			if (row == pageIndex2) {
				// The selected row is drawn pressed only while fire (-5) or key 5 (53) is held,
				// because keyReleased resets lastKey2 to 0.
				if (lastKey2 != -5 && lastKey2 != 53) {
					drawButtonBar(g, 65, top + rowHeight * row, screenWidth2 - 130, false, false);
				} else {
					drawButtonBar(g, 65, top + rowHeight * row, screenWidth2 - 130, true, false);
				}
			} else {
				drawButtonBar(g, 65, top + rowHeight * row, screenWidth2 - 130, false, true);
			}

			g.drawImage(buttonImages[5 + row], centerX, top + 4 + rowHeight * row, 17);
		}

	}

	

	private void handleSelectKey(int key) {
		switch (key) {
		case -6:
		case -5:
		case 53:
			int selected = pageIndex2;
			switch (selected) {
			case 0:
				gotoState2(9);
				return;
			case 1:
				gotoState2(11);
				return;
			case 2:
				gotoState2(12);
				return;
			case 3:
				// In the non-full version the shop screen opens; with fullVersion set, a message
				// is shown instead.
				if (!fullVersion) {
					gotoState2(14);
					return;
				}
				setMessageType(1);
				showMessage("Mall c\u00e1c t\u00ednh n\u0103ng c\u1ee7a phi\u00ean b\u1ea3n ch\u00ednh th\u1ee9c c\u1ee7a tr\u00f2 ch\u01a1i c\u1ea7n ph\u1ea3i \u0111\u01b0\u1ee3c m\u1edf. B\u1ea1n c\u00f3 th\u1ec3 ch\u1ecdn \u0111\u1ec3 \u0111i \u0111\u1ebfn s\u00e2n kh\u1ea5u \u0111\u1ec3 tr\u1ea3i nghi\u1ec7m tr\u00f2 ch\u01a1i mi\u1ec5n ph\u00ed.\r\nNghe\u0110\u1ecdc ng\u1eef \u00e2m");
				return;
			}
		}

	}

	private void handleNavigation(int key) {
		switch (key) {
		case -7:
			changeState(17, false);
			break;
		case -2:
		case 56:
			// The selection is clamped to rows 0..3, matching the four buttons drawn by
			// drawMainMenu2; it does not wrap around.
			if (pageIndex2 < 3) {
				++pageIndex2;
			}
			break;
		case -1:
		case 50:
			if (pageIndex2 > 0) {
				--pageIndex2;
			}
		}

	}

	private void drawIntroAnimation(Graphics g) {
		drawBackground2(g);
		g.drawImage(backBuffer, 0, 0, 0);
		drawActionBar(g);
		drawParticles(g, 235, 25);
		// animFrame rises by one per paint. Frames 0-9 show the intro image and title bar, 10-44
		// play frames[0..4], and at 45 play starts in state 18.
		if (animFrame < 10) {
			g.drawImage(introImage, screenWidth2 >> 1, (screenHeight2 >> 1) + 30, 33);
			drawLabelBar(g);
		} else if (animFrame < 20) {
			g.drawImage(frames[0], screenWidth2 >> 1, (screenHeight2 >> 1) + 30, 33);
		} else if (animFrame < 25) {
			// The y offset (animFrame - 25) is negative within the band, so the image begins up to
			// 5 px high and settles at its base position; frames 30 and 35 follow the same rule.
			g.drawImage(frames[1], screenWidth2 >> 1, (screenHeight2 >> 1) + 30 + (animFrame - 25), 33);
		} else if (animFrame < 30) {
			g.drawImage(frames[2], screenWidth2 >> 1, (screenHeight2 >> 1) + 30 + (animFrame - 30), 33);
		} else if (animFrame < 35) {
			g.drawImage(frames[3], screenWidth2 >> 1, (screenHeight2 >> 1) + 30 + (animFrame - 35), 33);
		} else if (animFrame < 45) {
			g.drawImage(frames[4], screenWidth2 >> 1, (screenHeight2 >> 1) + 30, 33);
		} else {
			gotoState2(18);
		}
		++animFrame;
	}

	private void drawLabelBar(Graphics g) {
		int x = 0;
		int y = screenHeight2 - 20;
		// The middle tile repeats count + 1 times so the strip reaches the right cap. Example:
		// width 240, cap 20, tile 30 gives (240-20)/30 = 7, so 8 tiles cover 0..240 under the cap.
		int count = (screenWidth2 - frames[7].getWidth()) / frames[6].getWidth();
		int width = frames[6].getWidth();
		for (int i = 0; i < count + 1; ++i) {
			g.drawImage(frames[6], width * i, screenHeight2, Graphics.BOTTOM | Graphics.LEFT);
		}
		g.drawImage(frames[7], screenWidth2, screenHeight2, Graphics.BOTTOM | Graphics.RIGHT);
		g.drawImage(frames[5], x, y, Graphics.BOTTOM | Graphics.LEFT);
		// achievements2[0] must be a valid index into musicList, or elementAt throws.
		String label = (String) musicList.elementAt(achievements2[0]);
		drawOutlinedText(g, new StringBuffer().append("<").append(label).append(">").toString(), screenWidth2 >> 1, screenHeight2 - 10, 33, 56, 16777215);
	}

	private void drawParticles(Graphics g, int x, int y) {
		int digit1 = counters[0];
		int digit2 = counters[1];
		int digit3 = counters[2];
		// chuyen dan diem dang cong them sang diem hien thi
		if (digit2 != 0) {
			// The pending score moves into the shown score at one seventh per frame. Example: 70
			// pending gives 10, then 60 gives 8, and so on. Once the share rounds to 0 (under 7),
			// the remainder is moved all at once so the total reaches exactly counters[0] +
			// counters[1].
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
		if (achievementList.size() > 0) {
			for (int i = 0; i < achievementList.size(); ++i) {
				ActionAnimation anim = (ActionAnimation) achievementList.elementAt(i);
				anim.drawSpritesFromSheet(g, anim.sequenceId, anim.stepIndex, anim.partIndex, anim.frameIndex);
				// anim.elapsed is used as an index into opinionImages and must stay within its
				// bounds.
				g.drawImage(opinionImages[anim.elapsed], screenWidth2 >> 1, screenHeight2 >> 1, 17);
				if (anim.frameDuration == 0) {
					anim.stepIndex = anim.nextIndex(anim.sequenceId, anim.stepIndex);
					anim.frameDuration = anim.getFrameDuration(anim.sequenceId, anim.stepIndex);
					if (anim.stepIndex == 0) {
						// After removing an element, i still advances, so the element that slid
						// into slot i is skipped until the next frame.
						achievementList.removeElementAt(i);
					} else {
						achievementList.setElementAt(anim, i);
					}
				} else {
					--anim.frameDuration;
					achievementList.setElementAt(anim, i);
				}
			}
		}
	}

	// ve so tu phai sang trai, moi lan goi ve mot chu so
	public void drawDigits(Graphics g, int number, int x, int y, int digitWidth) {
		// Each call draws the last digit and recurses on number / 10, moving left one digit width.
		// x is the right edge of the lowest digit. A negative number gives a negative remainder,
		// which matches no case and draws at offset 0.
		int digit = number % 10;
		int digitHeight = 15;
		int digitHeight2 = 20;
		int digitSpacing = 0;
		// Image set 3 uses 14-pixel digits; every other set uses 15.
		if (digitWidth == 3) {
			digitHeight = 14;
		}
		// The clip shows one digit cell; the strip image is shifted right by offset so the wanted
		// glyph falls inside it. The glyphs are stored 9 down to 0 from left to right, so digit 9
		// uses offset 0.
		g.setClip(x - digitHeight, y - digitHeight2, digitHeight, digitHeight2);
		int offset = 0;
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
		// The clip resets to the full screen after each level of recursion, so later drawing is
		// not confined to a digit cell.
		g.setClip(0, 0, screenWidth2, screenHeight2);
	}

	public int countDigits(int number) {
		int count = 1;
		// Any number of 9 or below, including 0 and negatives, counts as one digit.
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
		if(state != -1){
			handleKey(key);
			return;
		}
		
		lastKey2 = key;
		// Key clicks are muted during play (18), on screen 16 and on screens 50 and up, and while
		// input is locked.
		if (!inputLocked && soundOn && nextScreen != -1 && nextScreen != 18 && nextScreen != 16) {
			if(nextScreen < 50){
				playMusic(99, 255);
			}
			
		}
		switch (nextScreen) {
			case 0:
				handleNavigation(key);
				break;
			case 1:
				onMenuKey(key);
				break;
			case 6:
				handleOptionsKey(key);
				break;
			case 7:
				handleLeftSoftKey(key);
				break;
			case 9:
				handleEvent(key);
				break;
			case 11:
				handleListKey2(key);
				break;
			case 12:
				handleDetailKey(key);
				break;
			case 13:
				handleKeyConfigKey(key);
				break;
			case 14:
				onIgnoredKeyL(key);
				break;
			case 15:
				onIgnoredKeyN(key);
				break;
			case 17:
				dispatchCommand(key);
				break;
			case 18:
				handleGameKey(key);
				break;
			case 51:
				handleIgnoredKey(key);
	
		}
		// keyReleased acts only after a keyPressed that was handled here, so a release left over
		// from a dialog or another state is ignored.
		keyHandled = true;
	}

	public void keyReleased(int key) {
		if(state != -1){
			return;
		}
		lastKey2 = 0;
		if (!keyHandled)
			return;

		keyHandled = false;
		switch (nextScreen) {
			case 0:
				handleSelectKey(key);
				break;
			case 6:
				handleOptionsFire(key);
				break;
			case 9:
				handleUpKey(key);
				break;
			case 14:
				handleShopKey(key);
				break;
			case 15:
				handlePurchaseKey(key);
				break;
			case 17:
				handleMenuKey3(key);
				break;
			case 18:
				handleRightSoftKey(key);
				break;
			case 51:
				handleMenuKey2(key);
				break;
			case 52:
				handleListKey(key);
				break;
			case 53:
				handleSettingsKey(key);
				break;
			case 54:
				handleCheatKey(key);
				break;
			case 55:
				handleResultKey2(key);
	
		}
	}

	public void handleGameKey(int key) {
		if (gameOver) {
			handleKeyPress(key);
		}
	}
	
	public void handleRightSoftKey(int key) {
		switch (key) {
		case -6:
			resumeTimer();
			gotoState2(51);
			break;
	
		}
	}

	public void drawBackground2(Graphics g) {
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
			// The frame runs only after more than frameDelay ms (1000/11 = 90) has passed. elapsed
			// holds the real gap, so game time keeps correct pace even when frames arrive late.
			if (startTime > lastFrameTime + frameDelay) {
				elapsed = startTime - lastFrameTime;
				if (((nextScreen == 18) || (nextScreen == 10))) {
					previousTime = dialogIndex;
					// dialogIndex collects play time in ms; previousTime keeps the value from
					// before this frame, so event queuing can work on the interval between them.
					dialogIndex = (int) (dialogIndex + elapsed);
					queueEvents();
				}  else if (nextScreen == 56) {
					advanceTransition();
				}
				if (gameOver && nextScreen == 18) {
					updateArrows();
				}
	
				blinkTick++;
				// blinkTick cycles 0..99 and serves as a shared phase for blinking effects.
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
            // A factor above 5 shifts the channel left (multiplying by a power of two) and below 5
            // shifts it right. Example: r=6 doubles red, r=3 divides it by 4. Values above 255 are
            // clamped, and alpha is kept.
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
			suffix = new StringBuffer().append("0").append(String.valueOf(level)).toString();
		arrowImages = resourceLoader.loadImages(new StringBuffer().append("/arrow").append(suffix).append(".dat").toString());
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
				// Images 3..18 are indexed by 3 + direction (0..3) + kind * 4. Kind 4 instead uses
				// 15 + direction, drawn in a separate branch.
				int imageIndex = 3 + arrowDir + (arrowKind << 2);
				int startX = 0;
				// The slots are centered on centerX. An even count moves half a slot to the right
				// so the middle pair straddles the center.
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
							// In mode 1, an arrow not yet hit shows its target arrow, with marker
							// 19 under it when that differs from the real direction.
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
							// In mode 3 the arrows are visible only while arrowOffset is below 11,
							// then they are hidden.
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
		
		gameOver = true;
		int roundType = achievements2[3];
		switch (roundType) {
			case 0:
				// chi dung hai huong ngau nhien khac nhau
				int[] dirs = new int[2];
				// mode is 1..3, so dirs[1] never equals dirs[0]; both stay in 0..3 through the
				// modulo 4.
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
		// The per-round timer, grade and panel offset start over each round; gameOver is set first
		// so the panel and updateArrows become active.
		elapsedTime = 0;
		hitGrade = 0;
		arrowOffset = 0;
	}
	
	
}
