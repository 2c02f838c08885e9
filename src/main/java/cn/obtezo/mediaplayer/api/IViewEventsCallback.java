/*
 * Receives plain events, clicks, long clicks and drags from views, each as a tag plus a Bundle.
 */
package cn.obtezo.mediaplayer.api;

import android.os.Bundle;

public interface IViewEventsCallback {
	public void onViewEvent(int tag, Bundle data);
	public void onViewClick(int tag, Bundle data);
	public void onViewLongClick(int tag, Bundle data);
	public void onViewDrag(int tag, Bundle data);
}
