/*
 * Caches a MyTextView's text and text color from Bundles and applies whichever are set.
 */
package cn.obtezo.sinjetui.data;

import android.os.Bundle;
import android.view.View;

import cn.obtezo.myview.MyTextView;

public class PropTextView extends PropBase{
	private String mText=null;
	int mTextColor=-1;
	
	@Override
	public void storeProperty(Bundle data) {
		super.storeProperty(data);
		
		int type=data.getInt("type",-1);
		// Type 1 sets the text and type 2 the color; other types change neither, and a missing
		// entry clears it to null or -1.
		if(type==1)
			mText=data.getString("string",null);
		else if(type==2)
			mTextColor=data.getInt("int",-1);
		
	}
	
	@Override
	public void restoreProperty(View v) {
		super.restoreProperty(v);
		
		if(v instanceof MyTextView){
			if(mText!=null){
				((MyTextView)v).setViewText(mText);
			}
			if(mTextColor!=-1){
				((MyTextView)v).setViewTextColor(mTextColor);
			}
		}
		
	}
}
