/*
 * Stand-in for the Welrivan sign-in SDK (not rebuilt): sdkLogin answers at once
 * with the user that setUser picked, by default a signed-in stand-in player.
 */
package com.welrivan.sdk.sdk;

import android.app.Activity;

import com.welrivan.sdk.sdk.bean.WelrivanUser;

public class WelrivanApp {

	private static final WelrivanApp instance = new WelrivanApp();

	private WelrivanUser user = new WelrivanUser(1, "10001", "player");

	public static WelrivanApp getInstance() {
		return instance;
	}

	public void setUser(WelrivanUser user) {
		this.user = user;
	}

	public void sdkLogin(Activity activity, WelrivanAppListener listener) {
		listener.onUserResponse(user);
	}
}
