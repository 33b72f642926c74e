package com.oblalio.library.helper;

import com.oblalio.library.interface_ex.i_http_client_download_file_ok_ex;
import com.oblalio.library.interface_ex.i_http_client_post_ok;
import com.oblalio.sdk.helper.http.HttpClientEx;
import com.oblalio.sdk.interfaces.IHttpClientDownloadFileEx;
import com.oblalio.sdk.interfaces.IHttpClientSendMessagePost;

import java.util.HashMap;

/**
 * The library's names for the SDK's HttpClientEx. Callbacks run on the UI thread.
 */
public class c_http_client_ex {

	/** Posts in the background. Every reply body goes to hcpo_ok; an empty one (no reply) to hcpo_error. */
	public static void hc_post(String str_url, HashMap<String, Object> o_map, final i_http_client_post_ok i_post_ok) {
		HttpClientEx.hcPost(str_url, o_map, new IHttpClientSendMessagePost() {
			@Override
			public void hcpoOk(String response) {
				i_post_ok.hcpo_ok(response);
			}

			@Override
			public void hcpoError(String msg) {
				i_post_ok.hcpo_error();
			}
		}, null);
	}

	public static void hc_down_file(String str_url, String str_local_file_path, final i_http_client_download_file_ok_ex i_down_ok_ex) {
		HttpClientEx.hcDownFile(str_url, str_local_file_path, new IHttpClientDownloadFileEx() {
			@Override
			public void downloadProgress(long current, long total) {
				i_down_ok_ex.download_progress(current, total);
			}

			@Override
			public void downloadOk() {
				i_down_ok_ex.download_ok();
			}

			@Override
			public void donwloadError() {
				i_down_ok_ex.donwload_error();
			}

			@Override
			public boolean downloadKillMe() {
				return i_down_ok_ex.download_kill_me();
			}
		});
	}
}
