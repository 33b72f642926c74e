/*
 * Base decorator: forwards to the wrapped formatter and copies the result, so subclasses can
 * attach spans without changing the inner formatter's output.
 */
package com.oblalio.sdk.utils.span;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

public class SpanFormatterDecorator implements SpanFormatter{
	private SpanFormatter component;
	
	public SpanFormatterDecorator(SpanFormatter component){
		this.component=component;
	}
	
	@Override
	public Spannable formatSpan(Context context, Spannable content) {
		return new SpannableString(component.formatSpan(context, content));
	}
	
}
