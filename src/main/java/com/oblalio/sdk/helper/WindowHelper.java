/*
 * Wraps common Activity and window tasks for SDK screens. It starts and finishes activities with
 * the SDK's open and finish animations, shows one toast at a time, and sets title and fullscreen
 * window flags. It also turns an error JSON reply into a toast and shows a two-button alert. Each
 * animated helper calls overridePendingTransition right after startActivity or finish, so Android
 * applies the animation pair to that transition. The only shared state is the static toast kept
 * between showTips calls.
 */
package com.oblalio.sdk.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.oblalio.sdk.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 窗口帮助
 *
 */
public class WindowHelper {
	/**
	 * Holds the last toast shown, so the next showTips call can cancel it. A new message then
	 * replaces the old one instead of waiting behind it.
	 */
	private static Toast mToast;

	/**
	 * 封装Activity打开方式的动画
	 * 
	 * @param act
	 * @param openIntent
	 */
	public static void enterNextActivity(Activity act, Intent openIntent) {

		//打开方式
		int enter = R.anim.weme_activity_open_enter;
		int exit = R.anim.weme_activity_open_exit;

		act.startActivity(openIntent);
		// Android applies this pair to the transition that the startActivity call just above
		// began.
		act.overridePendingTransition(enter, exit);
	}

	/**
	 * 封装Activity打开方式的动画
	 * @param act
	 * @param openIntent
	 * @param requestCode
	 */
	public static void enterNextActivityForResult(Activity act, Intent openIntent, int requestCode) {

		int enter = R.anim.weme_activity_open_enter;
		int exit = R.anim.weme_activity_open_exit;

		act.startActivityForResult(openIntent, requestCode);
		act.overridePendingTransition(enter, exit);
	}
	
	
	public static void enterNextActivityBack(Activity act, Intent openIntent,boolean isFinish) {

		int enter = R.anim.weme_activity_open_enter;
		int exit = R.anim.weme_activity_open_exit;

		act.startActivity(openIntent);
		act.overridePendingTransition(enter, exit);
		
		// Finishing after the override keeps the open animation; the finish animations are not
		// used on this path.
		if(isFinish) act.finish();
	}

	/**
	 * 封装Activity关闭方法
	 * @param act
	 */
	public static void exitActivity(Activity act) {
		exitActivity(act,true);
	}

	/**
	 * 封装Activity关闭方法
	 * @param act
	 * @param isFinish
	 */
	public static void exitActivity(Activity act,boolean isFinish) {

		//关闭动画方式
		int enter = R.anim.weme_activity_finish_enter;
		int exit = R.anim.weme_activity_finish_exit;

		// The activity finishes first, so the close animation pair applies to this finish.
		if (isFinish) act.finish();
		act.overridePendingTransition(enter, exit);
	}

	public static void enterNextActivityResult(Activity activity, Intent intent, int requestCode) {

		int enter = R.anim.weme_activity_open_enter;
		int exit = R.anim.weme_activity_open_exit;

		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(enter, exit);
	}
	
