/*
 * Loads the native library and bridges native code to the app. The native ini call handles setup,
 * and receive_network_data rebroadcasts incoming data as an Intent. The Context must be stored
 * through setM_app_context before any data arrives, because the broadcast is built and sent with
 * it.
 */
package com.oblalio.sdk.jni;

import android.content.Context;
import android.content.Intent;

import com.oblalio.sdk.comm.AppDefine;
import com.oblalio.sdk.utils.LLog;

public class main {

	private static Context m_app_context;
	public static Context getM_app_content(){
		return m_app_context;
	}
	public static void setM_app_context(Context m_app_context) {
		main.m_app_context = m_app_context;
	}
	
	/**
	 * The system property acts as a process-wide flag, so if this class is loaded again by another
	 * class loader, loadLibrary is skipped the second time.
	 */
	static
	{
		String strLoadCheck = System.getProperty( "wemesdk", "false" );
		Boolean isLoad = Boolean.valueOf( strLoadCheck );
		if ( !isLoad )
		{
			System.setProperty( "wemesdk", "true" );
			System.loadLibrary( "wemesdk" );
		}
	}
	
	public static native String ini( String packageName, String game, String resolution );
	
	/**
	 * Receives network data from native code via JNI and broadcasts it to the app.
	 */
	public static String receive_network_data( String str_data )
	{
		LLog.d( "jni_receive_network_data", str_data );
		// The action name is built by AppDefine.addPrefix from the stored context. If
		// setM_app_context was never called, the sendBroadcast call below fails because the
		// context is null.
		Intent intent = new Intent( AppDefine.addPrefix( main.getM_app_content(), "define_app_broadcast_jni_network_data_incoming" ) );
		intent.putExtra( "key_receive_network_data", str_data );
		main.getM_app_content().sendBroadcast( intent );
		return str_data;
	}
}
