/*
 * Shows the phone book with a dial pad: typed keys filter the contact list, a tapped contact fills
 * in the number, and the dial key places a call once three or more characters are shown. Contacts
 * come from the shared PhoneModel instance. If it has not loaded them yet, onResume schedules a
 * load, and the list is filled later when updateUI is called with the id phone_contact_list. Each
 * keystroke starts a search on a worker thread, and a shared sequence counter lets only the newest
 * search replace searchResult and refresh the adapter. The starting intent can carry a number,
 * which is dialled at once, or a name, which is dialled once the contacts are available.
 */
package cn.obtezo.phone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.obtezo.adapter.ContactsAdapter;
import cn.obtezo.carassist.MyActivity;
import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.changanhud.R;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

import java.util.List;

public class ContactsActivity extends MyActivity implements View.OnClickListener {

	private ListView vContactList;
	private ContactsAdapter adapterContacts;
	Button vCallLogTab, vContactTab;
	View vPhoneTab;

	TextView vNumber;
	/**
	 * Search sequence counter, static so it is shared by every instance. It is incremented as each
	 * search object is built, on the thread that calls searchInAllContacts.
	 */
	static int lastest = 0;
	/**
	 * The list the adapter shows. It is null while the model has no contacts, because getContacts
	 * returns null before the first load; onResume retries while it stays null.
	 */
	List<Contact> searchResult = null;
	/**
	 * Digits typed so far, mirrored in vNumber; onClkNum caps it at 18 characters.
	 */
	String strNumber = "";
	/** The name a voice call asked for, until the phone book is there to look it up. */
	String voiceName = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setMyContentView(R.layout.activity_phone_contacts);

