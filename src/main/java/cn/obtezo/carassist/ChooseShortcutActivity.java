/*
 * Lets the user pick an installed app for a shortcut slot and returns the choice to the caller as
 * an activity result. The app list is built by initAppInfoList inside a Handler post from
 * onResume, after which the loading indicator is hidden. A chosen app goes to AppModel together
 * with the ShortcutId extra from the starting intent, and the result is 0 with that id. Back, a
 * null app or a position past the list end all finish with result -1.
 */
package cn.obtezo.carassist;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.obtezo.adapter.ShortcutAdapter;
import cn.obtezo.changanhud.R;
import cn.obtezo.entity.AppInfo;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.utils.AppInfoUtil;

import java.util.List;

public class ChooseShortcutActivity extends MyActivity implements View.OnClickListener{
	GridView mAppGridView;
	List<AppInfo> mAppInfoList = null;
	ShortcutAdapter mShortcutAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setMyContentView(R.layout.activity_choose_shortcut);
		// init must run after the content view is set, because it looks up the back button inside
		// mViewRoot.
		init(savedInstanceState);
	}

	private void init(Bundle savedInstanceState) {
		mViewRoot.findViewById(R.id.btn_back).setOnClickListener(this);
	}
	
	

	private void onAppItemClick(AppInfo appInfo) {
		if(null == appInfo) {
			// A null entry counts as cancelling and gives the same -1 result as back.
			setResult(-1);
			finish();
		}
		else {
			// -1 when the caller gave no ShortcutId. That value is still passed on to AppModel and
			// sent back in the result.
			int shortcutId = getIntent().getIntExtra("ShortcutId", -1);
			Log.i("navi", "shortcutId =" + shortcutId);
			AppModel.getInstance().selectNewApp(shortcutId, appInfo);
			// Result 0 returns the starting intent with the same shortcut id.
			setResult(0, getIntent().putExtra("ShortcutId", shortcutId));
			finish();
		}
	}

	private void initAppInfoList() {

		mAppGridView = (GridView) mViewRoot.findViewById(R.id.search_results);
		mAppInfoList = AppInfoUtil.getAppList(this);

		mShortcutAdapter = new ShortcutAdapter(mAppInfoList, this);
		mAppGridView.setAdapter(mShortcutAdapter);
		mAppGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int pos, long id) {
				// With a null list a click does nothing and the screen stays open.
				if (null != mAppInfoList) {					
					if (pos < mAppInfoList.size()) {
						onAppItemClick(mAppInfoList.get(pos));
					}else {
						setResult(-1);
						finish();
					}
					
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The post runs the load after onResume returns instead of inside it. Because it sits in
		// onResume, the list is rebuilt and a new adapter is set on every resume.
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				initAppInfoList();
				mViewRoot.findViewById(R.id.app_loading_progress).setVisibility(View.INVISIBLE);
				
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// A released back key finishes with -1 and still passes the event on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
		}
		return super.onKeyUp(keyCode, event);
	}
	
	private void onBack() {
		setResult(-1);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_back:
				onBack();
				break;
		}
		
	}

	
}
