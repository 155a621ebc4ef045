import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

// 游戏画面,包含画面之间的切换处理
public class GameScreen extends GamePayCanvas implements Runnable {
	
	Thread thread;
	private boolean running = true;
	
	private int CANVAS_WIDTH = 240;
	private int CANVAS_HEIGHT = 320;

	private PngLoader iMageM = new PngLoader();// 尋找圖片用的
	
	public static final int MAX_SLOTS = 12;
    
    public int NO_COMMAND = -1;
    public int SOFTKEY_UP = 0;
    public int SOFTKEY_DOWN = SOFTKEY_UP + 1;
	
	private Image[] iconPng;
	private int pauseSelect = 0;	// ポーズメニューの選択
	private Image[] menuIcons;
	private Image aboutImage;
	private int pageIndex = 0;	// メニューのカーソル
	private int selectMenu = 0;	// 選択用カーソル
	
	private int[] musicSave = new int[6];	// 各項目の選択値
	
	private int[] numLevel = {2,3,10,3,11,11};	// 各項目の選択数
	
	private int nextScreen = -1;	// 現在の画面
	private int pagesPerSection = 10;
	private int sectionCount = 3;
	private String achievementsMsg = "";
	private int helpPage = 0;
	private Image background;
	private int animFrame;
	private int[] counters = new int[3];
	private int[] statValues = new int[5];
	private ActionAnimation currentMenu;
	private Image[] opinionImages;
	private Vector objectList = new Vector(0, 1);
	private Image[] arrowModes;
	private int messageNum = 1;
	private Image[] arrowImages;
	private int dialogIndex = 0;
	private boolean soundOn = true;
	private boolean vibrateOn = true;
	private byte soundVolume = 33;	// 33,66,99
	private int[] keyCodes = {50, 56, 52, 54, 53, 55, 57};
	private int[] defaultKeyCodes = {50, 56, 52, 54, 53, 55, 57};
	private ActionAnimation[] actorAnimations;
	private Image buttonsPng;
	private ActionAnimation menuAnim;
	private int[][] gridSize = new int[2][2];
	private int pushID = 0;	// タイトルメニューの選択
	private int achievementPage = 0;
	private int achievementsPoor_size = 0;	// 所持金
	Midlet midlet = null;
	private Image[] shopImages;
	private Image[] iconImages;
	private ActionAnimation currentItem;
	private Vector itemList = new Vector(0, 1);
	private Vector musicList = new Vector(0, 1);
	private Vector roleList = new Vector(0, 1);
	private Vector sceneList = new Vector(0, 1);
	Display display;
	long currentTime = 0L;
	long lastTime = 0L;
	long fps = 11L;
	long frameDelay = 1000L / fps;
	long sleepTime = 0L;
	int blinkTick = 0;
	RecordStore recordStore;
	long startTime = -1L;
	public boolean trialVersion = true;
	private int shouzi = 0;	// ショップの選択
	public int selectedIndex2 = 0;	// ロード進捗(0~100)
	public boolean dirty = false;
	public int pendingState = -1;
	public int pendingOption = -1;

