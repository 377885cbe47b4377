/*
 * Drives a non-player actor each tick. In scripted mode (GameScreen.paused3) it plays a per-kind
 * script of direction and action pairs from spriteLayerTable, keeping its place in saveData;
 * otherwise it rests, picks random moves, and walks only when the map, traps and actors[1] leave
 * room. Frames come from moveFrameTable rows indexed by kind and direction. paint draws a shadow,
 * the frame, a name icon and a bobbing marker chosen from quest states. Kind 14 is special-cased:
 * it never walks, uses frame 0 for x and width, and switches action on the hudMode counter.
 */
package com.quavara.ghost;

import javax.microedition.lcdui.Graphics;

public final class NpcActor extends Actor
{
	/**
	 * Maps kind to a row of characterImage 13 pixels tall, so kind 0 reads source y 26.
	 */
	private static final byte[] iconIndexes = { 2, 0, 13, 3, 6, 5, 4, 12, 8, 7, 9, 10, 11, 1 };
	private int frame;
	byte group;
	byte variant;
	byte script;
	/**
	 * Index into the current action's frame sequence; set to -1 when a sequence ends so the
	 * following increment restarts it at 0.
	 */
	private int frameTimer;
	private byte idleTimer;
	/**
	 * Step length in pixels passed to getDirectionOffset.
	 */
	private byte moveSpeed;
	
	/**
	 * The kind argument is stored in variant; the kind field itself is not changed here.
	 */
	public final void initNpc(int actorId, byte group, byte kind, int layer) { this.actorId = actorId;
	this.group = group;
	variant = kind;
	action = 0;
	frameTimer = 0;
	this.frame = 0;
	this.moveSpeed = 2;

	}

	/**
	 * Resetting frameTimer makes the new action start from its first frame.
	 */
	public final void setAction(int action) {
		this.action = action;
		frameTimer = 0;
	}

	/**
	 * Adds the frame's x offset (column 2); kind 14 always uses frame 0's offset.
	 */
	public final int getX() {
		int i = 0;
		if (kind != 14)
			i = x + GameLoader.npcFrames[kind][frame][2];
		else {
			i = x + GameLoader.npcFrames[kind][0][2];
		}
		return i;
	}

	public final int getY() {
		int i = 0;
		i = y + GameLoader.npcFrames[kind][frame][3];
		return i;
	}

	/**
	 * Column 0 of the npcFrames entry selects an npcData row, and column 1 selects a four-value
	 * record whose offset 2 is the width.
	 */
	public final int getWidth() {
		int width = 0;
		if (kind != 14)
			width = GameLoader.npcData[GameLoader.npcFrames[kind][this.frame][0]][(GameLoader.npcFrames[kind][frame][1] << 2) + 2];
		else
			width = GameLoader.npcData[GameLoader.npcFrames[kind][0][0]][(GameLoader.npcFrames[kind][0][1] << 2) + 2];
		return width;
	}

	public final int getHeight() {
		int height = GameLoader.npcData[GameLoader.npcFrames[kind][this.frame][0]][(GameLoader.npcFrames[kind][frame][1] << 2) + 3];
		return height;
	}

	/**
	 * Builds an 8-high strip at the bottom of a 40-tall cell, centred in a 22-wide cell and inset
	 * by 2; dx and dy shift it to test a planned step. With x 100 and width 18, the left edge is
	 * 100+2+2=104 and the width is 14.
	 */
	public final int[] getHitBox(int dx, int dy) {
		int[] rect = new int[4];
		rect[0] = ((x + ((22 - width) >> 1) + dx + 2));
		rect[1] = (y + dy + 40 - 8);
		rect[2] = (width - 4);
		rect[3] = 8;
		return rect;
	}

	/**
	 * Vertical wobble for the quest marker; bobTick 0..15 divided by 5 selects one of the four
	 * entries.
	 */
	private static byte[] bobOffsets = { 2, -1, -2, 1 };
	private int bobTick;

	/**
	 * Takes one step with no collision test, then pulls the actor back inside the top, left,
	 * bottom (scrollY) or right (timer) limit on the side it is heading toward.
	 */
	private final void clampToScreen() {
		int[] step = getDirectionOffset(this.moveSpeed);
		translate(step[0], step[1]);
		switch (direction) {
		case 0:
			if (getY() < 0)
				y = (getHeight() - 40);
			break;
		case 2:
			if (getX() < 0)
				x = ((getWidth() - 22) >> 1);
			break;
		case 1:
			// Also snaps when the gap left is no more than one step, so the next step cannot cross
			// the edge.
			if ((getY() > GameScreen.scrollY - getHeight()) || (GameScreen.scrollY - (getY() + getHeight()) <= moveSpeed))
			{
				y = (GameScreen.scrollY - 40);
			}break;
		case 3:
			if ((getX() > GameScreen.timer - getWidth()) || (GameScreen.timer - (getX() + getWidth()) <= moveSpeed))
			{
				x = (GameScreen.timer - ((22 - getWidth()) >> 1) - getWidth());
			}
		}
	}

