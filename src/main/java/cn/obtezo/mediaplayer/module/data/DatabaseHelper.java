/*
 * SQLiteOpenHelper calls onCreate on first open and onUpgrade when the stored version is lower
 * than DB_VERSION. There is no migration path, so an upgrade rebuilds the tracks table empty.
 */
package cn.obtezo.mediaplayer.module.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 媒体库数据库，tracks 表保存扫描到的歌曲，列名见 Constants
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this number wipes every stored track on existing databases through onUpgrade.
     */
    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context, String name) {
        // A null CursorFactory selects the default cursor; name is the database file name.
        super(context, name, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Constants.DB_TABLE_TRACKS + " ("
                + Constants.TABLE_FILE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Constants.TABLE_TRACK_TRACK_NAME + " TEXT, "
                + Constants.TABLE_TRACK_ALBUM_NAME + " TEXT, "
                + Constants.TABLE_TRACK_ARTIST_NAME + " TEXT, "
                + Constants.TABLE_TRACK_SIZE + " INTEGER, "
                + Constants.TABLE_TRACK_DURATION + " INTEGER, "
                + Constants.TABLE_TRACK_EXT_NAME + " TEXT, "
                + Constants.TABLE_TRACK_PATH + " TEXT, "
                + Constants.TABLE_TRACK_PARENT_PATH + " TEXT, "
                + Constants.TABLE_TRACK_PINYIN_NAME + " TEXT, "
                + Constants.TABLE_TRACK_PINYIN_NAME_SIMPLE + " TEXT, "
                + Constants.TABLE_TRACK_PINYIN_NAME_ALBUM + " TEXT, "
                + Constants.TABLE_TRACK_PINYIN_NAME_ARTIST + " TEXT, "
                + Constants.TABLE_TRACK_BITRATE + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The drop must come first, because onCreate uses IF NOT EXISTS and would otherwise leave
        // the old table untouched.
        db.execSQL("DROP TABLE IF EXISTS " + Constants.DB_TABLE_TRACKS);
        onCreate(db);
    }
}
