/*
 * Extends the visibility cache with a control item's enabled flag and label, read from a Bundle
 * whose "type" says which value it carries, and applies them to a ControlItem view.
 */
package cn.obtezo.sinjetui.data;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.obtezo.changanhud.R;
import cn.obtezo.myview.ControlItem;

public class PropControlItem extends PropBase{
	private int enable=-1;
	private String text=null;
	
	@Override
	public void storeProperty(Bundle data) {
		super.storeProperty(data);
		
		int type=data.getInt("type",-1);
		// Type 2 overwrites enable even when "int" is absent, resetting it to -1; type 1 sets the
		// text instead.
		if(type==2){
			enable=data.getInt("int",-1);
		}else if(type==1)
			text=data.getString("string");
		Log.d("car","store control item："+text);
	}
	
	@Override
	public void restoreProperty(View v) {
		super.restoreProperty(v);
		if(v instanceof ControlItem){
			Log.d("car","restore control item："+v.getId());
			
			// An enable of 1 picks the active btn_ drawable for this view id; any other value,
			// e.g. 0, picks the _g variant.
			if(enable!=-1){
				int imgResId=0;
				switch(v.getId()){
				case R.id.car_window_close:
					imgResId=enable==1?R.drawable.btn_car_window_close:R.drawable.car_window_close_g;
					break;
				case R.id.car_window_open:
					imgResId=enable==1?R.drawable.btn_car_window_open:R.drawable.car_window_open_g;
					break;				
				case R.id.car_lock:
					imgResId=enable==1?R.drawable.btn_car_lock:R.drawable.car_lock_g;
					break;
				case R.id.car_unlock:
					imgResId=enable==1?R.drawable.btn_car_unlock:R.drawable.car_unlock_g;
					break;				
				case R.id.car_skylight_open:
					imgResId=enable==1?R.drawable.btn_car_skylight_open:R.drawable.car_skylight_open_g;
					break;
				case R.id.car_trunk_open:
					imgResId=enable==1?R.drawable.btn_car_trunk_open:R.drawable.car_trunk_g;
					break;
				case R.id.car_power_on:
					imgResId=enable==1?R.drawable.btn_car_power_on:R.drawable.car_power_on_g;
					break;
				case R.id.car_power_off:
					imgResId=enable==1?R.drawable.btn_car_power_off:R.drawable.car_power_off_g;
					break;
				}
				// Ids outside the switch leave 0, so their drawable stays as it was.
				if(imgResId!=0){
					((ControlItem)v).setBtnDrawableResource(imgResId);
				}
			}
			// The label is applied even while enable is unset, so -1 is passed through with it.
			if(text!=null){
				((ControlItem)v).setItemText(text,enable);
			}
		}
	}
}
