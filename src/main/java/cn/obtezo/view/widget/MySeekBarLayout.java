/*
 * A compound seek bar that inflates a skin layout into itself and finds one MySeekBar and two
 * TimeTextViews by their skin resource ids. While the user drags, each new progress value is shown
 * as time text in currentTime. Only the attrs constructor runs initView; the one-argument
 * constructor leaves all three fields null.
 */
package cn.obtezo.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import cn.obtezo.myview.SkinResource;

public class MySeekBarLayout extends LinearLayout{
	private MySeekBar seekBar;
	private TimeTextView currentTime;
	private TimeTextView totalTime;

	public MySeekBarLayout(Context context) {
		super(context);
	}
	public MySeekBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	private MySeekBar.OnSeekBarProgressChangeListener progressListener =new MySeekBar.OnSeekBarProgressChangeListener(){
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			// MySeekBar forwards only changes made by the user, so progress set from code does not
			// update this text.
			currentTime.setTimeText(progress);
		}
	};
	/**
	 * @param context Context
	 */
	private void initView(Context context){
		LayoutInflater layoutInflater=LayoutInflater.from(context);
		//将布局转换为view对象
		int layoutSeekBarResourceId=SkinResource.getSkinLayoutIdByName("fly_seekbar_layout");
		// Passing true attaches the inflated views to this layout, so root is this layout and the
		// lookups search its new children.
		View root=layoutInflater.inflate(layoutSeekBarResourceId,this,true);
		//两时间TextView
		currentTime=(TimeTextView)root.findViewById(SkinResource.getSkinResourceId("currenttime", "id"));
		seekBar=(MySeekBar)root.findViewById(SkinResource.getSkinResourceId("progress", "id"));
        totalTime=(TimeTextView)root.findViewById(SkinResource.getSkinResourceId("totaltime", "id"));

        seekBar.setOnSeekBarProgressChangeListener(progressListener);
	}
}
