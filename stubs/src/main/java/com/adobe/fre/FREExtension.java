// Stand-in for the Adobe AIR runtime's API (com.adobe.fre), which no registry serves: only the members that the parts call.
package com.adobe.fre;

/** The extension's initializer, which the runtime loads by name. */
public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
