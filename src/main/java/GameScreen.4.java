import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

public class GameScreen extends BaseCanvas implements Runnable {
     Thread gameThread;
     private int lastKey2 = 0;
     private int screenWidth2 = 240;
     private int screenHeight2 = 320;
     public static final int MENU_ITEM_COUNT = 9;
     private Image[] icons;
     private Image aboutImage;
     private int[] flags = new int[6];
     private int logRows = 10;
     private int[][] grid = new int[logRows * logPages][9];
     private int[] counters = new int[3];
     private int[] statValues = new int[5];
     private String[][] messageTable;
     private boolean allEventsQueued = false;
     private ActionAnimation currentMenu;
     private Vector achievementList = new Vector(0, 1);
     private Vector effectList = new Vector(0, 1);
     private int multiplier = 1;
     // Per arrow: direction, display state, result (0 pending, 1 hit, 2 miss), type
     private int[][] arrowQueue;
     private int arrowOffset = 0;
     private boolean gameOver = false;
     private int elapsedTime = 0;
     private Random random = new Random();
     private int hitGrade = 0;
     private Player musicPlayer;
     private int windowEnd = 0;
     private int previousTime = 0;
     private boolean inputLocked = false;
     private boolean soundOn = true;
     private boolean vibrateOn = true;
     private byte soundVolume = 33;
     private int[] keyCodes = { 50, 56, 52, 54, 53, 55, 57 };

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
     private int hitTotal = 0;
     private int coins = 0;
     Midlet midlet = null;
     private Vector itemList = new Vector(0, 1);
     private Vector musicList = new Vector(0, 1);
     Display display;
     long startTime = 0L;
     long endTime = 0L;
     long fps = 11L;
     /**
      * At 11 fps this gives 1000/11 = 90 ms per frame, using integer division.
      */
     long frameDelay = 1000L / fps;
     long frameStart = 0L;
     long elapsed = 0L;
     String statusText = "";
     long elapsedTime2 = 0L;
     RecordStore recordStore;
     long timerMark = -1L;
     public boolean fullVersion = true;
     public long lastActiveTime = 0L;
     public boolean autoHit = false;
     public boolean autoCorrect = false;

     private void updateArrows() {
          for (int i = 0; i < arrowQueue.length; i++) {
               int arrowId = this.arrowQueue[i][0];
               int arrowState = this.arrowQueue[i][1];
               int arrowPending = this.arrowQueue[i][2];
               int arrowType = this.arrowQueue[i][3];
               // Once an arrow has a result, its display state steps 0 -> 4 -> 3 and then to 1
               // (hit) or 2 (miss), one step per call, so a result shows over three frames.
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
               // When flags[3] == 2 and the offset reaches 11, every still-pending arrow of type 2
               // gets a new direction in 0..3.
               if (this.flags[3] == 2 && this.arrowOffset == 11)
                    switch (arrowType) {
                         case 2: // pending arrows of this type get a random direction
                              if (arrowPending == 0)
                                   this.arrowQueue[i][0] = Math.abs(this.random.nextInt()) % 4;
                              break;
                    }
          }
          // When the round time runs out without a graded press, the round ends as a miss: queued
          // effects are dropped, the grade is 0 and statValues[3] counts it.
          this.elapsedTime += this.elapsed;
          if (this.elapsedTime < this.duration) {
               // The offset runs 0 to 29 across the round. For example, with duration 3000 and
               // 2200 ms elapsed, 30*2200/3000 = 22, which is the centre of the grading window.
               // Each offset step then lasts 100 ms.
               this.arrowOffset = 30 * this.elapsedTime / this.duration;
               return;
          }
          if (this.vibrateOn)
               this.display.vibrate(800);
          this.effectList.removeAllElements();
          System.out.println("\u6e05\u7a7a\u6240\u6709\u51c6\u5907\u6548\u679c");
          this.gameOver = false;
          this.hitGrade = 0;
          if (this.multiplier > 1)
               this.multiplier--;
          this.statValues[3]++;
          this.currentMenu.elapsed = this.hitGrade;
          this.currentMenu.partIndex = this.screenWidth2 >> 1;
          this.currentMenu.frameIndex = (this.screenHeight2 >> 1) + 30;
          this.achievementList.addElement(this.currentMenu);
     }

