package com.dorberen.platform.sdk.util;

import com.dorberen.platform.sdk.Dorberen;

/**
 * Receives the current Dorberen item with a request string.
 */
public interface DorberenCallback{
	public void callback(Dorberen currentItem, String request);
}
