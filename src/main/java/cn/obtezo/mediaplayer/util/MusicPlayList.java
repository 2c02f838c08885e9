/*
 * Holds a play list of Track items whose selection goes through the play order. The selected index
 * picks a slot in mPlayOrder, that slot's value indexes getList(), and TrackUtils.getTrackInfo
 * turns the element into a Track; -1 at either step gives null.
 */
package cn.obtezo.mediaplayer.util;

import android.content.Context;
import android.util.Log;

import cn.obtezo.mediaplayer.entity.Track;

public class MusicPlayList extends PlayList<Track> {

    public MusicPlayList(Context context) {
        super(context);
    }

    @Override
    public Track getSelectedItem() {
        int selectedIndex = getSelectedIndex();
        int listIndex = -1;
        Log.d("PlayList", "getSelectedIndex():" + getSelectedIndex());
        if (selectedIndex == -1) {
            return null;
        }
        listIndex = mPlayOrder.get(selectedIndex);
        Log.d("PlayList", "mPlayOrder.get(index):" + mPlayOrder.get(selectedIndex));
        return listIndex == -1 ? null : TrackUtils.getTrackInfo(getList().get(listIndex));

    }

}
