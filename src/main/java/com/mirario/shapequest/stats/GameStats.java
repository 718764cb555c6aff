/*
 * Tracks lifetime play counts for the two modes. It routes each start or finish to the classic or
 * oneWord ModeStats by mode code, and adds their counters together for totals.
 */
package com.mirario.shapequest.stats;

public class GameStats {
	public ModeStats classic = new ModeStats();
	public ModeStats oneWord = new ModeStats();
	
	public int countStarted() {
		return(classic.countStarted()+oneWord.countStarted());
	}
	public void recordStart(String modeCode, String difficultyCode) {
		try {
			// Mode "1" is classic and any other code goes to oneWord; a null code throws inside
			// the try and records nothing.
			if(modeCode.equalsIgnoreCase("1")) {
				classic.recordStart(difficultyCode);
			}else {
				oneWord.recordStart(difficultyCode);
			}
		}catch(Exception ex) {
		}
	}
	public void recordFinish(String modeCode, String difficultyCode, float elapsedTime) {
		try {
			if(modeCode.equalsIgnoreCase("1")) {
				classic.recordFinish(difficultyCode,elapsedTime);
			}else {
				oneWord.recordFinish(difficultyCode,elapsedTime);
			}
		}catch(Exception ex) {
		}
	}
	public int countFinished() {
		return(classic.countFinished()+oneWord.countFinished());
	}
	public void reset() {
		classic.reset();
		oneWord.reset();
	}
}
