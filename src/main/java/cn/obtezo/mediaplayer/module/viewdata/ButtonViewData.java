/*
 * Extends the base record with button values: an integer and a boolean state for TristateButton,
 * and an image resource for RepeatingButton, each applied on restore only once its setter was
 * called.
 */
package cn.obtezo.mediaplayer.module.viewdata;

import android.view.View;

import cn.obtezo.view.widget.RepeatingButton;
import cn.obtezo.view.widget.TristateButton;

public class ButtonViewData extends BaseViewData {
	private static final String TAG = ButtonViewData.class.getSimpleName();

	private int intState;
	private Boolean FLAG_intState;
	private int image_res;
	private Boolean FLAG_image_res;

	private Boolean boolState;
	private Boolean FLAG_boolState;

	public ButtonViewData() {
		intState = -1;
		FLAG_intState = false;
		image_res = 0;
		FLAG_image_res = false;
		boolState = false;
		FLAG_boolState = false;
	}

	public int getIntState() {
		return intState;
	}

	public void setIntState(int intState) {
		FLAG_intState = true;
		this.intState = intState;
	}

	public Boolean getBoolState() {
		return boolState;
	}
	
	public void setBoolState(Boolean boolState) {
		FLAG_boolState = true;
		this.boolState = boolState;
	}

	public int getImage_res() {
		return image_res;
	}

	public void setImage_res(int image_res) {
		FLAG_image_res = true;
		this.image_res = image_res;
	}

	@Override
	public void restoreProperty(View v) {
		super.restoreProperty(v);
		// The image flag is part of this test, so a RepeatingButton with no stored image falls
		// through to the TristateButton check.
		if (v instanceof RepeatingButton && FLAG_image_res) {
			((RepeatingButton) v).setSpeedImage(image_res);
		}else 
		if (v instanceof TristateButton) {
			if (FLAG_intState)
				((TristateButton) v).setState(intState);
			// Runs after the integer state call, so when both are flagged the boolean setState is
			// the last one made.
			if (FLAG_boolState)
				((TristateButton) v).setState(boolState);
			
		}
	}
}
