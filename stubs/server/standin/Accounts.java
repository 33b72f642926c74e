// Stand-in server, accounts: users made by the game's login (204) and what the SDK asks of them.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.LinkedHashMap;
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

    Accounts(StandInServer server) {
        server.on(204, this::loginOrRegister);
        server.on(210, r -> {
            JSONArray ids = new JSONArray();
            for (JSONObject user : users.values())
                if ("1".equals(user.optString("user_is_manage")) && r.get("cp_id", "").equals(user.optString("cp_id")))
                    ids.put(user.getString("userid"));
            return StandInServer.ok(new JSONObject().put("ids", ids));
        });
    }

    public synchronized JSONObject user(String userid) {
        return users.get(userid);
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
        return StandInServer.ok(new JSONObject().put("user_data", user));
    }
}
