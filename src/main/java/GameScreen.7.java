import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// GameScreen 类：包含游戏主逻辑与界面渲染
public class GameScreen extends GamePayCanvas implements Runnable {
    Thread t;

    private int lastKey2 = 0;
    private boolean running = true;
    private int screenWidth2 = 240, screenHeight2 = 320;
    public static Font font = Font.getFont(0, 0, 8);
    public int fontHeight = font.getHeight();
    private PngLoader resourceLoader = new PngLoader();
    public int NO_COMMAND = -1, OK_COMMAND = okCommandBase + 1, PAY_COMMAND = payCommandBase + 1;
    private Image[] icons;
    private Image logoImage;
    private int nextScreen = -1;
    private int columns = 10;
    private String[] sceneNames = {"Metro Station", "金色海滩", "Nhà hát đường phố"};
    private String[] musicNames = {"beat city", "Catch", "B SoulFunk", "Get Down", "No Space", "party party", "who who", "digital soul", "Listen", "new york"};
    private String achievementMessage = "";
    private int endingIndex = 0;
    private int[] statValues = new int[5];
    private int[][] arrowQueue;
    private boolean inputLocked = false;
    private boolean soundOn = true;
    private boolean vibrateOn = true;
    private byte soundVolume = 33;
    private Image[] optionIcons;
    private int optionCursor = 0;
    private boolean awaitingKey = false;
    private int cheatCursor = 0;
    private int[] keyCodes = {50, 56, 52, 54, 53, 55, 57};
    private int[] defaultKeyCodes = {50, 56, 52, 54, 53, 55, 57};
    private String[] currentAction = new String[8];
    private int pageIndex = 0;
    private boolean hasNextPage = false;
    private int coins = 0;
    private Image[] endingImages;
    private Image[] shopImages;
    private Image[] iconImages;
    private ActionAnimation currentItem;
    private Vector itemList = new Vector(0, 1);
    private Vector musicList = new Vector(0, 1);
    private Vector roleList = new Vector(0, 1);
    private Vector sceneList = new Vector(0, 1);
    Display display;
    long startTime = 0;
    long lastFrameTime = 0;
    long frameRate = 11;
    /**
     * Integer division, so 1000 / 11 gives 90 ms per frame rather than 90.9, and the real rate
     * runs a little above 11 fps.
     */
    long frameDelay = 1000 / frameRate;
    long elapsedMs = 0;
    int blinkTick = 0;
    String statusText = "";
    public Vector messageList = new Vector(0, 1);

    private int bonusScore = 0;
    public boolean paused = false, autoHit = false;

    // 分页列表绘制
    private void drawPagedList(Graphics g) {
        int lineH = fontHeight + 2;
        // Rows per page depend on the device font: with fontHeight 16, lineH is 18, (320 - 100) /
        // 18 is 12, and one row is kept back so 11 rows are drawn.
        int linesPerPage = (screenHeight2 - 100) / lineH - 1;
        int startX = 25, startY = 40;
        // Pages are fixed windows over messageList, so pageIndex * linesPerPage is the index of
        // the first row shown.
        int startIdx = pageIndex * linesPerPage;
        int endIdx = startIdx + linesPerPage;
        // 仅解析，结果未使用
        Integer.parseInt(currentAction[3]);
        Integer.parseInt(currentAction[4]);
        Integer.parseInt(currentAction[5]);
        Integer.parseInt(currentAction[6]);
        Integer.parseInt(currentAction[7]);
        drawFrame(g, -5, 10, screenWidth2 + 10, screenHeight2 - 35, 0, 0);
        // messageList is filled here and emptied by clearText() below, so it holds this text only
        // while the page is being drawn.
        parseText(help2, 11);
        String[] lines = getTextLines(startIdx, endIdx);
        g.setColor(255, 255, 255);
        for (int i = 0; i < linesPerPage; i++) {
            // hasNextPage ends up set by the last row checked: it stays true only while
            // messageList has rows past this page, and it turns false when the page reaches the
            // final row.
            if (startIdx + i == messageList.size() - 1) hasNextPage = false;
            else if (startIdx + i < messageList.size() - 1) hasNextPage = true;
            g.drawString(lines[i], startX, startY + lineH * i, Graphics.LEFT | Graphics.TOP);
        }
        clearText();
        g.drawString("< " + (pageIndex + 1) + " >", screenWidth2 >> 1, startY + lineH * (linesPerPage + 1), Graphics.HCENTER | Graphics.TOP);
    }

