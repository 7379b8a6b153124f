/*
 * Sends the login request to the game server on a new thread and hands the response text to the
 * listener through a main-looper Handler. loginUrl is public and is read when each request starts,
 * so pointing it elsewhere affects only later requests.
 */
package com.welrivan.util;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.net.URLEncoder;

public class GameHttpUtil {

	/** The game's login address. */
	public static String loginUrl = "http://127.0.0.1:8080/login";

	private static final GameHttpUtil instance = new GameHttpUtil();

	public static GameHttpUtil getInstance() {
		return instance;
	}

	public void requestWelrivanLogin(final GameHttpListener listener, final String userid, final String username, final String session) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {

			@Override
			public void run() {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try {
					DownLoaderMgr.copy(new URL(loginUrl + "?userid=" + URLEncoder.encode(userid, "UTF-8")
							+ "&username=" + URLEncoder.encode(username, "UTF-8")
							+ "&session=" + URLEncoder.encode(session, "UTF-8")).openStream(), out);
				} catch (Exception e) {
					LogUtil.i(GameHttpUtil.class.getSimpleName(), "login request failed " + e);
					// Drops any partial body, so a failure always reaches the listener as an empty
					// string.
					out.reset();
				}
				final String info = out.toString();
				handler.post(new Runnable() {

					@Override
					public void run() {
						listener.httpBackInfo(info);
					}
				});
			}
		}).start();
	}
}
