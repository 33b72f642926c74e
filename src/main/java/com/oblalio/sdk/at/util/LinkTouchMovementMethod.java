package com.oblalio.sdk.at.util;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Handles a touch only where it lands on a clickable span. Elsewhere it returns false, so the
 * touch reaches the text view's own click and long-press listeners and the list row around it.
 */
public class LinkTouchMovementMethod extends LinkMovementMethod {

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
		int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
		Layout layout = widget.getLayout();
		if (layout != null) {
			int line = layout.getLineForVertical(y);
			// Past the end of a line the nearest offset would still hit the line's last span.
			if (x <= layout.getLineRight(line)) {
				int offset = layout.getOffsetForHorizontal(line, x);
				if (buffer.getSpans(offset, offset, ClickableSpan.class).length > 0) {
					return super.onTouchEvent(widget, buffer, event);
				}
			}
		}
		Selection.removeSelection(buffer);
		return false;
	}
}
