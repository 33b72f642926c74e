/*
 * Shows message text with its mention, reply, group-link, person-link and emotion markup replaced
 * by readable text, clickable user spans and emotion images. setText runs a pipeline.
 * filterStrToNormalPattern rewrites each kind of markup into one "[[[type,fields]]]" token, and
 * replaceWithRightStr swaps the tokens for display text while recording their ranges as
 * NormalClickSpan entries. replaceWithEmotton adds emotion ranges and the sender-name range, and
 * setClickableSpan attaches the spans. setClickableSpan then calls setText again with the built
 * spannable, and isParse marks that re-entrant pass so it keeps the spannable and records nothing
 * new.
 */
package com.oblalio.sdk.at.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.oblalio.sdk.R;
import com.oblalio.sdk.at.util.CallOtherUtil;
import com.oblalio.sdk.at.util.LinkTouchMovementMethod;
import com.oblalio.sdk.bean.BeanUserInfoOneItem;
import com.oblalio.sdk.bean.group.c_group_bean;
import com.oblalio.sdk.broadcast.c_comm_broadcast;
import com.oblalio.sdk.comm.SmallEmotionDefine;
import com.oblalio.sdk.comm.UserOperationComm;
import com.oblalio.sdk.db.dao.UserOperationDao;
import com.oblalio.sdk.db.dao.c_db_help_user_info;
import com.oblalio.sdk.helper.CacheUserInfoListHelper;
import com.oblalio.sdk.helper.EnterActivityHelper;
import com.oblalio.sdk.helper.GroupInfoListHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @description  带@某人功能的textview
 */
public class CallOtherTextView extends TextView{

	
	/**
	 * Matches any bracketed run such as "[smile]"; only runs that SmallEmotionDefine maps to an
	 * image become images.
	 */
	private static final String EMOTION_REGEX = "\\[(.*?)\\]";
	private static final String NORMAL_PATTERN_B = "\\[\\[\\[";
	private static final String NORMAL_PATTERN_E = "\\]\\]\\]";
	// 通用正则表达式
	private static final String NORMAL_PATTERN = NORMAL_PATTERN_B + "(.*?)" + NORMAL_PATTERN_E;
	// <h4>群地址的正则表达式<h4>
	private static final String GROUP_PATTERN = "http://links.example/g/(\\d+)_(\\d+)_(\\d+)_(\\d+)_(\\d+).html";
	// <h4>个人地址的正则表达式<h4>
	private static final String PERSON_PATTERN = "http://links.example/p/(\\d+)_(\\d+)_(\\d+)_(\\d+).html";
	
	/**
	 * Type codes are written as text into the unified tokens and parsed back with Integer.valueOf,
	 * so each must stay a plain integer.
	 */
	private static final int TYPE_GROUP = 1;
	private static final int TYPE_PERSON = 2;
	private static final int TYPE_AT = 3;
	private static final int TYPE_REPLY = 4;		// 回复
	private static final int TYPE_EMOTION = 5;
	private static final int TYPE_REPLYNAME = 6;
	private static final String NORMAL_SEPARATOR = ",";
	private String userId;
	private boolean needAvoidClickRepeat = false;
	private String userName;
	private List<NormalClickSpan> normalClickSpans;
	/**
	 * True only during the re-entrant setText made by setClickableSpan; replaceWithEmotton resets
	 * it.
	 */
	boolean isParse;
	// 个人链接显示文字的前缀标记
	private static final String ICON_STR = "1oBBo1";
	/**
	 * Last built display text with spans; kept across the re-entrant setText and cleared on any
	 * other setText.
	 */
	private SpannableString spannable;
	/**
	 * When true, setClickableSpan installs LinkTouchMovementMethod so taps reach the click spans.
	 */
	private boolean shieldClick = true;
	
