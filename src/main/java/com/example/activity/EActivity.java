/*
 * Shows a list of talent users fetched from the server, with a follow button on each row, and a
 * header drop-down menu that sends logged-in users to other screens. getdata posts the stored user
 * id and fills the shared deseList asynchronously. DeseAdapter renders that list and asks the
 * server, for every row, whether the current user already follows that person. A broadcast
 * receiver either refetches the list or only redraws it. Login state is the userId string from the
 * "SP" preferences, where null means not logged in, and the menu items and header view go through
 * LoginYesOrNo, which offers the login screen when it is null.
 */
package com.example.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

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

public class EActivity extends Activity implements View.OnClickListener{
	/**
	 * Rows shown by the list, one map per talent user with the keys nickname, rank, city, intros
	 * and touserid; it starts empty and is filled by getdata's network callback.
	 */
	private List<Map<String, Object>> deseList;
	/**
	 * These five lists run in parallel: index i of each holds one field of the i-th record of the
	 * last response. getdata's callback rebuilds maps from index 0, so they are cleared together
	 * with deseList before a refetch.
	 */
	private List<String> nicknameList;
	private List<String> rankList;
	private List<String> cityList;
	private List<String> introsList;
	private List<String> userIdList;
	private TextView master_view;
	private ListView master_list;
	private PopupWindow popupwindow;
	private TextView person_find;
	String IsAttention = "1";
	private DeseAdapter adapter;
	/**
	 * Current user id, null when not logged in; it is reloaded from the "SP" preferences in
	 * onCreate, onResume and initmPopupWindowView, and replaced by the login screen's result in
	 * onActivityResult.
	 */
	String userId;
	private String areaName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.master);
		
		master_list = (ListView) findViewById(R.id.master_list);
		nicknameList = new ArrayList<String>();
		rankList = new ArrayList<String>();
		cityList = new ArrayList<String>();
		introsList = new ArrayList<String>();
		userIdList = new ArrayList<String>();
		// getdata returns its list at once, still empty; the adapter below is built on this same
		// list object, so rows appear only after the callback adds to it and notifies.
		deseList = getdata();
		
		adapter = new DeseAdapter(this, deseList);
		master_list.setAdapter(adapter);
		master_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent taIntent = new Intent(EActivity.this,InformationActivity.class);
				// The row map's touserid is passed on as the showids extra; position indexes
				// deseList, which is also the list the adapter counts.
				String a = deseList.get(position).get("touserid").toString();
				taIntent.putExtra("showids", a);
				startActivity(taIntent);
				
			}
		});
		
		// init looks the header views up by id, so it must run after setContentView.
		init();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.refreshEActivity");
		// Both actions are handled by mRefreshBroadcastReceiver: the first refetches, the second
		// only redraws; the receiver is unregistered in onDestroy.
		intentFilter.addAction("action.refreshEActivity1");
		//注册广播
		registerReceiver(mRefreshBroadcastReceiver, intentFilter);
		// userId is read here, after getdata has started its request; getdata reads its own copy
		// from the same preferences, so this order does not change what is sent.
		SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
		userId = sp.getString("userid", null);
		areaName = sp.getString("areaname", null);
	}

	/**
	 * Starts an asynchronous post of the stored user id to GetTalentUserList and returns the list
	 * the callback will fill. The reply is a JSON array whose elements carry NickName, Rank, City,
	 * Intros and User_Id; each field goes first into its parallel list and then into a map in
	 * listItem.
	 */
	private List<Map<String, Object>> getdata() {		
		List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
		String userId = sp.getString("userid", null);
		params.put("User_Id", userId);
		fh.post(Configs.Url + "/TalentShowService.asmx/GetTalentUserList", params, 
				new AjaxCallBack<Object>(){
					@Override
					public void onSuccess(Object t) {
						try {
							// getString throws JSONException when a key is missing, which ends the
							// parse at that element; records already appended stay, and the map
							// loop below still runs over what was collected.
							JSONArray array = new JSONArray(t.toString());
							for (int i = 0; i < array.length(); i++) {
					            JSONObject deseObj = array.getJSONObject(i);
					            nicknameList.add(deseObj.getString("NickName"));
					            rankList.add(deseObj.getString("Rank"));
					            cityList.add(deseObj.getString("City"));
					            introsList.add(deseObj.getString("Intros"));
					            userIdList.add(deseObj.getString("User_Id"));
					         
					            }
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Bounded by the size of introsList: for a reply of three records this
						// builds three maps and calls notifyDataSetChanged once per added map, on
						// whichever adapter onCreate or the receiver last set.
						for (int i = 0; i<introsList.size(); i ++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("nickname", nicknameList.get(i).toString());
							map.put("rank", rankList.get(i).toString());
							map.put("city", cityList.get(i).toString());
							map.put("intros", introsList.get(i).toString());
							map.put("touserid", userIdList.get(i).toString());
							listItem.add(map);
							adapter.notifyDataSetChanged();
							
						}
						
					}
					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						Toast.makeText(EActivity.this, strMsg, Toast.LENGTH_SHORT).show();
					}
		});
		return listItem;
	}
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // For the refetch action the parallel lists are cleared only when deseList has
                // rows; then a new list is fetched and a new adapter is bound to it, because
                // DeseAdapter reads row text from the list it was constructed with.
                if(action.equals("action.refreshEActivity")){
                	if(deseList!=null&&deseList.size()>0){
                		deseList.clear();
                		nicknameList.clear();
                		rankList.clear();
                		cityList.clear();
                		introsList.clear();
                		userIdList.clear();
                	}
                		deseList = getdata();
                			adapter = new DeseAdapter(EActivity.this, deseList);
                			master_list.setAdapter(adapter);
                }else if(action.equals("action.refreshEActivity1")){
                	// Only redraws; the data lists are left as they are, and each visible row
                	// re-queries its follow state in getView.
                	adapter.notifyDataSetChanged();
                }
        }
};
	
	/**
	 * Only person_find and master_view get listeners here: person_find toggles the drop-down menu
	 * and master_view runs the login check.
	 */
	private void init() {
		
		person_find = (TextView) findViewById(R.id.person_find);
		master_view = (TextView) findViewById(R.id.master_view);
		master_view.setOnClickListener(new MasterView());
		
		person_find.setOnClickListener(this);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();	
		SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
		userId = sp.getString("userid", null);
		areaName = sp.getString("areaname", null);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.person_addr:
			intent = new Intent(this, AddressActivity.class);
			startActivity(intent);
			break;
		case R.id.person_find:
			// Toggles the menu: a second tap dismisses it, otherwise a fresh PopupWindow is built
			// and shown 15 pixels below the button.
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			} else {
				initmPopupWindowView();
				popupwindow.showAsDropDown(v, 0, 15);
			}
			break;
		case R.id.shop_text:
			// Each menu item closes the menu first; with no userId LoginYesOrNo shows the login
			// prompt, otherwise the matching screen opens. userId here is the value
			// initmPopupWindowView reloaded when the menu opened.
			popupwindow.dismiss();
			if (userId == null) {
				LoginYesOrNo();
			} else {
				//放行
				Intent aIntent = new Intent(this,AllDistrictActivity.class);
				startActivity(aIntent);
			}
			break;
		case R.id.dif_text:
			popupwindow.dismiss();
			if (userId == null) {
				LoginYesOrNo();
			} else {
				//放行
				Intent aIntent = new Intent(this,AllClassifyActivity.class);
				startActivity(aIntent);
			}
			break;		
		case R.id.findf_text:
			popupwindow.dismiss();
			if (userId == null) {
				LoginYesOrNo();
			} else {
				//放行	
				Intent aIntent = new Intent(this,DeseFriendActivity.class);
				startActivity(aIntent);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Login gate shared by the menu items and the header view: a null userId shows a prompt that
	 * can open LoginActivity, any other value opens MasterApplicationActivity.
	 */
	public void LoginYesOrNo() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("User_id", userId);
		params.put("Tels", "12345678909");
		params.put("Addrs", areaName);
		params.put("Intros", "你");
		if (userId == null) {
			//如果userId = null
			//那么提示用户先登录
			AlertDialog.Builder builder = new AlertDialog.Builder(EActivity.this);  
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
		                    // Request code 111 is the one onActivityResult checks to take the new
		                    // user id.
		                    startActivityForResult(new Intent(EActivity.this,LoginActivity.class), 111);
		                }  
		             });  
			  builder.create().show();
		} else {
			Intent aIntent = new Intent(EActivity.this, MasterApplicationActivity.class);
			startActivity(aIntent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code and a non-null intent are tested; the return extra becomes userId,
		// and getStringExtra gives null if it is absent.
		if(requestCode == 111 && data != null){
			userId = data.getStringExtra("return");
		}
	}

	/**
	 * Builds a new menu PopupWindow on each call and reloads userId from preferences first, so the
	 * login check in onClick uses the stored value at the time the menu opened.
	 */
	public void initmPopupWindowView() {
		SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
		userId = sp.getString("userid", null);
		// 获取自定义布局文件find_list.xml的视图
		View customView = getLayoutInflater().inflate(R.layout.find_list, null,
				false);
		// 创建PopupWindow实例,宽度和高度均为MATCH_PARENT
		popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置动画效果 [R.style.AnimationFade 是自己事先定义好的]
		popupwindow.setAnimationStyle(R.style.AnimationFade);
		// 自定义view添加触摸事件
		// 控制popupwindow点击屏幕其他地方消失
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
		// A touch that reaches the root of the menu layout dismisses the window and drops the
		// reference, so the next tap on person_find builds a new one; returning false leaves the
		// event unconsumed.
		customView.setOnTouchListener(new View.OnTouchListener() {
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
		//菜单选项点击查找朋友事件
		TextView findf_text = (TextView) customView.findViewById(R.id.findf_text);
		
		// All five items report to this activity's onClick, which tells them apart by view id.
		shop_text.setOnClickListener(this);
		dif_text.setOnClickListener(this);
		near_text.setOnClickListener(this);
		life_text.setOnClickListener(this);
		findf_text.setOnClickListener(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mRefreshBroadcastReceiver);
	}
	/**
	 * Adapter for the talent rows. Row text comes from the list passed to the constructor, while
	 * getCount and getItem read the activity's deseList field; both are the same object as long as
	 * a new adapter is made whenever deseList is reassigned, as the receiver does.
	 */
	class DeseAdapter extends BaseAdapter {  
        private LayoutInflater listContainer; // 视图容器  
        private List<Map<String, Object>> list;
        private Context context;  
        public DeseAdapter(EActivity eActivity, List<Map<String, Object>> addressList) {
        	context = eActivity;
            listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文  
            list = addressList;
        }  
        @Override  
        public int getCount() {  
            return deseList.size();  
        }  
 
        @Override  
        public  Object getItem(int position) {  
            return  deseList.get(position);
        }  
  
        @Override  
        public long getItemId(int position) {  
            return position;  
        }  
  
        @Override  
        public View getView(final int position, View convertView, final ViewGroup parent) {
        	 // The inflated row is stored as its own tag, so the else branch gets back the same
        	 // recycled view; the child views are looked up by id on every bind.
        	 if (convertView == null) {  
        		 
                 convertView = EActivity.this.getLayoutInflater().inflate(R.layout.master_dese, null);  
                 convertView.setTag(convertView);  
             } else {  
            	 convertView = (View) convertView.getTag();  
             }    
             TextView nickname = (TextView) convertView.findViewById(R.id.master_dese_nickname);	
             TextView rank = (TextView) convertView.findViewById(R.id.master_dese_rank);
             TextView city = (TextView) convertView.findViewById(R.id.master_dese_city);
             TextView intros = (TextView) convertView.findViewById(R.id.master_dese_intros);
             final TextView btn = (TextView) convertView.findViewById(R.id.master_dese_btn);
             // The position tag lets the asynchronous JudgeAttention reply check that this row
             // still shows the same entry.
             btn.setTag(position);
             nickname.setText((String)list.get(position).get("nickname"));
             rank.setText((String)list.get(position).get("rank")); 
             city.setText((String)list.get(position).get("city"));
             intros.setText((String)list.get(position).get("intros"));
             // Each bind posts the current user id and the row's touserid to JudgeAttention, so
             // scrolling or notifyDataSetChanged sends one request per row bound.
             FinalHttp fh = new FinalHttp();
     		AjaxParams params = new AjaxParams();
     		SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
    		String userId = sp.getString("userid", null);
    		params.put("User_id", userId);
     		params.put("To_User_Id", list.get(position).get("touserid").toString());
     		// 判断是否关注
     		fh.post(Configs.Url + "/TalentShowService.asmx/JudgeAttention", params, 
     				new AjaxCallBack<Object>(){
     			@Override
    					public void onSuccess(Object t) {
                            // 行已被复用显示别的达人时不再改它
                            if (!Integer.valueOf(position).equals(btn.getTag())) {
                                return;
                            }
                            JSONObject result;
    						try {
                                // Only the first element of the reply array is read.
                                // JudgeAttention is compared with Fail, Yes and No; Fail toasts
                                // the Error text, and any other value leaves the button as it was.
                                result = new JSONArray(t.toString()).getJSONObject(0);
                                String b = result.getString("JudgeAttention").toString();
                                if (b.equals("Fail")) {
                                    Toast.makeText(EActivity.this, result.getString("Error").toString()
                                    , Toast.LENGTH_SHORT).show();
                                } else if(b.equals("Yes")) {
                                    btn.setBackgroundResource(R.drawable.home_button2);
                                    btn.setText("已关注");
                                    btn.setTextColor(Color.RED);
                                    // Followed state: a tap posts IsAttention 2 with this row's
                                    // touserid to AttentionOrCancelTalent, whose first element
                                    // carries Success or another status.
                                    btn.setOnClickListener(new View.OnClickListener() {
                                        
                                        @Override
                                        public void onClick(View v) {
                                            FinalHttp fh = new FinalHttp();
                                            AjaxParams params = new AjaxParams();
                                            SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
                                           String userId = sp.getString("userid", null);
                                           params.put("User_id", userId);
                                            params.put("IsAttention", "2");
                                            params.put("To_User_Id", list.get(position).get("touserid").toString());
                                            fh.post(Configs.Url + "/TalentShowService.asmx/AttentionOrCancelTalent", params, 
                                                    new AjaxCallBack<Object>(){
                                                            @Override
                                                            public void onSuccess(Object t) {
                                                                JSONArray array;
                                                                try {
                                                                    array = new JSONArray(t.toString());
                                                                    String status =array.getJSONObject(0).getString("AttentionOrCancelTalent").toString();
                                                                    if (status.equals("Success")) {
                                                                        Toast.makeText(EActivity.this,"取消关注成功",Toast.LENGTH_SHORT).show();
                                                                        btn.setBackgroundResource(R.drawable.home_button2);
                                                                        btn.setText("已关注");
                                                                        btn.setTextColor(Color.RED);
                                                                        // notifyDataSetChanged re-runs getView for the rows
                                                                        // on screen, which queries JudgeAttention again and
                                                                        // sets the button from the server's answer.
                                                                        adapter.notifyDataSetChanged();
                                                                    }else {
                                                                        Toast.makeText(EActivity.this,"取消关注失败",Toast.LENGTH_SHORT).show();
                                                                    }
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                                
                                                            }
                                                            @Override
                                                            public void onFailure(Throwable t,
                                                            String strMsg) {
                                                                super.onFailure(t, strMsg);
                                                                Toast.makeText(EActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                                                    
                                                            }
                                                });
                                            
                                        }
                                    });
                                }else if (b.equals("No")) {
                                    btn.setBackgroundResource(R.drawable.home_button);
                                    btn.setText("关注");
                                    btn.setTextColor(Color.GRAY);
                                    // Not-followed state: a tap posts IsAttention 1 with this
                                    // row's touserid to the same AttentionOrCancelTalent service.
                                    btn.setOnClickListener(new View.OnClickListener() {
                                        
                                        @Override
                                        public void onClick(View v) {
                                            FinalHttp fh = new FinalHttp();
                                            AjaxParams params = new AjaxParams();
                                            SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
                                           String userId = sp.getString("userid", null);
                                           params.put("User_id", userId);
                                            params.put("IsAttention", "1");
                                            params.put("To_User_Id", list.get(position).get("touserid").toString());
                                            fh.post(Configs.Url + "/TalentShowService.asmx/AttentionOrCancelTalent", params, 
                                                    new AjaxCallBack<Object>(){
                                                            @Override
                                                            public void onSuccess(Object t) {
                                                                JSONArray array;
                                                                try {
                                                                    array = new JSONArray(t.toString());
                                                                    String status =array.getJSONObject(0).getString("AttentionOrCancelTalent").toString();
                                                                    if (status.equals("Success")) {
                                                                        Toast.makeText(EActivity.this,"关注成功",Toast.LENGTH_SHORT).show();
                                                                        btn.setBackgroundResource(R.drawable.home_button);
                                                                        btn.setText("关注");
                                                                        btn.setTextColor(Color.RED);
                                                                        // As in the followed branch, the rebind that follows
                                                                        // reads the follow state from the server again.
                                                                        adapter.notifyDataSetChanged();
                                                                    }else {
                                                                        Toast.makeText(EActivity.this,"关注失败",Toast.LENGTH_SHORT).show();
                                                                    }
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                                
                                                            }
                                                            @Override
                                                            public void onFailure(Throwable t,
                                                            String strMsg) {
                                                                super.onFailure(t, strMsg);
                                                                Toast.makeText(EActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                                                    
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
    						super.onFailure(t, strMsg);
    						Toast.makeText(EActivity.this, strMsg, Toast.LENGTH_SHORT).show();
    					}
            });
		return convertView;
        }
 
}  
	
	/**
	 * Click handler for master_view; it only forwards to LoginYesOrNo, which opens
	 * MasterApplicationActivity for a logged-in user.
	 */
	private class MasterView implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			//判断用户是否登录若没有登陆则提示用户登陆
			LoginYesOrNo();
		}
	}
}
