/*
 * A ListView that calls its hide-emotion listener on each touch down and then handles the touch as
 * usual.
 */
package com.oblalio.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class Weme_MessageListview extends ListView {
	public Weme_MessageListview(Context context) {
		super(context);
	}

	public Weme_MessageListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
			listener.hide_emotion();
		}
		// The default result is returned, so the list's own scrolling and taps are unaffected.
		return super.onInterceptTouchEvent(ev);
	}

	private IHideEmotion listener;

	public interface IHideEmotion {
		void hide_emotion();
	}

	public void setHideEmotionistener(IHideEmotion hideEmotion) {
		listener = hideEmotion;
	}
}
