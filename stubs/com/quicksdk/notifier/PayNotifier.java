// A plain stand-in for the QuickSDK channel SDK's payment callback.
package com.quicksdk.notifier;

public interface PayNotifier
{
	void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams);

	void onCancel(String cpOrderID);

	void onFailed(String cpOrderID, String msg, String extrasParams);
}
