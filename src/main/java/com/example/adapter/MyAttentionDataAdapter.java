/*
 * Shows a nickname and time per followed user, using the collection_name and collection_time ids
 * inside the myattention layout.
 */
package com.example.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.example.laixuan.R;

import java.util.List;
import java.util.Map;

/**
 * 我关注的人列表（nickname、time）。
 */
public class MyAttentionDataAdapter extends SimpleAdapter {

	public MyAttentionDataAdapter(Context context, List<Map<String, Object>> data) {
		super(context, data, R.layout.myattention, new String[] { "nickname", "time" },
				new int[] { R.id.collection_name, R.id.collection_time });
	}
}
