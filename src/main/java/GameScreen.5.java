import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameScreen extends GamePayCanvas implements Runnable {
  Thread thread;
  private int lastKey2 = 0;
  private int screenWidth2 = 240;
  private int screenHeight2 = 320;
  public int fontHeight = font.getHeight();
  private PngLoader resourceLoader = new PngLoader();
  public static final int STATE_PLAY = 10;
  private Image[] icons;
  private int cursorRow = 0;
  private int[] selections = new int[6];
  private int[] choiceLimits = {2, 3, 10, 3, 11, 11};
  private int[] fullLimits = {10, 2, 3, 3, 11, 11};
  private int columns = 10;
  private String[] actorNames = {"\u7537\u4e3b\u89d2", "N\u1eef di\u1ec5n vi\u00ean\r\n"};
  private String[] sceneNames = {"Metro Station", "\u91d1\u8272\u6d77\u6ee9",
      "Nh\u00e0 h\u00e1t \u0111\u01b0\u1eddng ph\u1ed1"};
  private String[] musicNames = {"beat city", "Catch", "B SoulFunk", "Get Down", "No Space", "party party", "who who",
      "digital soul", "Listen", "new york"};
  private int[][] grid = new int[columns * difficultyCount][9];
  private boolean soundOn = true;
  private boolean vibrateOn = true;
  private byte soundVolume = 33;
  private int[] keyCodes = {50, 56, 52, 54, 53, 55, 57};
  private Image background2;
  private int pageIndex = 0;
  private boolean hasNextPage = false;
  private Image[] headerImages;
  private int coins = 0;
  Midlet midlet = null;
  private Vector itemList = new Vector(0, 1);
  private Vector musicList = new Vector(0, 1);
  private Vector roleList = new Vector(0, 1);
  private Vector sceneList = new Vector(0, 1);
  long startTime = 0L;
  long lastFrameTime = 0L;
  long frameRate = 11L;
  long frameDelay = 1000L / frameRate;
  long elapsedMs = 0L;
  long elapsed = 0L;
  String statusText = "";
  RecordStore recordStore;
  private String[] optionLabels = {"Ch\u00e0o m\u1eebng c\u00e1c b\u1ea1n b\u00e0i h\u00e1t -", "gi\u1edbi t\u00ednh",
      "Scene -", "\u6a21\u5f0f-", "\u9053\u51771-", "\u9053\u51772-"};
  private String[] difficultyNames = {"\u7b80\u5355", "\u666e\u901a", "\u6311\u6218"};
  long gameStartTime = -1L;
  public boolean fullVersion = true;
  public long lastActiveTime = 0L;
  public Vector messageList = new Vector(0, 1);

  // Record layout: 1 settings, 2 key codes, 3 achievements, 4 catalog flags, 5 coins,
  // then one record per grid row, then the sms flag and the play time.
  private void saveData() {
    // Settings record (id 1) is three bytes: sound flag, volume, vibrate flag. Each addRecord call
    // here appends a new record, so the order of the calls fixes the record ids that loadData
    // reads back.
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

    // Each key code is narrowed to one byte, so only codes in -128..127 survive the round trip;
    // the default digit-key codes 50..57 fit.
    this.addRecord(this.recordStore, keyBytes, keyBytes.length);
    byte[] ability = new byte[this.achievements.length];

    for(i1 = 0; i1 < this.achievements.length; ++i1) {
      // Byte.parseByte throws NumberFormatException if an achievement value is not a decimal
      // number in -128..127, which aborts the save partway through.
      ability[i1] = Byte.parseByte(this.achievements[i1][0]);
    }

    this.addRecord(this.recordStore, ability, ability.length);
    byte[] itemBytes = new byte[this.catalog.length];

    for(i1 = 0; i1 < itemBytes.length; ++i1) {
      itemBytes[i1] = Byte.parseByte(this.catalog[i1][5]);
    }

    this.addRecord(this.recordStore, itemBytes, itemBytes.length);
    // The coin count is stored as its four-byte form; loadData reads it back from record 5 with
    // bytesToInt.
    byte[] coinByte = this.intToBytes(this.coins);
    this.addRecord(this.recordStore, coinByte, coinByte.length);

    for(i1 = 0; i1 < this.grid.length; ++i1) {
      // 36 bytes holds 9 ints of 4 bytes each, matching the 9 columns of every grid row. A wider
      // row would index past the end of this buffer.
      byte[] row = new byte[36];

      for(int i = 0; i < this.grid[i1].length; ++i) {
        byte[] columnByte = this.intToBytes(this.grid[i1][i]);

        for(int j = 0; j < 4; ++j) {
          // Column i occupies bytes 4*i to 4*i+3; for example, column 2 fills bytes 8..11.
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
    // The last record is 64 zero bytes, so a fresh store starts with lastActiveTime read back as
    // zero.
    byte[] saveRecord = new byte[64];

    for(i1 = 0; i1 < saveRecord.length; ++i1) {
      saveRecord[i1] = 0;
    }

    this.addRecord(this.recordStore, saveRecord, saveRecord.length);
    // This closes the store that openRecordStore left open. Both loadData paths end up here or in
    // their own close call.
    this.closeRecordStore(this.recordStore);
  }

  private void loadData() {
    // A store that exists but holds no records counts as absent. The else branch then writes
    // defaults, which creates the full record layout.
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
        // Bytes are sign-extended, so any key code saved outside 0..127 comes back as a different
        // value.
        this.keyCodes[index] = keyBytes[index];
      }

      byte[] ability = new byte[this.achievements.length];
      this.getRecord(this.recordStore, 3, ability);

      for(index = 0; index < this.achievements.length; ++index) {
        // Values come back as decimal strings of signed bytes, which is the form saveData parses.
        this.achievements[index][0] = "" + ability[index];
      }

      byte[] itemBytes = new byte[this.catalog.length];
      this.getRecord(this.recordStore, 4, itemBytes);

      for(index = 0; index < itemBytes.length; ++index) {
        this.catalog[index][5] = "" + itemBytes[index];
        // Only entries flagged "1" are added, sorted into four lists by the type in column 2. The
        // list gets the name from column 1, but the duplicate check is passed the index.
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
      this.coins = this.bytesToInt(coinBytes);
      // Grid rows start at record 6, right after the five fixed records, and take one record per
      // row in order.
      int recordId = 6;
      for(int k = 0; k < this.grid.length; ++k) {
        byte[] row = new byte[36];
        this.getRecord(this.recordStore, recordId, row);
        ++recordId;

        for(int column = 0; column < this.grid[k].length; ++column) {
          byte[] columnBytes = new byte[4];

          for(int b = 0; b < 4; ++b) {
            columnBytes[b] = row[(column << 2) + b];
          }

          this.grid[k][column] = this.bytesToInt(columnBytes);
        }
      }

      byte[] smsByte = new byte[1];
      // The sms flag is read from the fixed record id 36. That only matches saveData's layout when
      // the grid has exactly 30 rows (5 + 30 + 1).
      int saveIndex = 36;
      this.getRecord(this.recordStore, saveIndex, smsByte);
      ++saveIndex;
      System.out.println("sms[0] = " + smsByte[0] + " saveindex = " + saveIndex);
      if(smsByte[0] == 1) {
        this.fullVersion = true;
      } else {
        this.fullVersion = false;
      }

      // Time is read from the record after the sms flag. Only the leading bytes are used by
      // bytesToLong.
      byte[] timeBytes = new byte[64];
      this.getRecord(this.recordStore, saveIndex, timeBytes);
      this.lastActiveTime = this.bytesToLong(timeBytes);
      this.closeRecordStore(this.recordStore);
    } else {
      // First run: volume defaults to 66 rather than the field initializer's 33, and saveData
      // writes the full set of records.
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
      // Returns true only when the store already has records. If opening throws, the result stays
      // false and recordStore keeps whatever value it had before.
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
    boolean state = true;

    try {
      // Failures are swallowed. The result only reports whether the store reference was null, not
      // whether the write succeeded.
      recordStore.addRecord(data, 0, len);
    } catch (Exception e) {
      ;
    }

    if(recordStore == null) {
      state = false;
    } else {
      state = true;
    }

    return state;
  }

  private final boolean setRecord(RecordStore recordStore, int n, byte[] data, int len) {
    boolean state = true;

    try {
      recordStore.setRecord(n, data, 0, len);
    } catch (Exception e) {
      ;
    }

    if(recordStore == null) {
      state = false;
    } else {
      state = true;
    }

    return state;
  }

  private final void getRecord(RecordStore recordStore, int n, byte[] data) {
    try {
      // On failure, data keeps its prior contents, which are zeros for freshly allocated buffers.
      // A missing record therefore reads as zero values.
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

  private void drawMainMenu(Graphics graphics) {
    // Line height is the font height plus 2 px of spacing. The number of lines per page comes from
    // the screen height less 100 px, minus one line; for example, with a 16 px font: 220/18 - 1 =
    // 11 lines.
    int i = this.fontHeight+2;
    int line = (this.screenHeight2 - 100)/i-1;
    int X = 25;
    int Y = 40;
    int start = this.pageIndex*line;
    int end = start + line;
    graphics.drawImage(this.background2, 0, 0, 20);
    this.drawFrame(graphics, -5, 10, this.screenWidth2 + 10, this.screenHeight2 - 25, 0, 0);
    String[] text = this.getTextLines(start, end);
    graphics.setColor(255, 255, 255);

    for(int i1 = 0; i1 < line; ++i1) {
      // hasNextPage ends up true while any line on this page comes before the last message.
      if(start + i1 == this.messageList.size()-1) {
        this.hasNextPage = false;
      } else if(start + i1 < this.messageList.size() - 1) {
        this.hasNextPage = true;
      }

      graphics.drawString(text[i1], X, Y + i*i1, 20);
    }

    // Page number is drawn one line below the text, centered (anchor 17 is HCENTER|TOP).
    graphics.drawString("< " + (this.pageIndex + 1) + " >", this.screenWidth2>>1, Y + i*(line + 1), 17);
  }

  private void onMenuKey(int keyCode) {
    switch(keyCode) {
      case -7:
        this.changeState(17, false);
        break;
      case -4:
      case 54:
        int i = this.fontHeight+2;
        int line = (this.screenHeight2 - 100)/i-1;
        // This uses the same line count as drawMainMenu, so paging stops once the next page would
        // begin at or past the last message.
        if((this.pageIndex + 1)*line < this.messageList.size() - 1) {
          ++this.pageIndex;
        }
        break;
      case -3:
      case 52:
        if(this.pageIndex > 0) {
          --this.pageIndex;
        }
        break;
      default:
        break;
    }

  }

  private void drawFrame(Graphics graphics, int x, int y, int width, int height, int style, int color) {
    // Each frame style uses three consecutive icons, starting at 6 + 3*style: corner, edge, and
    // fill tile.
    int base = 6 + style*3;
    int cornerWidth = this.icons[base].getWidth();
    int cornerHeight = this.icons[base].getHeight();
    int edgeWidth = this.icons[base + 1].getWidth();
    int edgeHeight = this.icons[base + 1].getHeight();
    int cols = width/edgeWidth + 1;
    // Rows are counted with edgeWidth, not edgeHeight, so the side edges assume square edge tiles.
    int rows = height/edgeWidth + 1;
    int border;
    int inset;
    int col;
    if(style == 0) {
      border = cornerWidth;
      inset = cornerWidth >> 1;
      // Clipping the fill inset by half a corner keeps the tiled background inside the rounded
      // border.
      graphics.setClip(x + inset, y + inset, width - (inset << 1) + 1, height - (inset << 1) + 1);

      for(col = 0; col < cols; ++col) {
        for(int row = 0; row < rows; ++row) {
          graphics.drawImage(this.icons[base + 2], x + edgeWidth*col, y + edgeHeight*row, 20);
        }
      }

      graphics.setClip(0, 0, this.screenWidth2, this.screenHeight2);
    } else {
      border = cornerWidth;
      inset = cornerWidth >> 1;
      // For a non-zero style, color -1 tiles icons[8], color -2 draws no fill, and any other value
      // fills a rounded rectangle in that color.
      if(color == -1) {
        graphics.setClip(x + inset, y + inset, width - (inset << 1) + 1, height - (inset << 1) + 1);

        for(col = 0; col < cols; ++col) {
          for(int row = 0; row < rows; ++row) {
            graphics.drawImage(this.icons[8], x + edgeWidth*col, y + edgeHeight*row, 20);
          }
        }

        graphics.setClip(0, 0, this.screenWidth2, this.screenHeight2);
      } else if(color != -2) {
        graphics.setColor(color);
        graphics.fillRoundRect(x, y, width, height, 30, 30);
      }
    }

    // Top and bottom edges are clipped to leave room for the corners. The bottom edge is drawn
    // rotated 180 degrees (transform 3) and anchored BOTTOM|LEFT.
    graphics.setClip(x + border, y, width - (border << 1) + 1, height + 1);

    for(col = 0; col < cols; ++col) {
      graphics.drawImage(this.icons[base + 1], x + edgeWidth*col, y, 20);
      graphics.drawRegion(this.icons[base + 1], 0, 0, this.icons[base + 1].getWidth(), this.icons[base + 1].getHeight(), 3, x + edgeWidth*col, y + height, 36);
    }

    graphics.setClip(x, y + border, width + 1, height - (border << 1) + 1);

    for(col = 0; col < rows; ++col) {
      // Left and right edges reuse the horizontal edge tile, rotated (transforms 6 and 5),
      // stepping down by edgeWidth.
      graphics.drawRegion(this.icons[base + 1], 0, 0, edgeWidth, edgeHeight, 6, x, y + edgeWidth*col, 20);
      graphics.drawRegion(this.icons[base + 1], 0, 0, edgeWidth, edgeHeight, 5, x + width, y + edgeWidth*col, 24);
    }

    graphics.setClip(x, y, width, height);
    graphics.drawImage(this.icons[base], x, y, 20);
    // The single corner image is mirrored or rotated into the other three corners, with anchors
    // matched to each corner.
    graphics.drawRegion(this.icons[base], 0, 0, cornerWidth, cornerHeight, 2, x + width, y, 24);
    graphics.drawRegion(this.icons[base], 0, 0, cornerWidth, cornerHeight, 6, x, y + height, 36);
    graphics.drawRegion(this.icons[base], 0, 0, cornerWidth, cornerHeight, 3, x + width, y + height, 40);
    graphics.setClip(0, 0, this.screenWidth2, this.screenHeight2);
  }

  private void drawOptions(Graphics graphics) {
    int leftX = 40;
    int rowHeight = 40;
    int midX = this.screenWidth2>>1;
    this.drawSplash(graphics);

    for(int i = 0; i < 6; ++i) {
      if(i == this.cursorRow) {
        // The left arrow uses icons[0] while left (-3 or the 4 key) was the last key pressed, and
        // the right arrow works the same way for right; otherwise both use icons[1].
        if(this.lastKey2 != -3 && this.lastKey2 != 52) {
          graphics.drawImage(this.icons[1], leftX-5, leftX + rowHeight*i, 24);
        } else {
          graphics.drawImage(this.icons[0], leftX-5, leftX + rowHeight*i, 24);
        }

        if(this.lastKey2 != -4 && this.lastKey2 != 54) {
          graphics.drawRegion(this.icons[1], 0, 0, this.icons[1].getWidth(), this.icons[1].getHeight(), 2, this.screenWidth2 - leftX+5, leftX + rowHeight*i, 20);
        } else {
          graphics.drawRegion(this.icons[0], 0, 0, this.icons[0].getWidth(), this.icons[0].getHeight(), 2, this.screenWidth2 - leftX+5, leftX + rowHeight*i, 20);
        }

        this.drawButtonBar(graphics, leftX-5, leftX + rowHeight*i, this.screenWidth2 - leftX*2+10, false, false);
      } else {
        this.drawButtonBar(graphics, leftX-5, leftX + rowHeight*i, this.screenWidth2 - leftX*2+10, false, true);
      }

      graphics.setColor(255, 255, 255);
      graphics.drawString(this.optionLabels[i] + this.optionText(i), leftX + 2, leftX + 25 + rowHeight*i, 36);
    }

  }

  private String optionText(int i) {
    switch(i) {
      case 0:
        // Rows 0 and 2 store a position in the owned list. That position is mapped back to the
        // name table through the entry's name.
        int n1 = this.findMusicIndex((String)this.musicList.elementAt(this.selections[0]));
        return this.musicNames[n1];
      case 1:
        int n2 = this.selections[1];
        return this.actorNames[n2];
      case 2:
        int n3 = this.findStageIndex((String)this.sceneList.elementAt(this.selections[2]));
        return this.sceneNames[n3];
      case 3:
        int n4 = this.selections[3];
        return this.difficultyNames[n4];
      case 4:
        // A selection of -1 or an empty item list shows the no-item label instead of indexing
        // itemList.
        if(this.itemList.size() <= 0 || this.selections[4] == -1) {
          return "\u65e0\u9053\u5177";
        } else {
          int n5 = this.findItemIndexByName((String)this.itemList.elementAt(this.selections[4]));
          return this.catalog[n5][1];
        }
      case 5:
        if(this.itemList.size() <= 0 || this.selections[5] == -1) {
          return "\u65e0\u9053\u5177";
        } else {
          int n6 = this.findItemIndexByName((String)this.itemList.elementAt(this.selections[5]));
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
        // in fullLimits.
        if(this.choiceLimits[this.cursorRow] < this.fullLimits[this.cursorRow]) {
          this.tryPayItem(0);
        }
        break;
      case 1:
        if(this.choiceLimits[this.cursorRow] < this.fullLimits[this.cursorRow]) {
          this.setState(1);
          this.setMessage("\u6fc0\u6d3b\u65b0\u6a21\u5f0f\u5c06\u514d\u8d39\u83b7\u5f97\u65b0\u4eba\u7269\u3002");
        }
        break;
      case 2:
        if(this.choiceLimits[this.cursorRow] < this.fullLimits[this.cursorRow]) {
          this.setState(1);
          this.setMessage("\u73a9\u5bb6\u53ef\u4ee5\u5728\u5546\u57ce\u4e2d\u4f7f\u7528\u52cb\u7ae0\u8d2d\u4e70\u65b0\u7684\u573a\u5730\u3002");
        }
        break;
      case 3:
        if(this.choiceLimits[this.cursorRow] < this.fullLimits[this.cursorRow]) {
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
      // 600000 ms is 10 minutes of accumulated play time in lastActiveTime.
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

  private void onOptionKey(int keyCode) {
    switch(keyCode) {
      case -4:
      case 54:
        // Item rows (4 and 5) may also select "no item" (-1)
        if(this.cursorRow > 3) {
          if(this.selections[this.cursorRow] < this.choiceLimits[this.cursorRow] - 1) {
            ++this.selections[this.cursorRow];
            return;
          }
          this.selections[this.cursorRow] = -1;
          this.applyOption();
          return;
        }
        if(this.selections[this.cursorRow] < this.choiceLimits[this.cursorRow] - 1) {
          ++this.selections[this.cursorRow];
          return;
        }
        this.selections[this.cursorRow] = 0;
        this.applyOption();
        break;
      case -3:
      case 52:
        if(this.cursorRow > 3) {
          if(this.selections[this.cursorRow] > -1) {
            --this.selections[this.cursorRow];
            return;
          }
          // Stepping left from -1 wraps to the last choice. Reaching -1 here does not call
          // applyOption.
          this.selections[this.cursorRow] = this.choiceLimits[this.cursorRow] - 1;
          return;
        }
        if(this.selections[this.cursorRow] > 0) {
          --this.selections[this.cursorRow];
          return;
        }
        this.selections[this.cursorRow] = this.choiceLimits[this.cursorRow] - 1;
        return;
      case -2:
      case 56:
        if(this.cursorRow < 5) {
          ++this.cursorRow;
          return;
        }
        break;
      case -1:
      case 50:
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
      // Adds the length of the session since gameStartTime. Resetting gameStartTime to -1 stops
      // the same session from being counted twice.
      this.lastActiveTime += System.currentTimeMillis() - this.gameStartTime;
      this.saveRecord("TIME");
      this.gameStartTime = -1L;
    }

  }

  private void handleEvent(int cursorId) {
    switch(cursorId) {
      case -7:
        this.gotoState2(0);
        break;
      case -6:
        // The start time is recorded before the limit check, so resumeTimer counts time from this
        // press even when play does not start.
        this.gameStartTime = System.currentTimeMillis();
        if(this.fullVersion && this.lastActiveTime >= 600000L) {
          this.tryPayItem(2);
          this.fullVersion = false;
          return;
        }
        this.gotoState2(10);
        return;
      default:
        break;
    }

  }

  private void updateSelectionLimits()  {
    // The limits follow the current list sizes. A list of size zero gives limit 0, and the index
    // selections then exceed it.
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
      // The two-character sequence "/n" or "/N" ends a line. Any other character after '/' is
      // dropped along with the slash, and a trailing '/' throws StringIndexOutOfBoundsException.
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

    // Keeps a final partial line. A text ending exactly on a wrap adds no empty line.
    if(row != 0) {
      this.messageList.addElement(line);
    }

  }

  public void clearText() {
    this.messageList.removeAllElements();
  }

  public String[] getTextLines(int startRow, int endRow) {
    // Rows past the end of messageList come back as empty strings, so callers can draw a full
    // page.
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

}
