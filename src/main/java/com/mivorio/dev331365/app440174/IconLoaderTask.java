/*
 * Drains the owner's pendingRequests in insertion order while holding this task's monitor.
 * loadIcon takes the same lock when adding, so each thread started on this task drains one at a
 * time, and a later thread finds the list empty if an earlier one already emptied it. A request
 * whose index is cached gets a CachedIconDelivery posted to the owner's handler. Otherwise the
 * drawable is read from the typed array, stored in the cache, and delivered through an
 * IconDeliveryRunnable.
 */
package com.mivorio.dev331365.app440174;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoaderTask implements Runnable {
	
	final IconLoader owner;
	
	IconLoaderTask(IconLoader owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		IconRequest r;
		Drawable d;

		synchronized(this) {			
			while(owner.pendingRequests.size() > 0) {			
				r = (IconRequest) owner.pendingRequests.remove(0);
				if(r != null) {
					if(owner.cache.containsDrawable(r.iconIndex) && owner.cache.getDrawable(r.iconIndex) != null) {
						owner.mainHandler.post(new CachedIconDelivery(this, r));
						continue; 
					}

					Context context = null;
					if(owner.contextRef != null) { 
						context = ((Context) owner.contextRef.get());
					}

					TypedArray tempIcons = null;
					if(owner.iconArrayRef != null) {
						tempIcons = ((TypedArray) owner.iconArrayRef.get());
					}

					// The typed array is held weakly. If it was collected, the owner reloads it
					// from the context's resources and the reference is read again.
					if(tempIcons == null && context != null) {
						owner.reloadIcons(context.getResources());
						tempIcons = owner.iconArrayRef == null ? null : ((TypedArray) owner.iconArrayRef.get());
					}

					if(context != null && tempIcons != null) {
						// iconIndex is an index into the typed array. Values outside 0 to length-1
						// are skipped and no callback is sent.
						if (r!=null && r.iconIndex>=0 && r.iconIndex<0xffffff) {							
							if (r.iconIndex < tempIcons.length()) {
								try { 
									d = tempIcons.getDrawable(r.iconIndex);
								
									if(d != null) {
										// The drawable is cached before the delivery is posted, so
										// a later request for the same index takes the cached
										// path.
										owner.cache.putDrawable(r.iconIndex, d);
										owner.mainHandler.post(new IconDeliveryRunnable(this, r, d));									
									} 
								} catch (Resources.NotFoundException nfEx) {
									// skip icons that cannot be resolved
								}
							}					
						}							
					}						
				}
			}			
		}		
	}	
}
