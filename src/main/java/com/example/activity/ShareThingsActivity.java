/*
 * Hosts a share-things form with three pickers (type, district, tag) plus the same drop-down menu
 * and login gate as the share-life screen. Each picker icon starts its own asynchronous request;
 * the success callback refills that picker's own list and, if any names came back, calls the
 * shared initCheckPop with the list, the edit box to fill and the icon to anchor under. The menu
 * popup is rebuilt on each open and routes its entries back into onClick, where a stored user id
 * decides between opening a screen and showing the login prompt. onActivityResult stores the id
 * returned by the login screen.
 */
package com.example.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.laixuan.R;
import com.example.widget.Configs;
import com.example.photo.util.PublicWay;
import com.example.photo.util.Res;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareThingsActivity extends Activity implements View.OnClickListener {
	private View parentView;
	private LinearLayout ll_popup;
	private TextView find_text, addr_text;
	private ImageView back_img;
	private PopupWindow pop = null;
	private PopupWindow popupwindow;
	private GridView noScrollgridview;
	private ImageView type, district, label;
	/**
	 * One list per picker, so a reply for one picker never overwrites names shown by another.
	 */
	private ArrayList<String> typenameList, districtnameList, labelnameList;
	private ListView listview;
	/**
	 * Replaced on every onCreate; holds the bitmap from the latest instance.
	 */
	public static Bitmap bimap;
	private EditText type_edit, district_edit, label_edit;
	/**
	 * Null when no id is stored; checked before the menu opens its screens.
	 */
	private String UserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Res.init(this);
		bimap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_addpic_unfocused);
		PublicWay.activityList.add(this);
		parentView = getLayoutInflater().inflate(R.layout.sharethings, null);
		setContentView(parentView);
		typenameList = new ArrayList<String>();
		districtnameList = new ArrayList<String>();
		labelnameList = new ArrayList<String>();
		initView();
		SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
		UserId = sp.getString("userid", null);
	}

	/**
	 * Looks up every view and attaches this activity as the click listener, so all taps are routed
	 * through onClick.
	 */
	private void initView() {
		find_text = (TextView) findViewById(R.id.person_find);
		back_img = (ImageView) findViewById(R.id.person_back);
		back_img.setOnClickListener(this);
		find_text.setOnClickListener(this);
		type = (ImageView) findViewById(R.id.shareting_type);
		type.setOnClickListener(this);
		district = (ImageView) findViewById(R.id.shareting_district);
		district.setOnClickListener(this);
		label = (ImageView) findViewById(R.id.shareting_label);
		label.setOnClickListener(this);
		type_edit = (EditText) findViewById(R.id.type_edit);
		district_edit = (EditText) findViewById(R.id.district_edit);
		label_edit = (EditText) findViewById(R.id.label_edit);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.person_addr:
			startActivity(new Intent(ShareThingsActivity.this,
					AddressActivity.class));
			break;

		case R.id.person_find:
			// Toggles the menu so a second tap closes it rather than opening another.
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

		// Each menu entry closes the menu, then either prompts for login or opens its screen,
		// depending on whether an id is stored.
		case R.id.shop_text:
			popupwindow.dismiss();

			if (UserId == null) {
				LoginYesOrNo();
			} else {
				startActivity(new Intent(ShareThingsActivity.this,
						AllDistrictActivity.class));
			}

			break;

		case R.id.dif_text:
			popupwindow.dismiss();

			if (UserId == null) {
				LoginYesOrNo();
			} else {
				startActivity(new Intent(ShareThingsActivity.this,
						AllClassifyActivity.class));
			}
			break;

		case R.id.findf_text:
			popupwindow.dismiss();

			if (UserId == null) {
				LoginYesOrNo();
			} else {
				startActivity(new Intent(ShareThingsActivity.this,
						DeseFriendActivity.class));
			}
			break;

		// The three picker icons each trigger their own fetch; the popup opens later from the
		// callback.
		case R.id.shareting_type:
			getTypeData();
			break;

		case R.id.shareting_district:
			getDistricData();
			break;

		case R.id.shareting_label:
			getLabelData();
			break;

		default:
			break;
		}
	}

	/**
	 * Modal prompt; the positive button launches the login screen for a result handled in
	 * onActivityResult.
	 */
	public void LoginYesOrNo() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("User_id", UserId);

		AlertDialog.Builder builder = new AlertDialog.Builder(
				ShareThingsActivity.this);
		builder.setMessage("\u8bf7\u5148\u767b\u5f55!");
		builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		});
		builder.setPositiveButton("\u786e\u8ba4", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				startActivityForResult(new Intent(ShareThingsActivity.this,
						LoginActivity.class), 111);
			}
		});
		builder.create().show();
	}

	/**
	 * Fetches zone names and shows them under the district icon, filling district_edit.
	 */
	public void getDistricData() {
		FinalHttp fh = new FinalHttp();
		final AjaxParams params = new AjaxParams();
		// The same fixed area value is sent by the type request.
		params.put("areaid", "113");
		fh.post(Configs.Url + "/NewAndHotService.asmx/GetZoneList",
				params, new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						try {
							// Response shape is an array of objects, e.g.
							// [{"ZoneList":[{"Name":"x"}]}] gives districtnameList = [x].
							JSONArray array = new JSONArray(t.toString());
							// Cleared first so repeated taps replace rather than append names.
							districtnameList.clear();

							for (int i = 0; i < array.length(); i++) {
								JSONObject deseObj = array.getJSONObject(i);
								JSONArray jsonArray = deseObj
										.optJSONArray("ZoneList");
								// An object lacking the array counts as an error entry and its
								// "Error" text is toasted; if that key is missing too, the
								// JSONException ends parsing.
								if (jsonArray == null) {
									Toast.makeText(ShareThingsActivity.this,
											deseObj.getString("Error"),
											Toast.LENGTH_SHORT).show();
								} else {
									for (int j = 0; j < jsonArray.length(); j++) {
										JSONObject nameObj = jsonArray
												.getJSONObject(j);

										districtnameList.add(nameObj
												.getString("Name"));
									}
								}
							}

							// No popup is opened when no names were parsed.
							if (districtnameList.size() > 0) {
								initCheckPop(districtnameList, district_edit,
										district);
							}

						} catch (JSONException e) {
							// Parse failures are only logged; the user sees no popup and no
							// message.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						Toast.makeText(ShareThingsActivity.this, strMsg,
								Toast.LENGTH_SHORT).show();
					};

				});

	}

	/**
	 * Same flow as the district fetch, but reads "TypeList" and fills type_edit under the type
	 * icon.
	 */
	public void getTypeData() {

		FinalHttp fh = new FinalHttp();
		final AjaxParams params = new AjaxParams();
		params.put("areaid", "113");
		fh.post(Configs.Url + "/NewAndHotService.asmx/GetTypeList",
				params, new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						try {
							JSONArray array = new JSONArray(t.toString());
							typenameList.clear();

							for (int i = 0; i < array.length(); i++) {
								JSONObject deseObj = array.getJSONObject(i);
								JSONArray jsonArray = deseObj
										.optJSONArray("TypeList");
								if (jsonArray == null) {
									Toast.makeText(ShareThingsActivity.this,
											deseObj.getString("Error"),
											Toast.LENGTH_SHORT).show();
								} else {
									for (int j = 0; j < jsonArray.length(); j++) {
										JSONObject nameObj = jsonArray
												.getJSONObject(j);

										typenameList.add(nameObj
												.getString("Name"));
									}
								}
							}

							// Skips the popup when the reply held no type names.
							if (typenameList.size() > 0) {
								initCheckPop(typenameList, type_edit, type);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						Toast.makeText(ShareThingsActivity.this, strMsg,
								Toast.LENGTH_SHORT).show();
					};

				});

	}

	/**
	 * Same flow with no parameters, reading "GetTagList" and filling label_edit under the tag
	 * icon.
	 */
	public void getLabelData() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();

		fh.post(Configs.Url + "/NewAndHotService.asmx/GetTagList",
				params, new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						try {
							JSONArray array = new JSONArray(t.toString());
							labelnameList.clear();

							for (int i = 0; i < array.length(); i++) {
								JSONObject deseObj = array.getJSONObject(i);
								JSONArray jsonArray = deseObj
										.optJSONArray("GetTagList");
								if (jsonArray == null) {
									Toast.makeText(ShareThingsActivity.this,
											deseObj.getString("Error"),
											Toast.LENGTH_SHORT).show();
								} else {
									for (int j = 0; j < jsonArray.length(); j++) {
										JSONObject nameObj = jsonArray
												.getJSONObject(j);

										labelnameList.add(nameObj
												.getString("Name"));
									}
								}
							}

							if (labelnameList.size() > 0) {
								initCheckPop(labelnameList, label_edit, label);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						Toast.makeText(ShareThingsActivity.this, strMsg,
								Toast.LENGTH_SHORT).show();
					};

				});
	}

	/**
	 * Shared by all three pickers; nameList backs the adapter, edit receives the picked name and
	 * img is the anchor.
	 */
	public void initCheckPop(final ArrayList<String> nameList,
			final EditText edit, final ImageView img) {
		View contentView = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.sharething_popup, null);
		listview = (ListView) contentView.findViewById(R.id.sharething_list);
		ArrayAdapter adapter = new ArrayAdapter<String>(ShareThingsActivity.this, R.layout.sharepop_item, R.id.share_item, nameList);
		listview.setAdapter(adapter);
		contentView.setBackgroundColor(Color.WHITE);
		// Fixed 200 by 500 pixel size regardless of how many names there are.
		final PopupWindow popupWindow = new PopupWindow(contentView, 200, 500);
		popupWindow.setOutsideTouchable(true);
		// Setting a background drawable lets outside touches dismiss the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		img.getLocationOnScreen(location);
		popupWindow.showAsDropDown(img);
		popupWindow.setContentView(contentView);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes nameList directly because the adapter shows that same list in
				// order.
				edit.setText(nameList.get(position));
				popupWindow.dismiss();
			}
		});

	}

	/**
	 * Re-reads the stored id, then builds a new full-screen menu and replaces the field; onClick
	 * relies on this before calling showAsDropDown.
	 */
	public void initmPopupWindowView() {
		SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
		UserId = sp.getString("userid", null);

		View customView = getLayoutInflater().inflate(R.layout.find_list, null,
				false);

		popupwindow = new PopupWindow(customView,

		ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		popupwindow.setAnimationStyle(R.style.AnimationFade);
		// A touch reaching the root view dismisses the menu and nulls the field, so the next open
		// rebuilds it.
		customView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (null != popupwindow && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
				// The touch is not consumed, so normal handling still runs after the dismissal.
				return false;
			}

		});
		TextView shop_text, dif_text, near_text, life_text, findf_text;
		shop_text = (TextView) customView.findViewById(R.id.shop_text);
		dif_text = (TextView) customView.findViewById(R.id.dif_text);
		near_text = (TextView) customView.findViewById(R.id.near_text);
		life_text = (TextView) customView.findViewById(R.id.life_text);
		findf_text = (TextView) customView.findViewById(R.id.findf_text);
		// The entries share this activity's onClick, which is why its switch handles menu ids as
		// well as screen ids.
		shop_text.setOnClickListener(this);
		dif_text.setOnClickListener(this);
		near_text.setOnClickListener(this);
		life_text.setOnClickListener(this);
		findf_text.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 111: result of the login screen
		if (requestCode == 111 && data != null) {
			// Read regardless of result code; a missing extra sets the id back to null.
			UserId = data.getStringExtra("return");
		}

	}

}
