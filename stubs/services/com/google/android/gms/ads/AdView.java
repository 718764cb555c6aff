package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the ads SDK's banner view. There is no ad network here: once the service is
 * started, each load reports a failed load (no fill) to the listener on the main thread; before
 * that, a load does nothing.
 */
public class AdView extends View {

	private static boolean serviceStarted = false;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private AdSize adSize;
	private String adUnitId;
	private AdListener adListener;
	private AdRequest lastRequest;

	public AdView(Context context) {
		super(context);
	}

	public static void startService() {
		serviceStarted = true;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * The SDK's AdView has no such method; it lets a caller read the last request.
	 */
	public AdRequest getLastRequest() {
		return lastRequest;
	}

	public void loadAd(AdRequest request) {
		lastRequest = request;
		if (!serviceStarted || adListener == null)
			return;
		final AdListener listener = adListener;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
			}
		});
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		adListener = null;
	}
}
