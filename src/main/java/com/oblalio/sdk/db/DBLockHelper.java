/*
 * Lazily created singleton around one read-write lock: readers may hold it together, while a
 * writer holds it alone. Each lock call needs a matching unlock on the same thread. release drops
 * both the lock and the instance, so the next getInstance builds a new lock.
 */
package com.oblalio.sdk.db;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DBLockHelper {
	private static DBLockHelper instance;
	private ReadWriteLock dbLock = new ReentrantReadWriteLock();
	
	private DBLockHelper(){
	}
	
	public static synchronized DBLockHelper getInstance(){
		if (instance == null) {
			instance = new DBLockHelper();
		}
		return instance;
	}
	
	public void release(){
		if (dbLock != null) {
			dbLock = null;
			instance = null;
		}
	}

	public void lockRead() {
		dbLock.readLock().lock();
	}

	public void unLockRead() {
		dbLock.readLock().unlock();
	}
	
	public void lockWrite() {
		dbLock.writeLock().lock();
	}

	public void unLockWrite() {
		dbLock.writeLock().unlock();
	}

}
