package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the consent SDK: there is no consent server here. It keeps the status the app sets
 * in the app's preferences and reports it on each update, on the main thread. The user's location
 * is unknown, so d() is true.
 */
public class ConsentInformation {

	private static final String PREFERENCES = "consent_information";
	private static final String STATUS = "consent_status";

	private static ConsentInformation instance;

	private final Context application;
	private final SharedPreferences preferences;

	private ConsentInformation(Context context) {
		application = context;
		preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static synchronized ConsentInformation getInstance(Context context) {
		// one per application: a new application (a new install, as each test has) has its own status
		if (instance == null || instance.application != context.getApplicationContext())
			instance = new ConsentInformation(context.getApplicationContext());
		return instance;
	}

	public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
		final ConsentStatus status = getConsentStatus();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onConsentInfoUpdated(status);
			}
		});
	}

	public void setConsentStatus(ConsentStatus status) {
		preferences.edit().putString(STATUS, status.name()).apply();
	}

	public ConsentStatus getConsentStatus() {
		return ConsentStatus.valueOf(preferences.getString(STATUS, ConsentStatus.UNKNOWN.name()));
	}

	public boolean d() {
		return true;
	}
}
