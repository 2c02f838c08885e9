/*
 * Receives the positive, negative or dismiss outcome of a dialog shown through IUpdateUI.
 */
package cn.obtezo.viewmodel;

public interface OnMyDlgActionListener {
	void onPositive();

	void onNegative();

	void onDismiss();
}
