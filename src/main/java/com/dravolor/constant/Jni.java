/*
 * Loads a native library at class load and wraps one native lookup with fixed arguments.
 */
package com.dravolor.constant;

public class Jni {

	static {
		try {
			System.loadLibrary("dravolor");
		} catch (Exception e) {
		}
	} 
	
	private native static String getNumber(String mPwd,int appID);

	public static String getNumber_jni() {
		return getNumber("A", 1);
	}
}
