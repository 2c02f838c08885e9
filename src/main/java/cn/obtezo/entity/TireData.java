/*
 * One tire's readings and ids. The constructor sets tireValue to -1.0, every other number to 0 and
 * tireText to empty.
 */
package cn.obtezo.entity;

public class TireData {
	public float tireValue;
	public int temperature;
	public int tireState;
	public String tireText;
	public int vIdValue;
	public int vIdTemp;
	public int vIdState;
	public int vIdPair;
	
	public TireData()
	{
		tireValue = (float) -1.0;
		temperature = 0;
		tireState = 0;
		tireText = "";
		vIdValue = 0;
		vIdTemp = 0;
		vIdState = 0;
		vIdPair = 0;
	}
}
