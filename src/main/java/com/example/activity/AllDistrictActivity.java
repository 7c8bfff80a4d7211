/*
 * Lists the zone names the server returns for area "113" and filters them by the search text.
 * onCreate wires the views, styles the search box and then starts the request. The callback
 * gathers every "ZoneList" name into districtnamelist and binds the list once at the end. Each
 * keystroke binds a new list of the names containing the text, and the back image finishes the
 * screen.
 */
package com.example.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.example.laixuan.R;
import com.example.widget.Configs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllDistrictActivity extends Activity implements
		SearchView.OnQueryTextListener, View.OnClickListener {
	private SearchView searchView;
	private ListView listview;
	/**
	 * Every loaded zone name; searches read it but never change it.
	 */
	private ArrayList<String> districtnamelist;
	private ImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_district);
		districtnamelist = new ArrayList<String>();
		initview();
		setSerachView();
		getDistricData();
	}

	@SuppressLint("NewApi")
	private void setSerachView() {
		searchView.setIconified(false);
		searchView.setFocusable(false);
		searchView.onActionViewExpanded();
		searchView.clearFocus();
		if (searchView != null) { // 去掉搜索框的白色背景
			// Clears the background of SearchView's private mSearchPlate view through reflection;
			// a missing field only prints the error.
			try { // --拿到字节码
				Class<?> argClass = searchView.getClass();
				// --指定某个私有属性,mSearchPlate是搜索框父布局的名字
				Field ownField = argClass
						.getDeclaredField("mSearchPlate");
				// --暴力反射,只有暴力反射才能拿到私有属性
				ownField.setAccessible(true);
				View mView = (View) ownField.get(searchView);
				// --设置背景
				mView.setBackgroundColor(Color.TRANSPARENT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initview() {
		searchView = (SearchView) findViewById(R.id.searchview_finddistrict);
		searchView.setOnQueryTextListener(this);
		back = (ImageView) findViewById(R.id.applyback);
		back.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.district_list);
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Typing before the response arrives filters an empty list and shows nothing.
		List<String> a = new ArrayList<String>();
		List<String> list2 = new ArrayList<String>();
		List<String> list = districtnamelist;
		for (int ii = 0; ii < list.size(); ii++) {
			// Substring and case-sensitive; empty text keeps every name.
			if (list.get(ii).contains(newText))
				list2.add(list.get(ii));
		}
		setListAdapter((ArrayList<String>) list2);
		return true;
	}

	public void getDistricData() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("areaid", "113");
		fh.post(Configs.Url + "/NewAndHotService.asmx/GetZoneList",
				params, new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						try {
							// Each element holds a "ZoneList" of objects with "Name", or an
							// "Error" message that is toasted.
							JSONArray array = new JSONArray(t.toString());
							for (int i = 0; i < array.length(); i++) {
								JSONObject deseObj = array.getJSONObject(i);
								JSONArray jsonArray = deseObj
										.optJSONArray("ZoneList");
								if (jsonArray != null) {
									for (int ii = 0; ii < jsonArray.length(); ii++) {
										JSONObject obj2 = jsonArray
												.getJSONObject(ii);
										districtnamelist.add(obj2
												.getString("Name"));
									}
								} else {
									Toast.makeText(AllDistrictActivity.this,
											deseObj.getString("Error"), Toast.LENGTH_SHORT)
											.show();
								}
							}
							// The list is bound once after all elements are read, and only when
							// some name arrived, so an all-error reply leaves the view empty.
							if (districtnamelist.size() > 0) {
								setListAdapter(districtnamelist);
							}
						} catch (JSONException e) {
							// A parse error stops reading and skips the binding above.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						Toast.makeText(AllDistrictActivity.this, strMsg, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * Builds a new adapter per call, so each search result replaces the previous list.
	 */
	protected void setListAdapter(ArrayList<String> list) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.allclassify_item, R.id.classification_text, list);
		listview.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.applyback:
			finish();
			break;
		}
	}

}
