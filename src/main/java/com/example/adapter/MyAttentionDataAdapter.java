package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.laixuan.R;

import java.util.List;
import java.util.Map;

/**
 * 我关注的人列表（nickname、time）。
 */
public class MyAttentionDataAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<Map<String, Object>> listItems;

	public MyAttentionDataAdapter(Context context, List<Map<String, Object>> data) {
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
			convertView = listContainer.inflate(R.layout.myattention, null);
		}
		Map<String, Object> item = listItems.get(position);
		((TextView) convertView.findViewById(R.id.collection_name)).setText((String) item.get("nickname"));
		((TextView) convertView.findViewById(R.id.collection_time)).setText((String) item.get("time"));
		return convertView;
	}
}
