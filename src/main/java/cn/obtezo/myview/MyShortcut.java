/*
 * A shortcut tile holding an AppInfo whose appFlag decides how refresh() paints it. A tile can be
 * cleared, show a built-in app resolved through AppInfoUtil, show a third-party app from its
 * stored icon and name, or offer to add an app. Setters only store the AppInfo and the delete
 * mode, so nothing on screen changes until refresh() runs. The delete badge can appear only on
 * built-in and third-party tiles, and only in delete mode.
 */
package cn.obtezo.myview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obtezo.changanhud.R;
import cn.obtezo.entity.AppInfo;
import cn.obtezo.utils.AppInfoUtil;

public class MyShortcut extends FrameLayout{
	private ImageView mImgView = null;
	private TextView mTextView = null;
	private ImageView mImgDelete = null;
	private AppInfo mAppInfo = null;
	/**
	 * Read only by refresh(), so toggling it needs a refresh() call to show or hide the delete
	 * badge.
	 */
	boolean mIsDeleteMode = false;
	int mBackgroundResId = 0;

    Context mContext;
	public MyShortcut(Context context,AttributeSet attr){
		super(context,attr);
        mContext = context;
		LayoutInflater.from(context).inflate(R.layout.shortcut_view,this,true);
		mImgView = (ImageView)findViewById(R.id.app_icon);
		mTextView = (TextView)findViewById(R.id.app_name);	
		mImgDelete = (ImageView)findViewById(R.id.app_delete); 

	}
	
	public void setImageDrawable(Drawable img){
		mImgView.setImageDrawable(img);
	}
	public void setAppInfo(AppInfo appInfo){
		mAppInfo = appInfo;
	}
	public AppInfo getAppInfo(){
		return mAppInfo;
	}
	public void setDeleteMode(boolean isDeleteMode){
		mIsDeleteMode = isDeleteMode;
	}
	public boolean isDeleteMode(){
		return mIsDeleteMode;
	}
	public void refresh(){
		// Without AppInfo the tile is cleared the same way as FLAG_NONE.
		if(mAppInfo == null){
			setBackground(null);
			mImgView.setImageDrawable(null);
			mTextView.setText("");
			mImgDelete.setVisibility(View.INVISIBLE);
			return;
		}
		switch(mAppInfo.appFlag){
		case AppInfo.FLAG_NONE:
			setBackground(null);
			mImgView.setImageDrawable(null);
			mTextView.setText("");
			mImgDelete.setVisibility(View.INVISIBLE);
			break;
		case AppInfo.FLAG_INNER_APP:
			setBackgroundResource(R.drawable.btn_shortcut);
			mImgDelete.setVisibility(View.INVISIBLE);
            // FLAG_INNER_APP takes its icon and label from AppInfoUtil by appName instead of from
            // the stored icon.
            mImgView.setImageResource(AppInfoUtil.getAppIconRes(mAppInfo.appName));
            mTextView.setText(AppInfoUtil.getAppName(mContext, mAppInfo.appName));
			if(mIsDeleteMode){
				mImgDelete.setVisibility(View.VISIBLE);
			}
			else{
				mImgDelete.setVisibility(View.INVISIBLE);
			}
			break;
		case AppInfo.FLAG_THIRD_APP:{
			setBackgroundResource(R.drawable.btn_shortcut);
            if(mAppInfo != null) {
                // A third-party entry without an icon is shown as not found with no image, but it
                // keeps the tile background and the delete-mode badge.
                if(mAppInfo.appIcon != null) {
                    mImgView.setImageDrawable(mAppInfo.appIcon);
                    mTextView.setText(mAppInfo.appName);
                }
                else{
                    mImgView.setImageDrawable(null);
                    mTextView.setText(mContext.getResources().getString(R.string.not_found));
                }
            }
			if(mIsDeleteMode){
				mImgDelete.setVisibility(View.VISIBLE);
			}
			else{
				mImgDelete.setVisibility(View.INVISIBLE);
			}
			break;
		}
		// The add tile always hides the delete badge, even in delete mode.
		case AppInfo.FLAG_ADD:
			setBackgroundResource(R.drawable.btn_shortcut);
			mImgView.setImageResource(R.drawable.ic_add_app);
			mImgDelete.setVisibility(View.INVISIBLE);
			mTextView.setText(mContext.getResources().getString(R.string.add_app));
			break;
		// An unknown flag leaves the tile as it was last drawn.
		default:
			break;
		}
	}
}
