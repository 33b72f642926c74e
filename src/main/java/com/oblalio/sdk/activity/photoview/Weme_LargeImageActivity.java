/*
 * Shows a swipeable full-screen gallery of pictures from local paths or URLs, and lets the user
 * copy the current picture into the app's picture folder. onCreate reads the path list, start
 * index and a type string from the launching Intent. The "send_picture" type compresses and
 * rotates one local file on a worker thread and shows it in a plain ImageView; the other types
 * feed the ViewPager through SamplePagerAdapter. When a message_sn is given, getChatImageInfo asks
 * the server for nearby pictures and grows pathes at either end as the user nears it, with
 * null_page_size blank leading pages shifting adapter positions. Scrolls and touches post messages
 * to MyHandler, which shows the overlay controls while swiping and hides them after a finger
 * lifts.
 */
package com.oblalio.sdk.activity.photoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.oblalio.sdk.R;
import com.oblalio.sdk.activity.BaseFragmentActivity;
import com.oblalio.sdk.bean.WemePicture;
import com.oblalio.sdk.helper.BitmapHelper;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.FileHelper;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.WindowHelper;
import com.oblalio.sdk.helper.c_comm_helper;
import com.oblalio.sdk.helper.http.HttpClientEx;
import com.oblalio.sdk.helper.http.HttpWrapper;
import com.oblalio.sdk.interfaces.IHttpClientPost;
import com.oblalio.sdk.listener.post_commit_interface;
import com.oblalio.sdk.utils.JSONUtils;
import com.oblalio.sdk.utils.PreferencesUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 用于显示本地和网络大图，并可保存图片
 */
public class Weme_LargeImageActivity extends BaseFragmentActivity {
	/**
	 * Start page, from the "selector_index" extra; onCreate, look_pic_logic and load_pic all move
	 * the pager back to it.
	 */
	public int mIndex = 0;

	/**
	 * Read once from "all_picture_count" and used only for the "/N" counter text; chat loads do
	 * not change it.
	 */
	private int allcount = 0; // 总得图片数
	private TextView textview_count, text_count_now;
	private RelativeLayout photo_page_relat_sure; // 下载保存图片 ，如果是发送图片时特殊处理
	/**
	 * Bound to the same view id as progress_bar, so the loading listener and
	 * show/hide_progress_dialog drive one widget.
	 */
	private View mRotateImageView; // 加载图片时用到的加载动画
	private Context mContext;
	private PopupWindow popwindow_show_save;

	private String type = null;
	private String message_sn = "";
	private String session_id = "";
	private String img_url = "";
	private String upload_pic_local_path = null;

	/**
	 * Written by the send_picture worker thread and read on the UI thread only inside the Runnable
	 * it posts afterwards.
	 */
	private String new_loacal_path = null;
	/**
	 * One entry per real page; in chat mode a page's adapter position is its index here plus
	 * null_page_size. The first chat load replaces this list with the server's list.
	 */
	private ArrayList<String> pathes;
	private RelativeLayout layout_text = null;
	private ProgressBar progress_bar;
	private GestureDetector getsturedetector;
	private Bitmap bitmap_send_pic = null;
	private Bitmap mBitmap;
	/**
	 * Default size, overwritten from adjustImageViewReturnSize when a picture is prepared for
	 * sending.
	 */
	private int image_width = 50;
	private int image_hight = 50;

	private int screen_x = 0;
	private int screen_y = 0;

	private DisplayImageOptions options_pic_scan;
	private ImageLoader m_iamge_loader;
	private ViewPager mViewPager;
	private WemePicture mWemePicture; // 聊天大图接口返回结果转换后的bean
	/**
	 * Blank pages placed before pathes.get(0), taken from the server's position; getCount adds
	 * them and instantiateItem gives them an empty URL.
	 */
	private int null_page_size = 0; // 前面需要空出得page
	/**
	 * Up to five saves run at once off the UI thread; onDestroy shuts the pool down.
	 */
	private ExecutorService m_o_executorService = Executors.newFixedThreadPool(5); // 保存图片额线程池

