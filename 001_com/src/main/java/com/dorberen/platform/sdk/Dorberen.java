package com.dorberen.platform.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.dorberen.platform.sdk.util.SDKUtil;
import com.dorberen.platform.sdk.util.ZZJsonService;
import com.dorberen.platform.sdk.util.ZZWebRequest;
import com.dorberen.platform.sdk.util.DorberenCallback;
import com.dorberen.platform.sdk.util.DorberenResponse;

import java.util.HashMap;
import java.util.UUID;

/**
 * Client for the Dorberen platform. It holds per-instance user, device, session, token and class code
 * state, and sends statements and events through WebAsyncTask.
 */
public class Dorberen implements DorberenService {

	private static final String DORBEREN_PREFERENCE_FILE = "DORBEREN_PREFERENCES";
	/**
	 * Keys inside the shared preference file: USER_ID is written by getUser and read by
	 * getCurrentUser, and DEVICE_ID is written once by getDeviceId.
	 */
	private static final String USER_ID = "USER_ID";
	private static final String DEVICE_ID = "DEVICE_ID";

	private Context context;
	private String userId = null;
	private String deviceId = null;
	private String classCode;
	private String appId;
	private String tokenId;
	private String sessionId = null;

	/**
	 * Last token parsed by getToken, and written only there.
	 */
	private ZZToken token;

	/**
	 * Codes handed to ZZCallback here, and also the value a parsed DorberenResponse status is
	 * compared with to tell success from failure.
	 */
	public static final int STATUS_OK = 200;
	public static final int STATUS_ERROR = 400;

	/**
	 * DorberenAPI uses saveRequest to hand requests to this service and nextRequest to drain its
	 * queue.
	 */
	private ZZJsonService service;

	private Dorberen() {
	}

	/**
	 * Package-private, so code outside the package goes through DorberenFactory. An empty appId or
	 * the placeholder value throws NullPointerException before any field is set. A non-null
	 * callback is called synchronously with STATUS_OK and a null message before the constructor
	 * returns, so at that point DorberenFactory still holds the previous instance, or null.
	 */
	Dorberen(Context context, String appId, ZZCallback callback) {
		if (SDKUtil.isEmpty(appId) || "YOUR_APP_ID".equals(appId))
			throw new NullPointerException(
					"APP_ID is not set in DorberenFactory.getInstance method");
		this.context = context;
		this.appId = appId;
		this.service = new ZZJsonService(context);
		if (callback != null)
			callback.processResponse(STATUS_OK, null);
	}

	/**
	 * Get the preference value from phone preference storage based on preference
	 * key name.
	 * 
	 * @param preferenceKey
	 *            - Key name
	 * @return - key value
	 */
	private String getPreferenceValue(String preferenceKey) {
		// All SDK keys share this one preference file.
		SharedPreferences preferences = context.getSharedPreferences(
				DORBEREN_PREFERENCE_FILE, Context.MODE_PRIVATE);
		// Returns null when the key has never been stored, which getDeviceId and getCurrentUser
		// treat as absent.
		return preferences.getString(preferenceKey, null);
	}

	/**
	 * Store the value into phone preference storage based on preferenceKey.
	 * 
	 * @param preferenceKey
	 *            - Key name
	 * @param preferenceValue
	 *            - Key value
	 */
	private void setPreferenceValue(String preferenceKey, String preferenceValue) {
		SharedPreferences preference = context.getSharedPreferences(
				DORBEREN_PREFERENCE_FILE, Context.MODE_PRIVATE);
		// commit() writes to storage synchronously on the calling thread before returning.
		preference.edit().putString(preferenceKey, preferenceValue).commit();
	}

	/**
	 * The session id lives only in memory. It is created lazily, kept until getUser switches to a
	 * different user, and never persisted, so a new Dorberen instance starts a new session.
	 */
	String getSessionId() {
		if (sessionId == null)
			sessionId = generateUUID();
		return sessionId;
	}

	/**
	 * Resolves the id in three steps: the cached field, then the stored preference, then a fresh
	 * UUID that is stored at once. The id therefore stays the same across instances and app
	 * restarts until the preferences are cleared.
	 */
	String getDeviceId() {
		if (this.deviceId == null)
			this.deviceId = getPreferenceValue(DEVICE_ID);
		if (this.deviceId == null) {
			this.deviceId = generateUUID();
			setPreferenceValue(DEVICE_ID, this.deviceId);
		}
		return this.deviceId;
	}

	/**
	 * Generate a GUID
	 * 
	 * @return Return a GUID as a string
	 */
	public String generateUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Get the application's api key
	 * 
	 * @return api key (appId)
	 */
	public String getAppId() {
		return appId;
	}

