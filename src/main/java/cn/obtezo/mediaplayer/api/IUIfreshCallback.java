/*
 * Receives a tag and a Bundle of data for refreshing the user interface.
 */
package cn.obtezo.mediaplayer.api;

import android.os.Bundle;

public interface IUIfreshCallback {
	public void updateUI(int tag, Bundle data);
}
