/*
 * Edits the six-digit number of one followed card, picked from the sync manager's card list by the
 * "bIndex" extra. initView fills in the bank name, logo and card details from that card. Each edit
 * of numEt goes through changeCardNumberView, which mirrors it into six boxes and writes it into
 * the card object held in that list. The finish action calls updateMyCard with the JSON from
 * getJsonByCardId(null) and, a second later, starts MyBankCardActivity again. A card with an empty
 * id gets dashes and a disabled field instead.
 */
package com.lorsalia.module.mybankcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalia.R;
import com.lorsalia.framework.BaseActivity;
import com.lorsalia.util.StringUtil;
import com.lorsalia.util.ToastUtil;

import java.util.ArrayList;

/**
 * 银行卡->修改选定银行的选定卡种后跳转到主页activity
 * */

public class BankCardTypeEditActivity extends BaseActivity {
	
	private BankCardInfo bCardInfo;
	private BankCardSyncManager bSyncMgr = BankCardSyncManager.getInstance();
	private Context mContext;
	
	private TextView input_layout_notify_text;
	private ImageView input_layout_notify_icon_cancel;
	private ArrayList<TextView> mNumberView;
	private EditText numEt;
	private TextView bName;
	private TextView cType;
	public TextView cardLevel;
	public TextView cardBrand;
	public TextView cardproduct;
	private ImageView bLogo;
	public RelativeLayout cinfo_layout;
	public static String mCardNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_mybankcard_typeedit);
		initToolbar();
		
		// A missing extra falls back to index 0. bCardInfo must be set before initView, which
		// reads it.
		int position = getIntent().getIntExtra("bIndex",0);
        bCardInfo = bSyncMgr.getMyCardList().get(position);
		
		TextView titleView = (TextView) findViewById(R.id.toolbar_title);
		titleView.setText("修改银行卡");
		
		initView();
		// initListener runs before the number is set below, so those setText calls already reach
		// the watcher.
		initListener();
		
		// For a card with an empty id, "------" has length 6. changeCardNumberView puts a dash in
		// every box, shows the cancel icon and stores the dashes in cardDistinguishNum; the next
		// two lines then hide the icon and the hint.
		if(bCardInfo.cardInfo.id.equals("")){//添加的新卡未关注不能修改
			mCardNumber="------";
    			numEt.setText(mCardNumber);
    			changeCardNumberView(mCardNumber);
    			input_layout_notify_icon_cancel.setVisibility(View.GONE);
    			input_layout_notify_text.setVisibility(View.GONE);
    			numEt.setEnabled(false);
    			
    			ToastUtil.makeTextAndShow("未关注卡种无需修改");
		}else{
			mCardNumber = bCardInfo.cardInfo.cardDistinguishNum;
			// Same rule as the list adapter: a stored value is shown only if it is non-empty and
			// parses above zero.
			if (!StringUtil.isEmpty(mCardNumber) && Integer.parseInt(mCardNumber) > 0) {
				numEt.setText(mCardNumber);
				changeCardNumberView(mCardNumber);
			}
		}
	}
	
	/**
	 * Puts character i into box i or blanks it, shows the cancel icon only at length 6 and the
	 * hint otherwise, and writes the text into bCardInfo.cardInfo. Unlike the adapter's version it
	 * never touches isClicked.
	 */
	private void changeCardNumberView(String cardNums){
		for (int i = 0; i < 6; i++) {
			if (i < cardNums.length()) {
				TextView tShower = mNumberView.get(i);
				tShower.setText(cardNums.substring(i, i+1));
			} else {
				mNumberView.get(i).setText("");
			}
			
			if (cardNums.length() == 6){
				input_layout_notify_icon_cancel.setVisibility(View.VISIBLE);
				input_layout_notify_text.setVisibility(View.GONE);
			}else{
				input_layout_notify_icon_cancel.setVisibility(View.GONE);
				input_layout_notify_text.setVisibility(View.VISIBLE);
			} 
			
			bCardInfo.cardInfo.cardDistinguishNum = cardNums;
		}
	}
	
	private void initView(){
		mNumberView = new ArrayList<TextView>();
		mNumberView.add((TextView) findViewById(R.id.card_number_one_tv));
		mNumberView.add((TextView) findViewById(R.id.card_number_two_tv));
		mNumberView.add((TextView) findViewById(R.id.card_number_three_tv));
		mNumberView.add((TextView) findViewById(R.id.card_number_four_tv));
		mNumberView.add((TextView) findViewById(R.id.card_number_five_tv));
		mNumberView.add((TextView) findViewById(R.id.card_number_six_tv));
				
		numEt = (EditText) findViewById(R.id.card_number_editer);
		input_layout_notify_text = (TextView) findViewById(R.id.input_layout_notify_text);
		input_layout_notify_icon_cancel = (ImageView) findViewById(R.id.input_layout_notify_icon_cancel);
		bName = (TextView) findViewById(R.id.bName);
		cType = (TextView) findViewById(R.id.cType);
		bLogo = (ImageView) findViewById(R.id.bLogo);
		cinfo_layout = (RelativeLayout) findViewById(R.id.cinfo_layout);
		cardLevel = (TextView) findViewById(R.id.cardLevel);
		cardBrand = (TextView) findViewById(R.id.cardBrand);
		cardproduct = (TextView) findViewById(R.id.cardproduct);
		
		bName.setText(bCardInfo.bankInfo.bankName);// 加载关注的银行
		cType.setText(bCardInfo.cardInfo.cardName);// 加载关注的卡种

		// A card with the default cardName "全部卡种" from BankCardTypeInfoTransfer gets the details
		// row hidden.
		if(!bCardInfo.cardInfo.cardName.equals("全部卡种")){
			cinfo_layout.setVisibility(View.VISIBLE);
			cardLevel.setText(bCardInfo.cardInfo.cardLevel);	
			cardBrand.setText(bCardInfo.cardInfo.cardBrand);
			cardproduct.setText(bCardInfo.cardInfo.cardProduct);
			}else{
				cinfo_layout.setVisibility(View.GONE);
			}
		
		Glide.with(mContext)
			.load(bCardInfo.bankInfo.bankLogo)
			.fitCenter().into(bLogo); //加载关注的银行logo		
	}
	
	private void initListener() {
		// 清空已输入的卡号
		input_layout_notify_icon_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The watcher reacts to this clear and stores the empty string in the card.
				numEt.setText("");
				input_layout_notify_icon_cancel.setVisibility(View.GONE);
				input_layout_notify_text.setVisibility(View.VISIBLE);
			}
		});

		numEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				changeCardNumberView(s.toString());
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.action_mybank_finish, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.action_finish:                        
			saveDataAndJumpToActivity();
			break;
		default:break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	private void saveDataAndJumpToActivity(){
		// A null set is passed here, while the delete path in MyBankCardActivity passes the ids to
		// remove.
		String json = bSyncMgr.getJsonByCardId(null);
        bSyncMgr.updateMyCard(json);

		// The jump waits a fixed second after updateMyCard is called. It does not wait for that
		// update to finish, and is dropped once the screen has already jumped or closed.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (!isFinishing()) jumpToActivity();
			}
		}, 1000);
	}
	
	/**
	 * MyBankCardActivity finishes itself when it opens this screen, so returning means starting a
	 * new instance and finishing this one.
	 */
	private void jumpToActivity() {
		Intent intent = new Intent(mContext, MyBankCardActivity.class);
		mContext.startActivity(intent);
		finish();
	}
	
	private void initToolbar() {
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar_header);
       	toolbar.setTitle("");
    	setSupportActionBar(toolbar);
    	// Back navigation returns to the list without calling updateMyCard; digits typed stay only
    	// in the in-memory card object.
    	toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpToActivity();
			}
		});
	}

}
