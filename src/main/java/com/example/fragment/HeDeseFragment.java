/*
 * Shows a paged, pull-to-refresh list of posts for the user id passed in the "show" argument.
 * After the view is built, updateThread shows a progress dialog, calls getinfo on a timer thread
 * 500 ms later, and dismisses the dialog about 4 s after that. getinfo chains two POSTs: the first
 * finds the area id for the saved city name, and the second fetches one page of posts. The fields
 * of each post are appended to seven parallel string lists, and getdata turns those lists into row
 * maps for the adapter. onRefresh resets the page and the lists before calling getinfo again,
 * while onLoadMore moves to the next page.
 */
package com.example.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.amap.api.location.LocationManagerProxy;
import com.example.adapter.HeDeseDataAdapter;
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

public class HeDeseFragment extends Fragment implements XListView.IXListViewListener{
	private LocationManagerProxy aMapManager = null; 
	private XListView mListView;
	private View view;
	private Handler mHandler;
	/**
	 * getdata clears and refills this same list object, so listItems and the adapter both hold it.
	 */
	private List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> listItems;
	/**
	 * This is the 1-based page number sent to the server. onRefresh resets it to 1 and onLoadMore
	 * adds 1.
	 */
	private int page=1;
	int len =0;
	private HeDeseDataAdapter mdataAdapter;
	private Activity context;
	TimerTask task;
	private SharedPreferences sp;
	/**
	 * ti counts finished page loads. While it is 0, the adapter is created and set; later loads
	 * only notify it. onRefresh resets it, so a refresh creates a new adapter.
	 */
	int mPosition=0,ti=0;
	/**
	 * Index i in all seven lists describes one post, so the lists must stay equal in length
	 * because getdata reads them by nickNameList's size.
	 */
	private List<String> nickNameList,addTimeList,addrList,introsList,imgHeadList,imgMainList,distanceList;
	private String showid;
	String areaid,origin;
	
	@Override
	public View onCreateView(LayoutInflater inflater ,ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.hedeselist, container,false);
		mListView = (XListView)view.findViewById(R.id.listview_id);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mHandler = new Handler();
		introsList = new ArrayList<String>();
		nickNameList = new ArrayList<String>();
		addrList = new ArrayList<String>();
		addTimeList = new ArrayList<String>();
		imgHeadList = new ArrayList<String>();
		imgMainList = new ArrayList<String>();
		distanceList = new ArrayList<String>();
		// updateThread uses context, which onAttach sets before onCreateView runs.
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
			            // getinfo only starts asynchronous requests. The fixed 4 s sleep closes
			            // the dialog about 4.5 s after start, whether or not data has arrived.
			            getinfo();
			            try {
			                Thread.sleep(4000);
			            } catch (InterruptedException e) {
			                e.printStackTrace();
			            }
		 