	public void setShieldClick(boolean enable) {
		shieldClick = enable;
	}
	/**
	 * While a parsed spannable is held, returns its plain characters, that is the converted
	 * display text without spans.
	 */
	@Override
	public CharSequence getText() {
		return spannable != null ? spannable.toString() : super.getText();
	}
	/**
	 * userName is null only until this is first called. An unknown user yields "", which still
	 * makes setText prefix the " ：" separator but adds no name span. Call this before setText for
	 * the prefix to appear.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
		userName = this.getUserNickName(userId);
	}
	
	public CallOtherTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		if(!isParse) {
			spannable = null;
		}
		if(!TextUtils.isEmpty(text)) {
			String res = text.toString();
			// The name prefix is added after the tokens are rewritten, so the ranges that
			// replaceWithRightStr records already count it.
			if(userName != null){
				res = filterStrToNormalPattern(res);
				res = userName + " ："+res;
			}else{
				res = filterStrToNormalPattern(res);
			}
			res = replaceWithRightStr(res);
			setClickableSpan(res);
		}		
	}
	
	public void setAvoidClickRepeat(boolean value) {
		needAvoidClickRepeat = value;
	}
	
	/**
	 * 将群地址跟个人地址转换成通用的正则表达
	 * @param res
	 */
	private String filterStrToNormalPattern(String res) {
		// Group and person links keep only their fourth captured number. Mention markup becomes
		// "[[[3,id,name]]]" and reply markup "[[[4,f1,f2,f3]]]", so "{[_42_^@Ann ^]}" turns into
		// "[[[3,42,@Ann ]]]".
		return res.replaceAll(GROUP_PATTERN, "[[[" + TYPE_GROUP + NORMAL_SEPARATOR + "$4]]]").replaceAll(PERSON_PATTERN, "[[[" + TYPE_PERSON + NORMAL_SEPARATOR + "$4]]]").
				replaceAll(CallOtherUtil.AT_PATTERN, "[[[" + TYPE_AT + NORMAL_SEPARATOR + "$1" + NORMAL_SEPARATOR + "$2]]]").
				replaceAll(CallOtherUtil.REPLY, "[[[" + TYPE_REPLY + NORMAL_SEPARATOR + "$1" + NORMAL_SEPARATOR + "$2" + NORMAL_SEPARATOR + "$3]]]");
	}
	
	/**
	 * Reports whether any unified token in res has the reply type.
	 */
	private boolean getReply(String res) {
		boolean isReply = false;
		Pattern pattern = Pattern.compile(NORMAL_PATTERN);
		Matcher matcher = pattern.matcher(res);
		if(matcher.find()) {
			matcher.reset();
			while(matcher.find()) {
				String item = matcher.group();
				NormalClickSpan normalClickSpan = new NormalClickSpan();
				normalClickSpan.start = res.indexOf(item);
				item = item.replaceFirst(NORMAL_PATTERN_B, "");
				item = item.replaceFirst(NORMAL_PATTERN_E, "");
				String[] vals = item.split(NORMAL_SEPARATOR);
				if(vals.length >= 2) {
					normalClickSpan.type = Integer.valueOf(vals[0]);
					if(normalClickSpan.type == TYPE_REPLY) {
						isReply = true;
					} 
				}
			}
		}
		return isReply;
	}
	
