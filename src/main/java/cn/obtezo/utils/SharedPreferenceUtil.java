/*
 * Persists the app's settings and small lists in one private SharedPreferences file. Scalar
 * settings go straight to typed keys. Place lists, route records, app lists and the home and
 * office places are flattened to JSON text under a string key and parsed back on read. One Editor,
 * taken in the constructor, is shared by every setter, and each setter that writes commits right
 * after its put, so the value is on storage before the method returns. The JSON readers return
 * null when the key was never written or its text no longer parses, so callers must handle null as
 * well as an empty result.
 */
package cn.obtezo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.obtezo.entity.AppInfo;
import cn.obtezo.entity.RouteLine;
import cn.obtezo.entity.ShortPOI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//保存存在儿那个的小量数据
public class SharedPreferenceUtil {
	private static final String fileName = "hudnavi";
	private SharedPreferences sp;
	/**
	 * Reused for every put across the instance; this works because each put is committed at once
	 * and no edits are left pending between setters.
	 */
	private SharedPreferences.Editor editor;

	public SharedPreferenceUtil(Context context) {
		// With a null context nothing is opened and both fields stay null, so every getter and
		// setter on this instance needs a non-null context at construction.
		if (context == null) {
			Log.d("navi", "sharePreference ERRRRRRRRRRRRRRRRRRRRRRRR");
		} else {
			// MODE_PRIVATE keeps the file readable only by this app.
			sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
			editor = sp.edit();
		}
	}

	public SharedPreferences.Editor getEditor() {
		return editor;
	}

	public SharedPreferences getSp() {
		return sp;
	}

	// Place strings that were null are stored without their key (JSONObject.put drops them), so
	// the readers below take a missing key back as null instead of failing the whole list.
	
	public void setServiceMCUVersion(int version){
		editor.putInt("servicemcuversion", version);		
		// commit() writes synchronously and returns a success flag that is not read here; every
		// setter below uses the same put-then-commit order.
		editor.commit();		
	}
	
	public int getServiceMCUVersion() {
		// 0 until a version has been stored.
		return sp.getInt("servicemcuversion", 0);
	}
	
	public void setPasswd(String passwd){
		editor.putString("passwd", passwd);		
		editor.commit();
	}
	
	public String getPasswd() {
		return sp.getString("passwd", "");
	}
	
	public void setId(long id){
		editor.putLong("id", id);
		editor.commit();
	}
	
	public long getId() {
		return sp.getLong("id", 0);
	}

	public void setAgreePermission(boolean isAgree) {
		editor.putBoolean("AgreePermission", isAgree);
		editor.commit();
	}

	public boolean getAgreePermission() {
		return sp.getBoolean("AgreePermission", false);
	}

	public void setCityName(String cityName) {
		editor.putString("CityName", cityName);
		editor.commit();
	}

	public String getCityName() {
		return sp.getString("CityName", "");
	}
	
	public void setDayNightMode(int mode) {
		editor.putInt("DayNightMode", mode);
		editor.commit();
	}

	public int getDayNightMode() {
		return sp.getInt("DayNightMode", 0);
	}
	
	public boolean getTrafficVoice() {		
		// Traffic voice is the only boolean setting here that reads as on when it was never set;
		// the others default to off.
		return sp.getBoolean("TrafficVoice", true);
	}
	
	public void setTrafficVoice(boolean isTrafficVoiceOn) {
		editor.putBoolean("TrafficVoice", isTrafficVoiceOn);
		editor.commit();
	}
	
	public boolean getKeepScreenOn() {		
		return sp.getBoolean("KeepScreenOn", false);
	}
	
	public void setKeepScreenOn(boolean isKeepScreenOn) {
		editor.putBoolean("KeepScreenOn", isKeepScreenOn);
		editor.commit();
	}
	
	public boolean getAvoidJam() {		
		return sp.getBoolean("AvoidJam", false);
	}
	
	public void setAvoidJam(boolean isAvoidJam) {
		editor.putBoolean("AvoidJam", isAvoidJam);
		editor.commit();
	}
	
	public boolean getSaveMoney() {		
		return sp.getBoolean("SaveMoney", false);
	}
	
	public void setSaveMoney(boolean isSaveMoney) {
		editor.putBoolean("SaveMoney", isSaveMoney);
		editor.commit();
	}
	
	public boolean getNoExpressWay() {		
		return sp.getBoolean("NoExpressWay", false);
	}
	
	public void setNoExpressWay(boolean isNoExpressWay) {
		editor.putBoolean("NoExpressWay", isNoExpressWay);
		editor.commit();
	}
	
	public boolean getHighWayFirst() {		
		return sp.getBoolean("HighWayFirst", false);
	}
	
	public void setHighWayFirst(boolean isHighWayFirst) {
		editor.putBoolean("HighWayFirst", isHighWayFirst);
		editor.commit();
	}
	
	public void setHistoryPOIs(List<ShortPOI> shortPOIs) {
		setPOIs(shortPOIs, "HistoryPOIs");
	}

