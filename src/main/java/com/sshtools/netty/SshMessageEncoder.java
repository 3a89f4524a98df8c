/*
 * Encodes outgoing messages for the wire: each write event goes to the SSH protocol encoder with
 * the channel's session, and whatever buffers it produces continue downstream under the original
 * write's future. Other downstream events, such as close, pass on unchanged.
 */
package com.sshtools.netty;

import com.sshtools.common.SshProtocolEncoder;
import com.sshtools.common.io.SessionEncoder;

import org.jboss.netty.channel.ChannelEvent;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelDownstreamHandler;

public class SshMessageEncoder extends SimpleChannelDownstreamHandler {

	SshProtocolEncoder encoder = new SshProtocolEncoder();

	@Override
	public void handleDownstream(ChannelHandlerContext ctx, ChannelEvent e) throws Exception {
		if (e instanceof MessageEvent) {
			MessageEvent evt = (MessageEvent) e;
			ChannelAdapter session = ChannelAdapterFactory.getInstance().getSession(e.getChannel());
			// The original event is not forwarded; only what the encoder writes through this
			// callback reaches the socket.
			encoder.encode(session, evt.getMessage(), new SessionEncoderImpl(ctx, evt));
		} else {
			super.handleDownstream(ctx, e);
		}
	}

	class SessionEncoderImpl implements SessionEncoder {

		ChannelHandlerContext ctx;
		MessageEvent evt;

		SessionEncoderImpl(ChannelHandlerContext ctx, MessageEvent evt) {
			this.ctx = ctx;
			this.evt = evt;
		}

		@Override
		public void write(Object obj) {
			// The encoder must hand over adapters from the channel-buffer factory; the raw channel
			// buffer is unwrapped so the next handler gets a Netty type.
			ChannelBufferAdapter buf = (ChannelBufferAdapter) obj;
			Channels.write(ctx, evt.getFuture(), buf.getChannelBuffer());
		}

	}
}