	/**
	 * Get the ZZUser object
	 * 
	 * @param userId
	 *            An user Id
	 * @return ZZUser which is created
	 */
	public ZZUser getUser(String userId) {
		ZZUser user = new ZZUser(this, userId);
		// this.userId starts null, so the first call always resets the session, and a repeat call
		// with the same id keeps it. A null userId throws NullPointerException here.
		if(!userId.equals(this.userId))
			sessionId = null;
		this.userId = userId;
		// Stored so getCurrentUser can rebuild the user after a restart. The stored value is
		// overwritten on every call.
		setPreferenceValue(USER_ID, this.userId);
		return user;
	}

	public ZZUser getCurrentUser() {
		// Reads only the stored id: it neither sets this.userId nor touches the session id.
		String userId = getPreferenceValue(USER_ID);
		if(userId != null)
			return new ZZUser(this, userId);
		else
			return null;
	}

	void saveUser(ZZUser user, final ZZCallback callback) {
		DorberenAPI.saveUser(this, user, new DorberenCallback() {
			public void callback(Dorberen dorberen, String result) {
				// Only a null result counts as failure. The response body is not parsed, so its
				// status field does not change the outcome.
				if (callback != null)
					if (result != null)
						callback.processResponse(Dorberen.STATUS_OK, null);
					else
						callback.processResponse(Dorberen.STATUS_ERROR, "Error");

			}
		});
	}

	/**
	 * Create a new ZZActivity associated with a Dorberen object.
	 * 
	 * @param name
	 *            An activity name
	 * @return a new ZZActivity
	 */
	ZZActivity createActivity(ZZUser user, String name) {
		// Each activity gets a fresh random UUID, which DorberenAPI later uses as the statement
		// id.
		ZZActivity zzActivity = new ZZActivity(this, generateUUID());
		zzActivity.setUser(user);
		zzActivity.setName(name);
		return zzActivity;
	}

	/**
	 * Start, stop and cancel differ only in the verb they send. Each statement carries the
	 * activity's user and group code plus this client's device and session ids.
	 */
	void startActivity(ZZActivity zzActivity, final ZZCallback callback) {
		DorberenAPI.sendMessage(this, zzActivity, ZZActivity.START_VERB, null,  new DorberenCallback() {
			public void callback(Dorberen dorberen, String result) {
				if (callback != null)
					if (result != null)
						callback.processResponse(Dorberen.STATUS_OK, null);
					else
						callback.processResponse(Dorberen.STATUS_ERROR, "Error");

			}
		});
		
	}

	void stopActivity(ZZActivity zzActivity, final ZZCallback callback) {
		DorberenAPI.sendMessage(this, zzActivity, ZZActivity.COMPLETE_VERB, null, new DorberenCallback() {
			public void callback(Dorberen dorberen, String result) {
				if (callback != null)
					if (result != null)
						callback.processResponse(Dorberen.STATUS_OK, null);
					else
						callback.processResponse(Dorberen.STATUS_ERROR, "Error");

			}
		});
		
	}
	
	void cancelActivity(ZZActivity zzActivity, final ZZCallback callback) {
		DorberenAPI.sendMessage(this, zzActivity, ZZActivity.CANCEL_VERB, null, new DorberenCallback() {
			public void callback(Dorberen dorberen, String result) {
				if (callback != null)
					if (result != null)
						callback.processResponse(Dorberen.STATUS_OK, null);
					else
						callback.processResponse(Dorberen.STATUS_ERROR, "Error");

			}
		});
		
	}

	/**
	 * Create a new ZZAction and associate with a ZZActivity object.
	 * 
	 * @param zzActivity
	 *            An activity associated with the action
	 * @param name
	 *            An action name
	 * @return a new ZZAction
	 */
	ZZAction createAction(ZZActivity zzActivity, String name) {
		Log.d("Zzsih creationAction", "Creating Action");
		// Like activities, actions get a random UUID. The action is not sent until saveAction.
		ZZAction zzAction = new ZZAction(this, generateUUID());
		zzAction.setActivity(zzActivity);
		zzAction.setName(name);
		return zzAction;
	}

	void saveAction(ZZAction action, final ZZCallback callback) {
		// An action is sent as a start statement on its parent activity, with the action as the
		// single entry of the statement's actions array.
		DorberenAPI.sendMessage(this, action.getActivity(),
				ZZActivity.START_VERB, action,
				new DorberenCallback() {
					public void callback(Dorberen dorberen, String result) {
						if (result != null)
							callback.processResponse(Dorberen.STATUS_OK,
									null);
						else
							callback.processResponse(Dorberen.STATUS_ERROR,
									"Error");
					}
				});
	}
	
