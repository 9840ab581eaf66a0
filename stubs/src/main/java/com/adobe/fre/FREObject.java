// Stand-in for the Adobe AIR runtime's API (com.adobe.fre), which no registry serves: only the members that the parts call.
package com.adobe.fre;

/** A value handed between the extension and the runtime; here it holds a string. */
public class FREObject {
    private final String value;

    private FREObject(String value) {
        this.value = value;
    }

    public static FREObject newObject(String value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    /** The runtime's side reads the value back. */
    public String getAsString() {
        return value;
    }
}
