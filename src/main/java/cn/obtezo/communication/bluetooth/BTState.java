/*
 * Integer codes for the Bluetooth link states: disconnected, connected, connecting, scanning and
 * device not found.
 */
package cn.obtezo.communication.bluetooth;

public class BTState {
	public static final int DISCONNECTED = 0;
	public static final int CONNECTED = 1;
	public static final int CONNECTING = 2;
	public static final int SCANING = 3;
	public static final int NOT_FOUND = 4;
}
