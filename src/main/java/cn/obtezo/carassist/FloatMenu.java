/*
 * Manages a small floating button in an overlay window that is docked to the left edge in
 * landscape and the top edge in portrait. show builds the view and adds it to WindowManager, while
 * hide and removeView take it off and drop it, so the next show builds it again. Dragging slides
 * the button along its docked edge and saves the offset for that edge. A touch released within 200
 * ms of the first move counts as a tap, and a tap brings MainActivity to the front.
 * onOrientationChanged updates the orientation used for drags and repositions the button while it
 * is shown.
 */
package cn.obtezo.carassist;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.obtezo.changanhud.R;

public class FloatMenu {
	public static String tag = "FloatMenu";
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mLayoutParams;
	private View mFloatView = null;
	
    /**
     * -960 means no drag has set an offset on that edge yet, and in that case the button is
     * centred on the edge.
     */
    private int mCurrentX = -960;
    private int mCurrentY = -960;	
	/**
	 * These fixed sizes are used only to centre the button and to put its middle under the finger.
	 * They are never measured from the inflated layout.
	 */
	private int mFloatViewWidth = 60;
	private int mFloatViewHeight = 60;
	
	Context context; 
	ImageView mImg;
	
	/**
	 * These defaults are overwritten by the real display metrics when the view is built and on
	 * each orientation change while shown.
	 */
	int screenWidth = 1024;
	int screenHeight = 960;
	boolean isShown = false;
	
	OnFloatMenuClickListener onClickListener = null;
	public void setOnFloatMenuClickListener(OnFloatMenuClickListener onClick) {
		onClickListener = onClick;
	}
	
	/**
	 * A Configuration.orientation value, landscape or portrait. Any other value makes
	 * updateFloatView keep the current position.
	 */
	private int orientation = Configuration.ORIENTATION_LANDSCAPE;

	public FloatMenu(Context context) {
		this.context = context;
		mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	}
	
	/** 定义浮动窗口布局 */
	private void createFloatMenu() {
		// Only builds when no view exists. Both hide and removeView null the view, so every show
		// after them inflates a new one.
		if(null==mFloatView){
    		mFloatView = LayoutInflater.from(context).inflate(R.layout.float_menu, null);
    		mImg = (ImageView) mFloatView.findViewById(R.id.float_menu_image);
        	mLayoutParams = new WindowManager.LayoutParams();
        	// Android 8 refuses TYPE_PHONE to apps; an overlay there is TYPE_APPLICATION_OVERLAY.
        	mLayoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        			: WindowManager.LayoutParams.TYPE_PHONE;
        	mLayoutParams.format = PixelFormat.RGBA_8888;
        	// Not focusable, so key input stays with the app underneath. Not touch modal, so
        	// touches outside the button pass to the windows behind it.
        	mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
       	
        	DisplayMetrics dm = new DisplayMetrics();
        	mWindowManager.getDefaultDisplay().getMetrics(dm);
        	screenWidth = dm.widthPixels;
        	screenHeight = dm.heightPixels;
        	Log.d(tag, "screen width:"+screenWidth+"height:"+screenHeight);
        	
        	mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        	// The docked edge is chosen from the screen's shape, not from the orientation field.
        	// For example, on a 1024x600 screen with no saved offset, y = 600/2 - 60/2 = 270.
        	if(screenWidth>=screenHeight) {//landscape
        		mLayoutParams.x = 0;
        		if(mCurrentY==-960)
        			mLayoutParams.y = screenHeight / 2 - mFloatViewHeight / 2;
        		else
        			mLayoutParams.y = mCurrentY;
        	}
        	else{//portrait
        		// For example, on a 600-pixel-wide portrait screen with no saved offset, x = 600/2
        		// - 60/2 = 270.
        		if(mCurrentX==-960)
        			mLayoutParams.x = screenWidth / 2 - mFloatViewWidth / 2;
        		else
        			mLayoutParams.x = mCurrentX;
        		mLayoutParams.y = 0;
        	}
        	mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        	mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        	// With TYPE_APPLICATION_OVERLAY or TYPE_PHONE, Android only accepts this view from an
        	// app that holds the draw-over-other-apps permission.
        	mWindowManager.addView(mFloatView, mLayoutParams);
        	isShown = true;
        	
        	mFloatView.setOnTouchListener(new OnFloatViewTouchListener(ObtezoApplication.getInstance()));
		}
	}
	
	private class OnFloatViewTouchListener implements View.OnTouchListener {
	   
	    /**
	     * Starts false on each down event and turns true 200 ms after a move, which separates a
	     * drag from a tap.
	     */
	    boolean isMoving = false;
	    Handler handler = new Handler();
        Runnable pressRunnable = new Runnable(){
            @Override
            public void run() {
                isMoving = true;
            }
        };

