package com.oblalio.sdk;

import static org.junit.Assert.assertEquals;

import com.oblalio.sdk.bean.MessageContent;
import com.oblalio.sdk.bean.MessageItem;
import com.oblalio.sdk.helper.ServerTimeHelper;
import com.oblalio.sdk.helper.http.HttpWrapper;
import com.oblalio.sdk.utils.Base64Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/** The rules the SDK core rests on: endpoint URLs, the 606 payload encoding and chat times. */
@RunWith(RobolectricTestRunner.class)
public class SdkCoreRulesTest {

    @Test
    public void endpointUrlsWithAndWithoutQuery() {
        String saved = HttpWrapper.baseUrl;
        HttpWrapper.baseUrl = "http://127.0.0.1:8080/";
        assertEquals("http://127.0.0.1:8080/?flag=1204", HttpWrapper.getWhUrl(1204));
        assertEquals("http://127.0.0.1:8080/?flag=409&id=0",
                HttpWrapper.getWhUrl(409, Collections.<String, Object>singletonMap("id", 0)));
        HashMap<String, Object> query = new HashMap<>();
        query.put("v_message_sn", "a b&c=话");
        assertEquals("http://127.0.0.1:8080/?flag=611&v_message_sn=a+b%26c%3D%E8%AF%9D", HttpWrapper.getWhUrl(611, query));
        assertEquals("http://127.0.0.1:8080/x?v_message_sn=a+b%26c%3D%E8%AF%9D",
                HttpWrapper.getWhUrl("http://127.0.0.1:8080/x", query));
        assertEquals("http://127.0.0.1:8080/x", HttpWrapper.getWhUrl("http://127.0.0.1:8080/x", null));
        HttpWrapper.baseUrl = saved;
    }

    @Test
    public void topicPayloadOf606DecodesToItsMessage() throws Exception {
        MessageContent content = new MessageContent();
        content.setMessage_text("今天过关了 [憨笑] " + "很长的话题".repeat(20));
        content.setSend_user_id("10001");
        String item = new JSONObject().put("userid_send_id", "10001")
                .put("message", MessageContent.toJsonString(content)).toString();
        // servers wrap long Base64 lines
        String oneMessage = Base64.getMimeEncoder().encodeToString(item.getBytes(StandardCharsets.UTF_8));

        MessageItem decoded = new MessageItem(Base64Utils.decode_ex(oneMessage));

        assertEquals("10001", decoded.getUser_send_id());
        assertEquals(content.getMessage_text(), decoded.getmMessageContent().getMessage_text());
    }

    @Test
    public void chatTimeTextForTodayYesterdayAndOlder() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 9);
        day.set(Calendar.MINUTE, 5);
        assertEquals("09:05", ServerTimeHelper.changeChatTime(day.getTimeInMillis()));
        assertEquals("09:05", ServerTimeHelper.changeChatTime(String.valueOf(day.getTimeInMillis())));
        day.add(Calendar.DAY_OF_YEAR, -1);
        assertEquals("昨天 09:05", ServerTimeHelper.changeChatTime(day.getTimeInMillis()));
        day.add(Calendar.DAY_OF_YEAR, -1);
        boolean thisYear = day.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(format(thisYear ? "MM-dd" : "yyyy-MM-dd", day) + " 09:05", ServerTimeHelper.changeChatTime(day.getTimeInMillis()));
        day.add(Calendar.YEAR, -3);
        assertEquals(format("yyyy-MM-dd", day) + " 09:05", ServerTimeHelper.changeChatTime(day.getTimeInMillis()));
        assertEquals("2014-05-01 12:00", ServerTimeHelper.changeChatTime("2014-05-01 12:00"));
    }

    private static String format(String pattern, Calendar day) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(day.getTimeInMillis()));
    }
}