	/**
	 * 显示toast信息
	 * @param context
	 * @param str
	 */
	public static void showTips(Context context,String str,Boolean booleanLong) {
		if(context!=null){
			if(mToast != null){
			    mToast.cancel();
			}
			// booleanLong is unboxed here, so it must not be null. true selects LENGTH_LONG.
			mToast = Toast.makeText(context, str, booleanLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
			mToast.show();
		}
	}
	
	/**
	 * 显示toast信息
	 * @param con
	 * @param str
	 */
	public static void showTips(Context con, String str) {
		
		showTips(con,str,false);
	}

	/**
	 * 展示一个新的activity
	 * @param activity
	 * @param classs
	 * @param booleanFinish
	 */
	public static void showActivity(Activity activity,Class<?> classs ,Boolean booleanFinish){
		
		Intent i = new Intent(activity, classs);
		
		// No animation is overridden, so the system's default transition is used.
		activity.startActivity(i);
		
		if(booleanFinish) activity.finish();
		
	}
	
	/**
	 * 展示新的activity
	 * @param activity
	 * @param classs
	 * @param booleanFinish
	 * @param idAnimFrom
	 * @param idAnimOut
	 */
	public static void showActivity(Activity activity,Class<?> classs ,Boolean booleanFinish,int idAnimFrom,int idAnimOut){
		Intent intent = new Intent(activity, classs);
		
		showActivity(activity , booleanFinish , intent ,idAnimFrom , idAnimOut);

	}

	/**
	 * 展示新的activity
	 * @param activity
	 * @param booleanFinish
	 * @param intent
	 * @param idAnimFrom
	 * @param idAnimOut
	 */
	public static void showActivity(Activity activity , Boolean booleanFinish , Intent intent ,int idAnimFrom,int idAnimOut){
		activity.startActivity(intent);
		
		if(booleanFinish) activity.finish();
		
		// The pair is set after both the start and the optional finish, so it applies to that
		// combined transition.
		activity.overridePendingTransition(idAnimFrom, idAnimOut);
	}

	/**
	 * 
	 * @param activity
	 * @param booleanFinish
	 * @param intent
	 */
	public static void showActivityResult(Activity activity,Boolean booleanFinish,Intent intent,int requestCode,int idAnimFrom,int idAnimOut){
		activity.startActivityForResult(intent,requestCode);
		
		if(booleanFinish) activity.finish();
		
		activity.overridePendingTransition(idAnimFrom, idAnimOut);
	}
	
	/**
	 * 
	 * 退出当前界面
	 * 退出动画
	 * 
	 * @param activity
	 * @param residExit
	 */
	public static void activityFinshAnimation(Activity activity, int residEnter, int residExit ){
		activity.finish();
		activity.overridePendingTransition(residEnter, residExit);
	}
	
	/**
	 * 
	 * 去除标题栏，并且去除通知栏
	 * 
	 * @param activity
	 */
	public static void activityTitleRemoveFullscreen(Activity activity){
		// requestWindowFeature has to run before the activity's content view is set, so this call
		// belongs before setContentView in onCreate.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);   
	}
	/**
	 * 
	 * 显示标题栏，显示通知栏
	 * 
	 * @param activity
	 */
	public static void activityTitleShowNoFullscreen(Activity activity){
		    activity.requestWindowFeature(Window.FEATURE_LEFT_ICON);
			// FLAG_FORCE_NOT_FULLSCREEN keeps the status bar visible even when FLAG_FULLSCREEN is
			// also set.
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);   
	}
	
	/**
	 * 显示错误的http请求
	 * 弹出提示
	 * @param context
	 * @param error
	 */
	public static void showErrorHttpRequest(Context context ,String error){
		try {
			JSONObject json = new JSONObject(error);
			// optInt returns 0 when status is missing, so only an explicit -1 shows a toast; for
			// example, {"status":-1,"description":"Timeout"} shows "Timeout". Text that is not
			// JSON is logged, and nothing is shown.
			if(json.optInt("status")==-1){
				showTips(context,json.optString("description"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 去除标题，显示通知栏
	 * 
	 * @param activity
	 */
	public static void activityTitileRemoveNoFullscreen(Activity activity){
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);   
	}
	
	public static class FullScreen {
		public static void removeWindowTitle(Activity activity){
			activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		public static void enable(Activity activity){
			// Unlike removeWindowTitle, adding or clearing FLAG_FULLSCREEN also works after the
			// content is on screen.
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		public static void disabled(Activity activity){
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		public static void ini(Activity activity){
			// Only removes the title; fullscreen still requires a call to enable.
			removeWindowTitle(activity);
		}
		public static void capture(){}
	}
	
	
	//提醒对话框
	public static class dialogMessage{

		public static void show(Context context, String strTitle, String str_message, DialogInterface.OnClickListener onOk, DialogInterface.OnClickListener onCancel ){
	        /**** 初始化对话框 *******/
	        AlertDialog.Builder b = new AlertDialog.Builder(context);
	        b.setTitle(strTitle);
	        b.setMessage(str_message);
	        // The button labels are fixed English text. A button with a null listener still
	        // dismisses the dialog when pressed.
	        b.setPositiveButton("Ok", onOk);
	        b.setNegativeButton("Cancel", onCancel);
	        
	        /*** 显示提醒对话框 ******/
	        b.show();
		}
	}
}
