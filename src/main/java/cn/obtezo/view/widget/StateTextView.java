/*
 * A text view that reads up to six state texts from its layout attributes and shows one of them on
 * request. Its tag is combined with type 0x11, and its ViewData is public so saved properties can
 * be restored from ViewModel.
 */
package cn.obtezo.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.obtezo.mediaplayer.R;

/**
 * 多状态文本框：布局属性 str1..str6 为各状态的文字，setState(n) 显示第 n 个（从 0 起）
 */
public class StateTextView extends TextView {
	private CharSequence[] mStrings = new CharSequence[6];
	private MyWidgetUtil.Tag mTag = new MyWidgetUtil.Tag();
	public MyWidgetUtil.ViewData mData = new MyWidgetUtil.ViewData(this, mTag);

	public StateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StateTextView);
		int[] index = { R.styleable.StateTextView_str1, R.styleable.StateTextView_str2,
				R.styleable.StateTextView_str3, R.styleable.StateTextView_str4,
				R.styleable.StateTextView_str5, R.styleable.StateTextView_str6 };
		for (int i = 0; i < index.length; i++) {
			// A missing attribute leaves null in that slot.
			mStrings[i] = a.getText(index[i]);
		}
		// The TypedArray is returned once all texts are read.
		a.recycle();
		// 在原tag前加上类型 0x11
		mTag.initTag(this, 0x110000);
	}

	public StateTextView(Context context) {
		this(context, null);
	}

	public void setState(int state) {
		// An out-of-range state or one without text is ignored, and the current text stays.
		if (state >= 0 && state < mStrings.length && mStrings[state] != null) {
			setText(mStrings[state]);
		}
	}
}
