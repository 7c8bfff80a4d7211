/*
 * Lets a signed-in user apply with a phone, address and introduction. The apply button reads the
 * user id saved in the "SP" preferences and posts it with the three trimmed fields to the
 * RegisterTalent service. The reply is reported in a toast, and the back image closes the screen.
 */
package com.example.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.laixuan.R;
import com.example.widget.Configs;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MasterApplicationActivity extends Activity{
	ImageView back;
	Button applybutton;
	EditText tels;
	EditText addrs;
	EditText intros;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.master_application);
		applybutton=(Button)findViewById(R.id.applybutton);
		tels=(EditText)findViewById(R.id.applyTels);
		addrs=(EditText)findViewById(R.id.applyAddrs);
		intros=(EditText)findViewById(R.id.applyIntros);
		back=(ImageView)findViewById(R.id.applyback);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		applybutton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FinalHttp fh = new FinalHttp();
				AjaxParams params = new AjaxParams();
				SharedPreferences  sp = getSharedPreferences("SP", MODE_PRIVATE);
				String userId =sp.getString("userid", null);
				// With no stored user id nothing is posted and no message appears. The id is read
				// on each tap, so a login made after the screen opened is picked up.
				if(userId != null){
					params.put("User_id", userId);
					params.put("Tels", tels.getText().toString().trim());
					params.put("Addrs", addrs.getText().toString().trim());
					params.put("Intros", intros.getText().toString().trim());
					fh.post(Configs.Url + "/TalentShowService.asmx/RegisterTalent", params, new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							try {
								 // The reply is read as a JSON array whose first object carries a
								 // "RegisterTalent" string. For example,
								 // [{"RegisterTalent":"Success"}] gives the success toast, and any
								 // other value gives the failure toast.
								 JSONArray array = new JSONArray(t.toString());
								 JSONObject obj = array.getJSONObject(0);
								String Message= obj.getString("RegisterTalent").toString();
								if(Message.equals("Success")){
									Toast.makeText(MasterApplicationActivity.this, "申請成功", Toast.LENGTH_SHORT).show();
								}else {
									Toast.makeText(MasterApplicationActivity.this, "申請失败", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								// A reply in another shape, including an empty array where
								// getJSONObject(0) throws, ends here with a stack trace and no
								// toast.
								e.printStackTrace();
							}
						}
						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
						}
				});
				}
			}
		});
	}
}
