/*
 * Inflates an icon-and-label tile and forwards each click to the shared ViewModel as a click
 * ViewEvent carrying this view's id, but only while the tile is enabled. setItemText sets both the
 * label and the enabled flag, so a tile ignores clicks until setItemText has been called with 1.
 */
package cn.obtezo.myview;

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

public class ControlItem extends FrameLayout{
	private ImageView mBtnView = null;
	private TextView mTextView = null;
    /**
     * Written only by setItemText and read by the click listener; it starts false, so a fresh tile
     * swallows clicks.
     */
    boolean enable = false;
	public ControlItem(Context context,AttributeSet attr){
		super(context,attr);
		LayoutInflater.from(context).inflate(R.layout.view_control_item,this,true);
		mBtnView = (ImageView)findViewById(R.id.control_item_icon);
		mTextView = (TextView)findViewById(R.id.control_item_text);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!enable){
                    return;
                }
                ViewModel.getIns().onViewEvent(new ViewEvent(getId(), ViewEvent.ACTION_CLICK));
            }
        });
	}
	public void setBtnDrawableResource(int resId){
		mBtnView.setBackgroundResource(resId);
	}
	public void setItemText(String text,int enable){
        // Only 1 enables the tile; 0, 2 or any other value disables it and greys the text.
        this.enable = enable == 1;
        if(this.enable) {
            // Enabled tiles get a color state list, so the text color can follow the view's
            // pressed or selected state.
            ColorStateList csl = getResources().getColorStateList(R.color.text_color_control_item);
            mTextView.setTextColor(csl);
        }
        else {
            mTextView.setTextColor(getResources().getColor(R.color.grey_text));
        }
		mTextView.setText(text);
	}
	public void setText(String str){
		mTextView.setText(str);
	}
}
