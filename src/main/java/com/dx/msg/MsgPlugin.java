/*
 * Routes the page's Cordova calls by action name to the hosting MainActivity. pay, commitRoleInfo
 * and enterGame pass the first JSON object of args along with the callback, and logout passes
 * neither.
 */
package com.dx.msg;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 游戏页面的调用: hands the game page's calls through Cordova's bridge on to MainActivity.
 */
public class MsgPlugin extends CordovaPlugin
{
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException
	{
		MainActivity activity = (MainActivity) cordova.getActivity();
		if ("pay".equals(action)) {
			activity.pay(args.getJSONObject(0), callbackContext);
		} else if ("commitRoleInfo".equals(action)) {
			activity.commitRoleInfo(args.getJSONObject(0), callbackContext);
		} else if ("enterGame".equals(action)) {
			activity.enterGame(args.getJSONObject(0), callbackContext);
		} else if ("logout".equals(action)) {
			activity.Logout();
		} else {
			// Returning false makes Cordova answer the page with an invalid-action error. A
			// JSONException from getJSONObject, thrown on empty args or a non-object, goes back to
			// Cordova instead.
			return false;
		}
		return true;
	}
}
