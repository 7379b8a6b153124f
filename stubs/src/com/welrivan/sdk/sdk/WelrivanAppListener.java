/* Stand-in for the Welrivan sign-in SDK's listener (not rebuilt). */
package com.welrivan.sdk.sdk;

import com.welrivan.sdk.sdk.bean.WelrivanUser;

public interface WelrivanAppListener {
	void onUserResponse(WelrivanUser user);
}
