/*
 * Shows another user's profile, picked by the "ta_userId" intent extra, and lets the signed-in
 * user follow or unfollow them. onCreate binds the views and then calls getTaData. That method
 * posts a profile request; its success callback fills the labels, starts the avatar download and
 * chains a second request asking whether the current user (id from the "SP" preferences) already
 * follows this one, which sets the follow button's look. onClick recolors the tabs and swaps
 * fragments through setChoiceItem, or, for the follow button, checks the relation again and then
 * sends the opposite follow or cancel request. Every server reply is read as a JSON array whose
 * first object carries a status string.
 */
package com.example.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fragment.CollectionFragment;
import com.example.fragment.DynamicFragment;
import com.example.fragment.ManageFragment;
import com.example.fragment.ShareFragment;
import com.example.laixuan.R;
import com.example.widget.Configs;
import com.example.util.CircleImg;
import com.example.util.image.ImageFetcher;
import com.example.util.image.ImageWorker;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherPersonCenterActivity extends Activity implements View.OnClickListener {

	/**
	 * ta_data, ta_share, ta_envy and ta_message are the four tab labels; onClick paints the tapped
	 * one red and the other three gray. The remaining labels show profile values from the
	 * GetUserDynamicInfo reply.
	 */
	private TextView ta_data, ta_share, ta_envy, ta_message, name_text,
			rAddr_text, gGrade_text, fansNum_text, concernNum_text, find_text;
	private Button ta_follow;
	/**
	 * UserPic file name from the profile reply, passed as the filename query value of the avatar
	 * URL.
	 */
	private String img;
	private ImageView back;

	/**
	 * Each of these is overwritten with a new instance every time its tab is tapped; setChoiceItem
	 * never reuses an earlier one.
	 */
	private DynamicFragment dFragment;
	private ShareFragment sFragment;
	private CollectionFragment ctFragment;
	private ManageFragment mFragment;

	FragmentManager fManager;

	private CircleImg head_img;
	private ImageWorker mImageWorker;
	/**
	 * Id of the profile's owner, read from the intent extra in getTaData and read again on each
	 * follow tap; it is sent as "userid" and as "To_User_Id".
	 */
	String ta_userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.otherpersoncenter);

		initView();
		// getTaData only starts an asynchronous post; mImageWorker, created on the next line, is
		// first used inside that post's success callback.
		getTaData();

		mImageWorker = new ImageFetcher(this, 50);
	}

	/**
	 * find_text is given this listener, but onClick has no case for its id, so its taps reach
	 * default and do nothing.
	 */
	private void initView() {

		head_img = (CircleImg) findViewById(R.id.ta_head_view);

		fansNum_text = (TextView) findViewById(R.id.ta_fansnum);// 粉丝数
		concernNum_text = (TextView) findViewById(R.id.ta_concernnum);// 关注数
		name_text = (TextView) findViewById(R.id.ta_name);// 昵称
		rAddr_text = (TextView) findViewById(R.id.ta_namelayout_registeraddr);// 户籍地址
		gGrade_text = (TextView) findViewById(R.id.ta_namelayout_gradeG);// 等级

		ta_data = (TextView) findViewById(R.id.ta_data);
		ta_share = (TextView) findViewById(R.id.ta_share);
		ta_envy = (TextView) findViewById(R.id.ta_envy);
		ta_message = (TextView) findViewById(R.id.ta_message);

		ta_data.setOnClickListener(this);
		ta_share.setOnClickListener(this);
		ta_envy.setOnClickListener(this);
		ta_message.setOnClickListener(this);

		find_text = (TextView) findViewById(R.id.person_find);// 角落，按钮-共用
		find_text.setOnClickListener(this);

		back = (ImageView) findViewById(R.id.ta_back);// 退出键
		back.setOnClickListener(this);

		ta_follow = (Button) findViewById(R.id.ta_follow);// 关注
		ta_follow.setOnClickListener(this);

	}

	/**
	 * Two requests run in sequence: the profile request, and, only after a "Success" status, the
	 * JudgeAttention request that sets the follow button.
	 */
	private void getTaData() {// 得到数据

		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		ta_userId = getIntent().getStringExtra("ta_userId");

		params.put("userid", ta_userId);

		fh.post(Configs.Url + "/UserManageService.asmx/GetUserDynamicInfo",
				params, new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						try {
							// A reply such as [{"UserDynamicInfo":"Success",...}] fills the
							// screen, while "Fail" shows the "Error" text in a toast. Any other
							// status changes nothing. An empty array or a missing key throws
							// JSONException, which is only printed.
							JSONArray json = new JSONArray(t.toString());
							JSONObject ob = json.getJSONObject(0);
							String st = ob.getString("UserDynamicInfo")
									.toString();
							if (st.equals("Fail")) {
								Toast.makeText(OtherPersonCenterActivity.this,
										ob.getString("Error").toString(), Toast.LENGTH_SHORT)
										.show();
							} else if (st.equals("Success")) {
								Toast.makeText(OtherPersonCenterActivity.this,
										"获取成功", Toast.LENGTH_SHORT).show();

								fansNum_text.setText(ob
										.getString("FocusMeCount"));
								concernNum_text.setText(ob
										.getString("FocusToCount"));
								name_text.setText(ob.getString("UserNickName"));// 昵称
								rAddr_text.setText(ob
										.getString("RegisterArea"));// 户籍地址
								gGrade_text.setText(ob.getString("Level"));// 等级

								// With UserPic "a.jpg", the requested URL ends in
								// "/CommonService.asmx/DownLoadScaledImage?filename=a.jpg&width=120&headFlag=1".
								// The name is appended without URL encoding.
								img = ob.getString("UserPic");

								mImageWorker
										.loadImage(
												Configs.Url + "/CommonService.asmx/DownLoadScaledImage?filename="
														+ img
														+ "&width=120&headFlag=1",
												head_img);

								/* 获取Ta信息：关注or不关注我 */
								FinalHttp fh = new FinalHttp();
								AjaxParams params = new AjaxParams();
								// Current user's id, stored in the "SP" preferences under
								// "userid"; null if nothing was saved.
								String userId = getSharedPreferences("SP",
										Context.MODE_PRIVATE).getString(
										"userid", null);

								params.put("User_id", userId);
								params.put("To_User_Id", ta_userId);

								// JudgeAttention answers "Yes" when the current user already
								// follows the target, so the button then offers "不关注" in gray on
								// home_button. "No" gives "关注" in red on home_button2, and "Fail"
								// toasts the "Error" text.
								fh.post(Configs.Url + "/TalentShowService.asmx/JudgeAttention",
										params, new AjaxCallBack<Object>() {

											@Override
											public void onSuccess(Object t) {
												try {

													JSONArray json = new JSONArray(
															t.toString());
													JSONObject ob = json
															.getJSONObject(0);

													String st = ob.getString(
															"JudgeAttention")
															.toString();
													if (st.equals("Fail")) {

														Toast.makeText(
																OtherPersonCenterActivity.this,
																ob.getString(
																		"Error")
																		.toString(),
																Toast.LENGTH_SHORT).show();

													} else if (st
															.equals("Yes")) {
														ta_follow.setText("不关注");
														ta_follow
																.setTextColor(Color.GRAY);
														ta_follow
																.setBackgroundResource(R.drawable.home_button);
													} else if (st.equals("No")) {
														ta_follow
																.setText("关注");
														ta_follow
																.setTextColor(Color.RED);
														ta_follow
																.setBackgroundResource(R.drawable.home_button2);
													}

												} catch (JSONException e) {
													e.printStackTrace();
												}

											}

											@Override
											public void onFailure(
													Throwable t, String strMsg) {

												// A transport failure surfaces only as a toast of
												// the library's message; the button keeps its layout
												// default.
												super.onFailure(t, strMsg);
												Toast.makeText(
														OtherPersonCenterActivity.this,
														strMsg, Toast.LENGTH_SHORT).show();

											}
										});

							}

						} catch (JSONException e) {

							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {

						// Profile request failed: toast the message; the follow-state request is
						// then never sent.
						super.onFailure(t, strMsg);
						Toast.makeText(OtherPersonCenterActivity.this, strMsg,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onClick(View v) {

		// Tab to index: ta_data→0 DynamicFragment, ta_envy→1 ManageFragment, ta_message→2
		// ShareFragment, ta_share→3 CollectionFragment.
		switch (v.getId()) {
		case R.id.ta_data:// 动态
			ta_data.setTextColor(Color.RED);
			ta_envy.setTextColor(Color.GRAY);
			ta_message.setTextColor(Color.GRAY);
			ta_share.setTextColor(Color.GRAY);
			setChoiceItem(0);
			break;
		case R.id.ta_share:// 分享
			ta_data.setTextColor(Color.GRAY);
			ta_envy.setTextColor(Color.GRAY);
			ta_message.setTextColor(Color.GRAY);
			ta_share.setTextColor(Color.RED);

			setChoiceItem(3);
			break;
		case R.id.ta_envy:
			ta_data.setTextColor(Color.GRAY);
			ta_envy.setTextColor(Color.RED);
			ta_message.setTextColor(Color.GRAY);
			ta_share.setTextColor(Color.GRAY);
			setChoiceItem(1);
			break;
		case R.id.ta_message:
			ta_data.setTextColor(Color.GRAY);
			ta_envy.setTextColor(Color.GRAY);
			ta_message.setTextColor(Color.RED);
			ta_share.setTextColor(Color.GRAY);
			setChoiceItem(2);
			break;
		case R.id.ta_back:// 退出
			finish();
			break;

		case R.id.ta_follow:// 关注

			// The extra is read again here, so a tap works even if the profile request has not
			// finished or has failed.
			ta_userId = getIntent().getStringExtra("ta_userId");

			/* 获取Ta信息：关注or不关注我 */
			FinalHttp fh = new FinalHttp();
			AjaxParams params = new AjaxParams();
			String userId = getSharedPreferences("SP", Context.MODE_PRIVATE)
					.getString("userid", null);

			params.put("User_id", userId);
			params.put("To_User_Id", ta_userId);

			// The follow state is asked of the server again instead of being taken from the button
			// text. The tap then always toggles the relation the server reports at that moment.
			fh.post(Configs.Url + "/TalentShowService.asmx/JudgeAttention",
					params, new AjaxCallBack<Object>() {

						@Override
						public void onSuccess(Object t) {
							try {
								JSONArray json = new JSONArray(t.toString());
								JSONObject ob = json.getJSONObject(0);

								String st = ob.getString("JudgeAttention")
										.toString();
								if (st.equals("Fail")) {

									Toast.makeText(
											OtherPersonCenterActivity.this,
											ob.getString("Error").toString(), Toast.LENGTH_SHORT)
											.show();
								} else if (st.equals("Yes")) {

									// Already following: the button first gets the following look
									// to match the server, then a cancel request is posted. Only a
									// "Success" reply flips it to the follow look.
									ta_follow.setText("不关注");
									ta_follow.setTextColor(Color.GRAY);
									ta_follow
											.setBackgroundResource(R.drawable.home_button);
									// "2" is the IsAttention value sent for cancelling; on success
									// the toast reads "取消关注".
									String IsAttention = "2";

									FinalHttp fh = new FinalHttp();
									AjaxParams params = new AjaxParams();

									// 用自己的id去访问，用Ta的id关注
									String userId = getSharedPreferences("SP",
											Context.MODE_PRIVATE).getString(
											"userid", null);

									params.put("User_id", userId);
									params.put("IsAttention", IsAttention);
									params.put("To_User_Id", ta_userId);

									fh.post(Configs.Url + "/TalentShowService.asmx/AttentionOrCancelTalent",
											params,
											new AjaxCallBack<Object>() {

												@Override
												public void onSuccess(
														Object t) {

													try {
														JSONArray json = new JSONArray(
																t.toString());
														JSONObject ob = json
																.getJSONObject(0);
														String st = ob.getString(
																"AttentionOrCancelTalent")
																.toString();

														// Any status other than "Success" toasts a failure
														// and leaves the button showing the following look.
														if (st.equals("Success")) {

															Toast.makeText(
																	OtherPersonCenterActivity.this,
																	"取消关注", Toast.LENGTH_SHORT)
																	.show();
															ta_follow
																	.setBackgroundResource(R.drawable.home_button2);
															ta_follow
																	.setText("关注");
															ta_follow
																	.setTextColor(Color.RED);
															// Broadcasts the bare action
															// "action.refreshEActivity1" with no extras, so
															// screens registered for it can reload after the
															// relation changes.
															Intent intent = new Intent();// 通知刷新数据
															intent.setAction("action.refreshEActivity1");
															OtherPersonCenterActivity.this
																	.sendBroadcast(intent);
														} else {
															Toast.makeText(
																	OtherPersonCenterActivity.this,
																	"取消关注失败",
																	Toast.LENGTH_SHORT).show();
														}
													} catch (JSONException e) {
														e.printStackTrace();
													}

												}

												@Override
												public void onFailure(
														Throwable t,
														String strMsg) {

													super.onFailure(t, strMsg);
													Toast.makeText(
															OtherPersonCenterActivity.this,
															strMsg, Toast.LENGTH_SHORT).show();
												}

											});

								} else if (st.equals("No")) {
									// Not following: the button shows the follow look, then a
									// follow request is posted, which flips the button to "不关注"
									// only on "Success".
									ta_follow.setText("关注");
									ta_follow.setTextColor(Color.RED);
									ta_follow
											.setBackgroundResource(R.drawable.home_button2);
									// "1" is the IsAttention value sent for following; on success
									// the toast reads "关注成功".
									String IsAttention = "1";

									FinalHttp fh = new FinalHttp();
									AjaxParams params = new AjaxParams();

									// 用自己的id去访问，用Ta的id关注
									String userId = getSharedPreferences("SP",
											Context.MODE_PRIVATE).getString(
											"userid", null);

									params.put("User_id", userId);
									params.put("IsAttention", IsAttention);
									params.put("To_User_Id", ta_userId);

									fh.post(Configs.Url + "/TalentShowService.asmx/AttentionOrCancelTalent",
											params,
											new AjaxCallBack<Object>() {

												@Override
												public void onSuccess(
														Object t) {

													try {
														JSONArray json = new JSONArray(
																t.toString());
														JSONObject ob = json
																.getJSONObject(0);
														String st = ob.getString(
																"AttentionOrCancelTalent")
																.toString();

														if (st.equals("Success")) {

															Toast.makeText(
																	OtherPersonCenterActivity.this,
																	"关注成功", Toast.LENGTH_SHORT)
																	.show();
															ta_follow
																	.setBackgroundResource(R.drawable.home_button);
															ta_follow
																	.setText("不关注");
															ta_follow
																	.setTextColor(Color.GRAY);

															// Same refresh broadcast as after a cancel, so
															// listeners reload in both directions.
															Intent intent = new Intent();// 通知刷新数据
															intent.setAction("action.refreshEActivity1");
															OtherPersonCenterActivity.this
																	.sendBroadcast(intent);

														} else {
															Toast.makeText(
																	OtherPersonCenterActivity.this,
																	"关注失败", Toast.LENGTH_SHORT)
																	.show();

														}
													} catch (JSONException e) {
														e.printStackTrace();
													}

												}

												@Override
												public void onFailure(
														Throwable t,
														String strMsg) {

													super.onFailure(t, strMsg);
													Toast.makeText(
															OtherPersonCenterActivity.this,
															strMsg, Toast.LENGTH_SHORT).show();
												}
											});

								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							Toast.makeText(OtherPersonCenterActivity.this,
									strMsg, Toast.LENGTH_SHORT).show();
						}
					});

			break;

		default:
			break;
		}
	}

	/**
	 * A new fragment is created and committed with replace on every call. An index outside 0–3
	 * matches no case and commits an empty transaction.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void setChoiceItem(int index) {
		fManager = getFragmentManager();
		FragmentTransaction fTransaction = fManager.beginTransaction();
		switch (index) {
		case 0:
			dFragment = new DynamicFragment();
			fTransaction.replace(R.id.ta_framelayout, dFragment);
			break;
		case 1:
			mFragment = new ManageFragment();
			fTransaction.replace(R.id.person_framelayout, mFragment);
			break;
		case 2:
			sFragment = new ShareFragment();
			fTransaction.replace(R.id.person_framelayout, sFragment);
			break;
		case 3:
			ctFragment = new CollectionFragment();
			fTransaction.replace(R.id.person_framelayout, ctFragment);
			break;
		}

		fTransaction.commit();

	}

}
