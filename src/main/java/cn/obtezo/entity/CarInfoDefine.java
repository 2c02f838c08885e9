/*
 * Holds the shared constants of the vehicle-data layer: string action identifiers for update and
 * command messages, one extra-data key name, default values, page ids, limits, and enums for OBD
 * protocol, warnings and component states. Every member is a static final constant or a nested
 * enum, so the class has no mutable state and needs no instance. Static final String and int
 * constants are copied by the compiler into each class that uses them, so a changed value only
 * takes effect once those classes are rebuilt.
 */
package cn.obtezo.entity;

/** @defgroup CarInfoDefine 车辆信息以及消息定义
* definition of car information and messages
*/
public class CarInfoDefine {
	/**
	 * Equals the count of warning conditions before the UNKNOW member in E_WARN_SCAN_ID and
	 * E_WARNING_AUDIO_FILE_ID: they sit at ordinals 0 to 9, so UNKNOW is at ordinal 10.
	 */
	public static final int WARN_ITEM_NUM = 10;
	
	/**
	 * Each action value is the class name, a dot and the constant's own name, which keeps the
	 * strings distinct from one another.
	 */
	public static final String ACTION_CAR_BATTERY_UPDATE = "CarInfoDefine.ACTION_CAR_BATTERY_UPDATE"; 		//电池电压数据更新,Double
	public static final String ACTION_CAR_ERROR_NUM = "CarInfoDefine.ACTION_CAR_ERROR_NUM"; 				//故障码数目更新,Integer
	public static final String ACTION_CAR_OIL_REMAIN_UPDATE = "CarInfoDefine.ACTION_CAR_OIL_REMAIN_UPDATE";//剩余油量数据更新,Integer
	public static final String ACTION_CAR_DIRECTION_UPDATE = "CarInfoDefine.ACTION_CAR_DIRECTION_UPDATE"; 	//车辆方向数据更新,Integer
	public static final String ACTION_CAR_SPEED_UPDATE = "CarInfoDefine.ACTION_CAR_SPEED_UPDATE"; 			//速度数据更新,Integer
	public static final String ACTION_CAR_GEAR_UPDATE = "CarInfoDefine.ACTION_CAR_GEAR_UPDATE"; 			//档位数据更新,Character
	public static final String ACTION_CAR_WATER_TEMPERATURE_UPDATE = "CarInfoDefine.ACTION_CAR_WATER_TEMPERATURE_UPDATE"; //水温数据更新,Integer
	public static final String ACTION_CAR_TURN_SPEED_UPDATE = "CarInfoDefine.ACTION_CAR_TURN_SPEED_UPDATE"; 		//转速数据更新,Integer
	public static final String ACTION_CAR_HAVE_RUN_DISTANCE_UPDATE = "CarInfoDefine.ACTION_CAR_HAVE_RUN_DISTANCE_UPDATE"; 	//已行驶里程(km)数据更新,String
	public static final String ACTION_CAR_FAST_DETECTION_BEGIN = "CarInfoDefine.ACTION_CAR_FAST_DETECTION_BEGIN"; //点击一键检测,无data
	public static final String ACTION_CAR_FAST_DETECTION_END = "CarInfoDefine.ACTION_CAR_FAST_DETECTION_END"; 	//一键检测结束,无data
	public static final String ACTION_CAR_OIL_WEAR_UPDATE = "CarInfoDefine.ACTION_CAR_OIL_WEAR_UPDATE"; 		//油耗数据更新,String
	public static final String ACTION_CAR_BACK_CAR = "CarInfoDefine.ACTION_CAR_BACK_CAR"; 				//执行倒车,无data
	public static final String ACTION_CAR_EXIT_BACK_CAR = "CarInfoDefine.ACTION_CAR_EXIT_BACK_CAR"; 		//退出倒车,无data
	public static final String ACTION_CAR_SPEED_TEST_100= "CarInfoDefine.ACTION_CAR_SPEED_TEST_100";		//点击百公里加速测试,无data
	public static final String ACTION_CAR_SPEED_TEST_80	= "CarInfoDefine.ACTION_CAR_SPEED_TEST_80";			//点击八十公里加速测试,无data
	public static final String ACTION_CAR_SPEED_TEST_60	= "CarInfoDefine.ACTION_CAR_SPEED_TEST_60";			//点击六十公里加速测试,无data
	public static final String ACTION_CAR_SPEED_TEST_40	= "CarInfoDefine.ACTION_CAR_SPEED_TEST_40";			//点击四十公里加速测试,无data
	public static final String ACTION_CAR_SPEED_TEST_SPEED= "CarInfoDefine.ACTION_CAR_SPEED_TEST_SPEED";	//实时上报加速测试速度,Integer
	public static final String ACTION_CAR_SPEED_TEST_FAIL= "CarInfoDefine.ACTION_CAR_SPEED_TEST_FAIL";		//加速测试不通过,无data
	/**
	 * The MONITOR actions cover error count, voltage, water temperature and turn speed again, but
	 * under separate strings, so matching ACTION_CAR_ERROR_NUM does not catch
	 * ACTION_CAR_MONITOR_ERROR_NUM, and the reverse holds too.
	 */
	public static final String ACTION_CAR_MONITOR_ERROR_NUM = "CarInfoDefine.ACTION_CAR_MONITOR_ERROR_NUM"; 				//故障码数目更新,Integer
	public static final String ACTION_CAR_MONITOR_VOLTAGE = "CarInfoDefine.ACTION_CAR_MONITOR_VOLTAGE"; 		//电池电压数据更新,Double
	public static final String ACTION_CAR_MONITOR_WATER_TEMPERATURE = "CarInfoDefine.ACTION_CAR_MONITOR_WATER_TEMPERATURE"; //水温数据更新,Integer
	public static final String ACTION_CAR_MONITOR_SOLAR_TERM_DOOR_VALUE = "CarInfoDefine.ACTION_CAR_MONITOR_SOLAR_TERM_DOOR_VALUE"; 	//节气门数据更新,Integer
	public static final String ACTION_CAR_MONITOR_TURN_SPEED = "CarInfoDefine.ACTION_CAR_MONITOR_TURN_SPEED"; //转速数据更新,Integer
	/**
	 * The plain BANK action and the four BANK_ONE and BANK_TWO variants are five separate strings,
	 * so each one must be matched on its own.
	 */
	public static final String ACTION_CAR_MONITOR_THREE_CATALYST_TEMPERATURE_BANK = "CarInfoDefine.ACTION_CAR_MONITOR_THREE_CATALYST_TEMPERATURE_BANK"; 	//三元催化器温度数据更新,Integer
	public static final String ACTION_CAR_MONITOR_THREE_CATALYST_TEMPERATURE_BANK_ONE1 = "CarInfoDefine.ACTION_CAR_MONITOR_THREE_CATALYST_TEMPERATURE_BANK_ONE1"; 	//三元催化器温度数据更新,Integer
	public static final String ACTION_CAR_MONITOR_THREE_CATALYST_TEMPERATURE_BANK_ONE2 = "CarInfoDefine.ACTION_CAR_MONITOR_THREE_CATALYST_TEMPERATURE_BANK_ONE2"; 	//三元催化器温度数据更新,Integer
	public static final String ACTION_CAR_MONITOR_THREE_CATALYST_TEMPERATURE_BANK_TWO1 = "CarInfoDefine.ACTION_CAR_MONITOR_THREE_CATALYST_TEMPERATURE_BANK_TWO1"; 	//三元催化器温度数据更新,Integer
	public static final String ACTION_CAR_MONITOR_THREE_CATALYST_TEMPERATURE_BANK_TWO2 = "CarInfoDefine.ACTION_CAR_MONITOR_THREE_CATALYST_TEMPERATURE_BANK_TWO2"; 	//三元催化器温度数据更新,Integer
	public static final String ACTION_CAR_RADAR_INFO_UPDATE = "CarInfoDefine.ACTION_CAR_RADAR_INFO_UPDATE"; //雷达信息更新,byte[]
	/**
	 * Here the string value is ACTION_CAR_VIN_CODE, without OBD, so a string built from the
	 * constant's name will not match it. Compare against the constant itself.
	 */
	public static final String ACTION_CAR_OBD_VIN_CODE = "CarInfoDefine.ACTION_CAR_VIN_CODE"; 				//OBD-VIN码数据更新,String
	public static final String ACTION_CAR_OBD_SOFTWARE_VERSION = "CarInfoDefine.ACTION_CAR_OBD_SOFTWARE_VERSION"; 	//OBD-软件版本数据更新,String
	public static final String ACTION_CAR_OBD_HARDWARE_VERSION = "CarInfoDefine.ACTION_CAR_OBD_HARDWARE_VERSION"; 	//OBD-硬件版本数据更新,String
	public static final String ACTION_CAR_OBD_PROTOCOL_TYPE = "CarInfoDefine.ACTION_CAR_OBD_PROTOCOL_TYPE"; 		//OBD-协议类型数据更新,String
	
