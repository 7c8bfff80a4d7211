/*
 * Lists the category names the server returns for area "113" and narrows them as the user types.
 * onCreate wires the views, starts the request, then styles the search box. The callback adds
 * names to typenameList and rebinds the list. Each keystroke builds a new list of names containing
 * the typed text and binds that instead, and the back image finishes the screen.
 */
package com.example.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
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

public class AllClassifyActivity extends Activity implements
		View.OnClickListener, SearchView.OnQueryTextListener {
	private SearchView searchView;
	private ArrayAdapter<String> adapter;
	private ListView listView;
	/**
	 * Holds every loaded name; the search filter reads it and never changes it.
	 */
	private ArrayList<String> typenameList;
	private ImageView back;// 返回按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allclassify);
		typenameList = new ArrayList<String>();
		initview();
		getTypeData();
		setSerachView();
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setSerachView() {
		searchView.setIconified(false);
		searchView.setFocusable(false);
		searchView.onActionViewExpanded();
		searchView.clearFocus();
		if (searchView != null) { // 去掉搜索框的白色背景
			// Reads SearchView's private mSearchPlate view by reflection to clear its background;
			// if the field is missing, the error is printed and the default look stays.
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

	public void getTypeData() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("areaid", "113");
		fh.post(Configs.Url + "/NewAndHotService.asmx/GetTypeList",
				params, new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						try {
							// Each array element holds either a "TypeList" of objects with "Name"
							// or an "Error" text that is toasted.
							JSONArray array = new JSONArray(t.toString());
							for (int i = 0; i < array.length(); i++) {
								JSONObject deseObj = array.getJSONObject(i);
								JSONArray jsonArray = deseObj
										.optJSONArray("TypeList");
								if (jsonArray != null) {
									for (int ii = 0; ii < jsonArray.length(); ii++) {
										JSONObject obj2 = jsonArray
												.getJSONObject(ii);
										typenameList.add(obj2.getString("Name"));
									}
									// Runs after each object with a list, rebinding to the growing
									// typenameList.
									setListAdapter(typenameList);
								} else {
									Toast.makeText(AllClassifyActivity.this,
											deseObj.getString("Error"), Toast.LENGTH_SHORT)
											.show();
								}
							}
						} catch (JSONException e) {
							// A parse error keeps the names added so far.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						Toast.makeText(AllClassifyActivity.this, strMsg, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	@SuppressLint("NewApi")
	private void initview() {
		listView = (ListView) findViewById(R.id.classify_list);
		searchView = (SearchView) findViewById(R.id.searchview_findfriend);
		searchView.setOnQueryTextListener(this);
		back = (ImageView) findViewById(R.id.applyback);
		back.setOnClickListener(this);
	}

	private void setListAdapter(ArrayList<String> list) {
		// Each call creates a new adapter over the given list.
		adapter = new ArrayAdapter<String>(this, R.layout.allclassify_item,
				R.id.classification_text, list);
		listView.setAdapter(adapter);
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Hides the keyboard focus; returning false keeps the default submit handling.
		searchView.clearFocus();
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		List<String> a = new ArrayList<String>();
		List<String> list2 = new ArrayList<String>();
		List<String> list = typenameList;
		for (int ii = 0; ii < list.size(); ii++) {
			// Plain substring match, case-sensitive; empty text matches every name, restoring the
			// full list.
			if (list.get(ii).contains(newText))
				list2.add(list.get(ii));
		}
		setListAdapter((ArrayList<String>) list2);
		return true;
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
