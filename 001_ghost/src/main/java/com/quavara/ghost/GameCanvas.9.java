package com.quavara.ghost;

import javax.microedition.lcdui.Canvas;

public final class GameCanvas
	extends Canvas
	implements GameConstants, Runnable {

	public static int mode;
	public static Player2[] actors;
	private static Npc[] npcs;
	private static Enemy[] actorSlots;
	public static Enemy[] monsters;
	private static Trap[] effects;
	private static Box[] effects2;
	public static byte phase;
	public static int[][] grid;
	public static String[] labels2;
	public static int currentMap;
	public static byte[] saveData;
	public static byte dirtyFlag;
	public static boolean paused;
	public static final int[] boundsTable = {25, 70, 35, 125, 25, 180};
	public static int bulletCount;
	public static byte dialogState;

	private static final void initObjects() {
		try {
			// Objects are reused across maps. Every pooled slot starts at state -1 so entries the
			// map data doesn't fill stay idle.
			for (int i = 0; i < GameCanvas.actors.length; i++) {
				if (GameCanvas.actors[i] == null) {
					GameCanvas.actors[i] = new Player2();
				}
			}
			for (int i = 0; i < GameCanvas.npcs.length; i++) {
				if (GameCanvas.npcs[i] == null) {
					GameCanvas.npcs[i] = new Npc();
				}
				GameCanvas.npcs[i].state = -1;
			}
			for (int i = 0; i < GameCanvas.effects.length; i++) {
				if (GameCanvas.effects[i] == null) {
					GameCanvas.effects[i] = new Trap();
				}
				GameCanvas.effects[i].state = -1;
			}
			for (int i = 0; i < GameCanvas.actorSlots.length; i++) {
				if (GameCanvas.actorSlots[i] == null) {
					GameCanvas.actorSlots[i] = new Enemy();
				}
				GameCanvas.actorSlots[i].state = -1;
			}
			for (int i = 0; i < GameCanvas.monsters.length; i++) {
				if (GameCanvas.monsters[i] == null) {
					GameCanvas.monsters[i] = new Enemy();
				}
				GameCanvas.monsters[i].state = -1;
			}
			for (int i = 0; i < GameCanvas.effects2.length; i++) {
				if (GameCanvas.effects2[i] == null) {
					GameCanvas.effects2[i] = new Box();
				}
				GameCanvas.effects2[i].state = -1;
			}
			// progress marker reported if setting up the special traps fails
			int debugStep = 0;
			// This separate try lets a bad box record skip only the rest of the boxes, while
			// enemies, traps and NPCs still load.
			try {
				// Each box record is 5 shorts: type, slot, link index, then two values passed
				// first to init. Record 2 starts at index 10.
				int count = GameDataLoader.shortsC.length / 5;
				// More than 20 records would overrun effects2 and end the loop through the catch
				// below.
				for (int i = 0; i < count; i++) {
					short slot = GameDataLoader.shortsC[(i * 5) + 1];
					short type = GameDataLoader.shortsC[i * 5];
					GameCanvas.effects2[i].init(
						GameDataLoader.shortsC[(i * 5) + 3],
						GameDataLoader.shortsC[(i * 5) + 4],
						GameDataLoader.needShortFrames[slot][(GameDataLoader.needByteFrames[slot][GameDataLoader.needByteFrames2[slot][0][0]][1] << 2) + 2],
						GameDataLoader.needShortFrames[slot][(GameDataLoader.needByteFrames[slot][GameDataLoader.needByteFrames2[slot][0][0]][1] << 2) + 3],
						slot,
						GameDataLoader.shortsC[(i * 5) + 2],
						0
					);
					GameCanvas.effects2[i].setup(i, type, 0);
					debugStep = 1;
					if (type == 0) {
						// Key flags are spaced 3 bytes apart, so link 4 reads keyBytes[12].
						if (GameDataLoader.keyBytes[GameDataLoader.shortsC[(i * 5) + 2] * 3] == 1) {
							GameCanvas.effects2[i].state = 1;
						}
						debugStep = 2;
					} else if (type == 1) {
						if (GameCanvas.effects2[i].type == 2) {
							debugStep = 3;
							if (GameConstants.scratchBuffer[6] != 4) {
								debugStep = 4;
								GameCanvas.effects2[i].state = -1;
							}
						}
						// These flags are spaced 2 bytes apart, so link 4 reads keyBytes2[8].
						if (GameDataLoader.keyBytes2[GameDataLoader.shortsC[(i * 5) + 2] << 1] == 1) {
							debugStep = 5;
							GameCanvas.effects2[i].state = -1;
						}
					} else if (type == 2) {
						debugStep = 6;
						short linkIdx = GameDataLoader.shortsC[(i * 5) + 2];
						debugStep = 7;
						if (GameDataLoader.keyBytes3[linkIdx] == 1) {
							debugStep = 8;
							GameCanvas.effects2[i].state = 1;
						}
					}
				}
			} catch (Exception e) {
				System.out.println("spTrapInfoInit: " + e + " debug = " + debugStep);
			}
			initEnemies();
			initTraps();
			initNpcs();
		} catch (Exception e) {
			new StringBuffer("objectInfoInit: ").append(e).toString();
			System.out.println("objectInfoInit: " + e);
		}
	}

	private static final void initNpcs() {
		try {
			if (GameConstants.tileMap[GameCanvas.currentMap] != null) {
				// Each NPC record is 8 shorts, and i << 3 is i * 8, so NPC 3 starts at 24. A null
				// row leaves every NPC at state -1.
				int count = GameConstants.tileMap[GameCanvas.currentMap].length / 8;
				for (int i = 0; i < count; i++) {
					short kind = GameConstants.tileMap[GameCanvas.currentMap][i << 3];
					GameCanvas.npcs[i].init(
						GameConstants.tileMap[GameCanvas.currentMap][(i << 3) + 1],
						GameConstants.tileMap[GameCanvas.currentMap][(i << 3) + 2],
						GameDataLoader.npcPoses[GameDataLoader.npcFrames[kind][GameDataLoader.bodyFrames[kind << 2][0][0]][0]][(GameDataLoader.npcFrames[kind][GameDataLoader.bodyFrames[kind << 2][0][0]][1] << 2) + 2],
						GameDataLoader.npcPoses[GameDataLoader.npcFrames[kind][GameDataLoader.bodyFrames[kind << 2][0][0]][0]][(GameDataLoader.npcFrames[kind][GameDataLoader.bodyFrames[kind << 2][0][0]][1] << 2) + 3],
						kind,
						GameConstants.tileMap[GameCanvas.currentMap][(i << 3) + 3],
						GameConstants.tileMap[GameCanvas.currentMap][(i << 3) + 4]
					);
					GameCanvas.npcs[i].init(i, (byte) GameConstants.tileMap[GameCanvas.currentMap][(i << 3) + 5], (byte) GameConstants.tileMap[GameCanvas.currentMap][(i << 3) + 6], 0);
				}
			}
		} catch (Exception e) {
			System.out.println("npcInfoInit: " + e);
		}
	}

	private static final void initEnemies() {
		try {
			if (GameDataLoader.tempBytes[GameCanvas.currentMap] != 0) {
				// Each enemy record is 7 shorts. needShortsC holds 11 shorts per kind, of which 0,
				// 5 and 6 are used here.
				int count = GameDataLoader.shortsE.length / 7;
				for (int i = 0; i < count; i++) {
					short kind = GameDataLoader.shortsE[i * 7];
					GameCanvas.actorSlots[i].init(
						GameDataLoader.shortsE[(i * 7) + 1],
						GameDataLoader.shortsE[(i * 7) + 2],
						GameDataLoader.needShortsC[(kind * 11) + 5],
						GameDataLoader.needShortsC[(kind * 11) + 6],
						kind,
						(byte) GameDataLoader.shortsE[(i * 7) + 3],
						2
					);
					GameCanvas.actorSlots[i].init(i, 0, 2, GameDataLoader.needShortsC[kind * 11], 0);
					GameCanvas.actorSlots[i].setup((byte) GameDataLoader.shortsE[(i * 7) + 4], (byte) GameDataLoader.shortsE[(i * 7) + 5], (byte) GameDataLoader.shortsE[(i * 7) + 6], 0, 0, 0, 0);
					// Kinds 5 and 7 are loaded but start inactive at state -1.
					if (kind == 5 || kind == 7) {
						GameCanvas.actorSlots[i].state = -1;
						GameCanvas.actorSlots[i].active = false;
					}
				}
			}
		} catch (Exception e) {
			System.out.println("enemyInfoInit: " + e);
		}
	}

	private static final void initTraps() {
		try {
			if (GameDataLoader.otherParams[10] != -1) {
				// Each trap record is 4 shorts, with the kind last. dataSkipSizes holds one pair
				// per kind.
				int count = GameDataLoader.extraShorts.length / 4;
				for (int i = 0; i < count; i++) {
					short kind = GameDataLoader.extraShorts[(i << 2) + 3];
					GameCanvas.effects[i].init(
						GameDataLoader.extraShorts[(i << 2) + 1],
						GameDataLoader.extraShorts[(i << 2) + 2],
						GameDataLoader.dataSkipSizes[kind << 1],
						GameDataLoader.dataSkipSizes[(kind << 1) + 1],
						kind,
						GameDataLoader.extraShorts[i << 2],
						0
					);
					GameCanvas.effects[i].setup(i, (byte) 0, (byte) 0, (byte) 0);
				}
			}
		} catch (Exception e) {
			System.out.println("trapInfoInit: " + e);
		}
	}

	private static final void initTileFlags() {
		// Only entries 0 to 3 are set to -1 and the rest stay 0. The table's length must be at
		// least 2 for the write to index 1 below.
		GameCanvas.saveData = new byte[GameDataLoader.hitBoxes[GameCanvas.dirtyFlag].length];
		for (int i = 0; i < GameCanvas.saveData.length; i++) {
			GameCanvas.saveData[i] = -1;
			// The break comes before actors[i] is touched, because actors has only 3 entries.
			if (i >= 3) {
				break;
			}
			GameCanvas.actors[i].currentRoute = -1;
		}
		GameCanvas.actors[1].currentRoute = 0;
		GameCanvas.saveData[1] = 0;
	}

	static {
		GameCanvas.mode = -1;
		// These lengths cap how many of each object a map can hold.
		GameCanvas.actors = new Player2[3];
		GameCanvas.npcs = new Npc[10];
		GameCanvas.actorSlots = new Enemy[20];
		GameCanvas.monsters = new Enemy[5];
		GameCanvas.effects = new Trap[20];
		GameCanvas.effects2 = new Box[20];
		GameCanvas.phase = 0;
		GameCanvas.grid = new int[3][3];
		GameCanvas.labels2 = new String[] {"", "", ""};
		GameCanvas.dirtyFlag = 0;
		GameCanvas.bulletCount = 0;
	}
}
