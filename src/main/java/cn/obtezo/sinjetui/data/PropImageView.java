/*
 * Caches a level from a Bundle's "int" entry and passes it to a MyImageView.
 */
package cn.obtezo.sinjetui.data;

import android.os.Bundle;
import android.view.View;

import cn.obtezo.myview.MyImageView;

public class PropImageView extends PropBase{
	private int level=-1;
	@Override
	public void storeProperty(Bundle data) {
		super.storeProperty(data);
		// Read regardless of "type"; a missing or -1 entry keeps the earlier level.
		int iData=data.getInt("int",-1);
		if(iData!=-1)
			level=iData;
	}
	
	@Override
	public void restoreProperty(View v) {
		super.restoreProperty(v);
		if(v instanceof MyImageView){
			if(level!=-1){
				((MyImageView)v).setViewProp(level);
			}
		}
	}
}
