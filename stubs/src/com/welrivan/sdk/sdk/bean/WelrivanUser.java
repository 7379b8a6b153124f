/* Stand-in for the Welrivan sign-in SDK's user (not rebuilt): response code 1 is signed in. */
package com.welrivan.sdk.sdk.bean;

public class WelrivanUser {

	private final int responseCode;
	private final String userId;
	private final String userName;

	public WelrivanUser(int responseCode, String userId, String userName) {
		this.responseCode = responseCode;
		this.userId = userId;
		this.userName = userName;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}
}
