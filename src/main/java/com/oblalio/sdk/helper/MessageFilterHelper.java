/*
 * Masks blocked keywords in text, using the weme_keyword SQLite table filled from a polled server
 * list. get_message_filter starts a thread that clears the table and calls mf_auto_update every
 * two seconds. Each call sends the highest stored idx as "id" and inserts the keyword=idx pairs
 * from the reply's content.filter_info. The static flags b_flag and b_busy tie the loop and the
 * callbacks together. b_flag goes false and ends polling on an empty or unusable reply, a parse
 * error, or an HTTP error. message_filter then masks input against the table and a static list
 * cached from it.
 */
package com.oblalio.sdk.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.oblalio.sdk.bean.BeanKeyWordFilter;
import com.oblalio.sdk.db.helper.WemeDbHelper;
import com.oblalio.sdk.helper.http.HttpClientEx;
import com.oblalio.sdk.helper.http.HttpWrapper;
import com.oblalio.sdk.interfaces.IHttpClientGetString;
import com.oblalio.sdk.utils.JSONUtils;
import com.oblalio.sdk.utils.LLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息过滤
 * 
 */
public class MessageFilterHelper {

	/**
	 * ***************************过滤方法**************************************
	 */
	static String mf_get_current_filter_ver_no(Context c) {
		// An empty result becomes "0", so the first poll after deleteAllDatas asks for the list
		// starting from zero.
		String str_current_filter_ver_no = WemeDbHelper.db_get_value(c,
				"select idx from weme_keyword order by idx desc limit 1");

		if (str_current_filter_ver_no.isEmpty()) {
			str_current_filter_ver_no = "0";
		}

		return str_current_filter_ver_no;
	}