		initView();
	}

	private void initView() {
		vContactList = (ListView) mViewRoot.findViewById(R.id.phone_contact_list);
		// This may be null on a first launch; the adapter is then filled by refreshList once
		// loading finishes.
		searchResult = PhoneModel.getIns(getApplicationContext()).getContacts();
		adapterContacts = new ContactsAdapter(searchResult, this);
		vContactList.setAdapter(adapterContacts);
		vContactList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		vContactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

				Log.d("contact", "onItemClick:" + pos);
				adapterContacts.setSelectedPos(pos);
				onContactItemClk(pos);
			}
		});

		vPhoneTab = mViewRoot.findViewById(R.id.phone_tab);

		vNumber = (TextView) mViewRoot.findViewById(R.id.dial_number);
		// The call-log tab and every keypad button share one handler, onClick, which tells them
		// apart by view id.
		mViewRoot.findViewById(R.id.phone_calllog_tab).setOnClickListener(this);
		int[] keys = { R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6,
				R.id.btn_7, R.id.btn_8, R.id.btn_9, R.id.btn_star, R.id.btn_jin, R.id.btn_del, R.id.phone_dial };
		for (int key : keys) {
			mViewRoot.findViewById(key).setOnClickListener(this);
		}

		// A long press on delete clears the whole number; the empty query then makes the search
		// show every contact again.
		mViewRoot.findViewById(R.id.btn_del).setOnLongClickListener(new View.OnLongClickListener(){

			@Override
			public boolean onLongClick(View v) {
				strNumber = "";
				vNumber.setText(strNumber);
				searchInAllContacts(strNumber);
				return true;
			}});

		// A voice call passes the name heard, or the number when no name was heard.
		voiceName = getIntent().getStringExtra("voicename");
		String voiceNumber = getIntent().getStringExtra("telnumber");
		// A number from the intent is dialled right away, before any voice name is looked up.
		if (voiceNumber != null) {
			dialVoiceNumber(voiceNumber);
		}
	}

	private void dialVoiceNumber(String number) {
		strNumber = number;
		vNumber.setText(strNumber);
		searchInAllContacts(strNumber);
		onBtnDial();
	}

	/**
	 * Dials the contact whose name a voice call gave, once the phone book is loaded; the name is
	 * looked up only once.
	 */
	private void callVoiceName(List<Contact> contacts) {
		// If contacts is null, voiceName is kept so that a later call from onResume or updateUI
		// can retry. Otherwise it is cleared whether or not a name matched, so a missing name is
		// not looked up again. The match is exact, and the first equal name wins.
		if (voiceName == null || contacts == null)
			return;
		for (Contact contact : contacts) {
			if (voiceName.equals(contact.getName())) {
				dialVoiceNumber(contact.getNumber());
				break;
			}
		}
		voiceName = null;
	}

	private void onContactItemClk(int pos) {
		// The row is read from the list the adapter shows; the picked number becomes the typed
		// number, so the next key adds to it.
		Contact contact = (Contact) adapterContacts.getItem(pos);
		if (contact != null) {
			// The picked number replaces the typed one, and later key presses append to it. It is
			// not searched, so the list stays as it was.
			strNumber = contact.getNumber().toString();
			vNumber.setText(strNumber);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		ViewModel.getIns().onActivityResume(this, PageDefine.PAGE_PHONE_CONTACT, this);
		// The load is posted 50 ms later. LoadPhoneRunnable reloads the call log as well.
		if (!PhoneModel.getIns(getApplicationContext()).isContactsLoaded()) {
			new Handler().postDelayed(new LoadPhoneRunnable(this), 50);
		}
		
		// This covers the case where initView got a null list because the contacts were not loaded
		// yet.
		if(searchResult == null)
		{
			searchResult = PhoneModel.getIns(getApplicationContext()).getContacts();
			refreshList(searchResult);
		}
		// This handles a voice name when the contacts are already loaded. Otherwise it returns
		// early and updateUI retries.
		callVoiceName(PhoneModel.getIns(getApplicationContext()).getContacts());
	}

	private void refreshList(List<Contact> list) {
		Log.d("contact", "refresh contact list");
		adapterContacts.setContactListItem(list);
		adapterContacts.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.phone_calllog_tab:
			ViewModel.getIns().startActivity(CallLogActivity.class);
			break;
		case R.id.btn_del:
			// Delete on an empty number does nothing, and no search is started.
			if (strNumber.length() > 0) {
				strNumber = strNumber.substring(0, strNumber.length() - 1);
				vNumber.setText(strNumber);
				searchInAllContacts(strNumber);
			}
			break;
		case R.id.btn_1:
			onClkNum("1");
			break;
		case R.id.btn_2:
			onClkNum("2");
			break;
		case R.id.btn_3:
			onClkNum("3");
			break;
		case R.id.btn_jin:
			onClkNum("#");
			break;
		case R.id.btn_4:
			onClkNum("4");
			break;
		case R.id.btn_5:
			onClkNum("5");
			break;
		case R.id.btn_6:
			onClkNum("6");
			break;
		case R.id.btn_0:
			onClkNum("0");
			break;
		case R.id.btn_7:
			onClkNum("7");
			break;
		case R.id.btn_8:
			onClkNum("8");
			break;
		case R.id.btn_9:
			onClkNum("9");
			break;
		case R.id.btn_star:
			onClkNum("*");
			break;
		case R.id.phone_dial:
			onBtnDial();
			break;
		}
	}

	private void onBtnDial() {
		// The displayed text, trimmed, is dialled through ACTION_CALL, which starts the call
		// without a confirmation screen. For example, "12" is ignored and "112" is dialled.
		String str = vNumber.getText().toString().trim();
		if(str!=null && str.length()>=3)
		{
			Intent intent = new Intent(  
		            "android.intent.action.CALL", Uri.fromParts("tel", str, null));  
		            startActivity(intent);
		}
	}

	private void onClkNum(String strNum) {
		// For example, with 18 characters shown, a 19th key press is ignored.
		if (strNumber.length() < 18) {
			strNumber += strNum;
			vNumber.setText(strNumber);
			searchInAllContacts(strNumber);
		}
	}

	/**
	 * An empty query shows the model's full list; any other query goes to ContactSearch.search.
	 * Trace: typing "1" then "3" builds searches 1 and 2. If search 1 finishes last, its sequence
	 * 1 no longer equals lastest (2), so its result is dropped.
	 */
	void searchInAllContacts(final String query) {
		new Thread(new Runnable() {
			// sequence number of this search; only the newest one refreshes the list
			final int searchSeq = ++lastest;

			@Override
			public void run() {
				final List<Contact> result = TextUtils.isEmpty(query) ? PhoneModel.getIns(ContactsActivity.this).getContacts() :
						ContactSearch.search(query, PhoneModel.getIns(ContactsActivity.this).getContacts());
				// Checked here to avoid posting stale work. It is checked again on the UI thread
				// because a newer search may start before the post runs. searchResult is
				// assigned only by the newest search, together with the refresh.
				if (searchSeq == lastest) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (searchSeq == lastest) {
								searchResult = result;
								refreshList(searchResult);
							}
						}
					});
				}
			}
		}).start();
	}
	
	@Override
	public void updateUI(Bundle data) {
		super.updateUI(data);
		// A missing id reads as -1 and matches no case. The list is reset to the model's full
		// contact list, while searchResult keeps its previous value.
		switch (data.getInt("id", -1)) {
			case R.id.phone_contact_list:
				refreshList(PhoneModel.getIns(getApplicationContext()).getContacts());
				callVoiceName(PhoneModel.getIns(getApplicationContext()).getContacts());
				break;
		}
	}
	/**
	 * Runs on the main thread through the Handler posted in onResume. loadContacts does nothing
	 * once contacts are loaded, but loadCalllog queries again every time.
	 */
	class LoadPhoneRunnable implements Runnable {
		Context context;

		public LoadPhoneRunnable(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			PhoneModel.getIns(ObtezoApplication.getInstance()).loadContacts();
			PhoneModel.getIns(ObtezoApplication.getInstance()).loadCalllog();
		}
	}

}
