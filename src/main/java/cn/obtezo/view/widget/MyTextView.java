/*
 * A text view whose XML text may contain '#' as a placeholder. If it does, setReplaceableText puts
 * the value in place of each '#'; if not, the value replaces the whole text. Its tag gets a "10"
 * prefix, so the activity routes it as a text view.
 */
package cn.obtezo.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.obtezo.mediaplayer.module.viewdata.TextViewData;
import cn.obtezo.myview.Flog;
import cn.obtezo.viewmodule.ViewModel;

/**组合文本框,对于一些带有"#"的文本需特殊处理
 */
public class MyTextView extends TextView{
	
	int tag;
	String tagString;
	/**
	 * 是否可替换,即我们自己写的里面含有#号
	 */
	private boolean isReplaceableText=false;
	
	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The field initializer for defaultText runs before this constructor body, so defaultText
		// already holds the XML text here.
		if(defaultText.contains("#")){
			isReplaceableText=true;
		}
		initTag();
	}
	public MyTextView(Context context) {
		this(context, null);
	}
	
	protected TextViewData data=null;
	String defaultText=(String)super.getText();
	
	/**
	 * 供别的类调用,用来根据需要赋值
	 * @param data_str String
	 */
	public void setReplaceableText(String data_str){
		if(isReplaceableText){
			// Replacement always starts from defaultText, so repeated updates do not build on each
			// other. Every '#' is replaced: "# of #" with "3" gives "3 of 3".
			setText(defaultText.replace("#", data_str));
		}else{
			setText(data_str);
		}
	}
	
	public boolean isReplaceableText(){
		return isReplaceableText;
	}

	private void initTag(){
		tagString=(String)getTag(); 
		// 在原tag前加上 "10"
		String tagConcat=Integer.toHexString(0x10)+tagString;
		Flog.d("B", tagConcat);
		setTag(tagConcat);
		try{
			// A missing or non-hex XML tag fails to parse here, leaving tag at -1.
			tag=Integer.parseInt(tagConcat,16);
		}catch(NumberFormatException e){
			tag=-1;
		}
	}
	public TextViewData getData(){
		return data;
	}
	public void setData(TextViewData data){
		if(data==null){
			return;
		}
		this.data=data;
	}
	public boolean isDataAttach(){
		return data!=null;
	}
	public void restoreProperty(){
		if(isDataAttach()){
			data.restoreProperty(this);
		}else{
			data=(TextViewData)ViewModel.getInstance().getViewDataProperty(tag);
			if(isDataAttach()){
				data.restoreProperty(this);
			}
		}
	}
}
