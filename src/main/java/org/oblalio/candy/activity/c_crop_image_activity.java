/*
 * Android screen that loads an image file named in the launching intent, shows it in a crop view,
 * and on confirmation saves the area under the crop frame as a PNG. A background thread decodes
 * the image, retrying with smaller sizes, then posts message 0 to CandyHandler, which rotates it
 * by the reported degree and hands it to the view. The confirm button grabs the region from a
 * window screenshot on the UI thread, writes it on another thread, and posts 1 on success or 2 on
 * failure. The handler turns those into result codes 9002002 or 9001001 and finishes.
 */
package org.oblalio.candy.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.oblalio.library.helper.c_preference;
import com.oblalio.library.helper.c_window;
import com.oblalio.sdk.helper.BitmapHelper;
import com.oblalio.sdk.view.MyCropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.oblalio.candy.util.CppCallJava;
import org.oblalio.pudding.R;

public class c_crop_image_activity extends Activity 
{	
	private MyCropImageView mCropImage;
	private String m_image_path;
	private String m_crop_finish_image_path;
	
	private ProgressDialog m_progressdialog;
	private Bitmap mBitmap_src;
	/**
	 * Defaults to crop, but the loading thread overwrites it from the intent and falls back to
	 * crop when the extra is null or empty.
	 */
	private String type = type_crop;
	
	public static final String type_rotation = "rotation";
	public static final String type_crop = "crop";
	
	private String img_crop_type="";
	
	private Bitmap bitmap;
	CandyHandler candyHandler;
	
