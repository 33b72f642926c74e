/*
 * Decorator that, as written, returns the wrapped formatter's result copied into a new
 * SpannableString and adds no spans. The pattern, separator and type constants it declares are not
 * referenced by its formatSpan.
 */
package com.oblalio.sdk.utils.span;

import android.content.Context;
import android.text.Spannable;

public class ReplyDecorator extends SpanFormatterDecorator {

	public ReplyDecorator(SpanFormatter component) {
		super(component);
	}

	private static final String PERSON_PATTERN = "http://links.example/p/(\\d+)_(\\d+)_(\\d+)_(\\d+).html";

	private static final String GROUP_PATTERN = "http://links.example/g/(\\d+)_(\\d+)_(\\d+)_(\\d+)_(\\d+).html";

	private static final String EMOTION_REGEX = "\\[(.*?)\\]";
	
	private static final String ICON_STR="1oBBo1";

	private static final String NORMAL_PATTERN = "\\[\\[\\[(.*?)\\]\\]\\]";

	private static final String NORMAL_PATTERN_B = "\\[\\[\\[";

	private static final String NORMAL_PATTERN_E = "\\]\\]\\]";

	private static final String NORMAL_SEPARATOR = ",";

	private final static int TYPE_GROUP = 1;

	private final static int TYPE_PERSON = 2;

	private final static int TYPE_AT = 3;

	private final static int TYPE_REPLY = 4;
	private final static int TYPE_EMOTION=5;
	private final static int TYPE_REPLYNAME=6;

	@Override
	public Spannable formatSpan(Context context, Spannable content) {
		// Only the base-class copy happens here.
		return super.formatSpan(context, content);
	}

}
