/*
 * Shows the signed-in user's followed cards in a swipe list, or an empty view when there are none.
 * The list adapter is built on the sync manager's card list, which getMyBankCards fills, and
 * dataRefreshHandler then re-checks which view to show. Swiping a row offers two actions. Edit
 * opens BankCardTypeEditActivity for that position and finishes this screen. Delete sends the
 * row's bank and card ids through updateMyCard. Without a login the screen opens LoginActivity and
 * closes.
 */
package com.lorsalia.module.mybankcard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lorsalia.R;
import com.lorsalia.common.IMessageObserver;
import com.lorsalia.framework.BaseActivity;
import com.lorsalia.module.login.LoginActivity;
import com.lorsalia.module.login.LoginManager;

import java.util.HashSet;

/**
 * 主activity实现查看，添加，删除已有关注的银行卡以及更新该卡的选种
 * */

public class MyBankCardActivity extends BaseActivity implements View.OnClickListener, IMessageObserver {

	private SwipeMenuListView mCardListView;

	private TextView add_more_bank_card;
	private TextView titleView;

	private BankCardSyncManager bSyncMgr = BankCardSyncManager.getInstance();
	private MyBankCardAdapter cAdapter;
	private Context mContext;
	private LinearLayout my_bank_card_layout;
	private LinearLayout no_card_img;
	
	/**
	 * Handed to getMyBankCards; any message it receives only re-runs setViewVisibility.
	 */
	Handler dataRefreshHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			setViewVisibility();
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.actitity_mybank_card);
		initToolbar();
		
		titleView = (TextView) findViewById(R.id.toolbar_title);
		Button addCardButton = (Button) findViewById(R.id.button_add_card);
		addCardButton.setOnClickListener(this);
		
		add_more_bank_card = (TextView) findViewById(R.id.add_more_bank_card);
		add_more_bank_card.setOnClickListener(this);
		
		my_bank_card_layout  = (LinearLayout) findViewById(R.id.my_bank_card_layout);
		mCardListView = (SwipeMenuListView) findViewById(R.id.my_bank_card_list);
		
		no_card_img = (LinearLayout) findViewById(R.id.no_card_img);
		
		titleView.setText("我的银行卡");
	
		boolean islogin = LoginManager.getInstance().hasLogin();
		if (islogin){
			// Order matters: menu and adapter first, then the adapter goes to the sync manager,
			// then the fetch starts.
			initSwipeMenu();
			createAdapterData();
			
			bSyncMgr.setAdapterAndInfo(cAdapter);
			bSyncMgr.getMyBankCards(dataRefreshHandler);
		} else {
			// cAdapter stays null on this path, which is why onResume checks it.
			jumpToActivity(null, LoginActivity.class);
			finish();
		}
	}
	
	@Override
	public void onResume() {
		if(cAdapter!=null){
			// Redraws the rows on return to pick up changes made to the shared card list while
			// away.
			cAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}
	
	private void initToolbar() {
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar_header);
       	toolbar.setTitle("");
    	setSupportActionBar(toolbar);
    	toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initSwipeMenu(){
		// Items are added in order, so index 0 in the click listener is 修改 (edit) and index 1 is
		// 删除 (delete).
		SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // 编辑
                SwipeMenuItem editItem = new SwipeMenuItem(getApplicationContext());	
                editItem.setBackground(new ColorDrawable(Color.rgb(255, 219, 10)));
                editItem.setWidth(180);
                editItem.setTitle("修改");
                editItem.setTitleSize(18);
                editItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(editItem);
                
                // 删除
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                deleteItem.setWidth(180);
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        
        mCardListView.setMenuCreator(creator);

        mCardListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:{
                    	Intent intent = new Intent();	                	
                        // The position indexes the same list the adapter shows, and the editor
                        // reads the card at it from the sync manager.
                        intent.putExtra("bIndex", position);
	    				intent.setClass(mContext, BankCardTypeEditActivity.class);
	    				startActivity(intent);
	    				// This screen closes here; the editor returns by starting a new instance.
	    				finish();
	    				break;
                    }
                    case 1:{
                    	// A set with a single entry holding the row's bank and card ids.
                    	HashSet<BankCardDeletedInfo> cInfos = new HashSet<BankCardDeletedInfo>();
                		BankCardDeletedInfo cInfo = new BankCardDeletedInfo();
                		BankCardInfo bcinfo = bSyncMgr.getMyCardList().get(position);
                		cInfo.bankId = bcinfo.bankInfo.id;//获取该银行id
                		cInfo.cardId = bcinfo.cardInfo.id;//获取该卡种id
                		cInfos.add(cInfo);
                		String json = bSyncMgr.getJsonByCardId(cInfos);
                		bSyncMgr.updateMyCard(json);
                		// Redraws at once and checks the size right after updateMyCard returns; if
                		// the list is then empty, the empty view is shown.
                		cAdapter.notifyDataSetChanged();
                		if(bSyncMgr.getMyCardList().size()==0){
                    		setViewVisibility();
                		}
                		break;
                    }
                }
            }
        });
	}


	/**
	 * A non-empty list shows the card layout and hides the empty image; an empty one hides the
	 * list view and shows the image.
	 */
	private void setViewVisibility(){

		int size = bSyncMgr.getMyCardList().size();

		if(size>0){
			my_bank_card_layout.setVisibility(View.VISIBLE);
			no_card_img.setVisibility(View.GONE);
		}else{
			mCardListView.setVisibility(View.GONE);
			no_card_img.setVisibility(View.VISIBLE);
		}

	}

	private void createAdapterData() {
		// Built on the list returned by getMyCardList, the same one the swipe actions index by
		// position.
		cAdapter = new MyBankCardAdapter(bSyncMgr.getMyCardList(), mContext);
		mCardListView.setAdapter(cAdapter);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.action_mybank_edit, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Opens the card edit screen on top; unlike the swipe edit, this screen stays open.
		case R.id.action_editcard:
			jumpToActivity(null, MyBankCardEditActivity.class);
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both add buttons open AddBankCardsActivity.
		case R.id.button_add_card:
			jumpToActivity(null, AddBankCardsActivity.class);
			break;
		case R.id.add_more_bank_card:
			jumpToActivity(null, AddBankCardsActivity.class);
			break;
		}

	}
	
	/**
	 * Starts cls with the extras of bundle when one is given; callers here all pass null.
	 */
	private void jumpToActivity(Bundle bundle, Class<?> cls) {
		Intent intent = new Intent();
		if (null != bundle)
			intent.putExtras(bundle);
		intent.setClass(mContext, cls);
		startActivity(intent);
	}

}
