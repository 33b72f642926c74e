/*
 * Shows a grid of gallery images with a camera slot at the front, a folder list fragment that
 * slides up from the bottom, a selected-count label and a send button. Selections are not stored
 * here but in static lists on the topic publish window and the session chat activities, and the
 * entry type picks which one is read and posted. onCreate reads the extras, builds the views,
 * prepares the folder fragment, loads the images and then registers with EventBus so adapter
 * events can update the counter. In single mode a new camera photo goes to the crop activity, and
 * the cropped path is returned as the result and also broadcast locally.
 */
package com.oblalio.sdk.activity.photo_gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.oblalio.sdk.R;
import com.oblalio.sdk.activity.BaseFragmentActivity;
import com.oblalio.sdk.activity.Weme_SessionChatActivity;
import com.oblalio.sdk.activity.group.Weme_MainTopicPublishInputWindowActivity;
import com.oblalio.sdk.adapter.gallery.MainTopicSelectImageGridViewAdapter;
import com.oblalio.sdk.bean.c_bean_event_select_pic;
import com.oblalio.sdk.comm.UserOperationComm;
import com.oblalio.sdk.db.dao.UserOperationDao;
import com.oblalio.sdk.helper.FileHelper;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.WindowHelper;
import com.oblalio.sdk.utils.LLog;
import com.oblalio.sdk.utils.c_help_take_photo;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 选择图片
 */
public class Weme_MainTopicSelectImageActivity extends BaseFragmentActivity {

    /**
     * Keeps this group-entry default unless multi-select mode replaces it from the extras, so
     * single mode always follows the group branches.
     */
    public String ENTRY_TYPE = "com.oblalio.sdk.ENTRY_GROUP";

    private Context mContext;
    private GridView mGridview;
    private MainTopicSelectImageGridViewAdapter mAdapter;
    /**
     * After initData, index 0 holds the "相机" camera entry and the real image paths follow it.
     */
    private ArrayList<String> imagePathes;
    /**
     * Before initData this is a path inside the wanted folder, whose parent directory gets listed.
     * initData then replaces it with that directory. For example "/sdcard/DCIM/Camera/a.jpg" lists
     * and becomes "/sdcard/DCIM/Camera".
     */
    public String parentSavePhotoPath;
    private MainTopicPhotoGalleryListFragment listFragment;
    private View clickView;
    /**
     * Request code checked in onActivityResult for a finished camera shot; 0x0114 is 276.
     */
    public final int select_take_photo_recode = 0x0114;
    /**
     * Public so the code that starts the camera can set the target path and name. Both are saved
     * in onSaveInstanceState and restored in onCreate, so they survive the activity being
     * recreated while the camera is open.
     */
    public String takePhotoSavePath;
    public String takePhotoName;
    private TextView selectedTex;
    private boolean isSingle;
    private boolean isGalleryList = false;
    /**
     * Decides which query onActivityResult reruns after a photo is taken: the whole gallery, or
     * only the current folder.
     */
    private boolean isAllGallery = true;
    /**
     * Label shown on the folder text; it stays "全部照片" until a folder is picked in the list.
     */
    private String pathName = "全部照片";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Restores the camera target saved in onSaveInstanceState, so a camera result can still
        // find its file after recreation.
        if (savedInstanceState != null) {
            takePhotoSavePath = savedInstanceState.getString("take_photo_save_path");
            takePhotoName = savedInstanceState.getString("take_photo_name");
        }
        setContentView(R.layout.weme_main_topic_select_image_layout);

        Intent intent = getIntent();
        isSingle = intent.getBooleanExtra("is_single", false);//默认选择多张，单张时 =》true
        parentSavePhotoPath = intent.getStringExtra("folder_path");
        isGalleryList =  intent.getBooleanExtra("isGalleryList", false);
        if (!isSingle) {
            ENTRY_TYPE = getIntent().getExtras().getString("com.oblalio.sdk.KEY_ENTRY");
        }
        // initView must run before initData, because initData writes to selectedTex and mGridview.
        initView();
        initFragment();

        initData();

