/*
 * Presents one Netty channel as a session: closing, connection state, addresses and read
 * throttling go straight to the channel, and buffers come from the shared channel-buffer factory.
 * Instances are built and cached per channel by the adapter factory, so attributes set during one
 * event are still there for later events on that channel.
 */
package com.sshtools.netty;

import com.sshtools.common.io.BufferFactory;

import java.net.SocketAddress;

import org.jboss.netty.channel.Channel;

public class ChannelAdapter extends AbstractSession {

	Channel channel;
	/**
	 * Set only by write, so it stays 0 until the first write and does not track reads.
	 */
	long lastIoTime;

	public ChannelAdapter(Channel channel) {
		this.channel = channel;
	}

	@Override
	public BufferFactory getBufferFactory() {
		return ChannelBufferAdapterFactory.getInstance();
	}

	@Override
	public void close(boolean immediately) {
		channel.close();
	}

	@Override
	public boolean isConnected() {
		return channel.isConnected();
	}

	@Override
	public void write(Object message) {
		lastIoTime = System.currentTimeMillis();
		// The channel write starts at the tail of the pipeline and travels downstream, so the
		// message passes through the SSH encoder before reaching the socket.
		channel.write(message);
	}

	@Override
	public SocketAddress getLocalAddress() {
		return channel.getLocalAddress();
	}

	@Override
	public SocketAddress getRemoteAddress() {
		return channel.getRemoteAddress();
	}

	@Override
	public long getLastIoTime() {
		return lastIoTime;
	}

	@Override
	public void setReadable(boolean readable) {
		channel.setReadable(readable);
	}

	public Channel getChannel() {
		return channel;
	}

}
