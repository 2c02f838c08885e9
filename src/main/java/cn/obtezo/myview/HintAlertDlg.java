/*
 * Shows a message with two buttons in a new AlertDialog on each show(), replaces the window
 * content with a custom layout, and reports the choice through an OnMyDlgActionListener. A button
 * press dismisses the dialog, then calls onPositive or onNegative; any dismissal, including one
 * from a button, calls onDismiss. setButtonText only changes dialogs shown after it is called.
 */
package cn.obtezo.myview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.obtezo.changanhud.R;
import cn.obtezo.viewmodel.OnMyDlgActionListener;

public class HintAlertDlg implements View.OnClickListener,DialogInterface.OnDismissListener {
    Context context;
    AlertDialog dlg;
    String positiveText = "确定";
    String negativeText = "取消";

    TextView vMessage;

    Button btnPositive;
    Button btnNegative;

    OnMyDlgActionListener actionListener = null;

    public HintAlertDlg(Context context){
        this.context = context;
    }


    public void setButtonText(String positiveText, String negativeText){
        this.positiveText = positiveText;
        this.negativeText = negativeText;
    }
    public void show(String message, OnMyDlgActionListener listener) {
        dlg = new AlertDialog.Builder(context).create();
        dlg.show();
        dlg.setOnDismissListener(this);
        Window window =dlg.getWindow();
        // The custom layout is set after show() because AlertDialog installs its own content when
        // it is first shown, which would replace a layout set earlier.
        window.setContentView(R.layout.layout_hint_alert_dlg);

        vMessage = (TextView)window.findViewById(R.id.dlg_message);
        vMessage.setText(message);

        btnPositive = (Button)window.findViewById(R.id.dlg_positive);
        btnNegative = (Button)window.findViewById(R.id.dlg_negative);

        btnPositive.setText(positiveText);
        btnNegative.setText(negativeText);

        btnPositive.setOnClickListener(this);
        btnNegative.setOnClickListener(this);

        // A new listener replaces the one from any earlier show(); null is allowed because every
        // callback site checks it.
        this.actionListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks from views other than the two buttons are ignored.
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
                    actionListener.onPositive();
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
}
