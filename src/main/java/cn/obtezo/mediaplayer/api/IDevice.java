/*
 * Callbacks that report a storage device mounting or unmounting, by its path.
 */
package cn.obtezo.mediaplayer.api;

public interface IDevice {
	public void deviceMounted(String devicePath);
	public void deviceUnMounted(String devicePath);
}
