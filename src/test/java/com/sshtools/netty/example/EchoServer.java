/*
 * Starts a Netty server on loopback with ChannelPipelineFactoryImpl and an EchoServer as its
 * callback. Each connection gets an identification line on open. The client's identification is
 * printed, each payload is printed by its first byte and length and then written back, and an
 * error closes the connection.
 */
package com.sshtools.netty.example;

import com.sshtools.common.SshTransport;
import com.sshtools.common.io.Buffer;
import com.sshtools.common.io.Session;
import com.sshtools.netty.ChannelPipelineFactoryImpl;

import java.net.InetSocketAddress;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;

/**
 * Example caller of the library: prints what each client sends and echoes every payload back.
 */
public class EchoServer implements SshTransport {

	public static void main(String[] args) {
		// The port comes from the first argument, else 2222; a non-number throws
		// NumberFormatException.
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 2222;
		ServerBootstrap bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory());
		bootstrap.setPipelineFactory(new ChannelPipelineFactoryImpl(new EchoServer()));
		bootstrap.bind(new InetSocketAddress("127.0.0.1", port));
		System.out.println("Listening on 127.0.0.1:" + port);
	}

	@Override
	public void sessionCreated(Session session) {
	}

	@Override
	public void sessionOpened(Session session) {
		session.write("SSH-2.0-EchoServer");
	}

	@Override
	public void messageReceived(Session session, Object message) {
		if (message instanceof String) {
			System.out.println(session.getRemoteAddress() + " identification " + message);
			return;
		}
		Buffer payload = (Buffer) message;
		// The first byte is read from the backing array at arrayOffset plus position, so printing
		// it leaves the payload's position unchanged for the write below.
		System.out.println(session.getRemoteAddress() + " message " + payload.array()[payload.arrayOffset() + payload.position()] + " length " + payload.remaining());
		// Sends the same Buffer back, so all of its remaining bytes are echoed.
		session.write(payload);
	}

	@Override
	public void exceptionCaught(Session session, Throwable cause) {
		System.out.println(session.getRemoteAddress() + " error " + cause);
		// Closes at once on any error, such as a packet length out of range.
		session.close(true);
	}

	@Override
	public void sessionClosed(Session session) {
		System.out.println(session.getRemoteAddress() + " closed");
	}

}
