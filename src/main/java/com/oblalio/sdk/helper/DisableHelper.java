/*
 * Answers whether a feature of the SDK, such as chat, groups, friends or account info, is turned
 * off for the host app. Normally the answer comes from boolean meta-data entries in the app's
 * manifest. When isTest is true, the public static flags are used instead.
 */
package com.oblalio.sdk.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class DisableHelper {

    public final static String DISABLE_CHAT = "DISABLE_CHAT";//聊天功能
    public final static String DISABLE_GROUP = "DISABLE_GROUP";//群功能
    public final static String DISABLE_FRIEND = "DISABLE_FRIEND";//好友功能
    public final static String DISABLE_CHAT_EXPAND = "DISABLE_CHAT_EXPAND";
    public final static String DISABLE_BACK_TO_GAME = "DISABLE_BACK_TO_GAME";
    public final static String DISABLE_ACCOUNT = "DISABLE_ACCOUNT";//个人信息功能

    public static boolean isDisableChat = false;//是否禁用聊天功能
    public static boolean isDisableGroup = false;//是否禁用群组功能
    public static boolean isDisableFriends = false;//禁用好友功能
    public static boolean isDisableChatExpand = false;
    public static boolean isDisableBackToGame = false;
    public static boolean isDisableAccount = false;//个人信息功能

    public static boolean isTest = false;//true是测试用

    /**
     * A missing meta-data bundle, an absent key, or a package lookup failure all give false, so
     * every feature stays enabled unless it is explicitly switched off.
     */
    public static boolean isDisabled(Context context, String disableType) {
        boolean isDisable = false;
        if (isTest) {
            //测试模式下按静态开关判断
            isDisable = disableTest(disableType);
        } else {
            try {
                Bundle bundle = getAppMetaData(context);
                if (bundle != null) {
                    if (disableType.equals(DISABLE_FRIEND)) {
                        // Friends count as disabled only when both DISABLE_FRIEND and DISABLE_CHAT
                        // are true. Setting DISABLE_FRIEND alone has no effect.
                        isDisable = (bundle.getBoolean(disableType) && bundle.getBoolean(DISABLE_CHAT));
                    } else {
                        isDisable = bundle.getBoolean(disableType);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
        return isDisable;
    }

    /**
     * Reads the <meta-data> entries of the app's own package. metaData is null when the manifest
     * declares none.
     */
    private static Bundle getAppMetaData(Context context) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA);
        return applicationInfo.metaData;
    }

    /**
     * 测试使用,按静态开关模拟禁用状态
     *
     * @param disableType 禁用类型
     * @return true表示禁用
     */
    public static boolean disableTest(String disableType) {
        boolean disabled = false;
        if (disableType.equals(DISABLE_CHAT)) {
            disabled = isDisableChat;
        } else if (disableType.equals(DISABLE_GROUP)) {
            disabled = isDisableGroup;
        } else if (disableType.equals(DISABLE_FRIEND)) {
            disabled = isDisableFriends && isDisableChat;
        } else if (disableType.equals(DISABLE_ACCOUNT)) {
            disabled = isDisableAccount;
        } else if (disableType.equals(DISABLE_BACK_TO_GAME)) {
            disabled = isDisableBackToGame;
        } else if (disableType.equals(DISABLE_CHAT_EXPAND)) {
            disabled = isDisableChatExpand;
        }

        return disabled;
    }
}
