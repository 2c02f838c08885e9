/*
 * Stores a visibility code from a Bundle and applies it to a view later; -1 means unset.
 */
package cn.obtezo.sinjetui.data;

import android.os.Bundle;
import android.view.View;

public class PropBase {
	int visible=-1;

	public void storeProperty(Bundle data){
		int idata=data.getInt("visible",-1);
		if(idata!=-1)
			visible=idata;
	}

	public void restoreProperty(View v){
		if(visible!=-1){
			// 2 is GONE, 1 is VISIBLE, and any other stored code is INVISIBLE.
			if(visible==2)
				v.setVisibility(View.GONE);
			else
				v.setVisibility(visible==1?View.VISIBLE:View.INVISIBLE);
		}
	}
}
