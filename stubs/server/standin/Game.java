// Stand-in server, the game: the game's own endpoints (avatar upload 10, level check 400, barrage
// messages 401, friend posts 402-404), the self-update check (download.php) and the Weibo sign-in
// steps (oauth2/authorize, oauth2/access_token, 2/users/show.json) that the Weibo SDK's stand-in asks.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Game {

    private static final Pattern LEVEL_FILE = Pattern.compile("level(\\d+)\\.lua");
    private static final Pattern LEVEL_HASH = Pattern.compile("(\\d+)=([0-9a-f]{32})");
    private static final String AVATAR_SUFFIX = "temporary.png";
    private static final String EXPIRES_IN = "2592000";

    /** Level number -> the level's current text; it starts as the engine's (stubs/assets/lua). */
    public final Map<Integer, String> levels = new ConcurrentHashMap<>();
    /** userid -> the address of the avatar it uploaded. */
    public final Map<String, String> avatars = new ConcurrentHashMap<>();
    /** userid -> the messages waiting for it ({type, content}), oldest first. */
    private final Map<String, JSONArray> queued = new HashMap<>();
    private volatile String updateUrl;
    /** Weibo: uid -> the user's profile; code -> "client_id uid"; token -> uid. */
    private final Map<String, JSONObject> weiboUsers = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final StandInServer server;

    Game(StandInServer server) throws IOException {
        this.server = server;
        File[] files = new File("stubs/assets/lua").listFiles();
        for (File f : files == null ? new File[0] : files) {
            Matcher m = LEVEL_FILE.matcher(f.getName());
            if (m.matches())
                levels.put(Integer.parseInt(m.group(1)), new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        }
        server.on(10, this::avatar);
        server.on(400, this::verifyLevels);
        server.on(401, this::barrage);
        server.on(402, r -> friendPost(r, 1, "关注了你"));
        server.on(403, r -> friendPost(r, 2, "送给你一颗生命"));
        server.on(404, r -> friendPost(r, 3, "送给你一个瓶子"));
        server.on("/download.php", r -> updateUrl == null ? "{\"down_url\":\"error\"}" : new JSONObject().put("down_url", updateUrl).toString());
        server.on("/oauth2/authorize", this::authorize);
        server.on("/oauth2/access_token", this::accessToken);
        server.on("/2/users/show.json", this::showUser);
    }

    /** Publishes an update: the server keeps the apk, and the update check answers with its address. */
    public void publishUpdate(byte[] apk) {
        updateUrl = server.putFile("candy.apk", apk);
    }

    /** 10: the avatar file "<userid>temporary.png". */
    private String avatar(StandInServer.Request r) throws JSONException {
        String name = r.get("filename", "");
        if (r.files.isEmpty() || !name.endsWith(AVATAR_SUFFIX))
            return StandInServer.error("10.1", "没有头像文件");
        String url = server.putFile(name, r.files.values().iterator().next());
        avatars.put(name.substring(0, name.length() - AVATAR_SUFFIX.length()), url);
        return "{\"status\":0,\"id\":10,\"content\":" + new JSONObject().put("url", url) + "}";
    }

    /**
     * 400: args is "i=md5|i=md5..."; each level whose text here hashes otherwise comes back in
     * content.data with the text, under content.status "err".
     */
    private String verifyLevels(StandInServer.Request r) throws Exception {
        String args = r.get("args", "");
        if (r.get("channel", "").isEmpty() || args.isEmpty())
            return StandInServer.error("400.1", "参数错误");
        JSONArray err = new JSONArray();
        for (String item : args.split("\\|")) {
            Matcher m = LEVEL_HASH.matcher(item);
            if (!m.matches())
                return StandInServer.error("400.2", "MD5值没有用|分隔");
            int level = Integer.parseInt(m.group(1));
            if (level < 1 || level > 225)
                return StandInServer.error("400.3", "文件号必须在1–225");
            String text = levels.get(level);
            if (text != null && !md5(text).equals(m.group(2)))
                err.put(new JSONObject().put("level", String.valueOf(level)).put("content", text));
        }
        String content = err.length() == 0 ? "{\"status\":\"ok\"}" : "{\"status\":\"err\",\"data\":" + err + "}";
        return "{\"status\":0,\"id\":400,\"description\":\"\",\"content\":" + content + "}";
    }

    /** 401: hands the user what friends have sent it since its last fetch. */
    private synchronized String barrage(StandInServer.Request r) {
        JSONArray messages = queued.remove(r.get("user_id", ""));
        return StandInServer.ok(messages == null ? new JSONArray() : messages);
    }

    /** 402-404: queues a message of the given type for the friend. */
    private synchronized String friendPost(StandInServer.Request r, int type, String text) throws JSONException {
        String from = r.get("userid_myself", "");
        String to = r.get("userid_friend", "");
        if (from.isEmpty() || to.isEmpty())
            return StandInServer.error(r.flag + ".1", "参数错误");
        queued.computeIfAbsent(to, k -> new JSONArray()).put(new JSONObject().put("type", type).put("content", from + text));
        return StandInServer.ok(null);
    }

    // ---- Weibo: each authorization signs in a new Weibo user ----

    /** The address the authorization page sends the browser to: redirect_uri with a code, or with a token for response_type=token. */
    private synchronized String authorize(StandInServer.Request r) throws JSONException {
        String redirect = r.get("redirect_uri", "");
        String clientId = r.get("client_id", "");
        if (clientId.isEmpty())
            return redirect + "?error=invalid_client&error_code=21323&error_description=client_id";
        String uid = String.valueOf(1000001 + weiboUsers.size());
        weiboUsers.put(uid, new JSONObject().put("id", Long.parseLong(uid)).put("idstr", uid)
                .put("screen_name", "微博用户" + uid).put("gender", "m"));
        if ("token".equals(r.get("response_type")))
            return redirect + "?access_token=" + token(uid) + "&expires_in=" + EXPIRES_IN + "&uid=" + uid;
        String code = UUID.randomUUID().toString();
        codes.put(code, clientId + " " + uid);
        return redirect + "?code=" + code;
    }

    private synchronized String accessToken(StandInServer.Request r) throws JSONException {
        String grant = codes.remove(r.get("code", ""));
        if (grant == null || !grant.startsWith(r.get("client_id", "") + " ") || r.get("client_secret", "").isEmpty()
                || !"authorization_code".equals(r.get("grant_type")))
            return weiboError("invalid_grant", 21325);
        String uid = grant.substring(grant.indexOf(' ') + 1);
        return new JSONObject().put("access_token", token(uid)).put("expires_in", EXPIRES_IN).put("uid", uid).toString();
    }

    private synchronized String showUser(StandInServer.Request r) throws JSONException {
        String uid = tokens.get(r.get("access_token", ""));
        if (uid == null || !uid.equals(r.get("uid")))
            return weiboError("invalid_access_token", 21332);
        return weiboUsers.get(uid).toString();
    }

    private String token(String uid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, uid);
        return token;
    }

    private static String weiboError(String error, int code) throws JSONException {
        return new JSONObject().put("error", error).put("error_code", code).toString();
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