    private void handleListKey(int k) {
        switch (k) {
            case -7:
                gotoState2(51);
                break;
            case -4:
            case 54:
                // Paging forward depends on the hasNextPage value left by the last draw, so a key
                // press before the first draw sees the initial false.
                if (hasNextPage) {
                    pageIndex++;
                }
                break;
            case -3:
            case 52:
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
        drawFrame(g, -5, 20, screenWidth2 + 10, screenHeight2 - 80, 0, 0);
        for (int i = 0; i < 4; i++) {
            if (i == optionCursor) {
                // The selected row is drawn as pressed only while the last key is fire or 5;
                // otherwise it gets the lit but unpressed look.
                if (lastKey2 == -5 || lastKey2 == 53)
                    drawButtonBar(g, barX, cursorY + cursorGap * i, screenWidth2 - 2 * barX, true, false);
                else
                    drawButtonBar(g, barX, cursorY + cursorGap * i, screenWidth2 - 2 * barX, false, false);
            } else {
                drawButtonBar(g, barX, cursorY + cursorGap * i, screenWidth2 - 2 * barX, false, true);
            }
            g.drawImage(optionIcons[i], beginX, cursorY + 4 + cursorGap * i, Graphics.LEFT | Graphics.TOP);
            switch (i) {
                case 0:
                    if (soundOn)
                        g.drawImage(optionIcons[4], beginX + optionIcons[i].getWidth(), cursorY + 3 + cursorGap * i, Graphics.LEFT | Graphics.TOP);
                    else {
                        // The off state draws the same icon and then overlays optionIcons[8] on it
                        // at the same spot.
                        g.drawImage(optionIcons[4], beginX + optionIcons[i].getWidth(), cursorY + 3 + cursorGap * i, Graphics.LEFT | Graphics.TOP);
                        g.drawImage(optionIcons[8], beginX + optionIcons[i].getWidth(), cursorY + 3 + cursorGap * i, Graphics.LEFT | Graphics.TOP);
                    }
                    break;
                case 1:
                    // soundVolume only ever holds 33, 66 or 99, so curVol is 1 to 3 and the clip
                    // shows 8, 16 or 24 pixels of the volume bar image.
                    int curVol = soundVolume / 33;
                    g.setClip(beginX + optionIcons[i].getWidth(), cursorY + 3 + cursorGap * i, 8 * curVol, 30);
                    g.drawImage(optionIcons[5], beginX + optionIcons[i].getWidth(), cursorY + 3 + cursorGap * i, Graphics.LEFT | Graphics.TOP);
                    // The clip must be reset to the full screen, or every later draw in this frame
                    // would be cut to the volume bar.
                    g.setClip(0, 0, screenWidth2, screenHeight2);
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
        g.drawString("Bấm * key để khôi phục lại các thiết lập mặc định", screenWidth2 >> 1, 220, Graphics.HCENTER | Graphics.TOP);
    }

    private void handleSettingsKey(int key) {
        switch (key) {
            case -7:
                gotoState2(51);
                return;
            case -6:
            case -5:
            case 53:
                switch (optionCursor) {
                    case 0:
                        soundOn = !soundOn;
                        return;
                    case 1:
                        // Volume cycles 33 to 66 to 99 and back to 33; a value of 99 or more wraps
                        // to 33, so it never reaches 0 from this key.
                        if (soundVolume < 99) soundVolume += 33;
                        else soundVolume = 33;
                        // The new level has to be pushed to the player here, because only the
                        // field changed.
                        applyVolume();
                        return;
                    case 2:
                        vibrateOn = !vibrateOn;
                        return;
                    case 3:
                        gotoState2(54);
                        return;
                }
                return;
            case -1:
            case 50:
                if (optionCursor > 0) optionCursor--;
                return;
            case -2:
            case 56:
                if (optionCursor < 3) optionCursor++;
                return;
            case 42:
                // * 键：恢复默认设置
                soundOn = true;
                vibrateOn = true;
                soundVolume = 66;
                // Copies the values into the existing keyCodes array instead of swapping
                // references, so defaultKeyCodes is never changed by later rebinding.
                System.arraycopy(defaultKeyCodes, 0, keyCodes, 0, defaultKeyCodes.length);
                return;
        }
    }

    private void drawCheatMenu(Graphics g) {
        int cursorY = 60, cursorGap = 25, beginX = 25;
        // 仅解析，结果未使用
        Integer.parseInt(currentAction[3]);
        Integer.parseInt(currentAction[4]);
        Integer.parseInt(currentAction[5]);
        Integer.parseInt(currentAction[6]);
        Integer.parseInt(currentAction[7]);
        drawFrame(g, -5, 20, screenWidth2 + 10, screenHeight2 - 80, 0, 0);
        for (int i = 0; i < keyLabels.length; i++) {
            if (cheatCursor == i) g.setColor(255, 0, 0);
            else g.setColor(255, 255, 255);
            if (awaitingKey && cheatCursor == i) {
                // The prompt shows for 5 ticks out of every 10 (remainders 5 to 9), which makes it
                // blink while the key is being rebound.
                if (blinkTick % 10 > 4) {
                    g.drawString(keyLabels[i] + ": 请按键", beginX, cursorY + cursorGap * i, Graphics.LEFT | Graphics.TOP);
                } else {
                    g.drawString(keyLabels[i] + ": ", beginX, cursorY + cursorGap * i, Graphics.LEFT | Graphics.TOP);
                }
            } else {
                g.drawString(keyLabels[i] + ": " + getKeyName(keyCodes[i]), beginX, cursorY + cursorGap * i, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    private void handleCheatKey(int key) {
        // While waiting for a binding, every key, soft keys included, goes to assignKey and none
        // reach the menu navigation.
        if (awaitingKey) assignKey(key);
        else {
            switch (key) {
                case -7:
                    gotoState2(53);
                    break;
                case -5:
                case 53:
                    awaitingKey = true;
                    break;
                case -1:
                case 50:
                    if (cheatCursor > 0) cheatCursor--;
                    break;
                case -2:
                case 56:
                    // The cursor is bounded by keyCodes.length, so keyLabels must have at least as
                    // many entries as keyCodes.
                    if (cheatCursor < keyCodes.length - 1) cheatCursor++;
                    break;
            }
        }
    }

    private void drawMenuItems(Graphics g) {
        int centerY = 40 + 35, boxHeight = screenHeight2 - 105;
        int startY = centerY, bannerX = 20, boxOffset = -40;
        drawFrame(g, boxOffset, 50, screenWidth2 + (-boxOffset) * 2, boxHeight, 0, 0);
        int currentY = startY;
        for (int i = 0; i < endingImages.length; i++) {
            g.drawImage(endingImages[i], bannerX, currentY, Graphics.LEFT | Graphics.TOP);
            // Each row is 34 pixels high (35 - 1), and the number sits 24 pixels below the row's
            // top at the right margin.
            drawDigits(g, statValues[i], screenWidth2 - bannerX, currentY - 10 + (35 - 1), 1);
            currentY += 35 - 1;
        }
        // endingIndex keeps the scroll offset between frames, and the message's x position is
        // screenWidth2 minus this offset.
        int offsetX = endingIndex;
        if (achievementMessage.compareTo("") != 0) {

            int textW = font.stringWidth(achievementMessage);
            int ovalH = 70;
            drawFrame(g, boxOffset, screenHeight2 - ovalH - 5, screenWidth2 + (-boxOffset) * 2, ovalH, 0, 0);
            g.setColor(0x00ffffff);
            g.drawString(achievementMessage, screenWidth2 - offsetX, screenHeight2 - 50, Graphics.LEFT | Graphics.TOP);
            // Moves 2 pixels per frame; it wraps to 0 once the text has fully left the left edge,
            // after screenWidth2 + textW pixels of travel.
            offsetX += 2;
            if (offsetX > screenWidth2 + textW) offsetX = 0;
            endingIndex = offsetX;
        }
    }

    private void handleResultKey2(int key) {
        switch (key) {
            case -7:
                // Leaving is ignored for the first ticks after this screen opens, so a held soft
                // key does not skip the result screen.
                if (blinkTick > 5) {
                    changeState(0, true);
                }
                break;
            case -6:
                int pts = statValues[4];
                uploadPointsText(pts + "");
                break;
        }
    }

    /**
     * Scans the whole array, so with duplicate names the last match wins; returns -1 when nothing
     * matches.
     */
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

    /**
     * Returns the catalog row index, unlike findItemId, which returns the id stored in column 0 of
     * the first match.
     */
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
        g.fillRect(0, 0, this.screenWidth2, this.screenHeight2);
        int width = screenWidth2, height = 206, gap = 5, itemX = 0, itemY = 30;
        int cy = 60, navSpacing = 50, navOffset = 10, prevIcon = 11, animIndex = 0;
        // bonusScore is used here as the selected catalog row, and column 0 of that row selects
        // the icon in iconImages.
        int itemIndex = bonusScore, shopIndex = Integer.parseInt(catalog[itemIndex][0]), priceY = itemY + height - gap;
        int pivotX = 50, pivotY = 320 - 43;
        boolean owned = false;
        if (Integer.parseInt(catalog[itemIndex][5]) == 1) {
            owned = true;
        }
        drawSplash(g);

        drawFrame(g, itemX, itemY, width, height, 1, -2);
        drawFrame(g, itemX, itemY + height + gap, width, 40, 1, -2);
        g.drawImage(shopImages[1], screenWidth2 >> 1, itemY + height + 35, Graphics.HCENTER | Graphics.BOTTOM);
        drawDigits(g, coins, (screenWidth2 >> 1) + 75, itemY + height + 35, 1);

        g.drawImage(icons[12], itemX + width / 2, cy, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(icons[prevIcon], itemX + width / 2 + navSpacing, cy, Graphics.HCENTER | Graphics.VCENTER);
        // Transform 2 mirrors the arrow horizontally, so one image serves as both the right and
        // the left marker.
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
        g.drawImage(shopImages[0], screenWidth2 >> 1, priceY, Graphics.HCENTER | Graphics.BOTTOM);
        drawDigits(g, Integer.parseInt(catalog[itemIndex][4]), (screenWidth2 >> 1) - 5, 230, 1);
        // The animation advances only when the countdown read before drawing has reached 0;
        // otherwise the same step is drawn again and the countdown drops by one.
        int duration = currentItem.frameDuration;
        currentItem.drawSpritesFromSheet(g, animIndex, currentItem.stepIndex, pivotX, pivotY);
        if (duration == 0) {
            currentItem.stepIndex = currentItem.nextIndex(animIndex, currentItem.stepIndex);
            currentItem.frameDuration = currentItem.getFrameDuration(animIndex, currentItem.stepIndex);
        } else currentItem.frameDuration--;
        boolean owned2 = false;
        // Column 5 set to "1" marks the item as owned; owned items offer no pay command.
        if (Integer.parseInt(catalog[itemIndex][5]) == 1) {
            owned2 = true;
        }
        if (owned2) {
            setCommandIcons(NO_COMMAND, OK_COMMAND);
        } else {
            setCommandIcons(PAY_COMMAND, OK_COMMAND);
        }
    }

    // 不处理按键
    private void onIgnoredKeyL(int k) {}

    private void handleShopKey(int key) {
        switch (key) {
            case -7:
                gotoState2(0);
                break;
            case -6:
            case -5:
            case 53:
                boolean owned = false;
                if (Integer.parseInt(catalog[bonusScore][5]) == 1) {
                    owned = true;
                }
                if (owned == false) {
                    gotoState2(15);
                }
                break;
            case -4:
            case 54:
                // Catalog rows 5 to 15 are skipped when moving right from row 4; the move left
                // from 16 below mirrors this, so those rows never show in the shop.
                if (bonusScore == 4) {
                    bonusScore = 16;
                    return;
                }
                // Moving past the last row wraps to row 0, and moving left from row 0 wraps to the
                // last row.
                if (bonusScore < catalog.length - 1) {
                    bonusScore++;
                } else {
                    bonusScore = 0;
                }
                break;
            case -3:
            case 52:
                if (bonusScore == 16) {
                    bonusScore = 4;
                    return;
                }
                if (bonusScore > 0) {
                    bonusScore--;
                } else {
                    bonusScore = catalog.length - 1;
                }
                break;
        }
    }

    private void drawPurchaseDialog(Graphics g) {
        int beginX = 20, beginY = 160, maxWidth = screenWidth2 - 20 * 2, maxHeight = 80;
        boolean owned = false, balanceOK = false;
        String msg = "";
        if (Integer.parseInt(catalog[bonusScore][4]) <= coins) {
            balanceOK = true;
        }
        drawShopItem(g);
        drawFrame(g, beginX, beginY, maxWidth, maxHeight, 1, 0x0029599c);
        boolean payItem;
        payItem = checkPayItem(1);
        if (payItem) {
            // owned is never set true in this method, so the sell text is always replaced by the
            // buy or the shortfall text.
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
            g.drawString(msg, screenWidth2 >> 1, beginY + 10, Graphics.HCENTER | Graphics.TOP);
            if (balanceOK == false && owned == false) {
                g.drawString("确定", screenWidth2 >> 1, beginY + 10 + 35, Graphics.HCENTER | Graphics.TOP);
            } else {
                g.drawString("确定", beginX + 50, beginY + 10 + 35, Graphics.HCENTER | Graphics.TOP);
                g.drawString("返回", beginX + maxWidth - 50, beginY + 10 + 35, Graphics.HCENTER | Graphics.TOP);
            }

        } else {
            msg = "请先去舞台激活模式。";
            g.setColor(0x00ffffff);
            g.drawString(msg, screenWidth2 >> 1, beginY + 10, Graphics.HCENTER | Graphics.TOP);
            g.drawString("确定", beginX + 100, beginY + 10 + 35, Graphics.HCENTER | Graphics.TOP);
        }

    }

    // 不处理按键
    private void onIgnoredKeyN(int k) {}

    private void handlePurchaseKey(int key) {
        boolean owned = false, balanceOK = false;
        if (Integer.parseInt(catalog[bonusScore][5]) == 1) {
            owned = true;
        }
        if (Integer.parseInt(catalog[bonusScore][4]) <= coins) {
            balanceOK = true;
        }
        boolean payItem = checkPayItem(1);
        if (payItem) {
            // Without enough coins, the confirm keys try a paid top-up and then fall through to
            // the -7 case to return to the shop.
            if (!balanceOK && !owned) {
                switch (key) {
                    case -6:
                    case -5:
                        tryPayItem(3);
                        // 继续执行，返回商店
                    case -7:
                        nextScreen = 14;
                        break;
                }
                return;
            } else if (owned == false) {
                switch (key) {
                    case -6:
                    case -5:
                        // Coins are taken before the item is marked owned; the checks above ensure
                        // the balance covers the price.
                        coins -= Integer.parseInt(catalog[bonusScore][4]);
                        catalog[bonusScore][5] = "1";
                        if (catalog[bonusScore][5].compareTo("1") == 0 && catalog[bonusScore][2].compareTo("item") == 0) {
                            if (containsEntry(itemList, bonusScore) == false) {
                                itemList.addElement(catalog[bonusScore][1]);
                            }
                        } else if (catalog[bonusScore][5].compareTo("1") == 0 && catalog[bonusScore][2].compareTo("music") == 0) {
                            if (containsEntry(musicList, bonusScore) == false) {
                                musicList.addElement(catalog[bonusScore][1]);
                            }
                        } else if (catalog[bonusScore][5].compareTo("1") == 0 && catalog[bonusScore][2].compareTo("role") == 0) {
                            if (containsEntry(roleList, bonusScore) == false) {
                                roleList.addElement(catalog[bonusScore][1]);
                            }
                        } else if (catalog[bonusScore][5].compareTo("1") == 0 && catalog[bonusScore][2].compareTo("scene") == 0) {
                            if (containsEntry(sceneList, bonusScore) == false) {
                                sceneList.addElement(catalog[bonusScore][1]);
                            }
                        }
                    // No break above: after buying, control falls through to this case and returns
                    // to the shop.
                    case -7:
                        nextScreen = 14;
                        break;
                }
                // Both records are saved after any key in this branch, not only after a purchase.
                saveRecord("ITEM");
                saveRecord("SUCCESS");
                return;
            } else if (owned) {
                switch (key) {
                    case -5:
                    case -7:
                        nextScreen = 14;
                        break;
                }
                return;
            }

        } else {
            nextScreen = 14;
        }
    }

    protected void hideNotify() {
        // Leaving while inputLocked stops the music unless the next screen is 18; with a next
        // screen of 18, the game goes to state 51 instead.
        if (inputLocked && nextScreen != 18) {
            stopMusic();
        } else if (nextScreen == 18) {
            gotoState2(51);
        }
    }

    /**
     * Big-endian: {0x01, 0x02, 0x03, 0x04} gives 0x01020304. Needs at least 4 bytes; anything past
     * index 3 is ignored.
     */
    protected int bytesToInt(byte[] b) {
        return (b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | b[3] & 0xff;
    }

    /**
     * Inverse of bytesToInt: -1 gives four 0xFF bytes, and 258 gives {0, 0, 1, 2}.
     */
    protected byte[] intToBytes(int i) {
        byte[] b = new byte[4];
        b[0] = (byte) (i >>> 24 & 0xff);
        b[1] = (byte) (i >>> 16 & 0xff);
        b[2] = (byte) (i >>> 8 & 0xff);
        b[3] = (byte) (i >>> 0 & 0xff);
        return b;
    }

    /**
     * Each item clears every queue entry whose column 3 holds its matching value (3, 1 or 2) by
     * setting it to 0. Names must match exactly, including the trailing CR LF on the third one.
     */
    private void applyCheatCode(String cheat) {
        if (cheat.compareTo("闪光弹") == 0) {
            for (int i = 0; i < arrowQueue.length; i++) {
                if (arrowQueue[i][3] == 3) {
                    arrowQueue[i][3] = 0;
                    System.out.println("闪光弹");
                }
            }
        } else if (cheat.compareTo("透视眼镜") == 0) {
            for (int i = 0; i < arrowQueue.length; i++) {
                if (arrowQueue[i][3] == 1) {
                    arrowQueue[i][3] = 0;
                    System.out.println("透视眼镜");
                }
            }
        } else if (cheat.compareTo("Keo cố định\r\n") == 0) {
            for (int i = 0; i < arrowQueue.length; i++) {
                if (arrowQueue[i][3] == 2) {
                    arrowQueue[i][3] = 0;
                    System.out.println("Keo cố định\r\n");
                }
            }
        } else if (cheat.compareTo("Perfect Charm") == 0) {
            paused = true;
        } else if (cheat.compareTo("Lưu Charm") == 0) {
            autoHit = true;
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

    /**
     * Draws the shadow at all 8 neighbouring pixel offsets and then the text on top, so the
     * outline is one pixel thick on every side.
     */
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

    /**
     * Returns true for an empty array.
     */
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


    private void drawSplash2(Graphics g) {
        int centerX = screenWidth2 >> 1, centerY = screenHeight2 >> 1;
        // The logo stays up for 60 ticks, after which the screen moves to state 17.
        if (blinkTick < 60) {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, screenWidth2, screenHeight2);
            g.drawImage(logoImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            gotoState2(17);
        }
    }

    private void drawButtonBar(Graphics g, int x, int y, int width, boolean singleState, boolean darkState) {
        int idxLeft = 2, idxMiddle = 3;
        // Bar images come in sets: index 2/3 is the dark set, 13/14 the lit one, and singleState
        // moves either one 2 further to the pressed look.
        if (darkState == false) {
            idxLeft = 2 + 11;
            idxMiddle = 3 + 11;
        }
        if (singleState) {
            idxLeft += 2;
            idxMiddle += 2;
        }
        // One extra middle tile covers the leftover width; the clip below trims whatever spills
        // past the right cap. For example, width 110, a 10 px cap and a 7 px middle give 90 / 7 +
        // 1 = 13 tiles.
        int n = (width - (icons[idxLeft].getWidth() << 1)) / icons[idxMiddle].getWidth() + 1;
        g.setClip(x + icons[idxLeft].getWidth(), y, width - (icons[idxLeft].getWidth() << 1) + 1, icons[idxLeft].getHeight() + 1);
        for (int i = 0; i < n; i++) {
            int sx = x + icons[idxLeft].getWidth() + i * icons[idxMiddle].getWidth();
            g.drawImage(icons[idxMiddle], sx, y, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, screenWidth2, screenHeight2);
        g.drawImage(icons[idxLeft], x, y, Graphics.TOP | Graphics.LEFT);
        // The right cap is the left cap mirrored (transform 2) and anchored at its right edge, so
        // the bar spans exactly x to x + width.
        g.drawRegion(icons[idxLeft], 0, 0, icons[idxLeft].getWidth(), icons[idxLeft].getHeight(), 2, x + width, y, Graphics.TOP | Graphics.RIGHT);
    }


    protected boolean hitTest(int x, int y, int x0, int y0, int width, int height) {
        // Strict comparisons leave points on the border out, so a point on x0 or x0 + width does
        // not hit.
        if (x > x0 && x < x0 + width && y > y0 && y < y0 + height) return true;
        return false;
    }

}