	/**
	 * The appId here is a parameter, not the field. start, stop and logEvent pass the field.
	 */
	public ZZEvent createEvent(String action, String platform, String appId, HashMap<String, String> meta) {
		ZZEvent zzEvent = new ZZEvent(this, generateUUID());

		zzEvent.action(action);
		zzEvent.platform(platform);
		zzEvent.appId(appId);
		zzEvent.meta(meta);
		
		return zzEvent;
	}

	public void saveEvent(ZZEvent event, final ZZCallback cb) {
		// Events are posted directly and are not handed to ZZJsonService, so the DorberenAPI send
		// chain never picks them up.
		new WebAsyncTask(this, "statements/events", event.getObject(),
				new DorberenCallback() {

					public void callback(Dorberen dorberen, String result) {
						if (result != null) {
							// A non-null body is parsed as DorberenResponse: status 200 passes the
							// payload on, and any other status passes the server's message.
							DorberenResponse response = new Gson().fromJson(
									result, DorberenResponse.class);
							if (cb != null)
								if (response.getStatus() == Dorberen.STATUS_OK)
									cb.processResponse(Dorberen.STATUS_OK,
											response.getPayload());
								else
									cb.processResponse(Dorberen.STATUS_ERROR,
											response.getMessage());
						} else if (cb != null)
							cb.processResponse(Dorberen.STATUS_ERROR, "Error");
					}
				}).execute();
	}

	public ZZWebRequest saveRequest(ZZWebRequest request) {
		// The returned request, not the argument, is the one DorberenAPI sends.
		return service.save(request);
	}

	public void bufferRequest(ZZWebRequest request) {
		service.buffer(request);
	}

	public ZZWebRequest nextRequest() {
		// Passing null fetches the next queued request. A null return ends the send chain in
		// DorberenAPI.
		return service.save(null);
	}

	/**
	 * The wrapper always reports STATUS_OK, whatever saveEvent returned. Inside the anonymous
	 * class, this is the wrapper ZZCallback, not the Dorberen instance, so that wrapper is what
	 * the caller receives as the message.
	 */
	public void start(final ZZCallback callback) {
		ZZEvent event = createEvent("START",
				"ANDROID", appId, null);

		saveEvent(event, new ZZCallback() {
			public void processResponse(int status, Object message) {
				if (callback != null)
					callback.processResponse(Dorberen.STATUS_OK, this);
			}
		});
	}

	/**
	 * Same pattern as start, with the END action.
	 */
	public void stop(final ZZCallback callback) {
		ZZEvent event = createEvent("END",
				"ANDROID", appId, null);

		saveEvent(event, new ZZCallback() {
			public void processResponse(int status, Object message) {
				if (callback != null)
					callback.processResponse(Dorberen.STATUS_OK, this);
			}
		});
	}

	/**
	 * Same pattern as start, with the caller's action name and meta map.
	 */
	public void logEvent(String action, HashMap<String, String> meta, final ZZCallback callback) {
		ZZEvent event = createEvent(action, "ANDROID",
				appId, meta);

		saveEvent(event, new ZZCallback() {
			public void processResponse(int status, Object message) {
				if (callback != null)
					callback.processResponse(Dorberen.STATUS_OK, this);
			}
		});
	}

	public void reset() {
		ZZJsonService.reset();
	}

	public void dorberenLogin(final ZZCallback callback) {
		HashMap<String, Object> object = new HashMap<String, Object>();
		HashMap<String, String> options = new HashMap<String, String>();
		object.put("appId", appId);
		options.put("redirectURL", "dorberen://login");
		object.put("options", options);
		ZZWebRequest request = new ZZWebRequest(
				"profiles/tokens", new Gson().toJson(object));
		DorberenAPI.saveToken(this, request, new DorberenCallback() {
			public void callback(Dorberen dorberen, String result) {
				if (result == null) {
					if (callback != null)
						callback.processResponse(Dorberen.STATUS_ERROR, "Error");
					return;
				}
				DorberenResponse response = new Gson().fromJson(result,
						DorberenResponse.class);
				// The payload's string form becomes tokenId, which getToken puts in its path and
				// initWebView puts in the login page URL.
				tokenId = response.getPayload().toString();
				if (callback != null)
					callback.processResponse(Dorberen.STATUS_OK, tokenId);
			}
		});
	}

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public void getToken(final ZZCallback callback) {
		// Needs tokenId from dorberenLogin or setTokenId.
		DorberenAPI.getToken(this, "profiles/tokens/" + this.tokenId,
				new DorberenCallback() {
					public void callback(Dorberen dorberen, String result) {
						if (result == null) {
							if (callback != null)
								callback.processResponse(Dorberen.STATUS_ERROR, "Error");
							return;
						}
						DorberenResponse response = new Gson().fromJson(result,
								DorberenResponse.class);
						// The payload, already deserialised as a generic object, is turned back
						// into JSON and parsed again to get a typed ZZToken.
						token = new Gson().fromJson(
								new Gson().toJson(response.getPayload()),
								ZZToken.class);
						if (callback != null)
							callback.processResponse(Dorberen.STATUS_OK,
									token);
					}
				});
	}

