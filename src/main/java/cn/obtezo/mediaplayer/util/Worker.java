/*
 * Runs one thread that prepares a Looper and loops on it; the constructor and run() share mLock to
 * hand that Looper over.
 */
package cn.obtezo.mediaplayer.util;

import android.os.Looper;

/**
 * 带 Looper 的工作线程，构造时启动线程并等待 Looper 准备好，
 * 所以构造后可以立即用 getLooper() 创建 Handler。
 */
public class Worker implements Runnable {
	private final Object mLock = new Object();
	private Looper mLooper;

	public Worker(String name) {
		Thread t = new Thread(null, this, name);
		t.start();
		synchronized (mLock) {
			while (mLooper == null) {
				try {
					// An interrupt is swallowed and the wait goes on, so the constructor returns
					// only once mLooper is set.
					mLock.wait();
				} catch (InterruptedException ex) {
				}
			}
		}
	}

	public Looper getLooper() {
		return mLooper;
	}

	@Override
	public void run() {
		synchronized (mLock) {
			Looper.prepare();
			// The Looper is published and notified inside the lock, so the constructor's null
			// check cannot miss the wake-up.
			mLooper = Looper.myLooper();
			mLock.notifyAll();
		}
		Looper.loop();
	}
}
