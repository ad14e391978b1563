package com.minelio.push;

import com.google.android.gcm.GCMRegistrar;
import com.minelio.mobil.MainActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Push extends CordovaPlugin {

	/**
	 * Saved by register and read by GCMIntentService.onRegistered when it reports the registration
	 * id.
	 */
	public static String sUserId;
	public static String sToken;

	private void registerGCM(String userId, String token) {
		sUserId = userId;
		sToken = token;
		GCMRegistrar.register(cordova.getActivity()
				.getApplicationContext(), MainActivity.gcmSenderID);
	}

	/**
	 * Executes the request.
	 * 
	 * @param action
	 *            The action to execute.
	 * @param data
	 *            JSONArray of arguments for the plugin.
	 * @param callbackContext
	 *            The callback context used when calling back into JavaScript.
	 * @return True if the action was valid, or false if not.
	 * @throws JSONException
	 */
	@Override
	public boolean execute(String action, JSONArray data,
			CallbackContext callbackContext) throws JSONException {
		boolean result = false;

		if (action.equals("register")) {
			// Expects [userId, token]; success only means registration was requested, not
			// completed.
			registerGCM(data.getString(0), data.getString(1));
			callbackContext.success("done");
			result = true;
		} else if (action.equals("receive")) {
			JSONObject message = new JSONObject();
			
			// Hands stored extras to JavaScript once, then clears them so the next call errors
			// with "[]".
			if( MainActivity.type != null) {
				message.put("type", MainActivity.type);
				message.put("val1", MainActivity.val1);
				message.put("val2", MainActivity.val2);
				MainActivity.type = null;
				MainActivity.val1 = null;
				MainActivity.val2 = null;
				
				callbackContext.success(message);
			} else {
				callbackContext.error("[]");
			}
			result = true;
		} 

		// Unknown actions return false.
		return result;
	}

}
