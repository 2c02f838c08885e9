package com.baidu.navisdk.hudsdk.socket;

/**
 * A broken frame on the link. The code is one of the master handler's close reasons
 * (1024 protocol error, 1025 message too long) and the reason is the text passed on with it.
 */
public class SocketChannelException extends Exception {

	private final int mExceptionCode;
	private final String mExceptionReason;

	public SocketChannelException(int code, String reason) {
		super(reason);
		mExceptionCode = code;
		mExceptionReason = reason;
	}

	public int getExceptionCode() {
		return mExceptionCode;
	}

	public String getExceptionReason() {
		return mExceptionReason;
	}
}
