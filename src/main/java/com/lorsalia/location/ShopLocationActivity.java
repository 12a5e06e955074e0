package com.lorsalia.location;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.lorsalia.R;
import com.lorsalia.framework.BaseActivity;

/**
 * A shop's place: its name, description and position (extras "sName", "sDesc", "sLatitude",
 * "sLongitude"). The map renderer is not rebuilt; a plain area stands where the map would be.
 */
public class ShopLocationActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_location);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_header);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.toolbar_title)).setText("门店位置");

		Intent intent = getIntent();
		((TextView) findViewById(R.id.tv_shop_name)).setText(intent.getCharSequenceExtra("sName"));
		((TextView) findViewById(R.id.tv_shop_desc)).setText(intent.getStringExtra("sDesc"));
		((TextView) findViewById(R.id.tv_shop_position)).setText("纬度 "
				+ intent.getDoubleExtra("sLatitude", 0) + "，经度 " + intent.getDoubleExtra("sLongitude", 0));
	}
}
