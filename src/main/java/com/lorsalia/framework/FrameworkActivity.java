/*
 * Hosts the main tabbed screen and starts push registration. onCreate wires the toolbar, sliding
 * tab layout and view pager, then schedules two one-shot Timer tasks. After 6 seconds the push
 * service is started with appKey, and after 24 seconds the user's bank cards are requested;
 * tagHandler turns a what == 2 reply into push tags built from those cards. The toolbar's district
 * choice and its all/own scope toggle each send an Intent with the current tab position to the
 * pager adapter's update. Back must be pressed twice within two seconds to exit, and onDestroy
 * cancels the timer.
 */
package com.lorsalia.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.lorsalia.R;
import com.lorsalia.application.AppApplication;
import com.lorsalia.constant.SysConstants;
import com.lorsalia.framework.adapter.HomePagerFragmentAdapter;
import com.lorsalia.framework.adapter.TabViewPager;
import com.lorsalia.module.location.DataCallback;
import com.lorsalia.module.location.MorePopWindow;
import com.lorsalia.module.mybankcard.BankCardInfo;
import com.lorsalia.module.mybankcard.BankCardSyncManager;
import com.lorsalia.module.mymessage.MyMessageActivity;
import com.lorsalia.util.SharedPreferencesUtil;
import com.lorsalia.util.ToastUtil;
import com.lorsalia.view.BaseSlidingTabLayout;
import com.lorsalia.view.BaseToolbar;
import com.lorsalia.xhpush.IXhPush;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FrameworkActivity extends BaseActivity {
	private HomePagerFragmentAdapter mHomepagerFragmentAdapter;
	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always falls outside EXIT_TIME.
	 */
	private long mPressedTime = 0;
	private static final long EXIT_TIME = 2000;
	private BaseSlidingTabLayout mSlidingTabLayout;
	private TabViewPager mPager;
	private BaseToolbar mBaseToolbar;
	private RelativeLayout mTitleView;
	private RelativeLayout mSearchTitleView;
	private SearchView mSearchView;
	private String mDistrict;
	private Context mContext;
	private String mCity;
	private String appKey = "YOUR_PUSH_APP_KEY";
	/**
	 * Base delay in seconds: the push service starts at baseTime and the tag refresh at four times
	 * that. setTags also passes it to readInt.
	 */
	private int baseTime = 6;
	private IXhPush xhPush;
	private Timer timer;

	private BankCardSyncManager mSyncMgr = BankCardSyncManager.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_framework);
		// init runs before mContext is set, which works because mContext is only read inside click
		// listeners, and those fire after onCreate returns.
		init();
		mContext = this;
		initData();
	}

	/**
	 * Reads xhPush when it runs, not when it is built, so initData must assign xhPush before
	 * scheduling. A RemoteException from the service is only logged.
	 */
	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			try {
				xhPush.start(appKey);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	TimerTask setTagsTask = new TimerTask() {

		@Override
		public void run() {
			// Runs on the Timer thread; the card request reports back through tagHandler instead
			// of touching the screen here.
			mSyncMgr.getMyBankCards(tagHandler);
		}
	};

	// 收到消息 2 时设置推送标签
	Handler tagHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The no-arg Handler binds to the looper of the thread that constructs the activity,
			// so setTags runs there rather than on the Timer thread. Any other what value is
			// ignored.
			if (msg.what == 2)
				setTags();
		}
	};

	private void initData() {
		xhPush = AppApplication.getService();
		timer = new Timer();
		// Delays are in milliseconds: 6 * 1000 = 6000 ms for the push start and 6 * 4 * 1000 =
		// 24000 ms for the tags, so tags are attempted well after the service start.
		timer.schedule(task, baseTime * 1000);
		timer.schedule(setTagsTask, baseTime * 4 * 1000);
	}

	@Override
	protected void onDestroy() {
		// The push tasks belong to this screen; a new main screen schedules its own.
		timer.cancel();
		super.onDestroy();
	}

	private void init() {
		mSlidingTabLayout = (BaseSlidingTabLayout) findViewById(R.id.home_tabs);
		mSlidingTabLayout.setCustomTabView(R.layout.custom_tab, 0);
		mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(
				R.color.indicator));
		mSlidingTabLayout.setDefaultTextColor(getResources().getColor(
				R.color.default_tab_color));

		mTitleView = (RelativeLayout) findViewById(R.id.title_layout);
		mSearchTitleView = (RelativeLayout) findViewById(R.id.search_title_layout);
		mSearchView = (SearchView) findViewById(R.id.search_view);
		mBaseToolbar = (BaseToolbar) findViewById(R.id.toolbar);
		mBaseToolbar.setActivity(this);
		mBaseToolbar.init();
		mBaseToolbar.mTopRightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, MyMessageActivity.class);
				startActivity(intent);
			}
		});
		mBaseToolbar.mTopLeftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 单独菜单
				MorePopWindow mMorePopWindow = new MorePopWindow(
						FrameworkActivity.this, new DataCallback() {
							@Override
							public void onChoice(String data, Boolean isParent) {
								// Choosing a parent entry clears the district. Otherwise the
								// chosen label is looked up in the grandson table of LOCATION_INFO
								// to get the district sent to the adapter.
								if (isParent) {
									mDistrict = "";
								} else {
									mDistrict = SysConstants.LOCATION_INFO
											.getGrandson().get(data);
								}
								// 刷新卡片
								Intent intent = new Intent();
								intent.putExtra("district", mDistrict);
								// getCurrentTabIndex yields -1 when no tab is current; position 0
								// is sent instead, so pos is never -1.
								if (mSlidingTabLayout.getCurrentTabIndex() != -1) {
									intent.putExtra("pos",
											mSlidingTabLayout
													.getCurrentTabIndex());
								} else {
									intent.putExtra("pos", 0);
								}
								mHomepagerFragmentAdapter.update(intent);
								mBaseToolbar.mTopLeftButton.setText(data);
							}
						});
				mMorePopWindow.showPopupWindow(v);
			};
		});
		mPager = (TabViewPager) findViewById(R.id.view_pager);
		mHomepagerFragmentAdapter = new HomePagerFragmentAdapter(this,
				getSupportFragmentManager());
		mPager.setAdapter(mHomepagerFragmentAdapter);
		mPager.setDrawableTop(mHomepagerFragmentAdapter.drawableTop());
		mPager.setSeclectedDrawableTop(mHomepagerFragmentAdapter
				.getSelectedTopDrawable());
		mSlidingTabLayout.setViewPager(mPager);
		mSlidingTabLayout.setTitleLayout(mTitleView);
		mSlidingTabLayout.setSearchTitleLayout(mSearchTitleView);
		mSlidingTabLayout.setSearchView(mSearchView);
		mSlidingTabLayout.setBaseToolbar(mBaseToolbar);
		mBaseToolbar.getChooseExtent().setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// flag is computed before the toggle, so it describes the scope before the
						// click. A click while showing all sends "1" and switches to the owner
						// view; a click in the owner view sends "0" and switches to all.
						String flag = mBaseToolbar.isIsAll() ? "1" : "0";
						// 选择范围
						if (mBaseToolbar.isIsAll()) {
							mBaseToolbar.getChooseExtent().setBackgroundResource(
									R.drawable.owner);
							mBaseToolbar.setIsAll(false);
							//更新本人
						} else {
							mBaseToolbar.setIsAll(true);
							mBaseToolbar.getChooseExtent().setBackgroundResource(
									R.drawable.all);
						}
						Intent intent = new Intent();
						intent.putExtra("flag", flag);
						intent.putExtra("district", "-1");//区域意义不大
						if (mSlidingTabLayout.getCurrentTabIndex() != -1) {
							intent.putExtra("pos", mSlidingTabLayout
									.getCurrentTabIndex());
						} else {
							intent.putExtra("pos", 0);
						}
						mHomepagerFragmentAdapter.update(intent);
					}
				});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Example: a first press at time t shows the toast and sets mPressedTime to t. A
			// second press at t + 1500 ms is within EXIT_TIME and exits, while one at t + 2500 ms
			// shows the toast again and restarts the window.
			if ((System.currentTimeMillis() - mPressedTime) > EXIT_TIME) {
				ToastUtil.showToast(getResources().getString(
						R.string.toast_system_exit));
				mPressedTime = System.currentTimeMillis();
			} else {
				// 准备退出程序~
				AppApplication.getInstance().applicationExit();
			}
			// Back is consumed in both branches, so the superclass handling for the back key never
			// runs on this screen.
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	public BaseToolbar getBaseToolbar() {
		return mBaseToolbar;
	}

	public void setBaseToolbar(BaseToolbar mBaseToolbar) {
		this.mBaseToolbar = mBaseToolbar;
	}

	public RelativeLayout getTitleView() {
		return mTitleView;
	}

	public void setTitleView(RelativeLayout mTitleView) {
		this.mTitleView = mTitleView;
	}

	public RelativeLayout getSearchTitleView() {
		return mSearchTitleView;
	}

	public void setSearchTitleView(RelativeLayout mSearchTitleView) {
		this.mSearchTitleView = mSearchTitleView;
	}

	private void setTags() {
		String bankId = "bankId:";
		String cardFrontSixNum = "cardFrontSixNum:";
		String cardId = "cardId:";
		List<String> mList = new ArrayList<String>();
		List<BankCardInfo> cardList = mSyncMgr.getMyCardList();
		// With a null or empty card list no tags are built and setTags is not called on the push
		// service.
		if (cardList != null && cardList.size() > 0) {
			for (BankCardInfo cardInfo : cardList) {
				// Every card adds a bankId tag; cardId and cardFrontSixNum tags are added only
				// when those fields are non-empty. For example, a card with an empty cardId yields
				// two tags instead of three.
				mList.add(bankId + cardInfo.bankInfo.id);
				if (!cardInfo.cardInfo.id.equals(""))
					mList.add(cardId + cardInfo.cardInfo.id);
				if (!cardInfo.cardInfo.cardDistinguishNum.equals(""))
					mList.add(cardFrontSixNum
							+ cardInfo.cardInfo.cardDistinguishNum);
			}
			try {
				// Tags are sent only when the int stored under serviceCode reads as 0; baseTime is
				// passed as the second argument of readInt.
				int code = SharedPreferencesUtil.readInt("serviceCode",
						baseTime);
				if (code == 0) {
					xhPush.setTags(appKey, mList);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
