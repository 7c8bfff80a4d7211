/*
 * Password recovery screen that sends the entered user name to the server's ForgetPwd service and
 * toasts whether the check succeeded. A header back button, the submit button and a drop-down menu
 * all use this activity as click listener. Menu items need a stored user id and otherwise show a
 * login prompt. The user id is read from the "SP" preferences once in onCreate and afterwards
 * changes only through the login screen's result.
 */
package com.example.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.example.laixuan.R;
import com.example.widget.Configs;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;

public class FindPassWordActivity extends Activity implements View.OnClickListener {
    private ImageView back_img;
    private Button find_pwd;
    private EditText userName;
    private TextView find_text;
    private PopupWindow popupwindow;
    /**
     * Null means not logged in; it is set in onCreate and by onActivityResult, and is not reloaded
     * in onResume.
     */
    private String UserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.findpsw);
        init();
        SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
        UserId = sp.getString("userid", null);
    }
    
    /**
     * Looks the header and form views up by id, so it needs setContentView to have run first; all
     * three report to onClick.
     */
    private void init() {
        back_img = (ImageView) findViewById(R.id.person_back);
        find_text = (TextView) findViewById(R.id.person_find);
        userName = (EditText) findViewById(R.id.find_edittext);
        find_pwd = (Button) findViewById(R.id.find_pwd);
        back_img.setOnClickListener(FindPassWordActivity.this);
        find_text.setOnClickListener(FindPassWordActivity.this);
        find_pwd.setOnClickListener(FindPassWordActivity.this);
    }

    @Override
    public void onClick(View v) {
        // The menu items near_text and life_text have no case here, so taps on them do nothing.
        switch (v.getId()) {
        // 头部右边的点击事件
        case R.id.person_find:
            if (popupwindow != null && popupwindow.isShowing()) {
                popupwindow.dismiss();
            } else {
                initmPopupWindowViewHead();
                popupwindow.showAsDropDown(v, 0, 15);
            }
            break;
        case R.id.person_back:
            onBackPressed();
            break;
        case R.id.shop_text:
            // popupwindow is the menu that was open when the item was tapped; each item closes it
            // before checking the login.
            popupwindow.dismiss();
            if (UserId == null) // 判断用户是否登录
            {
                LoginYesOrNo();
            } else {
                startActivity(new Intent(this, AllDistrictActivity.class));
            }
            break;
        case R.id.dif_text:
            popupwindow.dismiss();
            if (UserId == null) // 判断用户是否登录
            {
                LoginYesOrNo();
            } else {
                startActivity(new Intent(this, AllClassifyActivity.class));
            }
            break;
        case R.id.findf_text:
            popupwindow.dismiss();
            if (UserId == null) // 判断用户是否登录
            {
                LoginYesOrNo();
            } else {
                startActivity(new Intent(this, DeseFriendActivity.class));
            }
            break;
        case R.id.find_pwd:
            // 向服务器校验用户名以找回密码
            FinalHttp fh = new FinalHttp();
            AjaxParams params = new AjaxParams();
            // The text is sent as entered, an empty string included.
            params.put("username", userName.getText().toString());
            fh.post(Configs.Url + "/UserManageService.asmx/ForgetPwd",
                    params, new AjaxCallBack<Object>() {
                        @Override
                        public void onSuccess(Object t) {
                            JSONArray array;
                            try {
                                array = new JSONArray(t.toString());
                                // Only the GetPwd field of the first array element is read; any
                                // value other than Success shows the failure toast. No onFailure
                                // is overridden here, so a failed request shows no toast from this
                                // code.
                                String status = array.getJSONObject(0)
                                        .getString("GetPwd").toString();
                                if (status.equals("Success")) {
                                    Toast.makeText(FindPassWordActivity.this, "校验成功",
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(FindPassWordActivity.this, "校验失败",
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
            break;
        }
    }


    /**
     * Shows the login prompt without checking UserId; the callers in onClick test it first.
     */
    public void LoginYesOrNo() {
        FinalHttp fh = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("User_id", UserId);
        // 提示用户先登录
        AlertDialog.Builder builder = new AlertDialog.Builder(
                FindPassWordActivity.this);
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
                // Request code 111 matches the check in onActivityResult.
                startActivityForResult(new Intent(FindPassWordActivity.this,
                        LoginActivity.class), 111);
            }
        });
        builder.create().show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login screen's return extra replaces UserId whenever a result intent comes back for
        // request 111.
        if (requestCode == 111 && data != null) {
            UserId = data.getStringExtra("return");
        }
    }

    // 头部右边点击弹出自定义popupwindow提示选项
    public void initmPopupWindowViewHead() {
        // 获取自定义布局文件find_list.xml的视图
        View customView = getLayoutInflater().inflate(R.layout.find_list, null,
                false);
        // 创建PopupWindow实例,宽度和高度均为MATCH_PARENT
        popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置动画效果 [R.style.AnimationFade 是自己事先定义好的]
        popupwindow.setAnimationStyle(R.style.AnimationFade);
        // 自定义view添加触摸事件
        customView.setOnTouchListener(new View.OnTouchListener() {

            // A touch that reaches the menu's root view closes it and clears the reference, so the
            // next header tap builds a new window; returning false leaves the event unconsumed.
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
        // 菜单选项点击查找朋友事件
        TextView findf_text = (TextView) customView
                .findViewById(R.id.findf_text);

        shop_text.setOnClickListener(FindPassWordActivity.this);
        dif_text.setOnClickListener(FindPassWordActivity.this);
        near_text.setOnClickListener(FindPassWordActivity.this);
        life_text.setOnClickListener(FindPassWordActivity.this);
        findf_text.setOnClickListener(FindPassWordActivity.this);

    }
}
