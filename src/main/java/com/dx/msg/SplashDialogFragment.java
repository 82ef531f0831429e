package com.dx.msg;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * 启动画面: full screen in one solid colour until hideSplashWindow removes it.
 */
public class SplashDialogFragment extends DialogFragment
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Only dismissDialog removes the splash; the user cannot cancel it.
		setCancelable(false);
		return new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}
	
	public void dismissDialog()
	{
		dismiss();
	}
}
