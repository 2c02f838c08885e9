/*
 * A FrameLayout that, when built from XML attributes, inflates the shortcut_view layout and
 * attaches it to itself as its only content.
 */
package cn.obtezo.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import cn.obtezo.changanhud.R;

public class SetItemView extends FrameLayout {

	public SetItemView(Context context, AttributeSet attrs){
		super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.shortcut_view, this, true);
	}
}
