/*
 * Downloads a URL into a file with retries and percent progress, and unpacks a zip archive with
 * per-entry progress. It also holds the stream copy that the other helpers reuse. startDownLoad
 * runs on its own thread and calls DownLoaderStatus from there, not from the main thread;
 * unzipFile runs on the caller's thread.
 */
package com.welrivan.util;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DownLoaderMgr {

	public interface DownLoaderStatus {
		void progressedStatus(int curProgress);
	}

	public interface UnzipStatus {
		void progressedStatus(int fileCount, String fileName);
	}

	/**
	 * Set only when a download completes, so it is null before the first success.
	 */
	private String loadFile;

	public String getLoadFile() {
		return loadFile;
	}

	public void startDownLoad(final String url, final String savePath, final int tries, final DownLoaderStatus status) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				status.progressedStatus(0);
				// Each try starts over and rewrites the file. With tries of 0 or less, the status
				// goes straight from 0 to -1.
				for (int i = 0; i < tries; i++) {
					try {
						download(url, savePath, status);
						status.progressedStatus(100);
						return;
					} catch (IOException e) {
						LogUtil.i(DownLoaderMgr.class.getSimpleName(), "download failed " + e);
					}
				}
				status.progressedStatus(-1);
			}
		}).start();
	}

	private void download(String url, String savePath, DownLoaderStatus status) throws IOException {
		URLConnection conn = new URL(url).openConnection();
		InputStream in = conn.getInputStream();
		long size = conn.getContentLength();
		// A null savePath saves into the public Downloads folder, under the URL's last path
		// segment.
		File dir = savePath != null ? new File(savePath) : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		dir.mkdirs();
		File file = new File(dir, Uri.parse(url).getLastPathSegment());
		OutputStream out = new FileOutputStream(file);
		byte[] buf = new byte[8192];
		long done = 0;
		int percent = 0;
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
			done += n;
			// With a content length of 20000 and full 8192-byte reads, 40 and 81 are reported. The
			// final chunk reports nothing, so 100 comes only from startDownLoad. An unknown length
			// of -1 gives no percents.
			if (size > 0 && done * 100 / size > percent && done < size) {
				percent = (int) (done * 100 / size);
				status.progressedStatus(percent);
			}
		}
		out.close();
		in.close();
		loadFile = file.getPath();
	}

	public static void unzipFile(String targetPath, String sourceZip, UnzipStatus status) {
		status.progressedStatus(0, sourceZip);
		try {
			ZipFile zip = new ZipFile(sourceZip);
			int count = 0;
			for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				File file = new File(targetPath, entry.getName());
				// Directory entries only make folders and are not counted.
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				copy(zip.getInputStream(entry), new FileOutputStream(file));
				status.progressedStatus(++count, entry.getName());
			}
			zip.close();
			status.progressedStatus(100, sourceZip);
		} catch (IOException e) {
			LogUtil.i(DownLoaderMgr.class.getSimpleName(), "unzip failed " + e);
			status.progressedStatus(-1, sourceZip);
		}
	}

	/**
	 * Closes both streams when done, so callers pass streams they won't reuse.
	 */
	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		out.close();
		in.close();
	}
}
