package com.mirario.shapequest.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Pool;

/**
 *
 * Arrow pointing at a tile.
 */

public class DirectionArrow extends Actor implements Pool.Poolable
{
	/**
	 * Reused by aimAt on every call, so aiming allocates no new vector.
	 */
	private Vector2 offset = new Vector2();
	/**
	 * Assigned only in show, so place and computePosition need show to have run first.
	 */
	private Vector2 target;
	private NinePatch patch;

	/**
	 * The angle is in radians, the length is in pixels from the pivot to the target, and the width
	 * is the arrow's thickness.
	 */
	private float angle, length, width;
	private int snappedDegrees;
	public ArrowState state = ArrowState.NONE;

	/**
	 * calculates the distance from pivot point to target and angle between 2
	 * points.
	 *
	 * @param point pivot point
	 */
	private void aimAt(Vector2 point)
	{
		// get offset
		offset.set(target).sub(point);

		// distance to target tile in pixels
		length = (float) Math.sqrt(Math.pow(offset.x, 2) + Math.pow(offset.y, 2));

		// angle to target tile in radians
		angle = (float) Math.atan2(offset.x, -offset.y);

		// normalize, so abs(angle) <= 180deg
		while (angle < Math.toRadians(-180))
		{ angle += Math.toRadians(360); }
		// atan2 already returns a value within plus or minus pi, so these loops only guard the
		// range.
		while (angle > Math.toRadians(180))
		{ angle -= Math.toRadians(360); }

		// Rounding to whole degrees happens before snapping, so 22.4 becomes 22 and snaps to 0,
		// while 22.6 becomes 23 and snaps to 45.
		snappedDegrees = Math.round((float) Math.toDegrees(angle));
	}


	/**
	 * calculates the cartesian position and rotation of the arrow
	 */
	public Vector2 computePosition(TileImage tile)
	{
		// early exit
		if (tile == null) return null;

		// middle point on target tile to point at
		Vector2 aimPoint = tile.localToStageCoordinates(new Vector2(tile.getWidth() / 2, tile.getHeight() / 2));

		// After snapping, the returned vector has components -length*sin and length*cos of the
		// snapped angle; for length 100 at 90 degrees that is (-100, 0).
		aimAt(aimPoint);

		// snap angle to octants (8-way direction)
		if (snappedDegrees > -22.5f && snappedDegrees <= 22.5f)
		{ snappedDegrees = 0; }
		else if (snappedDegrees > 22.5f && snappedDegrees <= 67.5f)
		{ snappedDegrees = 45; }
		else if (snappedDegrees > 67.5f && snappedDegrees <= 112.5f)
		{ snappedDegrees = 90; }
		else if (snappedDegrees > 112.5f && snappedDegrees <= 157.5f)
		{ snappedDegrees = 135; }
		else if (snappedDegrees > -67.5f && snappedDegrees <= -22.5f)
		{ snappedDegrees = -45; }
		else if (snappedDegrees > -112.5f && snappedDegrees <= -67.5f)
		{ snappedDegrees = -90; }
		else if (snappedDegrees > -157.5f && snappedDegrees <= -112.5f)
		{ snappedDegrees = -135; }
		else if (snappedDegrees > 157.5f || snappedDegrees <= -157.5f)
		{ snappedDegrees = -180; }

		// return snapped position in stage coordinates
		return new Vector2(-length * (float) Math.sin(Math.toRadians(snappedDegrees)), length * (float) Math.cos(Math.toRadians(snappedDegrees))).add(target);
	}


	/**
	 * assigns a ninepatch region and color to define the look.
	 */
	public void setPatch(NinePatch patch, Color color)
	{
		// The arrow ignores touches, so input reaches the tiles beneath it.
		setTouchable(Touchable.disabled);
		this.patch = patch;
		// The colour is set on the passed patch itself, so every arrow sharing that NinePatch
		// changes colour too.
		this.patch.setColor(color);
	}


	/**
	 * activates the arrow widget and places it next to the given tile.
	 *
	 */
	public void show(NinePatch patch, Color color, TileImage tile, float width)
	{
		// early exit
		if (tile == null) return;

		// Repeats what setPatch does; the patch must not be null.
		setTouchable(Touchable.disabled);
		this.patch = patch;
		this.patch.setColor(color);

		// set target tile
		this.width = width;
		// Width is the arrow's thickness; place later sets the height to length plus width.
		setWidth(this.width);
		// The target is captured once here, and place aims from every later pivot toward this
		// centre.
		target = tile.localToStageCoordinates(new Vector2(tile.getWidth() / 2, tile.getHeight() / 2));

		// place arrow around tile
		place(tile);
	}


	/**
	 * places the arrow around the given tile.
	 *
	 */
	public void place(TileImage tile)
	{
		// early exit
		if (tile == null) return;

		// get angle
		computePosition(tile);

		// adjust position per snapped direction, then size and rotation
		if (snappedDegrees == 0)
		{ setPosition(target.x - width / 2, target.y - width / 2); }
		else if (snappedDegrees == 45)
		{ setPosition(target.x, target.y - width / 1.4f); }
		else if (snappedDegrees == 90)
		{ setPosition(target.x + width / 2, target.y - width / 2); }
		else if (snappedDegrees == 135)
		{ setPosition(target.x + width / 1.4f, target.y); }
		else if (snappedDegrees == -45)
		{ setPosition(target.x - width / 1.4f, target.y); }
		else if (snappedDegrees == -90)
		{ setPosition(target.x - width / 2, target.y + width / 2); }
		else if (snappedDegrees == -135)
		{ setPosition(target.x, target.y + width / 1.4f); }
		else if (snappedDegrees == -180)
		{ setPosition(target.x + width / 2, target.y + width / 2); }
		else return;

		// The height spans the distance plus one width. In place, 1.4 is used for diagonals and 2
		// for straight directions to offset the origin from the target.
		setHeight(length + width);
		// Rotation uses the snapped degrees, so it always matches the offset branch chosen above.
		setRotation(snappedDegrees);
	}


	/**
	 * draws the actor with the assigned patch
	 *
	 * @see com.badlogic.gdx.scenes.scene2d.Actor#draw(com.badlogic.gdx.graphics.g2d.Batch,
	 * float)
	 */
	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		// Nothing is drawn until a patch has been assigned.
		if (patch != null)
		{ patch.draw(batch, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation()); }
	}

	// ***********************************************************
	// * POOLING
	// ***********************************************************

	@Override
	public void reset()
	{
		// Only the state is cleared; the patch, target, size and rotation stay from the last use.
		state = ArrowState.NONE;
	}

	/**
	 * Needs a patch assigned first, because the patch is recoloured along with the actor.
	 */
	@Override
	public void setColor(Color color)
	{
		super.setColor(color);
		patch.setColor(color);
	}
}
