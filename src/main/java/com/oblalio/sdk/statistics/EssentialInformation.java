package com.oblalio.sdk.statistics;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.oblalio.sdk.bean.BeanSimpleUser;
import com.oblalio.sdk.helper.ApkHelper;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.http.HttpClientEx;
import com.oblalio.sdk.helper.http.HttpWrapper;
import com.oblalio.sdk.interfaces.IHttpClientPost;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Snapshot of user, device and app fields, taken once in the constructor and sent to the server
 * (206) on the constructing thread, which must not be the main one. Every String field
 * starts as "" and net_type starts as 0, so a field that is not set is written as an empty value
 * rather than failing.
 */
public class EssentialInformation {
	private String source = "";//平台
	private String UID = "";//SDK用户ID
	private String regdit_time = "";//SDK注册时间
	private String five_mao = "";//是否五毛玩家
	private String DID = "";//设备ID
	private String equipment_id = "";//登录设备标识
	private String source_cp = "";//来源CP名称
	private String source_game = "";//接入SDK的游戏名称
	private String source_channel = "";//接入SDK的游戏包名
	private String game_UID = "";//玩家用户ID
	private String game_level = "";//玩家等级
	private String game_sex = "";
	private String game_version = "";//游戏版本
	private String os = "";//操作系统名称
	private String os_type = "";//操作系统类型
	private String os_version = "";//操作系统版本
	private String sdk_version = "";//SDK版本
	private String ip = "";//设备IP
	private String gateway = "";//网关
	private int net_type = 0;//网络类型
	private String carrier = "";//运营商
	private String province = "";//手机号码归属地省
	private String mobile_phone_numbers = "";//手机号码
	private BeanSimpleUser mBeanSimpleUser;
	
	public EssentialInformation(Context mContext) 
	{
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		source = "wemesdk";
		
		mBeanSimpleUser = UserHelper.getUser(mContext);
		// With no stored user, the CP, game, gender, five_mao, UID, nickname and regdit_time
		// fields keep their "" defaults.
		if (mBeanSimpleUser != null) 
		{
			this.source_cp = 	mBeanSimpleUser.getCpName();
			this.source_game = 	mBeanSimpleUser.getGameName();
			this.game_sex = 	mBeanSimpleUser.getGender();//性别
			this.five_mao = 	mBeanSimpleUser.getFiveMao();
			this.UID = 			mBeanSimpleUser.getUserId();
			this.game_UID = 	mBeanSimpleUser.getNickname();
			// Appending "" turns the getter's result into text for this String field.
			this.regdit_time =	mBeanSimpleUser.getRegditTime() + "";
		}
		 this.DID = tm.getDeviceId();//设备ID
		 this.equipment_id = Build.MODEL;//登录设备标识
		 this.os_version = Build.VERSION.RELEASE;//操作系统版本
		 this.os = "android";//操作系统名称
		 this.os_type = ApkHelper.getDeiveType(mContext);//操作系统类型
		 this.sdk_version = "1.1.1";//SDK版本
		 
		 String[] temp = PhoneHelper.getIPAddress(mContext);
		 // Only a two-element result is used, read as [ip, gateway]. Any other length leaves both
		 // fields "".
		 if (temp.length == 2) 
		 {
			this.ip = temp[0];//设备IP
			this.gateway = temp[1];//网关
		}
		 
		 this.game_version = PhoneHelper.getPackageVersionName(mContext);//游戏版本
		 
		 this.game_level = UserHelper.getExpandInfoFrist(mContext);
		 
		 this.source_channel = "com.jzwl.xproject";
		 sendLog(getStrMessage());
	}

	/**
	 * Key order here is fixed and differs from the field declaration order. Every value, including
	 * the int net_type, is written quoted, e.g. "net_type":"0".
	 */
	private String getStrMessage()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("{\"source\":");//平台
		sb.append("\""+source+"\",");
		sb.append("\"UID\":");//SDK用户ID
		sb.append("\""+UID+"\",");
		sb.append("\"regdit_time\":");//SDK注册时间
		sb.append("\""+regdit_time+"\",");
		sb.append("\"five_mao\":");//是否五毛玩家
		sb.append("\""+five_mao+"\",");
		sb.append("\"DID\":");//设备ID
		sb.append("\""+DID+"\",");
		sb.append("\"equipment_id\":");//登录设备标识
		sb.append("\""+equipment_id+"\",");
		sb.append("\"source_cp\":");//来源CP名称
		sb.append("\""+source_cp+"\",");
		sb.append("\"source_channel\":");//接入SDK的游戏包名
		sb.append("\""+source_channel+"\",");
		sb.append("\"game_UID\":");//玩家用户ID
		sb.append(JSONObject.quote(game_UID)+",");
		sb.append("\"game_level\":");//玩家等级
		sb.append("\""+game_level+"\",");
		sb.append("\"game_sex\":");
		sb.append("\""+game_sex+"\",");
		sb.append("\"game_version\":");//游戏版本
		sb.append("\""+game_version+"\",");
		sb.append("\"source_game\":");//接入SDK的游戏名称
		sb.append(JSONObject.quote(source_game)+",");
		sb.append("\"os\":");//操作系统名称
		sb.append("\""+os+"\",");
		sb.append("\"os_type\":");//操作系统类型
		sb.append("\""+os_type+"\",");
		sb.append("\"os_version\":");//操作系统版本
		sb.append("\""+os_version+"\",");
		sb.append("\"sdk_version\":");//SDK版本
		sb.append("\""+sdk_version+"\",");
		sb.append("\"ip\":");//设备IP
		sb.append("\""+ip+"\",");
		sb.append("\"gateway\":");//网关
		sb.append("\""+gateway+"\",");
		sb.append("\"net_type\":");//网络类型
		sb.append("\""+net_type+"\",");
		sb.append("\"carrier\":");//运营商
		sb.append("\""+carrier+"\",");
		sb.append("\"province\":");//手机号码归属地省
		sb.append("\""+province+"\",");
		sb.append("\"mobile_phone_numbers\":");//手机号码
		// The last pair has no trailing comma, so the closing brace follows directly. A field
		// added after it must move the comma.
		sb.append("\""+mobile_phone_numbers+"\"");
		sb.append("}");
		return sb.toString();
	}
	/**
	 * Posts the JSON text under the form key "log" to getWhUrl(206). Both callbacks are empty, so
	 * neither success nor error has any effect here.
	 */
	private void sendLog(String log)
	{
		HashMap<String, Object> o_map = new HashMap<String, Object>();
		o_map.put("log", log);
		HttpClientEx.hcSynchPost(HttpWrapper.getWhUrl(206), 
				o_map, 
				new IHttpClientPost() 
				{
					@Override
					public void hcpoOk(String strOk) {
					}
					
					@Override
					public void hcpoError(String errorStr) {
					}
				});
	}
}
