/*
 * Native extension function that returns the device serial number, read from the ro.serialno
 * system property, as a string prefixed with "sn: ".
 */
package com.garbefen.clevertouchauthenticate;

import android.os.SystemProperties;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class Serial implements FREFunction {
    private static final String SERIAL_NUMBER = "ro.serialno";
    public static String getSerialNumber() {
        return SystemProperties.get(SERIAL_NUMBER, "");
    }

    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
    	FREObject sn = null;
    	String serial = getSerialNumber();
    	try
    	{
			sn = FREObject.newObject("sn: "+serial);
		}
    	catch (FREWrongThreadException e)
    	{
			e.printStackTrace();
		}
         // An unset property gives "sn: "; a wrong-thread failure gives null.
         return sn;
    }
}
