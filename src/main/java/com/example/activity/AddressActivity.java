/*
 * Lets the user pick a city: the device location fills in a default, and a server-supplied list of
 * provinces and cities can be tapped or searched to replace it. onCreate starts the async city
 * download, the AMap location updates and the search box together. The list keeps its rows in the
 * shared addressList, which is filled later by the download callback. Any city tap or search pick
 * writes the name under "addr" in the "ADDR" preferences and stops location updates so they no
 * longer overwrite the choice. A header button opens a popup menu whose entries need a stored user
 * id, else they prompt a login that reports back through onActivityResult.
 */
package com.example.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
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

public class AddressActivity extends Activity implements View.OnClickListener,SearchView.OnQueryTextListener{

	private PopupWindow popupwindow;
	private ImageView person_back;
	private TextView find_text,address_addr;
	private SearchView searchView;
	/**
	 * Flat list of rows, each a map with the single key "all" holding a province or city name; the
	 * adapters and the search filter all read it.
	 */
	private List<Map<String, Object>> addressList;
	private ListView listView;
	private ProvinceAdapter adapter;
	/**
	 * Province names seen in the response, used to style header rows.
	 */
	private List<String> provinceList = new ArrayList<String>();
	/**
	 * City names from the response; only a name in this list may be chosen.
	 */
	private List<String> citylist = new ArrayList<String>();
	/**
	 * Row names in display order, provinces and cities mixed, built before addressList.
	 */
	private List<String> list3 = new ArrayList<String>();
	private LocationManagerProxy aMapManager;
	/**
	 * Last city reported by location updates.
	 */
	private String add;
	/**
	 * Null means not logged in; it is reread from "SP" preferences and set again after login
	 * returns.
	 */
	private String UserId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address);
		listView = (ListView) findViewById(R.id.listview);
		// getdata returns an empty list at once and fills it when the request succeeds, so the
		// adapter must share this same list object to show the rows later.
		addressList = getdata();
		adapter = new ProvinceAdapter(this, addressList);
		listView.setAdapter(adapter);
		initview();
		startAmap();//启动定位.
		setSerachView();
		SharedPreferences preferences = getSharedPreferences("SP", MODE_PRIVATE);
		UserId = preferences.getString("userid", null);
	}
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setSerachView() {
		// Expands the search field while dropping its focus, so it shows open without taking input
		// until tapped.
		searchView.setIconified(false);
		searchView.setFocusable(false);
		searchView.onActionViewExpanded();
		searchView.clearFocus();
	}
	
	 // 启动定位功能
	private void startAmap() {
		aMapManager = LocationManagerProxy.getInstance(this);
		// Asks for network-based fixes at most every 2000 ms and after 10 m of movement, reported
		// to mAMapLocationListener.
		aMapManager.requestLocationUpdates(LocationProviderProxy.AMapNetwork,
				2000, 10, mAMapLocationListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the location updates so the listener no longer fires.
		aMapManager.destory();
	}
	 // 高德地图定位方式的监听器
	private AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onLocationChanged(AMapLocation location) {
			if (location != null) {
				add = location.getCity();
				address_addr.setText(add);
			}
		}
	};

	private void initview() {
		person_back = (ImageView) findViewById(R.id.person_back);
		find_text = (TextView) findViewById(R.id.person_find);
		address_addr = (TextView) findViewById(R.id.address_addr);
		searchView = (SearchView) findViewById(R.id.search_view_city);
		person_back.setOnClickListener(this);
		find_text.setOnClickListener(this);
		searchView.setOnQueryTextListener(this);
		searchView.setSubmitButtonEnabled(false);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_find:
			// The same button both opens and closes the menu.
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
				return;
			} else {
				// A new popup is built on every opening so the user id is read fresh.
				initmPopupWindowView();
				popupwindow.showAsDropDown(v, 0, 15);
			}
			break;
		case R.id.person_back:
			onBackPressed();
			break;

		// These ids belong to the popup's views, which route their clicks here; near_text and
		// life_text have no case and do nothing.
		case R.id.shop_text:
			popupwindow.dismiss();
			if(UserId==null){
				LoginYesOrNo();
			}else{
				startActivity(new Intent(AddressActivity.this, AllDistrictActivity.class));
			}
			break;

		case R.id.dif_text:
			popupwindow.dismiss();
			if(UserId==null){
				LoginYesOrNo();
			}else{
				startActivity(new Intent(AddressActivity.this, AllClassifyActivity.class));
			}
			break;
		case R.id.findf_text:
			popupwindow.dismiss();
			if(UserId==null){
				LoginYesOrNo();
			}else{
				startActivity(new Intent(AddressActivity.this, DeseFriendActivity.class));
			}
			break;
		}
	}

	/**
	 * Shows a login prompt; confirming opens LoginActivity with request code 111, matched in
	 * onActivityResult.
	 */
	public void LoginYesOrNo(){
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("User_id", UserId);
		AlertDialog.Builder builder = new AlertDialog.Builder(AddressActivity.this);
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
						startActivityForResult(new Intent(
								AddressActivity.this,
								LoginActivity.class),111);
				}
			});
		builder.create().show();
	}
	
	@SuppressLint("InflateParams")
	public void initmPopupWindowView() {
		// 获取自定义布局文件的视图
		SharedPreferences preferences = getSharedPreferences("SP", MODE_PRIVATE);
		// Reread so a login made since onCreate is seen.
		UserId = preferences.getString("userid", null);
		View customView = getLayoutInflater()
				.inflate(R.layout.find_list, null, false);
		// 创建PopupWindow实例
		popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置动画效果
		popupwindow.setAnimationStyle(R.style.AnimationFade);

		// PopupWindow needs a background drawable for touches outside it to dismiss it.
		popupwindow.setBackgroundDrawable(new BitmapDrawable());

		// popwindow点击外面消失
		customView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only touches not taken by the menu entries reach here; they close the popup and
				// clear the field so the next open builds anew.
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
				// Returning false leaves the event unconsumed.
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
	 * Shows addressList as one text row per entry, sized by whether the entry is a province
	 * header.
	 */
	class ProvinceAdapter extends BaseAdapter {
		private LayoutInflater listContainer;
		private List<Map<String, Object>> list;
		Context context;

		public ProvinceAdapter(AddressActivity context,
				List<Map<String, Object>> provinceList) {
			this.context = context;
			this.listContainer = LayoutInflater.from(context);
			this.list = provinceList;
		}

		@Override
		public int getCount() {
			// Counts the activity's addressList rather than list; both constructors pass that same
			// list, so they agree.
			return addressList.size();
		}

		@Override
		public Object getItem(int position) {
			return addressList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.address_listview, null);
				holder = new ViewHolder();
				holder.Addtext = (TextView) convertView
						.findViewById(R.id.address_text1);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Provinces show at size 20 and cities at 15, so headers stand out in the flat list.
			if (provinceList.contains(list.get(position).get("all").toString())) {
				holder.Addtext.setTextSize(20);
				holder.Addtext.setText((String) list.get(position).get("all"));
			} else {
				holder.Addtext.setTextSize(15);
				holder.Addtext.setText((String) list.get(position).get("all"));
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only rows whose text is a city from the list are accepted; province headers
					// are ignored.
					if (citylist.contains(holder.Addtext.getText().toString())) {
						address_addr.setText((String) list.get(position).get(
								"all"));
						// Stopping updates keeps the next location fix from replacing the picked
						// city.
						aMapManager.destory();
						SharedPreferences sp = getSharedPreferences("ADDR", MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("addr",
								(String) list.get(position).get("all"));
						editor.commit();
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			private TextView Addtext;
		}
	}

	/**
	 * Posts to the city service and returns the list the callback fills later. The response is a
	 * JSON array of objects with "Province" and "City"; a province is inserted once, the first
	 * time it appears, before its city, so [{A,a1},{A,a2},{B,b1}] gives rows A, a1, a2, B, b1.
	 */
	private List<Map<String, Object>> getdata() {
		List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
		List<String> list2 = new ArrayList<String>();
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		fh.post(Configs.Url + "/GetCityList.asmx/GetCityJson", params,new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				try {
					JSONArray array = new JSONArray(t.toString());
					for (int i = 0; i < array.length(); i++) {
						JSONObject provinceObj = array.getJSONObject(i);
						String province = provinceObj.getString("Province");
						// Keeps each province header to a single row.
						if (!provinceList.contains(province)) {
							provinceList.add(province);
							list3.add(province);
						}
						String citys = provinceObj.getString("City");
						list3.add(citys);
						citylist.add(citys);
					}
				} catch (JSONException e) {
					// A parse error keeps the rows read so far, and those still go into the list
					// below.
					e.printStackTrace();
				}
				for (int i = 0; i < list3.size(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("all", list3.get(i).toString());
					listItem.add(map);
					// Tells the shared adapter that the list it reads has grown.
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				// Shows the library's error message; the list stays empty.
				Toast.makeText(AddressActivity.this, strMsg, Toast.LENGTH_SHORT).show();
			}
		});
		return listItem;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public boolean onQueryTextChange(final String newText) {
		final List<Map<String, Object>> list2 = new ArrayList<Map<String, Object>>();
        // Matches against the map's string form, not just the name, for each entry.
        for (int ii = 0; ii < addressList.size(); ii++) {  
        	Map<String, Object> map= addressList.get(ii);  
        	String aa = map.toString();
            if (aa.contains(newText)) {  
            	// Empty text adds nothing, so clearing the box restores the full list below.
            	if(!newText.equals("")){
            		list2.add(addressList.get(ii));
            	}
            }  
        }
        if(list2!=null&&list2.size()>0){
        	// Matches are shown with a plain adapter bound to the "all" key; this local adapter is
        	// separate from the field.
        	SimpleAdapter adapter=new SimpleAdapter(this, list2, R.layout.item_search_city, new String[]{"all"}, new int[]{R.id.tv_search_city});
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The same rule as a row tap: only city entries are stored, and province
					// picks get a hint instead.
					if(citylist.contains(list2.get(position).get("all").toString())){
						address_addr.setText(list2.get(position).get("all").toString());
						aMapManager.destory();
						SharedPreferences sp = getSharedPreferences("ADDR", MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("addr",(String) list2.get(position).get("all"));
						editor.commit();
					}else{
						Toast.makeText(AddressActivity.this, "请选择正确的市", Toast.LENGTH_LONG).show();
					}
					
				}
			});
        }else{
        	// No matches, or empty text, reinstall the full province and city list.
        	adapter = new ProvinceAdapter(this, addressList);
    		listView.setAdapter(adapter);
        }
		return true;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 111 is the code used by LoginYesOrNo; the login screen returns the user id under
		// "return".
		if(requestCode==111 && data!=null){
			UserId = data.getStringExtra("return");
		}
		
	}
}
