/*
 * Saved stats for one mode, with one LevelDataStats per difficulty.
 */
package com.mirario.shapequest.io;

public class ModeDataStats {
	public LevelDataStats easy, normal, difficult;
}
