/*
 * Lists system notices page by page in a pull-to-refresh XListView. getdata posts the current page
 * and returns an empty list at once. When the reply arrives, its rows are appended to three
 * parallel lists, and one map per notice gathered so far is added to that returned list, which the
 * adapter already holds. onLoadMore raises page and rebuilds the list and adapter this way, while
 * onRefresh makes no request and only rebinds a new adapter to the rows already held. onLoad ends
 * both gestures and keeps the refresh label.
 */
package com.example.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.example.adapter.NotificationDataAdapter;
import com.example.view.XListView;
import com.example.laixuan.R;
import com.example.widget.Configs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment implements XListView.IXListViewListener{
	private XListView mListView;
	private Handler mHandler;
	/**
	 * 1-based page number sent to the service; only onLoadMore changes it.
	 */
	private int page=1;
	/**
	 * Parallel lists: index i of each belongs to the same notice, and they keep growing across
	 * pages.
	 */
	private List<String> idList, titleList, timeList;;
	private NotificationDataAdapter mdataAdapter;
	/**
	 * Clock time of the previous onLoad, shown as the refresh time; empty until the first call.
	 */
	private String time = "";
	private List<Map<String, Object>> listItems;
	View view;
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.notificationfragment, container, false);
		mListView = (XListView) view.findViewById(R.id.listview_id);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mHandler = new Handler();
		titleList=new ArrayList<String>();
		timeList=new ArrayList<String>();
		idList=new ArrayList<String>();
		listItems=getdata();
		// listItems is still empty here; the callback fills it later and notifies this adapter.
		mdataAdapter=new NotificationDataAdapter(getActivity(), listItems,getFragmentManager());
		mListView.setAdapter(mdataAdapter);
		return view;
	}
	private List<Map<String, Object>> getdata() {
		final List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
		FinalHttp fh=new FinalHttp();
		AjaxParams params=new AjaxParams();
		params.put("page", page + "");
		fh.post(Configs.Url + "/UserManageService.asmx/GetSystemNoticeList", params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				// The fragment may be detached before the reply arrives; with no activity, the
				// toasts and adapter work are skipped.
				if (getActivity() == null) return;
				try {
					JSONObject obj = new JSONArray(t.toString()).getJSONObject(0);
					// A reply without SystemNoticeList is taken as an error object, and its Error
					// text is toasted.
					JSONArray array1=obj.optJSONArray("SystemNoticeList");
					if(array1 == null)
					{
						Toast.makeText(getActivity(), obj.getString("Error"), Toast.LENGTH_SHORT).show();
					}else{
						for(int ii = 0; ii < array1.length(); ii++){
							JSONObject obj2=array1.getJSONObject(ii);
							titleList.add(obj2.getString("Title"));
							timeList.add(obj2.getString("Addtime"));
							idList.add(obj2.getString("Id"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Walks every notice gathered so far, not only the new page: with 10 notices from
				// page 1 and 10 from page 2, the list built for page 2 gets 20 maps.
				for(int i = 0; i < timeList.size(); i++){
					Map<String, Object> map = new HashMap<String, Object>();  
			        map.put("title",titleList.get(i).toString());  
			        map.put("time",timeList.get(i).toString());  
			        map.put("notice", idList.get(i).toString());
			        listItem.add(map);
			        // By the time this runs, the caller has bound listItem to mdataAdapter, so the
			        // redraw shows the added row.
			        mdataAdapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				if (getActivity() == null) return;
				super.onFailure(t, strMsg);
				Toast.makeText(getActivity(), strMsg, Toast.LENGTH_SHORT).show();	
			}
		});
		return listItem;
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// The 2000 ms delay keeps the header visible before onLoad closes it.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mdataAdapter =new NotificationDataAdapter(getActivity(), listItems,getFragmentManager());
				mListView.setAdapter(mdataAdapter);
				mdataAdapter.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mdataAdapter.notifyDataSetChanged();
				// Raised before getdata so that the request asks for the next page.
				page++;
				// 取下一页：新列表装下已取到的全部通知
				listItems=getdata();
				mdataAdapter=new NotificationDataAdapter(getActivity(), listItems,getFragmentManager());
				mListView.setAdapter(mdataAdapter);
				onLoad();
			}
		}, 2000);
	}

	private void onLoad() {
		Calendar c = Calendar.getInstance();  
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// Shows the previous load's time before storing the current one. A load at 09:05 stores
		// "9:5", since hour and minute are not zero-padded, and the next load displays it.
		mListView.setRefreshTime(time);
		time = c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
	}
}
