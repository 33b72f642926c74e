/*
 * Loads an image from the path in the launching intent, shows it in a MyCropImageView, and on
 * confirm saves either the cropped region or the whole bitmap, then returns the saved path. The
 * intent extras "crop_start_image_path", "type" (crop or rotation) and "img_crop_type" select the
 * behaviour. The image is decoded at a size picked from screen density, with smaller fallbacks,
 * and turned by the degree BitmapHelper.readPictureDegree reports. Saving runs on a background
 * thread behind a progress dialog. The UI thread then dismisses the dialog and finishes with
 * RESULT_OK and "crop_finish_image_path".
 */
package com.oblalio.sdk.activity.photo_gallery;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.oblalio.sdk.R;
import com.oblalio.sdk.activity.BaseFragmentActivity;
import com.oblalio.sdk.helper.BitmapHelper;
import com.oblalio.sdk.helper.FileHelper;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.WindowHelper;
import com.oblalio.sdk.view.MyCropImageView;

/**
 * 图片剪切Activity
 *
 */
public class Weme_CutOutPhotoActivity extends BaseFragmentActivity {

    private String m_image_path;
    private MyCropImageView mCropImage;
    private Bitmap mBitmap_src;
    private String m_crop_finish_image_path;
    private ProgressDialog m_progressdialog;
    public static final String type_crop = "crop";
    public static final String type_rotation = "rotation";
    /**
     * Holds either type_crop or type_rotation; onCreate falls back to type_crop when the extra is
     * missing or empty.
     */
    private String type = type_crop;
    private String img_crop_type="";
    private Bitmap bitmap;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weme_cut_out_photo_layout);
        // Both paths start as the source path, so rotation mode, which never changes
        // m_crop_finish_image_path, saves back to the file it loaded.
        m_crop_finish_image_path = m_image_path = getIntent().getStringExtra("crop_start_image_path");
        type = getIntent().getStringExtra("type");
        img_crop_type = getIntent().getStringExtra("img_crop_type");
        if(type ==null|| type.isEmpty()){
            type = type_crop;
        }
        
        mCropImage = (MyCropImageView) findViewById(R.id.weme_id_cutout_photo_cropImg);
        if (Build.VERSION.SDK_INT > 11) {
            mCropImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Screens above 320 dpi ask for 1000 and others for 800. If decoding returns null, it
        // retries with 500 and then 200; for example, a 320 dpi screen tries 800, then 500, then
        // 200.
        if (PhoneHelper.getDensityDpi(this) > 320) {
            mBitmap_src = BitmapHelper.loadAndAdjustSizeByFileName(m_image_path, 1000, PhoneHelper.getDensityDpi(this));
        } else {
            mBitmap_src = BitmapHelper.loadAndAdjustSizeByFileName(m_image_path, 800, PhoneHelper.getDensityDpi(this));
        }
        if (mBitmap_src == null) {
            mBitmap_src = BitmapHelper.loadAndAdjustSizeByFileName(m_image_path, 500, PhoneHelper.getDensityDpi(this));
        }
        if (mBitmap_src == null) {
            mBitmap_src = BitmapHelper.loadAndAdjustSizeByFileName(m_image_path, 200, PhoneHelper.getDensityDpi(this));
        }

        findViewById(R.id.weme_id_cutout_photo_back_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exit();
            }
        });

        if (mBitmap_src != null) {
            int degree = BitmapHelper.readPictureDegree(m_image_path);// 此方法，读取照片属性旋转角度，以来调整图片显示是否倾斜
            // Only a positive degree rotates. When rotate returns a different bitmap, the old one
            // is released and the rotated one takes its place.
            if (degree > 0) {
                Bitmap bitmap = rotate(mBitmap_src, degree);
                if (bitmap != null && !bitmap.equals(mBitmap_src)) {
                    destroy_bitmap();
                    mBitmap_src = bitmap;
                }
            }
            mCropImage.setDrawableSrcPath(m_image_path);

            // An img_crop_type of "1" passes 300 and 200 to setDrawable; any other value,
            // including null, passes 230 and 230.
            if("1".equals(img_crop_type)){
                mCropImage.setDrawable(new BitmapDrawable(getResources(), mBitmap_src), 300, 200);
            }else{
                mCropImage.setDrawable(new BitmapDrawable(getResources(), mBitmap_src), 230, 230);
            }
            
            // In rotation mode cropping is switched off, and confirm saves the whole bitmap
            // instead.
            if (type.equals(type_rotation)) {
                mCropImage.set_b_can_crop(false);
            }
            findViewById(R.id.weme_id_cutout_photo_crop_ok_layout).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (type.equals(type_crop)) {
                        show_progress();
                        new Thread() {
                            public void run() {
                                try {
                                    // A cropped result goes to a new cache file, leaving the
                                    // source file as it was.
                                    m_crop_finish_image_path = FileHelper.cacheCreateCacheFileByFileNameForPic();
                                    bitmap = mCropImage.getCropImage();
                                    // With img_crop_type "0" the width is capped at 640: a 1000 px
                                    // wide crop is adjusted to 640, while a 500 px one keeps 500.
                                    if("0".equals(img_crop_type) && bitmap != null){
                                    bitmap = BitmapHelper.adjustSize(bitmap,Math.min(bitmap.getWidth(), 640));
                                    }
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        // Saved as JPEG at quality 70, and the path the helper
                                        // returns becomes the one sent back to the caller.
                                        m_crop_finish_image_path = BitmapHelper.saveBitmapToDiskFileByJpeg(bitmap, m_crop_finish_image_path, 70);
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                hide_progress();
                                                // On failure the activity stays open, so the user
                                                // can try again or go back.
                                                WindowHelper.showTips(Weme_CutOutPhotoActivity.this, getResources().getString(R.string.weme_crop_show_save_fail));
                                            }

                                        });
                                        return;
                                    }
                                    // Reached only after a successful save, so RESULT_OK is
                                    // returned with the saved path.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hide_progress();
                                            exitCrop();
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }.start();
                    } else {
                        show_progress();
                        new Thread() { 
                            @Override
                            public void run() {
                                super.run();
                                // Writes the full, possibly rotated, mBitmap_src to
                                // m_crop_finish_image_path, which in this mode is still the source
                                // path.
                                BitmapHelper.saveBitmapToDiskFile(mBitmap_src, m_crop_finish_image_path);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hide_progress();
                                        exitCrop();
                                    }

                                });
                            }
                        }.start();
                    }
                }
            });
        } else {
            // With no bitmap, the confirm button gets no listener, so only back leaves the screen.
            WindowHelper.showTips(getApplicationContext(), "加载图片失败,请重试!");
        }
    }

    /**
     * Puts the final path in the result intent before exit runs, so the caller receives it with
     * RESULT_OK.
     */
    private void exitCrop() {
        Intent in = new Intent();
        in.putExtra("crop_finish_image_path", m_crop_finish_image_path);
        setResult(RESULT_OK, in);
        exit();
    }

    /**
     * 使图片倾斜度旋转
     *
     * @param degree
     */

    private Bitmap rotate(Bitmap bitmap_src, int degree) {
        // The helper may return the same bitmap; the source is freed only when a new one was made,
        // so the returned bitmap is never one this method released.
        Bitmap bitmap = BitmapHelper.rotaingImageView(degree, bitmap_src);
        if (!bitmap.equals(bitmap_src)) {
            BitmapHelper.free(bitmap_src);
        }
        return bitmap;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exit();
    }

    private void exit() {
        WindowHelper.activityFinshAnimation(this, R.anim.weme_activity_finish_enter, R.anim.weme_activity_finish_exit);
    }

    @Override
    protected int getIconImageViewId() {
        return R.id.weme_title_bar_app_icon;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog still open when the activity is destroyed, then releases both
        // bitmaps.
        hide_progress();
        destroy_bitmap();
    }

    private void destroy_bitmap() {
        // The null and isRecycled checks, plus nulling each field, make repeated calls do nothing
        // further.
        if (mBitmap_src != null && !mBitmap_src.isRecycled()) {
            mBitmap_src.recycle();
            mBitmap_src = null;
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    private void show_progress() {
        // Dismisses an earlier dialog first, so m_progressdialog only ever refers to the one on
        // screen.
        hide_progress();
        m_progressdialog = new ProgressDialog(this);
        m_progressdialog.setCanceledOnTouchOutside(false);
        m_progressdialog.show();
        m_progressdialog.setContentView(R.layout.weme_comm_progress_dialog);
    }

    private void hide_progress() {
        if (m_progressdialog != null) {
            m_progressdialog.dismiss();
            m_progressdialog = null;
        }
    }
}
