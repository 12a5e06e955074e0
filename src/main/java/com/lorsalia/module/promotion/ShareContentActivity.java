/*
 * Lets the user edit a share message and send it to the target named by the "shareName"
 * string-resource extra, which titles the screen and selects the action. getInitData builds the
 * default text from the ShareInfo title plus ", " and its URL, initView puts it in the editor, and
 * a TextWatcher recounts against a 140-character limit after each edit. The done item is refused
 * while over the limit; otherwise only the Sina Weibo resource leads to shareSinaWeibo, which
 * attaches the ShareInfo picture or the launcher icon. A RESULT_OK for request 765 closes the
 * screen with a success toast.
 */
package com.lorsalia.module.promotion;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsalia.R;
import com.lorsalia.framework.BaseActivity;
import com.lorsalia.module.login.SinaOauthLogin;
import com.lorsalia.util.ToastUtil;

/** 分享具体内容 */
public class ShareContentActivity extends BaseActivity {
	protected static final int SHARE_SUCCESS = 0;
	protected static final int SHARE_FAILED = 1;
	/**
	 * String resource ID of the target, or 0 when the extra is absent; used for the title and to
	 * choose the share action.
	 */
	private int resourceId;
	private TextView tvNum;
	private EditText etMsg;
	/**
	 * Kept current by textLengthCheck and read by the done item.
	 */
	private boolean isTextOverLimit = false;
	private InputMethodManager imm;
	private Toolbar mToolbar;
	private TextView mToolbarTitle;
	/**
	 * Stays empty without a ShareInfo, so the editor starts blank and the counter at 140.
	 */
	private String mShareContent = "";
	private ShareInfo mShareInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so onPause can hide the keyboard.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		setContentView(R.layout.act_share_content);
		getInitData();
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// A confirmed share (RESULT_OK) for request code 765 finishes the screen and shows the
		// success toast; a cancelled one leaves the screen open. data is not checked.
		case 765:
			if (resultCode == RESULT_OK) {
				finish();
				ToastUtil.showToast(R.string.share_successed);
			}
			break;
		default:
			break;
		}
	}

	private void getInitData() {
		Intent intent = getIntent();
		resourceId = intent.getIntExtra("shareName", 0);
		mShareInfo = (ShareInfo) intent.getSerializableExtra("shareInfo");
		if (mShareInfo != null) {
			// E.g. title "Sale" and URL "u" give "Sale, u"; with an empty URL only the title is
			// used.
			StringBuilder shareContent = new StringBuilder(mShareInfo.getTitle());
			if (!TextUtils.isEmpty(mShareInfo.getShareUrl())) {
				shareContent.append(", ").append(mShareInfo.getShareUrl());
			}
			mShareContent = shareContent.toString();
		}
	}

	private void initView() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar_header);
		mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		setSupportActionBar(mToolbar);
		// Get a support ActionBar corresponding to this toolbar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		etMsg = (EditText) findViewById(R.id.edittext_share_msg);
		tvNum = (TextView) findViewById(R.id.textview_num);
		// Without a target only the share-to prefix is shown.
		if (resourceId != 0) {
			mToolbarTitle.setText(new StringBuilder(getString(R.string.str_share_to)).append(getString(resourceId))
					.toString());
		} else {
			mToolbarTitle.setText(getString(R.string.str_share_to));
		}
		etMsg.setText(mShareContent);
		etMsg.addTextChangedListener(watcher);
		// The watcher was added after setText, so it did not see the initial text; this call sets
		// the counter and the flag for it.
		textLengthCheck(mShareContent.length());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_done, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true; all others go to super.
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_done:
			if (isTextOverLimit) {
				ToastUtil.showToast("字数超出限制", Toast.LENGTH_LONG);
			} else {
				// The text is trimmed before sharing, but the limit is counted on the untrimmed
				// text.
				String message = etMsg.getText().toString().trim();
				// Only the Weibo target has an action; any other ID leaves the screen open and
				// does nothing.
				switch (resourceId) {
				case R.string.str_share_sina_weibo:
					shareSinaWeibo(message);
					break;
				default:
					break;
				}
			}
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			textLengthCheck(s.length());
		}
	};

	private void textLengthCheck(int length) {
		// E.g. 150 characters give -10: the counter reads exceeded by 10 in red and done is
		// blocked. Exactly 140 gives 0 left and is allowed.
		int num = 140 - length;
		if (num < 0) {
			tvNum.setText("已超出" + Math.abs(num) + "个字");
			tvNum.setTextColor(Color.RED);
			isTextOverLimit = true;
		} else {
			tvNum.setText("还可输入" + num + "个字");
			tvNum.setTextColor(this.getResources().getColor(R.color.color_word_limit));
			isTextOverLimit = false;
		}
	}

	@Override
	public void onPause() {
		// Hides the keyboard whenever the screen is paused, including on finish.
		if (imm != null) {
			imm.hideSoftInputFromWindow(etMsg.getWindowToken(), 0);
		}
		super.onPause();
	}

	/**
	 * 分享到新浪微博
	 */
	public void shareSinaWeibo(String message) {
		SinaOauthLogin sinaOauth = new SinaOauthLogin(ShareContentActivity.this);
		Bitmap bitmap = null;
		if (mShareInfo != null && !TextUtils.isEmpty(mShareInfo.getPicPath())) {
			// decodeFile returns null for a file that cannot be read or decoded, and then the
			// launcher icon is used instead.
			bitmap = BitmapFactory.decodeFile(mShareInfo.getPicPath());
		}
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		}
		sinaOauth.shareToWeibo(message, bitmap);
	}
}
