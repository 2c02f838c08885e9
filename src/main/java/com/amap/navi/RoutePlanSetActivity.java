package com.amap.navi;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import cn.obtezo.carassist.MyActivity;
import cn.obtezo.changanhud.R;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carassist.Settings;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

/**
 * Settings screen for route preferences. Each radio button toggles one route strategy in the shared
 * Settings, with the same exclusions as the strategy panel of RoutePlanActivity: highway first
 * cannot be on together with saving money or with avoiding highways.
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
    	mViewRoot = super.mViewRoot;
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
        	// Result RESULT_OK is set only when leaving with the back key.
        	setResult(RESULT_OK);
        	finish();
            break;
 		default:break;
         }    
       // bHandle is always true, so the return value is whatever the superclass returns.
       return super.onKeyDown(keyCode, event) && bHandle;	
    }

	@Override
	public void onClick(View v) {
		Settings settings = AppModel.getInstance().getSettings();
		switch(v.getId()) {
		case R.id.btn_back:
			// Leaves as the back key does.
			setResult(RESULT_OK);
			finish();
			return;
		case R.id.avoid_jam:
			settings.mCongestion = settings.mCongestion == 1 ? 0 : 1;
			break;
		case R.id.save_money:
			settings.mCost = settings.mCost == 1 ? 0 : 1;
			if(settings.mCost == 1)
				settings.mHighSpeed = 0;
			break;
		case R.id.no_express_way:
			settings.mAvoidHighSpeed = settings.mAvoidHighSpeed == 1 ? 0 : 1;
			if(settings.mAvoidHighSpeed == 1)
				settings.mHighSpeed = 0;
			break;
		case R.id.high_way_first:
			settings.mHighSpeed = settings.mHighSpeed == 1 ? 0 : 1;
			if(settings.mHighSpeed == 1) {
				settings.mCost = 0;
				settings.mAvoidHighSpeed = 0;
			}
			break;
		default:
			break;
		}
		updateView(R.id.avoid_jam);
		updateView(R.id.save_money);
		updateView(R.id.no_express_way);
		updateView(R.id.high_way_first);
	}
	
	boolean testRadio = false;
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The value PAGE_PLAN_SET is passed through to ViewModel as it stands.
		ViewModel.getIns().onActivityResume(this, PageDefine.PAGE_PLAN_SET, this);
		
		updateView(R.id.avoid_jam);
		updateView(R.id.save_money);
		updateView(R.id.no_express_way);
		updateView(R.id.high_way_first);
	}
	
	public void updateView(int tag) {
			Settings settings = AppModel.getInstance().getSettings();
			switch(tag) {
			case R.id.avoid_jam:
				vAvoidJam.setChecked(settings.mCongestion == 1);
				break;
			case R.id.save_money:
				vSaveMoney.setChecked(settings.mCost == 1);
				break;
			case R.id.no_express_way:
				vNoExpressWay.setChecked(settings.mAvoidHighSpeed == 1);
				break;
			case R.id.high_way_first:
				vHighWayFirst.setChecked(settings.mHighSpeed == 1);
				break;
			default:
				break;
			}
	}
}
