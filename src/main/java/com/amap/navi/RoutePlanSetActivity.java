package com.amap.navi;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import cn.obtezo.carassist.MyActivity;
import cn.obtezo.changanhud.R;
import cn.obtezo.viewmodel.ViewModel;

/**
 * Settings screen for route preferences. The radio buttons are found and wired up, but onClick and
 * updateView do nothing yet.
 */
public class RoutePlanSetActivity extends MyActivity implements View.OnClickListener
{
	ViewGroup mViewRoot;
	RadioButton vAvoidJam;
	RadioButton vSaveMoney;
	RadioButton vNoExpressWay;
	RadioButton vHighWayFirst;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setMyContentView(R.layout.activity_routeplan_set);
        init(savedInstanceState);
    }
    
    private void init(Bundle savedInstanceState) {
    	// this class's own root field shadows the one filled in by setMyContentView
    	mViewRoot = (ViewGroup) super.mViewRoot;
    	mViewRoot.findViewById(R.id.btn_back).setOnClickListener(this);
    	
    	vAvoidJam = (RadioButton)mViewRoot.findViewById(R.id.avoid_jam);
    	vSaveMoney = (RadioButton)mViewRoot.findViewById(R.id.save_money);
    	vNoExpressWay = (RadioButton)mViewRoot.findViewById(R.id.no_express_way);
    	vHighWayFirst = (RadioButton)mViewRoot.findViewById(R.id.high_way_first);

    	vAvoidJam.setOnClickListener(this);
    	vSaveMoney.setOnClickListener(this);
    	vNoExpressWay.setOnClickListener(this);
    	vHighWayFirst.setOnClickListener(this);
	}

    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean bHandle = true;
        switch(keyCode) {

        case KeyEvent.KEYCODE_BACK:
        	// Result -1 is set only when leaving with the back key.
        	setResult(-1);
        	finish();
            break;
 		default:break;
         }    
       // bHandle is always true, so the return value is whatever the superclass returns.
       return super.onKeyDown(keyCode, event) && bHandle;	
    }

	@Override
	public void onClick(View v) {
	}
	
	boolean testRadio = false;
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The value 59 is passed through to ViewModel as it stands.
		ViewModel.getIns().onActivityResume(this, 59, this);
		
		updateView(R.id.avoid_jam);
		updateView(R.id.save_money);
		updateView(R.id.no_express_way);
		updateView(R.id.high_way_first);
	}
	
	public void updateView(int tag) {
			switch(tag) {
			default:
				break;
			}
	}
}
