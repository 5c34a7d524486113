/*
 * Holds the single shared PublicToken, created when this class is first initialized.
 */
package com.mivorio.dev331365.app440174;

final class PublicTokenHolder {
	public static final PublicToken INSTANCE = new PublicToken();
}
