// Stand-in for Google Mobile Ads' AdListener (the ads SDK is not rebuilt); its obfuscated a()/b() are kept.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void a() {
	}

	public void b() {
	}

	public void onAdFailedToLoad(int error) {
	}
}
