/*
 * Command-line load test that starts a configured number of push clients against one server, each
 * activating the same list of app keys. It then reads commands from standard input and reports on
 * the clients and on received messages. Settings are read from the "test" configuration when the
 * class loads. A listener registered in ApplicationContext records, for each received message, the
 * set of client ids that got it. That record is a map shared across threads and ordered by message
 * id, and the console commands read it together with the client map.
 */
package com.lorsanex.xhmobile.xhpush.sdk.android.test;

import com.lorsanex.xhmobile.xhpush.common.util.ConfigUtil;
import com.lorsanex.xhmobile.xhpush.common.util.Md5Util;
import com.lorsanex.xhmobile.xhpush.common.vo.mobile.MobileRcvMessage;
import com.lorsanex.xhmobile.xhpush.sdk.android.context.ApplicationContext;
import com.lorsanex.xhmobile.xhpush.sdk.android.listener.IMobileRcvMessageListener;
import com.lorsanex.xhmobile.xhpush.sdk.android.netty.MobileClient;
import com.lorsanex.xhmobile.xhpush.sdk.android.util.MobileClientConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class StressTesting {

	// 客户端列表
	private static Map<String, MobileClient> clientMap = new HashMap<String, MobileClient>();
	// 已接收到的消息
	private static Map<MobileRcvMessage, Set<String>> messageRcvMap = new TreeMap<MobileRcvMessage, Set<String>>(
			new Comparator<MobileRcvMessage>() {
				@Override
				public int compare(MobileRcvMessage o1, MobileRcvMessage o2) {
					return Long.compare(o1.getMessageId(), o2.getMessageId());
				}
			});

	private static String cfg = "test";

	private static String host = ConfigUtil.getString("server.host", cfg);
	private static int port = ConfigUtil.getInteger("server.port", cfg);

	/**
	 * Comma-separated; every client activates each of these keys.
	 */
	private static String[] appKeys = ConfigUtil.getString("client.appnames", cfg).split(",");

	private static int hbPeriod = ConfigUtil.getInteger("client.heartbeatPeriod", cfg);
	private static int clientCount = ConfigUtil.getInteger("client.count", cfg);

	public static void main(String[] args) {
		// 执行测试
		startTest();

		// 读取命令
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		try {
			// Blocks for each line until standard input ends; each trimmed line is one command,
			// and an unknown command prints only the separator lines.
			for (String line; (line = in.readLine()) != null;) {
				handleCmdInput(line.trim());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 防止退出
		try {
			TimeUnit.SECONDS.sleep(100000);
		} catch (InterruptedException e) {

		}
	}

	/**
	 * 处理命令输入
	 */
	private static void handleCmdInput(String input) {
		System.out.println("------------------");
		if (input.equals("exit")) {
			System.exit(0);
		} else if (input.equals("count")) {
			System.out.println("当前客户端数量：" + clientMap.size());
		} else if (input.equals("apps")) {
			System.out.println("当前apps：" + Arrays.toString(appKeys));
		} else if (input.equals("status")) {
			int active = 0, inactive = 0;
			// Counts isActive at the moment of the command; clients that failed to start never
			// reach the map and are not counted.
			for (String clientId : clientMap.keySet()) {
				if (clientMap.get(clientId).isActive()) {
					active++;
				} else {
					inactive++;
				}
			}
			System.out.println(String.format("在线数量：%d，掉线数量：%d", active, inactive));
		} else if (input.equals("find")) {
			System.out.println("消息列表");
			System.out.println("MsgId\tCount");
			// Locks the same map the listener writes, so the printed counts are a consistent
			// snapshot.
			synchronized (messageRcvMap) {
			for (MobileRcvMessage msg : messageRcvMap.keySet()) {
				System.out.println(msg.getMessageId() + "\t" + messageRcvMap.get(msg).size());
			}
			}
		} else if (input.equals("get")) {
			// 同步消息下来
			System.out.println("同步消息");
			// Asks every client in the map to sync; the loop does not wait for any reply.
			for (String clientId : clientMap.keySet()) {
				MobileClient client = clientMap.get(clientId);
				client.sendPush_SyncMsg();
			}
			System.out.println("同步消息完毕");
		} else if (input.equals("help") || input.equals("h")) {
			System.out.println("count: 查看客户端数量");
			System.out.println("apps: 查看每个客户端上有哪些app");
			System.out.println("status: 查看客户端连接状态");
			System.out.println("find: 查看最新消息接收情况");
			System.out.println("get: 发送同步指令");
			System.out.println("help: 查看帮助");
		}
		System.out.println("------------------");
	}

	/**
	 * 开始测试
	 */
	private static void startTest() {
		// Only prints a warning; startup continues either way.
		if (appKeys == null || appKeys.length == 0) {
			System.err.println("请填写应用名称，多个应用用英文逗号隔开");
		}
		System.out.println("--------配置信息--------");
		System.out.println("host: " + host);
		System.out.println("port: " + port);
		System.out.println("hbPeriod: " + hbPeriod);
		System.out.println(String.format("启动%d个客户端，每个客户端有%d个应用：%s", clientCount, appKeys.length, Arrays.toString(appKeys)));

		// Clients start one after another, each taking at least five seconds because of the sleep
		// below.
		for (int i = 0; i < clientCount; i++) {
			// 客户端id
			String clientId = Md5Util.md5("" + System.currentTimeMillis());
			MobileClientConfig config = new MobileClientConfig();
			config.setHost(host);
			config.setPort(port);
			config.setClientId(clientId);
			config.setHeartbeatPeriod(hbPeriod);

			Set<String> tagSet = new HashSet<String>();
			tagSet.add("test");

			// 记录每条消息由哪些客户端收到
			ApplicationContext.setBean(IMobileRcvMessageListener.class, new IMobileRcvMessageListener() {
				@Override
				public void handle(Map<String, List<MobileRcvMessage>> messages) {
					if (messages == null || messages.size() == 0) {
						return;
					}
					// Each client's connection calls this on its own thread, so one lock keeps
					// two receipts of the same message from each creating its own set.
					synchronized (messageRcvMap) {
					for (List<MobileRcvMessage> mobileRcvMessages : messages.values()) {
						for (MobileRcvMessage message : mobileRcvMessages) {
							// The first receipt of a message id creates its set, and later
							// receipts add to it; a client receiving the same message twice is
							// counted once because the set ignores duplicates.
							if (messageRcvMap.get(message) == null) {
								Set<String> clientIdSet = new HashSet<String>();
								clientIdSet.add(clientId);
								messageRcvMap.put(message, clientIdSet);
							} else {
								Set<String> clientIdSet = messageRcvMap.get(message);
								clientIdSet.add(clientId);
							}
						}
					}
					}
				}
			});

			MobileClient client = null;
			try {

				client = MobileClient.newInstance(config);
				client.start();

				// Waits five seconds after start before setting tags and activating apps.
				TimeUnit.SECONDS.sleep(5);
				client.setTags("YOUR_APP_KEY", tagSet, null);

				for (String appKey : appKeys) {
					client.activateApp(appKey, 0L);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure stops the loop, so no later clients start and the failing client is
				// never added to clientMap.
				break;
			}

			clientMap.put(clientId, client);
			// Prints progress as the number connected so far out of the configured count, e.g.
			// 3/10.
			System.out.println(String.format("已连接 %d/%d", clientMap.size(), clientCount));
		}

		System.out.println("全部启动完毕");
	}

}
