/*
 * A map point. The constructor sets the strings to empty, the coordinates to 0.0 and
 * isCurrentPosition to false, so no field starts null.
 */
package cn.obtezo.entity;

public class ShortPOI {
	public String id;                   
	public String title;                
	public String address;              
	public double latitude;
	public double longitude;
	public boolean isCurrentPosition;
	
	public ShortPOI() {
		id = "";
		title = "";
		address = "";
		latitude = 0.0;
		longitude = 0.0;
		isCurrentPosition = false;
	}
}