			        //使用handler发送消息
			        Message message = new Message();
			        message.what = 1;
			        handler.sendMessage(message);
			         }
					};
		    // The timer thread is a daemon, and the task runs once.
		    Timer timer = new Timer(true);
		    timer.schedule(task, 500); //延时500ms后执行一次
				
		}
		

	
	private void getinfo(){
		// Arguments must be set. If they are missing, bundle is null and this throws.
		Bundle bundle=this.getArguments();
		showid=bundle.getString("show");
		origin=bundle.getString("origin");
		// This fallback origin is used when the caller passes none, and it is sent as the Origin
		// parameter.
		if(origin==null){
			origin="120.74438,31.282773";
		}
		// If no city is saved, addr is null, no entry matches, and areaid keeps its previous value
		// (null on the first call).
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
						// The loop has no break, so the last matching city's id wins.
						if(jo.getString("City").toString().equals(addr)){
							areaid=jo.getString("id").toString();
						}
					}
						// The posts request is issued only from the city-list success callback, so
						// areaid is resolved before it is sent.
						FinalHttp fh1=new FinalHttp();
						AjaxParams ps1=new AjaxParams();
						ps1.put("userid", showid);
						ps1.put("page", page+"");
						ps1.put("lbs", "1");
						ps1.put("areaId",areaid);
						ps1.put("Origin", origin+"");
						
						fh1.post(Configs.Url + "/UserManageService.asmx/GetMyShows", ps1, new AjaxCallBack<Object>() {
	
						@Override
						public void onSuccess(Object t) {
							JSONArray jArray3;
						try {
							Log.e("", "数据");
							JSONArray jArray2=new JSONArray(t.toString());
							for(int i=0;i<jArray2.length();i++){
							JSONObject jo;
							jo = jArray2.getJSONObject(i);
							 // Each response element carries either a "MyShows" array or an
							 // "Error" text, and the error is shown as a toast.
							 jArray3=jo.optJSONArray("MyShows");
							
							if(jArray3 == null){
								Toast.makeText(context, jo.getString("Error"), Toast.LENGTH_SHORT).show();
								}else{
								for(int j=0;j<jArray3.length();j++){
								JSONObject jo2=jArray3.getJSONObject(j);
								// A missing key throws JSONException. That skips the rest of this
								// response and the adapter update.
								distanceList.add(jo2.getString("Distance"));
								introsList.add(jo2.getString("Intros"));
								addrList.add(jo2.getString("Addr"));
								nickNameList.add(jo2.getString("NickName"));
								addTimeList.add(jo2.getString("AddTime"));
								imgHeadList.add(jo2.getString("UserPic"));
								imgMainList.add(jo2.getString("ShowPic"));
							}	
										
						}
							}
							// Posts accumulate across pages, so after page 2 loads, listItems
							// holds the rows of pages 1 and 2.
							listItems=getdata();
							// Later loads can just notify because getdata refills the same list
							// object the adapter already holds.
							if(ti==0){
								mdataAdapter=new HeDeseDataAdapter(context, listItems);
								mListView.setAdapter(mdataAdapter);
							}
							ti++;
								
							mdataAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
				
				}
	
				@Override
				public void onFailure(Throwable t, String strMsg) {	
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
				// Only city-list failures show a toast; posts-request failures just call super.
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
				
		
		// The list is cleared in place rather than replaced, so the adapter that holds it sees the
		// rebuilt rows.
		if(listItem.size()>0){
			listItem.clear();
		}
		
		// Each map uses the keys Distance, intros, addr, nickName, addName, headimg and mianimg.
		for(int i =0;i<nickNameList.size();i++){
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("Distance",distanceList.get(i).toString());
		map.put("intros", introsList.get(i).toString());
		map.put("addr", addrList.get(i).toString());
		map.put("nickName", nickNameList.get(i).toString());
		map.put("addName",addTimeList.get(i).toString() );
		map.put("headimg", imgHeadList.get(i));
		map.put("mianimg", imgMainList.get(i));
		listItem.add(map);
		}
		return listItem;	
	}

	@Override
	public void onRefresh() {
		// The task runs on the UI thread after 2 s.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				page=1;
				ti=0;
				// New lists drop all posts gathered so far before page 1 is reloaded.
				introsList = new ArrayList<String>();
				nickNameList = new ArrayList<String>();
				addrList = new ArrayList<String>();
				addTimeList = new ArrayList<String>();
				imgHeadList = new ArrayList<String>();
				imgMainList = new ArrayList<String>();
				distanceList = new ArrayList<String>();
				// listItems is the adapter's list, so clearing it empties the view until the
				// reload arrives.
				if(listItems!=null&&listItems.size()>0){
				listItems.clear();
				}
				getinfo();
				// This stops the header right after the requests start, not when their data
				// arrives.
				onLoad();
				Log.e("", "刷新");
			}
		
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// This records the row count before the next page is appended.
				len=listItems==null?0:listItems.size();	
				page+=1;					
				getinfo();
				Log.e("", "加载");
			
				onLoad();
			}
		}, 2000);
	}
	
	private void onLoad(){
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity is kept for the dialog, preferences, toasts and adapter.
		context = activity;
	}


}
