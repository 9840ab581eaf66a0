package com.elsarix.extension.dorberen.events;

/**
 * Event code strings reporting whether Dorberen setup succeeded or failed.
 */
public class DorberenEvent
{
	public static String SETUP_SUCCESS = "dorberen:setup:success";
	public static String SETUP_FAILED = "dorberen:setup:failed";
}