     private void handleKeyPress(int key) {
          int arrowDir = findActiveArrow();
          if (this.flags[3] == 2) {
               if (key == this.keyCodes[5]) {
                    // flags[4] and flags[5] hold item indexes into itemList, with -1 meaning the
                    // slot is empty.
                    if (this.itemList.size() > 0 && this.flags[4] != -1) {
                         String itemName = (String) this.itemList.elementAt(this.flags[4]);
                         applyCheatCode(itemName);
                         // A "Perfect Charm" item empties its slot after one use; other items stay
                         // usable.
                         if (itemName.compareTo("Perfect Charm") == 0)
                              this.flags[4] = -1;
                    }
               } else if (key == this.keyCodes[6] && this.itemList.size() > 0 && this.flags[5] != -1) {
                    String itemName = (String) this.itemList.elementAt(this.flags[5]);
                    applyCheatCode(itemName);
                    if (itemName.compareTo("Perfect Charm") == 0)
                         this.flags[5] = -1;
               }
          }
          if (key == this.keyCodes[4] && this.gameOver) {
               this.hitGrade = calculateHitGrade();
               // autoHit is one-shot: it forces a perfect grade once and is then cleared.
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
               if (this.flags[3] == 2) {
                    // With flags[3] == 2 each grade point is worth 200, otherwise 100. For
                    // example, grade 3 adds 600 or 300.
                    this.counters[1] += 200 * this.hitGrade;
               } else {
                    this.counters[1] += 100 * this.hitGrade;
               }
               // hitGrade must stay in 0..3. Grade 3 counts into statValues[0] and grade 0 into
               // statValues[3], the same slot the timeout path increments.
               this.statValues[3 - this.hitGrade]++;
               this.statValues[4] = this.counters[0] + this.counters[1];
               this.currentMenu.elapsed = this.hitGrade;
               this.currentMenu.partIndex = this.screenWidth2 >> 1;
               this.currentMenu.frameIndex = (this.screenHeight2 >> 1) + 30;
               this.achievementList.addElement(this.currentMenu);
               processPendingActions();
               return;
          }
          if (arrowDir != -1) {
               // Soft keys -1..-4 and keyCodes[0..3] both map to directions 0..3, so each arrow
               // can be answered either way.
               if (key == -1 || key == this.keyCodes[0]) {
                    recordHit((arrowDir == 0));
                    return;
               }
               if (key == -2 || key == this.keyCodes[1]) {
                    recordHit((arrowDir == 1));
                    return;
               }
               if (key == -3 || key == this.keyCodes[2]) {
                    recordHit((arrowDir == 2));
                    return;
               }
               if (key == -4 || key == this.keyCodes[3])
                    recordHit((arrowDir == 3));
          }
     }

     /**
      * Returns the direction of the first arrow still pending (result 0), or -1 once all arrows
      * are resolved; direction presses are ignored then.
      */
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
          // autoCorrect is one-shot: it turns a single wrong press into a hit and is then cleared.
          if (!correct && this.autoCorrect) {
               correct = true;
               this.autoCorrect = false;
          }
          // Only the first pending arrow is resolved per press, so arrows are answered strictly in
          // queue order.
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