	    public OnFloatViewTouchListener(Context context){
	        
	    }

		@Override
		public boolean onTouch(View v, MotionEvent event) {
		    int action = event.getAction();
	        switch (action) {
	            case MotionEvent.ACTION_DOWN:
				    Log.d(tag, "floatView event down");
	                isMoving = false;
	                mImg.setImageResource(R.drawable.float_menu_d);
	                break;
	            case MotionEvent.ACTION_MOVE:
	                updateFloatView(event.getRawX(), event.getRawY());
	                if (!isMoving) {
	                    // Every move event that arrives before the flag turns true posts another
	                    // runnable. removeCallbacks on release drops every one still pending.
	                    handler.postDelayed(pressRunnable, 200);
	                }
	                break;
	            case MotionEvent.ACTION_UP:
				    Log.d(tag, "floatView event up");
	                mImg.setImageResource(R.drawable.float_menu_u);
	                handler.removeCallbacks(pressRunnable);
	                // A release before any posted runnable has fired counts as a tap, even if the
	                // finger moved a little first.
	                if (!isMoving) {
					    Log.d(tag, "floatView onclicked");
                        onClick();
	                }
	                break;
	        }
	        // Every event is consumed, so the view never receives its own click or long-click
	        // handling.
	        return true;
		}
	}
	
    private void onClick() {
        final Intent appIntent =  new Intent(Intent.ACTION_MAIN);
        appIntent.setAction(Intent.ACTION_MAIN);
        appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        appIntent.setComponent( new ComponentName(context.getPackageName(), MainActivity.class.getName()) );
        // NEW_TASK is required because the launch comes from the application context, not from an
        // activity. RESET_TASK_IF_NEEDED brings the existing task to the front.
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        
        ObtezoApplication.getInstance().startActivity(appIntent);
    }
	
	
	public void removeView() {
		if (mFloatView!=null) {
			mWindowManager.removeView(mFloatView);
			mFloatView = null;
			isShown = false;
		}
	}
	
    private void updateFloatView(float rawX, float rawY) {
    	// The button follows the finger only along its docked edge, with its middle under the
    	// touch point. For example, rawY 400 gives y = 400 - 30 = 370. The orientation field stays
    	// landscape until onOrientationChanged sets it.
    	if(orientation==Configuration.ORIENTATION_LANDSCAPE) {
    		mLayoutParams.x = 0;
    		mLayoutParams.y = mCurrentY = (int) rawY - mFloatViewHeight / 2;
    	}else if(orientation==Configuration.ORIENTATION_PORTRAIT) {
    		mLayoutParams.x = mCurrentX = (int) rawX - mFloatViewWidth / 2;
    		mLayoutParams.y = 0;
    	}
        mWindowManager.updateViewLayout(mFloatView, mLayoutParams);
    }
    
    public interface OnFloatMenuClickListener{
    	void onFloatMenuClick(View view,int x, int y);
    }

	public void show() {
		if(!isShown) {
			createFloatMenu();
		}
	}
	
	public void hide() {
		// Has the same effect as removeView, but it also requires isShown.
		if (mFloatView!=null && isShown) {
			mWindowManager.removeView(mFloatView);
			isShown = false;
			mFloatView = null;
		}
	}
	
	public boolean isShown() {
		return isShown;
	}
	
	public void onOrientationChanged(int orientation) {
		this.orientation = orientation;
		
		// While the button is hidden only the orientation is stored. The next createFloatMenu then
		// picks the edge from the screen's shape. Each edge restores its own saved offset, or
		// centres the button if none is saved.
		if(isShown) {
			DisplayMetrics dm = new DisplayMetrics();
        	mWindowManager.getDefaultDisplay().getMetrics(dm);
        	screenWidth = dm.widthPixels;
        	screenHeight = dm.heightPixels;

			if(orientation==Configuration.ORIENTATION_LANDSCAPE){
				mLayoutParams.x = 0;
				if(mCurrentY==-960)
					mLayoutParams.y = screenHeight / 2 - mFloatViewHeight / 2;
				else
					mLayoutParams.y = mCurrentY;
			}else if(orientation == Configuration.ORIENTATION_PORTRAIT) {
				if(mCurrentX==-960)
        			mLayoutParams.x = screenWidth / 2 - mFloatViewWidth / 2;
        		else
        			mLayoutParams.x = mCurrentX;
				mLayoutParams.y = 0;
			}
			mWindowManager.updateViewLayout(mFloatView, mLayoutParams);
		}
	}
}
