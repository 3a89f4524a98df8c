/*
 * Builds the per-channel pipeline: events first pass a thread pool, then the SSH decoder turns
 * bytes into messages for the transport handler, whose writes travel back down through the
 * encoder.
 */
package com.sshtools.netty;

import com.sshtools.common.SshTransport;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.execution.ExecutionHandler;
import org.jboss.netty.handler.execution.OrderedMemoryAwareThreadPoolExecutor;

public class ChannelPipelineFactoryImpl implements ChannelPipelineFactory {

	SshTransport transport;
	/**
	 * One executor shared by all pipelines, with 16 core threads and no memory limits; it keeps
	 * each channel's events in order while moving handler work off the I/O threads.
	 */
	static ExecutionHandler executionHandler = new ExecutionHandler(new OrderedMemoryAwareThreadPoolExecutor(16, 0, 0));

	public ChannelPipelineFactoryImpl(SshTransport transport) {
		this.transport = transport;
	}

	@Override
	public ChannelPipeline getPipeline() throws Exception {
		return Channels.pipeline(executionHandler, new SshMessageDecoder(), new SshMessageEncoder(), new SimpleChannelHandlerAdapter(transport));
	}

}
