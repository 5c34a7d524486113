/*
 * Looks up a view by id in the parent's hierarchy.
 */
package com.mivorio.dev331365.app440174;

import android.view.View;

final class ViewUtils {
	static View findChildView(View parent, int id) {
		return parent.findViewById(id);
	}
}
