/*
 * Builds JSON bodies for profiles, statements and tokens and sends them through WebAsyncTask.
 * Profile and statement requests pass through Dorberen.saveRequest, whose return value is what
 * gets sent, and after each success send pulls the next queued request until none is left. Token
 * requests skip that path and go straight out. Statements follow a fixed shape: actor, verb id,
 * statement id, object, optional actions, and a context whose extensions carry group code, device
 * id, session id and, when set, assignment id.
 */
package com.dorberen.platform.sdk;

import com.google.gson.Gson;
import com.dorberen.platform.sdk.util.SDKUtil;
import com.dorberen.platform.sdk.util.ZZWebRequest;
import com.dorberen.platform.sdk.util.DorberenCallback;
import com.dorberen.platform.sdk.util.DorberenResponse;

import java.util.HashMap;

public class DorberenAPI {

	/**
	 * Statement without an action. The verb is passed on unchanged, and an empty verb falls back
	 * to the start verb.
	 */
	public static void sendMessage(Dorberen dorberen, ZZActivity activity,
			String verb, final DorberenCallback callback) {
		sendMessage(dorberen, activity, verb, null, callback);
	}

	public static void sendMessage(Dorberen dorberen, ZZAction action,
			final DorberenCallback callback) {
		// Sends the action on its parent activity with a null verb, which the five-argument overload
		// replaces with the start verb.
		sendMessage(dorberen, action.getActivity(), null, action, callback);
	}

	public static void sendMessage(final Dorberen dorberen, ZZWebRequest request,
			final DorberenCallback callback) {
		// Whatever saveRequest returns is sent, not the original request.
		send(dorberen, dorberen.saveRequest(request), callback);
	}

	private static void send(final Dorberen dorberen, ZZWebRequest request,
			final DorberenCallback callback) {
		new WebAsyncTask(dorberen, request.getPath(),
				request.getJson(), new DorberenCallback() {

					public void callback(Dorberen service, String result) {
						if (result != null) {
							// On success, queued requests are sent one after another by recursion,
							// each as it is taken from the queue, so the oldest goes first.
							// The caller's callback fires once, with the last result. A null
							// result stops the chain and is passed straight on.
							ZZWebRequest next = service.nextRequest();
							if (next != null)
								send(dorberen, next, callback);
							else if (callback != null)
								callback.callback(dorberen, result);
						} else if (callback != null)
							callback.callback(dorberen, result);
					}
				}).execute();
	}

	public static void saveUser(Dorberen dorberen, ZZUser user,
			final DorberenCallback callback) {
		// The profile body is {"uuid", "name"} taken from the user, posted to profiles through the
		// same queued send.
		HashMap<String, Object> tinCanMessage = new HashMap<String, Object>();
		tinCanMessage.put("uuid", user.getUuid());
		tinCanMessage.put("name", user.getName());
		sendMessage(
				dorberen,
				new ZZWebRequest("profiles",
						new Gson().toJson(tinCanMessage)), callback);
	}

	public static void sendMessage(Dorberen dorberen, final ZZActivity activity,
			String verb, ZZAction action, final DorberenCallback callback) {
		ZZUser user = activity.getUser();
		HashMap<String, Object> tinCanMessage = new HashMap<String, Object>();

		// set the actor
		tinCanMessage.put("actor", user.getActor());

		// A null or empty verb becomes START_VERB, which is how the action overload ends up
		// sending a start statement.
		if (SDKUtil.isEmpty(verb))
			verb = ZZActivity.START_VERB;
		// set the Verb
		HashMap<String, Object> verbObject = new HashMap<String, Object>();
		verbObject.put("id", verb);
		tinCanMessage.put("verb", verbObject);

		// The statement id is the activity's uuid, so start, complete and cancel statements for
		// one activity share it.
		tinCanMessage.put("id", activity.getUuid());

		// set the object
		tinCanMessage.put("object", activity.getObject());

		if (action != null) {
			// Wrapped in a one-element array so Gson writes a JSON array.
			Object[] actionList = { action.getTincanAction() };
			tinCanMessage.put("actions", actionList);
		}

		// set the context
		HashMap<String, Object> extensions = new HashMap<String, Object>();
		HashMap<String, Object> contextItems = new HashMap<String, Object>();
		extensions.put("http://www.dorberen.com/context/extension/groupCode",
				activity.getGroupCode());
		// These calls may create the device and session ids on first use, and the device id is
		// then stored.
		extensions.put("http://www.dorberen.com/context/extension/deviceId", dorberen.getDeviceId());
		extensions.put("http://www.dorberen.com/context/extension/sessionId", dorberen.getSessionId());
		if (activity.getAssignmentId() != null) {
			extensions.put("http://www.dorberen.com/context/extension/assignmentId",
					activity.getAssignmentId());
		}
		contextItems.put("extensions", extensions);
		tinCanMessage.put("context", contextItems);
		sendMessage(
				dorberen,
				new ZZWebRequest("statements",
						new Gson().toJson(tinCanMessage)), callback);

	}

	/**
	 * Token creation bypasses the queue. The caller receives the raw response text whatever its
	 * status field, and null only when no result came back. The text is parsed here first, so a
	 * malformed response throws before the callback runs.
	 */
	public static void saveToken(final Dorberen dorberen, ZZWebRequest request,
			final DorberenCallback callback) {
		new WebAsyncTask(dorberen, request.getPath(),
				request.getJson(), new DorberenCallback() {

					public void callback(Dorberen service, String result) {
						if (result != null) {
							DorberenResponse response = new Gson().fromJson(
									result, DorberenResponse.class);
							if (callback != null) {
								if (response.getStatus() == Dorberen.STATUS_OK)
									callback.callback(dorberen, result);
								else
									callback.callback(dorberen, result);
							}
						} else if (callback != null)
							callback.callback(dorberen, null);
					}
				}).execute();
	}

	/**
	 * Same handling as saveToken, but as a GET with no body to the given path.
	 */
	public static void getToken(final Dorberen dorberen, String path,
			final DorberenCallback callback) {
		new WebAsyncTask(dorberen, path, null, "GET",
				new DorberenCallback() {

					public void callback(Dorberen service, String result) {
						if (result != null) {
							DorberenResponse response = new Gson().fromJson(
									result, DorberenResponse.class);
							if (callback != null) {
								if (response.getStatus() == Dorberen.STATUS_OK)
									callback.callback(dorberen, result);
								else
									callback.callback(dorberen, result);
							}
						} else if (callback != null)
							callback.callback(dorberen, null);
					}
				}).execute();

	}
}
