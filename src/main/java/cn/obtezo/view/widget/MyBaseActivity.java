/*
 * Links the model singleton to the views on screen, so that model changes refresh views and user
 * actions reach the model. Each view is found by a hex string tag: its 0xff0000 bits give the
 * widget type, and separate method bits choose which setter to call. While the activity is
 * resumed, mfresh is registered with the model. Each call on mfresh goes to updateUIBase or one of
 * the updateUIImmediately overloads, which find and cache the view, restore it or apply the value,
 * and then hand the tag to the subclass's updateUI.
 */
package cn.obtezo.view.widget;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import cn.obtezo.mediaplayer.module.viewdata.BaseViewData;
import cn.obtezo.mediaplayer.module.viewdata.TAG_Method;
import cn.obtezo.myview.Flog;
import cn.obtezo.viewmodule.IUIfreshCallback;
import cn.obtezo.viewmodule.ViewModel;

import java.util.ArrayList;

/**
 * 此类相当于程序的controller层,充当view展现层和仓库model层的中间件:
 * controller层根据用户操作或者仓库model的更改来重新对view进行配置
 * 采用观察者模式
 * M层的更改通过调用本类中的updateUI函数来刷新View
 * V层的更改通过调用本类中的onViewEvent函数来更改相应的M层
 */
