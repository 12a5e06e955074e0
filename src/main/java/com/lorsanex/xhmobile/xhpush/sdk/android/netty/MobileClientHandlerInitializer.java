/*
 * Builds the pipeline of each new client socket channel. Inbound bytes pass through TLS when an
 * SSLContext is given, are split into frames and are decoded before the caller's handlers see
 * them. Outbound messages go the other way: they are serialized, then length-prefixed, then
 * encrypted. The same handler array is added to every channel this initializer sets up.
 */
package com.lorsanex.xhmobile.xhpush.sdk.android.netty;

import com.lorsanex.xhmobile.xhpush.common.proto.MobileDownProtocolProto;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;
import io.netty.handler.ssl.SslHandler;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

/**
 * Pipeline of a push connection: optional TLS, then every protobuf message framed by a varint32
 * length prefix. Incoming frames decode to MobileDownProtocol; written messages (MobileUpProtocol)
 * are encoded. The given handlers come last.
 */
public class MobileClientHandlerInitializer extends ChannelInitializer<SocketChannel> {

	private SSLContext sslContext;
	private ChannelHandler[] handlers;

	public MobileClientHandlerInitializer(SSLContext sslContext, ChannelHandler... handlers) {
		this.sslContext = sslContext;
		this.handlers = handlers;
	}

	public MobileClientHandlerInitializer(ChannelHandler... handlers) {
		this(null, handlers);
	}

	@Override
	protected void initChannel(SocketChannel ch) throws Exception {
		ChannelPipeline pipeline = ch.pipeline();
		if (sslContext != null) {
			SSLEngine engine = sslContext.createSSLEngine();
			// Client mode makes this side open the TLS handshake as the connecting party.
			engine.setUseClientMode(true);
			// Added first so it sits next to the socket. It decrypts before framing and encrypts
			// after the length prefix is added.
			pipeline.addLast("ssl", new SslHandler(engine));
		}
		// Splits the stream on varint32 length prefixes, so the decoder after it always gets one
		// whole message.
		pipeline.addLast("frameDecoder", new ProtobufVarint32FrameDecoder());
		pipeline.addLast("protobufDecoder", new ProtobufDecoder(MobileDownProtocolProto.MobileDownProtocol.getDefaultInstance()));
		// Outbound handlers run from the tail toward the head, so the encoder below serializes
		// first and this handler then adds the length.
		pipeline.addLast("frameEncoder", new ProtobufVarint32LengthFieldPrepender());
		pipeline.addLast("protobufEncoder", new ProtobufEncoder());
		// The caller's handlers come after the codecs, so they read decoded messages and write
		// protobuf objects. Every channel gets these same instances, and Netty refuses to add a
		// handler to a second pipeline unless it is marked Sharable.
		pipeline.addLast(handlers);
	}
}
