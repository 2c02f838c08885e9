/*
 * Callbacks a screen implements so that ViewModel can push property updates, swap layouts, show
 * dialogs and door warnings, or close the screen.
 */
package cn.obtezo.viewmodel;

import android.os.Bundle;

public interface IUpdateUI {
	void updateUI(Bundle bundle);

	void resetContentView(int layoutId);

	void showAlertDialog(String positive, String Negative, String message, OnMyDlgActionListener actionLisenter);

	void showDoorWarn(int[] isOpen);

	void finishActivity();
}