	/**
	 * From here on, each state change is a pair of OPEN and CLOSE actions with no payload, so the
	 * new state is told by which action arrives.
	 */
	public static final String ACTION_CAR_DOOR_FRONT_OPEN_UPDATE = "CarInfoDefine.ACTION_CAR_DOOR_FRONT_OPEN_UPDATE"; 				//车辆车门前盖开启消息,无data
	public static final String ACTION_CAR_DOOR_FRONT_CLOSE_UPDATE = "CarInfoDefine.ACTION_CAR_DOOR_FRONT_CLOSE_UPDATE"; 			//车辆车门前盖关闭消息,无data
	public static final String ACTION_CAR_DOOR_BACK_OPEN_UPDATE = "CarInfoDefine.ACTION_CAR_DOOR_BACK_OPEN_UPDATE"; 				//车辆车门后盖开启消息,无data
	public static final String ACTION_CAR_DOOR_BACK_CLOSE_UPDATE = "CarInfoDefine.ACTION_CAR_DOOR_BACK_CLOSE_UPDATE"; 			//车辆车门后盖关闭消息,无data
	public static final String ACTION_CAR_DOOR_LF_OPEN_UPDATE = "CarInfoDefine.ACTION_CAR_DOOR_LF_OPEN_UPDATE"; 					//车辆车门左前开启消息,无data
	public static final String ACTION_CAR_DOOR_LF_CLOSE_UPDATE = "CarInfoDefine.ACTION_CAR_DOOR_LF_CLOSE_UPDATE"; 					//车辆车门左前关闭消息,无data
	public static final String ACTION_CAR_DOOR_RF_OPEN_UPDATE = "CarInfoDefine.ACTION_CAR_DOOR_RF_OPEN_UPDATE"; 					//车辆车门右前开启消息,无data
	public static final String ACTION_CAR_DOOR_RF_CLOSE_UPDATE = "CarInfoDefine.ACTION_CAR_DOOR_RF_CLOSE_UPDATE"; 					//车辆车门右前关闭消息,无data
	public static final String ACTION_CAR_DOOR_LR_OPEN_UPDATE = "CarInfoDefine.ACTION_CAR_DOOR_LR_OPEN_UPDATE"; 					//车辆车门左后开启消息,无data
	public static final String ACTION_CAR_DOOR_LR_CLOSE_UPDATE = "CarInfoDefine.ACTION_CAR_DOOR_LR_CLOSE_UPDATE"; 					//车辆车门左后关闭消息,无data
	public static final String ACTION_CAR_DOOR_RR_OPEN_UPDATE = "CarInfoDefine.ACTION_CAR_DOOR_RR_OPEN_UPDATE"; 					//车辆车门右后开启消息,无data
	public static final String ACTION_CAR_DOOR_RR_CLOSE_UPDATE = "CarInfoDefine.ACTION_CAR_DOOR_RR_CLOSE_UPDATE"; 					//车辆车门右后关闭消息,无data
	public static final String ACTION_CAR_SAFE_BELT_OPEN_UPDATE = "CarInfoDefine.ACTION_CAR_SAFE_BELT_OPEN_UPDATE"; 				//车辆安全带打开消息,无data
	public static final String ACTION_CAR_SAFE_BELT_CLOSE_UPDATE = "CarInfoDefine.ACTION_CAR_SAFE_BELT_CLOSE_UPDATE"; 				//车辆安全带关闭消息,无data
	public static final String ACTION_CAR_HAND_LOCK_OPEN_UPDATE = "CarInfoDefine.ACTION_CAR_HAND_LOCK_OPEN_UPDATE"; 				//车辆手刹拉起消息,无data
	public static final String ACTION_CAR_HAND_LOCK_CLOSE_UPDATE = "CarInfoDefine.ACTION_CAR_HAND_LOCK_CLOSE_UPDATE"; 				//车辆手刹放下消息,无data
	public static final String ACTION_CAR_LEFT_DIRECTION_LIGHT_OPEN_UPDATE = "CarInfoDefine.ACTION_CAR_LEFT_DIRECTION_LIGHT_OPEN_UPDATE"; 		//车辆左转向灯打开消息,无data
	public static final String ACTION_CAR_LEFT_DIRECTION_LIGHT_CLOSE_UPDATE = "CarInfoDefine.ACTION_CAR_LEFT_DIRECTION_LIGHT_CLOSE_UPDATE"; 	//车辆左转向灯关闭消息,无data
	public static final String ACTION_CAR_RIGHT_DIRECTION_LIGHT_OPEN_UPDATE = "CarInfoDefine.ACTION_CAR_RIGHT_DIRECTION_LIGHT_OPEN_UPDATE"; 		//车辆右转向灯打开消息,无data
	public static final String ACTION_CAR_RIGHT_DIRECTION_LIGHT_CLOSE_UPDATE = "CarInfoDefine.ACTION_CAR_RIGHT_DIRECTION_LIGHT_CLOSE_UPDATE"; 	//车辆右转向灯关闭消息,无data
    
