/*
 * Records View properties a caller has set so they can be re-applied to a View later. Each
 * property has a paired FLAG field that starts false and turns true when its setter is called.
 * restoreProperty pushes only the flagged properties onto the view and leaves the view's own value
 * for the rest. Subclasses extend restoreProperty with widget-specific values.
 */
package cn.obtezo.mediaplayer.module.viewdata;

import android.util.Log;
import android.view.View;

/**
 * 纪录View默认的属性值，恢复
 */

public class BaseViewData {
	private static final String TAG = BaseViewData.class.getSimpleName();

	private int Visibility;
	private Boolean FLAG_Visibility;
	private Boolean clickable;
	private Boolean FLAG_clickable;
	private Boolean selected;
	private Boolean FLAG_selected;
	private Boolean enabled;
	private Boolean FLAG_enabled;

	public BaseViewData() {
		Visibility = View.VISIBLE;
		FLAG_Visibility = false;

		clickable = true;
		FLAG_clickable = false;

		selected = false;
		FLAG_selected = false;

		enabled = true;
		FLAG_enabled = false;

	}


	public Boolean getClickable() {
		return clickable;
	}

	public void setClickable(Boolean clickable) {
		FLAG_clickable = true;
		this.clickable = clickable;
	}

	public Boolean getSelected() {
		return selected;
	}

	public void setSelected(Boolean selected) {
		FLAG_selected = true;
		this.selected = selected;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		FLAG_enabled = true;
		this.enabled = enabled;
	}

	public int getVisibility() {
		return Visibility;
	}

	/**
	 * Only VISIBLE, INVISIBLE and GONE are accepted; any other value is logged and dropped,
	 * leaving both the stored value and its flag unchanged.
	 */
	public void setVisibility(int visibility) {
		switch (visibility) {
		case View.VISIBLE:
		case View.INVISIBLE:
		case View.GONE:
			FLAG_Visibility = true;
			this.Visibility = visibility;
			break;
		default:
			Log.d(TAG, "[setVisibility]  param visibility wrong");
		}
	}

	public void restoreProperty(View v) {
		if (FLAG_Visibility) {
			v.setVisibility(Visibility);
		}
		if (FLAG_clickable) {
			v.setClickable(clickable);
		}
		if (FLAG_selected) {
			v.setSelected(selected);
		}
		if (FLAG_enabled) {
			v.setEnabled(enabled);
		}
	}
}
