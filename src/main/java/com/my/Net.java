/*
 * Downloads raw bytes through ImageUtils.getHttpBytes; the context argument is not used.
 */
package com.my;

import android.content.Context;

import com.example.activity.ImageUtils;

import java.io.IOException;

/**
 * 下载网络资源。
 */
public class Net {

	public byte[] downloadResource(Context context, String url) throws IOException {
		return ImageUtils.getHttpBytes(url);
	}
}
