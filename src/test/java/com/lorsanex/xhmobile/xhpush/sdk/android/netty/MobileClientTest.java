/*
 * Runs the push client end to end against the in-process PushServer from stubserver: each test
 * starts a server on a free local port, builds a MobileClient from a MobileClientConfig and waits
 * on a CountDownLatch for a zero registration code. Messages reach the test through the
 * IMobileRcvMessageListener bean set in ApplicationContext. The client's reported state is checked
 * by polling the server's "clients" command text. Tests wait with bounded timeouts rather than
 * fixed ordering.
 */
package com.lorsanex.xhmobile.xhpush.sdk.android.netty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lorsanex.xhmobile.xhpush.common.vo.mobile.MobileRcvMessage;
import com.lorsanex.xhmobile.xhpush.sdk.android.context.ApplicationContext;
import com.lorsanex.xhmobile.xhpush.sdk.android.listener.IMobileRcvMessageListener;
import com.lorsanex.xhmobile.xhpush.sdk.android.util.MobileClientConfig;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import stubserver.PushServer;

public class MobileClientTest {

    @Test
    public void registersReceivesPostedMessageAndReportsTagsAndLastMsgId() throws Exception {
        int port = startServer();
        final BlockingQueue<MobileRcvMessage> received = new LinkedBlockingQueue<>();
        // The listener gets a map of message lists, so every list is flattened into one queue that
        // the test thread can poll with a timeout.
        ApplicationContext.setBean(IMobileRcvMessageListener.class, messages -> {
            for (java.util.List<MobileRcvMessage> list : messages.values()) received.addAll(list);
        });
        MobileClientConfig config = new MobileClientConfig();
        config.setHost("127.0.0.1");
        config.setPort(port);
        config.setClientId("device-1");
        MobileClient client = MobileClient.newInstance(config);
        client.activateApp("clientTestApp", 0L);
        CountDownLatch registered = new CountDownLatch(1);
        client.start(code -> { if (code == 0) registered.countDown(); });

        assertTrue("registration reply", registered.await(10, TimeUnit.SECONDS));
        String clientId = client.getConfig().getClientId();
        // Registration must replace the configured id "device-1" with one assigned by the server,
        // read back from the client's config.
        assertNotEquals("device-1", clientId);
        assertTrue(PushServer.handleCommand("clients").contains(clientId + " online"));

        // The post has an empty tag list, so the message is not narrowed by tags; its body, app
        // key and id must come back unchanged through the listener.
        PushServer.Message posted = PushServer.post("clientTestApp", "{\"activityType\":30}", new ArrayList<String>());
        MobileRcvMessage got = received.poll(10, TimeUnit.SECONDS);
        assertNotNull("pushed message", got);
        assertEquals(posted.body, got.getContent());
        assertEquals("clientTestApp", got.getAppKey());
        assertEquals(posted.msgId, got.getMessageId());

        // The sync reports the last received id, which the server shows as "lastMsgId=..." with
        // the app's tags, still empty here.
        client.sendPush_SyncMsg();
        awaitServerSees("clientTestApp lastMsgId=" + posted.msgId + " tags=[]");
        // After the tag "bankId:1" is set, the same line must show it in the server's report.
        client.setTags("clientTestApp", Collections.singleton("bankId:1"), null);
        awaitServerSees("clientTestApp lastMsgId=" + posted.msgId + " tags=[bankId:1]");
    }

    @Test
    public void aStoppedClientStaysDisconnected() throws Exception {
        MobileClientConfig config = new MobileClientConfig();
        config.setHost("127.0.0.1");
        config.setPort(startServer());
        config.setClientId("device-2");
        MobileClient client = MobileClient.newInstance(config);
        CountDownLatch registered = new CountDownLatch(1);
        client.start(code -> { if (code == 0) registered.countDown(); });
        assertTrue("registration reply", registered.await(10, TimeUnit.SECONDS));

        client.stop();
        // Waits one reconnect delay plus 2 seconds, so a reconnect scheduled by the client would
        // have had time to run and make isActive true.
        Thread.sleep(TimeUnit.SECONDS.toMillis(config.getReconnectDelay()) + 2000);
        assertFalse(client.isActive());
    }

    @Test
    public void theSharedBootstrapCanBeAimedAtANewAddress() throws Exception {
        // The first call aims the shared bootstrap at port 9901; the second, with another address,
        // must still return an instance.
        BootstrapFactory.getInstance(new InetSocketAddress("127.0.0.1", 9901), null);
        assertNotNull(BootstrapFactory.getInstance(new InetSocketAddress("127.0.0.1", startServer()), null));
    }

    /**
     * Binding to port 0 lets the OS pick a free port, which is released before PushServer binds
     * it.
     */
    private static int startServer() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        PushServer.start("127.0.0.1", port);
        return port;
    }

    /**
     * Polls the server report up to 50 times, 100 ms apart (about 5 seconds), then asserts once
     * more with the full report as the failure message.
     */
    private static void awaitServerSees(String text) throws InterruptedException {
        for (int i = 0; i < 50 && !PushServer.handleCommand("clients").contains(text); i++) Thread.sleep(100);
        assertTrue(PushServer.handleCommand("clients"), PushServer.handleCommand("clients").contains(text));
    }
}
