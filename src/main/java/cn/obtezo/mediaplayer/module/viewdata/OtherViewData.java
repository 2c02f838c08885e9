/*
 * Carries one object and one object array, both set through overloaded setObject; the inherited
 * restore applies only base view properties, not these.
 */
package cn.obtezo.mediaplayer.module.viewdata;

public class OtherViewData extends BaseViewData {
	private static final String TAG = OtherViewData.class.getSimpleName();

	private Object obj;
	private Object[] objs;

	public Object getObject() {
		return obj;
	}

	public void setObject(Object obj) {
		this.obj = obj;
	}

	public Object[] getObjectArray() {
		return objs;
	}

	public void setObject(Object[] objs) {
		this.objs = objs;
	}
}
