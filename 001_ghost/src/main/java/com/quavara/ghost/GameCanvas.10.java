package com.quavara.ghost;

import javax.microedition.lcdui.Canvas;

/**
 * All game state is static, so every instance shares one copy. autoGameUpdate reads and writes
 * these fields directly.
 */
public final class GameCanvas extends Canvas implements GameConstants, Runnable {
	public static int mode = -1;
	private static int prevMode = -1;
	private static GameDataLoader dataLoader = new GameDataLoader();
	/**
	 * These are the three scene actors; saveData[i] holds the route progress of actors[i].
	 */
	public static Player2[] actors = new Player2[3];
	private static Trap[] traps = new Trap[20];
	/**
	 * flags[1] is -1 while no attack animation runs; see sub-state 23 of the scene code.
	 */
	public static byte[] flags = {-1, -1};
	public static byte menuState = -1;
	private static Box[] boxes = new Box[20];
	public static int currentMap;
	private static byte animFrame = 0;
	public static int cameraX = 0;
	public static int cameraY = 0;
	public static int selectedRow = 0;
	private static int cursorCol;
	private static String[] detailLines = null;
	public static short[] inventory;
	private static int entryPoint;
	private static int entryMode;
	private static byte attackMode = -1;
	public static int battleTime;
	public static byte mode2 = 0;
	private static boolean eventFlag = false;
	/**
	 * This stamp is shared by the 2000 ms and 500 ms waits. Each wait measures from the last
	 * reset, not from when its sub-state began.
	 */
	private static long battleTimeStamp = System.currentTimeMillis();
	private static int tickCount = 0;
	public static boolean busy = false;
	/**
	 * This is the current step within the scene selected by dirtyFlag; each scene numbers its own
	 * steps from 0.
	 */
	private static byte subState2 = 0;
	/**
	 * Per-actor route progress, indexed like actors; null means no scripted scene is active.
	 */
	public static byte[] saveData;
	/**
	 * Selects the scene in autoGameUpdate; scenes 10 and 11 can set it to 1 and 4 when they
	 * finish.
	 */
	public static byte dirtyFlag = 0;
	private static byte choice = 0;
	private static byte attackStage = 0;
	/**
	 * The camera returns to this position after the pans and camera follows in the scenes.
	 */
	private static int[] cameraTarget = new int[2];
	private static byte dialogMode = -1;
	private static short[] savedInventory;
	private static int dialogIndex;
	private static int levelIndex;
	private static int cursorX2 = 0;
	private static int[] pointerXY;
	/**
	 * Counts from 0 to 32 during the shake in sub-state 27.
	 */
	private static byte shakeTick;
	private static boolean resumeFlag;
	private static int selectionIndex;
	private static long battleStartTime;
	private static long restartTime;

