/*
 * Builds buffer adapters, either over newly allocated fixed-capacity heap buffers or over existing
 * byte arrays and channel buffers, and is shared through a lazily created single instance.
 */
package com.sshtools.netty;

import com.sshtools.common.io.BufferFactory;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;

public class ChannelBufferAdapterFactory implements BufferFactory {

	static ChannelBufferAdapterFactory instance;

	ChannelBufferAdapterFactory() {
	}

	@Override
	public ChannelBufferAdapter allocate(int capacity, boolean direct) {
		// The direct flag does not change the result; both allocate overloads build the same heap
		// buffer, and writing past its capacity throws.
		return new ChannelBufferAdapter(ChannelBuffers.buffer(capacity));
	}

	@Override
	public ChannelBufferAdapter allocate(int capacity) {
		return new ChannelBufferAdapter(ChannelBuffers.buffer(capacity));
	}

	@Override
	public ChannelBufferAdapter wrap(byte[] data) {
		// Wrapping shares the array rather than copying it, so later changes to data show through
		// the buffer.
		return new ChannelBufferAdapter(ChannelBuffers.wrappedBuffer(data));
	}

	@Override
	public ChannelBufferAdapter wrap(byte[] data, int off, int len) {
		return new ChannelBufferAdapter(ChannelBuffers.wrappedBuffer(data, off, len));
	}

	public ChannelBufferAdapter wrap(ChannelBuffer buffer) {
		return new ChannelBufferAdapter(buffer);
	}

	public static ChannelBufferAdapterFactory getInstance() {
		return instance == null ? (instance = new ChannelBufferAdapterFactory()) : instance;
	}

}
