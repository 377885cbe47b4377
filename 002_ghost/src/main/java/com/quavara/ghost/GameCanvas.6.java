/*
 * Advances the game by one frame from a single tick method that switches on the static gameState
 * (logo, menu, in game) and, in game, on screenState for map transitions, scripted cutscenes,
 * submenus, dialogue, battle, a ghost-catching mini game and credits. Most of its state is static
 * and shared with GameLoader, DialogueText, Player and Enemy, which read or set values such as
 * GameLoader.transition, eventStates and questStates. Cutscenes move through numbered cutsceneStep
 * values: some steps advance here when animations finish or curtainBounds hits fixed pairs, while
 * steps that only call update() never change cutsceneStep in this method. Play time accumulates
 * only while gameState is 3.
 */
package com.quavara.ghost;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import unnamed.CheckTable;

/**
 * Canvas holding the frame logic as a Runnable; all screen state is static, and only the mini-game
 * counters below are per instance.
 */
public final class GameCanvas extends Canvas implements DialogueText, Runnable {
	/** 屏幕状态
		0:初始化
		1:开头动画
		2:菜单界面
		3:游戏界面 */
	private static byte gameState;
	/** 菜单状态 */
	private static byte menuState;
	/** 游戏界面状态 */
	public static byte screenState;
	/** 子界面 */
	private static byte subScreen;
	/** 子界面内容状态 */
	private static byte subScreenMode;
	/** 战斗阶段 */
	private static byte battlePhase;
	/** 战斗菜单 */
	private static byte battleMenu;
	private static GameLoader loader;
	/** 角色数组 */
	public static Player[] playerList;
	/**
	 * Not read or written by tick.
	 */
	private static byte spareCount;
	public static Pet pet;
	private static Npc[] npcs;
	private static Enemy[] enemyPool;
	/** 战斗中的敌人 */
	public static Enemy[] enemies;
	/**
	 * tick only sets entry 0, to 1, when cutscene 5 ends.
	 */
	public static byte[] eventFlags;
	public static byte mode;
	/**
	 * tick only sets boxes[6].state to 1 at the end of cutscene 7.
	 */
	private static Box[] boxes;
	/** 游戏时间 0:时 1:分 2:秒 */
	public static byte[] playTime;
	public static String saveName;
	/**
	 * In subScreen 6 with subScreenMode 6, the cursor only blinks while this is true.
	 */
	private static boolean confirmOpen;
	/**
	 * Index into npcs of the NPC being talked to; tick reads npcs[npcIndex].state to choose how
	 * dialogue text scrolls.
	 */
	private static byte npcIndex;
	/** 当前地图 */
	public static byte mapIndex;
	/** 动画帧 */
	private static byte animFrame;
	/** 光标动画帧 */
	private static byte cursorFrame;
	/**
	 * Counted down to 0 by one per tick in talkMode 2 and 3, never below 0 here.
	 */
	private static byte blinkFrame;
	/** 地图宽 */
	public static short mapWidth;
	/** 地图高 */
	public static short mapHeight;
	/** 镜头位置x */
	public static short cameraX;
	/** 镜头位置y */
	public static short cameraY;
	/** 上一帧主角的xy坐标 */
	private static short lastPlayerX;
	/**
	 * Stored at the end of each cutscene-screen tick, so the camera code next tick sees exactly
	 * one frame of player movement.
	 */
	private static short lastPlayerY;
	/** 滚动文字位置 */
	private static short scrollOffset;
	/**
	 * On the walk screen it cycles 0..4; on the credits screen (screenState 16) it is the credits
	 * stage 0..4.
	 */
	private static byte animStage;
	/**
	 * Selects how the dialogue screen scrolls: 0 scrolls NPC talk text, 2 and 3 scroll item
	 * description text.
	 */
	private static byte talkMode;
	/** 当前选择 */
	public static byte selection;
	/**
	 * Set together with textLines when a cutscene starts a block of script; some cutscenes use a
	 * fixed value, others the length of scripts[cutsceneId].
	 */
	private static byte scriptEnd;
	/** 滚动文字 */
	private static String[] textLines;
	/**
	 * Maps a selection number to an index in DialogueText.talkTexts.
	 */
	private static byte[] talkTextIds;
	/**
	 * Ids listed on subScreen 5; each id picks entry (id << 1) + 1 of DialogueText.entryTexts as
	 * its scrolling text.
	 */
	private static byte[] entryIds;
	/**
	 * Item id whose text, itemTexts[(currentItem << 1) + 1], scrolls in talkMode 2 and 3.
	 */
	private static byte currentItem;
	/** 物品数组 id,数量 */
	public static byte[] items;
	/**
	 * Pairs of (id, count) like items; tick reads the id at (cursor + listOffset) << 1 and treats
	 * -1 as an empty slot.
	 */
	private static byte[] harvestItems;
	/**
	 * When nonzero, subScreens 1 and 2 also cycle cursorFrame 0..4.
	 */
	private static byte cursorBlink;
	/** 过场结束后的动作 */
	private static byte nextAction;
	/**
	 * Set to 2 before prepareMap() on nextAction 3.
	 */
	private static byte entryMode;
	/** 战斗指令 0:行动者 1:指令类型 */
	public static byte[] battleCommand;
	/** 开头动画计时 */
	public static byte logoTimer;
	/**
	 * Not read or written by tick.
	 */
	public static byte turn;
	private static boolean hintVisible;
	/**
	 * Time in milliseconds when the battle hint appeared; the hint is hidden 2000 ms later.
	 */
	private static long hintTime;
	/**
	 * Time of the last escape countdown step; escapeTick advances only after 250 ms have passed
	 * since it.
	 */
	public static long lastStepTime;
	/**
	 * Scroll offset of a list, added to cursor to get the absolute row.
	 */
	private static byte listOffset;
	/** 是否播放剧情动画 */
	public static boolean cutscenePlaying;
	/** 剧情动画流程 */
	private static byte cutsceneStep;
	/** 剧情动画中各角色的帧 */
	public static byte[] cutsceneFrames;
	/** 当前剧情 */
	public static byte cutsceneId;
	private static byte fadeMode;
	/**
	 * Escape attempts are only rolled when battleType is not 1, 3, 4, 5 or 6; cutscenes 6 and 7
	 * set it to 0 and 5.
	 */
	private static byte battleType;
	private static byte miniGameStage;
	/** 上次计秒的时间 */
	private static long lastSecondTime;
	public static final byte[] initialValues;
	public static byte chapter;
	/** 开头动画阶段 */
	private static byte logoStage;
	/**
	 * Row of the current event in GameLoader.mapEvents[mapIndex]; each row is 10 bytes and byte 4
	 * holds an index into DialogueText.eventStates.
	 */
	private static byte eventSlot;
	/**
	 * Chooses what runs once when GameLoader.transition becomes 1 in battle: 0 command, 1 skill, 2
	 * item, 3 special.
	 */
	private static byte battleAction;
	/**
	 * Together with fadeLevel == 0, keeps cutscene 7 from starting its fade again on every tick.
	 */
	private static boolean fading;
	/** 制作界面数据 */
	private static byte[][] creditsData;
	private static byte fadeLevel;
	/**
	 * Maps a selection to an index in playerList on subScreens 1 and 3.
	 */
	private static final byte[] partyOrder;
	/** 光标位置 */
	private static byte cursor;
	/** 逃跑流程 */
	public static byte escapeStage;
	/**
	 * Counts 250 ms steps in the escape flow; after two steps the pending turn starts.
	 */
	public static byte escapeTick;
	/**
	 * Passed to castSpecial() when battleAction is 3.
	 */
	private static byte specialSkill;
	/**
	 * Cycles 0..4 on every dialogue-screen tick.
	 */
	private static byte talkFrame;
	/** 幕布边界 */
	private static short[] curtainBounds;
	/**
	 * Mini-game sub-state: 0 while playing, set to 1 once hitCount reaches 9 or caughtCount
	 * reaches 5 after a hit ends.
	 */
	private static byte miniGameState;

