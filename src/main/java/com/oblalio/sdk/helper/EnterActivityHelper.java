/*
 * Static launchers that build an explicit Intent for one SDK screen, put the extras that screen
 * reads under fixed string keys, and start it from the caller. Most of them hand the Intent to
 * WindowHelper, often after finishing the caller when asked. The reply, group chat and picture
 * preview launchers instead call startActivity themselves and set the window transition with
 * overridePendingTransition. The group chat overloads funnel into two full versions. One makes the
 * reorder/clear-top flags optional, and the other always sets them and also sends the
 * black_activity_name extras. No state is kept between calls.
 */
package com.oblalio.sdk.helper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;

import com.oblalio.sdk.R;
import com.oblalio.sdk.activity.Weme_UserInfoSpaceActivity;
import com.oblalio.sdk.activity.group.Weme_GroupChatMainWindowActivity;
import com.oblalio.sdk.activity.photo_gallery.Weme_MainTopicSelectImageActivity;
import com.oblalio.sdk.activity.photoview.Weme_LargeImageActivity;
import com.oblalio.sdk.activity.tworeply.Weme_TopicTwoReplyActivity;
import com.oblalio.sdk.activity.user.Weme_EditingUserInfoActivity;
import com.oblalio.sdk.activity.user.Weme_ForgetPasswordActivity;
import com.oblalio.sdk.activity.user.Weme_ResetPasswordActivity;
import com.oblalio.sdk.activity.user.Weme_UserPhoneVerifyActivity;
import com.oblalio.sdk.activity.user.Weme_UserRegistAndLongActivity;
import com.oblalio.sdk.notify.Weme_NotifyCenterActivity;

import java.util.ArrayList;

/**
 * Activity跳转帮助类
 */
public class EnterActivityHelper {

    /**
     * 打开消息管理器
     *
     * @param activity
     * @param finish
     */
    public static void startMessageManager(Activity activity, boolean finish) {
        // Targets the notification center. finish is not acted on here; it is passed on to
        // WindowHelper.showActivity together with the open enter and exit animations.
        Intent intent = new Intent(activity, Weme_NotifyCenterActivity.class);
        // If the notification center is already in the task, CLEAR_TOP removes the activities
        // above it, so the user returns to that point in the stack rather than getting a second
        // copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        WindowHelper.showActivity(activity, finish, intent, R.anim.weme_activity_open_enter, R.anim.weme_activity_open_exit);
    }

