/*
 * Static helpers for common activity tasks: short or long toasts, starting activities with an
 * optional finish and transition animations, title and fullscreen window flags, and a two-button
 * alert dialog. Each call acts at once on the Context or Activity passed in and keeps no state.
 */
package com.oblalio.library.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * 通用窗口(伪类,主要方便调用工具类的统一化管理)
 *
 */
public class c_window 
{
	/**
	 * When b_long is true the toast uses Toast.LENGTH_LONG, otherwise LENGTH_SHORT; a null Boolean
	 * fails on unboxing.
	 */
	public static void show_tips(Context context ,String str_text ,Boolean b_long)
	{
		Toast.makeText(context, str_text, b_long ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
	
	public static void show_tips(Context context ,String str_text)
	{
		show_tips(context, str_text,false);
	}
	
	/**
	 * 显示一个 activity
	 * @param _this
	 * @param activity_goto
	 * @param b_finish_		: 是否要显示之后自己 destroy 掉
	 */
	public static void show_activity(Activity _this,Class<?> activity_goto ,Boolean b_finish_)
	{
		Intent intent = new Intent( _this, activity_goto);
		_this.startActivity(intent);
		// When true, the calling activity finishes right after the launch, so back navigation does
		// not return to it.
		if(b_finish_)
		{
			_this.finish();
		}
	}
	
	/**
	 * 显示一个 activity
	 * @param _this
	 * @param activity_goto
	 * @param b_finish_		: 是否要显示之后自己 destroy 掉
	 * @param _res_id_out_anim	: 进入的动画
	 * @param _res_id_in_anim	: 退出的动画
	 */
	public static void show_activity(Activity _this,Class<?> activity_goto ,Boolean b_finish_, int _res_id_out_anim, int _res_id_in_anim)
	{
		Intent intent = new Intent( _this, activity_goto);
		// _res_id_out_anim becomes the enter animation and _res_id_in_anim the exit animation of
		// the transition.
		show_activity(_this, b_finish_, intent, _res_id_out_anim, _res_id_in_anim);
	}
	
	/**
	 * 显示一个 activity
	 * @param _this
	 * @param b_finish_		: 是否要显示之后自己 destroy 掉
	 * @param activity_goto	: 要启动的 intent
	 */
	public static void show_activity( Activity _this, Boolean b_finish_, Intent activity_goto, int _res_id_out_anim, int _res_id_in_anim)
	{
		_this.startActivity(activity_goto);
		if(b_finish_)
		{
			_this.finish();
		}
		// Called after startActivity and finish so it applies to the transition they just
		// requested; the first argument animates the incoming activity and the second the outgoing
		// one.
		_this.overridePendingTransition(_res_id_out_anim, _res_id_in_anim);	
	}
	
	
	
	
	
	/**
	 * 以 startActivityForResult 显示一个 activity
	 * @param activity_from
	 * @param b_finish		: 是否要显示之后自己 destroy 掉
	 * @param acitivity_goto	: 要启动的 intent
	 * @param request_code
	 * @param _res_id_out_anim
	 * @param _res_id_in_anim
	 */
	public static void show_activity_result( Activity activity_from, Boolean b_finish, Intent acitivity_goto, int request_code, int _res_id_out_anim, int _res_id_in_anim)
	{
		// The result comes back to the caller's onActivityResult tagged with request_code.
		activity_from.startActivityForResult(acitivity_goto,request_code);
		if(b_finish)
		{
			activity_from.finish();
		}
			
		activity_from.overridePendingTransition(_res_id_out_anim, _res_id_in_anim);	

	}
	
	/**
	 * 关闭自身并播放动画
	 * @param _this
	 * @param _res_id_enter	: 进入的动画
	 * @param _res_id_exit	: 退出的动画
	 */
	public static void activity_finsh_animation(Activity _this ,int _res_id_enter,int _res_id_exit)
	{
		_this.finish();
		// finish comes first so the override applies to this activity closing; _res_id_enter
		// animates the activity shown beneath it and _res_id_exit this one.
		_this.overridePendingTransition(_res_id_enter,_res_id_exit);	
	}
	
	/**标题**/
	public static void activity_title_remove_fullscreen(  Activity _activity )
	{
		// Must run before setContentView; hides the title bar and sets the fullscreen flag.
		_activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window wdw = _activity.getWindow();
		wdw.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				  WindowManager.LayoutParams.FLAG_FULLSCREEN); 
	}

	public static void activity_title_show_no_fullscreen( Activity _activity )
	{
		// Shows a left icon in the title and forces the status bar to stay visible.
		_activity.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		Window wdw = _activity.getWindow();
		wdw.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, 
				  WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);  
		
	}

	public static void activity_titile_remove_no_fullscreen( Activity _activity )
	{
		// Hides the title bar while keeping the status bar.
		_activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window wdw = _activity.getWindow();
		wdw.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, 
				  WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);  
	}
	
	public static class c_full_screen
	{
		public static void remove_window_title( Activity _activity )
		{		
			_activity.requestWindowFeature(Window.FEATURE_NO_TITLE);	//要显示为全屏,必须在setContentView之前执行这句
		}
		
		public static void enable( Activity _activity )
		{
			// Unlike the title feature, this flag can be added here or cleared with disabled at
			// any time after the window exists.
			_activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//1.全屏
		} 
		
		public static void disabled( Activity _activity )
		{
			_activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		}
		
		public static void ini(  Activity _activity )
		{
			// Only removes the title; fullscreen itself still needs enable.
			remove_window_title( _activity );
		}
		
		public static void capture() 
		{
		}
	}
	

	
	/**标题**/
	
	
	public static class c_dialog_message
	{
		public static void show(Context context ,String str_title , String str_message, DialogInterface.OnClickListener o_ok, DialogInterface.OnClickListener o_cancel )
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);        
			builder.setTitle(str_title);        
			builder.setMessage(str_message ); 	
			// The button labels are fixed English text; a null listener makes its button just
			// close the dialog.
			builder.setPositiveButton("Ok", o_ok );        
			builder.setNegativeButton("Cancel", o_cancel);        
			builder.show();
		}
	}
	

	
}
