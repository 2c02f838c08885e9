/*
 * Adds text values to the base record: a state for StateTextView, an integer for TimeTextView and
 * a string for MyTextView or a plain TextView. Restore applies the base properties, then at most
 * one of these, chosen by the first matching view type with a flagged value.
 */
package cn.obtezo.mediaplayer.module.viewdata;

import android.view.View;
import android.widget.TextView;

import cn.obtezo.view.widget.MyTextView;
import cn.obtezo.view.widget.StateTextView;
import cn.obtezo.view.widget.TimeTextView;

public class TextViewData extends BaseViewData {
	private static final String TAG = TextViewData.class.getSimpleName();

	private int state;// StateTextView 用
	private String text;
	private int text_int;
	private Boolean FLAG_state;
	private Boolean FLAG_text;
	private Boolean FLAG_text_int;
	
	public TextViewData() {
		state = -1;
		text = "";
		text_int = -1;
		FLAG_state = false;
		FLAG_text = false;
		FLAG_text_int = false;
	}

	public int getText_int() {
		return text_int;
	}

	public void setText_int(int text_int) {
		this.text_int = text_int;
	}

	public int getState() {
		return state;
	}

	public String getText() {
		return text;

	}

	/**
	 * A null argument is ignored, so the stored text is never null and stays the empty default
	 * until a real string arrives.
	 */
	public void setText(String text) {
		if(text!=null){
		FLAG_text = true;
		this.text = text;
		}
	}

	public void setState(int state) {
		FLAG_state = true;
		this.state = state;
	}

	public void setIntText(int int_text) {
		FLAG_text_int = true;
		this.text_int = int_text;
	}

	@Override
	public void restoreProperty(View v) {
		super.restoreProperty(v);
		// Branches are tried in order and the flag is part of each test: a StateTextView without a
		// stored state falls through to the later checks.
		if (v instanceof StateTextView && FLAG_state) {
			((StateTextView) v).setState(state);
		}else if (v instanceof TimeTextView && FLAG_text_int){
			((TimeTextView) v).setTimeText(text_int);
		}else if (v instanceof MyTextView && FLAG_text){
			((MyTextView) v).setReplaceableText(text);
		}else if (v instanceof TextView && FLAG_text) {
			((TextView) v).setText(text);
		}

	}

}
