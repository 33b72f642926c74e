/*
 * Wraps one static ProgressDialog behind a lazily created singleton. show() reuses a hidden dialog
 * when it belongs to the same context, and otherwise builds a new styled one. dismiss() closes a
 * visible dialog and drops the reference, so the next show() creates it again.
 */
package com.oblalio.sdk.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import com.oblalio.sdk.R;
import com.oblalio.sdk.utils.LLog;

public class Weme_ProgressDialog{

	private static Weme_ProgressDialog instance = null;
	private Weme_ProgressDialog(){};


	public static Weme_ProgressDialog getProgressDialog(){
		if(instance == null){
			instance = new Weme_ProgressDialog();	
		}
		return instance;

	}




	public static ProgressDialog progressDialog;

	/**
	 * Any dialog still showing is closed before being replaced. When the flag is true, the dialog
	 * can be cancelled with back but not by touching outside. The content layout is set after
	 * show(), so it replaces the default progress layout, and -1 keeps the default.
	 */
	private void iniProgressDialog(Context ctx,int resid_layout,boolean b_cancel_ontouch_outside){
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		progressDialog = null;
		progressDialog = new ProgressDialog(ctx,R.style.weme_loading_dialog);
		if(b_cancel_ontouch_outside){
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.show();

		if(resid_layout!=-1){
			progressDialog.setContentView(resid_layout);
		}
	}

	public void show(Context ctx,int resid_layout,boolean b_cancel_ontouch_outside){
		LLog.i("xxx", "shows");
		if(progressDialog != null && !progressDialog.isShowing()){
			if(progressDialog.getContext() != null){
				// reuse the hidden dialog only when it belongs to the same context
				if(progressDialog.getContext() == ctx){
					progressDialog.show();
				}else{
					iniProgressDialog(ctx,resid_layout,b_cancel_ontouch_outside);
				}
			}
		}else{
			LLog.d("xxx", "show iniProgressDialog");
			iniProgressDialog(ctx,resid_layout,b_cancel_ontouch_outside);
		}
	}


	/**
	 * Only a dialog that is showing is dismissed and cleared. A hidden one stays referenced and
	 * can be reused by show().
	 */
	public void dismiss(){
		if(instance != null){
			if(progressDialog != null){
				if(progressDialog.isShowing()){
					LLog.i("xxx",instance+", "+progressDialog+"," +progressDialog.isShowing());
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		}
	}


}
