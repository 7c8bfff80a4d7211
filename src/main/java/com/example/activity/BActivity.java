/*
 * Shows a paged feed of posts from a web service in a pull-to-refresh list, with a popup menu that
 * leads to other screens. onResume starts the first load when the list is empty, and each pull or
 * scroll later goes through AddItemToContainer. That method starts a ContentTask, which fetches
 * and parses JSON in the background and then appends the items to mInfos. StaggeredAdapter renders
 * rows straight from that same mInfos list. Row buttons post follow, like and dislike requests and
 * then update the flags in mInfos. UserId is read from preferences and is refreshed after login;
 * when it is null, most actions are blocked.
 */
package com.example.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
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
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BActivity extends Activity implements IXListViewListener,
		OnClickListener {
	/**
	 * Single backing list shared by the activity and StaggeredAdapter; the adapter ignores the
	 * list passed to its constructor and reads this field directly.
	 */
	private LinkedList<DuitangInfo> mInfos = new LinkedList<DuitangInfo>();
	private XListView mAdapterView = null;
	/**
	 * Sent to the server as the type parameter; nothing here changes it, so each request sends
	 * "0".
	 */
	private int typeid = 0;// 类型
	private StaggeredAdapter mAdapter = null;
	private PopupWindow popupwindow;
	/**
	 * Incremented on every refresh and load-more, but the page number actually sent to the server
	 * is Page.
	 */
	private int currentPage = 0;
	private ImageFetcher mImageFetcher;
	private ImageFetcher mImageFetcher2;
	/**
	 * Created but never executed, so its status is PENDING, not RUNNING, which lets the first
	 * AddItemToContainer call start a real task.
	 */
	ContentTask task = new ContentTask(this, 2);
	private TextView person_find;
	/**
	 * Null when no "userid" is stored; click handlers treat null as logged out.
	 */
	private String UserId = "";
	/**
	 * Server page number, read by parseNewsJSON on the background thread. The first load from
	 * onResume (type 2) moves it from 0 to 1, a later load-more makes it 2, and a refresh resets
	 * it to 1.
	 */
	int Page = 0;
	// 全局获取定位
	private LocationManagerProxy aMapManager;
	/**
	 * Every callback is empty, so location updates change no state in this class.
	 */
	private AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onLocationChanged(AMapLocation location) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/**
	 * Allows one load at a time. If a task is still running, a refresh only stops the refresh
	 * indicator and a load-more request is dropped; pageindex is not read.
	 */
	private void AddItemToContainer(int pageindex, int type) {
		if (task.getStatus() != Status.RUNNING) {

			if (type == 1) {
				// A refresh empties the list and redraws before fetching, so old rows disappear
				// while the first page reloads.
				mInfos.clear();
				mAdapter.notifyDataSetChanged();
				Page = 1;
			} else
				Page++;
			String url = Configs.Url + "/" + "NewAndHotService.asmx/GetNewInfoList";
			Log.d("MainActivity", "current url:" + url);
			// A fresh task is needed each time because an AsyncTask instance can be executed only
			// once.
			task = new ContentTask(this, type);
			task.execute(url);
		} else if (type == 1) {
			mAdapterView.stopRefresh();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.second);

		// The list gets its adapter in onResume, not here, which is also where the first load is
		// triggered.
		mAdapterView = (XListView) findViewById(R.id.list_second);
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setXListViewListener(this);
		mAdapter = new StaggeredAdapter(BActivity.this, mInfos);

		// Two fetchers, one for post pictures and one for head images, each with its own
		// placeholder drawable.
		mImageFetcher = new ImageFetcher(this, 500);
		mImageFetcher.setLoadingImage(R.drawable.kongbai);

		mImageFetcher2 = new ImageFetcher(this, 200);
		mImageFetcher2.setLoadingImage(R.drawable.kongbai2);

		SharedPreferences preferences = this.getSharedPreferences("SP",
				MODE_PRIVATE);
		UserId = preferences.getString("userid", null);
		init();
		startAmap();
	}

	// 调整初始化布局方法
	private void init() {
		// 找朋友
		person_find = (TextView) findViewById(R.id.person_find_second);
		person_find.setOnClickListener(this);
	}

	// 全局获取地址
	private void startAmap() {
		// Starts network location updates for the life of the activity; onDestroy releases the
		// manager.
		aMapManager = LocationManagerProxy.getInstance(this);
		// 设置定位的类型为lbs网络定位
		aMapManager.requestLocationUpdates(LocationProviderProxy.AMapNetwork,
				2000, 10, mAMapLocationListener);
	}

	// 弹出框
	public void initmPopupWindowView() {
		// 读取sp本地存的用户id
		SharedPreferences preferences = this.getSharedPreferences("SP",
				MODE_PRIVATE);
		// UserId is re-read before each popup is built, so a login made since the last read is
		// seen by the popup's handlers.
		UserId = preferences.getString("userid", null);
		// 创建一个PopupWindow对象
		View customView = getLayoutInflater().inflate(R.layout.find_list, null,
				false);
		// A new popup and content view are built every time the menu opens.
		popupwindow = new PopupWindow(customView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		// 设置动画
		popupwindow.setAnimationStyle(R.style.AnimationFade);
		// 通过点击其他地方使其消失，设置了这个才能触发OnDismisslistener ，设置其他点击监听
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
		// Touching the popup content dismisses it and clears the field; returning false leaves the
		// touch unconsumed.
		customView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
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

		// All five items route to the activity's onClick, but only shop_text, dif_text and
		// findf_text have cases there, so taps on near_text and life_text do nothing.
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
		// Reports every menu item as handled without taking any action.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume, so a login completed in another screen takes effect here.
		UserId = getSharedPreferences("SP", MODE_PRIVATE).getString("userid", null);
		mImageFetcher.setExitTasksEarly(false);
		mImageFetcher2.setExitTasksEarly(false);
		// The adapter is attached and the first page requested only while the list is empty, so
		// returning to this screen keeps the items already loaded. Type 2 takes the load-more
		// path, which moves Page from 0 to 1.
		if (mInfos.isEmpty()) {
			mAdapterView.setAdapter(mAdapter);
			AddItemToContainer(currentPage, 2);
		}
		SharedPreferences preferences = getSharedPreferences("ADDR",
				MODE_PRIVATE);
		String addr = preferences.getString("addr", null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the location manager that startAmap obtained.
		aMapManager.destory();
	}

	/**
	 * mType selects how results are merged: 1 means refresh, 2 means load more.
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
		protected List<DuitangInfo> doInBackground(String... params) {
			try {
				// parseNewsJSON handles fetch and parse failures itself and returns a possibly
				// empty list; null comes back only on an IOException that escapes it.
				return parseNewsJSON(params[0]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<DuitangInfo> result) {
			// Both branches append to the end of the list; the load-more branch stops its
			// indicator before appending. Any other type value leaves the list unchanged.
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

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Without a connection, json stays "", so new JSONArray throws JSONException, which is
		 * caught, and an empty list is returned. A response containing "Exists" also yields an
		 * empty list. The expected shape is an array whose first object holds a "GetNewInfoList"
		 * array of posts.
		 */
		public List<DuitangInfo> parseNewsJSON(String url) throws IOException {
			List<DuitangInfo> duitangs = new ArrayList<DuitangInfo>();
			String json = "";
			if (Helper.checkConnection(mContext)) {
				try {
					// The fixed strings here are positional arguments that Helper.getStringFromUrl
					// defines; Page and typeid are the only values that vary.
					json = Helper.getStringFromUrl(url, UserId, "113", Page
							+ "", "1", "0", "null",
							"120.74438" + "," + "31.282773", "苏州", typeid + "",
							"0");
				} catch (Exception e) {
					e.printStackTrace();
					return duitangs;
				}
			}
			Log.d("MainActiivty", "json:" + json);
			if (json != null) {
				try {
					// JSONObject是否存在
					if (!json.contains("Exists")) {
						JSONArray newSArray = new JSONArray(json);
						JSONObject newSObject = newSArray.getJSONObject(0);
						JSONArray blogsJson = newSObject
								.getJSONArray("GetNewInfoList");
						for (int i = 0; i < blogsJson.length(); i++) {
							JSONObject newsInfoLeftObject = blogsJson
									.getJSONObject(i);
							DuitangInfo newsInfo1 = new DuitangInfo();
							// 用户id 展示id 点赞 拍砖 是否关注标志
							newsInfo1
									.setIsrc(newsInfoLeftObject.isNull("Path") ? ""
											: Configs.Url + "/"
													+ "CommonService.asmx/DownLoadScaledImage?filename="
													+ newsInfoLeftObject
															.getString("Path")
													+ "&width="
													+ newsInfoLeftObject
															.getString("Width")
													+ "&headFlag=2");
							// Head images use a fixed width of 80 and headFlag=1; a null user_path
							// gives "".
							newsInfo1
									.setHeadimg(newsInfoLeftObject
											.isNull("user_path") ? ""
											: Configs.Url + "/"
													+ "CommonService.asmx/DownLoadScaledImage?filename="
													+ newsInfoLeftObject
															.getString("user_path")
													+ "&width="
													+ 80
													+ "&headFlag=1");
							// Each null field becomes "", so later equals calls on these values in
							// getView do not hit null.
							newsInfo1.setTitle(newsInfoLeftObject
									.isNull("title") ? "" : newsInfoLeftObject
									.getString("title"));
							newsInfo1.setAddr_l(newsInfoLeftObject
									.isNull("Addrs") ? "" : newsInfoLeftObject
									.getString("Addrs"));
							newsInfo1
									.setDistance(newsInfoLeftObject
											.isNull("Distance") ? ""
											: newsInfoLeftObject
													.getString("Distance"));
							newsInfo1
									.setIntros(newsInfoLeftObject
											.isNull("Intros") ? ""
											: newsInfoLeftObject
													.getString("Intros"));
							newsInfo1.setUserid(newsInfoLeftObject
									.isNull("UserId") ? ""
									: newsInfoLeftObject.getString("UserId"));
							newsInfo1
									.setIsAttention(newsInfoLeftObject
											.isNull("IsAttention") ? ""
											: newsInfoLeftObject
													.getString("IsAttention"));
							newsInfo1.setIfHate(newsInfoLeftObject
									.isNull("IfHate") ? ""
									: newsInfoLeftObject.getString("IfHate"));
							newsInfo1.setIfLove(newsInfoLeftObject
									.isNull("IfLove") ? ""
									: newsInfoLeftObject.getString("IfLove"));
							newsInfo1.setShowid(newsInfoLeftObject
									.isNull("ShowId") ? ""
									: newsInfoLeftObject.getString("ShowId"));
							duitangs.add(newsInfo1);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return duitangs;
		}
	}

	/**
	 * Rows are drawn from the outer mInfos, and every listener reads the row through the position
	 * captured at bind time.
	 */
	public class StaggeredAdapter extends BaseAdapter {
		private Context mContext;
		private XListView mListView;

		public StaggeredAdapter(Context context, LinkedList<DuitangInfo> infos) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return mInfos.size();
		}

		/**
		 * The field is overwritten on each getView call; the final local declared below is what
		 * the listeners capture.
		 */
		ViewHolder holder;

		class ViewHolder {
			ImageView imageView;
			ScaleImageView head_img;
			ImageView headimg;
			TextView newstime;
			TextView come;
			TextView Intros;
			Button love_s;
			TextView addr_l;
			public LinearLayout love_layout, hate_layout;
			public RelativeLayout hedese_layout;

		}

		@Override
		public Object getItem(int position) {
			// getItem returns null and getItemId returns 0 for every position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Appends and notifies; onPostExecute then notifies a second time.
		 */
		public void addItemLast(List<DuitangInfo> datas) {
			mInfos.addAll(datas);
			mAdapter.notifyDataSetChanged();
		}

		/**
		 * Inserts each item at the front in turn, which reverses order: [a, b, c] ends up as c, b,
		 * a at the top. It notifies once per item.
		 */
		public void addItemTop(List<DuitangInfo> datas) {
			for (DuitangInfo info : datas) {
				mInfos.addFirst(info);
				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A recycled view reuses the holder stored in its tag. The love_s tag is set only at
			// inflation, so it holds the position the row was first created for.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						parent.getContext()).inflate(
						R.layout.info_list2, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.news_pic);
				holder.headimg = (ImageView) convertView
						.findViewById(R.id.head_img);
				holder.addr_l = (TextView) convertView.findViewById(R.id.addr_l);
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

				holder.love_s.setTag(position);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ViewHolder holder = (ViewHolder) convertView.getTag();

			holder.newstime.setText(mInfos.get(position).getTitle());
			holder.addr_l.setText(mInfos.get(position).getDistance());
			mImageFetcher.loadImage(mInfos.get(position).getIsrc(),
					holder.imageView);
			mImageFetcher2.loadImage(mInfos.get(position).getHeadimg(),
					holder.headimg);
			holder.come.setText(mInfos.get(position).getAddr_l());
			holder.Intros.setText(mInfos.get(position).getIntros());

			// "1" gets the grey home_button style; any other value, including "", gets the red
			// home_button2 style.
			if (mInfos.get(position).getIsAttention().equals("1")) {
				holder.love_s.setText("关注");
				holder.love_s.setTextColor(Color.GRAY);
				holder.love_s.setBackgroundResource(R.drawable.home_button);
			} else {
				holder.love_s.setText("不关注");
				holder.love_s.setTextColor(Color.RED);
				holder.love_s.setBackgroundResource(R.drawable.home_button2);
			}

			// Opens InformationActivity with the poster's user id under "showids"; no login is
			// required.
			holder.hedese_layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("showids", mInfos.get(position).getUserid());
					intent.setClass(mContext, InformationActivity.class);
					mContext.startActivity(intent);
				}
			});
			
			// 点击条目需要判断登录前置条件
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Row taps need a login. The dialog starts LoginActivity without a request
					// code, so the new id is picked up by onResume re-reading preferences, not by
					// onActivityResult.
					if (UserId == null) {
						Builder builder = new AlertDialog.Builder(mContext);
						builder.setMessage("请先登录!");
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						builder.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										mContext.startActivity(new Intent(mContext, LoginActivity.class));
									}
								});
						builder.create().show();
					} else {
						Intent intent = new Intent();
						// Passes the post's ShowId under the same "showids" key that the header
						// handler uses for a user id.
						intent.putExtra("showids", mInfos.get(position).getShowid());
						intent.setClass(mContext, DetailActivity.class);
						mContext.startActivity(intent);
					}
				}
			});

			holder.love_s.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Captured at tap time so the callback compares against the value that was
					// sent.
					final String IsAttention = mInfos.get(position)
							.getIsAttention();
					final String To_User_Id = mInfos.get(position).getUserid();
					// 判断登录
					if (UserId != null) {
						FinalHttp fh = new FinalHttp();
						AjaxParams params = new AjaxParams();
						params.put("User_id", UserId);
						params.put("IsAttention", IsAttention);
						params.put("To_User_Id", To_User_Id);
						// Sends the current IsAttention value; the reply must be a JSON array
						// whose first object has "AttentionOrCancelTalent".
						fh.post(Configs.Url + "/"
								+ "TalentShowService.asmx/AttentionOrCancelTalent",
								params, new AjaxCallBack<Object>() {

									@SuppressLint("ResourceAsColor")
									@Override
									public void onSuccess(Object t) {
										try {
											JSONArray jsonArray = new JSONArray(
													t.toString());
											JSONObject jsonObject = jsonArray
													.getJSONObject(0);
											String state = jsonObject
													.getString("AttentionOrCancelTalent")
													.toString();
											if (state.equals("Success")) {
												if (IsAttention.equals("1")) {
													Toast.makeText(mContext,
															"关注成功", Toast.LENGTH_SHORT).show();
													// Every post by the same user flips from "1" to "2".
													// For example, three posts by one user all change
													// together, because the loop matches on UserId, not
													// on position.
													for (int i = 0; i < mInfos
															.size(); i++) {
														if (mInfos.get(i)
																.getUserid()
																.equals(mInfos
																		.get(position)
																		.getUserid())) {
															mInfos.get(i)
																	.setIsAttention(
																			"2");
														}
													}
													// This direct styling lasts until the
													// notifyDataSetChanged below rebinds the row from
													// the updated flag.
													holder.love_s
															.setBackgroundResource(R.drawable.home_button);
													holder.love_s
															.setText("不关注");
													holder.love_s
															.setTextColor(Color.GRAY);
												} else if (IsAttention
														.equals("2")) {
													Toast.makeText(mContext,
															"取消关注成功", Toast.LENGTH_SHORT).show();
													for (int i = 0; i < mInfos
															.size(); i++) {
														if (mInfos.get(i)
																.getUserid()
																.equals(mInfos
																		.get(position)
																		.getUserid())) {
															// The "2" case flips every post by that user back to
															// "1" in the same way.
															mInfos.get(i)
																	.setIsAttention(
																			"1");
														}
													}
												}
												// Rebinds all visible rows so every post by that
												// user shows its new follow state.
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
										// Shows the failure message supplied by the HTTP library.
										Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT)
												.show();
									}
								});
					}
				}
			});

			// 给赞按钮加监听
			holder.love_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (UserId != null) {
						// A request is sent only when both IfHate and IfLove are "1"; any other
						// combination shows the toast. After a successful like or dislike, one
						// flag becomes "2", which blocks further votes of either kind on that
						// post.
						if (!(mInfos.get(position).getIfHate().equals("1") && mInfos
								.get(position).getIfLove().equals("1"))) {
							Toast.makeText(mContext, "您已羡慕过", Toast.LENGTH_LONG).show();
						} else {
							FinalHttp fh = new FinalHttp();
							AjaxParams params = new AjaxParams();
							params.put("User_Id", UserId);
							params.put("Show_Id", mInfos.get(position)
									.getShowid());
							// Like and dislike use the same endpoint and differ only in the
							// LoveOrHate value.
							params.put("LoveOrHate", "love");
							fh.post(Configs.Url + "/"
									+ "NewestService.asmx/LoveOrHate", params,
									new AjaxCallBack<Object>() {
										@Override
										public void onSuccess(Object t) {
											try {
												JSONArray jsonArray = new JSONArray(
														t.toString());
												JSONObject jsonObject = jsonArray
														.getJSONObject(0);
												String state = jsonObject
														.getString("LoveOrHate")
														.toString();
												if (state.equals("Success")) {

													Toast.makeText(mContext,
															"羡慕成功", Toast.LENGTH_LONG).show();
													// Only the local flag changes, with no notify, so
													// the row looks the same but the next tap hits the
													// toast branch.
													mInfos.get(position)
															.setIfLove("2");
												}
											} catch (Exception e) {
												// A null response or malformed JSON is swallowed
												// here, and the flag is left unchanged.
												e.printStackTrace();
											}
										}
									});
						}
					}
				}
			});

			holder.hate_layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (UserId != null) {
						if (!(mInfos.get(position).getIfHate().equals("1") && mInfos
								.get(position).getIfLove().equals("1"))) {
							Toast.makeText(mContext, "您已不屑过", Toast.LENGTH_LONG).show();
						} else {
							FinalHttp fh = new FinalHttp();
							AjaxParams params = new AjaxParams();
							params.put("User_Id", UserId);
							params.put("Show_Id", mInfos.get(position)
									.getShowid());
							params.put("LoveOrHate", "hate");
							fh.post(Configs.Url + "/"
									+ "NewestService.asmx/LoveOrHate", params,
									new AjaxCallBack<Object>() {
										@Override
										public void onSuccess(Object t) {

											try {
												JSONArray jsonArray = new JSONArray(
														t.toString());
												JSONObject jsonObject = jsonArray
														.getJSONObject(0);
												String state = jsonObject
														.getString("LoveOrHate")
														.toString();
												if (state.equals("Success")) {
													Toast.makeText(mContext,
															"不屑成功", Toast.LENGTH_LONG).show();
													// Same local-only update as the like handler, this
													// time on IfHate.
													mInfos.get(position)
															.setIfHate("2");
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
						}
					}
				}
			});

			return convertView;
		}
	}

	public final class ViewHolder {
		public TextView tag;
	}

	@Override
	public void onRefresh() {
		// Refresh clears the list and reloads from Page 1, whatever value currentPage reaches.
		AddItemToContainer(++currentPage, 1);
	}

	@Override
	public void onLoadMore() {
		// Load-more appends the next Page; it is ignored while another task is running.
		AddItemToContainer(++currentPage, 2);
	}

	@Override
	public void onClick(View v) {
		// Handles the activity's own views and the popup items, because initmPopupWindowView
		// registers this activity on them.
		switch (v.getId()) {
		case R.id.person_addr:
			startActivity(new Intent(this, AddressActivity.class));
			break;
		// 点击附近商铺
		case R.id.shop_text:
			// Popup items exist only while the popup is built, so popupwindow refers to that popup
			// here.
			popupwindow.dismiss();
			if (UserId == null) {
				LoginYesOrNo();
			} else// 判断登录
			{
				Intent intent = new Intent(this, AllDistrictActivity.class);
				startActivity(intent);
			}
			break;

		// 点击不同风景
		case R.id.dif_text:
			popupwindow.dismiss();
			if (UserId == null) {
				LoginYesOrNo();
			} else// 判断登录
			{
				Intent intent = new Intent(this, AllClassifyActivity.class);
				startActivity(intent);
			}
			break;

		// 点击找朋友
		case R.id.findf_text:
			popupwindow.dismiss();
			if (UserId == null) {
				LoginYesOrNo();
			} else// 判断登录
			{
				Intent intent = new Intent(this, DeseFriendActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.person_find_second:
			// Toggles the menu: a tap while it is showing closes it, otherwise a new popup is
			// built and shown 15 pixels below the tapped view.
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			} else {
				initmPopupWindowView();
				popupwindow.showAsDropDown(v, 0, 15);
			}
			break;

		}
	}

	/**
	 * Confirming starts LoginActivity with request code 111, so onActivityResult can store the
	 * returned id.
	 */
	public void LoginYesOrNo() {
		FinalHttp fh = new FinalHttp();
		final AjaxParams params = new AjaxParams();
		params.put("User_id", UserId);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("请先登录!");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivityForResult(new Intent(BActivity.this,
						LoginActivity.class), 111);
			}
		});
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 111 && data != null)// 登录返回后更新用户id
		{
			// Takes the id from the "return" extra; if that extra is missing, UserId becomes null
			// and the user stays logged out.
			UserId = data.getStringExtra("return");
		}
	}
}
