/*
 * Bridges Netty channel events to the SSH transport, looking up the channel's session adapter from
 * the shared factory before each call. Open, connected, message, exception and closed events
 * become the transport's session created, opened, received, exception and closed callbacks.
 * Closing drops the channel's mapping and marks the handler context, which exceptionCaught reads
 * to avoid keeping an adapter it had to rebuild.
 */
package com.sshtools.netty;

import com.sshtools.common.SshTransport;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;

public class SimpleChannelHandlerAdapter extends SimpleChannelHandler {

	SshTransport transport;

	public SimpleChannelHandlerAdapter(SshTransport transport) {
		this.transport = transport;
	}

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
		ChannelAdapter session = ChannelAdapterFactory.getInstance().getSession(ctx.getChannel());
		// The message here is what the decoder fired upstream, not raw bytes.
		transport.messageReceived(session, e.getMessage());
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
		ChannelAdapter session = ChannelAdapterFactory.getInstance().getSession(ctx.getChannel());
		transport.exceptionCaught(session, e.getCause());
		// The mapping is dropped here only after channelClosed, for an adapter that a late write
		// built; before it, later events and sessionClosed keep the session's attributes.
		if (ctx.getAttachment() != null) {
			ChannelAdapterFactory.getInstance().removeSession(session);
		}
	}

	@Override
	public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		ChannelAdapter session = ChannelAdapterFactory.getInstance().getSession(ctx.getChannel());
		transport.sessionCreated(session);
	}

	@Override
	public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		ChannelAdapter session = ChannelAdapterFactory.getInstance().getSession(ctx.getChannel());
		transport.sessionOpened(session);
	}

	@Override
	public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		// Only looks up the session, building one if the channel has none; no transport callback
		// follows.
		ChannelAdapterFactory.getInstance().getSession(ctx.getChannel());
	}

	@Override
	public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		ChannelAdapter session = ChannelAdapterFactory.getInstance().getSession(ctx.getChannel());
		// The transport is told before the mapping goes, so it still sees this session's
		// attributes; the attachment set afterwards is per channel, since each pipeline gets its
		// own handler.
		transport.sessionClosed(session);
		ChannelAdapterFactory.getInstance().removeSession(session);
		ctx.setAttachment(Boolean.TRUE);
	}

}