	public final void updateAnimation() {
		int[] step;
		if (GameScreen.paused3) {
			// scripted movement
			try {
				if (this.script > -1) {
					// After the sequence ends, the next script entry is loaded; saveData[kind+3]
					// holds the entry index n, and the entry's direction sits at 2n and its action
					// at 2n+1.
					if (frameTimer >= GameLoader.moveFrameTable[(this.kind << 2) + direction][this.action].length) {
						// Halving the script length gives the entry count, so a length of 6 lets
						// the index grow only up to 2.
						if (GameScreen.saveData[(this.kind + 3)] < (GameLoader.spriteLayerTable[GameScreen.activeIndex][(this.kind + 3)][this.script].length >> 1) - 1)
						{
							GameScreen.saveData[(this.kind + 3)] = ((byte)(GameScreen.saveData[(this.kind + 3)] + 1));
							setAction(GameLoader.spriteLayerTable[GameScreen.activeIndex][(this.kind + 3)][this.script][(GameScreen.saveData[(this.kind + 3)] << 1) + 1]);
							this.direction = GameLoader.spriteLayerTable[GameScreen.activeIndex][(this.kind + 3)][this.script][(GameScreen.saveData[(this.kind + 3)] << 1)];
							switch (this.action) {
							case 1:
								clampToScreen();
							}

						}
						else
						{
							// At the end of the script the npc rests, and -1 becomes 0 after the
							// increment below.
							setAction(0);
							frameTimer = -1;
						}
					} else {
						switch (this.action) {
						case 1:
							clampToScreen();
						}

						this.frame = GameLoader.moveFrameTable[(this.kind << 2) + this.direction][this.action][this.frameTimer];
					}

					this.frameTimer += 1;
				}
			}
			catch (Exception ex)
			{
				System.out.println(new StringBuffer("actorAutoUpdate() : ").append(ex).append("type :").append(this.kind).append("id: ").append(this.actorId).append(" ").append(this.action).append(" ").append(this.frame).append(" ").append(this.frameTimer).toString());
			}
		}
		else
		{
			boolean dead;
			// A variant of -1 skips wandering and the kind-14 counter, but the frame sequence
			// below still plays.
			if (variant != -1) {
				// Kind 13 wanders only while questStates[6] is not 2, and kind 14 never wanders.
				if (((kind == 13) && (GameData.questStates[6] != 2)) || ((kind != 13) && (kind != 14))) {
					// idle for a while, then pick a random action and direction
					if ((action == 0) && (this.idleTimer == 0)) {
						this.idleTimer = 30;
					}
					if (this.idleTimer > 0) {
						this.idleTimer = ((byte)(this.idleTimer - 1));
					}
					// Once the rest countdown reaches 0, a random action and direction are drawn
					// from their tables.
					if ((this.idleTimer == 0) && (this.action == 0)) {
						setAction(randomActions[(Math.abs(GameLoader.randomInt()) % randomActions.length)]);
						this.direction = randomDirections[(Math.abs(GameLoader.randomInt()) % randomDirections.length)];
					}
					this.moveSpeed = 2;
				}

				if (kind == 14)
				{
					// While GameScreen.isActive holds, hudMode counts ticks: action becomes 1 once
					// the count passes 25 and returns to 0 once it passes 50, which also restarts
					// the count.
					dead = GameScreen.isActive;
					if (dead) {
						GameScreen.hudMode += 1;
						if ((GameScreen.hudMode > 25) && (GameScreen.hudMode <= 50))
							action = 1;
						else if (GameScreen.hudMode > 50) {
							action = 0;
							GameScreen.hudMode = 0;
						}
					}
					else
					{
						action = 0;
					}
				}
			}try {
				// When the sequence is exhausted, every action except 2 falls back to 0, while
				// action 2 replays; the first frame of the resulting action is shown.
				if (frameTimer >= GameLoader.moveFrameTable[(this.kind << 2) + this.direction][this.action].length) {
					if (this.action != 2) {
						setAction(0);
					}
					this.frame = GameLoader.moveFrameTable[(this.kind << 2) + this.direction][this.action][0];

					frameTimer = -1;
				} else {
					switch (this.action) {
					case 1:
						if (kind != 14) {
							step = getDirectionOffset(this.moveSpeed);
							int[] nextRect = getHitBox(step[0], step[1]);

							// The step is taken only if the current hit box can move by it on the
							// map, the shifted box avoids traps, and it does not overlap
							// actors[1]'s hit box; otherwise the npc stops.
							if ((GameScreen.isMoveClearOfMap(getHitBox(0, 0), step[0], step[1])) && (GameScreen.isClearOfTraps(nextRect)) && (!GameScreen.rectsOverlap(nextRect, GameScreen.actors[1].getHitBox(0, 0))))
							{
								translate(step[0], step[1]);
							}
							else {
								setAction(0);
							}
							// Applies the same edge clamp as clampToScreen after the checked move.
							switch (direction) {
							case 0:
								if (getY() < 0)
									y = (getHeight() - 40);
								break;
							case 2:
								if (getX() < 0)
									x = ((getWidth() - 22) >> 1);
								break;
							case 1:
								if ((getY() > GameScreen.scrollY - getHeight()) || (GameScreen.scrollY - (getY() + getHeight()) <= moveSpeed))
								{
									y = (GameScreen.scrollY - 40);
								}break;
							case 3:
								if ((getX() > GameScreen.timer - getWidth()) || (GameScreen.timer - (getX() + getWidth()) <= moveSpeed))
								{
									x = (GameScreen.timer - ((22 - getWidth()) >> 1) - getWidth());
								}
							}
						}
					}
					this.frame = GameLoader.moveFrameTable[(this.kind << 2) + this.direction][this.action][this.frameTimer];
				}
				this.frameTimer += 1;
			} catch (Exception ex) {
				System.out.println(new StringBuffer("npc.action_update: ").append(ex).append(" ").append(this.kind).append(" ").append(this.action).append(" ").append(this.direction).append(" ").append(this.frameTimer).toString());
			}
		}
	}

