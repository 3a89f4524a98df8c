package com.sshtools.common.io;

/**
 * Receives each message that a decoder reads from the connection.
 */
public interface SessionDecoder {

	void write(Object obj);

}