	/**
	 * Index into pathes of the shown page, which the save button copies.
	 */
	private int photo_index = 0; // viewpager的index

	private int densityDpi; // 屏幕的分辨率
	/**
	 * Both flags go false once a request in that direction returns fewer pictures than it asked
	 * for, which stops further requests that way.
	 */
	private boolean isLoadMorePicture = true; // 用于判断是否继续向后请求图片
	private boolean isLoadFreshPicture = true;// 用于判断是否继续向前请求图片

	private View object;

	/**
	 * The handler holds the activity only weakly, so delayed messages do not keep a destroyed
	 * activity reachable.
	 */
	private Handler mHandler = new MyHandler(this);

	private String userid;
	/**
	 * When true, look_pic_logic goes to the server first instead of trying the cached avatar
	 * record.
	 */
	private boolean b_pic_update = false;


	/**
	 * Zoom runs from 1x to 3x with 1.75x as the middle step; onLoadingComplete applies it again
	 * once the bitmap is in place.
	 */
	private void initPhotoView(final PhotoView mPhotoView){
		mPhotoView.setMidScale(1.75f);
		mPhotoView.setMinScale(1f);
		mPhotoView.setMaxScale(3f);
		mPhotoView.setmCanScale(true);
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		mContext = this;
		int layout_id = R.layout.weme_topic_large_image_layout;
		setContentView(layout_id);
		m_iamge_loader = ImageLoader.getInstance();
		// No placeholder images, disk cache only, and RGB_565 uses 2 bytes per pixel instead of 4,
		// which halves memory for large pictures.
		options_pic_scan = new DisplayImageOptions.Builder().showImageOnLoading(null)
				.showImageForEmptyUri(null)
				.showImageOnFail(null)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		screen_x = PhoneHelper.getScreenWidth(this);
		screen_y = PhoneHelper.getScreenHeight(this);

		type = null;
		mViewPager = (ViewPager) findViewById(R.id.weme_id_topic_large_image_hacky_viewpager);
		// Keeps two pages on each side alive, so instantiateItem also runs for neighbours of the
		// visible page.
		mViewPager.setOffscreenPageLimit(2);
		text_count_now = (TextView) findViewById(R.id.weme_id_topic_large_image_text_count_now);
		layout_text = (RelativeLayout) findViewById(R.id.weme_id_topic_large_image_text_rl);
		progress_bar = (ProgressBar) findViewById(R.id.weme_id_topic_large_image_progressbar);
		mRotateImageView = findViewById(R.id.weme_id_topic_large_image_progressbar);
		mViewPager.setVisibility(View.VISIBLE);
		photo_page_relat_sure = (RelativeLayout) findViewById(R.id.weme_id_topic_large_image_photo_page_relat_sure);
		init_top();
		set_listener();
		densityDpi = PhoneHelper.getDensityDpi(mContext);
		Intent intent = getIntent();

		pathes = intent.getStringArrayListExtra("pathes");
		mIndex = intent.getIntExtra("selector_index", 0);

		session_id = intent.getStringExtra("session_id");
		message_sn = intent.getStringExtra("message_sn");
		photo_index = mIndex;

		// pathes must be non-null and must hold the selector_index entry, or get throws here.
		// img_url remembers the tapped picture so getItemPosition can find its page later.
		img_url = pathes.get(photo_index);
		allcount = intent.getIntExtra("all_picture_count", 0);

		type = intent.getStringExtra("type");
		userid =intent.getStringExtra("userid"); //获取用户id

		// 发送图片特殊
		upload_pic_local_path = intent.getStringExtra("send_pic_local_path");
		b_pic_update = intent.getBooleanExtra("b_pic_update",false);

		// For send_picture the pager gets no adapter and only the spinner shows; both other
		// branches set the same adapter and start page.
		if (type != null && type.equals("send_picture")) {
			show_progress_dialog();
		} else
			if("detai_info_head_scan_picture".equals(type)){
			mViewPager.setAdapter(SamplePagerAdapter);
			mViewPager.setCurrentItem(mIndex);
		} else  {
			mViewPager.setAdapter(SamplePagerAdapter);
			mViewPager.setCurrentItem(mIndex);
		} 

		// A non-empty message_sn turns on chat mode; a page_size of 0 asks for the first batch
		// around that message.
		if (!CharHelper.isNull(message_sn)) {
			getChatImageInfo(message_sn, "", 0);
		}

		textview_count = (TextView) findViewById(R.id.weme_id_topic_large_image_text_count);
		// With allcount 9 and mIndex 2 the counter reads "3" and "/9".
		textview_count.setText("/" + String.valueOf(allcount));
		text_count_now.setText(String.valueOf(mIndex + 1));

	
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Chat mode hides the counter and maps the pager position to a pathes index by
				// subtracting the blank pages. With null_page_size 3, position 4 gives photo_index
				// 1, which asks for earlier pictures before pathes.get(0) with page_size -10.
				if (!CharHelper.isNull(message_sn)) {
					int page = pathes.size() - 1;
					photo_index = position - null_page_size;

					if (photo_index == 1 && isLoadFreshPicture) { // 滑到第二张时向前加载
						object = mViewPager.findViewWithTag(pathes.get(0));
						getChatImageInfo("", pathes.get(0), -10);
					} else if (photo_index == page && isLoadMorePicture) { // 滑到最后一张时向后加载
						object = mViewPager.findViewWithTag(pathes.get(photo_index));
						getChatImageInfo("", pathes.get(photo_index), 10);
					}
					layout_text.clearAnimation();
					layout_text.setVisibility(View.GONE);
				} else {
					// Outside chat mode null_page_size stays 0, so the pager position is the
					// pathes index directly.
					textview_count.setText("/" + String.valueOf(allcount));

					text_count_now.setText(String.valueOf(position + 1));
					photo_index = position;
					layout_text.setVisibility(View.VISIBLE);

				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Every scroll callback posts message 3, so the controls come back while the user
				// swipes.
				mHandler.sendEmptyMessage(3);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				mHandler.sendEmptyMessage(3);
			}

		});

		// Every callback here returns false; dispatchTouchEvent feeds it events before passing
		// them on.
		getsturedetector = new GestureDetector(getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
		});
		getsturedetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return false;
			}
		});

		if (type != null && type.equals("send_picture")) {
			layout_text.setVisibility(View.GONE);
			// Compression and rotation run off the UI thread, and the view updates are posted back
			// with runOnUiThread.
			new Thread() {// 保证diag显示，同时保证大图显示速度
				@Override
				public void run() {
					new_loacal_path = FileHelper.compressSrcFileToSdcardFile(upload_pic_local_path, 500, densityDpi,
							true);
					// The degree is read from the original file. When it is positive, the
					// compressed copy is reloaded, rotated and written back over itself.
					int iDegree = BitmapHelper.readPictureDegree(upload_pic_local_path);
					if (iDegree > 0) {
						Bitmap tempBitmap = BitmapHelper.loadAndAdjustSizeByFileName(new_loacal_path, 500, densityDpi);
						Bitmap bitmap = BitmapHelper.rotaingImageView(iDegree, tempBitmap);
						// The rotation may return the same bitmap; the source is freed only when a
						// new one came back, so the bitmap being saved is not freed.
						if (!bitmap.equals(tempBitmap)) {
							BitmapHelper.free(tempBitmap);
						}
						BitmapHelper.saveBitmapToDiskFile(bitmap, new_loacal_path);
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// pathes now holds only the compressed copy, so the save button copies
							// that file.
							pathes.clear();
							pathes.add(new_loacal_path);
							findViewById(R.id.weme_id_topic_large_image_send_picture_rl).setVisibility(View.VISIBLE);
							findViewById(R.id.weme_id_topic_large_image_send_picture_img).setVisibility(View.VISIBLE);
							hide_progress_dialog();
							findViewById(R.id.weme_id_topic_large_image_hacky_viewpager).setVisibility(View.GONE);
							ImageView img = (ImageView) findViewById(R.id.weme_id_topic_large_image_send_picture_img);
							img.setVisibility(View.VISIBLE);
							// The previous bitmap is freed before a new one is loaded, so two are
							// not held at once.
							if(bitmap_send_pic!=null){
								BitmapHelper.free(bitmap_send_pic);
								bitmap_send_pic = null;
							}
							bitmap_send_pic = BitmapHelper.loadAndAdjustSizeByFileName(new_loacal_path, 600,
									densityDpi);
							ArrayList<Integer> imageViewSizea = BitmapHelper
									.adjustImageViewReturnSize(getApplicationContext(), new_loacal_path, densityDpi);
							if (imageViewSizea != null) {
								image_width = imageViewSizea.get(0);
								image_hight = imageViewSizea.get(1);
							}
							img.setImageBitmap(bitmap_send_pic);
						}
					});
				}
			}.start();

		} else if ((type != null && type.equals("scan_picture"))||(type != null && type.equals("detai_info_head_scan_picture"))) {
			layout_text.setVisibility(View.VISIBLE);
		}

		// The head-picture view has no save button.
		if(type != null && type.equals("detai_info_head_scan_picture")){
			photo_page_relat_sure.setVisibility(View.GONE);
		}

	}

	/** 设置监听 */
	public void set_listener() {
		// The file name is the text after the last '/', so "/sdcard/a/b.jpg" becomes "b.jpg". If
		// that name already exists in the save folder, the click only rescans it and shows the
		// tip; otherwise the save runs on the pool.
		photo_page_relat_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 先判断手机内有没有,有的话就不下载,没得话就下载
				String photo_name_str = pathes.get(photo_index).toString().substring(
						pathes.get(photo_index).toString().lastIndexOf("/") + 1,
						pathes.get(photo_index).toString().length());

				// The name is appended to this folder string with no separator added.
				String file_photo_str = FileHelper.getAppDirForSavePic();
				File file = new File(file_photo_str);
				try {
					if (!file.exists()) {
						file.mkdirs();
					}
					if (file.exists()) {
						File file_photo = new File(file_photo_str + photo_name_str);
						// 拼接显示提示
						String popu_show_str = "图片已保存至" + file_photo_str + "文件夹";
						if (file_photo != null && file_photo.exists()) {
							notifty_photo_change(file_photo.getAbsolutePath());
							show_popwindow_show_save(popu_show_str);
						} else {
							final String url_save = pathes.get(photo_index);
							m_o_executorService.execute(new Runnable() {

								@Override
								public void run() {
									String url = url_save;
									String fileName = file_photo_str + photo_name_str;
									ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(url);
									if (scheme.equals(ImageDownloader.Scheme.HTTP) || scheme.equals(ImageDownloader.Scheme.HTTPS)) {
										BitmapHelper.saveBitmapFromUrl(url, fileName, mContext);
									} else if (scheme.equals(ImageDownloader.Scheme.UNKNOWN) || scheme.equals(ImageDownloader.Scheme.FILE)) {
										FileHelper.CopySdcardFile(new File(scheme.equals(ImageDownloader.Scheme.FILE) ? Uri.parse(url).getPath() : url), new File(fileName), true);
									}
									// The media scanner broadcast makes the new file visible to
									// gallery apps.
									notifty_photo_change(fileName);

									if (fileName != null) {
										// The PopupWindow has to be shown from the UI thread, so
										// the tip is posted there.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												show_popwindow_show_save(popu_show_str);
											}
										});
									}
								}
							});

						}

					}
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the send bitmap, stops the save pool, closes the tip and hides the spinner.
		if(bitmap_send_pic!=null){
			BitmapHelper.free(bitmap_send_pic);
			bitmap_send_pic = null;
		}
		recycle();
		// shutdown lets queued saves finish but rejects new ones.
		m_o_executorService.shutdown();
		dimiss_version_popwindow();
		hide_progress_dialog();
	}

	private void recycle() {

		if (mBitmap != null) {
			mBitmap.recycle();
			// The field is nulled after recycle, so a second call does nothing.
			mBitmap = null;
		}
	}

	private void init_top() {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			// Each finger lift re-queues the hide message, so the controls hide 1500 ms after the
			// last lift, not the first.
			mHandler.removeMessages(2);
			mHandler.sendEmptyMessageDelayed(2, 1500);
			break;

		default:
			break;
		}

		if (getsturedetector != null) {
			if (getsturedetector.onTouchEvent(ev))
				return true;
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key up so exit can apply the zoom-out exit animation instead of the
		// default one.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private void exit() {
		finish();
		overridePendingTransition(0, R.anim.weme_zoomout_alpha_out);

	}

	private void show_progress_dialog() {
		progress_bar.setVisibility(View.VISIBLE);
	}

	private void hide_progress_dialog() {
		progress_bar.setVisibility(View.GONE);
	}

	private PagerAdapter SamplePagerAdapter = new PagerAdapter() {

		@Override
		public int getCount() {
			// Real pictures plus blank leading pages; 0 while pathes is null.
			return pathes != null ? pathes.size() + null_page_size : 0;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			String mImageUrl;
			if (position < null_page_size) {
				mImageUrl = "";
			} else {
				mImageUrl = pathes.get(position - null_page_size);
			}

			final PhotoView mPhotoView =new PhotoView(container.getContext());
			// Tapping the picture or the space around it closes the viewer.
			mPhotoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

					@Override
					public void onViewTap(View view, float x, float y) {
							exit();
					}
			});
			mPhotoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

				@Override
				public void onPhotoTap(View view, float x, float y) {
					exit();

				}
			});
			initPhotoView(mPhotoView);
			// Head pictures load with no listener, so the spinner and layer-type handling are
			// skipped for them.
			if(type != null && type.equals("detai_info_head_scan_picture")){//大图
				mImageUrl = CharHelper.convertUrl(mImageUrl,0,0);//分辨率修改
				mPhotoView.setTag(mImageUrl);
				m_iamge_loader.displayImage(mImageUrl, mPhotoView, options_pic_scan);
			}else if (mImageUrl.contains("http")) {
				mImageUrl = CharHelper.convertUrl(mImageUrl,0,0);//分辨率修改

				mPhotoView.setTag(mImageUrl);
				m_iamge_loader.displayImage(mImageUrl, mPhotoView, options_pic_scan, mImageLoadingListener);
			} else if (mImageUrl.contains("file")) {
				// The loader gets the decoded string, while the tag keeps it as given.
				mPhotoView.setTag(mImageUrl);
				m_iamge_loader.displayImage(Uri.decode(mImageUrl), mPhotoView, options_pic_scan, mImageLoadingListener);
			} else {
				mPhotoView.setTag("file:///" + mImageUrl);
				m_iamge_loader.displayImage(Uri.decode("file:///" + mImageUrl), mPhotoView, options_pic_scan,
						mImageLoadingListener);
			}
			container.addView(mPhotoView, ViewPager.LayoutParams.WRAP_CONTENT, ViewPager.LayoutParams.WRAP_CONTENT);
			return mPhotoView;											
		}
		// Only the page whose tag equals img_url, and the blank leading pages (tag "file:///") that
		// earlier pictures may now fill, report POSITION_NONE, so notifyDataSetChanged rebuilds those
		// pages and keeps every other page. Tags must keep the exact form of img_url for this match.
		@Override
		public int getItemPosition(Object obj) {
			if (obj != null) {
				// take tag from contentView, get object for this tag
				View v = (View) obj;
				String img_url_current = (String) v.getTag();
				if (CharHelper.isNull(img_url_current)) {
					return PagerAdapter.POSITION_UNCHANGED;
				} else if (img_url_current.equals(img_url) || img_url_current.equals("file:///")) {
					return PagerAdapter.POSITION_NONE;
				} else {
					return PagerAdapter.POSITION_UNCHANGED;
				}
			}
			return PagerAdapter.POSITION_UNCHANGED;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (View) object;
		}

	};

	/**
	 * Message 1 closes the save tip, 2 hides the controls and 3 shows them. Each does nothing once
	 * the activity has been collected or is finishing.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<Weme_LargeImageActivity> mActivity;

		public MyHandler(Weme_LargeImageActivity activity) {
			mActivity = new WeakReference<Weme_LargeImageActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			Weme_LargeImageActivity a = mActivity.get();
			switch (msg.what) {
			case 1:
				if (a != null && !mActivity.get().isFinishing()) {
					a.dimiss_version_popwindow();
				}
				break;
			case 2:
				if (a != null && !mActivity.get().isFinishing()) {
					a.hideView();
				}
				break;
			case 3:
				if (a != null && !mActivity.get().isFinishing()) {
					a.showView();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Posted 1500 ms after the save tip opens, to close it through message 1.
	 */
	Runnable runn = new Runnable() {

		@Override
		public void run() {
			mHandler.sendEmptyMessage(1);
		}
	};

	/**
	 * 显示图片已保存的提示
	 * 
	 * @param save_file_path
	 */

	private void show_popwindow_show_save(String save_file_path) {

		// Nothing is shown once the activity is finishing.
		if (this == null || this.isFinishing())
			return;
		// The text is set only when the window is built. Closing the tip nulls the field, so the
		// next save builds a new window with its own text.
		if (popwindow_show_save == null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View popu_view = inflater.inflate(R.layout.weme_photo_popuwindow_show, null);
			TextView popu_view_tx = (TextView) popu_view.findViewById(R.id.photo_popuwidow_tx);
			popu_view_tx.setText(save_file_path);
			popwindow_show_save = new PopupWindow(popu_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		}
		// The window drops below layout_text, and the 100dp offset, converted to pixels, moves it
		// up by that amount.
		int top_y = PhoneHelper.screenDpToPx(getApplicationContext(),100);
		popwindow_show_save.showAsDropDown(layout_text, 0, -top_y);
		mHandler.postDelayed(runn, 1500);
	}

	/*
	 * 关闭保存提示弹窗
	 * 
	 * */
	private void dimiss_version_popwindow() {
		// Nulling the field lets show_popwindow_show_save rebuild the window next time.
		if (popwindow_show_save != null) {
			popwindow_show_save.dismiss();
			popwindow_show_save = null;
		}
	}

	@Override
	protected int getIconImageViewId() {
		return 0;
	}

	/**
	 * Used by http, file and bare-path pages; head pictures load without it.
	 */
	@SuppressLint("NewApi")
	private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			// The spinner shows only when the loaded URI equals the view's tag.
			if (imageUri.equals(view.getTag())) {
				mRotateImageView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			// A failed load hides the spinner and shows a short tip.
			mRotateImageView.setVisibility(View.GONE);
			WindowHelper.showTips(Weme_LargeImageActivity.this, "加载图片失败"); // 图片加载失败
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			mRotateImageView.setVisibility(View.GONE);
			// The controls are set to hide 1500 ms after each finished load.
			mHandler.sendEmptyMessageDelayed(2, 1500);
			PhotoView mPhotoView = (PhotoView) view;
			initPhotoView(mPhotoView);

			// A bitmap wider or taller than the GPU's maximum texture size is drawn with a
			// software layer. With a limit of 4096, a 5000x3000 picture gets a software layer and
			// a 3000x2000 one gets a hardware layer.
			int MAXTEXTURESIZE = PhoneHelper.getMaxTextureSize();
			if (Build.VERSION.SDK_INT > 11) {
				if (loadedImage.getWidth() > MAXTEXTURESIZE || loadedImage.getHeight() > MAXTEXTURESIZE) {
					mPhotoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				} else {
					mPhotoView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				}
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			mRotateImageView.setVisibility(View.GONE);
		}
	};

	private void hideView() {

		// If the save button is already gone, the method returns before layout_text is hidden.
		if (photo_page_relat_sure.getVisibility() == View.GONE) {
			return;
		}
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.weme_photo_view_alpha);
		photo_page_relat_sure.startAnimation(animation);
		// In chat mode layout_text is already hidden, so only the save button fades.
		if (CharHelper.isNull(message_sn)) {
			layout_text.startAnimation(animation);
		}
		photo_page_relat_sure.setVisibility(View.GONE);
		layout_text.setVisibility(View.GONE);

	}

	private void showView() {

		photo_page_relat_sure.setVisibility(View.VISIBLE);
		// The counter shows only outside chat mode.
		if (CharHelper.isNull(message_sn)) {
			layout_text.setVisibility(View.VISIBLE);
		} else {
			layout_text.setVisibility(View.GONE);
		}

	}

	public void notifty_photo_change(String file_url) {
		// Asks the media scanner to index the file at this path.
		Uri mUri = Uri.parse("file://" + file_url);
		sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mUri));
	}

	/**
	 * The preference stores "userid|url". If the stored user matches and the disk cache still
	 * holds that URL, it is shown with no request; otherwise the server is asked. With no record,
	 * the Intent's paths are shown. The split uses "\\|" because a bare | is regex alternation.
	 */
	public void look_pic_logic(){
		if(b_pic_update){
			get_look_pic();
		}else{
		String head_path_pic =  PreferencesUtils.getStringValue(this,"user_look_head_pic_url","");
			if(!"".equals(head_path_pic)){
				String[] spilt_str = head_path_pic.split("\\|");
				if(userid.equals(spilt_str[0])){//如果为当前更新的userid 则读取缓存文件内容  没有则直接下载图片大图
					File file = ImageLoader.getInstance().getDiskCache().get(spilt_str[1]);
					if(file!=null&&file.exists()){
						pathes.clear();
						pathes.add(spilt_str[1]);
						mViewPager.setAdapter(SamplePagerAdapter);
						mViewPager.setCurrentItem(mIndex);
					}else{
						get_look_pic();
					}
				}else{
					get_look_pic();
				}
			}else{//没有缓存记录时直接加载
				load_pic();
			}
		}
	}


	/*
	* 获取大图 获取
	* */
	public void get_look_pic(){
		// Posts the user id. On status "0" it replaces pathes with the big-avatar URL and records
		// it; an empty URL records the current first path instead. Any exception or request error
		// still shows the pictures through load_pic. Any other status only hides the spinner.
		HashMap<String,Object> map = new HashMap<String, Object>();
		map.put("userid",userid);

		show_progress_dialog();

		c_comm_helper.c_fun.commit_date_server.post_commit(96, map, new post_commit_interface() {
			@Override
			public void success(String str_ok) {
				try{
					hide_progress_dialog();
					JSONObject json_obj=JSONUtils.getJSONByString(str_ok);
					if(json_obj == null){return;}
					String status_str = json_obj.getString("status");
					if("0".equals(status_str)){
						JSONObject content_json = json_obj.getJSONObject("content");
						String pic_big = content_json.getString("pic_for_user_avatar_big");
						if(!"".equals(pic_big)){
							pathes.clear();
							pathes.add(pic_big);
							PreferencesUtils.setString(Weme_LargeImageActivity.this,"user_look_head_pic_url",userid+"|"+pic_big);
						}else{//服务器噶端返回路径为空
							PreferencesUtils.setString(Weme_LargeImageActivity.this,"user_look_head_pic_url",userid+"|"+pathes.get(0));
						}
						load_pic();
					}
				}catch (Exception e){
					load_pic();
				}
			}

			@Override
			public void error() {
				hide_progress_dialog();
				load_pic();
			}
		});
	}


	/**
	 * Setting the adapter again rebuilds every page and goes back to the start index.
	 */
	public void load_pic(){
		mViewPager.setAdapter(SamplePagerAdapter);
		mViewPager.setCurrentItem(mIndex);
	}



	// 聊天大图获取
	private void getChatImageInfo(String message_sn, String url, final int page_size) {
		HashMap<String, Object> o_map = new HashMap<String, Object>();
		o_map.put("session_id", session_id);
		o_map.put("url", url);
		o_map.put("userid", userid);
		o_map.put("message_sn", message_sn);
		o_map.put("page_size", page_size);
		HttpClientEx.hcPost(HttpWrapper.getWhUrl(1220), o_map, new IHttpClientPost() {

			@Override
			public void hcpoOk(String strOk) {
				Log.v("getChatImageInfo", strOk);
				mWemePicture = new WemePicture(strOk);
				// An empty answer stops further requests in that direction; an empty first load
				// leaves both flags as they were.
				if (mWemePicture == null || mWemePicture.getUrls() == null || mWemePicture.getUrls().size() == 0) {
					if (page_size < 0) {
						isLoadFreshPicture = false;// 不再二次请求
					} else if (page_size > 0) {
						isLoadMorePicture = false;
					}
					return;
				}
				int index;
				int size;
				if (page_size < 0) { // 加载前面图片
					index = mWemePicture.getUrls().size();
					// 记录空页的个数
					null_page_size = mWemePicture.getPosition();
					if (index < -page_size) {
						isLoadFreshPicture = false;
					} else {
						isLoadFreshPicture = true;
					}
					pathes.addAll(0, mWemePicture.getUrls());
					SamplePagerAdapter.notifyDataSetChanged();
					// The pager is moved only when the server position is negative, to the adapter
					// position equal to the number of pictures added.
					if (null_page_size < 0) {
						mViewPager.setCurrentItem(index, false);
					}
				} else if (page_size > 0) { // 加载后面图片
					index = mWemePicture.getUrls().size();
					// Fewer pictures than requested means the end was reached, so forward loading
					// stops.
					if (index < page_size) {
						isLoadMorePicture = false;
					} else {
						isLoadMorePicture = true;
					}
					pathes.addAll(mWemePicture.getUrls());
					SamplePagerAdapter.notifyDataSetChanged();
				} else {// 初次加载图片
					// The server list replaces the Intent's list, and index is the current
					// picture's place in it. A local file overwrites that entry with img_url; a
					// remote URL converts img_url, so in both cases the page's tag matches img_url
					// in getItemPosition.
					pathes = mWemePicture.getUrls();
					index = mWemePicture.getIndex();
					null_page_size = mWemePicture.getPosition();
					size = pathes.size();
					if (img_url.contains("file")) {
						pathes.set(index, img_url);
					} else {
						img_url = CharHelper.convertUrl(img_url, 0, 0);
					}
					// With size 10, halfPostion is floor(4.5) = 4. Index 3 is below 4, so backward
					// loading stops; 10 - 4 = 6 is not below 3, so forward loading stays on.
					int halfPostion = (int) Math.floor((size - 1) * 1.0 / 2);// 下标从0开始
					if (index < halfPostion) {
						isLoadFreshPicture = false;
					} else {
						isLoadFreshPicture = true;
					}
					if (size - halfPostion < index) {
						isLoadMorePicture = false;
					} else {
						isLoadMorePicture = true;
					}
					SamplePagerAdapter.notifyDataSetChanged();
					// Index 0 leaves the pager where it is; otherwise it jumps to that picture,
					// past any blank pages.
					if (index > 0) {
						mViewPager.setCurrentItem(index + null_page_size, false);
					}
				}
			}

			@Override
			public void hcpoError(String errorStr) {
				Log.v("getChatImageInfo", errorStr);
			}
		});

	}
}