	public final void paint(Graphics renderGraphics)
	{
		// stage records how far painting got, so the logged exception shows which step failed.
		int stage = 0;
		try
		{
			byte indicatorType = 0;
			// Because - binds tighter than >>, this yields half of (width minus keyTable[26]),
			// centring the shadow; shadowY sits on the cell bottom at y+40, raised by half of
			// keyTable[27].
			int shadowX = getX() + (getWidth() - GameLoader.keyTable[26] >> 1);
			stage = 1;
			int shadowY = y + 40 - (GameLoader.keyTable[27] >> 1);
			stage = 2;

			GameLoader.drawByteFrame(renderGraphics, 6, shadowX, shadowY, GameLoader.keyTable, GameLoader.playerShadowImage);

			stage = 3;

			GameLoader.drawNpcFrames(renderGraphics, kind, frame, x, y, layer);

			stage = 4;
			if (kind != 14) {
				if (!GameScreen.paused3) {
					// Draws a 37x13 name icon cut from characterImage at x 261 and row
					// iconIndexes[kind], centred above the sprite.
					GameLoader.drawClippedImage(renderGraphics, GameScreen.relativeX(getX() + (getWidth() - 37) / 2), GameScreen.relativeY(getY() - 13), 261, iconIndexes[kind] * 13, 37, 13, GameLoader.characterImage);
				}

				stage = 5;
				// the first set entry decides which marker is shown above the npc
				byte[] priorityTable = { -1, -1, -1 };
				indicatorType = -1;

				// State 0 quests count only when cellCoords passes, state 0 outranks state 2,
				// which outranks state 1, and state 4 quests are ignored.
				if (GameData.npcQuestIds[kind] != null) {
					for (int i = 0; i < GameData.npcQuestIds[kind].length; i++) {
						byte groupId = GameData.npcQuestIds[kind][i];
						if (GameData.questStates[groupId] != 4)
						{
							if (GameData.questStates[groupId] == 0) {
								if (GameScreen.cellCoords(groupId))
									priorityTable[0] = 1;
							}
							else if (GameData.questStates[groupId] == 2)
								priorityTable[1] = 2;
							else if (GameData.questStates[groupId] == 1) {
								priorityTable[2] = 3;
							}
						}
					}
					for (int i = 0; i < priorityTable.length; i++) {
						if (priorityTable[i] != -1) {
							indicatorType = priorityTable[i];
							break;
						}
					}
				}
			}
			stage = 6;
			if ((indicatorType != -1) && (!GameScreen.paused3)) {
				// bobTick cycles from 0 to 15 and then wraps, stepping the marker through
				// bobOffsets.
				if (bobTick < 15)
					this.bobTick += 1;
				else
					bobTick = 0;

				switch (indicatorType)
				{
				// Markers 1, 2 and 3 are 10x21 cuts from rightMenuImage at x 76, 97 and 86.
				case 1:
					GameLoader.drawClippedImage(renderGraphics, GameScreen.relativeX(getX() + (getWidth() >> 1) - 5), GameScreen.relativeY(getY() - 35 + bobOffsets[(bobTick / 5)]), 76, 74, 10, 21, GameLoader.rightMenuImage);

					break;
				case 2:
					GameLoader.drawClippedImage(renderGraphics, GameScreen.relativeX(getX() + (getWidth() >> 1) - 5), GameScreen.relativeY(getY() - 35 + bobOffsets[(bobTick / 5)]), 97, 74, 10, 21, GameLoader.rightMenuImage);

					break;
				case 3:
					GameLoader.drawClippedImage(renderGraphics, GameScreen.relativeX(getX() + (getWidth() >> 1) - 5), GameScreen.relativeY(getY() - 35 + bobOffsets[(bobTick / 5)]), 86, 74, 10, 21, GameLoader.rightMenuImage);
				}
			}
		}
		catch (Exception ex)
		{
			new StringBuffer("n_paint: ").append(stage).append(" ").append(ex).toString();
			GameLoader.logException(ex);
			System.out.println(new StringBuffer("npc paint: ").append(ex).append(" ").append(stage).toString());
		}
	}
}
