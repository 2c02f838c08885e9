/*
 * Lists the OBD fault codes that the car's device module reports as detected, and lets the user
 * ask the device to clear them. The list starts empty and is filled 50 ms after onCreate from the
 * device module's OBD data. Later updateUI calls carrying the list view's id refill it from a copy
 * of that list. Clearing goes through a confirmation dialog whose positive button sends the clear
 * command through ToureDevCodec. The activity finishes whenever it is paused.
 */
package cn.obtezo.carassist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import cn.obtezo.adapter.MyObdListAdapter;
import cn.obtezo.changanhud.R;
import cn.obtezo.database.DAOFactory;
import cn.obtezo.database.OBDDAO;
import cn.obtezo.model.carsystem.CarModel;
import cn.obtezo.prototol.codec.ToureDevCodec;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

import java.util.ArrayList;
import java.util.List;

public class ErrDectectSystemActivity extends MyActivity implements View.OnClickListener{
    
    ObtezoApplication app;
    
    ListView listViewOBD;
    MyObdListAdapter listAdapterOBD;
    /**
     * Starts as an empty list because MyObdListAdapter.getCount has no null check.
     */
    List<String> listOBDData = new ArrayList<String>();
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setMyContentView(R.layout.activity_err_detect_system);
		app = ObtezoApplication.getInstance();
		listViewOBD = (ListView)mViewRoot.findViewById(R.id.obd_search_listview_obd);
		listAdapterOBD = new MyObdListAdapter(ErrDectectSystemActivity.this, listOBDData);
		listViewOBD.setAdapter(listAdapterOBD);
		mViewRoot.findViewById(R.id.err_detected_clear_err).setOnClickListener(this);
		// The first load waits 50 ms after onCreate instead of running inline.
		new Handler().postDelayed(loadOBDDataRunnable, 50);
		
	}
    
    Runnable loadOBDDataRunnable = new Runnable() {

		@Override
		public void run() {
			loadOBDData();
		}
	};
	
	private void loadOBDData() {
		OBDDAO obdDao = DAOFactory.getInstance().getOBDDao();
		// The data comes from CarModel, but loading is skipped when no OBD DAO exists. Row clicks
		// also need that DAO for their lookups.
		if (obdDao != null) {
			Log.d("ing", "loadOBDData detectedErrOBD");
			// Here the adapter receives the model's list directly, while updateUI hands it a copy.
			listAdapterOBD.setListData(CarModel.getInstance().devModule.getObdData().getDectectedErrObdList());
		}
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    	// Registers this page with the shared ViewModel each time the screen resumes.
    	ViewModel.getIns().onActivityResume(this, PageDefine.PAGE_CAR_ERR_DETECT, this);  
    }
	
	 @Override
	protected void onPause() {
		super.onPause();
		// Finishing on pause means leaving the screen discards it, so returning later creates and
		// loads it again.
		finish();
	}
	
	@Override
	public void updateUI(Bundle data) {
		super.updateUI(data);
		// A bundle without an id gives -1, which matches no view, so nothing happens.
		int id = data.getInt("id", -1);
		if(id == R.id.obd_search_listview_obd) {
			// Copying gives the adapter its own list, apart from the model's.
			List<String> obdListData = new ArrayList<String>();
			obdListData.addAll(CarModel.getInstance().devModule.getObdData().getDectectedErrObdList());
			Log.d("ing", "refresh detected err data size:" + obdListData.size());
	    	listAdapterOBD.setListData(obdListData);
	    	listAdapterOBD.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.err_detected_clear_err) {
			new AlertDialog.Builder(ErrDectectSystemActivity.this)  
            .setTitle("提示")
            .setMessage("确认删除故障码，删除后不可恢复。建议修车师傅执行该操作！")
            .setPositiveButton("是",  
            new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the positive button sends the command. The list does not change here;
					// it is refilled only when updateUI next gets the list view's id.
					new ToureDevCodec().sendClearErr();
				}
			})
            .setNegativeButton("否", null)
            .show();
		} 
	}
	        
}
