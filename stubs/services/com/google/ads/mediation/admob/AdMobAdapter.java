package com.google.ads.mediation.admob;

/**
 * Stand-in for the ads SDK's mediation adapter: a request names it to carry its extras.
 */
public final class AdMobAdapter {
}
