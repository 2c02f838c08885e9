/*
 * Wraps an AlertDialog around an inflated custom layout that holds a title, a message and two
 * buttons. The setters fill the layout's views and record the listeners, and show builds the
 * dialog and swaps its window content for that layout. Each button first dismisses the dialog,
 * then calls the listener set for it, if there is one.
 */
package cn.obtezo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.obtezo.changanhud.R;

public class MyAlertDialog {
	private View contentView;
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	private TextView tvTitle;
	private TextView tvMessage;

	private Button btnPositive;
	private View.OnClickListener postiveBtnListener = null;
	private Button btnNegative;
	private View.OnClickListener negativeBtnListener = null;

	public MyAlertDialog(Context context) {
		builder = new AlertDialog.Builder(context);
		contentView = LayoutInflater.from(context).inflate(
				R.layout.layout_alert_dialog, null);
		if (contentView == null)
			return;

		tvTitle = (TextView)contentView.findViewById(R.id.dialog_title);
		tvMessage = (TextView)contentView.findViewById(R.id.dialog_message);
		btnPositive = (Button)contentView.findViewById(R.id.dialog_btn_ok);
		btnNegative = (Button)contentView.findViewById(R.id.dialog_btn_cancel);

		btnPositive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// dialog stays null until show runs, so a click before that reaches only the
				// listener.
				if(dialog != null)
					dialog.dismiss();
				
				if(postiveBtnListener != null)
					postiveBtnListener.onClick(btnPositive);
			}
		});
		
		btnNegative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(dialog != null)
					dialog.dismiss();
				
				if(negativeBtnListener != null)
					negativeBtnListener.onClick(btnNegative);
			}
		});
	}

	public void setTitle(String title) {

		tvTitle.setText(title);
	}

	public void setMessage(String message) {

		tvMessage.setText(message);
	}

	public void show() {

		// Each call creates a new dialog, so dialog always refers to the one shown most recently.
		dialog = builder.create();
		dialog.show();
		// Content is set after show, once the AlertDialog has installed its own layout, so this
		// call replaces that layout.
		if (dialog != null && dialog.getWindow() != null) {
			Window window = dialog.getWindow();
			// On a second show the layout is still attached to the earlier window; a view can have
			// only one parent, so it is detached first.
			if (contentView.getParent() instanceof ViewGroup)
				((ViewGroup) contentView.getParent()).removeView(contentView);
			window.setContentView(contentView);
		}

	}

	public void setPositiveButton(String text,
			View.OnClickListener listener) {

		btnPositive.setText(text);
		this.postiveBtnListener = listener; 
	}
	
	public void setNegativeButton(String text,
			View.OnClickListener listener) {

		btnNegative.setText(text);
		this.negativeBtnListener = listener; 
	}

}
