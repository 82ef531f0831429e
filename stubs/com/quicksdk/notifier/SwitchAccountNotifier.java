// A plain stand-in for the QuickSDK channel SDK's switch of account callback.
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface SwitchAccountNotifier
{
	void onSuccess(UserInfo info);

	void onCancel();

	void onFailed(String code, String msg);
}
