package com.quavara.ghost;

import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements GameConstants, Runnable {

	public static int mode = -1;
	public static Actor[] actors = new Actor[3];
	public static Pet screen = new Pet();
	public static Monster[] monsters = new Monster[5];
	private static Decoration[] decorations = new Decoration[20];
	public static byte[] flags = { -1, -1 };
	public static byte menuState = -1;
	private static Effect[] effects2 = new Effect[20];
	public static int[][] slotTable = new int[3][3];
	public static int currentMap;
	private static byte stateFlag;
	public static int mapWidth2;
	public static int mapHeight;
	public static int cameraX;
	public static int cameraY;
	private static int clickTimer, animFrame3;
	private static int itemCount;
	private static int costValue;
	public static int selectedRow;
	private static int listLength;
	private static int itemTableRow;
	private static byte[] counts;
	private static int cartTotal;
	private static short[] collisionMap;
	// item id / count pairs; -1 marks an empty slot
	public static short[] inventory;
	private static int foundMode;
	private static int foundIndex;
	public static int[] battleSlots = { -1, -1, -1, -1 };
	private static int[] actorCooldowns = { -1, -1, -1 };
	public static byte pageCount = 3;
	private static byte attackMode = -1;
	public static int timerValue;
	public static byte stepIndex = 0;
	private static byte subStep = 0;
	private static int frameCounter = 0;
	public static boolean busy = false;
	public static byte[] saveData;
	public static byte dirtyFlag = 0;
	private static byte choice = 0;
	private static byte attackStage = 0;
	public static boolean paused;
	private static short[] scratchList;
	public static int bulletCount = 0;
	private static int dialogId;
	private static int[] actionBonus;
	private static int actionMode;
	private static int actionPower;
	private static byte scrollOffset;
	private static short scrollTimer;
	private static boolean menuOpen;

	// key 0 takes the item off, any other key puts it on
	private static final void useItem(byte type, int pos, byte id, int i, int key) {
		int position = 0;
		switch (type) {
		case 0:
			position = 2;
			break;

		case 1:
			position = 3;
			break;

		case 2:
			position = 7;
			break;

		case 3:
			position = 5;
			break;

		case 4:
			position = 6;
			break;

		case 5:
			position = 0;
			break;

		case 6:
			position = 1;
			break;

		case 7:
			position = 4;
		}

		switch (key) {
		case 0:
			byte freeItem;
			byte[] item = findItemSlot(id);
			if (item[0] == 1) {
				// The item is already stacked, so unequipping only raises that stack's count; its
				// id stays in place.
				inventory[item[1] + 1]++;
				actors[pos].equipment[position] = -1;
				// Taking off a position-5 item can lower the caps, so current HP and MP are
				// clamped down to match.
				if (position == 5 && actors[pos].hp > actors[pos].getHpCap()) {
					actors[pos].hp = actors[pos].getHpCap();
				}
				if (position == 5 && actors[pos].mp > actors[pos].getMpCap()) {
					actors[pos].mp = actors[pos].getMpCap();
				}
			} else if ((freeItem = findFreeSlot()) == -1) {
				showMessage(messageTexts[1], 20, 0);
			} else {
				inventory[freeItem] = id;
				inventory[freeItem + 1]++;
				actors[pos].equipment[position] = -1;
				if (position == 5 && actors[pos].hp > actors[pos].getHpCap()) {
					actors[pos].hp = actors[pos].getHpCap();
				}
				if (position == 5 && actors[pos].mp > actors[pos].getMpCap()) {
					actors[pos].mp = actors[pos].getMpCap();
				}
			}
			break;

		default:
			int subGet;
			short needClass = GameDataLoader.needShort[id * 17 + 11];
			subGet = (pos != 0 && pos != 1) ? (needClass == pos || needClass == 4 ? 1 : 0)
					: (needClass == pos || needClass == 3 || needClass == 4 ? 1 : 0);
			if (subGet == 0 || !actors[pos].active3) {
				showMessage(messageTexts[4], 30, 0);
				return;
			}
			if (actors[pos].level < GameDataLoader.needShort[id * 17 + 12]) {
				showMessage("当前LV:" + actors[pos].level + "," + messageTexts[5], 20, 0);
			} else if (actors[pos].equipment[position] == -1) {
				actors[pos].equipment[position] = id;
				// Equipping from a stack takes one item; a stack that reaches 0 marks its slot
				// empty with -1.
				if (--inventory[i + 1] == 0) {
					inventory[i] = -1;
				}
			} else {
				byte itemEquiped = actors[pos].equipment[position];
				item = findItemSlot(itemEquiped);
				if (item[0] == 1) {
					// The old item goes back onto its own stack only while that stack holds under
					// 99.
					if (item[2] < 99) {
						if (--inventory[i + 1] == 0) {
							inventory[i] = -1;
						}
						// The id is written again because, when the item being equipped is the
						// same as the worn one, item[1] equals i and the decrement above may just
						// have cleared it.
						inventory[item[1]] = itemEquiped;
						inventory[item[1] + 1]++;
						actors[pos].equipment[position] = id;
					} else if ((freeItem = findFreeSlot()) == -1) {
						showMessage(messageTexts[1], 20, 0);
					} else {
						inventory[freeItem] = itemEquiped;
						inventory[freeItem + 1]++;
						actors[pos].equipment[position] = id;
						if (--inventory[i + 1] == 0) {
							inventory[i] = -1;
						}
					}
				} else if ((freeItem = findFreeSlot()) == -1) {
					// With no free slot, a swap still works when the new item's stack is exactly
					// 1: the slot takes the old item's id and its count stays 1.
					if (inventory[i + 1] == 1) {
						actors[pos].equipment[position] = id;
						inventory[i] = itemEquiped;
					} else {
						showMessage(messageTexts[1], 20, 0);
					}
				} else {
					if (--inventory[i + 1] == 0) {
						inventory[i] = -1;
					}
					inventory[freeItem] = itemEquiped;
					inventory[freeItem + 1]++;
					actors[pos].equipment[position] = id;
				}
			}
			break;
		}
	}

	/**
	 * Type 0 takes off the item in equipment position pos; type 1 uses inventory slot pos. The
	 * result is 0 except for key items 42 (4) and 46 (5).
	 */
	private static final int applyAction(int type, byte pos, int player) {
		int i;
		int position = 0;
		int[] localArray = new int[4];
		switch (type) {
		case 0:
			int equip = actors[player].equipment[pos];
			switch ((byte) GameDataLoader.needShort[equip * 17 + 1]) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				useItem((byte) GameDataLoader.needShort[equip * 17 + 1], player, (byte) equip, pos, 0);
				break;
			default:
				break;
			}

			break;

		case 1:
			int items;
			byte itemGot = (byte) inventory[pos];
			switch ((byte) GameDataLoader.needShort[itemGot * 17 + 1]) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				useItem((byte) GameDataLoader.needShort[itemGot * 17 + 1], player, (byte) itemGot, pos, 1);
				break;

			case 8:
				if (GameDataLoader.needShort[itemGot * 17 + 15] != 0) {
					if (mode == 5) {
						actors[player].setState(3);
					}
					inventory[pos + 1]--;
					if (inventory[pos + 1] == 0) {
						inventory[pos] = -1;
					}
					showMessage(nameList[player] + "眩晕解除", 15, 0);
					break;
				} else if (GameDataLoader.needShort[itemGot * 17 + 16] != 0) {
					// Field +2 is a percentage of the HP cap here: 30 with a cap of 500 heals 150.
					items = GameDataLoader.needShort[itemGot * 17 + 2] * actors[player].getHpCap() / 100;
					actors[player].hp += items;
					if (actors[player].hp >= actors[player].getHpCap()) {
						actors[player].hp = actors[player].getHpCap();
					}
					inventory[pos + 1]--;
					if (inventory[pos + 1] == 0) {
						inventory[pos] = -1;
					}
					if (mode == 5) {
						if (actors[player].state == 5) {
							actors[player].setState(3);
							// Reviving in battle leaves state 5 and clears both bonuses.
							actors[player].bonusX = (actors[player].bonusY = 0);
							showMessage(nameList[player] + "复活HP+" + items, 15, 0);
						} else {
							showMessage(nameList[player] + "HP+" + items, 15, 0);
						}
						// Records the target on the acting slot's actor and resets that slot's
						// cooldown.
						actors[battleSlots[0]].buffTimers[5] = player;
						actorCooldowns[battleSlots[0]] = 0;
					} else if (mode == 3) {
						items = GameDataLoader.needShort[itemGot * 17 + 2] * actors[player].getHpCap() / 100;
						actors[player].hp += items;
						if (actors[player].hp >= actors[player].getHpCap()) {
							actors[player].hp = actors[player].getHpCap();
						}
						if (actors[player].hp <= 0) {
							showMessage(nameList[player] + "复活HP+" + items, 15, 0);
						} else {
							showMessage(nameList[player] + "HP+" + items, 15, 0);
						}
					}
				} else {
					// Plain restoratives are refused on a character at 0 HP or below; only the
					// percentage item above can revive.
					if (actors[player].hp <= 0) {
						showMessage(messageTexts[35], 15, 0);
						break;
					}
					// only positive amounts are reported in the message
					short hpRestore = 0, mpRestore = 0;
					items = actors[player].getHpCap();
					short hpValue = GameDataLoader.needShort[itemGot * 17 + 2];
					if (hpValue > 0) {
						hpRestore = hpValue;
					}
					// Negative fields are applied as well and still clamped only from above.
					actors[player].hp += hpValue;
					if (actors[player].hp > items) {
						actors[player].hp = items;
					}

					items = actors[player].getMpCap();
					short mpValue = GameDataLoader.needShort[itemGot * 17 + 3];
					if (mpValue > 0) {
						mpRestore = mpValue;
					}
					actors[player].mp += mpValue;
					if (actors[player].mp > items) {
						actors[player].mp = items;
					}
					inventory[pos + 1]--;
					if (inventory[pos + 1] == 0) {
						inventory[pos] = -1;
					}
					if (hpRestore != 0 && mpRestore == 0) {
						showMessage(nameList[player] + "HP+" + hpRestore, 15, 0);
					} else if (hpRestore == 0 && mpRestore != 0) {
						showMessage(nameList[player] + "MP+" + mpRestore, 15, 0);
					} else if (hpRestore != 0 && mpRestore != 0) {
						showMessage(nameList[player] + "HP+" + hpRestore + ",MP+" + mpRestore, 15, 0);
					}

					if (mode == 5) {
						actors[battleSlots[0]].buffTimers[5] = player;
						actorCooldowns[battleSlots[0]] = 0;
					}
				}
				break;

			case 9:
			case 13:
				if (player == 1) {
					switch (itemGot) {
					case 41:
						if (paused = !paused) {
							showMessage(messageTexts[45], 15, 0);
						} else {
							showMessage(messageTexts[46], 15, 0);
						}
						break;

					case 42:
						// Key item 42 is not consumed; it advances menuState and paletteBytes[2]
						// from 1 to 2 or from 2 to 4.
						if (dirtyFlag == 1 && flags[1] != 2 && menuState < 1) {
							// When facing direction 2, localArray stays all zeros. Otherwise it
							// takes the four values at direction * 4 from the map's first
							// rectangle.
							if (actors[1].direction != 2) {
								for (i = 0; i < 4; i++) {
									localArray[i] = GameDataLoader.intArrayF[currentMap][0][i
											+ (actors[1].direction << 2)];
								}
							}
							if (intersects(actors[1].getBounds(0, 0), localArray)) {
								position = 4;
								flags[1] = 2;
								attackStage = 0;
								menuState++;
								if (paletteBytes[2] == 1) {
									paletteBytes[2] = 2;
								} else if (paletteBytes[2] == 2) {
									paletteBytes[2] = 4;
								}
							} else {
								showMessage(messageTexts[37], 15, 0);
							}
						}
						break;

					case 46:

						// Key item 46 is consumed, and only from facing direction 1.
						if (dirtyFlag == 4) {
							if (actors[1].direction == 1) {
								for (i = 0; i < 4; i++) {
									localArray[i] = GameDataLoader.intArrayF[currentMap][0][i];
								}
							}
							if (intersects(actors[1].getBounds(0, 0), localArray)) {
								GameDataLoader.keyBytes3[2] = 1;
								effects2[3].state = -1;
								inventory[pos + 1]--;
								if (inventory[pos + 1] == 0) {
									inventory[pos] = -1;
								}
								scratchBuffer[6] = 4;
								position = 5;
							} else {
								showMessage(messageTexts[37], 15, 0);
							}
						}
						break;
					}

					break;
				}
				// Key items work only for actor 1; anyone else gets the refusal message.
				showMessage(messageTexts[4], 20, 0);

				break;

			case 11:
				if (player == 1) {
					actors[1].equipSlots[0] = itemGot;
					screen.startAnim(10, 125, 13, 22, 0, 0, 3);
					screen.state = 1;
					// Using this item puts it in actors[1].equipSlots[0] and resets the pet's
					// happiness to works[0].
					screen.happiness = works[0];
					inventory[pos + 1]--;
					if (inventory[pos + 1] == 0) {
						inventory[pos] = -1;
					}
					break;
				}
				showMessage(messageTexts[4], 15, 0);

				break;

			case 12:
				if (player == 1) {
					// Items of category 12 need the item of category 11 first; happiness is capped
					// at 1000.
					if (actors[1].equipSlots[0] == -1) {
						showMessage(messageTexts[50], 15, 0);
					} else {
						screen.happiness += GameDataLoader.needShort[itemGot * 17 + 3];
						if (screen.happiness > 1000) {
							screen.happiness = 1000;
						}

						inventory[pos + 1]--;
						if (inventory[pos + 1] == 0) {
							inventory[pos] = -1;
						}

						short value = GameDataLoader.needShort[itemGot * 17 + 3];
						showMessage(messageTexts[56] + value, 15, 0);
					}
				} else {
					showMessage(messageTexts[4], 15, 0);
				}

				break;

			case 14:
				if (mode != 5) {
					showMessage(messageTexts[4], 15, 0);
				}

				break;
			}

			break;
		}

		return position;
	}

	private static final void selectAction(int i, int key) {
		actionMode = key;
		short itemId = inventory[i];

		switch ((byte) GameDataLoader.needShort[itemId * 17 + 1]) {
		case 8:
			setState(4, 5, 6, -1);
			actionBonus[0] = GameDataLoader.needShort[itemId * 17 + 15];
			actionBonus[1] = GameDataLoader.needShort[itemId * 17 + 16];
			selectedRow = battleSlots[0];
			return;

		case 14:
			// Category 14 items are refused when battleSlots[0] is 2.
			if (battleSlots[0] != 2) {
				dialogId = itemId;
				switch (actionMode) {
				case 0:
					setState(4, 5, 2, -1);
					break;
				case 1:
					setState(4, 5, 3, -1);
					break;
				}
				if (dialogId == 58) {
					switch (actionMode) {
					case 0:
						selectedRow = findFirstReadyEnemy(bulletCount);
						break;
					case 1:
						// An existing target in state 5 is replaced by the first ready enemy.
						if (monsters[battleSlots[3]].state == 5) {
							battleSlots[3] = findFirstReadyEnemy(bulletCount);
						}
						break;
					}
					attackMode = 0;
				} else if (dialogId == 57 || dialogId == 59) {
					attackMode = 1;
				}
				actionPower = GameDataLoader.needShort[dialogId * 17 + 4];
				return;
			}
			showMessage(messageTexts[4], 15, 0);
			setState(4, 5, 1, 3);
			return;
		}
		showMessage(messageTexts[4], 15, 0);
		setState(4, 5, 1, 3);
	}

	// result: [found flag, slot index, count]
	private static final byte[] findItemSlot(int id) {
		byte[] itemInfo = new byte[3];
		for (byte i = 0; i < inventory.length; i += 2) {
			if (inventory[i] == id) {
				itemInfo[0] = 1;
				itemInfo[1] = i;
				itemInfo[2] += inventory[i + 1];
				break;
			}
		}
		return itemInfo;
	}

	/**
	 * All-or-nothing: the inventory is snapshotted and restored if any entry finds no slot. When
	 * every count is 0, it also returns false and changes nothing.
	 */
	private static final boolean tryAddItems() {
		boolean canSetItem = false;
		short[] inventoryBak = new short[inventory.length];
		System.arraycopy(inventory, 0, inventoryBak, 0, inventoryBak.length);

		for (int i = 0; i < counts.length; i++) {
			if (counts[i] != 0) {
				byte item[] = findItemSlot(byteTableM[itemTableRow][i]);
				if (item[0] == 1) {
					inventory[item[1] + 1] += counts[i];
					canSetItem = true;
				} else {
					byte freeSlot = findFreeSlot();
					if (freeSlot == -1) {
						canSetItem = false;
						break;
					}
					inventory[freeSlot] = byteTableM[itemTableRow][i];
					inventory[freeSlot + 1] = counts[i];
					canSetItem = true;
				}
			}
		}
		if (!canSetItem) {
			System.arraycopy(inventoryBak, 0, inventory, 0, inventoryBak.length);
			return false;
		}
		return true;
	}

	/**
	 * counts[i] is taken from the slot held in entry i of collisionMap, so buildSlotList must have
	 * run on the same inventory. The cart total is then added to actors[1].timer2.
	 */
	private static final boolean consumeItems() {
		for (int i = 0; i < counts.length; i++) {
			if (counts[i] != 0) {
				inventory[collisionMap[i * 3 + 2] + 1] -= counts[i];
				if (inventory[collisionMap[i * 3 + 2] + 1] == 0) {
					inventory[collisionMap[i * 3 + 2]] = -1;
				}
			}
		}
		actors[1].timer2 += cartTotal;
		return true;
	}

	private static final byte findFreeSlot() {
		for (byte i = 0; i < inventory.length; i += 2) {
			if (inventory[i] == -1) {
				return i;
			}
		}
		return -1;
	}

	// entries of three: item id, count, inventory slot
	private static final void buildSlotList() {
		int count = 0;
		// listLength must be at least countItems(), or the writes below overrun the array.
		collisionMap = new short[listLength * 3];
		for (byte slot = 0; slot < inventory.length; slot += 2) {
			if (inventory[slot] != -1) {
				collisionMap[count] = inventory[slot];
				collisionMap[count + 1] = inventory[slot + 1];
				collisionMap[count + 2] = slot;
				count += 3;
			}
		}
	}

	private static final int countItems() {
		int cnt = 0;
		for (byte i = 0; i < inventory.length; i += 2) {
			if (inventory[i] != -1) {
				cnt++;
			}
		}
		return cnt;
	}

	/**
	 * Layouts 0 and 2 are six 32-pixel columns, 1 is ten 16-pixel columns, and 3 is layout 0 moved
	 * 3 pixels in. Index 7 in layout 0 gives (32, 32). Any other layout gives (0, 0).
	 */
	private static final int[] slotPosition(int idx, int yPos) {
		int[] pos = new int[2];
		switch (yPos) {
		case 0:
		case 2:
			pos[0] = (idx % 6) << 5;
			pos[1] = (idx / 6) << 5;
			break;
		case 1:
			pos[0] = (idx % 10) << 4;
			pos[1] = (idx / 10) * 16;
			break;
		case 3:
			pos[0] = 3 + ((idx % 6) << 5);
			pos[1] = 3 + ((idx / 6) << 5);
			break;
		}
		return pos;
	}

	private static final void setupStage() {
		try {
			// Tiles are 24 pixels, so a layer 40 tiles wide is 960 pixels wide.
			mapWidth2 = GameDataLoader.mapLayer1[0].length * 24;
			mapHeight = GameDataLoader.mapLayer1.length * 24;

			// Mode 0 starts a new game, mode 1 enters a map through a transition record, and mode
			// 2 only rebuilds the objects.
			switch (foundMode) {
			case 0:
				for (int i = 0; i < scratchBuffer.length; i++) {
					scratchBuffer[i] = 0;
				}
				// Only the first entry of each three-byte group is reset; the other two keep their
				// values.
				for (int i = 0; i < GameDataLoader.keyBytes.length / 3; i++) {
					GameDataLoader.keyBytes[i * 3] = 0;
				}
				for (int i = 0; i < GameDataLoader.keyBytes2.length / 2; i++) {
					GameDataLoader.keyBytes2[i * 2] = 0;
				}
				for (int i = 0; i < GameDataLoader.keyBytes3.length; i++) {
					GameDataLoader.keyBytes3[i] = 0;
				}
				for (int i = 0; i < frameData.length; i++) {
					for (int k = 0; k < frameData[i].length; k++) {
						// Records are five entries long; only the first two of each are cleared.
						for (int j = 0; j < frameData[i][k].length / 5; j++) {
							frameData[i][k][j * 5] = 0;
							frameData[i][k][j * 5 + 1] = 0;
						}
					}
				}
				for (int i = 0; i < paletteBytes.length; i++) {
					if (i == 0) {
						paletteBytes[i] = 1;
					} else {
						paletteBytes[i] = 0;
					}
				}
				dirtyFlag = -1;
				busy = false;
				saveData = null;
				choice = 0;
				initObjects();
				for (int i = 0; i < 3; i++) {
					actors[i].init(GameDataLoader.startInfo[0], GameDataLoader.startInfo[1],
							GameDataLoader.actorPoses[i][(GameDataLoader.actorFrames[i][GameDataLoader.actorSubs[i << 2][0][0]][1] << 2) + 2],
							GameDataLoader.actorPoses[i][(GameDataLoader.actorFrames[i][GameDataLoader.actorSubs[i << 2][0][0]][1] << 2) + 3],
							i, i, GameDataLoader.startInfo[2]);

					actors[i].initStats(GameDataLoader.needShortsF[i * 14 + 12], 0, GameDataLoader.needShortsF[i * 14 + 13],
							100, 20, 20, 20, 20, 5000, true);

					actors[i].setVitals(i, 0, 4, actors[i].getHpCap(), actors[i].getMpCap());
					actors[i].bonusY = (actors[i].bonusX = 0);
					// The whole party starts at level 15, full HP and full MP.
					actors[i].level = 15;
					actors[i].expBase = 72280;
					actors[i].hp = actors[i].getHpCap();
					actors[i].mp = actors[i].getMpCap();
				}
				frameData[0][0][0] = 1;
				frameData[0][0][1] = 1;
				frameData[0][0][5] = 1;
				frameData[0][0][6] = 1;
				frameData[1][0][0] = 1;
				frameData[1][0][1] = 1;
				frameData[1][0][5] = 1;
				frameData[1][0][6] = 1;
				frameData[1][0][10] = 1;
				frameData[1][0][11] = 1;
				frameData[2][0][0] = 1;
				frameData[2][0][1] = 1;
				// 48 shorts make 24 id/count slots, all empty before the starting items are
				// placed.
				inventory = new short[48];
				for (int i = 0; i < inventory.length; i += 2) {
					inventory[i] = -1;
					inventory[i + 1] = 0;
				}

				inventory[0] = 50;
				inventory[1] = 15;
				inventory[2] = 52;
				inventory[3] = 15;
				inventory[4] = 41;
				inventory[5] = 1;
				inventory[6] = 42;
				inventory[7] = 1;
				inventory[8] = 69;
				inventory[9] = 1;
				inventory[10] = 79;
				inventory[11] = 1;
				inventory[12] = 56;
				inventory[13] = 2;
				cameraX = GameDataLoader.startInfo[3];
				cameraY = GameDataLoader.startInfo[4];
				paused = false;
				break;

			case 1:
				initObjects();

				// Scratch records are 15 shorts: entry position at +5 and +6, the last init
				// argument at +7, and camera at +8 and +9. Maps 6 and 7 ignore them and use the
				// start info.
				if (currentMap != 6 && currentMap != 7) {
					actors[1].init(scratchList[foundIndex * 15 + 5], scratchList[foundIndex * 15 + 6],
							GameDataLoader.actorPoses[1][(GameDataLoader.actorFrames[1][GameDataLoader.actorSubs[4][0][0]][1] << 2) + 2],
							GameDataLoader.actorPoses[1][(GameDataLoader.actorFrames[1][GameDataLoader.actorSubs[4][0][0]][1] << 2) + 3],
							1, 1, scratchList[foundIndex * 15 + 7]);
					cameraX = scratchList[foundIndex * 15 + 8];
					cameraY = scratchList[foundIndex * 15 + 9];
				} else {
					actors[1].init(GameDataLoader.startInfo[0], GameDataLoader.startInfo[1],
							GameDataLoader.actorPoses[1][(GameDataLoader.actorFrames[1][GameDataLoader.actorSubs[4][0][0]][1] << 2) + 2],
							GameDataLoader.actorPoses[1][(GameDataLoader.actorFrames[1][GameDataLoader.actorSubs[4][0][0]][1] << 2) + 3],
							1, 1, GameDataLoader.startInfo[2]);
					cameraX = GameDataLoader.startInfo[3];
					cameraY = GameDataLoader.startInfo[4];
				}
				// Passing the current HP and MP keeps them across the map change.
				actors[1].setVitals(1, 0, 4, actors[1].hp, actors[1].mp);
				break;

			case 2:
				initObjects();
				break;
			}
			// The starting camera and player position are kept in these fields.
			clickTimer = cameraX;
			animFrame3 = cameraY;
			itemCount = actors[1].posX;
			costValue = actors[1].posY;

			GameDataLoader.initBuffers();
			initBuffer();

			menuOpen = true;
			scrollOffset = -50;
			scrollTimer = 0;
		} catch (Exception ex) {
			new StringBuffer("gameinfoInit: ").append(ex).toString();
			System.out.println("gameinfoinit: " + ex.toString());
		}
	}

}
