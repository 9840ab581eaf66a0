package com.dorberen.platform.sdk.util;

/**
 * Utility functions
 */
public class SDKUtil {

	public static boolean isEmpty(String val){
		// null and "" both count as empty.
		return val==null || val.equals("");
	}
	
	public static boolean isMaxLength(String val, int length){
		// True for null or any length strictly below the limit.
		return val==null || val.length()<length;
	}
	
}