	/**
	 * 替换群地址，个人地址的正则表达式
	 * @param res
	 */
	private String replaceWithRightStr(String res) {
		// The matcher scans the string as it was on entry, while res is rewritten token by token.
		// Each token's start is looked up in the rewritten res, so it already reflects the display
		// text of earlier tokens.
		Pattern pattern = Pattern.compile(NORMAL_PATTERN);
		Matcher matcher = pattern.matcher(res);
		if(matcher.find()) {
			matcher.reset();
			normalClickSpans = new ArrayList<NormalClickSpan>();
			while(matcher.find()) {
				String item = matcher.group();
				NormalClickSpan normalClickSpan = new NormalClickSpan();
				normalClickSpan.start = res.indexOf(item);
				item = item.replaceFirst(NORMAL_PATTERN_B, "");
				item = item.replaceFirst(NORMAL_PATTERN_E, "");
				String[] vals = item.split(NORMAL_SEPARATOR);
				if(vals.length >= 2) {
					try {
						normalClickSpan.type = Integer.valueOf(vals[0]);
					} catch (NumberFormatException e) {
						continue;
					}
					normalClickSpan.id = vals[1];
					int enableLength = 0;
					if(normalClickSpan.type != TYPE_GROUP) {
						if (normalClickSpan.type == TYPE_PERSON) {
							normalClickSpan.text = ICON_STR + getUserNickName(normalClickSpan.id) + " ";	// 人
						} else if (normalClickSpan.type == TYPE_AT) {
							normalClickSpan.text = vals[2];		// 名字
						} else if (normalClickSpan.type == TYPE_REPLY) {	
							// Reply text is field 2, then the nickname of field 1 or field 3 when
							// no nickname is known, then a space. The first three characters are
							// left out of the clickable range, so a 7-character text at 10 gives
							// the range 13..17.
							String userName = getUserNickName(vals[1]);
							normalClickSpan.text = vals[2] + (TextUtils.isEmpty(userName) ? vals[3] : userName) + " ";	// 回复--名字
							enableLength = 3;
							normalClickSpan.start += enableLength;
						} else {
							continue;
						}
					} else {
						// a group link shows the group's name where this phone knows the group
						c_group_bean group = GroupInfoListHelper.get_instance().getGroupInfo(getContext(), normalClickSpan.id);
						normalClickSpan.text = (group == null ? normalClickSpan.id : group.getGroup_name()) + " ";
					}
					normalClickSpan.length = normalClickSpan.text.length() - enableLength;
					normalClickSpan.end = normalClickSpan.start + normalClickSpan.length;
					// For example "hi [[[3,42,@Ann ]]] ok" records start 3, text "@Ann " and end
					// 8, and becomes "hi @Ann  ok".
					res = res.replaceFirst(NORMAL_PATTERN, Matcher.quoteReplacement(normalClickSpan.text));
					normalClickSpans.add(normalClickSpan);
				}
			}
		}
		return replaceWithEmotton(res);
	}
	
	private String replaceWithEmotton(String res) {
		// On the re-entrant pass this only resets isParse. Otherwise it scans the final display
		// text, so emotion ranges come straight from the matcher offsets, and it adds a range over
		// the leading user name when one is set.
		if (isParse) {
			isParse = false;
		} else {
			Pattern pattern = Pattern.compile(EMOTION_REGEX);
			Matcher matcher = pattern.matcher(res);
			if (matcher.find()) {
				matcher.reset();
				while (matcher.find()) {
					String item = matcher.group();
					NormalClickSpan normalClickSpan = new NormalClickSpan();
					normalClickSpan.start = matcher.start();
					normalClickSpan.text = item;
					normalClickSpan.length = normalClickSpan.text.length();
					normalClickSpan.end = matcher.end();
					normalClickSpan.type = TYPE_EMOTION;
					// replaceWithRightStr creates the list only when tokens exist, so plain text
					// with emotions creates it here.
					if (normalClickSpans == null) {
						normalClickSpans = new ArrayList<NormalClickSpan>();
					}
					normalClickSpans.add(normalClickSpan);
				}
			}
			if (!TextUtils.isEmpty(userName)) {
				NormalClickSpan normalClickSpan = new NormalClickSpan();
				normalClickSpan.start = 0;
				normalClickSpan.text = userName;
				normalClickSpan.id = userId;
				normalClickSpan.length = normalClickSpan.text.length();
				normalClickSpan.end = normalClickSpan.start + userName.length();
				normalClickSpan.type = TYPE_REPLYNAME;
				if (normalClickSpans == null) {
					normalClickSpans = new ArrayList<NormalClickSpan>();
				}
				normalClickSpans.add(normalClickSpan);
			}
		}
		return res;
	}
	
