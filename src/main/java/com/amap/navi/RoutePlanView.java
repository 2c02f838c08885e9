/*
 * A vertical LinearLayout that slides its content along Y between two rest positions: scrollY 0,
 * fully shown, and mBottomBorder, a negative offset that leaves only the height of routeplan_infos
 * in view. onMeasure derives the border, onInterceptTouchEvent claims a vertical drag once it
 * passes mTouchSlop, and onTouchEvent follows the finger within the two limits. On release,
 * snapToDestination animates to one end through mScroller, which computeScroll applies frame by
 * frame. When collapsed, touches in the uncovered area above the content skip drag handling.
 */
package com.amap.navi;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import cn.obtezo.changanhud.R;

public class RoutePlanView extends LinearLayout {

	
	/**
	 * Last drag direction: DOWN snaps to mBottomBorder, UP snaps to 0, and NONE gives a
	 * zero-distance snap.
	 */
	final int SCROLL_STATE_NONE = 0;
	final int SCROLL_STATE_UP  =	1;
	final int SCROLL_STATE_DOWN = 2;
	
	int mDownX=0, mTopBorder=0;
	/**
	 * Drag positions are kept between mBottomBorder and 0.
	 */
	int mBottomBorder = 0;
	
	float mYMove = 0;
	float mYLastMove = 0;
	float mYDown = 0;
	
	int mScrollState = SCROLL_STATE_NONE;
	
	/**
     * 用于完成滚动操作的实例
     */
    private Scroller mScroller;

    /**
     * 判定为拖动的最小移动像素数
     */
    private int mTouchSlop;

    
	/**
	 * Every constructor creates mScroller, so the scroll methods are usable however the view
	 * is built.
	 */
	public RoutePlanView(Context context) {
		super(context);
		mContext = context;	
		mScroller = new Scroller(context);
	}

