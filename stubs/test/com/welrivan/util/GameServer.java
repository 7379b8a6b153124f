/*
 * Stand-in for the game's server: /login answers {"username": username, "pwd": userid} from the
 * request's parameters; any other path serves that file from the folder, 404 where there is none.
 */
package com.welrivan.util;

import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class GameServer {

	public static HttpServer start(int port, final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {

			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				File file = new File(folder, path);
				byte[] body = null;
				if (path.equals("/login")) {
					Uri uri = Uri.parse(exchange.getRequestURI().toString());
					body = ("{\"username\":" + JSONObject.quote(uri.getQueryParameter("username"))
							+ ",\"pwd\":" + JSONObject.quote(uri.getQueryParameter("userid")) + "}").getBytes("UTF-8");
				} else if (file.isFile()) {
					body = Files.readAllBytes(file.toPath());
				}
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				if (body != null)
					exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		return server;
	}
}
