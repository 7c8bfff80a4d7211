/*
 * Registers a new account through three server steps driven by the form. First a verification code
 * is requested for an 11-character username. Then the entered code is checked, and only after the
 * check answers Success is Register posted with username, nickname, password and the city last
 * reported by the AMap location listener. Location updates start in onCreate and stop in
 * onDestroy. A header button toggles a drop-down menu whose entries open other screens when a
 * stored user id exists, and otherwise prompt for login, with LoginActivity's result updating that
 * id.
 */
package com.example.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.example.check.TimeButton;
import com.example.laixuan.R;
import com.example.widget.Configs;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {
	private ImageView back_img;// 返回
	private TextView find_text;
	private EditText userName, password, rePassword, nickName;
	private Button register_btn;
	private TimeButton register_click;
	private LocationManagerProxy aMapManager;
	/**
	 * City from the most recent location fix; null until the first fix arrives, and sent as the
	 * strarea value when Register is posted.
	 */
	private String addr;
	/**
	 * Logged-in user id from the SP preferences, or null; re-read each time the menu is built and
	 * replaced by the login result.
	 */
	private String UserId;
	/**
	 * Rebuilt each time the menu opens; set to null when its content is touched, so it can be null
	 * the next time the header button is pressed.
	 */
	private PopupWindow popupwindow;
	private EditText reqister_yan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		// Read here so menu clicks have a value even before the popup is first built.
		UserId = getSharedPreferences("SP", MODE_PRIVATE).getString("userid",
				null);
		init();
		// Location starts at creation, so a city may already be known by the time Register is
		// posted.
		startAmap();
	}

	/**
	 * Only the AMapLocation callback does anything: it overwrites addr with the city of each
	 * non-null fix, so later fixes replace earlier ones.
	 */
	private AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(Location arg0) {

		}

		@Override
		public void onProviderDisabled(String arg0) {

		}

		@Override
		public void onProviderEnabled(String arg0) {

		}

		@Override
		public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

		}

		@Override
		public void onLocationChanged(AMapLocation amaplocation) {
			if (amaplocation != null) {
				addr = amaplocation.getCity();
			}
		}
	};

	private void startAmap() {

		aMapManager = LocationManagerProxy.getInstance(this);
		// Network provider, with a 2000 ms minimum interval and a 10 m minimum distance between
		// updates, delivered to mAMapLocationListener.
		aMapManager.requestLocationUpdates(LocationProviderProxy.AMapNetwork,
				2000, 10, mAMapLocationListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the updates started in startAmap; relies on onCreate having assigned aMapManager.
		aMapManager.destory();
	}

	private void init() {
		userName = (EditText) findViewById(R.id.username_register);
		password = (EditText) findViewById(R.id.psw_register);
		rePassword = (EditText) findViewById(R.id.rpsw_register);
		nickName = (EditText) findViewById(R.id.name_register);
		register_btn = (Button) findViewById(R.id.register_btn);
		reqister_yan = (EditText) findViewById(R.id.login_surepictext);

		register_click = (TimeButton) findViewById(R.id.register_click);
		// Length starts at 0; the click handler below sets 60000 only when a request is actually
		// sent.
		register_click.setTextAfter("秒后重新获取").setTextBefore("点击获取验证码")
				.setLenght(0);
		register_click.setOnClickListener(new View.OnClickListener() {
			// 点击获取验证码按钮
			@Override
			public void onClick(View v) {
				// Only the length is checked: "1381234567" (10 chars) fails, while any
				// 11-character text passes, digits or not. The empty test is already covered by
				// the length test.
				if (userName.getText().toString().equals("")
						|| userName.getText().toString().length() != 11) {
					// Keeps the length at 0 so a rejected number starts no countdown.
					register_click.setTextAfter("秒后重新获取").setTextBefore("点击获取验证码")
							.setLenght(0);
					Toast.makeText(getApplicationContext(), "手机号错误", Toast.LENGTH_LONG).show();
				} else {
					register_click.setTextAfter("秒后重新获取").setTextBefore("点击获取验证码")
							.setLenght(60000);
					FinalHttp fh = new FinalHttp();
					AjaxParams params = new AjaxParams();
					params.put("username", userName.getText().toString());
					// The response is a JSON array whose first object holds SendVal. Success shows
					// a confirmation, Fail shows the server's Error text, and any other value
					// shows nothing. Parse errors are only printed.
					fh.post(Configs.Url + "/UserManageService.asmx/SendValCodeToPhoneOrMail",
							params, new AjaxCallBack<Object>() {
								@Override
								public void onSuccess(Object t) {
									JSONObject jsonObj;
									try {
										jsonObj = new JSONArray(t.toString())
												.getJSONObject(0);
										String a = jsonObj.getString("SendVal")
												.toString();
										if (a.equals("Success")) {
											Toast.makeText(RegisterActivity.this, "获取成功", Toast.LENGTH_SHORT).show();
										} else if (a.equals("Fail")) {
											Toast.makeText(RegisterActivity.this, jsonObj.getString("Error").toString(), Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(Throwable t, String strMsg) {
									super.onFailure(t, strMsg);
									// On a network or HTTP failure, the library's message is shown
									// as-is.
									Toast.makeText(RegisterActivity.this, strMsg, Toast.LENGTH_SHORT).show();
								}

							});

				}
			}
		});

		register_btn.setOnClickListener(new View.OnClickListener() {
			// 点击注册按钮
			@Override
			public void onClick(View v) {
				// Checks stop at the first failure, in this order: passwords match; nickname,
				// username and password are not empty; code is not empty. Two empty passwords
				// match here and are caught by the next check.
				if (!password.getText().toString()
						.equals(rePassword.getText().toString())) {
					Toast.makeText(getApplicationContext(), "密码不一致，请重新输入", Toast.LENGTH_LONG)
							.show();
					// Both fields are cleared on mismatch so the user retypes both.
					password.setText("");
					rePassword.setText("");
				} else if (nickName.getText().toString().equals("")
						|| userName.getText().toString().equals("")
						|| password.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "昵称、账号或密码不能为空",
							Toast.LENGTH_LONG).show();
				} else {
					if(reqister_yan.getText().toString().equals("") ){
						Toast.makeText(getApplicationContext(), "验证码不能为空",
								Toast.LENGTH_LONG).show();
					}else{
						FinalHttp fh = new FinalHttp();
						AjaxParams params = new AjaxParams();
						params.put("username", userName.getText().toString());
						params.put("code",reqister_yan.getText().toString());
						// The two requests are chained. CheckValCode must answer Success in the
						// first object of the returned array before Register is posted from inside
						// its callback. A Fail answer shows a failure toast, and nothing is
						// registered.
						fh.post(Configs.Url + "/UserManageService.asmx/CheckValCode",
								params, new AjaxCallBack<Object>() {
									@Override
									public void onSuccess(Object t) {
										JSONObject jsonObj;
										try {
											jsonObj = new JSONArray(t.toString())
													.getJSONObject(0);
											String a = jsonObj.getString("CheckValCode")
													.toString();
											if (a.equals("Success")) {
												FinalHttp fh = new FinalHttp();
												AjaxParams params = new AjaxParams();
												// Fields are read again here, so edits made while
												// the check was in flight go into Register.
												params.put("username", userName.getText()
														.toString());
												params.put("nickname", nickName.getText()
														.toString());
												params.put("pwd", password.getText().toString());
												// addr is still null if no location fix has arrived
												// yet.
												params.put("strarea", addr);
												fh.post(Configs.Url + "/UserManageService.asmx/Register",
														params, new AjaxCallBack<Object>() {
															@Override
															public void onSuccess(Object t) {
																JSONObject jsonObj;
																try {
																	jsonObj = new JSONArray(t.toString())
																			.getJSONObject(0);
																	String a = jsonObj.getString("Register")
																			.toString();
																	if (a.equals("Success")) {
																		Toast.makeText(RegisterActivity.this, "注册成功！", Toast.LENGTH_SHORT).show();
																		// On Success the screen closes and returns to the
																		// previous activity; on Fail the server's Error text
																		// is shown and the form stays.
																		finish();
																	} else if (a.equals("Fail")) {
																		Toast.makeText(RegisterActivity.this, jsonObj.getString("Error").toString(), Toast.LENGTH_SHORT).show();
																	}
																} catch (JSONException e) {
																	e.printStackTrace();
																}
															}

															@Override
															public void onFailure(Throwable t,
																	String strMsg) {
																super.onFailure(t, strMsg);
																Toast.makeText(RegisterActivity.this,strMsg, Toast.LENGTH_SHORT).show();
															}

														});
												
											} else if (a.equals("Fail")) {
												Toast.makeText(RegisterActivity.this, "验证失败", Toast.LENGTH_SHORT).show();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(Throwable t, String strMsg) {
										super.onFailure(t, strMsg);
										Toast.makeText(RegisterActivity.this, strMsg, Toast.LENGTH_SHORT).show();
									}

								});
						
					}
				}
			}
		});
		back_img = (ImageView) findViewById(R.id.person_back);
		find_text = (TextView) findViewById(R.id.person_find);
		find_text.setOnClickListener(this);
		back_img.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// person_find toggles the menu: it hides a showing menu, otherwise builds a new one and
		// shows it 15 px below the button. The entry cases below come from views inside the menu,
		// registered in initmPopupWindowViewHead.
		switch (v.getId()) {
		case R.id.person_find:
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
		// Each entry hides the menu, then opens its screen if a user id is known and otherwise
		// shows the login prompt.
		case R.id.shop_text:
			popupwindow.dismiss();
			if (UserId == null) {// 判断是否登陆
				LoginYesOrNo();
			} else {
				startActivity(new Intent(RegisterActivity.this,
						AllDistrictActivity.class));
			}
			break;
		case R.id.dif_text:
			popupwindow.dismiss();
			if (UserId == null) {// 判断是否登陆
				LoginYesOrNo();
			} else {
				startActivity(new Intent(RegisterActivity.this,
						AllClassifyActivity.class));
			}
			break;
		case R.id.findf_text:
			popupwindow.dismiss();
			if (UserId == null) {// 判断是否登陆
				LoginYesOrNo();
			} else {
				startActivity(new Intent(RegisterActivity.this,
						DeseFriendActivity.class));
			}
			break;
		default:
			break;
		}
	}

	// 初始化pop界面的控件并找到监听器button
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
		// Touching the menu content dismisses it and drops the reference; it returns false so the
		// event is not reported as consumed.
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

	/**
	 * Shows a login prompt; confirming starts LoginActivity with request code 111, which
	 * onActivityResult matches.
	 */
	public void LoginYesOrNo() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("User_id", UserId);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				RegisterActivity.this);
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
						startActivityForResult(new Intent(
								RegisterActivity.this, LoginActivity.class),
								111);
					}
				});
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result for request 111 that carries data updates UserId, from its "return" extra;
		// a result with no data leaves the id unchanged.
		if (requestCode == 111 && data != null) {
			UserId = data.getStringExtra("return");
		}
	}
}
