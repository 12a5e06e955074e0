/*
 * Gives fragments a shared base that routes messages through the shared CMManager instance, shows
 * toasts and a loading view, and records visibility hints. Each dispatchCM overload passes its
 * input through a matching protected getMessage hook, so a subclass can rewrite or wrap a message
 * before CMManager receives it. By default an ID becomes a MapMessage, and a params map becomes
 * that message's content. Subclasses register for IDs with addCMListener, receive them in
 * OnReceiveMessage, and stop with removeCMListener on the same ID.
 */
package com.lorsalia.fragment;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.lorsalia.common.BaseMessage;
import com.lorsalia.common.CMManager;
import com.lorsalia.common.ICMDispatcher;
import com.lorsalia.common.IMessageObserver2;
import com.lorsalia.common.MapMessage;
import com.lorsalia.util.ToastUtil;
import com.lorsalia.view.CustomLoadView;

import java.util.Map;

public class BaseFragment extends Fragment implements ICMDispatcher, IMessageObserver2 {
    protected CMManager m_cmManager = CMManager.getInstance(); // 消息管理实例
    /**
     * Mirrors the last value passed to setUserVisibleHint and stays false until that hint is first
     * set.
     */
    protected boolean mIsVisibleToUser;

    /**
     * 标记初始时 是否加载过
     */
    public boolean isFirst() {
        // Returns true unconditionally, and isEnd does the same; any other answer has to come from
        // an override.
        return true;
    }

    /**
     * 设置最后一个位置
     */
    public boolean isEnd() {
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        mIsVisibleToUser = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 页面选中监听
     */
	public interface MyPageChangeListener {
        public void onPageSelected(int position);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void showToast(String s) {
        // Skips the toast when the fragment has no activity (getActivity is null) or when its
        // activity is finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            ToastUtil.showToast(s, Toast.LENGTH_LONG);
        }
    }

    public void showToast(int resId) {
        // Resolves the resource to text, then reuses the string overload and its activity check.
        showToast(getString(resId));
    }

    public void resetFragment() {

    }

    public void initFragment() {

    }


    /*
     * 统一的处理消息的方法
     */
    @Override
    /**
     *  BaseMessage 是传递的消息
     */
    public void dispatchCM(BaseMessage pMessage) {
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
    public void dispatchCM(int ID, Map<String, Object> params) {
        m_cmManager.OnReceiveMessage(getMessage(ID, params));
    }

    /**
     * 重新处理
     *
     * @param pMessage
     * @return
     */
    protected BaseMessage getMessage(BaseMessage pMessage) {
        return pMessage;
    }

    /**
     * 重新处理
     *
     * @param ID
     * @return
     */

    protected BaseMessage getMessage(int ID) {
        // With no params the message carries only its ID, because setContent is never called here.
        return new MapMessage(ID);
    }

    /**
     * 重新处理
     *
     * @param ID
     * @param params
     * @return
     */
    protected BaseMessage getMessage(int ID, Map<String, Object> params) {
        MapMessage pMessage = new MapMessage(ID);
        pMessage.setContent(params);
        return pMessage;
    }

    @Override
    public void OnReceiveMessage(BaseMessage pMessage) {

    }

    @Override
    public void addCMListener(int ID) {
        // Registers this fragment under ID with the shared manager. Pair it with removeCMListener
        // on the same ID to stop delivery.
        m_cmManager.addCMListener(ID, this);
    }

    @Override
    public void removeCMListener(int ID) {
        m_cmManager.removeCMListener(ID, this);
    }

    public void showProgress() {
        // Shows the loading view with an empty message.
        showProgress("");
    }

    /**
     * 显示提示消息
     */
    public void showProgress(String pMessage) {
        CustomLoadView.getInstance(getActivity()).showProgress(pMessage);
    }

    public void dismissProgress() {
        CustomLoadView.getInstance(getActivity()).dismissProgress();
    }

}
