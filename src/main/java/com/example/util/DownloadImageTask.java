/*
 * AsyncTask that downloads one image URL on a background thread. On the main thread it hands the
 * callback the bitmap, or null on failure, together with the same URL.
 */
package com.example.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.example.activity.ImageUtils;
import com.example.interf.ImageLoadedCallback;

/**
 * 后台下载图片，完成后在主线程回调loaded(bitmap, url)。
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	private final ImageLoadedCallback callback;
	private String url;

	public DownloadImageTask(ImageLoadedCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// Only the first parameter is used; it is kept so onPostExecute can pass it back with the
		// result.
		url = params[0];
		return ImageUtils.getHttpBitmap(url);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		callback.loaded(bitmap, url);
	}
}
