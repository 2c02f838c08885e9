/*
 * Opens dialogs for ids passed to handleView: the navigation day/night mode picker and a password
 * panel. The picker stores the chosen index in AppModel and pushes the matching label into the
 * ViewModel property for the mode value view. The password panel is created on first use and
 * reused afterwards.
 */
package cn.obtezo.carassist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import cn.obtezo.changanhud.R;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.viewmodel.ViewModel;

public class DialogView {
	Context context;
	public DialogView(Context c) {
		context = c;
	}
	
	
	/**
	 * Returns true only for the day/night mode id.
	 */
	boolean handleView(int id) {
		boolean handled = true;
		
		switch (id) {
		case R.id.navi_set_day_night_mode: {
			showDayNightMode();
			break;
		}
		case R.layout.layout_password_dialog  :{
			showPasswordPannel();
		}
		default:{
			handled = false;
		}
		}
		return handled;
	}
	
	
	
	private void showDayNightMode() {
		// The stored mode is used as the checked item, so its index must follow the order auto,
		// day, night. The same order is used by both the choice labels and refreshDayNightMode.
		int curMode = AppModel.getInstance().getDayNightMode();
		new AlertDialog.Builder(context).setTitle("导航模式选择")
		.setIcon(null)
		.setSingleChoiceItems(new String[] {"自动模式", "日间模式", "夜间模式"}, curMode,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AppModel.getInstance().setDayNightMode(which);
						refreshDayNightMode(which);
						dialog.dismiss();
					}
				}
		)
		.setNegativeButton("取消", null)
		.show();
	}

	private void refreshDayNightMode(int index) {
		Resources res = context.getResources();
		final String dayNightMode[] = {res.getString(R.string.auto_mode), res.getString(R.string.day_mode),
				res.getString(R.string.night_mode)};
		// Because the picker has three choices, which is 0 to 2; the check stops any larger index
		// from reaching the array.
		if (index < 3)
			ViewModel.getIns().setViewProperty(R.id.navi_set_day_night_mode_value, dayNightMode[index]);
	}
	
	PasswordPannel passwordPanel = null;
	void showPasswordPannel() {
		// One panel instance is kept per DialogView.
		if(passwordPanel== null) {
			passwordPanel = new PasswordPannel(context, R.style.CustomDialog);
		}
		passwordPanel.show();
	}
}
