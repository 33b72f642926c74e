/*
 * Feeds a grid of image paths to choose from, where an entry equal to the `camera` marker is drawn
 * as a take-photo tile and every other entry as a photo. In single mode, tapping a photo opens the
 * crop screen. Otherwise the tap toggles the path in a static selection list and posts the new
 * count as a c_pic_select_data event on EventBus. That list is
 * Weme_MainTopicPublishInputWindowActivity.pic_select_path when the host's ENTRY_TYPE is the group
 * entry, and Weme_SessionChatActivity.selectedPictures in every other case. getView reads the same
 * static list to draw the check overlays, so the selection survives view recycling. The camera
 * tile enforces the 9-picture cap, writes the photo save path onto the host activity and starts
 * the capture.
 */
package com.oblalio.sdk.adapter.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.oblalio.sdk.R;
import com.oblalio.sdk.activity.Weme_SessionChatActivity;
import com.oblalio.sdk.activity.group.Weme_MainTopicPublishInputWindowActivity;
import com.oblalio.sdk.activity.photo_gallery.Weme_CutOutPhotoActivity;
import com.oblalio.sdk.activity.photo_gallery.Weme_MainTopicSelectImageActivity;
import com.oblalio.sdk.comm.UserOperationComm;
import com.oblalio.sdk.db.dao.UserOperationDao;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.WindowHelper;
import com.oblalio.sdk.listener.ChatHolderImageLoadingListener;
import com.oblalio.sdk.utils.LLog;
import com.oblalio.sdk.utils.c_help_take_photo;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

public class MainTopicSelectImageGridViewAdapter extends BaseAdapter {


    /**
     * Set only when the context is a Weme_MainTopicSelectImageActivity. getView, both click
     * listeners and insert_select_pic read mContext.ENTRY_TYPE, and openCamera also uses its photo
     * path fields.
     */
    private Weme_MainTopicSelectImageActivity mContext;
    private Weme_SessionChatActivity sessionActivity;
    private Context context;
    private ArrayList<String> imagePathes;
    private ImageLoader mImageloader;
    private DisplayImageOptions options;
    private int pic_item_width;

    private int img_default_big;
    private ChatHolderImageLoadingListener mSimpleImageleLoading = new ChatHolderImageLoadingListener();
    /**
     * getItemViewType compares entries against these marker strings: an entry equal to `camera`
     * maps to type 0, one equal to `selectFolder` to type 1, and any other to type 2.
     */
    private static final String camera = "相机";
    private static final String selectFolder = "选择相册";

    private boolean isSingle;

    public void setSingle(boolean single) {
        isSingle = single;
    }

