/*
 * Shortcut tile with an icon, a label and a delete badge, inflated into itself from a layout. The
 * caller sets an AppInfo and the delete mode, then calls refresh, which is the only method here
 * that updates the child views from them. appFlag picks the look: empty, an app resolved by name
 * through AppInfoUtil, an app carrying its own icon drawable, or an add-app slot.
 */
package cn.obtezo.widget;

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

public class MyShortcut extends FrameLayout {
	private ImageView mImgView = null;
	private TextView mTextView = null;
	private ImageView mImgDelete = null;
	private AppInfo mAppInfo = null;
	/**
	 * Read only by refresh; changing it alone does not update the badge.
	 */
	boolean mIsDeleteMode = false;
	int mBackgroundResId = 0;
	Context mContext = null;

	public MyShortcut(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context)
				.inflate(R.layout.shortcut_view, this, true);
		mImgView = (ImageView)findViewById(R.id.app_icon);
		mTextView = (TextView)findViewById(R.id.app_name);
		mImgDelete = (ImageView)findViewById(R.id.app_delete);
	}

	public void setImageDrawable(Drawable drawable) {
		mImgView.setImageDrawable(drawable);
	}

	public void setAppInfo(AppInfo srcAppInfo) {
		mAppInfo = srcAppInfo;
	}

	public AppInfo getAppInfo() {
		return mAppInfo;
	}

	public void setDeleteMode(boolean isDeleteMode) {
		mIsDeleteMode = isDeleteMode;
	}

	public boolean isDeleteMode() {
		return mIsDeleteMode;
	}

	public void refresh() {
		// A null AppInfo clears the tile the same way appFlag 0 does.
		if (mAppInfo == null) {
			setBackground(null);
			mImgView.setImageDrawable(null);
			mTextView.setText("");
			mImgDelete.setVisibility(View.INVISIBLE);
			return;
		}
		switch (mAppInfo.appFlag) {
		case 0:
			setBackground(null);
			mImgView.setImageDrawable(null);
			mTextView.setText("");
			mImgDelete.setVisibility(View.INVISIBLE);
			break;
		case 1:
			setBackgroundResource(R.drawable.btn_shortcut);
			mImgDelete.setVisibility(View.INVISIBLE);
			// Flag 1 takes both the icon resource and the label from AppInfoUtil, using appName as
			// the key.
			mImgView.setImageResource(AppInfoUtil.getAppIconRes(mAppInfo.appName));
			mTextView.setText(AppInfoUtil.getAppName(mContext, mAppInfo.appName));
			if (mIsDeleteMode)
				mImgDelete.setVisibility(View.VISIBLE);
			else
				mImgDelete.setVisibility(View.INVISIBLE);
			break;
		case 2:
			setBackgroundResource(R.drawable.btn_shortcut);
			if (mAppInfo != null)
			{
				// Without an icon, the label shows the not_found string instead of appName.
				if (mAppInfo.appIcon != null) {
					mImgView.setImageDrawable(mAppInfo.appIcon);
					mTextView.setText(mAppInfo.appName);
				} else {
					mImgView.setImageDrawable(null);
					mTextView.setText(mContext.getResources().getString(
							R.string.not_found)); // 显示文字提示
				}
			}

			if (mIsDeleteMode)
				mImgDelete.setVisibility(View.VISIBLE);
			else
				mImgDelete.setVisibility(View.INVISIBLE);
			break;
		case 3:
			// Flag 3 never shows the delete badge, whatever the delete mode is.
			setBackgroundResource(R.drawable.btn_shortcut);
			mImgView.setImageResource(R.drawable.ic_add_app);
			mImgDelete.setVisibility(View.INVISIBLE);
			mTextView.setText(mContext.getResources().getString(R.string.add_app));
			break;
		// Any other flag leaves the views as they were.
		default:
			break;
		}
	}
}
