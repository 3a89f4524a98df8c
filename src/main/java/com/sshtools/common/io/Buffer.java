package com.sshtools.common.io;

/**
 * A byte buffer as the SSH protocol code reads and writes it.
 */
public interface Buffer {

	int remaining();

	void clear();

	void flip();

	void get(byte[] b);

	void get(byte[] b, int offset, int len);

	byte get();

	void put(byte[] msg, int offset, int length);

	void put(byte[] b);

	void put(byte b);

	void put(Buffer buf);

	void putInt(int value);

	int getInt();

	int position();

	boolean hasRemaining();

	void skip(int length);

	int capacity();

	byte[] array();

	int arrayOffset();

	void compact();

	void mark();

	Buffer getSlice(int count);

}
