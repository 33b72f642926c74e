// Stand-in server, contacts: friend requests and friendships between users (101, 104, 106, 205), a
// user's info and space (100 and 14, 616), user search (715), search of chat records (1221), and the game's
// friend calls by game id (1300-1304, 30000). A request reaches the other user as a 10004
// notification (1000).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Contacts {

    private final StandInServer server;
    /** userid -> the users they asked to be friends, in order; two users who asked each other are friends. */
    private final Map<String, Set<String>> asked = new LinkedHashMap<>();
    /** game_id -> when the game last synchronised its friends (30000). */
    private final Map<String, Long> synched = new HashMap<>();

    Contacts(StandInServer server) {
        this.server = server;
        server.on(101, r -> {
            String flag = ask(user(r.get("userid_myself")), user(r.get("userid_other")));
            return StandInServer.ok(new JSONObject().put("attention_flag", flag));
        });
        server.on(106, r -> end(user(r.get("userid_myself")), user(r.get("userid_other")))
                ? StandInServer.ok(null) : StandInServer.error("106.1", "不是好友"));
        server.on(205, r -> StandInServer.ok(new JSONObject().put("base_info", friendsOf(user(r.get("userid"))))));
        server.on(104, this::fans);
        server.on(100, r -> StandInServer.ok(new JSONObject().put("base_info", baseInfo(user(r.get("userid_other"))))));
        server.on(14, server.endpoint(100));
        server.on(616, this::space);
        server.on(715, this::searchUsers);
        server.on(1221, this::searchRecords);
        server.on(1300, r -> ids(gameIdsOf(friendsOf(user(r.get("game_id"), r.get("cp_id"))))));
        server.on(1301, r -> game(r, true));
        server.on(1302, r -> game(r, false));
        server.on(1303, this::synch);
        server.on(1304, this::gameIds);
        server.on(30000, r -> {
            Long last = synched.put(r.get("game_id", ""), System.currentTimeMillis());
            double day = last == null ? 0 : (System.currentTimeMillis() - last) / 86400000.0;
            return StandInServer.ok(new JSONObject().put("day", day));
        });
    }

    /** A known user's id, else an error. */
    private String user(String userid) {
        if (userid == null || server.accounts.user(userid) == null)
            throw new IllegalArgumentException("用户不存在");
        return userid;
    }

    /** The user who logged in with this game id in this game (cp_id), or an error. */
    private String user(String gameId, String cpId) {
        String userid = userByGame(gameId, cpId);
        if (userid == null)
            throw new IllegalArgumentException("用户不存在");
        return userid;
    }

    private synchronized String userByGame(String gameId, String cpId) {
        for (JSONObject user : server.accounts.users.values())
            if (user.optString("game_id").equals(gameId) && user.optString("cp_id").equals(cpId))
                return user.optString("userid");
        return null;
    }

    /**
     * from asks to be to's friend, as 101 does: "1" when to had asked already (they are friends
     * now, and to hears of it), else "0" (to gets a friend request).
     */
    public synchronized String ask(String from, String to) throws Exception {
        if (from.equals(to))
            throw new IllegalArgumentException("不能添加自己");
        boolean asking = asked.computeIfAbsent(from, k -> new LinkedHashSet<>()).add(to);
        boolean accepted = asked(to, from);
        if (asking || accepted)
            server.addNotify(to, "10004", from, from, new JSONObject().put("relation", accepted ? 3 : 0));
        return accepted ? "1" : "0";
    }

    private boolean asked(String from, String to) {
        return asked.getOrDefault(from, Set.of()).contains(to);
    }

    /** Whether a and b are friends: each asked the other. */
    public synchronized boolean friends(String a, String b) {
        return asked(a, b) && asked(b, a);
    }

    /** Ends a friendship or a request between a and b, either way round; false when there was none. */
    private synchronized boolean end(String a, String b) {
        boolean had = asked.getOrDefault(a, new LinkedHashSet<>()).remove(b);
        return asked.getOrDefault(b, new LinkedHashSet<>()).remove(a) || had;
    }

    /** 1 stranger (or only asked by other), 2 userid asked other, 3 friends: 616's relation_flag and 715's follow. */
    private int relation(String userid, String other) {
        return friends(userid, other) ? 3 : asked(userid, other) ? 2 : 1;
    }

    private synchronized JSONArray friendsOf(String userid) throws Exception {
        JSONArray list = new JSONArray();
        for (String other : asked.getOrDefault(userid, Set.of()))
            if (friends(userid, other))
                list.put(baseInfo(other).put("attention_flag", 3));
        return list;
    }

    /** 104: the users who asked userid, newest first; attention_flag 1 while unanswered, 3 once friends. */
    private synchronized String fans(StandInServer.Request r) throws Exception {
        String userid = user(r.get("userid"));
        List<JSONObject> all = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : asked.entrySet())
            if (e.getValue().contains(userid))
                all.add(0, baseInfo(e.getKey()).put("attention_flag", friends(userid, e.getKey()) ? 3 : 1));
        return StandInServer.ok(new JSONObject().put("base_info", new JSONArray(StandInServer.page(all, r))));
    }

    /** The user as base_info gives it. */
    private JSONObject baseInfo(String userid) throws Exception {
        JSONObject user = server.accounts.user(userid);
        String avatar = user.optString("avatar");
        return new JSONObject().put("userid", userid).put("nickname", user.optString("nickname"))
                .put("gender", user.optString("gender")).put("signature", user.optString("signature"))
                .put("pic_for_user_avatar", avatar).put("pic_for_user_avatar_big", avatar)
                .put("weme_no", user.optString("weme_no")).put("sort_key", user.optString("sort_key"))
                .put("game_nickname", user.optString("game_nickname")).put("expand_info", user.optString("info"));
    }

    /** 616: the other user's info, how userid_myself stands to them, and a page of their topics. */
    private synchronized String space(StandInServer.Request r) throws Exception {
        String me = user(r.get("userid_myself"));
        String other = user(r.get("userid_other"));
        return StandInServer.ok(new JSONObject().put("base_info", baseInfo(other))
                .put("args_info", new JSONObject().put("relation_flag", String.valueOf(relation(me, other))))
                .put("message", server.groups.topicsOf(other, me, Integer.parseInt(r.get("page", "0")))));
    }

    /** 715: other users whose nickname holds the condition, or whose id is it. */
    private synchronized String searchUsers(StandInServer.Request r) throws Exception {
        String me = user(r.get("userid"));
        String condition = r.get("condition", "");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject user : server.accounts.users.values()) {
            String id = user.optString("userid");
            if (!id.equals(me) && (user.optString("nickname").contains(condition) || id.equals(condition)))
                found.add(baseInfo(id).put("weme_id", id).put("follow", relation(me, id)));
        }
        JSONObject content = new JSONObject();
        if (!found.isEmpty())
            content.put("friend_info", new JSONArray(StandInServer.page(found, r)));
        return StandInServer.ok(content);
    }

    /** 1221: for each of the user's sessions, its messages whose text holds the keyword. */
    private String searchRecords(StandInServer.Request r) throws Exception {
        String keyword = r.get("keyword", "");
        JSONArray content = new JSONArray();
        for (Chats.Session s : server.chats.sessionsOf(user(r.get("userid")))) {
            JSONArray list = new JSONArray();
            for (JSONObject m : s.messages)
                if (m.optString("message_content").contains(keyword))
                    list.put(new JSONObject().put("message_sn", m.optString("message_sn"))
                            .put("send_time", m.optLong("send_time")).put("message_content", m.optString("message_content")));
            if (list.length() > 0)
                content.put(new JSONObject().put("session_id", s.id).put("list", list));
        }
        return StandInServer.ok(content);
    }

    private static String ids(List<String> ids) throws Exception {
        return StandInServer.ok(new JSONObject().put("ids", new JSONArray(ids)));
    }

    private List<String> gameIdsOf(JSONArray users) throws Exception {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < users.length(); i++)
            ids.add(server.accounts.user(users.getJSONObject(i).getString("userid")).optString("game_id"));
        return ids;
    }

    /** The users named by the comma-separated game ids in friends, in this game; unknown ones left out. */
    private Map<String, String> players(StandInServer.Request r) {
        Map<String, String> players = new LinkedHashMap<>();
        for (String gameId : r.get("friends", "").split(",")) {
            String userid = userByGame(gameId, r.get("cp_id", ""));
            if (userid != null)
                players.put(gameId, userid);
        }
        return players;
    }

    /** 1301 / 1302: the game makes or ends friendships; the ids done, or an error when none was. */
    private synchronized String game(StandInServer.Request r, boolean add) throws Exception {
        String me = user(r.get("game_id"), r.get("cp_id"));
        List<String> done = new ArrayList<>();
        for (Map.Entry<String, String> p : players(r).entrySet())
            if (add ? befriend(me, p.getValue()) : end(me, p.getValue()))
                done.add(p.getKey());
        return done.isEmpty() ? StandInServer.error(add ? "1301.1" : "1302.1", add ? "用户不存在" : "不是好友") : ids(done);
    }

    private boolean befriend(String a, String b) {
        if (a.equals(b))
            return false;
        asked.computeIfAbsent(a, k -> new LinkedHashSet<>()).add(b);
        asked.computeIfAbsent(b, k -> new LinkedHashSet<>()).add(a);
        return true;
    }

    /** 1303: the game's friends become friends here too; the ids that could, or an error when none could. */
    private synchronized String synch(StandInServer.Request r) throws Exception {
        String me = user(r.get("game_id"), r.get("cp_id"));
        List<String> done = new ArrayList<>();
        for (Map.Entry<String, String> p : players(r).entrySet())
            if (befriend(me, p.getValue()))
                done.add(p.getKey());
        return done.isEmpty() && !r.get("friends", "").isEmpty() ? StandInServer.error("1303.1", "用户不存在") : ids(done);
    }

    /** 1304: the game id of each of the comma-separated user ids. */
    private String gameIds(StandInServer.Request r) throws Exception {
        JSONObject ids = new JSONObject();
        for (String userid : r.get("userids", "").split(",")) {
            JSONObject user = server.accounts.user(userid);
            if (user != null)
                ids.put(userid, user.optString("game_id"));
        }
        return StandInServer.ok(new JSONObject().put("ids", ids));
    }
}
