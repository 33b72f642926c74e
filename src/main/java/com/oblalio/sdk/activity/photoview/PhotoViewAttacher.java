package com.oblalio.sdk.activity.photoview;

import android.widget.ImageView;

/**
 * The library's attacher under the name the viewer uses for its tap listeners.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

	public PhotoViewAttacher(ImageView imageView) {
		super(imageView);
	}
}
