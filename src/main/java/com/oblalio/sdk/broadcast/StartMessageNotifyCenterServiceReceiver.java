/*
 * Starts the message-center services after boot, on screen unlock and on ACTION_PACKAGE_RESTARTED,
 * all three through one helper, provided a user is logged in.
 */
package com.oblalio.sdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.DisableHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.service.Weme_MessageGetPostService;
import com.oblalio.sdk.service.Weme_PullNotifyCenterService;
import com.oblalio.sdk.utils.LLog;

/**
 * <p>启动消息中心相关的各个服务</p>
 */
public class StartMessageNotifyCenterServiceReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    LLog.w("onReceive", intent.getAction());
    if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
    	// 开机 启动服务
    	startService(context);
    } else if(Intent.ACTION_USER_PRESENT.equals(intent.getAction())){
    	// 解锁也需要启动服务
    	startService(context);
    }else if (Intent.ACTION_PACKAGE_RESTARTED.equals(intent.getAction())) {
    	// 应用程序重新启动
    	startService(context);
    }
  }
  
  private void startService(Context context){
	  
	  // 如果当前没有任何用户登录就不需要启动服务
	    String current_user_id = UserHelper.getUserid(context);
	    // A null user id or "0" means no one is logged in, so neither service is started.
	    if (CharHelper.isNull(current_user_id) || "0".equals(current_user_id)) {
	      return;
	    }
	    
	    // 1、启动观察消息通知的服务
	    context.startService(new Intent(context, Weme_PullNotifyCenterService.class));
	    
	    // 2、如果没有被禁用的话，就启动群消息服务
	    if(!DisableHelper.isDisabled(context,"DISABLE_GROUP")){
	    	// The pull-notify service starts whenever a user is logged in; the group message
	    	// service additionally requires "DISABLE_GROUP" not to be disabled.
	    	context.startService(new Intent(context, Weme_MessageGetPostService.class));
	    }
  }

}
