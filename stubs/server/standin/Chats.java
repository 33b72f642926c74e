// Stand-in server, chats: the sessions (one-to-one and group chats) made between users, each user's
// view of them (1206), making one (1201) and deleting one for a user (1216); the messages sent in them
// (1204), pushed to the other members' chat sockets, their history (1205), read receipts (1217), unread
// counts (1215), one session (1207), each user's session with the game's public account (1219) and the
// pictures sent in a session, around one of them (1220).
// Group chats: adding members (1202), leaving (1203), renaming (1208), each member's notify switch
// (1209) and history clearing (1214); the server tells the members of a change with a notice (a
// message from "-1") in the session.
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
        /** session_status: bit 0 deleted, bit 1 (2) pictures banned. */
        public int status;
        public long updateTime = System.currentTimeMillis();
        /** The last message as session_last_message gives it, or null. */
        public JSONObject lastMessage;
        /** Users who deleted the session from their list. */
        public final Set<String> deletedFor = new HashSet<>();
        /** The messages sent (1204) as the server keeps them, oldest first. */
        public final List<JSONObject> messages = new ArrayList<>();
        /** userid -> messages come since the user last reset the count (1215). */
        public final Map<String, Integer> unread = new HashMap<>();
        /** Members who turned the session's notifications off (1209). */
        public final Set<String> muted = new HashSet<>();
        /** userid -> how many messages there were when the user cleared the history (1214). */
        public final Map<String, Integer> clearedAt = new HashMap<>();

        Session(int id, String leader, List<String> members) {
            this.id = id;
            this.leader = leader;
            this.members = members;
            this.multi = members.size() > 2;
        }
    }

    private final StandInServer server;
    public final Map<Integer, Session> sessions = new LinkedHashMap<>();
    /** message_sn -> the users who told the server they read (played) it (1217). */
    public final Map<String, Set<String>> readBy = new HashMap<>();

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
        server.on(1204, this::send);
        server.on(1205, this::history);
        server.on(1207, r -> {
            Session s = member(r.get("session_id", "0"), r.get("userid", ""));
            return s == null ? StandInServer.error("1207.1", "会话不存在") : StandInServer.ok(json(s, r.get("userid")));
        });
        server.on(1215, r -> {
            Session s = member(r.get("group_id", "0"), r.get("userid", ""));
            if (s == null)
                return StandInServer.error("1215.1", "会话不存在");
            s.unread.put(r.get("userid"), 0);
            return StandInServer.ok(null);
        });
        server.on(1217, r -> {
            for (String sn : r.get("msg_sn_list", "").split(","))
                if (!sn.isEmpty())
                    readBy.computeIfAbsent(sn, k -> new HashSet<>()).add(r.get("userid", ""));
            return StandInServer.ok(null);
        });
        server.on(1219, this::publicSession);
        server.on(1202, this::addMembers);
        server.on(1203, r -> {
            String userid = r.get("userid", "");
            Session s = member(r.get("group_id", "0"), userid);
            if (s == null)
                return StandInServer.error("1203.1", "会话不存在");
            s.members.remove(userid);
            notice(s, userid, nickname(userid) + " 退出了群聊");
            return StandInServer.ok(null);
        });
        server.on(1208, r -> {
            String userid = r.get("userid", "");
            Session s = member(r.get("session_id", "0"), userid);
            if (s == null)
                return StandInServer.error("1208.1", "会话不存在");
            s.name = r.get("session_name", "");
            notice(s, userid, nickname(userid) + " 修改群名为“" + s.name + "”");
            return StandInServer.ok(null);
        });
        server.on(1209, r -> {
            Session s = member(r.get("session_id", "0"), r.get("userid", ""));
            if (s == null)
                return StandInServer.error("1209.1", "会话不存在");
            if ("0".equals(r.get("notify")))
                s.muted.add(r.get("userid"));
            else
                s.muted.remove(r.get("userid"));
            return StandInServer.ok(null);
        });
        server.on(1214, r -> {
            Session s = member(r.get("group_id", "0"), r.get("userid", ""));
            if (s == null)
                return StandInServer.error("1214.1", "会话不存在");
            s.clearedAt.put(r.get("userid"), s.messages.size());
            s.unread.put(r.get("userid"), 0);
            return StandInServer.ok(null);
        });
        server.on(1220, this::pictures);
    }

    /** The session with this id if the user is in it, else null. */
    private synchronized Session member(String id, String userid) {
        Session s = sessions.get(Integer.valueOf(id));
        return s != null && s.members.contains(userid) ? s : null;
    }

    /**
     * 1204: stores the message in its session (a public session's messages name the public account
     * as receiver), stamps the server's time and pushes it as a cmd 1 frame to the other members.
     */
    private synchronized String send(StandInServer.Request r) throws Exception {
        JSONObject message = new JSONObject(r.get("message", "{}"));
        String sender = message.optString("sender");
        Session s = message.optInt("receiver_type", 1) == 2 ? publicSession(message.optString("receiver"), sender)
                : member(message.optString("receiver", "0"), sender);
        if (s == null)
            return StandInServer.error("1205.99", "该聊天已失效");
        post(s, message, sender);
        return StandInServer.ok(message.getString("message_sn"));
    }

    /**
     * Keeps a message in the session with the server's time, later than the message before, and
     * pushes it as a cmd 1 frame to the other members, or to every member for a notice (sender
     * "-1"); it counts as unread for all but the sender.
     */
    private synchronized void post(Session s, JSONObject message, String sender) throws Exception {
        message.put("receiver", String.valueOf(s.id)).put("send_time", Math.max(System.currentTimeMillis(), s.updateTime + 1));
        message.remove("message_status");
        s.messages.add(message);
        s.lastMessage = message;
        s.updateTime = message.getLong("send_time");
        s.deletedFor.clear();
        boolean notice = "-1".equals(message.optString("sender"));
        for (String id : s.members)
            if (!id.equals(sender) || notice) {
                if (!id.equals(sender))
                    s.unread.merge(id, 1, Integer::sum);
                server.push(id, new JSONObject().put("cmd", 1).put("msg", message).toString());
            }
    }

    /** The server's notice of what a member did, in the session and to every member. */
    private void notice(Session s, String userid, String text) throws Exception {
        post(s, new JSONObject().put("message_sn", UUID.randomUUID().toString()).put("sender", "-1")
                .put("receiver_type", 1).put("message_main", 1).put("message_type", 0).put("audio_time", 0)
                .put("picture_url", "").put("message_content", text), userid);
    }

    private String nickname(String userid) {
        return server.accounts.user(userid).optString("nickname");
    }

    /**
     * 1202: the chosen users join a group chat; chosen in a one-to-one chat, they make a new group
     * with its two members.
     */
    private synchronized String addMembers(StandInServer.Request r) throws Exception {
        String userid = r.get("userid", "");
        Session s = member(r.get("group_id", "0"), userid);
        if (s == null)
            return StandInServer.error("1202.1", "会话不存在");
        if (!s.multi)
            return StandInServer.ok(create(userid, String.join(",", s.members) + "," + r.get("members", "")));
        List<String> added = new ArrayList<>();
        for (String id : r.get("members", "").split(","))
            if (server.accounts.user(id) != null && !s.members.contains(id)) {
                s.members.add(id);
                added.add(nickname(id));
            }
        if (!added.isEmpty())
            notice(s, userid, nickname(userid) + " 邀请 " + String.join("、", added) + " 加入了群聊");
        return StandInServer.ok(json(s, userid));
    }

    /**
     * 1205: a page of totalnum messages, oldest first: the newest (first_msg_sn -1), those before
     * first_msg_sn (offset below 0) or those after it.
     */
    private synchronized String history(StandInServer.Request r) {
        Session s = member(r.get("group_id", "0"), r.get("userid", ""));
        if (s == null)
            return StandInServer.error("1205.99", "该聊天已失效");
        int total = Integer.parseInt(r.get("totalnum", "20"));
        // what the user has not cleared
        List<JSONObject> messages = s.messages.subList(s.clearedAt.getOrDefault(r.get("userid"), 0), s.messages.size());
        String sn = r.get("first_msg_sn", "-1");
        int at = "-1".equals(sn) ? messages.size() : -1;
        for (int i = 0; i < messages.size(); i++)
            if (messages.get(i).optString("message_sn").equals(sn))
                at = i;
        int from = 0, to = 0;
        if (at >= 0 && ("-1".equals(sn) || Integer.parseInt(r.get("offset", "0")) < 0)) {
            to = at;
            from = Math.max(0, at - total);
        } else if (at >= 0) {
            from = at + 1;
            to = Math.min(messages.size(), from + total);
        }
        return StandInServer.ok(new JSONArray(messages.subList(from, to)));
    }

    /**
     * 1220: the urls of the pictures sent in a session, oldest first. The first load (page_size 0)
     * gives ten around message_sn's picture, its index among them and, as pos, how many earlier ones
     * are left out; a page_size below 0 gives up to that many before url (pos: how many earlier ones
     * are still left out), above 0 up to that many after it.
     */
    private synchronized String pictures(StandInServer.Request r) throws Exception {
        Session s = member(r.get("session_id", "0"), r.get("userid", ""));
        if (s == null)
            return StandInServer.error("1220.1", "会话不存在");
        List<String> urls = new ArrayList<>();
        int page = Integer.parseInt(r.get("page_size", "0")), at = -1;
        for (JSONObject m : s.messages)
            if (m.optInt("message_type") == 1) {
                if (m.optString(page == 0 ? "message_sn" : "picture_url").equals(r.get(page == 0 ? "message_sn" : "url")))
                    at = urls.size();
                urls.add(m.optString("picture_url"));
            }
        if (at < 0)
            return StandInServer.error("1220.2", "图片不存在");
        int from = page == 0 ? Math.max(0, Math.min(at - 5, urls.size() - 10)) : page < 0 ? Math.max(0, at + page) : at + 1;
        int to = page == 0 ? Math.min(urls.size(), from + 10) : page < 0 ? at : Math.min(urls.size(), at + 1 + page);
        return StandInServer.ok(new JSONObject().put("urls", new JSONArray(urls.subList(from, to)))
                .put("index", at - from).put("pos", from));
    }

    /**
     * 1219: the user's session with the public account of the user's game (a manager of that game),
     * made on the first ask; an empty content when the game has none.
     */
    private synchronized String publicSession(StandInServer.Request r) throws Exception {
        String userid = r.get("userid", "");
        JSONObject user = server.accounts.user(userid);
        if (user == null)
            return StandInServer.error("1219.1", "用户不存在");
        List<String> managers = server.accounts.managers(user.optString("cp_id"));
        if (managers.isEmpty())
            return StandInServer.ok("");
        String account = managers.get(managers.size() - 1);
        Session s = publicSession(account, userid);
        if (s != null)
            return StandInServer.ok(json(s, userid));
        List<String> ids = new ArrayList<>();
        ids.add(account);
        ids.add(userid);
        s = new Session(sessions.size() + 1, account, ids);
        s.groupType = "2";
        s.name = server.accounts.user(account).optString("nickname");
        sessions.put(s.id, s);
        return StandInServer.ok(json(s, userid));
    }

    /** The public account's session with the user, or null. */
    private Session publicSession(String account, String userid) {
        for (Session s : sessions.values())
            if ("2".equals(s.groupType) && s.leader.equals(account) && s.members.contains(userid))
                return s;
        return null;
    }

    /**
     * Makes a session between userid and the comma-separated members (1201's parameters) and gives
     * it as userid sees it. One other member gives the one-to-one session they already share, if any;
     * the members of a new group chat hear who made it.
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
                if (!s.multi && "1".equals(s.groupType) && s.members.containsAll(ids))
                    session = s;
        if (session == null) {
            session = new Session(sessions.size() + 1, userid, ids);
            sessions.put(session.id, session);
            if (session.multi) {
                List<String> invited = new ArrayList<>();
                for (String id : ids.subList(1, ids.size()))
                    invited.add(nickname(id));
                notice(session, userid, nickname(userid) + " 邀请 " + String.join("、", invited) + " 加入了群聊");
            }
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
            if (!user.optString("avatar").isEmpty())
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
                .put("session_unread_count", s.unread.getOrDefault(userid, 0))
                .put("session_is_mine", s.leader.equals(userid))
                .put("session_is_multi", s.multi)
                .put("session_is_need_notify", !s.muted.contains(userid))
                .put("session_speak_able", "1")
                .put("group_type", s.groupType)
                .put("session_leader", s.leader)
                .put("partner", s.multi ? "" : partner)
                .put("session_status", s.status)
                .put("session_member", members);
        if (s.lastMessage != null && s.clearedAt.getOrDefault(userid, -1) < s.messages.size())
            json.put("session_last_message", s.lastMessage);
        return json;
    }
}
