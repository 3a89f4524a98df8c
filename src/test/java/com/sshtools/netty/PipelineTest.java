/*
 * Runs a Netty server on a loopback port for each test, with a pipeline from
 * ChannelPipelineFactoryImpl or a hand-built one, and drives it from a plain Socket. Recorder
 * turns every SshTransport callback into a queue entry, so the tests check the order of events
 * with next. The tests cover session creation and closing, decoding of split and joined input, a
 * length out of range, paused reading, and the framing of echoed replies.
 */
package com.sshtools.netty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sshtools.common.SshTransport;
import com.sshtools.common.io.Buffer;
import com.sshtools.common.io.Session;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.junit.After;
import org.junit.Test;

public class PipelineTest {

	/**
	 * Records every callback in events (payloads as byte arrays) and the last session told.
	 */
	static class Recorder implements SshTransport {
		/**
		 * Holds events in arrival order: strings for lifecycle callbacks, the decoded
		 * identification String, payloads as byte arrays, or the Throwable.
		 */
		BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
		/**
		 * volatile because callbacks run on Netty's threads while the test thread reads it.
		 */
		volatile Session session;
		/**
		 * With echo set, an identification is written on open and each payload is sent back; with
		 * paused set, reading stays off after open.
		 */
		boolean echo, paused;

		public void sessionCreated(Session session) {
			record("created", session);
		}

		public void sessionOpened(Session session) {
			// sessionClosed reads this back, so the closed event shows whether this session was
			// opened.
			session.setAttribute("opened", true);
			session.setReadable(!paused);
			if (echo) {
				session.write("SSH-2.0-Test");
			}
			record("opened", session);
		}

		public void messageReceived(Session session, Object message) {
			if (message instanceof Buffer) {
				Buffer buf = (Buffer) message;
				// Copies the remaining bytes so that assertArrayEquals can compare them; this
				// drains the Buffer, so the echo wraps the copied array.
				message = new byte[buf.remaining()];
				buf.get((byte[]) message);
				if (echo) {
					session.write(session.getBufferFactory().wrap((byte[]) message));
				}
			}
			record(message, session);
		}

		public void exceptionCaught(Session session, Throwable cause) {
			record(cause, session);
		}

		public void sessionClosed(Session session) {
			record("closed " + session.getAttribute("opened"), session);
		}

		void record(Object event, Session session) {
			this.session = session;
			events.add(event);
		}

		Object next() throws InterruptedException {
			// Returns null after five seconds with no event, so a missing event fails an assertion
			// and the test does not hang.
			return events.poll(5, TimeUnit.SECONDS);
		}
	}

