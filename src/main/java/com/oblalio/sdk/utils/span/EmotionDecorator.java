/*
 * Decorator that passes the copied text and a bracket pattern to
 * SmallEmotionDefine.getExpressionString and returns its result.
 */
package com.oblalio.sdk.utils.span;

import android.content.Context;
import android.text.Spannable;

import com.oblalio.sdk.comm.SmallEmotionDefine;

public class EmotionDecorator extends SpanFormatterDecorator{

	public EmotionDecorator(SpanFormatter component) {
		super(component);
	}

	@Override
	public Spannable formatSpan(Context context, Spannable content) {
		Spannable parent=super.formatSpan(context, content);
		// The pattern matches the shortest bracketed run with no whitespace, such as "[abc]".
		return SmallEmotionDefine.getExpressionString(context, parent, "\\[\\S*?\\]");
	}
}
