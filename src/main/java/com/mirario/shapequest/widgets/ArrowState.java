package com.mirario.shapequest.widgets;

/**
 *
 * states of a direction arrow
 */

public enum ArrowState
{
	/**
	 * The initial state, and the state restored when the arrow returns to its pool.
	 */
	NONE,
	
	GOTO_STAGE,
	
	ON_STAGE,
	
	ON_STAGE_CHANGE,
	
	WORDFOUND,
	
	REMOVE
}
