package com.oblalio.sdk.weme_message;

import com.oblalio.sdk.utils.LLog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SessionSocket {

    private final static String tag = "SessionSocket";
    private ISessionSocketCallback callback;
    private Socket mSocket;
    private String host;
    private int port;
    private ReadThread readThread;
    private Timer timer;
    private TimerTask keepAliveTask;
    private long SOCKET_TIME_OUT = 5 * 1000;
    private long timeOut = SOCKET_TIME_OUT;
    private long keepAliveTime = 8 * 1000 *10;
    private Lock lock = new ReentrantLock();
    private Thread connectThread;
    private String spilt;
    private String userId;
    private volatile boolean isConnection;
    private static final long HEART_BEAT_RATE = 80* 1000; //80 seconds
    private volatile boolean isKeepAlive = true;

    private interface IKeepAlive{
        public void onKeepAlive();
    }

    public SessionSocket(String host, int port, ISessionSocketCallback callback, String spilt, String userId) {
        this.host = host;
        this.port = port;
        this.userId = userId;
        this.callback = callback;
        this.spilt = spilt;
    }

    public void wakeUp(){
        LLog.d(tag,"wakeUp");
        if(readThread!=null&&readThread.getState()== Thread.State.WAITING){
            LLog.d(tag,"wakeUp__readThread.interrupt");
            readThread.interrupt();
        }
        if(connectThread!=null&&connectThread.getState()== Thread.State.WAITING){
            LLog.d(tag,"wakeUp__connectThread.interrupt");
            connectThread.interrupt();
        }
    }

    private void init(){
        mSocket = new Socket();
        timer = new Timer();
        isKeepAlive = true;
        keepAliveTask = new TimerTask() {
            boolean isFirst = true;
            @Override
            public void run() {
                if(isKeepAlive){
                    isKeepAlive = false;
                    boolean keepAlive = isKeepAlive();
                    LLog.i(tag,"keepAlive:"+keepAlive);
                    if(keepAlive){
                        if(callback!=null&&isFirst){
                            isFirst = false;
                            callback.onConnection(mSocket);
                            readThread = new ReadThread();
                            readThread.setKeepAliveListener(SessionSocket.this.keepAlive);
                            readThread.start();
                        }
                    }else{
                        disconnect();
                        cancel();
                    }
                }else{
                    disconnect();
                    cancel();
                }
            }
        };
    }

    public synchronized void start(){
        stop();
        LLog.i(tag,"start");
        init();
        if(mSocket!=null){
            final Socket socket = mSocket;
            final Timer keepAliveTimer = timer;
            final TimerTask task = keepAliveTask;
            connectThread = new Thread(){
                public void run() {
                    try {
                        socket.connect(new InetSocketAddress(host, port), (int)timeOut);
                        isConnection = true;
                        if(keepAliveTimer!=null){
                            try {
                                keepAliveTimer.schedule(task, 2000, keepAliveTime);
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                    }catch(IOException e){
                        if(socket==mSocket&&callback!=null){
                            callback.onDisconnection(socket);
                        }
                        e.printStackTrace();
                    }
                };
            };
            connectThread.start();
        }
    }

    private boolean isKeepAlive(){
        if(mSocket!=null&&!mSocket.isClosed()&&!mSocket.isOutputShutdown()){
            try {
                if(!mSocket.isClosed()&&!mSocket.isOutputShutdown()){
                    OutputStream os = mSocket.getOutputStream();
                    String message = "{\"cmd\": 0,\"sdk_version\":\"1.1.1\",\"userid\": \"" + userId + "\"}" + spilt;
                    os.write(message.getBytes());
                    os.flush();
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private class ReadThread extends Thread{
        String message = "";
        String temp = "";
        IKeepAlive listener;
        int index = 0;
        public void setKeepAliveListener(IKeepAlive listener){
            this.listener = listener;
        }
        @Override
        public void run() {
            super.run();
            Socket mSocket = SessionSocket.this.mSocket;
            try {
                if(mSocket!=null){
                    Reader is = new InputStreamReader(SessionSocket.this.mSocket.getInputStream(), "UTF-8");
                    if (SessionSocket.this.mSocket != null) {
                        while (!SessionSocket.this.mSocket.isClosed() && !SessionSocket.this.mSocket.isInputShutdown()) {
                            LLog.i(tag, "SOCKET READING");
                            char[] buffer = new char[8192];
                            int length = is.read(buffer);
                            if (length < 0) {
                                LLog.w(tag, "read nothing # " + isConnection);
                                if (mSocket == SessionSocket.this.mSocket) {
                                    disconnect();
                                }
                                return;
                            }
                            LLog.i(tag, "LENGTH : " + length);
                            temp += new String(buffer, 0, length);
                            while ((index = temp.indexOf(SessionSocket.this.spilt)) != -1) {
                                message = temp.substring(0, index);
                                temp = temp.substring(index + SessionSocket.this.spilt.length());
                                if (listener != null) {
                                    listener.onKeepAlive();
                                }
                                if(SessionSocket.this.callback!=null){
                                    SessionSocket.this.callback.onReciverMessage(message);
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                LLog.w(tag, "readThread is shut");
                if (mSocket == SessionSocket.this.mSocket) {
                    disconnect();
                }
            }
        }
    }

    private IKeepAlive keepAlive = new IKeepAlive(){
        @Override
        public void onKeepAlive() {
            isKeepAlive = true;
            LLog.w(tag,"onKeepAlive");
        }
    };

    private void disconnect() {
        lock.lock();
        try {
            if(callback!=null&&isConnection){
                isConnection = false;
                callback.onDisconnection(mSocket);
            }
        }finally {
            lock.unlock();
        }
    }

    public synchronized void destory(){
        stop();
        callback = null;
        readThread = null;
        connectThread = null;
    }

    public synchronized void stop(){
        LLog.i(tag,"stop");
        if(null!=keepAliveTask){
            keepAliveTask.cancel();
            keepAliveTask = null;
        }
        if(null!=timer){
            timer.cancel();
            timer = null;
        }
        if(null!=mSocket){
            if (mSocket != null && mSocket.isConnected()) {
                try {
                    if (!mSocket.isInputShutdown()) {
                        mSocket.shutdownInput();
                    }
                    if (!mSocket.isOutputShutdown()) {
                        mSocket.shutdownOutput();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if(!mSocket.isClosed()){
                            mSocket.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    mSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            mSocket = null;
        }
    }

}
