package com.sshtools.common.io;

/**
 * Receives each buffer that an encoder frames for the connection.
 */
public interface SessionEncoder {

	void write(Object obj);

}
