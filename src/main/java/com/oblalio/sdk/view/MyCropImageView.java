package com.oblalio.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a picture scaled to fit, with a crop frame centred on it. While cropping is on, the frame
 * can be dragged, and resized by its lower right corner; getCropImage returns the part of the
 * picture under the frame.
 */
public class MyCropImageView extends ImageView {
	private BitmapDrawable mDrawable;
	private boolean mCanCrop = true;
	/** The frame's asked-for size, in px. */
	private float mFrameWidth;
	private float mFrameHeight;
	/** Where the picture is drawn, and the frame over it, in view coordinates. */
	private final RectF mImageRect = new RectF();
	private RectF mFrame;
	private final Paint mPaint = new Paint();
	/** The size of the corner that resizes the frame, and the frame's smallest width. */
	private final float mHandle;
	private float mLastX;
	private float mLastY;
	private boolean mMoving;
	private boolean mResizing;

	public MyCropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mHandle = 24 * density;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2 * density);
		mPaint.setColor(Color.WHITE);
	}

	/** width and height are the crop frame's size in dp. */
	public void setDrawable(BitmapDrawable drawable, int width, int height) {
		float density = getResources().getDisplayMetrics().density;
		mDrawable = drawable;
		mFrameWidth = width * density;
		mFrameHeight = height * density;
		layoutFrame();
	}

	public void setDrawableSrcPath(String path) {
	}

	public void set_b_can_crop(boolean canCrop) {
		mCanCrop = canCrop;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutFrame();
	}

	/** Fits the picture in the view and centres the frame on it, shrunk to fit if need be. */
	private void layoutFrame() {
		if (mDrawable == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		Bitmap bitmap = mDrawable.getBitmap();
		float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
		float w = bitmap.getWidth() * scale / 2;
		float h = bitmap.getHeight() * scale / 2;
		mImageRect.set(getWidth() / 2f - w, getHeight() / 2f - h, getWidth() / 2f + w, getHeight() / 2f + h);
		float fit = Math.min(1, Math.min(mImageRect.width() / mFrameWidth, mImageRect.height() / mFrameHeight));
		float fw = mFrameWidth * fit / 2;
		float fh = mFrameHeight * fit / 2;
		mFrame = new RectF(mImageRect.centerX() - fw, mImageRect.centerY() - fh, mImageRect.centerX() + fw, mImageRect.centerY() + fh);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mFrame == null) {
			return;
		}
		mDrawable.setBounds(Math.round(mImageRect.left), Math.round(mImageRect.top), Math.round(mImageRect.right), Math.round(mImageRect.bottom));
		mDrawable.draw(canvas);
		if (mCanCrop) {
			canvas.drawRect(mFrame, mPaint);
			canvas.drawRect(mFrame.right - mHandle / 2, mFrame.bottom - mHandle / 2, mFrame.right, mFrame.bottom, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mCanCrop || mFrame == null) {
			return super.onTouchEvent(event);
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mResizing = Math.abs(x - mFrame.right) < mHandle && Math.abs(y - mFrame.bottom) < mHandle;
			mMoving = !mResizing && mFrame.contains(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mResizing) {
				// The frame keeps its proportions and its top left corner, and stays on the picture.
				float ratio = mFrame.height() / mFrame.width();
				float w = Math.max(mHandle, mFrame.width() + x - mLastX);
				w = Math.min(w, Math.min(mImageRect.right - mFrame.left, (mImageRect.bottom - mFrame.top) / ratio));
				mFrame.right = mFrame.left + w;
				mFrame.bottom = mFrame.top + w * ratio;
			} else if (mMoving) {
				float dx = Math.max(mImageRect.left - mFrame.left, Math.min(mImageRect.right - mFrame.right, x - mLastX));
				float dy = Math.max(mImageRect.top - mFrame.top, Math.min(mImageRect.bottom - mFrame.bottom, y - mLastY));
				mFrame.offset(dx, dy);
			}
			invalidate();
			break;
		}
		mLastX = x;
		mLastY = y;
		return true;
	}

	/** The part of the picture under the frame, at the picture's own resolution; null before layout. */
	public Bitmap getCropImage() {
		if (mFrame == null) {
			return null;
		}
		Bitmap bitmap = mDrawable.getBitmap();
		float scale = bitmap.getWidth() / mImageRect.width();
		int left = Math.max(0, Math.round((mFrame.left - mImageRect.left) * scale));
		int top = Math.max(0, Math.round((mFrame.top - mImageRect.top) * scale));
		int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(mFrame.width() * scale)));
		int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(mFrame.height() * scale)));
		return Bitmap.createBitmap(bitmap, left, top, width, height);
	}
}
