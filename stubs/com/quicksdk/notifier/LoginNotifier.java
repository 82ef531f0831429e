// A plain stand-in for the QuickSDK channel SDK's login callback.
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface LoginNotifier
{
	void onSuccess(UserInfo info);

	void onCancel();

	void onFailed(String code, String msg);
}
