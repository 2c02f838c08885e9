/*
 * Integer codes for input events covering system reset, resume and power, colour theme, device
 * mount and removal, media focus, button seeks and ACC on and off. CommunicationReceiver turns
 * broadcasts into these codes, and the values run from 0x101 to 0x10E, each used once.
 */
package cn.obtezo.mediaplayer.api;

public class InputEnvent {
	
	/**Input System event**/
	public static final int SYSTEM_RESET 				= 0x106;	
	public static final int SYSTEM_RESUME 				= 0x107;
	public static final int SYSTEM_POWER 				= 0x108;
	
	public static final int ACTION_FLYAUDIO_COLORTHEME 	= 0x109;
	
	public static final int MEDIA_DEVICE_MOUNTED 		= 0x10A;
	public static final int MEDIA_DEVICE_REMOVED 		= 0x10B;	
	
	/**Input media focused**/
	public static final int MEDIA_FOCUSED 				= 0x103;
	
	/**Input Button event**/
	public static final int CONTROL_SEEK_NEXT 			= 0x104;
	public static final int CONTROL_SEEK_PREV 			= 0x105;
	
	public static final int CONTROL_NOTI_PLAY_PAUSE 	= 0x10C;
	public static final int CONTROL_NOTI_NEXT 			= 0x10D;
	public static final int CONTROL_NOTI_PREV 			= 0x10E;
	
	public static final int ACC_ON 						= 0x102;
	public static final int ACC_OFF 					= 0x101;
}
