/*
 * One placed word: symbols that carry their grid cells, plus a found flag; reset clears only the
 * flag.
 */
package com.mirario.shapequest.logic;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

public class Word implements Pool.Poolable {

	public Array<Symbol> value;
	public boolean found;
	
	public Word() {
		
		found = false;
		value = new Array<Symbol>();
	}

	@Override
	public void reset() {
		found = false;
	}	
}
