/*
 * Entry point of the AIR native extension: every context type gets a fresh SaharaExtensionContext,
 * while initialize and dispose do nothing.
 */
package com.garbefen.clevertouchauthenticate;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class SaharaExtension implements FREExtension {

	@Override
	public void initialize() {

	}

	@Override
	public FREContext createContext(String contextType) {

		return new SaharaExtensionContext();
	}

	@Override
	public void dispose() {

	}
}
