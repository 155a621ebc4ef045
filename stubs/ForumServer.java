/*
 * Stand-in for the game's forum server, which can't be had here. It listens on 127.0.0.1 and
 * speaks the client's format: a request packet (ForumController.encodeRequest) whose payload is a
 * serialized Hashtable, answered with a page (a short element count, then each element as a short
 * pair count and UTF key/value pairs). It keeps logins and uploaded scores in memory only.
 *
 *   java stubs/ForumServer.java [port]      (default port 8088)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Serves every path through one handler: an empty body gets the page for its path, any other body
 * is parsed as a request packet and dispatched on its command, and any exception becomes a code 3
 * response page, always sent with HTTP status 200. Sessions and best scores live in two maps
 * shared by all requests, and login, score and rankList lock the server object while they use
 * them.
 */
public class ForumServer {
    private final HttpServer server;
    // session id -> user number
    private final Map<String, String> sessions = new HashMap<>();
    // user -> best score
    private final Map<String, Integer> scores = new HashMap<>();

    public static void main(String[] args) throws IOException {
        ForumServer forum = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("forum stand-in on http://127.0.0.1:" + forum.port());
    }

    public static ForumServer start(int port) throws IOException {
        return new ForumServer(port);
    }

    private ForumServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            answer = body.length == 0 ? page(path) : command(body, path);
        } catch (Exception e) {
            answer = page(response("3", "Bad request: " + e.getMessage()));
        }
        exchange.sendResponseHeaders(200, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    /**
     * Reads the packet: marker 2, length, header, game key, uuid, command, payload, marker 3. A
     * page's request sent again (command 0 from a page's link, 1 from the zone menu's help and log
     * in) gets the page at its path.
     */
    private byte[] command(byte[] packet, String path) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet));
        if (in.readByte() != 2 || in.readInt() != packet.length || packet[packet.length - 1] != 3) {
            throw new IOException("not a request packet");
        }
        in.skipBytes(2 + 4 + 4 + 4);
        in.skipBytes(in.readShort());
        byte[] uuidBytes = new byte[in.readShort()];
        in.readFully(uuidBytes);
        in.skipBytes(4);
        int cmd = in.readShort();
        Map<String, String> params = table(in);
        String uuid = uuidBytes.length > 0 ? new String(uuidBytes, "UTF-8") : UUID.randomUUID().toString();
        String user = sessions.get(params.getOrDefault("_sid", ""));
        switch (cmd) {
            case 0:
            case 1:
                return page(path);
            case 6:
                return login(uuid, params);
            case 10:
                return home(user);
            case 11:
                return score(user == null ? "guest-" + uuid.substring(0, 4) : user, params.get("_score"));
            case 19:
                return page(response("0", rankList()));
            case 15:
                return page(response("1", "Thanh toán QB không được hỗ trợ trên máy chủ này."),
                        text("QB payment refused."));
            default:
                return page(response("2", "Unknown command " + cmd), text("Unknown command " + cmd));
        }
    }

    private synchronized byte[] login(String uuid, Map<String, String> params) throws IOException {
        Map<String, String> session = element("session");
        session.put("_uuid", uuid);
        if (!params.containsKey("number")) {
            // a game call without a login: a guest session
            return page(session, text("Connected."));
        }
        String number = params.get("number");
        if (number.isEmpty()) {
            return page(response("1", "Empty number."), text("Login refused: the number is empty."),
                    link("Log in", "/sngame/xml/login.xml"));
        }
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, number);
        session.put("_uid", number);
        session.put("_sid", sid);
        return page(session, text("Logged in as " + number + "."));
    }

    private synchronized byte[] score(String user, String value) throws IOException {
        int score = Integer.parseInt(value);
        scores.merge(user, score, Math::max);
        return page(response("0", "Đã tải lên " + score + " điểm cho " + user + "."), text("Score saved."));
    }

    /** name|score|name|score..., best first, at most ten entries. */
    private synchronized String rankList() {
        List<Map.Entry<String, Integer>> list = new ArrayList<>(scores.entrySet());
        list.sort((a, b) -> b.getValue() - a.getValue());
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.size() && i < 10; i++) {
            out.append(i == 0 ? "" : "|").append(list.get(i).getKey()).append('|').append(list.get(i).getValue());
        }
        return out.toString();
    }

    private byte[] home(String user) throws IOException {
        return page(text("Online zone"), text(user == null ? "Not logged in." : "Logged in as " + user + "."),
                link("Top scores", "/sngame/xml/top.xml"), link("Help", "/sngame/xml/help.xml"),
                link("Log in", "/sngame/xml/login.xml"), element("back", "Back to the game"));
    }

    private byte[] page(String path) throws IOException {
        switch (path) {
            case "/sngame/xml/help.xml":
                return page(text("Help"), text("Choose a link with the direction keys and press fire."),
                        text("Log in with your number and password to keep your scores under your name."),
                        command("Home", 10));
            case "/sngame/xml/login.xml":
                Map<String, String> number = element("input", "Number:");
                number.put("nm", "number");
                number.put("ct", "num");
                Map<String, String> password = element("input", "Password:");
                password.put("nm", "password");
                password.put("ct", "pwd");
                Map<String, String> submit = element("submit", "Log in");
                submit.put("ac", "/sngame/login");
                submit.put("cmd", "6");
                return page(text("Log in"), number, password, submit, command("Home", 10));
            case "/sngame/xml/top.xml":
                String[] entries = rankList().split("\\|");
                List<Map<String, String>> items = new ArrayList<>();
                items.add(text("Top scores"));
                for (int i = 0; i + 1 < entries.length; i += 2) {
                    items.add(text((i / 2 + 1) + ". " + entries[i] + "  " + entries[i + 1]));
                }
                items.add(command("Home", 10));
                return page(items.toArray(new Map[0]));
            default:
                return page(response("2", "No page " + path), text("No page " + path));
        }
    }

    private static Map<String, String> element(String kind, String value) {
        Map<String, String> element = element(kind);
        element.put("va", value);
        return element;
    }

    private static Map<String, String> element(String kind) {
        Map<String, String> element = new LinkedHashMap<>();
        element.put("tpp", kind);
        return element;
    }

    private static Map<String, String> text(String value) {
        return element("text", value);
    }

    private static Map<String, String> link(String label, String url) {
        Map<String, String> link = element("link", label);
        link.put("url", url);
        return link;
    }

    private static Map<String, String> command(String label, int cmd) {
        Map<String, String> link = element("link", label);
        link.put("cmd", String.valueOf(cmd));
        return link;
    }

    private static Map<String, String> response(String code, String msg) {
        Map<String, String> session = element("session");
        session.put("respCode", code);
        session.put("msg", msg);
        return session;
    }

    private static Map<String, String> table(DataInputStream in) throws IOException {
        Map<String, String> table = new HashMap<>();
        for (int n = in.readShort(); n > 0; n--) {
            table.put(in.readUTF(), in.readUTF());
        }
        return table;
    }

    @SafeVarargs
    private static byte[] page(Map<String, String>... elements) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(elements.length);
        for (Map<String, String> element : elements) {
            out.writeShort(element.size());
            for (Map.Entry<String, String> pair : element.entrySet()) {
                out.writeUTF(pair.getKey());
                out.writeUTF(pair.getValue());
            }
        }
        return bytes.toByteArray();
    }
}
