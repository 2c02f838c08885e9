package cn.obtezo.model.carsystem;

import android.os.HandlerThread;

/**
 * A looper thread that starts itself, so callers can build their Handler on getLooper() right
 * after construction; quit() ends it.
 */
public class WorkerThread extends HandlerThread {
	public WorkerThread(String name) {
		super(name);
		// Started here, so getLooper() returns the looper at once. It does not return null for a
		// thread that was never started.
		start();
	}
}
