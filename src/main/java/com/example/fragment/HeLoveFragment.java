/*
 * Shows a paged, pull-to-refresh list from the GetShowMyLoveToList service for the user id in the
 * "show" argument. updateThread shows a progress dialog, calls getinfo on a timer thread after 500
 * ms, and dismisses the dialog about 1 s later through a UI-thread handler. getinfo first posts
 * for the city list to turn the saved city name into an area id, then posts for one page. The
 * items of that page are appended to seven parallel string lists. getdata builds fresh row maps
 * from all the lists, and a new adapter is set after every load; onRefresh restarts at page 1 and
 * onLoadMore asks for the next page.
 */
package com.example.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.example.adapter.HeLoveDataAdapter;
import com.example.laixuan.R;
import com.example.widget.Configs;
import com.example.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeLoveFragment extends Fragment implements XListView.IXListViewListener{
	private XListView mListView;
	private View view;
	/**
	 * This 1-based page number is reset by onRefresh and incremented by onLoadMore.
	 */
	private int page=1;
	private List<Map<String, Object>> listItems;
	/**
	 * Index i in these lists is one item, and getdata loops over timeList's size, so the others
	 * must be at least as long.
	 */
	private List<String> nameList,timeList,picList,headPicList,distanceList,introsList,addrList;
	private Activity context;
	private HeLoveDataAdapter mdataAdapter;
	private String showid;
	String areaid,origin;
	TimerTask task;
	private Handler mHandler;
	@Override
	public View onCreateView(LayoutInflater inflater ,ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.helovelist, container,false);
		mListView = (XListView)view.findViewById(R.id.listview_id);
		nameList = new ArrayList<String>();
		timeList = new ArrayList<String>();
		picList = new ArrayList<String>();
		headPicList = new ArrayList<String>();
		distanceList = new ArrayList<String>();
		introsList = new ArrayList<String>();
		addrList = new ArrayList<String>();
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
        mHandler =new Handler();
		// context comes from onAttach, which runs first.
		updateThread();
	
		return view;
	
	}
	


	private void updateThread(){
		        //弹出对话框,使人们知道现在应用程序正作为后台竟可以的工作。
		final ProgressDialog dialog = ProgressDialog.show(context, "请稍等...","获取数据中...", true);
		             //handler接收到消息后就会执行此方法
		final Handler handler = new Handler() {
		 @Override
		 public void handleMessage(Message msg) {
			 switch (msg.what) {
			 case 1:
				 	dialog.dismiss();
		
		  			break;
		  		 	default:
		  		 		break;
		  		 	}
		 		  super.handleMessage(msg);
		 	  }
		};
				 
		task = new TimerTask() {
			         @Override
			         public void run() {
			            // The requests run asynchronously, so the dialog closes after a fixed ~1.5
			            // s and not when data arrives.
			            getinfo();
			            try {
			                Thread.sleep(1000);
			            } catch (InterruptedException e) {
			                e.printStackTrace();
			            }
		 
			        //使用handler发送消息
			        Message message = new Message();
			        message.what = 1;
			        handler.sendMessage(message);
			         }
					};
		    // The daemon timer runs the task once.
		    Timer timer = new Timer(true);
		    timer.schedule(task, 500); //延时500ms后执行一次
				
		}
		

	
	private void getinfo(){
		// Arguments are required, because a null bundle throws here.
		Bundle bundle=this.getArguments();
		showid=bundle.getString("show");
		origin=bundle.getString("origin");
		// This fallback origin is used when no "origin" argument is given.
		if(origin==null){
			origin="120.74438,31.282773";
		}
		// If no city name is saved, nothing matches and areaid keeps its earlier value.
		SharedPreferences sp=context.getSharedPreferences("ADDR", context.MODE_PRIVATE);
		final String addr=sp.getString("addr", null);
		
		FinalHttp fh=new FinalHttp();
		AjaxParams ps5=new AjaxParams();
		fh.post(Configs.Url + "/GetCityList.asmx/GetCityJson", ps5, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				
				try {
					JSONArray jArray=new JSONArray(t.toString());					
					JSONArray jArray1=new JSONArray(t.toString());
					for(int i=0;i<jArray1.length();i++){
						JSONObject jo=jArray.getJSONObject(i);
						if(jo.getString("City").toString().equals(addr)){
							areaid=jo.getString("id").toString();
							// Setting i to the length ends the loop, so the first matching city's
							// id is used.
							i=jArray1.length();
						}
					}
						// The page request is sent only after the city list succeeds.
						FinalHttp fh1=new FinalHttp();
						AjaxParams ps1=new AjaxParams();
						ps1.put("userid", showid);
						ps1.put("page", page+"");
						ps1.put("lbs", "1");
						ps1.put("areaId",areaid);
						ps1.put("Origin", origin+"");
						
						fh1.post(Configs.Url + "/UserManageService.asmx/GetShowMyLoveToList", ps1, new AjaxCallBack<Object>() {
	
						@Override
						public void onSuccess(Object t) {
							JSONArray jArray3;
						try {
							
							JSONArray jArray2=new JSONArray(t.toString());
							for(int i=0;i<jArray2.length();i++){
							JSONObject jo;
							jo = jArray2.getJSONObject(i);
							 // Each element holds either a "ShowMyLoveTo" array or an "Error" text
							 // for a toast.
							 jArray3=jo.optJSONArray("ShowMyLoveTo");
							
							if(jArray3 == null){
								Toast.makeText(context, jo.getString("Error"), Toast.LENGTH_SHORT).show();
								
								}
							else{
								for(int j=0;j<jArray3.length();j++){
								JSONObject jo2=jArray3.getJSONObject(j);
										
								distanceList.add(jo2.getString("Distance"));
								introsList.add(jo2.getString("Intros"));
								// The item keys read here are Addrs, UserNickName and
								// ShowTimeDesc.
								addrList.add(jo2.getString("Addrs"));
								nameList.add(jo2.getString("UserNickName"));
								timeList.add(jo2.getString("ShowTimeDesc"));
								headPicList.add(jo2.getString("UserPic"));
								picList .add(jo2.getString("ShowPic"));
							}	
										
						}
							}
							// Rows are rebuilt from every page gathered so far, e.g. pages 1–3
							// after two load-mores.
							listItems=getdata();
							// A new adapter is set on each load, which rebinds the list view with
							// the full row set.
							mdataAdapter=new HeLoveDataAdapter(context, listItems);
							mListView.setAdapter(mdataAdapter);
							mdataAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
				
				}
	
				@Override
				public void onFailure(Throwable t, String strMsg) {	
					// Page-request failures show nothing beyond super.
					super.onFailure(t, strMsg);
				}

			});	
					
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
					
		
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				// City-list failures are shown to the user.
				Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show();
			}
		
	
		
	});
		
			
	}
	private List<Map<String, Object>> getdata(){
		new Thread(){
			@Override
			public void run() {
					Message msg=new Message();
					msg.what=2;
					mHandler.sendMessage(msg);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}	
				
			}
		}.start();
		
		// Each call returns a new list, so the list cleared in onRefresh is not the one a later
		// adapter gets.
		List<Map<String, Object>> listItem=new ArrayList<Map<String, Object>>();
		
		for(int i =0;i<timeList.size();i++){
		Map<String, Object> map=new HashMap<String, Object>();
		// The row keys are Distance, Intros, Addr, name, time, headimg and mianimg.
		map.put("Distance",distanceList.get(i).toString());
		map.put("Intros", introsList.get(i).toString());
		map.put("Addr", addrList.get(i).toString());
		map.put("name", nameList.get(i).toString());
		map.put("time", timeList.get(i).toString());
		map.put("headimg", headPicList.get(i));		
		map.put("mianimg", picList.get(i));
		listItem.add(map);
		}
		return listItem;	
	}

	@Override
	public void onRefresh() {
		// Runs on the UI thread after 3 s.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Replacing the lists drops gathered items before page 1 is fetched again.
				page=1;
				 nameList = new ArrayList<String>();
				 timeList = new ArrayList<String>();
				 picList = new ArrayList<String>();
				 headPicList = new ArrayList<String>();
				 distanceList = new ArrayList<String>();
				 introsList = new ArrayList<String>();
				 addrList = new ArrayList<String>();
				// This empties the current adapter's rows until the new page arrives.
				if(listItems!=null&&listItems.size()>0){
				listItems.clear();
				}
				
				getinfo();
								// The refresh header stops as soon as the requests are sent.
								onLoad();
			}
		
		}, 3000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// New items are appended, so the next getdata includes every page loaded so far.
				page+=1;					
				getinfo();
				onLoad();
			}
		}, 2000);
	}
	
	/**
	 * Ends both the refresh and load-more animations and sets the refresh time label.
	 */
	private void onLoad(){
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored for the dialog, preferences, toasts and adapters.
		context = activity;
	}


}
