package com.oblalio.sdk.helper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ExecutorServiceHelper {
    private ExecutorService mExecutorService;
    private static ExecutorServiceHelper instance;

    private ExecutorServiceHelper() {
        // At most ten tasks run at once; further tasks wait in the pool's queue.
        mExecutorService = Executors.newFixedThreadPool(10);
    }

    public static synchronized ExecutorServiceHelper getInstance() {
        if (instance == null) {
            instance = new ExecutorServiceHelper();
        }

        return instance;
    }

    public void executeTask(Runnable run) {
        mExecutorService.execute(run);
    }

    /**
     * 销毁线程池
     */
    public static void destory(){
        ExecutorServiceHelper old;
        synchronized (ExecutorServiceHelper.class) {
            old = instance;
            instance = null;
        }
        if(old != null){
            old.destoryThis();
        }
    }
    /**
     * Blocks the caller for up to 40 seconds: 20 for queued and running tasks to finish, and 20
     * more after interrupting them.
     */
    private void destoryThis(){
        mExecutorService.shutdown(); // Disable new tasks from being submitted
        try {
            // Wait a while for existing tasks to terminate
            if (!mExecutorService.awaitTermination(20, TimeUnit.SECONDS)) {
                mExecutorService.shutdownNow(); // Cancel currently executing tasks
                // Wait a while for tasks to respond to being cancelled
                if (!mExecutorService.awaitTermination(20, TimeUnit.SECONDS))
                    System.err.println("Pool did not terminate");
            }
        } catch (InterruptedException ie) {
            // (Re-)Cancel if current thread also interrupted
            mExecutorService.shutdownNow();
            // Preserve interrupt status
            Thread.currentThread().interrupt();
        }
    }
}
