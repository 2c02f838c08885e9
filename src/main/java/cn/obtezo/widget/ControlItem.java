/*
 * A clickable frame holding an icon and a label. Each click is sent to the shared view model as a
 * ViewEvent carrying this view's id and the value 1, but only while the item is enabled. Only
 * setItemText sets the enabled flag, so clicks are ignored until it is called with status 1.
 */
package cn.obtezo.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obtezo.changanhud.R;
import cn.obtezo.viewmodel.ViewEvent;
import cn.obtezo.viewmodel.ViewModel;

public class ControlItem extends FrameLayout {
    
	private ImageView mBtnView = null;
	private TextView mTextView = null;
	boolean enable = false;
	public ControlItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
    	// The item layout is inflated straight into this frame, so the icon and text lookups below
    	// find their children.
    	LayoutInflater.from(context).inflate(R.layout.view_control_item, this, true);
		mBtnView = (ImageView) findViewById(R.id.control_item_icon);
		mTextView = (TextView) findViewById(R.id.control_item_text);
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (enable) {
					ViewModel.getIns().onViewEvent(new ViewEvent(ControlItem.this.getId(), 1));
				}
			}
		});
	}
    
    public void setBtnDrawableResource(int resId) {
    	mBtnView.setBackgroundResource(resId);
    }
    
    public void setItemText(String text, int status){
    	// Status 1 enables clicks and gives the label the control item colour list; any other
    	// status disables clicks and greys the text.
    	enable = status == 1;
    	if (enable) {
    		ColorStateList colors = getResources().getColorStateList(R.color.text_color_control_item);
    		mTextView.setTextColor(colors);
    	}
    	else {
    		mTextView.setTextColor(getResources().getColor(R.color.grey_text));
    	}
    	mTextView.setText(text);
    }
    
    /**
     * Changes only the label; the enabled state and text colour stay as setItemText left them.
     */
    public void setText(String text){
    	mTextView.setText(text);
    }

}
