/*
 * Lists the messages the signed-in user has received in a pull-to-refresh XListView, and offers a
 * corner popup menu that opens other screens or asks for login. getdata returns an empty list at
 * once and fills it in the request callback. The adapter wraps that same list object, so
 * notifyDataSetChanged makes the rows appear. Refresh and load-more only redraw that list after a
 * 2-second delay and send no request. Each popup entry checks UserId and either opens a screen or
 * shows a login prompt, and the login result updates UserId.
 */
package com.example.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.adapter.MessageDataAdapter;
import com.example.view.XListView;
import com.example.laixuan.R;
import com.example.widget.Configs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceivedMsgActivity extends Activity implements View.OnClickListener,
		XListView.IXListViewListener {

	private ImageView back_img;
	private TextView find_text;

	/**
	 * The list object shared with the adapter; each row is a map with keys "name", "intros" and
	 * "time".
	 */
	private List<Map<String, Object>> listItems;
	/**
	 * Parallel lists: index i in all three describes the same message, and the callback appends to
	 * them together.
	 */
	private List<String> nameList, introsList, timeList;

	private MessageDataAdapter mdataAdapter;

	private Handler mHandler;
	private XListView mListView;

	private PopupWindow popupwindow;
	private String UserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_received_message);

		mListView = (XListView) findViewById(R.id.listview_id);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);

		nameList = new ArrayList<String>();
		timeList = new ArrayList<String>();
		introsList = new ArrayList<String>();

		initView();

		mHandler = new Handler();
		// getdata is called before mdataAdapter is assigned; the callback that notifies the
		// adapter runs only when the reply arrives.
		listItems = getdata();
		mdataAdapter = new MessageDataAdapter(ReceivedMsgActivity.this,
				listItems);
		mListView.setAdapter(mdataAdapter);

		UserId = getSharedPreferences("SP", Context.MODE_PRIVATE).getString(
				"userid", null);
	}

	private List<Map<String, Object>> getdata() {

		List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();

		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		String userId = getSharedPreferences("SP", Context.MODE_PRIVATE)
				.getString("userid", null);

		params.put("userid", userId);

		// "start" 1 and "count" 20 are fixed, and nothing sends another request, so this one batch
		// is all the screen ever shows.
		params.put("start", "1");
		params.put("count", "20");

		fh.post(Configs.Url + "/UserManageService.asmx/GetReceivedMsg",
				params, new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {

						try {

							JSONArray json = new JSONArray(t.toString());

							for (int i = 0; i < json.length(); i++) {

								JSONObject ob = json.getJSONObject(i);
								// A reply element holding a "ReceivedMsg" array contributes
								// messages; one without it shows its "Error" text. A missing
								// "Error" key throws and stops parsing the remaining elements.
								JSONArray obs = ob.optJSONArray("ReceivedMsg");
								if (obs == null) {
									Toast.makeText(ReceivedMsgActivity.this,
											ob.getString("Error"), Toast.LENGTH_SHORT).show();

								} else {

									for (int ii = 0; ii < obs.length(); ii++) {

										JSONObject obb = obs.getJSONObject(ii);

										nameList.add(obb
												.getString("UserNickName"));
										introsList
												.add(obb.getString("Intros"));
										timeList.add(obb.getString("AddTime"));

									}

								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						// This loop runs even after a parse error and builds rows from whatever
						// reached the lists; for example, three parsed messages give three maps.
						// The adapter is notified once per added row.
						for (int i = 0; i < timeList.size(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("name", nameList.get(i).toString());
							map.put("intros", introsList.get(i).toString());
							map.put("time", timeList.get(i).toString());
							listItem.add(map);

							mdataAdapter.notifyDataSetChanged();

						}

					}

					@Override
					public void onFailure(Throwable t, String strMsg) {

						super.onFailure(t, strMsg);
						Toast.makeText(ReceivedMsgActivity.this, strMsg, Toast.LENGTH_SHORT)
								.show();
					}
				});

		return listItem;
	}

	public void onRefresh() {

		// After 2000 ms, a new adapter over the same listItems is attached and the header is
		// reset; no data is fetched again.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				mdataAdapter = new MessageDataAdapter(
						ReceivedMsgActivity.this, listItems);
				mListView.setAdapter(mdataAdapter);
				mdataAdapter.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);

	}

	public void onLoadMore() {

		// Load-more only redraws the existing rows after 2000 ms; nothing is appended.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				mdataAdapter.notifyDataSetChanged();

				onLoad();
			}
		}, 2000);

	}

	/**
	 * Both pull indicators are stopped whichever one started, and the refresh time label is set to
	 * "刚刚".
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	private void initView() {
		back_img = (ImageView) findViewById(R.id.person_back);
		find_text = (TextView) findViewById(R.id.person_find);// 角落，按钮-共用

		find_text.setOnClickListener(this);
		back_img.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_find:
			// A tap on the corner button dismisses an open popup; otherwise a new popup is built
			// and shown 15 px below the button.
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
				return;
			} else {
				initmPopupWindowViewHead();
				popupwindow.showAsDropDown(v, 0, 15);
			}
			break;

		case R.id.person_back:
			onBackPressed();
			break;

		// These entries need a logged-in user: a null UserId shows the login prompt instead.
		// near_text and life_text have no case here, so their taps do nothing.
		case R.id.shop_text:
			popupwindow.dismiss();
			if (UserId == null) {
				LoginYesOrNo();
			} else {
				Intent i = new Intent(ReceivedMsgActivity.this,
						AllDistrictActivity.class);
				startActivity(i);
			}
			break;
		case R.id.dif_text:
			popupwindow.dismiss();
			if (UserId == null) {
				LoginYesOrNo();
			} else {
				startActivity(new Intent(ReceivedMsgActivity.this,
						AllClassifyActivity.class));
			}
			break;

		case R.id.findf_text:
			popupwindow.dismiss();
			if (UserId == null) {
				LoginYesOrNo();
			} else {
				startActivity(new Intent(ReceivedMsgActivity.this,
						DeseFriendActivity.class));
			}
			break;
		}

	}

	/**
	 * The confirm button opens LoginActivity with request code 111, which onActivityResult
	 * handles.
	 */
	public void LoginYesOrNo() {

		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("User_id", UserId);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("请先登录!");
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(ReceivedMsgActivity.this,
								LoginActivity.class);
						startActivityForResult(i, 111);
					}
				});
		builder.create().show();
	}

	public void initmPopupWindowViewHead() {

		// UserId is re-read each time the menu opens, so a login saved since onCreate is seen.
		UserId = getSharedPreferences("SP", Context.MODE_PRIVATE).getString(
				"userid", null);

		View customView = getLayoutInflater().inflate(R.layout.find_list, null,
				false);
		popupwindow = new PopupWindow(customView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupwindow.setAnimationStyle(R.style.AnimationFade);

		// A touch on the popup content dismisses it and clears the field, so the next corner tap
		// builds a new one.
		customView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (null != popupwindow && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
				return false;
			}
		});

		TextView shop_text = (TextView) customView
				.findViewById(R.id.shop_text);
		TextView dif_text = (TextView) customView.findViewById(R.id.dif_text);
		TextView near_text = (TextView) customView.findViewById(R.id.near_text);
		TextView life_text = (TextView) customView.findViewById(R.id.life_text);
		TextView findf_text = (TextView) customView
				.findViewById(R.id.findf_text);

		shop_text.setOnClickListener(this);
		dif_text.setOnClickListener(this);
		near_text.setOnClickListener(this);
		life_text.setOnClickListener(this);
		findf_text.setOnClickListener(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		// For request 111, the "return" extra becomes the new UserId; with no result Intent the
		// old value is kept.
		case 111:
			if (data != null) {
				UserId = data.getStringExtra("return");
			}
			break;

		}
	}
}
