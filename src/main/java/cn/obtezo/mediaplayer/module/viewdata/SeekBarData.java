/*
 * Adds a maximum and a progress value to the base record and, on restore, sets them on a MySeekBar
 * only when their setters were called.
 */
package cn.obtezo.mediaplayer.module.viewdata;

import android.view.View;

import cn.obtezo.view.widget.MySeekBar;

public class SeekBarData extends BaseViewData {
	private static final String TAG = SeekBarData.class.getSimpleName();

	private int max;
	private int process;
	private Boolean FLAG_max;
	private Boolean FLAG_process;

	public SeekBarData() {
		max = 0;
		process = 0;
		FLAG_max = false;
		FLAG_process = false;
	}

	public int getMax() {
		return max;
	}

	public int getProcess() {
		return process;
	}

	public void setMax(int max) {
		FLAG_max = true;
		this.max = max;
	}

	public void setProcess(int process) {
		FLAG_process = true;
		this.process = process;
	}

	@Override
	public void restoreProperty(View v) {
		super.restoreProperty(v);
		if (v instanceof MySeekBar) {
			if (FLAG_max)
				((MySeekBar) v).setMax(max);
			// Applied after the maximum, so the view receives the stored maximum before the stored
			// progress.
			if (FLAG_process)
				((MySeekBar) v).setProgress(process);
		}
	}

}