    /**
     * Any context that is not a Weme_MainTopicSelectImageActivity is cast to
     * Weme_SessionChatActivity, so any other type throws ClassCastException.
     */
    public MainTopicSelectImageGridViewAdapter(Context context, ArrayList<String> pathes, int pic_width) {
        if (context instanceof Weme_MainTopicSelectImageActivity) {
            mContext = (Weme_MainTopicSelectImageActivity) context;
        } else {
            sessionActivity = (Weme_SessionChatActivity) context;
        }
        this.context = context;
        imagePathes = pathes;
        pic_item_width = pic_width;
        mImageloader = ImageLoader.getInstance();

        img_default_big = R.drawable.weme_feed_space_head_img_default_big;
        // resetViewBeforeLoading clears a recycled cell before its new image arrives.
        // considerExifParams applies the EXIF orientation, and EXACTLY scales the decoded bitmap
        // to the cell size.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(img_default_big).showImageOnFail(img_default_big)
                .showImageOnLoading(img_default_big).cacheInMemory(true).cacheOnDisk(false).resetViewBeforeLoading(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
    }

    public void set_list(ArrayList<String> pathes) {
        imagePathes = pathes;
    }

    /**
     * EventBus payload carrying the number of selected pictures after a toggle.
     */
    public static class c_pic_select_data {
        public c_pic_select_data(int nums_pic) {
            this.nums = nums_pic;
        }

        public int nums = 0;
    }

    @Override
    public int getCount() {
        return imagePathes != null ? imagePathes.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, the list [camera marker, "/sd/a.jpg"] gives types 0 and 2. A null entry
        // would throw here.
        return imagePathes.get(position).equals(camera) ? 0 : imagePathes.get(position).equals(selectFolder) ? 1 : 2;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        c_view_holoder m_holder = null;
        if (convertView == null) {
            m_holder = new c_view_holoder();
            // Inflating with the parent and attachToRoot false lets the grid's layout params apply
            // without adding the view twice.
            convertView = LayoutInflater.from(context).inflate(R.layout.weme_main_topic_select_image_gridview_item, parent,
                    false);

            m_holder.main_view = convertView.findViewById(R.id.weme_id_select_img_gridview_item_main_frame_layout);
            m_holder.m_iamgeview = (ImageView) convertView.findViewById(R.id.weme_id_select_img_gridview_item_iamgeview);
            m_holder.m_select_img = (ImageView) convertView.findViewById(R.id.weme_id_select_img_gridview_item_select_img);
            m_holder.m_show_focus_img = (ImageView) convertView.findViewById(R.id.weme_id_select_img_gridview_item_show_focus_img);
            m_holder.m_show_focus_img = (ImageView) convertView.findViewById(R.id.weme_id_select_img_gridview_item_show_focus_img);

            m_holder.otherView = (RelativeLayout) convertView.findViewById(R.id.weme_rl_select_img_gridview_item_other);
            m_holder.otherImg = (ImageView) convertView.findViewById(R.id.weme_iv_select_img_gridview_item_other_img);
            m_holder.otherTxt = (TextView) convertView.findViewById(R.id.weme_tv_select_img_gridview_item_other_txt);

            convertView.setTag(m_holder);

            // Both the photo and the camera tile are made square cells of pic_item_width. This is
            // set only at inflation, so recycled cells keep it.
            m_holder.otherView.setLayoutParams(new RelativeLayout.LayoutParams(pic_item_width, pic_item_width));
            m_holder.m_iamgeview.setLayoutParams(new RelativeLayout.LayoutParams(pic_item_width, pic_item_width));
        } else {
            m_holder = (c_view_holoder) convertView.getTag();
        }

        // Only type 0 gets the camera tile; types 1 and 2 both take the photo branch below.
        if (getItemViewType(position) == 0) {
            m_holder.main_view.setVisibility(View.GONE);
            m_holder.otherView.setVisibility(View.VISIBLE);
            m_holder.otherTxt.setText("拍照");
            m_holder.otherView.setOnClickListener(openCamera);
            m_holder.otherImg.setImageResource(R.drawable.weme_select_img_camera_item);
        } else {
            m_holder.main_view.setVisibility(View.VISIBLE);
            m_holder.otherView.setVisibility(View.GONE);
            String img_url = (String) imagePathes.get(position);
            File f = new File(img_url);
            if (f.exists()) {
                mImageloader.displayImage("file:///" + img_url, m_holder.m_iamgeview, options, mSimpleImageleLoading);
            } else {
                mImageloader.cancelDisplayTask(m_holder.m_iamgeview);
                m_holder.m_iamgeview.setImageResource(img_default_big);
            }
            // The position is stored on main_view so that item_onclick_listener can find the path
            // when the cell is recycled.
            m_holder.main_view.setTag(position);
            m_holder.main_view.setOnClickListener(item_onclick_listener);

            // The check overlay follows the static selection list. Commas are stripped because
            // insert_select_pic stores the comma-free name, for example "/sd/a,b.jpg" is stored as
            // "/sd/ab.jpg".
            if (mContext.ENTRY_TYPE.equals("com.oblalio.sdk.ENTRY_GROUP")) {
                if (Weme_MainTopicPublishInputWindowActivity.pic_select_path != null
                        && Weme_MainTopicPublishInputWindowActivity.pic_select_path.contains(img_url.replace(",", ""))) {
                    {
                        m_holder.m_select_img.setVisibility(View.VISIBLE);
                        m_holder.m_show_focus_img.setVisibility(View.VISIBLE);
                    }
                } else {
                    m_holder.m_select_img.setVisibility(View.GONE);
                    m_holder.m_show_focus_img.setVisibility(View.GONE);
                }
            } else {
                if (Weme_SessionChatActivity.selectedPictures != null && Weme_SessionChatActivity.selectedPictures.contains(img_url.replace(",", ""))) {
                    {
                        m_holder.m_select_img.setVisibility(View.VISIBLE);
                        m_holder.m_show_focus_img.setVisibility(View.VISIBLE);
                    }
                } else {
                    m_holder.m_select_img.setVisibility(View.GONE);
                    m_holder.m_show_focus_img.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    private View.OnClickListener item_onclick_listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int pos = (Integer) v.getTag();
            String img_path = (String) imagePathes.get(pos);

            // The overlays are found inside the clicked main_view, so the listener toggles the
            // overlays of that cell only.
            ImageView iamgeview = (ImageView) v.findViewById(R.id.weme_id_select_img_gridview_item_select_img);
            ImageView show_focus_img = (ImageView) v.findViewById(R.id.weme_id_select_img_gridview_item_show_focus_img);

            int nums_select = 0;
            // In single mode the crop screen is started with request code 1020. The result goes to
            // the hosting Activity, and the selection list and EventBus are left untouched.
            if (isSingle) {
                // 单选时进入裁剪界面
                Intent intent = new Intent(context, Weme_CutOutPhotoActivity.class);
                intent.putExtra("img_crop_type", "0");
                intent.putExtra("crop_start_image_path", img_path);
                ((Activity) context).startActivityForResult(intent, 1020);
            } else {
                // The count excludes the "add_more" entry and the other marker string if they are
                // in the list. For example, three paths plus "add_more" give a size of 4 and a
                // count of 3.
                if (mContext.ENTRY_TYPE.equals("com.oblalio.sdk.ENTRY_GROUP")) {
                    if (Weme_MainTopicPublishInputWindowActivity.pic_select_path != null) {
                        nums_select = Weme_MainTopicPublishInputWindowActivity.pic_select_path.size();
                        if (Weme_MainTopicPublishInputWindowActivity.pic_select_path.contains("add_more")) {
                            nums_select -= 1;
                        }
                        if (Weme_MainTopicPublishInputWindowActivity.pic_select_path.contains("已选张")) {
                            nums_select -= 1;
                        }
                    }
                } else {
                    if (Weme_SessionChatActivity.selectedPictures != null) {
                        nums_select = Weme_SessionChatActivity.selectedPictures.size();
                        if (Weme_SessionChatActivity.selectedPictures.contains("add_more")) {
                            nums_select -= 1;
                        }
                        if (Weme_SessionChatActivity.selectedPictures.contains("已选张")) {
                            nums_select -= 1;
                        }
                    }
                }


                // The overlay's visibility is the current selected state: GONE means the tap
                // selects. At a count of 9 the tap returns with a tip and posts no event.
                if (iamgeview != null && iamgeview.getVisibility() == View.GONE) {

                    if (nums_select >= 9) {
                        WindowHelper.showTips(context, "最多选择9张图片");
                        return;
                    }

                    iamgeview.setVisibility(View.VISIBLE);
                    show_focus_img.setVisibility(View.VISIBLE);
                    insert_select_pic(img_path, true);
                    nums_select += 1;
                } else {
                    iamgeview.setVisibility(View.GONE);
                    show_focus_img.setVisibility(View.GONE);
                    insert_select_pic(img_path, false);
                    nums_select -= 1;
                }
                // Posts the count after the toggle. For example, a count of 3 followed by a select
                // posts 4, and the same count followed by a deselect posts 2.
                EventBus.getDefault().post(new c_pic_select_data(nums_select));
            }
        }
    };

    private View.OnClickListener openCamera = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //统计相机打开次数
            UserOperationDao.save2DBEX(mContext, UserOperationComm.imageList_onClickPhoto);
            // The cap is checked only in multi-select mode. It uses the list's full size, so
            // marker entries count toward the 9.
            if(!isSingle){
                if (mContext.ENTRY_TYPE.equals("com.oblalio.sdk.ENTRY_GROUP")) {
                    if (Weme_MainTopicPublishInputWindowActivity.pic_select_path.size() >= 9) {
                        WindowHelper.showTips(context, "最多选择9张图片");
                        return;
                    }
                } else {
                    if (Weme_SessionChatActivity.selectedPictures.size() >= 9) {
                        WindowHelper.showTips(context, "最多选择9张图片");
                        return;
                    }
                }
            }
            // Makes sure the save directory exists and builds a UUID-based .png name. It stores
            // the name and full path on the host activity so the capture result can find the file,
            // then starts the camera with request code 276. Any exception is printed and no
            // capture starts.
            try {

                File parent_path = new File(mContext.parentSavePhotoPath);
                if (!parent_path.exists()) {
                    parent_path.mkdirs();
                }

                mContext.takePhotoName = "/" + PhoneHelper.uuidCreate() + ".png";
                mContext.takePhotoSavePath = mContext.parentSavePhotoPath + mContext.takePhotoName;
                LLog.w("==========================", "" + mContext.takePhotoName + ",,,,," + mContext.takePhotoSavePath);
                c_help_take_photo.start_take_photo(mContext, mContext.takePhotoSavePath, 276);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Holds both layouts of a cell; getView shows either main_view or otherView depending on the
     * view type.
     */
    private class c_view_holoder {   //图片选择界面item
        public View main_view;
        public ImageView m_iamgeview;
        public ImageView m_select_img;
        public ImageView m_show_focus_img;

        public RelativeLayout otherView;
        public ImageView otherImg;
        public TextView otherTxt;

    }

    /**
     * Adds or removes a path in the static list chosen by ENTRY_TYPE, doing nothing if that list
     * or the path is null. Callers must use the same path for adding and removing; otherwise the
     * remove matches nothing.
     */
    public void insert_select_pic(String pic, boolean b_add) {
        if ("com.oblalio.sdk.ENTRY_GROUP".equals(mContext.ENTRY_TYPE)) {
            if (Weme_MainTopicPublishInputWindowActivity.pic_select_path == null) {
                return;
            }
            if (pic == null) {
                return;
            }
            String new_str_name = pic;
            // A path containing commas is joined back without them, for example "/sd/a,b.jpg"
            // splits into "/sd/a" and "b.jpg" and becomes "/sd/ab.jpg". The file is renamed to
            // match, and the new name is used whether or not the rename succeeds.
            if (pic.contains(",")) {
                try {
                    String[] str = pic.split(",");
                    String strs = "";
                    for (String s : str) {
                        strs += s;
                    }
                    File file = new File(pic);
                    new_str_name = strs;
                    file.renameTo(new File(strs));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (b_add) {
                // The group list accepts an add only while it holds fewer than 11 entries;
                // otherwise the add is silently dropped.
                if (Weme_MainTopicPublishInputWindowActivity.pic_select_path.size() < 11) {
                    Weme_MainTopicPublishInputWindowActivity.pic_select_path.add(new_str_name);
                }
            } else {
                Weme_MainTopicPublishInputWindowActivity.pic_select_path.remove(new_str_name);
            }
        } else {
            if (Weme_SessionChatActivity.selectedPictures == null) {
                return;
            }
            if (pic == null) {
                return;
            }
            String new_str_name = pic;
            if (pic.contains(",")) {
                try {
                    String[] str = pic.split(",");
                    String strs = "";
                    for (String s : str) {
                        strs += s;
                    }
                    File file = new File(pic);
                    new_str_name = strs;
                    file.renameTo(new File(strs));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (b_add) {
                // The session list accepts an add only while it holds fewer than 9 entries;
                // otherwise the add is silently dropped.
                if (Weme_SessionChatActivity.selectedPictures.size() < 9) {
                    Weme_SessionChatActivity.selectedPictures.add(new_str_name);
                }
            } else {
                Weme_SessionChatActivity.selectedPictures.remove(new_str_name);

            }
        }

    }

}
