/*
 * Each decorator in this package wraps another formatter, copies its result and then changes it;
 * this one shortens the text to what fits in a given TextView. The text view and line count it
 * holds are read on every formatSpan call.
 */
package com.oblalio.sdk.utils.span;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.widget.TextView;

public class EllipsizeDecorator extends SpanFormatterDecorator{
	private static final int DEFAULT_MAX_LINES=1;
	/**
	 * Supplies both the paint and the width used for measuring; setTextView must be called before
	 * formatSpan.
	 */
	private TextView textView;
	private int maxLines=DEFAULT_MAX_LINES;

	public EllipsizeDecorator(SpanFormatter component) {
		super(component);
	}
	
	public void setTextView(TextView textView){
		this.textView=textView;
	}
	
	public void setMaxLines(int maxLines){
		this.maxLines=maxLines;
	}
	
	public void resetMaxLines(){
		this.maxLines=DEFAULT_MAX_LINES;
	}
	
	@Override
	public Spannable formatSpan(Context context, Spannable content) {
		Spannable parent=super.formatSpan(context, content);
		// Available width is the view width times maxLines, so a 300 px wide view with 2 lines
		// allows 600 px of text before an ellipsis replaces the tail.
		return new SpannableString(TextUtils.ellipsize(parent, textView.getPaint(), textView.getWidth()*maxLines, TextUtils.TruncateAt.END));
	}
	
}
