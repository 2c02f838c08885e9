package cn.obtezo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import cn.obtezo.viewmodel.ViewEvent;
import cn.obtezo.viewmodel.ViewModel;

public class MyTouchButton extends Button {

	public MyTouchButton(Context context) {
		super(context);
	}

	public MyTouchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	/*
	 * deliver the down, up and cancel touch events of this view to view model
	 */
	public boolean onTouchEvent(MotionEvent event) {

		// The normal button handling runs first so pressed state and clicks still work.
		boolean result = super.onTouchEvent(event);

		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			// Down sends ACTION_TOUCH_DOWN; up or cancel send ACTION_TOUCH_UP, so a press is always
			// closed even when the gesture is cancelled.
			ViewModel.getIns().onViewEvent(
					new ViewEvent(getId(), ViewEvent.ACTION_TOUCH_DOWN));
		} else if (action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL) {
			ViewModel.getIns().onViewEvent(
					new ViewEvent(getId(), ViewEvent.ACTION_TOUCH_UP));
		}
		return result;
	}

}
