// Stand-in server, groups: the public group every user joins when logging in (its info and the
// user's mute state go with 204's reply as group_info), the topics and replies posted in groups
// (600, 605, 606, and a user's topics for 616), and the emotion pack (209).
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
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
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

        /** The message as MessageItem(String) reads it: the message table's columns. */
        JSONObject row() throws Exception {
            JSONObject body = new JSONObject(content.toString())
                    .put("message_svr_sn", String.valueOf(id))
                    .put("message_idx", time)
                    .put("message_svr_send_time_long", time)
                    .put("message_svr_send_time", "")
                    .put("m_nums_reply", replies.size());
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
    private long lastId;
    private long lastTime;
    private String emotions;

    Groups(StandInServer server) {
        this.server = server;
        groups.put(PUBLIC, new Group(PUBLIC, "玩家广场"));
        StandInServer.Endpoint login = server.endpoint(204);
        server.on(204, r -> withPublicGroup(login.handle(r)));
        server.on(600, this::send);
        server.on(605, r -> {
            Message m = messages.get(r.get("v_message_sn", ""));
            return m == null ? StandInServer.error("605.1", "消息不存在")
                    : StandInServer.ok(new JSONObject().put("message_id", String.valueOf(m.id)));
        });
        server.on(606, this::list);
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
        int topics = 0;
        for (Message m : messages.values())
            if (m.topic == null && m.group.equals(PUBLIC))
                topics++;
        json.getJSONObject("content").put("group_info", new JSONObject()
                .put("group_id", group.id)
                .put("group_name", group.name)
                .put("group_num", String.valueOf(group.members.size()))
                .put("group_icon", "")
                .put("group_desc", "")
                .put("agree_join_status", "0")
                .put("user_permission", "0")
                .put("group_main_chat", topics)
                .put("shutup_status", group.muted.containsKey(userid) ? "1" : "0")
                .put("shutup_text", group.muted.getOrDefault(userid, ""))
                .put("sort_key", ""));
        return json.toString();
    }

    /**
     * Stores a topic posted in a group, or a reply to the topic whose sn the content's message_main_sn
     * names; 600 posts through here. A sn already stored gives back its message.
     */
    public synchronized Message post(String sender, String groupId, String uuid, String type, String sn,
                                     JSONObject content) {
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
        if (topic != null)
            topic.replies.add(m);
        return m;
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
        Message m = post(parts[0], groupId, parts[n - 3], parts[n - 2], parts[n - 1], new JSONObject(content));
        return StandInServer.ok(new JSONObject().put("message_id", String.valueOf(m.id)));
    }

    /**
     * 606: with a numeric v_message_current_id, a page of the group's topics newest first, after
     * that id ("0" the first page), each with its last two replies; else the topic of that sn with
     * all its replies.
     */
    private synchronized String list(StandInServer.Request r) throws Exception {
        String current = r.get("v_message_current_id", "0");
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
                list.put(entry(topic));
                for (int i = Math.max(0, topic.replies.size() - 2); i < topic.replies.size(); i++)
                    list.put(entry(topic.replies.get(i)));
                last = String.valueOf(topic.id);
            }
        } else {
            Message topic = messages.get(current);
            if (topic == null || topic.topic != null)
                return StandInServer.error("606.1", "该话题已被删除");
            list.put(entry(topic));
            for (Message reply : topic.replies)
                list.put(entry(reply));
        }
        return StandInServer.ok(new JSONObject().put("messages", list).put("last_msg_id", last));
    }

    /** One entry of 606's and 616's messages: one_message is the row's JSON, Base64 of its UTF-8. */
    private static JSONObject entry(Message m) throws Exception {
        return new JSONObject().put("one_message",
                Base64.getEncoder().encodeToString(m.row().toString().getBytes(StandardCharsets.UTF_8)));
    }

    /** The topics newest first, of a group or else of a sender. */
    private List<Message> topics(String groupId, String sender) {
        List<Message> topics = new ArrayList<>();
        for (Message m : messages.values())
            if (m.topic == null && (groupId == null || m.group.equals(groupId)) && (sender == null || m.sender.equals(sender)))
                topics.add(0, m);
        return topics;
    }

    /** 616's messages: a page (from 0) of the user's topics, newest first. */
    public synchronized JSONArray topicsOf(String userid, int page) throws Exception {
        List<Message> topics = topics(null, userid);
        JSONArray list = new JSONArray();
        for (int i = page * PAGE; i < Math.min(topics.size(), (page + 1) * PAGE); i++)
            list.put(entry(topics.get(i)));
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
