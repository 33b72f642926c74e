/*
 * Shows a list of image folders, one row each, with the folder name, its picture count and a cover
 * image loaded from a local file through Universal Image Loader. The row whose index equals
 * checkedPosition shows a check view and every other row hides it. The owner supplies the folders
 * through the constructor or set_list and the checked row through setCheckedPosition. Neither
 * setter calls notifyDataSetChanged, so the owner must refresh the list after calling them.
 */
package com.oblalio.sdk.adapter.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.oblalio.sdk.R;
import com.oblalio.sdk.comm.GalleryConstant.ImageFolderInfo;
import com.oblalio.sdk.listener.ChatHolderImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

public class MainTopicPhotoGalleryListListViewAdapter extends BaseAdapter {
    /**
     * Starts at 0, so the first row shows as checked until setCheckedPosition is called.
     */
    private int checkedPosition;
    private Context mContext;
    private ArrayList<ImageFolderInfo> mlist_gallery;
    private ImageLoader mImageloader;
    private DisplayImageOptions options;
    private ChatHolderImageLoadingListener mChatHolderImageLoadingListener = new ChatHolderImageLoadingListener();
    private int img_default_big;

    public MainTopicPhotoGalleryListListViewAdapter(Context context, ArrayList<ImageFolderInfo> camera_file_list) {
        mContext = context;
        mlist_gallery = camera_file_list;
        mImageloader = ImageLoader.getInstance();
        img_default_big = R.drawable.weme_feed_space_head_img_default_big;
        // The same placeholder is shown while loading, for an empty URI and on failure. Images are
        // cached in memory only and decoded as RGB_565, which uses 2 bytes per pixel instead of
        // the 4 of ARGB_8888.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(img_default_big).showImageOnFail(img_default_big)
                .showImageOnLoading(img_default_big).cacheInMemory(true).cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
    }

    public void setCheckedPosition(int position){
        checkedPosition = position;
    }

    public void set_list(ArrayList<ImageFolderInfo> list_img_folder) {
        mlist_gallery = list_img_folder;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never asked for a position.
        return mlist_gallery != null ? mlist_gallery.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Callers get no item or id from the adapter and must index the folder list they passed
        // in.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position must be within the list; getCount keeps the ListView inside that range.
        ImageFolderInfo folerinfo = mlist_gallery.get(position);
        c_view_holer m_holder = null;
        // Holder pattern: the child views are looked up once at inflation and kept in the view's
        // tag, then reused when the row is recycled.
        if (convertView == null) {
            m_holder = new c_view_holer();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.weme_main_topic_photo_gallery_list_listview_item,
                    null);
            m_holder.m_file_name = (TextView) convertView.findViewById(R.id.weme_id_photo_gallery_list_text_file_name);
            m_holder.m_file_pic_nums = (TextView) convertView.findViewById(R.id.weme_id_photo_gallery_list_text_file_pic_nums);
            m_holder.m_image_file = (ImageView) convertView.findViewById(R.id.weme_id_photo_gallery_list_file_img);
            m_holder.checkedView = convertView.findViewById(R.id.weme_photo_check_img);
            convertView.setTag(m_holder);
        } else {
            m_holder = (c_view_holer) convertView.getTag();
        }
        m_holder.m_file_name.setText(folerinfo.file_name);
        m_holder.m_file_pic_nums.setText(String.valueOf(folerinfo.pisNum));
        File f = new File(folerinfo.path);
        // When the cover file is missing, any pending load on this recycled ImageView is
        // cancelled, so a late image from an earlier row cannot overwrite the placeholder.
        if (f.exists()) {
            mImageloader.displayImage("file:///" + folerinfo.path, m_holder.m_image_file, options, mChatHolderImageLoadingListener);
        } else {
            mImageloader.cancelDisplayTask(m_holder.m_image_file);
            m_holder.m_image_file.setImageResource(img_default_big);
        }

        // Only one index matches, so at most one row shows the check view at a time.
        if(checkedPosition == position){
            m_holder.checkedView.setVisibility(View.VISIBLE);
        }else{
            m_holder.checkedView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches the row's child views so that getView does not repeat findViewById on recycled rows.
     */
    private class c_view_holer {
        private View checkedView;
        public TextView m_file_name;
        public TextView m_file_pic_nums;
        public ImageView m_image_file;
    }
}
