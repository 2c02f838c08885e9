package com.baidu.navisdk.hudsdk.socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * The TCP link to the navigation app's HUD server. The read thread and the write handler share
 * it: reads and writes go through separate streams, so they do not block each other.
 */
public class BNRemoteClientSocket {

	private final Socket mSocket;
	private final InputStream mInput;
	private final OutputStream mOutput;

	/**
	 * Connects at once. A read that waits longer than readTimeout ms throws
	 * SocketTimeoutException; 0 waits forever.
	 */
	public BNRemoteClientSocket(String host, int port, int connectTimeout, int readTimeout) throws IOException {
		mSocket = new Socket();
		try {
			mSocket.connect(new InetSocketAddress(host, port), connectTimeout);
			// Applies to later reads only; the connect above uses connectTimeout.
			mSocket.setSoTimeout(readTimeout);
			// Nagle is off, so small frames such as pings go out at once.
			mSocket.setTcpNoDelay(true);
			mInput = mSocket.getInputStream();
			mOutput = mSocket.getOutputStream();
		} catch (IOException e) {
			// Closes the half-open socket so a failed port does not leak it before the error is
			// rethrown.
			mSocket.close();
			throw e;
		}
	}

	/**
	 * Reads into buf from offset on, at most bufMax - offset bytes, since bufMax is the size of the
	 * whole buffer. Returns the count read, or -1 once the peer has closed the link.
	 */
	public int read(byte[] buf, int offset, int bufMax) throws IOException {
		return mInput.read(buf, offset, bufMax - offset);
	}

	/**
	 * Takes a buffer still in write mode (position at the end of the frame), flips it and sends
	 * everything from 0 up to that position.
	 */
	public void write(ByteBuffer buffer) throws IOException {
		// Afterwards the buffer is fully read; the caller must clear it before filling it again.
		buffer.flip();
		byte[] data = new byte[buffer.remaining()];
		buffer.get(data);
		mOutput.write(data);
		mOutput.flush();
	}

	public boolean isConnected() {
		return mSocket.isConnected() && !mSocket.isClosed();
	}

	public void close() {
		try {
			mSocket.close();
		} catch (IOException e) {
		}
	}
}
