package com.sshtools.netty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sshtools.common.io.Buffer;

import org.junit.Test;

public class SessionBufferRulesTest {

	@Test
	public void attributeRules() {
		AbstractSession session = new ChannelAdapter(null);
		session.setAttribute("key", null);
		assertNull(session.getAttribute("key", "default"));
		assertEquals("default", session.getAttribute("missing", "default"));
		session.setAttribute("other", "value");
		session.dispose();
		assertTrue(session.containsAttribute("other"));
		assertNull(session.getAttribute("other", "default"));
	}

	@Test
	public void bufferRules() {
		ChannelBufferAdapterFactory factory = ChannelBufferAdapterFactory.getInstance();
		Buffer source = factory.wrap(new byte[] { 1, 2, 3, 4 });
		Buffer buffer = factory.allocate(4);
		buffer.put(source);
		assertFalse(source.hasRemaining());
		Buffer slice = buffer.getSlice(3);
		assertEquals(3, buffer.position());
		assertSame(buffer.array(), slice.array());
		assertEquals(buffer.arrayOffset(), slice.arrayOffset());
		byte[] b = new byte[3];
		slice.get(b);
		assertArrayEquals(new byte[] { 1, 2, 3 }, b);
		assertEquals(4, buffer.get());
	}
}
