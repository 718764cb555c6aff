/*
 * Pooled symbol: an encoded value, a grid cell index, and whether a placed word covers that cell.
 */
package com.mirario.shapequest.logic;

import com.badlogic.gdx.utils.Pool;

public class Symbol implements Pool.Poolable {
	
	public int value;
	public int position;
	public boolean inWord;

	@Override
	public void reset() {
		position = 0;
		value = 0;
		inWord = false;
	}
}
