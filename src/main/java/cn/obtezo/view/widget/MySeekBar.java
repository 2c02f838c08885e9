package cn.obtezo.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import cn.obtezo.mediaplayer.module.viewdata.SeekBarData;
import cn.obtezo.myview.Flog;
import cn.obtezo.viewmodule.ViewModel;

public class MySeekBar extends SeekBar{
	/**
	 * 用户拖动改变滑动条进度时的回调接口
	 */
	public interface OnSeekBarProgressChangeListener{ 
		/**
		 * 这里仅仅把父类的ProgressChanged方法公有化了，供我们外边的类使用
		 * @param seekBar SeekBar
		 * @param progress int 
		 * @param fromUser boolean 
		 */
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);
    }
	
	
	int tag;
	String tagString;
	
	private OnSeekBarProgressChangeListener listener; 
	// 用户最后拖动到的进度
    int mLastProgress;
	
	public MySeekBar(Context context, AttributeSet attrs){
		super(context, attrs);
		setOnSeekBarChangeListener(seekBarListener );
		initTag();
	}
	
	public void setOnSeekBarProgressChangeListener(
			OnSeekBarProgressChangeListener progressListener) {
		this.listener = progressListener;
    }
	
	public MySeekBar(Context context) {
		this(context, null);
	}

	private void initTag(){
		// 在原tag前加上 "40"
		tagString=(String)getTag();
		// The prefix "40": XML tag "0002" gives "400002" and tag 0x400002, which matches case
		// 0x400000 in updateUIBase.
		String tagConcat=Integer.toHexString(0x40)+tagString;
		setTag(tagConcat);
		Flog.d("B", "FlySeekBar tag:"+tagConcat);
		try{
			tag=Integer.parseInt(tagConcat,16);
		}catch(NumberFormatException e){
			tag=-1;
		}
	}
	
	/**
	 * 数据
	 */
	protected SeekBarData data=null;
	/**
	 * @return 返回 数据
	 */
	public SeekBarData getData(){
		return data;
	}
	/**
	 * 设置 数据
	 * @param data 预配置的对象
	 */
	public void setData(SeekBarData data){
		if(data==null){
			return;
		}
		this.data=data;
	}
	/**
	 * 判断是否有没有 该滚动条对应的数据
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
			data=(SeekBarData)ViewModel.getInstance().getViewDataProperty(tag);
			if(isDataAttach()){
				data.restoreProperty(this);
			}
		}
	}
	/**
	 * 拖动开始、结束时通知 ViewModel, 并记下用户拖动的进度
	 */
	private OnSeekBarChangeListener seekBarListener=new OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The end of the drag (EVENT_ONDRAG, false) is reported before the final progress
			// (EVENT_ONCLICK).
			ViewModel.getInstance().onViewEvent(tag, ViewModel.EVENT_ONDRAG, false);
			ViewModel.getInstance().onViewEvent(tag, ViewModel.EVENT_ONCLICK, mLastProgress);
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// EVENT_ONDRAG with true marks that the user started dragging.
			ViewModel.getInstance().onViewEvent(tag,ViewModel.EVENT_ONDRAG,true);
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			// Programmatic changes, such as setProgress from the activity, are neither recorded
			// nor forwarded.
			if(fromUser){
				mLastProgress=progress;
				if(listener!=null){
					listener.onProgressChanged(seekBar, progress, fromUser);
				}
			}
		}
	};
}
