/*
 * Reads the device's customer-name system property and hands it to Java callers or, as an AIR
 * native-extension function, to ActionScript as a "cn: "-prefixed string.
 */
package com.garbefen.clevertouchauthenticate;

import android.os.SystemProperties;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class Customer implements FREFunction {
	private static final String KEY_CUSTOMER_NAME = "ro.cvte.customer.name";
	private static final String CUSTOMER_NAME_SAHARA = "sahara";
	
	public static boolean isSaharaMachine(){
		// Matches by suffix, so an unset property reads as empty and gives false.
		return getCustomerName().endsWith(CUSTOMER_NAME_SAHARA);
	}
	

	public static String getCustomerName(){
		return SystemProperties.get(KEY_CUSTOMER_NAME, "");
	}
	@Override
	public FREObject call(FREContext freContext, FREObject[] freObjects) {
		FREObject result = null;
		String customerName = getCustomerName();
		try {
			result = FREObject.newObject("cn: " + customerName);
		} catch (FREWrongThreadException e) {

			// The failure is only printed, so the caller receives null.
			e.printStackTrace();
		}
		return result;
	}
}
