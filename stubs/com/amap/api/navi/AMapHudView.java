// Stand-in for AMap's com.amap.api.navi.AMapHudView: the AMap navigation SDK has no renderer here; a plain FrameLayout whose close button calls the app's listener.
package com.amap.api.navi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AMapHudView extends FrameLayout {
	private AMapHudViewListener listener;

	public AMapHudView(Context context) {
		this(context, null);
	}

	public AMapHudView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TextView close = new TextView(context);
		close.setText("关闭");
		close.setPadding(24, 24, 24, 24);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onHudViewCancel();
			}
		});
		addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
	}

	public void setHudViewListener(AMapHudViewListener listener) {
		this.listener = listener;
	}

	/** Nothing is drawn, so there is nothing to pause. */
	public void onPause() {
	}

	public void onDestroy() {
		listener = null;
	}
}