    /**
     * Key name in the same class-prefixed form as the action strings.
     */
    public static final String DATA_NAME_EXTRA_DATA = "CarInfoDefine.DATA_NAME_EXTRA_DATA";
    
    /**
     * DEFAULT_OUTDOOR_DEGREE, DEFAULT_WATER_DEGREE and DEFAULT_TEMPERATURE all hold -10000, so a
     * test against any one of them also matches the others.
     */
    public static final int DEFAULT_OUTDOOR_DEGREE = -10000;
    public static final int DEFAULT_WATER_DEGREE = -10000;
    
    /**
     * Page ids are bytes that run from 0 to 5 without gaps, so the next free id is 6.
     */
    public static final byte PAGE_ID_SMART_METER = 0; 
	public static final byte PAGE_ID_CAR_INFO = 1; 
	public static final byte PAGE_ID_ERROR_CODE = 2; 
	public static final byte PAGE_ID_FAST_DETECTION = 3; 
	public static final byte PAGE_ID_OTHER = 4; 
	public static final byte PAGE_ID_SPEED_TEST = 5; 
		
	/**
	 * DEFAULT_NORMAL_STRING has no digits, so Integer.parseInt throws NumberFormatException on it
	 * instead of returning a number.
	 */
	public static final int DEFAULT_NORMAL = -1;
	public static final String DEFAULT_NORMAL_STRING = "--|--";
	public static final int DEFAULT_TEMPERATURE = -10000;
	
