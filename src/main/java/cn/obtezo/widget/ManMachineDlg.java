/*
 * A voice-input dialog that drives the speech recognition in the voice model and reflects its
 * progress. Showing the dialog clears the result text and notifies the voice model, and dismissing
 * it notifies the model too. The buttons start recording, or stop recording and close, with one
 * also opening the recognition settings. The voice model reports progress back through
 * updateState. That method swaps between the start button and an animated wave, and shows
 * recognised text or error hints.
 */
package cn.obtezo.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obtezo.changanhud.R;
import cn.obtezo.model.voice.BDVoiceModel;
import cn.obtezo.viewmodel.ViewModel;

public class ManMachineDlg extends Dialog implements View.OnClickListener {
	
	/**
	 * State codes accepted by updateState; NONE and DISABLE change nothing.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_RECORDING = 1;
	public static final int STATE_AVAILABLE = 2;
	public static final int STATE_DISABLE = 3;
	public static final int STATE_SPEAKING = 4;
	public static final int STATE_DISMISS = 5;
	public static final int STATE_SHOW_ERR = 6;

	
	Context context;

	TextView tvAsrResult;

	TextView tvAsrErrHint;

	Button btnStart;

	ImageView imgRecording;

	ViewGroup mViewRoot;

	AnimationDrawable animRecording;

	/**
	 * Dialog runs onCreate on the first show, so the view fields stay null until then; updateState
	 * needs the dialog to have been shown once.
	 */
	public void showManMachineDlg() {
		show();
	}

	public ManMachineDlg(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout is inflated without a parent and then set as the dialog's whole content.
		mViewRoot = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.layout_man_machine, null);
		this.setContentView(mViewRoot);
		initViews(mViewRoot);
		this.setOnShowListener(new OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				Log.i("voice", "onshow !");
				// Each showing starts with an empty result line, and the voice model is told after
				// the view is cleared.
				tvAsrResult.setText("");
				BDVoiceModel.getInstance().onVoiceDlgShow();
			}
		});
		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				Log.i("voice", "onDismiss !");
				BDVoiceModel.getInstance().onVoiceDlgDismiss();
			}
		});
	}

	private void initViews(ViewGroup view) {
		btnStart = (Button) view.findViewById(R.id.btn);
		tvAsrResult = (TextView) view.findViewById(R.id.txtResult);
		tvAsrErrHint = (TextView) view
				.findViewById(R.id.voice_nothing_todo);
		imgRecording = (ImageView) view
				.findViewById(R.id.wave);
		// The wave drawable is set as a background so it can be read back as an AnimationDrawable;
		// setOneShot(false) makes it loop until the AVAILABLE state stops it.
		imgRecording.setBackgroundResource(R.drawable.bd_asr_wave);

		animRecording = (AnimationDrawable) imgRecording.getBackground();
		animRecording.setOneShot(false);
		btnStart.setOnClickListener(this);

		view.findViewById(R.id.voice_close).setOnClickListener(this);
		view.findViewById(R.id.voice_blank).setOnClickListener(this);
		view.findViewById(R.id.setting).setOnClickListener(this);

	}
	
	public void updateState(int state, String msg){
		switch(state){
		case STATE_NONE:
			break;
		// Recording hides the start button, shows the wave and clears any earlier error hint.
		case STATE_RECORDING:
			tvAsrErrHint.setText("");
			btnStart.setVisibility(View.INVISIBLE);
			imgRecording.setVisibility(View.VISIBLE);
			this.animRecording.start();
			break;
		case STATE_SPEAKING:
			// Partial or final recognised text replaces the result line each time.
			tvAsrResult.setText(msg);
			break;
		case STATE_DISABLE:
			break;
		// Back to ready: the wave stops and the start button returns, while the last result text
		// stays.
		case STATE_AVAILABLE:
			imgRecording.setVisibility(View.INVISIBLE);
			animRecording.stop();
			btnStart.setVisibility(View.VISIBLE);
			break;
		case STATE_DISMISS:
			dismiss();
			break;
		case STATE_SHOW_ERR:
			tvAsrErrHint.setText(msg);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn:
			BDVoiceModel.getInstance().startRecording();
			break;
		// The blank area and the close button both stop recording before the dialog closes.
		case R.id.voice_blank:
		case R.id.voice_close:
			BDVoiceModel.getInstance().stopRecording();
			dismiss();
			break;
		case R.id.setting:
			BDVoiceModel.getInstance().stopRecording();
			dismiss();
			// The settings screen is opened only after the dialog has been dismissed.
			ViewModel.getIns().startAsrSettingActivity();
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key up and consumed. Unlike the close button, it does not call
		// stopRecording; only the dismiss listener tells the voice model. Other keys fall through
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

}
