/*
 * Callback for loading an image over HTTP, with a Bitmap on success and nothing on error.
 */
package com.oblalio.sdk.interfaces;

import android.graphics.Bitmap;

public interface IHttpClientLoadImage
{
	void hclioOk(Bitmap bmp);
	void hclioError();
}
