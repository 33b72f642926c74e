/*
 * Builds and fills the header view at the top of a user-space list. getView inflates the layout
 * once and then runs setView, initView, setData and initEvent in that order. setData shows the
 * avatar, nickname, admin badge, background, role name, gender icon and up to eight extension
 * entries. The entries are parsed from the bean's expand info into slots laid out two per row.
 * updateDate swaps the bean and reruns setData on the same widgets, so all methods share the
 * widget fields and userInfoOneItem. Tapping the avatar opens a picture viewer with the current
 * bean's avatar URL.
 */
package com.oblalio.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblalio.sdk.R;
import com.oblalio.sdk.bean.BeanUserInfoOneItem;
import com.oblalio.sdk.external.Weme_ExParams;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.EnterActivityHelper;
import com.oblalio.sdk.helper.ImageLoaderHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人空间ListView头部条目视图. 此类是自定义实现的视图层.
 */
public class UserInfoSapceListViewHeadItem {

    /**
     * Used to inflate the layout, load images and resolve drawables. The avatar click handler also
     * casts it to Activity, so it must be an Activity by the time the avatar is tapped.
     */
    private Context           mContext;
    /**
     * Stays null until the first getView call, which uses it as the marker that the widgets have
     * been looked up and filled.
     */
    private View              view;
    private ImageView         userHeadIV;
    private ImageView         manageIcon;
    private TextView          userName;
    private TextView          gameName;
    private ImageView         userGender;
    private ImageView         userBackgroud;
    private View              lineView;
    private LinearLayout      userExtendData;
    /**
     * Slot containers 1 to 8, one for each parsed extension entry, in the order the entries are
     * parsed.
     */
    private LinearLayout      userExtendDataItem1;
    private LinearLayout      userExtendDataItem2;
    private LinearLayout      userExtendDataItem3;
    private LinearLayout      userExtendDataItem4;
    private LinearLayout      userExtendDataItem5;
    private LinearLayout      userExtendDataItem6;
    private LinearLayout      userExtendDataItem7;
    private LinearLayout      userExtendDataItem8;
    /**
     * Row containers 1 to 4. Row k is made visible when entry 2k-2 is shown, and the entry after
     * it relies on that same row already being visible.
     */
    private LinearLayout      userExtendItem1;
    private LinearLayout      userExtendItem2;
    private LinearLayout      userExtendItem3;
    private LinearLayout      userExtendItem4;
    /**
     * Data source for every fill. It is replaced by updateDate and must be non-null before getView
     * runs, because setData reads from it directly.
     */
    private BeanUserInfoOneItem userInfoOneItem;

    private ImageView      userExtendDataIcon1;
    private TextView       userExtendDataTxt1;

    private ImageView      userExtendDataIcon2;
    private TextView       userExtendDataTxt2;

    private ImageView      userExtendDataIcon3;
    private TextView       userExtendDataTxt3;

    private ImageView      userExtendDataIcon4;
    private TextView       userExtendDataTxt4;

    private ImageView      userExtendDataIcon5;
    private TextView       userExtendDataTxt5;

    private ImageView      userExtendDataIcon6;
    private TextView       userExtendDataTxt6;

    private ImageView      userExtendDataIcon7;
    private TextView       userExtendDataTxt7;

    private ImageView      userExtendDataIcon8;
    private TextView       userExtendDataTxt8;

    /**
     * Display options for the background image, taken from ImageLoaderHelper's TYPE_SUBSCRIPT
     * preset.
     */
    private DisplayImageOptions     m_iamge_loader;
    private DisplayImageOptions     optionsHead;    //头像显示项

    /**
     * 实例化ListView头部条目视图.
     *
     * @param context 上下文
     * @param task    个人空间数据对象
     */
    public UserInfoSapceListViewHeadItem(Context context, BeanUserInfoOneItem task) {
        // The constructor only stores state and fetches display options. No view work happens
        // until getView is called.
        mContext = context;
        userInfoOneItem = task;
        m_iamge_loader = ImageLoaderHelper.getInstance().getOptions(ImageLoaderHelper.TYPE_SUBSCRIPT);
        optionsHead = ImageLoaderHelper.getInstance().getOptions(ImageLoaderHelper.TYPE_USER_MALE);
    }

