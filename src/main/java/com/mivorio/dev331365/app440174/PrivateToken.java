package com.mivorio.dev331365.app440174;

/**
 * Marker type whose shared instance is held by PrivateTokenHolder.
 */
public final class PrivateToken {
	PrivateToken() {}
}
