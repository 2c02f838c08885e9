/*
 * Lets the user pick a place by keyword search through the AMap PoiSearch service or from a stored
 * history list, then acts on the pick according to the integer "requestCode" extra in the
 * launching intent. Typing into keywordView fires onTextChanged, which swaps the history panel for
 * the results panel and starts an asynchronous search. The reply arrives in onPoiSearched, and
 * refreshSearchResults shows it only if it still matches the typed text. The request code picks
 * the field's hint in init, the action taken in both onPOIItemClick overloads, and whether
 * startSearchKeyword limits the search area. History rows come from NaviModel's used-POI list,
 * copied into historyPOIData for a SimpleAdapter and rebuilt after each deletion.
 */
package com.amap.navi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.obtezo.adapter.PoiAdapter;
import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.MyActivity;
import cn.obtezo.changanhud.R;
import cn.obtezo.entity.ShortPOI;
import cn.obtezo.utils.ToastUtil;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoiSearchActivity extends MyActivity implements PoiSearch.OnPoiSearchListener, View.OnClickListener, TextWatcher {
	/**
	 * Reset to 0 by every new search, so only the first page of results is requested.
	 */
	private int currentPage = 0;// 当前页面，从0开始计数
	private PoiSearch.Query query;// Poi查询条件类
	private PoiSearch poiSearch;// POI搜索
	TextView tvSearch;
	private ProgressDialog mProgressDialog = null;// 搜索时进度条
	ListView mSearchResultsView;
	AutoCompleteTextView keywordView;
	/**
	 * Replaced by each accepted search reply and set to null when results are cleared, so readers
	 * must check for null.
	 */
	List<PoiItem> mLstSearchResults = null;
	PoiAdapter mSearchResultAdapter = null;
	SimpleAdapter historyPOIsAdapter = null;
	ImageView closeKeyword;
	TextView tvDeleteHistory;
	View vSearchHistory;
	View vSearchResult;
	/**
	 * Holds one map per history row under the keys "name" and "address"; the history adapter keeps
	 * a reference to this same list.
	 */
	ArrayList<Map<String, Object>> historyPOIData = null;
	/**
	 * Stays -1 until init copies the intent extra, and is read again from the intent on every
	 * pick.
	 */
	int mRequestCode = -1;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Must come before init, because init finds every view through mViewRoot.
		super.setMyContentView(R.layout.activity_poi_search);
		init(arg0);
	}

	private void init(Bundle savedInstance) {
		vSearchHistory = mViewRoot.findViewById(R.id.scroll_poi_history);
		vSearchResult = mViewRoot.findViewById(R.id.scroll_poi_result);
		tvDeleteHistory = (TextView) mViewRoot.findViewById(R.id.delete_history_record);
		tvDeleteHistory.setOnClickListener(this);
		tvSearch = (TextView) mViewRoot.findViewById(R.id.search);
		tvSearch.setOnClickListener(this);
		mViewRoot.findViewById(R.id.btn_back).setOnClickListener(this);
		mViewRoot.findViewById(R.id.map_start_voice).setOnClickListener(this);
		closeKeyword = (ImageView) mViewRoot.findViewById(R.id.close_edit);
		closeKeyword.setOnClickListener(this);
		keywordView = (AutoCompleteTextView) mViewRoot.findViewById(R.id.keyword);
		keywordView.setOnKeyListener(onKeyListener);
		keywordView.addTextChangedListener(this);
		int requestCode = getIntent().getIntExtra("requestCode", 0);
		// Stored before any search starts, because startSearchKeyword reads mRequestCode to decide
		// on the nearby bound used in mode 7.
		mRequestCode = requestCode;
		switch (requestCode) {
		case 0:
		case 1:
			String keyWord = getIntent().getStringExtra("keyWord");
			if (keyWord == null || keyWord.isEmpty()) {
				keywordView.setHint("请输入目的地");
			} else {
				onRequestSearchKeyWord(keyWord);
			}
			break;
		case 2:
			keywordView.setHint("请输入起始点");
			break;
		case 5:
			keywordView.setHint("请输入家的地址");
			break;
		case 6:
			keywordView.setHint("请输入公司地址");
			break;
		case 7:
			String posTitle = getIntent().getStringExtra("title");
			keywordView.setHint("在\"" + posTitle + "\"附近搜索");
			// The voice "nearby" request gives its keyword, which is searched at once.
			String nearbyKeyWord = getIntent().getStringExtra("keyWord");
			if (nearbyKeyWord != null && !nearbyKeyWord.isEmpty()) {
				onRequestSearchKeyWord(nearbyKeyWord);
			}
			break;
		case 4:
			keywordView.setHint("请输入收藏地址");
			break;
		default:
			break;
		}
		// The history list is built last, because initHistoryPOIs sets the visibility of
		// tvDeleteHistory, which is looked up above.
		initSearchResults();
		initHistoryPOIs();
	}

	void onRequestSearchKeyWord(final String keyword) {
		Log.i("search", "onSearchKey:" + keyword);
		// Setting the text fires onTextChanged, which shows the results panel and the search
		// button for a non-empty keyword.
		keywordView.setText(keyword);
		// The Handler is created on the thread running this method, and the search for the given
		// keyword runs 150 ms later on that thread.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				startSearchKeyword(keyword);
			}
		}, 150);
	}

	private void onPOIItemClick(ShortPOI item) {
		Log.d("fixing", "onPOIClkItem");
		if (item != null) {
			// Every pick is recorded as a used place before the request code chooses what happens
			// next.
			NaviModel.getInstance().addNewUsedPOI(item);
			mRequestCode = getIntent().getIntExtra("requestCode", 0);
			switch (mRequestCode) {
			case 1:
			case 0:
				NaviModel.getInstance().setEndPoint(item);
				NaviModel.getInstance().requestCalculateRoute(this);
				break;
			case 2:
				NaviModel.getInstance().setStartPoint(item);
				NaviModel.getInstance().requestCalculateRoute(this);
				break;
			case 4:
				Bundle bundle = new Bundle();
				// The returned PoiItem is rebuilt from the ShortPOI fields, and the address
				// becomes its snippet.
				LatLonPoint p = new LatLonPoint(item.latitude, item.longitude);
				PoiItem pItem = new PoiItem(item.id, p, item.title, item.address);
				bundle.putParcelable("PoiItem", pItem);
				// The caller gets the chosen place under the key "PoiItem", added to the launching
				// intent's own extras.
				this.setResult(RESULT_CANCELED, getIntent().putExtras(bundle));
				this.finish();
				break;
			case 5:
				NaviModel.getInstance().setHomeAddress(item);
				NaviModel.getInstance().setEndPoint(item);
				NaviModel.getInstance().requestCalculateRoute(this);
				break;
			case 6:
				NaviModel.getInstance().setEndPoint(item);
				NaviModel.getInstance().setOfficeAdress(item);
				NaviModel.getInstance().requestCalculateRoute(this);
				break;
			case 7:
				// Mode 7 only fills the field, and the text watcher then starts a new search for
				// that title.
				keywordView.setText(item.title);
				break;
			default:
				break;
			}
		}
	}

	private void showProgressDialog(String message) {
		// The dialog is built once, so the message given on the first call is kept for every later
		// call.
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

	/**
	 * Search results behave differently from history items: modes 5 and 6 save the address and
	 * close without routing, modes 2 and 4 set the start point or return the place as a history
	 * pick does, and modes 0 and 7 open ViewMapActivity with request code 8 and the raw PoiItem.
	 */
	private void onPOIItemClick(PoiItem poiItem) {
		if (poiItem == null)
			return;
		// Converts the search hit into the lighter ShortPOI used by the history and NaviModel; the
		// snippet serves as the address.
		ShortPOI shortPOI = new ShortPOI();
		shortPOI.id = poiItem.getPoiId();
		shortPOI.title = poiItem.getTitle();
		shortPOI.address = poiItem.getSnippet();
		shortPOI.latitude = poiItem.getLatLonPoint().getLatitude();
		shortPOI.longitude = poiItem.getLatLonPoint().getLongitude();
		NaviModel.getInstance().addNewUsedPOI(shortPOI);
		mRequestCode = this.getIntent().getIntExtra("requestCode", 0);
		switch (mRequestCode) {
		case 1:
			NaviModel.getInstance().setEndPoint(shortPOI);
			NaviModel.getInstance().requestCalculateRoute(this);
			break;
		case 5:
			NaviModel.getInstance().setHomeAddress(shortPOI);
			this.finish();
			break;
		case 6:
			NaviModel.getInstance().setOfficeAdress(shortPOI);
			this.finish();
			break;
		case 2:
		case 4:
			// Hands over to the ShortPOI overload, which sets the start point in mode 2 or returns
			// the place in mode 4.
			onPOIItemClick(shortPOI);
			break;
		default:
			Intent intent = new Intent(this, ViewMapActivity.class);
			// The PoiItem is passed whole as a parcelable extra, and ViewMapActivity is told
			// through request code 8 that it shows a search result.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("requestCode", 8);
			intent.putExtra("PoiItem", poiItem);
			startActivity(intent);
			break;
		}
	}

	private void initSearchResults() {
		mSearchResultsView = (ListView) mViewRoot.findViewById(R.id.search_results);
		mLstSearchResults = new ArrayList<PoiItem>();
		mSearchResultAdapter = new PoiAdapter(mLstSearchResults, this);
		mSearchResultsView.setAdapter(mSearchResultAdapter);
		mSearchResultsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				if (mLstSearchResults != null) {
					// A position past the end of the current results finishes the screen with
					// RESULT_OK instead of picking a place.
					if (pos < mLstSearchResults.size()) {
						onPOIItemClick(mLstSearchResults.get(pos));
					} else {
						PoiSearchActivity.this.setResult(RESULT_OK);
						PoiSearchActivity.this.finish();
					}
				}
			}
		});
	}

	private void initHistoryPOIs() {
		ListView historyPOIsView = (ListView) mViewRoot.findViewById(R.id.history_pois);
		historyPOIData = new ArrayList<Map<String, Object>>();
		// The listeners below index into this captured list, whose order matches the rows added to
		// historyPOIData.
		final List<ShortPOI> lstUsedPOI = NaviModel.getInstance().getUsedShortPOIs();
		if (lstUsedPOI != null) {
			// The clear-all link shows only when at least one history entry exists.
			if (lstUsedPOI.size() > 0) {
				tvDeleteHistory.setVisibility(View.VISIBLE);
			} else {
				tvDeleteHistory.setVisibility(View.GONE);
			}
			for (ShortPOI poiItem : lstUsedPOI) {
				Log.d("navi", "normal result item:" + poiItem.title);
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("name", poiItem.title);
				item.put("address", poiItem.address);
				historyPOIData.add(item);
			}
		} else {
			tvDeleteHistory.setVisibility(View.GONE);
		}
		// Each row's "name" value goes into result_name and its "address" value into
		// result_address in the poi_item layout.
		historyPOIsAdapter = new SimpleAdapter(this, historyPOIData, R.layout.poi_item, new String[] { "name", "address" }, new int[] {
				R.id.result_name, R.id.result_address });

		historyPOIsView.setAdapter(historyPOIsAdapter);
		historyPOIsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				if (pos < lstUsedPOI.size()) {
					ShortPOI shortPOI = lstUsedPOI.get(pos);
					onPOIItemClick(shortPOI);
				} else {
					PoiSearchActivity.this.setResult(RESULT_OK);
					PoiSearchActivity.this.finish();
				}
			}
		});
		historyPOIsView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adpterView, View view, int pos, long id) {
				// A long press opens a confirmation dialog and deletes that entry only if the user
				// confirms.
				ShortPOI shortPOI = lstUsedPOI.get(pos);
				onLongClickPOIItem(shortPOI);
				return true;
			}
		});
	}

	private void onLongClickPOIItem(final ShortPOI shortPOI) {
		if (shortPOI != null) {
			Log.d("fixing", "onLongClkItem");
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("提示");
			dialog.setMessage("确定删除该记录吗");
			dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// After the store drops the entry, the visible list is rebuilt from the store
					// rather than edited row by row.
					NaviModel.getInstance().deleteUsedPOI(shortPOI);
					refreshHistoryView();
				}
			});
			dialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}

	}

	private void refreshHistoryView() {
		// The list is cleared in place because the SimpleAdapter still holds this object, and
		// notifyDataSetChanged only reflects changes made to it.
		if (historyPOIData == null) {
			historyPOIData = new ArrayList<Map<String, Object>>();
		} else {
			historyPOIData.clear();
		}
		final List<ShortPOI> lstUsedPOI = NaviModel.getInstance().getUsedShortPOIs();
		if (lstUsedPOI != null) {
			if (lstUsedPOI.size() > 0) {
				tvDeleteHistory.setVisibility(View.VISIBLE);
			} else {
				tvDeleteHistory.setVisibility(View.GONE);
			}
			for (ShortPOI poiItem : lstUsedPOI) {
				Log.d("navi", "normal result item:" + poiItem.title);
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("name", poiItem.title);
				item.put("address", poiItem.address);
				historyPOIData.add(item);
			}
		}
		historyPOIsAdapter.notifyDataSetChanged();
	}

	private void hideKeyboard() {
		((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getCurrentFocus()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void refreshSearchResults(PoiResult poiResult) {
		String keyWordInView = keywordView.getText().toString();
		// Replies can arrive out of order as each keystroke searches. For example, typing "银" and
		// then "银行" sends two queries. If the "银" reply comes back while the field shows "银行", its
		// query string does not match and the reply is ignored.
		if (poiResult != null && !keyWordInView.equals("")) {
			String keyWord = poiResult.getQuery().getQueryString();
			if (keyWordInView.equals(keyWord)) {
				mLstSearchResults = poiResult.getPois();
				mSearchResultAdapter.setListItem(mLstSearchResults);
				mSearchResultAdapter.notifyDataSetChanged();
			}
		} else {
			// A null result or an empty field clears the list; the click listener treats null as
			// nothing to pick.
			mLstSearchResults = null;
			mSearchResultAdapter.setListItem(mLstSearchResults);
			mSearchResultAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// result may be null on failure, so it is checked before its query is read.
		Log.d("navi", "onPoiSearched:" + rCode + "keyword:" + (result != null ? result.getQuery().getQueryString() : null));
		// Only code 1000 leads to showing results. Codes 1802, 1804 and 1806 show a network
		// message, and any other code is shown in the error toast.
		if (rCode == 1000) {
			refreshSearchResults(result);
		} else if (rCode == 1802 || rCode == 1804 || rCode == 1806) {
			ToastUtil.showToast(PoiSearchActivity.this, "网络异常");
		} else {
			ToastUtil.showToast(PoiSearchActivity.this, "搜索错误:" + rCode);
		}
	}

	@Override
	public void onPoiItemSearched(PoiItem result, int rCode) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// PAGE_POI_SEARCH is passed as this screen's page id to ViewModel.
		ViewModel.getIns().onActivityResume(this, PageDefine.PAGE_POI_SEARCH, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes any search spinner before the window loses focus.
		dismissProgressDialog();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBack();
			break;
		default:
			break;
		}
		// The event still reaches the superclass after onBack has run.
		return super.onKeyUp(keyCode, event);
	}

	private void onBack() {
		Log.d("ui", "onback pre-page:" + ViewModel.getIns().getPrevPage());
		// If the previous page id is PAGE_ROUTE_PLAN, Back brings MainActivity forward instead of finishing, so
		// this activity stays in the stack.
		if (ViewModel.getIns().getPrevPage() == PageDefine.PAGE_ROUTE_PLAN) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			this.startActivity(intent);
			return;
		} else {
			// Any other previous page ends this screen with RESULT_OK and no place data.
			this.setResult(RESULT_OK);
			this.finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBack();
			break;
		case R.id.close_edit:
			// Clearing the text fires onTextChanged, which shows the history panel again; the
			// results list is then emptied explicitly.
			keywordView.setText("");
			closeKeyword.setVisibility(View.GONE);
			refreshSearchResults(null);
			break;
		case R.id.map_start_voice:
			// showVoiceMmDlg is inherited from MyActivity.
			showVoiceMmDlg();
			break;
		case R.id.search:
			hideKeyboard();
			String keyword = keywordView.getText().toString();
			// An empty field gives a toast instead of a search.
			if (keyword != null && !keyword.equals("")) {
				startSearchKeyword(keyword);
			} else {
				ToastUtil.showToast(this, "请输入要搜索的内容");
			}
			break;
		case R.id.search_gas_station:
			// The shortcut buttons only fill the field, and the text watcher then starts the
			// search.
			keywordView.setText("加油站");
			break;
		case R.id.search_bank:
			keywordView.setText("银行");
			break;
		case R.id.search_food:
			keywordView.setText("美食");
			break;
		case R.id.search_hotel:
			keywordView.setText("酒店");
			break;
		case R.id.delete_history_record:
			onClkDeleteRecords();
			break;
		default:
			break;
		}
	}

	void onClkDeleteRecords() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(null);
		dialog.setMessage("清空历史记录?");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Empties the store first, then refreshHistoryView rebuilds an empty list and
				// hides the clear-all link.
				NaviModel.getInstance().deleteAllUsedPOI();
				refreshHistoryView();
			}
		});
		dialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Trimming makes whitespace-only input count as empty, so it shows the history panel
		// instead of searching.
		final String newText = s.toString().trim();
		if (newText != null && !newText.isEmpty()) {
			closeKeyword.setVisibility(View.VISIBLE);
			vSearchHistory.setVisibility(View.GONE);
			vSearchResult.setVisibility(View.VISIBLE);
			tvSearch.setVisibility(View.VISIBLE);
			// Each change to non-blank text starts a new request, and the stale-reply check in
			// refreshSearchResults filters the replies.
			startSearchKeyword(newText);
		} else {
			closeKeyword.setVisibility(View.GONE);
			vSearchHistory.setVisibility(View.VISIBLE);
			vSearchResult.setVisibility(View.GONE);
			tvSearch.setVisibility(View.GONE);
		}
	}

	void startSearchKeyword(String keyword) {
		currentPage = 0;
		// The search covers the current city as reported by NaviModel.
		String city = NaviModel.getInstance().getCurCityName();
		query = new PoiSearch.Query(keyword, "", city);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		query.setPageSize(10);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查第一页
		// A new PoiSearch is created each time, so the listener set below applies to this request
		// only.
		poiSearch = new PoiSearch(this, query);
		// 附近搜索：限定在传入坐标周围 10000 米内
		if (mRequestCode == 7) {
			double latitude = getIntent().getDoubleExtra("latitude", 0);
			double longtitude = getIntent().getDoubleExtra("longtitude", 0);
			// A position of exactly (0, 0), which is the default when the extras are absent, is
			// taken to mean no position was passed, and the search is then not bounded.
			if (latitude != 0 || longtitude != 0) {
				poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longtitude), 10000));
			}
		}
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();// 异步搜索
	}

	View.OnKeyListener onKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the key-down of Enter is handled, so one press searches once; returning true
			// stops the field's own Enter handling for that event.
			if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
				hideKeyboard();
				String keyword = keywordView.getText().toString().trim();
				// The keyword is trimmed here, so Enter on blank text clears the results instead
				// of searching.
				if (keyword.equals("")) {
					closeKeyword.setVisibility(View.GONE);
					refreshSearchResults(null);
				} else {
					closeKeyword.setVisibility(View.VISIBLE);
					currentPage = 0;
					startSearchKeyword(keyword);
				}
				return true;
			}
			return false;
		}
	};

}
