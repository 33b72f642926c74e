package com.oblalio.sdk.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background threads: a work pool for tasks that may run side by side (network calls,
 * database work), and a single thread for tasks that must run one after another.
 */
public class TaskManager {

	private static TaskManager instance;

	/**
	 * Grows with demand, so a task that blocks on the network never holds up the others.
	 */
	private final ExecutorService workThreadPool = Executors.newCachedThreadPool();
	private final ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();

	private TaskManager() {
	}

	public static synchronized TaskManager getInstance() {
		if (instance == null) {
			instance = new TaskManager();
		}
		return instance;
	}

	public ExecutorService getworkThreadPool() {
		return workThreadPool;
	}

	public ExecutorService getSingleThreadPool() {
		return singleThreadPool;
	}
}
