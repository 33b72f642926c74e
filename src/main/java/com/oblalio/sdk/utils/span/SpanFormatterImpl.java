/*
 * Innermost formatter of a decorator chain: returns a plain copy of the input text.
 */
package com.oblalio.sdk.utils.span;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

public class SpanFormatterImpl implements SpanFormatter{
	@Override
	public Spannable formatSpan(Context context, Spannable content) {
		return new SpannableString(content);
	}
}
