/*
 * Links code that sets widget state to the UI that shows it, through one shared instance. Each
 * setter records the value twice: once in a WidgetDataProperties under the tag's low 24 bits, and
 * once in the inner FlyDataViewProperties map under the full tag. It then posts a Message through
 * the handler. The handler later passes the tag, and any String, int or Boolean value, to the one
 * registered IUIfreshCallback. Bitmaps, lists and objects travel only as a tag, so the callback
 * reads them back through the typed getters. View events go the other way, from onViewEvent to the
 * registered ViewEventListener.
 */
package cn.obtezo.viewmodule;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.obtezo.mediaplayer.module.viewdata.BaseViewData;
import cn.obtezo.mediaplayer.module.viewdata.TAG_Method;
import cn.obtezo.mediaplayer.module.viewdata.WidgetDataProperties;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class ViewModel implements TAG_Method{
	/**
	 * Only one listener is held; a second call to setOnViewEventListener replaces the first.
	 */
	private ViewEventListener eventListener;
	private static String TAG = "ViewModel";
	private Boolean DEBUG = true;
	private Toast toast;
	/**
	 * Created lazily by getInstance and then shared by every caller in the process.
	 */
	private static ViewModel instance = null;
	/**
	 * Keyed by the full tag, kind byte included, and read by the getViewXxxProperty getters.
	 */
	private FlyDataViewProperties data = new FlyDataViewProperties();
	/**
	 * Keyed by the tag with its top byte masked off, and read through getViewDataProperty.
	 */
	private WidgetDataProperties widgetdata = new WidgetDataProperties();
	public static final String KEY_BUNDLE_DATA_STRING = "data_string";
	public static final String KEY_BUNDLE_DATA_INT = "data_int";
	public static final String KEY_BUNDLE_DATA_BOOL = "data_bool";
	public static final String KEY_BUNDLE_DATA_OBJECT = "data_object";
	public static final String KEY_BUNDLE_DATA = "data";
	/**
	 * Only one refresh target at a time; setIUIfreshCallback overwrites any earlier one.
	 */
	private IUIfreshCallback mIUIfreshCallback;
	
	/**
	 * These codes go into the message under "datatype" and pick which updateUI overload the
	 * handler calls.
	 */
	public static final int DATA_NONE = 0;
	public static final int DATA_STRING = 1;
	public static final int DATA_INT = 2;
	public static final int DATA_BOOL = 3;
	public static final int DATA_OBJECT = 4;
	/**
	 * Kept apart from refresh messages, whose what field stays 0, so handleMessage can tell the
	 * two apart.
	 */
	public static final int MESSAGE_SHOW_TOAST = 0xa;
	
	/**
	 * click event
	 */
	public static final int EVENT_ONCLICK = 0;
	/**
	 * long click event
	 */
	public static final int EVENT_ONLONGCLICK = 1;
	/**
	 * drag event
	 */
	public static final int EVENT_ONDRAG = 2;
	/**
	 * item click event
	 */
	public static final int EVENT_ONITEMCLICK = 3;
	
	/**
	 * obtain instance
	 * @return instance
	 */
	public static synchronized ViewModel getInstance()
	{	
		// The first call also builds the handler field, which binds to the Looper of the calling
		// thread, so that thread must have one.
		if(instance==null)
		{
			instance = new ViewModel();
		}
		return instance;
	}
	
	/**
	 * Set view listener
	 * @param listener
	 */
	public void setOnViewEventListener(ViewEventListener listener){
		if(DEBUG)
			Log.d(TAG, "[setOnViewEventListener]");
		this.eventListener = listener;
	}
	
	public void setIUIfreshCallback(IUIfreshCallback mfresh){
		this.mIUIfreshCallback = mfresh;
	}
	
	/**
	 * Clears only when the same object is passed, so a stale caller cannot remove a callback that
	 * someone registered later.
	 */
	public void unsetIUIfreshCallback(IUIfreshCallback mfresh){
		if(this.mIUIfreshCallback==mfresh){
			this.mIUIfreshCallback = null;
		}
	}
	
	/**
	 * No "datatype" key is written, so the handler's getInt returns 0, which is DATA_NONE, and it
	 * calls updateUI(tag) with no value.
	 */
	private void sendTagMessage(int tag){
		Message msg=new Message();
		Bundle bundle=new Bundle();
		bundle.putInt("tag", tag);
		msg.setData(bundle);   
		handler.sendMessage(msg);
		}
	
	private void sendTagMessage(int tag, Object value, int data_type){ 
		// The value is kept under the tag it is sent with, for the typed getters; null keeps the
		// earlier value.
		if(value!=null)
			data.setObjectProperty(tag, value);
		Message msg=new Message();
		Bundle bundle=new Bundle();
		bundle.putInt("tag", tag);
		// DATA_INT and DATA_BOOL unbox the value, so for those types it must be non-null.
		switch(data_type)
		{
		case DATA_STRING:
			bundle.putInt("datatype", DATA_STRING);
			bundle.putString(KEY_BUNDLE_DATA_STRING, ((String)value));
			break;
		case DATA_INT:
			bundle.putInt(KEY_BUNDLE_DATA_INT, ((Integer)value).intValue());
			bundle.putInt("datatype", DATA_INT);
			break;
		case DATA_BOOL:
			bundle.putBoolean(KEY_BUNDLE_DATA_BOOL, ((Boolean)value).booleanValue());
			bundle.putInt("datatype", DATA_BOOL);
			break;
		// Objects cannot be put into the bundle, so they are sent as DATA_NONE; the receiver reads
		// them with getViewObjectProperty(tag).
		case DATA_OBJECT:
			bundle.putInt("datatype", DATA_NONE);
			break;
		default :
			 bundle.putInt("datatype", DATA_NONE);
		}
		
		msg.setData(bundle);
		
		handler.sendMessage(msg);
	}
	
	/**
	 * The kind is ORed into the top byte; for example, if view_tag is 0x000005, widgetdata is
	 * keyed by 0x5 while data and the message use TAG_PROCESS|0x5.
	 */
	public void setSeekbarProcess(int view_tag, int seekbar_process){
		widgetdata.setSeekbarProcess(view_tag&0xffffff, seekbar_process);
		sendTagMessage(TAG_PROCESS|view_tag, seekbar_process, DATA_INT);
	}
	
	public void setSeekbarMax(int view_tag, int seekbar_max){
		widgetdata.setSeekbarMax(view_tag&0xffffff,seekbar_max);
		sendTagMessage(TAG_MAX|view_tag, seekbar_max, DATA_INT);
	}
	
	public void setVisibility(int view_tag, int visibility_int){
		widgetdata.setVisibility(view_tag&0xffffff, visibility_int);
		sendTagMessage(TAG_VISIBILITY|view_tag, visibility_int, DATA_INT);
	}
	
	public void setIntState(int view_tag, int int_state){
		widgetdata.setIntState(view_tag&0xffffff, int_state);
		sendTagMessage(TAG_INTSTATE|view_tag, int_state, DATA_INT);
	}
	
	public void setIntText(int view_tag, int int_text){
		widgetdata.setIntString(view_tag&0xffffff, int_text);
		sendTagMessage(TAG_INTTIME|view_tag, int_text, DATA_INT);
	}
	
	public void setSelected(int view_tag, Boolean selected){
		widgetdata.setSelected(view_tag&0xffffff, selected);
		sendTagMessage(TAG_SELECT|view_tag, selected, DATA_BOOL);
	}
	
	public void setClickable(int view_tag, Boolean clickable){
		widgetdata.setClickable(view_tag&0xffffff, clickable);
		sendTagMessage(TAG_CLICKABLE|view_tag, clickable, DATA_BOOL);
	}
	
	public void setEnabled(int view_tag, Boolean enable){
		widgetdata.setEnabled(view_tag&0xffffff, enable);
		sendTagMessage(TAG_ENABLE|view_tag, enable, DATA_BOOL);
	}
	
	public void setBoolState(int view_tag, Boolean bool_state){
		widgetdata.setBoolState(view_tag&0xffffff, bool_state);
		sendTagMessage(TAG_BOOLSTATE|view_tag, bool_state, DATA_BOOL);
	}
	
	public void setText(int view_tag, String text_string){
		widgetdata.setText(view_tag&0xffffff, text_string);
		sendTagMessage(TAG_TEXT|view_tag, text_string, DATA_STRING);
	}
	
	/**
	 * The list is stored in data before the bare tag is posted, so it is already readable when the
	 * handler runs updateUI(tag).
	 */
	public void setArrayList(int view_tag, ArrayList<?> list_ArrayList){
		widgetdata.setArrayList(view_tag&0xffffff, list_ArrayList);
		data.setArrayListProperty(TAG_LIST|view_tag, list_ArrayList);
		sendTagMessage(TAG_LIST|view_tag);
	}
	
	/**
	 * Same path as setArrayList: the bitmap is stored first and only the tag is posted.
	 */
	public void setBitmap(int view_tag, Bitmap widget_bitmap){
		widgetdata.setBitmap(view_tag&0xffffff, widget_bitmap);
		data.setBitmapProperty(TAG_BITMAP|view_tag, widget_bitmap);
		sendTagMessage(TAG_BITMAP|view_tag);
	}
	
	/**
	 * The tag is stored as given, so callers must include the kind byte themselves.
	 */
	public void setViewProperty(int tag, Object objvalue)
	{
		if(DEBUG)
			Log.d(TAG, "setViewProperty() Object");
		widgetdata.setObject(tag&0xffffff, objvalue);
		sendTagMessage(tag, objvalue, DATA_OBJECT);
	}
	

	public void setViewProperty(int tag, String stringValue)
	{
		// The top byte selects the kind and the low 24 bits name the view; for example, 0x01000007
		// splits into 0x01000000 and 0x000007.
		switch(tag&0xFF000000)
		{
			case TAG_TEXT:
				if(DEBUG)
					Log.d(TAG, "TAG_TEXT");
				widgetdata.setText(tag&0xffffff, stringValue);
				break;
			// Any other kind byte is only logged and skips widgetdata, yet the message below is
			// still sent and sendTagMessage still stores the value in data.
			default:
				Log.d("zzz", "\u5a0c\u2103\u6e41\u7039\u6c2b\u7b9f\u93c2\u89c4\u7876\u748b\u51aa\u6564\u59dd\ue61aag\u9428\u52ec\u669f\u93b9\ufffd"+Integer.toHexString(tag));
		}
		sendTagMessage(tag, stringValue, DATA_STRING);
	}
	
	public void setViewProperty(int tag, int intValue)
	{
		switch(tag&0xFF000000)
		{
			case TAG_PROCESS:
				if(DEBUG)
					Log.d(TAG, "TAG_PROCESS");
				widgetdata.setSeekbarProcess(tag&0xffffff, intValue);
				break;
			case TAG_MAX:
				if(DEBUG)
					Log.d(TAG, "TAG_MAX");
				widgetdata.setSeekbarMax(tag&0xffffff, intValue);
				break;
			case TAG_VISIBILITY:
				if(DEBUG)
					Log.d(TAG, "TAG_VISIBILITY");
				widgetdata.setVisibility(tag&0xffffff, intValue);
				break;
			case TAG_INTSTATE:
				if(DEBUG)
					Log.d(TAG, "TAG_INTSTATE");
				widgetdata.setIntState(tag&0xffffff, intValue);
				break;
			case TAG_INTTIME:
				if(DEBUG)
					Log.d(TAG, "TAG_INTTIME");
				widgetdata.setIntText(tag&0xffffff, intValue);
				break;
			default:
				Log.d("zzz", "\u5a0c\u2103\u6e41\u7039\u6c2b\u7b9f\u93c2\u89c4\u7876\u748b\u51aa\u6564\u59dd\ue61aag\u9428\u52ec\u669f\u93b9\ufffd"+Integer.toHexString(tag));
		}
		// The int is boxed here and stored in data under the full tag before it is posted.
		sendTagMessage(tag, intValue, DATA_INT);
	}
	
	public void setViewProperty(int tag, Boolean boolvalue)
	{
		Log.d(TAG, "setViewProperty tag:"+Integer.toHexString(tag)+"value_bool:"+boolvalue);
		switch(tag&0xFF000000)
		{
			case TAG_SELECT:
				if(DEBUG)
					Log.d(TAG, "TAG_SELECT");
				widgetdata.setSelected(tag&0xffffff, boolvalue);
				break;
			case TAG_CLICKABLE:
				if(DEBUG)
					Log.d(TAG, "TAG_CLICKABLE");
				widgetdata.setClickable(tag&0xffffff, boolvalue);
				break;
			case TAG_ENABLE:
				if(DEBUG)
					Log.d(TAG, "TAG_ENABLE");
				widgetdata.setEnabled(tag&0xffffff, boolvalue);
				break;
			case TAG_BOOLSTATE:
				if(DEBUG)
					Log.d(TAG, "TAG_BOOLSTATE");
				widgetdata.setBoolState(tag&0xffffff, boolvalue);
				break;
			default:
				Log.d("zzz", "\u5a0c\u2103\u6e41\u7039\u6c2b\u7b9f\u93c2\u89c4\u7876\u748b\u51aa\u6564\u59dd\ue61aag\u9428\u52ec\u669f\u93b9\ufffd"+Integer.toHexString(tag));
		}
		sendTagMessage(tag, boolvalue, DATA_BOOL);
	}
	
	/**
	 * Unlike the String, int and Boolean overloads, this one stores into data only in the
	 * TAG_BITMAP case, since the bare-tag send below writes nothing.
	 */
	public void setViewProperty(int tag, Bitmap bitmapvalue)
	{
		switch(tag&0xFF000000)
		{
			case TAG_BITMAP:
				if(DEBUG)
					Log.d(TAG, "TAG_BITMAP");
				widgetdata.setBitmap(tag&0xffffff, bitmapvalue);
				data.setBitmapProperty(tag, bitmapvalue);
				break;
			default:
				Log.d("zzz", "\u5a0c\u2103\u6e41\u7039\u6c2b\u7b9f\u93c2\u89c4\u7876\u748b\u51aa\u6564\u59dd\ue61aag\u9428\u52ec\u669f\u93b9\ufffd"+Integer.toHexString(tag));
		}
		// The bitmap is not in the bundle, so updateUI(tag) fires with no value, even when the
		// tag's kind did not match.
		sendTagMessage(tag);
	}
	
	/**
	 * As with bitmaps, only TAG_LIST stores the list, and the bare tag is posted in every case.
	 */
	public void setViewProperty(int tag, ArrayList<?> listvalue) {
		switch(tag&0xFF000000)
		{
			case TAG_LIST:
				if(DEBUG)
					Log.d(TAG, "TAG_LIST");
				widgetdata.setArrayList(tag&0xffffff, listvalue);
				data.setArrayListProperty(tag, listvalue);
				break;
			default:
				Log.d("zzz", "\u5a0c\u2103\u6e41\u7039\u6c2b\u7b9f\u93c2\u89c4\u7876\u748b\u51aa\u6564\u59dd\ue61aag\u9428\u52ec\u669f\u93b9\ufffd"+Integer.toHexString(tag));
		}
		sendTagMessage(tag);
	}
	
	/**
	 * Triggers updateUI(tag) on the handler thread without changing any stored value.
	 */
	public void setViewProperty(int tag)
	{
		sendTagMessage(tag);
	}
	
	/**
	 * Each getter checks the stored type and returns a default when the tag is missing or holds a
	 * different type.
	 */
	public class FlyDataViewProperties {
		/**
		 * ConcurrentHashMap rejects null keys and values, which is why the setters skip null
		 * values.
		 */
		private ConcurrentHashMap<Integer, Object> mPropertiesMap = new ConcurrentHashMap<Integer, Object>();
		
		//object
		private void setObjectProperty(int tag, Object objvalue) {
			mPropertiesMap.put(tag, objvalue);
		}

		private Object getObjectProperty(int tag) {
			return mPropertiesMap.get(tag);
		}
		//String
		private void setStringProperty(int tag, String StringValue) {
			// A null string leaves the earlier entry in place rather than throwing.
			if (StringValue != null)
				mPropertiesMap.put(tag, StringValue);
		}

		private String getStringProperty(int tag) {
			return mPropertiesMap.get(tag) instanceof String ? (String) mPropertiesMap
					.get(tag) : null;
		}
		//int
		private void setIntProperty(int tag, int intvalue) {
			mPropertiesMap.put(tag, intvalue);
		}

		/**
		 * Both a missing tag and a non-Integer entry give -1, which cannot be told apart from a
		 * stored -1.
		 */
		private int getIntProperty(int tag) {
			return mPropertiesMap.get(tag) instanceof Integer ? (Integer) mPropertiesMap.get(tag)
					: -1;
		}
		//bool
		private void setBoolProperty(int tag, Boolean boolvalue) {
			if (boolvalue != null)
				mPropertiesMap.put(tag, boolvalue);
		}
		
		/**
		 * A missing tag gives false, not null, unlike the other object getters.
		 */
		private Boolean getBoolProperty(int tag) {
			return mPropertiesMap.get(tag) instanceof Boolean ? (Boolean) mPropertiesMap
					.get(tag) : false;
		}
		//bitmap
		private void setBitmapProperty(int tag, Bitmap bitmapvalue) {
			if (bitmapvalue != null)
				mPropertiesMap.put(tag, bitmapvalue);
		}

		private Bitmap getBitmapProperty(int tag) {
			return mPropertiesMap.get(tag) instanceof Bitmap ? (Bitmap) mPropertiesMap
					.get(tag) : null;
		}
		//list
		private void setArrayListProperty(int tag, ArrayList<?> list) {
			if (list != null)
				mPropertiesMap.put(tag, list);
		}

		private ArrayList<?> getArrayListProperty(int tag) {
			return mPropertiesMap.get(tag) instanceof ArrayList<?> ? (ArrayList<?>)mPropertiesMap.get(tag): null ;
		}
	}
	
	/**
	 * Passes the tag through unmasked, while the setters store widgetdata under the low 24 bits.
	 */
	public BaseViewData getViewDataProperty(int tag)
	{
		return widgetdata.getViewDataProperty(tag);
	}
	
	/**
	 * These getters read from data, which the setters fill under the tag they send.
	 */
	public Object getViewObjectProperty(int tag){
		return data.getObjectProperty(tag);
	}

	public int getViewIntProperty(int tag){
		return data.getIntProperty(tag);
	}

	public Boolean getViewBoolProperty(int tag){
		return data.getBoolProperty(tag);
	}

	public String getViewStringProperty(int tag){
		return data.getStringProperty(tag);
	}

	public Bitmap getViewBitmapProperty(int tag){
		return data.getBitmapProperty(tag);
	}
	
	public ArrayList<?> getViewArrayListProperty(int tag)
	{
		return data.getArrayListProperty(tag);
	}
	
	/**
	 * With no listener registered, the event is logged and dropped.
	 */
	public void onViewEvent(int tag, int event){
		if(DEBUG)
			Log.d(TAG, "[onViewEvent]  tag:"+Integer.toHexString(tag)+" event:"+event);
			if(eventListener!=null)
		    eventListener.onViewEvent(tag, event);
	}
	
	public void onViewEvent(int tag, int event, int data){
		if(DEBUG)
			Log.d(TAG, "[onViewEvent]  tag:"+Integer.toHexString(tag)+" event:"+event+" data:"+data);
			if(eventListener!=null)
		    eventListener.onViewEvent(tag, event, data);
	}
	
	public void onViewEvent(int tag, int event, String data){
		if(DEBUG)
			Log.d(TAG, "[onViewEvent]  tag:"+Integer.toHexString(tag)+" event:"+event+" data:"+data);
		    if(eventListener!=null)
			eventListener.onViewEvent(tag, event, data);
	}
	
	public void onViewEvent(int tag, int event, Boolean data){
		if(DEBUG)
			Log.d(TAG, "[onViewEvent]  tag:"+Integer.toHexString(tag)+" event:"+event+" data:"+data);
		if(eventListener!=null)
		eventListener.onViewEvent(tag, event, data);
	}
	
	public void onViewEvent(int tag, int event, Object data){
		if(DEBUG)
			Log.d(TAG, "[onViewEvent]  tag:"+Integer.toHexString(tag)+" event:"+event+" data:"+data);
		if(eventListener!=null)
		eventListener.onViewEvent(tag, event, data);
	}
	
	/**
	 * Listener, used to distinguish the feedback event and implementation of view operations, common and other view
	 */
	public interface ViewEventListener{
		public void onViewEvent(int tag, int event);
		public void onViewEvent(int tag, int event, int data);
		public void onViewEvent(int tag, int event, String data);
		public void onViewEvent(int tag, int event, Boolean data);
		public void onViewEvent(int tag, int event, Object data);
	}
		
	/**
	 * Cancels the toast that is showing so that a new hint replaces it instead of queuing behind
	 * it.
	 */
	private void Toastshow(Context context, String hint, int toastTime ){
		if(toast!=null){
			toast.cancel();
			toast = null;
		}
		toast = Toast.makeText(context, hint, toastTime);
		toast.show();
	}
	
	/**
	 * The context rides in msg.obj and the text and duration in the bundle, so the toast is built
	 * on the handler's thread.
	 */
	public void showToast(Context context, String hint, int toastTime){
		Message msg=new Message();
		msg.what = MESSAGE_SHOW_TOAST;
		Bundle bundle=new Bundle();
		bundle.putInt("toasttime", toastTime);
		bundle.putString("toaststring", hint);
		msg.setData(bundle);
		msg.obj = context;

		handler.sendMessage(msg);
	}
	
	

	//handle message
	private Handler handler = new Handler() {
		    // Runs on the Looper thread that built the singleton, so every updateUI call and toast
		    // happens there, in the order the messages were sent.
		    @Override
		    public void handleMessage(Message msg) {
		    	if(msg.what == MESSAGE_SHOW_TOAST){
		    		if(DEBUG)
		    			Log.d(TAG, "[handleMessage]showToast");
		    		Toastshow((Context)msg.obj,msg.getData().getString("toaststring"),msg.getData().getInt("toasttime"));
		    	} else {
		    		if(DEBUG)
		    			Log.d(TAG, "[handleMessage]  tag:"+Integer.toHexString(msg.getData().getInt("tag")));
			    	// With no callback registered when the message arrives, the refresh is
			    	// dropped, though the values stay in data and widgetdata.
			    	if(mIUIfreshCallback!=null){
			    		switch(msg.getData().getInt("datatype"))
			    		{
			    		case DATA_STRING:
			    			mIUIfreshCallback.updateUI(msg.getData().getInt("tag"), msg.getData().getString(KEY_BUNDLE_DATA_STRING));
			    			if(DEBUG)
				    			Log.d(TAG, "[handleMessage]  data_string"+msg.getData().getString(KEY_BUNDLE_DATA_STRING));
			    			break;
			    		case DATA_INT:
			    			mIUIfreshCallback.updateUI(msg.getData().getInt("tag"), msg.getData().getInt(KEY_BUNDLE_DATA_INT));
			    			if(DEBUG)
					    		Log.d(TAG, "[handleMessage]  data_int"+msg.getData().getInt(KEY_BUNDLE_DATA_INT));
			    				break;
			    		case DATA_BOOL:
			    			// The primitive boolean is boxed to choose the Boolean overload of
			    			// updateUI.
			    			mIUIfreshCallback.updateUI(msg.getData().getInt("tag"), (Boolean)msg.getData().getBoolean(KEY_BUNDLE_DATA_BOOL));
			    			if(DEBUG)
					    		Log.d(TAG, "[handleMessage]  data_bool"+msg.getData().getBoolean(KEY_BUNDLE_DATA_BOOL));
			    			break;
			    		case DATA_NONE:
			    			mIUIfreshCallback.updateUI(msg.getData().getInt("tag"));
			    			break;
			    		// An unknown datatype calls no callback at all.
			    		default:
			    		
			    		}
					}
				}
		    }
		};

	
}
