package com.oblalio.sdk.activity.photoview;

import android.content.Context;

/**
 * The library's zoomable ImageView under the name the viewer uses.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

	public PhotoView(Context context) {
		super(context);
	}

	public void setmCanScale(boolean canScale) {
		setZoomable(canScale);
	}
}
