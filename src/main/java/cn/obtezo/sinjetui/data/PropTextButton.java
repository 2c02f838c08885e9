/*
 * Caches a MyTextButton's text and button state from Bundles and applies whichever are set on
 * restore.
 */
package cn.obtezo.sinjetui.data;

import android.os.Bundle;
import android.view.View;

import cn.obtezo.myview.MyTextButton;

public class PropTextButton extends PropBase{
	private String mText=null;
	int mBtnState=-1;
	@Override
	public void storeProperty(Bundle data) {
		super.storeProperty(data);
		
		int type=data.getInt("type",-1);
		// Type 1 carries the text and type 2 the state, so each Bundle updates at most one; a
		// missing entry clears it to null or -1.
		if(type==1)
			mText=data.getString("string",null);
		else if(type==2)
			mBtnState=data.getInt("int",-1);
	}
	
	@Override
	public void restoreProperty(View v) {
		super.restoreProperty(v);
		
		if(v instanceof MyTextButton){
			if(mText!=null){
				((MyTextButton)v).setMyViewText(mText);
			}
			if(mBtnState!=-1){
				((MyTextButton)v).setButtonState(mBtnState);
			}
		}
		
	}
}