	protected void pointerPressed(int x, int y) {
		// While a payment dialog is active, touches go only to it.
		if (GamePayCanvas.payState != -1) {
			handlePointer(x, y);
			return;
		}
		
		if (true) {
			switch(nextScreen) {
			case 0:
				if (hitTest(x, y, 64, 60, 110, 30)) {
					gotoState2(9);
				}
				
				if (hitTest(x, y, 64, 100, 110, 30)) {
					gotoState2(11);
				}
				
				if (hitTest(x, y, 64, 140, 110, 30)) {
					gotoState2(12);
				}
				
				if (hitTest(x, y, 64, 180, 110, 30)) {
					if (trialVersion == false) {
						gotoState2(14);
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
					switch (pageIndex) {
					case 0: gotoState2(9);
					break;
					case 1: gotoState2(11);
					break;
					case 2: gotoState2(12);
					break;
					case 3: if (trialVersion == false) {
						gotoState2(14);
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
				}
				if (hitTest(x, y, 64, 60, 110, 30)) {
					soundOn = !soundOn;
				}
				if (hitTest(x, y, 64, 100, 110, 30)) { 
					// Volume cycles 33, 66, 99 and back to 33.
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
					gotoState2(13);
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
					selectMenu = 0;
				}
				if (hitTest(x, y, 36, 78, 167, 30)) {
					selectMenu = 1;
				}
				
				if (hitTest(x, y, 36, 118, 167, 30)) {
					selectMenu = 2;
				}
				if (hitTest(x, y, 36, 158, 167, 30)) {
					selectMenu = 3;
				}
				if (hitTest(x, y, 36, 198, 167, 30)) {
					selectMenu = 4;
				}
				if (hitTest(x, y, 36, 238, 167, 30)) {
					selectMenu = 5;
				}

				// Slots above 3 may go down to -1, meaning no item chosen; slots 0..3 wrap from 0
				// to the last value.
				if (hitTest(x, y, 0,30,34,242)) {
					if (selectMenu > 3) {
						if (musicSave[selectMenu] > -1) {
							musicSave[selectMenu]--;
						} else {
							musicSave[selectMenu] = numLevel[selectMenu]-1;
						}
					} else {
						if (musicSave[selectMenu] > 0) {
							musicSave[selectMenu]--;
						} else {
							musicSave[selectMenu] = numLevel[selectMenu]-1;
						}
					}
				}
				// Wrapping past the last value returns to -1 for slots 4 and 5, or 0 for the
				// others, and applies the option.
				if (hitTest(x, y, 204,30,34,242)) {
					
					
					if (selectMenu > 3) {
						if (musicSave[selectMenu] < numLevel[selectMenu]-1) {
							musicSave[selectMenu]++;
						} else {
							musicSave[selectMenu] = -1;
							applyOption();
						}
					} else {
						if (musicSave[selectMenu] < numLevel[selectMenu]-1) {
							musicSave[selectMenu]++;
						} else {
							musicSave[selectMenu] = 0;
							applyOption();
						}
					}
				}
				if (hitTest(x, y, 178,288,62,32)) {
					gotoState2(0);
				}
				// 左ソフトキーとして扱う
				if (hitTest(x, y, 0,288,62,32)) {
					keyPressed(-6);
				}
			break;
			case 11:
				if (hitTest(x, y, 56,289,50,30)) {
					if (achievementPage > 0) {
						achievementPage--;
					}
				}
				if (hitTest(x, y, 126,289,50,30)) {
					// Three achievements per page; the next page opens only if it has at least one
					// entry.
					if ((achievementPage+1)*3 < achievements.length) {
						achievementPage++;
					}
				}
				if (hitTest(x, y, 178,288,62,32)) {
					gotoState2(0);
				}
			break;
			case 12:
				if (hitTest(x, y, 32,29,40,60)) {
					if (helpPage > 0) {
						helpPage--;
					}
				}
				if (hitTest(x, y, 170,50,40,60)) {
					// Help has sectionCount * pagesPerSection pages, 3*10 = 30, so the last index
					// is 29.
					if (helpPage < sectionCount * pagesPerSection - 1) {
						helpPage++;
					}
				}
				if (hitTest(x, y, 178,288,62,32)) {
					gotoState2(0);
				}
			break;
			case 13:
				if (hitTest(x, y, 178,288,62,32)) {
					gotoState2(6);
				}
			break;
			case 14:
				// Index 16 steps back to 4 and 4 steps forward to 16, so indexes 5 to 15 are
				// skipped in the shop.
				if (hitTest(x, y, 56,46,30,30)) {
					if (shouzi == 16) {
						shouzi = 4;
					}
					else if (shouzi > 0) {
						shouzi--;
					}
					else {
						shouzi = catalog.length - 1;
					}
				}
				
				if (hitTest(x, y, 156,46,30,30)) {
					if (shouzi == 4) {
						shouzi = 16;
					}
					else if (shouzi < catalog.length - 1) {
						shouzi++;
					}
					else {
						shouzi = 0;
					}
				}
				if (hitTest(x, y, 178,288,62,32)) {
					gotoState2(0);
				}
				if (hitTest(x, y, 0,288,62,32)) {
					gotoState2(15);
				}
			break;
			case 15: {	// コンテンツを扱う場合
				// Column 5 is the bought flag, column 4 the price, column 2 the kind and column 1
				// the name added to the kind's list.
				boolean rtn = Integer.parseInt(catalog[shouzi][5]) == 1;	// 購入済かどうか
				boolean isMoney = Integer.parseInt(catalog[shouzi][4]) <= achievementsPoor_size; // 所持金が足りるかどうか
				
				if (checkPayItem(1)) {
					if (!rtn && !isMoney) {
						// 所持金不足の場合
						if (hitTest(x, y, 25,200,185,32) || hitTest(x, y, 0,288,62,32)) {
							nextScreen = 14;
							tryPayItem(3);
						} else if (hitTest(x, y, 178,288,62,32)) {
							nextScreen = 14;
						}
					} else if (!rtn) {
						if (hitTest(x, y, 140, 200, 75, 32)) {
							nextScreen = 14;
						}
						if (hitTest(x, y, 25, 200, 75, 32)) {
							// The price is deducted before the item is marked bought; the isMoney
							// check above ensures the balance stays at or above zero.
							achievementsPoor_size -= Integer.parseInt(catalog[shouzi][4]);
							catalog[shouzi][5] = "1";
							
							// 種類ごとのリストに追加
							if (catalog[shouzi][5].compareTo("1") == 0 && catalog[shouzi][2].compareTo("item") == 0) {
								if (!containsEntry(itemList, shouzi)) {
									itemList.addElement(catalog[shouzi][1]);
								}
							}
							else if (catalog[shouzi][5].compareTo("1") == 0 && catalog[shouzi][2].compareTo("music") == 0) {
								if (!containsEntry(musicList, shouzi)) {
									musicList.addElement(catalog[shouzi][1]);
								}
							}
							else if (catalog[shouzi][5].compareTo("1") == 0 && catalog[shouzi][2].compareTo("role") == 0) {
								if (!containsEntry(roleList, shouzi)) {
									roleList.addElement(catalog[shouzi][1]);
								}
							}
							else if (catalog[shouzi][5].compareTo("1") == 0 && catalog[shouzi][2].compareTo("scene") == 0) {
								if (!containsEntry(sceneList, shouzi)) {
									sceneList.addElement(catalog[shouzi][1]);
								}
							}
							nextScreen = 14;
						}
					} else {
						if (hitTest(x, y, 140, 200, 75, 32)) {
							nextScreen = 14;
						}
					}
				} else {
					if (hitTest(x, y, 75,200,185,32) || hitTest(x, y, 0,288,62,32) || hitTest(x, y, 178,288,62,32)) {
						nextScreen = 14;
					}
				}
			}
			break;
			
			// pushID cycles through 0..8; only 0, 1, 6, 7 and 8 have an action.
			case 17:
				if (hitTest(x, y, 15, 276, 30, 30)) {
					if (pushID > 0) {
						pushID--;
					}
					else {
						pushID = 8;
					}
				}
				if (hitTest(x, y, 189, 276, 30, 30)) {
					if (pushID < 8) {
						pushID++;
					}
					else {
						pushID = 0;
					}
				}
				if (hitTest(x, y, 63, 276, 112, 30)) {
					switch (pushID) {
					case 0: gotoState2(0);
					break;
					case 1: gotoState2(1);
					break;
					case 6: gotoState2(6);
					break;
					case 7: gotoState2(7);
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
				// The item slot must hold an index (not -1) and musicSave[3] must be 2; using a
				// "Perfect Charm" clears the slot so it is used once.
				if (hitTest(x,y,1,1,95,39) && musicSave[3] == 2 && itemList.size() > 0 && musicSave[4] != -1) {
					String rtn = (String)itemList.elementAt(musicSave[4]);
					applyCheatCode(rtn);
					
            		if (rtn.compareTo("Perfect Charm") == 0) {
            			musicSave[4] = -1;
            		}
				}
				if (hitTest(x,y,1,42,100,39) && musicSave[3] == 2 && itemList.size() > 0 && musicSave[5] != -1) {
					String rtn = (String)itemList.elementAt(musicSave[5]);
					applyCheatCode(rtn);
					
            		if (rtn.compareTo("Perfect Charm") == 0) {
            			musicSave[5] = -1;
            		}
				}
				if (hitTest(x, y, 0, 288, 62, 32)) {
					resumeTimer();
					gotoState2(51);
				}
				
			break;
			
			case 51:
				if (hitTest(x, y, 64, 60, 110, 30)) {
					pauseSelect = 0;
					// 計測中
					startTime = System.currentTimeMillis();
					gotoState2(18);
					resumeMusic();
				}
				
				if (hitTest(x, y, 64, 100, 110, 30)) {
					pauseSelect = 2;
					gotoState2(53);
				}
				
				if (hitTest(x, y, 64, 140, 110, 30)) {
					pauseSelect = 2;
					gotoState2(52);
				}
				
				if (hitTest(x, y, 64, 180, 110, 30)) {
					pauseSelect = 3;
					enterRankPage();
				}
				
				if (hitTest(x, y, 64, 220, 110, 30)) {
					pauseSelect = 4;
					changeState(17,false);
				}
			break;
			
			case 52:
				// 戻る
				if (hitTest(x,y,178,288,62,32)) {
					gotoState2(51);
				}
				
			break;
			
			case 53:
				// デフォルト設置
				if (hitTest(x, y, 18, 217, 201, 26)) {
					soundOn = true;
					vibrateOn = true;
					soundVolume = 66;	// 33,66,99
					System.arraycopy(defaultKeyCodes, 0, keyCodes, 0, defaultKeyCodes.length); // 一括代入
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
					gotoState2(54);
				}
				// 戻る
				if (hitTest(x, y, 178,288,62,32)) {
					gotoState2(51);
				}
			break;
			case 54:
				// 戻る
				if (hitTest(x, y, 178,288,62,32)) {
					gotoState2(53);
				}
			break;
			
			case 55:
				// blinkTick above 5 delays the return so an early tap does not leave the result
				// screen.
				if (hitTest(x,y,178,288,62,32) && blinkTick > 5) {
					changeState(0, true);
				}
				if (hitTest(x, y, 0, 288, 62, 32)) {
					int MapNum = statValues[4];
					String str = "" + MapNum;
					uploadPointsText(str);
				}
			break;
			
			default: break;
			}
		}
	}
	
	/**
	 * With LoadingFlg false the switch happens at once; with true the game shows the loading
	 * screen (56), remembers the current screen in pendingOption and lets advanceTransition run
	 * the steps before reaching the target.
	 */
	public void changeState(int number, boolean LoadingFlg) {
		pendingState = number;
		
		dirty = LoadingFlg;
		
		if (dirty == false) {
			changeState(pendingState);
			pendingState = -1;	// 遷移完了
		}else {
			selectedIndex2 = 0;	// ロード進捗
			pendingOption = nextScreen;
			nextScreen = 56;	// Loading
			setCommandIcons(NO_COMMAND ,NO_COMMAND);
		}
	}
	
	/**
	 * Only 10 and 17 go through the loading screen; every other screen switches at once.
	 */
	public void gotoState2(int num) {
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
		return nextScreen;
	}

	// ロード画面の描画
	public void drawLoading(Graphics g) {
		
		int space = CANVAS_HEIGHT >> 1;
        drawSplash(g);
        // バーの枠を表示
		drawButtonBar(g, 20, space,CANVAS_WIDTH - 40, false, true);

		// The clip width grows with progress: at 50 on a 240-wide canvas the bar shows
		// (200*50)/100 = 100 pixels.
		g.setClip(20, space, ((CANVAS_WIDTH - 40) * (selectedIndex2)) / 100 , 40);
		// バーの中央部分
		int mid = 13, mid2 = 14;
		// Enough middle tiles to span the bar between the two end caps, plus one to cover a
		// remainder.
		int selecCount = (CANVAS_WIDTH - 40 - (iconPng[mid].getWidth() << 1))/ iconPng[mid2].getWidth() + 1;
		for (int m = 0; m < selecCount; m++) {
			int mid_x = 20 + iconPng[mid].getWidth() + m * iconPng[mid2].getWidth();
			g.drawImage(iconPng[mid2], mid_x, space, Graphics.LEFT | Graphics.TOP);
		}
		// バーの両端
		g.drawImage(iconPng[mid], 20, space, Graphics.LEFT | Graphics.TOP);
		// The right cap is the left cap mirrored, anchored at the bar's right edge.
		g.drawRegion(iconPng[mid], 0, 0, iconPng[mid].getWidth(), iconPng[mid].getHeight(), Sprite.TRANS_MIRROR, 20 + CANVAS_WIDTH - 40, space, Graphics.RIGHT | Graphics.TOP);
		// The clip is reset so the text and later drawing are not cut by the bar clip.
		g.setClip(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);
		// 字体
		g.setColor(255, 255, 255);
		g.drawString("\u8f7d\u5165\u4e2d..", CANVAS_WIDTH>>1, (CANVAS_HEIGHT>>1) + 28, Graphics.HCENTER | Graphics.BOTTOM);
	}
	
	// カウンタに応じてロードを進める
	public void advanceTransition() {
		// pendingState is the target screen and pendingOption the screen the load started from;
		// steps are keyed to progress values, so each resource is touched on exactly one call.
		switch(pendingState) {
		case 0:
			if (pendingOption == 14) {
				if (selectedIndex2 == 5) {
					saveRecord("SUCCESS");
				}
				
				if (selectedIndex2 == 15) {
					saveRecord("ITEM");
				}
			}
			
			if (pendingOption == 55) {
				if (selectedIndex2 == 5) {
					background = null;
				}
				if (selectedIndex2 == 10) {
					arrowImages = null;
				}
				if (selectedIndex2 == 15) {
					arrowModes = null;
				}
				if (selectedIndex2 == 20) {
					actorAnimations = null;
				}
				if (selectedIndex2 == 25) {
					iconImages = null;
				}
				if (selectedIndex2 == 30) {
					saveRecord("LOG");
				}
				if (selectedIndex2 == 35) {
					saveRecord("SUCCESS");
				}
			}
			
			// Title resources are reloaded only when leaving screens that may have released them
			// (17, 55, 9); other sources go straight to the later steps.
			if (pendingOption == 17 || pendingOption == 55 || pendingOption == 9) {
				if (selectedIndex2 == 40) {
					releaseImages();
				}
				try{
					if (selectedIndex2 == 45) {
						aboutImage = Image.createImage("/about.png");
					}
					if (selectedIndex2 == 50) {
						buttonsPng = Image.createImage("/titleBack.png");
					}
					if (selectedIndex2 == 55) {
						menuAnim = new ActionAnimation("peach");	// タイトルのアニメ
					}
					// All four values are set on the same step, after menuAnim was created at 55;
					// reordering them before 55 would read a missing animation and land in the
					// catch.
					if (selectedIndex2 == 60) {
						gridSize[0][0] = menuAnim.getFrameDuration(0, 0);
					}
					if (selectedIndex2 == 60) {
						gridSize[0][1] = 0;
					}
					if (selectedIndex2 == 60) {
						gridSize[1][0] = menuAnim.getFrameDuration(1, 0);
					}
					if (selectedIndex2 == 60) {
						gridSize[1][1] = 0;
					}
				} catch(Exception e) {
					System.out.println("loadTitle = " + e );
				}
					
					if (selectedIndex2 == 65) {
						loadResources();
					}
					if (selectedIndex2 == 70) {
						loadLogos();
					}
				if (selectedIndex2 == 75) {
					currentItem = new ActionAnimation("honor");
				}
				if (selectedIndex2 == 80) {
					shopImages = iMageM.loadImages("/shop.dat");
				}
				if (selectedIndex2 == 85) {
					iconImages = iMageM.loadImages("/icon.dat");
				}
			}
			
			if (selectedIndex2 == 90) {
				updateSelectionLimits();
			}
			
			if (selectedIndex2 == 90) {
				helpPage = 0;
			}
			
			if (selectedIndex2 == 95) {
				setCommandIcons(SOFTKEY_UP,SOFTKEY_DOWN);
			}
		break;
		// musicSave holds list indexes chosen on the selection screen (slot 0 music, 2 scene, 1
		// actor); musicList and sceneList must hold at least that many entries or elementAt
		// throws.
		case 10:
			if (selectedIndex2 == 15) {
				loadScene(findStageIndex((String)sceneList.elementAt(musicSave[2])));
			}
			if (selectedIndex2 == 20) {
				loadScript(findMusicIndex((String)musicList.elementAt(musicSave[0])));
			}
			if (selectedIndex2 == 25) {
				loadActors(musicSave[1]);
			}
			if (selectedIndex2 == 30) {
				counters[0] = 0;
			}
			if (selectedIndex2 == 35) {
				counters[1] = 0;
			}
			if (selectedIndex2 == 40) {
				counters[2] = 0;
			}
			
			// フィールドメニュー系統
			if (selectedIndex2 == 45) {
				currentMenu = new ActionAnimation("opinion");
			}
			if (selectedIndex2 == 50) {
				opinionImages = iMageM.loadImages("/opinion.dat");
			}
			if (selectedIndex2 == 55) {
				menuIcons = iMageM.loadImages("/pauseFont.dat");
			}
			if (selectedIndex2 == 60) {
				iconImages = iMageM.loadImages("/icon.dat");
			}
			
			if (selectedIndex2 == 65) {
				animFrame = 0;
			}
			if (selectedIndex2 == 70) {
				dialogIndex = 0;
			}
			
			// Music starts only on the last step, when the scene, script and actors are loaded.
			if (selectedIndex2 == 100) {
				playMusic(findMusicIndex((String)musicList.elementAt(musicSave[0])),1);
				achievementsMsg = "";
				messageNum = 1;
			}
		break;
		
		case 17:
			// Unlike the other steps this runs on every call while coming from screen 1, not just
			// once.
			if (pendingOption == 1) {
				clearText();
			}
			
			if (selectedIndex2 == 5) {
				clearLogo();
			}
			
			try{
				if (selectedIndex2 == 10) {
					aboutImage = Image.createImage("/about.png");
				}
				if (selectedIndex2 == 15) {
					buttonsPng = Image.createImage("/titleBack.png");
				}
				
				if (selectedIndex2 == 20) {
					menuAnim = new ActionAnimation("peach");	// タイトルのアニメ
				}
				if (selectedIndex2 == 25) {
					gridSize[0][0] = menuAnim.getFrameDuration(0, 0);
				}
				if (selectedIndex2 == 30) {
					gridSize[0][1] = 0;
				}
				if (selectedIndex2 == 35) {
					gridSize[1][0] = menuAnim.getFrameDuration(1, 0);
				}
				if (selectedIndex2 == 40) {
					gridSize[1][1] = 0;
				}
			} catch(Exception e) {
				System.out.println("loadTitle = " + e );
			}
			
			if (selectedIndex2 == 50) {
				loadNumbers();
			}
			if (selectedIndex2 == 55) {
				loadData();
			}
			if (selectedIndex2 == 60) {
				loadOptionIcons();
			}
			
			// Settings or keys are saved on the first step when returning from the options (6) or
			// key (13) screens.
			if (pendingOption == 6) {
				if (selectedIndex2 == 5) {
					saveRecord("SET");
				}
			} else if (pendingOption == 13) {
				if (selectedIndex2 == 5) {
					saveRecord("KEY");
				}
			} 
			else if (pendingOption == 51) {
				if (selectedIndex2 == 5) {
					background = null;
				}
				if (selectedIndex2 == 10) {
					arrowImages = null;
				}
				if (selectedIndex2 == 15) {
					arrowModes = null;
				}
				if (selectedIndex2 == 20) {
					actorAnimations = null;
				}
				if (selectedIndex2 == 25) {
					objectList.removeAllElements();
				}
				if (selectedIndex2 == 30) {
					currentMenu = null;
				}
				if (selectedIndex2 == 35) {
					opinionImages = null;
				}
				if (selectedIndex2 == 40) {
					menuIcons = null;
				}
				
				try{
					if (selectedIndex2 == 45) {
						aboutImage = Image.createImage("/about.png");
					}
					if (selectedIndex2 == 50) {
						buttonsPng = Image.createImage("/titleBack.png");
					}
					if (selectedIndex2 == 55) {
						menuAnim = new ActionAnimation("peach");	// タイトルのアニメ
					}
					if (selectedIndex2 == 60) {
						gridSize[0][0] = menuAnim.getFrameDuration(0, 0);
					}
					if (selectedIndex2 == 65) {
						gridSize[0][1] = 0;
					}
					if (selectedIndex2 == 70) {
						gridSize[1][0] = menuAnim.getFrameDuration(1, 0);
					}
					if (selectedIndex2 == 75) {
						gridSize[1][1] = 0;
					}
				} catch(Exception e) {
					System.out.println("loadTitle = " + e );
				}
			}
			
			if (selectedIndex2 == 95) {
				playMusic(99,255);
			}
		break;
		
		default: break;
		}
		
		// Each call moves progress by 5, so a load takes 21 calls (0,5,...,100); the steps above
		// fire only on exact multiples of 5, so changing the step size skips them.
		if (selectedIndex2 < 100) {
			selectedIndex2 += 5;
		} else if (selectedIndex2 >= 100) {
			nextScreen = pendingState;
			pendingState = -1;	// 遷移完了
			pendingOption = -1;
		}
	}

}