	// Steps the scripted scene selected by dirtyFlag, one sub-state per call.
	private static void autoGameUpdate() {
		try {
			// A null saveData means no scene is running. Every ending clears it, so the call after
			// an ending always lands here.
			if (saveData == null) {
				endAutoUpdate();
				return;
			} else {
				switch (dirtyFlag) {
					case 0:
						switch (subState2) {
							case 0:
								// A route is finished when its progress byte in saveData (same
								// index as the actor) reaches its last point. The route array
								// holds two values per point, so a 10-entry route has 5 points and
								// ends at index 4. The actor is updated only until then.
								if (((int) saveData[1]) < (GameDataLoader.hitBoxes[dirtyFlag][1][actors[1].currentRoute].length >> 1) - 1) {
									actors[1].update();
									return;
								} else {
									// Actors 0 and 2 start from actor 1's current position with
									// their progress reset to 0. This must happen before they are
									// next updated.
									subState2 = 1;
									saveData[0] = 0;
									actors[0].currentRoute = 0;
									actors[0].posX = actors[1].posX;
									actors[0].posY = actors[1].posY;
									return;
								}
							case 1:
								if (((int) saveData[0]) < (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].currentRoute].length >> 1) - 1) {
									actors[0].update();
									return;
								} else {
									subState2 = 2;
									saveData[2] = 0;
									actors[2].currentRoute = 0;
									actors[2].posX = actors[1].posX;
									actors[2].posY = actors[1].posY;
									return;
								}
							case 2:
								if (((int) saveData[2]) < (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].currentRoute].length >> 1) - 1) {
									actors[2].update();
									return;
								} else {
									subState2 = 3;
									return;
								}
							case 3:
								// This is an exact comparison, so whatever moves pointerXY must
								// land on (50, 208) exactly or this sub-state waits forever. The
								// same holds for every (50, 208) and (0, 320) test below.
								if (pointerXY[0] == 50 && pointerXY[1] == 208) {
									subState2 = 4;
									cursorCol = 41;
									detailLines = GameDataLoader.splitString(dialogueLines[dirtyFlag][0]);
									return;
								}
								return;
							case 4:
								actors[1].update();
								actors[0].update();
								actors[2].update();
								return;
							case 5:
								if (((int) saveData[0]) >= (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].currentRoute].length >> 1) - 1 && ((int) saveData[2]) >= (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].currentRoute].length >> 1) - 1) {
									subState2 = 6;
									return;
								} else {
									actors[1].update();
									actors[0].update();
									actors[2].update();
									return;
								}
							case 6:
								if (pointerXY[0] == 0 && pointerXY[1] == 320) {
									busy = false;
									saveData = null;
									// This ends the scene, and with saveData null the next call
									// takes the endAutoUpdate path. stageShorts rows hold 11
									// values per entry, and value 4 of the entry for dialogIndex
									// is the scratchBuffer slot to mark; dialogIndex 2 reads
									// element 26.
									scratchBuffer[GameDataLoader.stageShorts[currentMap][(dialogIndex * 11) + 4]] = 1;
									// Palette entries only move forward from 0 to 1; a higher
									// value is left alone.
									if (paletteBytes[1] == 0) {
										paletteBytes[1] = 1;
									}
									if (scratchBuffer[0] == 0) {
										scratchBuffer[0] = 1;
										return;
									} else {
										return;
									}
								} else {
									return;
								}
							default:
								return;
						}
					case 1:
						switch (subState2) {
							case 0:
								if (pointerXY[0] == 50 && pointerXY[1] == 208) {
									subState2 = 1;
									actors[1].currentRoute = 0;
									saveData[1] = 0;
									return;
								} else {
									return;
								}
							case 1:
								if (((int) saveData[1]) < (GameDataLoader.hitBoxes[dirtyFlag][1][actors[1].currentRoute].length >> 1) - 1) {
									actors[1].update();
									return;
								} else {
									subState2 = 2;
									actors[0].currentRoute = 0;
									actors[2].currentRoute = 0;
									saveData[0] = 0;
									saveData[2] = 0;
									actors[0].posY = actors[1].posY;
									actors[0].posX = actors[1].posX;
									actors[2].posX = actors[1].posX;
									actors[2].posY = actors[1].posY;
									return;
								}
							case 2:
								if (((int) saveData[0]) >= (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].currentRoute].length >> 1) - 1 && ((int) saveData[2]) >= (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].currentRoute].length >> 1) - 1) {
									subState2 = 3;
									cursorCol = 47;
									detailLines = GameDataLoader.splitString(dialogueLines[dirtyFlag][0]);
									return;
								} else {
									actors[0].update();
									actors[2].update();
									return;
								}
							case 4:
								if (((int) saveData[0]) >= (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].currentRoute].length >> 1) - 1 && ((int) saveData[2]) >= (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].currentRoute].length >> 1) - 1) {
									subState2 = 5;
									return;
								} else {
									actors[0].update();
									actors[2].update();
									return;
								}
							case 5:
								actors[1].update();
								actors[0].update();
								actors[2].update();
								if (pointerXY[0] == 0 && pointerXY[1] == 320) {
									busy = false;
									saveData = null;
									scratchBuffer[GameDataLoader.stageShorts[currentMap][(dialogIndex * 11) + 4]] = 2;
									if (paletteBytes[2] == 0) {
										paletteBytes[2] = 1;
										return;
									} else {
										return;
									}
								} else {
									return;
								}
							case 6:
								if (pointerXY[0] == 50 && pointerXY[1] == 208) {
									subState2 = 7;
									actors[1].currentRoute = 1;
									saveData[1] = 0;
									actors[0].currentRoute = 2;
									saveData[0] = 0;
									actors[2].currentRoute = 2;
									saveData[2] = 0;
									actors[0].posX = actors[1].posX;
									actors[0].posY = actors[1].posY;
									actors[2].posX = actors[1].posX;
									actors[2].posY = actors[1].posY;
									return;
								}
								return;
							case 7:
								if (((int) saveData[0]) >= (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].currentRoute].length >> 1) - 1 && ((int) saveData[2]) >= (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].currentRoute].length >> 1) - 1) {
									// selectedRow takes the previous block's cursorCol (47), and
									// every later block does the same (59, 63, 64, 91, 96, 97).
									// The dialogue blocks therefore run back to back, and moving
									// one block's end means changing the next block's start too.
									subState2 = 8;
									cursorCol = 59;
									selectedRow = 47;
									detailLines = GameDataLoader.splitString(dialogueLines[dirtyFlag][selectedRow]);
									return;
								} else {
									actors[0].update();
									actors[2].update();
									return;
								}
							case 3:
							case 8:
							case 9:
							case 10:
							case 12:
							case 16:
							case 21:
							case 25:
							case 26:
							case 31:
								actors[1].update();
								actors[0].update();
								actors[2].update();
								// Of the grouped sub-states, only 9 advances here, after 2000 ms
								// measured from battleTimeStamp. The others just keep the actors
								// moving and never leave their sub-state in this method. Resetting
								// the stamp makes the next timed wait start from this moment.
								if (subState2 == 9 && System.currentTimeMillis() - battleTimeStamp >= 2000) {
									battleTimeStamp = System.currentTimeMillis();
									subState2 = 10;
									cursorCol = 63;
									selectedRow = 59;
									detailLines = GameDataLoader.splitString(dialogueLines[dirtyFlag][selectedRow]);
									return;
								}
								return;
							case 11:
								if (((int) saveData[1]) >= (GameDataLoader.hitBoxes[dirtyFlag][1][actors[1].currentRoute].length >> 1) - 1 && ((int) saveData[0]) >= (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].currentRoute].length >> 1) - 1 && ((int) saveData[2]) >= (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].currentRoute].length >> 1) - 1) {
									subState2 = 12;
									cursorCol = 64;
									selectedRow = 63;
									detailLines = GameDataLoader.splitString(dialogueLines[dirtyFlag][selectedRow]);
									return;
								} else {
									actors[1].update();
									actors[0].update();
									actors[2].update();
									return;
								}
							case 13:
							case 22:
								// Shared 4-pixel pan toward (280, 304). The clamp lets the
								// equality test succeed even when the start is not a multiple of
								// 4: 278 goes to 282 and is pulled back to 280.
								if (cameraX < 280) {
									cameraX += 4;
									if (cameraX >= 280) {
										cameraX = 280;
									}
								}
								if (cameraY < 304) {
									cameraY += 4;
									if (cameraY >= 304) {
										cameraY = 304;
									}
								}
								if (cameraX == 280 && cameraY == 304) {
									switch (subState2) {
										case 13:
											subState2 = 14;
											animFrame = 0;
											flags[1] = 0;
											attackStage = 0;
											return;
										case 22:
											subState2 = 23;
											animFrame = 0;
											attackStage = 0;
											return;
										default:
											return;
									}
								} else {
									return;
								}
							case 14:
								// animFrame counts up to the animation length itself, one past the
								// last index, before the phase ends. A 6-entry animation takes 7
								// calls here.
								if (animFrame < GameDataLoader.animBytes[11].length) {
									animFrame = (byte) (animFrame + 1);
									return;
								} else {
									animFrame = 0;
									flags[1] = -1;
									subState2 = 15;
									return;
								}
							case 15:
								// The pan back only decreases each axis, and an axis already below
								// its cameraTarget value never moves. The equality test below
								// therefore needs both targets at or below the current position.
								if (cameraX > cameraTarget[0]) {
									cameraX -= 4;
									if (cameraX <= cameraTarget[0]) {
										cameraX = cameraTarget[0];
									}
								}
								if (cameraY > cameraTarget[1]) {
									cameraY -= 4;
									if (cameraY <= cameraTarget[1]) {
										cameraY = cameraTarget[1];
									}
								}
								if (cameraX == cameraTarget[0] && cameraY == cameraTarget[1]) {
									subState2 = 16;
									cursorCol = 91;
									selectedRow = 64;
									detailLines = GameDataLoader.splitString(dialogueLines[dirtyFlag][selectedRow]);
									return;
								} else {
									return;
								}
							case 17:
								if (((int) saveData[0]) >= (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].currentRoute].length >> 1) - 1 && ((int) saveData[2]) >= (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].currentRoute].length >> 1) - 1) {
									subState2 = 18;
									return;
								} else {
									actors[0].update();
									actors[2].update();
									return;
								}
							case 18:
								actors[1].update();
								actors[0].update();
								actors[2].update();
								if (pointerXY[0] == 0 && pointerXY[1] == 320) {
									busy = false;
									saveData = null;
									return;
								} else {
									return;
								}
							case 19:
								if (pointerXY[0] == 50 && pointerXY[1] == 208) {
									subState2 = 20;
									actors[1].currentRoute = 1;
									actors[0].currentRoute = 2;
									actors[2].currentRoute = 2;
									saveData[1] = 0;
									saveData[0] = 0;
									saveData[2] = 0;
									actors[0].posX = actors[1].posX;
									actors[0].posY = actors[1].posY;
									actors[2].posX = actors[1].posX;
									actors[2].posY = actors[1].posY;
									return;
								}
								return;
							case 20:
								if (((int) saveData[1]) >= (GameDataLoader.hitBoxes[dirtyFlag][1][actors[1].currentRoute].length >> 1) - 1 && ((int) saveData[0]) >= (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].currentRoute].length >> 1) - 1 && ((int) saveData[2]) >= (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].currentRoute].length >> 1) - 1) {
									subState2 = 21;
									cursorCol = 96;
									selectedRow = 91;
									detailLines = GameDataLoader.splitString(dialogueLines[dirtyFlag][selectedRow]);
									return;
								} else {
									actors[1].update();
									actors[0].update();
									actors[2].update();
									return;
								}
							case 23:
								// flags[1] drives the attack animation. With 2, it plays
								// animBytes[10] and then animBytes[12], then switches to 0. With 0
								// and attackStage 1, it plays animBytes[13] and returns to -1.
								// Only at -1 does the 500 ms wait run and the scene move on to
								// sub-state 24. Value 1 and any other value leave everything
								// unchanged.
								switch (flags[1]) {
									case -1:
										if (System.currentTimeMillis() - battleTimeStamp >= 500) {
											battleTimeStamp = System.currentTimeMillis();
											subState2 = 24;
											// The camera jumps straight to cameraTarget here
											// instead of panning.
											cameraX = cameraTarget[0];
											cameraY = cameraTarget[1];
											actors[1].currentRoute = 3;
											saveData[1] = 0;
											actors[0].currentRoute = 5;
											saveData[0] = 0;
											actors[2].currentRoute = 5;
											saveData[2] = 0;
											return;
										}
										return;
									case 0:
										if (attackStage == 1) {
											if (animFrame < GameDataLoader.animBytes[13].length) {
												animFrame = (byte) (animFrame + 1);
												return;
											} else {
												animFrame = 0;
												flags[1] = -1;
												attackStage = 0;
												return;
											}
										}
										return;
									case 1:
									default:
										return;
									case 2:
										switch (attackStage) {
											case 0:
												if (animFrame < GameDataLoader.animBytes[10].length) {
													animFrame = (byte) (animFrame + 1);
													return;
												} else {
													animFrame = 0;
													attackStage = 1;
													return;
												}
											case 1:
												if (animFrame < GameDataLoader.animBytes[12].length) {
													animFrame = (byte) (animFrame + 1);
													return;
												} else {
													animFrame = 0;
													flags[1] = 0;
													attackStage = 1;
													return;
												}
											default:
												return;
										}
								}
							case 24:
								if (((int) saveData[1]) >= (GameDataLoader.hitBoxes[dirtyFlag][1][actors[1].currentRoute].length >> 1) - 1 && ((int) saveData[0]) >= (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].currentRoute].length >> 1) - 1 && ((int) saveData[2]) >= (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].currentRoute].length >> 1) - 1) {
									subState2 = 25;
									cursorCol = 97;
									selectedRow = 96;
									detailLines = GameDataLoader.splitString(dialogueLines[dirtyFlag][selectedRow]);
									return;
								} else {
									actors[1].update();
									actors[0].update();
									actors[2].update();
									return;
								}
							case 27:
								// Screen shake: each step of two ticks moves the scene by a fixed offset
								if (shakeTick < 32) {
									// Each offset is applied on two consecutive ticks, since
									// shakeTick >> 1 picks the step. Every +n on Y is followed by
									// -n in the next step, and the X offsets of all 16 steps sum
									// to zero. After 32 ticks the camera, the actors and pointerXY
									// are therefore back where they started. Changing one step's
									// amount means balancing another step, or the scene ends
									// displaced.
									switch (shakeTick >> 1) {
										case 0:
											pointerXY[0] = pointerXY[0] + 6;
											pointerXY[1] = pointerXY[1] + 6;
											cameraY += 6;
											actors[1].posY += 6;
											actors[0].posY += 6;
											actors[2].posY += 6;
											cameraX += 8;
											actors[1].posX += 8;
											actors[0].posX += 8;
											actors[2].posX += 8;
											break;
										case 1:
											pointerXY[0] = pointerXY[0] - 6;
											pointerXY[1] = pointerXY[1] - 6;
											cameraY -= 6;
											actors[1].posY -= 6;
											actors[0].posY -= 6;
											actors[2].posY -= 6;
											cameraX -= 4;
											actors[1].posX -= 4;
											actors[0].posX -= 4;
											actors[2].posX -= 4;
											break;
										case 2:
											pointerXY[0] = pointerXY[0] + 8;
											pointerXY[1] = pointerXY[1] + 8;
											cameraY += 8;
											actors[1].posY += 8;
											actors[0].posY += 8;
											actors[2].posY += 8;
											cameraX -= 2;
											actors[1].posX -= 2;
											actors[0].posX -= 2;
											actors[2].posX -= 2;
											break;
										case 3:
											pointerXY[0] = pointerXY[0] - 8;
											pointerXY[1] = pointerXY[1] - 8;
											cameraY -= 8;
											actors[1].posY -= 8;
											actors[0].posY -= 8;
											actors[2].posY -= 8;
											cameraX += 2;
											actors[1].posX += 2;
											actors[0].posX += 2;
											actors[2].posX += 2;
											break;
										case 4:
											pointerXY[0] = pointerXY[0] + 10;
											pointerXY[1] = pointerXY[1] + 10;
											cameraY += 10;
											actors[1].posY += 10;
											actors[0].posY += 10;
											actors[2].posY += 10;
											cameraX -= 6;
											actors[1].posX -= 6;
											actors[0].posX -= 6;
											actors[2].posX -= 6;
											break;
										case 5:
											pointerXY[0] = pointerXY[0] - 10;
											pointerXY[1] = pointerXY[1] - 10;
											cameraY -= 10;
											actors[1].posY -= 10;
											actors[0].posY -= 10;
											actors[2].posY -= 10;
											cameraX -= 4;
											actors[1].posX -= 4;
											actors[0].posX -= 4;
											actors[2].posX -= 4;
											break;
										case 6:
											pointerXY[0] = pointerXY[0] + 8;
											pointerXY[1] = pointerXY[1] + 8;
											cameraY += 8;
											actors[1].posY += 8;
											actors[0].posY += 8;
											actors[2].posY += 8;
											cameraX += 6;
											actors[1].posX += 6;
											actors[0].posX += 6;
											actors[2].posX += 6;
											break;
										case 7:
											pointerXY[0] = pointerXY[0] - 8;
											pointerXY[1] = pointerXY[1] - 8;
											cameraY -= 8;
											actors[1].posY -= 8;
											actors[0].posY -= 8;
											actors[2].posY -= 8;
											cameraX += 4;
											actors[1].posX += 4;
											actors[0].posX += 4;
											actors[2].posX += 4;
											break;
										case 8:
											pointerXY[0] = pointerXY[0] + 6;
											pointerXY[1] = pointerXY[1] + 6;
											cameraY += 6;
											actors[1].posY += 6;
											actors[0].posY += 6;
											actors[2].posY += 6;
											cameraX -= 4;
											actors[1].posX -= 4;
											actors[0].posX -= 4;
											actors[2].posX -= 4;
											break;
										case 9:
											pointerXY[0] = pointerXY[0] - 6;
											pointerXY[1] = pointerXY[1] - 6;
											cameraY -= 6;
											actors[1].posY -= 6;
											actors[0].posY -= 6;
											actors[2].posY -= 6;
											cameraX -= 2;
											actors[1].posX -= 2;
											actors[0].posX -= 2;
											actors[2].posX -= 2;
											break;
										case 10:
											pointerXY[0] = pointerXY[0] + 4;
											pointerXY[1] = pointerXY[1] + 4;
											cameraY += 4;
											actors[1].posY += 4;
											actors[0].posY += 4;
											actors[2].posY += 4;
											cameraX += 4;
											actors[1].posX += 4;
											actors[0].posX += 4;
											actors[2].posX += 4;
											break;
										case 11:
											pointerXY[0] = pointerXY[0] - 4;
											pointerXY[1] = pointerXY[1] - 4;
											cameraY -= 4;
											actors[1].posY -= 4;
											actors[0].posY -= 4;
											actors[2].posY -= 4;
											cameraX += 2;
											actors[1].posX += 2;
											actors[0].posX += 2;
											actors[2].posX += 2;
											break;
										case 12:
											pointerXY[0] = pointerXY[0] + 2;
											pointerXY[1] = pointerXY[1] + 2;
											cameraY += 2;
											actors[1].posY += 2;
											actors[0].posY += 2;
											actors[2].posY += 2;
											cameraX -= 2;
											actors[1].posX -= 2;
											actors[0].posX -= 2;
											actors[2].posX -= 2;
											break;
										case 13:
											pointerXY[0] = pointerXY[0] - 2;
											pointerXY[1] = pointerXY[1] - 2;
											cameraY -= 2;
											actors[1].posY -= 2;
											actors[0].posY -= 2;
											actors[2].posY -= 2;
											cameraX -= 2;
											actors[1].posX -= 2;
											actors[0].posX -= 2;
											actors[2].posX -= 2;
											break;
										case 14:
											pointerXY[0] = pointerXY[0] + 2;
											pointerXY[1] = pointerXY[1] + 2;
											cameraY += 2;
											actors[1].posY += 2;
											actors[0].posY += 2;
											actors[2].posY += 2;
											break;
										case 15:
											pointerXY[0] = pointerXY[0] - 2;
											pointerXY[1] = pointerXY[1] - 2;
											cameraY -= 2;
											actors[1].posY -= 2;
											actors[0].posY -= 2;
											actors[2].posY -= 2;
											break;
										default:
											break;
									}
									shakeTick = (byte) (shakeTick + 1);
									return;
								}
								// The fixed count of 20 matches the size of the traps array, while
								// boxes uses its own length.
								for (int i2 = 0; i2 < 20; i2++) {
									traps[i2].state = -1;
								}
								for (int i3 = 0; i3 < boxes.length; i3++) {
									boxes[i3].state = -1;
								}
								// This copies savedInventory.length entries, so inventory must be
								// at least that long. Otherwise arraycopy throws, the catch below
								// swallows it, and the scene stays in sub-state 27 with busy still
								// set.
								System.arraycopy(inventory, 0, savedInventory, 0, savedInventory.length);
								busy = false;
								// saveData is cleared before initLevel and setState run, so the
								// scene is already over when the level restarts.
								saveData = null;
								dialogMode = 3;
								selectionIndex = 0;
								initLevel();
								setState(4, 7, -1, -1);
								restartTime = System.currentTimeMillis();
								resumeFlag = true;
								// Reset so the next shake starts from step 0. Left at 32, a later
								// pass through sub-state 27 would skip the shake and go straight
								// to this restart.
								shakeTick = 0;
								menuState = 2;
								return;
							case 28:
								if (pointerXY[0] == 50 && pointerXY[1] == 208) {
									subState2 = 29;
									actors[1].currentRoute = 4;
									saveData[1] = 0;
									return;
								}
								return;
							case 29:
								if (((int) saveData[1]) < (GameDataLoader.hitBoxes[dirtyFlag][1][actors[1].currentRoute].length >> 1) - 1) {
									actors[1].update();
									return;
								} else {
									subState2 = 30;
									actors[0].currentRoute = 6;
									saveData[0] = 0;
									actors[2].currentRoute = 6;
									saveData[2] = 0;
									actors[0].posX = actors[1].posX;
									actors[0].posY = actors[1].posY;
									actors[2].posX = actors[1].posX;
									actors[2].posY = actors[1].posY;
									return;
								}
							case 30:
								if (((int) saveData[0]) >= (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].currentRoute].length >> 1) - 1 && ((int) saveData[2]) >= (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].currentRoute].length >> 1) - 1) {
									subState2 = 31;
									cursorCol = 138;
									selectedRow = 97;
									detailLines = GameDataLoader.splitString(dialogueLines[dirtyFlag][selectedRow]);
									return;
								} else {
									actors[0].update();
									actors[2].update();
									return;
								}
							case 32:
								if (((int) saveData[0]) >= (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].currentRoute].length >> 1) - 1 && ((int) saveData[2]) >= (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].currentRoute].length >> 1) - 1) {
									subState2 = 33;
									return;
								} else {
									actors[0].update();
									actors[2].update();
									return;
								}
							case 33:
								actors[1].update();
								actors[0].update();
								actors[2].update();
								if (pointerXY[0] == 0 && pointerXY[1] == 320) {
									busy = false;
									saveData = null;
									// This uses stageShorts row 1 directly rather than currentMap,
									// and it also marks scratchBuffer[2].
									scratchBuffer[GameDataLoader.stageShorts[1][(dialogIndex * 11) + 4]] = 4;
									scratchBuffer[2] = 4;
									// paletteBytes[0] changes only from 1 to 4; any other value is
									// kept.
									if (paletteBytes[0] == 1) {
										paletteBytes[0] = 4;
									}
									if (paletteBytes[3] == 0) {
										paletteBytes[3] = 1;
										return;
									} else {
										return;
									}
								} else {
									return;
								}
							default:
								return;
						}
					case 2:
						switch (subState2) {
							case 0:
								if (((int) saveData[1]) < (GameDataLoader.hitBoxes[dirtyFlag][1][actors[1].currentRoute].length >> 1) - 1) {
									actors[1].update();
									return;
								} else {
									subState2 = 1;
									actors[0].currentRoute = 0;
									saveData[0] = 0;
									actors[2].currentRoute = 0;
									saveData[2] = 0;
									actors[0].posX = actors[1].posX;
									actors[0].posY = actors[1].posY;
									actors[2].posX = actors[1].posX;
									actors[2].posY = actors[1].posY;
									return;
								}
							case 1:
								if (((int) saveData[0]) >= (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].currentRoute].length >> 1) - 1 && ((int) saveData[2]) >= (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].currentRoute].length >> 1) - 1) {
									subState2 = 2;
									return;
								} else {
									actors[0].update();
									actors[2].update();
									return;
								}
							case 2:
								if (pointerXY[0] == 50 && pointerXY[1] == 208) {
									subState2 = 3;
									cursorCol = 17;
									detailLines = GameDataLoader.splitString(dialogueLines[dirtyFlag][0]);
									return;
								}
								return;
							case 3:
								actors[1].update();
								actors[0].update();
								actors[2].update();
								return;
							case 5:
								actors[1].update();
								actors[0].update();
								actors[2].update();
								return;
							case 6:
								if (((int) saveData[0]) >= (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].currentRoute].length >> 1) - 1 && ((int) saveData[2]) >= (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].currentRoute].length >> 1) - 1) {
									subState2 = 7;
									return;
								}
								actors[0].update();
								actors[2].update();
								return;
							case 7:
								actors[1].update();
								actors[0].update();
								actors[2].update();
								if (pointerXY[0] == 0 && pointerXY[1] == 320) {
									busy = false;
									saveData = null;
									scratchBuffer[4] = 4;
									return;
								} else {
									return;
								}
							default:
								return;
						}
					case 3:
						switch (subState2) {
							case 0:
								if (((int) saveData[1]) < (GameDataLoader.hitBoxes[dirtyFlag][1][actors[1].currentRoute].length >> 1) - 1) {
									actors[1].update();
									return;
								}
								subState2 = 1;
								actors[0].currentRoute = 0;
								saveData[0] = 0;
								actors[2].currentRoute = 0;
								saveData[2] = 0;
								actors[0].posX = actors[1].posX;
								actors[0].posY = actors[1].posY;
								actors[2].posX = actors[1].posX;
								actors[2].posY = actors[1].posY;
								return;
							case 1:
								if (((int) saveData[0]) >= (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].currentRoute].length >> 1) - 1 && ((int) saveData[2]) >= (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].currentRoute].length >> 1) - 1) {
									subState2 = 2;
									return;
								}
								actors[0].update();
								actors[2].update();
								return;
							case 2:
								if (pointerXY[0] == 50 && pointerXY[1] == 208) {
									subState2 = 3;
									cursorCol = 9;
									detailLines = GameDataLoader.splitString(dialogueLines[dirtyFlag][0]);
									return;
								}
								return;
							case 4:
								actors[1].update();
								actors[0].update();
								actors[2].update();
								// The camera scrolls up 4 per tick until it is at or above
								// levelIndex, then snaps to it exactly. battleTime is reset
								// because the next sub-state reuses it as a frame counter.
								if (cameraY > levelIndex) {
									cameraY -= 4;
									return;
								}
								cameraY = levelIndex;
								subState2 = 5;
								battleTime = 0;
								return;
							case 5:
								// battleTime runs up to animBytes[9].length. After that,
								// stateFlags[0] is set and triggerEvent(0, 0) fires every 2000 ms
								// counted from battleStartTime. This repeats for as long as the
								// sub-state lasts, since nothing here advances it.
								if (battleTime < GameDataLoader.animBytes[9].length) {
									battleTime++;
									return;
								}
								GameDataLoader.stateFlags[0] = 1;
								if (System.currentTimeMillis() - battleStartTime >= 2000) {
									triggerEvent(0, 0);
									choice = 2;
									battleStartTime = System.currentTimeMillis();
									return;
								}
								return;
							case 6:
							case 8:
								actors[1].update();
								actors[0].update();
								actors[2].update();
								return;
							case 9:
								if (((int) saveData[0]) >= (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].currentRoute].length >> 1) - 1 && ((int) saveData[2]) >= (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].currentRoute].length >> 1) - 1) {
									subState2 = 10;
									return;
								} else {
									actors[0].update();
									actors[2].update();
									return;
								}
							case 10:
								actors[1].update();
								actors[0].update();
								actors[2].update();
								if (pointerXY[0] == 0 && pointerXY[1] == 320) {
									busy = false;
									saveData = null;
									scratchBuffer[GameDataLoader.stageShorts[currentMap][(dialogIndex * 11) + 4]] = 4;
									return;
								} else {
									return;
								}
							default:
								return;
						}
					case 4:
					case 7:
					case 8:
					case 9:
						switch (subState2) {
							case 0:
								if (((int) saveData[1]) < (GameDataLoader.hitBoxes[dirtyFlag][1][actors[1].currentRoute].length >> 1) - 1) {
									actors[1].update();
									return;
								} else {
									subState2 = 1;
									saveData[0] = 0;
									saveData[2] = 0;
									actors[0].currentRoute = 0;
									actors[2].currentRoute = 0;
									actors[0].posX = actors[1].posX;
									actors[0].posY = actors[1].posY;
									actors[2].posX = actors[1].posX;
									actors[2].posY = actors[1].posY;
									return;
								}
							case 1:
								if (((int) saveData[0]) >= (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].currentRoute].length >> 1) - 1 && ((int) saveData[2]) >= (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].currentRoute].length >> 1) - 1) {
									subState2 = 2;
									return;
								} else {
									actors[0].update();
									actors[2].update();
									return;
								}
							case 2:
								// Only the X coordinate is tested for these scenes, unlike the
								// (50, 208) pair used elsewhere.
								if (pointerXY[0] == 50) {
									subState2 = 3;
									switch (dirtyFlag) {
										case 4:
											cursorCol = 36;
											break;
										case 7:
											cursorCol = 14;
											break;
										case 8:
											cursorCol = 32;
											break;
										case 9:
											cursorCol = 45;
											break;
										default:
											break;
									}
									detailLines = GameDataLoader.splitString(dialogueLines[dirtyFlag][0]);
									return;
								}
								return;
							case 3:
								actors[1].update();
								actors[0].update();
								actors[2].update();
								return;
							case 4:
								if (((int) saveData[0]) >= (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].currentRoute].length >> 1) - 1 && ((int) saveData[2]) >= (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].currentRoute].length >> 1) - 1) {
									subState2 = 5;
									return;
								} else {
									actors[0].update();
									actors[2].update();
									return;
								}
							case 5:
								actors[1].update();
								actors[0].update();
								actors[2].update();
								if (pointerXY[0] == 0 && pointerXY[1] == 320) {
									busy = false;
									saveData = null;
									// dirtyFlag 9 records nothing when it ends. Flags 7 and 8 set
									// currentMap, entryMode and entryPoint before calling
									// setState(4, 1, ...).
									switch (dirtyFlag) {
										case 4:
											scratchBuffer[GameDataLoader.stageShorts[currentMap][(dialogIndex * 11) + 4]] = 4;
											boxes[6].state = 0;
											if (paletteBytes[4] == 0) {
												paletteBytes[4] = 1;
												return;
											} else {
												return;
											}
										case 7:
											if (paletteBytes[6] == 1) {
												paletteBytes[6] = 4;
											}
											currentMap = 6;
											entryMode = 1;
											entryPoint = 0;
											setState(4, 1, -1, -1);
											return;
										case 8:
											scratchBuffer[GameDataLoader.stageShorts[currentMap][(dialogIndex * 11) + 4]] = 4;
											currentMap = 7;
											entryMode = 1;
											entryPoint = 0;
											setState(4, 1, -1, -1);
											return;
										default:
											return;
									}
								} else {
									return;
								}
							default:
								return;
						}
					case 5:
						switch (subState2) {
							case 0:
								if (((int) saveData[1]) < (GameDataLoader.hitBoxes[dirtyFlag][1][actors[1].currentRoute].length >> 1) - 1) {
									actors[1].update();
									return;
								} else {
									subState2 = 1;
									saveData[0] = 0;
									saveData[2] = 0;
									actors[0].currentRoute = 0;
									actors[2].currentRoute = 0;
									actors[0].posX = actors[1].posX;
									actors[0].posY = actors[1].posY;
									actors[2].posX = actors[1].posX;
									actors[2].posY = actors[1].posY;
									return;
								}
							case 1:
								if (((int) saveData[0]) >= (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].currentRoute].length >> 1) - 1 && ((int) saveData[2]) >= (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].currentRoute].length >> 1) - 1) {
									subState2 = 2;
									return;
								} else {
									actors[0].update();
									actors[2].update();
									return;
								}
							case 2:
								if (pointerXY[0] == 50) {
									subState2 = 3;
									cursorCol = 17;
									detailLines = GameDataLoader.splitString(dialogueLines[dirtyFlag][0]);
									return;
								}
								return;
							case 3:
								actors[1].update();
								actors[0].update();
								actors[2].update();
								return;
							case 4:
								if (((int) saveData[2]) < (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].currentRoute].length >> 1) - 1) {
									actors[2].update();
									// The camera follows actor 2: pose 0 scrolls up 4, pose 2
									// scrolls left 4 and stops at 0, and other poses leave it
									// still. Once the route ends, the camera is snapped back to
									// cameraTarget.
									switch (actors[2].pose) {
										case 0:
											cameraY -= 4;
											break;
										case 2:
											if (cameraX > 0) {
												cameraX -= 4;
												break;
											} else {
												cameraX = 0;
												break;
											}
										default:
											break;
									}
									return;
								}
								// Actor 0 starts route 1 only after actor 2 finishes, so the two
								// never walk at the same time in this scene.
								subState2 = 5;
								actors[0].currentRoute = 1;
								saveData[0] = 0;
								cameraX = cameraTarget[0];
								cameraY = cameraTarget[1];
								return;
							case 5:
								if (((int) saveData[0]) < (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].currentRoute].length >> 1) - 1) {
									actors[0].update();
									return;
								}
								subState2 = 6;
								cursorCol = 32;
								selectedRow = 17;
								detailLines = GameDataLoader.splitString(dialogueLines[dirtyFlag][selectedRow]);
								return;
							case 6:
							case 8:
								actors[1].update();
								actors[0].update();
								actors[2].update();
								return;
							case 7:
								if (((int) saveData[2]) < (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].currentRoute].length >> 1) - 1) {
									actors[2].update();
									return;
								}
								subState2 = 8;
								cursorCol = 59;
								selectedRow = 32;
								detailLines = GameDataLoader.splitString(dialogueLines[dirtyFlag][selectedRow]);
								return;
							case 9:
								if (((int) saveData[0]) >= (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].currentRoute].length >> 1) - 1 && ((int) saveData[2]) >= (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].currentRoute].length >> 1) - 1) {
									subState2 = 10;
									return;
								} else {
									actors[0].update();
									actors[2].update();
									return;
								}
							case 10:
								actors[1].update();
								actors[0].update();
								actors[2].update();
								if (pointerXY[0] == 0) {
									busy = false;
									saveData = null;
									// A result of -1 means no free slot: the record gets 2 instead
									// of 4 and no item is given. Otherwise, item 36 with count 1
									// fills two consecutive entries, so a free slot index must
									// leave room for fs2 + 1.
									byte fs2 = findFreeSlot();
									if (fs2 == -1) {
										scratchBuffer[GameDataLoader.stageShorts[currentMap][(dialogIndex * 11) + 4]] = 2;
										showMessage(messageTexts[1], 30, 0);
										return;
									} else {
										showMessage(messageTexts[51], 30, 0);
										inventory[fs2] = 36;
										inventory[fs2 + 1] = 1;
										scratchBuffer[GameDataLoader.stageShorts[currentMap][(dialogIndex * 11) + 4]] = 4;
										// A second record is marked through stageShorts row 2,
										// independent of currentMap.
										scratchBuffer[GameDataLoader.stageShorts[2][4]] = 4;
										if (paletteBytes[3] == 1) {
											paletteBytes[3] = 4;
										}
										if (paletteBytes[5] == 1) {
											paletteBytes[5] = 4;
										}
										if (paletteBytes[6] == 0) {
											paletteBytes[6] = 1;
											return;
										} else {
											return;
										}
									}
								} else {
									return;
								}
							default:
								return;
						}
					case 6:
						switch (subState2) {
							case 0:
								if (((int) saveData[1]) < (GameDataLoader.hitBoxes[dirtyFlag][1][actors[1].currentRoute].length >> 1) - 1) {
									actors[1].update();
									return;
								} else {
									subState2 = 1;
									saveData[0] = 0;
									saveData[2] = 0;
									actors[0].currentRoute = 0;
									actors[2].currentRoute = 0;
									actors[0].posX = actors[1].posX;
									actors[0].posY = actors[1].posY;
									actors[2].posX = actors[1].posX;
									actors[2].posY = actors[1].posY;
									return;
								}
							case 1:
								if (((int) saveData[0]) >= (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].currentRoute].length >> 1) - 1 && ((int) saveData[2]) >= (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].currentRoute].length >> 1) - 1) {
									subState2 = 2;
									return;
								} else {
									actors[0].update();
									actors[2].update();
									return;
								}
							case 2:
								if (pointerXY[0] == 50 && pointerXY[1] == 208) {
									subState2 = 3;
									cursorCol = 4;
									detailLines = GameDataLoader.splitString(dialogueLines[dirtyFlag][0]);
									return;
								}
								return;
							case 3:
							case 5:
								actors[1].update();
								actors[0].update();
								actors[2].update();
								return;
							case 4:
								if (pointerXY[0] == 50 && pointerXY[1] == 208) {
									subState2 = 5;
									cursorCol = 26;
									selectedRow = 4;
									detailLines = GameDataLoader.splitString(dialogueLines[dirtyFlag][selectedRow]);
									// Poses are set together with the dialogue so that all three
									// actors face their set directions while the block runs.
									actors[1].pose = 3;
									actors[0].pose = 1;
									actors[2].pose = 0;
									return;
								}
								return;
							case 6:
								if (((int) saveData[0]) >= (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].currentRoute].length >> 1) - 1 && ((int) saveData[2]) >= (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].currentRoute].length >> 1) - 1) {
									subState2 = 7;
									return;
								} else {
									actors[0].update();
									actors[2].update();
									return;
								}
							case 7:
								actors[1].update();
								actors[0].update();
								actors[2].update();
								if (pointerXY[0] == 0 && pointerXY[1] == 320) {
									busy = false;
									saveData = null;
									scratchBuffer[GameDataLoader.stageShorts[currentMap][(dialogIndex * 11) + 4]] = 4;
									return;
								} else {
									return;
								}
							default:
								return;
						}
					case 10:
					case 11:
						switch (subState2) {
							case 0:
								// A cursorX2 above zero keeps actor 1 updating even after its
								// route has ended.
								if (((int) saveData[1]) < (GameDataLoader.hitBoxes[dirtyFlag][1][actors[1].currentRoute].length >> 1) - 1 || cursorX2 > 0) {
									actors[1].update();
									return;
								}
								busy = false;
								saveData = null;
								// saveData is already null here, so changing dirtyFlag only
								// affects which branch a later call takes once saveData is set
								// again. It starts nothing by itself.
								if (dirtyFlag == 10) {
									if (paletteBytes[2] == 1 || paletteBytes[2] == 2) {
										dirtyFlag = 1;
										return;
									} else {
										return;
									}
								} else if (dirtyFlag == 11) {
									showMessage(messageTexts[34], 15, 0);
									if (paletteBytes[5] == 1) {
										dirtyFlag = 4;
										return;
									} else {
										return;
									}
								} else {
									return;
								}
							default:
								return;
						}
					default:
						return;
				}
			}
		} catch (Exception ex) {
			// Any runtime failure, such as an index past the end of a route array, is printed and
			// swallowed. State is left as it was, so the same sub-state is retried on the next
			// call.
			System.out.println(new StringBuffer("autogameupdate: ").append(ex).toString());
		}
	}

}
