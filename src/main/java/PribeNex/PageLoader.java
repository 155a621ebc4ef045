package PribeNex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Lays out a forum page from its elements (key "tpp": text, link, input, submit, back, session;
 * "va" the text) and keeps the focus on its links and fields. Session elements go into the
 * session; only the game's own calls, made outside the forum zone, tell the game's listener: an
 * answer with a respCode, or a failed request.
 */
final class PageLoader {
    static InfoListener infoListener;
    /**
     * Sentinel shared by every element that takes no focus, compared by identity. Its type -1
     * matches neither the link (0) nor the field (1) checks.
     */
    private static final Request NONE = new Request();
    /**
     * elements and requests stay index-aligned because every step of load adds to both.
     */
    private final Vector elements = new Vector();
    private final Vector requests = new Vector();
    /**
     * Counts only focusable entries, not element indexes; focusedIndex maps it back to an element.
     */
    private int focus;
    /**
     * Pixel offset of the content; paint subtracts it from the top edge.
     */
    private int scrollY;

    static {
        NONE.type = -1;
    }

    PageLoader(ForumController controller) {
    }

    void reset() {
        elements.removeAllElements();
        requests.removeAllElements();
        focus = 0;
        scrollY = 0;
    }

    /**
     * load appends to what is already held, so a page replaces the previous one only after reset.
     */
    boolean load(Hashtable[] page, byte type) {
        boolean hasSession = false;
        boolean hasResponse = false;
        Vector fields = new Vector();
        for (int i = 0; i < page.length; i++) {
            Hashtable element = page[i];
            if (element == null) {
                continue;
            }
            String kind = (String) element.get("tpp");
            if ("session".equals(kind)) {
                hasSession = true;
                // Every key but tpp is copied into the global session, overwriting older values,
                // so a page can set _uid, _sid, respCode or msg. Session elements take no place on
                // the page.
                for (Enumeration keys = element.keys(); keys.hasMoreElements();) {
                    Object key = keys.nextElement();
                    if (!"tpp".equals(key)) {
                        GlobalState.session.put(key, element.get(key));
                    }
                }
                // The or-assignment keeps the flag set once any session element carries respCode.
                hasResponse |= element.containsKey("respCode");
                continue;
            }
            Request request = null;
            if ("link".equals(kind) || "submit".equals(kind)) {
                request = new Request();
                if (element.get("url") != null) {
                    request.url = (String) element.get("url");
                }
                if (element.get("ac") != null) {
                    request.action = (String) element.get("ac");
                }
                if (element.get("cmd") != null) {
                    // cmd must be decimal text that fits a short, or parseShort throws out of
                    // load.
                    request.cmd = Short.parseShort((String) element.get("cmd"));
                }
                // Request.prepare later fills _uid and _sid from the session into the params of
                // each link or submit.
                request.sessionKeys = new Vector();
                request.sessionKeys.addElement("_uid");
                request.sessionKeys.addElement("_sid");
                if ("submit".equals(kind)) {
                    // A submit takes every input seen since the previous submit and starts a fresh
                    // list, so each form on a page sends only its own fields. Inputs after the
                    // last submit belong to none.
                    request.fields = fields;
                    fields = new Vector();
                }
            } else if ("input".equals(kind)) {
                String max = (String) element.get("mx");
                FormTextField field = new FormTextField((String) element.get("nm"), (String) element.get("va"),
                        max == null ? 16 : Integer.parseInt(max), "pwd".equals(element.get("ct")));
                fields.addElement(field);
                request = new Request();
                request.type = 1;
                request.element = field;
            } else if ("back".equals(kind)) {
                request = new Request();
                request.type = 7;
            }
            elements.addElement(element);
            // Text and any other kind get NONE, so they stay in the layout but never take focus.
            requests.addElement(request == null ? NONE : request);
        }
        // a failed login is not told: the controller replays the game's call, which fails in turn
        boolean failed = !hasSession && ForumController.currentRequest.cmd != 6;
        // Event 1 is sent only while the zone is closed, so pages loaded inside the zone never
        // reach the game's listener.
        if (infoListener != null && !GlobalState.forumActive && (hasResponse || failed)) {
            infoListener.notifyInfo(1);
        }
        // Returns false when nothing is held, for example after reset and a page made only of
        // session elements.
        return elements.size() > 0;
    }

    private int top() {
        // Content starts below the title band drawn by drawLayer(0), which is font height plus 4,
        // leaving 4 more pixels of gap.
        return Util.font.getHeight() + 8;
    }

    private int bottom() {
        // Content ends one row above the bottom of the screen, leaving room for the soft key bar.
        return ForumController.screenHeight - ForumController.rowHeight;
    }

