/*
 * Floating control bar added straight to the window manager as soon as an OsdMenu is built, with
 * previous, play, pause and next media keys, a close button and a navigation voice toggle. Media
 * keys send request broadcasts when the application reports media focus, and otherwise inject the
 * matching key event on a background thread. bShow records whether the bar is attached, so dismiss
 * removes it no more than once. A separate PopupWindow path (showOrHide, isShow) inflates its own
 * copy of the same layout, and no click listeners are set on that copy here.
 */
package cn.obtezo.carassist;

import android.app.Instrumentation;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import cn.obtezo.changanhud.R;
import cn.obtezo.communication.broadcast.ObtezoBroadcastHandler;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.viewmodel.ViewModel;

public class OsdMenu  implements View.OnClickListener{
	public static String tag = "PopupMenu";
	 
    /**
     * Window parameters filled in by the constructor and used once, when the bar is added.
     */
    private WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	private PopupWindow popupWindow  = null;
	private WindowManager wm;
    /**
     * width and height are only used as the PopupWindow size in pixels.
     */
    private int width = 295;
    private int height = 48;
    /**
     * True while mOsdMenuView is attached to the window manager.
     */
    boolean bShow = false;
    Context context;
    View mOsdMenuView;
    
    RadioButton mNaviMute;
    public OsdMenu(Context context) {
        this.context = context;
        // Taken from the application context, so the bar is not tied to any one activity's window.
        wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);   
        
        // This type is overwritten by TYPE_SYSTEM_ALERT below, so only the later value takes effect.
        params.type=WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
	    // Not focusable and not touch-modal: the bar takes no key focus, and touches outside it
	    // reach the windows behind.
	    params.flags=WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|
	    		WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
	    params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
	    params.format = PixelFormat.RGBA_8888;
	    params.x=0;
	    params.y=0;
	    params.alpha=1;	    
	    // Pinned at the top, centred horizontally, with no x or y offset.
	    params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    	mOsdMenuView = LayoutInflater.from(context).inflate(R.layout.osd_menu, null, false);
    	// The bar appears at construction time; bShow is set straight after to match.
    	wm.addView(mOsdMenuView, params);
    	bShow = true;
    	mOsdMenuView.findViewById(R.id.osd_prev).setOnClickListener(this);
    	mOsdMenuView.findViewById(R.id.osd_play).setOnClickListener(this);

