/*
 * A button with up to three looks, each made of a text, a background and a text colour from layout
 * attributes, switched by setState. Clicks are reported to ViewModel under its tag combined with
 * type 0x21, and saved button data can be restored from ViewModel.
 */
package cn.obtezo.view.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import cn.obtezo.mediaplayer.R;
import cn.obtezo.mediaplayer.module.viewdata.ButtonViewData;
import cn.obtezo.viewmodule.ViewModel;

/**
 * 最多三个状态的按钮：布局属性 text1..3、background1..3、textColor1..3 为各状态的外观，
 * setState(n) 切换到第 n 个（从 0 起），setState(boolean) 为 1/0。
 */
public class TristateButton extends Button {
	private CharSequence[] mTexts = new CharSequence[3];
	private Drawable[] mBackgrounds = new Drawable[3];
	private ColorStateList[] mTextColors = new ColorStateList[3];
	private int mStateCount = 0;
	private MyWidgetUtil.Tag mTag = new MyWidgetUtil.Tag();
	protected ButtonViewData data = null;

	public TristateButton(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.buttonStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TristateButton);
		// Each row is a state, and its columns are text, background and text colour.
		int[][] index = {
				{ R.styleable.TristateButton_text1, R.styleable.TristateButton_background1, R.styleable.TristateButton_textColor1 },
				{ R.styleable.TristateButton_text2, R.styleable.TristateButton_background2, R.styleable.TristateButton_textColor2 },
				{ R.styleable.TristateButton_text3, R.styleable.TristateButton_background3, R.styleable.TristateButton_textColor3 } };
		for (int i = 0; i < 3; i++) {
			mTexts[i] = a.getText(index[i][0]);
			mBackgrounds[i] = a.getDrawable(index[i][1]);
			mTextColors[i] = a.getColorStateList(index[i][2]);
			// 状态数为定义了外观的状态个数
			if (mTexts[i] != null || mBackgrounds[i] != null || mTextColors[i] != null) {
				// The count is the highest defined index plus one, so gaps count. With only states
				// 0 and 2 defined it is 3, and setState(1) changes nothing.
				mStateCount = i + 1;
			}
		}
		a.recycle();
		// 在原tag前加上类型 0x21
		mTag.initTag(this, 0x210000);
		// Applies the first look at once. With no looks defined the count is 0 and nothing
		// changes.
		setState(0);
	}

	public TristateButton(Context context) {
		this(context, null);
	}

	public int getStateCount() {
		return mStateCount;
	}

	public void setState(int state) {
		// States outside 0 to count - 1 are ignored.
		if (state < 0 || state >= mStateCount) {
			return;
		}
		// A null part keeps what the button already shows, so a state may change only its
		// background.
		if (mTexts[state] != null) {
			setText(mTexts[state]);
		}
		if (mBackgrounds[state] != null) {
			setBackground(mBackgrounds[state]);
		}
		if (mTextColors[state] != null) {
			setTextColor(mTextColors[state]);
		}
	}

	public void setState(boolean state) {
		// true maps to 1 and false to 0. On a button with a single state, true is ignored.
		setState(state ? 1 : 0);
	}

	@Override
	public boolean performClick() {
		// ViewModel gets the event before any click listener that super runs.
		ViewModel.getInstance().onViewEvent(mTag.tag, ViewModel.EVENT_ONCLICK);
		return super.performClick();
	}

	public void restoreProperty() {
		if (data == null) {
			// The cast requires the data stored under this tag to be a ButtonViewData.
			data = (ButtonViewData) ViewModel.getInstance().getViewDataProperty(mTag.tag);
		}
		if (data != null) {
			data.restoreProperty(this);
		}
	}
}
