/*
 * Animates a box by stepping through per-kind, per-action frame sequences from GameLoader tables,
 * and derives its drawn position, size and collision rectangle from the current frame. reset
 * restarts the sequence, updateFrame advances it, and the getters and getBounds read the frame it
 * picked.
 */
package com.quavara.ghost;

public final class BoxActor extends Actor
{
	byte frame;
	private byte frameIndex;
	int kind2;
	int mode;

	public final void reset(int kind2, int mode, int kind)
	{
		this.kind2 = kind2;
		this.mode = mode;
		this.kind = kind;
		
		this.action = 0;
		frameIndex = 0;
		frame = 0;
	}

	public final int getX() {
		int i = x + GameLoader.needByteCubes[kind][frame][2];
		return i;
	}

	public final int getY() {
		int i = y + GameLoader.needByteCubes[kind][frame][3];
		return i;
	}

	public final int getWidth() {
		// Column 1 of the frame entry selects a four-value record in needShortRows, and offset 2
		// of that record is the width; record 3, for example, starts at 12, so the width is read
		// at 14.
		int i = GameLoader.needShortRows[this.kind][(GameLoader.needByteCubes[this.kind][this.frame][1] << 2) + 2];
		return i;
	}

	public final int getHeight() {
		int i = GameLoader.needShortRows[this.kind][(GameLoader.needByteCubes[this.kind][this.frame][1] << 2) + 3];
		return i;
	}

	public final void updateFrame() {
		// boxes in mode 1 stop animating while their action is 1
		if ((this.mode == 1 && this.action != 1) || (this.mode != 1))
			try {
				// Wraps to the start once frameIndex passes the sequence end, so the animation
				// loops.
				if (this.frameIndex >= GameLoader.needByteCubesB[this.kind][this.action].length) {
					this.frameIndex = 0;
				}
				this.frame = GameLoader.needByteCubesB[this.kind][this.action][this.frameIndex];
				this.frameIndex = (byte)(this.frameIndex + 1);
			} catch (Exception ex) {
				System.out.println(new StringBuffer("box.action_update: ").append(ex).append(" ").append(this.kind).append(" ").append(this.action).append(" ").append(this.frameIndex).append(" ").append(this.kind2).toString());
			}
	}

	public final int[] getBounds() {
		int[] rect = new int[4];
		rect[0] = getX();
		// Kind sets the vertical extent: the default trims 8 from the top, kinds 4 and 7 trim 18,
		// and kinds 6, 8, 9 and 10 keep a bottom strip 30 or 20 high; with getY 100, height 50 and
		// kind 6, the result is y 120 and height 30.
		switch (kind) {
		default:
			rect[1] = (getY() + 8);
			rect[3] = (getHeight() - 8);
			break;
		case 4:
		case 7:
			rect[1] = (getY() + 18);
			rect[3] = (getHeight() - 18);
			break;
		case 6:
		case 8:
			rect[3] = 30;
			rect[1] = (getY() + getHeight() - rect[3]);
			break;
		case 9:
		case 10:
			rect[3] = 20;
			rect[1] = (getY() + getHeight() - rect[3]);
		}
		rect[2] = getWidth();
		return rect;
	}
}
