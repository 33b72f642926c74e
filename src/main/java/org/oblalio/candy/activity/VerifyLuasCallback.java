/*
 * Handles the server's answer to the Lua level checksum check posted by VerifyLuasTask. A status-0
 * id-400 reply whose content status is err carries a data array, and each entry's content is saved
 * in preferences under its level key. The three status -1 codes and any other reply are only
 * logged. Whatever the outcome, including a network error, it then passes the device id, user id,
 * version name and signature to native code through JavaCallCpp.passIDs.
 */
package org.oblalio.candy.activity;

import android.text.TextUtils;

import com.oblalio.library.helper.c_preference;
import com.oblalio.library.interface_ex.i_http_client_post_ok;

import org.json.JSONArray;
import org.json.JSONObject;
import org.oblalio.candy.comm.c_logout;
import org.oblalio.candy.util.JavaCallCpp;

class VerifyLuasCallback implements i_http_client_post_ok {

    private final VerifyLuasTask owner;
    private final String deviceId;

    VerifyLuasCallback(VerifyLuasTask verifyLuasTask, String deviceId) {
        this.owner = verifyLuasTask;
        this.deviceId = deviceId;
    }

    @Override
    public void hcpo_ok(String str_ok) {
        c_logout.log("Verify luas", str_ok);
        // The checks are plain substring matches on the raw text, so field order and spacing in
        // the reply must match exactly. An empty or null reply falls through to the unknown-error
        // branch.
        if (!TextUtils.isEmpty(str_ok) && str_ok.contains("{\"status\":0,\"id\":400,")) {
            // A status-0 id-400 reply whose content status is not err saves nothing.
            if (str_ok.contains("{\"status\":0,\"id\":400,\"description\":\"\",\"content\":{\"status\":\"err\"")) {
                try {
                    JSONObject jsonObject = new JSONObject(str_ok);
                    JSONObject contentObject = jsonObject.getJSONObject("content");
                    JSONArray jsonArray = contentObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // Each entry overwrites any earlier preference with the same level key.
                        // Because the whole loop sits inside one try, a missing field throws and
                        // skips the remaining entries.
                        c_preference.set(c_game_candy.instance, object.getString("level"), object.getString("content"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (!TextUtils.isEmpty(str_ok) && str_ok.contains("{\"status\":-1,\"id\":400.1")) {
            c_logout.log("Verify luas", "校验Lua文件出错：参数错误");
        } else if (!TextUtils.isEmpty(str_ok) && str_ok.contains("{\"status\":-1,\"id\":400.2")) {
            c_logout.log("Verify luas", "校验Lua文件出错：MD5值没有用|分隔");
        } else if (!TextUtils.isEmpty(str_ok) && str_ok.contains("{\"status\":-1,\"id\":400.3")) {
            c_logout.log("Verify luas", "校验Lua文件出错：文件号必须在1&#8211;225");
        } else {
            c_logout.log("Verify luas", "校验Lua文件出错：未知错误");
        }
        // Called after every branch, so native code receives the ids whether the check passed,
        // failed or could not be parsed.
        JavaCallCpp.passIDs(deviceId, c_game_candy.userId, c_game_candy.versionName, c_game_candy.signature);
    }

    @Override
    public void hcpo_error() {
        c_logout.log("Verify luas", "访问服务器出错");
        JavaCallCpp.passIDs(deviceId, c_game_candy.userId, c_game_candy.versionName, c_game_candy.signature);
    }

}
