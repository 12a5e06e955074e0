/*
 * Sets up the terms screen: it loads the layout, makes the header toolbar the action bar with its
 * built-in title blanked, and writes the heading into the layout's own title view instead.
 */
package com.lorsalia.module.setting;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.lorsalia.R;
import com.lorsalia.framework.BaseActivity;

/**
 * The service terms (string service_terms) in a scrolling screen.
 */
public class ServiceTermsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_terms);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_header);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		// Tapping the toolbar's navigation icon closes this screen.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.toolbar_title)).setText("服务条款");
	}
}
