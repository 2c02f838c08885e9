/*
 * Builds a new Dialog on each show() with a message, a text field and two buttons, and reports the
 * user's choice to a listener. A button click dismisses the dialog, then calls onPositive with the
 * typed text or onNegative; the dismissal also fires onDismiss, so a button press leads to two
 * callbacks. Button labels are copied onto the buttons inside show(), so setButtonText must come
 * before show() to affect that dialog.
 */
package cn.obtezo.myview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.obtezo.changanhud.R;

public class EditTextAlertDlg implements View.OnClickListener,DialogInterface.OnDismissListener {
    Context context;
    Dialog dlg;
    /**
     * Default labels for the positive and negative buttons, replaced by setButtonText.
     */
    String positiveText = "确定";
    String negativeText = "取消";

    TextView vMessage;
    EditText vInputText;

    Button btnPositive;
    Button btnNegative;

    OnEditTextDlgActionListener actionListener = null;

    public EditTextAlertDlg(Context context){
       this.context = context;
    }


    public void setButtonText(String positiveText, String negativeText){
        this.positiveText = positiveText;
        this.negativeText = negativeText;
    }
    public void show(String message, OnEditTextDlgActionListener listener) {
        dlg = new Dialog(context);
        dlg.show();
        dlg.setOnDismissListener(this);
        Window window =dlg.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//设置window背景
        window.setContentView(R.layout.layout_edittext_alert_dlg);

        // These views exist only after the layout has been set on the window just above.
        vMessage = (TextView)window.findViewById(R.id.dlg_message);
        vMessage.setText(message);

        btnPositive = (Button)window.findViewById(R.id.dlg_positive);
        btnNegative = (Button)window.findViewById(R.id.dlg_negative);
        vInputText = (EditText)window.findViewById(R.id.dlg_input);

        btnPositive.setText(positiveText);
        btnNegative.setText(negativeText);

        btnPositive.setOnClickListener(this);
        btnNegative.setOnClickListener(this);

        // Stored on every show(), replacing any earlier listener; onClick and onDismiss both
        // null-check it, so a null listener means the dialog just closes.
        this.actionListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only the two button ids are handled; any other id does nothing.
        switch (v.getId()){
            case R.id.dlg_negative:
                dlg.dismiss();
                if (actionListener != null) {
                    actionListener.onNegative();
                }
                break;
            case R.id.dlg_positive:
                dlg.dismiss();
                if (actionListener != null) {
                    // The text is read at click time, so an untouched field yields an empty
                    // string.
                    actionListener.onPositive(vInputText.getText().toString());
                }
                break;
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if(actionListener != null) {
            actionListener.onDismiss();
        }
    }

    public interface OnEditTextDlgActionListener {
        public void onPositive(String str);
        public void onNegative();
        public void onDismiss();
    }
}
