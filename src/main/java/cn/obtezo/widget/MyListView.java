/*
 * Compares the Y of each move event with the previous Y kept in mLastY. A downward move is not
 * passed on while the first row is visible and its top sits at 0.
 */
package cn.obtezo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import android.util.Log;

/*
 * listview 点顶部禁止回弹
 */
public class MyListView extends ListView {
	/**
	 * -1 marks that no move has been recorded yet.
	 */
	int mLastY = -1;

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			Log.i("list", "new Y："+event.getY()+"old Y:"+mLastY+" ::" +event.getAction());
			if (mLastY == -1) {
				mLastY = (int) event.getY();
				return super.onTouchEvent(event);
			}
			
			int newY = (int) event.getY();
			// Example: with mLastY 100 and newY 140 the drag is downward, and with row 0 at top 0
			// the event is dropped.
			if (newY > mLastY) {
				mLastY = newY;
				if (getFirstVisiblePosition() == 0) {
					View v = getChildAt(0);
					if (v != null && v.getTop() == 0) {
						// already at the top: swallow the downward pull
						return false;
					}
				}
			}
			mLastY = newY;

		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

}
