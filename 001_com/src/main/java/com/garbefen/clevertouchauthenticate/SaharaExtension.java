/*
 * Extension entry point: every createContext call returns a new SaharaExtensionContext whatever
 * the context type, and initialize and dispose do nothing.
 */
package com.garbefen.clevertouchauthenticate;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class SaharaExtension implements FREExtension
{
	
	@Override
	public void initialize()
	{
		
	}

	@Override
	public FREContext createContext(String contextType)
	{
		return new SaharaExtensionContext();
	}

	@Override
	public void dispose()
	{
		
	}

}