	/** Stores the places under the key; the history and the favourites each have their own. */
	private void setPOIs(List<ShortPOI> shortPOIs, String keyName) {
		// A null list writes nothing, so the previously stored list stays; an empty list stores an
		// empty JSON array.
		if(shortPOIs != null) {
			JSONArray mJsonArray = new JSONArray();		
			for(int i=0; i<shortPOIs.size(); i++) {
				ShortPOI poi = shortPOIs.get(i);
				// Null entries are skipped, so the stored array can be shorter than the list, e.g.
				// [A, null, B] stores two objects.
				if (poi != null) {
					JSONObject object = new JSONObject();
					try {
						object.put("id", poi.id);
						object.put("title", poi.title);
						object.put("address", poi.address);
						object.put("latitude", poi.latitude);
						object.put("longitude", poi.longitude);
					} catch (JSONException e) {
						// A failed put leaves the object with only the fields put before it, and
						// that object is still appended below.
						e.printStackTrace();
					}
					mJsonArray.put(object);
				}
			}
	
			// The whole array replaces the old value; nothing is merged with what was stored
			// before.
			editor.putString(keyName, mJsonArray.toString());
			editor.commit();
		}
	}
	
	public List<ShortPOI> getHistoryPOIs() {
		return getPOIs("HistoryPOIs");
	}

