/*
 * Radio button whose checked state is set from integer property values; buttons inflated from XML
 * pass their clicks to the listener returned by ViewModel.getIns().
 */
package cn.obtezo.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import cn.obtezo.viewmodel.ViewModel;

public class MyRadioButton extends RadioButton {
	public MyRadioButton(Context context) {
		super(context);
	}

	public MyRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor registers that listener, so buttons built in code report no
		// clicks.
		super.setOnClickListener(ViewModel.getIns());
	}

	/**
	 * Only 1 checks the button; any other value unchecks it.
	 */
	public void setViewProp(int value) {
		if (value == 1)
			super.setChecked(true);
		else
			super.setChecked(false);
	}
}