public abstract class MyBaseActivity extends Activity implements ViewTag,TAG_Method{
	/**
	 * A single shared model object; the callback below is registered on it and removed from it as
	 * this activity resumes and pauses.
	 */
	protected ViewModel mViewModel=ViewModel.getInstance();
	/**
	 * Cache from tag to view, filled the first time a tag is searched for under the root layout.
	 */
	protected SparseArray<View> mViews=new SparseArray<View>();
	/**
	 * Tags a subclass may set so that their stored properties are restored on every onResume; if
	 * it is left null, nothing is replayed.
	 */
	protected int[] mTagsUpdate=null;
	// 用于数据刷新
	protected IUIfreshCallback mfresh=new IUIfreshCallback(){
		@Override
		public void updateUI(int tag){
			MyBaseActivity.this.updateUIBase(tag);
		}
		@Override
		public void updateUI(int tag, int data_int) {
			MyBaseActivity.this.updateUIImmediately(tag, data_int);
		}
		@Override
		public void updateUI(int tag, String data_string) {
			MyBaseActivity.this.updateUIImmediately(tag, data_string);
		}
		@Override
		public void updateUI(int tag, Boolean data_bool) {
			MyBaseActivity.this.updateUIImmediately(tag, data_bool);
		}
	};
	/**
	 * 更新UI,此函数根据tag中的控件类型来有所区别地处理
	 * 此函数在updateUI函数之前被调用(updateUI是更改相关联的其他View)
	 * @param tag int
	 */
	private void updateUIBase(int tag){
		Flog.d("BaseActivity-->updateUIBase() tag:"+Integer.toHexString(tag));
		// The method bits are masked off so every method aimed at one view uses the same lookup
		// key.
		View view=mViews.get(tag&TAG_REMOVE_METHOD_MASK);
		if(view==null){
			// The search string is the hex of the masked tag, in the same form the widgets give
			// themselves in initTag, so 0x100005 finds a MyTextView whose XML tag was "0005".
			view=getRootLayout().findViewWithTag(tagToString(tag));
			mViews.put(tag, view);
		}
		if(view==null){
			Flog.i("Can't find View of Tag:"+tagToString(tag));
		}else{
			try{
				// 0x**ff0000 位为控件类型
        		switch(tag&0xff0000){
        		// The widget type is tag & 0xff0000; for example, 0x120003 selects the
        		// TimeTextView case. Each case makes the view rewrite itself from its data object.
        		case 0x100000:
        			((MyTextView)view).restoreProperty();
        			break;
        		case 0x110000:
        			((StateTextView)view).mData.restoreProperty();
        			break;
        		case 0x120000:
        			((TimeTextView)view).restoreProperty();
        			break;
				case 0x200000:
        			((MyButton)view).restoreProperty();
        			break;
        		case 0x210000:
        			((TristateButton)view).restoreProperty();
        			break;
        		case 0x300000:
        			((MyImageButton)view).restoreProperty();
        			break;
        		case 0x310000:
        			((RepeatingButton)view).restoreProperty();
        			break;
				case 0x400000:
					((MySeekBar)view).restoreProperty();
					break;
				case 0x800000:
					// 不需要更新
					break;
				default:
					Flog.e("没有定义此控件tag"+Integer.toHexString(tag));
					break;
        		}
        	}catch(ClassCastException e){
        		// Reached when the type code in the tag names a different class from the real
        		// view; the error is only logged.
        		Flog.e("传送数据错误tag"+Integer.toHexString(tag));
        	}
		}
		// Runs even when the view was missing or the cast failed, so the subclass still sees every
		// tag.
		updateUI(tag);
	}
	/**
	 * (供内部调用)更新UI,对view进行一些直接的设置
	 * 此函数在updateUI函数之前被调用(updateUI是更改相关联的其他View)
	 * @param tag int
	 * @param data_bool Boolean
	 * @see TAG_Method
	 */
	protected void updateUIImmediately(int tag,Boolean data_bool) {
		Flog.d("BaseActivity-->updateUIImmediately() tag:"+Integer.toHexString(tag)+" bool:"+data_bool);
		View view=mViews.get(tag&TAG_REMOVE_METHOD_MASK);
		if(view==null){
			view=getRootLayout().findViewWithTag(tagToString(tag));
			mViews.put(tag, view);
		}
		if(view==null){
			Flog.i("Can't find View of Tag:"+tagToString(tag));
		}else{
			try{
				// 0xff000000 位为要调用的方法
				switch(tag&TAG_METHOD_MASK){
				case TAG_CLICKABLE:
					view.setClickable(data_bool);   
					break;
				case TAG_SELECT:
					view.setSelected(data_bool);
					break;
				case TAG_ENABLE:
					view.setEnabled(data_bool);
					break;
				case TAG_BOOLSTATE:
					// A TristateButton with fewer than two states is driven as an on/off control
					// through its selected flag; with two or more states, the boolean goes to
					// setState.
					if(((TristateButton)view).getStateCount()<2){ //其实是一个二值的按钮...
						((TristateButton)view).setSelected(data_bool);
					}else{
						((TristateButton)view).setState(data_bool);
					}
					break;
				default:
					Flog.e("没有定义方法调用此tag的数据"+Integer.toHexString(tag));
					break;	
				}
			}catch(ClassCastException e){
				Flog.e("传送数据错误tag"+Integer.toHexString(tag));
			}	
		}
		updateUI(tag);
	}
	/**
	 * (供内部调用)更新UI,对view进行一些直接的设置
	 * 此函数在updateUI函数之前被调用(updateUI是更改相关联的其他View)
	 * @param tag int
	 * @param data_str String
	 * @see TAG_Method
	 */
	protected void updateUIImmediately(int tag,String data_str) {
		Flog.d("BaseActivity-->updateUIImmediately() tag:"+Integer.toHexString(tag)+" str:"+data_str);
		View view=mViews.get(tag&TAG_REMOVE_METHOD_MASK);
		if(view==null){
			view=getRootLayout().findViewWithTag(tagToString(tag));
			mViews.put(tag, view);
		}
		if(view==null){
			Flog.i("Can't find View of Tag:"+tagToString(tag));
		}else{
			try{
				switch(tag&TAG_METHOD_MASK){
				// Only text tags accept a string; a MyTextView puts it into its '#' template when
				// it has one.
				case TAG_TEXT:
					((MyTextView)view).setReplaceableText(data_str);
					break;
				default:
					Flog.e("没有定义方法调用此tag的数据"+Integer.toHexString(tag)); 
					break;	
				}
			}catch(ClassCastException e){
				Flog.e("传送数据错误tag"+Integer.toHexString(tag));
			}	
		}
		updateUI(tag);	
	}
	/**
	 * (供内部调用)更新UI,对view进行一些直接的设置
	 * 此函数在updateUI函数之前被调用(updateUI是更改相关联的其他View)
	 * @param tag int
	 * @param data_int int
	 * @see TAG_Method
	 */
	protected void updateUIImmediately(int tag,int data_int) {
		Flog.d("BaseActivity-->updateUIImmediately() tag:"+Integer.toHexString(tag)+" int:"+data_int);
		View view=mViews.get(tag&TAG_REMOVE_METHOD_MASK);
		if(view==null){
			view=getRootLayout().findViewWithTag(tagToString(tag));
			mViews.put(tag, view);
		}
		if(view==null){
			Flog.i("Can't find View of Tag:"+tagToString(tag));
		}else{
			try{
				switch(tag&TAG_METHOD_MASK){
				case TAG_VISIBILITY:
					// The int goes straight to setVisibility, so senders must pass View.VISIBLE,
					// INVISIBLE or GONE.
					view.setVisibility(data_int);   
					break;
				case TAG_MAX:
					((MySeekBar)view).setMax(data_int);
					break;
				case TAG_PROCESS:
					((MySeekBar)view).setProgress(data_int);
					break;
				case TAG_INTSTATE:
					((TristateButton)view).setState(data_int);
					break;
				case TAG_INTTIME:
					((TimeTextView)view).setTimeText(data_int);
					break;
				default:
					Flog.e("没有定义方法调用此tag的数据"+Integer.toHexString(tag)); 
					break;	
				}
			}catch(ClassCastException e){
				Flog.e("传送数据错误tag"+Integer.toHexString(tag));
			}
		}
		updateUI(tag);
	}
	/**
	 * 重写此方法 表示一个界面的刷新
	 * @param tag
	 */
	protected abstract void updateUI(int tag);
	/**
	 * 给updateUIBase提供主View用来索引
	 * @return
	 */
	protected abstract View getRootLayout();
	
