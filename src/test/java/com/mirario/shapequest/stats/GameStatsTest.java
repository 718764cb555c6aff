/*
 * Records starts and finishes under mode and size codes, then checks which mode and size bucket
 * each lands in, the per-bucket finish times and the totals across all buckets.
 */
package com.mirario.shapequest.stats;

import static org.junit.Assert.*;

import org.junit.Test;

public class GameStatsTest {

	// Mode "1" is classic, any other one word; size "1" easy, "2" normal, any other difficult.
	@Test
	public void routesByModeAndSizeCodeAndAddsUpFinishedTime() {
		GameStats s = new GameStats();
		s.recordStart("1", "1");
		s.recordStart("1", "2");
		s.recordStart("2", "3");
		s.recordStart("2", "3");
		s.recordFinish("1", "2", 12f);
		s.recordFinish("2", "3", 30f);
		s.recordFinish("2", "3", 60f);
		assertEquals(1, s.classic.easy.started);
		assertEquals(1, s.classic.normal.started);
		assertEquals(2, s.oneWord.difficult.started);
		// Four starts: classic easy, classic normal and two one-word difficult.
		assertEquals(4, s.countStarted());
		assertEquals(1, s.classic.normal.finished);
		assertEquals(12f, s.classic.normal.finishedElapsedTime, 0f);
		assertEquals(2, s.oneWord.difficult.finished);
		// The two one-word difficult finishes add up as 30 + 60 = 90 seconds.
		assertEquals(90f, s.oneWord.difficult.finishedElapsedTime, 0f);
		// Three finishes: one classic normal plus two one-word difficult.
		assertEquals(3, s.countFinished());
	}
}
