package cn.obtezo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.obtezo.changanhud.R;
import cn.obtezo.viewmodel.ViewModel;

public class MyTextButton extends TextView {
	int level = -1;

	public MyTextButton(Context context) {
		super(context);

	}

	public MyTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnClickListener(ViewModel.getIns());
	}

	public void setMyViewText(String text) {
		super.setText(text);
	}

	public void setBgImage(int v) {
		level = v;
		// Requires a background drawable; its level selects the image shown.
		getBackground().setLevel(level);
	}

	// changing text color to show the button state
	public void setButtonState(int state) {

		int enableTxRes = getResources().getColor(R.color.white);

		if (state == 1) {
			// state 1 shows blue text, as in cn.obtezo.myview.MyTextButton; any other state
			// shows white text.
			super.setTextColor(getResources().getColor(R.color.blue));
		} else {
			super.setTextColor(enableTxRes);
		}
	}
}