     private void drawActionBar(Graphics g) {
          // The parsed values are unused, but parseInt still throws NumberFormatException if these
          // fields are not numeric.
          Integer.parseInt(this.currentAction[0]);
          Integer.parseInt(this.currentAction[1]);
          String actionName = this.currentAction[2];
          int actorIndex = Integer.parseInt(this.currentAction[3]);
          int x = Integer.parseInt(this.currentAction[4]);
          int y = Integer.parseInt(this.currentAction[5]);
          int frame = Integer.parseInt(this.currentAction[6]);
          int frameTime = Integer.parseInt(this.currentAction[7]);
          this.actorAnimations[actorIndex].drawSpritesFromSheet(g, 0, frame, x, y);
          // frameTime counts down once per drawn frame. At 0 the animation advances and reloads
          // the new frame's duration. The fields are kept as strings, so each update re-parses
          // them.
          if (frameTime == 0) {
               this.currentAction[6] = "" + this.actorAnimations[actorIndex].nextIndex(0, frame);
               this.currentAction[7] = "" + this.actorAnimations[actorIndex].getFrameDuration(0, Integer.parseInt(this.currentAction[6]));
               // Frame index 0 after advancing means the animation has looped back, which is
               // treated as the end of the action.
               if (Integer.parseInt(this.currentAction[6]) == 0 && actorIndex != this.actorId && this.gameOver) {
                    System.out.println("\u663e\u793a\u52a8\u4f5c\u6761\u7684\u52a8\u753b\u7ed3\u675f\u7684\u5224\u65ad");
                    System.arraycopy(this.defaultStats, 0, this.currentAction, 0, 8);
               } else if (Integer.parseInt(this.currentAction[6]) == 0 && actorIndex != this.actorId) {
                    System.out.println("X\u00e1c \u0111\u1ecbnh k\u1ebft th\u00fac");
                    if (this.effectList.size() == 0) {
                         if (this.allEventsQueued) {
                              resumeTimer();
                              gotoState2(55);
                              System.arraycopy(this.defaultStats, 0, this.currentAction, 0, 8);
                         } else {
                              System.arraycopy(this.defaultStats, 0, this.currentAction, 0, 8);
                         }
                    } else {
                         processPendingActions();
                         this.hitGrade = 0;
                    }
               } else if (Integer.parseInt(this.currentAction[6]) == 0 && actorIndex == this.actorId && this.effectList.size() == 0 && this.allEventsQueued) {
                    resumeTimer();
                    gotoState2(55);
                    System.arraycopy(this.defaultStats, 0, this.currentAction, 0, 8);
               }
          } else {
               this.currentAction[7] = "" + --frameTime;
          }
     }

     private void playMusic(int index, int loopCount) {
          try {
               stopMusic();
               if (this.soundOn && !this.inputLocked) {
                    loadMusic(index);
                    this.musicPlayer.setLoopCount(loopCount);
                    this.musicPlayer.start();
                    applyVolume();
                    // inputLocked is true only while a player is running. stopMusic clears it, so
                    // playMusic can start again after stopping.
                    this.inputLocked = true;
               }
          } catch (Exception ex) {
               this.statusText = ex.getMessage();
          }
     }

     private void loadMusic(int index) {
          try {
               String fileName = String.valueOf(index);
               // Indexes below 10 are zero-padded. For example, index 5 loads "/05.mid" and index
               // 12 loads "/12.mid".
               if (index < 10) {
                    fileName = "0" + String.valueOf(index);
               }
               this.musicPlayer = Manager.createPlayer(((Object) this).getClass().getResourceAsStream("/" + fileName + ".mid"), "audio/midi");
               if (this.soundVolume != getVolume())
                    applyVolume();
               this.musicPlayer.realize();
               this.musicPlayer.prefetch();
          } catch (Exception ex) {
               System.out.println("\u52a0\u8f7d\u58f0\u97f3\u9519\u8bef = " + index + ex);
          }
     }

     private void stopMusic() {
          try {
               if (this.inputLocked) {
                    // The media time is saved before closing so resumeMusic can continue from the
                    // same point.
                    this.elapsedTime2 = this.musicPlayer.getMediaTime();
                    this.musicPlayer.stop();
                    this.musicPlayer.close();
                    this.musicPlayer = null;
                    this.inputLocked = false;
               }
          } catch (Exception ex) {
               ex.printStackTrace();
          }
     }

     private void resumeMusic() {
          try {
               int musicIndex = findMusicIndex((String) this.musicList.elementAt(this.flags[0]));
               if (this.soundOn && !this.inputLocked) {
                    playMusic(musicIndex, 1);
                    // The position is restored after start. If playMusic created no player, the
                    // exception lands in the catch and only sets statusText.
                    this.musicPlayer.setMediaTime(this.elapsedTime2);
               }
          } catch (Exception ex) {
               this.statusText = ex.getMessage();
          }
     }

