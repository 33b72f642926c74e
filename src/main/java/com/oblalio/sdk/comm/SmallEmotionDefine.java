/*
 * Turns bracketed emoticon tags in chat text into inline images. A static map pairs each tag, such
 * as [强], with an image name. getExpressionString trims trailing newlines, compiles the caller's
 * pattern and calls dealExpressionEx, which places an ImageSpan over one known tag per recursive
 * call. getDrawable supplies each image: a packaged drawable for [disable_notify], or a PNG from
 * the app's files directory for the rest, with decoded bitmaps kept in a byte-limited cache.
 */
package com.oblalio.sdk.comm;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.oblalio.sdk.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmallEmotionDefine {
	
	/**
	 * Built once at class load by buildSmileyRes. dealExpressionEx uses it to decide which matches
	 * become images, and getDrawable uses it to pick the image name.
	 */
	public static HashMap<String, String> mSmileyTextToId = buildSmileyRes();
	// Bitmap cache for emotion images, sized by bytes (1 MB)
	private static final LruCache<String,Bitmap> emotionCache = new LruCache<String, Bitmap>(1048576) {
		// API 19 and up count the allocation size, 12 to 18 use getByteCount, and older levels use
		// row bytes times height. For example, 100 rows of 400 bytes cost 40000 of the limit.
		@TargetApi(Build.VERSION_CODES.KITKAT)
		@Override
		protected int sizeOf(String key, Bitmap value) {
			if(Build.VERSION.SDK_INT >= 19)
				return value.getAllocationByteCount();
			return Build.VERSION.SDK_INT >= 12 ? value.getByteCount()
					:value.getRowBytes()*value.getHeight();
		}
	};
	/**
	 * Capacity 60 rounds up to 64 buckets, whose 0.75 load threshold of 48 fits all 48 entries
	 * without a resize.
	 */
	private static HashMap<String, String> buildSmileyRes() {
		HashMap<String, String> mSmileyToRes = new HashMap<String, String>(60);
		
		mSmileyToRes.put("[憨笑]", "weme_chat_small_emotion_0");
		mSmileyToRes.put("[可爱]", "weme_chat_small_emotion_1");
		mSmileyToRes.put("[吐舌]", "weme_chat_small_emotion_2");
		mSmileyToRes.put("[调皮]", "weme_chat_small_emotion_3");
		mSmileyToRes.put("[阴险]", "weme_chat_small_emotion_4");
		mSmileyToRes.put("[坏笑]", "weme_chat_small_emotion_5");
		mSmileyToRes.put("[色]", "weme_chat_small_emotion_6");
		mSmileyToRes.put("[流泪]", "weme_chat_small_emotion_7");
		mSmileyToRes.put("[叹气]", "weme_chat_small_emotion_8");
		mSmileyToRes.put("[流汗]", "weme_chat_small_emotion_9");
		mSmileyToRes.put("[惊恐]", "weme_chat_small_emotion_10");
		mSmileyToRes.put("[困惑]", "weme_chat_small_emotion_11");
		mSmileyToRes.put("[睡觉]", "weme_chat_small_emotion_12");
		mSmileyToRes.put("[怒]", "weme_chat_small_emotion_13");
		mSmileyToRes.put("[白眼]", "weme_chat_small_emotion_14");
		mSmileyToRes.put("[闭嘴]", "weme_chat_small_emotion_15");
		mSmileyToRes.put("[飞吻]", "weme_chat_small_emotion_16");
		mSmileyToRes.put("[大笑]", "weme_chat_small_emotion_17");
		mSmileyToRes.put("[要死]", "weme_chat_small_emotion_18");
		mSmileyToRes.put("[幽灵]", "weme_chat_small_emotion_19");
		mSmileyToRes.put("[胜利]", "weme_chat_small_emotion_20");
		mSmileyToRes.put("[强]", "weme_chat_small_emotion_21");
		mSmileyToRes.put("[弱]", "weme_chat_small_emotion_22");
		mSmileyToRes.put("[肌肉]", "weme_chat_small_emotion_23");
		mSmileyToRes.put("[膜拜]", "weme_chat_small_emotion_24");
		mSmileyToRes.put("[好]", "weme_chat_small_emotion_25");
		mSmileyToRes.put("[拜拜]", "weme_chat_small_emotion_26");
		mSmileyToRes.put("[猪头]", "weme_chat_small_emotion_27");
		mSmileyToRes.put("[狗头]", "weme_chat_small_emotion_28");
		mSmileyToRes.put("[便便]", "weme_chat_small_emotion_29");
		mSmileyToRes.put("[炸弹]", "weme_chat_small_emotion_30");
		mSmileyToRes.put("[亲亲]", "weme_chat_small_emotion_31");
		mSmileyToRes.put("[庆祝]", "weme_chat_small_emotion_32");
		mSmileyToRes.put("[玫瑰]", "weme_chat_small_emotion_33");
		mSmileyToRes.put("[礼物]", "weme_chat_small_emotion_34");
		mSmileyToRes.put("[喇叭]", "weme_chat_small_emotion_35");
		mSmileyToRes.put("[警告]", "weme_chat_small_emotion_36");
		mSmileyToRes.put("[皇冠]", "weme_chat_small_emotion_37");
		mSmileyToRes.put("[钻石]", "weme_chat_small_emotion_38");
		mSmileyToRes.put("[跑步]", "weme_chat_small_emotion_39");
		mSmileyToRes.put("[啤酒]", "weme_chat_small_emotion_40");
		mSmileyToRes.put("[正确]", "weme_chat_small_emotion_41");
		mSmileyToRes.put("[错误]", "weme_chat_small_emotion_42");
		mSmileyToRes.put("[吃饭]", "weme_chat_small_emotion_43");
		mSmileyToRes.put("[咖啡]", "weme_chat_small_emotion_44");
		mSmileyToRes.put("[红心]", "weme_chat_small_emotion_45");
		mSmileyToRes.put("[心碎]", "weme_chat_small_emotion_46");

		
		// This tag is absent from the arrays below, and getDrawable resolves it as a packaged
		// drawable rather than a file.
		mSmileyToRes.put("[disable_notify]",
				"weme_session_title_notify");

		return mSmileyToRes;
	}
	
	/**
	 * smallTxt[i] and samllResId[i] describe the same emoticon, in the same pairing as the map, so
	 * the arrays must change together.
	 */
	public static String[] smallTxt = {"[憨笑]","[可爱]","[吐舌]","[调皮]","[阴险]","[坏笑]","[色]","[流泪]","[叹气]","[流汗]","[惊恐]","[困惑]","[睡觉]","[怒]","[白眼]","[闭嘴]","[飞吻]","[大笑]","[要死]","[幽灵]","[胜利]","[强]","[弱]","[肌肉]","[膜拜]","[好]","[拜拜]","[猪头]","[狗头]","[便便]","[炸弹]","[亲亲]","[庆祝]","[玫瑰]","[礼物]","[喇叭]","[警告]","[皇冠]","[钻石]","[跑步]","[啤酒]","[正确]","[错误]","[吃饭]","[咖啡]","[红心]","[心碎]"};
	
	public static String[] samllResId = {"weme_chat_small_emotion_0","weme_chat_small_emotion_1","weme_chat_small_emotion_2","weme_chat_small_emotion_3","weme_chat_small_emotion_4","weme_chat_small_emotion_5","weme_chat_small_emotion_6",
		"weme_chat_small_emotion_7","weme_chat_small_emotion_8","weme_chat_small_emotion_9","weme_chat_small_emotion_10","weme_chat_small_emotion_11","weme_chat_small_emotion_12","weme_chat_small_emotion_13",
		"weme_chat_small_emotion_14","weme_chat_small_emotion_15","weme_chat_small_emotion_16","weme_chat_small_emotion_17","weme_chat_small_emotion_18","weme_chat_small_emotion_19","weme_chat_small_emotion_20",
		"weme_chat_small_emotion_21","weme_chat_small_emotion_22","weme_chat_small_emotion_23","weme_chat_small_emotion_24","weme_chat_small_emotion_25","weme_chat_small_emotion_26","weme_chat_small_emotion_27",
		"weme_chat_small_emotion_28","weme_chat_small_emotion_29","weme_chat_small_emotion_30","weme_chat_small_emotion_31","weme_chat_small_emotion_32","weme_chat_small_emotion_33","weme_chat_small_emotion_34",
		"weme_chat_small_emotion_35","weme_chat_small_emotion_36","weme_chat_small_emotion_37","weme_chat_small_emotion_38","weme_chat_small_emotion_39","weme_chat_small_emotion_40","weme_chat_small_emotion_41","weme_chat_small_emotion_42","weme_chat_small_emotion_43","weme_chat_small_emotion_44","weme_chat_small_emotion_45","weme_chat_small_emotion_46" };
	
	/**
	 * Each call places at most one span. It scans from the string start, skips matches that begin
	 * before start, and on the first known tag with a loadable image it sets the span, recurses
	 * from that tag's end and stops. For hi[憨笑]x[强] (10 chars), the first call spans 2 to 6. The
	 * recursive call skips the match at 2 and spans 7 to 10. Because 10 is not below the length,
	 * no further call is made.
	 */
	public static void dealExpressionEx(Context context,
					SpannableString spannable, Pattern patten, int start)
			throws SecurityException, NoSuchFieldException, NumberFormatException, IllegalArgumentException, IllegalAccessException {
		Matcher matcher = patten.matcher(spannable);
		int size=context.getResources().getDimensionPixelSize(R.dimen.common_smile_size);
		while (matcher.find()) {
			String key = matcher.group();
			// Matches before start were already handled by an outer call.
			if (matcher.start() < start) {
				continue;
			}
			// Matches that are not map keys stay plain text, and scanning goes on.
			if (mSmileyTextToId.get(key) != null) {
				Drawable drawable = getDrawable(context, key);
				// A tag whose image cannot be loaded stays as text, and the loop moves to the next
				// match.
				if (drawable == null) {
					continue;
				}
				// Every emoticon is drawn as a square with the common_smile_size dimension.
				drawable.setBounds(0, 0, size, size);
				ImageSpan span = new ImageSpan(drawable);
				int end = matcher.start() + key.length();
				spannable.setSpan(span, matcher.start(), end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// A tag that ends at the string's end leaves nothing further to scan.
				if (end < spannable.length()) {
					dealExpressionEx(context, spannable, patten,end);
				}
				// The recursive call has already covered the rest of the string, so continuing
				// here would span those later matches a second time.
				break;
			}
		}
	}

	/**
	 * Callers pass keys present in mSmileyTextToId, which dealExpressionEx checks before calling.
	 */
	public static Drawable getDrawable(Context context, String key) throws NoSuchFieldException, NumberFormatException, Resources.NotFoundException, IllegalAccessException, IllegalArgumentException {
		Drawable drawable = null;
		// Reflection finds the R.drawable field named by the map value and reads its static int
		// id.
		if ("[disable_notify]".equals(key)) {
			Field field = R.drawable.class.getDeclaredField(mSmileyTextToId
					.get(key).toString());
			int resourceId = Integer.parseInt(field.get(null).toString());
			drawable = context.getResources().getDrawable(
					resourceId);
			
		}else{
			// A cache hit wraps the stored bitmap in a new BitmapDrawable and skips decoding the
			// file.
			Bitmap bm = emotionCache.get(key);
			if(null != bm){
				drawable = new BitmapDrawable(context.getResources(), bm);
			}else{
				// Loads filesDir/<image name>.png; for example, [强] reads
				// weme_chat_small_emotion_21.png. The result is null when the file is missing or
				// cannot be decoded.
				drawable = Drawable.createFromPath(context.getFilesDir()
						.getAbsolutePath() + File.separator
						+ mSmileyTextToId.get(key) + ".png");
				if (drawable != null) {
					// The bitmap is cached under the tag text, so later calls for the same tag
					// reuse it until the cache evicts it.
					emotionCache.put(key, ((BitmapDrawable) drawable).getBitmap());
				}
			}
		}
		return drawable;
	}
	/**
	 * 将表情与文字
	 */
	public static SpannableString getExpressionString(Context context, CharSequence content, String zhengze) {
		// Trailing newlines are removed one at a time, so "ok" followed by two newlines becomes
		// "ok"; newlines inside the text stay.
		StringBuffer sb = new StringBuffer(content);
		while (sb.toString().endsWith("\n")) {
			sb = sb.replace(sb.length() - 1, sb.length(), "");
		}
		SpannableString spannableString = new SpannableString(sb.toString());
		// zhengze is the caller's regular expression, and matching ignores case.
		Pattern sinaPatten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);
		// Any exception from the reflection, resource or parsing steps is printed and swallowed.
		// The string comes back with whatever spans were set before the failure.
		try {
			dealExpressionEx(context, spannableString, sinaPatten, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return spannableString;
	}
}
