/*
 * A name-value pair of strings. The constructor starts both as empty strings rather than null.
 */
package cn.obtezo.entity;

public class PID {
	public String strName;
	public String strValue;
	
	public PID() {
		strName = "";
		strValue = "";
	}
}
