/*
 * Shows one system notice in full. onCreateView inflates the layout, caches the three text views
 * and reads the notice id from the fragment arguments. getdata then posts that id to the
 * notice-detail service and fills the title, body and time from the reply. The views must be
 * looked up before getdata runs, because the async callback writes straight into them.
 */
package com.example.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.laixuan.R;
import com.example.widget.Configs;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDetailFragment extends Fragment {
	private TextView noticedetail_text,notificationf_text,notificationf_time;	
	private String notice;
	View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.noticedetail, container, false);
		noticedetail_text=(TextView)view.findViewById(R.id.noticedetail_text);
		notificationf_text=(TextView)view.findViewById(R.id.notificationf_text1);
		notificationf_time=(TextView)view.findViewById(R.id.notificationf_time1);
		// Needs an arguments bundle that carries the notice id under the key "not".
		notice =this.getArguments().getString("not");
		getdata();
		return view;
	}
	private void getdata(){
		FinalHttp fh=new FinalHttp();
		AjaxParams params=new AjaxParams();
		params.put("noticeId", notice);
		fh.post(Configs.Url + "/UserManageService.asmx/GetSystemNoticeDetail", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				try {
					// The reply is a JSON array whose first element holds the notice; a malformed
					// reply or a missing key lands in the catch and leaves the texts as the layout
					// set them.
					JSONObject result = new JSONArray(t.toString()).getJSONObject(0);
					notificationf_text.setText(result.getString("Title").toString());
					noticedetail_text.setText(result.getString("Intros").toString());
					notificationf_time.setText(result.getString("AddTime").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				// The library's failure message is shown to the user as a short toast.
				Toast.makeText(getActivity(), strMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
