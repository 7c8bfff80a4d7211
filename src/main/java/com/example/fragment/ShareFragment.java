/*
 * Shows the user's own shows page by page in an XListView with pull refresh and load-more. getinfo
 * posts the page, the saved user id and lbs=1. The reply's items are appended to six parallel
 * lists, and image URLs for the new items go into list1 and list2. getdata turns those lists into
 * one map per item, and a fresh adapter is bound to that list. onRefresh clears every list and
 * restarts at page 1, while onLoadMore asks for the next page and keeps what is held.
 */
package com.example.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.example.adapter.ShareDataAdapter;
import com.example.laixuan.R;
import com.example.widget.Configs;
import com.example.view.XListView;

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

@SuppressLint("NewApi")
public class ShareFragment extends Fragment implements XListView.IXListViewListener {
	private XListView mListView;
	private Handler mHandler;
	/**
	 * Parallel lists: index i of each belongs to the same show, and all six are appended together
	 * in getinfo.
	 */
	private List<String> nickNameList, addTimeList, introsList, addrList,
			imgHeadList, imgMainList;
	/**
	 * Head-image and main-image URLs, index-aligned with the lists above. getdata reads them by
	 * the same index, so they must be at least as long as nickNameList.
	 */
	private List<String> list1 = new ArrayList<String>();
	private List<String> list2 = new ArrayList<String>();
	private List<Map<String, Object>> listItems;
	private ShareDataAdapter mdataAdapter;
	private int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.share, container, false);
		mListView = (XListView) view.findViewById(R.id.listview_id);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mHandler = new Handler();
		introsList=new ArrayList<String>();
		nickNameList=new ArrayList<String>();
		addrList=new ArrayList<String>();
		addTimeList=new ArrayList<String>();
		imgHeadList=new ArrayList<String>();
		imgMainList=new ArrayList<String>();
		getinfo();
		// The lists are still empty here, so the first adapter shows nothing until getinfo's reply
		// rebuilds it.
		listItems=getdata();
		mdataAdapter=new ShareDataAdapter(getActivity(), listItems);
		mListView.setAdapter(mdataAdapter);
		return view;
	}

	private void getinfo() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		// User id saved under "userid" in the preferences file "SP"; null if it was never stored.
		String userId = getActivity().getSharedPreferences("SP", Context.MODE_PRIVATE).getString("userid", null);
		params.put("page", page + "");
		params.put("userid", userId);
		params.put("lbs", "1");
		fh.post(Configs.Url + "/UserManageService.asmx/GetMyShows",params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				// All work is skipped if the fragment lost its activity before the reply came.
				if (getActivity() == null) return;
				try {
					JSONArray array = new JSONArray(t.toString());
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						// An element without MyShows is taken as an error object, and its Error
						// text is toasted; the other elements of the array are still read.
						JSONArray array1 = obj.optJSONArray("MyShows");
						if (array1 == null) {
							Toast.makeText(getActivity(),obj.getString("Error"), Toast.LENGTH_SHORT).show();
						} else {
							for (int ii = 0; ii < array1.length(); ii++) {
								JSONObject obj2 = array1.getJSONObject(ii);
								introsList.add(obj2.getString("Intros"));
								addrList.add(obj2.getString("Addr"));
								nickNameList.add(obj2.getString("NickName"));
								addTimeList.add(obj2.getString("AddTime"));
								imgHeadList.add(obj2.getString("UserPic"));
								imgMainList.add(obj2.getString("ShowPic"));
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
					// 只为新加的一页记下图片地址
					for (int i = list1.size(); i < imgHeadList.size(); i++){
						String filename1 = imgHeadList.get(i);
						String filename2 = imgMainList.get(i);
						// Head images are requested 120 wide with headFlag 1; main images are
						// requested 10000 wide with headFlag 0.
						list1.add(Configs.Url + "/CommonService.asmx/DownLoadScaledImage?filename="+ filename1 + "&width=120&headFlag=1");
						list2.add(Configs.Url + "/CommonService.asmx/DownLoadScaledImage?filename="+ filename2 + "&width=10000&headFlag=0");
					}
					// Rebuilds the list from every item held, then swaps in a fresh adapter on it.
					listItems=getdata();
					mdataAdapter=new ShareDataAdapter(getActivity(), listItems);
					mListView.setAdapter(mdataAdapter);
					mdataAdapter.notifyDataSetChanged();
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				if (getActivity() == null) return;
				super.onFailure(t, strMsg);
				Toast.makeText(getActivity(), strMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	private List<Map<String, Object>> getdata() {
		// Sends a message with what 2 to mHandler from a new thread; the list below is built
		// without waiting for that thread.
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 2;
				mHandler.sendMessage(msg);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
		List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < nickNameList.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("intros", introsList.get(i).toString());
			map.put("addr", addrList.get(i).toString());
			map.put("nickName", nickNameList.get(i).toString());
			// The key addName carries the AddTime value, and mianimg below carries the main image
			// URL.
			map.put("addName", addTimeList.get(i).toString());
			map.put("headimg", list1.get(i));
			map.put("mianimg", list2.get(i));
			listItem.add(map);
		}
		return listItem;
	}
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 回到第一页重新取
				page = 1;
				introsList=new ArrayList<String>();
				nickNameList=new ArrayList<String>();
				addrList=new ArrayList<String>();
				addTimeList=new ArrayList<String>();
				imgHeadList=new ArrayList<String>();
				imgMainList=new ArrayList<String>();
				list1 = new ArrayList<String>();
				list2 = new ArrayList<String>();
				getinfo();
				// This runs before the new reply arrives, so the old listItems stay on screen
				// until getinfo's callback replaces them.
				mdataAdapter = new ShareDataAdapter(getActivity(), listItems);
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
				// 取下一页，追加在已有的后面
				page++;
				getinfo();
				// The new page's rows appear only when getinfo's callback rebuilds the adapter;
				// this call only redraws the current one.
				mdataAdapter.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// The label is the fixed text 刚刚 instead of a clock time.
		mListView.setRefreshTime("刚刚");
	}

}