	Recorder transport = new Recorder();
	ServerBootstrap bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory());
	Channel server;

	@After
	public void stop() {
		server.close().awaitUninterruptibly();
		bootstrap.releaseExternalResources();
	}

	Socket connect(ChannelPipelineFactory factory) throws IOException {
		bootstrap.setPipelineFactory(factory);
		// Port 0 lets the system pick a free port, which is read back from the bound channel.
		server = bootstrap.bind(new InetSocketAddress("127.0.0.1", 0));
		Socket client = new Socket("127.0.0.1", ((InetSocketAddress) server.getLocalAddress()).getPort());
		client.setSoTimeout(5000);
		return client;
	}

	/** Packets with no cipher and no MAC and 4 bytes of padding each. */
	static byte[] packets(byte[]... payloads) {
		ByteBuffer packets = ByteBuffer.allocate(64);
		for (byte[] payload : payloads) {
			// The length covers the padding-length byte, the payload and 4 padding bytes, so a
			// 4-byte payload gives 9 and 13 bytes in all.
			packets.putInt(payload.length + 5).put((byte) 4).put(payload).put(new byte[4]);
		}
		return Arrays.copyOf(packets.array(), packets.position());
	}

	@Test
	public void sessionLifecycle() throws Exception {
		Socket client = connect(new ChannelPipelineFactoryImpl(transport));
		assertEquals("created", transport.next());
		Session session = transport.session;
		assertEquals("opened", transport.next());
		assertSame(session, transport.session);
		client.close();
		assertEquals("closed true", transport.next());
		assertSame(session, transport.session);

		// client.getPort() is still the server's port after close, so this connects to the same
		// server again.
		client = new Socket("127.0.0.1", client.getPort());
		client.setSoTimeout(5000);
		// Skips the second connection's created and opened events.
		transport.next();
		transport.next();
		transport.session.close(true);
		// A close on the server side must reach the client as end of stream.
		assertEquals(-1, client.getInputStream().read());
		client.close();
	}

	@Test
	public void rawPipelineHandsUpBuffers() throws Exception {
		Socket client = connect(new ChannelPipelineFactory() {
			public ChannelPipeline getPipeline() {
				// This pipeline has no SSH decoder, so the bytes are expected to reach
				// messageReceived unchanged.
				return Channels.pipeline(new ChannelBufferUpstreamHandler(), new SimpleChannelHandlerAdapter(transport));
			}
		});
		client.getOutputStream().write(new byte[] { 1, 2, 3 });
		transport.next();
		transport.next();
		assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) transport.next());
		client.close();
	}

	@Test
	public void decodesIdentificationAndPackets() throws Exception {
		OutputStream out = connect(new ChannelPipelineFactoryImpl(transport)).getOutputStream();
		byte[] first = packets(new byte[] { 20, 1, 2, 3 });
		out.write("Banner\r\nSSH-2.0-Client\r\n".getBytes("US-ASCII"));
		// Sends the first packet in pieces of 2, 5 and then the remaining 6 bytes, with pauses
		// between them, so the decoder must join the length field across reads and then wait for
		// the body.
		for (int[] piece : new int[][] { { 0, 2 }, { 2, 5 }, { 7, first.length - 7 } }) {
			out.write(first, piece[0], piece[1]);
			Thread.sleep(50);
		}
		// Two packets in one write must come out as two messages.
		out.write(packets(new byte[] { 21 }, new byte[] { 5, 6 }));
		// Skips created and opened; the banner line gives no event.
		transport.next();
		transport.next();
		assertEquals("SSH-2.0-Client", transport.next());
		assertArrayEquals(new byte[] { 20, 1, 2, 3 }, (byte[]) transport.next());
		assertArrayEquals(new byte[] { 21 }, (byte[]) transport.next());
		assertArrayEquals(new byte[] { 5, 6 }, (byte[]) transport.next());
	}

	@Test
	public void packetLengthOutOfRangeIsAnError() throws Exception {
		OutputStream out = connect(new ChannelPipelineFactoryImpl(transport)).getOutputStream();
		out.write("SSH-2.0-Client\r\n".getBytes("US-ASCII"));
		// The length field 0x7fffffff is above 35000, so exceptionCaught is expected to receive an
		// IOException.
		out.write(new byte[] { 0x7f, (byte) 0xff, (byte) 0xff, (byte) 0xff, 0 });
		// Skips created, opened and the identification String.
		transport.next();
		transport.next();
		transport.next();
		assertTrue(transport.next() instanceof IOException);
		transport.session.close(true);
		assertEquals("closed true", transport.next());
	}

	@Test
	public void nothingIsReadWhileReadingIsOff() throws Exception {
		// Reading stays off after sessionOpened, so the identification written below must not be
		// decoded until setReadable(true).
		transport.paused = true;
		OutputStream out = connect(new ChannelPipelineFactoryImpl(transport)).getOutputStream();
		transport.next();
		transport.next();
		Thread.sleep(100);
		out.write("SSH-2.0-Client\r\n".getBytes("US-ASCII"));
		// No event within 300 ms shows that nothing was read.
		assertNull(transport.events.poll(300, TimeUnit.MILLISECONDS));
		transport.session.setReadable(true);
		assertEquals("SSH-2.0-Client", transport.next());
	}

	@Test
	public void encodesIdentificationAndPackets() throws Exception {
		transport.echo = true;
		Socket client = connect(new ChannelPipelineFactoryImpl(transport));
		client.getOutputStream().write("SSH-2.0-Client\r\n".getBytes("US-ASCII"));
		byte[][] payloads = { { 20, 1, 2, 3 }, { 21 } };
		client.getOutputStream().write(packets(payloads));
		DataInputStream in = new DataInputStream(client.getInputStream());
		StringBuilder line = new StringBuilder();
		// Reads the identification byte by byte up to the LF, so the CR stays in line.
		for (int b; (b = in.read()) != '\n';) {
			line.append((char) b);
		}
		assertEquals("SSH-2.0-Test\r", line.toString());
		for (byte[] payload : payloads) {
			int length = in.readInt();
			int padding = in.readByte();
			assertTrue(padding >= 4);
			// length leaves out its own 4-byte field, so adding 4 checks that the whole packet is
			// a multiple of 8.
			assertEquals(0, (length + 4) % 8);
			byte[] received = new byte[length - padding - 1];
			in.readFully(received);
			assertArrayEquals(payload, received);
			in.skipBytes(padding);
		}
		// Checks that the session records a time once I/O has happened.
		assertNotEquals(0, transport.session.getLastIoTime());
	}
}
