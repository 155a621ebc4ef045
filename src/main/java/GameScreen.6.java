import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameScreen  extends GamePayCanvas implements Runnable
{
    //线程
	Thread thread; 	//线程
    private int lastKey2 = 0;
    private boolean running = true;	
    
    //屏幕长宽
	private int screenWidth2 = 240;			//屏幕宽
	private int screenHeight2= 320;			//屏幕高
	public  int fontHeight = font.getHeight();
    
    private PngLoader resourceLoader = new PngLoader();
    private Image[] icons; 
    //菜单图片
	private int frameIndex = 0;
	private Image[] menuIcons;	
	private int[] achievements2 = new int[6];
	
    private  int nextScreen = -1; 
    
    //成就大小
    private int columns = 10;
    private int columnCount = 3;
    
    //歌曲名
    private String[] musicNames = 
    		{
    			"beat city",
                "Catch",
                "B SoulFunk",
                "Get Down",
                "No Space",
                "party party",
                "who who",	
                "digital soul",
                "Listen",
                "new york"
    		};
    
    private int[] achievementDelta = new int[9];
    private int frameTimer = 0;
    /**
     * One row per song and difficulty pair, at index song * columnCount + type, so 30 rows for 10
     * songs and 3 types. For example, song 4 with type 2 is row 14. Each row holds 9 counters; the
     * achievement checks read columns 0, 4 and 5, and the detail page shows columns 0 to 7.
     */
    private int[][] grid = new int[columns * columnCount][9];
    
    //计数
    private Image[] digitImages;
    private int[] counters = new int[3];
    
    //音乐
    private boolean soundOn = true;
    private boolean vibrateOn = true;
    private byte soundVolume = 33;
    
    //设置
    private Image[] optionIcons;
    private int optionCursor = 0;
    private boolean awaitingKey = false;
    private int cheatCursor = 0;
    private int[] keyCodes = new int[] 
	{
			50,	//向上
			56,	//向下
			52,	//左
			54,	//右
			53,	//中间键
			55,	//*转向左侧
			57,	//#转向又侧
    };
    private int[] defaultKeyCodes = new int[] 
 	{
 			50,	//向上
 			56,	//向下
 			52,	//左
 			54,	//右
 			53,	//中间键
 			55,	//*转向左侧
 			57,	//#转向又侧
    };
    private String[] currentAction = new String[8];
    
    //背景
    private Image background2;
    private Image[] headerImages;
    private int achievementIndex = 0;
	Midlet midlet = null;
    
    long startTime = 0;
    long frameRate = 11;
    /**
     * Integer division: 1000 / 11 gives a frame delay of 90 ms, not 90.9.
     */
    long frameDelay = 1000 / frameRate;
    long elapsed = 0;

    int blinkTick =0;
	String statusText="";
	long elapsedTime2 = 0L;
	RecordStore recordStore;

    long gameStartTime = -1;
    
    
    private void drawSongList(Graphics g2)
    {
        int rows = 3;
        // Three entries per page; achievementIndex is the page number, so page 2 starts at entry
        // 6.
        int startIndex = this.achievementIndex * 3;
        int x = 0;
        int y = 0;
        // The 30 px left free at the bottom holds the page number and the arrows drawn after the
        // loop.
        int h = (this.screenHeight2 - 30 - y) / rows;
        int w = this.screenWidth2 - (x << 1);
        // Vertical centre for the page digits, based on the heights of headerImages[0] and
        // digitImages[3].
        int centerY = 5 + ((this.headerImages[0].getHeight() - this.digitImages[3].getHeight()) >> 1) + this.digitImages[3].getHeight();
        int textOffsetX = 10;
        int textOffsetY = 23;
        int maxChars = 12;
        int lineHeight = this.fontHeight + 2;
        int leftAlignX = 5;
        
        this.drawSplash(g2);
        
        for (int i = 0; i < rows; ++i)
        {
            int currentY = y + h * i;
            int currentYBottom = currentY + h;
            // The last page can be partly empty; rows past the end of the table are not drawn.
            if (startIndex + i < this.achievements.length)
            {
                String[] row = this.getSongRow(startIndex + i);
                int ach1 = Integer.parseInt(row[1]);
                String desc = row[3];
                int ach2 = Integer.parseInt(row[4]);
				boolean isDiamond;        				
				// A flag of "0" means not yet achieved. Only those rows add 5 to ach1; achieved
				// rows get a different frame colour.
				if(row[0].compareTo("0")==0)
				{
					isDiamond = false;
					ach1+=5;
				}
				else
				{
					isDiamond = true;
				}
                
                if (isDiamond)
                {
                    this.drawFrame(g2, x, currentY, w, h, 1, 2709916);
                    g2.setColor(255,255,255);
                    g2.drawString("<" + row[2] + ">", this.screenWidth2 >> 1, currentY + textOffsetX, 17);

                    // Descriptions longer than 12 characters are split into two lines at character
                    // 12. The split is not at a word boundary, and any remainder goes on the
                    // second line unclipped.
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
                    g2.drawString("<" + row[2] + ">", this.screenWidth2 >> 1, currentY + textOffsetX, 17);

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
        drawDigits(g2, achievementIndex + 1, (this.screenWidth2 >> 1) + 6, this.screenHeight2 - 5, 1);
        // The right arrow appears while more pages exist. With 18 entries, (18 - 1) / 3 = 5, so
        // the arrow shows on pages 0 to 4.
        if (achievementIndex < (achievements.length - 1) / (rows))
        {
        	g2.drawImage(this.icons[11], (this.screenWidth2 >> 1) + 40, (this.screenHeight2 - 5), 33);
        }
        if (achievementIndex > 0) {
        	// Transform 2 mirrors the right-arrow icon so it points left, which avoids a separate
        	// image.
        	g2.drawRegion(this.icons[11], 0, 0, (this.icons[11]).getWidth(), (this.icons[11]).getHeight(), 2, (this.screenWidth2 >> 1) - 40, (this.screenHeight2 - 5), 33);
        }
    }
    
    /**
     * -7 leaves to state 0; the left and right keys (soft or 4/6) change the page within bounds.
     */
    private void handleListKey2(int keyCode)
    {
        switch (keyCode)
        {
            case -7:
                this.gotoState2(0);
                break;
            case -3:
            case 52:
                if (this.achievementIndex > 0)
                {
                    --this.achievementIndex;
                }
                break;
            case -4:
            case 54:
                // Page forward only while the next page's first entry, 3 * (page + 1), is still
                // inside the table.
                if (3 * (this.achievementIndex + 1) < this.achievements.length)
                {
                    ++this.achievementIndex;
                }
                break;
            default:
                break;
        }
    }
    private String[] getSongRow(int index)
    {
        return this.achievements[index];
    }
    
    /**
     * Returns the index of at most one newly completed achievement per call, or -1 if there is
     * none. It sets that entry's flag string to "1", so the same achievement never counts twice.
     * Entries already flagged "1" are skipped, so cases are only checked for achievements still
     * open.
     */
    private int checkAchievements()
    {
    	int result = -1;
    	// A zero in achievements2[3] turns the whole check off.
    	if(this.achievements2[3]==0)
    	{
    		return -1;
    	}
        for (int i = 0; i < this.achievements.length; ++i) {
        	System.out.println("分析成就完成状况 = "+i);
        	boolean isDiamond = false;
        	if(Integer.parseInt(this.achievements[i][0])==1)
        	{
        		isDiamond =true;
        	}
            if (!isDiamond) {
            	boolean finished = false;
                switch (i) {
	                case 0:
	                    if ((this.achievementDelta[0] > 0)) {
	                        finished = true;
	                    }
	                    break;
	                    
	                case 1:
	                	// Song-wise check: each of the 10 songs needs at least one of its 3 type
	                	// rows with a positive column-0 count.
	                	boolean[] perfectPerSong2 = new boolean[columns];
	                    for (int m = 0; m < perfectPerSong2.length; ++m) {
	                    	perfectPerSong2[m] = false;
	                    }
	                    for (int j = 0; j < columns; ++j) {
	                        for (int k = 0; k < columnCount; ++k) {
	                            int index = j * columnCount + k;
	                            if ((this.grid[index][0] > 0)) {
	                            	perfectPerSong2[j] = true;
	                                break;
	                            }
	                        }
	                    }
	                    finished = allTrue(perfectPerSong2);
	                    break;
	                    
	                case 2:
	                	// Type-wise check: each of the 3 types needs at least one song with a
	                	// positive column-0 count.
	                	boolean[] allPerfectByType = new boolean[columnCount];
	                    allPerfectByType[0] = false;
	                    allPerfectByType[1] = false;
	                    allPerfectByType[2] = false;
	                    for (int k = 0; k < columnCount; ++k) {
	                        for (int j = 0; j < columns; ++j) {
	                            int index = j * columnCount + k;
	                            if ((this.grid[index][0] > 0)) {
	                            	allPerfectByType[k] = true;
	                                break;
	                            }
	                        }
	                    }
	                    finished = allTrue(allPerfectByType);
	                    break;
	                    
	                case 3:
	                    // Case 3 and case 4 add up the same 30 column-0 cells, only in a different
	                    // loop order. They differ only in their thresholds, 50 and 100.
	                    int perfectSum = 0;
	                    for (int j = 0; j < columns; ++j) {
	                        for (int k = 0; k < columnCount; ++k) {
	                            int index = j * columnCount + k;
	                            perfectSum += this.grid[index][0];
	                        }
	                    }
	                    if (perfectSum >= 50) {
	                        finished = true;
	                    }
	                    break;
	                    
	                case 4:
	                    int perfectSumByType = 0;
	                    for (int k = 0; k < columnCount; ++k) {
	                        for (int j = 0; j < columns; ++j) {
	                            int index = j * columnCount + k;
	                            perfectSumByType += this.grid[index][0];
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
	                	boolean[] anyMissPerSong = new boolean[columns];
	                    for (int m = 0; m < anyMissPerSong.length; ++m) {
	                    	anyMissPerSong[m] = false;
	                    }
	                    for (int j = 0; j < columns; ++j) {
	                        for (int k = 0; k < columnCount; ++k) {
	                            int index = j * columnCount + k;
	                            if ((this.grid[index][4] > 0)) {
	                            	anyMissPerSong[j] = true;
	                                break;
	                            }
	                        }
	                    }
	                    finished = allTrue(anyMissPerSong);
	                    break;
	                    
	                case 7:
	                	boolean[] missInTypes = new boolean[columnCount];
	                    missInTypes[0] = false;
	                    missInTypes[1] = false;
	                    missInTypes[2] = false;
	                    for (int k = 0; k < columnCount; ++k) {
	                        for (int j = 0; j < columns; ++j) {
	                            int index = j * columnCount + k;
	                            if ((this.grid[index][4] > 0)) {
	                            	missInTypes[k] = true;
	                                break;
	                            }
	                        }
	                    }
	                    finished = allTrue(missInTypes);
	                    break;
	                    
	                case 8:
		                // Counts cells, not amounts. This is finished only when all 30 rows
		                // (columnCount * columns) have a positive column-4 value.
		                int count8 = 0;
		                int missCountTotal = 0;
		                for (int l = 0; l < columnCount; ++l) {
		                    for (int p = 0; p < columns; ++p) {
		                        int index = p * columnCount + l;
		                        if ((this.grid[index][4]) > 0) {
		                            ++count8;
		                        }
		                    }
		                }
		                missCountTotal = count8;
		                if (missCountTotal == columnCount * columns) {
		                    finished = true;
		                }
		                break;	                    
	                    
	                case 9:
	                    if ((this.achievementDelta[5] > 0)) {
	                        finished = true;
	                    }
	                    break;
	                    
	                case 10:
	                	boolean[] trueMiss = new boolean[columns];
	                    for (int m = 0; m < trueMiss.length; ++m) {
	                    	trueMiss[m] = false;
	                    }
	                    for (int j = 0; j < columns; ++j) {
	                        for (int k = 0; k < columnCount; ++k) {
	                            int index = j * columnCount + k;
	                            if ((this.grid[index][5] > 0)) {
	                            	trueMiss[j] = true;
	                                break;
	                            }
	                        }
	                    }
	                    finished = allTrue(trueMiss);
	                    break;
	                    
	                case 11:
		                boolean[] trueMissByType = new boolean[columnCount];
		                trueMissByType[0] = false;
		                trueMissByType[1] = false;
		                trueMissByType[2] = false;
		                for (int k = 0; k < columnCount; ++k) {
		                    for (int j = 0; j < columns; ++j) {
		                        int index = j * columnCount + k;
		                        if ((this.grid[index][5] > 0)) {
		                        	trueMissByType[k] = true;
		                            break;
		                        }
		                    }
		                }
		                finished = allTrue(trueMissByType);
		                break;	                    
	                    
	                case 12:
	                    // Same all-30-rows rule as case 8, applied to column 5.
	                    int count12 = 0;
	                    int actualTrueMissTotal = 0;
	                    for (int l = 0; l < columnCount; ++l) {
	                        for (int p = 0; p < columns; ++p) {
	                            int index = p * columnCount + l;
	                            if ((this.grid[index][5]) > 0) {
	                                ++count12;
	                            }
	                        }
	                    }
	                    actualTrueMissTotal = count12;
	                    if (actualTrueMissTotal == columnCount * columns) {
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
	                	boolean[] ghostPerSong = new boolean[columns];
	                    for (int m = 0; m < ghostPerSong.length; ++m) {
	                    	ghostPerSong[m] = false;
	                    }
	                    for (int j = 0; j < columns; ++j) {
	                        for (int k = 0; k < columnCount; ++k) {
	                        	int index = j * columnCount + k;
	                            if ((this.grid[index][6] > 0)) {
	                            	ghostPerSong[j] = true;
	                                break;
	                            }
	                        }
	                    }
	                    finished = allTrue(ghostPerSong);
	                    break;
	                    
	                case 15:	                    
		                boolean[] allGhostByType = new boolean[columnCount];
		                allGhostByType[0] = false;
		                allGhostByType[1] = false;
		                allGhostByType[2] = false;
		                for (int k = 0; k < columnCount; ++k) {
		                    for (int j = 0; j < columns; ++j) {
		                        int index = j * columnCount + k;
		                        if ((this.grid[index][6] > 0)) {
		                        	allGhostByType[k] = true;
		                            break;
		                        }
		                    }
		                }
		                finished = allTrue(allGhostByType);
		                break;
	                    
	                case 16:
		                // Same all-30-rows rule, applied to column 6.
		                int count16 = 0;
		                int ghostCountTotal = 0;
		                for (int l = 0; l < columnCount; ++l) {
		                    for (int p = 0; p < columns; ++p) {
		                        int index = p * columnCount + l;
		                        if ((this.grid[index][6]) > 0) {
		                            ++count16;
		                        }
		                    }
		                }
		                ghostCountTotal = count16;
		                if (ghostCountTotal == columnCount * columns) {
		                    finished = true;
		                }
		                break;
	                    
	                case 17:
	                    // Strictly greater, so a value of exactly 10000 does not finish it.
	                    if ((this.counters[0] > 10000)) {
	                        finished = true;
	                    }
	                    break;
	                default:
	                    	finished = false;
                }
                // Stops at the first completion; later achievements wait for the next call.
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
	 * Any load failure is swallowed and leaves null entries, which drawSongDetail would then draw.
	 */
	private void loadLogos()
	{
        logoImages2 = new Image[3];
        try
        {
        	logoImages2[0] = Image.createImage("/logo00.png");
        	logoImages2[1] = Image.createImage("/logo01.png");
        	logoImages2[2] = Image.createImage("/logo02.png");
        }
        catch (Exception ex){}
	}
	private Image[] logoImages2;
    private void drawSongDetail(Graphics g2)
    {
        int h2 = (this.screenHeight2 - 30 - 0) / 4;
        int w2 = this.screenWidth2 - (0 << 1);
        int w3 = this.screenWidth2 - 30;
        int centerY2 = 0 + ((h2 - this.digitImages[1].getHeight()) >> 1) + this.digitImages[1].getHeight();
        // frameTimer selects a grid row, so it also picks the song and the logo. For example,
        // frameTimer 7 gives song 7 / 3 = 2 and logo 7 % 3 = 1.
        int songIndex = this.frameTimer / 3;
        int logoIndex = this.frameTimer % 3;
        int draw_x = 29;
        int draw_y = 30;
        int tab_x = draw_x-5;
        int tab_y = draw_y-5;
        int tab_width = screenWidth2 - tab_x - tab_x;
        int tab_height = 60+5+5;
        int scroll_width = (screenWidth2 + 20 + 20);
        int scroll_height = 150;
        int scroll_x = -20;
        int scroll_y = tab_y + tab_height + 15;
        
        //logo部分
        this.drawSplash(g2);
        // Clips the logo to a 60 px band, so tall logos cannot spill into the title tab.
        g2.setClip(draw_x, draw_y, screenWidth2-(draw_x<<1),60);
        // Logo 0 is drawn 10 px higher than the other two.
        if(logoIndex==0)
        {
            g2.drawImage(logoImages2[logoIndex],(this.screenWidth2 >> 1), draw_y-10, 17);        	
        }
        else
        {
            g2.drawImage(logoImages2[logoIndex],(this.screenWidth2 >> 1), draw_y, 17);
        }
        
        //音乐名选择部分
        g2.setColor(0xFFFFFF);
        g2.drawImage(icons[12],this.screenWidth2 >> 1, tab_y+tab_height-20, 33);
        drawOutlinedText(g2, "<"+musicNames[songIndex]+">", this.screenWidth2 >> 1, tab_y+tab_height-20, 33, 56, 0xFFFFFF);

        if (frameTimer > 0) {
        	g2.drawRegion(icons[11], 0, 0, icons[11].getWidth(), icons[11].getHeight(), 2, (this.screenWidth2 >> 1) - 60, tab_y+tab_height-23, 33);
        }
        // grid.length - 1 is 29. This matches the bound handleDetailKey uses, columnCount *
        // columns - 1.
        if (frameTimer < grid.length-1) {
        	g2.drawImage(icons[11], (this.screenWidth2 >> 1) + 60, tab_y+tab_height-23, 33);
        }
        
        
        //数据显示部分
        g2.setClip(0,0,screenWidth2,screenHeight2);
        drawFrame(g2, tab_x, tab_y, tab_width, tab_height, 1, 0xFFFFFFFE);
        drawFrame(g2, scroll_x, scroll_y, scroll_width, scroll_height, 1, 0x29599C);
        int k = (this.screenWidth2 >> 1) +5;
        scroll_y+=10;
        int m = 10;
        int n = m + this.fontHeight;
        g2.setColor(0xFFFFFF);

        // Shows counters 0 to 3 in the left column and 4 to 7 in the right column. Counter 8 is
        // never shown here.
        for (int i = 0; i < 4; ++i) {
        	g2.drawString(resultLabels[i]+"： " + grid[frameTimer][i], tab_x, scroll_y+n*i, 20);
        	g2.drawString(resultLabels[i+4]+"： " + grid[frameTimer][i+4], k, scroll_y+n*i, 20);
        }
    }
    private void handleDetailKey(int keyCode)
    {
        switch (keyCode)
        {
            case -3:
            case 52:
                if (frameTimer > 0) {
                    --frameTimer;
                }
                break;
            case -4:
            case 54:
                // Keeps frameTimer in 0..29, so songIndex stays in 0..9 for musicNames.
                if (frameTimer < this.columnCount * this.columns - 1) {
                    ++frameTimer;
                }
                break;
            case -7:
                this.gotoState2(0);
                break;
            default:
        }
    }
	
	
	private void loadOptionIcons()
	{
		// optionIcons layout as used by drawOptions2: 0 to 3 are row labels, 4 to 7 are their
		// values, and 8 is the overlay marking a setting as off.
		this.optionIcons = this.resourceLoader.loadImages("/set.dat");
	}
    private void drawOptions2(Graphics g2)
    {
        int Y = 75;
        int H = 60;
        int PadY = 40;
        int LENGTH = this.screenWidth2 - 130;
        int X = this.screenWidth2 >> 1;
        g2.drawImage(this.background2,0,0,20);
        this.drawFrame(g2, -5, 20, this.screenWidth2+10, this.screenHeight2-80, 0, 0);
        for (int i = 0; i < 4; ++i)
        {
            if (i == this.optionCursor)
            {	
            	if ((this.lastKey2 == -5) || (this.lastKey2 == 53))     
            	{
            		this.drawButtonBar(g2, 65, H+PadY*i, LENGTH, true, false);
            	} 
                else {
                	this.drawButtonBar(g2, 65, H+PadY*i, LENGTH, false, false);
                }
            }
            else {
            	this.drawButtonBar(g2, 65, H+PadY*i, LENGTH, false, true);
            }
            g2.drawImage(this.optionIcons[i], Y, H+4+PadY*i, 20);
            switch (i)
            {
	            case 0:
		            // Off is drawn as the same value icon with icon 8 on top of it, not as a
		            // separate image.
		            if (this.soundOn) {
		            	g2.drawImage(this.optionIcons[i + 4], Y + optionIcons[i].getWidth(), H+3+PadY*i, 20);
		            }
		            else {
		            	g2.drawImage(this.optionIcons[i + 4], Y + optionIcons[i].getWidth(), H+3+PadY*i, 20);
		            	g2.drawImage(this.optionIcons[8], Y + optionIcons[i].getWidth(), H+3+PadY*i, 20);
		            }
	                break;
	            case 1:
	                // Volume is always 33, 66 or 99, giving 1 to 3 bars. The clip width 8 * bars
	                // shows only that much of the bar image; for example, 66 shows 16 px.
	                int n2 = this.soundVolume / 33;
	                g2.setClip(Y + optionIcons[i].getWidth(), H+3+PadY*i, 8 * n2, 30);
	                g2.drawImage(this.optionIcons[i + 4], Y + optionIcons[i].getWidth(), H+3+PadY*i, 20);
	                // Restore the full clip so the later rows and text are not cut.
	                g2.setClip(0, 0, this.screenWidth2, this.screenHeight2);
	                break;
	            case 2:
	                if (this.vibrateOn) {
	                	g2.drawImage(this.optionIcons[i + 4], Y + optionIcons[i].getWidth(), H+3+PadY*i, 20);
	                }
	                else {
	                	g2.drawImage(this.optionIcons[i + 4], Y + optionIcons[i].getWidth(), H+3+PadY*i, 20);
	                	g2.drawImage(this.optionIcons[8], Y + optionIcons[i].getWidth(), H+3+PadY*i, 20);
	                }
	                break;
	            case 3:
	            	g2.drawImage(this.optionIcons[i + 4], Y + optionIcons[i].getWidth(), H+3+PadY*i, 20);
	                break;
	            default:
            }
        }
        g2.setColor(255,255,255);
        g2.drawString( "Bấm * key để khôi phục lại các thiết lập mặc định", this.screenWidth2 >> 1, 220, 17);
    }
    private void handleOptionsKey(int keyCode)
    {
        switch (keyCode)
        {
            // The * key (code 42) resets volume to 66, turns sound and vibration on, and restores
            // the key table from defaultKeyCodes. It copies the values, so later edits to keyCodes
            // leave the defaults unchanged.
            case 42:
                this.soundVolume = 66;
                this.soundOn = true;
                this.vibrateOn = true;
                // defaultKeyCodes and keyCodes must keep the same length for this copy.
                System.arraycopy(this.defaultKeyCodes, 0, this.keyCodes, 0, this.defaultKeyCodes.length);
                break;
            case -2:
            case 56:
                // Four option rows, so the cursor stays in 0..3.
                if (3 > this.optionCursor)
                {
                    ++this.optionCursor;
                }
                break;
            case -1:
            case 50:
                if (0 < this.optionCursor)
                {
                    --this.optionCursor;
                }
                break;
            case -7:
                // Leaving with sound turned off stops the music before the state changes.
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
        case -5:
        case -6:
        case 53:
            switch (this.optionCursor)
            {
	            case 3:
	            	gotoState2(13);
	                break;
	            case 0:
	                this.soundOn = (!this.soundOn);
	                break;
	            case 2:  	
	                this.vibrateOn = (!this.vibrateOn);
	                break;
	            case 1:
	                // Cycles 33 → 66 → 99 → 33. The byte cast is safe because the maximum is 99.
	                if (this.soundVolume < 99)
	                {
	                    this.soundVolume =(byte)(this.soundVolume + 33);
	                }
	                else
	                {
	                    this.soundVolume = 33;
	                }
	                // The new level is applied at once, not only when the menu is left.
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
    	int Y = 25;
        int H = 60;
        int PadY = 25;
        g2.drawImage(this.background2,0,0,20);
        this.drawFrame(g2, -5, 20, this.screenWidth2+10, this.screenHeight2-80, 0, 0);
        for (int i = 0; i < keyLabels.length; ++i)
        {
            if (this.cheatCursor == i) {
            	g2.setColor(0xFF0000);
            }
                
            else {
            	g2.setColor(0xFFFFFF);
            }
            if ((this.awaitingKey) && (this.cheatCursor == i)) {
                // The prompt blinks: it shows for ticks 5 to 9 of every 10 and hides for 0 to 4.
                if (this.blinkTick % 10 > 4) {
                	g2.drawString(keyLabels[i] +": 请按键",Y, H+PadY*i, 20);
                }
                else {
                	g2.drawString(keyLabels[i] +": ",Y, H+PadY*i, 20);
                }
            }
            else {
            	g2.drawString(keyLabels[i] + ": " + getKeyName(this.keyCodes[i]), Y, H+PadY*i, 20);
            }
        }
    }
    
    /**
     * Returns the display name for a key code, or "" if the code is not in keyNames. Code 999
     * marks an unassigned slot. It is recognised only inside the loop, so with an empty keyNames
     * it also yields "".
     */
    private String getKeyName(int keyCode)
    {
    	String temp = "";
		for(int i=0;i<keyNames.length;i++)
		{
			if(keyCode == Integer.parseInt(keyNames[i][0]))
			{
				temp = keyNames[i][1];     				
				return temp;
			}
			else
			{
				if(keyCode==999) return "未设置";
			}
		}
		return temp;
    }
    
    private void handleKeyConfigKey(int keyCode)
    {
        // Two modes: with no capture active, the keys move the cursor or start a capture; while
        // awaitingKey is set, the next key of any kind is taken as the new binding.
        if (!this.awaitingKey)
        {
            switch (keyCode)
            {
	            case -5:
	            case 53:
	                this.awaitingKey = true;
	                break;
	            case -2:
	            case 56:
	                // The cursor ranges over keyCodes (7 entries), while drawKeyConfig loops over
	                // keyLabels. Both depend on these lengths agreeing.
	                if (this.cheatCursor < this.keyCodes.length - 1) {
	                    ++this.cheatCursor;
	                }
	                break;
	            case -1:
	            case 50:
	                if (0 < this.cheatCursor) {
	                    --this.cheatCursor;
	                }
	                break;
	            case -7:
	            	gotoState2(6);
	                break;
	            default:
            }
        }
        else
        {
        	assignKey(keyCode);
        }
    }
    
    /**
     * First frees every slot that already holds this key by setting it to 999, so no key is bound
     * twice. The key is then stored only if keyNames knows it. Otherwise the capture stays open
     * for another key press, while the earlier freeing has already happened.
     */
    private void assignKey(int localKey)
    {
        for (int i = 0; i < this.keyCodes.length; ++i)
        {
            if (this.keyCodes[i] == localKey) {
                this.keyCodes[i] = 999;
            }
        }
        String keyName = getKeyName(localKey);
        if(keyName.compareTo("")!=0)
        {
	        this.keyCodes[this.cheatCursor] = localKey;
	        this.awaitingKey = false;
        }
    }

    
 
    private void drawPointList(Graphics g2)
    {
        int PadY = 40;
        int H = 60;
        int X = this.screenWidth2 >> 1;
        // These parse calls throw NumberFormatException if currentAction[3..7] is null or not
        // numeric, even though the values are not used.
        @SuppressWarnings("unused")
		int p = Integer.parseInt(this.currentAction[3]);
        @SuppressWarnings("unused")
		int q = Integer.parseInt(this.currentAction[4]);
        @SuppressWarnings("unused")
		int l = Integer.parseInt(this.currentAction[5]);
        @SuppressWarnings("unused")
		int ll = Integer.parseInt(this.currentAction[6]);
        @SuppressWarnings("unused")
		int tol = Integer.parseInt(this.currentAction[7]);
        this.drawFrame(g2, 20, 20, this.screenWidth2-40, this.screenHeight2-70, 0, 0);
        // Five menu rows, matching menuIcons 0 to 4 and the 0..4 range of frameIndex in
        // handleMenuKey2.
        for (int i = 0; i < 5; ++i)
        {
            if (i == this.frameIndex) {
                // The selected row is drawn pressed only while the last key was fire (-5 or 53).
                if ((this.lastKey2 == -5) || (this.lastKey2 == 53))     
                {
                	this.drawButtonBar(g2, 65, H+PadY*i, screenWidth2-65-65, true, false);
                }
                else 
                {
                    this.drawButtonBar(g2, 65, H+PadY*i, screenWidth2-65-65, false, false);
                }
            }
            else 
            {
            	this.drawButtonBar(g2, 65, H+PadY*i, screenWidth2-65-65, false, true);
            }
            g2.drawImage(this.menuIcons[i], X, H+4+PadY*i, 17);
        }
    }
    
    /**
     * Intentionally empty; states routed here ignore all keys.
     */
    private void handleIgnoredKey(int keyCode)
    {
    }
    private void handleMenuKey2(int keyCode)
    {
        switch (keyCode)
        {
	        case -1:
	        case 50:
	            if (0 < this.frameIndex) {
	                --this.frameIndex;
	            }
	            break;
	        case -2:
	        case 56:
	            if (4 > this.frameIndex) {
	                ++this.frameIndex;
	            }
	            break;
	        case -7:
	        	// -7 sets nextScreen to 18 instead of switching directly, and resumes the music.
	        	nextScreen = 18;
	        	resumeMusic();
	            break;
	        case -5:
	        case -6:
	        case 53:
	            switch (this.frameIndex)
	            {
		            case 0:
		            	// Records the game start time before entering state 18.
		            	gameStartTime = System.currentTimeMillis();
		            	resumeMusic();
			            gotoState2(18);
		                break;
		            case 4:
		            	changeState(17,false);
		                break;
		            case 3:
			    		enterRankPage();
			            break;
		            case 1:
			            gotoState2(53);
		                break;
		            case 2:
			            gotoState2(52);
		                break;
		            default:
	            }
	            
	            break;
	        default:
	            break;
        }
    }
    
}
