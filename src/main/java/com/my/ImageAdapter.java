/*
 * Gallery adapter that gives each URL a 120x120 centre-cropped ImageView. The bitmap comes from
 * DetailActivity's static imagesCache, keyed by URL, with the "background_non_load" entry as
 * fallback. It loads nothing itself, so new images appear only when getView runs again after the
 * cache is filled.
 */
package com.my;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.example.activity.DetailActivity;

import java.util.List;

/**
 * 详情页Gallery的适配器：每个URL一张图，取自DetailActivity.imagesCache，未加载时显示"background_non_load"。
 */
public class ImageAdapter extends BaseAdapter {
	private final List<String> urls;
	private final Context context;

	public ImageAdapter(List<String> urls, Context context) {
		this.urls = urls;
		this.context = context;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are reused, so the layout params, scale type and bitmap are set again on
		// every call.
		ImageView imageView = convertView == null ? new ImageView(context) : (ImageView) convertView;
		imageView.setLayoutParams(new Gallery.LayoutParams(120, 120));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Bitmap bitmap = DetailActivity.imagesCache.get(urls.get(position));
		imageView.setImageBitmap(bitmap != null ? bitmap : DetailActivity.imagesCache.get("background_non_load"));
		return imageView;
	}
}
