/*
 * Turns incoming raw channel buffers into SSH messages: each received buffer is wrapped, handed
 * with the channel's session to the protocol decoder, and every message the decoder writes out is
 * fired to the next upstream handler. The open and connected overrides only forward the event.
 */
package com.sshtools.netty;

import com.sshtools.common.SshProtocolDecoder;
import com.sshtools.common.io.SessionDecoder;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;

public class SshMessageDecoder extends SimpleChannelUpstreamHandler {

	@Override
	public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {

		super.channelOpen(ctx, e);
	}

	@Override
	public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {

		super.channelConnected(ctx, e);
	}

	/**
	 * One decoder per handler instance, and the pipeline factory builds a new handler per channel,
	 * so any state the decoder keeps is per connection.
	 */
	SshProtocolDecoder decoder = new SshProtocolDecoder();

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
		ChannelAdapter session = ChannelAdapterFactory.getInstance().getSession(e.getChannel());
		ChannelBufferAdapter buf = ChannelBufferAdapterFactory.getInstance().wrap((ChannelBuffer) e.getMessage());
		decoder.decode(session, buf, new SessionDecoderImpl(ctx));
	}

	class SessionDecoderImpl implements SessionDecoder {

		ChannelHandlerContext ctx;

		SessionDecoderImpl(ChannelHandlerContext ctx) {
			this.ctx = ctx;
		}

		@Override
		public void write(Object obj) {
			// Fired from this handler's own context, so the message skips this handler and reaches
			// the next upstream one; each call fires one message.
			Channels.fireMessageReceived(ctx, obj);
		}

	}
}
