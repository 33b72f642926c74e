/*
 * Keeps a process-wide stack of activities so the code can act on the topmost one or finish them
 * all. Activities are pushed with add and dropped with remove. restartSDK stops the message
 * service and logs in again, and on success it finishes every stacked activity and reopens the
 * home screen. kicked starts a notification service from the top activity, and release empties the
 * stack.
 */
package com.oblalio.sdk.helper;

import android.app.Activity;
import android.content.Intent;

import com.oblalio.sdk.external.Weme_Interface;
import com.oblalio.sdk.home.HomeNewActivity;
import com.oblalio.sdk.service.Weme_PullNotifyCenterService;
import com.oblalio.sdk.utils.PreferencesUtils;
import com.oblalio.sdk.weme_message.Weme_MessageService;

import java.util.Stack;

public class ActivityStackHelper {
	
	private static ActivityStackHelper instance;
	private Stack<Activity> activities;
	
	private ActivityStackHelper(){
		activities = new Stack<Activity>();
	}
	
	public static ActivityStackHelper getInstance(){
		if(instance == null){
			instance = new ActivityStackHelper();
		}
		return instance;
	}
	
	public void add(Activity act){
		activities.push(act);
	}
	
	/**
	 * Removes act wherever it sits in the stack.
	 */
	public void remove(Activity act){
		activities.remove(act);
	}
	
	public void restartSDK(){
		if( !activities.empty() ){
			final Activity top = activities.peek();
			Intent i = new Intent(top, Weme_MessageService.class);
			// Writes socket_reconnectable as false before the message service is stopped.
			PreferencesUtils.setBoolean(top, "socket_reconnectable", false);
			top.stopService(i);
			
			Weme_Interface.loginSDK(top, new Weme_Interface.Weme_LoginCallback() {
				@Override
				public void onSucceed() {
					// Pops top itself first, so the loop finishes only the activities below it;
					// top finishes last, after the home activity has been started from it.
					activities.pop();
					while ( !activities.empty() ){
						Activity a = activities.pop();
						a.finish();
					}
					
					WindowHelper.showActivity(top, HomeNewActivity.class, false);
					top.finish();
				}
				
				@Override
				public void onFailed() {
					// A failed login finishes only the top activity and leaves the stack
					// untouched, so the finished activity stays in it.
					top.finish();
				}
			});
		}
	}
	
	public void kicked(){
		if( !activities.empty() ){
			Activity act = activities.peek();
			Intent i = new Intent(act,Weme_PullNotifyCenterService.class);
			i.putExtra("flag", 2);
			act.startService(i);
		}
	}
	
	/**
	 * With isFinish false the stack is only emptied; with true, each activity not already
	 * finishing is finished.
	 */
	public void release( boolean isFinish ){
		while ( !activities.empty() ){
			Activity a = activities.pop();
			if ( isFinish && !a.isFinishing()){
				a.finish();
			}
		}
	}

}
