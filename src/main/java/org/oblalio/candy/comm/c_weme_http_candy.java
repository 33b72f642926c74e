package org.oblalio.candy.comm;

import com.oblalio.sdk.helper.http.HttpWrapper;

/**
 * The game's own server endpoints, named by numeric ids on the SDK's server address.
 */
public class c_weme_http_candy {
	/** The avatar upload; its reply carries the same id. */
	public static int define_url_upload_avatar = 10;
	/** The Lua level check; its reply carries the same id. */
	public static int define_url_verify_luas = 400;
	/** The barrage (horn) messages. */
	public static int barrage_mssage_url = 401;

	public static String get_wh_url(int id) {
		return HttpWrapper.getWhUrl(id);
	}
}
