package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's banner size: width and height in dp.
 */
public final class AdSize {

	/**
	 * Fixed 320 by 50 here; the SDK's smart banner is full width with auto height.
	 */
	public static final AdSize SMART_BANNER = new AdSize(320, 50);

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
