// Stand-in for the SDK's server and the game's server, which are not here. A small in-memory
// server for the tests and the start command: HTTP endpoints named by their numeric id (the
// "flag" query parameter that HttpWrapper.getWhUrl adds), a file store for uploads and downloads,
// and the TCP chat socket. Every answer is built from what clients sent before.
package standin;

import com.oblalio.sdk.helper.http.HttpWrapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StandInServer implements Closeable {

    /** Chat socket frames end with this delimiter (Weme_MessageService.MESSAGE_SPILT). */
    private static final String FRAME_END = "_*_*_";

    /** One endpoint: returns the reply body, usually ok(...) or error(...). */
    public interface Endpoint {
        String handle(Request request) throws Exception;
    }

    /** A request's parameters (query string and form or multipart body together) and files. */
    public static class Request {
        public final int flag;
        public final String method;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();

        Request(int flag, String method) {
            this.flag = flag;
            this.method = method;
        }

        public String get(String key) {
            return params.get(key);
        }

        public String get(String key, String otherwise) {
            String value = params.get(key);
            return value == null ? otherwise : value;
        }
    }

    private final HttpServer http;
    private final ServerSocket socket;
    private final Map<Integer, Endpoint> endpoints = new ConcurrentHashMap<>();
    /** Endpoints named by their path (outside addresses that HttpWrapper.route moves here). */
    private final Map<String, Endpoint> paths = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, List<Socket>> sockets = new ConcurrentHashMap<>();
    /** Every request served, oldest first. */
    public final List<Request> requests = new CopyOnWriteArrayList<>();

    public final Accounts accounts;
    public final Chats chats;
    public final Game game;
    public final Contacts contacts;
    public final Groups groups;
    public final Background background;
    /** Each user's notifications not pulled yet (1000), oldest first: id, message_notify_type, message_notify_content. */
    private final Map<String, List<JSONObject>> notifies = new HashMap<>();
    private int notifyIds;

    /** Starts the server on 127.0.0.1 on free ports and points the app's server setting at it. */
    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer();
        HttpWrapper.baseUrl = server.baseUrl();
        return server;
    }

    private StandInServer() throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(local, 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        socket = new ServerSocket(0, 50, local);
        accounts = new Accounts(this);
        chats = new Chats(this);
        game = new Game(this);
        contacts = new Contacts(this);
        groups = new Groups(this);
        background = new Background(this);
        on(202, r -> ok(new JSONObject().put("file_svr_url", baseUrl() + "upload")));
        on(1200, r -> ok(new JSONObject().put("host", socketHost()).put("port", socketPort())));
        on(1007, endpoint(1200));
        on(1000, this::pullNotifies);
        http.start();
        Thread acceptor = new Thread(this::acceptSockets, "standin-socket");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String socketHost() {
        return "127.0.0.1";
    }

    public int socketPort() {
        return socket.getLocalPort();
    }

    public void on(int flag, Endpoint endpoint) {
        endpoints.put(flag, endpoint);
    }

    /** The endpoint answering this flag, or null. */
    public Endpoint endpoint(int flag) {
        return endpoints.get(flag);
    }

    public void on(String path, Endpoint endpoint) {
        paths.put(path, endpoint);
    }

    /** The requests made to one endpoint, oldest first. */
    public List<Request> requests(int flag) {
        List<Request> list = new ArrayList<>();
        for (Request r : requests)
            if (r.flag == flag)
                list.add(r);
        return list;
    }

    // ---- envelopes ----

    public static String ok(Object content) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("status", 0);
            reply.put("content", content == null ? new JSONObject() : content);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return reply.toString();
    }

    public static String error(String id, String description) {
        return "{\"status\":-1,\"id\":" + id + ",\"description\":" + JSONObject.quote(description) + "}";
    }

    /** The page (from 1) of limit items that the request's page and limit ask for. */
    static <T> List<T> page(List<T> all, Request r) {
        int limit = Integer.parseInt(r.get("limit"));
        int from = Math.min(all.size(), (Integer.parseInt(r.get("page")) - 1) * limit);
        return all.subList(from, Math.min(all.size(), from + limit));
    }

    // ---- notifications ----

    /** Adds a notification for the user (its type and its content as NotifyParseHelper reads it); the next 1000 answers it. */
    public synchronized void addNotify(String userid, String type, String content) throws Exception {
        notifies.computeIfAbsent(userid, k -> new ArrayList<>()).add(new JSONObject().put("id", String.valueOf(++notifyIds))
                .put("message_notify_type", type).put("message_notify_content", content));
    }

    /**
     * Adds a notification that the user from did something: the content (the topic's or the
     * friendship's fields) with from's name and avatar, stamped now, and the idx it is about.
     */
    public void addNotify(String to, String type, String from, String idx, JSONObject content) throws Exception {
        JSONObject sender = accounts.user(from);
        content.put("send_userid", from).put("send_nickname", sender == null ? "" : sender.optString("nickname"))
                .put("send_avatar", sender == null ? "" : sender.optString("avatar"));
        addNotify(to, type, new JSONObject().put("time", String.valueOf(System.currentTimeMillis())).put("idx", idx)
                .put("content", content).toString());
    }

    /** 1000: the user's notifications not pulled yet, each answered once. */
    private synchronized String pullNotifies(Request r) throws Exception {
        List<JSONObject> list = notifies.remove(r.get("userid", ""));
        return ok(new JSONObject().put("userid", r.get("userid", ""))
                .put("message_notify_info", new org.json.JSONArray(list == null ? new ArrayList<>() : list)));
    }

    // ---- files: stored uploads, served with or without a Range header ----

    /** Stores a file and returns its URL on this server. */
    public synchronized String putFile(String name, byte[] data) {
        String key = files.size() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(key, data);
        return baseUrl() + "files/" + key;
    }

    public byte[] file(String url) {
        int at = url.indexOf("/files/");
        return at < 0 ? null : files.get(url.substring(at + 7));
    }

    // ---- chat socket ----

    /** Sends one frame to every socket that the user has announced with a heartbeat. */
    public void push(String userid, String frame) {
        List<Socket> list = sockets.get(userid);
        if (list == null)
            return;
        for (Socket s : list) {
            try {
                synchronized (s) {
                    s.getOutputStream().write((frame + FRAME_END).getBytes(StandardCharsets.UTF_8));
                    s.getOutputStream().flush();
                }
            } catch (IOException e) {
                list.remove(s);
            }
        }
    }

    /** True once the user's socket has sent its heartbeat. */
    public boolean socketConnected(String userid) {
        List<Socket> list = sockets.get(userid);
        return list != null && !list.isEmpty();
    }

    private void acceptSockets() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread reader = new Thread(() -> readFrames(client), "standin-socket-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readFrames(Socket client) {
        StringBuilder buffer = new StringBuilder();
        byte[] chunk = new byte[8192];
        try (InputStream in = client.getInputStream()) {
            int n;
            while ((n = in.read(chunk)) > 0) {
                buffer.append(new String(chunk, 0, n, StandardCharsets.UTF_8));
                int end;
                while ((end = buffer.indexOf(FRAME_END)) >= 0) {
                    String frame = buffer.substring(0, end).trim();
                    buffer.delete(0, end + FRAME_END.length());
                    if (frame.isEmpty())
                        continue;
                    JSONObject json = new JSONObject(frame);
                    if (json.optInt("cmd", -1) == 0) {
                        String userid = json.optString("userid");
                        List<Socket> list = sockets.computeIfAbsent(userid, k -> new CopyOnWriteArrayList<>());
                        if (!list.contains(client))
                            list.add(client);
                        push(userid, "{\"cmd\":0}");
                    }
                }
            }
        } catch (Exception e) {
            // the client went away
        }
        for (List<Socket> list : sockets.values())
            list.remove(client);
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        String body;
        int status = 200;
        byte[] raw = null;
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                raw = files.get(path.substring(7));
                if (raw == null) {
                    status = 404;
                    body = "";
                } else {
                    serveFile(exchange, raw);
                    return;
                }
            } else {
                Request request = parse(exchange);
                requests.add(request);
                Endpoint endpoint = paths.containsKey(path) ? paths.get(path) : endpoints.get(request.flag);
                if (path.startsWith("/upload"))
                    body = upload(request);
                else if (endpoint == null)
                    body = error("-1", "no endpoint " + request.flag);
                else
                    body = endpoint.handle(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
            body = error("-1", String.valueOf(e));
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, out.length == 0 || head ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            if (!head)
                os.write(out);
        }
    }

    /** The multipart upload that endpoint 202 points at: stores name_uploaded_file. */
    private String upload(Request request) throws Exception {
        byte[] data = request.files.values().isEmpty() ? null : request.files.values().iterator().next();
        if (data == null)
            return error("-1", "no file");
        String url = putFile(request.get("filename", "upload.bin"), data);
        JSONObject content = new JSONObject().put("url", url).put("file_size", data.length);
        return "{\"status\":0,\"id\":100,\"cmd\":\"100\",\"content\":" + content + "}";
    }

    private void serveFile(HttpExchange exchange, byte[] data) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            String start = range.substring(6, range.indexOf('-'));
            from = Math.min(Integer.parseInt(start), data.length);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if (from > 0)
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        int length = data.length - from;
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, length == 0 ? -1 : length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(data, from, length);
        }
    }

    private Request parse(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        form(exchange.getRequestURI().getRawQuery(), query);
        int flag = -1;
        try {
            flag = Integer.parseInt(query.getOrDefault("flag", "-1"));
        } catch (NumberFormatException ignored) {
        }
        Request request = new Request(flag, exchange.getRequestMethod());
        request.params.putAll(query);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.startsWith("multipart/form-data"))
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), request);
        else if (body.length > 0)
            form(new String(body, StandardCharsets.UTF_8), request.params);
        return request;
    }

    private static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty())
            return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, String boundary, Request request) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0)
                continue;
            String head = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n"))
                value = value.substring(0, value.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find())
                continue;
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (file.find()) {
                request.files.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
                request.params.put("filename", file.group(1));
            } else {
                request.params.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    @Override
    public void close() {
        http.stop(0);
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        for (List<Socket> list : sockets.values())
            for (Socket s : list)
                try {
                    s.close();
                } catch (IOException ignored) {
                }
    }
}
