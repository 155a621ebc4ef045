/*
 * Loads one animation from a pair of resources, a binary ".ch" description and a ".png" sheet, and
 * draws its steps. The constructor reads the description into four tables: regions (sheet
 * rectangles), boxes and frameParts (indexed together by part id), and sequences (a part id and a
 * duration per step). Each draw or query method takes an action id and a step index, looks up that
 * step's part id in sequences, and uses it to fetch the box or the sprite list. Callers advance
 * steps with nextIndex and getFrameDuration, since no method here changes sequenceId or stepIndex.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class ActionAnimation {

  /**
   * Drawing position kept for callers; the draw methods here take their own x and y instead.
   */
  int x=0;//where a caller draws it

  int y=0;

  /**
   * Starts at 0 and, in this class, is read only by the constructor to pick the first duration.
   */
  int sequenceId=0;//动作序列的当前索引

  int stepIndex=0;//动作帧的当前索引

  /**
   * Set once in the constructor to the duration of step 0 of sequence 0; stays 0 if loading fails
   * before that.
   */
  int frameDuration=0;

  int grade=0;//the grade a caller shows with it

  PngLoader loader = new PngLoader();
  
  /**
   * Per-region images for drawSpritesFromFrames, indexed like regions; nothing in this class fills
   * it, so a caller must assign it before that method is used.
   */
  public Image[] frames;
  
  public Image sheet = null;//动画合集

  /**
   * One int[n][7] sprite list per frame part; element i pairs with element i of boxes because
   * loadData appends both in the same loop pass.
   */
  Vector frameParts = new Vector(0, 1); //动作帧构成（相当于关键帧）

  /**
   * One int[8] per frame part: a bounding rectangle as start x, start y, end x, end y in [0..3],
   * and a collision rectangle in the same form in [4..7], relative to the draw point.
   */
  Vector boxes = new Vector(0, 1); //盒子容器

  /**
   * One int[steps][2] per action: [0] is the frame part id and [1] the step duration.
   */
  Vector sequences = new Vector(0, 1); //动作序列

  /**
   * Each row is {height, width, source x, source y} of a rectangle on sheet, in the order
   * drawRegion reads them.
   */
  int[][] regions = null;//动画合集的所有分割出来的位图

  int[][] extraRegions = null;

  /**
   * Any failure, such as an absent resource or short data, is only printed, so the object can be
   * left with partly filled tables and frameDuration 0.
   */
  ActionAnimation(String animation) {
    DataInputStream dis = null;
    try {
      System.out.println("/action/"+animation+".ch");
      dis = new DataInputStream(getClass().getResourceAsStream("/action/"+animation+".ch"));
      sheet=Image.createImage("/action/"+animation+".png");
      loadData(dis);
      frameDuration=getFrameDuration(sequenceId, stepIndex);
      System.out.println("加载动画序列："+animation);
    } catch (Exception ex) {
      System.out.println("Action():"+ex+" id = "+animation);
    } finally {
      try {
        dis.close();
      } catch (Exception ex) {
      }
    }
  }

  /***********************************************************************
   * 载入数据
   * @param dis
   * @throws IOException
   **********************************************************************/

  private void loadData(DataInputStream dis) throws IOException {




    // Every field in the file is a 4-byte word, and readShort decodes only its last two bytes;
    // skipped words are read into bs and overwritten by the next read.
    byte[] bs = new byte[4];
    // The first word is skipped; the region count comes from the second.
    dis.read(bs);//0  Region
    dis.read(bs);//0  Region
    int region_numbers = readShort(bs);
    regions = new int[region_numbers][4];
    for (int i = 0; i < region_numbers; i++) {
      // Each region takes six words: one skipped before and one after its four values.
      dis.read(bs);//0  Region_
      for (int j = 0; j < 4; j++) {
        dis.read(bs);//0  Height Width X Y
        regions[i][j] = readShort(bs);
      }
      dis.read(bs);//0  Region_
    }




    dis.read(bs);//0  FrameParts
    int frame_numbers = readShort(bs);
    for (int i = 0; i < frame_numbers; i++) {
      // Each frame part begins with eight words, one per box value in order; see boxes for their
      // layout.
      int[] box = new int[8]; //盒子数据依次为..4*4
      dis.read(bs);//0  FramePart_
      box[0] = readShort(bs); //盒子范围的X矢量起始点
      dis.read(bs);//1  BOXX
      box[1] = readShort(bs);//盒子范围的Y矢量起始点
      dis.read(bs);//0  BOXY
      box[2] = readShort(bs);//盒子范围的X矢量终止点
      dis.read(bs);//6  BOXW
      box[3] = readShort(bs);//盒子范围的Y矢量终止点
      dis.read(bs);//0  BOXH
      box[4] = readShort(bs);//碰撞盒子范围的X矢量起始点
      dis.read(bs);//5  CBOXX
      box[5] = readShort(bs);//碰撞盒子范围的Y矢量起始点
      dis.read(bs);//12 CBOXY
      box[6] = readShort(bs);//碰撞盒子范围的X矢量终止点
      dis.read(bs);//16 CBOXW
      box[7] = readShort(bs);//碰撞盒子范围的Y矢量终止点

      boxes.addElement(box);

      dis.read(bs);//0  Sprites
      // The next word gives the sprite count; each sprite then takes nine words, seven kept in
      // part[n][0..6] and two skipped.
      int[][] part = new int[readShort(bs)][7];//碎片

      for (int n = 0; n < part.length; n++) {

        dis.read(bs);//0 Sprite_
        // As the draw methods use them, [2] and [5] are x and y offsets, [6] is a row of regions,
        // and [0], [1], [3], [4] are flags compared with 1 and -1 to pick the transform.
        part[n][0] = readShort(bs); //原地翻转参数
        dis.read(bs);//0 FX
        part[n][1] = readShort(bs);//横向翻转参数，盒子内部的翻转
        dis.read(bs);//0 FY
        part[n][2] = readShort(bs);//原地翻转后在盒子中的X矢量的偏移量
        dis.read(bs);//1 OFFSETX
        part[n][3] = readShort(bs);//翻转参数
        dis.read(bs);//8 OFFSETY
        part[n][4] = readShort(bs);//翻转参数
        dis.read(bs);//0 FLIPX
        part[n][5] = readShort(bs);//在盒子中的Y矢量的偏移量
        dis.read(bs);//0 FLIPY
        part[n][6] = readShort(bs);//渲染区

        dis.read(bs);//0 SPRITEINDEX
        dis.read(bs);//0 Sprite_
      }
      frameParts.addElement(part);
    }

//Model的字组描述

    dis.read(bs);//0 Actions
    int action_numbers = readShort(bs);
    for (int actionID = 0; actionID < action_numbers; actionID++) {
      dis.read(bs);//0 Action_
      // Each action starts with a word giving its step count; each step then takes four words:
      // part id, duration and two skipped.
      int[][] action = new int[readShort(bs)][2];
      for (int i = 0; i < action.length; i++) {
        dis.read(bs);//0 Frame
        action[i][0] = readShort(bs); //动作字组
        dis.read(bs);//0 Frame_
        action[i][1] = readShort(bs);
        dis.read(bs);//0 FRAMEINDEX
        dis.read(bs);//1 FRAMEDURATION
      }
      sequences.addElement(action);
    }

  }

  /***********************************************************************
   * 绘制盒子
   * @param g
   * @param actionId
   * @param frameId
   * @param x
   * @param y
   **********************************************************************/
  public void drawBoxes(Graphics g, int actionId, int frameId, int x, int y) {
    // Draws the bounding rectangle in green and the collision rectangle in red, width and height
    // being end minus start; box {2,4,12,20} at x=100, y=100 gives a 10 by 16 outline at
    // (102,104).
    int partID = ( (int[][]) sequences.elementAt(actionId)) [frameId][0];//partID ---动作字组框
    int[] box = new int[8]; //盒子数据依次为..4*4
    box = (int[]) boxes.elementAt(partID);
    g.setColor(0x00ff00);
    g.drawRect(x + box[0], y + box[1], box[2] - box[0], box[3] - box[1]);
    g.setColor(0xff0000);
    g.drawRect(x + box[4], y + box[5], box[6] - box[4], box[7] - box[5]);
  }

  /**
   * Returns the array stored in boxes, not a copy, so writing into it changes later draws and
   * lookups.
   */
  public int[] getBox(int actionId, int frameId){
      int partID = ( (int[][]) sequences.elementAt(actionId)) [frameId][0];//partID ---动作字组框
      int[] box = new int[8]; //盒子数据依次为..4*4
      box = (int[]) boxes.elementAt(partID);
      return box;
  }

  /***********************************************************************
   * 绘制精灵
   * @param g
   * @param actionId
   * @param order
   * @param x
   * @param y
   **********************************************************************/
  public void drawSpritesFromSheet(Graphics g, int actionId, int order, int x, int y) {
    int i;
    int offsetX, offsetY;

    int width = sheet.getWidth();//动画合集的宽度
    try {
      int partID = ( (int[][]) sequences.elementAt(actionId)) [order][0];
//      FramePart -----一个动作的碎片
      int[][] part = (int[][]) frameParts.elementAt(partID); //碎片动作的矩阵，partID 可与用来表示动作

      // Each sprite lands at (x + [2], y + [5]) and uses region [6]; the flag tests run in order
      // and the first match wins, so [3] == -1 selects ROT270 before [0] == -1 could select
      // MIRROR.
      for (i = 0; i < part.length; i++) {
        offsetX = x + part[i][2];
        offsetY = y + part[i][5];

        int a = part[i][6];

        int flip=0;

        int drawX=regions[a][2];

        Image drawImage;

        drawImage=sheet;

        // Some branches move the destination back by the region's width or height so the turned
        // sprite extends back from the offset point; with x=100, [2]=10 and a 20-wide region, the
        // ROT180 branch draws from x=90. Anchor 0x14 equals Graphics.TOP | Graphics.LEFT.
        if (part[i][0] == -1 && part[i][4] == -1) {

          g.drawRegion(drawImage, drawX, regions[a][3], regions[a][1], regions[a][0], Sprite.TRANS_ROT180, offsetX - regions[a][1], offsetY - regions[a][0], 0x00000014);

        } else if (part[i][1] == -1 && part[i][3] == -1) {

          g.drawRegion(drawImage, drawX, regions[a][3], regions[a][1], regions[a][0], Sprite.TRANS_MIRROR_ROT90, offsetX - regions[a][0], offsetY - regions[a][1], 0x00000014);

        } else if (part[i][1] == -1 && part[i][3] == 1) {

          g.drawRegion(drawImage, drawX, regions[a][3], regions[a][1], regions[a][0], Sprite.TRANS_ROT90, offsetX - regions[a][0], offsetY, 0x00000014);

        } else if (part[i][3] == -1) {

          g.drawRegion(drawImage, drawX, regions[a][3], regions[a][1], regions[a][0], Sprite.TRANS_ROT270, offsetX, offsetY - regions[a][1], 0x00000014);

        } else if (part[i][0] == -1) {

          g.drawRegion(drawImage, drawX, regions[a][3], regions[a][1], regions[a][0], Sprite.TRANS_MIRROR, offsetX - regions[a][1], offsetY, 0x00000014);

        } else if (part[i][4] == -1) {

          g.drawRegion(drawImage, drawX, regions[a][3], regions[a][1], regions[a][0], Sprite.TRANS_MIRROR_ROT180, offsetX, offsetY - regions[a][0], 0x00000014);

        } else if (part[i][0] == 1 && part[i][4] == 1) {

          // Both flags 1 draw untransformed, since flip stays 0, the value of Sprite.TRANS_NONE.
          g.drawRegion(drawImage, drawX, regions[a][3], regions[a][1], regions[a][0], flip, offsetX, offsetY, 0x00000014);

        } else if (part[i][1] == 1 && part[i][3] == 1) {

          g.drawRegion(drawImage, drawX, regions[a][3], regions[a][1], regions[a][0], Sprite.TRANS_MIRROR_ROT270, offsetX, offsetY, 0x00000014);

        } else {
          // Flag combinations matching no branch draw nothing and only print the flag values.
          System.out.print("Sprite_："+i+"  ");

          System.out.print("翻转数据0："+part[i][0]+"  ");

          System.out.print("翻转数据1："+part[i][1]+"  ");

          System.out.print("翻转数据3："+part[i][3]+"  ");

          System.out.print("翻转数据4："+part[i][4]+"  ");

          System.out.println("------------------");

        }

      }
    }catch(Exception e){
            // An index error, such as an unknown action, step or region, ends the whole draw and
            // is printed, so sprites drawn before it stay on screen.
            System.out.println("draw action error!/"+actionId+"/"+order+e);
    }


  }

  /***********************************************************************
   * 绘制精灵
   * @param g
   * @param actionId
   * @param order
   * @param x
   * @param y
   **********************************************************************/
  public void drawSpritesFromFrames(Graphics g, int actionId, int order, int x, int y) {
    int i;
    int offsetX, offsetY;
    try {
      int partID = ( (int[][]) sequences.elementAt(actionId)) [order][0];
//      FramePart -----一个动作的碎片
      int[][] part = (int[][]) frameParts.elementAt(partID); //碎片动作的矩阵，partID 可与用来表示动作

      // Same flag order as drawSpritesFromSheet, but each sprite draws the whole frames[a] image
      // at the offset point with no back shift; if frames lacks that image the exception is caught
      // and printed.
      for (i = 0; i < part.length; i++) {
        offsetX = x + part[i][2];
        offsetY = y + part[i][5];

        int a = part[i][6];

        int flip=0;

        int drawX=regions[a][2];

        if (part[i][0] == -1 && part[i][4] == -1) {

          g.drawRegion(frames[a], 0, 0, frames[a].getWidth(), frames[a].getHeight(), Sprite.TRANS_ROT180, offsetX, offsetY, 0x00000014);

        } else if (part[i][1] == -1 && part[i][3] == -1) {

          g.drawRegion(frames[a], 0, 0, frames[a].getWidth(), frames[a].getHeight(), Sprite.TRANS_MIRROR_ROT90, offsetX, offsetY, 0x00000014);

        } else if (part[i][1] == -1 && part[i][3] == 1) {

          g.drawRegion(frames[a], 0, 0, frames[a].getWidth(), frames[a].getHeight(), Sprite.TRANS_ROT90, offsetX, offsetY, 0x00000014);

        } else if (part[i][3] == -1) {

          g.drawRegion(frames[a], 0, 0, frames[a].getWidth(), frames[a].getHeight(), Sprite.TRANS_ROT270, offsetX, offsetY, 0x00000014);

        } else if (part[i][0] == -1) {

          g.drawRegion(frames[a], 0, 0, frames[a].getWidth(), frames[a].getHeight(), Sprite.TRANS_MIRROR, offsetX, offsetY, 0x00000014);

        } else if (part[i][4] == -1) {

          g.drawRegion(frames[a], 0, 0, frames[a].getWidth(), frames[a].getHeight(), Sprite.TRANS_MIRROR_ROT180, offsetX, offsetY, 0x00000014);

        } else if (part[i][0] == 1 && part[i][4] == 1) {

          g.drawRegion(frames[a], 0, 0, frames[a].getWidth(), frames[a].getHeight(), flip, offsetX, offsetY, 0x00000014);

        } else if (part[i][1] == 1 && part[i][3] == 1) {

          g.drawRegion(frames[a], 0, 0, frames[a].getWidth(), frames[a].getHeight(), Sprite.TRANS_MIRROR_ROT270, offsetX, offsetY, 0x00000014);

        } else {
          System.out.print("Sprite_："+i+"  ");

          System.out.print("翻转数据0："+part[i][0]+"  ");

          System.out.print("翻转数据1："+part[i][1]+"  ");

          System.out.print("翻转数据3："+part[i][3]+"  ");

          System.out.print("翻转数据4："+part[i][4]+"  ");

          System.out.println("------------------");

        }

      }
    }catch(Exception e){
            System.out.println("draw action error!/"+actionId+"/"+order+e);
    }


  }


  /***********************************************************************
   * 获得每个动作中的部件次数
   * @param actionId
   * @return
   **********************************************************************/
  public int getPartCount(int actionId) {
    // Counts the steps of the action, not the sprites in a step.
    return ( (int[][]) sequences.elementAt(actionId)).length;
  }

  /***********************************************************************
   * 获得帧的总的持续时间
   * @param actionId
   * @param frameId
   * @return
   **********************************************************************/
  public int getFrameDuration(int actionId, int frameId) {
    return ( (int[][]) sequences.elementAt(actionId)) [frameId][1];
  }

  /***********************************************************************
   * 获得动画的下一帧的索引
   * @param actionId
   * @param frameId
   * @return
   **********************************************************************/
  public int nextIndex(int actionId, int frameId) {

    // Wraps to 0 after the last step: with 3 steps, 1 gives 2 and 2 gives 0.
    if ( (frameId + 1) < getPartCount(actionId)) {
      frameId++;
    } else {
      frameId = 0;
    }

    return frameId;
  }

  /***********************************************************************
   * 读取数据
   * @param data
   * @return
   **********************************************************************/
  private int readShort(byte[] data) {
    // Bytes 2 and 3 as a signed 16-bit value: data[2] is sign-extended and the low byte masked, so
    // {0,0,0xFF,0xFF} gives -1 and {0,0,0x01,0x2C} gives 300.
    return ( (data[2] << 8) | (data[3] & 0xff));
  }

}
