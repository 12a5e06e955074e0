/*
 * Lets the user pick card types of one bank. The bank index comes from the intent, and the
 * manager's type list is shown through BankCardTypeAdapter. The list reloads when a search is
 * submitted or the query is cleared. Next or skip commits the picks through myCardUpdate and opens
 * FrameworkActivity. Before every load the adapter is registered with the manager again, because
 * the manager drops it after each reply.
 */
package com.lorsalia.module.mybankcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsalia.R;
import com.lorsalia.framework.BaseActivity;
import com.lorsalia.framework.FrameworkActivity;
import com.lorsalia.util.NetStateConect;
import com.lorsalia.util.ToastUtil;

public class BankCardTypeActivity extends BaseActivity {

	private Context mContext;
    
    private String mKeyWord = "";//搜索关键字
	
    private InputMethodManager mInputMethodManager; // 软键盘管理器
    private SearchView searchEt;
    private ListView listView;
	private Button next_step;//下一步
	/**
	 * This indexes the manager's bankList. The intent must carry extras with this key.
	 */
	private int bIndex;//点击的银行位置
	private BankCardSyncManager bSyncMgr;
	/**
	 * Holds the row highlighted by the last tap, or null when none is highlighted.
	 */
	private BankCardTypeInfoTransfer currentCardInfo;
	private BankCardTypeAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_searchcardtype_layout);
        bSyncMgr = BankCardSyncManager.getInstance();
        Intent intent = getIntent();
        // getExtras() returns null when the intent has no extras, so this screen must be started
        // with one.
        bIndex = intent.getExtras().getInt("bIndex");
        ((TextView) findViewById(R.id.toolbar_title)).setText("银行卡信息");
        searchEt = (SearchView) findViewById(R.id.searchEt);
        listView = (ListView)findViewById(R.id.listView);
        next_step = (Button)findViewById(R.id.next_step);
        mInputMethodManager = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        
        initToolbar();
        initView();
        initListener();
	}
	
	/**
	 * 初始化按钮监听事件
	 */
	private void initListener() {
		searchEt.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Without a network connection no search is sent, but the keyboard is still
				// hidden.
				if (!NetStateConect.hasNetWorkConection(mContext)) {
					ToastUtil.showToast(R.string.net_error);
				} else{
					mKeyWord = query;
					getCardList();
				}
				
				hideSoftInput();
				// Returning true marks the submit as handled, so SearchView skips its default
				// action.
				return true;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				// Clearing the query reloads the full list with an empty keyword; returning false
				// leaves other text changes to SearchView.
				if (newText.equals("")) {
					mKeyWord = "";
					getCardList();
				}
				return false;
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the highlighted row again clears the highlight. Tapping another row
				// moves it there. Rows are compared by reference to the list element.
				if (currentCardInfo != null) {
					currentCardInfo.isSelected = false;
				}
				if (currentCardInfo != bSyncMgr.getAllCardList().get(position)) {
					currentCardInfo = bSyncMgr.getAllCardList().get(position);
					currentCardInfo.isSelected = true;
				} else {
					currentCardInfo.isSelected = false;
					currentCardInfo = null;
				}
				
				adapter.notifyDataSetChanged();
			}
		});
		
		next_step.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveDataAndJumpToActivity();
			}
		});
	}

	/**
	 * 初始化TOOLBAR
	 */
	private void initToolbar() {
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_header);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// The adapter wraps the manager's live list, so replies show once the manager calls
		// notifyDataSetChanged.
		adapter = new BankCardTypeAdapter(bSyncMgr.getAllCardList(),mContext);
		listView.setAdapter(adapter);  
		getCardList();
	}
	
	private void getCardList() {
		// A null Handler makes the manager notify this adapter, which must be registered again
		// before each request.
		bSyncMgr.setAdapterAndInfo(adapter);
		bSyncMgr.getCardsByBankId(null, bIndex, mKeyWord);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.action_mybank_skip, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_skip:
			saveDataAndJumpToActivity();
			break;
		default:
			break;
		}
		// Skip is handled above, and the item is still passed on to the superclass.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 软键盘不可见
	 */
	private void hideSoftInput() {
        // The keyboard is hidden only when a view has focus.
        if (mInputMethodManager != null && getCurrentFocus() != null) {
            mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            searchEt.clearFocus();
        }

    }
	
	/**
	 * The picks are committed before leaving. myCardUpdate only queues the POST, so its toast may
	 * appear after this screen has finished.
	 */
	private void saveDataAndJumpToActivity() {
	    // 存数据
		bSyncMgr.myCardUpdate();
		hideSoftInput();
		jumpToActivity();
	}
	
	/**
	 * 调转界面 
	 */
	private void jumpToActivity() {
		// Opens the main screen and finishes this one, so back does not return here.
		Intent intent = new Intent(mContext, FrameworkActivity.class);   //直接跳转到主页面
        mContext.startActivity(intent);
        finish();
	}
}
