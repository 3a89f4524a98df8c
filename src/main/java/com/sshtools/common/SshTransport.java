package com.sshtools.common;

import com.sshtools.common.io.Session;

/**
 * Implemented by the library's caller; told of each session's events and messages.
 */
public interface SshTransport {

	void sessionCreated(Session session);

	void sessionOpened(Session session);

	void messageReceived(Session session, Object message);

	void exceptionCaught(Session session, Throwable cause);

	void sessionClosed(Session session);

}
