/*
 * Maps each row's name, intros and time keys to the three text views of message_listview, in that
 * order.
 */
package com.example.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.example.laixuan.R;

import java.util.List;
import java.util.Map;

/**
 * 留言、收到的和发出的消息列表（name、intros、time）。
 */
public class MessageDataAdapter extends SimpleAdapter {

	public MessageDataAdapter(Context context, List<Map<String, Object>> data) {
		super(context, data, R.layout.message_listview, new String[] { "name", "intros", "time" },
				new int[] { R.id.messagelist_text1, R.id.messagelist_view, R.id.messagelist_text2 });
	}
}
