/*
 * Stand-in for the game's native library: implements HoyoSdk's native methods under Robolectric
 * (named in robolectric.properties), printing each call as "game <- ..." and keeping it for tests.
 */
package org.cocos2dx.lib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(HoyoSdk.class)
public class ShadowHoyoSdk {

	public static final List<String> calls = new CopyOnWriteArrayList<String>();

	private static void back(String call) {
		System.out.println("game <- " + call);
		calls.add(call);
	}

	@Implementation
	protected static void toCallBackInitInfo() {
		back("init");
	}

	@Implementation
	protected static void toCallBackLoginInfo(String username, String pwd, int type) {
		back("login " + username + " " + pwd + " " + type);
	}

	@Implementation
	protected static void callBackInfo(String info) {
		back(info);
	}
}
