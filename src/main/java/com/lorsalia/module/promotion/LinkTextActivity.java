package com.lorsalia.module.promotion;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorsalia.R;
import com.lorsalia.framework.BaseActivity;

/**
 * In-app browser: the page of extra "url", with extra "title" in the toolbar.
 */
public class LinkTextActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_link_text);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_header);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.toolbar_title)).setText(getIntent().getStringExtra("title"));

		WebView webView = (WebView) findViewById(R.id.web_view);
		// Links followed in the page open here rather than in an outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
