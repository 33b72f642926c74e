/*
 * Static string utilities: quote escaping for SQLite literals and its reverse, URL encoding and
 * decoding, MD5 hex digests, checks for letters, integers, Chinese characters and empty values,
 * keyword highlighting, a newline marker round trip, and rewriting of image URLs into sized URLs.
 * The methods share no state apart from constants.
 */
package com.oblalio.sdk.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.oblalio.sdk.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * StringHelper
 */
@SuppressLint("DefaultLocale")
public class CharHelper {
	
	public static final int NICKNAME_LENGTH = 12;
	/**
	 * Marker that stringEscape writes for each run of newlines and stringSpace turns back into a
	 * single newline.
	 */
	private static final String SPACE_STRING = "_a_b_a_z_a_a_";

	/**
	 * 单引号为什么转义这么复杂？如果使用stringEscape()而不是sqliteEscape()出现的情况，<br>
	 * 如：String="'";String="'a"; String="''"
	 * 
	 * @param keyWord
	 * @return 单引号转义符号
	 */
	public static String sqliteEscape(String keyWord) {
		// null becomes an empty string; it's becomes it''s, which SQLite reads as one quote inside
		// a string literal.
		keyWord = keyWord == null ? "" : keyWord;
		//把一个单引号替换成两个单引号
		keyWord = keyWord.replaceAll("'", "''");
		return keyWord;
	}
	/**
	 * 判断是不是 字母
	 * @param str
	 * @return
	 */
	public static boolean isLetter(String str){
		boolean result = false;
		if(!TextUtils.isEmpty(str)){
			// Only the first char is checked, against the ranges 'A' to 'Z' and 'a' to 'z'.
			if((str.charAt(0)>='A'&&str.charAt(0)<='Z')||(str.charAt(0)>='a'&&str.charAt(0)<='z')){
				result = true;
			}else{
				result = false;
			}
		}
		return result;
	}
	/**
	 * 把转义符号恢复成单引号
	 * 
	 * @param keyWord
	 * @return 您恢复的原始字符串
	 */
	public static String sqliteConvertEscape(String keyWord) {
		keyWord = keyWord == null ? "" : keyWord;
		// Reverses sqliteEscape: it''s becomes it's, and a run of four quotes becomes two.
		keyWord = keyWord.replaceAll("''", "'");
		return keyWord;
	}
	
