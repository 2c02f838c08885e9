/*
 * Shows a dialog with a transparent background, a message, a text field and two buttons, and
 * reports the result to a listener. Each show call builds a new Dialog and replaces the held views
 * and listener. A button click dismisses the dialog, then reports positive with the typed text, or
 * negative. Every dismissal, from a button or otherwise, also reports onDismiss.
 */
package cn.obtezo.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.obtezo.changanhud.R;

public class EditTextAlertDlg implements View.OnClickListener, DialogInterface.OnDismissListener {
	
	Context context;
	Dialog dlg;
	TextView vMessage;
	Button btnPositive;
	Button btnNegative;
	EditText vInputText;
	/**
	 * show copies these defaults onto the buttons, so setButtonText only takes effect if it is
	 * called before show.
	 */
	String positiveText = "确定";
	String negativeText = "取消";
	OnEditTextDlgActionListener actionListener = null;
	
	public static interface OnEditTextDlgActionListener {
		void onPositive(String inputText);
		void onNegative();
		void onDismiss();
	}
	
	public EditTextAlertDlg(Context context) {
		this.context = context;
	}
	
	public void setButtonText(String positiveText, String negativeText) {
		this.positiveText  = positiveText;
		this.negativeText = negativeText;
	}
	
	public void show(String hintMessage, OnEditTextDlgActionListener actListener) {
		dlg = new Dialog(context);
		dlg.show();
		dlg.setOnDismissListener(this);
		Window window = dlg.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		window.setContentView(R.layout.layout_edittext_alert_dlg);
		vMessage = (TextView)window.findViewById(R.id.dlg_message);
		vMessage.setText(hintMessage);
		btnPositive = (Button)window.findViewById(R.id.dlg_positive);
		btnNegative = (Button)window.findViewById(R.id.dlg_negative);
		vInputText  = (EditText)window.findViewById(R.id.dlg_input);
		btnPositive.setText(positiveText);
		btnNegative.setText(negativeText);
		btnPositive.setOnClickListener(this);
		btnNegative.setOnClickListener(this);
		// The listener is stored last, so it replaces the one from any earlier show call.
		actionListener = actListener;
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.dlg_positive:
			// Dialog delivers its dismiss callback through a posted message, so on a positive
			// click the listener gets onPositive first and then onDismiss.
			dlg.dismiss();
			if(actionListener != null) 
				actionListener.onPositive(vInputText.getText().toString());
			break;
		case R.id.dlg_negative:
			dlg.dismiss();
			if(actionListener != null) 
				actionListener.onNegative();

			break;
		}
		
	}

	/**
	 * Fires for every dismissal, including back presses and outside touches, which call neither
	 * button callback.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		if(actionListener!=null)
			actionListener.onDismiss();
	}	
	
	

}
