/*
 * Static helpers for the upgrade and font code: widening signed bytes, shorts and ints to unsigned
 * values, parsing digit bytes into a version number, and comparing array prefixes.
 */
package cn.obtezo.model.mcuupgrade;

public class MCUUpgradeCommonFunction {
	public static int getUnsignedByte (byte data){
		return data & 0xFF;
	}
	public static int getUnsignedShort (short data){
		return data & 0xFFFF;
	}
	public static long getUnsignedInt (int data){
		return data & 0xFFFFFFFFl;
	}
    /**
     * Reads up to 8 ASCII digits and stops at a zero byte: '1','2','3',0 gives 123. The array
     * needs 8 entries unless a zero comes first.
     */
    public static int transVersionToInt(byte[] version) {
        if(version == null || version.length == 0){
            return 0;
        }
		int versionValue = 0;
		for (int i=0;i<8;i++) {
			if (version[i]==0) break;
			versionValue = versionValue*10 + (version[i] - '0');
		}
        return versionValue;
    }
	/**
	 * Compares only the first length bytes. The same array, including two nulls, counts as equal.
	 */
	public static boolean equalArraySelectLength(byte[] bytes1, byte[] bytes2, int length){
		if (bytes1 == bytes2) return true;
		if (bytes1 == null || bytes2 == null) return false;
		for (int i=0;i<length;i++){
			if (bytes1[i]!=bytes2[i]) return false;
		}
		return true;
	}
}
