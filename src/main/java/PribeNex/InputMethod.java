/*
 * Turns keypad presses on the canvas into edits of a FormTextField without a native text box. A
 * digit key appends its digit for a numeric field or in mode 0. In mode 1, pressing the same key
 * again within a second while the method is active cycles the last letter through LETTERS.
 * Otherwise a new letter is appended. An unhandled key deactivates the method and returns false,
 * so the caller can treat it as a command.
 */
package PribeNex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

/**
 * Key entry on the canvas: digits for a numeric field; for text, multi-tap letters (mode 1) or
 * digits (mode 0), '#' switching between them. '*' or LEFT deletes; any other key ends the edit.
 */
final class InputMethod {
    /**
     * Entry k lists key k's characters in tap order, ending with the digit itself. Key 2 gives a,
     * b, c, 2, then a again.
     */
    private static final String[] LETTERS = { " 0", ".1", "abc2", "def3", "ghi4", "jkl5", "mno6",
            "pqrs7", "tuv8", "wxyz9" };
    private final int constraints;
    private final int max;
    int mode = 1;
    private boolean active;
    private int lastKey = -1;
    private int tap;
    private long lastTime;

    InputMethod(int constraints, int max) {
        this.constraints = constraints;
        this.max = max;
    }

    boolean handleKey(int key, int gameAction, FormTextField field) {
        String text = field.text;
        if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
            long now = System.currentTimeMillis();
            if (constraints == TextField.NUMERIC || mode == 0) {
                if (text.length() < max) {
                    // The cast works because KEY_NUM0 to KEY_NUM9 equal the character codes of '0'
                    // to '9'.
                    field.setText(text + (char) key);
                }
                lastKey = -1;
            } else if (key == lastKey && active && now - lastTime < 1000 && text.length() > 0) {
                String letters = LETTERS[key - Canvas.KEY_NUM0];
                tap = (tap + 1) % letters.length();
                field.setText(text.substring(0, text.length() - 1) + letters.charAt(tap));
            } else if (text.length() < max) {
                tap = 0;
                field.setText(text + LETTERS[key - Canvas.KEY_NUM0].charAt(0));
                lastKey = key;
            }
            lastTime = now;
            active = true;
            return true;
        }
        if (key == Canvas.KEY_POUND && constraints != TextField.NUMERIC) {
            mode = 1 - mode;
            lastKey = -1;
            return true;
        }
        // LEFT deletes only when it is not also the left soft key, which stays available as a
        // command.
        if (key == Canvas.KEY_STAR || (gameAction == Canvas.LEFT && key != GlobalState.leftSoftKey)) {
            if (text.length() > 0) {
                field.setText(text.substring(0, text.length() - 1));
            }
            lastKey = -1;
            return true;
        }
        setActive(false);
        return false;
    }

    void setText(String text) {
        lastKey = -1;
        tap = 0;
    }

    void setActive(boolean active) {
        this.active = active;
        lastKey = -1;
    }
}
