/*
 * Holds one static slot per ad network adapter and forwards activity create, resume and pause
 * callbacks to every filled slot, in slot order 1 to 14. As an AdFallbackListener it also steps a
 * static fallback index. resetFallbackIndex puts the index back at 0. Each getNextFallbackNetwork
 * call raises it, scans for an adapter, marks the chosen adapter as owned by this manager and
 * enabled, and shows it in a child of the given view. All state is static, so every instance and
 * every activity share the same slots and index.
 */
package com.mivorio.dev331365.app440174;

import android.app.Activity;
import android.view.View;

public final class AdFallbackManager implements AdFallbackListener {
	/**
	 * Compile-time constant that feeds maxFallbackIndex and gates the only branch in
	 * getNextFallbackNetwork that selects an adapter.
	 */
	private static final boolean leadBoltEnabled = false;
	
	private static int networkIndex1 = -1;
	private static int networkIndex2 = -1;
	private static int networkIndex3 = -1;
	private static int networkIndex4 = -1;
	private static int networkIndex5 = -1;
	private static int networkIndex6 = 0;
	private static int networkIndex7 = -1;
	private static int networkIndex8 = -1;
	private static int networkIndex9 = -1;
	private static int networkIndex10 = -1;
	private static int networkIndex11 = -1;
	private static int networkIndex12 = -1;
	private static int networkIndex13 = -1;
	private static int networkIndex14 = -1;
	private static int networkIndex15 = -1;
	private static int networkIndex16 = -1;
	private static int networkIndex17 = -1;
	private static int networkIndex18 = -1;
	private static int networkIndex19 = -1;
	private static int networkIndex20 = -1;
	private static int networkIndex21 = -1;
	private static int networkIndex22 = -1;
	private static int networkIndex23 = -1;
	private static int networkIndex24 = -1;
	private static int networkIndex25 = -1;
	private static int networkIndex26 = -1;
	private static int networkIndex27 = -1;
	private static int networkIndex28 = -1;

	private static boolean adsDisabled = false;
	
	/**
	 * Adapter slots, one per network type. Each starts null, and the lifecycle fan-outs skip null
	 * slots, so a slot takes part only after it has been assigned, as getNextFallbackNetwork does
	 * for slot 6. Adding a slot needs a matching block in every fan-out method.
	 */
	private static AdMobAdapter fallbackSlot1;
	private static AppLovinAdapter fallbackSlot2;
	private static StartAppAdapter fallbackSlot3;
	private static NoOpBannerAdapter fallbackSlot4;
	private static UnityAdsAdapter fallbackSlot5;
	private static LeadBoltAdapter fallbackSlot6;
	private static VungleAdapter fallbackSlot7;
	private static NoOpVideoAdapter fallbackSlot8;
	private static ChartboostAdapter fallbackSlot9;
	private static NoOpRewardAdapter fallbackSlot10;
	private static InMobiAdapter fallbackSlot11;
	private static NoOpNativeAdapter fallbackSlot12;
	private static NoOpInterstitialAdapter fallbackSlot13;
	private static FacebookAdapter fallbackSlot14;
				
	/**
	 * Position in the fallback sequence, shared by every instance. It is 0 after
	 * resetFallbackIndex, and getNextFallbackNetwork raises it by one before scanning.
	 */
	private static int fallbackIndex = 0;
	/**
	 * Math.max(0, 9) gives 9 when leadBoltEnabled is false, and Math.max(1, 9) also gives 9 when
	 * it is true, so the scan upper bound is 9 either way.
	 */
	private static final int maxFallbackIndex = Math.max(leadBoltEnabled ? 1 : 0, 9);

	private static final boolean trackingEnabled = false;
	
	/**
	 * Forwards the create callback to each assigned slot in fixed order 1 to 14. A null slot is
	 * skipped, so calling this before any adapter exists does nothing.
	 */
	static void onActivityCreated(final Activity activity) {
		if (fallbackSlot1!=null) {
			fallbackSlot1.onActivityCreated(activity);
		}
		
		if (fallbackSlot2!=null) {
			fallbackSlot2.onActivityCreated(activity);
		}
		
		if (fallbackSlot3!=null) {
			fallbackSlot3.onActivityCreated(activity);
		}
		
		if (fallbackSlot4!=null) {
			fallbackSlot4.onActivityCreated(activity);
		}
		
		if (fallbackSlot5!=null) {
			fallbackSlot5.onActivityCreated(activity);
		}
		
		if (fallbackSlot6!=null) {
			fallbackSlot6.onActivityCreated(activity);
		}					
		
		if (fallbackSlot7!=null) {
			fallbackSlot7.onActivityCreated(activity);
		}	
		
		if (fallbackSlot8!=null) {
			fallbackSlot8.onActivityCreated(activity);
		}	
		
		if (fallbackSlot9!=null) {
			fallbackSlot9.onActivityCreated(activity);
		}	
		
		if (fallbackSlot10!=null) {
			fallbackSlot10.onActivityCreated(activity);
		}	
		
		if (fallbackSlot11!=null) {
			fallbackSlot11.onActivityCreated(activity);
		}	
		
		if (fallbackSlot12!=null) {
			fallbackSlot12.onActivityCreated(activity);
		}	
		
		if (fallbackSlot13!=null) {
			fallbackSlot13.onActivityCreated(activity);
		}	
		
		if (fallbackSlot14!=null) {
			fallbackSlot14.onActivityCreated(activity);
		}
	}		

