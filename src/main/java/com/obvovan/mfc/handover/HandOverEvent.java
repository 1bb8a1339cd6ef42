/*
 * Base for hand-over events: execute runs the hand-over with the controller, and rethrowIfError
 * surfaces a stored failure.
 */
package com.obvovan.mfc.handover;

import java.net.InetAddress;

public abstract class HandOverEvent {

	public static abstract class HandOverTarget {
		public abstract InetAddress getAddress();
	}
	public abstract void rethrowIfError() throws HandOverException;

	/**
	 * Package-private, so only code in this package can implement or call it.
	 */
	abstract HandOverTarget execute(HandOverController helper) throws HandOverIOException, InterruptedException;
}
