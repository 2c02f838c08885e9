/*
 * Caches a checked state from a Bundle and passes it to a MyRadioButton through setViewProp.
 */
package cn.obtezo.sinjetui.data;

import android.os.Bundle;
import android.view.View;

import cn.obtezo.myview.MyRadioButton;

public class PropRadioButton extends PropBase{
	private int checked=-1;
	
	@Override
	public void storeProperty(Bundle data) {
		super.storeProperty(data);
		
		int type=data.getInt("type",-1);
		// Type 2 sets the state; a missing "int" clears it back to -1.
		if(type==2){
			checked=data.getInt("int",-1);
		}
	}
	
	@Override
	public void restoreProperty(View v) {
		super.restoreProperty(v);
		if(v instanceof MyRadioButton){
			if(checked!=-1){
				((MyRadioButton)v).setViewProp(checked);
			}
		}
	}
}
