/*
 * Screen identifiers; ScreenManager uses each ordinal as its cache key.
 */
package com.mirario.shapequest.screens;

public enum ScreenId
{
	SPLASH, CONSENT, MENU, GAME, SETTINGS, APPS, ABOUT, STATISTICS
}
