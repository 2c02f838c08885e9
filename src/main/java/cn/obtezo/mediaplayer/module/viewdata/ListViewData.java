/*
 * Holds a list reference next to the base properties; restore applies only the base properties,
 * and the list is read back through getArray.
 */
package cn.obtezo.mediaplayer.module.viewdata;

import android.view.View;

import java.util.ArrayList;

public class ListViewData extends BaseViewData {
	private static final String TAG = ListViewData.class.getSimpleName();

	private ArrayList<?> arrayList;

	public ArrayList<?> getArray() {

		return arrayList;
	}

	public void setArrayList(ArrayList<?> arrayList) {
		this.arrayList = arrayList;
	}

	@Override
	public void restoreProperty(View v) {
		super.restoreProperty(v);
	}

}
