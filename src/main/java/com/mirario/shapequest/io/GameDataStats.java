/*
 * Saved stats grouped by game mode, each holding per-difficulty counters.
 */
package com.mirario.shapequest.io;

public class GameDataStats {
	ModeDataStats classic, oneWord;
}
