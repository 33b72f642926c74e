// Stand-in server, groups: the public group every user joins when logging in (its info and the
// user's mute state go with 204's reply as group_info), the topics and replies posted in groups
// (600, 605, 606, and a user's topics for 616), their likes (607, 613), their deletion by their
// senders (603, 611), reports on them (551, 552), the record of each topic picture uploaded (93),
// and the emotion pack (209). Replies and likes are notified to the members concerned, deletions
// to the group's other members (pulled by 1000).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class Groups {

    /** The public group (AppDefine.DEFINE_WEME_GROUP_ID), the home tab's group. */
    public static final String PUBLIC = "190";
    /** Topics a page of 606 and 616 holds. */
    static final int PAGE = 10;

    /** One group: its members, and the muted ones with the tip they are shown. */
    public static class Group {
        public final String id;
        public final String name;
        public final Set<String> members = new LinkedHashSet<>();
        public final Map<String, String> muted = new HashMap<>();

        Group(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** A topic, or a reply to one, as the server keeps it: 600's v_message with the server's id and time. */
    public static class Message {
        public final long id;
        public final String sender;
        public final String group;
        /** "1" a topic, "-2" a reply. */
        public final String uuid;
        public final String type;
        public final String sn;
        /** The client's MessageContent JSON. */
        public final JSONObject content;
        /** The server's time of the post, in ms: the order of the list. */
        public final long time;
        /** A reply's topic; null for a topic. */
        public final Message topic;
        /** A topic's replies, oldest first. */
        public final List<Message> replies = new ArrayList<>();
        /** The users who like it. */
        public final Set<String> likes = new LinkedHashSet<>();

        Message(long id, String sender, String group, String uuid, String type, String sn, JSONObject content,
                long time, Message topic) {
            this.id = id;
            this.sender = sender;
            this.group = group;
            this.uuid = uuid;
            this.type = type;
            this.sn = sn;
            this.content = content;
            this.time = time;
            this.topic = topic;
        }

        /** The message as MessageItem(String) reads it for the viewer: the message table's columns. */
        JSONObject row(String viewer) throws Exception {
            JSONObject body = new JSONObject(content.toString())
                    .put("message_svr_sn", String.valueOf(id))
                    .put("message_idx", time)
                    .put("message_svr_send_time_long", time)
                    .put("message_svr_send_time", "")
                    .put("m_nums_reply", replies.size())
                    .put("m_nums_goo", likes.size())
                    .put("b_me_had_goo", likes.contains(viewer));
            return new JSONObject()
                    .put("userid_send_id", sender)
                    .put("userid_receive_id", topic == null ? group : String.valueOf(topic.id))
                    .put("message", body.toString())
                    .put("message_session_uuid", uuid)
                    .put("message_type", type)
                    .put("message_sn_ex", sn)
                    .put("message_md5_ex", topic == null ? String.valueOf(id) : topic.sn)
                    .put("idx_ex", time)
                    .put("topic_msg_type", "0");
        }
    }

    private final StandInServer server;
    public final Map<String, Group> groups = new LinkedHashMap<>();
    /** Every topic and reply by its sn, oldest first. */
    public final Map<String, Message> messages = new LinkedHashMap<>();
    /** The sns of the topics and replies their senders deleted. */
    public final Set<String> deleted = new HashSet<>();
    /** The report reasons 551 lists, by id. */
    private final Map<String, String> reasons = new LinkedHashMap<>();
    /** The reports 552 stored: the parameters they came with. */
    public final List<Map<String, String>> reports = new ArrayList<>();
    /** The picture records 93 stored: the parameters they came with (pic_info: the url's md5, "^", its info). */
    public final List<Map<String, String>> pictures = new CopyOnWriteArrayList<>();
    private long lastId;
    private long lastTime;
    private String emotions;

    Groups(StandInServer server) {
        this.server = server;
        groups.put(PUBLIC, new Group(PUBLIC, "玩家广场"));
        StandInServer.Endpoint login = server.endpoint(204);
        server.on(204, r -> withPublicGroup(login.handle(r)));
        server.on(600, this::send);
        server.on(93, this::picture);
        server.on(605, r -> {
            Message m = messages.get(r.get("v_message_sn", ""));
            return m == null ? StandInServer.error("605.1", "消息不存在")
                    : StandInServer.ok(new JSONObject().put("message_id", String.valueOf(m.id)));
        });
        server.on(606, this::list);
        server.on(607, this::like);
        server.on(613, r -> counts(topic(r.get("v_message_id", ""))));
        server.on(603, r -> delete(r, true));
        server.on(611, r -> delete(r, false));
        reasons.put("1", "垃圾广告");
        reasons.put("2", "色情低俗");
        reasons.put("3", "人身攻击");
        reasons.put("4", "其他");
        server.on(551, this::reasons);
        server.on(552, this::report);
        server.on(209, r -> "{\"status\":0,\"description\":\"\",\"content\":"
                + new JSONObject().put("emotions_version", 1.0).put("emotions_url", emotionPack()) + "}");
    }

    /** 204's reply with the public group that a logged-in user is now a member of. */
    private synchronized String withPublicGroup(String reply) throws Exception {
        JSONObject json = new JSONObject(reply);
        if (json.optInt("status", -1) != 0)
            return reply;
        String userid = json.getJSONObject("content").getJSONObject("user_data").getString("userid");
        Group group = groups.get(PUBLIC);
        group.members.add(userid);
        json.getJSONObject("content").put("group_info", new JSONObject()
                .put("group_id", group.id)
                .put("group_name", group.name)
                .put("group_num", String.valueOf(group.members.size()))
                .put("group_icon", "")
                .put("group_desc", "")
                .put("agree_join_status", "0")
                .put("user_permission", "0")
                .put("group_main_chat", topics(PUBLIC, null).size())
                .put("shutup_status", group.muted.containsKey(userid) ? "1" : "0")
                .put("shutup_text", group.muted.getOrDefault(userid, ""))
                .put("sort_key", ""));
        return json.toString();
    }

    /**
     * Stores a topic posted in a group, or a reply to the topic whose sn the content's message_main_sn
     * names, which answers the member answered (600's is_userid, or null) too. A sn already stored
     * gives back its message.
     */
    public synchronized Message post(String sender, String groupId, String uuid, String type, String sn,
                                     JSONObject content, String answered) throws Exception {
        Message known = messages.get(sn);
        if (known != null)
            return known;
        Message topic = null;
        if (!"1".equals(uuid)) {
            topic = messages.get(content.optString("message_main_sn"));
            if (topic == null || topic.topic != null)
                throw new IllegalArgumentException("主话题不存在");
        }
        lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
        Message m = new Message(++lastId, sender, topic == null ? groupId : topic.group, uuid, type, sn,
                content, lastTime, topic);
        messages.put(sn, m);
        if (topic != null) {
            topic.replies.add(m);
            // the member answered hears of the reply (10002), the topic's sender of a comment (10001)
            Set<String> told = new HashSet<>(Arrays.asList(sender));
            if (answered != null && told.add(answered))
                notice(answered, "10002", sender, topic, m);
            if (told.add(topic.sender))
                notice(topic.sender, "10001", sender, topic, m);
        }
        return m;
    }

    /** A notification to a member about the topic, and the reply if any, from the member who acted. */
    private void notice(String to, String type, String from, Message topic, Message reply) throws Exception {
        JSONObject content = new JSONObject().put("main_sn", topic.sn).put("main_id", String.valueOf(topic.id))
                .put("main_text", topic.content.optString("message_text"))
                .put("main_pic", topic.content.optString("mlist_message_pic").split(",")[0]).put("group_id", topic.group);
        if (reply != null)
            content.put("reply_sn", reply.sn).put("reply_text", reply.content.optString("message_text"));
        server.addNotify(to, type, from, String.valueOf((reply == null ? topic : reply).id), content);
    }

    /** 600: v_message is send____recv____content____uuid____type____sn; a muted sender is refused (650). */
    private String send(StandInServer.Request r) throws Exception {
        String[] parts = r.get("v_message", "").split("____", -1);
        if (parts.length < 6)
            return StandInServer.error("600.1", "消息格式错误");
        int n = parts.length;
        String content = String.join("____", Arrays.copyOfRange(parts, 2, n - 3));
        String groupId = r.get("group_id", "");
        Group group = groups.get(groupId);
        if (group == null)
            return StandInServer.error("600.2", "圈子不存在");
        synchronized (this) {
            if (group.muted.containsKey(parts[0]))
                return "{\"status\":-1,\"id\":650,\"description\":"
                        + new JSONObject().put("status", group.muted.get(parts[0])) + "}";
        }
        Message m = post(parts[0], groupId, parts[n - 3], parts[n - 2], parts[n - 1], new JSONObject(content),
                r.get("is_userid"));
        return StandInServer.ok(new JSONObject().put("message_id", String.valueOf(m.id)));
    }

    /**
     * 606: with a numeric v_message_current_id, a page of the group's topics newest first, after
     * that id ("0" the first page), each with its last two replies; else the topic of that sn with
     * all its replies (none for a sn never posted, an error for a deleted topic).
     */
    private synchronized String list(StandInServer.Request r) throws Exception {
        String current = r.get("v_message_current_id", "0");
        String viewer = r.get("v_user_id", "");
        JSONArray list = new JSONArray();
        String last = "0";
        if ("0".equals(r.get("v_message_type", "0"))) {
            long before = Long.parseLong(current);
            int topics = 0;
            for (Message topic : topics(r.get("v_group_id", ""), null)) {
                if (before > 0 && topic.id >= before)
                    continue;
                if (topics++ == PAGE)
                    break;
                list.put(entry(topic, viewer));
                for (int i = Math.max(0, topic.replies.size() - 2); i < topic.replies.size(); i++)
                    list.put(entry(topic.replies.get(i), viewer));
                last = String.valueOf(topic.id);
            }
        } else {
            // a topic its sender deleted is refused; one the server never had has no messages
            if (deleted.contains(current))
                return StandInServer.error("606.1", "该话题已被删除");
            Message topic = messages.get(current);
            if (topic != null && topic.topic == null) {
                list.put(entry(topic, viewer));
                for (Message reply : topic.replies)
                    list.put(entry(reply, viewer));
            }
        }
        return StandInServer.ok(new JSONObject().put("messages", list).put("last_msg_id", last));
    }

    /** One entry of 606's and 616's messages: one_message is the row's JSON, Base64 of its UTF-8. */
    private static JSONObject entry(Message m, String viewer) throws Exception {
        return new JSONObject().put("one_message",
                Base64.getEncoder().encodeToString(m.row(viewer).toString().getBytes(StandardCharsets.UTF_8)));
    }

    /** The topic of that sn, or null. */
    private Message topic(String sn) {
        Message m = messages.get(sn);
        return m == null || m.topic != null ? null : m;
    }

    /** 613's and 607's answer: the topic's like and reply counts (no dislikes are kept). */
    private static String counts(Message topic) throws Exception {
        return topic == null ? StandInServer.error("613.1", "话题不存在")
                : StandInServer.ok(new JSONObject().put("ok_number", String.valueOf(topic.likes.size()))
                        .put("down_number", "0").put("reply_number", String.valueOf(topic.replies.size())));
    }

    /**
     * Likes the topic for the user (its sender hears of it, 10003), or takes the like back if the
     * user likes it already.
     */
    public synchronized Message like(String userid, String sn) throws Exception {
        Message topic = topic(sn);
        if (topic != null && !topic.likes.remove(userid)) {
            topic.likes.add(userid);
            if (!userid.equals(topic.sender))
                notice(topic.sender, "10003", userid, topic, null);
        }
        return topic;
    }

    /** 607: v_message_status_type 1 toggles v_user_id's like of the topic v_message_id. */
    private String like(StandInServer.Request r) throws Exception {
        if (!"1".equals(r.get("v_message_status_type")))
            return StandInServer.error("607.1", "不支持的操作");
        return counts(like(r.get("v_user_id", ""), r.get("v_message_id", "")));
    }

    /**
     * The sender deletes a topic, with its replies, or a reply, and the group's other members are
     * told to drop it (10005); false if it is not theirs.
     */
    public synchronized boolean delete(String userid, String sn, boolean topic) throws Exception {
        Message m = messages.get(sn);
        if (m == null || !m.sender.equals(userid) || (m.topic == null) != topic)
            return false;
        for (Message reply : m.replies) {
            messages.remove(reply.sn);
            deleted.add(reply.sn);
        }
        if (m.topic != null)
            m.topic.replies.remove(m);
        messages.remove(sn);
        deleted.add(sn);
        for (String member : groups.get(m.group).members)
            if (!member.equals(userid))
                server.addNotify(member, "10005", userid, sn, new JSONObject());
        return true;
    }

    /** 603 (a topic) and 611 (a reply): v_user_id deletes v_message_sn. */
    private String delete(StandInServer.Request r, boolean topic) throws Exception {
        return delete(r.get("v_user_id", ""), r.get("v_message_sn", ""), topic) ? StandInServer.ok(null)
                : StandInServer.error(topic ? "603.1" : "611.1", "不能删除这条消息");
    }

    /** 551: a page of the report reasons. */
    private String reasons(StandInServer.Request r) throws Exception {
        JSONArray list = new JSONArray();
        for (String id : StandInServer.page(new ArrayList<>(reasons.keySet()), r))
            list.put(new JSONObject().put("id", id).put("reason", reasons.get(id)));
        return StandInServer.ok(new JSONObject().put("report_info", list));
    }

    /** 552: stores a report of a message still there, by its sender, for a known reason. */
    private synchronized String report(StandInServer.Request r) {
        Message m = messages.get(r.get("message_id", ""));
        if (m == null || !m.sender.equals(r.get("report_dst_userid")) || !reasons.containsKey(r.get("reason_id", "")))
            return StandInServer.error("552.1", "举报失败");
        reports.add(new HashMap<>(r.params));
        return StandInServer.ok(null);
    }

    private String picture(StandInServer.Request r) {
        pictures.add(new HashMap<>(r.params));
        return StandInServer.ok(null);
    }

    /** The topics newest first, of a group or else of a sender. */
    private List<Message> topics(String groupId, String sender) {
        List<Message> topics = new ArrayList<>();
        for (Message m : messages.values())
            if (m.topic == null && (groupId == null || m.group.equals(groupId)) && (sender == null || m.sender.equals(sender)))
                topics.add(0, m);
        return topics;
    }

    /** 616's messages: a page (from 0) of the user's topics, newest first, as the viewer sees them. */
    public synchronized JSONArray topicsOf(String userid, String viewer, int page) throws Exception {
        List<Message> topics = topics(null, userid);
        JSONArray list = new JSONArray();
        for (int i = page * PAGE; i < Math.min(topics.size(), (page + 1) * PAGE); i++)
            list.put(entry(topics.get(i), viewer));
        return list;
    }

    /**
     * 209's pack: a zip of the panel's PNGs (weme_chat_small_emotion_0..46, and the delete key
     * weme_emotion_clear), each a square of its own colour, stored once.
     */
    private synchronized String emotionPack() throws Exception {
        if (emotions == null) {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                for (int i = 0; i <= 47; i++) {
                    out.putNextEntry(new ZipEntry((i < 47 ? "weme_chat_small_emotion_" + i : "weme_emotion_clear") + ".png"));
                    BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
                    int rgb = i < 47 ? Color.HSBtoRGB(i / 47f, 0.7f, 0.95f) : 0x8D8D8D;
                    for (int x = 0; x < 32; x++)
                        for (int y = 0; y < 32; y++)
                            image.setRGB(x, y, rgb);
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    ImageIO.write(image, "png", png);
                    out.write(png.toByteArray());
                    out.closeEntry();
                }
            }
            emotions = server.putFile("emotions.zip", zip.toByteArray());
        }
        return emotions;
    }
}