	public WebView initWebView(Context context, final ZZCallback callback) {
		WebView webView = new WebView(context);
		webView.setInitialScale(1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);

		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean load;
				if(!url.contains("dorberen://login")) {
					// Loading manually and returning true keeps every other navigation inside this
					// WebView.
					view.loadUrl(url);
					load = true;
				} else {
					getToken(new ZZCallback() {
						public void processResponse(int status, Object message) {
							if (status != Dorberen.STATUS_OK || message == null) {
								callback.processResponse(Dorberen.STATUS_ERROR, "Error");
								return;
							}
							ZZToken token = (ZZToken)message;
							// getUser resets the session id if the token's uuid differs from the
							// current user, and stores the uuid as USER_ID.
							final ZZUser user = Dorberen.this.getUser(token.getUuid());
							user.setName(token.getName());
							// The class code comes from the token's groupCode attribute and
							// replaces any value set earlier.
							Dorberen.this.classCode = (String)token.getAttributes().get("groupCode");
							user.save(new ZZCallback() {
								public void processResponse(int status,
										Object messager) {
									callback.processResponse(Dorberen.STATUS_OK, user);
								}
							});
						}
					});
					load = false;
				}
				return load;
			}
		});
		webView.loadUrl(Configuration.getWebUrl() + "account/applogin?token="
				+ this.getTokenId() + "&student=true");
		return webView;
	}
	@Override
	public String getClassCode() {
		return classCode;
	}
	@Override
	public void setClassCode(String classCode) {
		this.classCode = classCode;
	}

	/**
	 * Checks the code locally before any network call. It must have at least two characters, the
	 * last must be a digit, and that digit must equal the sum of the other characters' code values
	 * modulo 10. Example: for "AB1", 'A' (65) + 'B' (66) = 131 and 131 % 10 = 1, so it passes and
	 * is sent, while "AB3" fails locally with "Invalid Class Code".
	 */
	public void validateClassCode(String classCode, final ZZCallback callback) {
		if(classCode !=null && classCode.length()>1)
		{
			try{
				// A non-digit last character makes parseInt throw NumberFormatException, which the
				// catch block below reports.
				int checkDigit = Integer.parseInt(classCode.substring(classCode.length()-1));
				int charSum = 0;
				for(int i=0; i < (classCode.length()-1); i++) {
			      charSum = charSum + classCode.charAt(i);
			    }
				charSum = charSum % 10;
				if(checkDigit==charSum) {
					// Only a code that passed the check is sent, as a GET with no body. The
					// server's status then decides the final outcome.
					new WebAsyncTask(this,
							"statements/groups/validate/" + classCode, null, "GET", new DorberenCallback() {
						public void callback(Dorberen dorberen, String result) {
							if (result != null) {
								DorberenResponse response = new Gson().fromJson(result,
										DorberenResponse.class);
								if (callback != null) {
									if (response.getStatus() == Dorberen.STATUS_OK)
										callback.processResponse(Dorberen.STATUS_OK,
												response.getPayload());
									else
										callback.processResponse(Dorberen.STATUS_ERROR,
												response.getMessage());
								}
							} else if (callback != null)
								callback.processResponse(Dorberen.STATUS_ERROR, "Error");
						}
					}).execute();
				} else {
					if (callback != null)
						callback.processResponse(Dorberen.STATUS_ERROR, "Invalid Class Code");
		
				}
	
			} catch(Exception e) {
				// Any exception raised inside the try block, including one from starting the
				// request, is reported as an invalid class code.
				if (callback != null)
					callback.processResponse(Dorberen.STATUS_ERROR, "Invalid Class Code");
			}
			
		}
		else {
			if (callback != null)
				callback.processResponse(Dorberen.STATUS_ERROR, "Invalid Class Code");
		}
	}
}