	Context mContext;
	public RoutePlanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Only this constructor sets mTouchSlop; the other two leave it at 0, so any vertical
        // movement starts a drag.
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
	}

	public RoutePlanView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		View view = findViewById(R.id.routeplan_infos);
		if ( view != null ) {		
			
			// Example: a view 1000 px tall with routeplan_infos at 300 px gives -700; scrolling to
			// -700 shifts the content 700 px down, leaving 300 px of it visible at the bottom.
			int newBorder = 0 - (getMeasuredHeight() - view.getMeasuredHeight());
			// Scrolls only when the border changes, so repeated measure passes keep a position the
			// user dragged to; the first nonzero result starts the view collapsed.
			if ( newBorder != mBottomBorder) {
				mBottomBorder = newBorder;
				scrollTo(0, mBottomBorder);
			}
			
		}
	}

    public int getStatusBarHeight()
    { 
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; 0 is returned when no such
        // resource is found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) { 
            result = getResources().getDimensionPixelSize(resourceId); 
        }
        return result;
    }
    
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean bRet = false;
		// When collapsed, a local Y below |mBottomBorder| falls in the empty area above the
		// visible content; with a border of -700, a touch at y 400 skips drag tracking.
		if ( getScrollY() == mBottomBorder && ev.getY() < Math.abs(mBottomBorder))
		{
			bRet = super.onTouchEvent(ev);
		}
		else
		{
			switch (ev.getAction()) {
		    case MotionEvent.ACTION_DOWN: {
		    	// Raw screen Y is the same coordinate onTouchEvent uses, so the drag deltas carry
		    	// on across the handoff.
		    	mYDown = ev.getRawY();
		    	mYLastMove = mYDown;
		    }
		    break;
			case MotionEvent.ACTION_MOVE: {	    
				mYMove = ev.getRawY();
				float diff = Math.abs(mYMove - mYDown);
				// Returning true past the slop takes over the rest of the gesture, so later events
				// go to onTouchEvent.
				if (diff > mTouchSlop) {
					return true;
				}
				mYLastMove = mYMove;
			}
				break;
			case MotionEvent.ACTION_UP: {
				mScrollState = SCROLL_STATE_NONE;
			}
			break;
			case MotionEvent.ACTION_CANCEL:
				mScrollState = SCROLL_STATE_NONE;
				break;
			default:
				break;
			}
			
			bRet = super.onInterceptTouchEvent(ev);
		}
		return bRet;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean bRet = false;
		if ( getScrollY() == mBottomBorder && event.getY() < Math.abs(mBottomBorder) )
		{
			bRet = super.onTouchEvent(event);
		}
		else
		{		
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// X is stored in mDownX and never read again. Move deltas start from mYLastMove,
				// which was set by the intercept pass.
				mDownX = (int) event.getX();
				break;
			
			case MotionEvent.ACTION_MOVE:
				mYMove = (int) event.getRawY();
				// Positive when the finger moves up: last 500 and now 470 give 30, which moves the
				// scroll toward 0.
				int scrolledY = (int) (mYLastMove - mYMove);
				
				// Raw Y rising means the finger moved down, which marks DOWN; no change counts as
				// UP.
				if ( Math.abs(mYMove) - Math.abs(mYLastMove) > 0 )
				{
					mScrollState = SCROLL_STATE_DOWN;
				}
				else
				{
					mScrollState = SCROLL_STATE_UP;
				}
				// Clamped to the two rest positions: with a border of -700 and scrollY -20, a
				// delta of 30 would reach 10, so the view stops at 0. The early returns leave
				// mYLastMove at the old sample.
				if (getScrollY() + scrolledY < mBottomBorder)
				{
					scrollTo(0, mBottomBorder);
					return true;
				}			
				
				
				if (getScrollY() + scrolledY > 0)
				{
					scrollTo(0, 0);
					return true;
				}
				scrollBy(0, scrolledY);		
				mYLastMove = mYMove;			
				break;
	
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: 
				// Release or cancel animates to the end chosen by the last direction, then clears
				// the state.
				snapToDestination(); 
				mScrollState = SCROLL_STATE_NONE;
	        break;

			default:
				break;
			}
			bRet = true;
		}
		
		return bRet;
	}
	
	
     /**
     * 弹回到最终的位置
     */
    void snapToDestination() {
        int dy = 0;        
        int scrollY = getScrollY();
        // In the NONE state dy stays 0, so startScroll has no distance to cover; the Scroller's
        // default duration applies.
        if (mScrollState == SCROLL_STATE_DOWN) {
        	dy = mBottomBorder - scrollY;
        }
        else if(mScrollState == SCROLL_STATE_UP){
        	dy = 0 - scrollY;
        }
        mScroller.startScroll(0, getScrollY(), 0, dy);
        invalidate();
    }
  
    /**
     * 平滑滚动至指定位置
     * @param fx
     * @param fy
     */
    public void smoothScrollTo(int fx, int fy) {   
        // Measured from the Scroller's final position rather than getScrollY, so back-to-back
        // calls build on the last target; a final Y of -700 with fy 0 gives dy 700.
        int dx = fx - mScroller.getFinalX();   
        int dy = fy - mScroller.getFinalY();   
        smoothScrollBy(dx, dy);            
    }       
       
    /**   
     * 滚动的偏移量   
     * @param dx   
     * @param dy   
     */  
    public void smoothScrollBy(int dx, int dy) {
        // Runs over 200 ms from the Scroller's last target.
        mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(),   
                dx, dy, 200);   
        invalidate(); // 这里必须调用invalidate()才能保证computeScroll()会被调用，否则不一定会刷新界面，看不到滚动效果    
     } 
       
    @Override   
    public void computeScroll() {   
        // 第一步，判断Scroller的滚动是否结束
        if (mScroller.computeScrollOffset()) {   
            // 将Scroller当前的位置设置到View滚动的偏移量上面
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());   
            // 必须调用该方法，否则不一定能看到滚动效果    
            postInvalidate();
        } 
    }   
 
	/**
	 * 滚动到相反的另一边位置
	 */
	public void scroll2Opposite() {
		int dy = 0;
		int scrollY = getScrollY();
		// Collapsed goes to 0; any other position, including a partly dragged one, goes to
		// mBottomBorder.
		if (scrollY == mBottomBorder) {
			dy = 0 - scrollY;
		} else {
			dy = mBottomBorder - scrollY;
		}
		mScroller.startScroll(0, getScrollY(), 0, dy);
		invalidate();		
	}
}
