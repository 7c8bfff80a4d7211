/*
 * SimpleAdapter that binds each row's "name" to a text view and its "mianimg" to an image view.
 * Images are loaded in the background through ImageFetcher instead of SimpleAdapter's own image
 * binding.
 */
package com.example.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.example.laixuan.R;
import com.example.util.image.ImageFetcher;
import com.example.util.image.ImageWorker;

import java.util.List;
import java.util.Map;

/**
 * 我的收藏画板列表（name、封面图片URL mianimg，经ImageFetcher后台加载）。
 */
public class CollectionDataAdapter extends SimpleAdapter {

	public CollectionDataAdapter(Context context, List<Map<String, Object>> data) {
		super(context, data, R.layout.collection_listview, new String[] { "name", "mianimg" },
				new int[] { R.id.collection_name, R.id.collection_i });
		// One worker per adapter, fetching images scaled to roughly 50 px.
		final ImageWorker imageWorker = new ImageFetcher(context, 50);
		setViewBinder(new ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				// Returning true tells SimpleAdapter the image view is handled; returning false
				// lets it set the name text itself.
				if (view instanceof ImageView) {
					imageWorker.loadImage(data, (ImageView) view);
					return true;
				}
				return false;
			}
		});
	}
}