	// 检测 weme_keyword 表中是否有过滤词了
	public synchronized static boolean is_message_filter_eixst(
			final Context con, String keyword) {
		boolean b_flag = false;

		// The keyword is escaped with CharHelper.sqliteEscape before being placed inside the
		// quoted literal. Any returned non-empty value means an exact row match.
		String str_sql = "select keyword from weme_keyword where keyword='"
				+ CharHelper.sqliteEscape(keyword) + "'";
		String result = WemeDbHelper.db_get_value(con, str_sql);

		try {
			if (result != null && result.length() > 0) {
				b_flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b_flag;
	}

	// 向 weme_keyword 中插入数据
	public static void message_info_insert(final Context con,
			List<BeanKeyWordFilter> list) {

		// Returns without writing when the list is null or empty. All rows go in one transaction:
		// an exception skips setTransactionSuccessful, so endTransaction rolls the whole batch
		// back.
		SQLiteOpenHelper db_help = WemeDbHelper.db_create(con);
		SQLiteDatabase db = db_help.getWritableDatabase();
		if (db == null || list == null || list.size() <= 0) {
			return;
		}

		SQLiteStatement statement_insert = null;
		try {
			String str_insert = "insert into weme_keyword (idx,keyword) values(?,?)";
			statement_insert = db.compileStatement(str_insert);
			db.beginTransaction();

			for (BeanKeyWordFilter weme_key : list) {
				statement_insert.bindString(1, weme_key.getId() + "");
				statement_insert.bindString(2, weme_key.getKeyword());
				statement_insert.executeInsert();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
			}
			if (statement_insert != null) {
				statement_insert.close();
			}
		}
	}

	/**
	 * Loop condition for the polling thread. Every failure or empty reply sets it false, and since
	 * it is public, outside code can also end polling.
	 */
	public static boolean b_flag = true;

	// True from a request until its reply has been handled.
	private static volatile boolean b_busy = false;

	/**
	 * 获取过滤词（两秒一更新）
	 * 
	 * @param con
	 */
	public static void get_message_filter(final Context con) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Emptying the table first resets the version to "0", so a new poller fetches the
				// full list again. weme_list_static is not cleared here.
				deleteAllDatas(con);
				b_flag = true;
				b_busy = false;
				while (b_flag) {
					if (!b_busy) {
						mf_auto_update(con);
					}
					// The sleep runs whether or not a poll was sent. While a reply is pending,
					// ticks are skipped, so at most one request is in flight.
					try {
						Thread.sleep(2000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

	}

	public static void mf_auto_update(final Context c) {
		Log.e("id", mf_get_current_filter_ver_no(c) + "");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", mf_get_current_filter_ver_no(c));
		// Set before the request so the loop skips polling until a callback or the parsing thread
		// clears it.
		b_busy = true;
		HttpClientEx.hcGet(HttpWrapper.getWhUrl(409, map),
				new IHttpClientGetString() {

					@Override
					public void hcgsoOk(final String str_ok) {

						// The reply is parsed and stored on its own thread; the next poll waits
						// until this batch is in the table.
						new Thread() {
							@Override
							public void run() {
								super.run();
								try {
									JSONObject o = JSONUtils
											.getJSONByString(str_ok);
									if (o == null) {
										b_flag = false;
										return;
									}

									String filter_info = o.getJSONObject("content")
											.getString("filter_info");

									if (!"".equals(filter_info)) {

										// For "foo=12|bar=13" each entry splits on "=" into
										// keyword pair[0] and idx pair[1]. Blank entries and
										// entries without exactly one "=" are skipped.
										String[] entries = filter_info.split("\\|");
										LLog.e("ar.length",
												entries.length + "");
										List<BeanKeyWordFilter> weme_list = new ArrayList<BeanKeyWordFilter>();
										for (int i = 0; i < entries.length; i++) {
											String entry = entries[i];
											if (!entry.trim().isEmpty()) {

												String entry_utf8 = new String(
														entry.getBytes("UTF-8"),
														"UTF-8");

												String[] pair = entry_utf8.split("=");

												if (pair.length == 2) {
													BeanKeyWordFilter
															weme_keyword = new BeanKeyWordFilter(
																	Integer.valueOf(pair[1]),
																	pair[0]);
													weme_list
															.add(weme_keyword);
												}
											}
										}
										// A non-empty batch raises the maximum idx, so the next
										// poll asks from there. Polling continues until the server
										// sends nothing new.
										if (weme_list.size() > 0) {
											message_info_insert(
													c, weme_list);
										} else {
											b_flag = false;
										}
									} else {
										Log.e("id", "laile ");
										b_flag = false;
									}
								} catch (JSONException | UnsupportedEncodingException e) {

									b_flag = false;
								} finally {
									b_busy = false;
								}
							}

						}.start();

					}

					@Override
					public void hcgsoError() {
						b_flag = false;
						b_busy = false;
					}
				});
	}

	// 判断是否已经过滤过了
	public static synchronized Boolean mf_is_ok(Context c, String str) {
		// Returns true for every input; neither argument is read.
		boolean b_result = true;

		return b_result;
	}

	/**
	 * 过滤所有字符串
	 * 
	 * @param con
	 * @param message_filter_str
	 * @return
	 */
	public synchronized static String message_filter(final Context con,
			String message_filter_str) {
		// With a null context or empty input, the text comes back unchanged. If the whole text is
		// itself a stored keyword, it becomes asterisks of equal length. Otherwise each cached
		// keyword found in it is replaced, every occurrence, by same-length asterisks.
		String filter_str = message_filter_str;
		if (con == null) {
			return filter_str;
		} else {
			if (!"".equals(message_filter_str)) {
				if (is_message_filter_eixst(con, message_filter_str)) {
					filter_str = get_new_str(message_filter_str.length());
				} else {
					List<BeanKeyWordFilter> filter_list = get_weme_list_static(con);

					if (filter_list != null) {
						for (int i = 0; i < filter_list.size(); i++) {
							// Later keywords are matched against text already partly masked, so a
							// keyword overlapping an earlier match may no longer be found.
							if (filter_str.contains(filter_list.get(i)
									.getKeyword())) {
								String replace_str = get_new_str(filter_list
										.get(i).getKeyword().length());
								filter_str = filter_str.replace(
										filter_list.get(i).getKeyword(),
										replace_str);
								// Stops once the entire text has become this keyword's mask; for
								// example, "bad" with keyword "bad" becomes "***".
								if (replace_str.equals(filter_str)) {
									break;
								}
							}
						}
					}
				}
			}
		}
		return filter_str;
	}

	/**
	 * 返回 *****
	 * 
	 * @param i_size
	 * @return
	 */
	public static String get_new_str(int i_size) {
		// get_new_str(3) gives "***"; zero or a negative size gives "".
		String replace_str = "";
		for (int y = 0; y < i_size; y++) {
			replace_str = replace_str + "*";
		}
		return replace_str;
	}

	/**
	 * Loaded from the table only while null or empty. Keywords inserted after a non-empty load are
	 * not seen by message_filter through this list.
	 */
	public static List<BeanKeyWordFilter> weme_list_static;

	private static void deleteAllDatas(final Context con) {
		SQLiteOpenHelper db_help = WemeDbHelper.db_create(con);
		SQLiteDatabase db = db_help.getWritableDatabase();
		if (db != null) {
			db.delete("weme_keyword", null, null);
		}
	}

	public static List<BeanKeyWordFilter> get_weme_list_static(final Context con) {
		if (weme_list_static == null || weme_list_static.size() <= 0) {
			weme_list_static = get_weme_keyword(con);
		}
		
		
		return weme_list_static;
	}

	/**
	 * 获取过滤词
	 * 
	 * @param con
	 * @return
	 */
	public synchronized static List<BeanKeyWordFilter> get_weme_keyword(
			final Context con) {
		// Returns null for a null context or an empty table, and otherwise one bean per row with
		// idx and keyword.
		if (con == null) {
			return null;
		}
		Cursor rs = null;
		List<BeanKeyWordFilter> keyword_list = null;
		try {
			SQLiteOpenHelper db_help = WemeDbHelper.db_create(con);
			String sql = "select * from weme_keyword";
			SQLiteDatabase db = db_help.getReadableDatabase();

			rs = db.rawQuery(sql, null);

			if (rs != null && rs.getCount() > 0) {
				keyword_list = new ArrayList<BeanKeyWordFilter>();
				while (rs.moveToNext()) {

					BeanKeyWordFilter weme_filter_bean = new BeanKeyWordFilter(
							rs.getInt(rs.getColumnIndex("idx")), rs.getString(rs
									.getColumnIndex("keyword")));

					keyword_list.add(weme_filter_bean);

				}
				return keyword_list;
			} else {
				return null;
			}
		} catch (Exception e) {

		} finally {
			if (rs != null) {
				rs.close();
			}
		}
		// on a read error, return whatever was loaded so far
		return keyword_list;
	}
}
