/*
 * Finishes a completed image load into an ImageView in one of two ways. Small images are upscaled
 * to a fixed square minimum when setNeedScale(true) was called and both sides are under 41dp.
 * Other images fade in on their first display and get a hardware or software layer depending on
 * texture size. displayedImages is static and shared by every instance, so each URI fades in at
 * most once for the whole process.
 */
package com.oblalio.sdk.listener;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.oblalio.sdk.helper.PhoneHelper;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 放大过小的图片，首次显示时淡入，并按纹理大小选择图层类型
 * 
 */
public class ChatHolderImageLoadingListener extends SimpleImageLoadingListener {

	private WeakReference<Bitmap> ref;
	private boolean needScale = false;

	public void setNeedScale(boolean needScale) {
		this.needScale = needScale;
	}

	/**
	 * Synchronized because completions from many listeners can touch it. Lookups by contains scan
	 * the whole list.
	 */
	public static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null && view instanceof ImageView) {

			final int minSize=PhoneHelper.screenDpToPx(view.getContext(), 41.0F);
			int width=loadedImage.getWidth();
			int height=loadedImage.getHeight();

			ImageView imageView = (ImageView) view;
			// Both sides must be below the minimum. If minSize works out to 82 px, a 60x50 bitmap
			// becomes 82x82 (square, so the aspect ratio is not kept), while a 60x100 bitmap takes
			// the other branch.
			if (width<minSize&&height<minSize&&needScale) {
				// Only a weak reference holds the scaled copy, so it can already be collected; the
				// null check covers that.
				ref = new WeakReference<Bitmap>(Bitmap.createScaledBitmap(loadedImage, minSize, minSize, true));
				if (ref.get()!=null)
					imageView.setImageBitmap(ref.get());
			} else {
				int MAXTEXTURESIZE= PhoneHelper.getMaxTextureSize();
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
					// A bitmap wider or taller than the GPU's maximum texture size cannot sit in a
					// hardware layer, so it falls back to a software layer.
					if (loadedImage.getWidth()<=MAXTEXTURESIZE&&loadedImage.getHeight()<=MAXTEXTURESIZE)
						imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
					else
						imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
			}


		}
	}
}
