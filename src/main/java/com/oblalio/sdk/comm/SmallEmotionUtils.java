/*
 * Downloads and installs a pack of small emotion images. downloadSmallEmotion posts the user id to
 * a server endpoint and parses the JSON reply into EmotionRequestJson. If the server version is
 * newer than the stored one, or any expected PNG is missing from the app's files directory, it
 * fetches the zip at the reply's URL and unpacks it there. The server version is saved in
 * preferences under the key "EmotionRequestJson" only after a full unpack; downloadSuccess and
 * hasNewerVersion read that key back. Both network methods block while their request runs.
 */
package com.oblalio.sdk.comm;

import android.content.Context;
import android.text.TextUtils;

import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.http.HttpWrapper;
import com.oblalio.sdk.utils.LLog;
import com.oblalio.sdk.utils.PreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SmallEmotionUtils {

	private static final String TAG = SmallEmotionUtils.class.getSimpleName();

	/**
	 * True only when a version above 0 has been stored and every expected PNG exists. With nothing
	 * stored, the default 0 gives false without checking any files.
	 */
	public static boolean downloadSuccess(Context context) {
		boolean success = PreferencesUtils.getFloatValue(context,
				EmotionRequestJson.class.getSimpleName(), 0) > 0;
		if (success) {
			success = !EmotionRequestJson.fileLost(context);
		}
		return success;
	}

	/**
	 * Returns true only when the zip was fetched and unpacked. A non-200 reply, no update being
	 * needed, or any caught exception gives false. An empty emotions_url makes download throw
	 * IllegalArgumentException, which is not caught here and reaches the caller.
	 */
	public static boolean downloadSmallEmotion(Context context) {
		String userId = UserHelper.getUserid(context);
		try {
			HttpClient client = getDefaultClient();
			HttpPost post = new HttpPost(
					HttpWrapper.getWhUrl(209));
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			BasicNameValuePair userIdNameValuePair = new BasicNameValuePair(
					"userid", userId);
			params.add(userIdNameValuePair);
			UrlEncodedFormEntity baseEntity = new UrlEncodedFormEntity(params);
			post.setEntity(baseEntity);
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == 200) {
				EmotionRequestJson requestJson = new EmotionRequestJson(
						EntityUtils.toString(response.getEntity()));
				// Either condition starts a download, so a deleted PNG forces a fresh download
				// even when the stored version matches the server's.
				if (requestJson.hasNewerVersion(context)
						|| EmotionRequestJson.fileLost(context)) {
					LLog.i(TAG, "download small emotion ");
					return requestJson.download(context);
				} else {
					return false;
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Each call builds a new client, with a 5000 ms connect timeout and a 10000 ms socket read
	 * timeout.
	 */
	public static HttpClient getDefaultClient() {

		HttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 5 * 1000);
		HttpConnectionParams.setSoTimeout(params, 10 * 1000);
		return client;
	}

	static class EmotionRequestJson {
		/**
		 * Versions are scaled by this factor and truncated to int before they are compared, so
		 * differences below 0.001 are ignored.
		 */
		private static final int MULTIPLE = 1000;
		private static final String TAG = EmotionRequestJson.class
				.getSimpleName();
		private int id;
		private double status;
		private String description;
		private String url;
		private double version;

		public double getStatus() {
			return status;
		}

		public int getId() {
			return id;
		}

		public String getDescription() {
			return description;
		}

		public String getUrl() {
			return url;
		}

		public double getVersion() {
			return version;
		}

		/**
		 * id and status use optInt and optDouble, so missing values become 0 and NaN. description,
		 * content, emotions_version and emotions_url are required: if any is missing,
		 * JSONException is thrown and downloadSmallEmotion catches it. content is read as a string
		 * and parsed again as its own object.
		 */
		public EmotionRequestJson(String result) throws JSONException {
			JSONObject object = new JSONObject(result);
			this.id = object.optInt("id");
			this.status = object.optDouble("status");
			this.description = object.getString("description");
			JSONObject content = new JSONObject(object.getString("content"));
			this.version = content.getDouble("emotions_version");
			this.url = content.getString("emotions_url");
		}

		public boolean hasNewerVersion(Context context) {
			LLog.i(TAG,
					"emotion version : "
							+ (int) (MULTIPLE * PreferencesUtils
									.getFloatValue(context,
											getClass().getSimpleName(), -1))
							+ ", current server version : "
							+ (int) (MULTIPLE * version)
							+ ", hasNewVersion : "
							+ ((int) (MULTIPLE * PreferencesUtils
									.getFloatValue(context,
											getClass().getSimpleName(), -1)) < (int) (MULTIPLE * version)));

			// The default -1 for an unset key becomes -1000, so any server version of 0 or more
			// counts as newer. Example: stored 1.5 gives 1500 and server 2.0 gives 2000, so the
			// result is true.
			return (int) (MULTIPLE * PreferencesUtils.getFloatValue(context,
					getClass().getSimpleName(), -1)) < (int) (MULTIPLE * version);
		}

		/**
		 * Looks for "<name>.png" under getFilesDir for each name in SmallEmotionDefine.samllResId
		 * and stops at the first missing file. An empty name list gives false.
		 */
		public static boolean fileLost(Context context) {
			boolean emotionLost = false;
			for (String string : SmallEmotionDefine.samllResId) {
				File file = new File(context.getFilesDir().getAbsolutePath()
						+ File.separator + string + ".png");
				if (!file.exists()) {
					LLog.i(TAG, "lost file : " + file.getAbsolutePath());
					emotionLost = true;
					break;
				}
			}
			return emotionLost;
		}

		/**
		 * The double version is narrowed to float, because the stored value and the value read in
		 * hasNewerVersion and downloadSuccess share this float preference.
		 */
		public void updateVersion(Context context) {
			PreferencesUtils.setFloat(context, getClass().getSimpleName(),
					(float) version);
		}

		/**
		 * On a non-200 reply or an IOException it returns false and leaves the stored version
		 * unchanged, so the next call tries again. Entries already written before a failure stay
		 * on disk.
		 */
		public boolean download(Context context) {
			byte[] buffer = new byte[1024];
			HttpClient client = getDefaultClient();
			if (!TextUtils.isEmpty(url)) {
				HttpGet request = new HttpGet(url);
				try {

					HttpResponse response = client.execute(request);
					if (response.getStatusLine().getStatusCode() == 200) {
						ZipInputStream zis = new ZipInputStream(response
								.getEntity().getContent());
						try {
						// The canonical path plus a trailing separator is used as a prefix, so an
						// entry such as "../x" is skipped. The separator also stops a sibling
						// folder whose name starts with the same text from matching.
						String filesDir = context.getFilesDir().getCanonicalPath()
								+ File.separator;

						ZipEntry zipEntry = zis.getNextEntry();
						while (zipEntry != null) {
							File newFile = new File(context.getFilesDir(),
									zipEntry.getName());
							// skip entries whose path leaves the files directory
							if (!newFile.getCanonicalPath().startsWith(filesDir)) {
								zipEntry = zis.getNextEntry();
								continue;
							}
							if (!newFile.exists()) {
								newFile.createNewFile();
							}
							// FileOutputStream truncates an existing file, so an entry from a new
							// pack replaces the old image.
							FileOutputStream fos = new FileOutputStream(newFile);
							try {
							int len;
							// zis.read returns only the bytes of the current entry and signals its
							// end, so each file gets exactly one entry's data.
							while ((len = zis.read(buffer)) > 0) {
								fos.write(buffer, 0, len);
							}
							} finally {
							fos.close();
							}
							zipEntry = zis.getNextEntry();
						}
						zis.closeEntry();
						} finally {
						zis.close();
						}
						// Runs only after every entry is written and the stream is closed. An
						// exception before this point leaves the old version in place.
						updateVersion(context);
						return true;
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				throw new IllegalArgumentException(
						"Emotion Pack Download should not be empty, Check out your request");
			}
			return false;
		}
	}

}
