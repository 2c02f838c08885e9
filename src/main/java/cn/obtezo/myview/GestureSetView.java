/*
 * Turns touches on this layout into three ViewModel click events. A single tap becomes gesture_ok,
 * a downward fling becomes gesture_down and an upward fling becomes gesture_up. onTouchEvent hands
 * every event to a GestureDetector, and onDown returns true so the detector keeps receiving the
 * rest of the gesture. Only the constructor that takes an attribute set inflates the layout; the
 * single-argument one builds an empty frame with the same gesture handling.
 */
package cn.obtezo.myview;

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

public class GestureSetView extends FrameLayout {
    private GestureDetector mGestureDetector;
    final String tag = GestureSetView.class.getSimpleName();

    public GestureSetView(Context context) {
        super(context);
        // Without the layout, this frame has no children, but taps and flings are still detected.
        mGestureDetector = new GestureDetector(context, new MyGestureListener());
    }

    public GestureSetView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater.from(context).inflate(R.layout.gesture_set_view, this, true);
        mGestureDetector = new GestureDetector(context, new MyGestureListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    class MyGestureListener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            Log.d(tag, "onShowPress");
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            onPressOK();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scrolls are not consumed and send nothing, so only taps and flings reach the
            // ViewModel.
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Screen Y grows downward, so a velocityY of 500 px/s maps to down and -500 to up. A
            // value between -10 and 10 sends nothing, but the fling is still reported as handled.
            if (velocityY > 10) {
                onFingDown();
            } else if (velocityY < -10) {
                onFingUp();
            }
            return true;
        }
    }

    private void onFingUp() {
        Log.d(tag, "onFingUp");
        ViewModel.getIns().onViewEvent(new ViewEvent(R.id.gesture_up, ViewEvent.ACTION_CLICK));
    }

    private void onFingDown() {
        Log.d(tag, "onFingDown");
        ViewModel.getIns().onViewEvent(new ViewEvent(R.id.gesture_down, ViewEvent.ACTION_CLICK));
    }

    private void onPressOK() {
        Log.d(tag, "onPressOK");
        ViewModel.getIns().onViewEvent(new ViewEvent(R.id.gesture_ok, ViewEvent.ACTION_CLICK));
    }
}
