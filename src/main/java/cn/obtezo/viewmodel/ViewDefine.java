/*
 * Chooses which kind of property holder records a view's state, keyed by the view's layout
 * resource id. ViewPropertyCenter calls newPropById the first time an update arrives for a view id
 * and keeps the returned object. That choice therefore fixes how all later updates for the view
 * are stored and restored. Car control buttons, text fields, images, toggles, the scan view, the
 * meter view and tire-pairing buttons each get their own holder class. Any other id gets the base
 * holder.
 */
package cn.obtezo.viewmodel;

import cn.obtezo.changanhud.R;
import cn.obtezo.sinjetui.data.PropBase;
import cn.obtezo.sinjetui.data.PropControlItem;
import cn.obtezo.sinjetui.data.PropImageView;
import cn.obtezo.sinjetui.data.PropMeterView;
import cn.obtezo.sinjetui.data.PropRadioButton;
import cn.obtezo.sinjetui.data.PropScanCarView;
import cn.obtezo.sinjetui.data.PropTextButton;
import cn.obtezo.sinjetui.data.PropTextView;

public class ViewDefine {
	public static final int VIEW_APPS_LIST = 0x10000;

	
	/**
	 * Every branch assigns a fresh object, so the result is never null and each call returns a new
	 * instance. Caching is left to the caller, so moving an id to another group here only affects
	 * views that are not yet cached.
	 */
	public static PropBase newPropById(int id){
		PropBase prop = null;
		switch(id){
		// The window, lock, skylight, trunk and power controls share one holder type.
		case R.id.car_window_close: //车窗
		case R.id.car_window_open:
		case R.id.car_lock: //车锁
		case R.id.car_unlock:
		case R.id.car_skylight_open: //天窗
		case R.id.car_trunk_open: //尾箱
		case R.id.car_power_on:
		case R.id.car_power_off:
			prop = new PropControlItem();
			break;
			
		// Listed explicitly, but it gets the same base holder as the default branch.
		case R.id.about_back:
			prop = new PropBase();
			break;
		// Version strings, status texts, meter readings, tire figures, OBD descriptions and
		// similar text fields all use the text holder.
		case R.id.app_version:
		case R.id.mcu_version:
		case R.id.err_detected_count:
		case R.id.home_bt_status_text:
		case R.id.home_gps_status_text:
		case R.id.true_navi:
		case R.id.start_point:
		case R.id.set_end_point:
		case R.id.home_music_title:
		case R.id.home_music_artist:
		case R.id.err_count_value:
		case R.id.system_power_supply_value: //检测界面数据
		case R.id.system_air_intake_value:
		case R.id.system_idling_value:
		case R.id.system_cooling_value:
		case R.id.system_memissions_value:
		case R.id.car_condiction_title:  //车况检测
		case R.id.car_condiction_subtitle:
		case R.id.normal_range_value:
		case R.id.current_value:
		case R.id.car_condiction_knowledge:
		case R.id.car_vin_code_value:
		case R.id.car_obd_type_value:
		case R.id.car_control_hint:
		case R.id.meter_time: //界面详细数据
		case R.id.meter_direction_value:
		case R.id.meter_gear:
		case R.id.meter_speed_value:
		case R.id.meter_rotate_value:
		case R.id.meter_limit_speed:
		case R.id.meter_mileage_value:
		case R.id.meter_gas_value:
		case R.id.meter_temp_value:
		case R.id.meter_voltage_value:
		case R.id.tpms_lf_tire_pressure: //胎压
		case R.id.tpms_lf_temperature:
		case R.id.tpms_lf_status:
		case R.id.tpms_lr_tire_pressure:
		case R.id.tpms_lr_temperature:
		case R.id.tpms_lr_status:
		case R.id.tpms_rf_temperature:
		case R.id.tpms_rf_tire_pressure:
		case R.id.tpms_rf_status:
		case R.id.tpms_rr_temperature:
		case R.id.tpms_rr_tire_pressure:
		case R.id.tpms_rr_status:
		case R.id.obd_discription_title:
		case R.id.obd_discription_text_chinese_name:
		case R.id.obd_discription_text_english_name:
		case R.id.obd_discription_text_text_obd_explain:
		case R.id.obd_discription_text_obd_about:
		case R.id.navi_set_day_night_mode_value:
		case R.id.debug_text:
			prop = new PropTextView();
			break;
		// Status icons, the speaker choices and the voice-setting icons use the image holder.
		case R.id.home_bt_status_img:
		case R.id.home_gps_status_img:
		case R.id.bt_status_map:
		case R.id.car_condition_img_result:
		case R.id.speaker_normal_woman:
		case R.id.speaker_normal_man:
		case R.id.speaker_specific_woman:
		case R.id.speaker_specific_man:
		case R.id.speaker_child:
		case R.id.speaker_classic:
		case R.id.img_setting_navi: // 语音设置页的展开箭头
		case R.id.imgvoice_call_tel:
		case R.id.imgvoice_car_infor:
		case R.id.imgvoice_musi:
		case R.id.imgvoice_open_app:
			prop = new PropImageView();
			break;
		// On/off choices for navigation strategy, auto-open, screen, gear locks and voice alerts
		// use the radio button holder.
		case R.id.virtual_mute:
		case R.id.navi_strategy_congestion:
		case R.id.navi_strategy_highspeed:
		case R.id.navi_strategy_cost:
		case R.id.navi_strategy_avoid_highspeed:
		case R.id.bt_auto_open:
		case R.id.gps_auto_open:
		case R.id.keep_screen_on:
		case R.id.gear_p_unlock_onoff:
		case R.id.gear_d_lock_onoff:
		case R.id.navi_set_3d_navi:   //界面设置与导航
		case R.id.navi_set_traffic_voice:
		case R.id.navi_set_navi_voice:
		case R.id.voice_lower_music:  //语音安全播报
		case R.id.voice_pause_music:
		case R.id.wake_up_on:
		case R.id.temperature_voice_on:
		case R.id.voltage_voice_on:
		case R.id.tpms_voice_on:
		case R.id.handbrake_voice_on:
		case R.id.seatbelt_voice_on:
		case R.id.doors_voice_on:
			prop = new PropRadioButton();
			break;
		case R.id.scan_car_view:
			prop = new PropScanCarView();
			break;
		case R.id.meter_speed_meter:
			prop = new PropMeterView();
			break;
			
		// The tire pairing entries use the text-button holder, not the control-item holder.
		case R.id.tpms_enter_pair: //胎压
		case R.id.tpms_lf_pair:
		case R.id.tpms_lr_pair:
		case R.id.tpms_rf_pair:
		case R.id.tpms_rr_pair:
			prop = new PropTextButton();
			break;
		// Any id not listed above, including ids from other layouts, falls back to the base
		// holder, never to null.
		default:
			prop = new PropBase();
			break;
		}
		return prop;
	}
}
