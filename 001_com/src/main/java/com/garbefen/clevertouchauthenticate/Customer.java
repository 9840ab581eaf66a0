/*
 * Native extension function that reads the device's customer-name and product-device system
 * properties and returns them joined as one string. isSaharaMachine checks whether the customer
 * name ends with "sahara".
 */
package com.garbefen.clevertouchauthenticate;

import android.os.SystemProperties;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class Customer implements FREFunction
{
    private static final String CUSTOMER_NAME_SAHARA = "sahara";

    private static final String KEY_CUSTOMER_NAME = "ro.cvte.customer.name";

    private static final String KEY_PRODUCT_DEVICE = "ro.product.device";

    public static boolean isSaharaMachine() {
        return getCustomerName().endsWith(CUSTOMER_NAME_SAHARA);
    }

    public static String getCustomerName() {
        // A missing property reads as an empty string, so these getters do not return null.
        return SystemProperties.get(KEY_CUSTOMER_NAME, "");
    }
    public static String getProductDevice() {
        return SystemProperties.get(KEY_PRODUCT_DEVICE, "");
    }

    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
    	FREObject cn = null;
    	String cname = getCustomerName();
    	String device = getProductDevice();
    	// No separator is added: name "x" and device "y" yield "cn: xy".
    	cname = cname+device;
    	try
    	{
			cn = FREObject.newObject("cn: "+cname);
		}
    	catch (FREWrongThreadException e)
    	{
			e.printStackTrace();
		}
         // Null when the object could not be created on this thread.
         return cn;
    }
    
}
