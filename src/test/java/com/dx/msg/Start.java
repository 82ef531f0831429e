package com.dx.msg;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the game shell under Robolectric, which stands in for a device here, with the permissions
 * granted, and prints the app's log and the URL that the game page was opened with. Not part of the
 * test suite: run it with mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() {
		ShadowLog.stream = System.out;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");
		System.out.println("Game page opened: " + shadowOf((WebView) appView.getView()).getLastLoadedUrl());
		System.out.println("Splash shown: " + (activity.getFragmentManager().findFragmentByTag("df") != null));
	}
}
