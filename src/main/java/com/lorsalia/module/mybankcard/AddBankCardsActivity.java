package com.lorsalia.module.mybankcard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsalia.R;
import com.lorsalia.framework.BaseActivity;

/**
 * Lists the banks; tapping one opens its card types in BankCardTypeActivity with the bank's
 * position in the manager's bank list as "bIndex".
 */
public class AddBankCardsActivity extends BaseActivity {

	private BankCardSyncManager bSyncMgr = BankCardSyncManager.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same screen as the card assistant's bank list: toolbar and the list "banklist".
		setContentView(R.layout.activity_mycard_assistant_layout);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_header);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.toolbar_title)).setText("添加银行卡");

		ListView bankListView = (ListView) findViewById(R.id.banklist);
		MyCardAssistantAdapter adapter = new MyCardAssistantAdapter(bSyncMgr.getBankList(), this);
		bankListView.setAdapter(adapter);
		bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AddBankCardsActivity.this, BankCardTypeActivity.class);
				intent.putExtra("bIndex", position);
				startActivity(intent);
			}
		});
		// The manager refreshes the adapter when the bank list arrives.
		bSyncMgr.setAdapterAndInfo(adapter);
		bSyncMgr.getBanks(null);
	}
}
