/*
 * Form screen that sends the phone, address and introduction fields, together with the stored user
 * id, to the RegisterTalent service, then shows a toast for success or failure.
 */
package com.example.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.laixuan.R;
import com.example.widget.Configs;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MasterApplication extends Activity {
    Button applybutton;
    EditText tels;
    EditText addrs;
    EditText intros;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.master_application);
        applybutton = (Button)findViewById(R.id.applybutton);
        tels = (EditText)findViewById(R.id.applyTels);
        addrs = (EditText)findViewById(R.id.applyAddrs);
        intros = (EditText)findViewById(R.id.applyIntros);
        
        // Each press sends a new request. The fields are trimmed, and the user id is sent as null
        // when nobody has logged in.
        applybutton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                FinalHttp fh = new FinalHttp();
                
                AjaxParams params = new AjaxParams();
                SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
                String userId = sp.getString("userid", null);
                params.put("User_id",userId);
                params.put("Tels",tels.getText().toString().trim());
                params.put("Addrs",addrs.getText().toString().trim());
                params.put("Intros",intros.getText().toString().trim());                
                
                fh.post(Configs.Url + "/TalentShowService.asmx/RegisterTalent", params, new AjaxCallBack<Object>()
                {
                    @Override
                    public void onSuccess(Object t) {
                        try {
                            JSONArray arr = new JSONArray(t.toString());                            
                            JSONObject result = arr.getJSONObject(0);
                            // Only "Success" counts; any other value shows the failure toast. A
                            // malformed response is only logged and shows no toast.
                            if(result.getString("RegisterTalent").toString().equals("Success")){
                                Toast.makeText(MasterApplication.this, "申請成功", Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(MasterApplication.this,"申請失败" , Toast.LENGTH_SHORT).show();
                            }
                                                        
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        // A network failure shows no message.
                        super.onFailure(t, strMsg);
                    }
                    
                });    
                
            }
        });
    }
}
