/*
 * Keeps one push connection to a server, exchanging protobuf up and down messages over a Netty
 * channel, and tracks per-app state in activeApps and inactiveApps. start loads persisted app maps
 * and connects asynchronously. On success a worker thread sends a registration and waits until the
 * inbound handler stores the clientId from the server's reply. Only then does it schedule the
 * heartbeat and periodic sync timers. The inbound handler answers new-message signals with a sync
 * request and groups delivered messages by appKey. It updates each app's lastMsgId, persists both
 * maps and passes the groups to the registered listener. It reconnects after a delay when the
 * channel drops, and stop closes the channel, cancels the timers and saves both maps.
 */
package com.lorsanex.xhmobile.xhpush.sdk.android.netty;

import com.lorsanex.xhmobile.xhpush.common.exception.XhpushException;
import com.lorsanex.xhmobile.xhpush.common.proto.ActiveAppProtocolProto;
import com.lorsanex.xhmobile.xhpush.common.proto.MobileDownProtocolProto;
import com.lorsanex.xhmobile.xhpush.common.proto.MobileUpProtocolProto;
import com.lorsanex.xhmobile.xhpush.common.util.Constants;
import com.lorsanex.xhmobile.xhpush.common.vo.mobile.MobileApp;
import com.lorsanex.xhmobile.xhpush.common.vo.mobile.MobileRcvMessage;
import com.lorsanex.xhmobile.xhpush.sdk.android.context.ApplicationContext;
import com.lorsanex.xhmobile.xhpush.sdk.android.listener.IConnectListener;
import com.lorsanex.xhmobile.xhpush.sdk.android.listener.IMobileRcvMessageListener;
import com.lorsanex.xhmobile.xhpush.sdk.android.listener.IPushMsgResultListener;
import com.lorsanex.xhmobile.xhpush.sdk.android.listener.ITagKeyListener;
import com.lorsanex.xhmobile.xhpush.sdk.android.log.Logger;
import com.lorsanex.xhmobile.xhpush.sdk.android.log.LoggerFactory;
import com.lorsanex.xhmobile.xhpush.sdk.android.persistance.DefaultPersistanceServiceImpl;
import com.lorsanex.xhmobile.xhpush.sdk.android.persistance.IPersistanceService;
import com.lorsanex.xhmobile.xhpush.sdk.android.util.MobileClientConfig;
import com.lorsanex.xhmobile.xhpush.sdk.android.util.ProtoHelper;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class MobileClient {

    /**
     * Set by newInstance only for singleton configs; stop() and a non-singleton newInstance reset
     * it to null, so getInstance() can return null.
     */
    private static MobileClient instance;
    private Logger log = LoggerFactory.getLogger(MobileClient.class);
    /**
     * Held around each writeAndFlush in sendPush so timer threads and caller threads queue their
     * writes one at a time.
     */
    private Object sendLock = new Object();
    /**
     * Hands clientId from the inbound handler's thread to the worker thread that start creates.
     */
    private Object registrationLock = new Object();
    /**
     * The two timer locks make creation of each timer happen once, even if several threads reach
     * the start methods together.
     */
    private Object timerHeartBeatLock = new Object();
    private Object timerSyncMsgLock = new Object();

    /**
     * Null until the server's REGISTRATION reply arrives; heartbeat, sync and update requests are
     * built with whatever value it holds when they are sent.
     */
    private String clientId;
    private SocketAddress socketAddress;
    private MobileClientConfig config;
    private IPersistanceService persistanceService;
    private Bootstrap bootstrap;
    /**
     * Replaced on each connect attempt and set to null by stop(); channelInactive reads it to tell
     * a dropped connection from a deliberate stop.
     */
    private Channel channel;
    private Timer timerHeartBeat;
    private Timer timerSyncMsg;
    /**
     * loadPersistanceData may replace both maps with whatever map the persistence service returns.
     */
    private Map<String, MobileApp> activeApps = new ConcurrentHashMap<>();
    private Map<String, MobileApp> inactiveApps = new ConcurrentHashMap<>();
    private IMobileRcvMessageListener mobileRcvMessageListener = null;
    /**
     * Rejects a null config, resolves host and port into the socket address, and takes the
     * persistence service and message listener from ApplicationContext. The default persistence
     * implementation is used when none is registered. A failure while building the bootstrap is
     * logged, not rethrown.
     */
    private MobileClient(MobileClientConfig config) {

        if (config == null) {
            throw new XhpushException("301", "未填写config信息");
        }
        log.debug("server host: " + config.getHost());
        log.debug("server port: " + config.getPort());
        this.socketAddress = new InetSocketAddress(config.getHost(), config.getPort());
        this.config = config;
        // One handler instance serves every channel this client opens, so reconnects keep using
        // the same callbacks bound to this client's fields.
        MobileClientHandler handler = new MobileClientHandler();
        this.persistanceService = ApplicationContext.getBean(IPersistanceService.class);
        if (this.persistanceService == null) {
            this.persistanceService = new DefaultPersistanceServiceImpl();
        }
        this.mobileRcvMessageListener = ApplicationContext.getBean(IMobileRcvMessageListener.class);
        try {
            this.bootstrap = BootstrapFactory.createClientBootstrap(socketAddress, handler);
        } catch (Exception e) {
            log.error("创建连接时出错", e);
        }
    }

    public static MobileClient getInstance() {

        return instance;
    }

    /**
     * A config passed here is ignored whenever an instance already exists.
     */
    public static MobileClient getInstance(MobileClientConfig config) {
        return instance != null ? instance : newInstance(config);
    }

    public static MobileClient newInstance(MobileClientConfig config) {

        // Host and port must both be present before any client is built.
        if (config == null || config.getHost() == null || config.getPort() == null) {

            throw new XhpushException("301", "设置对象为空");
        }

        // Always builds a new client, replacing any existing singleton rather than reusing it.
        if (config.isSingleton()) {
            synchronized (MobileClient.class) {

                instance = new MobileClient(config);

                return instance;
            }
        } else {
            // A non-singleton client is never stored, and creating one also clears any stored
            // singleton.
            instance = null;
            return new MobileClient(config);
        }
    }

    /**
     * begin the connection
     */
    public void start() {

        start(null);
    }


    /**
     * begin the connection
     */
    public void start(final IConnectListener connectListener) {
        log.debug("method start: begin");
        loadPersistanceData();
        try {

            // The callback runs when the connect future completes, with 0 for success and -1 for
            // failure.
            connectIfNotActive(new IConnectListener() {

                @Override
                public void handle(int code) {
                    if (code == 0) {

                        // The wait for clientId happens off the Netty thread that ran this
                        // callback, because that event loop must stay free to deliver the
                        // REGISTRATION reply that ends the wait.
                        Thread t = new Thread(new Runnable() {

                            @Override
                            public void run() {
                                log.debug("mobile client connection successful!");
                                // Registration carries config.getClientId(), which the
                                // REGISTRATION branch updates with each id the server assigns.
                                sendPush_Register();
                                log.debug("send regitstration request, and wait for response");
                                synchronized (registrationLock) {

                                    try {
                                        // Woken by the REGISTRATION branch of messageReceived once
                                        // clientId is set; a reply that came first is not waited
                                        // for. Heartbeat and sync timers start only after that, so
                                        // they send with a clientId.
                                        while (clientId == null) registrationLock.wait();
                                    } catch (InterruptedException e) {
                                        // An interrupt only prints the trace; the thread then goes
                                        // on to start the timers even if clientId is still null.
                                        e.printStackTrace();
                                    }
                                }
                                log.debug("do after received clientId");
                                startHeartBeatTimerTask();
                                log.debug("HeartBeatTimerTask started!");
                                startSyncMsgTimerTask();
                                log.debug("SyncMsgTimerTask started!");

                                if (connectListener != null) {

                                    // On success the caller's listener runs on this worker thread,
                                    // after both timers are scheduled.
                                    connectListener.handle(code);
                                }
                            }
                        });

                        // 不阻塞关闭
                        t.setDaemon(true);
                        t.setName("new Thread: " + t.getName());
                        t.start();
                    } else {
                        log.debug("mobile client connection fail!");
                        if (connectListener != null) {

                            connectListener.handle(code);
                        }
                    }
                }
            });
            log.debug("method start: end");
        } catch (Exception e) {
            log.error("连接服务器时出现异常", e);
        }

    }

    /**
     * Each map is loaded only while it is empty, so apps added in memory before start take
     * precedence over stored data. A null result from persistence leaves the current map in place.
     */
    private void loadPersistanceData() {

        if (activeApps == null || activeApps.size() == 0) {

            Map<String, MobileApp> po = persistanceService.loadActiveApps();
            if (po != null) {

                activeApps = po;
            }
        }

        if (inactiveApps == null || inactiveApps.size() == 0) {

            Map<String, MobileApp> po = persistanceService.loadInactiveApps();
            if (po != null) {

                inactiveApps = po;
            }
        }
    }

    /**
     * stop the connection
     */
    public void stop() {
        // The channel is cleared after closing, so the delayed task scheduled by channelInactive
        // finds null and does not reconnect.
        if (channel != null) {
            channel.disconnect();
            channel.close();
            channel = null;
        }

        if (timerHeartBeat != null) {

            timerHeartBeat.cancel();
        }

        if (timerSyncMsg != null) {

            timerSyncMsg.cancel();
        }
        instance = null;

        // Both maps are persisted last, after the connection and timers are shut down.
        persistanceService.saveActiveApps(activeApps);
        persistanceService.saveInactiveApps(inactiveApps);
    }

    public MobileClientConfig getConfig() {

        return this.config;
    }

    public boolean isActive() {

        return channel != null ? channel.isActive() : false;
    }

    private void connectIfNotActive() {

        connectIfNotActive(null);
    }

    /**
     * Connects asynchronously and stores the future's channel at once, so channel exists but is
     * usually not yet active when this returns. Connect calls are serialized on the bootstrap; the
     * optional listener later gets 0 on success or -1 on failure.
     */
    private void connectIfNotActive(final IConnectListener connectListener) {

        if (channel == null || !channel.isActive()) {

            synchronized (bootstrap) {

                ChannelFuture future = bootstrap.connect();
                if (connectListener != null) {
                    future.addListener(new ChannelFutureListener() {

                        public void operationComplete(ChannelFuture future) throws Exception {

                            int code = 0;
                            if (!future.isSuccess()) {

                                code = -1;
                                log.debug("future.isSuccess()" + future.isSuccess());
                                log.debug("future.isDone()" + future.isDone());
                                log.debug("future.isCancelled()" + future.isCancelled());
                            }
                            connectListener.handle(code);
                        }
                    });
                }
                channel = future.channel();
            }
        }
    }

    /**
     * Same check as connectIfNotActive, but blocks until the connect completes. An interrupt only
     * prints the trace and leaves channel unchanged.
     */
    private void connectIfNotActive_Sync() {

        if (channel == null || !channel.isActive()) {

            synchronized (bootstrap) {

                try {

                    ChannelFuture future = bootstrap.connect().sync();
                    channel = future.channel();
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Scheduled once per timer instance; later calls see a non-null timer and schedule nothing.
     */
    private void startHeartBeatTimerTask() {

        synchronized (this.timerHeartBeatLock) {

            if (this.timerHeartBeat == null) {
                this.timerHeartBeat = new Timer();
                // The period is configured in seconds. For example, a period of 30 gives 30000 ms,
                // so the first heartbeat goes out 30 s after scheduling and then every 30 s.
                int period = config.getHeartbeatPeriod() * 1000;
                this.timerHeartBeat.schedule(new TimerTask() {

                    @Override
                    public void run() {

                        sendPush_HeartBeat();
                    }
                }, period, period);
            }
        }
    }

    private void startSyncMsgTimerTask() {

        synchronized (this.timerSyncMsgLock) {

            if (this.timerSyncMsg == null) {

                this.timerSyncMsg = new Timer();
                int period = config.getAutosyncPeriod() * 1000;
                // The first sync runs 3 s after scheduling, then repeats every autosync period.
                // For example, 60 repeats every 60000 ms.
                this.timerSyncMsg.schedule(new TimerTask() {

                    @Override
                    public void run() {

                        sendPush_SyncMsg();
                    }
                }, 3 * 1000, period);
            }
        }
    }

    /**
     * Starts a reconnect first if needed. Because that connect is asynchronous, a message sent
     * while the channel is down is only logged as failed. The result listener is not called in
     * that case.
     */
    private void sendPush(MobileUpProtocolProto.MobileUpProtocol protocol, final IPushMsgResultListener pushMsgResultListener) {
        connectIfNotActive();
        if (channel != null && channel.isActive() && channel.isOpen()) {
            synchronized (sendLock) {

                // The listener receives 0 once the write succeeds and -1 if it fails.
                ChannelFuture future = channel.writeAndFlush(protocol);
                if (pushMsgResultListener != null) {

                    future.addListener(new ChannelFutureListener() {

                        @Override
                        public void operationComplete(ChannelFuture future) throws Exception {

                            int code = 0;
                            if (!future.isSuccess()) {

                                code = -1;
                            }
                            pushMsgResultListener.handle(code);
                        }
                    });
                }
            }
        } else {

            log.warn("发送消息失败，通道被关闭，消息类型：" + protocol.getMsgType());
        }
    }

    private void sendPush_HeartBeat() {
        // A heartbeat carries only the clientId and the message type.
        MobileUpProtocolProto.MobileUpProtocol protocol = ProtoHelper.buildMobileUpProtocol(clientId, Constants.MobileUpMsgType.HEARBEAT.getValue());
        sendPush(protocol, null);
    }

    public void sendPush_SyncMsg() {

        // Built from clientId and every currently active app; the inbound handler sends the same
        // request directly when the server signals new messages.
        MobileUpProtocolProto.MobileUpProtocol protocol = ProtoHelper.buildMobileUpProtocol(clientId, Constants.MobileUpMsgType.SYNC_MSG.getValue(), activeApps.values());
        sendPush(protocol, null);
    }

    private void sendPush_UpdateInfo(MobileApp app, ITagKeyListener listener) {

        MobileUpProtocolProto.MobileUpProtocol protocol = ProtoHelper.buildMobileUpProtocol(clientId, Constants.MobileUpMsgType.UPDATE_INFO.getValue(), app);
        sendPush(protocol, listener);
    }

    /**
     * Starts from the base registration message and adds one ActiveAppProtocol per active app,
     * each carrying only that app's appKey.
     */
    private void sendPush_Register() {

        MobileUpProtocolProto.MobileUpProtocol protocol = ProtoHelper.buildMobileUpProtocol(
                config.getClientId(),
                Constants.MobileUpMsgType.REGISTRATION.getValue());
        MobileUpProtocolProto.MobileUpProtocol.Builder builder = MobileUpProtocolProto.MobileUpProtocol.newBuilder(protocol);
        for (Map.Entry<String, MobileApp> app : activeApps.entrySet()) {

            MobileApp mobileApp = app.getValue();
            ActiveAppProtocolProto.ActiveAppProtocol.Builder appBuilder = ActiveAppProtocolProto.ActiveAppProtocol.newBuilder();
            appBuilder.setAppKey(mobileApp.getAppKey());
            builder.addActiveApps(appBuilder.build());
        }

        sendPush(builder.build(), null);
    }

    /**
     * Does nothing if the app is already active, so lastMsgId is then left unchanged. An inactive
     * app is moved with its stored userId and tags. Nothing is sent to the server, and the maps
     * are persisted only by stop() or when messages arrive.
     */
    public void activateApp(String appKey, long lastMsgId) {

        if (!activeApps.containsKey(appKey)) {

            if (inactiveApps.containsKey(appKey)) {

                MobileApp app = inactiveApps.get(appKey);
                app.setLastMsgId(lastMsgId);
                activeApps.put(appKey, app);
                inactiveApps.remove(appKey);
            } else {

                MobileApp app = new MobileApp();
                app.setAppKey(appKey);
                app.setLastMsgId(lastMsgId);
                activeApps.put(appKey, app);
            }
        }
    }

    /**
     * Moves the same MobileApp object back to inactiveApps; an appKey that is not active is
     * ignored.
     */
    public void inactivateApp(String appKey) {

        if (activeApps.containsKey(appKey)) {

            MobileApp app = activeApps.get(appKey);
            inactiveApps.put(appKey, app);
            activeApps.remove(appKey);
        }
    }

    /**
     * Returns a new map, but its MobileApp values are the same objects the client keeps updating.
     */
    public Map<String, MobileApp> getActiveApps() {

        Map<String, MobileApp> newMap = new ConcurrentHashMap<String, MobileApp>();
        newMap.putAll(activeApps);

        return newMap;
    }

    /**
     * The app always ends in activeApps with the new userId; if it was not active it is also put
     * into inactiveApps. The UPDATE_INFO request is sent through sendPush, and the listener hears
     * only the write result.
     */
    public void setUserId(String appKey, String userId, ITagKeyListener listener) {

        MobileApp app = activeApps.get(appKey);
        if (app == null) {

            app = inactiveApps.get(appKey);
            if (app == null) {

                app = new MobileApp();
                app.setAppKey(appKey);
                app.setUserId(userId);
            }
            inactiveApps.put(appKey, app);
        }
        app.setUserId(userId);
        activeApps.put(appKey, app);
        sendPush_UpdateInfo(app, listener);
    }

    /**
     * Mirrors setUserId for tags: the same map placement, then an UPDATE_INFO request carrying the
     * whole app.
     */
    public void setTags(String appKey, Set<String> tags, ITagKeyListener listener) {

        MobileApp app = activeApps.get(appKey);
        if (app == null) {

            app = inactiveApps.get(appKey);
            if (app == null) {

                app = new MobileApp();
                app.setAppKey(appKey);
                app.setTags(tags);
            }
            inactiveApps.put(appKey, app);
        }
        app.setTags(tags);
        activeApps.put(appKey, app);
        sendPush_UpdateInfo(app, listener);
    }

    /**
     * Sharable is required because the same handler instance is added to the pipeline of every
     * channel created on reconnect.
     */
    @ChannelHandler.Sharable
    private class MobileClientHandler extends SimpleChannelInboundHandler<MobileDownProtocolProto.MobileDownProtocol> {

        private Logger log = LoggerFactory.getLogger(MobileClientHandler.class);

        /**
         * A reconnect is scheduled only when the channel is no longer active; on an active channel
         * the exception is only printed.
         */
        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {

            cause.printStackTrace();
            if (ctx.channel() == null || !ctx.channel().isActive()) {

                log.error("连接异常，" + MobileClient.this.config.getReconnectDelay() + "秒后重连");
                ctx.channel().eventLoop().schedule(new Runnable() {

                    public void run() {

                        connectIfNotActive();
                    }
                }, MobileClient.this.config.getReconnectDelay(), TimeUnit.SECONDS);
            }
        }

        /**
         * A lost connection is reconnected on this channel's event loop after getReconnectDelay
         * seconds; one closed by stop(), which clears channel, is not.
         */
        @Override
        public void channelInactive(final ChannelHandlerContext ctx) {

            log.error("掉线，" + MobileClient.this.config.getReconnectDelay() + "秒后重连");
            ctx.channel().eventLoop().schedule(new Runnable() {

                public void run() {

                    if (channel != null) connectIfNotActive();
                }
            }, MobileClient.this.config.getReconnectDelay(), TimeUnit.SECONDS);
        }

        /**
         * Dispatches on the down message type; any exception while handling one message is logged
         * with the message and does not reach the pipeline.
         */
        @Override
        protected void messageReceived(ChannelHandlerContext ctx, MobileDownProtocolProto.MobileDownProtocol protocol) throws Exception {

            if (protocol != null) {

                final Channel channel = ctx.channel();
                try {

                    if (Constants.MobileDownMsgType.NEW_MSG_SIGNAL.getValue().equals(protocol.getMsgType())) {

                        log.debug("有新消息");
                        final MobileUpProtocolProto.MobileUpProtocol upProtocol = ProtoHelper.buildMobileUpProtocol(
                                clientId,
                                Constants.MobileUpMsgType.SYNC_MSG.getValue(),
                                activeApps.values());
                        // Written straight to this channel, bypassing sendPush and sendLock; the
                        // outcome is only logged.
                        ChannelFuture future = channel.writeAndFlush(upProtocol);
                        future.addListener(new ChannelFutureListener() {

                            @Override
                            public void operationComplete(ChannelFuture future) throws Exception {

                                log.debug(future.isSuccess() ? "发送同步消息成功" : "发送同步消息失败");
                                log.debug("同步消息" + "MobileUpProtocol: \n" + upProtocol.toString());
                            }
                        });
                    } else if (Constants.MobileDownMsgType.MESSAGE.getValue().equals(protocol.getMsgType())) {
                        log.debug("收到消息：一共" + protocol.getReceiveMsgCount() + "条消息");
                        // A MESSAGE with zero entries is only logged. Otherwise lastMsgId is
                        // updated and persisted before the listener sees the grouped messages.
                        if (protocol.getReceiveMsgCount() > 0) {
                            List<MobileRcvMessage> msgList = ProtoHelper.buildMobileRcvMessageList(protocol);
                            // group by app
                            Map<String, List<MobileRcvMessage>> groupMsg = groupMsgByAppKey(msgList);

                            updateLastMsgId(groupMsg);
                            if (mobileRcvMessageListener != null) {
                                log.debug("invoking the method: mobileRcvMessageListener.handle(groupMsg)");
                                mobileRcvMessageListener.handle(groupMsg);
                            }

                        }
                    } else if (Constants.MobileDownMsgType.REGISTRATION.getValue().equals(protocol.getMsgType())) {

                        log.debug("获取到注册id（clientId）: " + protocol.getClientId());
                        synchronized (registrationLock) {

                            // Stored in both the field and the config so later registrations reuse
                            // it. notifyAll then wakes the start thread waiting on this lock.
                            clientId = protocol.getClientId();
                            MobileClient.this.config.setClientId(clientId);
                            registrationLock.notifyAll();
                        }
                    } else {

                        log.debug("未知消息类型：" + protocol.getMsgType());
                    }
                } catch (Exception e) {

                    log.error("处理消息时发生错误：" + protocol.toString(), e);
                }
            }
        }

        /**
         * Keeps arrival order within each app. For example, messages A1, B1, A2 (by appKey) give A
         * → [A1, A2] and B → [B1]; empty or null input gives an empty map.
         */
        private Map<String, List<MobileRcvMessage>> groupMsgByAppKey(List<MobileRcvMessage> msgList) {

            Map<String, List<MobileRcvMessage>> groupMap = new HashMap<String, List<MobileRcvMessage>>();
            if (msgList != null && msgList.size() != 0) {

                for (MobileRcvMessage msg : msgList) {

                    String appKey = msg.getAppKey();

                    List<MobileRcvMessage> appMsg;
                    if (!groupMap.containsKey(appKey)) {

                        appMsg = new ArrayList<MobileRcvMessage>();
                        groupMap.put(appKey, appMsg);
                    } else {

                        appMsg = groupMap.get(appKey);
                    }
                    appMsg.add(msg);
                }
            }

            return groupMap;
        }

        /**
         * 将每组第一条消息的id设为activeApps或inactiveApps中对应应用的lastMsgId，
         * 并保存activeApps和inactiveApps
         *
         * @param groupMsg
         */
        private void updateLastMsgId(Map<String, List<MobileRcvMessage>> groupMsg) {

            // Apps found in neither map are skipped. Both maps are saved once per appKey inside
            // the loop, so two groups mean four save calls.
            if (groupMsg != null && groupMsg.size() != 0) {

                for (String appKey : groupMsg.keySet()) {
                    // Each group holds at least one message, because groupMsgByAppKey creates a
                    // list only when it adds a message to it.
                    long newMsgId = groupMsg.get(appKey).get(0).getMessageId();
                    MobileApp app = activeApps.get(appKey);
                    if (app == null) {

                        app = inactiveApps.get(appKey);
                    }

                    if (app != null) {

                        app.setLastMsgId(newMsgId);
                    }
                    persistanceService.saveActiveApps(activeApps);
                    persistanceService.saveInactiveApps(inactiveApps);
                }
            }
        }
    }
}