        // Registers only after the views exist, since onEvent writes to them.
        EventBus.getDefault().register(this);

    }

    /**
     * Creates the folder fragment but does not add it; the first tap on the folder label adds it.
     * On a folder pick, the listener stores the path and name, toggles the fragment (normally
     * hiding it), hides the overlay and reloads the grid.
     */
    private void initFragment() {
        listFragment = new MainTopicPhotoGalleryListFragment();
        listFragment.setFolderSeletedListener(new MainTopicPhotoGalleryListFragment.OnFolderSeletedListener() {
            @Override
            public void onFolderSeleted(String folderPath, String name)  {
                parentSavePhotoPath = folderPath;
                pathName = name;
                if (listFragment != null) {
                    // false gives only the slide-out exit animation.
                    FragmentTransaction ft = getFragmentTransaction(false);
                    if (listFragment.isVisible()) {
                        ft.hide(listFragment);
                    } else {
                        ft.show(listFragment);
                    }
                    clickView.setVisibility(View.INVISIBLE);
                    // Allows the commit after the state has been saved, where a plain commit would
                    // throw.
                    ft.commitAllowingStateLoss();
                }

                initData();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("take_photo_save_path", takePhotoSavePath);
        outState.putString("take_photo_name", takePhotoName);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the activity is torn down so EventBus stops delivering to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    public void exit() {
        // Session entry discards the picks by replacing the chat's static list with a new empty
        // one; group entry leaves its list untouched.
        if (ENTRY_TYPE.equals("com.oblalio.sdk.ENTRY_SESSION")) {
            Weme_SessionChatActivity.selectedPictures = new ArrayList<String>();
        }
        WindowHelper.exitActivity(this);
    }

    /**
     * Drops paths whose files no longer exist. It uses Iterator.remove, because removing through
     * the list while iterating would throw ConcurrentModificationException.
     */
    private void decide_file_exist_remove() {
        Iterator<String> itor = imagePathes.iterator();
        while (itor.hasNext()) {
            String path = itor.next();
            File tmp_file = new File(path);
            //判断文件是否存在，不存在移除
            if (!tmp_file.exists()) {
                itor.remove();
            }
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {

        findViewById(R.id.weme_id_select_img_back_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserOperationDao.save2DBEX(mContext, UserOperationComm.imageList_onClickBackBtn);
                exit();
            }
        });

        findViewById(R.id.weme_id_select_img_trends_botton_send_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserOperationDao.save2DBEX(mContext, UserOperationComm.imageList_onClickOkBtn);
                // Group entry posts the publish window's list tagged "topicPulishInput" and
                // closes. While that list is null, the button does nothing.
                if ("com.oblalio.sdk.ENTRY_GROUP".equals(ENTRY_TYPE)) {
                    if (Weme_MainTopicPublishInputWindowActivity.pic_select_path != null) {
                        EventBus.getDefault().post(new c_bean_event_select_pic(Weme_MainTopicPublishInputWindowActivity.pic_select_path, "topicPulishInput"));
                        exit();
                    }
                } else {
                    // Posts a shallow copy tagged with the chat class's simple name, so the
                    // event's list is separate from the static one that exit then replaces.
                    EventBus.getDefault().post(new c_bean_event_select_pic((ArrayList<String>) Weme_SessionChatActivity.selectedPictures.clone(), Weme_SessionChatActivity.class.getSimpleName()));
                    exit();
                }
            }
        });

        mGridview = (GridView) findViewById(R.id.weme_id_select_img_grid_image);
        // Single mode has no send button.
        mGridview.setVerticalSpacing(7);if (isSingle) {
            findViewById(R.id.weme_id_select_img_trends_botton_send_btn).setVisibility(View.GONE);
        }

        // Overlay that is visible only while the folder list is shown; tapping it hides the list.
        clickView = findViewById(R.id.weme_click_view);
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = getFragmentTransaction(false);
                ft.hide(listFragment);
                ft.commitAllowingStateLoss();
                clickView.setVisibility(View.INVISIBLE);
            }
        });
        clickView.setVisibility(View.INVISIBLE);
        selectedTex = (TextView) findViewById(R.id.weme_selected_folder_tex);
        selectedTex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing !isVisible gives the slide-in animation when the list is about to
                // appear, including the first add, and slide-out when it is about to hide.
                FragmentTransaction ft = getFragmentTransaction(!listFragment.isVisible());
                if (!listFragment.isAdded()) {
                    ft.add(R.id.weme_list_fragment_layout, listFragment);
                    clickView.setVisibility(View.VISIBLE);
                } else {
                    if (listFragment.isVisible()) {
                        ft.hide(listFragment);
                        clickView.setVisibility(View.INVISIBLE);
                    } else {
                        ft.show(listFragment);
                        clickView.setVisibility(View.VISIBLE);
                    }
                }
                ft.commitAllowingStateLoss();
            }
        });
    }

    /**
     * in=true sets only the weme_bottom_in enter animation; in=false sets only the weme_bottom_out
     * exit animation.
     */
    private FragmentTransaction getFragmentTransaction(boolean in) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (in) {
            ft.setCustomAnimations(R.anim.weme_bottom_in, 0);
        } else {
            ft.setCustomAnimations(0, R.anim.weme_bottom_out);
        }
        return ft;
    }

    /**
     * 初始化处理数据
     */
    private void initData() {
        // No folder means the whole gallery is listed, and the folder falls back to the app's
        // default picture directory.
        if (TextUtils.isEmpty(parentSavePhotoPath)) {
            isAllGallery = true;
            //获取默认微米相册图片
            parentSavePhotoPath = FileHelper.getAppDirDefaultPic();
            imagePathes = c_help_take_photo.queryAllGallery_picture(mContext);
        } else {
            isAllGallery = false;
            File file = new File(parentSavePhotoPath);
            imagePathes = c_help_take_photo.queryGallery_picture(mContext, file.getParent());
            parentSavePhotoPath = file.getParent();
        }

        LLog.w("==========xxxxx============", parentSavePhotoPath);
        selectedTex.setText(pathName);

        //默认第一个为camera位置
        imagePathes.add(0, "相机");
        int screen_wi = PhoneHelper.getScreenWidth(this);
        // Three columns with 30 px reserved for spacing; integer division, so a 1080 px screen
        // gives 350 and so does 1081.
        int pic_item_width = (screen_wi - 30) / 3;
        // The adapter is built once; later loads swap its list and refresh it.
        if (mAdapter == null) {
            mAdapter = new MainTopicSelectImageGridViewAdapter(this, imagePathes, pic_item_width);
            mGridview.setAdapter(mAdapter);
            mAdapter.setSingle(isSingle);
        } else {
            mAdapter.set_list(imagePathes);
            mAdapter.notifyDataSetChanged();
        }
        // Recomputes the counter from the static lists, since the new folder may not show every
        // picked image.
        update_top_nums_select();
    }

    /**
     * Counts the entries in the static list for the entry type and subtracts one for each of
     * "add_more" and "已选张" that is present. contains is used, so each lowers the count by at most
     * one. For example [a, b, "add_more"] gives 3 - 1 = 2. The send button gets the selected
     * background only when the count is above 0.
     */
    private void update_top_nums_select() {
        int nums_select = 0;
        if (ENTRY_TYPE.equals("com.oblalio.sdk.ENTRY_GROUP")) {
            if (Weme_MainTopicPublishInputWindowActivity.pic_select_path != null && Weme_MainTopicPublishInputWindowActivity.pic_select_path != null) {
                nums_select = Weme_MainTopicPublishInputWindowActivity.pic_select_path.size();

                //大于一张的情况
                if (Weme_MainTopicPublishInputWindowActivity.pic_select_path.contains("add_more")) nums_select -= 1;
                //含有已选张
                if (Weme_MainTopicPublishInputWindowActivity.pic_select_path.contains("已选张")) nums_select -= 1;
            }
        } else {
            if (Weme_SessionChatActivity.selectedPictures != null) {
                nums_select = Weme_SessionChatActivity.selectedPictures.size();
                //大于一张的情况
                if (Weme_SessionChatActivity.selectedPictures.contains("add_more")) nums_select -= 1;
                //含有已选张
                if (Weme_SessionChatActivity.selectedPictures.contains("已选张")) nums_select -= 1;
            }
        }
        ((TextView) findViewById(R.id.weme_tv_select_img_right_number)).setText(String.valueOf(nums_select));
        if (nums_select <= 0) {
            findViewById(R.id.weme_id_select_img_trends_botton_send_btn).setBackgroundResource(R.drawable.weme_actionbar_item_background);
        } else {
            findViewById(R.id.weme_id_select_img_trends_botton_send_btn).setBackgroundResource(R.drawable.weme_actionbar_item_background_select);
        }
    }

    /**
     * --------- （接收）EventBus  ----------
     */
    // 1.接收消息(核心)
    public void onEvent(MainTopicSelectImageGridViewAdapter.c_pic_select_data data) {
        // Trusts the count carried by the adapter's event instead of recounting the static lists.
        if (data != null) {
            ((TextView) findViewById(R.id.weme_tv_select_img_right_number)).setText(String.valueOf(data.nums));
            if (data.nums > 0) {
                findViewById(R.id.weme_id_select_img_trends_botton_send_btn).setBackgroundResource(R.drawable.weme_actionbar_item_background_select);
            } else {
                findViewById(R.id.weme_id_select_img_trends_botton_send_btn).setBackgroundResource(R.drawable.weme_actionbar_item_background);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only when the shot file exists: single mode sends it to cropping, and multi mode appends
        // it to the entry type's static list, creating the group list if it is null.
        if (requestCode == select_take_photo_recode && resultCode == Activity.RESULT_OK) {
            try {
                File file = new File(takePhotoSavePath);
                LLog.i("====================", parentSavePhotoPath);
                if (file != null && file.exists()) {
                    if (isSingle) {
                        Intent it = new Intent(mContext, Weme_CutOutPhotoActivity.class);
                        it.putExtra("img_crop_type", "0");
                        it.putExtra("crop_start_image_path", takePhotoSavePath);
                        // 1020 is the request code matched by the crop branch below.
                        startActivityForResult(it, 1020);
                    } else {
                        if (ENTRY_TYPE.equals("com.oblalio.sdk.ENTRY_GROUP")) {
                            if (Weme_MainTopicPublishInputWindowActivity.pic_select_path == null) {
                                Weme_MainTopicPublishInputWindowActivity.pic_select_path = new ArrayList<String>();
                            }
                            Weme_MainTopicPublishInputWindowActivity.pic_select_path.add(takePhotoSavePath);
                        } else {
                            Weme_SessionChatActivity.selectedPictures.add(takePhotoSavePath);
                        }
                    }
                    // Registers the new photo under takePhotoName and then reruns the query, so
                    // the grid includes it.
                    c_help_take_photo.create_sys_folder(this.getApplicationContext(), takePhotoName, takePhotoSavePath);
                    if (!isAllGallery) {
                        // parentSavePhotoPath already holds the directory here, so it is queried
                        // directly, unlike initData, which takes its parent.
                        imagePathes = c_help_take_photo.queryGallery_picture(mContext, parentSavePhotoPath);
                    } else {
                        imagePathes = c_help_take_photo.queryAllGallery_picture(mContext);
                    }
                    // The fresh list lacks the camera entry, so it is added back at index 0 to
                    // keep positions consistent with the first load.
                    imagePathes.add(0, "相机");
                    mAdapter.set_list(imagePathes);
                    mAdapter.notifyDataSetChanged();
                    update_top_nums_select();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1020 && resultCode == Activity.RESULT_OK) {
            String headLocal = data.getStringExtra("crop_finish_image_path");
            // An empty crop result leaves this screen open with no result set.
            if (TextUtils.isEmpty(headLocal)) {
                return;
            }
            // The cropped path is returned both as the activity result, under action
            // "WEME_CUT_PHOTO", and as a local broadcast with the same intent.
            Intent in = new Intent("WEME_CUT_PHOTO");
            in.putExtra("crop_finish_image_path", headLocal);
            setResult(Activity.RESULT_OK, in);
            WindowHelper.exitActivity(this);
            LocalBroadcastManager.getInstance(this).sendBroadcast(in);
        }
    }

    @Override
    protected int getIconImageViewId() {
        return R.id.weme_id_title_left_app_icon_img;
    }
}
