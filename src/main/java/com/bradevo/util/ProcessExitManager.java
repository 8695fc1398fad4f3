/*
 * Process-wide registry of named entries that ends the app process once the last one is removed.
 * Callers add an entry when something starts and remove it when it ends. Each removal that leaves
 * the list empty starts a thread that rechecks emptiness under the manager's lock, reports to
 * MobclickAgent and kills its own process.
 */
package com.bradevo.util;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ProcessExitManager {
	private static final String TAG = ProcessExitManager.class.getSimpleName();
	
	private static ProcessExitManager instance;
	private Context appContext;

	/**
	 * Creates the single instance lazily. It keeps the first caller's application context and
	 * ignores the context argument of later calls.
	 */
	public static final synchronized ProcessExitManager getInstance(Context context) {
		if (instance == null) {
			instance = new ProcessExitManager(context);
		}
		return instance;
	}
	
	private ProcessExitManager(Context context) {
		appContext = context.getApplicationContext();
	}
	
	private List<Entry> entries = new ArrayList<Entry>();
	
	public static final class Entry {
		public String name;
		
		public Entry(String name) {
			this.name = name;
		}
	}
	
	private Thread exitThread;
	
	/**
	 * Runs on its own thread and checks again that no entries remain before calling MobclickAgent.onKillProcess and
	 * ending the process.
	 */
	private Runnable exitTask = new Runnable() {
		public final void run() {
			try {
				// Read under the lock that addEntry and removeEntry hold, so a new entry is seen.
				final boolean empty;
				synchronized (ProcessExitManager.this) {
					empty = entries.size() == 0;
				}
				if (empty) {
				    MobclickAgent.onKillProcess(appContext);
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			} catch (Exception e) {
				
			}
		}
	};
	
	/**
	 * Duplicate names become separate entries, and each one needs its own removeEntry.
	 */
	public final synchronized void addEntry(String name) {
		entries.add(new Entry(name));
	}
	
	/**
	 * Removes only the first entry with that name. It tries to exit even when nothing matched, so
	 * removing an unknown name from an empty list still ends the process.
	 */
	public final synchronized void removeEntry(String name) {
		// 移除
		for (Entry entry : entries) {
			if (entry.name.equals(name)) {
				entries.remove(entry);
				break;
			}
		}
		
		// 尝试退出
		scheduleExit();
	}
	
	private synchronized void scheduleExit() {
		for (Entry entry : entries) {
			Log.d(TAG, "activated entry: " + entry.name);
		}
		if (entries.size() == 0) {
			if (exitThread != null) {
				exitThread.interrupt();
			}
			exitThread = new Thread(exitTask);
			exitThread.start();
		}
	}
}
