/*
 * Dialog that shows which doors and the trunk are open, one image per opening. It closes itself on
 * any touch, when all five inputs report closed, or ten seconds after the last update that had
 * something open. The isShown flag records what this class requested and is checked together with
 * isShowing() before dismissing. showOsdView is the entry point, and it calls show() before
 * updateOsdView because the image fields are only looked up in onCreate, which the first show()
 * triggers.
 */
package cn.obtezo.myview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.obtezo.changanhud.R;

public class DoorOpenWarningView extends Dialog {

	boolean isShown = false;
	ViewGroup mViewRoot = null;
	private Context context = null;
	/**
	 * Handler bound to the constructing thread's looper; the auto-hide Runnable is posted to it.
	 */
	Handler mHandler = new Handler();

	ImageView mLeftFront;
	ImageView mRightFront;
	ImageView mLeftRear;
	ImageView mRightRear;
	ImageView mTrunk;

	Runnable dispearRunnable = new Runnable() {
		@Override
		public void run() {
			hideDialogView();
		}
	};
	public DoorOpenWarningView(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mViewRoot = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_door_warning, null);
		setContentView(mViewRoot);
		initViews(mViewRoot);
	}

	/**
	 * Any touch event on the dialog hides it, then the event still goes to the default handling.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		hideDialogView();
		return super.onTouchEvent(event);
	}

	void initViews(View mViewRoot) {
		mLeftFront = (ImageView)mViewRoot.findViewById(R.id.door_left_front);
		mRightFront = (ImageView)mViewRoot.findViewById(R.id.door_right_front);
		mLeftRear = (ImageView)mViewRoot.findViewById(R.id.door_left_rear);
		mRightRear = (ImageView)mViewRoot.findViewById(R.id.door_right_rear);
		mTrunk = (ImageView)mViewRoot.findViewById(R.id.door_trunk);
	}

	public void showOsdView(int lf, int rf, int lr, int rr, int trunk){
		if(lf == 0 && rf == 0 && lr == 0 && rr == 0 && trunk == 0){
			hideDialogView();
		} else {

			// Removing before posting restarts the ten-second countdown on every update, so the
			// dialog stays up as long as updates with an open door keep arriving within ten
			// seconds.
			mHandler.removeCallbacks(dispearRunnable);
			mHandler.postDelayed(dispearRunnable, 10 * 1000);
			if (isShown && isShowing()) {
				updateOsdView(lf, rf, lr, rr, trunk);
			} else {
				isShown = true;
				show();
				updateOsdView(lf, rf, lr, rr, trunk);
			}
			}
	}
	
	void updateOsdView(int lf, int rf, int lr, int rr, int trunk){
		// Nonzero means open: with lf=1 and the rest 0, only the left-front image shows. INVISIBLE
		// keeps each image's place in the layout.
		mLeftFront.setVisibility(lf == 0 ? View.INVISIBLE : View.VISIBLE);
		mRightFront.setVisibility(rf == 0 ? View.INVISIBLE : View.VISIBLE);
		mLeftRear.setVisibility(lr == 0 ? View.INVISIBLE : View.VISIBLE);
		mRightRear.setVisibility(rr == 0 ? View.INVISIBLE: View.VISIBLE);
		mTrunk.setVisibility(trunk == 0 ? View.INVISIBLE : View.VISIBLE);
	}
	public boolean isShown() {
		return isShown;
	}
	
	private void hideDialogView(){
        // Both checks guard dismiss(), so calling this when nothing is showing, as a late timer
        // run may do, only resets the flag.
        if (isShown && isShowing()) {
            dismiss();
        }
        isShown = false;
	}
}
