package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorsanex.xhmobile.xhpush.common.proto.ActiveAppProtocolProto.ActiveAppProtocol;
import com.lorsanex.xhmobile.xhpush.common.proto.MobileDownProtocolProto.MobileDownProtocol;
import com.lorsanex.xhmobile.xhpush.common.proto.MobileRcvMessageProtocolProto.MobileRcvMessageProtocol;
import com.lorsanex.xhmobile.xhpush.common.proto.MobileUpProtocolProto.MobileUpProtocol;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the push server that the push client SDK (MobileClient) connects to. Same framing
 * and classes as the client's MobileClientHandlerInitializer: varint32 length + protobuf,
 * MobileUpProtocol in, MobileDownProtocol out. Registration ("20") gets "120" with a new clientId;
 * a sync ("2") or an info update ("10") gets "110" with the stored messages of each app sent that
 * are newer than its lastMsgId, newest first; a new message sends "100" to every connected client.
 * Messages come from stubs/data/messages.json, the console ("push") and post().
 */
public class PushServer {

    public static class Message {
        public long msgId;
        public String appKey;
        public String body;
        public List<String> tags;
        public long pushTime;
        public long expireTime;
    }

    /** A client known by its clientId: its current connection and the apps it last sent. */
    static class PushClient {
        Channel channel;
        Map<String, ActiveAppProtocol> apps = new ConcurrentHashMap<>();
    }

    private static final long LIFETIME = TimeUnit.DAYS.toMillis(7);
    private static final List<Message> store = new ArrayList<>(); // oldest first
    private static long lastMsgId;
    private static final Map<String, PushClient> clients = new ConcurrentHashMap<>();
    private static final Set<String> bound = new HashSet<>();

