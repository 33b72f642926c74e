/*
 * Wraps the SDK's HTTP calls. The synchronous hcPost and hcGet return the response body as a
 * string, or "" when there is no network, the input is bad, the status is not 200 or the request
 * fails. Their asynchronous variants run them in an AsyncTask and turn the string into callbacks
 * on the UI thread. Responses whose Content-Encoding names gzip are unzipped line by line.
 * Downloads stream to a local path and delete the partial file on failure. Uploads first GET a
 * file-server address from JSON, then post the file there with AsyncHttpClient.
 */
package com.oblalio.sdk.helper.http;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.oblalio.sdk.bean.BeanUserInfoOneItem;
import com.oblalio.sdk.interfaces.IHttpClientDownloadFile;
import com.oblalio.sdk.interfaces.IHttpClientDownloadFileEx;
import com.oblalio.sdk.interfaces.IHttpClientGetString;
import com.oblalio.sdk.interfaces.IHttpClientPost;
import com.oblalio.sdk.interfaces.IHttpClientSendMessagePost;
import com.oblalio.sdk.interfaces.IHttpClientUploadingStatus;
import com.oblalio.sdk.service.ConnectionHelper;
import com.oblalio.sdk.utils.LLog;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Headline: 扩展网络模块（增加Get接口）
 */
public class HttpClientEx {
    /**
     * Charset for the form body of hcPost and for decoding gzip responses; plain bodies are
     * decoded by EntityUtils.toString without this constant.
     */
    private static final String ENCODE = "UTF-8";
    private static final String TAG = HttpClientEx.class.getSimpleName();

