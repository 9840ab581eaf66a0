/*
 * Hands the AIR runtime its two functions by name, Customer and Serial, in a new map on each
 * getFunctions call; the context keeps no state.
 */
package com.garbefen.clevertouchauthenticate;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class SaharaExtensionContext extends FREContext
{
	@Override
	public Map<String, FREFunction> getFunctions()
	{
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("getCustomerName", new Customer());
		functions.put("getSerialNumber", new Serial());
		return functions;
	}

	/**
	 * The context holds nothing, so there is nothing to free.
	 */
	@Override
	public void dispose()
	{

	}
}
