/*
 * Shows a paged feed of posts in a pull-to-refresh list, with a grid of tag filters and a location
 * label above it. On resume an empty feed triggers the first load. Pull-to-refresh, load-more and
 * tag taps all go through AddItemToContainer, which starts a fresh ContentTask: the task fetches
 * JSON on a worker thread, turns each entry into a DuitangInfo and appends the batch to mInfos
 * back on the main thread. StaggeredAdapter renders mInfos and sends follow, love and hate
 * requests whose replies change the shared items in place. Page, TagId and UserId are read by the
 * task while it runs, so they must be set before AddItemToContainer is called.
 */
package com.example.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.example.laixuan.R;
import com.example.widget.Configs;
import com.example.modle.DuitangInfo;
import com.example.view.XListView;
import com.example.view.XListView.IXListViewListener;
import com.example.waterfall.help.Helper;
import com.example.util.image.ImageFetcher;
import com.example.waterfall.widget.ScaleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as listener both for the list's refresh and load-more callbacks and for every click
 * registered with this activity, which onClick dispatches by view id.
 */
public class AActivity extends Activity implements
		IXListViewListener, OnClickListener {

	/**
	 * Backing list for the feed, read directly by StaggeredAdapter; a refresh clears it and each
	 * finished task appends its batch to the end.
	 */
	private LinkedList<DuitangInfo> mInfos = new LinkedList<DuitangInfo>();
	private XListView mAdapterView = null;
	/**
	 * Sent as a request parameter by parseNewsJSON; nothing in this class changes it from 0.
	 */
	private int typeid = 0;
	private StaggeredAdapter mAdapter = null;
	/**
	 * Incremented on every refresh and load-more and passed as pageindex; the page actually
	 * requested comes from Page.
	 */
	private int currentPage = 0;
	/**
	 * This first instance is still pending and is never executed, so the RUNNING check in
	 * AddItemToContainer lets the first load through; each load replaces it because an AsyncTask
	 * can run only once.
	 */
	ContentTask task = new ContentTask(this, 2);
	/**
	 * Two image loaders, created with 500 and 200 and different placeholders: the first for post
	 * pictures, the second for avatars.
	 */
	private ImageFetcher mImageFetcher;
	private ImageFetcher mImageFetcher2;
	/**
	 * Null when no user is logged in; reloaded from the SP preferences in onCreate, onResume, the
	 * popup builder and row taps, and null-checked before actions that need a login.
	 */
	private String UserId = "";
	private TextView person_find, person_addr;
	private PopupWindow popupwindow;
	/**
	 * Page number sent to the server: a refresh sets it to 1, each load-more increments it, and a
	 * tag tap resets it to 0 so the following increment makes it 1.
	 */
	int Page = 0;
	Button btn_more;
	GridView gv;
	private TagAdapter tag_adapter;
	/**
	 * Parallel lists filled from the tag reply; index i in each describes the same tag.
	 */
	ArrayList<String> list_id = new ArrayList<String>();
	ArrayList<String> list_name = new ArrayList<String>();
	ArrayList<String> list_sort = new ArrayList<String>();
	private List<Map<String, Object>> Tagdata_list;
	private int time_more = 0;// 0表示未点开1表示已点开
	/**
	 * Tag id sent with each feed request; replaced when a tag tile is tapped.
	 */
	private String TagId = "1";
	private LocationManagerProxy aMapManager;

	/**
	 * 加载列表内容，type 为 1 时刷新，否则加载下一页
	 * 
	 * @param pageindex
	 * @param type
	 */
	private void AddItemToContainer(int pageindex, int type) {
		// Only one feed request runs at a time; a load-more arriving while a task runs is dropped.
		if (task.getStatus() != Status.RUNNING) {
			if (type == 1) {
				// A refresh empties the list and redraws before fetching, so the new page replaces
				// the feed instead of extending it.
				mInfos.clear();
				mAdapter.notifyDataSetChanged();
				Page = 1;
			} else {
				// Example: after a refresh Page is 1, and two load-mores then request pages 2 and
				// 3.
				Page++;
			}
			String url = Configs.Url + "/NewAndHotService.asmx/GetNewInfoList";
			Log.d("MainActivity", "current url:" + url);
			// The task carries the type so onPostExecute knows which list indicator to stop.
			task = new ContentTask(this, type);
			task.execute(url);
		} else if (type == 1) {
			// Stops the pull-to-refresh header, since no new task will finish and stop it.
			mAdapterView.stopRefresh();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_main);
		mAdapterView = (XListView) findViewById(R.id.list);
		
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setXListViewListener(this);
		// The adapter is attached to the list later, in onResume, when the feed is empty.
		mAdapter = new StaggeredAdapter(this, mInfos);

		mImageFetcher = new ImageFetcher(this, 500);
		mImageFetcher.setLoadingImage(R.drawable.kongbai);
		mImageFetcher2 = new ImageFetcher(this, 200);
		mImageFetcher2.setLoadingImage(R.drawable.kongbai2);
		SharedPreferences sharedPreferences = getSharedPreferences("SP",
				Context.MODE_PRIVATE);
		// A null default means no user is logged in.
		UserId = sharedPreferences.getString("userid", null);
		// init must run before startAmap and GetTagList, because their callbacks write to
		// person_addr and gv.
		init();
		startAmap();
		GetTagList();
	}

	private void init() {
		person_find = (TextView) findViewById(R.id.person_find);// 筛选发现
		person_addr = (TextView) findViewById(R.id.person_addr);// 筛选地点
		btn_more = (Button) findViewById(R.id.btn_firstpage_search);
		gv = (GridView) findViewById(R.id.firstpage_gv);
		person_addr.setOnClickListener(this);
		person_find.setOnClickListener(this);
		btn_more.setOnClickListener(this);
	}

	private void startAmap() {
		aMapManager = LocationManagerProxy.getInstance(this);
		// Requests network-based updates at most every 2000 ms or every 10 m of movement; they are
		// stopped in onDestroy.
		aMapManager.requestLocationUpdates(LocationProviderProxy.AMapNetwork,
				2000, 10, mAMapLocationListener);
	}

	// 获取标签列表
	private void GetTagList() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		fh.post(Configs.Url + "/NewAndHotService.asmx/GetTagList", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t)// 请求成功(有数据返回时，已经在主线程中)
					{
						JSONArray array;
						try {
							// Expected shape: an array whose first object holds a GetTagList array
							// of objects with Id, Name and sort.
							array = new JSONArray(t.toString());
							JSONObject object0 = array.getJSONObject(0);
							array = object0.getJSONArray("GetTagList");
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								list_id.add(object.getString("Id"));
								list_name.add(object.getString("Name"));
								list_sort.add(object.getString("sort"));
							}
						} catch (JSONException e) {
							// On a parse error the tags read so far are kept, and the grid is
							// still built below.
							e.printStackTrace();
						}
						// Built here rather than in onCreate because the tag lists are only filled
						// once this reply arrives.
						AActivity.this.Tagdata_list = getData();

						tag_adapter = new TagAdapter(AActivity.this);

						gv.setAdapter(tag_adapter);

					}

				});
	}

	// 设置GridView各选项数据
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < list_id.size(); i++) {
			// Only tags whose sort is "1" become tiles; for example sorts "1", "2", "1" yield two
			// tiles, for the first and third tags.
			if (list_sort.get(i).equals("1")) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", list_id.get(i));
				map.put("name", list_name.get(i));
				map.put("sort", list_sort.get(i));
				list.add(map);
			}
		}
		return list;
	}

	/**
	 * 筛选弹出窗口
	 */
	public void initmPopupWindowView() {
		// A new full-screen filter window is built on every call, and the user id is refreshed
		// first because the entries that need a login check UserId in onClick.
		SharedPreferences sharedPreferences = getSharedPreferences("SP",
				Context.MODE_PRIVATE);
		UserId = sharedPreferences.getString("userid", null);
		// 获取自定义布局文件的视图
		View customView = getLayoutInflater().inflate(R.layout.find_list, null,
				false);
		// 创建全屏的PopupWindow实例
		popupwindow = new PopupWindow(customView,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// 设置动画效果
		popupwindow.setAnimationStyle(R.style.AnimationFade);
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
		// 触摸时关闭弹出窗口
		customView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Any touch on the window's root view dismisses it and drops the reference, so the
				// next tap on the filter label builds a fresh window; returning false leaves the
				// event unconsumed.
				if (popupwindow != null && popupwindow.isShowing()) {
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

		// The menu entries route to the activity's onClick, which switches on their ids.
		shop_text.setOnClickListener(this);
		dif_text.setOnClickListener(this);
		near_text.setOnClickListener(this);
		life_text.setOnClickListener(this);
		findf_text.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning true reports every menu item as handled without acting on it.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume so a login or logout done in another activity is picked up.
		UserId = getSharedPreferences("SP", MODE_PRIVATE).getString("userid", null);
		mImageFetcher.setExitTasksEarly(false);
		mImageFetcher2.setExitTasksEarly(false);
		// Only the first resume, or one after the feed has been emptied, loads data; on first
		// launch Page goes from 0 to 1.
		if (mInfos.isEmpty()) {
			mAdapterView.setAdapter(mAdapter);
			AddItemToContainer(currentPage, 2);
		}
		// The stored address replaces whatever the location listener last wrote; a later location
		// update writes the city again.
		SharedPreferences sp = getSharedPreferences("ADDR", MODE_PRIVATE);
		String addr = sp.getString("addr", null);
		person_addr.setText(addr);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the location updates requested in startAmap.
		aMapManager.destory();
	}

	/**
	 * Renders each DuitangInfo in mInfos as a feed row and sends follow, love and hate requests
	 * for it.
	 */
	public class StaggeredAdapter extends BaseAdapter {
		private Context mContext;

		public StaggeredAdapter(Context context, LinkedList<DuitangInfo> infos) {
			mContext = context;
		}

		class ViewHolder {
			ImageView imageView;
			ImageView headimg;
			ScaleImageView head_img;
			TextView come, Intros;
			TextView newstime;
			TextView addr_l;
			Button love_s;
			public LinearLayout love_layout;
			public LinearLayout hate_layout;
			LinearLayout maps;
			public RelativeLayout hedese_layout;
		}

		/**
		 * Shared by all rows and overwritten on each getView; the listeners below use the final
		 * local copy instead, so each one captures its own row's views.
		 */
		ViewHolder holder;

		@Override
		public int getCount() {
			// The row count follows mInfos directly, so any change to that list must be followed
			// by notifyDataSetChanged.
			return mInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Views are inflated only when the list has none to recycle; a recycled view carries
			// its holder as its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.info_list2, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.news_pic);
				holder.headimg = (ImageView) convertView
						.findViewById(R.id.head_img);
				holder.addr_l = (TextView) convertView
						.findViewById(R.id.addr_l);
				holder.newstime = (TextView) convertView
						.findViewById(R.id.news_time);
				holder.come = (TextView) convertView
						.findViewById(R.id.infos_addrtext);
				holder.Intros = (TextView) convertView
						.findViewById(R.id.infos_sharetext);
				holder.love_layout = (LinearLayout) convertView
						.findViewById(R.id.love_layout);
				holder.hate_layout = (LinearLayout) convertView
						.findViewById(R.id.hate_layout);
				holder.love_s = (Button) convertView.findViewById(R.id.love_s);
				holder.hedese_layout = (RelativeLayout) convertView.findViewById(R.id.hedese_layout2);
				holder.maps=(LinearLayout) convertView.findViewById(R.id.maps);
				holder.love_s.setTag(position);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A final copy read from the view's tag, so the listeners created below keep this
			// row's holder after the shared field moves on.
			final ViewHolder holder = (ViewHolder) convertView.getTag();

			holder.newstime.setText(mInfos.get(position).getTitle());
			holder.addr_l.setText(mInfos.get(position).getDistance());
			mImageFetcher.loadImage(mInfos.get(position).getIsrc(),
					holder.imageView);
			mImageFetcher2.loadImage(mInfos.get(position).getHeadimg(),
					holder.headimg);
			holder.come.setText(mInfos.get(position).getAddr_l());
			holder.Intros.setText(mInfos.get(position).getIntros());
			// The button look depends on IsAttention: "1" gives the grey style and any other value
			// the red one; the follow handler flips this value.
			if (mInfos.get(position).getIsAttention().equals("1")) {
				holder.love_s.setText("关注");
				holder.love_s.setTextColor(Color.GRAY);
				holder.love_s.setBackgroundResource(R.drawable.home_button);
			} else {
				holder.love_s.setText("不关注");
				holder.love_s.setTextColor(Color.RED);
				holder.love_s.setBackgroundResource(R.drawable.home_button2);
			}
			holder.maps.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
				}
				
			});
			
			
			// Listeners are reattached on each getView because a recycled row may now show a
			// different position.
			holder.hedese_layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// The poster's user id is sent to InformationActivity under the showids key.
					intent.putExtra("showids", mInfos.get(position).getUserid());
					intent.setClass(mContext, InformationActivity.class);
					mContext.startActivity(intent);
				}
			});
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reloads the login state at tap time and updates the shared field; with no
					// user it offers the login screen, otherwise it opens the post's detail view.
					SharedPreferences sp = mContext.getSharedPreferences("SP",
							mContext.MODE_PRIVATE);
					UserId = sp.getString("userid", null);
					if (UserId == null) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mContext);
						builder.setMessage("请先登录!");
						builder.setNegativeButton("取消",
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						builder.setPositiveButton("确认",
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {

										mContext.startActivity(new Intent(
												mContext, LoginActivity.class));

									}
								});
						builder.create().show();
					} else {
						Intent intent = new Intent();
						intent.putExtra("showids", mInfos.get(position)
								.getShowid());
						intent.setClass(mContext, DetailActivity.class);
						mContext.startActivity(intent);
					}
				}
			});
			holder.love_s.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The current attention state is sent as is; the reply is expected as an array
					// whose first object holds AttentionOrCancelTalent.
					final String IsAttention = mInfos.get(position)
							.getIsAttention();// 对方的关注状态
					final String To_User_Id = mInfos.get(position).getUserid();
					// Without a login the tap does nothing.
					if (UserId != null) {
						FinalHttp fh = new FinalHttp();
						AjaxParams params = new AjaxParams();

						params.put("User_id", UserId);
						params.put("IsAttention", IsAttention);
						params.put("To_User_Id", To_User_Id);
						fh.post(Configs.Url + "/TalentShowService.asmx/AttentionOrCancelTalent", params,
								new AjaxCallBack<Object>() {
									@SuppressLint("ResourceAsColor")
									@Override
									public void onSuccess(Object t)// 请求成功(有数据返回时，已经在主线程中)
									{

										JSONArray array;
										try {
											array = new JSONArray(t.toString());
											JSONObject object = array
													.getJSONObject(0);
											if (object
													.getString(
															"AttentionOrCancelTalent")
													.toString()
													.equals("Success")) {
												// After a successful request with state "1", every
												// post by the same user is marked "2", and with "2"
												// they are marked "1"; for example, three posts by
												// one user all switch together.
												if (IsAttention.equals("1")) {
													Toast.makeText(mContext,
															"关注成功", Toast.LENGTH_SHORT).show();
													for (int i = 0; i < mInfos
															.size(); i++) {
														if (mInfos
																.get(i)
																.getUserid()
																.equals(mInfos
																		.get(position)
																		.getUserid())) {
															mInfos.get(i)
																	.setIsAttention(
																			"2");
														}
													}
													holder.love_s
															.setBackgroundResource(R.drawable.home_button);
													holder.love_s
															.setText("不关注");
													holder.love_s
															.setTextColor(Color.GRAY);

												} else if (IsAttention
														.equals("2")) {
													Toast.makeText(mContext,
															"取消关注成功", Toast.LENGTH_SHORT)
															.show();
													for (int i = 0; i < mInfos
															.size(); i++) {
														if (mInfos
																.get(i)
																.getUserid()
																.equals(mInfos
																		.get(position)
																		.getUserid()))
															mInfos.get(i)
																	.setIsAttention(
																			"1");
													}

												}
												// Redraws all rows so each button's style follows
												// the new state in getView.
												mAdapter.notifyDataSetChanged();
											} else {
												Toast.makeText(mContext, "关注失败",
														Toast.LENGTH_SHORT).show();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									@Override
									public void onFailure(Throwable t,
											String strMsg) {
										super.onFailure(t, strMsg);
										Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT)
												.show();
									}
								});
					}
				}
			});
			// 点击羡慕
			holder.love_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (UserId != null) {
						// A post can take one reaction: both flags must still be "1", and a
						// successful love or hate sets its flag to "2", which also blocks the
						// other reaction.
						if (mInfos.get(position).getIfHate().equals("1")
								&& mInfos.get(position).getIfLove().equals("1")) {
							FinalHttp fh = new FinalHttp();
							AjaxParams params = new AjaxParams();
							params.put("User_Id", UserId);
							params.put("Show_Id", mInfos.get(position)
									.getShowid());
							params.put("LoveOrHate", "love");
							fh.post(Configs.Url + "/NewestService.asmx/LoveOrHate",
									params, new AjaxCallBack<Object>() {
										@Override
										public void onSuccess(Object t)// 请求成功(有数据返回时，已经在主线程中)
										{
											try {
												JSONArray array = new JSONArray(
														t.toString());
												JSONObject object0 = array
														.getJSONObject(0);
												String loveorhate = object0
														.getString("LoveOrHate")
														.toString();
												if (loveorhate
														.equals("Success")) {
													Toast.makeText(mContext,
															"羡慕成功", Toast.LENGTH_LONG)
															.show();
													// Only the local flag changes; the row is not
													// redrawn.
													mInfos.get(position)
															.setIfLove("2");
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
						} else {
							Toast.makeText(mContext, "您已羡慕过", Toast.LENGTH_LONG).show();
						}
					}
				}

			});
			// 点击不屑
			holder.hate_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (UserId != null) {
						// Same one-reaction rule and reply format as the love handler, with the
						// value hate.
						if (mInfos.get(position).getIfHate().equals("1")
								&& mInfos.get(position).getIfLove().equals("1")) {
							FinalHttp fh = new FinalHttp();
							AjaxParams params = new AjaxParams();
							params.put("User_Id", UserId);
							params.put("Show_Id", mInfos.get(position)
									.getShowid());
							params.put("LoveOrHate", "hate");
							fh.post(Configs.Url + "/NewestService.asmx/LoveOrHate",
									params, new AjaxCallBack<Object>() {
										@Override
										public void onSuccess(Object t)// 请求成功(有数据返回时，已经在主线程中)
										{
											try {
												JSONArray array = new JSONArray(
														t.toString());
												JSONObject object0 = array
														.getJSONObject(0);
												String loveorhate = object0
														.getString("LoveOrHate")
														.toString();
												if (loveorhate
														.equals("Success")) {
													Toast.makeText(mContext,
															"不屑成功", Toast.LENGTH_LONG)
															.show();
													mInfos.get(position)
															.setIfHate("2");
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
						} else {
							Toast.makeText(mContext, "您已不屑过", Toast.LENGTH_LONG).show();
						}
					}
				}
			});

			return convertView;
		}

		/**
		 * Appends a batch to the end of mInfos; ContentTask uses this for both refresh and
		 * load-more.
		 */
		public void addItemLast(List<DuitangInfo> datas) {
			mInfos.addAll(datas);
			mAdapter.notifyDataSetChanged();
		}

		/**
		 * Each item goes to the front in turn, so a batch a, b, c ends up as c, b, a ahead of the
		 * existing items.
		 */
		public void addItemTop(List<DuitangInfo> datas) {
			for (DuitangInfo info : datas) {
				mInfos.addFirst(info);
				mAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Fetches and parses one feed page off the main thread; mType 1 marks a refresh and 2 a
	 * load-more.
	 */
	private class ContentTask extends AsyncTask<String, Integer, List<DuitangInfo>> {

		private Context mContext;
		private int mType = 1;

		public ContentTask(Context context, int type) {
			super();
			mContext = context;
			mType = type;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected List<DuitangInfo> doInBackground(String... params) {
			try {
				// Runs on a worker thread and reads Page, TagId, UserId and typeid from the
				// activity at that moment.
				return parseNewsJSON(params[0]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Null is returned only when parseNewsJSON throws IOException.
			return null;
		}

		@Override
		protected void onPostExecute(List<DuitangInfo> result) {
			// Refresh data arrives after AddItemToContainer has cleared the list, so appending
			// here replaces the feed; each branch stops its own indicator.
			if (mType == 1) {
				mAdapter.addItemLast(result);
				mAdapter.notifyDataSetChanged();
				mAdapterView.stopRefresh();
			} else if (mType == 2) {
				mAdapterView.stopLoadMore();
				mAdapter.addItemLast(result);
				mAdapter.notifyDataSetChanged();
			}
		}

		public List<DuitangInfo> parseNewsJSON(String url) throws IOException {
			List<DuitangInfo> duitangs = new ArrayList<DuitangInfo>();
			String json = "";
			// With no connection json stays empty; the JSONArray parse below then fails and an
			// empty list is returned.
			if (Helper.checkConnection(mContext)) {
				try {
					// Request parameters are passed in fixed order to Helper.getStringFromUrl;
					// Page is converted to text at call time.
					json = Helper.getStringFromUrl(url, UserId, "113",
							Page + "", "0", TagId, "null", "120.74438,31.282773",
							"苏州", typeid + "", "0");
				} catch (Exception e) {
					e.printStackTrace();
					return duitangs;
				}
			}
			Log.d("MainActiivty", "json:" + json);
			if (json != null) {
				try {
					// Any reply containing Exists yields an empty page.
					if (json.contains("Exists")) {
						return duitangs;
					}

					JSONArray jsonarr = new JSONArray(json);
					JSONObject jsonObject = jsonarr.getJSONObject(0);
					JSONArray blogsJson = jsonObject
							.getJSONArray("GetNewInfoList");

					int len = blogsJson.length();
					for (int i = 0; i < len; i++) {
						JSONObject newsInfoLeftObject = blogsJson
								.getJSONObject(i);
						DuitangInfo newsInfo1 = new DuitangInfo();
						// Picture URLs point at the image service with the entry's Path and Width;
						// avatars use user_path with width 80.
						newsInfo1
								.setIsrc(newsInfoLeftObject.isNull("Path") ? ""
										: Configs.Url + "/CommonService.asmx/DownLoadScaledImage?filename="
												+ newsInfoLeftObject
														.getString("Path")
												+ "&width="
												+ newsInfoLeftObject
														.getString("Width")
												+ "&headFlag=2");
						newsInfo1
								.setHeadimg(newsInfoLeftObject.isNull("user_path") ? ""
										: Configs.Url + "/CommonService.asmx/DownLoadScaledImage?filename="
												+ newsInfoLeftObject
														.getString("user_path")
												+ "&width=80&headFlag=1");
						// isNull is also true for a missing key, so absent or null text fields
						// become empty strings instead of failing the parse.
						newsInfo1.setTitle(newsInfoLeftObject.isNull("title") ? ""
								: newsInfoLeftObject.getString("title"));
						newsInfo1
								.setAddr_l(newsInfoLeftObject.isNull("Addrs") ? ""
										: newsInfoLeftObject.getString("Addrs"));
						newsInfo1
								.setDistance(newsInfoLeftObject
										.isNull("Distance") ? "" : newsInfoLeftObject
										.getString("Distance"));

						newsInfo1.setIntros(newsInfoLeftObject.isNull("Intros") ? ""
								: newsInfoLeftObject.getString("Intros"));
						newsInfo1
								.setUserid(newsInfoLeftObject.isNull("UserId") ? ""
										: newsInfoLeftObject.getString("UserId"));
						newsInfo1
								.setIsAttention(newsInfoLeftObject
										.isNull("IsAttention") ? ""
										: newsInfoLeftObject
												.getString("IsAttention"));
						newsInfo1
								.setIfHate(newsInfoLeftObject.isNull("IfHate") ? ""
										: newsInfoLeftObject.getString("IfHate"));
						newsInfo1
								.setIfLove(newsInfoLeftObject.isNull("IfLove") ? ""
										: newsInfoLeftObject.getString("IfLove"));
						newsInfo1
								.setShowid(newsInfoLeftObject.isNull("ShowId") ? ""
										: newsInfoLeftObject.getString("ShowId"));

						duitangs.add(newsInfo1);
					}
				} catch (JSONException e) {
					// Entries parsed before an error are kept and returned.
					e.printStackTrace();
				}
			}

			return duitangs;
		}
	}

	/**
	 * Holder for tag tiles; inside TagAdapter the name ViewHolder resolves to this class, not the
	 * one nested in StaggeredAdapter.
	 */
	public final class ViewHolder {
		public TextView tag;
	}

	/**
	 * 标签 GridView适配器
	 * 
	 */
	private class TagAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public TagAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Tagdata_list is set in the tag reply before this adapter is created, so it is
			// non-null here.
			return AActivity.this.Tagdata_list.size();
		}

		@Override
		public Object getItem(int position) {
			return AActivity.this.Tagdata_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater
						.inflate(R.layout.item_firstpage_gv, null);

				holder.tag = (TextView) convertView
						.findViewById(R.id.tv_firstpage_gv);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tag.setText((String) Tagdata_list.get(position).get("name"));

			holder.tag.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tag tap restarts the feed: the list is cleared and Page reset, so
					// AddItemToContainer raises Page from 0 to 1 and loads the first page for the
					// new tag.
					TagId = (String) Tagdata_list.get(position).get("id");
					Page = 0;
					mInfos.clear();
					AddItemToContainer(currentPage, 2);
				}
			});

			return convertView;
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh: type 1 clears the list and reloads from page 1.
		AddItemToContainer(++currentPage, 1);
	}

	@Override
	public void onLoadMore() {
		// Scrolling to the bottom: type 2 fetches the next page.
		AddItemToContainer(++currentPage, 2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_addr:
			startActivity(new Intent(AActivity.this, AddressActivity.class));
			break;
		case R.id.person_find:// 点击筛选标签显示的内容
			// The filter label toggles the popup and builds a new one each time it opens.
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			} else {
				initmPopupWindowView();
				popupwindow.showAsDropDown(v, 0, 15);
			}
			break;
		case R.id.btn_firstpage_search:
			// time_more tracks whether the tag grid is shown; each tap flips it.
			if (time_more == 0) {
				gv.setVisibility(View.VISIBLE);
				btn_more.setText("隐藏");
				time_more = 1;
			} else if (time_more == 1) {
				gv.setVisibility(View.GONE);
				btn_more.setText("更多");
				time_more = 0;
			}
			break;
		// These menu entries close the popup first, then either ask for a login or open their
		// screen.
		case R.id.shop_text:
			popupwindow.dismiss();
			if (UserId == null) {
				LoginYesOrNo();
			} else {
				startActivity(new Intent(AActivity.this,
						AllDistrictActivity.class));
			}
			break;
		case R.id.dif_text:
			popupwindow.dismiss();
			if (UserId == null) {
				LoginYesOrNo();
			} else {
				startActivity(new Intent(AActivity.this,
						AllClassifyActivity.class));
			}
			break;

		case R.id.findf_text:
			popupwindow.dismiss();
			if (UserId == null) {
				LoginYesOrNo();
			} else {
				startActivity(new Intent(AActivity.this,
						DeseFriendActivity.class));
			}
			break;

		}
	}

	// 没有登录的提示
	public void LoginYesOrNo() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("User_id", UserId);
		// Confirming starts LoginActivity for a result with request code 111, which
		// onActivityResult matches.
		AlertDialog.Builder builder = new AlertDialog.Builder(AActivity.this);
		builder.setMessage("请先登录!");
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivityForResult(new Intent(AActivity.this,
								LoginActivity.class), 111);
					}
				});
		builder.create().show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the login request code with returned data updates UserId; onResume, which runs
		// afterwards, reloads it from preferences.
		if (requestCode == 111 && data != null) {
			UserId = data.getStringExtra("return");
		}
	}

	private AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation aMapLocation) {
			// The city from each location fix is shown in the address label; the plain Location
			// callback and the provider events are ignored.
			if (aMapLocation != null) {
				person_addr.setText(aMapLocation.getCity());
			}

		}

		@Override
		public void onLocationChanged(Location location) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	};

}
