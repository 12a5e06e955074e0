/*
 * Builds Netty client bootstraps that open NIO TCP connections with SO_KEEPALIVE to one remote
 * address, each installing a MobileClientHandlerInitializer built from the given handlers and, in
 * two of the methods, an SSLContext. getInstance reconfigures one static Bootstrap and one static
 * event loop group shared by all callers. Each createClientBootstrap call builds an independent
 * Bootstrap with its own NioEventLoopGroup. Callers connect through the Bootstrap themselves;
 * nothing here connects or shuts a group down.
 */
package com.lorsanex.xhmobile.xhpush.sdk.android.netty;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.SocketAddress;

import javax.net.ssl.SSLContext;

public class BootstrapFactory {

	private static Bootstrap bootstrap;
	private static EventLoopGroup eventLoopGroup;
	private static BootstrapFactory factory;
	
	private BootstrapFactory(){
		
	}
	
	public static BootstrapFactory getInstance(SocketAddress socketAddress,
			SSLContext sslContext, ChannelHandler... handlers){
		
		if(bootstrap == null){
			bootstrap = new Bootstrap();
		} 
		if(eventLoopGroup == null){
			eventLoopGroup = new NioEventLoopGroup();
		}

		// Netty takes the group and channel type only once per bootstrap.
		if(bootstrap.group() == null){
			bootstrap.group(eventLoopGroup).channel(NioSocketChannel.class);
		}
		// Address, keepalive and handler are set again on every call, so the static bootstrap
		// connects with the arguments of the most recent getInstance call.
		bootstrap.remoteAddress(socketAddress).option(ChannelOption.SO_KEEPALIVE, true)
			.handler(new MobileClientHandlerInitializer(sslContext, handlers));
		
		return factory == null ? new BootstrapFactory() : factory;
	}
	

	public static Bootstrap createClientBootstrap(SocketAddress socketAddress,
			SSLContext sslContext, ChannelHandler... handlers) throws Exception {
		
		Bootstrap bootstrap = new Bootstrap();
		// Each call starts a fresh event loop group, so every bootstrap returned here runs on its
		// own threads, which the caller must shut down.
		EventLoopGroup nioEventLoopGroup = new NioEventLoopGroup();
		bootstrap.group(nioEventLoopGroup).channel(NioSocketChannel.class)
			.remoteAddress(socketAddress).option(ChannelOption.SO_KEEPALIVE, true)
			.handler(new MobileClientHandlerInitializer(sslContext, handlers));
		return bootstrap;
	}
	
	public static Bootstrap createClientBootstrap(SocketAddress socketAddress,
			ChannelHandler... handlers) throws Exception {
		
		Bootstrap bootstrap = new Bootstrap();
		EventLoopGroup nioEventLoopGroup = new NioEventLoopGroup();
		bootstrap.group(nioEventLoopGroup).channel(NioSocketChannel.class)
			.remoteAddress(socketAddress).option(ChannelOption.SO_KEEPALIVE, true)
			.handler(new MobileClientHandlerInitializer(handlers));
		return bootstrap;
	}

}
