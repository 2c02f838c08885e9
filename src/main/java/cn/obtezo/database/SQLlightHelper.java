/*
 * Opens SQLite files by name inside the app's data directory, copying a raw resource there first
 * when the file is missing, and deletes them. It remembers the last handle it opened so delete can
 * close that handle before removing the file.
 */
package cn.obtezo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SQLlightHelper {
	
	/**
	 * The app's own data directory (/data/data/cn.obtezo.changanhud for the first user).
	 */
	private final String DB_PATH;

	// DB连线
	private SQLiteDatabase database;
	
	private Context context;
	
	/**
	 * Copy buffer of 100 KiB.
	 */
	private final int BUFFER_SIZE = 100 * 1024;
	
	public SQLlightHelper(Context context) {
		this.context = context;
		DB_PATH = context.getApplicationInfo().dataDir;
	}
	
	
	/**
	 * openOrCreateDatabase makes an empty database when the file is absent, so this overload never
	 * copies anything.
	 */
	public SQLiteDatabase openDatabase(String dbName)
	{
		database = SQLiteDatabase.openOrCreateDatabase(DB_PATH + "/" + dbName, null);
		return database;
	}
	
	/**
	 * Returns false both when the file was absent and when deletion fails.
	 */
	public boolean delete(String dbName)
	{
		closeDatabase();
		
		String dbPath = DB_PATH + "/" + dbName;
		File f = new File(dbPath);
		if (f.exists()) {
			return f.delete();
		}
		
		return false;
	}
	
	public SQLiteDatabase openDatabase(String dbName, int copyResDBId)
	{
		try {
			String dbPath = DB_PATH + "/" + dbName;
			File dbFile = new File(dbPath);
			
			// An existing file is opened as it is; the copy runs only while the file is missing.
			if(!dbFile.exists()) {
				InputStream is = context.getResources().openRawResource(copyResDBId); // 欲导入的档案会放在/res/raw/底下
				FileOutputStream fos = new FileOutputStream(dbPath);
				byte[] buffer = new byte[BUFFER_SIZE];
				int count = 0;
				// read returns -1 at the end of the stream, which stops the loop.
				while((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0 , count);
				}			
	
				fos.close();
				is.close();
			}

			return openDatabase(dbName);
		} catch (FileNotFoundException e) {
			Log.e("openDatabase()" , "File not found");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("openDatabase()" , "IO exception");
			e.printStackTrace();
		}
		
		return null;
		
	}
	
	public void closeDatabase()
	{
		if(database != null) {
			database.close();
			database = null;
		}
	}
}