	/**
	 * Both limits are ints. Compared with a double reading, they widen to 10.0 and 15.0, so 12.5
	 * lies inside the range and 9.8 falls below VOLTAGE_MIN.
	 */
	public static final int VOLTAGE_MIN = 10;
	public static final int VOLTAGE_MAX = 15;
	
	public static final int WATER_TEMPERATURE_MAX = 112;
	
	/**
	 * Package-private, like E_WARN_SCAN_ID, so only code in cn.obtezo.entity can name it. NONE at
	 * ordinal 0 and UNKNOW at ordinal 10 bracket nine protocols: SAE J1850 PWM and VPW, ISO
	 * 9141-2, ISO 14230 with 5-baud or fast init, and ISO 15765 CAN at 500 or 250 kbit/s with
	 * 11-bit or 29-bit identifiers.
	 */
	enum E_OBD_TYPE
	{
		OBD_TYPE_NONE, 
		OBD_TYPE_J1850_PWM, 
		OBD_TYPE_J1850_VPW, 
		OBD_TYPE_ISO9141_2, 
		OBD_TYPE_ISO14230_5BAUD, 
		OBD_TYPE_ISO14230_FAST, 
		OBD_TYPE_ISO15765_500K_11BIT, 
		OBD_TYPE_ISO15765_500K_29BIT, 
		OBD_TYPE_ISO15765_250K_11BIT, 
		OBD_TYPE_ISO15765_250K_29BIT, 
		OBD_TYPE_UNKNOW
	}
	
