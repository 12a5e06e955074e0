/*
 * Shows the phone numbers and SMS entries for one bank, whose id and name arrive as intent extras.
 * The id becomes the bankId parameter of a GET through BankCardRequest, with this activity
 * attached as the observer. When the detail message arrives with code 200, the content object is
 * parsed with Gson. Its tel and SMS lists are appended to the lists the two adapters already wrap,
 * and both lists refresh.
 */
package com.lorsalia.module.mybankcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.lorsalia.R;
import com.lorsalia.common.BaseMessage;
import com.lorsalia.common.IMessageObserver;
import com.lorsalia.common.JsonMessage;
import com.lorsalia.framework.BaseActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCardAssistantDetailActivity extends BaseActivity implements IMessageObserver{
	private Context mContext;
	private String bankUrl = "https://api.bankservice.example/credit/bank/getBankById.htm";
	/**
	 * The adapters wrap these lists, so appending to them is how results reach the screen.
	 */
	private List<BankAssistantTelInfoTransfer> telInfo = new ArrayList<BankAssistantTelInfoTransfer>();
	private List<BankAssistantSMSInfoTransfer> smsInfo = new ArrayList<BankAssistantSMSInfoTransfer>();
	private MyCardAssistantTelDetailAdapter tAdapter;
	private MyCardAssistantSMSDetailAdapter sAdapter;
	private ListView card_assistant_phone;
	private ListView card_assistant_sms;
	HashMap<String,String> params = new HashMap<String,String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		mContext=this;		
		setContentView(R.layout.activity_mycard_assistant_detail_layout);
		
		initToolbar();	
		Intent intent=getIntent();
		String bId = intent.getStringExtra("mBankId");
		// Cleared first so only bankId is sent; if the extra is missing, the value put is null.
		params.clear();
		params.put("bankId", bId);
		String mBankName = intent.getStringExtra("mBankName");
		TextView titleView = (TextView) findViewById(R.id.toolbar_title);
		titleView.setText(mBankName);
		card_assistant_phone = (ListView) findViewById(R.id.card_assistant_phone); 
		card_assistant_sms = (ListView) findViewById(R.id.card_assistant_sms);
	    // Adapters must exist before the request, because the reply callback notifies them.
	    initListView();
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
		BankCardRequest cMgr = new BankCardRequest();
		// Attaching before getData ensures the reply of this type is delivered to
		// OnReceiveMessage.
		cMgr.attach(BankCardRequest.BC_GET_BANKDETAIL, this);
		cMgr.getData(Request.Method.GET,BankCardRequest.BC_GET_BANKDETAIL,bankUrl,params);
	}

	private void initListView(){
		tAdapter  = new MyCardAssistantTelDetailAdapter(telInfo, mContext);
		sAdapter  = new MyCardAssistantSMSDetailAdapter(smsInfo, mContext);
		card_assistant_phone.setAdapter(tAdapter);
		card_assistant_sms.setAdapter(sAdapter);
	}

	@Override
	public void OnReceiveMessage(BaseMessage pMessage) {
		if (pMessage.getType() == BankCardRequest.BC_GET_BANKDETAIL){
			try{
				final JsonMessage jsonMessage = (JsonMessage) pMessage;
				final JSONObject response = jsonMessage.getJSONObject();
				// A null response or any code other than the string 200 leaves the lists
				// unchanged; a missing code or content key throws JSONException, which is only
				// logged.
				if (response != null  && response.getString("code").equals("200")) {
					Gson mGson = new Gson();
					JSONObject content = response.getJSONObject("content");					
					BankAssistantInfoTransfer bInfo  = mGson.fromJson(content.toString(),BankAssistantInfoTransfer.class);
					// Appends rather than replaces, so repeated replies accumulate rows.
					telInfo.addAll(bInfo.tels);
					smsInfo.addAll(bInfo.SMSes);
					tAdapter.notifyDataSetChanged();
					sAdapter.notifyDataSetChanged();
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Runs for every message and replaces both adapters with new ones over the same lists.
		initListView();
		
	}
}
