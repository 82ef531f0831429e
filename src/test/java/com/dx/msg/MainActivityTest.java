/*
 * Robolectric tests that start MainActivity with or without both permissions granted and check
 * what the game shell does: the URL it loads into Cordova's WebView, the splash fragment tagged
 * "df", the back-key dialog, and its answers to the page's MsgPlugin calls. Helpers read the
 * activity's appView by reflection, move the main looper's clock, and read the log under the tags
 * "QuickSDK" and "CordovaActivity". The QuickSDK singleton keeps the notifiers that the activity
 * registers, so a test can fire a switch of account by calling one directly.
 */
package com.dx.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.quicksdk.QuickSDK;
import com.quicksdk.entity.UserInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * answerPermissions flags only PERMISSIONS[0] for rationale and reports one result for both
	 * entries, in this order.
	 */
	private static final String[] PERMISSIONS = { Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	/**
	 * With granted false nothing is revoked. The permissions are missing only because each
	 * Robolectric test starts from a new application. setup() runs the activity through create,
	 * start and resume.
	 */
	private MainActivity start(boolean granted) {
		if (granted) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		}
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static CordovaWebView appView(MainActivity activity) {
		// ReflectionHelpers also searches superclasses, so this finds appView wherever the
		// activity's class hierarchy declares it.
		return ReflectionHelpers.getField(activity, "appView");
	}

	private static WebView webView(MainActivity activity) {
		// The cast holds only while Cordova's engine renders into an Android WebView.
		return (WebView) appView(activity).getView();
	}

	private static String loadedUrl(MainActivity activity) {
		// Gives null when nothing has been loaded. Several tests assert that to show no page was
		// opened.
		return shadowOf(webView(activity)).getLastLoadedUrl();
	}

	private static void idle(long millis) {
		// Runs every main-looper task that falls due within millis. idle(0) runs only those
		// already due, such as work posted by a dialog button click.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static List<String> log(String tag) {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// Keeps only the message text, in the order it was logged.
			lines.add(item.msg);
		}
		return lines;
	}

	// The system answers a permission request as an activity result. After a denial it shows the
	// rationale unless the user chose never to be asked again.
	private static void answerPermissions(MainActivity activity, int result, boolean askAgain) {
		// Set before the result arrives so the activity's rationale check sees it.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[0], askAgain);
		// Taking the request's intent also removes it from the queue, so each request can be
		// answered once.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, PERMISSIONS)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] { result, result });
		// receiveResult matches the result to the request's code, and the activity then gets it as
		// a permission result.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
	}

	// The page's cordova.js opens the bridge with this prompt; the answers to its calls then come
	// back to it as evaluated JavaScript.
	private static void openBridge(MainActivity activity) {
		WebView webView = webView(activity);
		// The JsPromptResult listener ignores the answer; only the prompt's effect on Cordova's
		// bridge matters here.
		shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "file:///android_asset/www/index.html", "",
				"gap_init:3", new JsPromptResult(result -> {}));
	}

	private static String exec(MainActivity activity, String action, String args) {
		// "cb" is the callback id the page would pass; the payment test finds it again in the
		// answer. If the call evaluates no JavaScript, the result is whatever was evaluated last.
		appView(activity).getPluginManager().exec("MsgPlugin", action, "cb", args);
		return shadowOf(webView(activity)).getLastEvaluatedJavascript();
	}

	private static String role(String eventType, String roleLevel) {
		// One-element JSON array with string values only. In pageRoleInfoReachesSdk, eventType "0"
		// gives isCreate=true and "1" gives false.
		return "[{\"roleName\":\"r\",\"roleId\":\"1\",\"roleLevel\":\"" + roleLevel
				+ "\",\"serverId\":\"s1\",\"serverName\":\"S1\",\"vipLevel\":\"2\",\"balance\":\"30\",\"eventType\":\""
				+ eventType + "\",\"roleCreateTime\":\"1700000000\",\"fightValue\":\"99\"}]";
	}

	private static UserInfo user(String uid, String token) {
		UserInfo info = new UserInfo();
		info.setUID(uid);
		// The user name is derived from the uid, so "u2" gives "u2name", which the switch test
		// looks for in the URL.
		info.setUserName(uid + "name");
		info.setToken(token);
		return info;
	}

	@Test
	public void startInitialisesSignsInAndOpensGamePage() {
		MainActivity activity = start(true);
		String url = loadedUrl(activity);
		// Only the prefix and suffix are fixed, because the guest's token is a new random UUID on
		// each login.
		assertTrue(url, url.startsWith("file:///android_asset/www/index.html?dx_channel=quick_sgzn_andr&td_channelid=quick_sgzn_andr&uid=guest&username=guest&appId=YOUR_PRODUCT_KEY&token="));
		assertTrue(url, url.endsWith("&quick_channelid=0&td_checkVerison=2030"));
		assertTrue(log("QuickSDK").containsAll(List.of("onCreate", "onStart", "onResume")));
		assertNotNull(activity.getFragmentManager().findFragmentByTag("df"));
		// The splash is still there right after setup and is gone once 1000 ms have passed.
		idle(1000);
		assertNull(activity.getFragmentManager().findFragmentByTag("df"));
	}
	@Test
	public void loginWithEmptyTokenLoadsNothingAndKeepsSplash() {
		// Without permissions no guest page has been loaded, so the user set here is the only one
		// offered. An empty token then opens no page and leaves the splash.
		MainActivity activity = start(false);
		activity.setUserInfo(user("u1", ""));
		idle(1000);
		assertNull(loadedUrl(activity));
		assertNotNull(activity.getFragmentManager().findFragmentByTag("df"));
	}

	@Test
	public void startWithoutPermissionsAsksUntilGranted() {
		MainActivity activity = start(false);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// Both permissions go out in one request with code 1.
		assertEquals(1, request.requestCode);
		assertEquals(List.of(PERMISSIONS), List.of(request.requestedPermissions));
		answerPermissions(activity, PackageManager.PERMISSION_DENIED, true);
		// A denial that may be asked again brings a new request object with the same code, and
		// still no page.
		assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
		assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertNull(loadedUrl(activity));
		answerPermissions(activity, PackageManager.PERMISSION_GRANTED, true);
		assertTrue(loadedUrl(activity), loadedUrl(activity).contains("&uid=guest&"));

		MainActivity refused = start(false);
		request = shadowOf(refused).getLastRequestedPermission();
		answerPermissions(refused, PackageManager.PERMISSION_DENIED, false);
		// After a never-ask-again denial the last request is the same object, so the activity did
		// not ask again.
		assertSame(request, shadowOf(refused).getLastRequestedPermission());
		assertNull(loadedUrl(refused));
	}

	@Test
	public void switchOfAccountReloadsPageWithNewAccount() {
		MainActivity activity = start(true);
		QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(user("u2", "t2"));
		assertTrue(loadedUrl(activity), loadedUrl(activity).contains("&uid=u2&username=u2name&appId=YOUR_PRODUCT_KEY&token=t2&"));
		// The uid holds '&' and the token holds a space and '#'. Parsing still yields one uid
		// value and the exact strings, so the values reach the URL encoded.
		QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(user("u3&uid=x", "t3 #"));
		Uri page = Uri.parse(loadedUrl(activity));
		assertEquals(List.of("u3&uid=x"), page.getQueryParameters("uid"));
		assertEquals("u3&uid=xname", page.getQueryParameter("username"));
		assertEquals("t3 #", page.getQueryParameter("token"));
	}

	@Test
	public void backKeyAsksBeforeExit() {
		MainActivity activity = start(true);
		// onKeyDown returns false for the back key and shows the exit question instead of
		// finishing.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出游戏?", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The button's effect runs on the looper, so it must be idled before isFinishing is
		// checked.
		idle(0);
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// getLatestAlertDialog now returns the second dialog, opened by the second key press.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pageLogoutSignsInAgainAndReloadsPage() {
		MainActivity activity = start(true);
		String before = loadedUrl(activity);
		exec(activity, "logout", "[]");
		assertTrue(log("CordovaActivity").contains("注销成功"));
		assertNotEquals(before, loadedUrl(activity));
		// Both prefixes are cut at before's index; this works because login gives the guest again.
		// Only the token, which is random on each login, is expected to change.
		assertEquals(before.substring(0, before.indexOf("&token=")), loadedUrl(activity).substring(0, before.indexOf("&token=")));
	}

	@Test
	public void pageRoleInfoReachesSdk() {
		MainActivity activity = start(true);
		openBridge(activity);
		exec(activity, "commitRoleInfo", role("0", "10"));
		exec(activity, "commitRoleInfo", role("1", "10"));
		// An empty roleLevel is passed on as an empty gameUserLevel rather than dropped.
		// "gameUserLevel=," shows more fields follow it in the log line.
		exec(activity, "commitRoleInfo", role("1", ""));
		List<String> roles = log("QuickSDK");
		// Drops the lifecycle lines that the same tag also carries.
		roles.removeIf(line -> !line.startsWith("setGameRoleInfo"));
		assertEquals(3, roles.size());
		assertTrue(roles.get(0), roles.get(0).contains("gameUserLevel=10") && roles.get(0).endsWith("isCreate=true"));
		assertTrue(roles.get(1), roles.get(1).endsWith("isCreate=false"));
		assertTrue(roles.get(2), roles.get(2).contains("gameUserLevel=,"));
	}

	@Test
	public void pagePaymentSendsOrderInYuanAndAnswersPage() {
		MainActivity activity = start(true);
		openBridge(activity);
		String answer = exec(activity, "pay", "[{\"productId\":\"p1\",\"nPrice\":\"600\",\"productName\":\"Gold\",\"productDesc\":\"d\",\"cpOrderId\":\"o1\","
				+ "\"serverId\":\"s1\",\"serverName\":\"S1\",\"roleId\":\"1\",\"roleName\":\"r\",\"roleLevel\":\"10\",\"ext\":\"x\"}]");
		List<String> log = log("CordovaActivity");
		// nPrice 600 becomes amount 6.0, since 600 / 100 = 6.0, and count is always 1. ext comes
		// back as extrasParams.
		assertTrue(log.toString(), log.contains("OrderInfo{cpOrderID=o1, goodsID=p1, goodsName=Gold, count=1, amount=6.0, extrasParams=x}"));
		assertTrue(log.toString(), log.contains("支付失败:pay failed,cpOrderID:o1,message:unpaid"));
		// The SDK answers every order unpaid and the activity logs the failure, yet the page still
		// gets status 1 with succCode "0", and the callback is not kept.
		assertEquals("cordova.callbackFromNative('cb',true,1,[{\"succCode\":\"0\"}],false);", answer);
	}
}
