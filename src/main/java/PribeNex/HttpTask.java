/*
 * Performs one blocking HTTP exchange on the calling thread and reports the outcome to a
 * ForumController. run opens the connection and, when there is a body, sends it as an octet
 * stream. It then requires status 200, reads the whole reply into response, and records any
 * failure's text in error. A RequestQueue worker calls run and can set cancelled, so a dropped
 * task finishes its I/O without calling back.
 */
package PribeNex;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * One HTTP exchange with the forum server, reported to the controller.
 */
final class HttpTask {
    final String url;
    private final byte[] body;
    private final ForumController controller;
    private String method = HttpConnection.GET;
    private byte[] response;
    private String error = "";
    boolean cancelled;

    HttpTask(String url, byte[] body, ForumController controller) {
        this.url = url;
        this.body = body;
        this.controller = controller;
    }

    void setMethod(String method) {
        this.method = method;
    }

    byte[] getResponse() {
        return response;
    }

    String getError() {
        return error;
    }

    void run() {
        HttpConnection connection = null;
        try {
            connection = (HttpConnection) Connector.open(url);
            connection.setRequestMethod(method);
            connection.setRequestProperty("User-Agent", ForumController.userAgent);
            if (body != null) {
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                OutputStream out = connection.openOutputStream();
                out.write(body);
                out.close();
            }
            // Any status but 200 becomes an exception, so the body is never read and error holds
            // text such as "java.lang.Exception: HTTP 404".
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0;) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            response = bytes.toByteArray();
        } catch (Exception e) {
            error = e.toString();
        } finally {
            // Close failures are swallowed so they cannot replace the outcome already stored.
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
            }
        }
        // Checked only after the exchange: cancelling does not interrupt the connection, it only
        // suppresses the callback.
        if (cancelled) {
            return;
        }
        // error starts empty, so a non-empty value means the try block did not finish.
        if (error.length() > 0) {
            controller.onError(this);
        } else {
            controller.onResponse(this);
        }
    }
}
