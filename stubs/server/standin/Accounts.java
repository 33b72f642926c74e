// Stand-in server, accounts: users made by the game's login (204) and what the SDK asks of them:
// profile changes (201), weme accounts with their passwords (1400, 1401, 1411), finding and resetting
// a forgotten password (1404-1407, 1414), a bound phone (211, 212, 217) and email (1408-1410). The
// texts and mails it "sends" are kept in sms and mails for a test to read; a verified email becomes
// a notification (10007) that the next pull (1000) gives.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class Accounts {

    /** userid -> the user's data as the login reply gives it (user_data). */
    public final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** game_id -> userid */
    private final Map<String, String> gameIds = new LinkedHashMap<>();
    /** game ids whose login the server refuses (set by a test). */
    public final Set<String> banned = new HashSet<>();
    /** package_name -> the game's name as its maker registered it (set by a test or the start). */
    public final Map<String, String> games = new HashMap<>();
    /** Feedback sent (40), oldest first: userid, bug_info, cp_id, sdk_version. */
    public final List<JSONObject> feedback = new ArrayList<>();
    /** weme account -> its password. */
    public final Map<String, String> passwords = new HashMap<>();
    /** weme account -> the userid that registered it. */
    private final Map<String, String> owners = new HashMap<>();
    /** Texts sent: phone number -> the last code sent to it. */
    public final Map<String, String> sms = new HashMap<>();
    /** Mails sent: address -> the last code sent to it (to verify it, or to reset a password). */
    public final Map<String, String> mails = new HashMap<>();
    /** weme account -> the code that resets its password. */
    private final Map<String, String> resetCodes = new HashMap<>();
    /** userid -> the phone number a bind code was last sent to. */
    private final Map<String, String> phoneToBind = new HashMap<>();
    private final Random random = new Random();

    private final StandInServer server;

    Accounts(StandInServer server) {
        this.server = server;
        server.on(204, this::loginOrRegister);
        server.on(210, r -> StandInServer.ok(new JSONObject().put("ids", new JSONArray(managers(r.get("cp_id", ""))))));
        server.on(40, this::feedback);
        server.on(201, this::updateUserInfo);
        server.on(1400, this::register);
        server.on(1401, this::login);
        server.on(1404, r -> {
            JSONObject owner = owner(r.get("account", ""));
            if (caller(r) == null || owner == null)
                return StandInServer.error("1404.1", "帐号不存在");
            return StandInServer.ok(new JSONObject().put("weme_account", owner.getString("weme_account"))
                    .put("weme_email", owner.optString("weme_email")).put("weme_phone", owner.optString("weme_phone")));
        });
        server.on(1405, r -> sendResetCode(r, "weme_phone", sms));
        server.on(1407, r -> sendResetCode(r, "weme_email", mails));
        server.on(1414, r -> resetCodeOk(r) ? StandInServer.ok(null) : StandInServer.error("1414.1", "验证码错误"));
        server.on(1406, this::resetPassword);
        server.on(211, this::sendPhoneCode);
        server.on(212, this::bindPhone);
        server.on(217, this::changePhone);
        server.on(1408, r -> setEmail(r, r.get("email"), "1".equals(r.get("send_email"))));
        server.on(1409, r -> {
            JSONObject user = caller(r);
            if (user != null && !user.optString("weme_email").equals(r.get("old_email")))
                return StandInServer.error("1409.1", "当前邮箱不正确");
            return setEmail(r, r.get("new_email"), true);
        });
        server.on(1410, r -> {
            JSONObject user = caller(r);
            if (user == null || user.optString("weme_email").isEmpty() || user.optBoolean("weme_email_is_verified"))
                return StandInServer.error("1410.1", "没有待验证的邮箱");
            return setEmail(r, user.getString("weme_email"), true);
        });
        server.on(1411, this::changePassword);
    }

    public synchronized JSONObject user(String userid) {
        return users.get(userid);
    }

    /** The ids of the game's managers (user_is_manage "1"), oldest first. */
    public synchronized List<String> managers(String cpId) {
        List<String> ids = new ArrayList<>();
        for (JSONObject user : users.values())
            if ("1".equals(user.optString("user_is_manage")) && cpId.equals(user.optString("cp_id")))
                ids.add(user.optString("userid"));
        return ids;
    }

    /** The user a request is made by, when its login_token is the one the user's last login (204) gave. */
    private JSONObject caller(StandInServer.Request r) {
        JSONObject user = users.get(r.get("userid", ""));
        return user != null && user.optString("login_token").equals(r.get("login_token")) ? user : null;
    }

    private JSONObject owner(String account) {
        String userid = owners.get(account);
        return userid == null ? null : users.get(userid);
    }

    private String code() {
        return String.valueOf(100000 + random.nextInt(900000));
    }

    /** The link in a verification mail, opened: the code mailed last to the address verifies it. */
    public synchronized boolean verifyEmail(String email, String code) throws Exception {
        if (!code.equals(mails.get(email)))
            return false;
        for (JSONObject user : users.values()) {
            if (email.equals(user.optString("weme_email")) && !user.optBoolean("weme_email_is_verified")) {
                user.put("weme_email_is_verified", true);
                server.addNotify(user.getString("userid"), "10007", email);
                return true;
            }
        }
        return false;
    }

    /** 201: the fields sent replace the user's; the reply gives the user's profile as it now is. */
    private synchronized String updateUserInfo(StandInServer.Request r) throws Exception {
        JSONObject user = user(r.get("userid", ""));
        if (user == null)
            return StandInServer.error("201.1", "用户不存在");
        for (String key : new String[] { "nickname", "avatar", "gender", "info", "game_nickname" })
            if (r.get(key) != null)
                user.put(key, r.get(key));
        JSONObject data = new JSONObject();
        for (String key : new String[] { "userid", "gender", "nickname", "avatar", "info" })
            data.put(key, user.optString(key));
        return StandInServer.ok(new JSONObject().put("user_data", data));
    }

    /** 1400: the user takes a weme account name that nobody has. */
    private synchronized String register(StandInServer.Request r) throws Exception {
        JSONObject user = user(r.get("userid", ""));
        String account = r.get("account", "");
        if (user == null)
            return StandInServer.error("1400.1", "用户不存在");
        if (owners.containsKey(account))
            return StandInServer.error("1400.2", "该帐号已被注册");
        owners.put(account, user.getString("userid"));
        passwords.put(account, r.get("pwd", ""));
        user.put("weme_account", account);
        return StandInServer.ok(null);
    }

    /** 1401: the account's password gives its owner's game id, which the next login (204) uses. */
    private synchronized String login(StandInServer.Request r) throws Exception {
        String account = r.get("account", "");
        JSONObject owner = owner(account);
        if (owner == null || !passwords.get(account).equals(r.get("pwd")))
            return StandInServer.error("1401.1", "帐号或密码错误");
        return StandInServer.ok(new JSONObject().put("game_id", owner.getString("game_id")).put("account", account)
                .put("email", owner.optString("weme_email")).put("phone", owner.optString("weme_phone"))
                .put("email_is_verified", owner.optBoolean("weme_email_is_verified"))
                .put("avatar", owner.optString("avatar")).put("nickname", owner.optString("nickname"))
                .put("gender", owner.optString("gender")));
    }

    /** 1405 and 1407: a new reset code goes to the account's phone (sms) or email (mails). */
    private synchronized String sendResetCode(StandInServer.Request r, String where, Map<String, String> sent) throws Exception {
        JSONObject owner = owner(r.get("account", ""));
        if (caller(r) == null || owner == null || owner.optString(where).isEmpty())
            return StandInServer.error("1405.1", "帐号没有绑定");
        String code = code();
        resetCodes.put(r.get("account"), code);
        sent.put(owner.getString(where), code);
        return StandInServer.ok(null);
    }

    private boolean resetCodeOk(StandInServer.Request r) {
        String code = resetCodes.get(r.get("account", ""));
        return caller(r) != null && code != null && code.equals(r.get("code"));
    }

    /** 1406: with the code sent last, the account gets the new password. */
    private synchronized String resetPassword(StandInServer.Request r) {
        if (!resetCodeOk(r))
            return StandInServer.error("1406.1", "验证码错误");
        resetCodes.remove(r.get("account"));
        passwords.put(r.get("account"), r.get("new_password", ""));
        return StandInServer.ok(null);
    }

    /** 211: a code to bind the phone is texted to it. */
    private synchronized String sendPhoneCode(StandInServer.Request r) {
        if (caller(r) == null)
            return StandInServer.error("211.1", "登录已失效");
        String phone = r.get("phone", "");
        phoneToBind.put(r.get("userid"), phone);
        sms.put(phone, code());
        return StandInServer.ok(null);
    }

    /** 212: the code texted last to the phone binds it to the user. */
    private synchronized String bindPhone(StandInServer.Request r) throws Exception {
        JSONObject user = caller(r);
        String phone = r.get("phone", "");
        if (user == null || !phone.equals(phoneToBind.get(r.get("userid"))) || !sms.get(phone).equals(r.get("code")))
            return StandInServer.error("212.1", "验证码错误");
        phoneToBind.remove(r.get("userid"));
        user.put("weme_phone", phone);
        return StandInServer.ok(null);
    }

    /** 217: with the bound phone given right, a code to bind the new one is texted to it. */
    private synchronized String changePhone(StandInServer.Request r) throws Exception {
        JSONObject user = caller(r);
        if (user == null || !user.optString("weme_phone").equals(r.get("old_phone")))
            return StandInServer.error("217.1", "原手机号不正确");
        r.params.put("phone", r.get("new_phone", ""));
        return sendPhoneCode(r);
    }

    /** 1408-1410: the address becomes the user's email, not verified yet; a mail with a code goes to it. */
    private synchronized String setEmail(StandInServer.Request r, String email, boolean send) throws Exception {
        JSONObject user = caller(r);
        if (user == null)
            return StandInServer.error("1408.1", "登录已失效");
        user.put("weme_email", email).put("weme_email_is_verified", false);
        if (send)
            mails.put(email, code());
        return StandInServer.ok(null);
    }

    /** 1411: with the old password given right, the account gets the new one. */
    private synchronized String changePassword(StandInServer.Request r) {
        JSONObject user = caller(r);
        String account = user == null ? "" : user.optString("weme_account");
        if (!r.get("old_pwd", "").equals(passwords.get(account)))
            return StandInServer.error("1411.1", "原密码错误");
        passwords.put(account, r.get("new_pwd", ""));
        return StandInServer.ok(null);
    }

    /** 40: a user's feedback is stored; an unknown user or empty text is refused. */
    private synchronized String feedback(StandInServer.Request r) throws Exception {
        if (user(r.get("userid", "")) == null)
            return StandInServer.error("40.1", "用户不存在");
        if (r.get("bug_info", "").trim().isEmpty())
            return StandInServer.error("40.2", "反馈内容为空");
        feedback.add(new JSONObject().put("userid", r.get("userid")).put("bug_info", r.get("bug_info"))
                .put("cp_id", r.get("cp_id", "")).put("sdk_version", r.get("sdk_version", "")));
        return StandInServer.ok(null);
    }

    /** 204: a new game_id makes a new user; the same one gives back the same user. */
    private synchronized String loginOrRegister(StandInServer.Request r) throws Exception {
        String gameId = r.get("game_id");
        if (gameId == null || gameId.isEmpty())
            return StandInServer.error("200.1", "缺少game_id");
        if (banned.contains(gameId))
            return StandInServer.error("200.4", "该账号已被禁止登录");
        String userid = gameIds.get(gameId);
        JSONObject user;
        if (userid == null) {
            userid = String.valueOf(10001 + users.size());
            user = new JSONObject()
                    .put("userid", userid)
                    .put("cp_id", r.get("package_name", ""))
                    .put("game_id", gameId)
                    .put("gender", r.get("gender", "0"))
                    .put("nickname", r.get("game_nickname", "玩家" + userid))
                    .put("game_nickname", r.get("game_nickname", ""))
                    .put("avatar", r.get("avatar", ""))
                    .put("info", r.get("info", ""))
                    .put("device_uuid", gameId)
                    .put("regdit_time", String.valueOf(System.currentTimeMillis() / 1000))
                    .put("sort_key", "")
                    .put("user_is_manage", "0");
            users.put(userid, user);
            gameIds.put(gameId, userid);
        } else {
            user = users.get(userid);
        }
        user.put("login_token", UUID.randomUUID().toString());
        user.put("game_name", games.getOrDefault(r.get("package_name", ""), ""));
        return StandInServer.ok(new JSONObject().put("user_data", user));
    }
}
