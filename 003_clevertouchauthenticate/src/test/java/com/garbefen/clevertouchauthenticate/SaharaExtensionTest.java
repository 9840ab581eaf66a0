/*
 * Checks the extension the way the AIR runtime uses it: call() makes a context from
 * SaharaExtension, looks a function up by name, calls it and reads back its string answer. Here
 * the customer name answer is ro.cvte.customer.name with no prefix. The serial answer still puts
 * "sn: " before ro.serialno.
 */
package com.garbefen.clevertouchauthenticate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemProperties;

import com.adobe.fre.FREContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaharaExtensionTest {

    /** Calls a function by name, the way the AIR runtime does. */
    private static String call(String function) {
        FREContext context = new SaharaExtension().createContext(null);
        return context.getFunctions().get(function).call(context, null).getAsString();
    }

    @Test
    public void answersTheBareCustomerName() {
        SystemProperties.set("ro.cvte.customer.name", "acme-sahara");
        SystemProperties.set("ro.product.device", "board");
        SystemProperties.set("ro.serialno", "SN1");
        // ro.product.device is set but left out, and no prefix is added to the name.
        assertEquals("acme-sahara", call("getCustomerName"));
        assertEquals("sn: SN1", call("getSerialNumber"));
    }

    @Test
    public void isSaharaMachineOnlyWhenTheNameEndsInSahara() {
        assertFalse(Customer.isSaharaMachine());
        SystemProperties.set("ro.cvte.customer.name", "acme-sahara");
        assertTrue(Customer.isSaharaMachine());
    }
}
