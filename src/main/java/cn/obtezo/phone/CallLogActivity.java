/*
 * Shows the phone call log in a list and dials the number of a tapped entry. On create it takes
 * the log list from PhoneModel, binds it to a CallLogAdapter, calls setCalllogUpdated, and then
 * asks the model to load the call log. The list is refreshed in onResume when the model reports
 * isCallogNeedUpdate, and in updateUI when the bundle names the list's view id. Each refresh
 * re-reads the list, hands it to the adapter and calls setCalllogUpdated again. Tapping the
 * contacts tab opens ContactsActivity through ViewModel.
 */
package cn.obtezo.phone;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obtezo.adapter.CallLogAdapter;
import cn.obtezo.carassist.MyActivity;
import cn.obtezo.changanhud.R;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

import java.util.List;

public class CallLogActivity extends MyActivity implements View.OnClickListener {
	private CallLogAdapter adapterCallLog;
	private ListView vCallLogList;
	TextView vNumber;

	List<CallLog> callLogs = null;
	String strNumber = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_phone_calllog);
		// The list is read here and again on every refresh, so a tap dials from the list shown.
		callLogs = PhoneModel.getIns(getApplicationContext()).getCalllogs();
		initView();
		PhoneModel.getIns(getApplicationContext()).loadCalllog();
	}

	private void initView() {
		vCallLogList = (ListView) mViewRoot.findViewById(R.id.phone_calllog_list);
		adapterCallLog = new CallLogAdapter(callLogs, this);
		vCallLogList.setAdapter(adapterCallLog);
		vCallLogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
				onCallLogItemClk(pos);
			}
		});
		// This is the same step that ends updateCalllogList, so the list that was just bound
		// counts as current when onResume next checks the model.
		PhoneModel.getIns(getApplicationContext()).setCalllogUpdated();
		vNumber = (TextView) mViewRoot.findViewById(R.id.dial_number);
		mViewRoot.findViewById(R.id.phone_contacts_tab).setOnClickListener(this);
	}

	private void onCallLogItemClk(int pos) {
		// Guards a null list and positions past its end.
		if (callLogs != null && pos < callLogs.size()) {
			CallLog callLog = callLogs.get(pos);
			// ACTION_CALL places the call directly, without first opening the dialer, so the app
			// needs the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callLog.getNumber()));
			startActivity(intent);
		}
	}

	private void setAdapter(List<CallLog> list) {
		Log.d("contact", "refresh calllog list");
		adapterCallLog.setListItem(list);
		adapterCallLog.notifyDataSetChanged();
	}

	private void onClkNum(String strNum) {
		if (strNumber.length() < 11) {
			strNumber += strNum;
			vNumber.setText(strNumber);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.phone_contacts_tab:
			ViewModel.getIns().startActivity(ContactsActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ViewModel.getIns().onActivityResume(this, PageDefine.PAGE_PHONE_CALL_LOG, this);
		if (PhoneModel.getIns(getApplicationContext()).isCallogNeedUpdate()) {
			updateCalllogList();
		}
	}

	@Override
	public void updateUI(Bundle data) {
		super.updateUI(data);
		// A bundle with no "id" key gives -1, which is never a generated resource id, so such a
		// bundle causes no refresh.
		if (data.getInt("id", -1) == R.id.phone_calllog_list) {
			updateCalllogList();
		}
	}

	private void updateCalllogList() {
		Log.d("contact", "updateCalllogList");
		callLogs = PhoneModel.getIns(getApplicationContext()).getCalllogs();
		adapterCallLog.setListItem(callLogs);
		adapterCallLog.notifyDataSetChanged();
		PhoneModel.getIns(getApplicationContext()).setCalllogUpdated();
	}
}
