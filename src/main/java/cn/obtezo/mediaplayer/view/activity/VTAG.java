/*
 * Holds the string tags that activities pass to findViewWithTag to find widgets in their inflated
 * layouts, grouped by screen. Each lookup searches only the root it is called on, so one string
 * can serve several screens, and several constants here share a value.
 */
package cn.obtezo.mediaplayer.view.activity;

public class VTAG {

	/**
	 * MEDIA_BROWSER_LAYOUT_SCANNING has the same value as MUSIC_PLAYBACK_LAYOUT_SCAN, so both find
	 * whichever view is tagged "layout_scanning_top" in the layout being searched.
	 */
	public static final String MEDIA_BROWSER_RL_LOADING = "layout_loading";
	public static final String MEDIA_BROWSER_RL_SCANNING = "layout_scanning";
	public static final String MEDIA_BROWSER_SCANNING_PATH = "layout_scanning_path";
	public static final String MEDIA_BROWSER_SCANNING_RESULT = "layout_scan_findded_count";
	public static final String MEDIA_BROSER_BTN_SCAN = "medialist_flybtn_scan";
	public static final String MEDIA_BROWSER_LAYOUT_SCANNING = "layout_scanning_top";
	public static final String MEDIA_BROWSER_TV_PINYIN_SORT = "textView_pinyin_sort";
	public static final String MEDIA_BROWSER_TV_HEADER_TEXT = "textView_header_prompt";

	/**
	 * Same values as TRACK_BROWSER_TV_NO_DEVICE and TRACK_BROWSER_TV_NO_DATA.
	 */
	public static final String BROWSER_BOOL_NO_DEVICE = "textView_without_sdcard";
	public static final String BROWSER_BOOL_NO_DATA = "textView_without_data";
	
	public static final String MUSIC_PLAYBACK_IV_ALBUM = "album";
	public static final String MUSIC_PLAYBACK_SB_PROGRESS = "progress";
	/**
	 * The playback screen finds its scan overlay with this tag and shows or hides it from
	 * SCAN_BOOL_SCAN updates.
	 */
	public static final String MUSIC_PLAYBACK_LAYOUT_SCAN = "layout_scanning_top";

	
	public static final String MUSIC_EQ_BTN = "spaceBtn";
	
	/**
	 * The track browser uses this both to find its back button and, in onClick, to recognise a
	 * click on it.
	 */
	public static final String TRACK_BROWSER_BTN_BACK = "flybtn_back";
	/**
	 * Same value as MEDIA_BROWSER_RL_SCANNING; the track browser hides this layout once a
	 * non-empty track list arrives.
	 */
	public static final String TRACK_BROWSER_RL_SCANNING = "layout_scanning";
	public static final String TRACK_BROWSER_TV_PINYIN_SORT = "textView_pinyin_sort";
	public static final String TRACK_BROWSER_TV_HEADER_TEXT = "textView_header_prompt";
	public static final String TRACK_BROWSER_TV_NO_DATA = "textView_without_data";
	public static final String TRACK_BROWSER_TV_NO_DEVICE = "textView_without_sdcard";
	
	public static final String EQ_BTN_RESET = "reset";
	public static final String EQ_BTN_BACK = "back";

	public static final String EQ_BTN_CLASSICAL = "classical";
	public static final String EQ_BTN_JAZZ		= "jazz";
	public static final String EQ_BTN_POPULAR 	= "popular";
	public static final String EQ_BTN_ROCK		= "rock";
	public static final String EQ_BTN_RECORD1 	= "record1";
	public static final String EQ_BTN_RECORD2 	= "record2";
	public static final String EQ_BTN_RECORD3 	= "record3";
	public static final String EQ_BTN_RECORD4 	= "record4";
	public static final String EQ_BTN_RECORD5 	= "record5";
	
	public static final String EQ_SEEKBAR_SK60 		= "eq_sk60";
	public static final String EQ_SEEKBAR_SK230 	= "eq_sk230";
	public static final String EQ_SEEKBAR_SK910 	= "eq_sk910";
	public static final String EQ_SEEKBAR_SK3600 	= "eq_sk3600";
	public static final String EQ_SEEKBAR_SK14000	= "eq_sk14000";
	
	/**
	 * The track browser uses the view found by this tag without a null check, so its layout must
	 * contain it.
	 */
	public static final String LISTACTIVITY_LISTVIEW = "list";
	
}
