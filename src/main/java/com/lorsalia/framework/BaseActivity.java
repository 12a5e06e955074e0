/*
 * Gives activities the same message plumbing as the fragment base. The dispatchCM overloads build
 * or pass a BaseMessage through overridable getMessage hooks and hand it to the shared CMManager.
 * addCMListener and removeCMListener register this activity for message IDs, which it then handles
 * in OnReceiveMessage. On every onStart it also reapplies the screen brightness, and it offers
 * toast helpers.
 */
package com.lorsalia.framework;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.lorsalia.common.BaseMessage;
import com.lorsalia.common.CMManager;
import com.lorsalia.common.ICMDispatcher;
import com.lorsalia.common.IMessageObserver2;
import com.lorsalia.common.MapMessage;
import com.lorsalia.util.ActivityUtil;
import com.lorsalia.util.ToastUtil;

import java.util.Map;

public abstract class BaseActivity extends AppCompatActivity implements ICMDispatcher,
		IMessageObserver2 {
	protected CMManager m_cmManager = CMManager.getInstance(); // 这是当前activity关于消息的实例

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		ActivityUtil.setScreenBrightness(this); // 每次回到前台都会设置亮度
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void showToast(String s) {
		// Unlike the fragment version, this does not check whether the activity is finishing, so
		// the toast is shown every time.
		ToastUtil.showToast(s, Toast.LENGTH_LONG);
	}
	public void showToast(int resId) {
		showToast(getString(resId));
	}
	/*
	 * 统一的处理消息的方法
	 */
	@Override
	/**
	 *  BaseMessage 是传递的消息
	 */
	public void dispatchCM(BaseMessage pMessage) {
		// The hook runs before delivery, so an override of getMessage(BaseMessage) can replace the
		// message with another instance.
		m_cmManager.OnReceiveMessage(getMessage(pMessage));
	}
	@Override
	/**
	 *  ID 是消息类型
	 */
	public void dispatchCM(int ID) {
		m_cmManager.OnReceiveMessage(getMessage(ID));
	}
	@Override
	/**
	 *  ID 是消息类型
	 */
	public void dispatchCM(int ID,Map<String,Object> params) {
		m_cmManager.OnReceiveMessage(getMessage(ID,params));
	}
	
	/**
	 * 重新处理
	 * @param pMessage
	 * @return
	 */
	protected  BaseMessage getMessage( BaseMessage pMessage){
		return pMessage;
	}
	/**
	 * 重新处理
	 * @param ID
	 * @return
	 */
	
	protected BaseMessage getMessage(int ID){
		// An ID alone becomes a MapMessage with no content set.
		return new MapMessage(ID);
	}
	/**
	 * 重新处理
	 * @param ID
	 * @param params
	 * @return
	 */
	protected BaseMessage getMessage(int ID,Map<String,Object> params){
		MapMessage pMessage = new MapMessage(ID);
		pMessage.setContent(params);
		return pMessage;
	}
	@Override
	public void OnReceiveMessage(BaseMessage pMessage) {

	}

	@Override
	public void addCMListener(int ID){
		m_cmManager.addCMListener(ID, this);
	}
	@Override
	public void removeCMListener(int ID) {
		m_cmManager.removeCMListener(ID, this);
	}
}
