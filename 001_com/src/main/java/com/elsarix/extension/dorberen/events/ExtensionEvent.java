/*
 * Holds the event code string for an extension error.
 */
package com.elsarix.extension.dorberen.events;

public class ExtensionEvent
{
	public static String ERROR = "extension:error";

}
