/*
 * A text view that formats a millisecond count as elapsed time. It can also restore saved text
 * data from ViewModel under its tag combined with type 0x12.
 */
package cn.obtezo.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.obtezo.mediaplayer.module.viewdata.TextViewData;
import cn.obtezo.viewmodule.ViewModel;

import java.util.Locale;

/**
 * 显示时间的文本框，数值为毫秒，显示 "mm:ss"，超过一小时显示 "h:mm:ss"，负数表示未知
 */
public class TimeTextView extends TextView {
	private MyWidgetUtil.Tag mTag = new MyWidgetUtil.Tag();
	protected TextViewData data = null;

	public TimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 在原tag前加上类型 0x12
		mTag.initTag(this, 0x120000);
	}

	public TimeTextView(Context context) {
		this(context, null);
	}

	public void setTimeText(int ms) {
		if (ms < 0) {
			setText("--:--");
			return;
		}
		// Integer division truncates. For example, 3725999 ms is 3725 s, which gives 1 h 2 min 5 s
		// and "1:02:05", while 59999 ms gives "00:59".
		int seconds = ms / 1000;
		int hours = seconds / 3600;
		int minutes = seconds / 60 % 60;
		seconds = seconds % 60;
		if (hours > 0) {
			setText(String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds));
		} else {
			setText(String.format(Locale.US, "%02d:%02d", minutes, seconds));
		}
	}

	public void restoreProperty() {
		if (data == null) {
			// The cast requires the data stored under this tag to be a TextViewData.
			data = (TextViewData) ViewModel.getInstance().getViewDataProperty(mTag.tag);
		}
		if (data != null) {
			data.restoreProperty(this);
		}
	}
}
