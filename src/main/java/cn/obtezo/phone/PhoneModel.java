/*
 * Holds process-wide phone data: the phone book and call log, read through asynchronous content
 * queries, and the call state sent to a Bluetooth peer. The constructor registers a broadcast
 * receiver. It handles outgoing calls directly, and on other phone broadcasts it registers a
 * PhoneStateListener. Both paths turn call events into state codes 0 to 3. For ringing, off-hook
 * and outgoing calls, they also start a contact-name lookup on a worker thread. packAndSendMsg
 * wraps each outgoing message in a framed packet with a checksum and sends it through
 * BluetoothModel. Query results are kept in fields that callers read, and ViewModel is told which
 * views to refresh.
 */
package cn.obtezo.phone;

import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.changanhud.R;
import cn.obtezo.communication.bluetooth.BluetoothModel;
import cn.obtezo.utils.ContactNameUtil;
import cn.obtezo.viewmodel.ViewModel;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneModel {
	private static final String tag = "phone";
    /**
     * Created lazily by getIns and never replaced.
     */
    static PhoneModel instance = null;

    private AsyncQueryHandler asyncQueryHandler; // 异步查询数据库类对象
    private AsyncQueryHandler asyncQueryCalllog; // 异步查询数据库类对象

    /**
     * Maps platform call states to the codes sent out. It compares with the outer oldPhoneState,
     * which holds the previous TelephonyManager constant (idle 0, ringing 1, off-hook 2), not the
     * sent code.
     */
    public class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                Log.e(tag, "CALL_STATE_IDLE");
                mPhoneState = 0;
                send2ServicePhoneState(mPhoneState);
                // A non-zero previous state means a call just ended. The call log is reloaded 3 s
                // later, and nothing is reloaded on repeated idle callbacks.
                if(oldPhoneState != 0){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadCalllog();
                        }
                    }, 3000);
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                Log.e(tag, "CALL_STATE_RINGING " + incomingNumber);
                mPhoneState = 1;
                send2ServicePhoneState(mPhoneState);
                // State 1 is sent on every ringing callback, not only on a change.
                if (incomingNumber != null && !incomingNumber.isEmpty()) {
                    getAndSendContactName(incomingNumber);
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Log.e(tag, "CALL_STATE_OFFHOOK " + incomingNumber);
                mPhoneState = 3;// in call
                // In-call code 3 and the name are sent only when the state changes, so repeated
                // off-hook callbacks send nothing.
                if (oldPhoneState != state) {
                    send2ServicePhoneState(mPhoneState);
                    if (incomingNumber != null && !incomingNumber.isEmpty()) {
                        getAndSendContactName(incomingNumber);
                    }
                }
                break;
            }

            // Stored after the switch, so the next callback compares against this one.
            oldPhoneState = state;
        }

    }

    public class PhoneReceiver extends BroadcastReceiver {
        final String tag = "Phone";
        int oldPhoneState = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An outgoing call is reported here with its dialled number, not through the state
            // listener.
            if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
                String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                onOutgoing(number);
            } else {
                Log.i(tag, "other phone state: " + action);
                TelephonyManager telephonyMgr = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // This registers the call-state listener on each non-outgoing broadcast. Until one
                // arrives, MyPhoneStateListener receives no callbacks from this code.
                telephonyMgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
    }

    PhoneReceiver mPhoneReceiver = new PhoneReceiver();
    MyPhoneStateListener mPhoneStateListener = new MyPhoneStateListener();

    /**
     * The first caller's context is kept and used for the receiver and all queries; later
     * arguments are ignored.
     */
    public static PhoneModel getIns(Context context) {
        if (instance == null) {
            instance = new PhoneModel(context);
        }
        return instance;
    }

    private List<Contact> allContacts = null;
    private List<CallLog> callLogs = null;
    /**
     * Keyed by contact ID, so a contact with several phone rows appears once in allContacts.
     */
    private Map<Integer, Contact> contactIdMap = null;

	int oldPhoneState = 0;
	Context context;
	/**
	 * Registering the receiver here means any getIns call starts phone-state tracking; uninit
	 * reverses it.
	 */
	public PhoneModel(Context context) {
		this.context = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        context.registerReceiver(mPhoneReceiver, filter);

	}
	public void uninit(){
		context.unregisterReceiver(mPhoneReceiver);
	}
	
    /**
     * Looks for an exact match on the stored NUMBER text and returns the first row's display name.
     * It returns "" when no row matches.
     */
    public String getContactNameFromPhoneBook(Context context, String phoneNum) {
        String contactName = "";
        ContentResolver cr = context.getContentResolver();
        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
                new String[] { phoneNum }, null);
        if (pCur.moveToFirst()) {
            contactName = pCur
                    .getString(pCur
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        }
        pCur.close();
        return contactName;
    }
    String mCallName = "";
    /**
     * Runs on a worker thread. The result is kept in mCallName, so a later 0x13 request from the
     * peer can resend it. Empty names are not sent.
     */
    void getAndSendContactName(final String phoneNum) {
        if (phoneNum == null || phoneNum.isEmpty())
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e(tag, "thread to read contact name");
                ContactNameUtil util = new ContactNameUtil();
                mCallName = util
                        .getContackNameByPhone(ObtezoApplication.getInstance(), phoneNum);
                Log.e(tag, "Contact name:" + mCallName);
                send2ServiceCallName(mCallName);
            }
        }).start();
    }

    public void onOutgoing(String number) {
        // Code 2 is sent before the name lookup starts, so the peer learns of the call first.
        mPhoneState = 2;
        send2ServicePhoneState(mPhoneState);

        getAndSendContactName(number);
    }

    public void loadContacts() {
        // Skipped once a non-empty phone book has loaded. An empty or failed load leaves the flag
        // false, so the next call queries again.
        if (!mIsContactsLoaded) {

            asyncQueryHandler = new MyAsyncQueryHandler(context.getContentResolver());
            Uri uri = Phone.CONTENT_URI; // 联系人URI
            String[] projection = {
                    Phone._ID,
                    Phone.DISPLAY_NAME, Phone.NUMBER, Phone.SORT_KEY_PRIMARY, Phone.CONTACT_ID,
                    Phone.PHOTO_ID, Phone.LOOKUP_KEY };

            // projection：查询的字段
            asyncQueryHandler.startQuery(0, null, uri, projection, null, null,
                    "sort_key COLLATE LOCALIZED asc");
        }
    }

    public void loadCalllog() {
        // Always starts a new query with a new handler; no loaded flag guards it.
        asyncQueryCalllog = new CalllogAsyncQueryHandler(context.getContentResolver());
        Uri uri = Calls.CONTENT_URI;// 查询通话记录的URI

        String[] projection = { Calls.DATE, Calls.NUMBER, Calls.TYPE,
                Calls.CACHED_NAME, Calls._ID };

        // 按照时间逆序排列，最近打的最先显示。相当于 ORDER BY date DESC
        String sortOrder = Calls.DATE + " DESC";
        // projection：查询的字段
        asyncQueryCalllog.startQuery(0, null, uri, projection, null, null, sortOrder);
    }

    /**
     * Returns null before the first successful load.
     */
    public List<Contact> getContacts() {
        return allContacts;
    }

    public void setCalllogUpdated() {
        isCalllogNeedUpdate = false;
    }

    /**
     * Set true by each non-empty call-log load and cleared by setCalllogUpdated, so a reader can
     * tell that new data arrived since it last cleared it.
     */
    private boolean isCalllogNeedUpdate = false;

    public boolean isCallogNeedUpdate() {
        return isCalllogNeedUpdate;
    }

    public List<CallLog> getCalllogs() {
        // Never returns null; before any load, callers get an empty list, which later loads
        // replace.
        if (callLogs == null) {
            callLogs = new ArrayList<CallLog>();
        }
        return callLogs;
    }

    private boolean mIsContactsLoaded = false;
    private boolean mIsCalllogFirstLoaded = false;

    public boolean isContactsLoaded() {
        return mIsContactsLoaded;
    }
    public boolean isCalllogFirstLoaded() {
        return mIsCalllogFirstLoaded;
    }
    public void setCalllogFirstLoaded(boolean mIsCalllogFirstLoaded) {
        this.mIsCalllogFirstLoaded = mIsCalllogFirstLoaded;
    }

    private class MyAsyncQueryHandler extends AsyncQueryHandler {

        public MyAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // An empty or null cursor leaves the previous lists and flags untouched.
            if (cursor != null && cursor.getCount() > 0) {
                contactIdMap = new HashMap<Integer, Contact>();
                allContacts = new ArrayList<Contact>();
                cursor.moveToFirst(); // 游标移动到第一项
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    // The indexes follow the projection order: 0 _ID, 1 name, 2 number, 3 sort
                    // key, 4 contact ID, 5 photo ID, 6 lookup key.
                    String name = cursor.getString(1);
                    String number = cursor.getString(2);
                    String sortKey = cursor.getString(3);
                    int contactId = cursor.getInt(4);
                    Long photoId = cursor.getLong(5);
                    String lookUpKey = cursor.getString(6);
                    // Only the first row of each contact ID is kept, so a contact shows its first
                    // number in sort order.
                    if (contactIdMap.containsKey(contactId)) {
                        // 无操作
                    } else {
                        // 创建联系人对象
                        Contact contact = new Contact();
                        contact.setName(name);
                        contact.setNumber(number);
                        contact.setSortKey(sortKey);
                        contact.setPhotoId(photoId);
                        contact.setLookUpKey(lookUpKey);
                        allContacts.add(contact);

                        contactIdMap.put(contactId, contact);
                    }
                }
                // The view refresh and the loaded flag happen only when at least one contact was
                // read.
                if (allContacts.size() > 0) {
                    Log.d("contact", "load contacts size:" + allContacts.size());
                    ViewModel.getIns().refreshView(R.id.phone_contact_list);
                    ViewModel.getIns().setViewVisible(R.id.phonebook_loading_progress, 0);
                    mIsContactsLoaded = true;
                }
            }
            // The cursor is closed after the base call, because the rows have already been copied
            // into Contact objects.
            super.onQueryComplete(token, cookie, cursor);
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    private class CalllogAsyncQueryHandler extends AsyncQueryHandler {

        public CalllogAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            Log.d("contact", "onQueryComplete:");
            if (cursor != null && cursor.getCount() > 0) {
            	 Log.d("contact", "count:" + cursor.getCount());
                // The previous list is replaced only when the query returned rows, so an empty
                // result keeps the old call log.
                callLogs = new ArrayList<CallLog>();
                // hh is SimpleDateFormat's 12-hour field, and the pattern has no AM/PM marker.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd hh:mm");
                cursor.moveToFirst(); // 游标移动到第一项
                for (int i = 0; i < cursor.getCount(); i++) {
                	
                    cursor.moveToPosition(i);
                    Date date = new Date(cursor.getLong(cursor.getColumnIndex(Calls.DATE)));
                    String number = cursor.getString(cursor.getColumnIndex(Calls.NUMBER));
                    int type = cursor.getInt(cursor.getColumnIndex(Calls.TYPE));
                    String cachedName = cursor.getString(cursor
                            .getColumnIndex(Calls.CACHED_NAME));
                    int id = cursor.getInt(cursor.getColumnIndex(Calls._ID));
                    CallLog callLogBean = new CallLog();
                    callLogBean.setId(id);
                    callLogBean.setNumber(number);
                    callLogBean.setName(cachedName);
                    // A call with no cached name is listed under its number.
                    if(cachedName == null || "".equals(cachedName))
                    	callLogBean.setName(number);
                    callLogBean.setType(type);
                    callLogBean.setDate(dateFormat.format(date));
                    callLogs.add(callLogBean);
                }
                if (callLogs.size() > 0) {
                	Log.e("contact", "load calllog size:" + callLogs.size());
                    ViewModel.getIns().refreshView(R.id.phone_calllog_list);
                    isCalllogNeedUpdate = true;
                    if(!mIsCalllogFirstLoaded)
                    	setCalllogFirstLoaded(true);
                }
            }
            super.onQueryComplete(token, cookie, cursor);
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * The last code sent: 0 idle, 1 ringing, 2 outgoing, 3 in call. It is resent when the peer
     * asks with 0x11.
     */
    int mPhoneState = 0;

    /**
     * Told every call state that is sent out: 0 idle, 1 ringing, 2 outgoing, 3 in call.
     */
    public interface MyOnPhoneStateListener {
        void onPhoneState(int state);
    }

    MyOnPhoneStateListener mOnPhoneStateListener = null;

    public void setOnPhoneStateListener(MyOnPhoneStateListener listener) {
        mOnPhoneStateListener = listener;
    }

    /**
     * The local listener is told first, then the 2-byte payload {0x10, state} goes out. For
     * example, ringing becomes FF 'U' 03 '5' 10 01 49 after framing.
     */
    private void send2ServicePhoneState(int phoneState) {
        Log.e(tag, "sendPhoneState:" + phoneState);
        if (mOnPhoneStateListener != null) {
            mOnPhoneStateListener.onPhoneState(phoneState);
        }
        byte[] szMsg = {
                0x10, (byte)phoneState
        };
        packAndSendMsg(szMsg, szMsg.length);
    }


    private void send2ServiceCallName(String callName) {
        if (callName == null || callName.isEmpty()) {
            return;
        }
        Log.e(tag, "sendCallName:" + callName);
        // getBytes() uses the platform default charset. The whole name goes in one frame at offset
        // 0.
        byte[] fullNameBuf = callName.getBytes();
        int totalSize = fullNameBuf.length;
        sendCallNameFrame(totalSize, 0, fullNameBuf, totalSize);

    }

    /**
     * Frame layout: type 18, total length as one byte, offset as one byte, then len bytes copied
     * from buf starting at offset. For example, a 6-byte name gives a 9-byte frame.
     */
    private void sendCallNameFrame(int totalSize, int offset, byte[] buf, int len) {
        byte[] szMsg_call;
        szMsg_call = new byte[len + 3];
        szMsg_call[0] = 18;
        szMsg_call[1] = (byte)totalSize;
        szMsg_call[2] = (byte)offset;
        System.arraycopy(buf, offset, szMsg_call, 3, len);
        packAndSendMsg(szMsg_call, szMsg_call.length);

    }

    /**
     * Packet layout: 0xFF, 'U', len+1, '5', the payload, then a checksum that is the low byte of
     * the sum of every byte from the length byte through the payload. For {0x10, 0x01}, the sum is
     * 3 + 0x35 + 0x10 + 0x01 = 73, so the checksum is 0x49. The packet is len+5 bytes long.
     */
    private void packAndSendMsg(byte[] msg, int len) {
        byte[] szMsg;
        szMsg = new byte[len + 5];
        szMsg[0] = (byte)0xFF;
        szMsg[1] = (byte)'U';
        szMsg[2] = (byte)(len + 1);
        szMsg[3] = (byte)'5';

        System.arraycopy(msg, 0, szMsg, 4, len);
        int sum = 0;
        for (int i = 2; i < len + 4; i++) {
            sum += (0xff & szMsg[i]);

        }
        szMsg[len + 4] = (byte) (sum & 0xFF);

        BluetoothModel.getInstance().sendMessage(szMsg);
    }

    // <pre>
    // MCU主动请求通话状态
    // H,U,5,0x11
    // APP发送当前通话状态
    // H,U,5,0x10,status
    // H,U,5,0x10,00 无
    // H,U,5,0x10,01,鈴鳴
    // H,U,5,0x10,02 呼出
    // H,U,5,0x10,03 通話
    // APP主动发送去电（来电可不发）联系人姓名
    // 以下为MCU发给手机指令
    // MCU请求来电姓名
    // H,U,5,0x13
    // 单次发送完来电姓名
    // H,U,5,0x12,len,00,name
    // </pre>
    public void onRecvMsg(byte[] szMsg, int len) {
        // Dispatches on the second byte of the received message. Other values are ignored.
        switch (szMsg[1]) {
        case 0x11:
            send2ServicePhoneState(mPhoneState);
            break;
        case 0x13:
            send2ServiceCallName(mCallName);
            break;
        }
    }
}
