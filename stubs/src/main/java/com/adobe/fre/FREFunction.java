// Stand-in for the Adobe AIR runtime's API (com.adobe.fre), which no registry serves: only the members that the parts call.
package com.adobe.fre;

/** A function that the runtime calls with its context and arguments. */
public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