	/**
	 * Lists the same ten conditions in the same order as E_WARNING_AUDIO_FILE_ID, so each member's
	 * ordinal() equals that of its audio counterpart. Moving or inserting a member in only one of
	 * the two enums breaks that match.
	 */
	enum E_WARN_SCAN_ID
	{
		WARN_SCAN_ID_LEFT_FORWARD_DOOR_OPEN, 
		WARN_SCAN_ID_RIGHT_FORWARD_DOOR_OPEN, 
		WARN_SCAN_ID_LEFT_REAR_DOOR_OPEN, 
		WARN_SCAN_ID_RIGHT_REAR_DOOR_OPEN, 
		WARN_SCAN_ID_BACK_DOOR_OPEN, 
		WARN_SCAN_ID_SAFETY_BELT_NOT_LOCK, 
		WARN_SCAN_ID_HAND_LOCK_LOCK, 
		WARN_SCAN_ID_CLEAN_WATER_OVER, 
		WARN_SCAN_ID_SEVERAL_DOOR_OPEN, 
		WARN_SCAN_ID_OIL_BELOW_SAFETY_LINE, 
		WARN_SCAN_ID_UNKNOW
	}
	
	public enum E_WARNING_AUDIO_FILE_ID
	{
		WARNING_AUDIO_FILE_ID_LEFT_FORWARD_DOOR_OPEN, 
		WARNING_AUDIO_FILE_ID_RIGHT_FORWARD_DOOR_OPEN, 
		WARNING_AUDIO_FILE_ID_LEFT_REAR_DOOR_OPEN, 
		WARNING_AUDIO_FILE_ID_RIGHT_REAR_DOOR_OPEN, 
		WARNING_AUDIO_FILE_ID_BACK_DOOR_OPEN, 
		WARNING_AUDIO_FILE_ID_SAFETY_BELT_NOT_LOCK, 
		WARNING_AUDIO_FILE_ID_HAND_LOCK_LOCK, 
		WARNING_AUDIO_FILE_ID_CLEAN_WATER_OVER, 
		WARNING_AUDIO_FILE_ID_SEVERAL_DOOR_OPEN, 
		WARNING_AUDIO_FILE_ID_OIL_BELOW_SAFETY_LINE, 
		WARNING_AUDIO_FILE_ID_UNKNOW
	}
	
	public enum E_MCU_INIT
	{
		MCU_INIT_GOING, 
		MCU_INIT_DONE, 
		MCU_INIT_FAIL, 
		MCU_INIT_UNKNOW
	}
	
	public enum E_DIRECT_LIGHT
	{
		DIRECT_LIGHT_OFF, 
		DIRECT_LIGHT_ON, 
		DIRECT_LIGHT_UNKNOW
	}
	
	/**
	 * E_RAIN_WIPER, E_SAFE_BELT and E_FOOT_LOCK put OPEN at ordinal 0, while E_CAR_DOOR and
	 * E_CAR_WINDOW put CLOSE there, so the same ordinal means opposite states across these enums.
	 */
	public enum E_RAIN_WIPER
	{
		RAIN_WIPER_OPEN, 
		RAIN_WIPER_CLOSE, 
		RAIN_WIPER_UNKNOW
	}
	
	public enum E_SAFE_BELT
	{
		SAFE_BELT_OPEN, 
		SAFE_BELT_CLOSE, 
		SAFE_BELT_UNKNOW
	}
	
	/**
	 * UP is ordinal 0 and DOWN is ordinal 1. The hand-lock actions above use OPEN for up and CLOSE
	 * for down.
	 */
	public enum E_HAND_LOCK
	{
		HAND_LOCK_UP, 
		HAND_LOCK_DOWN, 
		HAND_LOCK_UNKNOW
	}
	
	public enum E_FOOT_LOCK
	{
		FOOT_LOCK_OPEN, 
		FOOT_LOCK_CLOSE, 
		FOOT_LOCK_UNKNOW
	}
	
	public enum E_CAR_DOOR
	{
		CAR_DOOR_CLOSE,
		CAR_DOOR_OPEN,
		CAR_DOOR_UNKNOW
	}
	
	public enum E_CAR_WINDOW
	{
		CAR_WINDOW_CLOSE,
		CAR_WINDOW_OPEN,
		CAR_WINDOW_UNKNOW
	}
	
	/**
	 * These audio type codes are plain ints rather than an enum, so the compiler does not reject a
	 * value outside 0 to 2.
	 */
	public static final int AUDIO_TYPE_NORMAL = 0;
	public static final int AUDIO_TYPE_CAR_SPEED_OVER = 1;
	public static final int AUDIO_TYPE_RADAR_DISTANCE = 2;
}
