/*
 * Keeps one shared DorberenService together with the Context it was built from, and replaces it
 * whenever a different Context is passed. getInstance builds or reuses it. initWithToken also
 * reads a token from the launching Intent and fetches it to set the current user and class code.
 * Both static fields are shared by every caller.
 */
package com.dorberen.platform.sdk;

import android.content.Context;
import android.content.Intent;

/**
 * Holds the single shared DorberenService handed out to callers.
 */
public class DorberenFactory {

	private static Context  myContext;
	private static DorberenService instance;

	public static DorberenService getInstance(Context context, String applicationId, ZZCallback callback) {
		// Invalid arguments are reported to the callback and execution then continues. The
		// Dorberen constructor separately throws for an empty appId.
		if (applicationId == null || "".equals(applicationId) || context == null || applicationId.equals("YOUR API KEY")) {
			callback.processResponse(Dorberen.STATUS_ERROR,
					"Must provide both a suitable android context and a non-empty application_id");
		}
		
		// Reuse is decided by Context.equals. A reused instance does not call the callback, while
		// a new one calls it with STATUS_OK from its constructor.
		if (instance == null || myContext == null || !myContext.equals(context)) {
			instance = new Dorberen(context, applicationId, callback);
			myContext = context;
		}
		
		return instance;
	}
	
	public static DorberenService initWithToken(Context context, String applicationId,
			Intent data, final ZZCallback callback) {
		if (applicationId == null || "".equals(applicationId) || context == null || applicationId.equals("YOUR API KEY")) {
			callback.processResponse(Dorberen.STATUS_ERROR,
					"Must provide both a suitable android context and a non-empty application_id");
		}

		if (instance == null || myContext == null || !myContext.equals(context)) {
			// Before being replaced, the old instance sends a START event.
			if (instance != null)
				instance.start(null);
			instance = new Dorberen(context, applicationId, callback);
			myContext = context;
			instance.setTokenId(DorberenFactory.getTokenFromIntent(data));
			// The fetch is asynchronous, so the instance is returned before the user is known. The
			// callback fires twice: first with a null message from the constructor, then with the
			// user or an error.
			instance.getToken(new ZZCallback() {
				public void processResponse(int status, Object message) {
			    	if(status==Dorberen.STATUS_OK) {
			    		ZZToken token = (ZZToken)message;
			    		if(token !=null) {
							final ZZUser user = instance.getUser(token.getUuid());
							user.setName(token.getName());
							DorberenFactory.instance.setClassCode((String)token.getAttributes().get("groupCode"));
							callback.processResponse(Dorberen.STATUS_OK, user);
			    		} else
			    			callback.processResponse(Dorberen.STATUS_ERROR, "Error");
			    	} else
			    		callback.processResponse(status, message);
				}
			});
		}		
		
		return instance;
	}

	public static DorberenService getInstance() {
		return instance;
	}
	
	private static String getTokenFromIntent(Intent data) {
		// Takes the text after the first "token=" in the Intent's data URI, up to any second
		// occurrence. A URI without it throws ArrayIndexOutOfBoundsException.
		return data.getData().toString().split("token=")[1];
	}
}
