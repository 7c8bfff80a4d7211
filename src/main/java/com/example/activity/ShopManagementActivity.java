/*
 * Reuses LifeManagementActivity, setting its layout, list view, list URL and reply key in the
 * constructor, before any lifecycle call.
 */
package com.example.activity;

import com.example.laixuan.R;
import com.example.widget.Configs;

/**
 * 商家图集管理：与生活圈图集管理相同，只是布局和接口不同。
 */
public class ShopManagementActivity extends LifeManagementActivity {

	public ShopManagementActivity() {
		layoutId = R.layout.manage_shop_picture;
		listId = R.id.listview_managephoto;
		listUrl = Configs.ShopManagementUrl;
		listKey = "ConsumeImage";
	}
}
