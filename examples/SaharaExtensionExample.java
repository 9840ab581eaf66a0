import android.os.SystemProperties;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;
import com.garbefen.clevertouchauthenticate.Customer;
import com.garbefen.clevertouchauthenticate.SaharaExtension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Plays the Adobe AIR runtime's part, which can't run here: the board's properties are set as the
 * device would set them, then the extension is loaded and its functions are called by name.
 */
@RunWith(RobolectricTestRunner.class)
public class SaharaExtensionExample {

    @Test
    public void run() {
        SystemProperties.set("ro.cvte.customer.name", "clevertouch-sahara");
        SystemProperties.set("ro.product.device", "-board");
        SystemProperties.set("ro.serialno", "CT0123456789");

        FREExtension extension = new SaharaExtension();
        extension.initialize();
        FREContext context = extension.createContext("");
        System.out.println(new File("").getAbsoluteFile().getName() + ":");
        for (String name : new String[] { "getCustomerName", "getSerialNumber" }) {
            FREObject answer = context.getFunctions().get(name).call(context, new FREObject[0]);
            System.out.println("  " + name + " -> " + answer.getAsString());
        }
        System.out.println("  isSaharaMachine -> " + Customer.isSaharaMachine());
        context.dispose();
        extension.dispose();
    }
}
