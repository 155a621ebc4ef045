/*
 * open hands back this object only when answerSent is set, and send records each text together
 * with the address given to open; the other members return fixed values or do nothing.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Test-only SMS connection, in place of JSR-120's: it opens nothing, like the served one, unless a
 * test sets {@link #answerSent}; then it keeps the texts it is given and reports them sent.
 */
public class Connection implements MessageConnection, ClosedConnection {
    /**
     * Static, so it applies to every later open call in the JVM until a test changes it back.
     */
    public static boolean answerSent;
    /**
     * Static, so texts from every connection and every test collect in one list, each entry
     * reading the address, a space, then the text.
     */
    public static final List<String> sent = new Vector<>();
    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        address = name;
        return answerSent ? this : null;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public Message newMessage(String type, String address) {
        return new Text();
    }

    public int numberOfSegments(Message message) {
        return 1;
    }

    public Message receive() throws IOException {
        throw new IOException("nothing to receive");
    }

    public void send(Message message) throws IOException {
        // Casts without checking, so a message that is not a TextMessage throws
        // ClassCastException; if open was never called, address is null and the entry starts with
        // "null".
        sent.add(address + " " + ((TextMessage) message).getPayloadText());
    }

    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
    }

    static class Text implements TextMessage {
        private String text;

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }

        public String getAddress() {
            return null;
        }

        /**
         * Gives the time of this call, not of any send, so two calls can differ.
         */
        public Date getTimestamp() {
            return new Date();
        }

        public void setAddress(String address) {
        }
    }
}
