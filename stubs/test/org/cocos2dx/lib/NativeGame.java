/*
 * The start, playing the native game: mvn -q test -Dtest=NativeGame -Dmessages=FILE hands each line
 * of FILE, one JSON message, to HoyoSdk.handleMessage, until nothing comes back for a second.
 */
package org.cocos2dx.lib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.welrivan.game.WelrivanGame;
import com.welrivan.util.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class NativeGame {

	@Test
	public void play() throws Exception {
		ShadowLog.stream = System.out;
		HttpServer server = GameServer.start(8080, new File("."));
		WelrivanGame game = Robolectric.buildActivity(WelrivanGame.class).create().start().resume().get();
		game.toInitSdk("");
		for (String line : Files.readAllLines(Paths.get(System.getProperty("messages")))) {
			System.out.println("game -> " + line);
			HoyoSdk.handleMessage(line);
			int seen = -1;
			for (long quiet = 0; System.currentTimeMillis() < quiet || seen != ShadowHoyoSdk.calls.size(); Thread.sleep(20)) {
				if (seen != ShadowHoyoSdk.calls.size())
					quiet = System.currentTimeMillis() + 1000;
				seen = ShadowHoyoSdk.calls.size();
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		server.stop(0);
	}
}
