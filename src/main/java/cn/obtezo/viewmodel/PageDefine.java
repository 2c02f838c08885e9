/*
 * Gives integer ids to the app's pages and maps some of them to layout resources. ViewModel
 * switches on these ids to choose an Activity or a layout for a page, and to decide which page the
 * back key returns to. getLayoutByPageId reads a map that is filled once, when the class loads.
 */
package cn.obtezo.viewmodel;

import cn.obtezo.changanhud.R;

import java.util.HashMap;

public class PageDefine {
    public final static int PAGE_CAR_CONDITION = 1;

	/**
	 * Some page ids are bytes rather than ints. They widen to int wherever ViewModel switches on
	 * them or passes them to jumpPage.
	 */
	public final static byte PAGE_MY_FAVOR = 2;
	public final static byte PAGE_MY_INFOS = 3;
	
	public final static int PAGE_CAR_METER = 3;
	
	public final static int PAGE_CAR_CONTROL = 4;
	
	public final static int  PAGE_SETTING_NAVI = 5;
		
	public final static int PAGE_SETTING_GENERAL = 6;
	
	public final static int PAGE_HUD_SET = 7;

    public final static int PAGE_ABOUT = 8;

    public final static int PAGE_CONTACT_US = 9;
	
	public final static int PAGE_HUD_SET_SCREEN = 12;

	public final static int PAGE_RADAR = 13;
	
	public final static int PAGE_VOICE_ALARM_SET=14;
	
	public final static int PAGE_SCREEN_OFF = 16;
	
	public final static int PAGE_FAST_DETECT = 17;	//快速检测

	public final static int PAGE_OBD_DISCRIPTION = 32;

    public final static int PAGE_CAR_CONDITION_DETAIL = 33;

    public final static int PAGE_CAR_CONDITION_VIN = 34;
    
    public final static int PAGE_CAR_ERR_DETECT = 35;//故障检测
    
    public final static int PAGE_CAR_TPMS = 36;//胎压检测界面
	
	public final static int PAGE_FAST_DECTECT = 37;		//快速检测， 同 17
	
	public final static int PAGE_SETTING_QAA = 22;

    public static final int PAGE_NAVI_SIMPLE_SET = 10;
    
    public static final int PAGE_NAVI_STRATEGY = 11;

    public static final int PAGE_ERR_QUERY = 130;
    
    public static final int PAGE_SETTING_NAVI_SPEAKER = 60;
	
	public final static byte PAGE_NAVI_SELECT = 52;	// 导航选择管理

	public final static byte PAGE_NAVI_START = 53;

	public final static byte PAGE_POI_SEARCH = 54;	// poi搜索

	public final static byte PAGE_ROUTE_DETAIL = 55;	//路线细节
	
	public final static byte PAGE_ROUTE_PLAN = 56;
	
	public final static byte PAGE_SIMPLE_HUD = 57;
	
	public final static byte PAGE_SIMPLE_NAVI = 58;
	
	public final static byte PAGE_PLAN_SET = 59;
	
	public final static int PAGE_HOME = 128;

    public final static int PAGE_PHONE_CALL_LOG = 70;
    public final static int PAGE_PHONE_CONTACT = 71;
	
	/**
	 * Keys are page ids and values are layout resource ids. Only the static block below writes to
	 * this map. Pages with no entry, such as PAGE_HOME, get the fallback layout from
	 * getLayoutByPageId.
	 */
	private static HashMap<Integer, Integer> mPageMap = new HashMap<Integer, Integer>();
	
	/**
	 * Falls back to the general settings layout for any id that is not in the map. For example, 8
	 * gives page_about, while 130 and 128 both give page_setting_general. The result is therefore
	 * always a real layout id that resetContentView can use.
	 */
	public static int getLayoutByPageId(int pageId){
		if(mPageMap.containsKey(pageId)){
			return mPageMap.get(pageId);
		}else {
			return R.layout.page_setting_general;
		}
	}
	static {
		// Runs once at class load, before any lookup, so the map is complete by the first call to
		// getLayoutByPageId.
		mPageMap.put(PAGE_CAR_CONDITION, R.layout.page_car_condition);
		
		mPageMap.put(PAGE_CAR_METER, R.layout.page_car_meter);
		
		mPageMap.put(PAGE_SETTING_NAVI, R.layout.page_setting_navi);
		
		mPageMap.put(PAGE_SETTING_GENERAL, R.layout.page_setting_general);
		
		mPageMap.put(PAGE_HUD_SET, R.layout.page_setting_hud);
		
		mPageMap.put(PAGE_HUD_SET_SCREEN, R.layout.page_setting_hud_screen);
		
		mPageMap.put(PAGE_OBD_DISCRIPTION, R.layout.page_obd_discription);

        mPageMap.put(PAGE_SCREEN_OFF, R.layout.page_screen_off);

        mPageMap.put(PAGE_ABOUT, R.layout.page_about);

        mPageMap.put(PAGE_CONTACT_US, R.layout.page_contact_us);

		mPageMap.put(PAGE_CAR_CONDITION_DETAIL, R.layout.page_car_condition_detail);
		
		mPageMap.put(PAGE_CAR_CONDITION_VIN, R.layout.page_car_condition_vin);
		
		mPageMap.put(PAGE_CAR_TPMS, R.layout.page_car_tpms);
		
		mPageMap.put(PAGE_NAVI_SIMPLE_SET,R.layout.page_setting_navi_simple_set);
		
		mPageMap.put(PAGE_NAVI_STRATEGY,R.layout.page_navi_strategy);
		
		mPageMap.put(PAGE_CAR_CONTROL, R.layout.page_car_control);
		
		mPageMap.put(PAGE_VOICE_ALARM_SET, R.layout.page_setting_voice_alarm);
		
		mPageMap.put(PAGE_SETTING_NAVI_SPEAKER, R.layout.page_setting_navi_speaker);
	}
	

}
