/*
 * Lets the user type a message in which each @mention appears as an image chip, and turns the text
 * back into mention markup for sending. The view registers itself as its own TextWatcher:
 * beforeTextChanged records the changed range, and afterTextChanged uses that range either to
 * report a typed "@" or to find chips whose spans were deleted. insertAtStr and
 * resumeTextWithAtInfo add entries to listAtInfo. refreshAtInfo then finds each name in the text
 * and attaches its ImageSpan. getReplaceAtMessage rewrites every listed name into the
 * CallOtherUtil markup.
 */
package com.oblalio.sdk.at.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.TextView;

import com.oblalio.sdk.R;
import com.oblalio.sdk.at.util.CallOtherUtil;
import com.oblalio.sdk.bean.BeanUserInfoOneItem;
import com.oblalio.sdk.comm.SmallEmotionDefine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @description 带@至某人功能的输入框
 */
public class CallOtherEditText extends EditText implements TextWatcher {
	private SpannableString mSpannableString;
	/**
	 * Range of text that the current edit inserts, set in beforeTextChanged; end exceeds start
	 * only when the edit makes the text longer.
	 */
	private int start;
	private int end;
	private TextWatcher mOtherWatcher; // 外部添加的监听，由自身转发
	/**
	 * False until the first addTextChangedListener call, which the constructor makes with this
	 * view itself.
	 */
	private boolean isOtherWatcher;
	private List<AtInfo> listAtInfo = new ArrayList<AtInfo>();
	private String curInput;
	private IInputCallback mCallback;
	private static final int ID_PASTE = android.R.id.paste;
	/**
	 * Cleared while deleteAtStr rewrites the text, so the chips it drops on purpose are not
	 * reported as deleted by the user.
	 */
	private boolean deleteByUser = true;
	
	/**
	 * One mention: name is "@" plus the nickname as shown, start and end are where
	 * refreshListAtInfo last found it (start -1 if absent), and imageSpan is created once and
	 * reused across refreshes.
	 */
	public class AtInfo {
		int start;
		int end;
		boolean isReply = true;
		String name = "";
		String userId = "";
		ImageSpan imageSpan;
	}

	public static interface IInputCallback {
		void onInputCallCharListener();

		void onDeleteCallImageListener(String userId);

		void onAddCallUserListener(BeanUserInfoOneItem users);
	}

	public void setInputCallBack(IInputCallback value) {
		mCallback = value;
	}

