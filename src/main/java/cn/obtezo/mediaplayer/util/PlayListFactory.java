/*
 * Single shared factory that builds a playlist for a media type name.
 */
package cn.obtezo.mediaplayer.util;

import android.content.Context;

public class PlayListFactory {

	private static PlayListFactory mPlayListFactory = null;
	
	public static PlayListFactory getInstance(){
		if (mPlayListFactory == null) {
			mPlayListFactory = new PlayListFactory();
		}
		return mPlayListFactory;
	}
	
	
	public PlayList<?> create(Context context, String mimeType){
		// Only "music" yields a MusicPlayList; any other value, including null, yields null.
		return "music".equals(mimeType) ? new MusicPlayList(context):null;
	}
	
}
