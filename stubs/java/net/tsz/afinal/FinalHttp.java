// Stand-in for afinal's FinalHttp (the afinal library can't be had): a form-encoded UTF-8 POST
// sent off the main thread, its reply body or error handed back on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {
	private final Handler handler = new Handler(Looper.getMainLooper());

	@SuppressWarnings("unchecked")
	public <T> void post(final String url, final AjaxParams params, final AjaxCallBack<T> callBack) {
		new Thread(new Runnable() {
			public void run() {
				try {
					final String body = post(url, params == null ? "" : params.toString());
					handler.post(new Runnable() {
						public void run() {
							callBack.onSuccess((T) body);
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						public void run() {
							callBack.onFailure(e, String.valueOf(e.getMessage()));
						}
					});
				}
			}
		}).start();
	}

	private static String post(String url, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			if (code >= 400) {
				throw new java.io.IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) != -1;) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
