// Stand-in for the Adobe AIR runtime's API (com.adobe.fre), which no registry serves: only the members that the parts call.
package com.adobe.fre;

/** Thrown when the runtime is called from a thread other than its own. */
public class FREWrongThreadException extends Exception {
}
