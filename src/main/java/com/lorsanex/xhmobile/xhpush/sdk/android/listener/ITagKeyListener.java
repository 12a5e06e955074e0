package com.lorsanex.xhmobile.xhpush.sdk.android.listener;

/**
 * Tag和Alias绑定监听器
 */
public interface ITagKeyListener extends IPushMsgResultListener{

}