	@Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Model callbacks reach this screen only between resume and pause; after registering, only
		// the tags in mTagsUpdate are brought up to date.
		mViewModel.setIUIfreshCallback(mfresh);
		if(mTagsUpdate!=null){
			for(int tag:mTagsUpdate){
				// Each listed tag takes the same restore-then-updateUI path as a model callback.
				updateUIBase(tag);
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mViewModel.unsetIUIfreshCallback(mfresh);
	}
	/**
	 * 将tag转为String
	 * @param tag int
	 * @return
	 */
	protected String tagToString(int tag){
		// Example: 0x100005 gives "100005". toHexString drops leading zeros, so the view's tag
		// string must be written without them to match.
		return Integer.toHexString(tag&TAG_REMOVE_METHOD_MASK);
	}
	// 下面函数供本类或其派生类调用,来获取view的数据或属性
	/**
	 * @param tag int
	 * @return BaseViewData
	 */
	protected BaseViewData getViewDataProperty(int tag){
		// This is the only getter that masks off the method bits; the typed getters below pass the
		// tag to the model unchanged.
		return mViewModel.getViewDataProperty(tag&TAG_REMOVE_METHOD_MASK);
	}
	
	public String getViewStringProperty(int tag) {
		return mViewModel.getViewStringProperty(tag);
	}
	
	public boolean getViewBoolProperty(int tag) {
		return mViewModel.getViewBoolProperty(tag);
	}
	
	public int getViewIntProperty(int tag) {
		return mViewModel.getViewIntProperty(tag);
	}
	
	public ArrayList<?> getViewArrayListProperty(int tag) {
		return mViewModel.getViewArrayListProperty(tag);
	}
	/**
	 * 用户操作产生的事件 在启动事件函数到实际控制数据的中间调用类 当前为默认根据控件激发事件和类型进行定位
	 * @param tag int
	 */
	public void onViewEvent(int tag) {
		mViewModel.onViewEvent(tag,ViewModel.EVENT_ONCLICK);
	}
	/**
	 * 用户操作产生的事件传递一个参数 在启动事件函数到实际控制数据的中间调用类 当前为默认根据控件激发事件和类型进行定位
	 * @param tag int
	 * @param data int
	 */
	public void onViewEvent(int tag, int data) {
		// EVENT_ONCLICK is the same value MyButton passes for a plain click.
		mViewModel.onViewEvent(tag,ViewModel.EVENT_ONCLICK,data);
	}
	
}
