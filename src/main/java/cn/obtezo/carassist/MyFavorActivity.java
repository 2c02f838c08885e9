/*
 * Shows the user's favourite places as a list and lets them add one through the POI search screen,
 * then navigate to or delete a tapped entry. Rows come from NaviModel's favourite list, turned
 * into name/address maps in favorPOIData, which the SimpleAdapter reads. After any add or delete,
 * refreshMyfavorView rebuilds that same list in place and notifies the adapter, so row positions
 * keep the model's order. The back button and the back key both close the screen with RESULT_OK.
 */
package cn.obtezo.carassist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.obtezo.changanhud.R;
import cn.obtezo.entity.ShortPOI;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.api.services.core.PoiItem;
import com.amap.navi.NaviModel;
import com.amap.navi.PoiSearchActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFavorActivity extends MyActivity implements View.OnClickListener{
    ViewGroup mViewRoot;
    SimpleAdapter favorPOIsAdapter;
    /**
     * Backing list handed to favorPOIsAdapter; the adapter keeps this reference, so later updates
     * clear and refill it rather than assigning a new list.
     */
    ArrayList<Map<String, Object>> favorPOIData =null;
	/**
	 * Created lazily by showProgressDialog and reused afterwards; onPause dismisses it if it is
	 * showing.
	 */
	private ProgressDialog mProgressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mViewRoot = (ViewGroup) LayoutInflater.from(this).inflate( R.layout.activity_myfavor, null);
        setContentView(mViewRoot);
        // Must run after mViewRoot is set, since init looks up its buttons and list through it.
        init(savedInstanceState);
	}
	
    private void init(Bundle savedInstanceState)
	{
    	mViewRoot.findViewById(R.id.btn_back).setOnClickListener(this);
    	mViewRoot.findViewById(R.id.add_myfavor).setOnClickListener(this);
   	
    	initMyFavorPOIs();
	}
    
    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen comes to the front it registers itself with the shared ViewModel as
        // the my-favourites page.
        ViewModel.getIns().onActivityResume(this, PageDefine.PAGE_MY_FAVOR, this);

    }
   
    private void initMyFavorPOIs(){ 
    	ListView favorPOIsView = (ListView)mViewRoot.findViewById(R.id.favor_pois);
    	favorPOIData = new ArrayList<Map<String, Object>>();
    	
    	// A null list leaves favorPOIData empty, so the screen shows an empty list instead of
    	// failing.
    	List<ShortPOI> lstMyFavorPOI= NaviModel.getInstance().getMyFavorPOIs();
		if(lstMyFavorPOI != null)
		{
			for(ShortPOI poiItem:lstMyFavorPOI)
			{
				Log.d("navi", "normal result item:"+ poiItem.title);
		   		 Map<String, Object> item = new HashMap<String, Object>();
		   		 
		   		 item.put("name",poiItem.title);
		   		 item.put("address",poiItem.address);
		   		 favorPOIData.add(item);
			}		
		}
   	
    	// Keys "name" and "address" fill result_name and result_address in each myfavor_item row,
    	// matched by position in the two arrays.
    	favorPOIsAdapter = new SimpleAdapter(this, favorPOIData, R.layout.myfavor_item, 
    			new String[]{"name", "address"}, 
    			new int[]{R.id.result_name, R.id.result_address});
    	favorPOIsView.setAdapter(favorPOIsAdapter);
   	 
    	favorPOIsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// The list is read again at click time; pos indexes it directly, which lines up
				// with the rows because both were built in the model's order.
				List<ShortPOI> lstMyFavorPOI= NaviModel.getInstance().getMyFavorPOIs();
				Log.d("navi", "onItemClick:" + pos);
				if(lstMyFavorPOI == null)
				{
					Log.d("navi", "lstMyFavorPOI ===null");
				}else{
					if(pos > lstMyFavorPOI.size())
					{
						Log.d("navi", "lstMyFavorPOI size < pos");				
					}
					ShortPOI poi= lstMyFavorPOI.get(pos);
					showOptionAlert(poi);
				}

			}
    		
    	});

    }
    
	public void showOptionAlert(final ShortPOI shortPOI) {
		if(shortPOI == null)
			return;
		
		// Option index 0 navigates and index 1 deletes; the switch below depends on this order.
		String[] strOptions={"导航到这里","从收藏夹删除"};
		new AlertDialog.Builder(MyFavorActivity.this)
			.setTitle(shortPOI.title)
			.setItems(strOptions, new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int pos) {
					Log.d("ui","OnClick option:"+pos);
					switch(pos)
					{
						case 0:
							//navi to here
							NaviModel.getInstance().setEndPoint(shortPOI);
							NaviModel.getInstance().requestCalculateRoute(MyFavorActivity.this);
							break;
						case 1:
							//delete item
							NaviModel.getInstance().deleteMyFavorItem(shortPOI);
							// Rebuilds the rows from the model so the deleted place disappears at
							// once.
							refreshMyfavorView();
							break;
					}
						
				}
			})
			.setNegativeButton("取消", null).show();
	}
	
	@Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	// The back key ends the screen with RESULT_OK, the same as btn_back.
        	setResult(Activity.RESULT_OK);
        	finish();
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
        case R.id.btn_back:
        	setResult(Activity.RESULT_OK);
        	finish();
			break;
		case R.id.add_myfavor:
			Intent naviIntent = new Intent(this, PoiSearchActivity.class);
			// Request code 4 is sent both as an extra and as the request code; onActivityResult
			// only acts on code 4.
			naviIntent.putExtra("requestCode", 4);
			startActivityForResult(naviIntent, 4);	
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the search started with code 4 that returns result code 0 is handled; its extras
		// must carry a PoiItem under "PoiItem".
		if(requestCode == 4 && resultCode == 0){
	        Bundle bundle = data.getExtras();
	        PoiItem poiItem = bundle.getParcelable("PoiItem");
	        // The search result becomes a ShortPOI: the POI id and title, its snippet as the
	        // address, and the latitude and longitude of its point.
	        ShortPOI shortPOI = new ShortPOI();
	        shortPOI.id = poiItem.getPoiId();
	        shortPOI.title = poiItem.getTitle();
	        shortPOI.address = poiItem.getSnippet();
	        shortPOI.latitude = poiItem.getLatLonPoint().getLatitude();
	        shortPOI.longitude = poiItem.getLatLonPoint().getLongitude();

			NaviModel.getInstance().addMyFavorPOI(shortPOI);
			refreshMyfavorView();
    		
		}  	
	}
	private void refreshMyfavorView(){
    	
		// Clearing and refilling the shared list in place, then calling notifyDataSetChanged, is
		// what lets the existing adapter show the new rows.
		if(favorPOIData != null)
			favorPOIData.clear();
    	
    	List<ShortPOI> lstMyFavorPOI= NaviModel.getInstance().getMyFavorPOIs();
		if(lstMyFavorPOI != null)
		{
			for(ShortPOI poiItem:lstMyFavorPOI)
			{
				Log.d("navi", "normal result item:"+ poiItem.title);
		   		 Map<String, Object> item = new HashMap<String, Object>();
		   		 
		   		 item.put("name",poiItem.title);
		   		 item.put("address",poiItem.address);
		   		 favorPOIData.add(item);
			}		
		}
		
		favorPOIsAdapter.notifyDataSetChanged();
	}
	@Override
	protected void onPause() {
		super.onPause();
		dismissProgressDialog();
	}
	
	private void showProgressDialog(String message) {
		// The dialog is built only once, so the message given on the first call stays in use on
		// later calls.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(message);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCancelable(true);
		}
		if (mProgressDialog != null) {
			mProgressDialog.show();
		}
	}
	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	}
