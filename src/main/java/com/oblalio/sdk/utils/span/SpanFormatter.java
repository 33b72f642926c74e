/*
 * Contract for one step that turns spannable text into formatted spannable text.
 */
package com.oblalio.sdk.utils.span;

import android.content.Context;
import android.text.Spannable;

/**
 * 格式化
 * 
 */
public interface SpanFormatter {
	public Spannable formatSpan(Context context, Spannable content);
}
