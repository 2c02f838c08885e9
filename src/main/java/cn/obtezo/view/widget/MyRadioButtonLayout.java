/*
 * Groups up to ten skin buttons with the ids radioBtn0, radioBtn1 and so on, so that only one of
 * them is selected at a time. Each time the selection changes, the model is asked to set the
 * selected button's text on the view named by mTag.tagControlled, when that value is not -1.
 */
package cn.obtezo.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.obtezo.myview.SkinResource;
import cn.obtezo.viewmodule.ViewModel;

/**
 * 为 控制 多个 按钮 进行选择 控件 的 简化
 */
public class MyRadioButtonLayout extends LinearLayout {
	public MyWidgetUtil.Tag mTag=new MyWidgetUtil.Tag();
	public MyWidgetUtil.ViewData mData=new MyWidgetUtil.ViewData(this,mTag);

	public MyRadioButtonLayout(Context context) {
		super(context);
	}

	public MyRadioButtonLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
        // Only this constructor reads the tag; the one-argument constructor leaves mTag as it was
        // created.
        mTag.initTag(this, 0x900000);
	}
	
	private final int MAX_BUTTON_COUNT=10;
	private Button[] btns=new Button[MAX_BUTTON_COUNT];
	// 已找到的按钮数量
	private int btnCount=0;
	
	private Button currentBtn;
	// 参数为要选中的按钮序号或按钮的tag, -1 表示不选中
	public void initFlyRadioButtonLayout(int buttonChecked) {    
		int buttonId;
		// The search stops at the first id that does not resolve, so a gap in the numbering hides
		// every later button.
		for(int i=0;i<MAX_BUTTON_COUNT;i++){
			buttonId=SkinResource.getSkinResourceId("radioBtn"+i, "id");
			if(buttonId ==-1 || buttonId==0 ){
				break;
			}
			btns[i]=(Button)findViewById(buttonId);
			btns[i].setOnClickListener(clickListener);
			btnCount=i+1;
		}
		// Values below the button count are indexes, and any other value except -1 is a hex tag.
		// With three buttons, 2 selects radioBtn2, while 0x21 looks up the view tagged "21".
		if(buttonChecked<getButtonCount() && buttonChecked>=0){
			btns[buttonChecked].setSelected(true);
			setTitle(btns[buttonChecked].getText().toString());
		}else if(buttonChecked!=-1){
			Button taggedButton=(Button)findViewWithTag(Integer.toHexString(buttonChecked));
			taggedButton.setSelected(true);
			setTitle(taggedButton.getText().toString());
		}
	}
	
	private void setTitle(String text){
		if(mTag.tagControlled!=-1){
			ViewModel.getInstance().setText(mTag.tagControlled, text);
		}
	}
	
	public int getButtonCount(){
		return btnCount;
	}
	
	private OnClickListener clickListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A second click on the current button does nothing. Otherwise every button is cleared
			// before the clicked one is selected.
			if(v!=currentBtn){
				currentBtn=(Button)v;
				for(int i=0;i<getButtonCount();i++){
					btns[i].setSelected(false);
				}
				v.setSelected(true);
				setTitle(currentBtn.getText().toString());
			}
		}
	};
}
