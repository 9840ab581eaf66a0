package com.dorberen.platform.sdk;

import android.content.Context;
import android.webkit.WebView;

import java.util.HashMap;

/**
 * Public surface returned by DorberenFactory and implemented by Dorberen.
 */
public interface DorberenService {

	/**
	 * Sets the token id used by getToken and by the login web view.
	 */
	void setTokenId(String tokenId);

	void getToken(ZZCallback callback);

	WebView initWebView(Context applicationContext, ZZCallback callback);

	void dorberenLogin(ZZCallback callback);

	void reset();

	/**
	 * action becomes the event action and the map is sent as event meta; the platform is always
	 * ANDROID.
	 */
	void logEvent(String action, HashMap<String, String> meta, ZZCallback callback);

	void stop(ZZCallback callback);

	void start(ZZCallback callback);

	ZZUser getUser(String userId);

	/**
	 * Get the tokenId associated with this session
	 * 
	 * @return Return an tokenId
	 */
	String getTokenId();

	/**
	 * Validate a class code and report the result to the callback
	 * 
	 * @param classCode 
	 * 		- Class code to validate
	 */
	void validateClassCode(String classCode, ZZCallback callback);
	
	/**
	 * Set the classCode for this session
	 * 
	 * @param classCode 
	 * 		- Class code for any class created in the UI
	 */
	void setClassCode(String classCode);

	/**
	 * Get the classCode associated with this session
	 * 
	 * @return Return an classCode
	 */
	String getClassCode();
}