    /**
     * 获取此条目视图.
     * @return 当前视图
     */
    public View getView() {
        // Lazy creation means later calls return the same view without refilling it. To show new
        // data, call updateDate instead.
        if (view == null) {
            // The order matters: initView needs the inflated view, setData needs the widget
            // fields, and initEvent needs userHeadIV.
            setView();
            initView();
            setData();
            initEvent();
        }
        return view;
    }

    /**
     * 转化本地视图.
     */
    private void setView() {
        // Inflating with a null parent means the root's layout_* attributes are not applied until
        // the list attaches the view.
        view = LayoutInflater.from(mContext).inflate(R.layout.weme_user_info_space_listview_head_item, null);
    }

    /**
     * 初始化视图实例对象.
     */
    private void initView() {
        // Each cast must match the widget type declared in the layout, or a ClassCastException is
        // thrown here.
        userHeadIV = (ImageView) view.findViewById(R.id.weme_iv_user_info_space_head);
        manageIcon = (ImageView) view.findViewById(R.id.weme_iv_user_info_space_manage_icon);
        userName = (TextView) view.findViewById(R.id.weme_tv_user_info_space_user_name);
        gameName = (TextView) view.findViewById(R.id.weme_tv_user_info_space_game_name);
        userGender = (ImageView) view.findViewById(R.id.weme_iv_user_info_space_user_gender);
        userBackgroud = (ImageView) view.findViewById(R.id.weme_id_user_space_head_big);

        // 扩展资料
        lineView = view.findViewById(R.id.weme_user_info_space_distinction_line);
        userExtendData = (LinearLayout) view.findViewById(R.id.weme_user_info_space_extend_data);
        userExtendDataItem1 = (LinearLayout) view.findViewById(R.id.weme_ll_user_info_space_extend_data1_area);
        userExtendDataItem2 = (LinearLayout) view.findViewById(R.id.weme_ll_user_info_space_extend_data2_area);
        userExtendDataItem3 = (LinearLayout) view.findViewById(R.id.weme_ll_user_info_space_extend_data3_area);
        userExtendDataItem4 = (LinearLayout) view.findViewById(R.id.weme_ll_user_info_space_extend_data4_area);
        userExtendDataItem5 = (LinearLayout) view.findViewById(R.id.weme_ll_user_info_space_extend_data5_area);
        userExtendDataItem6 = (LinearLayout) view.findViewById(R.id.weme_ll_user_info_space_extend_data6_area);
        userExtendDataItem7 = (LinearLayout) view.findViewById(R.id.weme_ll_user_info_space_extend_data7_area);
        userExtendDataItem8 = (LinearLayout) view.findViewById(R.id.weme_ll_user_info_space_extend_data8_area);
        userExtendItem1 = (LinearLayout) view.findViewById(R.id.weme_user_info_space_extend_item1);
        userExtendItem2 = (LinearLayout) view.findViewById(R.id.weme_user_info_space_extend_item2);
        userExtendItem3 = (LinearLayout) view.findViewById(R.id.weme_user_info_space_extend_item3);
        userExtendItem4 = (LinearLayout) view.findViewById(R.id.weme_user_info_space_extend_item4);

        // 1-8
        userExtendDataIcon1 = (ImageView) view.findViewById(R.id.weme_iv_user_info_space_extend_data1_icon);
        userExtendDataIcon2 = (ImageView) view.findViewById(R.id.weme_iv_user_info_space_extend_data2_icon);
        userExtendDataIcon3 = (ImageView) view.findViewById(R.id.weme_iv_user_info_space_extend_data3_icon);
        userExtendDataIcon4 = (ImageView) view.findViewById(R.id.weme_iv_user_info_space_extend_data4_icon);
        userExtendDataIcon5 = (ImageView) view.findViewById(R.id.weme_iv_user_info_space_extend_data5_icon);
        userExtendDataIcon6 = (ImageView) view.findViewById(R.id.weme_iv_user_info_space_extend_data6_icon);
        userExtendDataIcon7 = (ImageView) view.findViewById(R.id.weme_iv_user_info_space_extend_data7_icon);
        userExtendDataIcon8 = (ImageView) view.findViewById(R.id.weme_iv_user_info_space_extend_data8_icon);

        userExtendDataTxt1 = (TextView) view.findViewById(R.id.weme_tv_user_info_space_extend_data1_txt);
        userExtendDataTxt2 = (TextView) view.findViewById(R.id.weme_tv_user_info_space_extend_data2_txt);
        userExtendDataTxt3 = (TextView) view.findViewById(R.id.weme_tv_user_info_space_extend_data3_txt);
        userExtendDataTxt4 = (TextView) view.findViewById(R.id.weme_tv_user_info_space_extend_data4_txt);
        userExtendDataTxt5 = (TextView) view.findViewById(R.id.weme_tv_user_info_space_extend_data5_txt);
        userExtendDataTxt6 = (TextView) view.findViewById(R.id.weme_tv_user_info_space_extend_data6_txt);
        userExtendDataTxt7 = (TextView) view.findViewById(R.id.weme_tv_user_info_space_extend_data7_txt);
        userExtendDataTxt8 = (TextView) view.findViewById(R.id.weme_tv_user_info_space_extend_data8_txt);

        // The extension area starts fully collapsed. isShowExpandData later reveals only the
        // pieces it fills.
        lineView.setVisibility(View.GONE);
        userExtendData.setVisibility(View.GONE);
        userExtendDataItem1.setVisibility(View.GONE);
        userExtendDataItem2.setVisibility(View.GONE);
        userExtendDataItem3.setVisibility(View.GONE);
        userExtendDataItem4.setVisibility(View.GONE);
        userExtendDataItem5.setVisibility(View.GONE);
        userExtendDataItem6.setVisibility(View.GONE);
        userExtendDataItem7.setVisibility(View.GONE);
        userExtendDataItem8.setVisibility(View.GONE);
        userExtendItem1.setVisibility(View.GONE);
        userExtendItem2.setVisibility(View.GONE);
        userExtendItem3.setVisibility(View.GONE);
        userExtendItem4.setVisibility(View.GONE);

        lineView = view.findViewById(R.id.weme_user_info_space_distinction_line);
        userExtendData = (LinearLayout) view.findViewById(R.id.weme_user_info_space_extend_data);
        userExtendDataItem1 = (LinearLayout) view.findViewById(R.id.weme_ll_user_info_space_extend_data1_area);
        userExtendDataItem2 = (LinearLayout) view.findViewById(R.id.weme_ll_user_info_space_extend_data2_area);
        userExtendDataItem3 = (LinearLayout) view.findViewById(R.id.weme_ll_user_info_space_extend_data3_area);
        userExtendDataItem4 = (LinearLayout) view.findViewById(R.id.weme_ll_user_info_space_extend_data4_area);
        userExtendDataItem5 = (LinearLayout) view.findViewById(R.id.weme_ll_user_info_space_extend_data5_area);
        userExtendDataItem6 = (LinearLayout) view.findViewById(R.id.weme_ll_user_info_space_extend_data6_area);
        userExtendDataItem7 = (LinearLayout) view.findViewById(R.id.weme_ll_user_info_space_extend_data7_area);
        userExtendDataItem8 = (LinearLayout) view.findViewById(R.id.weme_ll_user_info_space_extend_data8_area);
        userExtendItem1 = (LinearLayout) view.findViewById(R.id.weme_user_info_space_extend_item1);
        userExtendItem2 = (LinearLayout) view.findViewById(R.id.weme_user_info_space_extend_item2);
        userExtendItem3 = (LinearLayout) view.findViewById(R.id.weme_user_info_space_extend_item3);
        userExtendItem4 = (LinearLayout) view.findViewById(R.id.weme_user_info_space_extend_item4);

        // 1-8
        userExtendDataIcon1 = (ImageView) view.findViewById(R.id.weme_iv_user_info_space_extend_data1_icon);
        userExtendDataIcon2 = (ImageView) view.findViewById(R.id.weme_iv_user_info_space_extend_data2_icon);
        userExtendDataIcon3 = (ImageView) view.findViewById(R.id.weme_iv_user_info_space_extend_data3_icon);
        userExtendDataIcon4 = (ImageView) view.findViewById(R.id.weme_iv_user_info_space_extend_data4_icon);
        userExtendDataIcon5 = (ImageView) view.findViewById(R.id.weme_iv_user_info_space_extend_data5_icon);
        userExtendDataIcon6 = (ImageView) view.findViewById(R.id.weme_iv_user_info_space_extend_data6_icon);
        userExtendDataIcon7 = (ImageView) view.findViewById(R.id.weme_iv_user_info_space_extend_data7_icon);
        userExtendDataIcon8 = (ImageView) view.findViewById(R.id.weme_iv_user_info_space_extend_data8_icon);

        userExtendDataTxt1 = (TextView) view.findViewById(R.id.weme_tv_user_info_space_extend_data1_txt);
        userExtendDataTxt2 = (TextView) view.findViewById(R.id.weme_tv_user_info_space_extend_data2_txt);
        userExtendDataTxt3 = (TextView) view.findViewById(R.id.weme_tv_user_info_space_extend_data3_txt);
        userExtendDataTxt4 = (TextView) view.findViewById(R.id.weme_tv_user_info_space_extend_data4_txt);
        userExtendDataTxt5 = (TextView) view.findViewById(R.id.weme_tv_user_info_space_extend_data5_txt);
        userExtendDataTxt6 = (TextView) view.findViewById(R.id.weme_tv_user_info_space_extend_data6_txt);
        userExtendDataTxt7 = (TextView) view.findViewById(R.id.weme_tv_user_info_space_extend_data7_txt);
        userExtendDataTxt8 = (TextView) view.findViewById(R.id.weme_tv_user_info_space_extend_data8_txt);

    }