	/**
	 * Prefix of the cache file names; the loading thread replaces it with the intent's "userId"
	 * extra.
	 */
	String userId = "00000000";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
 		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
 		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_fragment_cropimage);
		
		candyHandler = new CandyHandler();
		
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(9001001);
				finish();
			}
		});
		
		findViewById(R.id.crop_ok_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taken here, on the UI thread, because it reads the window's drawing cache and
				// view sizes; only file writing moves to the worker thread.
				final Bitmap fianBitmap = getBitmap();
				new Thread(new Runnable() {
					@Override
					public void run() {

						
						// 删除之前的缓存图片
						 File temporary = new File(CppCallJava.getCandyPicDir() + "/" + userId + "temporary.png");
						 if(temporary.exists()){
							 temporary.delete();
						 }
						 
						 File maximg = new File(CppCallJava.getCandyPicDir() + "/" + userId + "max.png");
						 FileOutputStream fos = null;
						boolean saved = false;
						try {
							fos = new FileOutputStream(maximg);
							// compress returns false on failure; if opening the stream throws,
							// saved stays false as well.
							saved = fianBitmap.compress(Bitmap.CompressFormat.PNG,100,fos);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} finally {
							if (fos != null) {
								try {
									fos.close();
								} catch (IOException e) {
									// A failed close can leave the PNG incomplete, so it counts as
									// a failed save.
									saved = false;
									e.printStackTrace();
								}
							}
						}
						 
						fianBitmap.recycle();
						System.gc();
						
						// Success is reported only when the file was written.
						candyHandler.sendEmptyMessage(saved ? 1 : 2);
					}
				}).start();
			}
		});
		
		mCropImage = (MyCropImageView)findViewById(R.id.cropImg);
		
		// Reading the intent and decoding run off the UI thread; results reach the view only
		// through message 0.
		new Thread(new Runnable() {  // 线程分离
			@Override
			public void run() {
				if(getIntent() != null){
					userId = getIntent().getStringExtra("userId");
				}
				m_crop_finish_image_path = m_image_path = getIntent().getStringExtra("crop_start_image_path");
				type = getIntent().getStringExtra("type");
				img_crop_type = getIntent().getStringExtra("img_crop_type");
				if (type == null || true == type.isEmpty()) {
					type = type_crop;
				}

				// Screens above 320 dpi pass 1000 instead of 800 as the size argument.
				if( get_densityDpi(c_crop_image_activity.this) > 320 )
				{
					mBitmap_src = BitmapHelper.loadAndAdjustSizeByFileName(m_image_path, 1000, get_densityDpi(c_crop_image_activity.this));
				}
				else
				{
					mBitmap_src = BitmapHelper.loadAndAdjustSizeByFileName(m_image_path, 800, get_densityDpi(c_crop_image_activity.this));
				}


				// A null result triggers retries with 500 and then 200.
				if (null == mBitmap_src) 
				{
					mBitmap_src = BitmapHelper.loadAndAdjustSizeByFileName(m_image_path, 500, get_densityDpi(c_crop_image_activity.this));
					if (null == mBitmap_src) 
					{
						mBitmap_src = BitmapHelper.loadAndAdjustSizeByFileName(m_image_path, 200, get_densityDpi(c_crop_image_activity.this));
					}
				}
				// Sent even when every attempt returned null; the handler then shows the failure
				// tip.
				candyHandler.sendEmptyMessage(0);
			}
		}).start();
		c_preference.set(this, "isPick", "no");
	}
	
	/* *
	* 截取应用程序屏幕
	*  
	 */ 
	private Bitmap takeScreenShot() 
	{
		View view = this.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		return view.getDrawingCache();
	}
	
	/* *
	* 从屏幕截图中截取中间的裁剪框区域
	*  
	*/ 
	private Bitmap getBitmap() 
	{
		// Must run first: it fills statusBarHeight and titleBarHeight used in the offsets below.
		getBarHeight();
			Bitmap screenShootBitmap = takeScreenShot();
		int imageViewWidth = mCropImage.getWidth();
		int imageViewHeight = mCropImage.getHeight();
		Bitmap bitmap = null;
			// The square's side is one third of the view height, centred horizontally and starting
			// one side-length down plus the bar heights. For a 1080x1800 view: side 600, x
			// (1080-600)/2 = 240, y 600 plus bars.
			bitmap = Bitmap.createBitmap(screenShootBitmap, (imageViewWidth - imageViewHeight / 3) / 2, imageViewHeight/3+ titleBarHeight+ statusBarHeight,
					imageViewHeight / 3, imageViewHeight / 3);
		return bitmap;
	}

		int statusBarHeight = 0;
		int titleBarHeight = 0;
		private void getBarHeight()
		{
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// Top of the visible frame is taken as the status bar height.
		statusBarHeight = frame.top;
		int contenttop = getWindow().findViewById(Window.ID_ANDROID_CONTENT)
					.getTop();
		// Content view top minus the status bar height gives the title bar height.
		titleBarHeight = contenttop - statusBarHeight;
		}	
	
	private Bitmap rotate(Bitmap bitmap_src,int degree)
	{
		return BitmapHelper.rotaingImageView(degree, bitmap_src);
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroy_bitmap();
	}

	/**
	 * Each bitmap is recycled and cleared only if present and not yet recycled, so repeat calls do
	 * nothing.
	 */
	private void destroy_bitmap() {
		if (null != mBitmap_src) {
			if (false == mBitmap_src.isRecycled()) {
				mBitmap_src.recycle();
				mBitmap_src = null;
			}
		}
		if (null != bitmap) {
			if (false == bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
		}
	}

	private void show_progress()
	{
		// Dismisses any earlier dialog so at most one is shown.
		hide_progress();
		m_progressdialog = new android.app.ProgressDialog(this);
		m_progressdialog.setCanceledOnTouchOutside(false);
		m_progressdialog.show();
		m_progressdialog.setContentView(R.layout.comm_progress_dialog);
	}

	private void hide_progress()
	{
		if(null != m_progressdialog)
		{
			m_progressdialog.dismiss();
			m_progressdialog = null;
		}
	}
	
	public static int get_densityDpi(Context context)//获取手机的densityDpi
	{
		@SuppressWarnings("unused")
		DisplayMetrics metric =new DisplayMetrics();
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeat count 0 handles a held key once; returning true consumes it, so the default back
		// handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			setResult(9001001);
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
		/**
		 * Built in onCreate on the main thread, so every message is handled on the UI thread,
		 * where the view and finish() may be used.
		 */
		class CandyHandler extends Handler{
		@Override
			public void handleMessage(Message msg) {
			super.handleMessage(msg);
				// 保存头像
				if(msg.what==1){
					setResult(9002002);
					finish();
				}
				else if(msg.what == 2){
					setResult(9001001);
					finish();
				}
				// 加载图像
				else if(msg.what == 0){
					if (null != mBitmap_src) 
					{
						int degree = BitmapHelper.readPictureDegree(m_image_path);	
						if (degree > 0) 
						{
							Bitmap bmp = rotate(mBitmap_src, degree);			
							if (null != bmp
									&& false == bmp.equals(mBitmap_src)) 
							{
								// Frees the unrotated source before swapping in the copy; the
								// equals check keeps the bitmap from being recycled when rotate
								// returns the same object.
								destroy_bitmap();
								mBitmap_src = bmp;
							}
						}
					mCropImage.setDrawableSrcPath(m_image_path);	
					//按裁剪类型设置裁剪框尺寸
					if("1".equals(img_crop_type))
					{
						mCropImage.setDrawable(
							new BitmapDrawable(getResources(), mBitmap_src),
							300,
							200);
					}
					else
					{
						mCropImage.setDrawable(
								new BitmapDrawable(getResources(), mBitmap_src),230,230);
					}
					
					// Rotation mode shows the image but turns cropping off.
					if (type.equals(type_rotation)) 
					{
						mCropImage.set_b_can_crop(false);
						}
					} 
					else
					{
						// Reached when all decode attempts returned null.
						c_window.show_tips(getApplicationContext(),
								"加载图片失败,请重试!");
					}
				}
		}
	}
}
