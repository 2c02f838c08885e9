/*
 * Shows a page explaining the app's permissions and, 200 ms after creation, requests a set of
 * runtime permissions on Android 6.0 and later. Tapping the agree button records consent in shared
 * preferences, starts StartupActivity in a new task and closes this page. When the permission
 * answer arrives, Baidu speech recognition is torn down and initialised again. The page adds
 * itself to the application's activity list in onCreate and removes itself in onDestroy.
 */
package cn.obtezo.carassist;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import cn.obtezo.changanhud.R;
import cn.obtezo.model.voice.BaiduAsrHelper;
import cn.obtezo.utils.SharedPreferenceUtil;

public class PermissionExplainActivity extends MyActivity {

	/**
	 * This tags the permission request, so onRequestPermissionsResult reacts only to its own
	 * answer.
	 */
	final int REQUEST_CODE = 100;

	ObtezoApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setMyContentView(R.layout.activity_permission_explain);
		
		// The application object is kept in a field because onDestroy needs it to remove this page
		// from the list.
		app = (ObtezoApplication)getApplicationContext();
		app.addActivity(this);

		findViewById(R.id.permission_agree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Consent is saved before StartupActivity starts, so it is already stored when
				// that page runs.
				new SharedPreferenceUtil(PermissionExplainActivity.this).setAgreePermission(true);
				Intent intent = new Intent(PermissionExplainActivity.this,StartupActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		});
		// The runtime permissions the page explains are asked for once it is shown; the page stays
		// until the user agrees.
		new Handler().postDelayed(new DelayEnterRunnale(), 200);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	class DelayEnterRunnale implements Runnable{
		
		@Override
		public void run() {
			// Any exception from the request is printed rather than thrown out of the handler
			// callback, so a failure there does not crash the app.
			try {
				requestAllPermissionsAndStart();
			} catch (Exception e) {
				e.printStackTrace();
			}				
		}
		
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	private void requestAllPermissionsAndStart() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String[] permissions = new String[] {
					"android.permission.BLUETOOTH_PRIVILEGED",
					"android.permission.BLUETOOTH",
					"android.permission.BLUETOOTH_ADMIN",
					"android.permission.ACCESS_COARSE_LOCATION",
					"android.permission.ACCESS_FINE_LOCATION",
					"android.permission.RECORD_AUDIO",
					"android.permission.WRITE_EXTERNAL_STORAGE",
					"android.permission.READ_CONTACTS",
					"android.permission.READ_CALL_LOG",
					"android.permission.CALL_PHONE",
					"android.permission.READ_PHONE_STATE",
					"android.permission.BLUETOOTH_CONNECT",
					"android.permission.BLUETOOTH_SCAN" };
			// Only coarse location is checked: if it is granted, nothing is requested, and if not,
			// all thirteen permissions in the list are requested together.
			if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				this.requestPermissions(permissions, REQUEST_CODE);
			}
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Log.i("startup", "onRequestPermission:"+requestCode);
		// Whatever the user granted, the page stays for the consent. Speech recognition is set up
		// again so it can pick up a newly granted microphone permission.
		if(requestCode == REQUEST_CODE){
			// 重新初始化语音识别
			BaiduAsrHelper.deInitBaiduAsr();
			BaiduAsrHelper.initBaiduAsr();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.deleteActivity(this);
	}
	
	private void startMainActivity(){
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		// NEW_TASK combined with REORDER_TO_FRONT brings a MainActivity already in the task to the
		// front instead of stacking another one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
	
}
