package org.oblalio.candy.comm;

/**
 * The game's own server endpoints, named by numeric ids.
 */
public class c_weme_http_candy {
	/** The Lua level check; its reply carries the same id. */
	public static int define_url_verify_luas = 400;
	/** The barrage (horn) messages. */
	public static int barrage_mssage_url = 401;

	public static String get_wh_url(int id) {
		throw new UnsupportedOperationException();
	}
}
