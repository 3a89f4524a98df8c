/*
 * Turns incoming bytes into the peer's identification line, written out as a String, and then
 * unencrypted packet payloads, written out as Buffers. decode puts leftover bytes in front of the
 * new ones, feeds readLine until a line starts with SSH-, then loops readPacket and keeps any
 * incomplete tail in pending.
 */
package com.sshtools.common;

import com.sshtools.common.io.Buffer;
import com.sshtools.common.io.Session;
import com.sshtools.common.io.SessionDecoder;

import java.io.IOException;

/**
 * Reads the identification line, then binary packets with no cipher and no MAC (RFC 4253 4.2 and
 * 6). Keeps one channel's state, so each channel needs its own instance.
 */
public class SshProtocolDecoder {

	StringBuilder line = new StringBuilder();
	boolean identified;
	/**
	 * Length of the packet being read, or -1 while its length field is still unread; it is kept
	 * across calls.
	 */
	int packetLength = -1;
	Buffer pending;

	public void decode(Session session, Buffer buf, SessionDecoder out) throws IOException {
		if (pending != null) {
			Buffer joined = session.getBufferFactory().allocate(pending.remaining() + buf.remaining());
			joined.put(pending);
			joined.put(buf);
			buf = joined;
			pending = null;
		}
		while (!identified && buf.hasRemaining()) {
			readLine(buf.get(), out);
		}
		// Stops at an incomplete packet; packetLength keeps its value, so the length field is not
		// read twice.
		while (identified && readPacket(buf, out)) {
		}
		if (buf.hasRemaining()) {
			// Kept until the next read completes it
			pending = session.getBufferFactory().allocate(buf.remaining());
			pending.put(buf);
		}
	}

	void readLine(byte b, SessionDecoder out) {
		if (b != '\n') {
			line.append((char) b);
			return;
		}
		if (line.length() > 0 && line.charAt(line.length() - 1) == '\r') {
			line.setLength(line.length() - 1);
		}
		// Any other line, such as a banner, is dropped.
		if (line.toString().startsWith("SSH-")) {
			identified = true;
			out.write(line.toString());
		}
		line.setLength(0);
	}

	boolean readPacket(Buffer buf, SessionDecoder out) throws IOException {
		if (packetLength < 0) {
			if (buf.remaining() < 4) {
				return false;
			}
			packetLength = buf.getInt();
			if (packetLength < 5 || packetLength > 35000) {
				throw new IOException("Invalid packet length " + packetLength);
			}
		}
		if (buf.remaining() < packetLength) {
			return false;
		}
		int padding = buf.get() & 0xff;
		// The payload is the packet minus its padding byte and padding: a length of 9 with padding
		// 4 leaves 4 bytes.
		out.write(buf.getSlice(packetLength - padding - 1));
		buf.skip(padding);
		packetLength = -1;
		return true;
	}

}
