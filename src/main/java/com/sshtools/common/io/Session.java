/*
 * Declares what callers can do with one connection: write messages to it, close it, turn reading
 * on or off, read its addresses and times, and keep named attributes.
 */
package com.sshtools.common.io;

import java.net.SocketAddress;

/**
 * One connection as the transport sees it.
 */
public interface Session {

	BufferFactory getBufferFactory();

	void close(boolean immediately);

	boolean isConnected();

	void write(Object message);

	SocketAddress getLocalAddress();

	SocketAddress getRemoteAddress();

	long getLastIoTime();

	void setReadable(boolean readable);

	Object getAttribute(String name);

	Object getAttribute(String name, Object def);

	void setAttribute(String name, Object obj);

	boolean containsAttribute(String name);

	long getCreationTime();

	void dispose();

}
