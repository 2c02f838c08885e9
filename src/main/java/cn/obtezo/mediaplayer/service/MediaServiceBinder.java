/*
 * Works only within the binding process: the client casts the IBinder it receives to this class to
 * reach getService.
 */
package cn.obtezo.mediaplayer.service;

import android.os.Binder;

/**
 * 本进程内绑定用的 Binder，直接交出服务对象
 */
public class MediaServiceBinder extends Binder {
	private final MusicPlayerService mService;

	public MediaServiceBinder(MusicPlayerService service) {
		mService = service;
	}

	public MusicPlayerService getService() {
		return mService;
	}
}
