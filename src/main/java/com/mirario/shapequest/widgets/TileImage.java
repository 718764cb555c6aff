package com.mirario.shapequest.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Pool;

/**
 * The TileImage class represents a pooled grid tile with a row, a column and a frame index.
 */

public class TileImage extends Image implements Pool.Poolable
{
	// grid position
	public int row, column;

	// frame index
	public int frame;

	// drawable reused for every assigned region
	private TextureRegionDrawable drawable = new TextureRegionDrawable();


	/**
	 * sets the tile content, i.e. its cell position on the grid, a specific
	 * frame region and color
	 *
	 * @param region texture region
	 * @param column grid column
	 * @param row grid row
	 * @param frame frame index
	 * @param color region color
	 */
	public void setCell(TextureRegion region, int column, int row, int frame, Color color)
	{
		// set region and color
		drawable.setRegion(region);
		// The same drawable instance is reused, with only its region swapped, so no drawable is
		// allocated per change.
		setDrawable(drawable);
		setColor(color);

		// set row, column and frame
		this.row = row;
		// Row and column are set only here; setFrame and setImage leave them as they are.
		this.column = column;
		// The frame index is stored as given, with no check against the region.
		this.frame = frame;
	}


	/**
	 * sets the tile image frame
	 *
	 * @param region texture region
	 * @param frame frame index
	 * @param color region color
	 */
	public void setFrame(TextureRegion region, int frame, Color color)
	{
		// set region and color
		drawable.setRegion(region);
		setDrawable(drawable);
		setColor(color);

		// set frame
		this.frame = frame;
	}


	/**
	 * assign new image to tile.
	 *
	 * @param region texture region
	 * @param color region color
	 */
	public void setImage(TextureRegion region, Color color)
	{
		// set image part
		drawable.setRegion(region);
		// setImage leaves row, column and frame unchanged.
		setDrawable(drawable);
		setColor(color);

	}
	// ***********************************************************
	// * POOLING
	// ***********************************************************

	@Override
	public void reset()
	{
		// Reset restores position and frame to zero and the tint to opaque white, but keeps the
		// last region in the drawable.
		row = 0;
		column = 0;
		frame = 0;
		setColor(1, 1, 1, 1);
	}

}
