/*
 * Saved counters for one mode and difficulty, matching LevelStats field for field.
 */
package com.mirario.shapequest.io;

public class LevelDataStats {
	public int started, finished;
	public float finishedElapsedTime;
}
