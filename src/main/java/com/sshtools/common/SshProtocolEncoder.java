package com.sshtools.common;

import com.sshtools.common.io.Buffer;
import com.sshtools.common.io.Session;
import com.sshtools.common.io.SessionEncoder;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * Writes a String as the identification line and a Buffer as the payload of one binary packet
 * with no cipher and no MAC (RFC 4253 4.2 and 6).
 */
public class SshProtocolEncoder {

	SecureRandom random = new SecureRandom();

	public void encode(Session session, Object message, SessionEncoder out) {
		if (message instanceof String) {
			out.write(session.getBufferFactory().wrap((message + "\r\n").getBytes(StandardCharsets.US_ASCII)));
			return;
		}
		Buffer payload = (Buffer) message;
		int length = payload.remaining();
		// At least 4 bytes of padding, and the whole packet a multiple of 8
		int padding = 8 - (length + 5) % 8;
		if (padding < 4) {
			padding += 8;
		}
		byte[] pad = new byte[padding];
		random.nextBytes(pad);
		Buffer packet = session.getBufferFactory().allocate(length + padding + 5);
		packet.putInt(length + padding + 1);
		packet.put((byte) padding);
		packet.put(payload);
		packet.put(pad);
		out.write(packet);
	}

}
