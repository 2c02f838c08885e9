/*
 * Caches a pointer degree from a Bundle and sets it on a MeterView.
 */
package cn.obtezo.sinjetui.data;

import android.os.Bundle;
import android.view.View;

import cn.obtezo.myview.MeterView;

public class PropMeterView extends PropBase{
	private int degree=-1;
	
	@Override
	public void storeProperty(Bundle data) {
		super.storeProperty(data);
		
		int type=data.getInt("type",-1);
		// Only type 2 carries the degree; a missing "int" resets it to -1, which restore then
		// skips.
		if(type==2){
			degree=data.getInt("int",-1);
		}
	}
	
	@Override
	public void restoreProperty(View v) {
		super.restoreProperty(v);
		if(v instanceof MeterView){
			if(degree!=-1){
				((MeterView)v).setPointerDegree(degree);
			}
		}
	}
}