	public CallOtherEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCall();
	}

	private void initCall() {
		// 开启输入监听
		addTextChangedListener(this);
	}

	/**
	 * Only one external watcher is kept: each later call replaces the previous one, and this view
	 * forwards every callback to it after its own handling.
	 */
	@Override
	public void addTextChangedListener(TextWatcher watcher) {
		if (!isOtherWatcher) {
			super.addTextChangedListener(watcher); // 首个监听为自身，之后的监听只保存并转发
			isOtherWatcher = true;
		} else {
			mOtherWatcher = watcher;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Typing "@" at offset 5 gives start 5, end 6 and curInput "@". A longer insertion is
		// compared as a whole, so the callback fires only when the insertion is a lone "@" or
		// full-width "＠".
		if (end > start) {
			if (s != null && s.length() >= end) {
				curInput = s.subSequence(start, end).toString();
				if (curInput.equals(CallOtherUtil.CALL_KEY_B)
						|| curInput.equals(CallOtherUtil.CALL_KEY_B_CN)) {
					// @符号输入提示
					if (mCallback != null)
						mCallback.onInputCallCharListener();
				}
			}
		} else { // 删除字符
			// Reached when the edit leaves the length unchanged or shorter, including a
			// same-length replacement and a setText of equal length.
			if (listAtInfo != null) {
				Iterator<AtInfo> iter = listAtInfo.iterator();
				while (iter.hasNext()) {
					AtInfo atInfo = iter.next();
					// A chip counts as deleted once its ImageSpan is no longer attached. Every
					// detached entry is reported and removed in the same change.
					if(getText().getSpanStart(atInfo.imageSpan) == -1 && deleteByUser) {
						// @名称域被删除
						if (mCallback != null)
							mCallback.onDeleteCallImageListener(atInfo.userId);
						iter.remove();
					}
				}
			}
		}
		if(mOtherWatcher != null)
			mOtherWatcher.afterTextChanged(s);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		this.start = start;
		// end is start plus the net growth, after - count: inserting one character at 5 with
		// nothing removed gives 6, while deleting two characters there gives 3, below start.
		end = start - count + after;
		if(mOtherWatcher != null)
			mOtherWatcher.beforeTextChanged(s, start, count, after);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (mOtherWatcher != null)
			mOtherWatcher.onTextChanged(s, start, before, count);
	}

	/**
	 * Deletes the range recorded by the latest beforeTextChanged, for example the single "@" just
	 * typed at 5..6.
	 */
	public void deleteAtKey() {
		getText().delete(start, end);
	}

	public void resumeTextWithAtInfo(String textStr, List<BeanUserInfoOneItem> atUserInfos, boolean isReply) {
		this.setText(textStr);
		listAtInfo.clear();
		for (BeanUserInfoOneItem userInfo : atUserInfos) {
			AtInfo atInfo = new AtInfo();
			atInfo.name = CallOtherUtil.CALL_KEY_B + userInfo.get_nickname();
			atInfo.userId = userInfo.get_userid();
			atInfo.isReply = isReply;
			listAtInfo.add(atInfo);
		}
		refreshAtInfo();
	}
	
	/**
	 * Removes the first entry named "@" + atStr and every occurrence of that name in the text.
	 * Setting the plain string drops all spans, so without clearing deleteByUser the watcher would
	 * report every other chip as deleted; refreshAtInfo then re-attaches the remaining ones.
	 */
	public void deleteAtStr(String atStr) {
		if (listAtInfo != null && listAtInfo.size() > 0) {
			Iterator<AtInfo> iter = listAtInfo.iterator();
			while (iter.hasNext()) {
				AtInfo atInfo = iter.next();
				if(atInfo.name.equals(CallOtherUtil.CALL_KEY_B + atStr)) {
					iter.remove();
					deleteByUser = false;
					String text = getText().toString();
					text = text.replace(atInfo.name, "");
					setText(text);
					refreshAtInfo();
					deleteByUser = true;
					break;
				}
			}
		}
	}
	
	public void insertAtStr(String nickName, String userId, boolean isReply) {
		AtInfo atInfo = new AtInfo();
		atInfo.name = CallOtherUtil.CALL_KEY_B + nickName;
		atInfo.userId = userId;
		atInfo.isReply = isReply;
		atInfo.start = getSelectionStart();
		atInfo.end = getSelectionStart() + atInfo.name.length();
		getText().insert(atInfo.start, atInfo.name + " ");
		setSelection(atInfo.end);
		addToAtInfoList(atInfo);
	}
	
	/**
	 * Works on a copy so that all spans are set before a single setText. That setText fires the
	 * watcher with equal lengths, which takes the deletion path but finds the located chips still
	 * attached.
	 */
	public void refreshAtInfo() {
		SpannableStringBuilder ssb = new SpannableStringBuilder(getText());
		refreshListAtInfo();
		for(AtInfo info : listAtInfo) {
			if(info.imageSpan == null) 
				info.imageSpan = getImageSpan(info.name, info.isReply);
			if(info.start >= 0) {
				ssb.setSpan(info.imageSpan, info.start, info.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		setText(ssb);
		setSelection(getText().length());
	}
	
	private void addToAtInfoList(AtInfo atInfo) {
		if(listAtInfo.size() > 0) {
			Iterator<AtInfo> iter = listAtInfo.iterator();
			while(iter.hasNext()) {
				AtInfo info = iter.next();
				if(info.name.equals(atInfo.name)) {
					// 已存在同名的@，不重复添加
					return;
				}
			}
		}
		listAtInfo.add(atInfo);
		refreshAtInfo();
	}

	/**
	 * Renders the name into a bitmap. The inflated TextView is never attached to a window, so it
	 * is measured with an unspecified width and laid out by hand before its drawing cache is
	 * copied. Reply and other chips differ in background, and non-reply chips use 17dp text. The
	 * bounds are set to the bitmap's size so the span reserves that width.
	 */
	private ImageSpan getImageSpan(String str, boolean isReply) {
		LayoutInflater lf = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TextView textView = (TextView) lf.inflate(R.layout.weme_chips_edittext, null);
		textView.setText(str);
		if(isReply) {
			textView.setBackgroundColor(getContext().getResources().getColor(R.color.weme_color_f7f7f7));
		} else {
			textView.setBackgroundColor(getContext().getResources().getColor(R.color.weme_white));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		}
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		textView.measure(spec, 100);
		textView.layout(0, 0, textView.getMeasuredWidth(),
				textView.getMeasuredHeight());
		Bitmap b = Bitmap.createBitmap(textView.getWidth(),
				textView.getHeight(), Bitmap.Config.RGB_565);
		Canvas c = new Canvas(b);
		c.translate(-textView.getScrollX(), -textView.getScrollY());
		textView.draw(c);
		textView.setDrawingCacheEnabled(true);
		Bitmap cacheBmp = textView.getDrawingCache();
		Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.RGB_565, true);
		textView.destroyDrawingCache(); // 销毁绘制缓存
		BitmapDrawable bmpDrawable = new BitmapDrawable(getResources(), viewBmp);
		bmpDrawable.setBounds(0, 0, bmpDrawable.getIntrinsicWidth(),
				bmpDrawable.getIntrinsicHeight());
		return new ImageSpan(bmpDrawable);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		// Paste is handled here: the clipboard text is converted by
		// SmallEmotionDefine.getExpressionString with a bracketed-token pattern and inserted at
		// the selection end, and returning true skips the default paste. An empty clipboard or any
		// other menu id falls through to the default handling.
		if (id == ID_PASTE) {
			//获取剪贴板管理服务 
			ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);  
			// 返回数据 
			if(clip != null && clip.getText() != null) {
				mSpannableString = SmallEmotionDefine.getExpressionString(getContext(), clip.getText().toString() + "", "\\[\\S*?\\]");
				getText().insert(getSelectionEnd(), mSpannableString);
				return true;
			}
		}
		return super.onTextContextMenuItem(id);
	}
	
	private void refreshListAtInfo() {
		for(AtInfo info : listAtInfo) {
			info.start = getText().toString().indexOf(info.name);
			info.end = info.start + info.name.length();
		}
	}
	
	public String getReplaceAtMessage() {
		String content = getText().toString();
		if (listAtInfo != null && listAtInfo.size() > 0) {
			for(AtInfo info : listAtInfo) {
				 // 昵称按原文匹配，避免其中的正则字符被解析
				 content = content.replaceFirst(Pattern.quote(info.name), Matcher.quoteReplacement(CallOtherUtil.BEGIN1 + info.userId + CallOtherUtil.BEGIN2 + info.name + " " + CallOtherUtil.END));
			 }
		}
		return content;
	}
	
}