    /**
     * 隐藏扩展资料视图.
     */
    private void hideExtendDataView() {
        // The reset is needed because updateDate reuses the widgets. If a new bean has fewer
        // entries than the old one, the old slots would otherwise stay visible. Only visibility is
        // reset; old icons and texts stay in place but hidden.
        lineView.setVisibility(View.GONE);
        userExtendData.setVisibility(View.GONE);
        userExtendDataItem1.setVisibility(View.GONE);
        userExtendDataItem2.setVisibility(View.GONE);
        userExtendDataItem3.setVisibility(View.GONE);
        userExtendDataItem4.setVisibility(View.GONE);
        userExtendDataItem5.setVisibility(View.GONE);
        userExtendDataItem6.setVisibility(View.GONE);
        userExtendDataItem7.setVisibility(View.GONE);
        userExtendDataItem8.setVisibility(View.GONE);
        userExtendItem1.setVisibility(View.GONE);
        userExtendItem2.setVisibility(View.GONE);
        userExtendItem3.setVisibility(View.GONE);
        userExtendItem4.setVisibility(View.GONE);
    }

    /**
     * 将数据填充至组件中.
     */
    private void setData() {
        // Collapsing first gives isShowExpandData a clean starting state on both the first fill
        // and every refresh.
        hideExtendDataView();
        // The avatar URL is built by CharHelper.headUrl from the bean's avatar field and shown
        // with the head options.
        ImageLoader.getInstance().displayImage(CharHelper.headUrl(mContext, userInfoOneItem.get_pic_for_user_avatar()), userHeadIV, optionsHead);
        // get_nickname must not return null here, because trim is called on it directly.
        userName.setText(userInfoOneItem.get_nickname().trim());

        // The badge is set both ways, so a refresh with a non-admin user hides a badge shown
        // earlier.
        if (UserHelper.isAdmin(userInfoOneItem.get_userid())) {
            // 是管理员
            manageIcon.setVisibility(View.VISIBLE);
        } else {
            // 不是管理员
            manageIcon.setVisibility(View.GONE);
        }

        // The background URL comes from UserHelper rather than from the bean. A null or empty URL
        // skips loading and leaves whatever image the view already holds, even after updateDate.
        String bgurl = UserHelper.getBgUrl(mContext);
        if (!TextUtils.isEmpty(bgurl)) {
            ImageLoader.getInstance().displayImage(bgurl, userBackgroud, m_iamge_loader);
        }

        String strGameName = userInfoOneItem.getGameName();
        // A null or empty game name hides the label. Otherwise it is prefixed, so a name X is
        // shown as "角色名 ：X".
        if (strGameName != null && !"".equals(strGameName)) {
            gameName.setVisibility(View.VISIBLE);
            strGameName = "角色名 ：" + strGameName;
            gameName.setText(strGameName);
        } else {
            gameName.setVisibility(View.GONE);
        }
        // A gender of "0" shows the boy icon and "1" the girl icon. Any other value, including
        // null, takes the else branch and hides the icon.
        if ("0".equals(userInfoOneItem.get_gender())) {
            // 男
            userGender.setImageResource(R.drawable.weme_big_boy_img);
            userGender.setVisibility(View.VISIBLE);
        } else if ("1".equals(userInfoOneItem.get_gender())) {
            // 女
            userGender.setImageResource(R.drawable.weme_big_girl_img);
            userGender.setVisibility(View.VISIBLE);
        } else {
            // 其他
            userGender.setVisibility(View.GONE);
        }
        isShowExpandData();
    }

