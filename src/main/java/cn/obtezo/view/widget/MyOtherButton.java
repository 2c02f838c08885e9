/*
 * A button whose XML tag is parsed as hex with no type prefix and sent to the model as a click
 * event before normal click handling; a tag that fails to parse becomes -1.
 */
package cn.obtezo.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import cn.obtezo.viewmodule.ViewModel;

public class MyOtherButton extends Button{
	int tag;
	String tagString;
	public MyOtherButton(Context context) {
		this(context, null);
	}
	public MyOtherButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyle);
	}
	public MyOtherButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTag();
	}
	@Override
	public boolean performClick() {
		ViewModel.getInstance().onViewEvent(tag,ViewModel.EVENT_ONCLICK);
		return super.performClick();
	}

	private void initTag(){
		tagString=(String)getTag();
		try{
			tag=Integer.parseInt(tagString,16);
		}catch(NumberFormatException e){
			tag=-1;
		}
	}
}