	private List<ShortPOI> getPOIs(String keyName) {
		
		List<ShortPOI> lstPOIs = new ArrayList<ShortPOI>();
		
		// A null default tells a key that was never written apart from a stored empty array, which
		// parses to an empty list.
		String value = sp.getString(keyName, null);

		Log.d("navi", keyName+":"+value);
		if (value == null) {
			return null;
		}

		try {
			JSONArray array = new JSONArray(value);
			for (int i = 0; i < array.length(); i++) {
				JSONObject itemObject = array.getJSONObject(i);
				ShortPOI poi = new ShortPOI();
				poi.id = itemObject.optString("id", null);
				poi.title = itemObject.optString("title", null);
				poi.address = itemObject.optString("address", null);
				// Coordinates are required: a missing or non-numeric one throws, and the catch
				// then discards every place, not just this one.
				poi.latitude = itemObject.getDouble("latitude");
				poi.longitude = itemObject.getDouble("longitude");
				lstPOIs.add(poi);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return lstPOIs;
	}

	/** Favourite places, stored like the history places; null when none were stored. */
	public void setMyFavorPOIs(List<ShortPOI> shortPOIs) {
		setPOIs(shortPOIs, "MyFavorPOIs");
	}

	public List<ShortPOI> getMyFavorPOIs() {
		return getPOIs("MyFavorPOIs");
	}

	public void setLinesRecords(List<RouteLine> lstRouteLine) {
		if(lstRouteLine != null) {
			JSONArray mJsonArray = new JSONArray();		
			for(int i=0; i<lstRouteLine.size(); i++) {
				RouteLine line = lstRouteLine.get(i);
				if (line != null) {
					JSONObject object = new JSONObject();
					try {
						// An end that is the current position stores only the flag and a fixed
						// title, with no id or coordinates.
						if(line.startPoint.isCurrentPosition) {
							object.put("s_cur", true);
							object.put("s_title", "我的位置");
						}else {
							object.put("s_cur", false);
							object.put("s_id", line.startPoint.id);
							object.put("s_title", line.startPoint.title);
							object.put("s_lat", line.startPoint.latitude);
							object.put("s_lon", line.startPoint.longitude);
						}
						if(line.endPoint.isCurrentPosition) {
							object.put("e_cur", true);
							object.put("e_title", "我的位置");
						}else {
							object.put("e_cur", false);
							object.put("e_id", line.endPoint.id);
							object.put("e_title", line.endPoint.title);
							object.put("e_lat", line.endPoint.latitude);
							object.put("e_lon", line.endPoint.longitude);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mJsonArray.put(object);
				}
			}
	
			// Replaces the whole stored route history; a null list leaves it unchanged.
			editor.putString("HistoryLines", mJsonArray.toString());
			editor.commit();
		}
	}
	
	public List<RouteLine> getLinesRecords() {
		
		List<RouteLine> routeLines = new ArrayList<RouteLine>();
		
		String value = sp.getString("HistoryLines", null);

		Log.d("navi", "getLinesRecords:"+value);
		if (value == null) {
			return null;
		}

		try {
			JSONArray array = new JSONArray(value);
			for (int i = 0; i < array.length(); i++) {
				JSONObject itemObject = array.getJSONObject(i);
				RouteLine line = new RouteLine();
				line.startPoint = new ShortPOI();
				line.endPoint = new ShortPOI();
				// getBoolean makes s_cur and e_cur required; a record without them makes the whole
				// list come back null.
				line.startPoint.isCurrentPosition = itemObject.getBoolean("s_cur");
				line.startPoint.title = itemObject.optString("s_title", null);
				// Only ends that are not the current position read id and coordinates; for
				// current-position ends those fields stay as a new ShortPOI leaves them.
				if(!line.startPoint.isCurrentPosition) {
					line.startPoint.id = itemObject.optString("s_id", null);
					line.startPoint.latitude = itemObject.getDouble("s_lat");
					line.startPoint.longitude = itemObject.getDouble("s_lon");
				}
				line.endPoint.isCurrentPosition = itemObject.getBoolean("e_cur");
				line.endPoint.title = itemObject.optString("e_title", null);
				if(!line.endPoint.isCurrentPosition) {
					line.endPoint.id = itemObject.optString("e_id", null);
					line.endPoint.latitude = itemObject.getDouble("e_lat");
					line.endPoint.longitude = itemObject.getDouble("e_lon");
				}
				routeLines.add(line);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return routeLines;
	}
	
	public void setAppInfoList(List<AppInfo> appInfos) {
		if(appInfos != null) {
			JSONArray mJsonArray = new JSONArray();		
			for (int i = 0; i < appInfos.size(); i++) {
				AppInfo appInfo = appInfos.get(i);
				// Null apps are skipped, as in setPOIs.
				if (appInfo != null) {
					JSONObject object = new JSONObject();
					try {
						object.put("name", appInfo.appName);
						object.put("pkg", appInfo.packageName);
						object.put("flag", appInfo.appFlag);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mJsonArray.put(object);
				}
			}
	
			String value = mJsonArray.toString();
			
			Log.i("navi", "AppInfos set:" + value);
			
			editor.putString("AppInfoLst", value);
			editor.commit();
		}
	}
	
	public List<AppInfo> getAppInfoList() {
		// Left null until the first element is read, so a stored empty array returns null here,
		// whereas getPOIs returns an empty list for it.
		List<AppInfo> appInfos = null;
		
		String value = sp.getString("AppInfoLst", null);

		if (value == null) {
			return null;
		}
		
		Log.i("navi", "AppInfos get:" + value);

		try {
			JSONArray array = new JSONArray(value);
			for (int i = 0; i < array.length(); i++) {
				JSONObject itemObject = array.getJSONObject(i);
				if (appInfos == null) {
					appInfos = new ArrayList<AppInfo>();
				}
				AppInfo appInfo = new AppInfo();
				// getString and getInt make all three fields required; an app stored with a null
				// name or package was written without that key, so this read throws and the whole
				// list comes back null.
				appInfo.appName = itemObject.getString("name");
				appInfo.packageName = itemObject.getString("pkg");
				appInfo.appFlag = itemObject.getInt("flag");
				appInfos.add(appInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return appInfos;
	}
	
	public void setHomeAddress(ShortPOI poi) {
		// A null place leaves the stored home address unchanged; the object has the same fields as
		// a list element in setPOIs.
		if(poi != null) {
			JSONObject object = new JSONObject();
			try {
				object.put("id", poi.id);
				object.put("title", poi.title);
				object.put("address", poi.address);
				object.put("latitude", poi.latitude);
				object.put("longitude", poi.longitude);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			editor.putString("HomeAddress", object.toString());
			editor.commit();
		}
	}

	public void setOfficeAddress(ShortPOI poi) {
		if(poi != null) {
			JSONObject object = new JSONObject();
			try {
				object.put("id", poi.id);
				object.put("title", poi.title);
				object.put("address", poi.address);
				object.put("latitude", poi.latitude);
				object.put("longitude", poi.longitude);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			editor.putString("OfficeAddress", object.toString());
			editor.commit();
		}
	}

	public ShortPOI getHomeAddress() {
		// With no home address stored, the default comes back and the method returns null without
		// parsing.
		String value = sp.getString("HomeAddress", "");
		ShortPOI poi = null;
		if (!value.equals("")) {
			try {
				JSONObject itemObject = new JSONObject(value);
				poi = new ShortPOI();
				poi.id = itemObject.optString("id", null);
				poi.title = itemObject.optString("title", null);
				poi.address = itemObject.optString("address", null);
				// Missing coordinates throw, and the catch drops the partly filled object, so
				// callers see null rather than a place with default coordinates.
				poi.latitude = itemObject.getDouble("latitude");
				poi.longitude = itemObject.getDouble("longitude");
			} catch (JSONException e) {
				poi = null;
				e.printStackTrace();
			}
		}
		return poi;
	}

	public ShortPOI getOfficeAddress() {
		// Same format and rules as getHomeAddress, under its own key.
		String value = sp.getString("OfficeAddress", "");
		ShortPOI poi = null;
		if (!value.equals("")) {
			try {
				JSONObject itemObject = new JSONObject(value);
				poi = new ShortPOI();
				poi.id = itemObject.optString("id", null);
				poi.title = itemObject.optString("title", null);
				poi.address = itemObject.optString("address", null);
				poi.latitude = itemObject.getDouble("latitude");
				poi.longitude = itemObject.getDouble("longitude");
			} catch (JSONException e) {
				poi = null;
				e.printStackTrace();
			}
		}
		return poi;
	}
}
