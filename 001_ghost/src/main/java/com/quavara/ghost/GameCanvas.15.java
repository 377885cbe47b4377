package com.quavara.ghost;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements GameConstants, Runnable 
{
	public static int mode = -1;
	private static int lastMode = -1;
	private static GameDataLoader loader = new GameDataLoader();
	public static Player2[] actors = new Player2[3];
	public static Pet screen = new Pet();
	private static Npc[] npcs = new Npc[10];
	private static Monster[] actorSlots = new Monster[20];
	public static Monster[] monsters = new Monster[5];
	private static Trap[] effects = new Trap[20];
	public static byte menuIndex = -1;
	private static Box[] effects2 = new Box[20];
	public static byte menuPage = 0;
	public static int[][] gridValues = new int[3][3];
	public static int[] rowValues = new int[3];
	public static String[] labels = {"", "", ""};
	private static int tickCount;
	public static int currentMap;
	private static byte animFrame;
	public static int stepCount;
	private static int cursorX;
	private static int cursorY;
	private static int scrollOffset;
	private static int pageIndex;
	private static int pageCount;
	private static int targetIndex;
	private static int targetCount;
	private static int textOffset;
	private static int animTimer;
	public static int selectedRow;
	private static int cursorRow;
	private static int lineCount;
	private static int listLength;
	private static int itemTableRow;
	private static int currentItemId;
	private static byte[] counts;
	private static int cartTotal;
	private static short[] collisionMap;
	public static int[] pendingKeys = {-1, -1, -1, -1};
	public static byte levelSetting = 3;
	public static byte optionIndex = 0;
	public static boolean busy = false;
	public static byte[] saveData;
	public static final int[] boundsTable = {25, 70, 35, 125, 25, 180};
	/**
	 * These are parallel draw-list arrays: entry n is painted as kind drawKinds[n] at index
	 * drawIndices[n], ordered by drawDepths[n]. The capacity of 110 covers the largest list
	 * drawObjects can build: 3 actors + 20 traps + 10 NPCs + 20 monster slots + 20 boxes = 73.
	 */
	private int[] drawKinds = new int[110];
	private int[] drawIndices = new int[110];
	private int[] drawDepths = new int[110];
	private static int drawCount;
	private static int goalY;
	private static byte animTick;
	private static byte[] bobOffsets;
	private static final int[] damageTable;

	private final void drawObjects(Graphics paramGraphics) 
	{ 
		// i records what was being painted for the outer log line: 1 actor, 11 actor top layer, 2
		// trap, 3 NPC, 5 box.
		int i = 0;
      
		try 
		{
			// Errors while building or sorting the list are caught here, so the paint loop below
			// still runs over goalY entries.
			try 
			{
				this.drawCount = 0;
				// Actors 0 and 2 join the list only while busy and their saveData slot is
				// non-negative; actors[1] is always listed.
				if ((this.busy) && (this.saveData != null) && (this.saveData[0] > -1)) 
				{
					this.setSprite(this.drawCount, 0, 0, actors[0].posY);
					this.drawCount += 1;
				}
				if ((this.busy) && (this.saveData != null) && (this.saveData[2] > -1))
				{
					this.setSprite(this.drawCount, 2, 0, actors[2].posY);
					this.drawCount += 1;
				}
				     
				this.setSprite(this.drawCount, 1, 0, actors[1].posY);
				this.drawCount += 1;
				     
				if (GameDataLoader.otherParams[10] != -1)
					for (int j = 0; j < GameDataLoader.extraShorts.length / 4; ++j) {
						if (!this.effects[j].active)
							continue;
						this.setSprite(this.drawCount, this.effects[j].trapId, 1, this.effects[j].posY);
						this.drawCount += 1;
					}
	        
				// In mode 5, NPCs and monster slots are left out of the list.
				if ((GameConstants.tileMap[currentMap] != null) && (mode != 5))
					for (int j = 0; j < GameConstants.tileMap[currentMap].length / 8; ++j) {
						if (!this.npcs[j].active)
							continue;
						this.setSprite(this.drawCount, this.npcs[j].actionId, 2, this.npcs[j].posY);
						this.drawCount += 1;
					}
	        
				if ((GameDataLoader.tempBytes[currentMap] != 0) && (mode != 5))
					for (int j = 0; j < GameDataLoader.shortsE.length / 7; ++j) {
						if (!this.actorSlots[j].active)
							continue;
						this.setSprite(this.drawCount, this.actorSlots[j].actionId, 3, this.actorSlots[j].posY);
						this.drawCount += 1;
					}
	        
				// Each box takes five shorts in shortsC, within the 20 slots of effects2.
				for (int j = 0; j < GameDataLoader.shortsC.length / 5; ++j) {
					if (!this.effects2[j].active)
						continue;
					this.setSprite(this.drawCount, this.effects2[j].boxId, 4, this.effects2[j].posY);
					this.drawCount += 1;
				}
	      

				// The sort below counts drawCount down to zero, so the number of entries to paint
				// is saved here first. actors[1] is always added above, so the pre-decrement
				// starts from 1 or more.
				this.goalY = this.drawCount;
				// sort the draw entries by depth so nearer objects are painted last
				while (--this.drawCount != 0)
					for (int j = 0; j < this.drawCount; ++j) {
						// The strict comparison keeps equal depths in the order they were added,
						// so on a tie the later-added object paints over the earlier one. The
						// three arrays are swapped together so each kind and index stays with its
						// depth.
						if (this.drawDepths[j] > this.drawDepths[(j + 1)]) {
							int k = this.drawDepths[(j + 1)];
							this.drawDepths[(j + 1)] = this.drawDepths[j];
							this.drawDepths[j] = k;

							k = this.drawKinds[(j + 1)];
							this.drawKinds[(j + 1)] = this.drawKinds[j];
							this.drawKinds[j] = k;

							k = this.drawIndices[(j + 1)];
							this.drawIndices[(j + 1)] = this.drawIndices[j];
							this.drawIndices[j] = k;
						}
					}
			}
			catch (Exception localException)
			{
				new StringBuffer("objectDispose: ").append(localException). 
					toString();System.out.println("ObjectDispose: " + localException);
			}

			for (int j = 0; j < this.goalY; ++j)
				switch (this.drawKinds[j]) {
				case 0:
					i = 1;
					this.actors[this.drawIndices[j]].paint(paramGraphics);
					i = 11;drawTopLayer(paramGraphics, this.actors[this.drawIndices[j]].getActualX(), this.actors[this.drawIndices[j]].getOffsetY(),
							this.actors[this.drawIndices[j]].getWidth(), this.actors[this.drawIndices[j]].getHeight() + 3);
					break;
				case 1:
					i = 2;
					this.effects[this.drawIndices[j]].paint(paramGraphics);
					drawTopLayer(paramGraphics, this.effects[this.drawIndices[j]].getCenterX(), this.effects[this.drawIndices[j]].getCenterY(),
							this.effects[this.drawIndices[j]].width, this.effects[this.drawIndices[j]].height);
					break;
				case 2:
					i = 3;
					this.npcs[this.drawIndices[j]].paint(paramGraphics);

					if (this.npcs[this.drawIndices[j]].spawnSide != -1)
						drawTopLayer(paramGraphics, this.npcs[this.drawIndices[j]].getPosX(), this.npcs[this.drawIndices[j]].getPosY(),
								this.npcs[this.drawIndices[j]].getWidth(), this.npcs[this.drawIndices[j]].getHeight() + 3);
					break;
				case 4:
					i = 5;
					this.effects2[this.drawIndices[j]].paint(paramGraphics);
					drawTopLayer(paramGraphics, this.effects2[this.drawIndices[j]].getPosX(), this.effects2[this.drawIndices[j]].getPosY(),
							this.effects2[this.drawIndices[j]].getWidth(), this.effects2[this.drawIndices[j]].getHeight() + 3);
					break;
				default:
					break;
				}
		}
		catch (Exception localException)
		{
			new StringBuffer("objectDraw: ").append(i).append(localException).toString();
			System.out.println("objectDraw: " + i + localException);
		}
	}

	private final void drawFighters(Graphics paramGraphics)
	{
		int i = 0;
		
		try {
			this.drawCount = 0;
			for (int j = 0; j < this.actors.length; ++j) {
				if ((!this.actors[j].active3) || (!this.actors[j].visible))
					continue;
				setSprite(this.drawCount, this.actors[j].entryIndex, 0, this.actors[j].posY);
				this.drawCount += 1;
			}
			i = 1;

			for (int j = 0; j < this.monsters.length; ++j) {
				if (this.monsters[j].state == -1)
					continue;
				setSprite(this.drawCount, this.monsters[j].actionId, 1, this.monsters[j].posY);
				this.drawCount += 1; 
			} 
			i = 2;
			// The pet is listed only when actors[1].equipSlots[0] is not -1 and screen.isHappy()
			// holds.
			if ((this.actors[1].equipSlots[0] != -1) && (this.screen.isHappy())) {
				setSprite(this.drawCount, this.screen.actionId, 2, this.screen.posY);
				this.drawCount += 1;
			}

			// The sort consumes drawCount, so the paint count is saved here first.
			this.goalY = this.drawCount;
			// sort the draw entries by depth so nearer objects are painted last
			while (--this.drawCount != 0)
				for (int j = 0; j < this.drawCount; ++j) {
					if (this.drawDepths[j] > this.drawDepths[(j + 1)]) {
						int k = this.drawDepths[(j + 1)];
						this.drawDepths[(j + 1)] = this.drawDepths[j];
						this.drawDepths[j] = k;

						k = this.drawKinds[(j + 1)];
						this.drawKinds[(j + 1)] = this.drawKinds[j];
						this.drawKinds[j] = k;

						k = this.drawIndices[(j + 1)];
						this.drawIndices[(j + 1)] = this.drawIndices[j];
						this.drawIndices[j] = k;
					}
				}

			for (int j = 0; j < this.goalY; ++j)
				switch (this.drawKinds[j]) {
				case 0:
					this.actors[this.drawIndices[j]].paint(paramGraphics);
					break;
				case 1:
					this.monsters[this.drawIndices[j]].paint(paramGraphics);
					break;
				case 2:
					{
						Pet pet = this.screen;
						// Pet painting has its own try, so a bad effect frame is logged and the
						// remaining fighters still paint.
						try {
							GameDataLoader.drawAnimation(paramGraphics, pet.sprite, pet.posX, pet.posY);
							switch (pet.state) {
							case 2:
							case 3:
							case 4:
								if (pet.effectIndex != 0) {
									// petFrames holds three bytes per effect (frame, x offset, y
									// offset). effectIndex is 1-based with 0 meaning none, so
									// effectIndex 2 reads petFrames[3..5].
									byte frame = GameDataLoader.petFrames[(pet.effectIndex - 1) * 3];
									byte offsetX = GameDataLoader.petFrames[(pet.effectIndex - 1) * 3 + 1];
									byte offsetY = GameDataLoader.petFrames[(pet.effectIndex - 1) * 3 + 2];
									int[] clip = new int[4];
									for (int k = 0; k < 4; ++k) {
										// There are four clip values per frame: frame 5 reads
										// petClips[20..23].
										clip[k] = GameDataLoader.petClips[(frame << 2) + k];
									}
									GameDataLoader.drawClippedImage(paramGraphics, pet.posX + offsetX, pet.posY + offsetY, clip[0], clip[1], clip[2], clip[3],
											GameDataLoader.petImage);
								}
								break;
							default:
								break;
							}
						} catch (Exception localException) {
							GameDataLoader.logError(localException);
							new StringBuffer("pet paint: ").append(pet.effectIndex).append(localException).toString();
							System.out.println("pet paint: " + pet.effectIndex + localException);
						}
					}
					break;
				default:
					break;
				}
		}
		catch (Exception localException)
		{
			new StringBuffer("fightPlayerDraw: ").append(i).append(localException).toString();
			System.out.println("fightPlayerDraw: " + i + localException);
		}
	}
	
	private static final void drawBackdrop(Graphics paramGraphics) {
		int[] arrayOfInt = new int[6];

		// Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4).
		paramGraphics.drawImage(GameDataLoader.menuImages[0], 0, 0, 20);

		// A map with no animation list gets only the static background.
		if (GameDataLoader.actionBytes[currentMap] == null) {
			return;
		}
		for (int j = 0; j < GameDataLoader.actionBytes[currentMap].length; j++) {
			byte k = GameDataLoader.actionBytes[currentMap][j];
			// Each animation loops over its frame list by animFrame modulo its length; animFrame 7
			// on a 3-frame list shows entry 1.
			byte frame = GameDataLoader.animBytes[k][(animFrame % GameDataLoader.animBytes[k].length)];
			for (int m = 0; m < arrayOfInt.length; m++) {
				// sheetShorts holds six shorts per frame, so frame 3 reads entries 18 to 23.
				arrayOfInt[m] = loader.sheetShorts[k][(frame * 6 + m)];
			}

			// Animation 2 takes its pixels from trapImages[0]; all others come from the menu
			// sheet.
			if (k == 2)
				GameDataLoader.drawClippedImage(paramGraphics, arrayOfInt[0], arrayOfInt[1], arrayOfInt[2], arrayOfInt[3], arrayOfInt[4], 
						arrayOfInt[5], GameDataLoader.trapImages[0]);
			else
				GameDataLoader.drawClippedImage(paramGraphics, arrayOfInt[0], arrayOfInt[1], arrayOfInt[2], arrayOfInt[3], arrayOfInt[4], 
						arrayOfInt[5], GameDataLoader.menuImages[0]);
		}
	}

	private static final void drawPartyPanel2(Graphics paramGraphics) {
		GameDataLoader.drawClippedImage(paramGraphics, 0, 248, 0, 0, 240, 72, GameDataLoader.menuImages[2]);

		for (int i = 0; i < actors.length; ++i) {
			if ((!actors[i].active3) || (!actors[i].visible))
				continue;
			actors[i].drawHpBar(paramGraphics, 42, Player2.barXs[i], 293, 0, 83, 8, GameDataLoader.menuImages[2]);
			actors[i].drawMpBar(paramGraphics, 42, Player2.barXs[i], 302, 0, 92, 8, GameDataLoader.menuImages[2]);
			actors[i].paintGauge(paramGraphics);

			// Head portraits are 28x31, one 31-px strip per party slot, placed 71 px apart. Slot 2
			// is drawn at x 178 from source y 62.
			GameDataLoader.drawClippedImage(paramGraphics, 36 + i * 71, 258, 0, i * 31, 28, 31, GameDataLoader.headImage);
		}
	}

	private static final void drawSlotFrames(Graphics paramGraphics) {
		// There are seven slots, 21 px apart; the selected slot is drawn 2 px higher.
		for (int i = 0; i < 7; ++i) {
			if (i == selectedRow)
				GameDataLoader.drawClippedImage(paramGraphics, 48 + i * 21, 222, 215, 73, 22, 22, GameDataLoader.menuImages[2]);
			else {
				GameDataLoader.drawClippedImage(paramGraphics, 48 + i * 21, 224, 215, 73, 22, 22, GameDataLoader.menuImages[2]);
			}
			if (i == selectedRow) {
				GameDataLoader.drawClippedImage(paramGraphics, 50 + i * 21, 224, 49 + i * 18, 79, 18, 18, GameDataLoader.menuImages[2]);
			}
			else
				GameDataLoader.drawClippedImage(paramGraphics, 50 + i * 21, 226, 49 + i * 18, 79, 18, 18, GameDataLoader.menuImages[2]);
		}
		// The yellow outline is drawn with the clip set to the selected slot, and the clip is left
		// there, so later drawing must reset it first.
		for (int i = 0; i < 7; ++i)
			if (i == selectedRow) {
				paramGraphics.setColor(16776960);
				paramGraphics.setClip(48 + i * 21, 222, 22, 22);
				for (int j = 0; j < 2; ++j) {
					// The top edge is at y 222 and the bottom at 243; the sides are at x 48 + 21i
					// and 69 + 21i.
					paramGraphics.fillRect(49 + i * 21, 222 + j * 21, 20, 1);
				}
				for (int k = 0; k < 2; ++k) {
					paramGraphics.fillRect(48 + k * 21 + i * 21, 223, 1, 20);
				}
			}
	}

	private static final void drawSelectionMarker(Graphics paramGraphics) {
		for (int i = 0; i < 7; ++i)
			if (i == selectedRow)
				GameDataLoader.drawClippedImage(paramGraphics, 48 + i * 21, 209, 0, 116 + i * 12, 23, 11, GameDataLoader.characterImage);
	}

	/**
	 * paramInt1 is how many positions to scan. paramInt2 picks one position, or -1 for all.
	 * paramInt3 0 places the marker from boundsTable, and any other value places it above
	 * monsters[i]. With -1, only paramInt3 2 draws anything, and monsters in state 5 are skipped.
	 */
	private static final void drawTurnMarkers(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3) {
		for (int i = 0; i < paramInt1; ++i)
			if (paramInt2 != -1) {
				if (i != paramInt2)
					continue;
				// Only the x at boundsTable[2i] is used here, with y taken from 53 + 55i.
				if (paramInt3 == 0)
					GameDataLoader.drawClippedImage(paramGraphics, boundsTable[(i << 1)] + 4, 53 + i * 55 + bobOffsets[(animTick / 4)], animTick / 4 * 14, 139, 13, 16, 
							GameDataLoader.menuImages[2]);
				else
					GameDataLoader.drawClippedImage(paramGraphics, monsters[i].posX + 11 - 8, 
							monsters[i].posY - (damageTable[(monsters[i].type << 1) + 1] - 40) - 15 + bobOffsets[(animTick / 4)], 
							animTick / 4 * 14, 139, 13, 16, GameDataLoader.menuImages[2]);
			}
			else if ((paramInt3 == 2) && (monsters[i].state != 5))
				GameDataLoader.drawClippedImage(paramGraphics, monsters[i].posX + 11 - 8, 
						monsters[i].posY - (damageTable[(monsters[i].type << 1) + 1] - 40) - 15 + bobOffsets[(animTick / 4)], 
						animTick / 4 * 14, 139, 13, 16, GameDataLoader.menuImages[2]);
		// animTick cycles 0..12 and advances once per call, so animTick / 4 is 0..3. It picks one
		// of four 14-px-wide marker frames, and bobOffsets must hold at least four entries.
		if (animTick < 12) {
			animTick = (byte)(animTick + 1); return;
		}
		animTick = 0;
	}

	/**
	 * Builds a 36-px-wide frame from 12x12 tiles, three per row. Case 0 is 4 rows (48 px) from
	 * menuImages[2]. Case 1 is 5 rows (60 px) and case 2 is 4 rows, both from rightMenuImage.
	 * Source tiles are 13 px apart in the sheet, while the copies are placed 12 px apart.
	 */
	private static final void drawGoodsUseFrame(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3) {
		int i = 0;
		try {
			switch (paramInt3) {
			case 0:
				for (int j = 0; j < 3; ++j) {
					GameDataLoader.drawClippedImage(paramGraphics, paramInt1 + j * 12, paramInt2, 202 + j * 13, 156, 12, 12, GameDataLoader.menuImages[2]);
					GameDataLoader.drawClippedImage(paramGraphics, paramInt1 + j * 12, paramInt2 + 12, 202 + j * 13, 169, 12, 12, GameDataLoader.menuImages[2]);
					GameDataLoader.drawClippedImage(paramGraphics, paramInt1 + j * 12, paramInt2 + 24, 202 + j * 13, 169, 12, 12, GameDataLoader.menuImages[2]);
					GameDataLoader.drawClippedImage(paramGraphics, paramInt1 + j * 12, paramInt2 + 36, 202 + j * 13, 182, 12, 12, GameDataLoader.menuImages[2]);
				}
				i = 1;
				return;
			case 1:
				for (int k = 0; k < 3; ++k) {
					GameDataLoader.drawClippedImage(paramGraphics, paramInt1 + k * 12, paramInt2, 278 + k * 13, 159, 12, 12, GameDataLoader.rightMenuImage);
					GameDataLoader.drawClippedImage(paramGraphics, paramInt1 + k * 12, paramInt2 + 12, 278 + k * 13, 172, 12, 12, GameDataLoader.rightMenuImage);
					GameDataLoader.drawClippedImage(paramGraphics, paramInt1 + k * 12, paramInt2 + 24, 278 + k * 13, 172, 12, 12, GameDataLoader.rightMenuImage);
					GameDataLoader.drawClippedImage(paramGraphics, paramInt1 + k * 12, paramInt2 + 36, 278 + k * 13, 172, 12, 12, GameDataLoader.rightMenuImage);
					GameDataLoader.drawClippedImage(paramGraphics, paramInt1 + k * 12, paramInt2 + 48, 278 + k * 13, 185, 12, 12, GameDataLoader.rightMenuImage);
				}
				i = 2;
				return;
			case 2:
				for (int m = 0; m < 3; ++m) {
					GameDataLoader.drawClippedImage(paramGraphics, paramInt1 + m * 12, paramInt2, 278 + m * 13, 159, 12, 12, GameDataLoader.rightMenuImage);
					GameDataLoader.drawClippedImage(paramGraphics, paramInt1 + m * 12, paramInt2 + 12, 278 + m * 13, 172, 12, 12, GameDataLoader.rightMenuImage);
					GameDataLoader.drawClippedImage(paramGraphics, paramInt1 + m * 12, paramInt2 + 24, 278 + m * 13, 172, 12, 12, GameDataLoader.rightMenuImage);
					GameDataLoader.drawClippedImage(paramGraphics, paramInt1 + m * 12, paramInt2 + 36, 278 + m * 13, 185, 12, 12, GameDataLoader.rightMenuImage);
				}
				return;
			default:
				break;
			}
			return;
		} catch (Exception localException) {
			System.out.println("goodsUseFrameDraw: " + localException + "  debug = " + i);
			return;
		}
	}
    /**
     * paramInt 0 lists items from byteTableM row itemTableRow. paramInt 1 lists ids from
     * collisionMap, three shorts per entry, and shows nothing while listLength is 0. Rows are 20
     * px apart from y 117.
     */
    private static final void drawItemList(Graphics paramGraphics, int paramInt)
    {
      paramGraphics.setClip(0, 0, 240, 320);
      paramGraphics.drawImage(GameDataLoader.tradeImage, 0, 0, 20);
      // The tab header comes from characterImage, 16 px down per paramInt value.
      GameDataLoader.drawClippedImage(paramGraphics, 194, 82, 0, paramInt << 4, 30, 15, GameDataLoader.characterImage);

      paramGraphics.setClip(0, 0, 240, 320);

      paramGraphics.drawString(new StringBuffer().append(actors[1].timer2).toString(), 170, 

        292, 20);
      paramGraphics.drawString(new StringBuffer().append(cartTotal).toString(), 35, 292, 

        20);

      if (paramInt == 0) {
        for (int i = cursorRow; i < cursorRow + lineCount; ++i) {
          // needStrings holds two strings per item: 2j is drawn in the list and 2j + 1 in the
          // header. needShorts holds 17 per item; field 9 is shown in list 0 and field 10 in list
          // 1.
          int j = byteTableM[itemTableRow][i];
          if (i - cursorRow == selectedRow) {
            drawTextStyled(paramGraphics, 0, 13965846, 20, 117 + (i - cursorRow) * 20, 1, 
              needStrings[(j << 1)]);
            paramGraphics.setColor(13965846);
          }
          else {
            paramGraphics.setColor(8388641);
            paramGraphics.drawString(needStrings[(j << 1)], 20, 117 + (i - cursorRow) * 20, 

              20);
          }

          paramGraphics.drawString(new StringBuffer().append(needShorts[(j * 17 + 9)]).toString(), 140, 

            117 + (i - cursorRow) * 20, 20);
          // counts is indexed by list row i, not by on-screen row. Two-character values start at x
          // 201 and others at 209, shifting single digits right.
          String str = String.valueOf(counts[i]);
          if (str.length() == 2) {
            paramGraphics.drawString(str, 201, 117 + (i - cursorRow) * 20, 20);
          }
          else {
            paramGraphics.drawString(str, 209, 117 + (i - cursorRow) * 20, 20);
          }
        }
      }
      else if ((paramInt == 1) && (listLength != 0)) {
        for (int i = cursorRow; i < cursorRow + lineCount; ++i) {
          int j = collisionMap[(i * 3)];
          if (i - cursorRow == selectedRow) {
            drawTextStyled(paramGraphics, 0, 13965846, 20, 117 + (i - cursorRow) * 20, 1, 
              needStrings[(j << 1)]);
            paramGraphics.setColor(13965846);
          }
          else {
            paramGraphics.setColor(8388641);
            paramGraphics.drawString(needStrings[(j << 1)], 20, 117 + (i - cursorRow) * 20, 

              20);
          }

          paramGraphics.drawString(new StringBuffer().append(needShorts[(j * 17 + 10)]).toString(), 140, 

            117 + (i - cursorRow) * 20, 20);
          // Shows the entry's second collisionMap value minus counts[i].
          String str = String.valueOf(collisionMap[(i * 3 + 1)] - counts[i]);
          if (str.length() == 2)
            paramGraphics.drawString(str, 201, 117 + (i - cursorRow) * 20, 20);
          else
            paramGraphics.drawString(str, 209, 117 + (i - cursorRow) * 20, 20);
        }
      }
      if (listLength != 0) {
        paramGraphics.setColor(8388641);

        paramGraphics.setClip(73, 18, 156, 29);
        // The header text is offset horizontally by animTimer inside the clip.
        paramGraphics.drawString(needStrings[((currentItemId << 1) + 1)], animTimer, 22, 

          20);

        int[] arrayOfInt = slotPosition(currentItemId, 2);
        GameDataLoader.drawClippedImage(paramGraphics, 15, 8, arrayOfInt[0], arrayOfInt[1], 32, 32, GameDataLoader.proImages[0]);

        if (cursorRow > 0) {
          GameDataLoader.drawClippedImage(paramGraphics, 19, 106, 0, 489, 83, 6, GameDataLoader.rightMenuImage);
        }
        // Seven rows fit, so the down arrow shows while rows remain below the last visible one.
        if (cursorRow < listLength - 7) {
          GameDataLoader.drawClippedImage(paramGraphics, 19, 260, 0, 496, 83, 6, GameDataLoader.rightMenuImage);
        }

        GameDataLoader.drawClippedImage(paramGraphics, 190, 121 + selectedRow * 20, 16, 320, 10, 8, GameDataLoader.tradeImage);
        GameDataLoader.drawClippedImage(paramGraphics, 220, 121 + selectedRow * 20, 26, 320, 10, 8, GameDataLoader.tradeImage);
      }
    }
}
