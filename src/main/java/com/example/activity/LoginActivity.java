/*
 * Login screen that posts the entered username and password, together with the city from AMap
 * location updates, to the login service. On "Success" it saves the user fields to the "SP"
 * preferences, returns the user id to the caller under the "return" extra, broadcasts a refresh
 * action and finishes. On "Fail" it shows the server's Error text. Location updates start in
 * onCreate and end in onDestroy. The header popup mirrors LifeManagementActivity's, except that
 * items show a toast when nobody is logged in.
 */
package com.example.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.example.laixuan.R;
import com.example.widget.Configs;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    private EditText userName;
    private EditText password;
    private Button login_btn;
    private TextView register, findpsw;
    /**
     * Obtained in startAmap and released in onDestroy.
     */
    private LocationManagerProxy aMapManager;
    private PopupWindow popupwindow;
    private ImageView back_img;
    private TextView find_text;
    /**
     * Latest city from the location callback. It stays null until the first fix, and is then saved
     * to "ADDR" and sent as strarea.
     */
    private String addr;
    /**
     * Read from preferences at startup, replaced after a login, and returned to the caller by the
     * back button.
     */
    private String UserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        init();
        initListener();
        startAmap();

        SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
        UserId = sp.getString("userid", null);

    }

    /**
     * 设置接口回调
     */

    private AMapLocationListener mAMapLocationListener = new AMapLocationListener() {

        // The platform Location overload is left empty; only the AMapLocation overload updates
        // addr.
        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onLocationChanged(AMapLocation location) {

            // Every update overwrites addr, so the most recent city is the one sent when login is
            // pressed.
            if (location != null) {
                addr = location.getCity();

            }

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * 启动高德地图定位服务
     */
    private void startAmap() {
        aMapManager = LocationManagerProxy.getInstance(this);
        // 参数1：设置定位提供者 参数2：设置定位时间间隔毫秒数 参数3：设置如果距离超过告诉Listener
        aMapManager.requestLocationUpdates(LocationProviderProxy.AMapNetwork, 2000, 10, mAMapLocationListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location updates requested in startAmap.
        aMapManager.destory();
    }

    private void init() {
        userName = (EditText) findViewById(R.id.username_login);
        password = (EditText) findViewById(R.id.psw_login);
        register = (TextView) findViewById(R.id.register_newperson);
        findpsw = (TextView) findViewById(R.id.find);
        login_btn = (Button) findViewById(R.id.login_btn);
        back_img = (ImageView) findViewById(R.id.person_back);
        find_text = (TextView) findViewById(R.id.person_find);

    }

    /**
     * 初始化所有的监听事件
     */
    private void initListener() {
        // Login and register use their own listener classes; the other views share the activity's
        // onClick.
        login_btn.setOnClickListener(new LoginListener());
        register.setOnClickListener(new ButtonRegister());
        findpsw.setOnClickListener(this);
        back_img.setOnClickListener(this);
        find_text.setOnClickListener(this);

    }

    /**
     * 登陆监听器
     * 
     * @function 对所输入的用户名密码进行判断
     */
    private class LoginListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The city is saved to "ADDR" before the request and whatever its outcome;
            // LifeManagementActivity reads this key in onResume.
            SharedPreferences sp = getSharedPreferences("ADDR", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("addr", addr);
            editor.commit();
            FinalHttp fh = new FinalHttp();

            AjaxParams params = new AjaxParams();
            params.put("username", userName.getText().toString());
            params.put("pwd", password.getText().toString());
            params.put("strarea", addr);

            // Success is decided by the "Login" field of the first object in the returned JSON
            // array.
            fh.post(Configs.Url + "/UserManageService.asmx/Login", params, new AjaxCallBack<Object>() {
                @Override
                public void onSuccess(Object t) {
                    try {
                        JSONArray arr = new JSONArray(t.toString());
                        JSONObject result = arr.getJSONObject(0);
                        String loginStatus = result.getString("Login").toString();
                        if (loginStatus.equals("Success")) {
                            Toast.makeText(LoginActivity.this, "登陆成功！", Toast.LENGTH_SHORT).show();
                            SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();

                            // If any of these keys is missing, getString throws before commit, so
                            // nothing is saved and no result is set. MasterApplication and
                            // LifeManagementActivity read "userid" from these preferences.
                            editor.putString("userid", result.getString("UserId"));
                            editor.putString("nickname", result.getString("NickName"));
                            editor.putString("areaname", result.getString("AreaName"));
                            editor.putString("users", result.getString("Users"));
                            editor.commit();
                            Toast.makeText(getApplicationContext(), "数据成功写入SharedPreferences！" + sp.getString("users", null), Toast.LENGTH_LONG).show();
                            UserId = result.getString("UserId");
                            Intent intent = new Intent();
                            // The same intent carries the activity result for the caller's
                            // onActivityResult and is then sent as the broadcast.
                            intent.putExtra("return", UserId);
                            setResult(RESULT_OK, intent);
                            intent.setAction("action.refreshEActivity");
                            sendBroadcast(intent);
                            LoginActivity.this.finish();
                        } else if (loginStatus.equals("Fail")) {
                            // Any status other than "Success" or "Fail" does nothing.
                            Toast.makeText(LoginActivity.this, result.getString("Error").toString(), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable t, String strMsg) {
                    super.onFailure(t, strMsg);
                    // A network failure shows the message supplied by the HTTP library.
                    Toast.makeText(LoginActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                }

            });

        }

    }

    /**
     * 马上注册按钮的监听器
     */
    private class ButtonRegister implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
            LoginActivity.this.startActivity(intent);

        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.find:// 找回密码
            startActivity(new Intent(this, FindPassWordActivity.class));
            break;

        case R.id.person_back:// 回到以前的界面
            // Returns the current UserId, which may be null, so the caller's onActivityResult
            // overwrites its own id with it.
            Intent intent = new Intent();
            intent.putExtra("return", UserId);
            setResult(RESULT_OK, intent);
            onBackPressed();
            break;

        case R.id.person_find:// 寻找更多的功能

            if (popupwindow != null && popupwindow.isShowing()) {
                popupwindow.dismiss();
            } else {
                initmPopupWindowViewHead();

                popupwindow.showAsDropDown(v, 0, 15);
            }

            break;
        // The user is already on the login screen, so a missing id only shows a toast instead of
        // opening another login.
        case R.id.shop_text:// 进行分区作为停留
            popupwindow.dismiss();
            if (UserId == null) {
                Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            } else {
                startActivity(new Intent(this, AllDistrictActivity.class));
            }

            break;
        case R.id.dif_text:// 行业模块
            popupwindow.dismiss();
            if (UserId == null) {
                Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            } else {
                startActivity(new Intent(this, AllClassifyActivity.class));
            }

            break;
        case R.id.findf_text:// 查找朋友，对话
            popupwindow.dismiss();
            if (UserId == null) {
                Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            } else {
                startActivity(new Intent(this, DeseFriendActivity.class));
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
        // Rereads the id so that a login made since onCreate is seen by the menu items.
        SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
        UserId = sp.getString("userid", null);
        View customView = getLayoutInflater().inflate(R.layout.find_list, null, false);
        // 创建PopupWindow实例，宽度和高度均为MATCH_PARENT
        popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置动画效果
        popupwindow.setAnimationStyle(R.style.AnimationFade);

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
}
