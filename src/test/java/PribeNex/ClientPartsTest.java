/*
 * Unit tests for client parts used without the emulator harness: page parsing and serialization of
 * Hashtable elements, big-endian field writing into packets, and key-driven text entry for form
 * fields. Each test builds its inputs by hand and checks the exact bytes or text that come out.
 */
package PribeNex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class ClientPartsTest {
    @Test
    public void pagesAndSessionsSurviveTheWireAndBrokenAnswersAreRefused() {
        Hashtable element = new Hashtable();
        element.put("tpp", "text");
        element.put("va", "Xin chào 你好");
        byte[] one = Util.serialize(element);
        // The page is two leading bytes, the second one set to 1, followed by one serialized
        // element. Text in Vietnamese and Chinese must come back unchanged.
        byte[] page = new byte[one.length + 2];
        page[1] = 1;
        System.arraycopy(one, 0, page, 2, one.length);
        assertEquals("Xin chào 你好", Util.parse(page)[0].get("va"));
        assertNull(Util.serialize(null));
        // A header that promises more data than the bytes hold, and an HTML body, both parse to
        // null rather than to a partial page.
        assertNull(Util.parse(new byte[] { 0, 2, 0 }));
        assertNull(Util.parse("<html>busy</html>".getBytes()));
    }

    @Test
    public void packetFieldsAreBigEndianOfTheirWidths() {
        byte[] packet = new byte[10];
        Util.write(packet, 0, 0x01020304);
        Util.write(packet, 4, (short) 0x0506);
        // The expected bytes place 7L in bytes 6 to 9, so this write fills four bytes.
        Util.write(packet, 6, 7L);
        assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 0, 0, 0, 7 }, packet);
    }

    @Test
    public void keyEntryTypesDigitsCyclesLettersDeletesAndStopsAtItsLimit() {
        FormTextField number = new FormTextField("number", "Number:", 3, false);
        InputMethod digits = new InputMethod(TextField.NUMERIC, 3);
        // The field's limit is 3, so the fourth digit is refused but still reported as handled.
        for (int key : new int[] { '1', '2', '3', '4' }) {
            assertTrue(digits.handleKey(key, 0, number));
        }
        assertEquals("123", number.text);
        // Star deletes the last character, and fire is passed on, returning false.
        assertTrue(digits.handleKey(Canvas.KEY_STAR, 0, number));
        assertEquals("12", number.text);
        assertFalse(digits.handleKey(-5, Canvas.FIRE, number));

        FormTextField password = new FormTextField("password", "Password:", 16, true);
        InputMethod letters = new InputMethod(0, 16);
        // Two presses of '2' cycle its letter from a to b, and '3' moves on to a new letter, d.
        for (int key : new int[] { '2', '2', '3' }) {
            letters.handleKey(key, 0, password);
        }
        assertEquals("bd", password.text);
        // Pound switches the method to digits, so '3' is then typed as itself.
        letters.handleKey(Canvas.KEY_POUND, 0, password);
        letters.handleKey('3', 0, password);
        assertEquals("bd3", password.text);
        assertEquals(TextField.PASSWORD, password.getConstraints());
    }
}
