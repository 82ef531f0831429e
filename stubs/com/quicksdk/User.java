// A plain stand-in for the QuickSDK channel SDK's accounts: a guest signs in with a new random
// token each time.
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

public class User
{
	private static final User instance = new User();

	public static User getInstance() {
		return instance;
	}

	public void login(Activity activity) {
		UserInfo info = new UserInfo();
		info.setUID("guest");
		info.setUserName("guest");
		info.setToken(UUID.randomUUID().toString());
		QuickSDK.getInstance().getLoginNotifier().onSuccess(info);
	}

	public void logout(Activity activity) {
		QuickSDK.getInstance().getLogoutNotifier().onSuccess();
	}

	public void setGameRoleInfo(Activity activity, GameRoleInfo info, boolean isCreate) {
		Log.d(Sdk.TAG, "setGameRoleInfo " + info + " isCreate=" + isCreate);
	}
}
