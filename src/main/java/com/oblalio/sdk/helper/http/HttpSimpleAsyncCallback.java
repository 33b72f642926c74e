/*
 * Base IAsyncCallback that can show a spinner dialog. The dialog is shown in the constructor,
 * after hiding the soft keyboard when the context is an Activity, and stays until onSuccess or
 * onFailure dismisses it. Two static helpers send a BeanHttpError with a fixed id and description
 * straight to a callback's onFailure: -1 for a request error and -2 for a parameter error.
 */
package com.oblalio.sdk.helper.http;

import android.app.Activity;
import android.content.Context;

import com.oblalio.sdk.bean.BeanHttpError;
import com.oblalio.sdk.dialog.c_my_dialog;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.interfaces.IAsyncCallback;

public class HttpSimpleAsyncCallback implements IAsyncCallback {
	private boolean isShowDialog;
	private c_my_dialog dialog;
	
	public HttpSimpleAsyncCallback(Context context,boolean isShowDialog) {
		this.isShowDialog=isShowDialog;
		if(isShowDialog){
			dialog = c_my_dialog.getWeakSpinnerDialog(context);
			if(context instanceof Activity){
				PhoneHelper.inputMethodHide((Activity)context);
			}
			dialog.show();
		}
	}
	
	@Override
	public void onSuccess(Object... objects) {
		// A subclass that overrides onSuccess or onFailure must call super, or the dialog stays on
		// screen.
		if(isShowDialog && dialog != null)dialog.dismiss();
	}

	@Override
	public void onFailure(Object... objects) {
		if(isShowDialog && dialog != null)dialog.dismiss();
	}
	
	/**网络请求错误，模拟回调*/
	public static void callbackRequestHttpError(IAsyncCallback callback){
		if(callback!=null){
			BeanHttpError error = new BeanHttpError();
			error.id = -1;
			error.description ="request http error!";
			callback.onFailure(error);
		}
	}
	
	/**请求参数错误，模拟回调*/
	public static void callbackRequestParamError(IAsyncCallback callback){
		if(callback!=null){
			BeanHttpError error =new BeanHttpError();
			error.id = -2;
			error.description ="request param error!";
			callback.onFailure(error);
		}
	}
}
