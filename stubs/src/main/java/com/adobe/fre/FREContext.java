// Stand-in for the Adobe AIR runtime's API (com.adobe.fre), which no registry serves: only the members that the parts call.
package com.adobe.fre;

import java.util.Map;

/** A context whose functions the runtime calls by name. */
public abstract class FREContext {
    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();
}
