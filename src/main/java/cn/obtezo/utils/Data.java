package cn.obtezo.utils;

public class Data {

	/**
	 * False for null, empty and blank strings.
	 */
	public static boolean isValidString(String s) {
		// trim() drops spaces and control characters, so " \t" counts as blank.
		return s != null && s.trim().length() > 0;
	}
}
