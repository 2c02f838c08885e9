/*
 * A button whose long press starts a repeat loop on the view's message queue and whose release
 * ends it with one final callback. performLongClick records the start time and posts the repeater,
 * which reposts itself while the button stays pressed. onTouchEvent cancels the loop on release or
 * cancel. Clicks are reported to ViewModel under the combined tag.
 */
package cn.obtezo.view.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import cn.obtezo.mediaplayer.module.viewdata.BaseViewData;
import cn.obtezo.viewmodule.ViewModel;

/**
 * 可长按连发的按钮（快进/快退）。单击时通知 ViewModel（事件 0）；长按时每隔 interval
 * 回调一次 onRepeat，repeatCount 从 0 递增，松开时再回调一次，repeatCount 为 -1。
 */
public class RepeatingButton extends Button {

	public interface RepeatListener {
		/**
		 * @param howlong 从长按开始到现在的毫秒数
		 * @param repeatCount 第几次重复，从 0 起；-1 表示按键已松开
		 */
		void onRepeat(View v, long howlong, int repeatCount);
	}

	private MyWidgetUtil.Tag mTag = new MyWidgetUtil.Tag();
	private RepeatListener mListener;
	private long mInterval = 500;
	private long mStartTime = 0;
	private int mRepeatCount;
	protected BaseViewData data = null;

	private Runnable mRepeater = new Runnable() {
		@Override
		public void run() {
			doRepeat(false);
			// Once the button is no longer pressed the loop stops rescheduling, even without an up
			// event.
			if (isPressed()) {
				postDelayed(this, mInterval);
			}
		}
	};

	public RepeatingButton(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.buttonStyle);
		// Without this, press-and-hold would never reach performLongClick.
		setLongClickable(true);
		// 在原tag前加上类型 0x31
		mTag.initTag(this, 0x310000);
	}

	public RepeatingButton(Context context) {
		this(context, null);
	}

	/**
	 * The interval is the delay in ms between repeats; the first repeat is posted without delay.
	 */
	public void setRepeatListener(RepeatListener l, long interval) {
		mListener = l;
		mInterval = interval;
	}

	/**
	 * 快进/快退时按钮显示的图片
	 */
	public void setSpeedImage(int resId) {
		setBackgroundResource(resId);
	}

	@Override
	public boolean performClick() {
		ViewModel.getInstance().onViewEvent(mTag.tag, ViewModel.EVENT_ONCLICK);
		return super.performClick();
	}

	@Override
	public boolean performLongClick() {
		// A non-zero start time marks a running long press, so the release sends exactly one final
		// callback.
		mStartTime = SystemClock.elapsedRealtime();
		mRepeatCount = 0;
		// Example: with interval 500, callbacks come at about 0, 500 and 1000 ms with counts 0, 1
		// and 2, then -1 on release.
		post(mRepeater);
		// 长按已处理，松开时不再算作单击
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Removing the repeater first keeps a queued repeat from firing after the final
			// callback.
			removeCallbacks(mRepeater);
			if (mStartTime != 0) {
				doRepeat(true);
				// Reset so the release of a later plain click sends no final callback.
				mStartTime = 0;
			}
		}
		// The button still handles every event, so pressed state and click detection keep working.
		return super.onTouchEvent(event);
	}

	private void doRepeat(boolean last) {
		if (mListener != null) {
			// The current count is passed and then raised for the next repeat.
			mListener.onRepeat(this, SystemClock.elapsedRealtime() - mStartTime, last ? -1 : mRepeatCount++);
		}
	}

	public void restoreProperty() {
		if (data == null) {
			data = ViewModel.getInstance().getViewDataProperty(mTag.tag);
		}
		if (data != null) {
			data.restoreProperty(this);
		}
	}
}
