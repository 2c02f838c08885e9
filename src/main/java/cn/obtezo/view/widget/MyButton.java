package cn.obtezo.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import cn.obtezo.mediaplayer.module.viewdata.ButtonViewData;
import cn.obtezo.viewmodule.ViewModel;

/**按钮控件
 * 根据tag的值可以关联一个layout,当按钮选中或者未选中时,layout会相应显示与不显示
 */
public class MyButton extends Button {
	/**
	 * tag[0] is this button's own tag and tag[1] an optional linked view; -1 means not set.
	 */
	int[] tag={-1,-1};
	String[] tagString=null;
	
	public MyButton(Context context, AttributeSet attrs, int defStyle) {	
		super(context, attrs, defStyle);
		// 0x200000 is the type updateUIBase matches in order to call restoreProperty on a
		// MyButton.
		MyWidgetUtil.initDoubleTag(this, tag, tagString, 0x200000);
	}
	public MyButton(Context context) {
		this(context, null);
	}
	public MyButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyle);
	}
	
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		// Selecting shows the linked view and deselecting hides it with GONE, so it takes no
		// layout space.
		if(tag[1]!=-1){
			if(selected){
				ViewModel.getInstance().setVisibility(tag[1], View.VISIBLE);
			}else{
				ViewModel.getInstance().setVisibility(tag[1], View.GONE);
			}
		}
	}
	@Override
	public boolean performClick() {
		// The model hears of the click before the normal click handling runs; EVENT_ONCLICK marks a
		// click and EVENT_ONLONGCLICK a long click.
		ViewModel.getInstance().onViewEvent(tag[0], ViewModel.EVENT_ONCLICK);
		return super.performClick();
	}	
	@Override
	public boolean performLongClick() {
		ViewModel.getInstance().onViewEvent(tag[0], ViewModel.EVENT_ONLONGCLICK);
		return super.performLongClick();
	}	
	/**
	 * 按钮 相关数据
	 */
	protected ButtonViewData data=null;
	/**
	 * @return 返回 数据
	 */
	public ButtonViewData getData(){
		return data;
	}
	/**
	 * 设置 数据
	 * @param data 预配置的对象
	 */
	public void setData(ButtonViewData data){
		if(data==null){
			return;
		}
		this.data=data;
	}
	/**
	 * 判断是否有没有 该按钮对应的数据
	 * @return 是否有 数据
	 */
	public boolean isDataAttach(){
		return data!=null;
	}
	/**
	 * 回复数据，将 数据对象 的数据写回 view
	 */
	public void restoreProperty(){
		if(isDataAttach()){
			data.restoreProperty(this);
		}else{
			// Data is fetched from the model on the first restore. If the model has none, the view
			// is left unchanged and the fetch is tried again next time.
			data=(ButtonViewData)ViewModel.getInstance().getViewDataProperty(tag[0]);
			if(isDataAttach()){
				data.restoreProperty(this);
			}
		}
	}
}
