/*
 * Keeps the counters of one mode split by difficulty. It picks the bucket from the difficulty code
 * when a game starts or finishes, and adds the buckets together for the mode totals.
 */
package com.mirario.shapequest.stats;

public class ModeStats {
	public LevelStats easy = new LevelStats();
	public LevelStats normal = new LevelStats();
	public LevelStats difficult = new LevelStats();
	
	public int countStarted() {
		return(easy.started+normal.started+difficult.started);
	}
	public void recordStart(String difficultyCode) {
		try {
			// Difficulty "1" is easy, "2" is normal, and anything else falls through to difficult.
			// A null code throws and the swallowed exception leaves all counters unchanged.
			if(difficultyCode.equalsIgnoreCase("1")) {
				easy.started++;
			}else if(difficultyCode.equalsIgnoreCase("2")) {
				normal.started++;
			}else {
				difficult.started++;
			}
		}catch(Exception ex) {
		}
	}
	public void recordFinish(String difficultyCode, float elapsedTime) {
		try {
			// Uses the same code mapping as recordStart.
			if(difficultyCode.equalsIgnoreCase("1")) {
				// Time adds up over games rather than being stored per game, so an average is
				// finishedElapsedTime divided by finished; for example finishes of 60 and 90 give
				// 150 over 2, or 75.
				easy.finishedElapsedTime += elapsedTime;
				easy.finished++;
			}else if(difficultyCode.equalsIgnoreCase("2")) {
				normal.finishedElapsedTime += elapsedTime;
				normal.finished++;
			}else {
				difficult.finishedElapsedTime += elapsedTime;
				difficult.finished++;
			}
		}catch(Exception ex) {
		}
	}
	public int countFinished() {
		return(easy.finished+normal.finished+difficult.finished);
	}
	public void reset() {
		easy.reset();
		normal.reset();
		difficult.reset();
	}
}
