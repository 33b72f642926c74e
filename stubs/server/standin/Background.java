// Stand-in server, the SDK's background work: the keyword filter list that messages are masked
// with (409, in pages), and the reports the SDK sends: crash reports (207), the statistics log
// taken after a login (206) and the usage counts the message service uploads (208).
package standin;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Background {

    /** Keywords a page of 409 holds. */
    static final int PAGE = 3;

    /** The filter's keywords, oldest first; a keyword's idx is its place from 1. */
    public final List<String> keywords = new CopyOnWriteArrayList<>();
    /** The crash reports 207 stored: the crashs JSON with the sender's userid. */
    public final List<JSONObject> crashes = new CopyOnWriteArrayList<>();
    /** The statistics logs 206 stored. */
    public final List<JSONObject> logs = new CopyOnWriteArrayList<>();

    Background(StandInServer server) {
        server.on(409, this::keywords);
        server.on(207, r -> {
            crashes.add(new JSONObject(r.get("crashs", "")).put("userid", r.get("userid", "")));
            return StandInServer.ok(null);
        });
        server.on(206, r -> {
            logs.add(new JSONObject(r.get("log", "")));
            return StandInServer.ok(null);
        });
        server.on(208, r -> StandInServer.ok(null));
    }

    /** 409: the keywords after idx id, a page of them as "keyword=idx|keyword=idx"; "" once none are left. */
    private String keywords(StandInServer.Request r) throws Exception {
        int from = Integer.parseInt(r.get("id", "0"));
        List<String> page = new ArrayList<>();
        for (int i = from; i < Math.min(keywords.size(), from + PAGE); i++)
            page.add(keywords.get(i) + "=" + (i + 1));
        return StandInServer.ok(new JSONObject().put("filter_info", String.join("|", page)));
    }
}
