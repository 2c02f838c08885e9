package cn.obtezo.mediaplayer.util;

import cn.obtezo.mediaplayer.entity.Track;

import java.util.Comparator;

/**
 * Compares character by character up to the shorter length; a prefix sorts before the longer
 * name, for example "ab" against "abc" gives -1.
 */
public class TrackComparator implements Comparator<Track> {

	@Override
	public int compare(Track track1, Track track2) {
		int count = 0;
		int track1Count = track1.getPinyinName().length();
		int track2Count = track2.getPinyinName().length();
		if(track1Count >= track2Count ){
			count = track2Count;
		}else{
			count = track1Count;
		}
						
		for(int i = 0; i < count; i++){
			char ch1 = track1.getPinyinName().toCharArray()[i];
			char ch2 = track2.getPinyinName().toCharArray()[i];
			if(ch1 > ch2){
				return 1;
			}else if(ch1 < ch2){
				return -1;
			}
		}
		return Integer.compare(track1Count, track2Count);
	}

}
