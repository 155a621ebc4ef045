/*
 * Holds the forum client's shared static state: the session table, screen size, soft key codes,
 * the canvas and game screen, the game's ids and the colour palette, plus two drawing helpers.
 * Other classes read and write these fields directly. The PribeNexClient constructor fills the
 * screen, key and display fields before any page is laid out. fillGradient blends each colour
 * channel from the first to the last entry of an array, and drawLayer uses it for the title band.
 */
package PribeNex;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * What the forum client shares: the session, the screen, the game's ids and the colours.
 */
final class GlobalState {
    static Hashtable session = new Hashtable();
    static int screenWidth;
    static int screenHeight;
    static int leftSoftKey = -6;
    static int rightSoftKey = -7;
    static Canvas canvas;
    static Displayable gameScreen;
    static Display display;
    static String gameKey = "";
    static int gameId;
    static int cpId;
    static boolean forumActive;
    static String cachedAccount;
    static String cachedToken;

    static int bgColor = 0x0B2A45;
    static int barTextColor = 0xFFFFFF;
    static int progressBorderColor = 0x8CC4F0;
    static int statusTextColor = 0xFFE29D;
    static int menuBgColor = 0x0A2E57;
    static int menuBorderColor = 0x387EB9;
    static int menuTextColor = 0xC1E1FD;
    static int menuSelectedTextColor = 0xFFFFFF;
    static int[] progressFill = { 0x3D8FD6, 0x1B5A93 };
    static int[] titleFill = { 0x245B89, 0x0B2A45 };
    static int[] selectionFill = { 0x4FA3E8, 0x245B89 };
    static int[] cornerColors = { 0x000000, 0x11324F };
    static int[] barLineColors = { 0x638FB6, 0x3A6A94, 0x20384B };

    /** Layer 0 is the title band at the top, layer 2 the frame above the soft key bar. */
    static void drawLayer(Graphics g, int layer) {
        if (layer == 0) {
            // The band is the small font's height plus four pixels, one title line with a little
            // padding.
            fillGradient(g, 0, 0, screenWidth, Util.font.getHeight() + 4, titleFill);
        } else if (layer == 2) {
            g.setColor(menuBorderColor);
            // The line sits font height plus seven pixels above the bottom edge, which is where
            // the soft key bar starts.
            g.drawLine(0, screenHeight - Util.font.getHeight() - 7, screenWidth, screenHeight - Util.font.getHeight() - 7);
        }
    }

    /** Fills the box top to bottom from the first colour to the last. */
    static void fillGradient(Graphics g, int x, int y, int w, int h, int[] colors) {
        int from = colors[0];
        int to = colors[colors.length - 1];
        // With h of zero the loop never runs, so nothing divides by zero.
        for (int i = 0; i < h; i++) {
            // Row i weighs the first colour by (h - i) and the last by i, then divides by h. With
            // h = 10 at row 5, each channel is the mean of the two colours. Any middle entries of
            // a longer array are not used.
            int r = ((from >> 16 & 0xFF) * (h - i) + (to >> 16 & 0xFF) * i) / h;
            int gr = ((from >> 8 & 0xFF) * (h - i) + (to >> 8 & 0xFF) * i) / h;
            int b = ((from & 0xFF) * (h - i) + (to & 0xFF) * i) / h;
            g.setColor(r, gr, b);
            g.drawLine(x, y + i, x + w - 1, y + i);
        }
    }
}
