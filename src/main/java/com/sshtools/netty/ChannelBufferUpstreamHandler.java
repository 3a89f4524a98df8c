/*
 * Wraps each received channel buffer in a Buffer adapter and fires it to the next upstream
 * handler, so handlers after it see the common type; any other message type fails the cast.
 */
package com.sshtools.netty;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;

public class ChannelBufferUpstreamHandler extends SimpleChannelUpstreamHandler {

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
		ChannelBufferAdapter buf = ChannelBufferAdapterFactory.getInstance().wrap((ChannelBuffer) e.getMessage());
		Channels.fireMessageReceived(ctx, buf);
	}

}
