// Stand-in server, chats: the sessions (one-to-one and group chats) made between users, each user's
// view of them (1206), making one (1201) and deleting one for a user (1216).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Chats {

    /** One session: who made it, who is in it, and what has happened in it. */
    public static class Session {
        public final int id;
        public final String leader;
        public final List<String> members;
        public final boolean multi;
        public String name = "";
        /** "1" normal, "2" public, "3" world. */
        public String groupType = "1";
        public long updateTime = System.currentTimeMillis();
        /** The last message as session_last_message gives it, or null. */
        public JSONObject lastMessage;
        /** Users who deleted the session from their list. */
        public final Set<String> deletedFor = new HashSet<>();
        /** The messages sent (1204) as the server keeps them, oldest first. */
        public final List<JSONObject> messages = new ArrayList<>();

        Session(int id, String leader, List<String> members) {
            this.id = id;
            this.leader = leader;
            this.members = members;
            this.multi = members.size() > 2;
        }
    }

    private final StandInServer server;
    public final Map<Integer, Session> sessions = new LinkedHashMap<>();

    Chats(StandInServer server) {
        this.server = server;
        server.on(1206, r -> {
            JSONArray list = new JSONArray();
            for (Session s : sessionsOf(r.get("userid", "")))
                list.put(json(s, r.get("userid")));
            return StandInServer.ok(list);
        });
        server.on(1216, this::delete);
        server.on(1201, r -> StandInServer.ok(create(r.get("userid", ""), r.get("members", ""))));
    }

    /**
     * Makes a session between userid and the comma-separated members (1201's parameters) and gives
     * it as userid sees it. One other member gives the one-to-one session they already share, if any.
     */
    public synchronized JSONObject create(String userid, String members) throws Exception {
        List<String> ids = new ArrayList<>();
        ids.add(userid);
        for (String id : members.split(","))
            if (!id.isEmpty() && !ids.contains(id))
                ids.add(id);
        for (String id : ids)
            if (server.accounts.user(id) == null)
                throw new IllegalArgumentException("no user " + id);
        Session session = null;
        if (ids.size() == 2)
            for (Session s : sessions.values())
                if (!s.multi && s.members.containsAll(ids))
                    session = s;
        if (session == null) {
            session = new Session(sessions.size() + 1, userid, ids);
            sessions.put(session.id, session);
        }
        session.deletedFor.remove(userid);
        return json(session, userid);
    }

    /** The sessions the user is in and has not deleted, newest first. */
    public synchronized List<Session> sessionsOf(String userid) {
        List<Session> list = new ArrayList<>();
        for (Session s : sessions.values())
            if (s.members.contains(userid) && !s.deletedFor.contains(userid))
                list.add(0, s);
        return list;
    }

    private synchronized String delete(StandInServer.Request r) {
        String userid = r.get("userid", "");
        Session session = sessions.get(Integer.valueOf(r.get("group_id", "0")));
        if (session == null || !sessionsOf(userid).contains(session))
            return StandInServer.error("1216.1", "会话不存在");
        session.deletedFor.add(userid);
        return StandInServer.ok(null);
    }

    /** The session as 1206 gives it to one of its members. */
    public synchronized JSONObject json(Session s, String userid) throws Exception {
        JSONArray members = new JSONArray();
        List<String> pictures = new ArrayList<>();
        List<String> others = new ArrayList<>();
        String partner = "";
        for (String id : s.members) {
            JSONObject user = server.accounts.user(id);
            members.put(new JSONObject().put("userid", id).put("nickname", user.optString("nickname"))
                    .put("picture", user.optString("avatar")));
            pictures.add(user.optString("avatar"));
            if (!id.equals(userid)) {
                others.add(user.optString("nickname"));
                partner = id;
            }
        }
        JSONObject json = new JSONObject()
                .put("session_id", s.id)
                .put("session_name", s.name)
                .put("session_title", String.join("、", others))
                .put("session_member_count", s.members.size())
                .put("session_member_pictures", String.join(",", pictures))
                .put("session_update_time", s.updateTime)
                .put("session_unread_count", 0)
                .put("session_is_mine", s.leader.equals(userid))
                .put("session_is_multi", s.multi)
                .put("session_is_need_notify", true)
                .put("session_speak_able", "1")
                .put("group_type", s.groupType)
                .put("session_leader", s.leader)
                .put("partner", s.multi ? "" : partner)
                .put("session_status", 0)
                .put("session_member", members);
        if (s.lastMessage != null)
            json.put("session_last_message", s.lastMessage);
        return json;
    }
}
