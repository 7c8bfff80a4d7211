/*
 * Keeps, in a static field, the application context of whatever context init is given.
 */
package com.example.photo.util;

import android.content.Context;

/**
 * 图片选择模块取资源用的上下文。
 */
public class Res {
	private static Context context;

	public static void init(Context c) {
		context = c.getApplicationContext();
	}
}
