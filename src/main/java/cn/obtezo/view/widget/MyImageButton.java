/*
 * An image button that reports each click to the model before normal click handling, and can
 * rewrite itself from ImageData that it gets from the model. Its XML tag is prefixed with "30", so
 * the activity's type switch routes it to the MyImageButton case.
 */
package cn.obtezo.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import cn.obtezo.mediaplayer.module.viewdata.ImageData;
import cn.obtezo.viewmodule.ViewModel;

public class MyImageButton extends ImageButton{
	int tag;
	String tagString;
	public MyImageButton(Context context) {
		this(context, null);
	}

	public MyImageButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.imageButtonStyle);
	}
	
	public MyImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTag();
	}
	
	@Override
	public boolean performClick() {
		ViewModel.getInstance().onViewEvent(tag,ViewModel.EVENT_ONCLICK);
		return super.performClick();
	}

	private void initTag(){
		tagString=(String)getTag();
		// 在原tag前加上 "30"
		String tagConcat=Integer.toHexString(0x30)+tagString;
		setTag(tagConcat);
		try{
			tag=Integer.parseInt(tagConcat,16);
		}catch(NumberFormatException e){
			tag=-1;
		}
	}
	/**
	 * 图片按钮 相关数据
	 */
	protected ImageData data=null;
	/**
	 * @return 返回 数据
	 */
	public ImageData getData(){
		return data;
	}
	/**
	 * 设置 数据
	 * @param data 预配置的对象
	 */
	public void setData(ImageData data){
		if(data==null){
			return;
		}
		this.data=data;
	}
	/**
	 * 判断是否有没有 该图片按钮 对应的数据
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
			// The data is fetched from the model on the first restore and then kept. If the model
			// returns null, the button is left as it is and the fetch is tried again on the next
			// restore.
			data=(ImageData)ViewModel.getInstance().getViewDataProperty(tag);
			if(isDataAttach()){
				data.restoreProperty(this);
			}
		}
	}
}
