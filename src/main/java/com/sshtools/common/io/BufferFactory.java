/*
 * Creates Buffers, either new ones with a capacity or ones that wrap byte arrays.
 */
package com.sshtools.common.io;

public interface BufferFactory {

	Buffer allocate(int capacity, boolean direct);

	Buffer allocate(int capacity);

	Buffer wrap(byte[] data);

	Buffer wrap(byte[] data, int off, int len);

}
