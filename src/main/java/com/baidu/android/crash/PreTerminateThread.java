/*
 * Runs the onPreTerminate callback for a crashing thread and its throwable on a new thread with
 * its own Looper, skipping the call when owner.a.a is null.
 */
package com.baidu.android.crash;

import android.os.Looper;

/**
 * 在进程终止前，于独立线程中通知回调。
 */
class PreTerminateThread extends Thread {
	private final Thread thread;
	
	private final Throwable throwable;
	
	final a owner;
	
	PreTerminateThread(final a owner, final Thread thread, final Throwable throwable) {
		this.owner = owner;
		this.thread = thread;
		this.throwable = throwable;
	}
	
	
	@Override
	public void run() {
		Looper.prepare();
		if (owner.a.a != null) {
			owner.a.a.onPreTerminate(this.thread, this.throwable);
		}
		// Run a message loop so the callback can show UI
		Looper.loop();
	}
}
