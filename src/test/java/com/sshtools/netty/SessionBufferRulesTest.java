/*
 * Checks rules of the Netty-backed session and buffer classes without a network. attributeRules
 * covers null values, defaults and dispose. bufferRules covers how put drains its source and how
 * getSlice shares the backing array. The last test has four threads ask one ChannelAdapterFactory
 * at the same moment for the adapter of each of 5000 channels, and expects exactly one adapter per
 * channel.
 */
package com.sshtools.netty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sshtools.common.io.Buffer;

import java.util.concurrent.CountDownLatch;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.SimpleChannelHandler;
import org.jboss.netty.channel.local.DefaultLocalClientChannelFactory;
import org.junit.Test;

public class SessionBufferRulesTest {

	@Test
	public void attributeRules() {
		// The adapter is built with no channel; the attribute calls below are expected to work
		// without one.
		AbstractSession session = new ChannelAdapter(null);
		session.setAttribute("key", null);
		// A key set to null counts as present, so the default is not returned.
		assertNull(session.getAttribute("key", "default"));
		assertEquals("default", session.getAttribute("missing", "default"));
		session.setAttribute("other", "value");
		session.dispose();
		// After dispose the key still exists but reads back as null, not as the default.
		assertTrue(session.containsAttribute("other"));
		assertNull(session.getAttribute("other", "default"));
	}

	@Test
	public void bufferRules() {
		ChannelBufferAdapterFactory factory = ChannelBufferAdapterFactory.getInstance();
		Buffer source = factory.wrap(new byte[] { 1, 2, 3, 4 });
		Buffer buffer = factory.allocate(4);
		buffer.put(source);
		// put(Buffer) consumes all of the source's remaining bytes.
		assertFalse(source.hasRemaining());
		Buffer slice = buffer.getSlice(3);
		// getSlice moves the buffer past the slice and shares its array and offset, so the slice
		// reads 1, 2, 3 and the buffer reads 4 next.
		assertEquals(3, buffer.position());
		assertSame(buffer.array(), slice.array());
		assertEquals(buffer.arrayOffset(), slice.arrayOffset());
		byte[] b = new byte[3];
		slice.get(b);
		assertArrayEquals(new byte[] { 1, 2, 3 }, b);
		assertEquals(4, buffer.get());
	}

	@Test
	public void oneAdapterPerChannelAcrossThreads() throws Exception {
		ChannelAdapterFactory factory = new ChannelAdapterFactory();
		Channel[] channels = new Channel[5000];
		for (int i = 0; i < channels.length; i++) {
			channels[i] = new DefaultLocalClientChannelFactory().newChannel(Channels.pipeline(new SimpleChannelHandler()));
		}
		ChannelAdapter[][] found = new ChannelAdapter[4][channels.length];
		// The latch starts all four threads together, so their getSession calls overlap.
		CountDownLatch start = new CountDownLatch(1);
		Thread[] threads = new Thread[found.length];
		for (int t = 0; t < threads.length; t++) {
			ChannelAdapter[] mine = found[t];
			threads[t] = new Thread(() -> {
				try {
					start.await();
				} catch (InterruptedException e) {
				}
				for (int i = 0; i < channels.length; i++) {
					mine[i] = factory.getSession(channels[i]);
				}
			});
			threads[t].start();
		}
		start.countDown();
		for (Thread thread : threads) {
			thread.join();
		}
		for (int i = 0; i < channels.length; i++) {
			for (ChannelAdapter[] adapters : found) {
				// Each thread must have received the same adapter that the factory now returns for
				// that channel.
				assertSame(factory.getSession(channels[i]), adapters[i]);
			}
		}
	}
}
