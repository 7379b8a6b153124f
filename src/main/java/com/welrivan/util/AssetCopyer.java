/*
 * Copies every asset file into the app's external files folder, keeping its paths, on a new thread
 * while a progress dialog shows. listFiles first collects all file paths, so the total is known
 * before copying starts. Each file is then copied and reported through a main-looper Handler: for
 * three files the caller hears (0, 0), (1, 3), (2, 3), (3, 3), then (100, 100).
 */
package com.welrivan.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import com.welrivan.sdk.utils.UIUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AssetCopyer {

	public interface CopyStatus {
		/** (0, 0) at the start, (n, total) after the n-th file, (100, 100) when done, (0, -1) when it failed */
		void progressedStatus(int curProgress, int maxProgress);
	}

	public static void startCopy(final Context context, final CopyStatus status) {
		UIUtil.showProgressDialog(context);
		final Handler handler = new Handler(Looper.getMainLooper());
		// This first report runs at once on the caller's thread; all later ones are posted.
		status.progressedStatus(0, 0);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					AssetManager assets = context.getAssets();
					List<String> files = new ArrayList<String>();
					listFiles(assets, "", files);
					File target = context.getExternalFilesDir(null);
					for (int i = 0; i < files.size(); i++) {
						File file = new File(target, files.get(i));
						// Parent folders are made for nested assets such as images/a.png.
						file.getParentFile().mkdirs();
						DownLoaderMgr.copy(assets.open(files.get(i)), new FileOutputStream(file));
						post(handler, status, i + 1, files.size());
					}
					post(handler, status, 100, 100);
				} catch (IOException e) {
					LogUtil.i(AssetCopyer.class.getSimpleName(), "copy failed " + e);
					// Any failure ends the copy, and the files already written stay.
					post(handler, status, 0, -1);
				}
			}
		}).start();
	}

	private static void listFiles(AssetManager assets, String path, List<String> files) throws IOException {
		String[] names = assets.list(path);
		// An asset path that lists no children is taken as a file.
		if (names.length == 0)
			files.add(path);
		for (String name : names)
			listFiles(assets, path.isEmpty() ? name : path + "/" + name, files);
	}

	private static void post(Handler handler, final CopyStatus status, final int curProgress, final int maxProgress) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				status.progressedStatus(curProgress, maxProgress);
			}
		});
	}
}
