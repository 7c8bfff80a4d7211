/*
 * Shows another user's profile, identified by the "showids" intent extra. onCreate wires the
 * views, fetches the profile counts and name, then chains a second request asking whether the
 * stored user follows this profile; that answer sets the follow button and the IsAttention code.
 * The follow button posts that code back, flips it on success and broadcasts a refresh action.
 * Four navigation tabs swap lazily created fragments in one container through switchContent, which
 * hides the fragment tracked in Content, while a location listener fills the city label and the
 * origin string handed to two of those fragments.
 */
package com.example.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.example.fragment.HeDeseFragment;
import com.example.fragment.HeLoveFragment;
import com.example.fragment.HeMesFragment;
import com.example.fragment.InformationFragment;
import com.example.laixuan.R;
import com.example.widget.Configs;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationActivity extends Activity implements View.OnClickListener {

	/**
	 * Logged-in user id from the "SP" preferences; null means not logged in, which makes the popup
	 * entries show the login prompt instead of opening a screen. It is re-read in onCreate and
	 * initmPopupWindowView, and replaced when the login screen returns.
	 */
	private String UserId = null;
	private TextView dynamic_text, manage_text, share_text, collection_text;
	private Button btn;
	private ImageView person_back;
	private TextView person_find;
	/**
	 * Find popup; rebuilt each time it is opened, and set to null when a touch on its content
	 * dismisses it.
	 */
	private PopupWindow popupwindow;
	private LocationManagerProxy aMapManager;
	/**
	 * Latest fix as "longitude,latitude" text, e.g. longitude 116.3 and latitude 39.9 give
	 * "116.3,39.9"; null until the first fix arrives.
	 */
	String origin;
	private TextView city;
	/**
	 * Action code sent to AttentionOrCancelTalent: "1" while the profile is not followed, so a
	 * click follows, and "2" while it is followed, so a click cancels. It stays null until
	 * JudgeAttention answers.
	 */
	private String IsAttention;
	private TextView person_concernnum, person_fansnum, person_name,
			person_namelayout_registeraddr, person_namelayout_gradeG,
			person_elayout_gradeG;
	/**
	 * Fragment currently shown in the container; switchContent hides it before showing another, so
	 * initContent must set it before any tab switch.
	 */
	private Fragment Content;
	private HeDeseFragment hdFragment;
	private HeLoveFragment hlFragment;
	private HeMesFragment hmFragment;
	private InformationFragment imFragment;
	private FragmentManager fManager;
	private Context mContext;
	/**
	 * Id of the profile being viewed; sent as userid or To_User_Id and passed to every fragment
	 * under the key "show".
	 */
	private String showid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.otherinformation);
		startAmap();
		fManager = getFragmentManager();
		showid = getIntent().getStringExtra("showids");
		// initView must run before data(), because the response callbacks write into the views it
		// looks up; initContent then sets Content, which switchContent relies on.
		initView();
		data();
		GetTagList();
		initContent();
		SharedPreferences sharedpreferences = getSharedPreferences("SP",
				MODE_PRIVATE);
		UserId = sharedpreferences.getString("userid", null);
	}

	/**
	 * Loads the profile summary and, only when its status is "Success", chains the follow check,
	 * so IsAttention is never set for a profile that failed to load. Each reply is a JSON array
	 * whose first object carries a status key; "Fail" shows that object's "Error" text, other
	 * statuses are ignored, and a JSON error is only printed, leaving the views unchanged.
	 */
	private void data() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("userid", showid);
		fh.post(Configs.Url + "/UserManageService.asmx/GetUserDynamicInfo",
				params, new AjaxCallBack<Object>() {
					public void onSuccess(Object t) {
						try {
							JSONArray jsonArray = new JSONArray(t.toString());
							final JSONObject jsonObject = jsonArray
									.getJSONObject(0);
							String strMsg = jsonObject.getString(
									"UserDynamicInfo").toString();
							if (strMsg.equals("Fail")) {

								Toast.makeText(InformationActivity.this,
										jsonObject.getString("Error")
												.toString(), Toast.LENGTH_SHORT)
										.show();
							} else if (strMsg.equals("Success")) {
								person_concernnum.setText(jsonObject
										.getString("FocusToCount"));
								person_fansnum.setText(jsonObject
										.getString("FocusMeCount"));
								person_name.setText(jsonObject
										.getString("UserNickName"));
								person_namelayout_registeraddr
										.setText(jsonObject
												.getString("RegisterArea"));
								person_namelayout_gradeG.setText(jsonObject
										.getString("Level"));
								person_elayout_gradeG.setText(jsonObject
										.getString("LovedCout"));
								// The follow check sends the stored user id and the viewed id; its
								// answer decides the button's look and IsAttention.
								FinalHttp fh = new FinalHttp();
								AjaxParams params = new AjaxParams();
								SharedPreferences sharedpreferences = getSharedPreferences(
										"SP", MODE_PRIVATE);
								String userId = sharedpreferences.getString(
										"userid", null);
								params.put("User_id", userId);
								params.put("To_User_Id", showid);

								fh.post(
										Configs.Url + "/TalentShowService.asmx/JudgeAttention",
										params, new AjaxCallBack<Object>() {
											public void onSuccess(Object t) {
												try {
													JSONArray jsonArray = new JSONArray(
															t.toString());
													JSONObject jsonObject = jsonArray
															.getJSONObject(0);
													String strMsg = jsonObject
															.getString(
																	"JudgeAttention")
															.toString();
													if (strMsg.equals("Fail")) {

														Toast.makeText(
																InformationActivity.this,
																jsonObject
																		.getString(
																				"Error")
																		.toString(),
																Toast.LENGTH_SHORT)
																.show();
													} else if (strMsg
															.equals("Yes")) {
														// Followed: red label and code "2", so the next
														// click cancels.
														btn.setText("已关注");
														btn.setTextColor(Color.RED);
														btn.setBackgroundResource(R.drawable.home_button2);
														IsAttention = "2";

													} else if (strMsg
															.equals("No")) {
														// Not followed: gray label and code "1", so the next
														// click follows.
														btn.setText("关注");
														btn.setTextColor(Color.GRAY);
														btn.setBackgroundResource(R.drawable.home_button);
														IsAttention = "1";

													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}

											public void onFailure(
													Throwable t, String strMsg) {
												super.onFailure(t, strMsg);
												Toast.makeText(
														InformationActivity.this,
														strMsg,
														Toast.LENGTH_SHORT)
														.show();
											}
										});

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					// A network failure only shows the library's message; nothing is retried.
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						Toast.makeText(InformationActivity.this, strMsg,
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * Looks up every view and registers the activity as the click listener for the tabs, back,
	 * find, city label and follow button, so all taps arrive in onClick.
	 */
	private void initView() {
		dynamic_text = (TextView) findViewById(R.id.person_navigation_dynamic);
		manage_text = (TextView) findViewById(R.id.person_navigation_manage);
		share_text = (TextView) findViewById(R.id.person_navigation_share);
		collection_text = (TextView) findViewById(R.id.person_navigation_collection);
		btn = (Button) findViewById(R.id.btn);
		btn.setOnClickListener(this);
		person_concernnum = (TextView) findViewById(R.id.person_concernnum);
		person_fansnum = (TextView) findViewById(R.id.person_fansnum);
		person_name = (TextView) findViewById(R.id.person_name);
		person_namelayout_registeraddr = (TextView) findViewById(R.id.person_namelayout_registeraddr);
		person_namelayout_gradeG = (TextView) findViewById(R.id.person_namelayout_gradeG);
		person_elayout_gradeG = (TextView) findViewById(R.id.person_elayout_gradeG);
		person_back = (ImageView) findViewById(R.id.person_back);
		person_back.setOnClickListener(this);
		person_find = (TextView) findViewById(R.id.person_find);
		person_find.setOnClickListener(this);
		dynamic_text.setOnClickListener(this);
		manage_text.setOnClickListener(this);
		share_text.setOnClickListener(this);
		collection_text.setOnClickListener(this);
		city = (TextView) findViewById(R.id.othercity);
		city.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Builds a fresh full-screen popup from find_list and re-reads UserId, so its entries check
	 * the current login state. A touch on the popup's root dismisses it and drops the reference,
	 * returning true only when it was showing; its five entries route their clicks to onClick.
	 */
	public void initmPopupWindowView() {
		SharedPreferences sharedpreferences = getSharedPreferences("SP",
				MODE_PRIVATE);
		UserId = sharedpreferences.getString("userid", null);

		View customView = getLayoutInflater().inflate(R.layout.find_list, null,
				false);
		popupwindow = new PopupWindow(customView,
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		popupwindow.setAnimationStyle(R.style.AnimationFade);

		customView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean dimiss = false;
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
					dimiss = true;
				}
				return dimiss;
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

	/**
	 * Dispatches by view id. The find entry toggles the popup; the shop, dif and findf entries
	 * dismiss it and open their screen only when UserId is set, otherwise they show the login
	 * prompt. Each tab colors its own label red and the other three gray before switching
	 * fragments.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_find:
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			} else {
				initmPopupWindowView();
				popupwindow.showAsDropDown(v, 0, 15);
			}
			break;
		case R.id.person_back:
			onBackPressed();
			break;
		case R.id.shop_text:
			popupwindow.dismiss();
			if (UserId == null) {

				LoginYesOrNo();

			} else {

				startActivity(new Intent(InformationActivity.this,
						AllDistrictActivity.class));
			}
			break;
		case R.id.dif_text:
			popupwindow.dismiss();
			if (UserId == null) {

				LoginYesOrNo();

			} else {

				startActivity(new Intent(InformationActivity.this,
						AllClassifyActivity.class));
			}
			break;
		case R.id.findf_text:
			popupwindow.dismiss();
			if (UserId == null) {

				LoginYesOrNo();

			} else {

				startActivity(new Intent(InformationActivity.this,
						DeseFriendActivity.class));
			}
			break;
		case R.id.othercity:
			startActivity(new Intent(this, AddressActivity.class));
			break;
		case R.id.btn: {
			// 关注状态还没取到时不发请求
			if (IsAttention == null) {
				break;
			}
			// Sends the current code and lets the reply decide the flip; e.g. code "1" with reply
			// "Success" shows the follow toast, turns the button red and sets the code to "2".
			FinalHttp fh = new FinalHttp();
			AjaxParams params = new AjaxParams();
			SharedPreferences sharedpreferences = getSharedPreferences("SP",
					MODE_PRIVATE);
			String userId = sharedpreferences.getString("userid", null);
			params.put("User_id", userId);
			params.put("IsAttention", IsAttention);
			params.put("To_User_Id", showid);
			fh.post(Configs.Url + "/TalentShowService.asmx/AttentionOrCancelTalent", params,
					new AjaxCallBack<Object>() {
						public void onSuccess(Object t) {
							try {
								JSONArray jsonArray = new JSONArray(t
										.toString());
								JSONObject jsonObject = jsonArray
										.getJSONObject(0);
								String strMsg = jsonObject.getString(
										"AttentionOrCancelTalent").toString();

								if (strMsg.equals("Success")) {

									if (IsAttention.equals("1")) {
										Toast.makeText(InformationActivity.this,
												"成功关注", Toast.LENGTH_SHORT)
												.show();
										btn.setBackgroundResource(R.drawable.home_button2);
										btn.setText("已关注");
										btn.setTextColor(Color.RED);
										IsAttention = "2";
									} else if (IsAttention.equals("2")) {
										Toast.makeText(InformationActivity.this,
												"取消关注成功", Toast.LENGTH_SHORT)
												.show();
										btn.setBackgroundResource(R.drawable.home_button);
										btn.setText("关注");
										btn.setTextColor(Color.GRAY);
										IsAttention = "1";
									}
									// After either change, a broadcast with action
									// "action.refreshEActivity1" goes out so receivers registered
									// for it can reload; any reply other than "Success" leaves the
									// code unchanged.
									Intent intent = new Intent();
									intent.setAction("action.refreshEActivity1");
									InformationActivity.this
											.sendBroadcast(intent);
								} else {
									Toast.makeText(InformationActivity.this,
											"关注失败", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							Toast.makeText(InformationActivity.this, strMsg,
									Toast.LENGTH_SHORT).show();
						}
					});
		}

			break;
		case R.id.person_navigation_dynamic:
			dynamic_text.setTextColor(Color.RED);
			manage_text.setTextColor(Color.GRAY);
			share_text.setTextColor(Color.GRAY);
			collection_text.setTextColor(Color.GRAY);
			setChoiceItem(0);
			break;
		case R.id.person_navigation_manage:
			dynamic_text.setTextColor(Color.GRAY);
			manage_text.setTextColor(Color.RED);
			share_text.setTextColor(Color.GRAY);
			collection_text.setTextColor(Color.GRAY);
			setChoiceItem(1);
			break;
		case R.id.person_navigation_share:
			dynamic_text.setTextColor(Color.GRAY);
			manage_text.setTextColor(Color.GRAY);
			share_text.setTextColor(Color.RED);
			collection_text.setTextColor(Color.GRAY);
			setChoiceItem(2);
			break;
		case R.id.person_navigation_collection:
			dynamic_text.setTextColor(Color.GRAY);
			manage_text.setTextColor(Color.GRAY);
			share_text.setTextColor(Color.GRAY);
			collection_text.setTextColor(Color.RED);
			setChoiceItem(3);
			break;
		default:
			break;
		}
	}

	/**
	 * Requests network location updates with a 2000 ms interval and a 10 m distance threshold,
	 * delivered to mAMapLocationListener; onDestroy releases the manager.
	 */
	private void startAmap() {
		aMapManager = LocationManagerProxy.getInstance(this);

		aMapManager.requestLocationUpdates(LocationProviderProxy.AMapNetwork,
				2000, 10, mAMapLocationListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the location manager so no further fixes reach this activity's views.
		aMapManager.destory();
	}

	/**
	 * Only the AMapLocation callback acts; the platform Location callbacks are empty.
	 */
	private AMapLocationListener mAMapLocationListener = new AMapLocationListener() {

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

		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			if (amapLocation != null) {

				// Each non-null fix overwrites the city label and origin. onResume also writes the
				// label, so it shows whichever of the two came last.
				city.setText(amapLocation.getCity());
				origin = amapLocation.getLongitude() + ","
						+ amapLocation.getLatitude();
			}

		}
	};

	/**
	 * Maps tab index 0 to 3 to its fragment, creating each one once with "show" and, for indexes 1
	 * and 2, "origin". The bundle captures origin at creation, so a tab first opened before any
	 * fix gets null and keeps it. Index 0 normally reuses the fragment initContent made, and other
	 * indexes do nothing.
	 */
	@SuppressLint("NewApi")
	private void setChoiceItem(int index) {
		switch (index) {
		case 0:
			if (imFragment == null) {
				imFragment = new InformationFragment();
				Bundle bundle = new Bundle();
				bundle.putString("show", showid);
				imFragment.setArguments(bundle);
			}
			switchContent(imFragment);
			break;
		case 1:

			if (hdFragment == null) {
				hdFragment = new HeDeseFragment();
				Bundle bundle = new Bundle();
				bundle.putString("show", showid);
				bundle.putString("origin", origin);
				hdFragment.setArguments(bundle);
			}
			switchContent(hdFragment);
			break;
		case 2:

			if (hlFragment == null) {
				hlFragment = new HeLoveFragment();
				Bundle bundle = new Bundle();
				bundle.putString("show", showid);
				bundle.putString("origin", origin);
				hlFragment.setArguments(bundle);
			}
			switchContent(hlFragment);
			break;
		case 3:

			if (hmFragment == null) {
				hmFragment = new HeMesFragment();
				Bundle bundle = new Bundle();
				bundle.putString("show", showid);
				hmFragment.setArguments(bundle);

			}
			switchContent(hmFragment);

			break;
		}

	}

	/**
	 * 切换Fragment
	 */
	public void switchContent(Fragment to) {
		// A request for the fragment already shown does nothing. Otherwise the old fragment is
		// hidden, not removed, so each keeps its state, and a fragment is added to the container
		// only the first time it is shown.
		if (Content != to) {
			// 切换碎片
			FragmentTransaction transaction = this.getFragmentManager()
					.beginTransaction();
			if (!to.isAdded()) { // 先判断是否被add过
				transaction.hide(Content).add(R.id.other_framelayout, to)
						.commit(); // 隐藏当前的fragment，add下一个到Activity中
			} else {
				transaction.hide(Content).show(to).commit(); // 隐藏当前的fragment，显示下一个
			}
			// Content changes at once, even though the committed transaction runs later.
			Content = to;
		}

	}

	/**
	 * 初始化选项显示的默认界面
	 */
	private void initContent() {
		// Adds the default fragment directly without hiding anything, since nothing is shown yet,
		// and records it as Content; setChoiceItem(0) later finds imFragment set and reuses it.
		imFragment = new InformationFragment();
		Bundle bundle = new Bundle();
		bundle.putString("show", showid);
		imFragment.setArguments(bundle);
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		transaction.add(R.id.other_framelayout, imFragment);
		Content = imFragment;
		transaction.commit();
	}

	/**
	 * Shows a login prompt. Cancel just closes it; confirm starts LoginActivity with request code
	 * 111, which onActivityResult matches.
	 */
	public void LoginYesOrNo() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("User_id", UserId);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("请先登录!");

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(InformationActivity.this,
								LoginActivity.class);
						startActivityForResult(intent, 111);
					}
				});

		builder.create().show();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result that carries an intent updates UserId, from its "return" extra; a result
		// with no intent leaves UserId as it was.
		if (requestCode == 111 && data != null) {
			// 将请求代码与111进行比较，判断是哪一个Activity返回的请求
			UserId = data.getStringExtra("return");

		}
	}

	/**
	 * On every resume, including after the AddressActivity opened from the city label closes, the
	 * label is replaced with the "addr" value from the "ADDR" preferences.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sharedpreferences = getSharedPreferences("ADDR",
				MODE_PRIVATE);

		String addr = sharedpreferences.getString("addr", null);
		city.setText(addr);

	}

	/**
	 * Posts with no parameters; the reply is an array whose first object holds a "GetTagList"
	 * array, which the loop walks element by element.
	 */
	private void GetTagList() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();

		fh.post(Configs.Url + "/NewAndHotService.asmx/GetTagList", params,
				new AjaxCallBack<Object>() {
					public void onSuccess(Object t) {
						try {
							JSONArray jsonArray1 = new JSONArray(t.toString());
							JSONArray jsonArray = jsonArray1.getJSONObject(0)
									.getJSONArray("GetTagList");

							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}
}
