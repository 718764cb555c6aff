package com.mirario.shapequest.widgets;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Array;

/**
 * The GridTable class is a table of tiles that draws grid lines around its
 * columns and an optional horizontal highlight.
 */

public class GridTable extends Table implements Pool.Poolable
{
	// lines
	private TextureRegion lineRegion;
	/**
	 * Holds whole pixels, because the constructor truncates the value and raises it to at least 1.
	 */
	private float lineThickness;
	private float halfThickness;
	private int index;

	// highlight and color
	private boolean highlighted = false;
	private TextureRegion highlightRegion;
	private float highlightPadding;
	private float highlightHeight;

	// tile columns in row
	public Array<TileImage> tiles;
	/**
	 * Zero after reset, so every vertical line falls on the left edge until setColumnWidth is
	 * called.
	 */
	private float columnWidth;

	public GridTable(TextureRegion lineRegion, TextureRegion highlightRegion, float uiScale)
	{
		this.lineRegion = lineRegion;
		this.highlightRegion = highlightRegion;
		// Padding and height grow with uiScale; at uiScale 2 they are 8 and 2.
		highlightPadding = 4.0f * uiScale;
		highlightHeight = uiScale;
		tiles = new Array<TileImage>();

		// calculate line thickness, at least one pixel
		lineThickness = (int) uiScale;
		if (lineThickness < 1) lineThickness = 1;
		// For example, uiScale 2.5 gives a thickness of 2 and a half of 1, while a thickness of 1
		// gives a half of 0.
		halfThickness = (int) (lineThickness / 2);
	}


	/**
	 * set the column x dimension
	 *
	 * @param columnWidth
	 */
	public void setColumnWidth(float columnWidth)
	{ this.columnWidth = columnWidth; }


	/**
	 * set the line image
	 *
	 * @param lineRegion
	 */
	public void setLineRegion(TextureRegion lineRegion)
	{ this.lineRegion = lineRegion; }


	public void setHighlighted(boolean highlighted)
	{ this.highlighted = highlighted; }


	/**
	 * extends the add function to include the new element.
	 */
	@Override
	public <T extends Actor> Cell<T> add(T actor)
	{
		// add table element to list
		tiles.add((TileImage) actor);

		// Every added actor must be a TileImage, otherwise the cast throws before the table
		// receives it.
		return super.add(actor);
	}


	/**
	 * draws the table cells, grid lines and optional highlight.
	 *
	 * @see com.badlogic.gdx.scenes.scene2d.ui.Table#draw(com.badlogic.gdx.graphics.g2d.Batch,
	 * float)
	 */
	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		// Children are drawn first, so the lines and highlight overlay the tiles.
		super.draw(batch, parentAlpha);

		// reset batch color to opaque white
		batch.setColor(1f, 1f, 1f, 1f);

		// draw border lines around all table tiles
		batch.draw(lineRegion, getX() - halfThickness, getY() - halfThickness, getWidth(), lineThickness);
		batch.draw(lineRegion, getX() - halfThickness, getY() + getHeight() - halfThickness, getWidth(), lineThickness);
		// The bound is inclusive, so one more vertical line is drawn than the value of tiles.size,
		// giving a line on each column boundary.
		for (index = 0; index <= tiles.size; index++)
		{ batch.draw(lineRegion, getX() + columnWidth * index - halfThickness, getY() - halfThickness, lineThickness, getHeight()); }

		// draw highlight
		if (highlighted)
		{ batch.draw(highlightRegion, getX() - highlightPadding, getY() + getHeight() / 2 - highlightHeight / 2, getWidth() + highlightPadding * 2, highlightHeight); }
	}
	// ***********************************************************
	// * POOLING
	// ***********************************************************

	@Override
	public void reset()
	{
		// remove all table image cells
		clearChildren();

		// The highlight is turned off so a reused table starts plain.
		setHighlighted(false);

		// reset column width
		columnWidth = 0;
	}
}
