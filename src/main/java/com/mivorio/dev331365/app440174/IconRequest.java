/*
 * One pending icon lookup: the typed-array index and the callback that receives the drawable.
 */
package com.mivorio.dev331365.app440174;

final class IconRequest {
	public DrawableCallback callback;
	public int iconIndex;
	
	final IconLoader owner;
	
	IconRequest(IconLoader owner) {
		this.owner = owner;
	}
}
