package com.mivorio.dev331365.app440174;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Drains the owner's pending requests in first-in, first-out order.
 */
final class IconLoaderTask implements Runnable {
	
	final IconLoader owner;
	
	private IconLoaderTask(IconLoader owner) {
		this.owner = owner;
	}

	IconLoaderTask(IconLoader owner, byte unused) {
		this(owner);
	}

	@Override
	public final void run() {
		IconRequest r;
		Drawable d;

		// The lock is this task object, not the pendingRequests list.
		synchronized(this) {			
			while(owner.pendingRequests.size() > 0) {			
				r = (IconRequest) owner.pendingRequests.remove(0);
				if(r != null) {
					// Both checks are needed, because containsDrawable can be true while
					// getDrawable returns null once the context is gone.
					if(owner.cache.containsDrawable(r.iconResId) && owner.cache.getDrawable(r.iconResId) != null) {
						owner.mainHandler.post(new CachedIconDelivery(this, r));
						continue; 
					}

					Context loader = null;
					if(owner.contextRef != null) { 
						loader = ((Context) owner.contextRef.get());
					}

					TypedArray tempIcons = null;
					if(owner.iconArrayRef != null) {
						tempIcons = ((TypedArray) owner.iconArrayRef.get());
					}

					// The weakly held array may have been collected; if so it is obtained again
					// from the context's resources.
					if(tempIcons == null && loader != null) {
						owner.reloadIcons(loader.getResources());
						tempIcons = owner.iconArrayRef == null ? null : ((TypedArray) owner.iconArrayRef.get());
					}

					if(loader != null && tempIcons != null) {
						// iconResId is an index into the typed array. Values outside 0 to length-1
						// are skipped and no callback is sent.
						if (r!=null && r.iconResId>=0 && r.iconResId<0xffffff) {							
							if (r.iconResId < tempIcons.length()) {
								try { 
									d = tempIcons.getDrawable(r.iconResId);
								
									if(d != null) {
										owner.cache.putDrawable(r.iconResId, d);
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
