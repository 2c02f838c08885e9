/*
 * Turns ViewModel view events into Bundles and routes them by the tag's page group to the player,
 * browser-list or scan module, or back to ViewModel as a view-property change. The constructor
 * registers this object as ViewModel's event listener. Each overload stores the event code under
 * "event" and any int, boolean or string payload under "data", then calls dispatchMsg, which
 * routes the Bundle and logs how long routing took.
 */
package cn.obtezo.mediaplayer.module;

import android.content.Context;
import android.os.Bundle;

import cn.obtezo.mediaplayer.Ctag;
import cn.obtezo.myview.Flog;
import cn.obtezo.viewmodule.ViewModel;

public class MediaMessageModule implements ViewModel.ViewEventListener {
	private static final String TAG = "MediaMessageModule";
	private Context mContext;

	public MediaMessageModule(Context context) {
		mContext = context;
		ViewModel.getInstance().setOnViewEventListener(this);
	}

	@Override
	public void onViewEvent(int tag, int event, int data_int) {
		// Receivers read "data" with the getter that matches the overload, for example getInt for
		// a list position or getString for an entry name.
		Bundle bundle = new Bundle();
		bundle.putInt("event", event);
		bundle.putInt("data", data_int);
		dispatchMsg(tag, bundle);
	}

	@Override
	public void onViewEvent(int tag, int event, Boolean data_bool) {
		Flog.d(TAG + "-->onViewEvent() tag:" + Integer.toHexString(tag));
		Bundle bundle = new Bundle();
		bundle.putInt("event", event);
		bundle.putBoolean("data", data_bool);
		dispatchMsg(tag, bundle);
	}

	@Override
	public void onViewEvent(int tag, int event, String data_string) {
		Bundle bundle = new Bundle();
		bundle.putInt("event", event);
		bundle.putString("data", data_string);
		dispatchMsg(tag, bundle);
	}

	@Override
	public void onViewEvent(int tag, int event) {
		Bundle bundle = new Bundle();
		bundle.putInt("event", event);
		dispatchMsg(tag, bundle);
	}

	/**
	 * Events that carry an Object payload are not dispatched.
	 */
	@Override
	public void onViewEvent(int tag, int event, Object object) {
	}

	private void dispatchMsg(int tag, Bundle bundle) {
		long startTime = System.currentTimeMillis();
		Flog.d(TAG + " tag:" + Integer.toHexString(tag));
		// Routes on the second byte of the tag. For example, 0x0201 & Ctag.PAGE_MASK = Ctag.PAGE_BROWSER, which goes
		// to the browser list module. Unknown groups are logged and dropped.
		switch (tag & Ctag.PAGE_MASK) {
		case Ctag.PAGE_PLAYER:
			MusicPlayerModule.getInstance().onViewEvent(tag, bundle);
			break;
		case Ctag.PAGE_BROWSER:
			MediaBrowserListModule.getInstance().onViewEvent(tag, bundle);
			break;
		case Ctag.PAGE_SCAN:
			ScanModule.getInstance().onViewEvent(tag, bundle);
			break;
		case Ctag.PAGE_VIEW:
			ViewModel.getInstance().setViewProperty(tag);
			break;
		default:
			Flog.i("MediaMsgHandler receive a not defined page");
			break;
		}
		// Measures only the synchronous receiver call; work a receiver posts to its own thread,
		// such as the browser-list fetches, is not counted.
		long endTime = System.currentTimeMillis();
		long execTime = endTime - startTime;
		Flog.d(TAG + " execute method time(ms):" + execTime + "  tag:" + Integer.toHexString(tag));
	}

}
