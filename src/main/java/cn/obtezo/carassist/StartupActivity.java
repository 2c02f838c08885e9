/*
 * Shows the startup layout and, until permission consent has been stored, sends the user to the
 * explanation page instead. Once consent exists it waits 200 ms through a Handler, then sleeps 1.5
 * s on the main thread before opening MainActivity. It finishes itself whenever it is paused.
 */
package cn.obtezo.carassist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.obtezo.changanhud.R;
import cn.obtezo.utils.SharedPreferenceUtil;

public class StartupActivity extends MyActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setMyContentView(R.layout.activity_startup);
	}

	@Override
	protected void onResume() {
		super.onResume();
		 // Until the permission consent is stored, the explanation page comes first; agreeing there
		 // opens this page again.
		 if(!new SharedPreferenceUtil(this).getAgreePermission()){
			 startActivity(new Intent(this, PermissionExplainActivity.class));
			 return;
		 }
		 new Handler().postDelayed(new DelayEnterRunnale(), 200);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on every pause takes this page off the back stack, whether the user moved on
		// to the explanation page or to MainActivity.
		this.finish();
	}

	
	class DelayEnterRunnale implements Runnable{
		   public void run(){
		       try{
		    	   Intent intent = new Intent();
		    	   intent.setClass(StartupActivity.this, MainActivity.class);

		    	   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	   intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		    	   // The Handler was created on the main thread, so this sleep blocks the UI,
		    	   // bringing the total delay before MainActivity opens to about 1.7 s.
		    	   Thread.sleep(1500);
		    	   startActivity(intent);
		       }catch(Exception e){
		           e.printStackTrace();
		       }
		   }
	}
}
