/*
 * Computes MD5 checksums for a window of bundled Lua level scripts on a background thread, then
 * posts them to the verify-luas endpoint on the main thread. doInBackground builds a string of
 * index=md5 pairs joined by |. onPostExecute sends that string with the market signature as the
 * channel and hands the reply, together with the device id, to VerifyLuasCallback.
 */
package org.oblalio.candy.activity;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.oblalio.library.helper.c_http_client_ex;
import com.oblalio.sdk.helper.CharHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.oblalio.candy.comm.c_app_define;
import org.oblalio.candy.comm.c_weme_http_candy;

class VerifyLuasTask extends AsyncTask<Void, Void, String> {

    private final int luaIndex;
    private final String deviceId;

    VerifyLuasTask(int luaIndex, String deviceId) {
        this.luaIndex = luaIndex;
        this.deviceId = deviceId;
    }

    @Override
    protected String doInBackground(Void... params) {
        String result;
        String md5String;
        AssetManager assetManager = c_game_candy.instance.getAssets();
        StringBuilder md5StringBuilder = new StringBuilder();
        // The window starts at luaIndex-20, or at 1 when luaIndex is 20 or less. It ends at
        // luaIndex+40, or at 225 when luaIndex is 185 or more. For example, luaIndex 10 covers
        // levels 1 to 50, and luaIndex 200 covers 180 to 225.
        for (int i = luaIndex > 20 ? luaIndex - 20 : 1; i <= (luaIndex < 185 ? luaIndex + 40 : 225); i++) {
            result = null;
            InputStream inputStream = null;
            ByteArrayOutputStream byteArrayOutputStream = null;
            try {
                // A missing or unreadable asset is caught below and leaves result null, so that
                // level adds nothing to the list.
                inputStream = assetManager.open("lua/level" + i + ".lua");

                String string;
                byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = -1;
                while ((len = inputStream.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, len);
                }
                // toString() decodes the bytes with the platform default charset, so the MD5 is
                // taken over the decoded text rather than the raw bytes.
                string = byteArrayOutputStream.toString();

                // Every pair ends in |, for example 5=<md5>|, so appending the pairs in order
                // yields a |-separated list.
                md5String = CharHelper.getMd5Str(string) + "|";
                result = i + "=" + md5String;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (byteArrayOutputStream != null) {
                    try {
                        byteArrayOutputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // A level that failed to load is turned into an empty string, so it is skipped without
            // leaving a gap marker.
            if (TextUtils.isEmpty(result)) {
                result = "";
            }
            md5StringBuilder.append(result);
        }
        // Drops the trailing | that follows the last pair.
        result = md5StringBuilder.toString().substring(0,md5StringBuilder.toString().lastIndexOf("|"));
        return result;
    }

    @Override
    protected void onPostExecute(String string) {
        HashMap<String, Object> verifyLuasParams = new HashMap<String, Object>();
        verifyLuasParams.put("channel", c_app_define.define_android_app_market_signature);
        verifyLuasParams.put("args", string);
        // The args field carries the joined checksum list, and the callback keeps the device id
        // for the later passIDs call.
        c_http_client_ex.hc_post(c_weme_http_candy.get_wh_url(c_weme_http_candy.define_url_verify_luas), verifyLuasParams, new VerifyLuasCallback(VerifyLuasTask.this, deviceId));
    }

}
