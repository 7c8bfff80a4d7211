/*
 * First step of sharing a photo: the "ps" extra picks both the title and the share activity that
 * the next button opens.
 */
package com.example.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.laixuan.R;

/**
 * 晒图第一步：ps为"1"晒商家门面，为"2"晒生活圈；下一步进入对应的分享页面。
 */
public class UploadPicActivity extends Activity implements View.OnClickListener {
	private String ps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uploadpic);
		ps = getIntent().getStringExtra("ps");
		((TextView) findViewById(R.id.uploadpic_text)).setText("1".equals(ps) ? "晒商家门面" : "晒生活圈");
		findViewById(R.id.uploadpic_next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, "1".equals(ps) ? ShareThingsActivity.class : ShareLifeActivity.class));
	}
}
