/*
 * Loads the logged-in user's profile into six text fields, and posts the first four back when the
 * modify button is tapped. onCreate reads the user id from the "SP" preferences and registers the
 * click handler. It then posts the id to the basic-info URL and, on reply, fills each VIEWS[i]
 * from KEYS[i] of the first object in the JSON array. onClick sends the same userId plus the
 * trimmed editable fields and toasts either a success text or the server's Error text.
 */
package com.example.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.laixuan.R;
import com.example.widget.Configs;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据管理：显示自己的资料（GetUserBasicInfo），修改后保存（ModifyUserInfo）。
 */
public class DataManagementActivity extends Activity implements View.OnClickListener {
	// 前四项可修改，注册时间和等级只显示
	private static final String[] KEYS = { "NickName", "Sex", "AreaName", "Intros", "RegTime", "UserLevel" };
	/**
	 * Parallel to KEYS: VIEWS[i] shows KEYS[i], so both arrays must keep the same length and
	 * order.
	 */
	private static final int[] VIEWS = { R.id.data_management_pnameedittext, R.id.edt_data_management_sex,
			R.id.data_management_adderedittext, R.id.data_management_staredittext,
			R.id.data_management_birthedittext, R.id.data_management_studyedittext };
	/**
	 * Only indexes 0 to 3 (NickName, Sex, AreaName, Intros) are sent back; RegTime and UserLevel
	 * at 4 and 5 are display only.
	 */
	private static final int EDITABLE = 4;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_data_management);
		// Null when no user is stored; the value goes to params.put unchanged in both requests.
		userId = getSharedPreferences("SP", MODE_PRIVATE).getString("userid", null);
		findViewById(R.id.btn_modifydata).setOnClickListener(this);
		AjaxParams params = new AjaxParams();
		params.put("userid", userId);
		new FinalHttp().post(Configs.GetUserBasicInfoUrl, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				try {
					// The reply must be a JSON array whose first element holds the status and the
					// fields; an empty array or a non-JSON body throws JSONException, which is
					// only printed.
					JSONObject obj = new JSONArray(t.toString()).getJSONObject(0);
					if (obj.getString("BasicUserInfo").equals("Success")) {
						// optString gives "" for a missing key, so an absent field shows empty
						// instead of aborting the fill.
						for (int i = 0; i < KEYS.length; i++) {
							((EditText) findViewById(VIEWS[i])).setText(obj.optString(KEYS[i]));
						}
					} else {
						// If the object also lacks "Error", getString throws and the catch below
						// swallows it, so no toast appears.
						Toast.makeText(DataManagementActivity.this, obj.getString("Error"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		AjaxParams params = new AjaxParams();
		params.put("userid", userId);
		for (int i = 0; i < EDITABLE; i++) {
			// Trimmed text is sent even when empty, so a cleared field is submitted as "".
			params.put(KEYS[i], ((EditText) findViewById(VIEWS[i])).getText().toString().trim());
		}
		new FinalHttp().post(Configs.ModifyUserInfo, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				try {
					JSONObject obj = new JSONArray(t.toString()).getJSONObject(0);
					Toast.makeText(DataManagementActivity.this,
							obj.getString("ModifyUserInfo").equals("Success") ? "保存成功" : obj.getString("Error"),
							Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				// Network or HTTP failures show the library's message; the load request above has
				// no such handler.
				Toast.makeText(DataManagementActivity.this, strMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
