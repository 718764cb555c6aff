package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's listener: the ad view calls it back on the main thread.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void b() {
	}

	public void c() {
	}

	public void d() {
	}
}
