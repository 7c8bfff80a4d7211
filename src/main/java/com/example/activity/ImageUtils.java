/*
 * Blocking download helpers: getHttpBytes reads a whole HTTP response into memory, and
 * getHttpBitmap decodes it, returning null on I/O failure. Android forbids network calls on the
 * main thread, so callers run these in the background.
 */
package com.example.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.example.widget.Configs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 下载网络图片（阻塞调用）。
 */
public class ImageUtils {

	public static Bitmap getHttpBitmap(String url) {
		try {
			byte[] data = getHttpBytes(url);
			// decodeByteArray returns null for bytes that are not an image, so callers get null
			// for that case too.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** url也可以是文件名，经Configs.DownLoadImageUrl下载。 */
	public static byte[] getHttpBytes(String url) throws IOException {
		// Any value not starting with "http" is treated as a file name, URL-encoded and sent as
		// the filename query parameter.
		if (!url.startsWith("http")) {
			url = Configs.DownLoadImageUrl + "?filename=" + URLEncoder.encode(url, "UTF-8");
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			// Runs even when reading throws, so the connection is always released.
			conn.disconnect();
		}
	}
}
