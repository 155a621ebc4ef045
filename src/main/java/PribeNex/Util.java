/*
 * Turns string tables into bytes for the server and the record store, reads server answers back
 * into page elements, and keeps the session in the pribenex record store. writeTable and readTable
 * share one layout: a big-endian short count, then each key and value written with
 * DataOutputStream.writeUTF. parse reads that many tables after a leading short count. store and
 * restore use the same table layout for the saved session. The write helpers put big-endian
 * integers into a packet buffer.
 */
package PribeNex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

/**
 * Helpers of the forum client. A Hashtable is sent as a short pair count and its pairs as UTF
 * strings; a page is a short element count followed by its elements in that form.
 */
final class Util {
    /**
     * One small system font is used for all measuring and drawing, so wrapped widths match what is
     * drawn.
     */
    static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static final String STORE = "pribenex";

    static void openUrl(String url) {
        try {
            // platformRequest hands the URL to the device; a failure is only printed.
            PribeNexClient.instance.midlet.platformRequest(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static byte[] serialize(Hashtable table) {
        if (table == null) {
            // A null table gives null, the same result as a write failure.
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            writeTable(new DataOutputStream(bytes), table);
            return bytes.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    private static void writeTable(DataOutputStream out, Hashtable table) throws Exception {
        out.writeShort(table.size());
        for (Enumeration keys = table.keys(); keys.hasMoreElements();) {
            Object key = keys.nextElement();
            out.writeUTF(key.toString());
            // Keys and values are written through toString, so readTable returns every value as a
            // String. writeUTF throws for text over 65535 encoded bytes, and serialize then
            // returns null.
            out.writeUTF(table.get(key).toString());
        }
    }

    private static Hashtable readTable(DataInputStream in) throws Exception {
        Hashtable table = new Hashtable();
        // A zero or negative count reads as an empty table.
        for (int n = in.readShort(); n > 0; n--) {
            String key = in.readUTF();
            table.put(key, in.readUTF());
        }
        return table;
    }

    /** The page elements of an answer, or null when it can't be read. */
    static Hashtable[] parse(byte[] data) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // A negative count makes the allocation throw, which returns null just like a short
            // read.
            Hashtable[] elements = new Hashtable[in.readShort()];
            for (int i = 0; i < elements.length; i++) {
                elements[i] = readTable(in);
            }
            return elements;
        } catch (Exception e) {
            return null;
        }
    }

    /** Keeps the session in the record store. */
    static void store(byte[] data) {
        if (data == null) {
            return;
        }
        try {
            RecordStore rs = RecordStore.openRecordStore(STORE, true);
            // The session lives in record 1: the first store adds it and later ones overwrite it.
            if (rs.getNumRecords() < 1) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The session kept by store, or an empty one. */
    static Hashtable restore() {
        try {
            RecordStore rs = RecordStore.openRecordStore(STORE, true);
            // An empty store, or a record that readTable cannot read, gives an empty session.
            byte[] data = rs.getNumRecords() < 1 ? null : rs.getRecord(1);
            rs.closeRecordStore();
            if (data != null) {
                return readTable(new DataInputStream(new ByteArrayInputStream(data)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Hashtable();
    }

    static void write(byte[] b, int off, int v) {
        // Big-endian: 0x01020304 is written as the bytes 01, 02, 03, 04.
        b[off] = (byte) (v >> 24);
        b[off + 1] = (byte) (v >> 16);
        b[off + 2] = (byte) (v >> 8);
        b[off + 3] = (byte) v;
    }

    static void write(byte[] b, int off, short v) {
        b[off] = (byte) (v >> 8);
        b[off + 1] = (byte) v;
    }

    static void write(byte[] b, int off, long v) {
        // Only the low 32 bits of the long are written, in four bytes.
        write(b, off, (int) v);
    }

    static void writeBytes(byte[] b, int off, byte[] src, int len) {
        System.arraycopy(src, 0, b, off, len);
    }

    static byte[] encode(String s) {
        try {
            return (s == null ? "" : s).getBytes("UTF-8");
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /** The packet goes to the server as it is. */
    static byte[] encode(byte[] data) {
        return data;
    }
}