	/**
	 * URL 编码 (utf-8)
	 * 
	 * @param content
	 * @return 编码后的字符串，失败时返回原字符串
	 */
	public static String encode(String content) {
		try {
			// If the charset lookup fails, the input is returned unchanged. For example, "a b"
			// becomes "a+b", and non-ASCII characters become percent-encoded UTF-8 bytes.
			content = URLEncoder.encode(content, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * URL 解码 (utf-8)
	 * 
	 * @param content
	 * @return 解码后的字符串，失败时返回原字符串
	 */
	public static String decode(String content) {
		try {
			// Reverses encode: "a+b" becomes "a b", and percent sequences are read as UTF-8.
			content = URLDecoder.decode(content, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * 字符串是否是整数
	 * 
	 * @param str
	 * @return true是整数 , false非整数
	 */
	public static boolean isInteger(String str) {
		boolean result = false;
		try {
			// Any parse failure gives false, including null, a decimal point or a value beyond int
			// range: "12" is true, while "1.0" and "3000000000" are false.
			Integer.parseInt(str);
			result = true;
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * 计算 String's md5
	 * 
	 * @param str
	 *            目标字符串
	 * @return 目标字符串的 md5
	 */
	public static String getMd5Str(String str) {
	    byte[] digest = null;
	    try {
	        MessageDigest md = MessageDigest.getInstance("MD5");
	        md.reset();
	        md.update(str.getBytes("UTF-8"));
	        digest = md.digest();
	    } catch (NoSuchAlgorithmException | UnsupportedEncodingException ignored) {}

	    StringBuffer md5Str = new StringBuffer();
	    // Each byte is masked to 0..255 and written as two lowercase hex digits, with one-digit
	    // values padded by a 0 (byte 0x0A gives "0a"), so the result has 32 characters.
	    for (int i = 0; i < digest.length; i++) {
	        if (Integer.toHexString(0xFF & digest[i]).length() == 1) {
	            md5Str.append("0").append(Integer.toHexString(0xFF & digest[i]));
	        } else {
	            md5Str.append(Integer.toHexString(0xFF & digest[i]));
	        }
	    }

	    return md5Str.toString();
	}

	/**
	 * 判断是不是包含中文
	 * 
	 * @param str
	 *            目标字符串
	 * @return true 判断符合中文;reture false 判断不符合中文
	 */
	public static boolean isChineseByREG(String str){
	        if(str==null){
	          return false;
	        }
	        // find() needs only one character in the range U+4E00 to U+9FBF, so Latin text with a
	        // single such character returns true.
	        Pattern pattern = Pattern.compile("[\\u4E00-\\u9FBF]+");
	        return pattern.matcher(str.trim()).find();
	}
	
	public static boolean isEmpty(String str) {

		if (str == null || str.length() == 0) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isNull(String str) {
		// The literal text "null" also counts as empty.
		if (str == null || str.length()==0 || str.equals("null")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 此方法功能为，判断结果集中是否包含关键字，如果有，对其修改颜色
	 * 
	 * @param res
	 *            结果
	 * @param keyword
	 *            关键字
	 * @return SpannableStringBuilder 改变颜色后的字符串
	 */
	public static SpannableStringBuilder getKeywordString(Context context,
			String res, String keyword,String sortKey) {
		SpannableStringBuilder builder = new SpannableStringBuilder(res);
		// A case-sensitive match in res colors its first occurrence. Otherwise, an uppercase match
		// in sortKey colors the same index range in res. For example, with res "Bob", sortKey
		// "BOB" and keyword "BO", the fallback finds index 0 and colors "Bo".
		if (res.contains(keyword)) {
			int start = res.indexOf(keyword);
			int end = start + keyword.length();
			ForegroundColorSpan greenSpan = new ForegroundColorSpan(context
					.getResources().getColor(R.color.weme_font_color_prompt));
			builder.setSpan(greenSpan, start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else{
			if(!TextUtils.isEmpty(sortKey)){
				String sortKeyLower = sortKey.toUpperCase();
				String keywordLower = keyword.toUpperCase();
				int start = sortKeyLower.indexOf(keywordLower);
				int end = start + keywordLower.length();
				// start is -1 when there is no match, and the end check stops a sortKey longer
				// than res from producing a range past the builder's end.
				if(start>=0&&start<=end&&end<=builder.length()){
					ForegroundColorSpan greenSpan = new ForegroundColorSpan(context
							.getResources().getColor(R.color.weme_font_color_prompt));
					builder.setSpan(greenSpan, start, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return builder;
	}

	public static boolean isContains(String res, String sortKey,String keyword) {
		// A plain case-sensitive substring test on either string, with no uppercase fallback like
		// the one in getKeywordString.
		return res.contains(keyword ) || sortKey.contains(keyword);
	}

	public static String stringEscape(String keyWord) {
		keyWord = keyWord == null ? "" : keyWord;
		
		//解决动态消息\n和空格和特殊字符
		// 1.把\n换成空格
		keyWord = keyWord.replaceAll("\\n+", SPACE_STRING);
		// 2.替换引号
		keyWord = keyWord.replaceAll("\"", "\\\"");
		return keyWord;
	}
	public static String stringSpace( String keyWord ){
		keyWord = keyWord == null ? "" : keyWord;
		keyWord = keyWord.replaceAll(SPACE_STRING, "\n");
		return keyWord;
	}
	/**
	 * 公用地址转化方法
	 * 
	 * @param url
	 * @param height
	 * @param width
	 * @return
	 */
	public static String convertUrl(String url, int height, int width) {
		url = url == null ? "" : url;
		StringBuffer buf = new StringBuffer();
		if (url.contains("data.x")) {
			String picPrefix = url.substring(0, url.indexOf("data.x"));
			// Adding 7 skips "data.x" and the slash after it; each slash between there and the
			// file name becomes an underscore.
			String containDate = url.substring(
					url.indexOf("data.x") + 7, url.lastIndexOf("/"));
			containDate = containDate.replace('/', '_');
			String fileAllname = url.substring(url.lastIndexOf("/") + 1);
			buf.append(picPrefix).append("pic.x/").append(containDate).append("/")
					.append(fileAllname).append("/").append(height).append("/")
					.append(width).append("/");// 小图片
		} else {
			buf.append(url);
		}
		return buf.toString();
	}
	public static String headUrl(Context c,String url) {
		// Asks for a square image whose sides are 107 dp converted to pixels.
		int px= PhoneHelper.screenDpToPx(c, 107.0F);
		return convertUrl(url, px, px);
	}
	
	/**
	 * 验证昵称长度是否合法
	 * @param nickName 被校验的昵称
	 * @return
	 */
	public static final boolean nicknameValidation(CharSequence nickName){
		
		// Null or empty fails; up to 12 characters pass, so 12 is true and 13 is false.
		return !TextUtils.isEmpty(nickName) && nickName.length()<=CharHelper.NICKNAME_LENGTH;
	}

}
