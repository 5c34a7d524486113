package com.mivorio.dev331365.app440174;

/**
 * Marker type whose shared instance is held by PrivateTokenHolder.
 */
public final class PrivateToken {
	private PrivateToken() {}

	/**
	 * Lets PrivateTokenHolder build the shared instance; the byte argument is ignored.
	 */
	PrivateToken(byte unused) {
		this();
	}
}
