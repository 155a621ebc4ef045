/*
 * Runs the pay, leaderboard and promotion screens that a game shows over its own canvas.
 * initialize sets the layout from the screen size, reads purchasable items and menu entries from
 * the /sms.txt resource, and creates the PribeNexClient, which answers through notifyInfo. The
 * static gameState selects what drawScreen paints and which handler handleKey calls; -1 means no
 * overlay. Each item's purchase flag lives in a record store named by the item's key: tryPayItem
 * reads it, and a successful SMS or server payment writes it. clearSelection ends every flow by
 * calling the subclass's onPayCompleted or onPayFailed.
 */
import PribeNex.InfoListener;
import PribeNex.PribeNexClient;

import billing.sms.core.PayHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Subclasses implement the three abstract callbacks at the end. initialize must run before
 * drawScreen or handleKey, because the layout sizes, the pay table and the forum client are all
 * set there.
 */
public abstract class GamePayCanvas extends GameCanvas implements InfoListener{
   /**
    * Set true when a mode-2 payment succeeds or checkPayItem finds a stored flag of 1.
    * clearSelection reads it to choose between onPayCompleted and onPayFailed, and tryPayItem
    * resets it to false.
    */
   public static boolean gIsPayConform=false;
   /**
    * -1 means nothing is shown: notifyInfo then ignores events and drawScreen paints only the
    * background and soft keys.
    */
   public static int gameState =-1;
     
  
   public static final int STATE_MESSAGE               = 1;
   public static final int STATE_EXIT_CHECK            = 2;
   public static final int STATE_PAY_LIST              = 3;
   public static final int STATE_PAY_RESULT            = 4;
   public static final int STATE_PAY_WAIT              = 5;
   public static final int STATE_RANK                  = 6;
   public static final int STATE_RANK_LIST             = 7;
   public static final int STATE_UPLOAD                = 8;
   public static final int STATE_RANK_UPLOAD           = 9;
   public static final int STATE_INFO                  = 10;
   public static final int STATE_SETTINGS              = 11;
   public static final int STATE_HELP                  = 12;
   /**
    * setState, drawScreen and handleKey test only STATE_MENU, STATE_EXIT_PROMPT and
    * STATE_AD_PROMPT by name, so the values 10 to 12 always reach the menu, download-prompt and
    * return-prompt branches.
    */
   public static final int STATE_MENU                =10;
   public static final int STATE_EXIT_PROMPT          =11;
   public static final int STATE_AD_PROMPT            =12;

   
   /**
    * Created at the end of initialize with this canvas as listener. Its replies come back through
    * notifyInfo and are read with getServerRespone.
    */
   PribeNexClient forum;
   
   
   /**
    * Set by loadGameId from gServiceCode: "030" loses its leading '0' and gives 30. This happens
    * before the forum client, which receives it, is created.
    */
   public  int gAppGameId=0;
   /**
    * Sent as text: it is the first SMS field in buildSmsPayload and begins the mode-2 order string
    * in submitPay.
    */
   public  int gAppCode=127;
   public  String gServiceCode="030";
  
         public  String gDeviceModel="N73";
         public  String gBrand="Nokia";
         public  String gCid="gamejx";
         /**
          * Built once at field initialization from the default gBrand and gDeviceModel, so later
          * changes to those fields do not change it.
          */
         public  String gReturnUrl="http://g.3g.qq.com/g/s?aid=g_cp_adver&brand="+gBrand+"&series="+gDeviceModel;
         
         /**
          * Wrapped cost text of the selected item, filled by tryPayItem and set back to null by
          * clearSelection.
          */
         public  String [] gCharge;
         /**
          * Flat name/score sequence from splitPoints. drawPointList reads it two entries at a
          * time.
          */
         public  String [] gPointList;


         /**
          * Row of gPayInfo being bought; -1 when nothing is selected. Callbacks receive it before
          * clearSelection resets it.
          */
         public static int    gSelectIndex=-1;
         /**
          * One row of five lines per item from /sms.txt. [0] is the record-store key for the
          * item's flag, [1] the cost text, [2] the charge code, [3] the extra string for SMS and
          * order ids, and [4] the code parsed for SMS type 1.
          */
         public static String [][] gPayInfo=null;
         /**
          * Two lines per entry: [0] is the menu label and [1] the resource id put into the
          * download URL. drawMenu always reads the first three rows.
          */
         public  String [][] gFunction=null;
         public  String [] gAbout=null;
         public  String gHelp="Lời khuyên: Miễn phí tải về (không bao gồm chi phí truyền thông), các trò chơi tính năng một số học phí sẽ được tính phí, phí cụ thể sẽ được nhắc nhở để xác nhận các trò chơi.";

         public  int mMenuIndex  =0;
         /**
          * Starts four rows below the ticker's top. drawMenu lowers it by one pixel per frame to
          * scroll gAbout upward.
          */
         public  int mScrollPosition  =rowH << 2;
         public boolean gIsScroll = false;

         /**
          * wrapTextWith sets this, along with gTextLineCount, as a side effect. Paging therefore
          * follows whichever text was wrapped last, cost or message.
          */
         public static boolean gbMorePage = false;
         /**
          * Number of rows that fit in msgH, computed in initialize.
          */
         private static int gPageLineCount = 0;
         private static int gTextLineCount = 0;
         private static int giScrollStep =1;
         /**
          * Index of the first visible cost line. scrollPageUp and scrollPageDown keep it between 0
          * and gTextLineCount - gPageLineCount.
          */
         private static int gCurrentPos = 0;
         public final boolean gameIsEnabled=true;
         
         /**
          * Mode codes: 1 pays by SMS and 2 through the forum client's payByQb. gCurrPayMode
          * indexes this array. With more than one entry, handlePayKey goes to the mode-choice
          * screen instead of sending at once.
          */
         public int [] gPayMode = {1, 2};
         public String [] gPayModeName = {"SMS thanh toán", "QB支付(2QB)"};
         public int gCurrPayMode = 0;
         
         /**
          * Wrapped lines shown by drawMessage. setMessage replaces it and clearSelection clears
          * it.
          */
         public static String [] gMessage;
         public static final int MODE_TEXT     = 0x01;
         public static final int MODE_NUMBER   = 0x02;
         


         

