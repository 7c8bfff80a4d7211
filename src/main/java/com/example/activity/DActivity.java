/*
 * Runs a personal page: it shows the user's header data, swaps one of four fragments into a frame
 * under the navigation tabs, and opens a "find" popup whose entries need a login first. onResume
 * asks the server for the header using the user id stored in the "SP" preferences and fills the
 * views that initView bound. UserId holds the login state for the popup entries; it is reread from
 * preferences each time the popup is built, and set again from the login screen's result. When
 * UserId is null, a popup entry opens a dialog offering that login screen instead of its own
 * activity.
 */
package com.example.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fragment.CollectionFragment;
import com.example.fragment.DynamicFragment;
import com.example.fragment.ManageFragment;
import com.example.fragment.ShareFragment;
import com.example.laixuan.R;
import com.example.widget.Configs;
import com.example.util.CircleImg;
import com.example.util.image.ImageFetcher;
import com.example.util.image.ImageWorker;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DActivity extends Activity implements OnClickListener{
	private TextView dynamic_text;
	private TextView manage_text;
	private TextView share_text;
	private TextView collection_text;
	private CircleImg head_img;
	private TextView fansNum_text;
	private TextView concernNum_text;
	private TextView name_text;
	private TextView rAddr_text;
	private TextView gGrade_text;
	private String img;
	private ImageWorker mImageWorker;
	private FrameLayout flayout;
	private TextView find_text;
	private PopupWindow popupwindow;
	private Context mContext;
	/**
	 * Null means not logged in for the popup entries. initmPopupWindowView and onActivityResult
	 * set it; the popup click cases read it.
	 */
	private String UserId;
	/**
	 * 四个fragment对象，我为的是就是得到fragment实例
	 */
	private DynamicFragment dFragment;
	private ManageFragment mFragment;
	private ShareFragment sFragment;
	private CollectionFragment ctFragment;
	/**
	 * Set in onCreate and used by setChoiceItem for every tab switch.
	 */
	FragmentManager fManager;
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person);
		// Above API 9 this lifts the StrictMode thread checks, so disk or network work done on the
		// main thread is not flagged.
		if (Build.VERSION.SDK_INT > 9) {
			 StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			 StrictMode.setThreadPolicy(policy);
		}
		fManager=getFragmentManager();
		mContext=this;
		mImageWorker = new ImageFetcher(this, 50);
		initView();
		setdefaultview();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The header is loaded each time this tab comes to the front, after initView has bound its
		// views, so a login or a change of my data made elsewhere shows.
		data();
	}

	/**
	 * 从服务器中得到是数据
	 */
	private void data() {
	
		//创建一个FinalHttp对象
		FinalHttp fh=new FinalHttp();
		//创建AjaxParams对象,封装post方式的参数
		AjaxParams params=new AjaxParams();
		// The user id comes from the same "SP" store that initmPopupWindowView reads, so both see
		// the same login.
		SharedPreferences sp=getSharedPreferences("SP", MODE_PRIVATE);
	   String userId=sp.getString("userid", null);
		params.put("userid",userId);
		
		//组装url地址
	    String url=Configs.Url + "/UserManageService.asmx/GetUserDynamicInfo";
		//调用finalhttp对象的post方法，实现功能
	    fh.post(url, params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				JSONObject jsonObject;
		        try {
		        	// The reply must be a JSON array; only its first object is read, and its
		        	// "UserDynamicInfo" field picks the branch.
		        	jsonObject = new JSONArray(t.toString()).getJSONObject(0);
		        	String a=jsonObject.getString("UserDynamicInfo").toString();
		        	// Only "Fail" and "Success" are handled; any other value leaves the header as
		        	// it was.
		        	if(a.equals("Fail"))
		        	{
		        		//获取错误信息
		        		String tip=jsonObject.getString("Error").toString();
		        		Toast.makeText(DActivity.this,tip, Toast.LENGTH_SHORT).show();

		        	}
		        	else if(a.equals("Success"))
		        	{
		        		fansNum_text.setText(jsonObject.getString("FocusMeCount"));
		            	concernNum_text.setText(jsonObject.getString("FocusToCount"));
		            	name_text.setText(jsonObject.getString("UserNickName"));
		            	rAddr_text.setText(jsonObject.getString("RegisterArea"));
		            	gGrade_text.setText(jsonObject.getString("Level"));
		            	img=jsonObject.getString("UserPic");
		            	// An empty picture name skips the download, so the head view keeps
		            	// whatever image it already shows.
		            	if(!img.equals(""))
		            	{
		            		// The file name is URL-encoded as UTF-8, so "a b.jpg" is sent as
		            		// "a+b.jpg"; the fixed width=120 and headFlag=1 go to the server with
		            		// it.
		            		String IMGURL=Configs.Url + "/CommonService.asmx/DownLoadScaledImage?filename="+URLEncoder.encode(img, "UTF-8")+"&width=120&headFlag=1";
		            		mImageWorker.loadImage(IMGURL, head_img);
		            	}
		        	}
		        	
	        	} catch (JSONException e) {
	        	// A malformed reply or a missing field only prints a stack trace; the header stays
	        	// unchanged and no toast is shown.
	        	e.printStackTrace();
		       } catch (UnsupportedEncodingException e) {
	        	e.printStackTrace();
		       }
			}

			// A failed request shows the library's message as a toast and leaves the header
			// unchanged.
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				Toast.makeText(DActivity.this,strMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	/**
	 * 设置默认显示那个fragment
	 */
	private void setdefaultview() {
		// Shows the dynamic tab's fragment first; the tab colours are not touched here, so they
		// stay as the layout sets them until a tab is clicked.
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		dFragment = new DynamicFragment();
		transaction.replace(R.id.person_framelayout, dFragment);
		transaction.commit();
	}
	/**
	 * 实例化组件对象并，设置点击事件
	 */
	private void initView() 
	{
		dynamic_text=(TextView) findViewById(R.id.person_navigation_dynamic);
	    manage_text=(TextView) findViewById(R.id.person_navigation_manage);
	    share_text=(TextView) findViewById(R.id.person_navigation_share);
	    collection_text=(TextView) findViewById(R.id.person_navigation_collection);
	    find_text=(TextView) findViewById(R.id.person_find);
	    head_img=(CircleImg) findViewById(R.id.person_head_view);
	    fansNum_text=(TextView) findViewById(R.id.person_fansnum);
	    concernNum_text=(TextView) findViewById(R.id.person_concernnum);
	    name_text=(TextView) findViewById(R.id.person_name);
	    rAddr_text=(TextView) findViewById(R.id.person_namelayout_registeraddr);
	    gGrade_text=(TextView) findViewById(R.id.person_namelayout_gradeG);
		//注册监听器
		dynamic_text.setOnClickListener(this);
		manage_text.setOnClickListener(this);
		share_text.setOnClickListener(this);
		collection_text.setOnClickListener(this);
		find_text.setOnClickListener(this);
		
	}
	/**
	 * 对监听的事件进行处理
	 */
	@Override
	public void onClick(View v) {
		// The activity is the listener both for the page's tabs and for the popup entries wired up
		// in initmPopupWindowView, so one switch serves both sets of ids.
		switch(v.getId()){
		// Toggles the popup. Each opening builds a fresh popup through initmPopupWindowView and
		// rereads UserId before showing it 15 pixels below the button.
		case R.id.person_find:
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			} else {
				initmPopupWindowView();
			
				popupwindow.showAsDropDown(v, 0, 15);
			}
			break;
		// The popup entries close the popup first, then either open their activity or, without a
		// user id, ask the user to log in.
		case R.id.shop_text:
			popupwindow.dismiss();
			if(UserId==null)
			{
				LoginYesOrNo();
			}
			else
			{
				startActivity(new Intent(DActivity.this,AllDistrictActivity.class));
			}
			break;
		case R.id.dif_text:
			popupwindow.dismiss();
			if(UserId==null)
			{
				LoginYesOrNo();
			}
			else
			{
				startActivity(new Intent(DActivity.this,AllClassifyActivity.class));
			}
			break;
		case R.id.findf_text:
			popupwindow.dismiss();
			if(UserId==null)
			{
				LoginYesOrNo();
			}
			else
			{
				startActivity(new Intent(DActivity.this,DeseFriendActivity.class));
			}
			break;
	    	case R.id.person_navigation_dynamic:
		    	// The selected tab turns red and the other three grey; the index passed on is 0 to
		    	// 3, in tab order.
		    	dynamic_text.setTextColor(Color.RED);
		    	manage_text.setTextColor(Color.GRAY);
		    	share_text.setTextColor(Color.GRAY);
		    	collection_text.setTextColor(Color.GRAY);
		    	setChoiceItem(0);
		    	break;
	    	case R.id.person_navigation_manage:
	    	
		    	dynamic_text.setTextColor(Color.GRAY);
		    	manage_text.setTextColor(Color.RED);
		    	share_text.setTextColor(Color.GRAY);
		    	collection_text.setTextColor(Color.GRAY);
		    	setChoiceItem(1);
		    break;
	    	case R.id.person_navigation_share:
		    	dynamic_text.setTextColor(Color.GRAY);
		    	manage_text.setTextColor(Color.GRAY);
		    	share_text.setTextColor(Color.RED);
		    	collection_text.setTextColor(Color.GRAY);
		    	setChoiceItem(2);
		    break;
	    	case R.id.person_navigation_collection:
	    	
		    	dynamic_text.setTextColor(Color.GRAY);
		    	manage_text.setTextColor(Color.GRAY);
		    	share_text.setTextColor(Color.GRAY);
		    	collection_text.setTextColor(Color.RED);
		    	setChoiceItem(3);
		    break;
	    default:
	    	break;	
		}
		
	}
	/**
	 * 实例化发现的弹出框并添加点击事件
	 */
	public void initmPopupWindowView() 
	{
		// Reading the id here means a login saved in preferences since the last opening is picked
		// up, and it replaces any value onActivityResult stored.
		SharedPreferences sp=getSharedPreferences("SP", MODE_PRIVATE);
		UserId=sp.getString("userid", null);
			
		// 获取自定义布局文件find_list.xml的视图
		View customView = getLayoutInflater().inflate(R.layout.find_list,
				null, false);
		// 创建PopupWindow实例,MATCH_PARENT分别是宽度和高度
		popupwindow = new PopupWindow(customView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popupwindow.setAnimationStyle(R.style.AnimationFade);
		// 自定义view添加触摸事件
		customView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch that reaches the popup's own background closes it and drops the
				// reference. The next "find" click then sees null and builds a new popup.
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
					return true;
				}
				return false;
			}
		});
		//绑定控件
		TextView shop_text=(TextView) customView.findViewById(R.id.shop_text);
		TextView dif_text=(TextView) customView.findViewById(R.id.dif_text);
		TextView near_text=(TextView) customView.findViewById(R.id.near_text);
		TextView life_text=(TextView) customView.findViewById(R.id.life_text);
		TextView findf_text=(TextView) customView.findViewById(R.id.findf_text);
		shop_text.setOnClickListener(this);
		dif_text.setOnClickListener(this);
		near_text.setOnClickListener(this);
		life_text.setOnClickListener(this);
		findf_text.setOnClickListener(this);
	
	}
	/**
	 * 具体显示哪个fragment
	 */
	@SuppressLint("NewApi")
	private void setChoiceItem(int index)
	{
		// Each call makes a new fragment and replaces the frame's content, so the previous tab's
		// fragment is not reused.
		FragmentTransaction transaction = fManager.beginTransaction();
		switch (index)
		{
		case 0:
			dFragment = new DynamicFragment();
			transaction.replace(R.id.person_framelayout, dFragment);
			break;
		case 1:
			mFragment = new ManageFragment();
			transaction.replace(R.id.person_framelayout,mFragment);
			break;
		case 2:
			sFragment = new ShareFragment();
			transaction.replace(R.id.person_framelayout,sFragment);
			break;
		case 3:
			ctFragment = new CollectionFragment();
			transaction.replace(R.id.person_framelayout, ctFragment);
			break;
		// An index outside 0 to 3 commits an empty transaction, and the frame keeps its current
		// fragment.
		default:
			break;
		}
		transaction.commit();
	}

	

	/**
	 * 判断是否登录，在用户调整其便键的时候去判断
	 */
	public void LoginYesOrNo() {
	   FinalHttp fh=new FinalHttp();
	    AjaxParams params=new AjaxParams();
	    params.put("User_id", UserId);
		
		// The dialog only asks the user to log in. Cancel closes it, and confirm opens the login
		// screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("请先登录!");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//让窗体消失
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Request code 111 is the one onActivityResult matches to take the returned user
				// id.
				startActivityForResult(new Intent(DActivity.this,
						LoginActivity.class),111);
			}
		});
		builder.create().show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked. Any non-null reply to request 111 sets UserId from its
		// "return" extra, which may itself be null.
		if (requestCode == 111 && data != null) 
		{   
			UserId=data.getStringExtra("return");
		}
	}

}
