package com.brinorix.yellowfin.ui;

public final class UtilString {

	/**
	 * Checks for a <code>null</code> or Empty String
	 * 
	 * @param str to check
	 * @return TRUE if Null or Empty
	 */
	public static boolean isNullOrEmpty(String str) {
		if (null == str) {
			return true;
		}

		if (str.trim().length() == 0) {
			return true;
		}
		return false;
	}
}
