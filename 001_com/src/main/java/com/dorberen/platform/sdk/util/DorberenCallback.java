package com.dorberen.platform.sdk.util;

import com.dorberen.platform.sdk.Dorberen;

/**
 * Receives the Dorberen service with the response body, or null when the request failed.
 */
public interface DorberenCallback{
	public void callback(Dorberen dorberen, String result);
}