         public static final Font smallFont     =Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);   
         /**
          * rowH adds two pixels of spacing to the font height. Every list and text block in this
          * class steps by rowH.
          */
         public static final int lineH           =smallFont.getHeight();
         public static final int rowH            =lineH+2;
         
         
         public int w;
         public int h;
         
         /**
          * The message box is set in initialize with 15 px side margins and 30 px top and bottom
          * margins. On a 240x320 screen it is 210x260, and with rowH 16 that gives gPageLineCount
          * 16.
          */
         public static int msgX;
         public static int msgY;

         public static int msgW;
         public static int msgH;  
         /**
          * Raw key codes of the soft keys, replaced by initialize. handleKey compares incoming
          * codes with them before any game-action mapping.
          */
         public static int softKeyLeftAID=-6;
         public static int softKeyRightAID=-7;
         
         /**
          * payAddress and msgContent are filled by buildSmsPayload and read by sendSms. They keep
          * their previous values when buildSmsPayload sets nothing.
          */
         private String payAddress;
         private String msgContent;
         public static String qbOrder=null;
         public static String gQbPayMoney="20";
         public static boolean gIsUploadSuccess=false;
         private MessageConnection mMsgConn = null;
         /**
          * Label constants index mSoftKeyLabel, and NO_LABEL hides that side. mLeftIndex and
          * mRightIndex are set only through setSoftKeyLeftAndRight.
          */
         private final int NO_LABEL = -1; 
         private final int LABEL_OK = 0;
         private final int LABEL_BACK = 1;
         private final int LABEL_RETRY = 2;
         private final int LABEL_DOWNLOAD = 3;
         private final int LABEL_BACK_TO_MENU = 4;
         private final int LABEL_CHALLENGE = 5;
         private int mLeftIndex = NO_LABEL;
         private int mRightIndex= NO_LABEL;
         private final String mSoftKeyLabel[] ={
              "ok","Quay lại","Th\u01b0\u0309 la\u0323i","Download Now","Quay lại menu","Trung tâm thách thức"
         };
                 
         /**
          * Width in pixels of the scroll bar that drawCostLines paints.
          */
         private int lineSize=4;
         
         

         MIDlet midlet;
         public PayHelper payHelper;

     public GamePayCanvas() {
         // false keeps the normal key events, so key presses still reach the subclass that
         // forwards them to handleKey.
         super(false);
     }
      
     /**
      * Order matters here. The box size and gPageLineCount must exist before wrapTextWith wraps
      * gHelp, and loadGameId must run before the forum client is built with gAppGameId.
      */
     public void initialize(MIDlet midlet, Display display, int w, int h, int left, int right) {
    	 

        this.w = w;
        this.h = h;
        msgX = 15;
        msgY = 30;
        msgW = this.w - msgX * 2;
        msgH = this.h - msgY * 2;
        gPageLineCount = msgH/rowH;
         
         this.midlet = midlet;
         payHelper = new PayHelper(midlet);
         gAbout=wrapTextWith(gHelp);
         // More than four wrapped lines overflow the three-row ticker area, so drawMenu scrolls
         // them. Wrapping gHelp also sets the paging counts until the next wrap.
         if(gAbout.length>4)
           gIsScroll=true;
         
         softKeyLeftAID=left;
         softKeyRightAID=right;
         
         loadGameId();
         loadPayData();
         forum= new  PribeNexClient(midlet,display,this,left,right,w,h,gAppGameId,gAppCode,"");
         
     }
     
    /**
     * Expected layout: a header line that is skipped, an item count, five lines per item, a menu
     * count, then two lines per menu entry. A missing resource or an unreadable count throws
     * inside the try, and the catch leaves the arrays null or partly filled.
     */
    public void loadPayData()
    {
         InputStream is = null;
         is = getClass().getResourceAsStream("/sms.txt");
             try {
                 // Discards the first line of the resource.
                 readLine(is);
                 int c = Integer.parseInt(readLine(is));
                 System.out.println("count "+c);
                 gPayInfo = new String[c][5];
                 for(int i=0; i<c; i++)
                 for(int j=0; j<5; j++) {
                     gPayInfo[i][j] = readLine(is);
                     System.out.println(gPayInfo[i][j]);
                 }
                 System.out.println("Đề nghị Mỹ game"); 
                 c = Integer.parseInt(readLine(is)); 
                 gFunction = new String[c][2];
                 for(int i=0; i<c; i++)
                    for(int j=0; j<2; j++) {
                        gFunction[i][j] = readLine(is);
                        System.out.println(gFunction[i][j]);
                    }

                 }catch(Exception e) {
                   e.printStackTrace();
                }
 
    }
    public void loadGameId()
    {
       // gServiceCode is text such as "030", and parseGameId turns it into the numeric id.
       gAppGameId=parseGameId(gServiceCode);
       System.out.println("GAME_ID: " + gAppGameId);
    }

    /**
     * When the first character is '0' (char 48), the rest is parsed: "030" gives "30", then 30.
     * Otherwise the whole string is parsed, so "127" gives 127. A lone "0" leaves an empty string,
     * and parseInt then throws NumberFormatException to the caller.
     */
    public int parseGameId(String aAppcode) {
        int tempID = 0;
        String number_str = "";
        char ch;
        char mm_channel;            
        mm_channel = aAppcode.charAt(0);
        if(mm_channel == 48)
           {
            for(int i = 1; i < aAppcode.length(); i++)
            {
                ch = aAppcode.charAt(i);
                number_str = number_str + ch;
            }
            tempID = Integer.parseInt(number_str);
            }else
        {
            tempID = Integer.parseInt(aAppcode);
        }    
        return tempID;
    }
    
         /**
          * Event 1 means a reply to an upload, rank or payment request. Element [0] of the reply
          * is a status and [1] text to show. Events 2 and 3 read the reply but change nothing.
          */
         public void notifyInfo(int event) {
         if(gameState==-1)
             return ;
         if(event==1)
         {
            // Polls the client, yielding the thread, until the status is no longer "-1" or five
            // seconds pass. On timeout it switches to the retry screen.
            long nowtime= System.currentTimeMillis();
            String []response=  forum.getServerRespone();
            // wait up to five seconds for the server answer
            while(true)
            {
                if(!response[0].equals("-1"))
                    break;
                response= forum.getServerRespone();
                 Thread.yield();
                if((System.currentTimeMillis()-nowtime)>5000)
                {
                    setState(STATE_EXIT_CHECK);
                    setMessage("Mạng đang bận, hãy thử lại sau!");
                   return; 
                }
            }
              // Checked before the status, so an upload shows the server text whether or not the
              // upload succeeded.
              if( gameState==STATE_UPLOAD)
              {
                  setMessage(response[1]);
                  return;
              }
            // Any status other than "0" shows the server text on the retry screen.
            if(!response[0].equals("0"))
            {
               setState(STATE_EXIT_CHECK);
               setMessage(response[1]);
               return;
            }
            if(gameState == STATE_PAY_WAIT)
            {
                // Only mode 2 completes here: the item's flag is stored as 1 and gIsPayConform is
                // set, so dismissing the message ends in onPayCompleted. Mode 1 falls through to
                // the plain message.
                if(gPayMode[gCurrPayMode] == 2)
                {
                    savePayConfirmed(gPayInfo[gSelectIndex][0]);
                    setState(STATE_MESSAGE);
                    setMessage(response[1]);
                    gIsPayConform = true; 
                    return;
                }
                
            }else if(gameState == STATE_RANK)
            {
                // The text is split into name/score pairs for drawPointList.
                gPointList= splitPoints(response[1]);  
                setState(STATE_RANK_LIST);
                return;
            }
            setState(STATE_MESSAGE);
              setMessage(response[1]);
         }else if(event == 2)
         {
             String response[] = forum.getServerRespone();
             if(response[0].equals("0"))
             {
             }else if( response[0].equals("-1")){
             }
         }else if( event == 3)
         {
             String response[]=  forum.getServerRespone();
            if(response[0].equals("0"))
            {
            }else if( response[0].equals("-1")){
            }
         }
     }

    
    /**
     * Reads the item's stored flag. 0, or an empty key, shows the cost screen and returns true. 1
     * lets checkPayItem finish the purchase at once. 2 returns false with no screen. An index
     * outside gPayInfo returns false before anything is read.
     */
    public boolean tryPayItem(int index)
    {
        
        gIsPayConform=false;
        if(index < 0 || index >= gPayInfo.length)
        {
          return false;
        }
        int state=0;
        if(gPayInfo[index][0].compareTo("")!=0){
          state=loadPayFlag(gPayInfo[index][0]); 
        }
       
       
        if(state==0)
        {
            setState(STATE_PAY_LIST);
            gSelectIndex = index;
            gCharge=wrapTextWith(gPayInfo[gSelectIndex][1]);
            System.out.println("show cost "+gSelectIndex );
            return true;
        }else{
            if(state==1)
                checkPayItem(index);
           return false;
        }  

    }

    
    /**
     * Each state fixes its soft-key labels. STATE_PAY_RESULT falls to the default with no labels,
     * so the waiting screen accepts no soft key until sendSms changes the state.
     */
    public void setState(int type) {  
        gameState = type;       
        switch(gameState) {
            case STATE_MESSAGE:
                setSoftKeyLeftAndRight(LABEL_OK, NO_LABEL);
                break;
            case STATE_EXIT_CHECK:
                setSoftKeyLeftAndRight(LABEL_RETRY,LABEL_BACK);
                break;
            case STATE_PAY_LIST: 
            case STATE_PAY_WAIT:
                setSoftKeyLeftAndRight(LABEL_OK, LABEL_BACK);
                break;
            case STATE_RANK:
                setSoftKeyLeftAndRight(NO_LABEL,LABEL_BACK);
                break;            
            case STATE_RANK_LIST:
                setSoftKeyLeftAndRight(LABEL_CHALLENGE,LABEL_BACK);
                break;
            case STATE_UPLOAD:
                // Default text for the upload screen. uploadPoints or the server reply in
                // notifyInfo overwrite it.
                setMessage("Không thể tải điểm lên!");
                setSoftKeyLeftAndRight(LABEL_CHALLENGE,LABEL_BACK);
                break;
            case STATE_MENU:
                setSoftKeyLeftAndRight(LABEL_DOWNLOAD, LABEL_BACK_TO_MENU);
                break;
            case STATE_EXIT_PROMPT:
                setSoftKeyLeftAndRight(LABEL_OK,LABEL_BACK);
                break;
            case STATE_AD_PROMPT:
                setSoftKeyLeftAndRight(LABEL_OK,LABEL_BACK);
                break;
            default:
                setSoftKeyLeftAndRight(NO_LABEL, NO_LABEL);
        		break;
        }   
    }
    
    public void setMessage(String msg) {
        // Wrapping also resets gTextLineCount and gbMorePage.
        gMessage = wrapTextWith(msg); 
    }
         
    /**
     * The repaint at the end queues another paint. As long as paint keeps calling this, the menu
     * ticker keeps moving.
     */
    public void drawScreen(Graphics g) {
         g.setFont(smallFont);
         drawBackground(g);
         switch(gameState) {
             
            case STATE_MENU:
                drawMenu(g);
                break;
            case STATE_EXIT_PROMPT:
                drawDownloadConfirm(g);
                break;
            case STATE_AD_PROMPT:
                drawExitConfirm(g);
                break;
            case STATE_PAY_LIST:
                drawCostLines(g);
                break;               
            case STATE_PAY_RESULT:
                drawMessage(g);
                break;
            case STATE_MESSAGE:
                drawMessage(g);
                break;
            case STATE_EXIT_CHECK:
                drawMessage(g);
                break;
            case STATE_PAY_WAIT:
                drawPayTypes(g);
                break;
            case STATE_RANK:
                drawMessage(g);
                break;
            case STATE_RANK_LIST:
                drawPointList(g);
                break;
            case STATE_UPLOAD:
                drawMessage(g);
                break;
        }
        
        drawSoftKeyLabels(g);
        repaint();
        
    }

    /**
     * Columns are a 30 px rank column plus two equal halves of the rest. With msgW 210 they start
     * at x 15, 45 and 135, and the name and score columns are 90 px wide. Entry pair i/2 goes on
     * row i/2+1 because the heading uses row 0, so the list needs an even length.
     */
    private void drawPointList(Graphics g)
    {
        int startx=msgX;
        int fontWidth1=30;
        int startx1=msgX+fontWidth1;
        int fontWidth2=(msgW-fontWidth1)/2;
        int startx2=msgX+fontWidth1+fontWidth2;
        g.setColor(0xffffff);
        g.drawString("Danh sách các điểm",w/2,msgY,Graphics.HCENTER|Graphics.TOP); 
         for(int i=0;i<gPointList.length;i+=2)
        {
           int starty=msgY+ rowH*(i/2+1);  
           String name=gPointList[i];
           String point=gPointList[i+1];

           g.setColor(0x0A2E57);      
           g.fillRect(startx,starty,fontWidth1-2,lineH);
           g.fillRect(startx1,starty,fontWidth2-2,lineH);
           g.fillRect(startx2,starty,fontWidth2-2,lineH);           
           g.setColor(0xffffff);
           g.drawString(i/2+1+"",startx,starty,Graphics.LEFT|Graphics.TOP); 
           g.drawString(name,startx1,starty,Graphics.LEFT|Graphics.TOP); 
           g.drawString(point,startx2,starty,Graphics.LEFT|Graphics.TOP); 
        } 
    }    
    
    /**
     * Strict comparisons, so points on the rectangle's edge do not count.
     */
    protected boolean hitTest(int rx, int ry, int x, int y, int w, int h){
        if((rx > x) && (rx < x + w) && (ry > y) && (ry < y + h)) {
            return true;
        }
        return false;
    }

    /**
     * Touch areas are fixed pixel boxes at the lower corners, 60x50 each, independent of w and h.
     */
    public void handlePointer(int x, int y) {
        if(hitTest(x, y, 0, 270, 60, 50)) {
        	handleKey(softKeyLeftAID);
        	return;
        }
        if( hitTest(x, y, 180, 270, 60, 50)) {
        	handleKey(softKeyRightAID);
        	return;
        }
    }    
     /**
      * '#' is 35, so digit codes (48 to 57) stay raw. That is why handlers test KEY_NUM2 beside
      * UP. Negative arrow codes and small codes become game actions, while soft-key codes pass
      * through unchanged.
      */
     public void handleKey(int i) {
         // plain key codes below '#' are turned into game actions
         if(i!=softKeyLeftAID&&i!=softKeyRightAID&&i<35){
             i= getGameAction(i);
         }
         
         switch(gameState) {
             case STATE_MESSAGE:
                 handlePayInfoKey(i);
                 break;
            case STATE_UPLOAD:             
                handleResultKey(i);
                break;
             case STATE_EXIT_CHECK: 
                 handleConfirmKey(i); 
                 break;
             case STATE_MENU:
                 handleMenuKey(i);
                 break;
             case STATE_EXIT_PROMPT:
                 handleDownloadKey(i);
                 break;
             case STATE_AD_PROMPT:
                 handleCloseKey(i);
                 break;
             case STATE_PAY_LIST  : 
                 handlePayKey(i); 
                 break;
             case STATE_PAY_WAIT:
                 handlePayTypeKey(i);
                 break;
             case STATE_RANK:
                 handleBackKey(i);
                 break;
             case STATE_RANK_LIST:
                 handleExitKey(i);
                 break;
   
         }
         repaint();
     }
     /**
      * On the upload screen, the left key opens the rank page and the right key ends the flow.
      */
     public void handleResultKey(int i) {
         if(i == softKeyLeftAID) {
             enterRankPage();
             return;
         }
         if(i == softKeyRightAID) {
             clearSelection();
             return;
          }          
     }
     /**
      * Up and down keep mMenuIndex from 0 to 2, matching the three rows drawMenu paints. The left
      * key opens the download page for that row's resource id from gFunction.
      */
     public void handleMenuKey(int i) {
          switch (i) {
              case Canvas.KEY_NUM2:
              case Canvas.UP:
                  if(mMenuIndex>0)
                      mMenuIndex --;
                  return;
              case Canvas.KEY_NUM8:
              case Canvas.DOWN:
                  if(mMenuIndex<2)
                      mMenuIndex ++;
                  return;                 
              default:
          }
          if(i == softKeyLeftAID) {
              openUrl("http://g.3g.qq.com/g/s?cid="+gCid+"&aid=g_downApp&downType=bySeries&resId="+gFunction[mMenuIndex][1]+"&chargeMethod=S&feeType=F&brand="+gBrand+"&series="+gDeviceModel);
              return;
          }
          if(i == softKeyRightAID) {
               clearSelection();
              return;
           }
          
      }

      /**
       * Confirming opens the download page, lets the subclass clean up through onExitGame, then
       * ends the MIDlet. The right key returns to the menu.
       */
      public void handleDownloadKey(int i) {
          if(i == softKeyLeftAID) {
               openUrl("http://g.3g.qq.com/g/s?cid="+gCid+"&aid=g_downApp&downType=bySeries&resId="+gFunction[mMenuIndex][1]
                   +"&chargeMethod=S&feeType=F&brand="+gBrand+"&series="+gDeviceModel);
               onExitGame();
               midlet.notifyDestroyed();
              return;
          }
          if(i == softKeyRightAID) {
              setState(STATE_MENU);
             return;
          } 
      }
      /**
       * Confirming opens gReturnUrl and ends the MIDlet the same way. Cancelling closes the
       * overlay.
       */
      public void handleCloseKey(int i) {
          if(i == softKeyLeftAID) {
               openUrl(gReturnUrl);
               onExitGame();
               midlet.notifyDestroyed();
              return;
          }
          if(i == softKeyRightAID) {
              clearSelection();
              return;
           } 
      }
      
     public void handleNoKey(int i) {  
       }
     public void handleIdleKey(int i) {   
       }
     /**
      * On the rank list, the right key closes and the left key opens the rank page.
      */
     public void handleExitKey(int i) { 
          if(i == softKeyRightAID) {
              clearSelection();
              return;
           }  
          if(i == softKeyLeftAID) {
              enterRankPage();
              return;
          }     
      }
      
      public void handleBackKey(int i) {
          if(i == softKeyRightAID) {
              clearSelection();
              return;
           }          
      }   
      
      /**
       * gameState becomes -1 before the callbacks, so a callback that calls setState leaves that
       * new state in place. The callbacks still see gSelectIndex, which is reset only after them.
       */
      public void clearSelection(){
  
          gameState=-1;
          gCharge= null;
          gMessage= null;
         if(gIsPayConform){
             onPayCompleted(gSelectIndex);           
         }else{
             onPayFailed(gSelectIndex);
         }
         gSelectIndex=-1;
      }
      
     /**
      * Clamps to the last full page. With 20 wrapped lines and 16 per page, gCurrentPos stops at
      * 4.
      */
     public void scrollPageDown() {
         if (gbMorePage)
         {
          gCurrentPos= gCurrentPos+giScrollStep;
             if (gCurrentPos >= (gTextLineCount - gPageLineCount))
             {
                 gCurrentPos= gTextLineCount - gPageLineCount;
             }
         }
          
     }
     
     public void scrollPageUp() {
         if (gbMorePage)
         {
            gCurrentPos=  gCurrentPos - giScrollStep;
              if (gCurrentPos <= 0)
              {
                gCurrentPos = 0;
              }
         }
          
     }    
      
      /**
       * On the cost screen, the left key sends the SMS at once when SMS is the only mode;
       * otherwise it opens the mode choice. The right key closes the overlay, and up and down
       * scroll the cost text.
       */
      public void handlePayKey(int i) {
          if(i == softKeyLeftAID) {
              if(gPayMode.length == 1) {       
                  if(gPayMode[0] == 1){
                      buildSmsPayload(Integer.toString(gAppCode), gServiceCode, 
                              gPayInfo[gSelectIndex][2], gPayInfo[gSelectIndex][3]);
                      setState(STATE_PAY_RESULT);
                      setMessage("xin vui lòng đợi gửi ...");
                      new SmsSender(payAddress, msgContent, this).start();  
                  }
              } else {
                  setState(STATE_PAY_WAIT);
              }
          } else if(i == softKeyRightAID) {
              if(gSelectIndex== -1 ){
                  onPayFailed(gSelectIndex);
                  
              }
              clearSelection();
          }  
          switch(i) {
              case Canvas.UP:
                  scrollPageUp();
                  break;
              case Canvas.DOWN:
                  scrollPageDown();
                  break;
          } 
      }
      
      /**
       * On the message screen, the left key stores flag 2 for the selected item before closing. A
       * later tryPayItem for that key then returns false without showing the cost.
       */
      public void handlePayInfoKey(int i) {
          if(i == softKeyLeftAID) {
              if(gSelectIndex != -1) {
                   savePayPending(gPayInfo[gSelectIndex][0]);
              }
              clearSelection();
              return;
          }
      }
      
      /**
       * On the retry screen, the left key resubmits with the mode currently chosen.
       */
      public void handleConfirmKey(int i) {
          if(i == softKeyLeftAID) {
              submitPay();
              
              return;
          }
          if(i == softKeyRightAID) {
              clearSelection();
              return;
           } 
      }
      
      // entries in the rank answer are separated by '|'
      private String []splitPoints(String point_info)
      {
       // Worked example: "ann|120|bob|95" gives ann, 120, bob, 95. A '|' followed by another
       // character ends the current token, and that character starts the next one. A '|' followed
       // by '#' ends the token and skips the characters after it.
       Vector vc=new Vector(0,1);
      Vector point_name=new Vector(0,1);
      int count=point_info.length();
      for(int i=0;i<count;i++)
         {
           vc.addElement ("" + point_info.charAt(i));
         }
        StringBuffer str=new  StringBuffer();
        String result;
        String temp;
        for(int i=0;i<vc.size();i++)
        {
        temp = (String)vc.elementAt(i);
           
            if(temp.compareTo("|") == 0)
               {
                   i++;
                   if( i < vc.size() )
                    {
                        result = (String)vc.elementAt(i);
                       if(result.compareTo("#") == 0)
                       {
                          i++;
                          point_name.addElement(str.toString());
                          
                          str.setLength(0);
                          continue;
                      }else{
                          point_name.addElement(str.toString());
                         str.setLength(0);
                          str.append(result);
                          continue;
                      }
                    }
     	        }
              str.append(temp);
         }
         
        // Keeps the last token, which has no trailing separator.
        if(str.length()!=0){
            point_name.addElement(str.toString());
            str.setLength(0);
        }
        String[] sName=new  String[point_name.size()];
         for(int i=0;i<sName.length;i++)
         {
             sName[i]=(String)point_name.elementAt(i);
         }
         return sName;
      }
      
     /**
      * '#' forces a line break, and consecutive '#' add empty lines: "ab##cd" gives ab, an empty
      * line, cd. After each character the line width is measured; once it reaches msgW the line is
      * closed. A following break character is first pulled onto it, so such punctuation never
      * starts a line.
      */
     private static String[] wrapTextWith(String text) {
         Vector characterV = new Vector(0, 1);
         Vector temp = new Vector(0, 1);
     
         int len = text.length();
         for (int i = 0; i < len; i++)
         characterV.addElement("" + text.charAt(i));
         
         int hCount = 0;
         String ts;
         StringBuffer line = new StringBuffer();
         for (int i = 0; i < characterV.size(); i++)
         {
             ts = (String) characterV.elementAt(i);
             if (ts.equals("#"))
             {
             hCount ++ ;
             if (line.toString().length() != 0 || hCount > 1)
             temp.addElement(line.toString());
             line.setLength(0);
          }
          else
          {
          hCount = 0 ;
          line.append(ts);
          }
          String l = line.toString();
          int sw = smallFont.stringWidth(l);
          if (sw >= msgW )
          { 
          if ((i + 1) < characterV.size())
          {
          ts = (String) characterV.elementAt(i + 1);
          if ( isBreakCharacter(ts) )  
          {
          i++;
          line.append(ts);
              }
          }
          temp.addElement(line.toString());
          line.setLength(0);
          }
         }
         if (line.length() != 0)
         {
           temp.addElement(line.toString());
           line.setLength(0);
           }  
         String[] textbox = new String[temp.size()];
         for (int i = 0; i < textbox.length; i++)
         {
             ts = (String) temp.elementAt(i);
             textbox[i] = ts;
             System.out.println(ts);
         }
        
         // Static side effect: the paging state now describes this text, whatever it is used for.
         gTextLineCount = textbox.length;
         gbMorePage = (gTextLineCount > gPageLineCount);

         return textbox;
         }
         
             /**
              * True for four single punctuation marks, one of them the ideographic full stop.
              * wrapTextWith uses it to keep them at the end of a line.
              */
             private static boolean isBreakCharacter(String data) {
                 if (data.compareTo(",") == 0)
                 {
                 return true;
                 }
                 else if (data.compareTo("。") == 0)
                 {
                 return true;
                 }
                 else if(data.compareTo("!")== 0)
                 {
                 return true;
                 }
                 else if(data.compareTo("?")== 0)
                 {
                 return true;
                 }
                 else
                 {
                 return false;
                 }
        }
     
      /**
       * Fills the screen with a 22 px checkerboard of two blues. w/22+1 columns and h/22+1 rows
       * cover any remainder; for example, w 240 gives 11 columns. It then draws a 22 px top bar
       * and a 26 px bottom bar, each with a light line and an inner band.
       */
      public void drawBackground(Graphics g) {
         int width = 44/2;  
          int rowl=w/width + 1;
          int col=h/width + 1;
          for(int i = 0; i < rowl; i++) {
              for(int j = 0; j < col; j++) {
                 if (i%2==1){            
                     if (j%2==1){
                         g.setColor(0x245B89);
                     }else{
                         g.setColor(0x275F8D);
                     }
                 }else{
                     if (j%2==1){
                         g.setColor(0x275F8D);
                     }else{
                         g.setColor(0x245B89);                        
                     }
                 }
                 g.fillRect(i * width, j * width, width, width);
              }
          }
                  g.setColor(0x011321);
                  g.fillRect(0, 0, w, 22);
                  g.fillRect(0, h-26, w, 26);
                  g.setColor(0x638FB6);
                  g.drawLine(0,1,w, 1);
                  g.drawLine(0,h-26+1,w, h-26+1);
                  g.setColor(0x20384B);
                    g.fillRect(0,2, w, 22 / 2 + 2);
                      g.fillRect(0, h-26+2, w, 26 / 2 + 2);
        }

      public void drawCostLines(Graphics g) {
    	  if(gCharge != null) {
              // The paging view is used only when the last wrapped text exceeds the page.
              // gTextLineCount - gPageLineCount is then at least 1, so the division below cannot
              // be by zero.
              if( gbMorePage)
              {
                  g.setColor(0x916A27);
                  g.fillRect(msgX+msgW+msgX/2, msgY, lineSize, msgH-5);
                  
                  // Percentage of scroll travel. gCurrentPos 2 of a 4-line range gives 50, so the
                  // thumb sits halfway down msgH-10.
                  int posScroll =  gCurrentPos*100/(gTextLineCount - gPageLineCount);
                  g.setColor(0x000000); 
                  g.fillRect(msgX+msgW+msgX/2-1, msgY+(msgH-10)*posScroll/100-1, lineSize+2, 7);
                  g.setColor(0xFFE29D);
                  g.fillRect(msgX+msgW+msgX/2, msgY+(msgH-10)*posScroll/100, lineSize, 5);

                    g.setColor(0xffffff); 
                  int count=0;
                  for(int j = gCurrentPos; j < gTextLineCount; j++) {
                      if((j-gCurrentPos) >= gPageLineCount) break;
                      g.drawString(gCharge[j], msgX/2, msgY+(count++) * rowH, Graphics.LEFT|Graphics.TOP);
                  }
                  return;
              }
              
              
              g.setColor(0xffffff);
              int len = gCharge.length;
              int containerHeight = len * rowH;
              if(len > 1) {
                  for(int i = 0; i < len; i++) {
                      // Minus binds tighter than the shift, so the block is centred vertically.
                      // With msgH 260, 3 lines and rowH 16, the offset is (260-48)/2 = 106.
                      int fy = msgY + (msgH - containerHeight >> 1) + i * rowH;
                      g.drawString(
         					gCharge[i], 
         					msgX,
                            fy,
                            Graphics.LEFT|Graphics.TOP);
                  }
              } else {
                  // A single line is centred on the screen middle, on its baseline.
                  g.drawString(
         					gCharge[0],
                            w >> 1, 
                            h >> 1, 
                            Graphics.HCENTER|Graphics.BASELINE);
              }
          }
    }
      /**
       * Painted for STATE_AD_PROMPT. Confirming there runs handleCloseKey.
       */
      public void drawExitConfirm(Graphics g){
        
          g.setColor(0);
          g.fillRect(0, 0, w, h);
         
          drawWrappedText(g,"Bạn có muốn truy cập vào trung tâm trò chơi QQ, và thoát khỏi trò chơi?",w/2,h/2-20,0xffffff);
      }

     /**
      * Painted for STATE_EXIT_PROMPT, whose keys go to handleDownloadKey.
      */
     public void drawDownloadConfirm(Graphics g) {
         g.setColor(0);
        g.fillRect(0, 0, w, h);
    
        drawWrappedText(g,"Bạn có muốn thoát khỏi trò chơi và  tải về các trò chơi khác?",w/2,h/2-20,0xffffff);
    }
      /**
       * Same centring as drawCostLines, without paging, so lines beyond msgH are still drawn.
       */
      public void drawMessage(Graphics g) {
          if(gMessage != null) {
              
              g.setColor(0xffffff);
              int len = gMessage.length;
              int containerHeight = len * rowH;
              if(len > 1) {
                  for(int i = 0; i < len; i++) {
                      int fy = msgY + (msgH - containerHeight >> 1) + i * rowH;
                      g.drawString(
              gMessage[i], 
              msgX,
                            fy,
                            Graphics.LEFT|Graphics.TOP);
                  }
              } else {
                  g.drawString(
              gMessage[0],
                            w >> 1, 
                            h >> 1, 
                            Graphics.HCENTER|Graphics.BASELINE);
              }
          }
    }
     
    /**
     * Labels sit 5 px in from the bottom corners, anchored at their bottom edge.
     */
    public void drawSoftKeyLabels(Graphics g) {
        g.setColor(0xffffff);
        if(mLeftIndex != NO_LABEL) {
            g.drawString(
                  mSoftKeyLabel[mLeftIndex], 
                  5,
                  h - 2, 
                  Graphics.LEFT|Graphics.BOTTOM);
        }
        if(mRightIndex != NO_LABEL) {
            g.drawString(
                  mSoftKeyLabel[mRightIndex],
                  w - 5, 
                  h - 2, 
                  Graphics.RIGHT|Graphics.BOTTOM);
        }
    }    

      public void drawPayTypes(Graphics g) {
          int itemW = 40;
          int itemSpace = 10;
          int length = gPayMode.length;
          // itemX is used as a vertical position. Each option takes 50 px, so with w 240 and two
          // modes the rows start at y 70 and 120.
          int x = (w - (itemW + itemSpace) * length) / 2 ;
          for(int i = 0; i < gPayMode.length; i++) {
        	  int itemX = x + (itemW + itemSpace) * i;

             int sw = smallFont.stringWidth(gPayModeName[i]); 
             // The selected option gets a filled box; the others get an underline under the
             // centred text.
             if(gCurrPayMode == i) {
                 g.setColor(0x387eb9);
                 int selX = (w - sw) >> 1;
                 g.fillRect(selX - 2, itemX - 2, sw + 4, rowH + 4);
             } else {
                 g.setColor(0x387eb9);
                 int lineX0 = (w - sw) >> 1;
                 int lineX1 = lineX0 + sw + 2;
                 g.drawLine(
                            lineX0 - 2, 
                            itemX + rowH + 2, 
                            lineX1, 
                            itemX + rowH + 2);
             }
             g.setColor(0xffffff);
             g.drawString(gPayModeName[i], 
                     (w >> 1), 
                     itemX,
                     Graphics.TOP|Graphics.HCENTER); 
          }
      }
   
      /**
       * Up and down move within gPayMode. The left key pays with the chosen mode, and the right
       * key returns to the cost screen.
       */
      public void handlePayTypeKey(int i) {
          switch(i) {
              case Canvas.KEY_NUM2:
              case Canvas.UP:
                  if(gCurrPayMode > 0) {
                      gCurrPayMode --;
                  }
                  return;
              case Canvas.DOWN:    
              case Canvas.KEY_NUM8:
                  if(gCurrPayMode < gPayMode.length - 1) {
                      gCurrPayMode ++;
                  }
                  return;
          }
          if(i == softKeyLeftAID) {
        	  submitPay();            
     			return;
     		}
          if(i == softKeyRightAID) {
             setState(STATE_PAY_LIST);              
              return;
          }
      }
      
       /**
        * Mode 1 builds the SMS and hands it to a new SmsSender thread while the screen shows the
        * wait message. Mode 2 sends an order string, gAppCode + gServiceCode + the item's extra
        * field (such as "127030" followed by that field), through the forum client; notifyInfo
        * handles the reply.
        */
       public void submitPay() {
          int mode = gPayMode[gCurrPayMode];
          if(mode == 1) {
              buildSmsPayload(Integer.toString(gAppCode), gServiceCode, 
                      gPayInfo[gSelectIndex][2], gPayInfo[gSelectIndex][3]);
              setState(STATE_PAY_RESULT);
              setMessage("xin vui lòng đợi gửi ...");
              new SmsSender(payAddress, msgContent, this).start();  
          }else if(mode == 2){
            
              qbOrder =  Integer.toString(gAppCode)+gServiceCode+gPayInfo[gSelectIndex][3];  
              forum.payByQb(qbOrder, gQbPayMoney, this);
          }
            
      }     

    public void sendSms() {
            try {            	
                System.out.println("send Msg----->");
                String address = "sms://" + payAddress;
                gIsUploadSuccess = false;
                if(mMsgConn != null) {
                    mMsgConn = null;
                }
                if(mMsgConn == null) {
                  mMsgConn = (MessageConnection)Connector.open(address);
                }
                TextMessage msg = (TextMessage)mMsgConn.newMessage
                (MessageConnection.TEXT_MESSAGE);
                msg.setPayloadText(msgContent);           
                mMsgConn.send(msg);
                
                mMsgConn.close();
                mMsgConn = null;
                gIsUploadSuccess = true;
                setState(STATE_MESSAGE);
                savePayConfirmed(gPayInfo[gSelectIndex][0]);
                setMessage("SMS được gửi thành công!");
            } catch(Exception ex) {
                gIsUploadSuccess = false;
                setState(STATE_EXIT_CHECK);
                setMessage("Gửi tin nhắn SMS không thành công!");
            } finally {
                if(mMsgConn != null) {
                    try {
                        mMsgConn.close();
                        mMsgConn = null;
                    } catch(IOException ex) {
                    }
                }
            }
    }        


    
    
    
    /**
     * Depends on PayHelper.getSmsType. Type 0 uses the smsPhone application property when present,
     * otherwise the helper's number, and builds a space-separated payload of codes. Type 1 asks
     * the helper for number and text by two parsed codes. A null answer shows the failure screen
     * and leaves payAddress and msgContent as they were.
     */
    public final void  buildSmsPayload(String aAppId,String aServiceCode,String aChargeCode,String aExtraStr)
    {
        int smstype=payHelper.getSmsType();
        if(smstype==0){
          String strsmsPhone = null;
                strsmsPhone = midlet.getAppProperty("smsPhone");
              if(strsmsPhone != null) {
                  payAddress = strsmsPhone;
              }else {
                  payAddress = payHelper.getSmsInfo(2)[1];
              }
              msgContent = payHelper.getSmsInfo(2)[0] +" "+
              aAppId +" "+
              aServiceCode +" "+
              "Z600" +" "+
              payHelper.getHeaderCode() +" "+
              payHelper.getUserCode() +" "+
              payHelper.getChannelCode() +" "+
              payHelper.getVersionCode() +" "+
              payHelper.getPlatformCode() +" "+
              aChargeCode +" "+
              aExtraStr +" "+
              "Z600";
        }else if (smstype== 1) {        
        // "127" from gAppCode parses to 127. The item's fifth field goes through the same
        // leading-'0' rule.
        int smscode= parseGameId(gPayInfo[gSelectIndex][4]);
        int smsindex=parseGameId(aAppId);
        String[] str =payHelper.getSmsByCode(smscode,smsindex);
        if ( str == null ) {
                setState(STATE_EXIT_CHECK);
                setMessage("Gửi tin nhắn SMS không thành công!");   
         return;
        }
    else {
              String strsmsPhone = null;  
              strsmsPhone = midlet.getAppProperty("smsPhone");
        if(strsmsPhone != null) {
                  payAddress = strsmsPhone;
              }else {
                  payAddress = str[1];
              }
        msgContent=str[0];
    } 
      }
    }    

     /**
      * Stores 1 as four big-endian bytes under the item key. An empty key stores nothing.
      */
     public static void savePayConfirmed(String fnc) {
  	  System.out.println("savePayMoney = "+fnc);

  	   if(!fnc.equals(""))
  	   {
  	       byte[]dif = new byte[4];
  	       int state= 1;
  	       {
  	           writeInt(dif,0, state);
  	           System.out.println("save----"+fnc+" = "+state);
  	           saveRecord(fnc, dif);
  	       }
  	   }

     }
     /**
      * Same as savePayConfirmed but stores 2.
      */
     public static void savePayPending(String fnc) {
    	  System.out.println("saveFunctionEnd = "+fnc);
    	   if(fnc.compareTo("")!=0)
    	   {
    	       byte[]dif = new byte[4];
    	       int state= 2;
    	       {
        	      writeInt(dif,0, state);
    	           System.out.println("save----"+fnc+" = "+state);
    	           saveRecord(fnc, dif);
    	       }
    	   }

 } 
     
     /**
      * Flag 1 finishes the purchase: it selects the item, marks it confirmed, rewrites the flag to
      * 2 and calls clearSelection, which calls onPayCompleted. Returns true for flags 1 and 2 and
      * false for 0 or an empty key.
      */
     public  boolean checkPayItem(int index) {
   	    boolean ret = false;
   	    String fnc = gPayInfo[index][0];
   	    if(fnc.compareTo("")!=0) {
	   	    int state = loadPayFlag(fnc);
	   	    System.out.println(" paystate = "+state);
	   	    if (state==1){
	   	    System.out.println("checkPayMoney = "+fnc);
	   	        gSelectIndex = index;
                gIsPayConform=true;
	   	        savePayPending(gPayInfo[gSelectIndex][0]);
                clearSelection();
	   	        ret = true;
	   	    }else if(state == 2){
	   	    	return true;
	   	    }
   	    }
   	    return ret;
     }     
     
     /**
      * Returns 0 when no record store exists for the key, so unknown items read as never paid.
      */
     public static int loadPayFlag(String fnc) {
   	    int  dif;
   	      byte[] bt= loadRecord(fnc);
   	    if(bt!=null){
   	       
   	        dif=readInt(bt,0);
     	        System.out.println("load----"+fnc+" = "+dif);
   	        return dif;
   	    }
   	    return 0;
     }
    
 	/**
 	 * Big-endian: 2 is written as 0,0,0,2. Returns the index just after the four bytes.
 	 */
 	public static int writeInt(byte[] b,int index, int v) {
       b[index++] = (byte) ((v>>24) & 0xFF);
       b[index++] = (byte) ((v>>16) & 0xFF);
       b[index++] = (byte) ((v>>8) & 0xFF);
       b[index++] = (byte) (v & 0xFF);

       return index;
 	}
 	/**
 	 * The masks stop sign extension, so a byte 0xFF adds 255 and not -1.
 	 */
 	public final static int readInt(byte[] in, int ff)
    {
        return  (0xFF & in[ff]) << 24
        |(0xFF & in[ff + 1]) << 16
        |(0xFF & in[ff + 2]) << 8
        | 0xFF & in[ff + 3];
    }           
     
     /**
      * Each key gets its own record store holding one record. An empty record is added first so
      * that record id 1, the first id a new store gives out, exists for setRecord.
      */
     public static  void saveRecord(String aKey, byte[] aValue) {
         RecordStore rs=null;
         try {
             rs = RecordStore.openRecordStore(aKey, true);
             if(rs.getNumRecords() < 1) {
                 rs.addRecord(null, 0, 0);
             }
             rs.setRecord(1, aValue, 0, aValue.length);
         } catch(RecordStoreException ex) {
         } finally {
             try {
                 rs.closeRecordStore();
             } catch (RecordStoreNotOpenException ex) {
             } catch (RecordStoreException ex) {
             }
         }
     }
     
     /**
      * Opened without creating, so a missing store throws a RecordStoreException that becomes
      * null.
      */
     public static byte[] loadRecord(String aKey) {
         RecordStore rs = null;
         byte[] result = null;
         try {
             rs = RecordStore.openRecordStore(aKey, false);
             if( rs == null ) return null;
             if( rs.getNumRecords() < 1 ) return null;
             result = rs.getRecord(1);
         } catch(RecordStoreException ex) {
             result = null;
         } finally {
             try {
                 if( rs != null) {rs.closeRecordStore();}
             } catch (RecordStoreNotOpenException ex) {
             } catch (RecordStoreException ex) {
             }
         }
         return result;
}
     
     /**
      * Shows the upload screen first. Scores of zero or less only replace its message; others go
      * to the server, whose reply notifyInfo shows.
      */
     public void  uploadPointsText(String points)
     {
         setState(STATE_UPLOAD);       
         if(Integer.parseInt(points)<=0)
         {
             setMessage("Điểm nhỏ hơn 1, không thể tải lên");
             return ;
         }
         forum.uploadUserData(Integer.parseInt(points),"",0,0,"","","",this);
     }
     public void  uploadPoints(int points)
     {
         setState(STATE_UPLOAD);       
         if(points<=0)
         {
             setMessage("Điểm nhỏ hơn 1, không thể tải lên");
             return ;
         }
         forum.uploadUserData(points,"",0,0,"","","",this);
     }     
          public void  enterRankPage()
          {
            forum.enterPage(10);
          }
          
          /**
           * The message is set before setState, so it shows while the rank request is pending. The
           * reply reaches notifyInfo's STATE_RANK branch.
           */
          public void requestRankData()
          {
             
                  setMessage("đang upload điểm, xin vui lòng đợi ...");
                  setState(STATE_RANK);
                  forum.getRankData(3, this);
          }
         /**
          * Opens the three-entry menu of other games.
          */
         public void showPayPrompt() {
        	 setState(STATE_MENU);
         }
         
         /**
          * Draws three entries from y 30, the selected one on a filled box and the others
          * underlined. Below them is the help text, scrolled or static as gIsScroll decides.
          */
         private void drawMenu(Graphics g) {
     		g.setColor(0xffffff);
     		
     		int startY = 30;
     		for(int f=0; f<3; f++) {
     			if(mMenuIndex == f) {     				
       				g.setColor(0x387eb9);
       				int x0 = (w >> 1) - (smallFont.stringWidth(gFunction[f][0]) >> 1);
       				int x1 = (w >> 1) + (smallFont.stringWidth(gFunction[f][0]) >> 1);
       				g.fillRect(x0, startY + rowH * f, smallFont.stringWidth(gFunction[f][0]), rowH);     				
     				g.setColor(0xffffff);
                    g.drawString(gFunction[f][0], (w >> 1), startY + rowH * f, Graphics.TOP|Graphics.HCENTER);
     			} else {
                    g.setColor(0xc1e1fd);
                    g.drawString(gFunction[f][0], (w >> 1), startY + rowH * f, Graphics.TOP|Graphics.HCENTER); 
     				
                    int x0 =(w >> 1) - (smallFont.stringWidth(gFunction[f][0]) >> 1);
       				int x1 = (w >> 1) + (smallFont.stringWidth(gFunction[f][0]) >> 1);
    				g.setColor(0x387eb9);
                  	g.drawLine(x0,  startY + rowH * f+ lineH, x1,  startY + rowH * f+lineH);
     			}    			
     		}      		

     		startY = startY + (lineH << 2);
     		g.setColor(0x86B9E6);
     		if( gIsScroll ) {
                // The clip keeps the ticker inside three rows, and the full clip is restored so
                // the soft-key labels still draw. With 6 lines and rowH 16, mScrollPosition wraps
                // from -96 back to 48.
                g.setClip(0, startY, w, rowH * 3);
                mScrollPosition -= 1;
                if(mScrollPosition <= -(gAbout.length * rowH)) {
                    mScrollPosition = rowH * 3;
                }             
                for(int j = 0; j < gAbout.length; j++) {
                	g.drawString(gAbout[j], msgX, startY + rowH * j + mScrollPosition, Graphics.LEFT|Graphics.TOP);
                }
                g.setClip(0, 0, w, h);
     		} else {
		        for(int j = 0; j < gAbout.length; j++) {
		        	g.drawString(gAbout[j], msgX, startY + rowH * j, Graphics.LEFT|Graphics.TOP);
		        }
     		}
         } 
     	
    	public void setSoftKeyLeftAndRight( int leftLabel, int rightLabel ) {

    		this.mLeftIndex  = leftLabel;
    		this.mRightIndex = rightLabel;
    	}
    	
    	public void openAd() {
    		openUrl(gReturnUrl);
    	}
    	/**
    	 * platformRequest passes the URL to the device. A ConnectionNotFoundException is only
    	 * printed.
    	 */
    	public void openUrl(String url)
    	{
            try{
            midlet.platformRequest(url);
            Thread.yield();
            }catch(ConnectionNotFoundException e)
            {
                e.printStackTrace();
            }
    	}
    	
        /**
         * The code passed is gSelectIndex at the time of the call, and may be -1.
         */
        public abstract void onPayCompleted(int code);
        public abstract void onPayFailed(int code);
        public abstract void onExitGame();
        
    /**
     * Reads bytes up to '\n' or end of stream, drops '\r', and decodes as UTF-8 through readUtf.
     * It returns "" for an empty line, null when the stream ended with nothing read, and "x" if
     * reading throws.
     */
    public static String readLine(InputStream input) {
    int c;
    try {
    ByteArrayOutputStream bOut = new ByteArrayOutputStream();
    while((c = input.read()) != -1 && c != '\n') {
    if(c == '\r')  continue;
    bOut.write(c);
    }
    bOut.close();
    byte[] bArr = bOut.toByteArray();
    if(bArr.length > 0) {
    return readUtf(bArr);
    } else if(c != -1) {
    return "";
    } else {
    return null;
    }
    } catch(Exception ex) {
    return "x";
    }
    }
     
     /**
      * Prepends the two-byte length that DataInputStream.readUTF expects, then decodes. Malformed
      * input returns null.
      */
     public static String readUtf(final byte b[]) {
        if(b == null ) return null;
        try {
        int bLen = b.length;
        byte[] bArr = new byte[bLen + 2];
        bArr[0] = (byte)(bLen>>>8);
        bArr[1] = (byte)(bLen>>>0);
        System.arraycopy(b, 0, bArr, 2, bLen);
        ByteArrayInputStream bin = new ByteArrayInputStream(bArr);
        DataInputStream d = new DataInputStream(bin);
        return d.readUTF();
        } catch(Exception ex) {
        return null;
        }
    }
    
    /**
     * Grows a substring until it is wider than w-10, then draws it and starts a new line
     * fontHeight+4 lower. Anchor 33 is HCENTER|BOTTOM, so y is each line's bottom edge.
     */
    public void drawWrappedText(Graphics g, String text, int x, int y, int color) {
        Font font = g.getFont();
        int fontHeight = g.getFont().getHeight();
        int displayWidth = w - 10;
        int end = text.length();
        int start = 0;
        int offset = y;
        g.setColor(color);
        for (int i = 1; i < end; i++) {
            if (font.stringWidth(text.substring(start, i)) > displayWidth) {
                g.drawString(text.substring(start, i), x, offset, 33);
                offset += fontHeight + 4;
                start = i;
            }
        }
        g.drawString(text.substring(start), x, offset, 33);
    }
  
    
}