	/**
	 * Ghosts caught; with 3 added, it sets how many ghosts may be active at once.
	 */
	private byte caughtCount = 0;
	private byte hitCount = 0;
	/**
	 * One-based slot number 1..9; clearing writes slotsCleared[targetSlot - 1].
	 */
	private byte targetSlot = 0;
	/**
	 * Active ghosts; a new one is spawned while size() is below caughtCount + 3.
	 */
	private Vector ghosts = new Vector();
	private boolean[] slotsCleared = new boolean[9];
	private byte spawnTick = 0;
	/**
	 * Frame of the hit animation; a normal hit ends on frame 3, a strong hit loops frames 2..4.
	 */
	private byte hitFrame = -1;
	private boolean hitting = false;
	private boolean strongHit = false;
	/**
	 * Counts the loops of a strong hit; after four loops the hit ends on the next frame 4.
	 */
	private byte hitRepeat = 0;

	/**
	 * tick does nothing unless this equals CheckTable.codes[1].
	 */
	public static int checkCode = 40571;

	/**
	 * Called once per frame. It updates counters, timers and state machines only; reading input
	 * and drawing are not done here.
	 */
	private final void tick() {
		if (checkCode != CheckTable.codes[1]){
			return;
		}
		switch (gameState) {
		//初始化状态
		case 0:
			return;
		//开头动画
		case 1:
			// Logo stages 0 and 1 each last 71 ticks, since the pre-increment passes 70 only when
			// logoTimer becomes 71. Each then loads the next logo. The last stage steps logoTimer
			// through the frame indices of logoFrames.
			switch (logoStage) {
			case 0:
				if (++logoTimer > 70){
					logoStage = 1;
					logoTimer = 0;
					GameLoader.loadLogo(1);
				}
				return;
			case 1:
				if (++logoTimer > 70){
					logoStage = 2;
					logoTimer = 0;
					GameLoader.loadLogo(0);
				}
				return;
			default:
				// With logoFrames of length 10, logoTimer runs up to 9 and the next tick frees the
				// logo and opens the menu.
				if (logoTimer < GameLoader.logoFrames.length - 1) {
					logoTimer++;
					return;
				}
				GameLoader.releaseLogo();
				GameLoader.loadMenu();
				setGameState((byte) 2, (byte) -1, (byte) -1, (byte) -1);
				logoTimer = 0;
				return;
			}

		//菜单状态
		case 2:
			// Menu states 1 to 4 fall through to the same code as the default case: animFrame
			// cycles 0..32. The main menu (0) has no animation.
			switch (menuState) {
			//主菜单
			case 0:
				return;
			case 1:

			case 2:

			case 3:

			case 4:
				if (animFrame < 32){
					animFrame++;
					return;
				}
				animFrame = 0;
				return;
			default:
				if (animFrame < 32){
					animFrame++;
					return;
				}
				animFrame = 0;
				return;
			}
		case 3:
			switch (screenState) {
			//走地图状态
			case 1:
				// transition 0 shrinks scrollOffset by 4 per tick with a floor of 4 (e.g. 10, 6,
				// then 4 because 2 is clamped). Value 1 resets it and moves to 2. Value 2 runs
				// nextAction once and sets transition to -1.
				if (GameLoader.transition == 0){
					if (scrollOffset > 1){
						scrollOffset -= 4;
					}
					if (scrollOffset < 4){
						scrollOffset = 4;
					}
				}
				else if (GameLoader.transition == 1){
					scrollOffset = 0;
					GameLoader.transition = 2;
				}
				else if (GameLoader.transition == 2){
					// nextAction 0 loads the map and enters the cutscene/map screen, 1 returns to
					// the menu, 2 opens subScreen 6 in mode 6, and 3 is like 0 but sets entryMode
					// 2 first and resets selection.
					switch (nextAction){
						case 0:
							prepareMap();
							setGameState((byte) 3, (byte) 2, (byte) -1, (byte) -1);
							updateScene();
						break;
						case 1:
							setGameState((byte) 2, (byte) -1, (byte) -1, (byte) -1);
							selection = 0;
						break;
						case 2:
							setGameState((byte) 3, (byte) 3, (byte) 6, (byte) 6);
						break;
						case 3:
							entryMode = 2;
							prepareMap();
							setGameState((byte) 3, (byte) 2, (byte) -1, (byte) -1);
							updateScene();
							selection = 0;
						break;
						default:
						break;
					}
					GameLoader.transition = -1;
				}
				if (++animStage > 4){
					animStage = 0;
				}
				break;
			//剧情动画状态
			case 2:
				// The first tick only allocates cutsceneFrames. Later ticks run the step machine
				// of cutsceneId, and setting cutsceneFrames back to null when a scene ends makes
				// the next scene allocate again.
				if (cutscenePlaying){
					if (cutsceneFrames == null) {
						// All entries start at 0. The loop sets indices 0..3 to -1 but resets
						// animIndex only for players 0..2, because the break comes before the
						// animIndex write when i is 3. Entries past index 3 stay 0.
						cutsceneFrames = new byte[GameLoader.sceneAnimations[cutsceneId].length];
						for (int i = 0; i < cutsceneFrames.length; i++) {
							cutsceneFrames[i] = -1;
							if (i >= 3){
								break;
							}
							playerList[i].animIndex = -1;
						}
						// Only player 1 starts animating; cutscene 7 also starts player 2.
						playerList[1].animIndex = 0;
						cutsceneFrames[1] = 0;
						if (cutsceneId == 7){
							playerList[2].visible = true;
							playerList[2].animIndex = 0;
							cutsceneFrames[2] = 0;
						}
					}
					else{
						switch (cutsceneId){
							case 0:
								switch (cutsceneStep){
									case 0:
										if (curtainBounds[0] == 50 && curtainBounds[1] == 130){
											cutsceneStep = 1;
											scriptEnd = 21;
											textLines = GameLoader.splitText(DialogueText.scripts[cutsceneId][0]);
										}
									break;
									case 1:
										playerList[1].update();
										playerList[2].update();
									break;
									case 2:
										playerList[2].update();
										// Each animation holds two entries per frame, so (length
										// >> 1) - 1 is the last frame index; a length of 12 means
										// frames 0..5. cutsceneFrames[p] is only reset here and is
										// compared to that index to see when the animation has
										// finished.
										if (cutsceneFrames[1] < (GameLoader.sceneAnimations[cutsceneId][1][playerList[1].animIndex].length >> 1) - 1){
											playerList[1].update();
										}
										else{
											cutsceneStep = 3;
											cutsceneFrames[0] = 0;
											playerList[0].animIndex = 0;
											playerList[0].x = playerList[1].x;
											playerList[0].y = playerList[1].y;
										}
									break;
									case 3:
										playerList[2].update();
										if (cutsceneFrames[0] < (GameLoader.sceneAnimations[cutsceneId][0][playerList[0].animIndex].length >> 1) - 1){
											playerList[1].update();
											playerList[0].update();
										}
										else{
											cutsceneStep = 4;
											scriptEnd = 80;
											selection = 21;
											textLines = GameLoader.splitText(DialogueText.scripts[cutsceneId][selection]);
										}
									break;
									case 4:
										playerList[1].update();
										playerList[0].update();
										playerList[2].update();
									break;
									case 5:
										// When the curtain reaches (104, 104), the actors are
										// moved for the next shot; the NPC at (-100, -100) is
										// placed off the visible area.
										if (curtainBounds[0] == 104 && curtainBounds[1] == 104){
											cutsceneStep = 6;
											playerList[2].x = 400;
											playerList[2].y = 110;
											npcs[0].x = 100;
											npcs[0].y = 34;
											npcs[1].x = -100;
											npcs[1].y = -100;
										}
									break;
									case 6:
										playerList[1].update();
										playerList[0].update();
										if (curtainBounds[0] == 0 && curtainBounds[1] == 208){
											cutsceneStep = 7;
											cutsceneFrames[0] = 0;
											playerList[0].animIndex = 1;
										}
									break;
									case 7:
										if (cutsceneFrames[0] < (GameLoader.sceneAnimations[cutsceneId][0][playerList[0].animIndex].length >> 1) - 1){
											playerList[1].update();
											playerList[0].update();
										}
										else{
											cutscenePlaying = false;
											cutsceneFrames = null;
											// The event id comes from byte 4 of the current event
											// row. With eventSlot 2, the index read is 24.
											DialogueText.eventStates[GameLoader.mapEvents[mapIndex][eventSlot * 10 + 4]] = 4;
										}
									break;
									default:
									break;
								}
							break;
							case 1:

							case 3:

							case 4:

							case 8:
								// Cutscenes 1, 3, 4 and 8 share one flow. Player 1 animates, then
								// players 0 and 2 start at player 1's position and animate
								// together, then text plays until the curtain closes.
								switch (cutsceneStep){
									case 0:
										if (cutsceneFrames[1] < (GameLoader.sceneAnimations[cutsceneId][1][playerList[1].animIndex].length >> 1) - 1){
											playerList[1].update();
										}
										else{
											cutsceneStep = 1;
											cutsceneFrames[0] = 0;
											cutsceneFrames[2] = 0;
											playerList[0].animIndex = 0;
											playerList[2].animIndex = 0;
											playerList[0].x = playerList[1].x;
											playerList[0].y = playerList[1].y;
											playerList[2].x = playerList[1].x;
											playerList[2].y = playerList[1].y;
										}
									break;
									case 1:
										// This step waits until both player 0 and player 2 are on
										// their last frames. Until then both keep updating.
										if (cutsceneFrames[0] >= (GameLoader.sceneAnimations[cutsceneId][0][playerList[0].animIndex].length >> 1) - 1 && cutsceneFrames[2] >= (GameLoader.sceneAnimations[cutsceneId][2][playerList[2].animIndex].length >> 1) - 1){
											cutsceneStep = 2;
										}
										else{
											playerList[0].update();
											playerList[2].update();
										}
									break;
									case 2:
										if (curtainBounds[0] == 50 && curtainBounds[1] == 130){
											cutsceneStep = 3;
											switch (cutsceneId){
												case 1:

												case 3:

												case 4:

												case 8:
													// These cutscenes play their whole script, so
													// scriptEnd is the number of lines in it.
													scriptEnd = (byte) DialogueText.scripts[cutsceneId].length;
													break;
												default:
													break;
											}
											textLines = GameLoader.splitText(DialogueText.scripts[cutsceneId][0]);
										}
									break;
									case 3:
										playerList[1].update();
										playerList[0].update();
										playerList[2].update();
									break;
									case 4:
										if (cutsceneFrames[0] >= (GameLoader.sceneAnimations[cutsceneId][0][playerList[0].animIndex].length >> 1) - 1 && cutsceneFrames[2] >= (GameLoader.sceneAnimations[cutsceneId][2][playerList[2].animIndex].length >> 1) - 1){
											cutsceneStep = 5;
										}
										else{
											playerList[0].update();
											playerList[2].update();
										}
									break;
									case 5:
										playerList[1].update();
										playerList[0].update();
										playerList[2].update();
										if (curtainBounds[0] == 0 && curtainBounds[1] == 208){
											// On finishing, quest states only move forward from an
											// expected value (0 to 1, 1 to 4), so replaying a
											// scene does not undo progress.
											cutscenePlaying = false;
											cutsceneFrames = null;
											if (cutsceneId == 3){
												DialogueText.eventStates[GameLoader.mapEvents[mapIndex][eventSlot * 10 + 4]] = 4;
												DialogueText.eventStates[30] = 4;
												if (DialogueText.questStates[9] == 1){
													DialogueText.questStates[9] = 4;
												}
											}
											else if (cutsceneId == 4){
												DialogueText.eventStates[GameLoader.mapEvents[mapIndex][eventSlot * 10 + 4]] = 2;
												if (DialogueText.questStates[7] == 1){
													DialogueText.questStates[7] = 4;
												}
												if (DialogueText.questStates[10] == 0){
													DialogueText.questStates[10] = 1;
												}
											}
											else{
												DialogueText.eventStates[GameLoader.mapEvents[mapIndex][eventSlot * 10 + 4]] = 4;
												if (cutsceneId == 8 && DialogueText.questStates[9] == 0){
													DialogueText.questStates[9] = 1;
												}
											}
										}
									break;
									default:
									break;
								}
							break;
							case 2:
								switch (cutsceneStep){
									case 0:
										if (cutsceneFrames[1] < (GameLoader.sceneAnimations[cutsceneId][1][playerList[1].animIndex].length >> 1) - 1){
											playerList[1].update();
										}
										else{
											cutsceneStep = 1;
											cutsceneFrames[0] = 0;
											cutsceneFrames[2] = 0;
											playerList[0].animIndex = 0;
											playerList[2].animIndex = 0;
											playerList[0].x = playerList[1].x;
											playerList[0].y = playerList[1].y;
											playerList[2].x = playerList[1].x;
											playerList[2].y = playerList[1].y;
										}
									break;
									case 1:
										if (cutsceneFrames[0] >= (GameLoader.sceneAnimations[cutsceneId][0][playerList[0].animIndex].length >> 1) - 1 && cutsceneFrames[2] >= (GameLoader.sceneAnimations[cutsceneId][2][playerList[2].animIndex].length >> 1) - 1){
											cutsceneStep = 2;
										}
										else{
											playerList[0].update();
											playerList[2].update();
										}
									break;
									case 2:
										if (curtainBounds[0] == 50 && curtainBounds[1] == 130){
											cutsceneStep = 3;
											scriptEnd = 24;
											textLines = GameLoader.splitText(DialogueText.scripts[cutsceneId][0]);
										}
									break;
									case 3:
										playerList[1].update();
										playerList[0].update();
										playerList[2].update();
									break;
									case 4:
										if (cutsceneFrames[0] < (GameLoader.sceneAnimations[cutsceneId][0][playerList[0].animIndex].length >> 1) - 1){
											playerList[0].update();
											// The camera moves up 4 per tick while player 0's
											// animation runs.
											cameraY -= 4;
										}
										else{
											cutsceneStep = 5;
											scriptEnd = 25;
											selection = 24;
											textLines = GameLoader.splitText(DialogueText.scripts[cutsceneId][selection]);
										}
									break;
									case 5:
										playerList[1].update();
										playerList[0].update();
										playerList[2].update();
									break;
									case 6:
										playerList[0].update();
										if (cutsceneFrames[1] >= (GameLoader.sceneAnimations[cutsceneId][1][playerList[1].animIndex].length >> 1) - 1 && cutsceneFrames[2] >= (GameLoader.sceneAnimations[cutsceneId][2][playerList[2].animIndex].length >> 1) - 1){
											playerList[0].animIndex = 2;
											cutsceneFrames[0] = 0;
											cutsceneStep = 7;
											scriptEnd = 46;
											selection = 25;
											textLines = GameLoader.splitText(DialogueText.scripts[cutsceneId][selection]);
										}
										else{
											playerList[1].update();
											playerList[2].update();
										}
									break;
									case 7:
										playerList[1].update();
										playerList[2].update();
										if (cutsceneFrames[0] < (GameLoader.sceneAnimations[cutsceneId][0][playerList[0].animIndex].length >> 1) - 1){
											playerList[0].update();
										}
									break;
									case 8:
										if (cutsceneFrames[0] >= (GameLoader.sceneAnimations[cutsceneId][0][playerList[0].animIndex].length >> 1) - 1 && cutsceneFrames[2] >= (GameLoader.sceneAnimations[cutsceneId][2][playerList[2].animIndex].length >> 1) - 1){
											cutsceneStep = 9;
										}
										else{
											playerList[0].update();
											playerList[2].update();
										}
									break;
									case 9:
										playerList[1].update();
										playerList[0].update();
										playerList[2].update();
										if (curtainBounds[0] == 0 && curtainBounds[1] == 208){
											cutscenePlaying = false;
											cutsceneFrames = null;
											DialogueText.eventStates[GameLoader.mapEvents[mapIndex][eventSlot * 10 + 4]] = 4;
										}
									break;
									default:
									break;
								}
							break;
							case 5:
								switch (cutsceneStep){
									case 0:
										if (cutsceneFrames[1] < (GameLoader.sceneAnimations[cutsceneId][1][playerList[1].animIndex].length >> 1) - 1){
											playerList[1].update();
										}
										else{
											cutsceneStep = 1;
										}
									break;
									case 1:
										if (curtainBounds[0] == 50 && curtainBounds[1] == 130){
											cutsceneStep = 2;
											playerList[0].animIndex = 0;
											playerList[2].animIndex = 0;
											cutsceneFrames[0] = 0;
											cutsceneFrames[2] = 0;
											playerList[0].x = playerList[1].x;
											playerList[0].y = playerList[1].y;
											playerList[2].x = playerList[1].x;
											playerList[2].y = playerList[1].y;
										}
									break;
									case 2:
										if (cutsceneFrames[0] >= (GameLoader.sceneAnimations[cutsceneId][0][playerList[0].animIndex].length >> 1) - 1 && cutsceneFrames[2] >= (GameLoader.sceneAnimations[cutsceneId][2][playerList[2].animIndex].length >> 1) - 1){
											cutsceneStep = 3;
											// Cutscene 5 plays its whole script. When it ends it
											// sets eventFlags[0] instead of an entry in
											// eventStates.
											scriptEnd = (byte) DialogueText.scripts[cutsceneId].length;
											textLines = GameLoader.splitText(DialogueText.scripts[cutsceneId][0]);
										}
										else{
											playerList[0].update();
											playerList[2].update();
										}
									break;
									case 3:
										playerList[0].update();
										playerList[1].update();
										playerList[2].update();
									break;
									case 4:
										if (cutsceneFrames[0] >= (GameLoader.sceneAnimations[cutsceneId][0][playerList[0].animIndex].length >> 1) - 1 && cutsceneFrames[2] >= (GameLoader.sceneAnimations[cutsceneId][2][playerList[2].animIndex].length >> 1) - 1){
											cutsceneStep = 5;
										}
										else{
											playerList[0].update();
											playerList[2].update();
										}
									break;
									case 5:
										playerList[1].update();
										playerList[0].update();
										playerList[2].update();
										if (curtainBounds[0] == 0 && curtainBounds[1] == 208){
											cutscenePlaying = false;
											cutsceneFrames = null;
											eventFlags[0] = 1;
											if (DialogueText.questStates[11] == 0){
												DialogueText.questStates[11] = 1;
											}
										}
									break;
									default:
									break;
								}
							break;
							case 6:
								switch (cutsceneStep){
									case 0:
										if (cutsceneFrames[1] < (GameLoader.sceneAnimations[cutsceneId][1][playerList[1].animIndex].length >> 1) - 1){
											playerList[1].update();
										}
										else{
											cutsceneStep = 1;
											playerList[0].animIndex = 0;
											playerList[2].animIndex = 0;
											cutsceneFrames[0] = 0;
											cutsceneFrames[2] = 0;
											playerList[0].x = playerList[1].x;
											playerList[0].y = playerList[1].y;
											playerList[2].x = playerList[1].x;
											playerList[2].y = playerList[1].y;
										}
									break;
									case 1:
										if (cutsceneFrames[0] >= (GameLoader.sceneAnimations[cutsceneId][0][playerList[0].animIndex].length >> 1) - 1 && cutsceneFrames[2] >= (GameLoader.sceneAnimations[cutsceneId][2][playerList[2].animIndex].length >> 1) - 1){
											cutsceneStep = 2;
										}
										else{
											playerList[0].update();
											playerList[2].update();
										}
									break;
									case 2:
										if (curtainBounds[0] == 50 && curtainBounds[1] == 130){
											cutsceneStep = 3;
											scriptEnd = 6;
											textLines = GameLoader.splitText(DialogueText.scripts[cutsceneId][0]);
										}
									break;
									case 3:
										playerList[1].update();
										playerList[0].update();
										playerList[2].update();
									break;
									case 4:
										if (cutsceneFrames[0] >= (GameLoader.sceneAnimations[cutsceneId][0][playerList[0].animIndex].length >> 1) - 1 && cutsceneFrames[2] >= (GameLoader.sceneAnimations[cutsceneId][2][playerList[2].animIndex].length >> 1) - 1){
											cutsceneStep = 5;
										}
										else{
											playerList[0].update();
											playerList[2].update();
										}
									break;
									case 5:
										playerList[1].update();
										playerList[0].update();
										playerList[2].update();
										if (curtainBounds[0] == 0 && curtainBounds[1] == 208){
											cutscenePlaying = false;
											cutsceneFrames = null;
											// battleType 0 is stored here before the scene ends,
											// and the event state is set to 2 rather than 4.
											battleType = 0;
											DialogueText.eventStates[GameLoader.mapEvents[mapIndex][eventSlot * 10 + 4]] = 2;
											if (DialogueText.questStates[12] == 0){
												DialogueText.questStates[12] = 1;
											}
										}
									break;
									case 6:
										// Steps 6 onward form a second half, reached only when
										// cutsceneStep is set to 6 outside this method.
										if (curtainBounds[0] == 50 && curtainBounds[1] == 130){
											cutsceneStep = 7;
											cutsceneFrames[1] = 0;
										}
									break;
									case 7:
										if (cutsceneFrames[1] < (GameLoader.sceneAnimations[cutsceneId][1][playerList[1].animIndex].length >> 1) - 1){
											playerList[1].update();
										}
										else{
											cutsceneStep = 8;
											playerList[0].animIndex = 0;
											playerList[2].animIndex = 0;
											cutsceneFrames[0] = 0;
											cutsceneFrames[2] = 0;
											playerList[0].x = playerList[1].x;
											playerList[0].y = playerList[1].y;
											playerList[2].x = playerList[1].x;
											playerList[2].y = playerList[1].y;
										}
									break;
									case 8:
										if (cutsceneFrames[0] >= (GameLoader.sceneAnimations[cutsceneId][0][playerList[0].animIndex].length >> 1) - 1 && cutsceneFrames[2] >= (GameLoader.sceneAnimations[cutsceneId][2][playerList[2].animIndex].length >> 1) - 1){
											cutsceneStep = 9;
											scriptEnd = 55;
											selection = 6;
											textLines = GameLoader.splitText(DialogueText.scripts[cutsceneId][selection]);
										}
										else{
											playerList[0].update();
											playerList[2].update();
										}
									break;
									case 9:
										playerList[1].update();
										playerList[0].update();
										playerList[2].update();
									break;
									case 10:
										if (cutsceneFrames[0] >= (GameLoader.sceneAnimations[cutsceneId][0][playerList[0].animIndex].length >> 1) - 1 && cutsceneFrames[2] >= (GameLoader.sceneAnimations[cutsceneId][2][playerList[2].animIndex].length >> 1) - 1){
											cutsceneStep = 11;
										}
										else{
											playerList[0].update();
											playerList[2].update();
										}
									break;
									case 11:
										playerList[1].update();
										playerList[0].update();
										playerList[2].update();
										if (curtainBounds[0] == 0 && curtainBounds[1] == 208){
											cutscenePlaying = false;
											cutsceneFrames = null;
											DialogueText.eventStates[GameLoader.mapEvents[mapIndex][eventSlot * 10 + 4]] = 4;
											if (DialogueText.questStates[12] == 1){
												DialogueText.questStates[12] = 4;
											}
											if (DialogueText.questStates[14] == 0){
												DialogueText.questStates[14] = 1;
											}
										}
									break;
									default:
									break;
								}
							break;
							case 7:
								switch (cutsceneStep){
									case 0:
										if (cutsceneFrames[1] >= (GameLoader.sceneAnimations[cutsceneId][1][playerList[1].animIndex].length >> 1) - 1 && cutsceneFrames[2] >= (GameLoader.sceneAnimations[cutsceneId][2][playerList[2].animIndex].length >> 1) - 1){
											cutsceneStep = 1;
											playerList[0].animIndex = 0;
											cutsceneFrames[0] = 0;
											playerList[0].x = playerList[1].x;
											playerList[0].y = playerList[1].y;
										}
										else{
											playerList[1].update();
											playerList[2].update();
										}
									break;
									case 1:
										if (cutsceneFrames[0] < (GameLoader.sceneAnimations[cutsceneId][0][playerList[0].animIndex].length >> 1) - 1){
											playerList[0].update();
										}
										else{
											cutsceneStep = 2;
										}
									break;
									case 2:
										if (curtainBounds[0] == 50 && curtainBounds[1] == 130){
											cutsceneStep = 3;
											scriptEnd = 7;
											textLines = GameLoader.splitText(DialogueText.scripts[cutsceneId][0]);
										}
									break;
									case 3:

									case 5:
										playerList[1].update();
										playerList[0].update();
										playerList[2].update();
									break;
									case 4:
										// The fade is started once; fadeLevel and fading block a
										// restart on later ticks while this step waits.
										if (fadeLevel == 0 && !fading){
											beginFade((byte) 0, (byte) 0);
											fadeMode = 2;
											battleType = 5;
										}
									break;
									case 6:
										if (cutsceneFrames[0] >= (GameLoader.sceneAnimations[cutsceneId][0][playerList[0].animIndex].length >> 1) - 1 && cutsceneFrames[2] >= (GameLoader.sceneAnimations[cutsceneId][2][playerList[2].animIndex].length >> 1) - 1){
											cutsceneStep = 7;
										}
										else{
											playerList[0].update();
											playerList[2].update();
										}
									break;
									case 7:
										playerList[1].update();
										playerList[0].update();
										playerList[2].update();
										if (curtainBounds[0] == 0 && curtainBounds[1] == 208){
											cutscenePlaying = false;
											cutsceneFrames = null;
											DialogueText.eventStates[GameLoader.mapEvents[mapIndex][eventSlot * 10 + 4]] = 4;
											if (DialogueText.questStates[13] == 1){
												DialogueText.questStates[13] = 4;
											}
											if (DialogueText.questStates[7] == 0){
												DialogueText.questStates[7] = 1;
											}
											// Ending the scene also consumes one item 37.
											// itemSlot[1] is used as the index of its id in items
											// and the next byte as its count; when the count
											// reaches 0 the id byte becomes -1, marking the slot
											// empty.
											boxes[6].state = 1;
											//用掉一个37号物品
											byte[] itemSlot = findItem((byte) 37);
											if (--items[itemSlot[1] + 1] == 0)
											{
												items[itemSlot[1]] = -1;
											}
											showMessage(DialogueText.messages[44], (byte) 10, (byte) 0);
										}
									break;
									default:
									break;
								}
							break;
							default:
							break;
						}
					}
				}
				//镜头跟随主角移动
				if (playerList[1].x != lastPlayerX || playerList[1].y != lastPlayerY){
					switch (playerList[1].direction){//0:上 1:下 2:左 3:右
						case 0:
							// If the player's centre is less than 104 below the camera top while
							// moving up, the camera moves by the same distance the player moved
							// this frame.
							if (playerList[1].y + (playerList[1].height >> 1) - cameraY < 104 && cameraY > 0){
								cameraY -= lastPlayerY - playerList[1].y;
							}
							if (cameraY < 0){
								cameraY = 0;
							}
						break;
						case 1:
							if (playerList[1].y + (playerList[1].height >> 1) - cameraY > 104 && cameraY < mapHeight - 208){
								cameraY += playerList[1].y - lastPlayerY;
							}
							if (cameraY > mapHeight - 208){
								cameraY = (short) (mapHeight - 208);
							}
						break;
						case 2:
							if (playerList[1].x + (playerList[1].width >> 1) - cameraX < 88 && cameraX > 0){
								cameraX -= lastPlayerX - playerList[1].x;
							}
							if (cameraX < 0){
								cameraX = 0;
							}
						break;
						case 3:
							if (playerList[1].x + (playerList[1].width >> 1) - cameraX > 88 && cameraX < mapWidth - 176){
								cameraX += playerList[1].x - lastPlayerX;
							}
							if (cameraX > mapWidth - 176){
								cameraX = (short) (mapWidth - 176);
							}
						break;
						default:
						break;
					}
				}
				lastPlayerX = playerList[1].x;
				lastPlayerY = playerList[1].y;
				updateScene();
				// This runs on every tick of this screen, even without a cutscene: each event
				// whose state is 1 is triggered, in index order.
				for(int i = 0; i < DialogueText.eventStates.length; i++){
					//检查事件是否被开启
					if (DialogueText.eventStates[i] == 1){
						triggerEvent(i);
					}
				}
				break;
			case 3:
				// Any open subScreen cycles animFrame 0..16.
				if (subScreen != -1){
					if (animFrame < 16){
						animFrame++;
					}
					else{
						animFrame = 0;
					}
				}
				switch (subScreen) {
				case 1:
					//说明文
					if (playerList[partyOrder[selection]].equipment[cursor] != -1
							&& (scrollOffset -= 3) <= 8 - GameLoader.itemTexts[(playerList[partyOrder[selection]].equipment[cursor] << 1) + 1].length() * 18){
						scrollOffset = 168;
					}
					if (cursorBlink != 0){
						if (cursorFrame < 4){
							cursorFrame++;
						}
						else{
							cursorFrame = 0;
						}
					}
					break;
				case 2:
					// Addition binds tighter than the shift, so the index is (cursor + listOffset)
					// * 2: the id byte of an (id, count) pair. The text used is itemTexts[(id <<
					// 1) + 1].
					if (harvestItems.length > 0 && harvestItems[cursor + listOffset << 1] != -1
							&& (scrollOffset -= 3) <= 8 - GameLoader.itemTexts[(harvestItems[cursor + listOffset << 1] << 1) + 1].length() * 18){
						scrollOffset = 168;
					}
					if (cursorBlink != 0){
						if (cursorFrame < 4){
							cursorFrame++;
						}
						else{
							cursorFrame = 0;
						}
					}
					break;
				case 3:
					// abilityTable holds 5 bytes per ability: byte 0 must be 1 for the text to
					// scroll, and byte 2 indexes descriptions.
					if (DialogueText.abilityTable[partyOrder[selection]][cursor * 5] == 1
							&& (scrollOffset -= 3) <= 8 - DialogueText.descriptions[DialogueText.abilityTable[partyOrder[selection]][cursor * 5 + 2]].length() * 18){
						scrollOffset = 168;
					}
					break;
				case 4:
					// Rows below 3 scroll descriptions[cursor + 10] while an accessory is
					// equipped. Other rows blink the cursor.
					if (cursor < 3){
						if (playerList[1].accessory != -1 && (scrollOffset -= 3) <= 35 - DialogueText.descriptions[cursor + 10].length() * 18){
							scrollOffset = 168;
						}
					}
					else{
						if (cursorFrame < 4){
							cursorFrame++;
						}
						else{
							cursorFrame = 0;
						}
					}
					break;
				case 5:
					// Empty entry texts are skipped, so a zero-length text never scrolls.
					if (entryIds.length > 0 && DialogueText.entryTexts[(entryIds[cursor + listOffset] << 1) + 1].length() != 0
							&& (scrollOffset -= 3) <= 8 - DialogueText.entryTexts[(entryIds[cursor + listOffset] << 1) + 1].length() * 18){
						scrollOffset = 168;
					}
					break;
				case 6:
					switch(subScreenMode){
					case 5:
						if (cursorFrame < 4){
							cursorFrame++;
						}
						else{
							cursorFrame = 0;
						}
					break;
					case 6:
						if (confirmOpen){
							if (cursorFrame < 4){
								cursorFrame++;
							}
							else{
								cursorFrame = 0;
							}
						}
					break;
					default:
					break;
					}
					break;
				default:
					break;
				}
				break;
			case 4:
				updateScene();
				// Dialogue text scrolls by 2 per tick and wraps to 115. In talkMode 0 the text
				// depends on the NPC state: state 1 scrolls only while scriptEnd is nonzero, and
				// state 3 shows talkTextIds[selection - 2], only once selection is above 1.
				switch (talkMode){
					case 0:
						switch (npcs[npcIndex].state){
							case 1:
								if (scriptEnd != 0 && (scrollOffset -= 2) <= 15 - DialogueText.talkTexts[talkTextIds[selection]].length() * 18){
									scrollOffset = 115;
								}
							break;
							case 3:
								if (selection > 1 && (scrollOffset -= 2) <= 15 - DialogueText.talkTexts[talkTextIds[selection - 2]].length() * 18){
									scrollOffset = 115;
								}
							break;
							default:
							break;
						}
					break;
					case 2:

					case 3:
						// Item text here wraps when it passes 8 minus 18 per character, then
						// restarts at 168.
						if ((scrollOffset -= 2) <= 8 - GameLoader.itemTexts[(currentItem << 1) + 1].length() * 18){
							scrollOffset = 168;
						}
						// cursorFrame only counts up toward 0 from a negative value. blinkFrame
						// only counts down toward 0.
						if (cursorFrame < 0){
							cursorFrame++;
						}
						if (blinkFrame > 0){
							blinkFrame--;
						}
					break;
					default:
					break;
				}
				if (talkFrame < 4){
					talkFrame++;
				}
				else{
					talkFrame = 0;
				}
				break;
			//战斗画面
			case 5:
				// Only enabled, living players and enemies whose state is not -1 are animated; the
				// pet always is.
				for (int i = 0; i < playerList.length; i++){
					if (playerList[i].enabled && playerList[i].alive){
						playerList[i].update();
					}
				}
				for (int i = 0; i < enemies.length; i++){
					if (enemies[i].state != -1){
						enemies[i].update();
					}
				}
				pet.update();
				// A pending action runs exactly once, on the tick that sees transition 1, which is
				// then set back to 0.
				if (GameLoader.transition == 1){
					switch (battleAction){
					case 0:
						// Command types 0, 2 and 3 start an attack in phase 3. Type 1 reopens the
						// command menu in phase 1 with submenu 1.
						switch (battleCommand[1]){
						case 0:

						case 2:

						case 3:
							setGameState((byte) 3, (byte) 5, (byte) 3, (byte) -1);
							beginAttack(attackerIndex(), targetIndex());
							break;
						case 1:
							setGameState((byte) 3, (byte) 5, (byte) 1, (byte) 1);
							break;
						default:
							break;
						}
						break;
					case 1:
						// Skill id and argument are read from battleParams[4] and [5] of the
						// acting player.
						startAction((int) playerList[battleCommand[0]].battleParams[4], (byte) 1);
						executeAction(1, playerList[battleCommand[0]].battleParams[4], playerList[battleCommand[0]].battleParams[5]);
						break;
					case 2:
						// The item argument is the (id, count) pair index, (cursor + listOffset) *
						// 2.
						executeAction(1, (byte) (cursor + listOffset << 1), selection);//使用道具
						break;
					case 3:
						castSpecial(specialSkill);
						break;
					default:
						break;
					}
					GameLoader.transition = 0;
				}
				switch (battlePhase){
				case 1:
					if (hintVisible && System.currentTimeMillis() - hintTime >= 2000L){
						hintVisible = false;
					}
					switch (battleMenu){
					case 2:
						// Battle submenus scroll like the field ones but start from 141 and wrap
						// against 36 minus 18 per character.
						if (DialogueText.abilityTable[battleCommand[0]][selection * 5] == 1
								&& (scrollOffset -= 3) <= 36 - DialogueText.descriptions[DialogueText.abilityTable[battleCommand[0]][selection * 5 + 2]].length() * 18){
							scrollOffset = 141;
						}
						break;
					case 3:
						if (items[cursor + listOffset << 1] != -1
								&& (scrollOffset -= 3) < 36 - GameLoader.itemTexts[(items[cursor + listOffset << 1] << 1) + 1].length() * 18){
							scrollOffset = 141;
						}
						break;
					case 5:
						if (cursorFrame < 4){
							cursorFrame++;
						}
						else{
							cursorFrame = 0;
						}
						break;
					default:
						break;
					}
					break;
				case 4:
					// While enemies[1] has actionType 19, cameraY is 8 on its frames 9 to 11 and 0
					// on all other frames.
					if (enemies[1].actionType == 19){
						if (enemies[1].frame >= 9 && enemies[1].frame <= 11){
							cameraY = 8;
						}
						else{
							cameraY = 0;
						}
					}
					break;
				case 6:
					if (cursorFrame < 4){
						cursorFrame++;
					}
					else{
						cursorFrame = 0;
					}
					break;
				//逃跑流程
				case 8:
					// Stages 0 and 1 wait two 250 ms steps and then start the enemy turn (0) or
					// player turn (1). Stage 3 afterwards keeps it from running again.
					if (escapeStage < 2){
						if (escapeTick < 2){
							if (System.currentTimeMillis() - lastStepTime >= 250L){
								escapeTick++;
								lastStepTime = System.currentTimeMillis();
							}
						}
						else if (escapeTick == 2){
							switch (escapeStage){
							case 0:
								startEnemyTurn();
								break;
							case 1:
								startPlayerTurn();
								break;
							default:
								break;
							}
							escapeStage = 3;
						}
					}
					else if (escapeStage == 2){
						// Escape is rolled only outside battle types 1 and 3 to 6. A roll from
						// GameLoader.randomRange(101, 0) above 60 fades out and sets escapeStage
						// -1; otherwise escapeStage 0 leads to the enemy turn. Other battle types
						// show a refusal and go back to the command menu with the previous command
						// selected.
						if (battleType != 1 && battleType != 3 && battleType != 4 && battleType != 5 && battleType != 6){
							if (GameLoader.randomRange(101, 0) > 60){
								beginFade((byte) 0, (byte) 1);
								escapeStage = -1;
								showMessage(DialogueText.messages[13], (byte) 15, (byte) 0);
							}
							else{
								showMessage(DialogueText.messages[12], (byte) 15, (byte) 0);
								escapeStage = 0;
							}
						}
						else{
							showMessage(DialogueText.messages[41], (byte) 15, (byte) 0);
							selection = battleCommand[1];
							setGameState((byte) 3, (byte) 5, (byte) 1, (byte) -1);
							escapeStage = 3;
						}
					}
					break;
				default:
					break;
				}
				break;
			//加载画面状态
			case 6:
				// The loading screen cycles animFrame 0..48.
				if (animFrame < 48){
					animFrame++;
				}
				else{
					animFrame = 0;
				}
				break;
			case 7:
				{
					int row = 0;
					int column = 0;
					switch (miniGameStage){
					case 0:
						switch (miniGameState){
						case 0:
							// New ghosts enter at x -25 in one of three lanes at y 52, 81 or 109.
							// With caughtCount 2, up to 5 may be active.
							if (ghosts.size() < caughtCount + 3){
								int lane = GameLoader.randomRange(3, 0);
								int kind = GameLoader.randomRange(5, 6);
								switch (lane){
								case 0:
									spawnGhost(-25, 52, 25, 20, kind);
									break;
								case 1:
									spawnGhost(-25, 81, 25, 20, kind);
									break;
								case 2:
									spawnGhost(-25, 109, 25, 20, kind);
									break;
								default:
									break;
								}
							}
							if (spawnTick < 3){
								spawnTick++;
								if (spawnTick == 3){
									spawnTick = 0;
								}
							}
							// Each break in this block leaves only the switch on miniGameState, so
							// the 100 ms sleep below still runs.
							if (hitting && hitFrame < 4){
								hitFrame++;
								if (strongHit){
									// Strong hit trace: frames run 0..4, then 2..4 again until
									// hitRepeat reaches 4; on the following 2, 3, 4 the slot is
									// cleared and hitting ends.
									if (hitRepeat < 4){
										if (hitFrame == 4){
											hitFrame = 2;
											hitRepeat++;
										}
										break;
									}
									if (hitRepeat == 4 && hitFrame == 4){
										slotsCleared[targetSlot - 1] = true;
										hitRepeat = 0;
										hitFrame = 0;
										strongHit = false;
										hitting = false;
										// The game ends only when hitCount is 9 or caughtCount is
										// at least 5; otherwise play continues.
										if (hitCount != 9 && caughtCount < 5){
											break;
										}
										miniGameState = 1;
									}
									break;
								}
								if (hitFrame == 3){
									slotsCleared[targetSlot - 1] = true;
									strongHit = false;
									hitting = false;
									hitFrame = 0;
									if (hitCount != 9 && caughtCount < 5){
										break;
									}
									miniGameState = 1;
								}
							}
							break;
						default:
							break;
						}
						try{
							// Blocks the thread calling tick for 100 ms on each mini-game tick.
							// This slows this stage compared with the other screens.
							Thread.sleep(100L);
						}
						catch(Exception e){
							e.printStackTrace();
						}
						break;
					default:
						break;
					}
					break;
				}
			case 9:
				// Unlike the loading screen, this cycles 0..47, because reaching 48 resets to 0 on
				// the same tick.
				if (animFrame < 48 && ++animFrame == 48){
					animFrame = 0;
				}
				break;
			//制作界面状态
			case 16:
				// Credits: stage 0 scrolls to 208 in steps of 8 (26 ticks). Stage 1 steps
				// selection through the pairs of creditsData[0] and stage 2 through
				// creditsData[1]. Stages 3 and 4 each hold 81 ticks, then nextAction 1 uses the
				// walk-screen transition to return to the menu.
				switch (animStage){
				case 0:
					if (scrollOffset < 208){
						scrollOffset += 8;
					}
					else{
						scrollOffset = 0;
						animStage = 1;
						selection = 0;
					}
					break;
				case 1:
					if (selection < (creditsData[0].length >> 1) - 1){
						selection++;
					}
					else{
						selection = 0;
						animStage = 2;
						scrollOffset = 0;
					}
					break;
				case 2:
					if (selection < creditsData[1].length - 1){
						selection++;
					}
					else{
						animStage = 3;
						scrollOffset = 0;
					}
					break;
				case 3:
					if (++scrollOffset > 80){
						animStage = 4;
						scrollOffset = 0;
					}
					break;
				case 4:
					if (++scrollOffset > 80){
						nextAction = 1;
						setGameState((byte) 3, (byte) 1, (byte) -1, (byte) -1);
					}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			//累计游戏时间
			if (System.currentTimeMillis() - lastSecondTime >= 1000L){
				playTime[2]++;
				if (playTime[2] >= 60){
					playTime[2] = 0;
					playTime[1]++;
					if (playTime[1] >= 60){
						playTime[1] = 0;
						playTime[0]++;
					}
				}
				lastSecondTime = System.currentTimeMillis();
			}
			break;
		default:
			break;
		}
	}
}
