/*
 * Counters for one mode and difficulty; reset zeroes all three.
 */
package com.mirario.shapequest.stats;

public class LevelStats {
	public int started;
	public int finished;
	public float finishedElapsedTime;
	public void reset() {
		started = 0;
		finished = 0;
		finishedElapsedTime = 0f;
	}
}
