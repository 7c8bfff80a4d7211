/*
 * Lists the comments the current user has written, and offers the same drop-down menu as the
 * attention screen. onCreate asks getdata for a list that is empty at first and filled when the
 * GetMyCommentToList reply arrives; the adapter holds that same list. Pull-to-refresh and
 * load-more on the XListView redraw the rows already held after a two-second delay, then reset the
 * list through onLoad. Login-gated menu entries use UserId, which comes from the "SP" preferences
 * and is updated by the login screen's result under request code 111.
 */
package com.example.activity;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.adapter.MyEvaluationDataAdapter;
import com.example.view.XListView;
import com.example.view.XListView.IXListViewListener;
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

public class MyEvaluationActivity extends Activity implements OnClickListener, IXListViewListener{
	/**
	 *  我的评论
	 */
	private XListView mListView;
	private PopupWindow popupwindow;
	private ImageView back_img;
	private TextView find_text;
	private MyEvaluationDataAdapter mdataAdapter;
	/**
	 * Rows for the adapter, one map per comment with content, time, pic, headpic, CommentId and
	 * ShowId keys. getdata fills this list asynchronously.
	 */
	private List<Map<String,Object>> listItems;
	/**
	 * The six lists below are parallel: index i in each belongs to the same comment.
	 */
	private List<String> timeList;
	private List<String> contentList;
	private List<String> headpic;
	private List<String> shortpic;
	private List<String> CommentId;
	private List<String> ShowId;
	private String UserId;
	private Handler mHandler;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_my_evaluation);
		mListView = (XListView) findViewById(R.id.listview_myevaluation);
		// Enables the pull-up footer so onLoadMore can fire. This activity is the listener for
		// both gestures.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		// Created on the main thread, so the delayed runnables in onRefresh and onLoadMore run
		// there and can touch the views.
		mHandler = new Handler();
		timeList=new ArrayList<String>();
		contentList =new ArrayList<String>();
		headpic =new ArrayList<String>();
		shortpic =new ArrayList<String>();
		ShowId =new ArrayList<String>();
		CommentId =new ArrayList<String>();
		initView();
		// Empty at this point; rows are added when the request completes.
		listItems = getdata();
		mdataAdapter = new MyEvaluationDataAdapter(this, listItems);
		mListView.setAdapter(mdataAdapter);
		UserId = getSharedPreferences("SP", MODE_PRIVATE).getString("userid", null);
	}

	private List<Map<String,Object>> getdata(){
		
		final List<Map<String,Object>>listItem = new ArrayList<Map<String,Object>>();
				
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		SharedPreferences  sp = getSharedPreferences("SP", MODE_PRIVATE);
		String userId =sp.getString("userid", null);
		Toast.makeText(this, "读取数据如下："+userId, Toast.LENGTH_LONG).show();
		params.put("userid", userId);
		// Only page "1" is requested, here and anywhere in this class.
		params.put("page", "1");
		fh.post(Configs.Url + "/UserManageService.asmx/GetMyCommentToList",params, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					try {
						// The reply is read as a JSON array of objects. Each has either a
						// "MyCommentList" array of entries (Intros, CommentTime, HeadPic_Short,
						// ShowPic, CommentId, ShowId) or an "Error" string shown as a toast.
						JSONArray array =new JSONArray(t.toString());
						for(int i=0;i<array.length();i++){
							JSONObject obj = array.getJSONObject(i);
							JSONArray array2= obj.optJSONArray("MyCommentList");
							if(array2 == null){
								Toast.makeText(MyEvaluationActivity.this, obj.getString("Error"), Toast.LENGTH_SHORT).show();
							}else{
							for(int ii=0;ii<array2.length();ii++){
								JSONObject obj2 =array2.getJSONObject(ii);
								contentList.add(obj2.getString("Intros"));
								timeList.add(obj2.getString("CommentTime"));
								headpic.add(obj2.getString("HeadPic_Short"));
								shortpic.add(obj2.getString("ShowPic"));
								CommentId.add(obj2.getString("CommentId"));
								ShowId.add(obj2.getString("ShowId"));
							}}
						}
						} catch (JSONException e) {
							// Parsing stops at the first malformed entry. Entries read before it
							// are still turned into rows by the loop below.
							e.printStackTrace();
						}	    
					// Each index becomes one map; for example, i = 0 takes element 0 of all six
					// lists. The adapter is notified as rows are added.
					for(int i=0;i<contentList.size();i++){
							Map<String,Object>map = new HashMap<String, Object>();
							map.put("content", contentList.get(i).toString());
							map.put("time", timeList.get(i).toString());
							map.put("pic", shortpic.get(i).toString());
							map.put("headpic", headpic.get(i).toString());
							map.put("CommentId", CommentId.get(i).toString());
							map.put("ShowId", ShowId.get(i).toString());
							listItem.add(map);
							mdataAdapter.notifyDataSetChanged();
						}	
				}
				@Override
				public void onFailure(Throwable t, String strMsg) {		
					super.onFailure(t, strMsg);
					// Shows the library's failure message; no rows are added.
					Toast.makeText(MyEvaluationActivity.this, strMsg, Toast.LENGTH_SHORT).show();
				}
			});
			return listItem;
		}
		@Override
		public void onRefresh() {
			// 刷新操作
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 重新设置适配器以刷新界面
					mdataAdapter = new MyEvaluationDataAdapter(
							MyEvaluationActivity.this, listItems);
					mListView.setAdapter(mdataAdapter);
					mdataAdapter.notifyDataSetChanged();
					onLoad();
				}
			}, 2000);
		}

		@Override
		public void onLoadMore() {
			// Also waits 2000 ms, then redraws the current rows before closing the footer.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mdataAdapter.notifyDataSetChanged();
					onLoad();
				}
			}, 2000);
		}
		private void onLoad() {
			// Ends both the refresh and load-more states, whichever gesture started, and labels
			// the refresh time.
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
					// The find text toggles the menu. A showing popup is closed; otherwise a new
					// one is built and shown 15 pixels below the anchor.
					if (popupwindow != null && popupwindow.isShowing()) {
						popupwindow.dismiss();
					} else {	
					initmPopupWindowViewHead();
					popupwindow.showAsDropDown(v, 0, 15);
					}
					break;
				case R.id.person_back:
					onBackPressed();
					break;
				case R.id.shop_text:
					// Each menu choice closes the popup first. Without a user id it asks for a
					// login instead of opening its target screen.
					popupwindow.dismiss();
					if (UserId == null) {
						LoginYesOrNo();
					} else {
						startActivity(new Intent(MyEvaluationActivity.this,AllDistrictActivity.class));
					}
					break;
				case R.id.dif_text:
					popupwindow.dismiss();
					if (UserId == null) {
						LoginYesOrNo();
					} else {
						startActivity(new Intent(MyEvaluationActivity.this,AllClassifyActivity.class));
					}
					break;
				case R.id.findf_text:
					popupwindow.dismiss();
					if (UserId == null) {
						LoginYesOrNo();
					} else {
						startActivity(new Intent(MyEvaluationActivity.this,DeseFriendActivity.class));
					}
					break;
				default:
					break;
			}
		}	

		public void initmPopupWindowViewHead() {
			 // Reloaded before each menu opens, so a login stored since onCreate is seen.
			 UserId = getSharedPreferences("SP",MODE_PRIVATE).getString("userid", null);
			LayoutInflater mLayoutInflater = getLayoutInflater();
			View customView = mLayoutInflater.inflate(R.layout.find_list, null,	false);
			popupwindow = new PopupWindow(customView,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);	
			popupwindow.setAnimationStyle(R.style.AnimationFade);
			customView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Any touch on the popup's root dismisses it and clears the field, so the next
					// tap on the find text builds a fresh one. Returning false leaves the event
					// unconsumed.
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
			TextView findf_text = (TextView) customView.findViewById(R.id.findf_text);
			// All five entries route to this activity's onClick. near_text and life_text have no
			// case there and fall to default.
			shop_text.setOnClickListener(this);
			dif_text.setOnClickListener(this);
			near_text.setOnClickListener(this);
			life_text.setOnClickListener(this);
			findf_text.setOnClickListener(this);
		}	
		/**
		 * Asks the user to log in. Confirming opens LoginActivity for a result under request code
		 * 111.
		 */
		public void LoginYesOrNo() {
			FinalHttp fh = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("User_id",UserId);		
			Builder builder = new Builder(this);
			builder.setMessage("请先登录!");
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivityForResult(new Intent(MyEvaluationActivity.this,LoginActivity.class), 111); 
						}
					});
			builder.create().show();
		}	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result for request 111 that carries data replaces UserId, taken from its "return"
		// extra; otherwise UserId is left as it was.
		if (requestCode == 111 && data != null) {
			UserId = data.getStringExtra("return");
		}
	}

}