	static void verifyNetworks() {
		if (fallbackSlot1!=null) {
			final AdMobAdapter adapter = fallbackSlot1;
		}
		
		if (fallbackSlot2!=null) {
			final AppLovinAdapter adapter = fallbackSlot2;
		}
		
		if (fallbackSlot3!=null) {
			final StartAppAdapter adapter = fallbackSlot3;
		}
		
		if (fallbackSlot4!=null) {
			final NoOpBannerAdapter adapter = fallbackSlot4;
		}
		
		if (fallbackSlot5!=null) {
			final UnityAdsAdapter adapter = fallbackSlot5;
		}

		if (fallbackSlot6!=null) {
			final LeadBoltAdapter adapter = fallbackSlot6;
		}
		
		if (fallbackSlot7!=null) {
			final VungleAdapter adapter = fallbackSlot7;
		}
		
		if (fallbackSlot8!=null) {
			final NoOpVideoAdapter adapter = fallbackSlot8;
		}
		
		if (fallbackSlot9!=null) {
			final ChartboostAdapter adapter = fallbackSlot9;
		}
		
		if (fallbackSlot10!=null) {
			final NoOpRewardAdapter adapter = fallbackSlot10;
		}
		
		if (fallbackSlot11!=null) {
			final InMobiAdapter adapter = fallbackSlot11;
		}
		
		if (fallbackSlot12!=null) {
			final NoOpNativeAdapter adapter = fallbackSlot12;
		}
		
		if (fallbackSlot13!=null) {
			final NoOpInterstitialAdapter adapter = fallbackSlot13;
		}
		
		if (fallbackSlot14!=null) {
			final FacebookAdapter adapter = fallbackSlot14;
		}
	}
	
	/**
	 * Same null-skipping fan-out as onActivityCreated, forwarding resume to each assigned slot in
	 * order 1 to 14.
	 */
	static void onActivityResumed(final Activity activity) {	
		if (fallbackSlot1!=null) {
			fallbackSlot1.onActivityResumed(activity);
		}
		
		if (fallbackSlot2!=null) {
			fallbackSlot2.onActivityResumed(activity);
		}
		
		if (fallbackSlot3!=null) {
			fallbackSlot3.onActivityResumed(activity);
		}
		
		if (fallbackSlot4!=null) {
			fallbackSlot4.onActivityResumed(activity);
		}
		
		if (fallbackSlot5!=null) {
			fallbackSlot5.onActivityResumed(activity);
		}
		
		if (fallbackSlot6!=null) {
			fallbackSlot6.onActivityResumed(activity);
		}					
		
		if (fallbackSlot7!=null) {
			fallbackSlot7.onActivityResumed(activity);
		}	
		
		if (fallbackSlot8!=null) {
			fallbackSlot8.onActivityResumed(activity);
		}	
		
		if (fallbackSlot9!=null) {
			fallbackSlot9.onActivityResumed(activity);
		}	
		
		if (fallbackSlot10!=null) {
			fallbackSlot10.onActivityResumed(activity);
		}	
		
		if (fallbackSlot11!=null) {
			fallbackSlot11.onActivityResumed(activity);
		}	
		
		if (fallbackSlot12!=null) {
			fallbackSlot12.onActivityResumed(activity);
		}	
		
		if (fallbackSlot13!=null) {
			fallbackSlot13.onActivityResumed(activity);
		}	
		
		if (fallbackSlot14!=null) {
			fallbackSlot14.onActivityResumed(activity);
		}
	}
	
