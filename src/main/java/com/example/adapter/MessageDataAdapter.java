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
 * 留言、收到的和发出的消息列表（name、intros、time）。
 */
public class MessageDataAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<Map<String, Object>> listItems;

	public MessageDataAdapter(Context context, List<Map<String, Object>> data) {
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
			convertView = listContainer.inflate(R.layout.message_listview, null);
		}
		Map<String, Object> item = listItems.get(position);
		((TextView) convertView.findViewById(R.id.messagelist_text1)).setText((String) item.get("name"));
		((TextView) convertView.findViewById(R.id.messagelist_view)).setText((String) item.get("intros"));
		((TextView) convertView.findViewById(R.id.messagelist_text2)).setText((String) item.get("time"));
		return convertView;
	}
}
