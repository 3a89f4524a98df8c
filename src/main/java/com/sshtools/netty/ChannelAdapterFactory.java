/*
 * Process-wide registry mapping each Netty channel to one adapter, built lazily on first lookup
 * and dropped on removal; every access is synchronized on the single instance.
 */
package com.sshtools.netty;

import java.util.HashMap;
import java.util.Map;

import org.jboss.netty.channel.Channel;

public class ChannelAdapterFactory {

	Map<Channel, ChannelAdapter> sessions = new HashMap<Channel, ChannelAdapter>();
	static ChannelAdapterFactory instance;

	public static synchronized ChannelAdapterFactory getInstance() {
		return instance == null ? (instance = new ChannelAdapterFactory()) : instance;
	}

	public synchronized ChannelAdapter getSession(Channel channel) {
		// A lookup after removal builds a new adapter with empty attributes and a fresh creation
		// time.
		if (!sessions.containsKey(channel)) {
			ChannelAdapter adapter = new ChannelAdapter(channel);
			sessions.put(channel, adapter);
		}
		return sessions.get(channel);
	}

	public synchronized void removeSession(ChannelAdapter adapter) {
		sessions.remove(adapter.getChannel());

	}
}
