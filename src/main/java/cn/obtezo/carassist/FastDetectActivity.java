/*
 * Shows the PID list held by CarModel's OBD data, together with a "show all" toggle whose state
 * lives in that model. Each refresh calls showPid on the model, copies its PID list and gives the
 * copy to the adapter. A refresh happens on create, after each toggle, and whenever updateUI is
 * called with the list view's id.
 */
package cn.obtezo.carassist;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import cn.obtezo.adapter.MyPidListAdapter;
import cn.obtezo.changanhud.R;
import cn.obtezo.entity.PID;
import cn.obtezo.model.carsystem.CarModel;
import cn.obtezo.viewmodel.IUpdateUI;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

import java.util.ArrayList;
import java.util.List;

public class FastDetectActivity extends MyActivity implements View.OnClickListener,IUpdateUI
{
	/**
	 * Starts empty. refreshPidList later hands the adapter a new list and never fills this one.
	 */
	List<PID> mPidDataList = new ArrayList<PID>();
	MyPidListAdapter mAdapterPidList;
    ListView mPidView;
	ObtezoApplication app;
	RadioButton	vShowAll ;
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
		app = ObtezoApplication.getInstance();
		super.setMyContentView(R.layout.activity_fast_detect);
		

		vShowAll = (RadioButton) mViewRoot.findViewById(R.id.display_all);
		vShowAll.setOnClickListener(this);
		mViewRoot.findViewById(R.id.err_query_back).setOnClickListener(this);
		// The radio button mirrors the model's flag instead of keeping a checked state of its own.
		vShowAll.setChecked(CarModel.getInstance().devModule.getObdData().isShowAll());

		mPidView = (ListView) mViewRoot.findViewById(R.id.fast_detect_car_listview_pid);
        mAdapterPidList = new MyPidListAdapter(FastDetectActivity.this, mPidDataList);
        mPidView.setAdapter(mAdapterPidList);

		initData();
    }

	//////////////////////////////////////////////////////////////////obd ui event
	private void initData()
	{
		refreshPidList();
	}

	private void refreshPidList() {
		// showPid runs before the list is read. The PIDs are copied into a fresh list, so later
		// changes to the model's list appear only after the next refresh.
		CarModel.getInstance().devModule.getObdData().showPid();
		List<PID> pidListData = new ArrayList<PID>();
		pidListData.addAll(CarModel.getInstance().devModule.getObdData().getPidDataList());
		mAdapterPidList.setListData(pidListData);
	}

	//////////////////////////////////////////////////////////////////obd ui event end

    @Override
    public void onClick(View view) {
       
        switch(view.getId()){
            case R.id.err_query_back:
				ViewModel.getIns().jumpPage(PageDefine.PAGE_HOME);
				break;
			case R.id.display_all:
			{
				// The model's flag is toggled and then read back, so the button always shows the
				// model's value rather than the click's own checked state.
				CarModel.getInstance().devModule.getObdData().onClkShowAll();
				vShowAll.setChecked(CarModel.getInstance().devModule.getObdData().isShowAll());
				refreshPidList();
			}
			break;
        }

    }

	@Override
	protected void onResume() {
		super.onResume();
		ViewModel.getIns().onActivityResume(this, PageDefine.PAGE_FAST_DECTECT, this);
	}

	@Override
	public void updateUI(Bundle data) {
		super.updateUI(data);
		// The base call first restores the stored property of the view with this id. A Bundle with
		// no "id" yields -1, which matches neither step.
		int id = data.getInt("id", -1);
		if (id == R.id.fast_detect_car_listview_pid){
			Log.d("BT","update fuck pid List");
			refreshPidList();
		}
	}
}
