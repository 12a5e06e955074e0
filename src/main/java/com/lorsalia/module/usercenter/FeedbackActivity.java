/*
 * Shows a feedback screen where the user types text, tracks a 500-character limit live, and posts
 * the text from a toolbar menu action. A TextWatcher updates the remaining-count label on every
 * edit and sets isTextOverLimit, which onOptionsItemSelected checks before calling commitRequest.
 * commitRequest sends a POST through VolleyUtil with this activity as both success and error
 * listener. The tagged onResponse routes REQUEST_COMMIT replies to onCommitResult, and a
 * successful commit clears the text box.
 */
package com.lorsalia.module.usercenter;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.lorsalia.R;
import com.lorsalia.common.IMarkedListener;
import com.lorsalia.common.MarkedRequest;
import com.lorsalia.connect.VolleyUtil;
import com.lorsalia.framework.BaseActivity;
import com.lorsalia.module.login.LoginManager;
import com.lorsalia.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity  implements OnClickListener,IMarkedListener<JSONObject>, ErrorListener{
	
	/**
	 * Sent unchanged as the replyType parameter of every commit.
	 */
	private static final String REPLYTYPE ="3";
	
	/**
	 * Tag set on the commit request and matched in the tagged onResponse to route the reply to
	 * onCommitResult.
	 */
	public static final int REQUEST_COMMIT = 0;
	private TextView mTitle;
	private EditText etContent;
	private TextView tvNum;
	private static final int textNum = 500;
	
	private String msg ;
	/**
	 * Written only by the watcher and read by the commit action, so a submit is refused while the
	 * text is longer than textNum.
	 */
	private boolean isTextOverLimit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_header);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		toolbar.setNavigationOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		etContent = (EditText) findViewById(R.id.edittext_disclose_content);
		tvNum = (TextView) findViewById(R.id.textview_disclose_num);
		
		mTitle = (TextView) findViewById(R.id.toolbar_title);
		mTitle.setText("意见反馈");
		
		// The counter is first filled from any text the field already holds, since the watcher
		// only fires on later edits.
		msg = etContent.getText().toString();
		tvNum.setText("还可输入" + (textNum - msg.length()) + "个字");
		
		etContent.addTextChangedListener(watcher);
	}
	
	private TextWatcher watcher= new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Negative when over the limit: 520 characters give 500 - 520 = -20, so the label
			// turns red, reads the exceeded count 20 and the flag is set.
			int num = textNum - s.length();
			
			tvNum.setText("还可输入" + num + "个字");
			
			if(num<0){
				tvNum.setTextColor(Color.RED);
				
				tvNum.setText("已超出" + Math.abs(num) +"个字");
				
				isTextOverLimit = true;
			}else{
				// The color is reset here as well, otherwise a label turned red once would stay
				// red after the text is shortened.
				tvNum.setTextColor(getResources().getColor(R.color.color_word_limit));
				
				isTextOverLimit = false;
			}
		}
	};


	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		default:
			break;
		}
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_feedback_commit, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_commit:
			String content = etContent.getText().toString();
			// Empty text is checked before the limit, so an empty field gets its own message.
			if(content.isEmpty()){
				showToast("请输入反馈内容");
			}else if(isTextOverLimit){
				showToast("字数超出限制");
			}else{
				commitRequest(content);
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void commitRequest(String content){
		String url = "https://api.example/cloudapi/mbfront/feedback.xhtm";
		HashMap<String, String> param= new HashMap<String, String>();
		param.put("replyType", REPLYTYPE);
		param.put("content",content);
		param.put("tk", LoginManager.getInstance().getTK());
		MarkedRequest r = new MarkedRequest(Method.POST, url, param, this, this);
		r.setRequestType(REQUEST_COMMIT);
		VolleyUtil.addToRequestQueue(r);
	}
	
	private void onCommitResult(Map<String, Object> map){
		// The code is parsed from its string form, so a non-numeric code throws
		// NumberFormatException.
		int code = Integer.valueOf(map.get("code").toString());
		
		switch(code){
		case 200:

			// Clearing the field fires the watcher, which resets the counter to the full 500.
			etContent.setText("");

			showToast("反馈成功");
			break;
		default:
			showToast("发送失败\n" + map.get("description"));
			break;
		}
	}


	@Override
	public void onResponse(JSONObject response) {	
		
	}

	/**
	 * 目标请求
	 **/
	@Override
	public void onResponse(Object dynamicTag, Map<String, Object> response) {
		// Only the REQUEST_COMMIT tag is routed; any other tag is ignored.
		int tag = Integer.valueOf(dynamicTag.toString());
		switch(tag){
			case REQUEST_COMMIT:
				onCommitResult(response);
				break;
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		ToastUtil.showToast(error.getMessage());		
	}
	
}
