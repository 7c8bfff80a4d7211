/*
 * Shows a pull-to-refresh, load-more list of images fetched page by page from a JSON service, plus
 * two popup menus for navigation and sharing. onResume attaches the adapter and starts the first
 * load when the list is empty; onRefresh and onLoadMore both go through AddItemToContainer, which
 * sets Page and starts a ContentTask. The task downloads JSON off the main thread using UserId and
 * Page, turns each entry into a DuitangInfo holding an image URL, and on the main thread appends
 * the results to mInfos, which MyAdapter renders. Popup item clicks come back to onClick, which
 * requires a stored user id or offers a login dialog whose result updates UserId.
 */
package com.example.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.laixuan.R;
import com.example.widget.Configs;
import com.example.modle.DuitangInfo;
import com.example.view.XListView;
import com.example.waterfall.help.Helper;
import com.example.util.image.ImageFetcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LifeManagementActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener {
    private ImageView back_img, more_img;
    private TextView find_text;
    private PopupWindow popupwindow;

    private String time = "";
    int a = 1;
    /**
     * Single backing list for the adapter. It is only changed on the main thread: cleared in
     * AddItemToContainer and appended in ContentTask.onPostExecute.
     */
    private LinkedList<DuitangInfo> mInfos = new LinkedList<DuitangInfo>();
    private XListView mAdapterView = null;
    private MyAdapter mAdapter = null;
    private ImageFetcher mImageFetcher;
    private ArrayList<String> img;

    private ArrayList<String> Intros;
    /**
     * Null when the "SP" preferences hold no "userid". Null makes the popup menu items prompt for
     * login. The value is also sent with every page request.
     */
    String UserId = "";
    /**
     * Page number sent to the server. It starts at 0, is reset to 1 on refresh and is increased by
     * one on each load-more.
     */
    int Page = 0;
    /**
     * Increased by onRefresh and onLoadMore and passed as pageindex, but the request itself is
     * built from Page.
     */
    private int currentPage = 0;
    // 商家图集管理（ShopManagementActivity）换用自己的布局、列表、接口和数据键
    protected int layoutId = R.layout.manage_life_picture, listId = R.id.listview_managephotolife;
    protected String listUrl = Configs.ShopManagementlifeUrl, listKey = "LifeImage";

    /**
     * 添加数据到适配器
     */
    private void AddItemToContainer(int pageindex, int type) {
        // Only one request runs at a time: a call made while the previous task is running is
        // dropped. For a refresh the pull header is stopped so its spinner does not stay on
        // screen.
        if (task.getStatus() == AsyncTask.Status.RUNNING) {
            if (type == 1) {
                mAdapterView.stopRefresh();
            }
            return;
        }
        // Type 1 is a refresh: it empties the list and restarts at page 1. Any other type loads
        // the next page. Example: the first load from onResume (type 2) sends Page 0+1 = 1, a
        // load-more then sends 2, and a refresh goes back to 1.
        if (type == 1) {
            mInfos.clear();
            mAdapter.notifyDataSetChanged();
            Page = 1;
        } else {
            Page++;
        }
        // The URL is the same for every page; the page number reaches the server as a separate
        // argument in parseNewsJSON.
        String url = listUrl;

        Log.d("MainActivity", "current url:" + url);
        // A new task is created for each load because an AsyncTask instance can be executed only
        // once.
        task = new ContentTask(LifeManagementActivity.this, type);
        task.execute(url);
    }

    /**
     * Created but never executed, so the first status check in AddItemToContainer sees PENDING
     * instead of dereferencing null.
     */
    ContentTask task = new ContentTask(this, 2);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // layoutId and listId are read here, so a subclass has to set its values in field
        // initializers, which run before onCreate.
        setContentView(layoutId);
        mAdapterView = (XListView) findViewById(listId);
        // Enables the footer; pulling it up calls onLoadMore through the listener set on the next
        // line.
        mAdapterView.setPullLoadEnable(true);
        mAdapterView.setXListViewListener(this);
        mAdapter = new MyAdapter(this, mInfos);
        // The adapter loads every row image through this fetcher. The placeholder drawable is
        // shown while an image downloads.
        mImageFetcher = new ImageFetcher(this, 500);
        mImageFetcher.setLoadingImage(R.drawable.kongbai);
        img = new ArrayList<String>();
        Intros = new ArrayList<String>();
        // Reads the stored user id, which stays null if nobody has logged in.
        SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
        UserId = sp.getString("userid", null);
        initView();
    }

    /**
     * 初始化页面控件
     */
    private void initView() {
        back_img = (ImageView) findViewById(R.id.person_back);
        more_img = (ImageView) findViewById(R.id.gengduo);
        find_text = (TextView) findViewById(R.id.person_find);
        back_img.setOnClickListener(this);
        more_img.setOnClickListener(this);
        find_text.setOnClickListener(this);
    }

    /**
     * 页面点击事件
     */

    @Override
    public void onClick(View v) {
        // One handler serves the header buttons and the items of both popups, because each popup
        // registers this activity as its click listener.
        switch (v.getId()) {
        case R.id.person_back:// 回到以前的界面
            onBackPressed();
            break;
        case R.id.gengduo:// 更多功能界面
            // The more button toggles the share popup. A fresh popup is built each time it is
            // opened.
            if (popupwindow != null && popupwindow.isShowing()) {
                popupwindow.dismiss();
            } else {
                initmPopupWindowView();

                popupwindow.showAsDropDown(v, 0, 5);
            }

            break;
        // These items come from the find_list popup. Each one closes the popup and then opens its
        // screen only when UserId is set. near_text and life_text are registered too, but they
        // reach the default branch.
        case R.id.shop_text:// 进行分区作为停留
            popupwindow.dismiss();
            // With no user id a login dialog appears. A successful login sets UserId through
            // onActivityResult.
            if (UserId == null) {
                LoginYesOrNo();

            } else {
                startActivity(new Intent(this, AllDistrictActivity.class));
            }

            break;
        case R.id.dif_text:// 行业模块
            popupwindow.dismiss();
            if (UserId == null) {
                LoginYesOrNo();
            } else {
                startActivity(new Intent(this, AllClassifyActivity.class));
            }

            break;
        case R.id.findf_text:// 查找朋友，对话
            popupwindow.dismiss();
            if (UserId == null) {
                LoginYesOrNo();
            } else {
                startActivity(new Intent(this, DeseFriendActivity.class));
            }

            break;
        // The header find button toggles the navigation popup built by initmPopupWindowViewHead.
        case R.id.person_find:// 寻找更多的功能
            if (popupwindow != null && popupwindow.isShowing()) {
                popupwindow.dismiss();
            } else {
                initmPopupWindowViewHead();

                popupwindow.showAsDropDown(v, 0, 15);
            }

            break;
        default:
            break;
        }
    }

    /**
     * 初始化寻找未来店面的窗口
     */
    public void initmPopupWindowViewHead() {
        // Rereads the user id before building the menu, so a login made on another screen is seen
        // when the items check UserId.
        SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
        UserId = sp.getString("userid", null);
        View customView = getLayoutInflater().inflate(R.layout.find_list, null, false);
        // 创建PopupWindow实例，宽度和高度均为MATCH_PARENT
        popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置动画效果
        popupwindow.setAnimationStyle(R.style.AnimationFade);

        // A touch that no menu item consumes reaches the content view, closes the popup and clears
        // the reference, so the next toggle builds a new one. Returning false leaves the event
        // unconsumed.
        customView.setOnTouchListener(new View.OnTouchListener() {

            @Override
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
        TextView findf_text = (TextView) customView.findViewById(R.id.findf_text);
        shop_text.setOnClickListener(this);
        dif_text.setOnClickListener(this);
        near_text.setOnClickListener(this);
        life_text.setOnClickListener(this);
        findf_text.setOnClickListener(this);
    }

    /**
     * 提示用户先登录
     */

    public void LoginYesOrNo() {
        FinalHttp finalHttp = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("User_id", UserId);
        // Confirm opens LoginActivity with request code 111, which onActivityResult matches.
        // Cancel only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(LifeManagementActivity.this); // 先得到构造器
        builder.setMessage("请先登录!"); // 设置内容
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }); // 设置取消按钮
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(LifeManagementActivity.this, LoginActivity.class);
                startActivityForResult(intent, 111);// 进行登录验证
            }
        });
        builder.create().show(); // 生产对话框

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // LoginActivity returns its user id under "return" both after a login and on its back
        // button. The value can therefore be null again if the user left without logging in.
        if (requestCode == 111 && data != null) {
            UserId = data.getStringExtra("return");
        }
    }

    /**
     * 初始化更多功能（分享）窗口
     */
    public void initmPopupWindowView() {
        // 自定义布局，作为PopupWindow的内容
        View customView = getLayoutInflater().inflate(R.layout.activity_dialog, null, false);
        // 创建PopupWindow实例，宽度和高度均为MATCH_PARENT
        popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置动画效果
        popupwindow.setAnimationStyle(R.style.AnimationFade);
        // A background drawable is set because some platform versions dismiss a PopupWindow on an
        // outside touch or the back key only when it has a background.
        popupwindow.setBackgroundDrawable(new BitmapDrawable());
        // 自定义view添加触摸事件
        customView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    popupwindow = null;
                }
                return false;
            }
        });

        // These share and delete items register this activity, but onClick has no case for their
        // ids, so their clicks reach the default branch.
        LinearLayout weixin_layout = (LinearLayout) customView.findViewById(R.id.weixin_layout);
        LinearLayout weixinfriend_layout = (LinearLayout) customView.findViewById(R.id.weixinfriend_layout);
        LinearLayout xinlang_layout = (LinearLayout) customView.findViewById(R.id.xinlang_layout);
        LinearLayout kongjian_layout = (LinearLayout) customView.findViewById(R.id.kongjian_layout);
        LinearLayout del_layout = (LinearLayout) customView.findViewById(R.id.del_layout);
        weixin_layout.setOnClickListener(this);
        weixinfriend_layout.setOnClickListener(this);
        xinlang_layout.setOnClickListener(this);
        kongjian_layout.setOnClickListener(this);
        del_layout.setOnClickListener(this);
    }

    /**
     * Renders the outer mInfos list directly. The infos argument passed to the constructor is not
     * stored.
     */
    public class MyAdapter extends BaseAdapter {
        private Context mContext;

        private XListView mListView;

        public MyAdapter(Context context, LinkedList<DuitangInfo> infos) {
            mContext = context;

        }

        /**
         * One holder field shared by every getView call and reassigned on each call.
         */
        ViewHolder holder;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row keeps its ViewHolder in the view tag, so findViewById runs only when
            // a new row is inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manage_shopphoto, null);

                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.img_manage_shopphoto);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // After this the fetcher loads the row's picture URL into the holder's image view. The
            // URL is empty when the server sent no picture.
            holder = (ViewHolder) convertView.getTag();

            // 瀑布流
            mImageFetcher.loadImage(mInfos.get(position).getLifePic(), holder.imageView);
            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
        }

        @Override
        public int getCount() {

            // The row count comes from mInfos. getItem returns null and getItemId returns 0, so
            // callers cannot use them to identify a row.
            return mInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Appends in server order and redraws the list.
         */
        public void addItemLast(List<DuitangInfo> datas) {
            mInfos.addAll(datas);
            mAdapter.notifyDataSetChanged();
        }

        /**
         * Each item is pushed to the front in turn, so the batch ends up reversed: adding [A, B,
         * C] gives C, B, A ahead of the existing rows.
         */
        public void addItemTop(List<DuitangInfo> datas) {

            for (DuitangInfo info : datas) {
                mInfos.addFirst(info);
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Lets image loading resume. The first load runs only while the list is empty, so rows
        // loaded earlier are kept when the activity is resumed.
        mImageFetcher.setExitTasksEarly(false);
        if (mInfos.isEmpty()) {
            mAdapterView.setAdapter(mAdapter);
            AddItemToContainer(currentPage, 2);
        }
        SharedPreferences sp = getSharedPreferences("ADDR", MODE_PRIVATE);
        String addr = sp.getString("addr", null);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

    /**
     * mType 1 means refresh and 2 means load-more. onPostExecute uses it to stop the matching
     * header or footer spinner.
     */
    private class ContentTask extends AsyncTask<String, Integer, List<DuitangInfo>> {
        private Context mContext;
        private int mType = 1;

        public ContentTask(Context context, int type) {
            super();
            mContext = context;

            mType = type;
        }

        @Override
        protected List<DuitangInfo> doInBackground(String... params) {

            // An IOException from parsing makes the task deliver null to onPostExecute.
            try {
                return parseNewsJSON(params[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(List<DuitangInfo> result) {

            // Both branches append the result. A refresh stops the header after adding the rows,
            // while a load-more stops the footer first.
            if (mType == 1) {
                mAdapter.addItemLast(result);

                mAdapter.notifyDataSetChanged();
                mAdapterView.stopRefresh();

            } else if (mType == 2) {
                mAdapterView.stopLoadMore();
                mAdapter.addItemLast(result);// 从尾部添加数据
                mAdapter.notifyDataSetChanged();
            }

        }

        /**
         * 
         * 解析Json数据的方法 将获得的Json解析成对象集合 *
         * 
         * @return 存储实体对象的List （List<DuitangInfo>）
         * @throws IOException
         */
        public List<DuitangInfo> parseNewsJSON(String url) throws IOException {
            // Returns an empty list when the download throws. With no connection json stays "",
            // new JSONArray fails, the JSONException is caught and the list also comes back empty.
            List<DuitangInfo> duitangs = new ArrayList<DuitangInfo>();
            String json = "";

            if (Helper.checkConnection(mContext)) {
                try {
                    // Page is read here on the background thread and sent as text, for example
                    // "2".
                    json = Helper.getStringFromUrl2(url, UserId, Page + "");
                } catch (Exception e) {
                    e.printStackTrace();
                    return duitangs;
                }
            }

            Log.d("MainActiivty", "json:" + json);
            if (json != null) {
                // A response that contains "Exists" anywhere is treated as having no rows.
                if (!json.contains("Exists")) {
                    try {

                        // Expected shape: an array whose first object holds an array under
                        // listKey. Each element's ShowPic_Short becomes a scaled-image download
                        // URL on Configs.Url; a null field gives an empty URL.
                        JSONArray arr = new JSONArray(json);
                        JSONObject all = arr.getJSONObject(0);
                        JSONArray blogsJson = all.getJSONArray(listKey);

                        for (int i = 0; i < blogsJson.length(); i++) {
                            JSONObject newsInfoLeftObject = blogsJson.getJSONObject(i);
                            DuitangInfo newsInfo1 = new DuitangInfo();
                            newsInfo1.setLifePic(newsInfoLeftObject.isNull("ShowPic_Short") ? "" : (Configs.Url + "/CommonService.asmx/DownLoadScaledImage?filename=" + newsInfoLeftObject.getString("ShowPic_Short") + "&width=400&headFlag=2"));
                            duitangs.add(newsInfo1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return duitangs;
        }

    }

    @Override
    public void onRefresh() {
        // Both paths increase currentPage. A refresh passes type 1, so AddItemToContainer clears
        // the rows and restarts at Page 1.
        currentPage++;
        AddItemToContainer(currentPage, 1);
    }

    @Override
    public void onLoadMore() {
        // Type 2 makes AddItemToContainer increase Page and append the next page.
        currentPage++;
        AddItemToContainer(currentPage, 2);
    }
}