	static void verifyNetworksAgain() {
		if (fallbackSlot1!=null) {
			final AdMobAdapter adapter = fallbackSlot1;
		}
		
		if (fallbackSlot2!=null) {
			final AppLovinAdapter adapter = fallbackSlot2;
		}
		
		if (fallbackSlot3!=null) {
			final StartAppAdapter adapter = fallbackSlot3;
		}
		
		if (fallbackSlot4!=null) {
			final NoOpBannerAdapter adapter = fallbackSlot4;
		}
		
		if (fallbackSlot5!=null) {
			final UnityAdsAdapter adapter = fallbackSlot5;
		}

		if (fallbackSlot6!=null) {
			final LeadBoltAdapter adapter = fallbackSlot6;
		}
		
		if (fallbackSlot7!=null) {
			final VungleAdapter adapter = fallbackSlot7;
		}
		
		if (fallbackSlot8!=null) {
			final NoOpVideoAdapter adapter = fallbackSlot8;
		}
		
		if (fallbackSlot9!=null) {
			final ChartboostAdapter adapter = fallbackSlot9;
		}
		
		if (fallbackSlot10!=null) {
			final NoOpRewardAdapter adapter = fallbackSlot10;
		}
		
		if (fallbackSlot11!=null) {
			final InMobiAdapter adapter = fallbackSlot11;
		}
		
		if (fallbackSlot12!=null) {
			final NoOpNativeAdapter adapter = fallbackSlot12;
		}
		
		if (fallbackSlot13!=null) {
			final NoOpInterstitialAdapter adapter = fallbackSlot13;
		}
		
		if (fallbackSlot14!=null) {
			final FacebookAdapter adapter = fallbackSlot14;
		}
	}
			
	/**
	 * Same null-skipping fan-out, forwarding pause to each assigned slot in order 1 to 14.
	 */
	static void onActivityPaused(final Activity activity) {
		if (fallbackSlot1!=null) {
			fallbackSlot1.onActivityPaused(activity);
		}
		
		if (fallbackSlot2!=null) {
			fallbackSlot2.onActivityPaused(activity);
		}
		
		if (fallbackSlot3!=null) {
			fallbackSlot3.onActivityPaused(activity);
		}
		
		if (fallbackSlot4!=null) {
			fallbackSlot4.onActivityPaused(activity);
		}
		
		if (fallbackSlot5!=null) {
			fallbackSlot5.onActivityPaused(activity);
		}
		
		if (fallbackSlot6!=null) {
			fallbackSlot6.onActivityPaused(activity);
		}					
		
		if (fallbackSlot7!=null) {
			fallbackSlot7.onActivityPaused(activity);
		}	
		
		if (fallbackSlot8!=null) {
			fallbackSlot8.onActivityPaused(activity);
		}	
		
		if (fallbackSlot9!=null) {
			fallbackSlot9.onActivityPaused(activity);
		}	
		
		if (fallbackSlot10!=null) {
			fallbackSlot10.onActivityPaused(activity);
		}	
		
		if (fallbackSlot11!=null) {
			fallbackSlot11.onActivityPaused(activity);
		}	
		
		if (fallbackSlot12!=null) {
			fallbackSlot12.onActivityPaused(activity);
		}	
		
		if (fallbackSlot13!=null) {
			fallbackSlot13.onActivityPaused(activity);
		}	
		
		if (fallbackSlot14!=null) {
			fallbackSlot14.onActivityPaused(activity);
		}	
	}	
	
	static void onActivityDestroyed() {	
		
	}
				
	/**
	 * After this call, the next getNextFallbackNetwork call scans from index 1 again.
	 */
	@Override
	public final void resetFallbackIndex() {
		fallbackIndex = 0;
	}

	/**
	 * Picks the next fallback network after the current fallback index and shows its ad
	 * in the given view.
	 */
	@Override
	public final void getNextFallbackNetwork(final Activity activity, final View adDisplayView) {
		// A null display view returns before the index moves, so such a call does not use up a
		// fallback step.
		if (adDisplayView==null) return;
		
		AdAdapterBase nextNetwork = null;
		
		// The index advances by one on every call, whether or not a network is chosen.
		fallbackIndex = 1+fallbackIndex;
				
		// Worked example: after a reset, the first call scans i = 1 to 9 and the ninth call scans
		// only i = 9. The tenth call sets the index to 10, above maxFallbackIndex, so the loop
		// body does not run until resetFallbackIndex is called.
		for (int i=fallbackIndex;i<=maxFallbackIndex;i++) {
			if (leadBoltEnabled && i==-1) {
				if (fallbackSlot6==null) {
					// The adapter is created on first selection and then kept in the static slot,
					// so later selections reuse it and the lifecycle fan-outs reach it.
					fallbackSlot6 = new LeadBoltAdapter();
				}
				
				nextNetwork = fallbackSlot6;
				
				break;
			}
		}		
		
		/*
		 * If no fallback network was chosen, do not attempt to show an ad.
		 */
		if (nextNetwork==null) return;
				
		// Ownership and the enabled flag are set before the view lookup, so they stay set even
		// when no matching child view is found.
		nextNetwork.owner = this;
		nextNetwork.enabled = true;						
					
		// The network's getPriority value selects which child of adDisplayView receives the ad.
		// When no child matches, the method returns without showing anything.
		final View displayView = ViewUtils.findChildView(adDisplayView, nextNetwork.getPriority());
		
		if (displayView!=null) {
			nextNetwork.showInView(activity, displayView);					
		} else {
			return;
		}
	}
}
