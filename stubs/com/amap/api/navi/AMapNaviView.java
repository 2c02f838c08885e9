// Stand-in for AMap's com.amap.api.navi.AMapNaviView: the AMap navigation SDK has no renderer here; a plain FrameLayout with an exit button and a turn sign that keeps its options and calls the app's listener.
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * onCreate reports the view loaded on the next turn of the main looper; the exit button calls
 * onNaviCancel and the turn sign onNaviTurnClick. "Screen always bright" keeps the screen on while
 * the view is shown.
 */
public class AMapNaviView extends FrameLayout {
	private AMapNaviViewOptions options = new AMapNaviViewOptions();
	private AMapNaviViewListener listener;

	public AMapNaviView(Context context) {
		this(context, null);
	}

	public AMapNaviView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TextView exit = new TextView(context);
		exit.setText("退出导航");
		exit.setPadding(24, 24, 24, 24);
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onNaviCancel();
			}
		});
		addView(exit, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
		TextView turn = new TextView(context);
		turn.setText("转向");
		turn.setPadding(24, 24, 24, 24);
		turn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onNaviTurnClick();
			}
		});
		addView(turn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
		setKeepScreenOn(options.screenAlwaysBright);
	}

	public AMapNaviViewOptions getViewOptions() {
		return options;
	}

	public void setViewOptions(AMapNaviViewOptions options) {
		this.options = options;
		setKeepScreenOn(options.screenAlwaysBright);
	}

	/**
	 * Only onNaviViewLoaded, onNaviCancel and onNaviTurnClick are called here; AMap's view also
	 * reports its settings, back, map mode and lock buttons.
	 */
	public void setAMapNaviViewListener(AMapNaviViewListener listener) {
		this.listener = listener;
	}

	public void onCreate(Bundle savedInstanceState) {
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onNaviViewLoaded();
			}
		});
	}

	/** Nothing is drawn, so there is no view state to keep. */
	public void onSaveInstanceState(Bundle outState) {
	}

	/** Nothing is drawn, so there is nothing to resume. */
	public void onResume() {
	}

	/** Nothing is drawn, so there is nothing to pause. */
	public void onPause() {
	}

	public void onDestroy() {
		listener = null;
	}
}