    /**
     * 设置监听器.
     */
    private void initEvent() {
        // The listener reads the field userInfoOneItem when the tap happens, not when it was
        // created. After updateDate it therefore uses the new bean's avatar, and initEvent does
        // not need to run again.
        userHeadIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The viewer gets a list holding just the one avatar URL, passed together with
                // index 0.
                ArrayList<String> projects = new ArrayList<String>();
                projects.add(userInfoOneItem.get_pic_for_user_avatar());
                // The new screen scales up from the tapped avatar's own bounds: offset 0,0 inside
                // v, with v's full width and height.
                ActivityOptionsCompat opt = ActivityOptionsCompat.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight());
                // The cast fails if mContext is not an Activity, so this item must be created with
                // an Activity context.
                EnterActivityHelper.enter_scan_picture((Activity) mContext, false, "", false, projects, 0, "scan_picture", opt);
            }
        });
    }

    /**
     * 解析扩展数据.
     *
     */
    private void isShowExpandData() {
        // A null or empty expand string returns at once, leaving the whole extension area
        // collapsed by the earlier reset.
        if (userInfoOneItem.getExpandInfo() == null || "".equals(userInfoOneItem.getExpandInfo())) {
            return;
        }
        // A null or empty parse result also leaves everything hidden.
        List<Weme_ExParams> expands = Weme_ExParams.parseExParams(userInfoOneItem
                .getExpandInfo());
        if (expands != null && expands.size() > 0) {
            // The loop walks every parsed entry, but only indexes 0 to 7 have slots, so entries
            // beyond the eighth are not shown. Example: with 3 entries, the divider, container,
            // row 1 (slots 1 and 2) and row 2 with slot 3 appear; slot 4 and rows 3 and 4 stay
            // hidden.
            for (int i = 0; i < expands.size(); i++) {
                Weme_ExParams params = expands.get(i);

                // Any first entry means the area is needed, so index 0 also reveals the divider,
                // the outer container and row 1.
                if (i == 0) {
                    lineView.setVisibility(View.VISIBLE);
                    userExtendData.setVisibility(View.VISIBLE);
                    userExtendItem1.setVisibility(View.VISIBLE);
                    userExtendDataItem1.setVisibility(View.VISIBLE);
                    // The icon is resolved by name as a drawable through ResourceUtils.getResId.
                    // The text is the key, then " :", then the value; for example key "Level" with
                    // value "5" gives "Level :5". A null key or value shows as the text null.
                    userExtendDataIcon1.setImageResource(ResourceUtils.getResId(mContext, "drawable", params.icon));
                    userExtendDataTxt1.setText(new StringBuilder(String.valueOf(params.key)).append(" :").append(params.value).toString());
                }

                // Odd indexes fill the second slot of the row revealed by the previous index. No
                // row is made visible here.
                if (i == 1) {
                    userExtendDataItem2.setVisibility(View.VISIBLE);
                    userExtendDataIcon2.setImageResource(ResourceUtils.getResId(mContext, "drawable", params.icon));
                    userExtendDataTxt2.setText(new StringBuilder(String.valueOf(params.key)).append(" :").append(params.value).toString());
                }

                // Index 2 opens row 2 for slots 3 and 4.
                if (i == 2) {
                    userExtendItem2.setVisibility(View.VISIBLE);
                    userExtendDataItem3.setVisibility(View.VISIBLE);
                    userExtendDataIcon3.setImageResource(ResourceUtils.getResId(mContext, "drawable", params.icon));
                    userExtendDataTxt3.setText(new StringBuilder(String.valueOf(params.key)).append(" :").append(params.value).toString());
                }

                if (i == 3) {
                    userExtendDataItem4.setVisibility(View.VISIBLE);
                    userExtendDataIcon4.setImageResource(ResourceUtils.getResId(mContext, "drawable", params.icon));
                    userExtendDataTxt4.setText(new StringBuilder(String.valueOf(params.key)).append(" :").append(params.value).toString());
                }

                // Index 4 opens row 3 for slots 5 and 6.
                if (i == 4) {
                    userExtendItem3.setVisibility(View.VISIBLE);
                    userExtendDataItem5.setVisibility(View.VISIBLE);
                    userExtendDataIcon5.setImageResource(ResourceUtils.getResId(mContext, "drawable", params.icon));
                    userExtendDataTxt5.setText(new StringBuilder(String.valueOf(params.key)).append(" :").append(params.value).toString());
                }

                if (i == 5) {
                    userExtendDataItem6.setVisibility(View.VISIBLE);
                    userExtendDataIcon6.setImageResource(ResourceUtils.getResId(mContext, "drawable", params.icon));
                    userExtendDataTxt6.setText(new StringBuilder(String.valueOf(params.key)).append(" :").append(params.value).toString());
                }

                // Index 6 opens row 4 for slots 7 and 8.
                if (i == 6) {
                    userExtendItem4.setVisibility(View.VISIBLE);
                    userExtendDataItem7.setVisibility(View.VISIBLE);
                    userExtendDataIcon7.setImageResource(ResourceUtils.getResId(mContext, "drawable", params.icon));
                    userExtendDataTxt7.setText(new StringBuilder(String.valueOf(params.key)).append(" :").append(params.value).toString());
                }

                // Slot 8 is the last one available; index 7 is the final entry that can be
                // displayed.
                if (i == 7) {
                    userExtendDataItem8.setVisibility(View.VISIBLE);
                    userExtendDataIcon8.setImageResource(ResourceUtils.getResId(mContext, "drawable", params.icon));
                    userExtendDataTxt8.setText(new StringBuilder(String.valueOf(params.key)).append(" :").append(params.value).toString());
                }

            }
        }
    }

    /**
     * 更新数据.
     *
     * @param userInfo 用户数据
     */
    public void updateDate(BeanUserInfoOneItem userInfo) {
        // Call this only after getView has run. setData reaches the widget fields, starting with
        // hideExtendDataView, and those are still null before the first getView, which would throw
        // a NullPointerException.
        userInfoOneItem = userInfo;
        // Only the data is refilled. The view is not inflated again, and the click listener stays
        // in place and picks up the new bean itself.
        setData();
    }
}
