// Stand-in server, accounts: users made by the game's login (204) and what the SDK asks of them.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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

    Accounts(StandInServer server) {
        server.on(204, this::loginOrRegister);
        server.on(210, r -> {
            JSONArray ids = new JSONArray();
            for (JSONObject user : users.values())
                if ("1".equals(user.optString("user_is_manage")) && r.get("cp_id", "").equals(user.optString("cp_id")))
                    ids.put(user.getString("userid"));
            return StandInServer.ok(new JSONObject().put("ids", ids));
        });
        server.on(40, this::feedback);
    }

    public synchronized JSONObject user(String userid) {
        return users.get(userid);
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
