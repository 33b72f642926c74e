/*
 * Catches uncaught throwables for the whole process, stores their text and later sends it to a
 * server. init keeps the earlier default handler and installs the singleton. uncaughtException
 * turns a throwable into text and passes it to dumpExceptionToPreference, which loads the device
 * fields when needed, appends the text to "crashs" and starts a log file write; the earlier
 * handler is called after that. convertErrorMessage wraps a stored "crashs" string and the device
 * fields into JSON, which uploadExceptionToServer posts from a worker thread.
 */
package com.oblalio.sdk.crash;

import android.content.Context;
import android.os.Build;

import com.oblalio.sdk.bean.BeanSimpleUser;
import com.oblalio.sdk.helper.ApkHelper;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.FileHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.http.HttpClientEx;
import com.oblalio.sdk.helper.http.HttpWrapper;
import com.oblalio.sdk.interfaces.IHttpClientPost;
import com.oblalio.sdk.task.TaskManager;
import com.oblalio.sdk.utils.LLog;
import com.oblalio.sdk.utils.PreferencesUtils;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Process-wide handler. It writes each uncaught throwable to a timestamped .log file and adds it to
 * the "crashs" preference that NetworkStatusNotifyReceiver uploads, then passes it on to the
 * handler that was installed before init.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Null when no handler was installed before init; uncaughtException then returns after
	 * printing the trace.
	 */
	private Thread.UncaughtExceptionHandler mDefaultCrashHandler;    //默认的uncaught异常处理handler

	private Context mContext;

	private BeanSimpleUser mBeanSimpleUser;

	/**
	 * These stay empty strings until initData runs on the first dump, and convertErrorMessage
	 * reads them as they are.
	 */
	private String equipment_id = "";//手机型号
	private String source_cp = "";
	private String os = "";
	private String os_type = "";
	private String os_version = "";
	private String sdk_version = "";

	private static final SimpleDateFormat LOG_NAME_FORMAT = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());

	private static CrashHandler sInstance = new CrashHandler();

	private CrashHandler(){
	}

	public static CrashHandler getInstance(){
		return sInstance;
	}

	/**
	 * A crash string still in the preference from an earlier run gets a fresh log file here;
	 * is_init keeps it from being appended to the preference a second time.
	 */
	public void init(Context context){
		mDefaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		mContext = context.getApplicationContext();

		String old_crash = PreferencesUtils.getStringValue(mContext,"crashs","");
		if(!CharHelper.isEmpty(old_crash)){
			//有上次的崩溃
			dumpExceptionToPreference(old_crash,true);
		}
	}

	/**
	 * source_cp stays empty while no user is found, so each later dump calls this again.
	 */
	private void initData(){
		equipment_id = Build.MODEL;
		os_version = Build.VERSION.RELEASE;
		os = "android";
		os_type = ApkHelper.getDeiveType(mContext);
		sdk_version = "1.1.1";
		mBeanSimpleUser = UserHelper.getUser(mContext);
		if(mBeanSimpleUser != null){
			source_cp = mBeanSimpleUser.getCpId();
		}
	}


	/**
	 * Every frame line ends with \r\n, which convertErrorMessage relies on to split crashes apart;
	 * a cause adds the label "Caused by : " and then only its frames. The text is stored before
	 * control passes to the earlier handler, since the Android default handler normally ends the
	 * process.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		//获取异常信息
		StringBuffer current = new StringBuffer(ex.toString()) ;
		current.append("\r\n");

		StackTraceElement[] stackTraceElements = ex.getStackTrace();
		for(StackTraceElement s : stackTraceElements){
			current.append(s.toString());
			current.append("\r\n");
		}

		Throwable throwable = ex.getCause();
		if(throwable != null){
			current.append("Caused by : ");
			stackTraceElements = throwable.getStackTrace();
			for(StackTraceElement s : stackTraceElements){
				current.append(s.toString());
				current.append("\r\n");
			}
		}

		//保存异常信息到日志文件
		dumpExceptionToPreference(current.toString());
		ex.printStackTrace();
		if(mDefaultCrashHandler != null){
			mDefaultCrashHandler.uncaughtException(thread, ex); // 杀死该应用进程
		}
	}

	private void dumpExceptionToPreference(String current){
		dumpExceptionToPreference(current,false);
	}

	/**
	 * Empty text writes nothing. is_init true skips the preference because the text is already
	 * there.
	 */
	private void dumpExceptionToPreference(String current , boolean is_init){

		if(CharHelper.isEmpty(source_cp))
			initData();

		if(!CharHelper.isEmpty(current)){
			// A new crash joins the earlier ones not uploaded yet; one read back at init is there.
			if(!is_init){
				String crashs = PreferencesUtils.getStringValue(mContext, "crashs", "");
				// Example: stored "A\r\n" and a new "B\r\n" give "A\r\n,B\r\n".
				PreferencesUtils.setString(mContext, "crashs", CharHelper.isEmpty(crashs) ? current : crashs + "," + current);
			}
			saveLogFile(current);
		}
	}

	/**
	 * Returns before the file exists, since the write runs on the worker pool. The bytes use the
	 * platform default charset, and write errors are only printed.
	 */
	private void saveLogFile(final String current){
		TaskManager.getInstance().getworkThreadPool().execute(new Runnable(){
			@Override
			public void run(){
				String name = LOG_NAME_FORMAT.format(Calendar.getInstance().getTime());
				String path = FileHelper.getAppDirForLog() + name + ".log";
				File myfile = new File(path);
				FileOutputStream os = null;
				try{
					os = new FileOutputStream(myfile);
					os.write(current.getBytes());
					os.flush();
				}catch(FileNotFoundException e){
					e.printStackTrace();
				}catch(IOException e){
					e.printStackTrace();
				}finally{
					IoUtils.closeSilently(os);
				}
			}
		});
	}

	public String  convertErrorMessage(String crashlog) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("{\"equipment_id\":");
		buffer.append("\"" + equipment_id + "\",");
		buffer.append("\"source_cp\":");
		buffer.append("\"" + source_cp + "\",");
		buffer.append("\"os\":");
		buffer.append("\"" + os + "\",");
		buffer.append("\"os_type\":");
		buffer.append("\"" + os_type + "\",");
		buffer.append("\"os_version\":");
		buffer.append("\"" + os_version + "\",");
		buffer.append("\"sdk_version\":");
		buffer.append("\"" + sdk_version + "\",");

		buffer.append("\"crash\":[");

		// Each crash kept by dumpExceptionToPreference ends with "\r\n", and the next one follows
		// after a comma, so only such a comma splits; commas inside a crash text stay.
		String[] logarry = crashlog.split("(?<=\r\n),");

		// Example: "A\r\n,B\r\n" yields the entries "A\r\n" and "B\r\n", each escaped by
		// JSONObject.quote.
		for(String log : logarry) {
			buffer.append(JSONObject.quote(log));
			buffer.append(",");
		}
		// Drops the comma after the last entry. An empty crashlog still splits into one empty
		// entry, so there is always a comma to drop.
		buffer.deleteCharAt(buffer.length()-1);
		buffer.append("]}");
		return buffer.toString();
	}


	/**
	 * 上传崩溃日志至服务器
	 *
	 * @param error_json
	 * @param mContext
	 */
	public void uploadExceptionToServer(final Context mContext,final String error_json) {

		// The post runs synchronously on a worker thread. Its reply is only logged, and the
		// "crashs" preference is left as it is.
		TaskManager.getInstance().getworkThreadPool().execute(new Runnable(){
			@Override
			public void run(){
				String user_id = UserHelper.getUserid(mContext);
				HashMap<String, Object> o_map = new HashMap<>();
				o_map.put("crashs", error_json);
				o_map.put("userid", user_id);
				HttpClientEx.hcSynchPost(HttpWrapper.getWhUrl(207), o_map, new IHttpClientPost() {
					@Override
					public void hcpoOk(String strOk) {
						LLog.v("strOk", "strOk" + strOk);
					}

					@Override
					public void hcpoError(String errorStr) {
						LLog.v("errorStr", "errorStr:"+errorStr);
					}
				});
			}
		});


	}



}
