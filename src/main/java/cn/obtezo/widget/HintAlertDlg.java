/*
 * Shows an alert dialog with a message and two buttons, and forwards the user's choice to an
 * OnMyDlgActionListener. Each show call builds a new AlertDialog, shows it and then replaces its
 * window content with the hint layout. A button click dismisses the dialog and reports positive or
 * negative. Every dismissal also reports onDismiss.
 */
package cn.obtezo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.obtezo.changanhud.R;
import cn.obtezo.viewmodel.OnMyDlgActionListener;

public class HintAlertDlg implements View.OnClickListener, DialogInterface.OnDismissListener {

	Context context;

	AlertDialog dlg;

	TextView vMessage;

	Button btnPositive;

	Button btnNegative;

	String positiveText = "确定";

	String negativeText = "取消";

	/**
	 * Replaced on each show; callbacks are skipped while it is null.
	 */
	OnMyDlgActionListener actionListener = null;

	public HintAlertDlg(Context context) {
		this.context = context;
	}

	public void setButtonText(String positiveText, String negativeText) {
		this.positiveText = positiveText;
		this.negativeText = negativeText;
	}

	public void show(String message, OnMyDlgActionListener actListener) {

		dlg = new AlertDialog.Builder(context).create();
		// An AlertDialog installs its own content when first shown, so the custom layout must go
		// onto the window after show or it would be overwritten.
		dlg.show();
		dlg.setOnDismissListener(this);
		Window window = dlg.getWindow();
		window.setContentView(R.layout.layout_hint_alert_dlg);
		vMessage = (TextView) window.findViewById(R.id.dlg_message);
		vMessage.setText(message);
		btnPositive = (Button) window.findViewById(R.id.dlg_positive);
		btnNegative = (Button) window.findViewById(R.id.dlg_negative);
		btnPositive.setText(positiveText);
		btnNegative.setText(negativeText);
		btnPositive.setOnClickListener(this);
		btnNegative.setOnClickListener(this);
		actionListener = actListener;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.dlg_positive:
			// The dismiss callback is posted, so the listener sees onPositive and then onDismiss.
			dlg.dismiss();
			if (actionListener != null)
				actionListener.onPositive();
			break;
		case R.id.dlg_negative:
			dlg.dismiss();
			if (actionListener != null)
				actionListener.onNegative();

			break;
		}

	}

	/**
	 * Also fires for back presses and outside touches, which report neither button.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (actionListener != null)
			actionListener.onDismiss();
	}

}
