/*
 * Frame layout that inflates the shortcut_view layout into itself and adds no behavior of its own.
 */
package cn.obtezo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import cn.obtezo.changanhud.R;

public class SetItemView extends FrameLayout {
	public SetItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.shortcut_view, this,
				true);

	}
}
