/*
 * Lets the user select and delete saved bank cards. The card list comes from the
 * BankCardSyncManager singleton and is shared with MyBankCardEditAdapter, so selection flags live
 * on the card objects themselves. A select-all checkbox sets or clears every flag. The delete
 * button gathers the bank and card ids of flagged cards, converts them to JSON through the
 * manager, passes that to updateMyCard and refreshes the list. The finish menu action opens
 * MyBankCardActivity and closes this screen.
 */
package com.lorsalia.module.mybankcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsalia.R;
import com.lorsalia.common.BaseMessage;
import com.lorsalia.common.IMessageObserver;
import com.lorsalia.framework.BaseActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MyBankCardEditActivity extends BaseActivity implements View.OnClickListener,IMessageObserver, CompoundButton.OnCheckedChangeListener{
	private MyBankCardEditAdapter cAdapter;
	private ListView mCardListView;
	private TextView titleView;
	private Context mContext;
	private ImageView button_delete;
	/**
	 * Singleton shared with other card screens; its card list is the adapter's data source.
	 */
	private BankCardSyncManager bSyncMgr 		= BankCardSyncManager.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;		
		setContentView(R.layout.actitity_edit_mybank_card);
		initToolbar();
		titleView=(TextView) findViewById(R.id.toolbar_title);
		mCardListView=(ListView) findViewById(R.id.my_bank_card_list);
		titleView.setText("我的银行卡");
		CheckBox cb = (CheckBox) findViewById(R.id.select_all);
		button_delete = (ImageView) findViewById(R.id.delete_selected);
		cb.setOnCheckedChangeListener(this);
		button_delete.setOnClickListener(this);
		// Must run after the list view is looked up, since it sets the adapter on it.
		createAdapterData();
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
	
	private void createAdapterData(){
		cAdapter = new MyBankCardEditAdapter(bSyncMgr.getMyCardList(), mContext);
		// The manager is also given the adapter, alongside the list it supplied.
		bSyncMgr.setAdapterAndInfo(cAdapter);		
		mCardListView.setAdapter(cAdapter);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_mybank_finish, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_finish:
			jumpToActivity(null, MyBankCardActivity.class);
			break;

		default:
			break;
		}
		// Falls through to the superclass in every case, including after the finish action has
		// already started the next screen.
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete_selected:			
			// Each entry pairs the bank id and the card id of one selected card.
			Set<BankCardDeletedInfo> idToDel=new HashSet<BankCardDeletedInfo>();
			List<BankCardInfo> mCardListTemp=bSyncMgr.getMyCardList();
			for (int i = 0; i < mCardListTemp.size(); i++) {
				BankCardInfo bcinfo = mCardListTemp.get(i);
			      // Flags are set either by row taps in the adapter or by the select-all checkbox.
			      if (bcinfo.cardInfo.isSelected){
			    	  BankCardDeletedInfo cInfo = new BankCardDeletedInfo();
			    	  cInfo.bankId = bcinfo.bankInfo.id;
			    	  cInfo.cardId = bcinfo.cardInfo.id;
			    	  idToDel.add(cInfo);
			      }
			}
			// When nothing is selected, the empty set is still converted and passed on.
			String json = bSyncMgr.getJsonByCardId(idToDel);
			bSyncMgr.updateMyCard(json);
			// The adapter wraps the manager's list, so the rows are redrawn from it.
			cAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
		
	}

	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean checkState) {
		// Checking sets every card's flag and unchecking clears every flag, including flags set by
		// individual row taps.
		if (checkState) {//全选
			for(BankCardInfo bankCardInfo : bSyncMgr.getMyCardList()) {
				bankCardInfo.cardInfo.isSelected = true;
			}
		}else {//反选
			for(BankCardInfo bankCardInfo : bSyncMgr.getMyCardList()) {
				bankCardInfo.cardInfo.isSelected = false; 
			}
		}
		cAdapter.notifyDataSetChanged();
	}

	/**
	 * Observer callback is empty, so this screen reacts to no messages.
	 */
	@Override
	public void OnReceiveMessage(BaseMessage pMessage) {
		
	}

	/**
	 * Starts cls with optional extras and then finishes this screen, so Back does not return here.
	 */
	private void jumpToActivity(Bundle bundle,Class<?> cls){
		Intent intent=new Intent();
		if (bundle!=null) {
			intent.putExtras(bundle);
		}
		intent.setClass(mContext, cls);
		startActivity(intent);
		this.finish();
	}
	
	
}
