/*
 * Thin front for dialogs and toasts: the action listener, the dialog and the toast are all handed
 * to the CarModel singleton, which shows them on the UI thread, while this class only keeps the
 * button labels it passes along.
 */
package cn.obtezo.utils;

import android.app.AlertDialog;
import android.content.Context;

import cn.obtezo.model.carsystem.CarModel;

public class ShowDialogUtil {
	Context mContext = null;
	AlertDialog dialog = null;
	String mTextPositive = "确定";
	String mTextNegative = "取消";

	public interface OnDialogAction {
		 void onPositive() ;
		 void onNegative() ;
	}
	
	public void setOnDialogActionListern(OnDialogAction onDialogAction) {
		CarModel.getInstance().setOnDialogActionListener(onDialogAction);
	}
	
	public void setButtonText(String positiveText, String negativeText) {
		mTextPositive = positiveText;
		mTextNegative = negativeText;
	}
	
	public void showDialog(final String title, final String content) {
		// Negative text goes before positive text in this call.
		CarModel.getInstance().showDialogAlertInUIThread(title, content, mTextNegative, mTextPositive);
	}
	
	public void showToast(final String content) {
		CarModel.getInstance().showToastInUIThread(content);
	}
	
}
