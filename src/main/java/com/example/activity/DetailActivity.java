/*
 * Shows the details of one posted item, chosen by the "showids" intent extra, and lets the
 * signed-in user follow or unfollow its poster. onCreate builds the lists and adapters, then
 * getdata posts one request to GetShowInfoById. Its callback fills the text views, the comment and
 * user-history lists and the gallery's picture paths, then calls YesOrNo to set the follow button.
 * Picking a gallery item starts a one-second check on a worker thread; when the pick holds, the
 * Handler field starts LoadImageTask for that picture and its neighbours. The tasks cache bitmaps
 * in imagesCache and show only the selected one in the ImageSwitcher. A popup menu opens other
 * screens once a user id is known, and otherwise asks the user to log in.
 */
package com.example.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.example.adapter.ComDataAdapter;
import com.example.adapter.HeShareDataAdapter;
import com.example.adapter.InnerListView;
import com.example.laixuan.R;
import com.example.widget.Configs;
import com.example.view.XListView;
import com.my.Files;
import com.my.ImageAdapter;
import com.my.Net;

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

/**
 * Serves as its own click listener for the back button, the popup button, the collect button and
 * the popup's items. It also takes XListView's refresh and load-more callbacks.
 */
public class DetailActivity extends Activity implements View.OnClickListener,
		XListView.IXListViewListener {

	/**
	 * Maps a picture path to its decoded bitmap. initView adds the launcher icon under
	 * "background_non_load", and each LoadImageTask adds the picture it loaded. Being static, the
	 * map is shared by every instance of this activity.
	 */
	public static HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();
	/**
	 * Created in initView over urls. getdata and the Handler's what=0 case notify it after the
	 * paths or the cache change.
	 */
	public static ImageAdapter imageAdapter;

	private ImageSwitcher is;
	private ImageView person_back;
	private ArrayList<Integer> imageRes = new ArrayList<Integer>();
	private TextView person_find;
	private PopupWindow popupwindow;
	private Button collect_btn;
	private TextView collect_num;
	private TextView love_num;
	private TextView hate_num;
	private TextView look_num;
	private TextView message_num;
	private Gallery gallery;
	/**
	 * Gallery position last reported by onItemSelected on the UI thread. The worker thread in
	 * GalleryWhetherStop reads it to see whether the pick changed during its sleep, and
	 * LoadImageTask.onPostExecute reads it to pick the visible image.
	 */
	private int num = 0;
	private String UserId;
	private ListView mListView;
	private InnerListView hListView;
	private ComDataAdapter mdataAdapter;

	private Handler mHandler;
	private HeShareDataAdapter hdataAdapter;
	private List<String> nameList;
	private List<String> timeList;
	private List<String> contentList;
	private List<String> nickNameList;
	private List<String> addTimeList;
	private List<String> addrList;
	private List<String> introsList;
	private List<Map<String, Object>> listItems;
	private List<Map<String, Object>> listItemhe;
	private String showid;
	private String posterId;// 发布者的用户id，随ShowInfo返回
	private TextView detail_text;
	private TextView money;
	private TextView detail_view1;
	private TextView detail_view2;
	private TextView detail_view3;
	private TextView detail_view4;
	private TextView detail_view5;
	private TextView detail_view6;
	private TextView d_nickname;
	private TextView d_addtime;
	/**
	 * urls holds every pic_path from ImgList, in reply order, and is the list imageAdapter
	 * displays. url is a short batch of paths that GalleryWhetherStop fills and the Handler drains
	 * and clears.
	 */
	List<String> urls = new ArrayList<String>();
	List<String> url = new ArrayList<String>();
	private List<String> userimglist;
	private List<String> otherimglist;
	private int downX = 0;// touch按下时的x坐标
	private int upX = 0;// touch松开水的X坐标
	private ScrollView sv;
	private TextView look_text;

	/**
	 * Order matters: the lists must exist before getdata queues the request and before the
	 * adapters wrap them. getdata only starts the request, and its callback writes to views that
	 * initView looks up later in this method.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);

		sv = (ScrollView) findViewById(R.id.detail_scroll);
		mListView = (ListView) findViewById(R.id.listview_id1);
		hListView = (InnerListView) findViewById(R.id.listview_id2);
		introsList = new ArrayList<String>();
		nickNameList = new ArrayList<String>();
		addrList = new ArrayList<String>();
		addTimeList = new ArrayList<String>();
		// Sent as Show_id in getdata; null if the launching intent lacks the extra.
		showid = getIntent().getStringExtra("showids");
		nameList = new ArrayList<String>();
		timeList = new ArrayList<String>();
		contentList = new ArrayList<String>();
		userimglist = new ArrayList<String>();
		otherimglist = new ArrayList<String>();
		listItems = new ArrayList<Map<String, Object>>();
		listItemhe = new ArrayList<Map<String, Object>>();
		getdata();
		mdataAdapter = new ComDataAdapter(this, listItems);
		mListView.setAdapter(mdataAdapter);
		mHandler = new Handler();
		hdataAdapter = new HeShareDataAdapter(getApplicationContext(),
				listItemhe);
		hListView.setAdapter(hdataAdapter);

		// A cache colour hint of 0 is transparent, so the list keeps its white background while
		// scrolling instead of a solid hint colour.
		hListView.setCacheColorHint(0);

		hListView.setBackgroundDrawable(null);
		hListView.setBackgroundColor(Color.WHITE);

		// Hands the inner list its enclosing ScrollView and a maximum height of 400.
		hListView.setParentScrollView(sv);
		hListView.setMaxHeight(400);
		initView();
		
		// Null when the "SP" preferences hold no "userid". onClick treats null as "not logged in"
		// and shows the login prompt.
		UserId = getSharedPreferences("SP", MODE_PRIVATE).getString("userid",
				null);
		
	}

	/**
	 * Asks JudgeAttention whether the stored user follows posterId, so it must run after getdata
	 * has set posterId. "Yes" styles look_text as the unfollow button and binds a tap to
	 * CancelAttention. "No" styles it as the follow button and binds AttentionOrCancelTalent.
	 * "Fail" shows the server's Error text, and any other value changes nothing. Each successful
	 * toggle calls this method again, which swaps in the listener for the new state.
	 */
	private void YesOrNo() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		String userId = getSharedPreferences("SP", MODE_PRIVATE).getString(
				"userid", null);
		params.put("User_id", userId);
		params.put("To_User_Id", posterId);

		fh.post(Configs.Url + "/TalentShowService.asmx/JudgeAttention", params,
				new AjaxCallBack<Object>() {
					@SuppressLint("ResourceAsColor")
					@Override
					public void onSuccess(Object t) {
						JSONObject result;
						try {
							// The reply must be a JSON array whose first object carries the
							// JudgeAttention key; otherwise a JSONException is printed and the
							// button keeps its current state.
							result = new JSONArray(t.toString()).getJSONObject(0);
							//判断是查询是否成功
							String b =result.getString("JudgeAttention").toString();
		
							//判断是否有错误
							if(b.equals("Fail")){
								Toast.makeText(DetailActivity.this,
										result.getString("Error").toString(), Toast.LENGTH_LONG)
										.show();
							}else if(b.equals("Yes")){
								look_text.setBackgroundResource(R.drawable.home_button);
								look_text.setText("不关注");
								look_text.setTextColor(Color.GRAY);
								// Replaces any earlier listener, so only the handler for the
								// latest answer stays bound.
								look_text.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										FinalHttp fh = new FinalHttp();
										AjaxParams params = new AjaxParams();
										String userId = getSharedPreferences("SP", MODE_PRIVATE).getString(
												"userid", null);
										params.put("User_id", userId);
										params.put("To_User_Id", posterId);
										
										fh.post(Configs.Url + "/TalentShowService.asmx/CancelAttention", params,
												new AjaxCallBack<Object>() {
													@SuppressLint("ResourceAsColor")
													@Override
													public void onSuccess(Object t) {
														JSONObject result;
														try {
															result = new JSONArray(t.toString()).getJSONObject(0);
															//判断是查询是否成功
															String a =result.getString("CancelAttention").toString();
										
															//判断是否有错误
															if(a.equals("Fail")){
																Toast.makeText(DetailActivity.this,
																		result.getString("Error").toString(), Toast.LENGTH_LONG)
																		.show();
															}else if(a.equals("Success")){
																Toast.makeText(DetailActivity.this,
																		"取消关注成功", Toast.LENGTH_LONG)
																		.show();
																look_text.setBackgroundResource(R.drawable.home_button2);
																look_text.setText("关注");
																look_text.setTextColor(Color.RED);
																// The view is already restyled locally; asking again
																// binds the "No" branch's listener, so the next tap
																// follows instead of unfollowing.
																YesOrNo();
															}
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}

													@Override
													public void onFailure(Throwable t,
															String strMsg) {
														super.onFailure(t, strMsg);
														Toast.makeText(
																DetailActivity.this, strMsg,
																Toast.LENGTH_LONG).show();
													}
												});
									}
								});
							}else if(b.equals("No")){
								look_text.setBackgroundResource(R.drawable.home_button2);
								look_text.setText("关注");
								look_text.setTextColor(Color.RED);
								look_text.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										FinalHttp fh = new FinalHttp();
										AjaxParams params = new AjaxParams();
										String userId = getSharedPreferences("SP", MODE_PRIVATE).getString(
												"userid", null);
										params.put("User_id", userId);
										params.put("To_User_Id", posterId);
										
										// The reply is read under the key AttentionTalent, not
										// under the endpoint's name.
										fh.post(Configs.Url + "/TalentShowService.asmx/AttentionOrCancelTalent", params,
												new AjaxCallBack<Object>() {
													@SuppressLint("ResourceAsColor")
													@Override
													public void onSuccess(Object t) {
														JSONObject result;
														try {
															result = new JSONArray(t.toString()).getJSONObject(0);
															//判断是查询是否成功
															String a =result.getString("AttentionTalent").toString();
										
															//判断是否有错误
															if(a.equals("Fail")){
																Toast.makeText(DetailActivity.this,
																		result.getString("Error").toString(), Toast.LENGTH_LONG)
																		.show();
															}else if(a.equals("Success")){
																Toast.makeText(DetailActivity.this,
																		"关注成功", Toast.LENGTH_LONG)
																		.show();
																look_text.setBackgroundResource(R.drawable.home_button);
																look_text.setText("不关注");
																look_text.setTextColor(Color.GRAY);
																// Re-queries so the "Yes" branch rebinds look_text
																// to CancelAttention.
																YesOrNo();
															}
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}

													@Override
													public void onFailure(Throwable t,
															String strMsg) {
														super.onFailure(t, strMsg);
														Toast.makeText(
																DetailActivity.this, strMsg,
																Toast.LENGTH_LONG).show();
													}
												});
									}
								});
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						// On a network failure only the error message is shown. look_text keeps
						// whatever style and listener it had.
						super.onFailure(t, strMsg);
						Toast.makeText(DetailActivity.this, strMsg,
								Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * Posts Show_id, page "1" and User_Id, and expects a JSON array whose first object holds
	 * ShowInfo, ImgList, CommentList and UserHistoryInfoList. The header fields come from
	 * ShowInfo's first entry, while the three lists are collected from every element of the
	 * top-level array.
	 */
	private void getdata() {

		String userId = getSharedPreferences("SP", MODE_PRIVATE).getString(
				"userid", null);
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("Show_id", showid);
		params.put("page", "1");
		params.put("User_Id", userId);
		fh.post(Configs.Url + "/NewestService.asmx/GetShowInfoById", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {

						JSONObject result;
						try {

							JSONArray arraya = new JSONArray(t.toString());
							result = arraya.getJSONObject(0);
							JSONArray a = result.getJSONArray("ShowInfo");
							// The returned arrays are discarded, but each call throws if its key
							// is absent. A reply lacking any of the three lists therefore skips
							// all parsing below, and nothing is shown.
							result.getJSONArray("ImgList");
							result.getJSONArray("CommentList");
							result.getJSONArray("UserHistoryInfoList");
							JSONObject aresult = a.getJSONObject(0);
							// Must be assigned before YesOrNo, which sends it as To_User_Id.
							posterId = aresult.getString("UserId");
							//查询是否关注
							YesOrNo();

							detail_text.setText(aresult.getString("intros"));
							money.setText(aresult.getString("price"));
							d_addtime.setText(aresult.getString("addtime"));
							detail_view1.setText(aresult.getString("type"));
							detail_view2.setText(aresult.getString("title"));
							detail_view3.setText(aresult.getString("area_id"));
							detail_view4.setText(aresult.getString("tag_id"));
							detail_view5.setText(aresult.getString("zones_id"));
							detail_view6.setText(aresult.getString("addrs"));

							love_num.setText(aresult.getString("love"));
							hate_num.setText(aresult.getString("hate"));
							collect_num.setText(aresult.getString("collectSum"));
							look_num.setText(aresult.getString("click"));
							// Walks every top-level element, so comments and images from all
							// elements land in the same lists. For example, two elements with 3
							// and 2 comments give 5 entries each in nameList, contentList and
							// timeList.
							JSONArray array = new JSONArray(t.toString());
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								JSONArray arr = obj.getJSONArray("CommentList");
								for (int ii = 0; ii < arr.length(); ii++) {
									JSONObject obj1 = arr.getJSONObject(ii);
									nameList.add(obj1.getString("nick_name"));
									contentList.add(obj1.getString("intros"));
									timeList.add(obj1.getString("addtime"));
								}

								JSONArray imgarry = obj
										.getJSONArray("ImgList");
								for (int imgIndex = 0; imgIndex < imgarry
										.length(); imgIndex++) {
									JSONObject img = imgarry
											.getJSONObject(imgIndex);
									urls.add(img.getString("pic_path"));
								}
								// urls is the list imageAdapter was built on, so notifying lets
								// the gallery show the new paths.
								imageAdapter.notifyDataSetChanged();
							}

							// Second pass over the same reply, collecting six parallel values per
							// history entry.
							JSONArray arrayb = new JSONArray(t.toString());
							for (int i = 0; i < arrayb.length(); i++) {
								JSONObject obj = arrayb.getJSONObject(i);
								JSONArray arr = obj
										.getJSONArray("UserHistoryInfoList");
								for (int ii = 0; ii < arr.length(); ii++) {
									JSONObject obj1 = arr.getJSONObject(ii);
									nickNameList
											.add(obj1.getString("NickName"));
									addrList.add(obj1.getString("Addrs"));
									addTimeList.add(obj1.getString("Addtime"));
									introsList.add(obj1.getString("Intros"));
									userimglist.add(obj1
											.getString("user_path"));
									otherimglist.add(obj1.getString("Path"));
								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Zips the three parallel comment lists by index into maps keyed "name",
						// "content" and "time", one map per comment, and notifies the adapter
						// after each one. With 2 comments, listItems gains 2 maps.
						for (int i = 0; i < contentList.size(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("name", nameList.get(i).toString());
							map.put("content", contentList.get(i).toString());
							map.put("time", timeList.get(i).toString());
							listItems.add(map);
							mdataAdapter.notifyDataSetChanged();
						}
						// Builds one map per history entry with the keys nickName, addr, addName,
						// intros, userimg and otherimg. addName carries the Addtime value.
						for (int i = 0; i < introsList.size(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("nickName", nickNameList.get(i).toString());
							map.put("addr", addrList.get(i).toString());
							map.put("addName", addTimeList.get(i).toString());
							map.put("intros", introsList.get(i).toString());
							map.put("userimg", userimglist.get(i).toString());
							map.put("otherimg", otherimglist.get(i).toString());
							listItemhe.add(map);
							hdataAdapter.notifyDataSetChanged();
						}

					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						Toast.makeText(DetailActivity.this, strMsg,
								Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * Fetches nothing: after 2000 ms it wraps the same listItemhe in a new adapter and rebinds it
	 * to hListView.
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				hdataAdapter = new HeShareDataAdapter(DetailActivity.this,
						listItemhe);
				hListView.setAdapter(hdataAdapter);
				hdataAdapter.notifyDataSetChanged();

				onLoad();
			}
		}, 2000);

	}

	/**
	 * Waits 2000 ms, then redraws hListView with the rows it already has.
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				hdataAdapter.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}

	private void onLoad() {

	}

	private void initView() {
		look_text = (TextView) findViewById(R.id.look_text);
		collect_btn = (Button) findViewById(R.id.collect_btn);
		d_nickname = (TextView) findViewById(R.id.d_nickname);
		detail_text = (TextView) findViewById(R.id.detail_text);
		money = (TextView) findViewById(R.id.money);
		d_addtime = (TextView) findViewById(R.id.d_addtime);
		detail_view1 = (TextView) findViewById(R.id.detail_view1);
		detail_view2 = (TextView) findViewById(R.id.detail_view2);
		detail_view3 = (TextView) findViewById(R.id.detail_view3);
		detail_view4 = (TextView) findViewById(R.id.detail_view4);
		detail_view5 = (TextView) findViewById(R.id.detail_view5);
		detail_view6 = (TextView) findViewById(R.id.detail_view6);
		love_num = (TextView) findViewById(R.id.love_num);
		hate_num = (TextView) findViewById(R.id.hate_num);
		collect_num = (TextView) findViewById(R.id.collect_num);
		look_num = (TextView) findViewById(R.id.look_num);
		message_num = (TextView) findViewById(R.id.message_num);
		person_find = (TextView) findViewById(R.id.person_find);
		person_back = (ImageView) findViewById(R.id.person_back);
		person_back.setOnClickListener(this);
		person_find.setOnClickListener(this);
		collect_btn.setOnClickListener(this);

		is = (ImageSwitcher) findViewById(R.id.image_pic);
		// ImageSwitcher asks the factory for the two views it alternates between. Each one fills
		// the frame and fits the image inside it.
		is.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				ImageView imageView = new ImageView(DetailActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setLayoutParams(new ImageSwitcher.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
				return imageView;
			}
		});
		is.setInAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in));
		is.setOutAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out));

		// Treats a horizontal swipe of more than 100 px as gallery navigation. ACTION_DOWN must
		// return true, or the ACTION_UP would not arrive.
		is.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int xx = 0;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = (int) event.getX(); // 取第一个触摸点的x坐标
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					upX = (int) event.getX();
					// Finger moved right: step back, wrapping from the first item to the last.
					// With 5 items at position 0, a 150 px right swipe selects 4.
					if (upX - downX > 100) {
						if (gallery.getSelectedItemPosition() == 0) {
							xx = gallery.getCount() - 1;
						} else {
							xx = gallery.getSelectedItemPosition() - 1;
						}

					} else if (downX - upX > 100) {
						if (gallery.getSelectedItemPosition() == (gallery
								.getCount() - 1)) {
							xx = 0;
						} else {
							xx = gallery.getSelectedItemPosition() + 1;
						}
					}
					gallery.setSelection(xx, true);
					return true;
				}
				return false;
			}

		});

		// Stored under a fixed key in the shared cache, next to the per-path bitmaps.
		Bitmap image = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		imagesCache.put("background_non_load", image);
		gallery = (Gallery) findViewById(R.id.gallery);
		// The adapter gets the urls list itself, and getdata later appends to that same list.
		imageAdapter = new ImageAdapter(urls, this);
		gallery.setAdapter(imageAdapter);
		// Each selection records the position and starts a new delayed check. Scrolling quickly
		// through items starts one thread per item.
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				num = position;
				Log.i("mahua", "ItemSelected==" + position);
				GalleryWhetherStop();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Debounces gallery scrolling on a worker thread. It sleeps 1000 ms, and only if num is
	 * unchanged it queues the selected path and its neighbours, then posts what=1. With num=3 and
	 * 6 paths, url gets urls[3], urls[2] and urls[4]. Position 0 skips the previous path and the
	 * last position skips the next one.
	 */
	private void GalleryWhetherStop() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {

					int index = num;
					Thread.sleep(1000);
					if (index == num) {
						url.add(urls.get(num));
						if (num != 0 && urls.get(num - 1) != null)
							url.add(urls.get(num - 1));
						if (num != urls.size() - 1 && urls.get(num + 1) != null)
							url.add(urls.get(num + 1));
						Message m = new Message();
						m.what = 1;
						Handler.sendMessage(m);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Created with the activity on the main thread, so messages sent from the worker thread or
	 * from doInBackground are handled on the UI thread. Case 1 starts one LoadImageTask per queued
	 * path and then empties the batch. Case 0 follows each task's caching step and redraws the
	 * gallery.
	 */
	private android.os.Handler Handler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1:
					for (int i = 0; i < url.size(); i++) {
						LoadImageTask task = new LoadImageTask();
						task.execute(url.get(i));
						Log.i("mahua", url.get(i));
					}
					// Clearing here keeps paths from a previous batch from being loaded again with
					// the next one.
					url.clear();
					break;
				case 0:
					imageAdapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * person_find toggles the popup: one tap shows a fresh one 15 px below the button, and the
	 * next tap dismisses it. The three menu cases close the popup, then either open their screen
	 * or, with no user id, show the login dialog.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_find:
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
				return;
			} else {
				initmPopupWindowView();
				popupwindow.showAsDropDown(v, 0, 15);
			}
			break;
		case R.id.collect_btn:

			Windows();

			break;
		case R.id.person_back:
			onBackPressed();
			break;
		case R.id.shop_text:
			popupwindow.dismiss();
			if (UserId == null) {
				LoginYesOrNo();
			} else {
				startActivity(new Intent(this, AllDistrictActivity.class));
			}
			break;
		case R.id.dif_text:
			popupwindow.dismiss();
			if (UserId == null) {
				LoginYesOrNo();
			} else {
				startActivity(new Intent(this, AllClassifyActivity.class));
			}
			break;
		case R.id.findf_text:
			popupwindow.dismiss();
			if (UserId == null) {
				LoginYesOrNo();
			} else {
				startActivity(new Intent(this, DeseFriendActivity.class));
			}
			break;
		default:
			break;
		}

	}

	private void Windows() {

	}

	/**
	 * Builds a new full-screen popup on every open and re-reads the stored user id, so a login
	 * made elsewhere is seen. Setting a background drawable lets the PopupWindow react to outside
	 * touches and the back key. A touch on the content area dismisses it and nulls the field, and
	 * returning false leaves the touch unconsumed.
	 */
	public void initmPopupWindowView() {
		UserId = getSharedPreferences("SP", MODE_PRIVATE).getString("userid",
				null);

		View customView = getLayoutInflater().inflate(R.layout.find_list, null,
				false);
		popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popupwindow.setAnimationStyle(R.style.AnimationFade);
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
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
		TextView near_text = (TextView) customView
				.findViewById(R.id.near_text);
		TextView life_text = (TextView) customView
				.findViewById(R.id.life_text);
		TextView findf_text = (TextView) customView
				.findViewById(R.id.findf_text);

		shop_text.setOnClickListener(this);
		dif_text.setOnClickListener(this);
		near_text.setOnClickListener(this);
		life_text.setOnClickListener(this);
		findf_text.setOnClickListener(this);
	}

	/**
	 * Cancel only closes the dialog. Confirm opens LoginActivity with request code 111, which
	 * onActivityResult matches.
	 */
	public void LoginYesOrNo() {
		AjaxParams params = new AjaxParams();
		params.put("User_id", UserId);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("请先登录!");
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivityForResult(new Intent(DetailActivity.this,
						LoginActivity.class), 111);
			}
		});
		builder.create().show();
	}

	/**
	 * Takes the new user id from the "return" extra of any result for request 111 that has data,
	 * whatever the result code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 111 && data != null) {
			UserId = data.getStringExtra("return");
		}
	}

	/**
	 * Each task loads exactly one path. doInBackground stores it in the url field, and
	 * onPostExecute compares it against the currently selected path.
	 */
	class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
		private String url;

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// 只有画廊选中的那张放进大图，预取的相邻图只进缓存
			if (result != null && url.equals(urls.get(num))) {

				Drawable drawable = new BitmapDrawable(result);
				is.setImageDrawable(drawable);

			}
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			try {
				url = params[0];
				// When compare returns false, the bytes are downloaded, cached and saved through
				// Files. Otherwise they are read back from Files and cached.
				boolean isExists = Files.compare(url);
				if (!isExists) {
					Net net = new Net();

					byte[] data = net.downloadResource(DetailActivity.this, url);
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					imagesCache.put(url, bitmap);
					Files.saveImage(url, data);
				} else {
					byte[] data = Files.readImage(url);
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					imagesCache.put(url, bitmap);
				}
				// Sent after every successful decode, so the gallery redraws once per loaded
				// picture. When an exception is thrown before this point, no message is sent and a
				// null bitmap is returned, which onPostExecute ignores.
				Message m = new Message();
				m.what = 0;
				Handler.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}
	}
}
