/*
 * Fronts the SQLite helper with one lazily created instance bound to the application context, and
 * passes queries for folders, albums, artists and tracks straight through. getFileList turns a
 * list-type name into the column to filter on. insertTrackInfo checks a track's file path before
 * inserting, so the same path is not stored twice through this method.
 */
package cn.obtezo.mediaplayer.module;

import android.content.Context;
import android.util.Log;

import cn.obtezo.mediaplayer.MediaApplication;
import cn.obtezo.mediaplayer.entity.Album;
import cn.obtezo.mediaplayer.entity.Artist;
import cn.obtezo.mediaplayer.entity.FileInfo;
import cn.obtezo.mediaplayer.entity.Folder;
import cn.obtezo.mediaplayer.entity.Track;
import cn.obtezo.mediaplayer.module.data.DBUtil;

import java.util.ArrayList;

/**
 * 获取音频信息
 */
public class DataModule {
	private static DataModule instance = null;
	private DBUtil dbUtil;
	private Context mContext;

	/**
	 * Synchronized so that concurrent first calls build only one instance and one DBUtil.
	 */
	public static synchronized DataModule getInstance() {
		if (instance == null) {
			instance = new DataModule(MediaApplication.getInstance()
					.getContext());
		}
		return instance;
	}

	private DataModule(Context context) {
		this.mContext = context;
		dbUtil = new DBUtil(context);// sqlite
	}
	/**
	 * 获取文件夹列表
	 * 
	 * @return
	 */
	public ArrayList<Folder> getMusicFolders() {
		return dbUtil.getFolders();
	}
	
	/**
	 * 获取专辑列表
	 * 
	 * @return
	 */
	public ArrayList<Album> getMusicAlbums() {
		return dbUtil.getMusicAlbums();
	}

	/**
	 * 获取艺术家列表
	 * 
	 * @return
	 */
	public ArrayList<Artist> getMusicArtists() {
		return dbUtil.getMusicArtists();
	}

	/**
	 * 获取音乐列表
	 * 
	 * @return
	 */
	public ArrayList<Track> getMusicTracks() {
		return dbUtil.getMusicTracksSort();// 获取音乐列表按照名称进行排序列表
	}

	/**
	 * 根据文件夹路径获取音乐列表
	 * 
	 * @return
	 */
	public ArrayList<Track> getFolderMusicTracks(String folderpath) {
		Log.d("test_model", "folderpath:" + folderpath);
		return dbUtil.getTracksByFolderParam(folderpath);
	}

	/**
	 * 根据专辑来获取音乐列表
	 * 
	 * @return
	 */
	public ArrayList<Track> getAlbumMusicTracks(String albumName) {
		return dbUtil.getTracksByAlbumParam(albumName);
	}

	/**
	 * 根据歌手名来获取音乐列表
	 * 
	 * @return
	 */
	public ArrayList<Track> getArtistMusicTracks(String artistName) {
		return dbUtil.getTracksByArtistParam(artistName);
	}

	/**
	 * 将音乐信息插入到数据库中
	 * 
	 * @param track
	 */

	public void insertTrackInfo(Track track) {
		// 判断数据库中是否已存在该音乐
		if (!queryTrackPathExist(track.getFilePath())) {
			// 向数据库中插入音乐
			dbUtil.insertTrackInfo(track);
		}
	}

	/**
	 * 查询数据库的音乐文件是否已经存在
	 * 
	 * @return
	 */
	public Boolean queryTrackPathExist(String trackPath) {

		// Looks up the filePath column; insertTrackInfo relies on this to skip paths that are
		// already stored.
		return dbUtil.isHasMusicPath("filePath", trackPath);
	}

	/**
	 * 根据音乐文件路径返回音乐
	 * 
	 * @param path
	 * @return
	 */
	public Track getTrackByPath(String path) {
		return dbUtil.getTrackInfo("filePath", path);
	}

	/**
	 * 根据类别获取音乐文件列表
	 * 
	 * @param type
	 * @param param
	 * @return
	 */
	public ArrayList<FileInfo> getFileList(String type, String param) {

		// Each list type selects a filter column, with param as the value: artist lists filter
		// artistName, album lists albumName, folder lists parentPath. For example, type
		// ALBUM_LIST.toString() with param "X" calls getMusicFileinfo("albumName", "X").
		if (MusicPlayerModule.TrackListType.ARTIST_LIST.toString().equals(type)) {
			return dbUtil.getMusicFileinfo("artistName", param);
		} else if (MusicPlayerModule.TrackListType.ALBUM_LIST.toString().equals(
				type)) {
			return dbUtil.getMusicFileinfo("albumName", param);
		} else if (MusicPlayerModule.TrackListType.FLODER_LIST.toString()
				.equals(type)) {
			return dbUtil.getMusicFileinfo("parentPath", param);
		}else if (MusicPlayerModule.TrackListType.TRACK_ALL_LIST
		.toString().equals(type)) {
			// The full track list passes empty strings for both column and value and ignores
			// param.
			return dbUtil.getMusicFileinfo("", "");
			}
		else {
			// An unrecognised or null type yields a fresh empty list rather than null, so callers
			// can iterate the result directly.
			return new ArrayList<FileInfo>();
		}
	}

	/**
	 * 根据音乐路径删除数据库中的音乐信息
	 * 
	 * @param trackPath
	 */
	public void deleteNoExistMusic(String trackPath) {
		dbUtil.deleteNoExistMusic(trackPath);
	}

}
