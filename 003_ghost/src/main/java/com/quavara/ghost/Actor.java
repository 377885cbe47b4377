/*
 * Holds the position, size, facing and animation state shared by box and npc actors, and turns a
 * facing into a movement offset.
 */
package com.quavara.ghost;

public class Actor
		implements GameData
{
	boolean active;
	int direction;
	int x;
	int y;
	int width;
	int height;
	int action;
	int kind;
	int layer;
	int actorId;

	public final void setup(int x, int y, int width, int height, int kind, int layer, int direction) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.kind = kind;
		this.layer = layer;
		this.direction = direction;
		active = true;
		action = 0;
	}

	public final void translate(int x, int y)
	{
		this.x += x;
		this.y += y;
	}

	/**
	 * Returns {dx, dy} for one step: direction 0 gives (0,-step), 1 gives (0,step), 2 gives
	 * (-step,0), 3 gives (step,0); any other direction gives (0,0).
	 */
	public final int[] getDirectionOffset(int step) {
		int[] offset = new int[2];

		switch (direction) {
		case 0:
			offset[1] = (-step);
			break;
		case 1:
			offset[1] = step;
			break;
		case 2:
			offset[0] = (-step);
			break;
		case 3:
			offset[0] = step;
		}
		return offset;
	}
}
