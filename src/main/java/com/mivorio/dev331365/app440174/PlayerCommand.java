/*
 * A single command constant, SEEK_TO.
 */
package com.mivorio.dev331365.app440174;

public enum PlayerCommand {
	SEEK_TO
}
