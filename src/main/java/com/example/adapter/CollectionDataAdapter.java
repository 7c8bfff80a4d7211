package com.example.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.laixuan.R;

import java.util.List;
import java.util.Map;

/**
 * 我的收藏画板列表（name、封面Bitmap mianimg）。
 */
public class CollectionDataAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<Map<String, Object>> listItems;

	public CollectionDataAdapter(Context context, List<Map<String, Object>> data) {
		listContainer = LayoutInflater.from(context);
		listItems = data;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.collection_listview, null);
		}
		Map<String, Object> item = listItems.get(position);
		((TextView) convertView.findViewById(R.id.collection_name)).setText((String) item.get("name"));
		((ImageView) convertView.findViewById(R.id.collection_i)).setImageBitmap((Bitmap) item.get("mianimg"));
		return convertView;
	}
}
