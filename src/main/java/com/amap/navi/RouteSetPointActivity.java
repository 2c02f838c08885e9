/*
 * Lets the user fill in the start, end and optional pass-through points of a route, either by
 * typing a keyword that runs an asynchronous POI search in the current city or by picking from
 * previously used POIs. mRequestCode records which of the three fields is active: the launching
 * intent sets it first, and touching a field changes it. Each chosen POI goes into that field's
 * text and its ShortPOI field. checkAvaliableRoute then focuses the first incomplete field, or
 * stores all points in NaviModel and requests a route calculation. NaviModel is the shared store
 * for the points, the POI history and the current city.
 */
package com.amap.navi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.obtezo.adapter.PoiAdapter;
import cn.obtezo.carassist.MyActivity;
import cn.obtezo.changanhud.R;
import cn.obtezo.entity.ShortPOI;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.utils.Data;
import cn.obtezo.utils.ToastUtil;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener, text watcher for all three point fields and listener for POI
 * search callbacks.
 */
public class RouteSetPointActivity extends MyActivity implements View.OnClickListener, TextWatcher,
        PoiSearch.OnPoiSearchListener {
    private final static String tag = RouteSetPointActivity.class.getSimpleName();
    SimpleAdapter historyPOIsAdapter = null;
    ArrayList<Map<String, Object>> historyPOIData = null;
    private PoiSearch poiSearch;
    private PoiSearch.Query query;// Poi査询条件类
    private int currentPage = 0;// 当前页面，从0开始计数
    EditText vStartPoint, vEndPoint, vPassPoint;
    ListView mSearchResultsView, historyView;
    View vAddPassPoint;
    List<PoiItem> mLstSearchResults = null;// poi返回的结果
    PoiAdapter mSearchResultAdapter = null;
    private ImageView mRouteBackView;
    View vTitleFrame;
    View vSearchHistory;
    View tvDeleteHistory;
    /**
     * Points picked for the start, end and pass fields, preloaded from NaviModel when a request
     * code is given; each stays null until set.
     */
    ShortPOI poiStartPoint = null, poiEndPoint = null, poiPassPoint = null;
    ScrollView mScrollerView;

    /**
     * Set just before this class writes a field's text itself, so that the next onTextChanged call
     * consumes the flag instead of starting a search.
     */
    private boolean mIgnoreTextChanged = false;
    /**
     * Active field: 2 is the start point, 1 the end point and 9 the pass point; any other value
     * makes POI selections do nothing.
     */
    private int mRequestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(RouteSetPointActivity.tag, "RoutePlan onCreate");
        super.setMyContentView(R.layout.activity_route_set_point);
        initView(savedInstanceState);
        initSearchResults();
        initHistoryPOIs();
    }

    private void initView(final Bundle savedInstanceState) {
        vTitleFrame = mViewRoot.findViewById(R.id.title_frame);
        mScrollerView = (ScrollView) mViewRoot.findViewById(R.id.scroller);
        mRouteBackView = (ImageView) mViewRoot.findViewById(R.id.route_plan_back);
        vAddPassPoint = mViewRoot.findViewById(R.id.pass_point_frame);
        mViewRoot.findViewById(R.id.map_add_point).setOnClickListener(this);
        mViewRoot.findViewById(R.id.del_pass_point).setOnClickListener(this);
        mViewRoot.findViewById(R.id.set_pass_point).setOnClickListener(this);
        mViewRoot.findViewById(R.id.map_return_trip).setOnClickListener(this);
        mViewRoot.findViewById(R.id.set_end_point).setOnClickListener(this);
        mViewRoot.findViewById(R.id.map_start_voice).setOnClickListener(this);
        vStartPoint = (EditText) mViewRoot.findViewById(R.id.start_point);
        vEndPoint = (EditText) mViewRoot.findViewById(R.id.set_end_point);
        vPassPoint = (EditText) mViewRoot.findViewById(R.id.set_pass_point);
        vStartPoint.setOnTouchListener(onTouchListener);
        vEndPoint.setOnTouchListener(onTouchListener);
        vPassPoint.setOnTouchListener(onTouchListener);
        vStartPoint.addTextChangedListener(this);
        vEndPoint.addTextChangedListener(this);
        vPassPoint.addTextChangedListener(this);
        // If the extra is absent this becomes 0, so the prefill block is skipped and selections
        // are ignored until a field is touched.
        mRequestCode = getIntent().getIntExtra("requestCode", 0);
        int addPassPointFlag = getIntent().getIntExtra("passPoint", 0);
        if (mRequestCode != 0) {
            // Only the value 1 shows the pass-point row; the map_add_point button can also show it
            // later.
            if (addPassPointFlag == 1) {
                vAddPassPoint.setVisibility(View.VISIBLE);
            }
            poiStartPoint = NaviModel.getInstance().getStartPoint();
            if (poiStartPoint != null) {
                // The text watchers are already attached, so each setText here calls onTextChanged
                // and may start a keyword search for the prefilled text. A point marked as the
                // current position shows a fixed label instead of its title.
                vStartPoint.setText(poiStartPoint.isCurrentPosition ? "我的位置" : poiStartPoint.title);
            }

            poiEndPoint = NaviModel.getInstance().getEndPoint();
            if (poiEndPoint != null) {
                vEndPoint.setText(poiEndPoint.isCurrentPosition ? "我的位置" : poiEndPoint.title);
            }

            poiPassPoint = NaviModel.getInstance().getPassPoint();
            if (poiPassPoint != null) {
                vPassPoint.setText(poiPassPoint.isCurrentPosition ? "我的位置" : poiPassPoint.title);
            }

            // Focus follows the same code-to-field mapping that onPOIItemClick uses.
            if (mRequestCode == 2) {
                vStartPoint.requestFocus();
            } else if (mRequestCode == 1) {
                vEndPoint.requestFocus();
            } else if (mRequestCode == 9) {
                vPassPoint.requestFocus();
            }
        }
        mRouteBackView.setOnClickListener(this);

        tvDeleteHistory = mViewRoot.findViewById(R.id.delete_history_record);
        tvDeleteHistory.setOnClickListener(this);
    }

    private void initSearchResults() {
        boolean isvoice = getIntent().getBooleanExtra("isvoice", false);
        mSearchResultsView = (ListView) mViewRoot.findViewById(R.id.search_results);

        mLstSearchResults = new ArrayList<PoiItem>();
        mSearchResultAdapter = new PoiAdapter(mLstSearchResults, this, isvoice);
        mSearchResultsView.setAdapter(mSearchResultAdapter);
        mSearchResultsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                if (mLstSearchResults == null) {
                    return;
                }
                // Positions at or past the result count (for example, when the list is empty or
                // was set to null) end the screen with RESULT_OK instead of selecting a POI.
                if (position < mLstSearchResults.size()) {
                    if (itemView != null) {
                        View v = itemView.findViewById(R.id.ll_amplist_item);
                        if (v != null) {
                            // Highlights the tapped row before the adapter records it as the
                            // selected item.
                            v.setBackgroundColor(Color.rgb(247, 247, 247));
                        }
                        mSearchResultAdapter.setSeletItem(position, itemView);
                    }
                    onPOIItemClick(mLstSearchResults.get(position));
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    private void initHistoryPOIs() {
        final ListView view = (ListView) mViewRoot.findViewById(R.id.history_pois);
        historyPOIData = new ArrayList<Map<String, Object>>();
        // The click listener below captures this list and indexes it by position, so clicks
        // resolve against the history that existed when the screen was built.
        final List<ShortPOI> lstUsedPOI = NaviModel.getInstance().getUsedShortPOIs();
        if (lstUsedPOI != null) {
            if (lstUsedPOI.size() > 0) {
                // The "delete history" control is shown only when at least one used POI exists.
                tvDeleteHistory.setVisibility(View.VISIBLE);
            } else {
                tvDeleteHistory.setVisibility(View.GONE);
            }
            for (ShortPOI it : lstUsedPOI) {
                Log.d("navi", "normal result item:" + it.title);
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("name", it.title);
                item.put("address", it.address);
                historyPOIData.add(item);
            }
        } else {
            tvDeleteHistory.setVisibility(View.GONE);
        }
        // Keys and ids pair up by index: "name" fills result_name and "address" fills
        // result_address in each poi_item row.
        int[] ids = {R.id.result_name, R.id.result_address};
        String[] keys = {"name", "address"};
        historyPOIsAdapter = new SimpleAdapter(this, historyPOIData, R.layout.poi_item, keys, ids);
        view.setAdapter(historyPOIsAdapter);

        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                if (position < lstUsedPOI.size()) {
                    ShortPOI poi = lstUsedPOI.get(position);
                    onPOIItemClick(poi);
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    /**
     * Converts a search hit into a ShortPOI using its id, title, snippet as the address, and
     * coordinates. It adds the hit to NaviModel's history before applying it, so searched places
     * appear in the history list later.
     */
    private void onPOIItemClick(PoiItem poiItem) {
        if (poiItem == null) {
            return;
        }
        ShortPOI sPOI = new ShortPOI();
        sPOI.id = poiItem.getPoiId();
        sPOI.title = poiItem.getTitle();
        sPOI.address = poiItem.getSnippet();// 详细地址
        sPOI.latitude = poiItem.getLatLonPoint().getLatitude();// 纬度
        sPOI.longitude = poiItem.getLatLonPoint().getLongitude();// 经度
        NaviModel.getInstance().addNewUsedPOI(sPOI);
        onPOIItemClick(sPOI);
    }

    /**
     * Writes the POI into whichever field mRequestCode selects and then rechecks whether a route
     * can be calculated; with code 0 it does nothing.
     */
    private void onPOIItemClick(ShortPOI sPOI) {
        if (sPOI == null) {
            return;
        }
        String address = sPOI.address;
        Log.i(tag, "onClk Poi:" + address + " title:" + sPOI.title);
        switch (mRequestCode) {
            case 2:
                // Without this flag, setting the title would fire onTextChanged and start a new
                // search for the title just chosen.
                mIgnoreTextChanged = true;
                vStartPoint.setText(sPOI.title);
                poiStartPoint = sPOI;
                checkAvaliableRoute();
                break;
            case 1:
                mIgnoreTextChanged = true;
                vEndPoint.setText(sPOI.title);
                poiEndPoint = sPOI;
                checkAvaliableRoute();
                break;
            case 9:
                mIgnoreTextChanged = true;
                vPassPoint.setText(sPOI.title);
                poiPassPoint = sPOI;
                checkAvaliableRoute();
                break;
            default:
                break;
        }
    }

    /**
     * Checks fields in a fixed order: start, then end, then the pass point only when its row is
     * visible. The first field with blank text or no ShortPOI gets focus and nothing is saved.
     * Example: with the start chosen and the end field empty, the end field is focused and
     * NaviModel is unchanged. Only when every required point is present are all three written to
     * NaviModel and a route calculation requested.
     */
    private void checkAvaliableRoute() {
        if (!Data.isValidString(vStartPoint.getText().toString()) || poiStartPoint == null) {
            vStartPoint.requestFocus();
        } else if (!Data.isValidString(vEndPoint.getText().toString()) || poiEndPoint == null) {
            vEndPoint.requestFocus();
        } else if (vAddPassPoint.getVisibility() == View.VISIBLE
                && (!Data.isValidString(vPassPoint.getText().toString()) || poiPassPoint == null)) {
            vPassPoint.requestFocus();
        } else {
            NaviModel.getInstance().setStartPoint(poiStartPoint);
            NaviModel.getInstance().setEndPoint(poiEndPoint);
            // The pass point is stored whether or not its row is visible; only the display flag
            // below depends on visibility.
            NaviModel.getInstance().setPassPoint(poiPassPoint);
            if (vAddPassPoint.getVisibility() == View.VISIBLE && poiPassPoint != null) {
                NaviModel.getInstance().setDisplayPassPoint();
            }

            NaviModel.getInstance().requestCalculateRoute(this, false);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.route_plan_back:
                finish();
                break;

            case R.id.map_add_point:
                vAddPassPoint.setVisibility(View.VISIBLE);
                break;
            // Hiding the row also clears its text through ViewModel and drops the pass POI, so the
            // route check no longer requires it and null is stored as the pass point.
            case R.id.del_pass_point:
                vAddPassPoint.setVisibility(View.GONE);
                ViewModel.getIns().setViewProperty(R.id.set_pass_point, "");
                poiPassPoint = null;
                break;

            case R.id.map_return_trip:
                NaviModel.getInstance().onClkReturnTrip(this);
                break;

            case R.id.map_start_voice:
                showVoiceMmDlg();
                break;

            case R.id.map_lines_naviset:
                ViewModel.getIns().jumpPage(PageDefine.PAGE_SETTING_NAVI);
                break;

            case R.id.map_lines_carinfo_set:
                intent = new Intent(this, CarInfoSetActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;

            case R.id.delete_history_record:
                onClkDeleteHistoryRecord();
                break;

            default:
                break;
        }
    }

    /**
     * Asks for confirmation first; only the positive button clears the records held by NaviModel,
     * and the neutral button just closes the dialog.
     */
    void onClkDeleteHistoryRecord() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(null);
        builder.setMessage("清空历史记录?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                NaviModel.getInstance().deleteAllLinesRecord();
            }
        });
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * On finger-up it focuses the touched field and switches mRequestCode to it, so later search
     * or history picks land in that field. Returning false lets the EditText handle the touch too,
     * which the existing note ties to getting the soft keyboard.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, final MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                view.requestFocus();
                if (view == vStartPoint) {
                    mRequestCode = 2;
                } else if (view == vEndPoint) {
                    mRequestCode = 1;
                } else if (view == vPassPoint) {
                    mRequestCode = 9;
                }
            }
            // 返回 false，才能继续获得软键盘
            return false;
        }
    };

    View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            Log.i(tag, "onKey:" + keyCode);
            // KEYCODE_ENTER is the Enter key code; on key down it hides the keyboard and clears the result
            // list.
            if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                // refreshSearchResults(null) empties the result list whatever the field text is.
                hideKeyboard();
                refreshSearchResults(null);
                // Only the Enter key-down is consumed; every other key event falls through to the
                // view.
                return true;
            }
            return false;
        }

    };

    @Override
    public void afterTextChanged(Editable editable) {
    }

    /**
     * Handles results for request code 2 (start) and 1 (end). A RESULT_CANCELED reply carries a
     * "PoiItem" parcelable, which is converted in the same way as a search hit, stored in
     * NaviModel and added to the history. For code 2, RESULT_OK sets the start to the current
     * position instead. These paths update NaviModel only, not this screen's text fields or
     * ShortPOI fields.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        PoiItem item;
        ShortPOI sPOI;
        switch (requestCode) {
            case 2:
                if (resultCode == RESULT_CANCELED) {
                    item = data.getExtras().getParcelable("PoiItem");
                    sPOI = new ShortPOI();
                    sPOI.id = item.getPoiId();
                    sPOI.title = item.getTitle();
                    sPOI.address = item.getSnippet();// 详细地址
                    sPOI.latitude = item.getLatLonPoint().getLatitude();// 纬度
                    sPOI.longitude = item.getLatLonPoint().getLongitude();// 经度
                    NaviModel.getInstance().setStartPoint(sPOI);
                    NaviModel.getInstance().addNewUsedPOI(sPOI);
                } else if (resultCode == RESULT_OK) {
                    NaviModel.getInstance().setStartPointToCurPostion();
                    NaviModel.getInstance().getStartPoint();
                }
                break;
            case 1:
                if (resultCode == RESULT_CANCELED) {
                    item = data.getExtras().getParcelable("PoiItem");
                    Log.d("navi", "get end point" + item.getCityName());
                    sPOI = new ShortPOI();
                    sPOI.id = item.getPoiId();
                    sPOI.title = item.getTitle();
                    sPOI.address = item.getSnippet();// 详细地址
                    sPOI.latitude = item.getLatLonPoint().getLatitude();// 纬度
                    sPOI.longitude = item.getLatLonPoint().getLongitude();// 经度
                    NaviModel.getInstance().setEndPoint(sPOI);
                    NaviModel.getInstance().addNewUsedPOI(sPOI);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key-up and simply closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(RouteSetPointActivity.tag, "RoutePlan onResume");
        // Registers this screen with ViewModel on every resume, not only on the first start.
        ViewModel.getIns().onActivityResume(this, 61, this);
    }

    /**
     * Home and office labels are updated only when NaviModel has a value for them; otherwise their
     * existing text stays.
     */
    void updateViews() {
        ShortPOI poi = NaviModel.getInstance().getHomeAddress();
        if (poi != null) {
            TextView tv = (TextView) mViewRoot.findViewById(R.id.map_home_address);
            tv.setText(poi.title);
        }

        poi = NaviModel.getInstance().getOfficeAddress();
        if (poi != null) {
            TextView tv = (TextView) mViewRoot.findViewById(R.id.map_office_address);
            tv.setText(poi.title);
        }
        AppModel.getInstance().getSettings().mCarNumber.length();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("ui", "RouteNaviAcitivity onPause");
        // Finishing on every pause means the screen never survives going to the background;
        // returning to it needs a new launch, which reloads the points from NaviModel.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("ui", "RouteNaviAcitivity onDestory");
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence key, int start, int before, int count) {
        // The keyword is trimmed before the validity check, so spaces alone never start a search.
        String keyword = key.toString().trim();
        Log.i(tag, "onTextChanged:" + key.toString());
        // The flag is cleared after one text change. Example: picking a POI sets it, the following
        // setText fires once and is skipped, and the next character the user types starts a search
        // again.
        if (mIgnoreTextChanged) {
            mIgnoreTextChanged = false;
        } else if (Data.isValidString(keyword)) {
            startSearchKeyword(keyword);
        }
    }

    /**
     * 开始进行poi搜索
     */
    private void startSearchKeyword(String key) {
        // Every keyword starts a new search from page 0, with 10 results per page, limited to
        // NaviModel's current city. A new PoiSearch is built per keystroke, so several requests
        // can be in flight at once.
        currentPage = 0;
        String curCityName = NaviModel.getInstance().getCurCityName();
        query = new PoiSearch.Query(key, "", curCityName);
        query.setPageSize(10);
        query.setPageNum(currentPage);
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        Log.i("navi", "onPoiSearched:" + rCode + "keyword:" + (result != null ? result.getQuery().getQueryString() : null));
        // Only 1000 leads to showing results. The three listed codes show the network-error toast,
        // and any other code is shown in an error toast.
        if (rCode == 1000) {
            refreshSearchResults(result);
        } else if (rCode == 1802 || rCode == 1804 || rCode == 1806) {
            ToastUtil.showToast(this, "网络异常");
        } else {
            ToastUtil.showToast(this, "搜索错误:" + rCode);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem item, int rCode) {
        Log.i(tag, "onPoiItemSearched" + rCode + " :" + item.getSnippet());
    }

    /**
     * Clears and refills the same list object that historyPOIsAdapter was built on, so
     * notifyDataSetChanged is enough. It relies on initHistoryPOIs having created the adapter and
     * found tvDeleteHistory.
     */
    private void refreshHistoryView() {
        if (historyPOIData == null) {
            historyPOIData = new ArrayList<Map<String, Object>>();
        } else {
            historyPOIData.clear();
        }
        List<ShortPOI> poiSet = NaviModel.getInstance().getUsedShortPOIs();
        // Unlike initHistoryPOIs, a null history leaves the delete control's visibility unchanged.
        if (poiSet != null) {
            if (poiSet.size() > 0) {
                tvDeleteHistory.setVisibility(View.VISIBLE);
            } else {
                tvDeleteHistory.setVisibility(View.GONE);
            }
            for (ShortPOI it : poiSet) {
                Log.d("navi", "normal result item:" + it.title);
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("name", it.title);
                item.put("address", it.address);
                historyPOIData.add(item);
            }
        }
        historyPOIsAdapter.notifyDataSetChanged();
    }

    private void hideKeyboard() {
        // Skips hiding when the focused view has no window token.
        if (getCurrentFocus().getWindowToken() == null)
            return;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Reads the text of the active field, or "" when mRequestCode maps to none. A null result or
     * empty text clears the list. Otherwise the result is shown only if its query string equals
     * the current text, so late replies for older keystrokes are dropped. Example: typing "a" and
     * then "ab" sends two searches; if the reply for "a" arrives last, "a" does not equal "ab" and
     * that reply is ignored.
     */
    private void refreshSearchResults(PoiResult result) {
        String curText = "";
        if (mRequestCode == 2) {
            curText = vStartPoint.getText().toString();
        } else if (mRequestCode == 1) {
            curText = vEndPoint.getText().toString();
        } else if (mRequestCode == 9) {
            curText = vPassPoint.getText().toString();
        }
        if (result == null || curText.equals("")) {
            mLstSearchResults = null;
            mSearchResultAdapter.setListItem(mLstSearchResults);
            mSearchResultAdapter.notifyDataSetChanged();
        } else if (curText.equals(result.getQuery().getQueryString())) {
            mLstSearchResults = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始
            mSearchResultAdapter.setListItem(mLstSearchResults);
            mSearchResultAdapter.notifyDataSetChanged();
        }
    }

}