    	mOsdMenuView.findViewById(R.id.osd_pause).setOnClickListener(this);
    	mOsdMenuView.findViewById(R.id.osd_next).setOnClickListener(this);
    	mOsdMenuView.findViewById(R.id.osd_back).setOnClickListener(this);


    	
    	mOsdMenuView.findViewById(R.id.osd_navi_mute).setOnClickListener(this);
    	mNaviMute = (RadioButton)mOsdMenuView.findViewById(R.id.osd_navi_mute);
    	mNaviMute.setOnClickListener(this);
    	// The toggle starts from the stored navigation voice setting.
    	mNaviMute.setChecked(AppModel.getInstance().getSettings().isNaviVoiceOn);
    }
 
    /**
     * getPopupWindow either dismisses the existing popup or creates a new one, and it is then
     * shown anchored below parentView.
     */
    private void popupMenuWindow(View parentView) {
        getPopupWindow();
        popupWindow.showAsDropDown(parentView); 
    }   
 
    private void getPopupWindow() {
 
        // An existing popup is dismissed first so it can be shown again under the new anchor.
        if (null != popupWindow) {
            popupWindow.dismiss();
        } else {
            initPopupWindow();
        }
    }
 
    /**
     * 创建POPUPWINDOW
     */
    protected void initPopupWindow() {
        View popupWindow_view = LayoutInflater.from(context).inflate(R.layout.osd_menu, null, false);
        
        popupWindow = new PopupWindow(popupWindow_view, width, height,false);

        popupWindow.setOutsideTouchable(true);

        // Any touch on the popup content dismisses it and drops the reference; returning false
        // lets the touch carry on to the views underneath.
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent me) 
            {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }

                return false; 
            }
        });
    }
 
    /**
     * 判断POPUPWINDOW是否打开
     * @return
     */
    public boolean isShow(){
    	if(popupWindow != null ){
    		return popupWindow.isShowing();
    	}else{
    		return false;
    	}
    }  
    
    public void showOrHide(View parentView, boolean bShow){
    	if(bShow){
    		// Shows only when there is no popup or it is hidden, then moves it to (300, 300); -1
    		// for width and height keeps its current size.
    		if(popupWindow ==null ||(! popupWindow.isShowing()) ){
    			popupMenuWindow(parentView);
            	popupWindow.update(300, 300, -1, -1);
    		}	
    	}else{
    		if(popupWindow != null && popupWindow.isShowing())
    		{
    			popupWindow.dismiss();
    			// The reference is cleared on hide, so the next show builds a new popup.
    			popupWindow = null;
    		}
    	}

	}

	@Override
	public void onClick(View view) {
		Log.d("ui","onClick"+view.getId());
		
		switch(view.getId()) {
		case R.id.osd_back:
			// Removes the bar and clears bShow, so a later dismiss call does not remove it a
			// second time.
			wm.removeView(mOsdMenuView);
			bShow = false;
			break;

		case R.id.osd_prev:
			// With media focus the request goes out as a broadcast; without it a
			// KEYCODE_MEDIA_PREVIOUS key press is injected instead.
			if(ObtezoApplication.getInstance().isMediaFocuseOn())
				ObtezoBroadcastHandler.requestPlayPrev(context);
			else
				emulateMediaButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
			break;
		case R.id.osd_play:
			if(ObtezoApplication.getInstance().isMediaFocuseOn())
				ObtezoBroadcastHandler.requestPlay(context);
			else
				emulateMediaButton(KeyEvent.KEYCODE_MEDIA_PLAY);
			break;
			
		case R.id.osd_pause:
			if(ObtezoApplication.getInstance().isMediaFocuseOn())
				ObtezoBroadcastHandler.requestPause(context);
			else
				emulateMediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE);
			
			break;
		case R.id.osd_next:
			if(ObtezoApplication.getInstance().isMediaFocuseOn())
				ObtezoBroadcastHandler.requestPlayNext(context);
			else
				emulateMediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
			break;
		case R.id.osd_navi_mute:
	    	// Flips the stored flag, syncs the toggle, and passes it to the ViewModel as 1 or 0;
	    	// turning voice off, for example, sends 0 under navi_set_navi_voice.
	    	AppModel.getInstance().getSettings().isNaviVoiceOn = !AppModel.getInstance().getSettings().isNaviVoiceOn;
	    	mNaviMute.setChecked(AppModel.getInstance().getSettings().isNaviVoiceOn);
	    	int param = AppModel.getInstance().getSettings().isNaviVoiceOn ? 1:0;
	    	ViewModel.getIns().setViewProperty(R.id.navi_set_navi_voice, param);
	    	break;
		default:
			break;
		}
		
	}
	
	
	/**
	 * Instrumentation's sync key methods may not be called from the main thread, so the key
	 * down/up pair is sent from a new thread. Any exception, for example when key injection is
	 * refused, is ignored.
	 */
	private void emulateMediaButton(final int keyCode) {
		   new Thread() {
	            @Override
	            public void run() {
	                try {
		            	Instrumentation inst = new Instrumentation();
		            	inst.sendKeyDownUpSync(keyCode);     
	                } catch (Exception e) {
	                }
	            }
	        }.start();
	    }
	
	 public void dismiss()
	 {
		 // Acts only while the bar is attached, so repeated calls, or a call after osd_back, do
		 // nothing.
		 if(mOsdMenuView != null && bShow)
		 {
			 wm.removeView(mOsdMenuView);
			 bShow = false;
		 }
	 }
}
