/*
 * Looks up OBD codes in the DICT_OBD table of a database file copied from a raw resource into app
 * data. getDatabase opens the file lazily and keeps the handle until close; if the stored user
 * version differs from VERSION, it deletes the file, copies the resource again and stamps the
 * version. getObdItemData returns the row for an exact code and getObdItemLike returns matching
 * codes. Both return null when the database cannot be opened or a SQLiteException is thrown, and
 * close their cursor on every path.
 */
package cn.obtezo.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.changanhud.R;
import cn.obtezo.entity.MyObdItemData;

import java.util.ArrayList;

/**
 * OBD 资料的 SQLiteDatabase 存取
 */
public class OBDDAO {
	private SQLiteDatabase database = null;	
	
	/**
	 * Raising this makes the next open replace the copy already in app data, because its stored
	 * version no longer matches.
	 */
	private final int VERSION = 6;
	// DB资料库档案
	private final String DB_DRIVER_ASSISTER = "da.wav";
	
	/**
	 * Does no work; the database opens on the first query.
	 */
	public OBDDAO() {
		
	}
	
	/**
	 * 取得SQLiteDatabase物件
	 * @return SQLiteDatabase
	 */
	private SQLiteDatabase getDatabase() {

		// 開啟现有的database物件
		if(database != null) {
			return database;
		}
		
		// 建立新的SQLiteDatabase物件
		if(database == null) {

			// 取得应用程式的Context
			Context context = ObtezoApplication.getInstance().getApplicationContext();
			SQLlightHelper dbManager = new SQLlightHelper(context);
		    
		    // 从res/raw目录底下拷贝并开启DB档案
			if (database != null) {
				database.close();
			}
			
		    // The resource is copied only when the file is absent, so an outdated copy survives
		    // until the version check below.
		    database = dbManager.openDatabase(DB_DRIVER_ASSISTER, R.raw.da);
		    if (database != null && database.getVersion() != VERSION) {				
				// delete first closes the handle just opened, since the helper holds the same
				// object. Example: a file at version 5 with VERSION 6 is deleted, recopied and
				// stamped 6, so the next launch keeps it.
				dbManager.delete(DB_DRIVER_ASSISTER);
				

				// 重新拷贝档案
				database = dbManager.openDatabase(DB_DRIVER_ASSISTER, R.raw.da);
				if (database != null) {
					database.setVersion(VERSION);
				}
			}
		}
		
		return database;
	}
	
	
	/**
	 * 关闭.
	 */
	public void close() {
		// Clearing the field makes the next query reopen through getDatabase.
		if(database != null) {
			database.close();
			database = null;
		}
	}
	
	/**
	 * 取得 obd code 资料
	 * 
	 * @param code:需要取得obd资料的code
	 * @return
	 */
	public MyObdItemData getObdItemData(String code){
		try{
			SQLiteDatabase db = getDatabase();
			if (db == null) return null;
			
			MyObdItemData data = new MyObdItemData();
			String strTableName = "DICT_OBD";
			// The code is bound as a parameter; a null code becomes the text "null" and matches
			// nothing real.
			Cursor cur = db.rawQuery(
					"select * from " + strTableName + " where code = ?", new String[] { String.valueOf(code) });
			// The cursor is closed on every path.
			try {
			// Only the first row is read; no match falls through to return null after the cursor
			// is closed.
			if(cur != null && cur.getCount() > 0) {
				cur.moveToFirst();
				data.m_id = cur.getInt(cur.getColumnIndex("id"));
				data.m_strCode = cur.getString(cur.getColumnIndex("code"));
				data.m_strChineseName = cur.getString(cur.getColumnIndex("chineseName"));
				data.m_strEnglishName = cur.getString(cur.getColumnIndex("englishName"));
				data.m_strCategory = cur.getString(cur.getColumnIndex("category"));								
				data.m_strDiscription = cur.getString(cur.getColumnIndex("discription"));
				data.m_strType = cur.getString(cur.getColumnIndex("type"));
				data.m_strCarName = cur.getString(cur.getColumnIndex("car"));
				
				logOut("m_id = " + data.m_id + " m_strCode = " + data.m_strCode + " m_strChineseName = " + data.m_strChineseName
						+ " m_strEnglishName = " + data.m_strEnglishName + " m_strCategory = " + data.m_strCategory + " m_strDiscription = " + data.m_strDiscription
						+ " m_strType = " + data.m_strType + " m_strCarName = " + data.m_strCarName);
				
				// The finally block still closes the cursor before data reaches the caller.
				return data;
			}
			} finally {
				if (cur != null) cur.close();
			}
		}
		catch (SQLiteException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * 取得长得像的 obd code 
	 * 
	 * @param like:模糊搜索
	 * @return
	 */
	public ArrayList<String> getObdItemLike(String like){	
		try{
			SQLiteDatabase db = getDatabase();
			if (db == null) return null;
			
			ArrayList<String> list = new ArrayList<String>();
			String strTableName = "DICT_OBD";
			// 完整的5位code只取一笔
			String strLimit = String.format("%d", like.length() == 5 ? 1 : 200);
			Cursor cur = db.rawQuery(
					"select * from " + strTableName + " where code like ? order by code"
					+ " LIMIT " + strLimit, new String[] { "%" + like + "%" });
			try {
			if(cur != null) {
				
					int n = cur.getCount();				
				if(n > 0) {
					cur.moveToFirst();			

					// Counting down from getCount moves the cursor only while rows remain, so it
					// never steps past the last row.
					while (n > 0) {
						String code = cur.getString(cur.getColumnIndex("code"));
						list.add(code);
						logOut("like " + like + " " + code);			
						--n;
						if (n > 0) {
							cur.moveToNext();
						}
					}
				}
			}
			
			} finally {
				if (cur != null) cur.close();
			}
			// An empty list, unlike null, means the query ran and matched nothing.
			return list;
		}
		catch (SQLiteException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	// 追蹤输出
	public static void logOut(String s) {
		// Writes to standard output rather than the Android log.
		System.out.println(s);
	}
}