     private int getVolume() {
          int volume = 0;
          if (this.musicPlayer != null) {
               VolumeControl volumeControl = (VolumeControl) ((Controllable) this.musicPlayer).getControl("VolumeControl");
               if (volumeControl != null)
                    volume = volumeControl.getLevel();
          }
          return volume;
     }

     private void applyVolume() {
          if (this.musicPlayer != null) {
               VolumeControl volumeControl = (VolumeControl) ((Controllable) this.musicPlayer).getControl("VolumeControl");
               if (volumeControl != null)
                    this.soundVolume = (byte) volumeControl.setLevel(this.soundVolume);
          }
     }

     private void queueEvents() {
          for (int i = 0; i < this.messageTable.length; i++) {
               int triggerTime = Integer.parseInt(this.messageTable[i][0]);
               int event1 = Integer.parseInt(this.messageTable[i][1]);
               String action = this.messageTable[i][2];
               int actorIndex = Integer.parseInt(this.messageTable[i][3]);
               int param1 = Integer.parseInt(this.messageTable[i][4]);
               int param2 = Integer.parseInt(this.messageTable[i][5]);
               // Event times are shifted back by the round duration, and an event is queued only
               // when the shifted time falls in [previousTime, windowEnd], with both ends
               // included.
               int shiftedTime = triggerTime - this.duration;
               if (shiftedTime >= this.previousTime && shiftedTime <= this.windowEnd) {
                    String[] eventData = new String[8];
                    System.arraycopy(this.messageTable[i], 0, eventData, 0, 6);
                    // Queued entries get two extra fields: frame 0 and the first frame's duration,
                    // matching the 8-field layout of currentAction.
                    eventData[6] = "0";
                    eventData[7] = "" + this.actorAnimations[actorIndex].getFrameDuration(0, 0);
                    this.effectList.addElement(eventData);
                    // startRound is called once for every event queued.
                    startRound(this.multiplier);
                    System.out.println("Add \u0111\u1ec3 th\u00eam v\u00e0o cho c\u00f3 hi\u1ec7u l\u1ef1c:\r\n" + triggerTime + " - " + event1 + " - " + action + " - " + actorIndex + " - " + param1 + " - " + param2 + "(" + this.windowEnd + "/" + this.previousTime + ")");
                    // allEventsQueued becomes true only when the table's last row is queued, and
                    // drawActionBar uses it to end the sequence.
                    if (i == this.messageTable.length - 1)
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
               // A pending action is taken only when the current animation is at frame 0 or
               // belongs to the main actor.
               if (frame == 0 || actorIndex == this.actorId) {
                  for (int i = 0; i < this.effectList.size(); i++) {
                       String[] pending = (String[]) this.effectList.elementAt(i);
                       int requiredGrade = Integer.parseInt(pending[1]);
                       System.out.println("\u6309\u952e\u5224\u65ad = " + this.hitGrade + " Arrow_star_index = " + this.arrowOffset + "");
                       // The first effect whose required grade is at or below hitGrade replaces
                       // currentAction. The list is cleared on the match, so a list still
                       // non-empty after the loop means nothing qualified.
                       if (this.hitGrade >= requiredGrade) {
                            int newActor = Integer.parseInt(pending[3]);
                            System.arraycopy(pending, 0, this.currentAction, 0, 8);
                            this.effectList.removeAllElements();
                            System.out.println("\u6e05\u7a7a\u6240\u6709\u51c6\u5907\u6548\u679c\u5e76\u5237\u65b0\u4e3b\u89d2\u52a8\u4f5c = " + newActor);
                            break;
                       }
                  }

                    if (this.effectList.size() > 0) {
                         // With no qualifying effect, the action bar falls back to defaultStats.
                         System.arraycopy(this.defaultStats, 0, this.currentAction, 0, 8);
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
               // Grading windows on arrowOffset: 17..27 gives grade 1, 20..24 gives grade 2, and
               // exactly 22 gives grade 3. Anything outside, or any arrow still pending or missed,
               // gives grade 0.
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
          // Clearing gameOver here means a second press on the same round cannot be graded again.
          this.gameOver = false;
          return hitGrade;
     }

     private void resetActionCounts() {
          // A new int array is already zeroed, so the loop only restates that.
          this.actionCounts = new int[5];
          for (int i = 0; i < this.actionCounts.length; ++i) {
               this.actionCounts[i] = 0;
          }
     }

     private void drawSplash(Graphics g) {
          int stepIndex = this.nextMenu.stepIndex;
          int frameDuration = this.nextMenu.frameDuration;
          g.setColor(4334042);
          g.fillRect(0, 0, this.screenWidth2, this.screenHeight2);
          this.nextMenu.drawSpritesFromSheet(g, 0, stepIndex, this.screenWidth2 >> 1, (this.screenHeight2 >> 1) - 26);
          if (frameDuration == 0) {
               this.nextMenu.stepIndex = this.nextMenu.nextIndex(0, stepIndex);
               this.nextMenu.frameDuration = this.nextMenu.getFrameDuration(0, this.nextMenu.stepIndex);
          } else {
               this.nextMenu.frameDuration--;
          }
     }

     private void drawMenu2(Graphics g) {
          final int yAccumulate = 280;
          final int centreX = this.screenWidth2 >> 1;
          final int iconXSpacing = 50;
          final int iconTopMargin = yAccumulate + 30;
          // Subtraction binds tighter than >>, so this is half the height difference, which
          // centres the smaller image on the row.
          final int arrowYOffset = yAccumulate + (this.icons[3].getHeight() - this.icons[1].getHeight() >> 1);
          final int buttonYOffset = yAccumulate + (this.icons[3].getHeight() - this.buttonImages[this.hitTotal].getHeight() >> 1);

          // Anchor 20 is TOP|LEFT. Below, 24 is TOP|RIGHT and 17 is TOP|HCENTER.
          g.drawImage(this.background2, 0, 0, 20);

          int frameIndex = this.gridSize[0][1];
          int timeElapsed = this.gridSize[0][0];

          int frameIndex2 = this.gridSize[1][1];
          int timeElapsed2 = this.gridSize[1][0];

          // Draw the menu animation
          this.menuAnim.drawSpritesFromSheet(g, 0, frameIndex, 20, 186);
          if (timeElapsed == 0) {
               this.gridSize[0][1] = this.menuAnim.nextIndex(0, frameIndex);
               this.gridSize[0][0] = this.menuAnim.getFrameDuration(0, this.gridSize[0][1]);
          } else {
               this.gridSize[0][0]--;
          }

          // Draw the second small animation
          this.menuAnim.drawSpritesFromSheet(g, 1, frameIndex2, 205, 224);
          if (timeElapsed2 == 0) {
               this.gridSize[1][1] = this.menuAnim.nextIndex(0, frameIndex);
               this.gridSize[1][0] = this.menuAnim.getFrameDuration(0, this.gridSize[1][1]);
          } else {
               this.gridSize[1][0]--;
          }

          // Draw the button bar
          if (this.lastKey2 == -5 || this.lastKey2 == 53) {
               this.drawButtonBar(g, 65, yAccumulate, this.screenWidth2 - 130, true, true);
          } else {
               this.drawButtonBar(g, 65, yAccumulate, this.screenWidth2 - 130, false, true);
          }

          // Draw left and right navigation arrows
          if (this.lastKey2 == -3 || this.lastKey2 == 52) {
               g.drawImage(this.icons[0], iconXSpacing, arrowYOffset, 24);
          } else {
               g.drawImage(this.icons[1], iconXSpacing, arrowYOffset, 24);
          }

          if (this.lastKey2 == -4 || this.lastKey2 == 54) {
               // Transform 2 is TRANS_MIRROR, so the same left-arrow image is drawn flipped for
               // the right side.
               g.drawRegion(this.icons[0], 0, 0, this.icons[0].getWidth(), this.icons[0].getHeight(), 2, this.screenWidth2 - iconXSpacing, arrowYOffset, 20);
          } else {
               g.drawRegion(this.icons[1], 0, 0, this.icons[1].getWidth(), this.icons[1].getHeight(), 2, this.screenWidth2 - iconXSpacing, arrowYOffset, 20);
          }

          // Draw the current button image
          g.drawImage(this.buttonImages[mapIconIndex(this.hitTotal)], centreX, buttonYOffset, 17);
     }

     /**
      * Maps a menu index to a buttonImages index: 0 and 1 stay as they are, 2..5 become 15..18,
      * and 6 and up move down by 4 (for example, 8 becomes 4).
      */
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
          this.background2 = null;
          this.menuAnim = null;
          this.aboutImage = null;
     }

     private void handleMenuKey3(int n) {
          switch (n) {
               case -4:
               case 54: {
                    // The menu selection wraps around in 0..8, giving nine entries to match
                    // MENU_ITEM_COUNT.
                    if (this.hitTotal < 8) {
                         ++this.hitTotal;
                         break;
                    }
                    this.hitTotal = 0;
                    break;
               }
               case -3:
               case 52: {
                    if (this.hitTotal > 0) {
                         --this.hitTotal;
                         break;
                    }
                    this.hitTotal = 8;
                    break;
               }
               case -5:
               case -6:
               case 53: {
                    this.activateMenuItem(n);
                    break;
               }
          }
     }
     
     public void activateMenuItem(int key) { // Runs the selected menu entry
     switch (this.hitTotal) {
          case 0:
               this.gotoState2(0);
               break;
          case 1:
               this.gotoState2(1);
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
               this.gotoState2(6);
               break;
          case 7:
               this.gotoState2(7);
               break;
          // The last entry exits the application: destroyApp first, then notifyDestroyed.
          case 8:
               try {
                    this.midlet.destroyApp(true);
                    ((MIDlet) this.midlet).notifyDestroyed();
               } catch ( MIDletStateChangeException ex) {
                    ((Throwable) ex).printStackTrace();
               }
               break;
     }
}

     public void drawBlank(Graphics g) {
     }

     // No key is handled here
     private void handleIdleKey(int key) {
          switch (key) {
               default:
                    return;
          }
     }

     /**
      * Record ids: 1 holds settings, 2 key codes, 3 achievements, 4 items and 5 coins. Log rows
      * start at 6, and 36 and 37 hold the version flag and last active time.
      */
     private void saveRecord(String type) {
          System.out.println("save -----" + type);
          if (this.openRecordStore("dancerZ")) {
               int n = 6;
               // Save sound and vibration settings
               if (type.compareTo("SET") == 0) {
                    // The settings record is 3 bytes: sound on/off, volume, and vibrate on/off.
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
                         // Key codes are stored as single bytes, so each must fit in -128..127;
                         // the defaults 50..57 do.
                         array[n2] = (byte)this.keyCodes[n2];
                         System.out.println("\u4fdd\u5b58\u6309\u952e = " + array[n2]);
                    }
                    setRecord(this.recordStore, 2, array, array.length);
               }
               else if(type.compareTo("SUCCESS") == 0) {
                    byte[] array = new byte[this.achievements.length];
     
                    for (int n3 = 0; n3 < this.achievements.length; ++n3) {
                         // Byte.parseByte throws if a stored value falls outside -128..127.
                         array[n3] = Byte.parseByte(this.achievements[n3][0]);
                    }
                    setRecord(this.recordStore, 3, array, array.length);
                    array = intToBytes(this.coins);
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
                    for (int i = 0; i < this.grid.length; i++) {
                         // Each log row is 9 ints of 4 bytes, which is 36 bytes. Rows go to
                         // consecutive ids from 6, so grid.length must stay at 30 or below to keep
                         // clear of id 36.
                         byte[] _gsm = new byte[36];
                         byte[] _tmp;
                         for (int j = 0; j < this.grid[i].length; j++) {
                              _tmp = intToBytes(this.grid[i][j]);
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

    /**
     * Big-endian order, with the most significant byte first. bytesToLong reverses it and needs at
     * least 8 bytes.
     */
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
}
