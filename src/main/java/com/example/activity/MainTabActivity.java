/*
 * Hosts five child activities in a TabHost and switches among them from a RadioGroup. onCreate
 * adds one tab per TABS entry, tagged with its index. onCheckedChanged looks up the checked
 * button's index in BUTTONS and selects that tab, so the two arrays must stay parallel.
 */
package com.example.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.example.laixuan.R;

/**
 * 启动页：底部五个标签，依次为最新、热门、晒图、达人、我的。
 */
public class MainTabActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Order matters: the fourth tab is EActivity and the fifth is DActivity, matched to
	 * radio_button3 and radio_button4.
	 */
	private static final Class<?>[] TABS = { AActivity.class, BActivity.class, CActivity.class, EActivity.class,
			DActivity.class };
	private static final int[] BUTTONS = { R.id.radio_button0, R.id.radio_button1, R.id.radio_button2,
			R.id.radio_button3, R.id.radio_button4 };
	private TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintabs);
		tabHost = getTabHost();
		for (int i = 0; i < TABS.length; i++) {
			// Each tab's tag and indicator are its index as text.
			tabHost.addTab(tabHost.newTabSpec(String.valueOf(i)).setIndicator(String.valueOf(i))
					.setContent(new Intent(this, TABS[i])));
		}
		((RadioGroup) findViewById(R.id.main_radio)).setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < BUTTONS.length; i++) {
			// A checked id not found in BUTTONS leaves the current tab unchanged.
			if (BUTTONS[i] == checkedId) {
				tabHost.setCurrentTab(i);
			}
		}
	}
}
