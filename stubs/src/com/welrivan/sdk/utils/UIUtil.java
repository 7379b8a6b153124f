/* Stand-in for the Welrivan SDK's UI helper (not rebuilt): one progress dialog at a time. */
package com.welrivan.sdk.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class UIUtil {

	private static ProgressDialog dialog;

	public static void showProgressDialog(Context context) {
		dismissProgressDialog();
		dialog = ProgressDialog.show(context, null, "Loading...");
	}

	public static void dismissProgressDialog() {
		if (dialog != null)
			dialog.dismiss();
		dialog = null;
	}
}
