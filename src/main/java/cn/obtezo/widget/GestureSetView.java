/*
 * A frame that turns touch gestures into view-model events. A vertical fling becomes an up or down
 * event and a single tap becomes an OK event. Each is sent as a ViewEvent with the matching
 * gesture id and the value 1. Every touch is passed to a GestureDetector whose listener is the
 * inner class below.
 */
package cn.obtezo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import cn.obtezo.changanhud.R;
import cn.obtezo.viewmodel.ViewEvent;
import cn.obtezo.viewmodel.ViewModel;

public class GestureSetView extends FrameLayout{
	
	private GestureDetector mGestureDetector;
	final String tag = GestureSetView.class.getSimpleName();
	
	public GestureSetView(Context context) {
		super(context);
		mGestureDetector = new GestureDetector(context, new MyGestureListener());
	}
	
	/**
	 * Inflates the layout and builds the gesture detector; the one-argument constructor builds
	 * only the gesture detector.
	 */
	public GestureSetView(Context context, AttributeSet attrs) {
		super(context, attrs);		
    	LayoutInflater.from(context).inflate(R.layout.gesture_set_view, this, true);

		mGestureDetector = new GestureDetector(context, new MyGestureListener());
	}

	@Override
    public boolean onTouchEvent(MotionEvent event) {
		// The detector's result is returned, so the view consumes an event only when the listener
		// handles it.
		return mGestureDetector.onTouchEvent(event);
	}
	
	private void onFingUp(){
		Log.d(tag, "onFingUp");
		ViewModel.getIns().onViewEvent(new ViewEvent(R.id.gesture_up, 1));
	}
	
	private void onFingDown(){
		Log.d(tag, "onFingDown");	
		ViewModel.getIns().onViewEvent(new ViewEvent(R.id.gesture_down, 1));
	}
		
	private void onPressOK(){
		Log.d(tag, "onPressOK");
		ViewModel.getIns().onViewEvent(new ViewEvent(R.id.gesture_ok, 1));
	}
	
	class MyGestureListener implements GestureDetector.OnGestureListener{

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true claims the touch stream; false would stop the later moves and the
			// final up from arriving, so no fling or tap could be detected.
			return true;
		}


		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Vertical velocity is in pixels per second and positive downward. For example, -500
			// sends the up event, 500 sends down, and 5 sends neither. Horizontal speed is
			// ignored.
			if(velocityY > 10) {
				onFingDown();
			} else if(velocityY < -10) {
				onFingUp();
			}
			return true;
		}


		@Override
		public void onLongPress(MotionEvent e) {
		}


		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {

			// Scrolls are not consumed, so slow drags produce no event.
			return false;
		}


		@Override
		public void onShowPress(MotionEvent e) {
			Log.d(tag, "onShowPress");
		}


		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Runs as the finger lifts from a tap, so OK is sent without waiting to rule out a
			// double tap.
			onPressOK();
			return true;
		}		

	}

}
