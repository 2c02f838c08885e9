/*
 * Text view with named setters that pass straight through to TextView's text and color setters.
 */
package cn.obtezo.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {

	public MyTextView(Context context) {
		super(context);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewText(String text) {
		super.setText(text);
	}

	/**
	 * colorType is applied as an ARGB color value, not as a resource id.
	 */
	public void setViewTextColor(int colorType) {
		super.setTextColor(colorType);
	}
	
	
}
