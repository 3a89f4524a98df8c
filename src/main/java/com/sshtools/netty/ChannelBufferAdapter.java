/*
 * Wraps a Netty channel buffer behind the common Buffer interface so protocol code can read and
 * write it. Reads advance the buffer's reader index and writes its writer index, so the read
 * position and the amount left both come from those two indices rather than from a limit.
 */
package com.sshtools.netty;

import com.sshtools.common.io.Buffer;

import org.jboss.netty.buffer.ChannelBuffer;

public class ChannelBufferAdapter implements Buffer {

	ChannelBuffer buffer;

	ChannelBufferAdapter(ChannelBuffer buffer) {
		this.buffer = buffer;
	}

	@Override
	public int remaining() {
		// Writer index minus reader index: with 10 bytes written and 4 read, this gives 6 while
		// position gives 4.
		return buffer.readableBytes();
	}

	@Override
	public void clear() {
		buffer.clear();
	}

	@Override
	public void flip() {
		// ChannelBuffer keeps separate reader and writer indices, nothing to flip
	}

	@Override
	public void get(byte[] b) {
		buffer.readBytes(b);
	}

	@Override
	public void put(byte[] msg, int offset, int length) {
		buffer.writeBytes(msg, offset, length);
	}

	@Override
	public void putInt(int value) {
		// Appends four bytes in the buffer's byte order, big-endian for the buffers the factory
		// builds.
		buffer.writeInt(value);
	}

	@Override
	public void put(byte b) {
		buffer.writeByte(b);
	}

	@Override
	public void put(byte[] b) {
		buffer.writeBytes(b);
	}

	@Override
	public int position() {
		return buffer.readerIndex();
	}

	@Override
	public void get(byte[] b, int offset, int len) {
		buffer.readBytes(b, offset, len);
	}

	@Override
	public boolean hasRemaining() {
		if (buffer.readableBytes() > 0)
			return true;
		return false;
	}

	@Override
	public byte get() {
		return buffer.readByte();
	}

	@Override
	public void skip(int length) {
		buffer.skipBytes(length);
	}

	@Override
	public void put(Buffer buf) {
		// Works only when the argument is another adapter; copies all its readable bytes and
		// advances its reader index by that count.
		buffer.writeBytes(((ChannelBufferAdapter) buf).buffer);
	}

	@Override
	public int capacity() {
		return buffer.capacity();
	}

	@Override
	public byte[] array() {
		return buffer.array();
	}

	@Override
	public int arrayOffset() {
		return buffer.arrayOffset();
	}

	@Override
	public void compact() {
		// no-op for ChannelBuffer
	}

	@Override
	public void mark() {
		buffer.markReaderIndex();
	}

	@Override
	public int getInt() {
		return buffer.readInt();
	}

	@Override
	public Buffer getSlice(int count) {
		// The slice shares content with this buffer, and this buffer's reader index moves past the
		// count bytes.
		return ChannelBufferAdapterFactory.getInstance().wrap(buffer.readSlice(count));
	}

	public ChannelBuffer getChannelBuffer() {
		return buffer;
	}

}