    /**
     * 打开消息管理器
     *
     * @param activity
     * @param finish
     */
    public static void startMessageManagerNew(Activity activity, boolean finish) {
        // Builds the same Intent, flags and transition as startMessageManager, so both entry
        // points behave alike.
        Intent intent = new Intent(activity, Weme_NotifyCenterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        WindowHelper.showActivity(activity, finish, intent, R.anim.weme_activity_open_enter, R.anim.weme_activity_open_exit);
    }

    /**
     * 打开子话题详细界面
     *
     * @param context
     * @param finish                该参数请忽略
     * @param n_id                  信息ID
     * @param iTo                   来源
     * @param is_main_topic         是否主话题
     * @param receive_id
     * @param replay_receive_msg_id 消息序号
     */
    public static void startRelayWindow(Context context, boolean finish, int n_id, String iTo, boolean is_main_topic, String receive_id, String replay_receive_msg_id) {
        // The Intent is built from the application context, so a caller that is not an Activity
        // can pass its own context; the target component is the same either way.
        Intent in = new Intent(context.getApplicationContext(), Weme_TopicTwoReplyActivity.class);
        // Extras use these keys: n_id for the message id, from for the source, is_main_topic,
        // receive_id, and msg_sn for the reply's message sequence number. The finish argument is
        // not read anywhere in this method.
        in.putExtra("n_id", n_id);
        in.putExtra("from", iTo);
        in.putExtra("is_main_topic", is_main_topic);
        in.putExtra("receive_id", receive_id);
        in.putExtra("msg_sn", replay_receive_msg_id);
        // Only an Activity can start another Activity in its own task. Any other Context, such as
        // a Service or the application, must add FLAG_ACTIVITY_NEW_TASK, or startActivity throws
        // an AndroidRuntimeException.
        if (context instanceof Activity) {
            WindowHelper.enterNextActivity((Activity) context, in);
        } else {
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(in);
        }
    }

    /**
     * 进入子话题详细窗口
     *
     * @param activity
     * @param message_n_id
     */
    public static void startReplyWindow(Activity activity, int message_n_id, boolean b_show_input_method) {
        // Unlike startRelayWindow, this launches straight from the caller. It sends only the
        // message id and the b_show_input_method flag, with no source or receive ids.
        Intent in = new Intent(activity, Weme_TopicTwoReplyActivity.class);
        in.putExtra("n_id", message_n_id);
        in.putExtra("b_show_input_method", b_show_input_method);
        activity.startActivity(in);
        // overridePendingTransition has to follow startActivity directly to replace the default
        // animation for this switch.
        activity.overridePendingTransition(R.anim.weme_activity_open_enter, R.anim.weme_activity_open_exit);
    }

    /**
     * 进入空间信息界面
     *
     * @param activity
     * @param b_finish
     * @param show_user_id
     */
    public static void enter_space_info(Activity activity, boolean b_finish, String show_user_id) {
        Intent intent = new Intent(activity, Weme_UserInfoSpaceActivity.class);
        // finish() only marks the activity to close once control returns to the main loop, so
        // calling it before starting the next screen still lets that start go through.
        if (b_finish) {
            activity.finish();
        }
        intent.putExtra("show_user_id", show_user_id);

        WindowHelper.enterNextActivity(activity, intent);
    }

    /**
     * 进入群聊窗口
     *
     * @param activity
     * @param b_finish
     * @param group_id
     */
    public static void startChatGroupWindow(Activity activity, boolean b_finish, String group_id) {
        // Shorthand that always adds the reorder/clear-top flags and uses the standard open
        // animations.
        startChatGroupWindow(activity, b_finish, group_id, true, R.anim.weme_activity_open_enter, R.anim.weme_activity_open_exit);
    }

    /**
     * 进入群聊窗口
     *
     * @param activity
     * @param b_finish
     * @param group_id
     * @param b_activity_flag
     * @param animation_enter
     * @param animation_exit
     */
    public static void startChatGroupWindow(Activity activity, boolean b_finish, String group_id, boolean b_activity_flag, int animation_enter, int animation_exit) {
        Intent in = new Intent(activity, Weme_GroupChatMainWindowActivity.class);
        in.putExtra("key_chat_window_user_receive_id", group_id);
        // With b_activity_flag false, a new group chat window is stacked on top even if one
        // already exists in the task.
        if (b_activity_flag) {
            in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // The caller is finished before startActivity. The Intent was already built from it, and
        // the finish takes effect only after this method returns.
        if (b_finish) {
            activity.finish();
        }
        activity.startActivity(in);
        activity.overridePendingTransition(animation_enter, animation_exit);
    }

    /**
     * 进入群聊窗口
     *
     * @param activity
     * @param b_finish
     * @param group_id
     * @param black_activity_name
     * @param is_black_activity
     */
    public static void startChatGroupWindow(Activity activity, boolean b_finish, String group_id, String black_activity_name, boolean is_black_activity) {
        // Uses the same default animations as the three-argument form, but goes through the
        // overload that also sends black_activity_name and is_black_activity.
        startChatGroupWindow(activity, b_finish, group_id, black_activity_name, is_black_activity, R.anim.weme_activity_open_enter, R.anim.weme_activity_open_exit);
    }

    /**
     * 进入群聊窗口
     *
     * @param activity
     * @param b_finish
     * @param group_id
     * @param black_activity_name
     * @param is_black_activity
     * @param animation_enter
     * @param animation_exit
     */
    public static void startChatGroupWindow(Activity activity, boolean b_finish, String group_id, String black_activity_name, boolean is_black_activity, int animation_enter, int animation_exit) {
        Intent in = new Intent(activity, Weme_GroupChatMainWindowActivity.class);
        in.putExtra("key_chat_window_user_receive_id", group_id);
        in.putExtra("black_activity_name", black_activity_name);
        in.putExtra("is_black_activity", is_black_activity);
        // Here the reorder/clear-top flags are always set, unlike the b_activity_flag overload.
        in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (b_finish) {
            activity.finish();
        }
        activity.startActivity(in);
        activity.overridePendingTransition(animation_enter, animation_exit);
    }

    /**
     * 启动大图预览
     *
     * @param activity
     * @param b_finish
     * @param userid
     * @param pic_update
     * @param pathes
     * @param index
     * @param type
     * @param opt
     */
    public static void enter_scan_picture(Activity activity, boolean b_finish, String userid, boolean pic_update, ArrayList<String> pathes, int index, String type, ActivityOptionsCompat opt) {
        // Passes empty strings, not null, for session_id and message_sn, so the preview always
        // receives both extras.
        enter_scan_picture(activity, b_finish, userid, pic_update, pathes, index, type, opt, "", "");
    }

    /**
     * 启动大图预览
     *
     * @param activity
     * @param b_finish
     * @param userid
     * @param pic_update
     * @param pathes
     * @param index
     * @param type
     * @param opt
     * @param session_id
     * @param message_sn
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void enter_scan_picture(Activity activity, boolean b_finish, String userid, boolean pic_update, ArrayList<String> pathes, int index, String type, ActivityOptionsCompat opt, String session_id, String message_sn) {
        // pathes must be non-null, because its size is read for all_picture_count. index is sent
        // unchecked as selector_index; for example, three paths with index 1 send
        // all_picture_count 3 and selector_index 1.
        Intent in = new Intent(activity, Weme_LargeImageActivity.class);
        in.putExtra("pathes", pathes);
        in.putExtra("selector_index", index);
        in.putExtra("all_picture_count", pathes.size());
        in.putExtra("type", type);
        in.putExtra("session_id", session_id);
        in.putExtra("message_sn", message_sn);
        in.putExtra("userid", userid);
        in.putExtra("b_pic_update", pic_update);
        // The options-Bundle form of startActivity exists only from API 16. Older devices, or a
        // null opt, fall back to a plain start without the scene transition.
        if (opt != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            activity.startActivity(in, opt.toBundle());
        } else {
            activity.startActivity(in);
        }
        // Here the caller is finished after the new screen is started, the reverse of the order
        // used by the other launchers.
        if (b_finish) {
            activity.finish();
        }
        // Passing 0 for both resources turns off the window animation for this switch.
        activity.overridePendingTransition(0, 0);
    }

    /**
     * 跳转编辑个人信息
     *
     * @param activity
     * @param isFinish 是否结束当前Activity
     * @param userId   用户id
     */
    public static void enterEditingUserinfo(Activity activity, boolean isFinish,
                                            String userId) {
        Intent in = new Intent(activity, Weme_EditingUserInfoActivity.class);
        // The user id travels under the key editing_usesrid. Any change to this string must be
        // matched wherever the extra is read.
        in.putExtra("editing_usesrid", userId);
        if (isFinish) {
            activity.finish();
        }
        WindowHelper.enterNextActivity(activity, in);
    }

    /**
     * 跳转自定义图库
     *
     * @param activity
     * @param isFinish        是否结束当前Activity
     * @param isResultCode    是否需要结果返回码
     * @param requestCode     回调码
     * @param isGalleryList   是否从图库列表进入选择图片
     * @param folderPath      图片选择文件夹path
     * @param moduleEntryCode 来自模块入口代号
     */
    public static void enterSelectGallery(Activity activity, boolean isFinish, boolean isResultCode, int requestCode, boolean isGalleryList, String folderPath, String moduleEntryCode) {
        Intent in = new Intent(activity, Weme_MainTopicSelectImageActivity.class);
        in.putExtra("isGalleryList", isGalleryList);
        in.putExtra("folder_path", folderPath);
        // The module entry code goes under a package-qualified key, unlike the plain keys used
        // elsewhere in this helper.
        in.putExtra("com.oblalio.sdk.KEY_ENTRY", moduleEntryCode);
        if (isFinish) {
            activity.finish();
        }
        // requestCode is used only when isResultCode is true; otherwise it is ignored.
        if (isResultCode) {
            WindowHelper.enterNextActivityForResult(activity, in, requestCode);
        } else {
            WindowHelper.enterNextActivity(activity, in);
        }
    }

    /**
     * 打开注册登录页
     *
     * @param activity
     * @param openType 打开类型
     * @param isFinish 是否结束当前Activity
     */
    public static void openRegisterAndLginActivity(Activity activity,
                                                   Integer openType, boolean isFinish) {
        Intent in = new Intent(activity, Weme_UserRegistAndLongActivity.class);
        // An Integer argument matches putExtra's Serializable overload without unboxing. A null
        // openType is therefore stored as a null extra instead of throwing.
        in.putExtra("open_type", openType);
        if (isFinish) {
            activity.finish();
        }
        WindowHelper.enterNextActivity(activity, in);
    }

    /**
     * 打开忘记密码重置窗口
     *
     * @param activity
     * @param userId
     * @param isFinish
     */
    public static void openForgetPasswordActivity(Activity activity,
                                                  String userId, boolean isFinish) {
        Intent in = new Intent(activity, Weme_ForgetPasswordActivity.class);
        // The user id goes under the same userid key that openResetPasswordActivity uses.
        in.putExtra("userid", userId);
        if (isFinish) {
            activity.finish();
        }
        WindowHelper.enterNextActivity(activity, in);
    }

    /**
     * 打开绑定手机号窗口
     *
     * @param activity
     * @param finish
     */
    public static void bindingVerifyPhone(Activity activity, boolean finish) {
        Intent intent = new Intent(activity, Weme_UserPhoneVerifyActivity.class);
        // KEY_ENTER_TYPE 0 selects the binding mode of the verify screen; changeVerifyPhone sends
        // 1 together with the current number.
        intent.putExtra(Weme_UserPhoneVerifyActivity.KEY_ENTER_TYPE, 0);
        if (finish)
            activity.finish();
        WindowHelper.enterNextActivity(activity, intent);
    }

    /**
     * 打开修改手机号窗口
     *
     * @param activity
     * @param phoneNumber
     * @param finish
     */
    public static void changeVerifyPhone(Activity activity, String phoneNumber, boolean finish) {
        Intent intent = new Intent(activity, Weme_UserPhoneVerifyActivity.class);
        intent.putExtra(Weme_UserPhoneVerifyActivity.KEY_ENTER_TYPE, 1);
        // Only the change mode carries KEY_PHONE_NUMBER; the binding mode sends no number.
        intent.putExtra(Weme_UserPhoneVerifyActivity.KEY_PHONE_NUMBER, phoneNumber);
        if (finish)
            activity.finish();
        WindowHelper.enterNextActivity(activity, intent);
    }

    /**
     * 打开重置密码窗口
     *
     * @param activity
     * @param userId
     * @param account
     * @param finish
     */
    public static void openResetPasswordActivity(Activity activity, String userId, String account, boolean finish) {
        Intent intent = new Intent(activity, Weme_ResetPasswordActivity.class);
        // userId and account are passed as given, so null arguments become null extras.
        intent.putExtra("userid", userId);
        intent.putExtra("account", account);
        if (finish)
            activity.finish();
        WindowHelper.enterNextActivity(activity, intent);
    }
}
