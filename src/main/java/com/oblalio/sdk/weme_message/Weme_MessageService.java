package com.oblalio.sdk.weme_message;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.oblalio.sdk.InitialWemeSdk;
import com.oblalio.sdk.bean.SessionBean;
import com.oblalio.sdk.bean.SessionMessageBean;
import com.oblalio.sdk.bean.UserOperationBean;
import com.oblalio.sdk.broadcast.OutsideNewMessageReceiver;
import com.oblalio.sdk.comm.AppDefine;
import com.oblalio.sdk.db.dao.SessionDao;
import com.oblalio.sdk.db.dao.UserOperationDao;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.DisableHelper;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.ThreadHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.http.HttpClientEx;
import com.oblalio.sdk.helper.http.HttpWrapper;
import com.oblalio.sdk.interfaces.IHttpClientPost;
import com.oblalio.sdk.task.TaskManager;
import com.oblalio.sdk.utils.LLog;
import com.oblalio.sdk.utils.PreferencesUtils;

import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Weme_MessageService extends Service {

    private static final String TAG = Weme_MessageService.class.getSimpleName();
    private static Weme_MessageService mWeme_MessageService = null;
    private Weme_WakeUpHeartBeat mWeme_WakeUpHeartBeat;
    private UpdateUnreadCount mUpdateUnreadCount;
    private SessionSocket mWeme_MessageSocket;
    private OutsideNewMessageReceiver outSideNotification;
    public static boolean isReceiverNewMessage = false;
    private Timer timer = new Timer();
    private String hostName = "";
    private int port = -1;

    private static final String MESSAGE_SPILT = "_*_*_";

    public static final int TYPE_WEKA_UP = 0;


    @Override
    public void onCreate() {
        super.onCreate();
        InitialWemeSdk.getinstance(getApplicationContext());
        LLog.i(TAG,"SERVICE ONCREATE");
        mWeme_MessageService = this;
        initService();
        registerBroadcast();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = PreferencesUtils.getBooleanValue(this, "socket_reconnectable", true) ? START_STICKY : START_NOT_STICKY;
        if (intent != null) {
            int type = intent.getIntExtra("type",-1);
            switch (type) {
                case TYPE_WEKA_UP:
                    if(mWeme_MessageSocket!=null){
                        mWeme_MessageSocket.wakeUp();
                    }
                    break;
                default:
                    break;
            }
        }
        return result;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterBroadcast();
        if(mWeme_MessageSocket!=null){
            mWeme_MessageSocket.destory();
            mWeme_MessageSocket = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        if ((!DisableHelper.isDisabled(this, "DISABLE_CHAT"))
                && PreferencesUtils.getBooleanValue(this, "socket_reconnectable", true)) {
            Intent intent = new Intent(this, Weme_MessageService.class);
            startService(intent);
        }
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (!CharHelper.isNull(hostName) && port != -1) {
                        if(mWeme_MessageSocket==null){
                            mWeme_MessageSocket = new SessionSocket(hostName, port, callback, MESSAGE_SPILT, UserHelper.getUserid(mWeme_MessageService));
                        }
                        mWeme_MessageSocket.start();
                    }
                    break;
            }
        }
    };

    private ISessionSocketCallback callback = new ISessionSocketCallback() {
        private int number = 1;
        @Override
        public void onReciverMessage(final String mMessage) {
            LLog.d(TAG, "callback -->onReciverMessage:" + mMessage);
            TaskManager.getInstance().getworkThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    ReciverMessageHelper.getInstance().parseMessage(mWeme_MessageService, mMessage);
                }
            });
        }

        @Override
        public void onDisconnection(Socket socket) {
            if(PreferencesUtils.getBooleanValue(Weme_MessageService.this,"socket_reconnectable",true)){
                LLog.d(TAG, "callback -->onDisconnection:" + socket+", num:"+number);
                if(number== 5){
                    ThreadHelper.sleepEx(5000);
                    stopSelf();
                }else{
                    int seconds = (int)(Math.random()*(number*3))+1;
                    LLog.d("callback","s:"+seconds);
                    ThreadHelper.sleepEx(seconds*1000);
                    if(mHandler!=null){
                        mHandler.sendEmptyMessage(0);
                    }
                    number++;
                }
            }
        }

        @Override
        public void onConnection(Socket socket) {
            LLog.d(TAG, "callback -->onConnection:" + socket);
            number = 0;
        }
    };

    private void initService() {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (CharHelper.isNull(hostName) || port == -1) {
                    String strUrl = HttpWrapper.getWhUrl(1200);
                    String strOK = HttpClientEx.hcGet(strUrl);
                    LLog.d(TAG, "request hostName:" + strOK);
                    try {
                        JSONObject json = new JSONObject(strOK);
                        if (json != null) {
                            json = json.getJSONObject("content");
                            hostName = json.optString("host");
                            port = json.optInt("port",-1);
                            LLog.w("init", hostName+":"+port);
                            mHandler.sendEmptyMessage(0);
                            cancel();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 0, 5*1000);

        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                sendUserOperation();
            }
        }, 0, 60*1000*5);
    }

    private void sendUserOperation() {
        LLog.d(TAG,"sendUserOperation");
        Intent mIntent = new Intent();
        mIntent.setAction(AppDefine.addPrefix(getApplication(), "define_app_broadcast_upload_user_operation"));
        sendBroadcast(mIntent);
    }

    private void registerBroadcast() {
        mWeme_WakeUpHeartBeat = new Weme_WakeUpHeartBeat();
        IntentFilter f = new IntentFilter();
        f.addAction(AppDefine.addPrefix(getApplicationContext(), "com.oblalio.sdk.define_app_broadcast_wakeup_cpu"));
        registerAppReceiver(this, mWeme_WakeUpHeartBeat, f);
        mUpdateUnreadCount = new UpdateUnreadCount();
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(AppDefine.addPrefix(getApplicationContext(), "define_app_broadcast_update_unread_count"));
        mIntentFilter.addAction(AppDefine.addPrefix(getApplication(), "define_app_broadcast_get_session_list_by_session_id"));
        mIntentFilter.addAction(AppDefine.addPrefix(getApplication(), "define_app_broadcast_upload_crash_info"));
        mIntentFilter.addAction(AppDefine.addPrefix(getApplication(), "define_app_broadcast_upload_user_operation"));
        registerAppReceiver(this, mUpdateUnreadCount, mIntentFilter);
        outSideNotification = new OutsideNewMessageReceiver();
        IntentFilter ft = new IntentFilter();
        ft.addAction(AppDefine.addPrefix(getApplicationContext(), "define_broadcast_new_session_message"));
        ft.addAction(AppDefine.addPrefix(getApplicationContext(), "define_new_message_notification"));
        registerAppReceiver(this, outSideNotification, ft);
    }

    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    private void unRegisterBroadcast() {
        if (mWeme_WakeUpHeartBeat != null) {
            unregisterReceiver(mWeme_WakeUpHeartBeat);
            mWeme_WakeUpHeartBeat = null;
        }
        if (mUpdateUnreadCount != null) {
            unregisterReceiver(mUpdateUnreadCount);
            mUpdateUnreadCount = null;
        }
        if (outSideNotification != null) {
            unregisterReceiver(outSideNotification);
            outSideNotification = null;
        }
    }

    class UpdateUnreadCount extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            final String session_id = intent.getStringExtra("session_chat_id");
            if (intent.getAction().equals(
                    AppDefine.addPrefix(getApplicationContext(), "define_app_broadcast_update_unread_count"))) {
                TaskManager.getInstance().getworkThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        updateSessionUnreadCount(context,session_id);
                    }
                });
            } else if (intent.getAction().equals(
                    AppDefine.addPrefix(getApplication(), "define_app_broadcast_get_session_list_by_session_id"))) {
                final SessionMessageBean mSessionMessageBean = (SessionMessageBean) intent.getSerializableExtra("key_chat_window_new_message");
                TaskManager.getInstance().getworkThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        getSessionById(context, session_id,mSessionMessageBean);
                    }
                });
            } else if(intent.getAction().equals(
                    AppDefine.addPrefix(getApplication(), "define_app_broadcast_upload_user_operation"))){
                TaskManager.getInstance().getworkThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        uploadUserOperation(context);
                    }
                });
            }
        }

        private void getSessionById(final Context mContext, String session_id, final SessionMessageBean mSessionMessageBean) {
                HashMap<String, Object> o_map = new HashMap<String, Object>();
                o_map.put("userid", UserHelper.getUserid(mContext));
                o_map.put("session_id", session_id);
                o_map.put("need_members", false);
                HttpClientEx.hcSynchPost(HttpWrapper.getWhUrl(1207), o_map,
                        new IHttpClientPost() {
                            @Override
                            public void hcpoOk(String strOk) {
                                if (!isReceiverNewMessage) {
                                    isReceiverNewMessage = true;
                                }
                                SessionBean mSessionBean = new SessionBean(strOk, true);
                                SessionDao.saveSesion2DBEX(mContext, mSessionBean);
                                Intent nIntent = new Intent();
                                nIntent.setAction(AppDefine.addPrefix(getApplicationContext(), "define_broadcast_session_fragment_update_last_message"));
                                mContext.sendBroadcast(nIntent);
                                Intent mIntent = new Intent();
                                mIntent.putExtra("key_chat_window_new_message", mSessionMessageBean);
                                mIntent.setAction(AppDefine.addPrefix(getApplicationContext(), "define_broadcast_new_session_message"));
                                mContext.sendOrderedBroadcast(mIntent, null);
                            }

                            @Override
                            public void hcpoError(String errorStr) {
                            }});
        }

        private void updateSessionUnreadCount(Context mContext, String session_id) {
            String user_id = UserHelper.getUserid(mContext);
            HashMap<String, Object> o_map = new HashMap<>();
            o_map.put("group_id", session_id);
            o_map.put("userid", user_id);
            HttpClientEx.hcSynchPost(HttpWrapper.getWhUrl(1215), o_map, new IHttpClientPost() {
                @Override
                public void hcpoOk(String strOk) {

                }

                @Override
                public void hcpoError(String errorStr) {

                }
            });
        }

        private void uploadUserOperation(final Context mContext) {
            if(PhoneHelper.isNetworkOk(mContext)){
               String user_id = UserHelper.getUserid(mContext);
                List<UserOperationBean> mUserOperation = UserOperationDao.getUserOperations(mContext);
                if(mUserOperation!=null&&mUserOperation.size()>0){
                    String user_opertion = getUserOperationJson(mUserOperation);
                    Log.v("user_operation",user_opertion);
                    HashMap<String, Object> o_map = new HashMap<String, Object>();
                    o_map.put("user_operation", user_opertion);
                    o_map.put("userid", user_id);
                    HttpClientEx.hcSynchPost(HttpWrapper.getWhUrl(208), o_map, new IHttpClientPost() {
                        @Override
                        public void hcpoOk(String strOk) {
                            UserOperationDao.deleteUserOperations(mContext);
                            LLog.v("strOk","strOk"+strOk);
                        }

                        @Override
                        public void hcpoError(String errorStr) {
                            LLog.v("errorStr","errorStr"+errorStr);
                        }
                    });
                }
            }
        }

        private String getUserOperationJson(List<UserOperationBean> mUserOperation) {
            StringBuffer sb = new StringBuffer();
            sb.append("[");
            for(UserOperationBean bean : mUserOperation){
                sb.append("{");
                sb.append("\"code\":");
                sb.append("\""+bean.getCode()+"\",");
                sb.append("\"count\":");
                sb.append(bean.getCount());
                sb.append("},");
            }
            if(sb.length()>1){
                sb.deleteCharAt(sb.length()-1);
            }
            sb.append("]");
            return sb.toString();
        }
    }

}
