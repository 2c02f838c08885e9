/*
 * Keeps the last state sent to each view id, so a recreated or re-inflated view can get back
 * values it missed. handleSetViewProp creates a holder through ViewDefine the first time an id is
 * seen and stores each update into it. restoreUIProperty applies the stored holder to a view with
 * the same id.
 */
package cn.obtezo.viewmodel;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.obtezo.sinjetui.data.PropBase;

import java.util.concurrent.ConcurrentHashMap;

public class ViewPropertyCenter {
	protected ConcurrentHashMap<Integer, PropBase> mMapIdValue;
	
	public ViewPropertyCenter(){
		mMapIdValue = new ConcurrentHashMap<Integer, PropBase>();
	}
	
	public void handleSetViewProp(Bundle data){
		PropBase dataObj = null;
		// A Bundle without "id" reads as 0, which is still handled. Only -1 is skipped.
		int viewId = data.getInt("id");
		if (-1 != viewId){
			if (mMapIdValue.containsKey(viewId)){
				dataObj = mMapIdValue.get(viewId);
			}else{
				dataObj = ViewDefine.newPropById(viewId);
				if (dataObj != null){
					mMapIdValue.put(viewId, dataObj);
				}
			}
			
			if(dataObj != null){
				dataObj.storeProperty(data);
			}else{
				Log.i("ui", "can't find view id:"+viewId);
			}
		}
	}
	
	/**
	 * A view with id -1 or with no stored updates is left untouched.
	 */
	public void restoreUIProperty(View view){
		if (view == null){return;}
		Log.d("debug","restoreUIProperty:" +view.getId());
		int viewId = view.getId();
		if (viewId != -1 && mMapIdValue.containsKey(viewId) ){
			PropBase dataObj = mMapIdValue.get(viewId);
			if (dataObj != null){
				dataObj.restoreProperty(view);
			}else{
				Log.d("ui","Can't find viewId:"+viewId);
			}
		}
	}
}
