/*
 * Shows the device's image folders in a list and reports the tapped folder to a registered
 * listener. The folder list comes from c_help_take_photo.queryGallery when the host activity is
 * created and again on every resume. Each time, the adapter is handed the fresh list so that it
 * and mlist_gallery stay in step. Clicking a row marks it checked in the adapter, logs the click
 * through UserOperationDao, and passes the folder path and name to the listener set with
 * setFolderSeletedListener.
 */
package com.oblalio.sdk.activity.photo_gallery;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.oblalio.sdk.R;
import com.oblalio.sdk.adapter.gallery.MainTopicPhotoGalleryListListViewAdapter;
import com.oblalio.sdk.comm.GalleryConstant;
import com.oblalio.sdk.comm.UserOperationComm;
import com.oblalio.sdk.db.dao.UserOperationDao;
import com.oblalio.sdk.fragment.BaseFragment;
import com.oblalio.sdk.utils.c_help_take_photo;

import java.util.ArrayList;

/**
 * 文件夹目录 Fragment
 */
public class MainTopicPhotoGalleryListFragment extends BaseFragment{
    
    private Context mContext;
    private ListView mlistview;
    private MainTopicPhotoGalleryListListViewAdapter mAdapter;
    private ArrayList<GalleryConstant.ImageFolderInfo> mlist_gallery; //文件夹集合
    /**
     * May stay null; clicks then still update the checked row and are logged, but nothing is
     * reported.
     */
    private OnFolderSeletedListener listener;
    
    public interface OnFolderSeletedListener{
        void onFolderSeleted(String filepath,String file_name);
    }
    
    public void setFolderSeletedListener(OnFolderSeletedListener listener){
        this.listener = listener;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout_ attributes on the XML root are not resolved against
        // container, and the view is not attached here.
        return inflater.inflate(R.layout.weme_main_topic_photo_gallery_list_fragment, null,false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext=getActivity();
        // The order matters: initData must fill mlist_gallery before initView builds the adapter
        // from it, and initEvent needs the mlistview and mAdapter that initView sets.
        initData();
        initView();
        initEvent();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * 初始化数据
     */
    private void initData() {
        mlist_gallery = c_help_take_photo.queryGallery(getActivity());
        
        
    }
    
    /**
     * 初始化视图
     */
    private void initView() {
        mlistview = (ListView) getView().findViewById(R.id.weme_id_photo_gallery_list_listview_gallery);
        mAdapter =new MainTopicPhotoGalleryListListViewAdapter(mContext,mlist_gallery);
        mlistview.setAdapter(mAdapter);
    }
    
    /** 
     * 初始化事件
     */
    private void initEvent() {
        mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.setCheckedPosition(position);
                mAdapter.notifyDataSetChanged();
                UserOperationDao.save2DBEX(mContext, UserOperationComm.galleryList_onClickListItemBtn);
                String folderPath = mlist_gallery.get(position).path;
                if(listener!=null){
                    // The first row is reported with an empty string as its path, so a receiver
                    // can tell it apart from every other folder row, which carries its real path.
                    if(position==0){
                        listener.onFolderSeleted("",mlist_gallery.get(position).file_name);
                    }else{
                        listener.onFolderSeleted(folderPath,mlist_gallery.get(position).file_name);
                    }
                }
            }
        });
    }
    
    @Override
    public void onResume() {
        super.onResume();
        update_adapter();
    }
    
    
    public void update_adapter(){
        mlist_gallery = c_help_take_photo.queryGallery(getActivity());
        // mAdapter is null until initView has run; in that case only the field is refreshed, and
        // the adapter later gets the list from initData.
        if(mAdapter!=null){
            mAdapter.set_list(mlist_gallery);
            mAdapter.notifyDataSetChanged();
        }
    }
}
