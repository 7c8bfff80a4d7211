/*
 * Shows the current user's sent messages in a pull-to-refresh XListView. onCreate posts one
 * GetSendMsgList request and binds an adapter to the list that getdata returns at once. The
 * response callback fills that same list later and tells the adapter to redraw. Refresh and
 * load-more only redraw after a 2000 ms delay, then close the list's header and footer. The header
 * menu and login prompt work as in RegisterActivity, keyed on the stored user id.
 */
package com.example.activity;

import android.app.Activity;
import android.app.AlertDialog;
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

public class SendMsgActivity extends Activity implements View.OnClickListener,
		XListView.IXListViewListener {
	private ImageView back_img;// 返回
	private XListView mListView;
	/**
	 * Used only to delay the refresh and load-more handlers by 2000 ms.
	 */
	private Handler mHandler;// 用于刷新和加载
	private TextView find_text;
	private String UserId;
	private PopupWindow popupwindow;
	/**
	 * nameList, timeList and introsList are parallel: index i in each belongs to the same message,
	 * in response order.
	 */
	private List<String> nameList;
	private List<String> timeList;
	private List<String> introsList;
	private MessageDataAdapter mdataAdapter;
	/**
	 * The list returned by getdata. The adapter reads it and the request callback appends to it,
	 * so both must keep referring to this same object.
	 */
	private List<Map<String, Object>> listItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_send_message);
		mListView = (XListView) findViewById(R.id.listview_id);
		// Enables the footer so onLoadMore can be triggered.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		nameList = new ArrayList<String>();
		timeList = new ArrayList<String>();
		introsList = new ArrayList<String>();
		initView();
		mHandler = new Handler();
		// Returns before the server answers, so listItems starts empty. The callback later fills
		// it and relies on mdataAdapter, which is assigned on the next line.
		listItems = getdata();
		mdataAdapter = new MessageDataAdapter(this, listItems);
		mListView.setAdapter(mdataAdapter);
		initView();// 初始化控件
		UserId = getSharedPreferences("SP", MODE_PRIVATE).getString("userid",
				null);
	}

	private List<Map<String, Object>> getdata() {
		final List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		String userId = getSharedPreferences("SP", MODE_PRIVATE).getString(
				"userid", null);
		Toast.makeText(SendMsgActivity.this, "读取数据如下："+userId, Toast.LENGTH_LONG).show();
		params.put("userid",userId);
		// Asks for start "1" and count "20"; no later request changes these values.
		params.put("start","1");
		params.put("count","20");
		fh.post(Configs.Url + "/UserManageService.asmx/GetSendMsgList",
				params, new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						JSONArray array;
						try {
							// The response is an array of objects. Each carries a SendMsgList
							// array or, without one, an Error string that is shown as a toast.
							array = new JSONArray(t.toString());
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								
								JSONArray jsonArray = obj
										.optJSONArray("SendMsgList");
								if (jsonArray == null) {
									Toast.makeText(
											SendMsgActivity.this,
											obj.getString("Error"), Toast.LENGTH_SHORT)
											.show();
								} else {
									for (int ii = 0; ii < jsonArray.length(); ii++) {
										JSONObject obj2 = jsonArray
												.getJSONObject(ii);
										// Each message appends one entry to each of the three
										// lists. A missing key throws JSONException, which ends
										// parsing and keeps what was already added.
										nameList.add(obj2.getString("UserNickName"));		
										introsList.add(obj2.getString("Intros"));
										timeList.add(obj2.getString("AddTime"));	
									}
									
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs even after a parse error, over whatever was collected, building one
						// map per message keyed name, intros and time.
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
						Toast.makeText(SendMsgActivity.this, strMsg, Toast.LENGTH_SHORT).show();
					}
				});
		return listItem;
	}

	@Override
	public void onRefresh() {// 刷新
		// After 2000 ms the adapter is rebuilt over the same listItems. No request is sent, so
		// only data already loaded appears.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mdataAdapter = new MessageDataAdapter(SendMsgActivity.this,
						listItems);
				mListView.setAdapter(mdataAdapter);
				mdataAdapter.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {// 加载
		// Same delay; it only redraws the current data.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mdataAdapter.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}

	/**
	 * Ends both indicators so either gesture can run again, and labels the refresh time.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
	
	private void initView() {
		back_img = (ImageView) findViewById(R.id.person_back);
		find_text = (TextView) findViewById(R.id.person_find);
		find_text.setOnClickListener(this);
		back_img.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_find:
			// Toggles the menu: it hides a showing one, otherwise rebuilds it and shows it 15 px
			// below the button.
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();// 隐藏pop
				break;
			} else {
				initmPopupWindowViewHead();
				popupwindow.showAsDropDown(v, 0, 15);// 显示pop在指定位置
			}
			break;
		case R.id.person_back:
			onBackPressed();
			break;
		// Menu entries hide the menu, then open their screen if a user id is known and otherwise
		// prompt for login.
		case R.id.shop_text:
			popupwindow.dismiss();
			if (UserId == null) {// 判断是否登陆
				LoginYesOrNo();
			} else {
				startActivity(new Intent(SendMsgActivity.this,
						AllDistrictActivity.class));
			}
			break;
		case R.id.dif_text:
			popupwindow.dismiss();
			if (UserId == null) {// 判断是否登陆
				LoginYesOrNo();
			} else {
				startActivity(new Intent(SendMsgActivity.this,
						AllClassifyActivity.class));
			}
			break;
		case R.id.findf_text:
			popupwindow.dismiss();
			if (UserId == null) {// 判断是否登陆
				LoginYesOrNo();
			} else {
				startActivity(new Intent(SendMsgActivity.this,
						DeseFriendActivity.class));
			}
			break;
		default:
			break;
		}
	}
	
	
	
	public void LoginYesOrNo() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("User_id", UserId);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				SendMsgActivity.this);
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
						// Request code 111 is the value onActivityResult checks.
						startActivityForResult(new Intent(
								SendMsgActivity.this, LoginActivity.class), 111);
					}
				});
		builder.create().show();
	}
	
	
	public void initmPopupWindowViewHead() {
		// Re-reads the id so a login stored since onCreate is picked up.
		UserId = getSharedPreferences("SP", MODE_PRIVATE).getString("userid",
				null);
		View customView = getLayoutInflater().inflate(R.layout.find_list, null,
				false);
		// 创建PopupWindow实例
		popupwindow = new PopupWindow(customView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// 设置动画效果
		popupwindow.setAnimationStyle(R.style.AnimationFade);
		// Touching the menu content dismisses it and clears the reference, so the next header
		// press builds a fresh one.
		customView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
				return false;
			}
		});
		TextView shop_text = (TextView) customView.findViewById(R.id.shop_text);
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
		// Only request 111 with data updates UserId, from the "return" extra.
		if (requestCode == 111 && data != null) {
			UserId = data.getStringExtra("return");
		}
	}
	
}
