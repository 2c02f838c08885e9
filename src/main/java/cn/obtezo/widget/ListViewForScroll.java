package cn.obtezo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List view that measures to the full height of all rows, for use inside a scrolling parent.
 */
public class ListViewForScroll extends ListView{

	public ListViewForScroll(Context context) {
		super (context);
	}

	public ListViewForScroll(Context context, AttributeSet attr) {
		super (context, attr);
	}
	
	public ListViewForScroll(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Let the list grow to its full height so it can sit inside a scroll view
		int maxHeight = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, maxHeight);
	}
}