    /**
     * Uploads the file as the multipart field "name_uploaded_file" to the given URL, retrying up
     * to 3 times with a 10 s timeout. All callbacks receive the caller's tag object o unchanged.
     * If the file cannot be opened, hcusUploadingError is called and the method returns.
     */
    public static void hcUploadFileByAsynchttpclient(String str_post_url, String str_file_path, final IHttpClientUploadingStatus i_hcus, final Object o) {
        LLog.d(TAG, "upload file:" + str_file_path + "=== post url:" + str_post_url);

        // 构建上传对象
        AsyncHttpClient client = new AsyncHttpClient();
        client.setMaxRetriesAndTimeout(3, 10 * 1000);
        RequestParams params = new RequestParams();
        try {
            final String name_uploaded_file = "name_uploaded_file";

            File file2 = new File(str_file_path);
            params.put(name_uploaded_file, file2);

            // 开始上传
            client.post(str_post_url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        // If this decoding throws, neither hcusUploadingCompleted nor
                        // hcusUploadingError is called.
                        String result = new String(responseBody, "UTF-8");
                        i_hcus.hcusUploadingCompleted(result, o);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    i_hcus.hcusUploadingError(o);
                }

                @Override
                public void onProgress(int bytesWritten, int totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    // The handler reports int counts and the status interface takes long values,
                    // so both are widened before the call.
                    long write = bytesWritten;
                    long total = totalSize;
                    i_hcus.hcusUploading(write, total, o);
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            i_hcus.hcusUploadingError(o);
            return;
        }
    }

    /**
     * Headline: 同步post
     *
     * @param str_url url
     * @param o_map   parms
     * @return ok string
     */
    public static String hcPost(String str_url, HashMap<String, Object> o_map) {
        LLog.i(TAG, "post :" + HttpWrapper.getWhUrl(str_url, o_map));
        String s;
        // 无网络时
        if (!ConnectionHelper.getInstance().checkNetwork(false)) {
            s = "";
        } else if (str_url == null || o_map == null) {
            // 参数不对时
            LLog.e("hc_post", "0");
            s = "";
        } else {
            String str_url_ex = str_url.replaceAll("\\r\\n", "");
            HttpParams httpParameters = new BasicHttpParams();
            // Connection and socket timeouts are both 11 000 ms, shorter than hcGet's 33 000 and
            // 16 000 ms.
            int timeoutConnection = 11000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 11000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            // 设置httppost
            s = "";
            HttpPost o_hp = new HttpPost(str_url_ex);
            // The header only asks for gzip. The check below reads Content-Encoding and unzips
            // only when a gzip element is present, so a plain reply is still read as text.
            o_hp.addHeader(new BasicHeader("Accept-Encoding", "GZIP"));// 允许gzip压缩
            DefaultHttpClient c = new DefaultHttpClient();
            c.setParams(httpParameters);
            List<NameValuePair> paramters = new ArrayList<NameValuePair>();
            Set<Map.Entry<String, Object>> o_set = o_map.entrySet();
            if (o_set != null) {
                Iterator<Map.Entry<String, Object>> o_iterator = o_set.iterator();
                while (o_iterator.hasNext()) {
                    Map.Entry<String, Object> o_entity = o_iterator.next();

                    String k = o_entity.getKey();
                    Object v = o_entity.getValue();
                    // A null key abandons the whole request with "" before anything is sent. A
                    // null value is sent as an empty string, so {"a": null} posts "a=".
                    if (k == null) {
                        Log.e("hc_post", "2");
                        return "";
                    }
                    if (v == null) v = "";
                    paramters.add(new BasicNameValuePair(k, v.toString()));
                }

                Boolean b_gzip_file = false;
                try {
                    // UrlEncodedFormEntity sends the pairs as application/x-www-form-urlencoded,
                    // percent-encoded in UTF-8.
                    o_hp.setEntity(new UrlEncodedFormEntity(paramters, ENCODE));

                    // 得到返回信息
                    HttpResponse http_response = c.execute(o_hp);
                    // 判断是否请求成功
                    if (http_response.getStatusLine().getStatusCode() == 200) {
                        // 返回内容为gzip格式时先解压
                        HttpEntity entity = http_response.getEntity();
                        // Content-Encoding may list several codings. The first one named gzip, in
                        // any letter case, switches to uncompressInputStream and returns at once;
                        // otherwise the body is read as text.
                        Header encheader = entity.getContentEncoding();
                        if (encheader != null) {
                            HeaderElement[] codecs = encheader.getElements();
                            for (int i = 0; i < codecs.length; i++) {
                                if (codecs[i].getName().equalsIgnoreCase("gzip")) {
                                    s = uncompressInputStream(entity.getContent());
                                    return s;
                                }
                            }
                        }
                        s = EntityUtils.toString(entity);

                        return s;
                    } else {
                        // A non-200 status returns the still-empty s, the same result as being
                        // offline or passing bad input.
                        return s;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                } finally {
                    // Runs on every return inside the try, including the early gzip return, so
                    // each call's DefaultHttpClient releases its connections.
                    c.getConnectionManager().shutdown();
                    o_hp.abort();
                }
            } else {
                Log.e("hc_post", "1");
                return s;
            }
        }

        // Reached only from the offline and null-argument branches, both with s set to "", because
        // every path of the last branch returns earlier.
        return s;
    }

    /**
     * Headline: 解压缩一个输入流
     *
     * @param inputStream 输入的压缩包数据[格式为gzip]
     * @return 解压之后的[格式为utf-8]内容
     * @throws IOException
     */
    private static String uncompressInputStream(
            final InputStream inputStream) throws IOException {
        StringBuilder value = new StringBuilder();
        GZIPInputStream gzipIn = null;
        InputStreamReader inputReader = null;
        BufferedReader reader = null;
        try {
            // The streams are built inside the try, so a bad gzip header throws IOException from
            // here to the caller. hcPost and hcGet both turn that exception into "".
            gzipIn = new GZIPInputStream(inputStream);
            inputReader = new InputStreamReader(gzipIn, ENCODE);
            reader = new BufferedReader(inputReader);
            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine strips CR, LF and CRLF endings, and "\n" is appended after every line.
                // For example, "a\r\nb" comes back as "a\nb\n".
                value.append(line + "\n");
            }
        } finally {
            // Each close also closes the stream it wraps. An IOException here is only printed, so
            // it does not replace the result or an exception already in flight.
            try {
                if (null != gzipIn) {
                    gzipIn.close();
                }
                if (null != inputReader) {
                    inputReader.close();
                }
                if (null != reader) {
                    reader.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return value.toString();
    }

    /**
     * Headline: 异步post，按返回json的status回调成功或失败
     *
     * @param str_url    url
     * @param o_map      parms
     * @param i_post_ok  ok callback
     */
    public static void hcPost(final String str_url, final HashMap<String, Object> o_map, final IHttpClientPost i_post_ok) {
        // 无网络时
        if (!ConnectionHelper.getInstance().checkNetwork(false)) {
            // Offline is reported at once on the caller's thread with an empty payload, and no
            // task is started.
            i_post_ok.hcpoError("");
            return;
        }

        new AsyncTask<Void, Void, Void>() {
            // Written in doInBackground and read in onPostExecute. AsyncTask runs onPostExecute
            // only after doInBackground returns, so the value read is the one written.
            String m_ok = "";

            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                try {
                    // An empty result from the synchronous hcPost is not valid JSON. It throws
                    // here and ends in hcpoError(""), so being offline mid-task, a non-200 status
                    // or a failed request all look alike.
                    JSONObject json = new JSONObject(m_ok);
                    if (json == null) {
                        i_post_ok.hcpoError("");
                        return;
                    }
                    // Android's getString coerces a numeric status to text, so 0 and "0" both
                    // match. A missing status throws and ends in the catch.
                    String str_s = json.getString("status");
                    // Only status "0" is success. "-1" and every other value pass the full JSON to
                    // hcpoError, so the caller can still read the server's fields.
                    if (!TextUtils.isEmpty(str_s) && str_s.equals("0")) {//成功时，将json串返回上一层
                        i_post_ok.hcpoOk(m_ok);
                    } else if (!TextUtils.isEmpty(str_s) && str_s.equals("-1")) {//失败时
                        i_post_ok.hcpoError(m_ok);
                    } else {
                        i_post_ok.hcpoError(m_ok);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    i_post_ok.hcpoError("");
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                m_ok = hcPost(str_url, o_map);

                return null;
            }
        }.execute();
    }

    /**
     * Applies the same status rules as the asynchronous hcPost, but the request and the callback
     * both run on the calling thread, which blocks for up to the request timeouts. A parse failure
     * passes the exception text instead of "".
     */
    public static void hcSynchPost(final String str_url, final HashMap<String, Object> o_map, final IHttpClientPost i_post_ok) {
        String m_ok = hcPost(str_url, o_map);

        try {
            JSONObject json = new JSONObject(m_ok);
            if (json == null) {
                i_post_ok.hcpoError("");
                return;
            }
            String str_s = json.getString("status");
            if (!TextUtils.isEmpty(str_s) && str_s.equals("0")) {//成功时，将json串返回上一层
                i_post_ok.hcpoOk(m_ok);
            } else if (!TextUtils.isEmpty(str_s) && str_s.equals("-1")) {//失败时
                i_post_ok.hcpoError(m_ok);
            } else {
                i_post_ok.hcpoError(m_ok);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            i_post_ok.hcpoError("" + e.toString());
        }

    }


    public interface i_get_user_info {
        void user_info_notify(BeanUserInfoOneItem o_user_info);

        void user_no_exist_delete(String str_user_id);
    }

    // 发送聊天消息用
    public static void hcPost(final String str_url, final HashMap<String, Object> o_map, final IHttpClientSendMessagePost i_post_ok, final String message_sn) {
        // Only an empty result counts as failure and reports message_sn so the caller can match
        // the message. There is no up-front network check here: the synchronous hcPost returns ""
        // offline, on a failed request and on a non-200 status.
        new AsyncTask<Void, Void, Void>() {
            String m_ok = "";

            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (m_ok.isEmpty()) {
                    i_post_ok.hcpoError(message_sn);
                } else {
                    i_post_ok.hcpoOk(m_ok);
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                m_ok = hcPost(str_url, o_map);

                return null;
            }
        }.execute();
    }

    /**
     * Blocking version of the message hcPost above: the request and both callbacks run on the
     * calling thread, and only "" reports message_sn as an error.
     */
    public static void hcSyncPost(final String str_url, final HashMap<String, Object> o_map, final IHttpClientSendMessagePost i_post_ok, final String message_sn) {
        String m_ok = hcPost(str_url, o_map);

        if (m_ok.isEmpty()) {
            i_post_ok.hcpoError(message_sn);
        } else {
            i_post_ok.hcpoOk(m_ok);
        }
    }


    /**
     * Headline: get方式获取信息
     *
     * @param str_url 已拼接好查询参数的url
     * @return ok string
     */
    public static String hcGet(final String str_url) {
        LLog.i(TAG, "get :" + str_url);
        String s;
        if (!ConnectionHelper.getInstance().checkNetwork(false)) {
            // 无网络时
            s = "";
        } else {
            // 设置httpget
            s = "";
            // str_url is used as given; unlike hcPost, CRLF pairs are not stripped from it.
            HttpGet http_get = new HttpGet(str_url);
            http_get.addHeader(new BasicHeader("Accept-Encoding", "GZIP"));// 允许gzip压缩
            HttpParams httpParameters = new BasicHttpParams();
            DefaultHttpClient c = new DefaultHttpClient();
            // A longer connect timeout (33 000 ms) than read timeout (16 000 ms), and both are
            // longer than hcPost's 11 000 ms.
            int timeoutConnection = 33000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 16000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            c.setParams(httpParameters);

            try {
                // A ClientProtocolException or IOException gives "". Other runtime exceptions are
                // not caught here and reach the caller, unlike in hcPost, which catches every
                // Exception.
                HttpResponse r = c.execute(http_get);
                if (r.getStatusLine().getStatusCode() == 200) {
                    // 返回内容为gzip格式时先解压
                    HttpEntity entity = r.getEntity();
                    Header encheader = entity.getContentEncoding();
                    if (encheader != null) {
                        HeaderElement[] codecs = encheader.getElements();
                        for (int i = 0; i < codecs.length; i++) {
                            if (codecs[i].getName().equalsIgnoreCase("gzip")) {
                                s = uncompressInputStream(entity.getContent());
                                return s;
                            }
                        }
                    }
                    // After a plain read, s holds the body and falls through to the final return;
                    // the finally block shuts the client down first.
                    s = EntityUtils.toString(entity);

                } else {
                    return s;
                }
            } catch (ClientProtocolException e) {
                return s;
            } catch (IOException e) {
                s = "";
                return s;
            } finally {
                c.getConnectionManager().shutdown();
                http_get.abort();
            }
        }

        return s;
    }

    // 同步下载文件，本地已有非空文件时直接返回成功
    private static Boolean hcDownFile(final String str_url, final String str_local_file_path) {

        try {
            File file = new File(str_local_file_path);
            // A zero-length file counts as missing and is downloaded again over the top. Any
            // non-empty file returns true with no network access.
            if (!file.exists() || file.length() <= 0) {//如果文件不存在，则建立文件夹
                File parent = file.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                // The empty file is created before connecting. If the copy fails, the file is
                // deleted.
                file.createNewFile();//创建空文件

                URL url = new URL(str_url);
                //生成url连接，并打开输入流
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                OutputStream os = new FileOutputStream(file);
                InputStream is = null;
                try {
                    is = conn.getInputStream();
                    byte[] buffer = new byte[4096];
                    int n_rx;
                    // read on a non-empty buffer blocks until it gets at least one byte or returns
                    // -1, so "> 0" stops only at end of stream.
                    while ((n_rx = is.read(buffer)) > 0) {
                        os.write(buffer, 0, n_rx);
                    }
                    os.flush();
                    os.close();
                } catch (IOException e) {
                    // Deletes the partial file and rethrows, so the outer catch prints the error
                    // and returns false. The finally block below then closes the streams again.
                    IoUtils.closeSilently(os);
                    file.delete();
                    throw e;
                } finally {
                    IoUtils.closeSilently(os);
                    IoUtils.closeSilently(is);
                    conn.disconnect();
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // Reached both after a completed download and when a non-empty file was already present.
        return true;
    }

    // 异步download形式
    public static void hcDownFile(final String str_url, final String str_local_file_path, final IHttpClientDownloadFile i_down_ok) {
        new AsyncTask<Void, Void, Void>() {
            Boolean m_b_ok = false;

            // Runs on the UI thread after the download. This variant publishes no progress, only
            // the final result.
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (m_b_ok) {
                    i_down_ok.downloadOK();
                } else {
                    i_down_ok.donwloadError();
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                m_b_ok = hcDownFile(str_url, str_local_file_path);

                return null;
            }
        }.execute();
    }


    // 异步download形式，带进度回调
    public static void hcDownFile(final String str_url, final String str_local_file_path, final IHttpClientDownloadFileEx i_down_ok_ex) {
        new AsyncTask<Void, Long, Void>() {
            // Starts true, so the early return for an existing file reports downloadOk. It is
            // cleared only by a stop request or an exception.
            Boolean m_b_ok = true;
            long l_current_byte = 0;
            long l_file_total_bytes = 0;

            // Reports the fields rather than the published long_s value, so each update shows the
            // latest count written by the background loop.
            protected void onProgressUpdate(Long... long_s) {
                super.onProgressUpdate(long_s);
                i_down_ok_ex.downloadProgress(l_current_byte, l_file_total_bytes);
            }

            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (m_b_ok) {
                    i_down_ok_ex.downloadOk();
                } else {
                    i_down_ok_ex.donwloadError();
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                URL url = null;
                File file = new File(str_local_file_path);
                try {
                    // Unlike the private hcDownFile, any existing file, even an empty one, counts
                    // as done. Parent folders are not created, so a missing folder makes
                    // createNewFile throw and the task report an error.
                    if (file.exists()) return null;
                    file.createNewFile();//创建空文件

                    url = new URL(str_url);
                    //生成url连接，并打开输入流
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    OutputStream os = new FileOutputStream(file);

                    InputStream is = null;
                    try {
                        is = conn.getInputStream();
                        // getContentLength is -1 when the server sends no length, for example with
                        // chunked transfer, and that -1 is passed on as the total.
                        l_file_total_bytes = conn.getContentLength();

                        byte[] buffer = new byte[4096];
                        int n_rx;
                        while ((n_rx = is.read(buffer)) > 0) {
                            // Checked before each 4096-byte chunk is written. Stopping this way
                            // reports an error and removes the partial file.
                            if (i_down_ok_ex.downloadKillMe()) {//调用方要求停止下载
                                m_b_ok = false;
                                break;
                            }
                            os.write(buffer, 0, n_rx);
                            l_current_byte += n_rx;
                            publishProgress(l_current_byte);
                        }
                        os.flush();
                        os.close();
                    } finally {
                        IoUtils.closeSilently(os);
                        IoUtils.closeSilently(is);
                        conn.disconnect();
                    }
                    // A stop request leaves the loop without an exception, so the partial file is
                    // deleted here, after the finally block has closed the streams.
                    if (!m_b_ok) file.delete();
                } catch (MalformedURLException e) {
                    // 下载失败
                    m_b_ok = false;
                    // Any failure, including at createNewFile or opening the URL, deletes the
                    // file. A file that existed before the call never reaches this point because
                    // of the early return.
                    file.delete();
                } catch (IOException e) {
                    // 下载失败
                    m_b_ok = false;
                    file.delete();
                }

                return null;
            }
        }.execute();
    }


    // 异步get
    public static void hcGet(final String str_query, final IHttpClientGetString i_s_ok) {
        // 无网络时
        if (!ConnectionHelper.getInstance().checkNetwork(false)) {
            i_s_ok.hcgsoError();
            return;
        }

        new AsyncTask<Void, Void, Void>() {
            String m_ok = "";

            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // The background hcGet checks the network again. Any "" result, whether offline, a
                // non-200 status, an I/O error or an empty 200 body, is reported through
                // hcgsoError.
                if (m_ok.isEmpty()) {
                    i_s_ok.hcgsoError();
                } else {
                    i_s_ok.hcgsoOk(m_ok);
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                m_ok = hcGet(str_query);

                return null;
            }
        }.execute();
    }

    // 上传文件接口调用：先获取文件服务器地址，再上传
    public static void hcPostFile(String svr_url, final String str_file_path,
                                  final IHttpClientUploadingStatus i_hcus, final Object o) {
        // The GET reply must be JSON with an object "content" holding the string "file_svr_url".
        // Every failure on the way, including an empty reply, reaches hcgsoError and so calls
        // hcusUploadingError with o.
        hcGet(svr_url, new IHttpClientGetString() {

            @Override
            public void hcgsoOk(String str_ok) {
                try {
                    if (str_ok == null) {
                        hcgsoError();
                        return;
                    } else if (str_ok.isEmpty()) {
                        hcgsoError();
                        return;
                    }
                    JSONObject ox = new JSONObject(str_ok);
                    if (ox == null) {
                        hcgsoError();
                        return;
                    } else {
                        // getJSONObject and getString throw JSONException when a key is missing or
                        // has the wrong type, so the catch handles that case.
                        ox = ox.getJSONObject("content");
                        if (ox == null) {
                            hcgsoError();
                            return;
                        }
                        String str_file_svr_url = ox.getString("file_svr_url");
                        // Called from onPostExecute on the UI thread. AsyncHttpClient.post returns
                        // at once and reports through i_hcus later.
                        hcUploadFileByAsynchttpclient(str_file_svr_url, str_file_path, i_hcus, o);
                    }

                } catch (JSONException e) {
                    hcgsoError();
                }
            }

            @Override
            public void hcgsoError() {
                i_hcus.hcusUploadingError(o);
            }
        });

    }

    public static void hc_post_file(String str_file_path,
                                    IHttpClientUploadingStatus i_hcus, Object obj) {
        // Gets the lookup URL from HttpWrapper.getWhUrl(202) and passes it on. The caller hears of
        // success and failure only through i_hcus.
        String svr_url = HttpWrapper.getWhUrl(202);
        hcPostFile(svr_url, str_file_path, i_hcus, obj);
    }

}