    /** The lines an element takes on the screen. */
    private Vector lines(int index) {
        Hashtable element = (Hashtable) elements.elementAt(index);
        Vector lines = new Vector();
        String text = (String) element.get("va");
        if (text == null) {
            text = "";
        }
        Request request = (Request) requests.elementAt(index);
        // An input shows its label line and then a bracketed value line, with a trailing
        // underscore while it is being edited.
        if (request.type == 1) {
            lines.addElement(text);
            FormTextField field = (FormTextField) request.element;
            String shown = field.text;
            if (field.password) {
                // One star per character, capped at 20, so a 25-character password still shows 20
                // stars.
                shown = "********************".substring(0, Math.min(20, shown.length()));
            }
            lines.addElement("[" + shown + (field.editing ? "_" : "") + "]");
            return lines;
        }
        Font font = Util.font;
        int width = ForumController.screenWidth - 16;
        int start = 0;
        // Greedy wrap: the line is cut before character i once adding it would exceed the width.
        // With width 100 and 12-pixel characters, "abcdefghij" breaks after 8 characters (96 px),
        // since 9 would take 108 px. Testing i == length first keeps substring in range.
        for (int i = 1; i <= text.length(); i++) {
            if (i == text.length() || font.stringWidth(text.substring(start, i + 1)) > width) {
                lines.addElement(text.substring(start, i));
                start = i;
            }
        }
        // Empty text gives no lines from the loop, so one empty line keeps every element at least
        // one row tall.
        if (lines.size() == 0) {
            lines.addElement("");
        }
        return lines;
    }

    private int heightOf(int index) {
        // Uses the same formula as paint, so scroll positions match what is drawn; two lines at a
        // lineHeight of 14 take 32 pixels.
        return lines(index).size() * ForumController.lineHeight + 4;
    }

    void paint(Graphics g) {
        int top = top();
        // The clip keeps scrolled content off the title band and the soft key bar.
        g.setClip(0, top, ForumController.screenWidth, bottom() - top);
        int y = top - scrollY;
        int focusIndex = focusedIndex();
        for (int i = 0; i < elements.size(); i++) {
            Request request = (Request) requests.elementAt(i);
            Vector lines = lines(i);
            int height = lines.size() * ForumController.lineHeight + 4;
            boolean focused = i == focusIndex;
            if (focused) {
                // The highlight is two pixels shorter than the element, leaving a gap before the
                // next one.
                GlobalState.fillGradient(g, 4, y, ForumController.screenWidth - 8, height - 2,
                        GlobalState.selectionFill);
            }
            for (int j = 0; j < lines.size(); j++) {
                String line = (String) lines.elementAt(j);
                g.setColor(request == NONE ? GlobalState.barTextColor
                        : focused ? GlobalState.menuSelectedTextColor : GlobalState.progressBorderColor);
                g.drawString(line, 8, y + j * ForumController.lineHeight, Graphics.LEFT | Graphics.TOP);
                // Links and submits (type 0) are underlined two pixels above the bottom of each
                // line; fields and plain text are not.
                if (request.type == 0 && request != NONE) {
                    int lineY = y + (j + 1) * ForumController.lineHeight - 2;
                    g.drawLine(8, lineY, 8 + Util.font.stringWidth(line), lineY);
                }
            }
            y += height;
        }
    }

    /** The element index of the focused link or field, or -1. */
    private int focusedIndex() {
        int seen = 0;
        for (int i = 0; i < requests.size(); i++) {
            if (requests.elementAt(i) != NONE) {
                // seen++ compares before counting, so focus 0 maps to the first focusable element.
                if (seen++ == focus) {
                    return i;
                }
            }
        }
        return -1;
    }

    private int focusableCount() {
        int count = 0;
        for (int i = 0; i < requests.size(); i++) {
            if (requests.elementAt(i) != NONE) {
                count++;
            }
        }
        return count;
    }

    private void moveFocus(int step) {
        int count = focusableCount();
        if (count == 0) {
            // With nothing to focus, the keys scroll one line at a time; only the top is clamped.
            scrollY = Math.max(0, scrollY + step * ForumController.lineHeight);
            return;
        }
        // Adding count before the modulo keeps the result non-negative. With 3 focusables, focus 0
        // and step -1 give (0 - 1 + 3) % 3 = 2, which wraps to the last.
        focus = (focus + step + count) % count;
        int y = 0;
        int index = focusedIndex();
        for (int i = 0; i < index; i++) {
            // y becomes the focused element's offset within the content, the sum of the heights
            // before it.
            y += heightOf(i);
        }
        int visible = bottom() - top();
        // Scrolls only as far as needed: to the element's top when it is above the view, or to its
        // bottom when it is below.
        if (y < scrollY) {
            scrollY = y;
        } else if (y + heightOf(index) > scrollY + visible) {
            scrollY = y + heightOf(index) - visible;
        }
    }

    void focusNext(int direction) {
        moveFocus(1);
    }

    void focusPrevious(int direction) {
        moveFocus(-1);
    }

    Request getSelected() {
        int index = focusedIndex();
        // Returns NONE rather than null when nothing is focusable, so callers can read type -1
        // without a null check.
        return index < 0 ? NONE : (Request) requests.elementAt(index);
    }

    void dispose(boolean clear) {
        reset();
    }
}
