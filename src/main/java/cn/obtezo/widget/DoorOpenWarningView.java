/*
 * Shows a dialog fragment with one image for each door and the trunk. An image is visible when its
 * entry in a five-value door state is non-zero. showOsdView takes new state: when all five entries
 * are zero it closes the dialog. Otherwise it shows the dialog, refreshes the images and schedules
 * a dismissal after 10 seconds, and each new call restarts that timer. getInstance reuses the
 * fragment already registered under the tag. show chooses between DialogFragment's own show and a
 * raw transaction, depending on whether the fragment is resumed and added.
 */
package cn.obtezo.widget;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.obtezo.changanhud.R;
import cn.obtezo.model.carsystem.CarModel;

import android.util.Log;

public class DoorOpenWarningView extends DialogFragment {

	boolean isShown = false;

	static final String tag = "DoorOpenWarningView";

	ViewGroup mViewRoot;

	ImageView mLeftFront = null;
	ImageView mRightFront = null;
	ImageView mLeftRear = null;
	ImageView mRightRear = null;
	ImageView mTrunk = null;

	/**
	 * Entries are, in order, left front, right front, left rear, right rear and trunk, matching
	 * updateOsdView; zero hides the image.
	 */
	int[] doorState = new int[5];

	/**
	 * Bound to the looper of the thread that creates the fragment; it runs the timed dismissal.
	 */
	Handler mHandler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_door_warning, container);
		initViews(view);
		Log.i("dlg", "onCreateView" + this.toString());
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("dlg", "onResume");
		// On resume the state is read again from the car model, so the images follow the current
		// doors rather than the last array passed to showOsdView.
		doorState = CarModel.getInstance().devModule
				.getDoorState();
		updateOsdView();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("dlg", "onPause");
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		Log.i("dlg", "onDismiss");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.i("dlg", "onHiddenChange:" + hidden);
	}

	public Handler getHandler() {
		return updateHandler;
	}

	Handler updateHandler;

	void initViews(View view) {
		mLeftFront = (ImageView) view.findViewById(R.id.door_left_front);
		mRightFront = (ImageView) view.findViewById(R.id.door_right_front);
		mLeftRear = (ImageView) view.findViewById(R.id.door_left_rear);
		mRightRear = (ImageView) view.findViewById(R.id.door_right_rear);
		mTrunk = (ImageView) view.findViewById(R.id.door_trunk);
		Log.i("dlg", "view:" + mLeftFront.toString());
		// The images are refreshed as soon as they are bound, so a dialog created through a queued
		// transaction still shows the state stored before it.
		updateOsdView();
	}

	public void delayToDismiss() {
		Log.i("dlg", "delay to dispear");
		// Removing before posting keeps at most one pending dismissal, so each call moves the
		// deadline to 10 seconds from now.
		mHandler.removeCallbacks(dispearRunnable);
		mHandler.postDelayed(dispearRunnable, 10000);

	}


	public void showOsdView(int[] doorStatus, FragmentManager fm) {
		if (fm == null) {
			return;
		}
		doorState = doorStatus;
		Log.i("dlg", "showOsdView:");
		// All five zero means nothing is open: any pending dismissal is cancelled and the dialog
		// closes at once.
		if (doorState[0] == 0 && doorState[1] == 0 && doorState[2] == 0
				&& doorState[3] == 0 && doorState[4] == 0) {
			mHandler.removeCallbacks(dispearRunnable);
			if (isShowing()) {
				dismiss();
			}
			return;
		}
		Log.i("dlg", "delay to dispear");
		mHandler.removeCallbacks(dispearRunnable);
		mHandler.postDelayed(dispearRunnable, 10000);
		// show may only queue a transaction, so the dialog can still be absent right after this
		// line.
		if (!isShowing()) {
			show(fm);
		}
		// The images are refreshed now only if the dialog is already up; otherwise initViews
		// refreshes them when the views are created.
		if (isShowing())
			updateOsdView();
	}

	/**
	 * The null checks cover calls made before onCreateView has bound the images. The array must
	 * hold at least five entries. INVISIBLE keeps each image's layout space, so the car outline
	 * does not shift.
	 */
	private void updateOsdView() {
		Log.i("dlg", "updateOsdView " + doorState[0] + " " + doorState[1] + " "
				+ doorState[2] + " " + doorState[3] + " " + doorState[4]);
		if (mLeftFront != null)
			mLeftFront.setVisibility(doorState[0] == 0 ? View.INVISIBLE
					: View.VISIBLE);
		if (mRightFront != null)
			mRightFront.setVisibility(doorState[1] == 0 ? View.INVISIBLE
					: View.VISIBLE);
		if (mLeftRear != null)
			mLeftRear.setVisibility(doorState[2] == 0 ? View.INVISIBLE
					: View.VISIBLE);
		if (mRightRear != null)
			mRightRear.setVisibility(doorState[3] == 0 ? View.INVISIBLE
					: View.VISIBLE);
		if (mTrunk != null)
			mTrunk.setVisibility(doorState[4] == 0 ? View.INVISIBLE
					: View.VISIBLE);

	}

	/**
	 * Timed dismissal posted on mHandler; it does nothing if the dialog has already gone.
	 */
	Runnable dispearRunnable = new Runnable() {

		@Override
		public void run() {
			Log.i("dlg", " isAdded: " + isAdded() + " isVisible: " + isVisible()
					+ " isResume: " + isResumed());
			if (isShowing()) {
				dismiss();
			}

		}
	};

	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i("dlg", "onAttach");
	}

	public DoorOpenWarningView() {
		super();

	}

	/**
	 * Nothing happens if the dialog is already showing. A resumed fragment that is not yet added
	 * goes through DialogFragment.show with the tag. In every other case a transaction adds the
	 * fragment or shows it again, and commits allowing state loss, so it does not throw after the
	 * activity has saved its state. Exceptions are printed and swallowed.
	 */
	public void show(FragmentManager fm) {
		if (fm == null) {
			return;
		}
		try {
			if (!isShowing()) {
				if (isResumed()) {
					if (!isAdded()) {
						show(fm, tag);
					} else {
						FragmentTransaction ft = fm.beginTransaction();
						ft.show(this);
						// 提交
						ft.commitAllowingStateLoss();
					}
				} else {
					FragmentTransaction ft = fm.beginTransaction();
					if (!isAdded()) {
						ft.add(this, tag);
					} else {
						ft.show(this);
					}
					ft.commitAllowingStateLoss();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when the dialog exists and its window is showing; a hidden fragment or one not yet
	 * created counts as not showing.
	 */
	public boolean isShowing() {
		return getDialog() != null && getDialog().isShowing();
	}

	/**
	 * true takes the normal dismissal; false dismisses allowing state loss.
	 */
	public void dismiss(boolean immediately) {
		if (immediately) {
			dismiss();
		} else {
			dismissAllowingStateLoss();
		}
	}

	@Override
	public void dismiss() {
		if (isShowing()) {
			super.dismiss();
		}
	}

	@Override
	public void dismissAllowingStateLoss() {
		if (isShowing()) {
			super.dismissAllowingStateLoss();
		}
	}

	/**
	 * Looking up the shared tag returns the instance still registered with the manager; a new one
	 * gets no title and stays cancelable.
	 */
	public static DoorOpenWarningView getInstance(Context ctx, FragmentManager fm) {
		Fragment dlg = fm.findFragmentByTag(tag);
		if (dlg == null) {
			dlg = new DoorOpenWarningView();
			((DialogFragment) dlg).setStyle(STYLE_NO_TITLE, 0);
			((DialogFragment) dlg).setCancelable(true);
		}
		return (DoorOpenWarningView) dlg;
	}

}
