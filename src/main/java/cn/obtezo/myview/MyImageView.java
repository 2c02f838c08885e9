/*
 * Image view that shows a state through its drawable level and, when inflated from layout, sends
 * clicks to the shared ViewModel.
 */
package cn.obtezo.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import cn.obtezo.viewmodel.ViewModel;

public class MyImageView extends ImageView {

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this layout constructor wires the listener; instances built in code get no click
		// handler.
		super.setOnClickListener(ViewModel.getIns());
	}

	public void setViewProp(int propValue) {
		Log.i("test", "set img prop:" + propValue);
		super.setImageLevel(propValue);
	}
}
