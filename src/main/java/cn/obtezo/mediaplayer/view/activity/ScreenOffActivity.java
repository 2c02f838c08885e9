/*
 * Shows the activity_screen_off layout and finishes when the view tagged "screen_off_turn_on" is
 * tapped, when back is released, or as soon as it pauses.
 */
package cn.obtezo.mediaplayer.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.obtezo.mediaplayer.R;

public class ScreenOffActivity extends Activity {
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(this);
		ViewGroup mViewRoot = (ViewGroup) inflater.inflate(R.layout.activity_screen_off, null);
		setContentView(mViewRoot);
		mViewRoot.findViewWithTag("screen_off_turn_on").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScreenOffActivity.this.finish();
			}
		});
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
	/**
	 * Finishing here means leaving by any route, such as Home, destroys it rather than keeping it
	 * in the back stack.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		finish();
	}
}