	/**
	 * 设置可点击的
	 * 
	 * @param res
	 */
	private void setClickableSpan(String res) {
		// When nothing was recorded, spannable stays null and the text that super.setText showed
		// is left as given.
		if (normalClickSpans != null && normalClickSpans.size() > 0) {
			spannable = new SpannableString(res);
			for (NormalClickSpan clickSpan: normalClickSpans) {
				// Only reply and sender-name ranges become clickable. Mention, person and group
				// entries contribute only their display text. Emotion entries become images sized
				// from common_smile_size when SmallEmotionDefine maps their text.
				if(clickSpan.type == TYPE_REPLY || clickSpan.type == TYPE_REPLYNAME) {
					spannable.setSpan(clickSpan, clickSpan.start, clickSpan.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if (clickSpan.type == TYPE_EMOTION) {
					//获取表情图片大小
					int size = getResources().getDimensionPixelSize(R.dimen.common_smile_size);
					String emotionImgId = SmallEmotionDefine.mSmileyTextToId.get(clickSpan.text);
					if(emotionImgId != null){
						try {
							Drawable drawable = SmallEmotionDefine.getDrawable(getContext(), clickSpan.text);
							if(drawable != null){
								drawable.setBounds(0, 0, size, size);
								ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
								spannable.setSpan(imageSpan, clickSpan.start, clickSpan.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			if(shieldClick)
				setMovementMethod(new LinkTouchMovementMethod());
			// Cleared before the re-entrant setText so that pass, and the next message, start with
			// an empty list.
			normalClickSpans.clear();
			// Marks the next setText as re-entrant: it keeps spannable, and replaceWithEmotton
			// resets the flag without recording anything.
			isParse = true;
			setText(spannable, BufferType.SPANNABLE);
		}
	}
	
	/**
	 * One recorded range: type decides how setClickableSpan uses it, and id is the user opened on
	 * click. text, start, end and length describe the display text in the final string.
	 */
	private class NormalClickSpan extends ClickableSpan {
		
		public int type;			// 类型
		public String id;			// id；
		public String text;			// 显示文字
		public int start;			// 开始距离
		public int end;				// 结束距离
		public int length;			// 长度
		
		@Override
		public void onClick(View widget) {
			// Sets the static CallOtherUtil.isClickingAt flag only when repeat avoidance was
			// enabled through setAvoidClickRepeat.
			if(needAvoidClickRepeat) {
				CallOtherUtil.isClickingAt = true;
			}
			// User entries log the operation and open that user's space; the context cast requires
			// this view to be created with an Activity context.
			if(type == TYPE_AT || type == TYPE_PERSON || type == TYPE_REPLY || type == TYPE_REPLYNAME) {
				UserOperationDao.save2DBEX(getContext(), UserOperationComm.onClickMainTopicReplyUserName);
				EnterActivityHelper.enter_space_info((Activity) getContext(),false, id);
			}
		}
		
		@Override
		public void updateDrawState(TextPaint ds) {
			// Draws the link text without an underline in one fixed opaque color.
			ds.setUnderlineText(false);
			ds.setARGB(255, 0x5E, 0x7F, 0xD2);
		}
	}
	
	/**
	 * Tries the in-memory cache first. On a miss it broadcasts a request to download the user and
	 * reads the local database, and it returns "" when neither has the user.
	 */
	private String getUserNickName(String uid) {
		String nickName="";
		BeanUserInfoOneItem user_info = CacheUserInfoListHelper.get_instance().get_user_info(getContext(), uid);
		if(user_info==null) {
			c_comm_broadcast.send_broadcast_svr_download_user_info(getContext(), uid);
		}
		if(user_info==null) {
			user_info = c_db_help_user_info.user_get_info(getContext(), uid);
		}
		if(user_info!=null) {
			nickName = user_info.get_nickname();
		}
		
		return nickName;
	}
	
}
