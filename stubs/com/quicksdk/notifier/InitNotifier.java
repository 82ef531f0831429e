// A plain stand-in for the QuickSDK channel SDK's init callback.
package com.quicksdk.notifier;

public interface InitNotifier
{
	void onSuccess();

	void onFailed(String code, String msg);
}