    static {
        try {
            File f = new File(System.getProperty("stub.data", "stubs/data"), "messages.json");
            for (Object o : JSON.parseArray(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8))) {
                JSONObject m = (JSONObject) o;
                add(m.getString("appKey"), m.getJSONObject("body").toJSONString(), m.getJSONArray("tags").toJavaList(String.class));
            }
        } catch (Exception e) {
            throw new RuntimeException("cannot read stubs/data/messages.json", e);
        }
    }

    /** Listens on host:port; a second call for the same address does nothing. */
    public static void start(String host, int port) throws Exception {
        synchronized (bound) {
            if (!bound.add(host + ":" + port)) return;
        }
        new ServerBootstrap().group(new NioEventLoopGroup(1), new NioEventLoopGroup())
                .channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new ProtobufVarint32FrameDecoder(),
                                new ProtobufDecoder(MobileUpProtocol.getDefaultInstance()),
                                new ProtobufVarint32LengthFieldPrepender(), new ProtobufEncoder(), HANDLER);
                    }
                })
                .bind(host, port).sync();
        System.out.println("push server listening on " + host + ":" + port);
    }

    /** Runs the push server alone (-Dpush.host, -Dpush.port), reading console commands. */
    public static void main(String[] args) throws Exception {
        start(System.getProperty("push.host", "127.0.0.1"), Integer.getInteger("push.port", 9901));
        System.out.println("type 'help'");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            System.out.println(handleCommand(line.trim()));
        }
        Thread.currentThread().join();
    }

    public static synchronized List<Message> messages() {
        List<Message> list = new ArrayList<>(store);
        Collections.reverse(list);
        return list;
    }

    public static Message post(String appKey, String body, List<String> tags) {
        Message m = add(appKey, body, tags);
        MobileDownProtocol signal = MobileDownProtocol.newBuilder().setMsgType("100").build();
        for (PushClient c : clients.values()) {
            if (c.channel != null && c.channel.isActive()) c.channel.writeAndFlush(signal);
        }
        return m;
    }

    private static synchronized Message add(String appKey, String body, List<String> tags) {
        Message m = new Message();
        m.msgId = ++lastMsgId;
        m.appKey = appKey;
        m.body = body;
        m.tags = tags != null ? tags : new ArrayList<String>();
        m.pushTime = System.currentTimeMillis();
        m.expireTime = m.pushTime + LIFETIME;
        store.add(m);
        return m;
    }

    public static String handleCommand(String line) {
        String[] w = line.split("\\s+", 3);
        StringBuilder out = new StringBuilder();
        if (w[0].equals("push") && w.length == 3) {
            out.append("pushed msgId ").append(post(w[1], w[2], new ArrayList<String>()).msgId);
        } else if (w[0].equals("messages")) {
            for (Message m : messages()) {
                out.append(m.msgId).append(' ').append(m.appKey).append(" tags=").append(m.tags).append(' ').append(m.body).append('\n');
            }
        } else if (w[0].equals("clients")) {
            for (Map.Entry<String, PushClient> e : clients.entrySet()) {
                Channel ch = e.getValue().channel;
                out.append(e.getKey()).append(ch != null && ch.isActive() ? " online" : " offline").append('\n');
                for (ActiveAppProtocol a : e.getValue().apps.values()) {
                    out.append("  ").append(a.getAppKey()).append(" lastMsgId=").append(a.getLastMsgId())
                            .append(" tags=").append(a.getTagsList()).append(" userId=").append(a.getUserId()).append('\n');
                }
            }
        } else if (!line.isEmpty()) {
            out.append("push <appKey> <json body>: store a message and signal the connected clients\n")
                    .append("messages: stored messages, newest first\n")
                    .append("clients: clients with their apps as last sent");
        }
        return out.toString().trim();
    }

    /** The stored messages of each app newer than its lastMsgId, not expired, newest first; a message with tags goes only to an app holding one of them. */
    private static synchronized List<MobileRcvMessageProtocol> find(List<ActiveAppProtocol> apps) {
        List<MobileRcvMessageProtocol> found = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (ActiveAppProtocol app : apps) {
            for (Message m : messages()) {
                if (m.appKey.equals(app.getAppKey()) && m.msgId > app.getLastMsgId() && m.expireTime > now
                        && (m.tags.isEmpty() || !Collections.disjoint(m.tags, app.getTagsList()))) {
                    found.add(MobileRcvMessageProtocol.newBuilder().setBody(m.body).setAppKey(m.appKey).setMsgId(m.msgId)
                            .setPushTime(m.pushTime).setExpireTime(m.expireTime).addAllTags(m.tags).build());
                }
            }
        }
        return found;
    }

    private static final ChannelHandler HANDLER = new Handler();

    @ChannelHandler.Sharable
    private static class Handler extends SimpleChannelInboundHandler<MobileUpProtocol> {
        @Override
        protected void messageReceived(ChannelHandlerContext ctx, MobileUpProtocol up) {
            String type = up.getMsgType();
            // A client that reconnects sends no new registration, only its clientId.
            String clientId = type.equals("20") ? UUID.randomUUID().toString().replace("-", "") : up.getClientId();
            PushClient c = clients.get(clientId);
            if (c == null) {
                c = new PushClient();
                clients.put(clientId, c);
            }
            c.channel = ctx.channel();
            for (ActiveAppProtocol a : up.getActiveAppsList()) c.apps.put(a.getAppKey(), a);
            if (type.equals("20")) {
                ctx.writeAndFlush(MobileDownProtocol.newBuilder().setMsgType("120").setClientId(clientId).build());
            } else if (type.equals("2") || type.equals("10")) {
                List<MobileRcvMessageProtocol> found = find(up.getActiveAppsList());
                if (!found.isEmpty()) {
                    ctx.writeAndFlush(MobileDownProtocol.newBuilder().setMsgType("110").addAllReceiveMsg(found).build());
                }
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            System.out.println("push connection " + ctx.channel().remoteAddress() + ": " + cause);
            ctx.close();
        }
    }
}
