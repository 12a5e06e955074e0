package com.lorsanex.xhmobile.xhpush.sdk.android.util;

/**
 * Settings of one MobileClient: server address, the clientId to register with (replaced by the one
 * the server assigns), and the periods in seconds.
 */
public class MobileClientConfig {

	private String host;
	private Integer port;
	private String clientId;
	// 心跳周期（秒）
	private int heartbeatPeriod = 60;
	// 同步消息周期（秒）
	private int autosyncPeriod = 60;
	// 掉线后重连的延迟（秒）
	private long reconnectDelay = 5;
	private boolean singleton = true;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public int getHeartbeatPeriod() {
		return heartbeatPeriod;
	}

	public void setHeartbeatPeriod(int heartbeatPeriod) {
		this.heartbeatPeriod = heartbeatPeriod;
	}

	public int getAutosyncPeriod() {
		return autosyncPeriod;
	}

	public long getReconnectDelay() {
		return reconnectDelay;
	}

	public boolean isSingleton() {
		return singleton;
	}
}
