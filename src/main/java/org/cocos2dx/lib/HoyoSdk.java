/*
 * handleMessage can be called from any thread and runs each message on the game activity's UI
 * thread. init must come first, since game is null until then.
 */
package org.cocos2dx.lib;

import com.welrivan.game.WelrivanGame;

/**
 * JNI bridge: the native game calls handleMessage, and hears back through the native methods.
 */
public class HoyoSdk {

	private static WelrivanGame game;

	public static void init(WelrivanGame activity) {
		game = activity;
	}

	public static void handleMessage(final String message) {
		game.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				game.toHandleJNIMessage(message);
			}
		});
	}

	public static native void toCallBackInitInfo();

	public static native void toCallBackLoginInfo(String username, String pwd, int type);

	public static native void callBackInfo(String info);
}
