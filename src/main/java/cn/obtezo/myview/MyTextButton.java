/*
 * TextView whose background level and text color are set from outside; views built from XML send
 * their clicks to the shared ViewModel.
 */
package cn.obtezo.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.obtezo.changanhud.R;
import cn.obtezo.viewmodel.ViewModel;

/*
 * 自定义Textview，背景按level切换，选中状态时文字颜色不同
 */

public class MyTextButton extends TextView{
	int level = -1;
    public MyTextButton(Context context) {
        super(context);
    }
    public MyTextButton(Context context, AttributeSet attrs) {
        super(context,attrs);
        setOnClickListener(ViewModel.getIns());
    }
    
    public void setMyViewText(String text){
    	setText(text);
    }
    
    public void setBgImage(int level){
    	this.level = level;
    	// A background drawable must be set, and its selected image or state follows this level,
    	// as with a level-list.
    	getBackground().setLevel(level);
    }
    
    public void setButtonState(int state){
    	int color = getResources().getColor(R.color.white);
        // Only state 1 gives blue; 0 or any other value gives white.
        if(state == 1)
            color = getResources().getColor(R.color.blue);
        setTextColor(color);
    }
}
