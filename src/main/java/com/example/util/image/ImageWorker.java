/*
 * Loads images for ImageViews on a shared pool of three threads and applies results on the main
 * thread. loadImage shows the loading image, tags the view with the request, and queues a task.
 * The task waits while work is paused, calls processBitmap, and posts a setter that applies the
 * bitmap only if the view's tag still equals the request, so recycled rows skip stale images.
 * setPauseWork and setExitTasksEarly use mPauseWorkLock to hold and release waiting tasks.
 */
package com.example.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程取图片并放入ImageView，取到之前显示加载图。子类实现processBitmap取图。
 */
public abstract class ImageWorker {
	/**
	 * Static, so every worker shares these three threads.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	protected Context mContext;
	/**
	 * 0 means no placeholder is set.
	 */
	private int mLoadingImage;
	private boolean mExitTasksEarly;
	private boolean mPauseWork;
	private final Object mPauseWorkLock = new Object();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	protected ImageWorker(Context context) {
		mContext = context;
	}

	public void loadImage(final Object data, final ImageView imageView) {
		if (mLoadingImage != 0) {
			imageView.setImageResource(mLoadingImage);
		}
		// The tag marks the latest request for this view; a later call overwrites it.
		imageView.setTag(data);
		// Null or empty data queues no task, leaving the placeholder, if any, in place.
		if (data == null || "".equals(data.toString())) {
			return;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (mPauseWorkLock) {
					while (mPauseWork && !mExitTasksEarly) {
						try {
							mPauseWorkLock.wait();
						} catch (InterruptedException e) {
							// An interrupt drops the request without posting anything.
							return;
						}
					}
				}
				final Bitmap bitmap = mExitTasksEarly ? null : processBitmap(data);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// If a row was reused for URL B before A finished, its tag is B, so A's
						// bitmap is dropped.
						if (bitmap != null && !mExitTasksEarly && data.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	public void setLoadingImage(int resId) {
		mLoadingImage = resId;
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
		// Unpausing wakes any waiting tasks so they see the exit flag and skip processBitmap.
		setPauseWork(false);
	}

	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!mPauseWork) {
				mPauseWorkLock.notifyAll();
			}
		}
	}

	protected abstract Bitmap processBitmap(Object data);
}
