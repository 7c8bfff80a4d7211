/*
 * Caches bytes on external storage under laixuan/cache, one file per URL. compare tests whether
 * that file exists, saveImage writes it, and readImage reads it back whole.
 */
package com.my;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 以URL为键的图片磁盘缓存。
 */
public class Files {

	private static File file(String url) {
		File dir = new File(Environment.getExternalStorageDirectory(), "laixuan/cache");
		// Runs on every call; its result is not checked.
		dir.mkdirs();
		// Named by the hex of the URL's hashCode, so URLs with equal hashes share a file: "Aa" and
		// "BB" both map to "840".
		return new File(dir, Integer.toHexString(url.hashCode()));
	}

	public static boolean compare(String url) {
		return file(url).exists();
	}

	public static void saveImage(String url, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(file(url));
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	public static byte[] readImage(String url) throws IOException {
		File f = file(url);
		byte[] data = new byte[(int) f.length()];
		FileInputStream in = new FileInputStream(f);
		try {
			int off = 0;
			// A single read may return fewer bytes, so this loops until the file length is filled
			// or EOF.
			for (int n; off < data.length && (n = in.read(data, off, data.length - off)) != -1;) {
				off += n;
			}
		} finally {
			in.close();
		}
		return data;
	}
}
