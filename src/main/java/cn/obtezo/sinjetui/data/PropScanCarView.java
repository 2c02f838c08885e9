/*
 * Caches a scanning flag from a Bundle and passes it to a ScanCarView.
 */
package cn.obtezo.sinjetui.data;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.obtezo.myview.ScanCarView;

public class PropScanCarView extends PropBase{
	int scaning=-1;
	@Override
	public void storeProperty(Bundle data) {
		// Logged before the base call; an absent "id" or "type" prints as 0 here.
		Log.d("view","text view storeProperty:id "+data.getInt("id")+" type:"+data.getInt("type"));
		super.storeProperty(data);
		// Only type 2 sets the flag; a missing "int" clears it to -1.
		if(data.getInt("type",-1)==2){
			scaning=data.getInt("int",-1);
		}
	}
	
	@Override
	public void restoreProperty(View v) {
		super.restoreProperty(v);
		
		if(v instanceof ScanCarView){
			if(scaning!=-1){
				((ScanCarView)v).setScanning(scaning);
			}
		}
	}
}
