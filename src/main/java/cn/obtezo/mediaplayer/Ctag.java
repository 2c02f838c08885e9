/*
 * Integer tags that name views, view data and pages for the media player, plus three repeat-mode
 * values. Each tag packs a page number in bits 8 to 15, which PAGE_MASK extracts, and a per-tag
 * number in the low 16 bits, which TAG_MASK extracts. The higher bits are not split up by any code
 * here. The repeat values are small plain numbers and are not built in this layout.
 */
package cn.obtezo.mediaplayer;

import cn.obtezo.mediaplayer.module.viewdata.TAG_Method;
import cn.obtezo.view.widget.ViewTag;

public class Ctag implements ViewTag, TAG_Method {
	/**
	 * Masking with TAG_MASK keeps the low 16 bits; among the tag constants declared here no two
	 * share those bits, so they alone tell the tags apart.
	 */
	public static final int TAG_MASK = 0xffff;
	/**
	 * PAGE_MASK keeps bits 8 to 15, for example PLAYER_BTN_PREV 0x310102 & 0xff00 = 0x100, which
	 * equals PAGE_PLAYER.
	 */
	public static final int PAGE_MASK = 0xff00;

	/************************* TRISTATE *********************************/
	public static final int TRISTATE_SHUFFLE = 0x210113;

	/**********************************************************************/
	public static final int PAGE_PLAYER = 0x1 << 8;
	/**
	 * The pages step by 0x100 from PAGE_PLAYER, giving 0x200, 0x300 and 0x400, all inside
	 * PAGE_MASK.
	 */
	public static final int PAGE_BROWSER = 0x2 << 8;
	public static final int PAGE_SCAN = 0x3 << 8;
	public static final int PAGE_VIEW = 0x4 << 8;
	
	/**
	 * These four tags mask with PAGE_MASK to 0x200, the PAGE_BROWSER value.
	 */
	public static final int FLY_TEXT_VIEW_ALBUMNAME = 0x100208;
	public static final int FLY_TEXT_VIEW_ATRTISTNAME = 0x100209;
	public static final int FLY_TEXT_VIEW_PARENT_PATH = 0x10020A;
	public static final int FLY_TEXT_VIEW_FILE_PATH = 0x10020B;
	
	
	/************************* SCAN ***************************************/
	public static final int SCAN_BOOL_SCAN = 0x23210301;
	/**
	 * The scan tags mask with PAGE_MASK to 0x300, the PAGE_SCAN value.
	 */
	public static final int SCAN_INT_SCAN_RESULT = 0x10100302;
	public static final int SCAN_STR_SCAN_PATH = 0x10100303;

	/************************* MediaPlayer ************************************/
	public static final int PLAYER_NOT_EXIST = 0x2210112;
	public static final int PLAYER_BTN_AUDIO = 0xF00110;
	public static final int PLAYER_BTN_PREV = 0x310102;
	public static final int PLAYER_BTN_NEXT = 0x310101;
	public static final int PLAYER_BTN_FORWARD = 0xF0010E;
	public static final int PLAYER_BTN_BACKWARD = 0xF0010F;
	public static final int PLAYER_INT_SEEKBAR_PROGRESS = 0x440010D;	
	/**
	 * PLAYER_BTN_LIST and PLAYER_BTN_BACK mask to 0x400 (PAGE_VIEW), while the other PLAYER_ tags
	 * mask to 0x100.
	 */
	public static final int PLAYER_BTN_LIST = 0xF00403;
	public static final int PLAYER_BTN_BACK = 0xF00402;

	public static final int PLAYER_INT_CURRENT_TIME = 0x512010B;
	public static final int PLAYER_INT_TOTAL_TIME = 0x512010C;
	public static final int PLAYER_BOOL_PLAYING = 0x23210109;	
	public static final int PLAYER_BOOL_SHUFFLE = 0x20200108;
	public static final int PLAYER_INT_REPEAT = 0x221010A;
	public static final int PLAYER_STR_TRACKNAME = 0x10100104;
	public static final int PLAYER_STR_ALBUMNAME = 0x10100103;
	public static final int PLAYER_STR_ATRTISTNAME = 0x10100105;
	public static final int PLAYER_BITMAP_ALBUM = 0x40300111;

	/************************* BROWSER ************************************/
	public static final int BROWSER_BTN_BACK = 0xF00404;
	public static final int BROWSER_DATA_LOADING = 0x1900206;
	/************************* BROWSER_CHANGE ************************************/
	public final static int BROWSER_DATA_CHANGED = 0xF00207;
	public static final int BROWSER_LIST_ARTIST = 0x0800201;
	public static final int BROWSER_LIST_ALBUM = 0x0800202;
	public static final int BROWSER_LIST_TRACK = 0x0800204;
	public static final int BROWSER_LIST_FOLDER = 0x800203;
	public static final int BROWSER_LIST_LOCALTRACK = 0x0800205;
	
	/**
	 * The values 0, 1 and 2 match no tag's low 16 bits, so they cannot be mistaken for a tag.
	 */
	public static final int REPEAT_NO = 0;
	public static final int REPEAT_SINGLE = 1;
	public static final int REPEAT_ALL = 2;
}
