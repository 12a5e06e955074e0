/*
 * Sends one Volley JSON request per instance and passes its result to the shared message bus.
 * Callers attach an observer for a tag with attach and start the request with getData. The reply
 * reaches every observer of that tag as the response JSON, or as null when the request fails.
 */
package com.lorsalia.module.mybankcard;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorsalia.common.IMessageObserver;
import com.lorsalia.common.MessageBus;
import com.lorsalia.connect.JsonObjectRequest;
import com.lorsalia.connect.VolleyUtil;
import com.lorsalia.util.ErrorUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * The instance is both the success listener and the error listener of its own request, so both
 * paths report under the same stored tag.
 */
public class BankCardRequest implements Response.Listener<JSONObject>, Response.ErrorListener {
	
	/**
	 * The dynamic tag
	 */
	private int dynamicTag;

	/**
	 * Each tag is 512*1024 plus an offset. For example, BC_GET_MYBANKCARDS is 524288 + 3 = 524291.
	 * OnReceiveMessage compares message types against these values.
	 */
	public static final int BC_GET_BANKLIST = 512 * 1024+1;//获取所有银行
    public static final int BC_GET_MYBANKCARDS = 512 * 1024+3;//获取我的银行卡
    public static final int BC_POST_MYBANKCARDS = 512 * 1024+4;//添加我的银行卡
    public static final int BC_GET_BANKCARDLIST = 512 * 1024+2;//获取某一银行的所有银行卡
    public static final int BC_GET_BANKDETAIL = 512 * 1024+5;//获取银行详细信息，包括客服电话

    /**
     * The bus is static, so observers attached through one instance are notified by replies from
     * any instance that uses the same tag.
     */
    private static final MessageBus mBus = MessageBus.getInstance();// 消息总线
    
    /*******************************************************************************************
	 * Description:  获取数据 
	 * 
	 * @param method
	 *            是哪种请求方式：get,post...
	 * @param tag
	 *            观察者标签，用于分辨不同的观察者
	 * @param url
	 *            请求的url
	 * @param param
	 *            请求的参数
	 * 
	 * *****************************************************************************************
	 */
    public void getData(int method,int tag,String url,Map<String,String> param) {
    	// The tag is recorded before the request is queued, so onResponse and onErrorResponse know
    	// which observers to notify.
    	this.dynamicTag = tag;
    	
    	JsonObjectRequest jRequest = new JsonObjectRequest(method, url, param, this, this);
    	VolleyUtil.addToRequestQueue(jRequest);
	}
    
    public void attach(int tag,IMessageObserver m){
    	mBus.attach(tag, m);
    }
    
    public void detach(int tag){
    	mBus.detach(tag);
    }
    
	@Override
	public void onResponse(JSONObject response){
		mBus.mNotify(dynamicTag, response);
	}
	
	
	@Override
	public void onErrorResponse(VolleyError error) {
		// After the error is turned into a user message, observers still get a notification, with
		// null instead of JSON, so they can tell failure from success.
		ErrorUtil.VolleyErrorToMessage(error);
		mBus.mNotify(dynamicTag, null);
	}
}
