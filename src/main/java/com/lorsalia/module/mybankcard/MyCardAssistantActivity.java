/*
 * Lists banks for the card-assistant feature and opens a detail screen for the tapped bank. The
 * list comes from the shared BankCardSyncManager. The adapter is built over that list and
 * registered with the manager, and only then is getBanksAssistant called.
 */
package com.lorsalia.module.mybankcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsalia.R;
import com.lorsalia.framework.BaseActivity;

public class MyCardAssistantActivity extends BaseActivity {

	private ListView mBankListView;
	private MyCardAssistantAdapter adapter;
	private Context mContext;
	/**
	 * Static, so the singleton is fetched once, when the class is initialised.
	 */
	private static BankCardSyncManager bSyncMgr = BankCardSyncManager.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;		
		setContentView(R.layout.activity_mycard_assistant_layout);
		
		initToolbar();
		
		TextView titleView = (TextView) findViewById(R.id.toolbar_title);
		titleView.setText("用卡助手");
	    
		mBankListView    = (ListView) findViewById(R.id.banklist);
		adapter = new MyCardAssistantAdapter(bSyncMgr.getBankList(),this);
		mBankListView.setAdapter(adapter);
		mBankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the tapped bank from the manager's current list, not from the adapter, so
				// both must refer to the same list.
				jumpToActivity(bSyncMgr.getBankList().get(position));
			}
		});
		getBankList();
	}

	private void initToolbar(){
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_header);
		toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
	}	
	
	/**
	 * The adapter is registered with the manager before getBanksAssistant is called.
	 */
	private void getBankList(){
		bSyncMgr.setAdapterAndInfo(adapter);
		bSyncMgr.getBanksAssistant();
	}
	
	private void jumpToActivity(BankInfoTransfer bank){
		Intent intent=new Intent();
		// These extra keys must match the keys read by MyCardAssistantDetailActivity: mBankId and
		// mBankName.
		intent.putExtra("mBankId",bank.id);
		intent.putExtra("mBankName",bank.bankName);
		intent.setClass(mContext, MyCardAssistantDetailActivity.class);
		startActivity(intent);
	}
	
}
