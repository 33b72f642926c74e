package com.oblalio.sdk.activity.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Zoom and pan for one ImageView. The picture is fitted and centred; a double tap steps the scale
 * through min, mid and max, two fingers pinch between min and max, and one finger pans a zoomed
 * picture. A single tap is reported as a photo tap inside the picture and as a view tap outside.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	public interface OnPhotoTapListener {
		/**
		 * x and y are fractions of the displayed picture's width and height.
		 */
		void onPhotoTap(View view, float x, float y);
	}

	public interface OnViewTapListener {
		/**
		 * x and y are view coordinates.
		 */
		void onViewTap(View view, float x, float y);
	}

	private static final int ZOOM_DURATION = 200;
	private static final float SCALE_TOLERANCE = 0.01f;

	private final ImageView mImageView;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;

	private float mMinScale = 1f;
	private float mMidScale = 1.75f;
	private float mMaxScale = 3f;
	private boolean mCanScale = true;
	private OnPhotoTapListener mPhotoTapListener;
	private OnViewTapListener mViewTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		mImageView.setOnTouchListener(this);
		mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				mSuppMatrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				// At a side edge the parent (a ViewPager) may take the drag to change page.
				RectF rect = getDisplayRect();
				boolean atEdge = rect != null
						&& (rect.left >= 0 && distanceX < 0 || rect.right <= mImageView.getWidth() && distanceX > 0);
				requestParentIntercept(!atEdge && getScale() > mMinScale);
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				RectF rect = getDisplayRect();
				if (rect != null && rect.contains(e.getX(), e.getY())) {
					if (mPhotoTapListener != null) {
						mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
								(e.getY() - rect.top) / rect.height());
					}
				} else if (mViewTapListener != null) {
					mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mCanScale) {
					float scale = getScale();
					// The tolerance keeps float error at a step from repeating that step.
					float target = scale < mMidScale - SCALE_TOLERANCE ? mMidScale
							: scale < mMaxScale - SCALE_TOLERANCE ? mMaxScale : mMinScale;
					Compat.postOnAnimation(mImageView, new AnimatedZoom(scale, target, e.getX(), e.getY()));
				}
				return true;
			}
		});
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {

					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						float target = Math.max(mMinScale, Math.min(mMaxScale, scale * detector.getScaleFactor()));
						mSuppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
						applyMatrix();
						return true;
					}
				});
	}

	public void setMinScale(float minScale) {
		mMinScale = minScale;
	}

	public void setMidScale(float midScale) {
		mMidScale = midScale;
	}

	public void setMaxScale(float maxScale) {
		mMaxScale = maxScale;
	}

	public void setCanScale(boolean canScale) {
		mCanScale = canScale;
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	/**
	 * Fits the current drawable into the view again and drops any zoom. Called when the drawable
	 * or the view size changes.
	 */
	public void update() {
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		Drawable d = mImageView.getDrawable();
		int viewWidth = mImageView.getWidth();
		int viewHeight = mImageView.getHeight();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mImageView.getDrawable() == null) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// A zoomed picture keeps the drag until onScroll finds it at an edge.
			requestParentIntercept(getScale() > mMinScale);
		}
		if (mCanScale) {
			mScaleDetector.onTouchEvent(event);
		}
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	private float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	private RectF getDisplayRect() {
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mDrawMatrix.mapRect(rect);
		return rect;
	}

	private void requestParentIntercept(boolean disallow) {
		ViewParent parent = mImageView.getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(disallow);
		}
	}

	/**
	 * Keeps the picture centred where it is smaller than the view and its edges on the view's
	 * edges where it is larger, then shows the result.
	 */
	private void applyMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		RectF rect = getDisplayRect();
		if (rect != null) {
			mSuppMatrix.postTranslate(boundShift(rect.left, rect.right, mImageView.getWidth()),
					boundShift(rect.top, rect.bottom, mImageView.getHeight()));
			mDrawMatrix.set(mBaseMatrix);
			mDrawMatrix.postConcat(mSuppMatrix);
		}
		mImageView.setImageMatrix(mDrawMatrix);
	}

	private static float boundShift(float start, float end, int viewSize) {
		if (end - start <= viewSize) {
			return (viewSize - (end - start)) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}

	/**
	 * Steps the scale from one value to another around a focus point over ZOOM_DURATION.
	 */
	private class AnimatedZoom implements Runnable {

		private final long mStartTime = System.currentTimeMillis();
		private final float mFromScale;
		private final float mToScale;
		private final float mFocusX;
		private final float mFocusY;

		AnimatedZoom(float fromScale, float toScale, float focusX, float focusY) {
			mFromScale = fromScale;
			mToScale = toScale;
			mFocusX = focusX;
			mFocusY = focusY;
		}

		@Override
		public void run() {
			float t = Math.min(1f, (float) (System.currentTimeMillis() - mStartTime) / ZOOM_DURATION);
			float target = mFromScale + (mToScale - mFromScale) * t;
			float factor = target / getScale();
			mSuppMatrix.postScale(factor, factor, mFocusX, mFocusY);
			applyMatrix();
			if (t < 1f) {
				Compat.postOnAnimation(mImageView, this);
			}
		}
	}
}
