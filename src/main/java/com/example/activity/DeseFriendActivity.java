/*
 * Fetches a list of users, keeps their nicknames and ids in two parallel lists, and shows a
 * filtered view of them. onQueryTextChange rebuilds the visible rows from every name containing
 * the typed text. It records the matching ids in shownIds in the same order, so onItemClick can
 * map a tapped position back to a user id and open InformationActivity with it. The initial load
 * ends by calling onQueryTextChange("") so all names appear once the reply arrives.
 */
package com.example.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.example.laixuan.R;
import com.example.widget.Configs;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 找好友：列出用户，输入时按昵称筛选，点一个用户打开他的主页。
 */
public class DeseFriendActivity extends Activity implements SearchView.OnQueryTextListener,
		AdapterView.OnItemClickListener {
	/**
	 * Parallel to userIds: index i of both comes from the same reply object.
	 */
	private final List<String> names = new ArrayList<String>();
	private final List<String> userIds = new ArrayList<String>();
	/**
	 * shownIds.get(k) is the user id of row k in the adapter currently set; it is rebuilt on every
	 * filter change.
	 */
	private final List<String> shownIds = new ArrayList<String>();
	private ListView listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friend);
		listview = (ListView) findViewById(R.id.friend_list);
		listview.setOnItemClickListener(this);
		((SearchView) findViewById(R.id.searchview_findfriend)).setOnQueryTextListener(this);
		findViewById(R.id.applyback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		AjaxParams params = new AjaxParams();
		params.put("User_Id", getSharedPreferences("SP", MODE_PRIVATE).getString("userid", null));
		new FinalHttp().post(Configs.GetTalentUserListUrl, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				try {
					// Each element needs NickName and User_Id; a missing key throws, keeps the
					// rows read so far, and skips the onQueryTextChange call, so nothing is
					// displayed.
					JSONArray array = new JSONArray(t.toString());
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						names.add(obj.getString("NickName"));
						userIds.add(obj.getString("User_Id"));
					}
					// Every string contains "", so this shows the full list.
					onQueryTextChange("");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				Toast.makeText(DeseFriendActivity.this, strMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit to the SearchView default, since filtering already runs on
		// each keystroke.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		List<String> shown = new ArrayList<String>();
		shownIds.clear();
		for (int i = 0; i < names.size(); i++) {
			// Case-sensitive substring match: "an" matches "Xiaoan" but not "Anna".
			if (names.get(i).contains(newText)) {
				shown.add(names.get(i));
				shownIds.add(userIds.get(i));
			}
		}
		// A fresh adapter is built on every change instead of filtering the old one.
		listview.setAdapter(new ArrayAdapter<String>(this, R.layout.allclassify_item, R.id.classification_text, shown));
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, InformationActivity.class);
		// The position indexes shownIds, not userIds, because the rows are filtered; the list has
		// no header, so positions start at the first row.
		intent.putExtra("showids", shownIds.get(position));
		startActivity(intent);
	}
}
