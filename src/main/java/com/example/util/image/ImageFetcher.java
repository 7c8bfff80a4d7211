/*
 * ImageWorker that downloads image bytes through ImageUtils and decodes them at a power-of-two
 * reduced size. The result keeps both sides at or above mImageSize where possible.
 */
package com.example.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.example.activity.ImageUtils;

/**
 * 从网络取图片并缩放到约size像素。data是URL或文件名。
 */
public class ImageFetcher extends ImageWorker {
	private final int mImageSize;

	public ImageFetcher(Context context, int imageSize) {
		super(context);
		mImageSize = imageSize;
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		try {
			byte[] bytes = ImageUtils.getHttpBytes(data.toString());
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass reads only the dimensions into options and allocates no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			options.inSampleSize = 1;
			// The sample size doubles while halving again still keeps both sides at least
			// mImageSize: 800x600 with size 50 stops at 8, decoding about 100x75.
			while (options.outWidth / (options.inSampleSize * 2) >= mImageSize
					&& options.outHeight / (options.inSampleSize * 2) >= mImageSize) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
