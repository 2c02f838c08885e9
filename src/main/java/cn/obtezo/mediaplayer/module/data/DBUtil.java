/*
 * Reads and writes the tracks table of the media database and turns its rows into Track, Folder,
 * Album, Artist and FileInfo objects. Each public method gets a database from the shared
 * DatabaseHelper, runs one query and closes its cursor in a finally block. Most list queries keep
 * only files under the currently mounted storage volumes by building a LIKE filter from
 * ObtezoStorageManager's paths. Track and album lists are then sorted with TrackComparator and
 * AlbumComparator. Errors are mostly printed and swallowed, so callers get false, an empty list or
 * an empty Track instead of an exception.
 */
package cn.obtezo.mediaplayer.module.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.obtezo.mediaplayer.entity.Album;
import cn.obtezo.mediaplayer.entity.Artist;
import cn.obtezo.mediaplayer.entity.FileInfo;
import cn.obtezo.mediaplayer.entity.Folder;
import cn.obtezo.mediaplayer.entity.Track;
import cn.obtezo.mediaplayer.module.scanner.ObtezoStorageManager;
import cn.obtezo.mediaplayer.util.AlbumComparator;
import cn.obtezo.mediaplayer.util.TrackComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DBUtil {
    private String TAG = "DBUtil";
    private Boolean DEBUG = true;
    private DatabaseHelper dbHelper;
    /**
     * Every method reassigns this from the helper before using it, so no method relies on a handle
     * left by another.
     */
    private SQLiteDatabase db;
    private Context context;

    /**
     * Projection shared by the track queries. parseTrackCursor looks each column up by name, so
     * the order here does not matter, but every column it reads must be listed.
     */
    static String[] columns = new String[] { Constants.TABLE_TRACK_TRACK_NAME,
            Constants.TABLE_TRACK_ALBUM_NAME, Constants.TABLE_TRACK_ARTIST_NAME, Constants.TABLE_TRACK_SIZE,
            Constants.TABLE_TRACK_DURATION, Constants.TABLE_TRACK_EXT_NAME, Constants.TABLE_TRACK_PATH,
            Constants.TABLE_TRACK_PARENT_PATH, Constants.TABLE_TRACK_PINYIN_NAME,
            Constants.TABLE_TRACK_PINYIN_NAME_SIMPLE, Constants.TABLE_TRACK_PINYIN_NAME_ARTIST,
            Constants.TABLE_TRACK_PINYIN_NAME_ALBUM, Constants.TABLE_TRACK_BITRATE };

    /**
     * Only builds the helper; no database is opened until a method asks for a readable or writable
     * one.
     */
    public DBUtil(Context context) {
        this.context = context;
        dbHelper = new DatabaseHelper(context, Constants.DB_NAME);
    }

    /**
     * The column argument is concatenated into the SQL as a column name, so it must be one of the
     * Constants column names; only param is bound.
     */
    public Boolean isHasMusicPath(String column, String param) {
        Cursor cursor = null;
        try {

            db = dbHelper.getReadableDatabase();
            cursor = db.query(Constants.DB_TABLE_TRACKS, columns, column + "=?", new String[] { param }, null, null, null);
            if (cursor != null) {
                // One row is enough. The first successful move means the value exists, while no
                // rows or any exception gives false.
                if (cursor.moveToNext()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    public void insertTrackInfo(Track track) {
        try {
            db = dbHelper.getWritableDatabase();
            // The row id returned by insert is ignored and exceptions are only printed, so a
            // failed insert is silent to the caller.
            db.insert(Constants.DB_TABLE_TRACKS, null, getSongsValues(track));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<Track> getTracksByFolderParam(String folderPath) {
        return getTracksByType(Constants.TABLE_TRACK_PARENT_PATH, folderPath);
    }

    public ArrayList<Track> getTracksByAlbumParam(String album) {
        return getTracksByType(Constants.TABLE_TRACK_ALBUM_NAME, album);
    }

    public ArrayList<Track> getTracksByArtistParam(String artist) {
        return getTracksByType(Constants.TABLE_TRACK_ARTIST_NAME, artist);
    }

    /**
     * Exact match on one column, limited to mounted volumes, then sorted by TrackComparator. For
     * example, getTracksByAlbumParam("X") returns every mounted track whose albumName equals X, in
     * letter order.
     */
    private ArrayList<Track> getTracksByType(String column, String value) {
        ArrayList<Track> lists = new ArrayList<Track>();
        lists = getTracksByParam(column, value);
        lists = getTracksByLetterOrder(lists);
        return lists;
    }

    public ArrayList<Folder> getFolders() {
        Cursor cursor = null;
        ArrayList<Folder> folders = new ArrayList<Folder>();
        String where = "";
        where = appendMountVolumePaths(where);
        try {
            // Grouping by parent directory makes each row one folder with its track count. where
            // already carries its own parentheses from appendMountVolumePaths.
            String sql = "select parentPath,count(*) from tracks where " + where + " group by parentPath";
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Folder folder = new Folder();
                    String parentPath = cursor.getString(cursor.getColumnIndex(Constants.TABLE_TRACK_PARENT_PATH));
                    // count(*) is read with getString, which SQLite converts from its integer
                    // value, because the folder's child count is set from a String here.
                    String numbers = cursor.getString(cursor.getColumnIndex("count(*)"));
                    // The name is the text after the last slash, so "/sdcard/Music/Pop" gives
                    // "Pop". A path with no slash has lastIndexOf -1, so the whole path is kept.
                    folder.setName(parentPath.substring(parentPath.lastIndexOf("/") + 1, parentPath.length()));
                    folder.setPath(parentPath);
                    folder.setChildCount(numbers);
                    folders.add(folder);
                    if (DEBUG) {
                        Log.d(TAG, "[getFolders] folder:" + folder);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return folders;
    }

    /**
     * Maps Track getters to columns one for one. A null track gives an empty ContentValues.
     */
    private ContentValues getSongsValues(Track track) {
        ContentValues values = new ContentValues();
        if (track != null) {
            values.put(Constants.TABLE_TRACK_TRACK_NAME, track.getTrackName());
            values.put(Constants.TABLE_TRACK_ALBUM_NAME, track.getAlbumName());
            values.put(Constants.TABLE_TRACK_ARTIST_NAME, track.getArtistName());
            values.put(Constants.TABLE_TRACK_SIZE, track.getSize());
            values.put(Constants.TABLE_TRACK_DURATION, track.getDuration());
            values.put(Constants.TABLE_TRACK_EXT_NAME, track.getExtName());
            values.put(Constants.TABLE_TRACK_PATH, track.getFilePath());
            values.put(Constants.TABLE_TRACK_PARENT_PATH, track.getParentPath());
            values.put(Constants.TABLE_TRACK_PINYIN_NAME, track.getPinyinName());
            values.put(Constants.TABLE_TRACK_PINYIN_NAME_SIMPLE, track.getPinyinName_simple());
            values.put(Constants.TABLE_TRACK_PINYIN_NAME_ALBUM, track.getPinyinName_album());
            values.put(Constants.TABLE_TRACK_PINYIN_NAME_ARTIST, track.getPinyinName_artist());
            values.put(Constants.TABLE_TRACK_BITRATE, track.getBitrate());
        }
        return values;
    }

    /**
     * Appends one prefix match on filePath per mounted volume, joined by OR, after the text passed
     * in, and wraps the whole thing in parentheses. With paths "/a" and "/b" and an empty where,
     * it returns "(filePath LIKE '/a%' OR filePath LIKE '/b%')". The paths go into the SQL as
     * literals, not as bound arguments.
     */
    private String appendMountVolumePaths(String where) {
        String where_result = "(" + where;
        ObtezoStorageManager.init(context);
        List<String> paths = ObtezoStorageManager.getMountedVolumePaths();
        for (int i = 0; i < paths.size(); i++) {
            if (i == 0) {
                where_result += Constants.TABLE_TRACK_PATH + " LIKE " + "'" + paths.get(i) + "%'";
            } else {
                where_result += " OR " + Constants.TABLE_TRACK_PATH + " LIKE " + "'" + paths.get(i) + "%'";
            }
        }
        where_result += ")";
        return where_result;
    }

    /**
     * Returns the first row where column equals param, without the mounted-volume filter. As in
     * isHasMusicPath, column is concatenated in as a name and only param is bound.
     */
    public Track getTrackInfo(String column, String param) {
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query(Constants.DB_TABLE_TRACKS, columns, column + "=?", new String[] { param }, null, null,
                    null);
            if (cursor != null) {
                // The result of the move is not checked. With no match getCount is 0, so
                // parseTrackCursor returns an empty Track.
                cursor.moveToNext();
                return parseTrackCursor(cursor);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only when the cursor is null or an exception was printed.
        return new Track();
    }

    /**
     * Fills a Track from the cursor's current row, reading each column by name. A cursor with no
     * rows gives an empty Track, and the method never returns null.
     */
    private Track parseTrackCursor(Cursor cursor) {
        Track track = new Track();
        if (cursor == null || cursor.getCount() != 0) {
            track.setTrackName(cursor.getString(cursor.getColumnIndex(Constants.TABLE_TRACK_TRACK_NAME)));
            track.setAlbumName(cursor.getString(cursor.getColumnIndex(Constants.TABLE_TRACK_ALBUM_NAME)));
            track.setArtistName(cursor.getString(cursor.getColumnIndex(Constants.TABLE_TRACK_ARTIST_NAME)));
            track.setSize(cursor.getInt(cursor.getColumnIndex(Constants.TABLE_TRACK_SIZE)));
            track.setDuration(cursor.getInt(cursor.getColumnIndex(Constants.TABLE_TRACK_DURATION)));
            track.setFilePath(cursor.getString(cursor.getColumnIndex(Constants.TABLE_TRACK_PATH)));
            track.setParentPath(cursor.getString(cursor.getColumnIndex(Constants.TABLE_TRACK_PARENT_PATH)));
            track.setPinyinName(cursor.getString(cursor.getColumnIndex(Constants.TABLE_TRACK_PINYIN_NAME)));
            track.setPinyinName_simple(cursor.getString(cursor.getColumnIndex(Constants.TABLE_TRACK_PINYIN_NAME_SIMPLE)));
            track.setPinyinName_album(cursor.getString(cursor.getColumnIndex(Constants.TABLE_TRACK_PINYIN_NAME_ALBUM)));
            track.setPinyinName_artist(cursor.getString(cursor.getColumnIndex(Constants.TABLE_TRACK_PINYIN_NAME_ARTIST)));
            track.setBitrate(cursor.getInt(cursor.getColumnIndex(Constants.TABLE_TRACK_BITRATE)));
        }
        return track;
    }

    /**
     * Only param is bound to the single ?, while the mounted paths go in as literals. With column
     * albumName and one path "/a", where becomes "albumName = ? AND (filePath LIKE '/a%')", since
     * the first and last iterations are the same.
     */
    private ArrayList<Track> getTracksByParam(String column, String param) {
        if (DEBUG) {
            Log.d(TAG, "[getTracksByParam] type :" + column + "  param:" + param);
        }
        Cursor cursor = null;
        ArrayList<Track> lists = new ArrayList<Track>();
        // Unlike appendMountVolumePaths, an empty mount list here gives just "column = ?", with no
        // path filter at all.
        String where = "";
        where = column + " = ?";
        ObtezoStorageManager.init(context);
        List<String> paths = ObtezoStorageManager.getMountedVolumePaths();
        for (int i = 0; i < paths.size(); i++) {
            if (i == 0) {
                where += " AND " + "(" + Constants.TABLE_TRACK_PATH + " LIKE " + "'" + paths.get(i) + "%'";
            } else {
                where += " OR " + Constants.TABLE_TRACK_PATH + " LIKE " + "'" + paths.get(i) + "%'";
            }

            // Closes the parenthesis opened on the first path, giving "column = ? AND (filePath LIKE
            // '/a%' OR filePath LIKE '/b%')".
            if (i == paths.size() - 1) {
                where += ")";
            }
        }

        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query(Constants.DB_TABLE_TRACKS, columns, where, new String[] { param }, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (DEBUG) {
                        Log.d(TAG, "[getTracksByParam] cursor  " + cursor.getString(cursor.getColumnIndex(Constants.TABLE_TRACK_PATH)));
                    }
                    Track track = parseTrackCursor(cursor);
                    if (track != null) {
                        lists.add(track);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lists;
    }

    private ArrayList<Track> getTracksByLetterOrder(ArrayList<Track> lists) {
        // Sorts in place. If TrackComparator throws, the exception is logged and the list is
        // returned anyway, in whatever order the sort left it.
        if (lists != null && lists.size() > 0) {
            try {
                Collections.sort(lists, new TrackComparator());
            } catch (Exception e) {
                e.printStackTrace();
                if (DEBUG) {
                    Log.d(TAG, "[getTracksByLetterOrder] Collections.sort Exception!!!!");
                }
            }
        }
        return lists;
    }

    public ArrayList<Album> getMusicAlbums() {
        ArrayList<Album> albums = new ArrayList<Album>();
        Cursor cursor = null;
        String where = "";
        where = appendMountVolumePaths(where);
        // Grouping by albumName alone gives one row per album. artistName and the album pinyin are
        // bare columns, so SQLite takes them from one row of each group.
        String sql = "select " + Constants.TABLE_TRACK_ALBUM_NAME + "," + Constants.TABLE_TRACK_ARTIST_NAME + ","
                + Constants.TABLE_TRACK_PINYIN_NAME_ALBUM + " from tracks where " + where + " group by "
                + Constants.TABLE_TRACK_ALBUM_NAME;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String albumName = cursor.getString(cursor.getColumnIndex(Constants.TABLE_TRACK_ALBUM_NAME));
                    String artistName = cursor.getString(cursor.getColumnIndex(Constants.TABLE_TRACK_ARTIST_NAME));
                    String pinyinName = cursor
                            .getString(cursor.getColumnIndex(Constants.TABLE_TRACK_PINYIN_NAME_ALBUM));
                    Album album = new Album();
                    album.setTitle(albumName);
                    album.setArtist(artistName);
                    album.setPinyinName(pinyinName);
                    albums.add(album);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Sorting sits outside the try, so an exception thrown by AlbumComparator reaches the
        // caller, unlike the track sort.
        return getAlbumsByLetterOrder(albums);
    }

    private ArrayList<Album> getAlbumsByLetterOrder(ArrayList<Album> albums) {
        if (albums != null && albums.size() > 0) {
            Collections.sort(albums, new AlbumComparator());
        }
        return albums;
    }

    public ArrayList<Artist> getMusicArtists() {
        ArrayList<Artist> artists = new ArrayList<Artist>();
        Cursor cursor = null;
        String where = "";
        where = appendMountVolumePaths(where);
        // One row per artist, with its track count. The pinyin is a bare column taken from one row
        // of the group, and the list is not sorted here.
        String sql = "select " + Constants.TABLE_TRACK_ARTIST_NAME + "," + Constants.TABLE_TRACK_PINYIN_NAME_ARTIST  + ",count(*) from tracks where " + where + " group by "
                + Constants.TABLE_TRACK_ARTIST_NAME;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String artistName = cursor.getString(cursor.getColumnIndex(Constants.TABLE_TRACK_ARTIST_NAME));
                    String numbers = cursor.getString(cursor.getColumnIndex("count(*)"));
                    String pinyinName = cursor.getString(cursor.getColumnIndex(Constants.TABLE_TRACK_PINYIN_NAME_ARTIST));
                    
                    Artist artist = new Artist();
                    artist.setName(artistName);
                    artist.setChildCount(numbers);
                    artist.setPinyinName(pinyinName);
                    artists.add(artist);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return artists;
    }

    public ArrayList<Track> getMusicTracks() {
        ArrayList<Track> tracks = new ArrayList<Track>();
        Cursor cursor = null;
        String where = "";
        where = appendMountVolumePaths(where);
        try {
            db = dbHelper.getReadableDatabase();
            // Passes only where, with no selection args, because the mounted paths are already
            // literals. Rows are added in cursor order and are not sorted.
            cursor = db.query(Constants.DB_TABLE_TRACKS, columns, where, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Track track = parseTrackCursor(cursor);
                    if (track != null) {
                        tracks.add(track);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tracks;
    }

    public ArrayList<Track> getMusicTracksSort() {
        // Returns the same rows as getMusicTracks, then ordered by TrackComparator.
        ArrayList<Track> tracks = getMusicTracks();
        return getTracksByLetterOrder(tracks);
    }

    /**
     * 文件管理仅需要显示文件的路径信息
     */
    public ArrayList<FileInfo> getMusicFileinfo(String column, String param) {
        ArrayList<FileInfo> fileinfos = new ArrayList<FileInfo>();
        ArrayList<Track> tracks = new ArrayList<Track>();
        // An empty column returns every mounted track, sorted; any other value is used as the column
        // to match against param. A null column throws.
        if (column.equals("")) {
            tracks = getMusicTracksSort();
        } else {
            tracks = getTracksByType(column, param);
        }

        // Only the parent path and file path of each track are copied, keeping the tracks' order.
        for (Track track : tracks) {
            FileInfo fileInfo = new FileInfo();
            fileInfo.setFileParentPath(track.getParentPath());
            fileInfo.setFilePath(track.getFilePath());
            fileinfos.add(fileInfo);
            if (DEBUG) {
                Log.d(TAG, "[getMusicFileinfo] fileInfo:" + fileInfo.toString());
            }
        }
        return fileinfos;
    }
    
    /**
     * 根据路径删除存在数据库中的不存在的文件
     */
    public void deleteNoExistMusic(String path) {
        // Unlike the other methods, this one has no try, so a database exception reaches the
        // caller. It matches filePath exactly, and result is the number of rows removed, which is
        // 0 when the path was not stored.
        db = dbHelper.getWritableDatabase();
        int result = db.delete(Constants.DB_TABLE_TRACKS, Constants.TABLE_TRACK_PATH + "=?", new String[] { path });
        if (DEBUG) {
            Log.d(TAG, "[deleteNoExistMusic] delete文件 path：" + path + "result int:" + result);
        }
    }
}
