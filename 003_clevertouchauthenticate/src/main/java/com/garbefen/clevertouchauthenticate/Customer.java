/*
 * Reads the device's customer-name system property and returns it to an Adobe AIR extension caller
 * as a string, re-reading it on each call.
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

    public static boolean isSaharaMachine() {
        return getCustomerName().endsWith(CUSTOMER_NAME_SAHARA);
    }

    public static String getCustomerName() {
        // An unset property yields "", so isSaharaMachine then returns false.
        return SystemProperties.get(KEY_CUSTOMER_NAME, "");
    }


    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject result = null;
        String customerName = Customer.getCustomerName();
        try {
            // If this throws because it runs on the wrong thread, result stays null and null goes
            // back to the caller.
            result = FREObject.newObject(customerName);
        } catch (FREWrongThreadException e) {
            e.printStackTrace();
        }
        return result;
    }


}
