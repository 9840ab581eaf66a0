/*
 * Reads the device serial system property and returns it to ActionScript, prefixed with "sn: ", as
 * an AIR native-extension function.
 */
package com.garbefen.clevertouchauthenticate;

import android.os.SystemProperties;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class Serial implements FREFunction {
	private static final String SERIAL_NUMBER = "ro.serialno";
	
	public static String getSerialNumber(){
		// An unset property falls back to an empty string, so call returns "sn: " alone.
		return SystemProperties.get(SERIAL_NUMBER, "");
	}
	
	@Override
	public FREObject call(FREContext freContext, FREObject[] freObjects) {
		FREObject result = null;
		String serial = getSerialNumber();
		try {
			result = FREObject.newObject("sn: " + serial);
		} catch (FREWrongThreadException e) {

			e.printStackTrace();
		}
		return result;
	}

}
