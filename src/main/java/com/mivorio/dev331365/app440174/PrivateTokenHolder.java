/*
 * Holds the single shared PrivateToken, created when this class is first initialized.
 */
package com.mivorio.dev331365.app440174;

final class PrivateTokenHolder {
	public static final PrivateToken INSTANCE = new PrivateToken();
}
