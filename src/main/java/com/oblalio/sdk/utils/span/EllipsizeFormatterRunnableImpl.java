/*
 * Runnable that formats text with an EllipsizeDecorator and puts the result into a TextView. It is
 * meant to be posted so the view has a width when it runs.
 */
package com.oblalio.sdk.utils.span;

import android.content.Context;
import android.text.Spannable;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class EllipsizeFormatterRunnableImpl implements Runnable {
	private EllipsizeDecorator formatter;
	private WeakReference<TextView> textRef;
	private Spannable content;
	private Context context;
	
	public EllipsizeFormatterRunnableImpl(EllipsizeDecorator formatter,
			TextView textView, Context context, CharSequence content) {
		this.formatter = formatter;
		// The shared decorator is rebound here, so if one decorator serves several runnables, the
		// view from the most recent constructor is the one measured.
		this.formatter.setTextView(textView);
		// Held weakly so a queued runnable does not keep the view alive.
		this.textRef = new WeakReference<TextView>(textView);
		this.content=Spannable.Factory.getInstance().newSpannable(content);
		this.context=context;
	}

	@Override
	public void run() {
		// If the view has been collected, the run does nothing.
		if (textRef.get() != null) {
			textRef.get().setText(formatter.formatSpan(context, content));
		}
	}
}
