package com.quavara.ghost;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/** 游戏画布类 */
public final class GameCanvas extends Canvas implements GameConstants, Runnable {

    /**
     * -1 means no key. This field belongs to each instance, while the rest of the state is static
     * and shared by every canvas.
     */
    private int lastKey = -1;
    // 当前画面状态
    private static int screenState = -1;
    // 当前子状态
    private static int subState = -1;
    // 游戏模式
    public static int mode = -1;
    private static int panelState = -1;
    private static int detailState = -1;
    // 战斗状态
    private static int battleState = -1;
    // 战斗子状态
    private static int battleSubState = -1;
    private static GameDataLoader loader = new GameDataLoader();
    // 我方小队成员
    public static Player2[] actors = new Player2[3];
    // 同行宠物
    public static Pet screen = new Pet();
    // 当前地图上的可交互NPC
    private static Npc[] npcs = new Npc[10];
    // 战斗中的敌方单位
    private static Enemy[] actorSlots = new Enemy[20];
    // 预备怪物
    public static Enemy[] monsters = new Enemy[5];
    // 地图上的陷阱
    private static Trap[] effects = new Trap[20];
    // 关卡进度标志
    public static byte[] flags = new byte[]{-1, -1};
    // 公共状态/菜单位置
    public static byte menuState = -1;
    // 地图上的可破坏物件
    private static Box[] effects2 = new Box[20];
    // 地图上开启的宝箱
    public static byte[] unlocked = new byte[3];
    // 当前操作阶段标识
    public static byte phase = 0;
    public static int[][] grid = new int[3][3];
    public static int[] counts2 = new int[3];
    public static String[] labels2 = new String[]{"", "", ""};
    private static int entryIndex;
    // 当前所在地图ID
    public static int currentMap;
    // 战斗贴图动画帧
    private static byte animFrame;
    // 地图动画帧
    private static byte animFrame2;
    // 地图宽度(px)
    public static int mapWidth2;
    // 地图高度(px)
    public static int mapHeight;
    // 地图摄像机 X
    public static int cameraX;
    // 地图摄像机 Y
    public static int cameraY;
    private static int bufferCameraX;
    private static int bufferCameraY;
    private static int viewStartCol;
    private static int viewEndCol;
    // 购物车光标 X 坐标
    private static int viewStartRow;
    private static int viewEndRow;
    private static int lastHeroX;
    private static int lastHeroY;
    private static int cameraTimer;
    // 购物车光标 Y 坐标
    private static int cursorY;
    private static int animTimer;
    private static int optionIndex;
    private static byte actionState;
    private static byte nextSubState;
    public static int selectedRow;
    private static int cursorRow;
    private static int cursorCol;
    private static int lineCount;
    private static String[] detailLines;
    private static String statusText;
    private static byte[] itemIds;
    private static int questId;
    private static int listLength;
    private static int itemTableRow;
    private static byte cardCount;
    private static int currentItemId;
    private static byte[] counts;
    private static int cartTotal;
    private static short[] collisionMap;
    public static short[] inventory;
    private static int fightResult;
    private static int foundMode;
    private static int foundIndex;
    // 己方战斗位次
    public static int[] battleSlots = new int[]{-1, -1, -1, -1};
    private static int[] actorCooldowns = new int[]{-1, -1, -1};
    private static int[] bagSlots = new int[]{-1, -1, -1, -1, -1};
    private static int focusIndex = -1;
    private static boolean inMenu;
    private static byte animPhase;
    // 难度
    public static byte musicVolume = 3;
    private static byte attackMode = -1;
    private static int[] actorTimers = new int[]{-1, -1, -1};
    private static int[] buffSlots = new int[]{-1, -1, -1, -1, -1};
    public static int battleTime;
    public static byte mode2 = 0;
    private static boolean autoSaveDue = false;
    /**
     * These timestamps are taken when the class loads, not when a canvas is constructed.
     */
    private static long startTime = System.currentTimeMillis();
    private static byte arrowDirection = 0;
    private static int lastTick = 0;
    private static byte listMode = 0;
    private static int keyReleasedFlag = 0;
    public static boolean busy = false;
    private static byte subState2 = 0;
    private static byte fightTurn = 0;
    // 游戏存档
    public static byte[] saveData;
    public static byte dirtyFlag = 0;
    private static byte choice = 0;
    // 攻击动作帧
    private static byte attackStage = 0;
    private static int[] cameraTarget = new int[2];
    private static byte animState = 0;
    private static byte dialogMode = -1;
    private static long dialogTime = 0;
    public static boolean item41InUse;
    private static String[] labels = new String[]{"", ""};
    private static byte actionCode = 0;
    private static int[] cameraPos = new int[2];
    private static short[] backupSlots;
    private static Vector loadedIds = new Vector();
    public static final int[] boundsTable = new int[]{25, 70, 35, 125, 25, 180};
    public static int bulletCount = 0;
    /**
     * Five rows of eight bytes each.
     */
    private static byte[][] animTable = new byte[][]{
            {0, 4, 50, 6, 1, 5, 100, 7},
            {2, 4, 50, 8, 3, 5, 100, 9},
            {4, 4, 50, 10, 5, 5, 100, 11},
            {7, 4, 50, 13, 12, 5, 100, 18},
            {8, 4, 50, 14, 9, 5, 100, 15}};
    private static int[] lengthTable = new int[3];
    /**
     * The first row holds 160 entries (ten lines of 16) and the second holds 31, so an index must
     * stay below the length of the row it reads.
     */
    private static byte[][] frameTable = new byte[][]{
            {
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    4, -8, 0, 6, -5, 10, 0, 0, 0, 7, 0, -6, 0, 5, 0, 0,
                    1, -4, 0, 2, -2, 6, 0, 0, 0, 3, 0, -2, 0, 4, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {5, 8, 10, 15, 20, 25, 30, -20, -10, -5, 0, 5, 10, 20, -9, -4, 0, 4, 9, -5, 0, 5, -2, 0, 2, -1, 0, 1, 0, 0, 0}
    };
    /**
     * Fixed at 48 entries; any count kept against it must stay within that.
     */
    private static short[] backupBuffer = new short[48];
    private static short backupCount;
    private static int eventIndex = 0;
    private static int eventTotal;
    private static int[] actionBonus = new int[2];
    private static int actionMode = 0;
    private static int actionPower = 0;
    private static int levelIndex = 0;
    private static int fightEvent;
    /**
     * These three arrays all have length 110, so any index into them must stay below 110.
     */
    private int[] drawKinds = new int[110];
    private int[] drawIndices = new int[110];
    private int[] drawDepths = new int[110];
    private static int drawCount;
    private static int goalY;
    private static int bossPhase;
    private static int introTimer;
    private static int exitCount;
    private static boolean inputLocked;
    private static boolean messageShown;
    // 购物车光标逻辑 X
    private static int messageTicks;
    private static int messageLayout;
    private static String messageText;
    private static byte bannerY;
    private static short bannerTicks;
    private static boolean bannerShown;
    private static final int[] barColors = new int[]{13579, 20241, 26903, 33308, 45863, 4312064, 8380416, 13434762};
    private static byte priceAnimTick;
    private static boolean confirmed;
    // 格子坐标点集 X, Y
    private static final short[] cellPositions = new short[]{30, 35, 60, 35, 91, 35, 30, 56, 91, 56, 30, 77, 60, 77, 91, 77, 30, 123, 98, 124, 98, 137, 30, 137, 98, 150, 31, 149, 31, 162, 101, 168};
    private static final byte[] cardTable = new byte[]{1, 0, 2};
    // 背包光标列
    private static int cursorCol2 = 0;
    // 背包光标行
    private static int cursorRow2 = 0;
    private static byte editState = 1;
    private static byte animTick;
    private static byte[] bobOffsets = new byte[]{2, -1, -2, 1};
    private static final int[] damageTable = new int[]{37, 43, 47, 20, 31, 48, 29, 44, 36, 34, 34, 20, 34, 38, 23, 39, 22, 45, 26, 43, 80, 89, 79, 76, 24, 28};
    private static byte comboCount2 = 0;
    private int[] pixelBuffer;
    private int[] alphaBuffer;
    private int bufferIndex = 0;
    private static int mapOffset = 12;
    private static boolean musicPlaying = false;
    private static byte difficultyLevel = 0;
    private static boolean fadeOut = false;
    private static boolean creditsDone = false;
    private static int[] enemyRanges = new int[]{-320, -226};
    private static byte aimDir = 0;
    private static int aimDist = 205;
    private static boolean bannerDone = false;
    private static int[][] cachedFrames = new int[2][];
    private static int[][] cachedMasks = new int[2][];
    private static int[] pathLengths = new int[2];
    private static int[] routeLengths = new int[2];
    private static final int[] baseOffsets = new int[2];
    private static int creditsScroll = 0;
    private static byte blinkTick = 0;
    private static boolean actorSwapPending = false;
    private static byte bossPhase2 = 0;
    private static int heroClass = 0;
    private static int[] damageTotals = new int[2];
    private static byte[] dropTypes = new byte[4];
    private static byte[] keyBuffer = new byte[3];
    private static byte hasSubItems;
    private static byte[] layerOrder = new byte[]{-1, -1, -1};
    private static byte colorMode;
    private static boolean forceConfirm;
    // 对话环节
    public static byte dialogState = -1;
    // 对话时长
    private static byte dialogTimer = 0;
    private static int equippedIdx = -1;
    // 金币暂存
    private static int coinCount;
    private static boolean autoFire;
    private static byte ammoType;
    // 当前可用弹药总数
    private static short ammoCount;
    private static byte signFrame;
    private static final byte[] dirDeltaX = new byte[]{-1, 1, 1, -1, -1, 1, 1, -1};
    private static byte clearedFlag;
    // 待机时间
    private static byte idleCount = 0;
    private static int[] introBars = new int[]{148, 148, -80, 240};
    private static byte blinkTimer = 0;
    private static final int[] screenRanges = new int[]{408, 358};
    private static byte runState;
    private static byte crouchState;
    private static int[] sizeTable = new int[]{83, 240};
    private static int[] pointerXY = new int[]{0, 320};
    private static byte hitState = 0;
    private static long frameStamp = System.currentTimeMillis();
    private static boolean dirty = false;
    private static int confirmStep = 0;
    private Vector events = new Vector();
    private boolean[] keyHeld = new boolean[9];
    private static int scrollSpeed;
    private static int maxFrames;
    private static int ballX;
    private static int ballY;
    private static int ballVelX;
    private static int ballVelY;
    private static boolean horizontalActive;
    private static boolean imageLoaded;
    private static byte[] frameOffsets = new byte[2];
    private static int fileCount;
    private boolean confirmPending = false;
    private static byte gravityDir;
    private static byte jumpCharge;
    private static byte flashTick;
    private static int dashSpeed;
    private static byte cameraLevel;
    private static byte beatTimer;
    private static int bonusAmount;
    private static long lastSecondTick = System.currentTimeMillis();
    private static int fpsCounter;
    private static int blinkCount;
    private static long lastEndTime = System.currentTimeMillis();
    private static int frameDelay = 40;

    public GameCanvas() {
        setFullScreenMode(true);
        // Starts in state 1, with the sub-state and the two other levels at -1.
        setState(1, -1, -1, -1);
        fightTurn = 0;
    }

    /**
     * Left empty so a held key is not sent again; lastKey simply stays set until the key is
     * released.
     */
    @Override
    public final void keyRepeated(int i) {
    }

    // 将设备按键码映射为内部按键编号
    @Override
    public final void keyPressed(int i) {
        int act = -1;
        switch (i) {
            // Negative codes are device-specific keys. Each one shares an action number with a
            // lowercase letter key, so 't' (116) acts like -1 and 'b' (98) acts like -2.
            case -1:
            case 116:
                act = 19;
                break;
            case -2:
            case 98:
                act = 20;
                break;
            case -3:
            case 100:
                act = 21;
                break;
            case -4:
            case 107:
                act = 22;
                break;
            case -5:
            case 103:
                act = 16;
                break;
            case -6:
            // Three different codes all give 17, and the next group all give 18, so code reading
            // the action cannot tell which raw key was pressed.
            case -21:
            case -202:
                act = 17;
                break;
            case -7:
            case -22:
            case -203:
                act = 18;
                break;
            // 42 and 35 are the character codes of '*' and '#'.
            case 42:
                act = 23;
                break;
            case 35:
                act = 25;
                break;
            // Digits 48 to 57 are the characters '0' to '9' and map to actions 0 to 9 by
            // subtracting 48, so 53 gives 5. The letters r, u, x and n also give 1, 3, 7 and 9.
            case 48:
                act = 0;
                break;
            case 49:
            case 114:
                act = 1;
                break;
            case 50:
                act = 2;
                break;
            case 51:
            case 117:
                act = 3;
                break;
            case 52:
                act = 4;
                break;
            case 53:
                act = 5;
                break;
            case 54:
                act = 6;
                break;
            case 55:
            case 120:
                act = 7;
                break;
            case 56:
                act = 8;
                break;
            case 57:
            case 110:
                act = 9;
                break;
            default:
                break;
        }
        // Only the most recent press is kept. An unmapped key stores -1, the same value a release
        // leaves, so it reads as no key held.
        lastKey = act;
    }

    @Override
    public final void keyReleased(int i) {
        // Any release clears the key, even while another key is still down, because only one code
        // is tracked.
        this.lastKey = -1;
        // This is set on every release and never cleared here, so whoever reads it has to reset
        // it.
        keyReleasedFlag = 1;
    }

    /**
     * The third and fourth arguments act as the left and top edges, and the last two as the right
     * and bottom edges rather than as a size. All edges are inclusive, so (10, 10) lies inside (0,
     * 0, 10, 10).
     */
    private static final boolean isInsideRect(int x, int y, int x2, int y2, int width, int height) {
        return x >= x2 && y >= y2 && x <= width && y <= height;
    }

	/**
	 * Turns a tap into selection state and returns nothing. Callers read selectedRow, optionIndex,
	 * phase, cursorCol2, editState and actionCode afterwards. Only screen states 3 and 4 react to
	 * taps. A tap that hits no box leaves actionCode as it was, because nothing here ever sets it
	 * back to 0.
	 */
	public final void pointerPressed(int pressX, int pressY) {
		switch (screenState) {
			case 3:
				switch (subState) {
					case 0:
						return;
					case 1:
						// Three stacked 50 px rows start at y 62, 113 and 164 (51 px apart) and
						// span x 20..220. The same boxes serve sub-panels 6 and 7 of panel 5 and
						// game mode 9.
						if (isInsideRect(pressX, pressY, 20, 62, 220, 112)) {
							if (phase != 0) {
								phase = 0;
								actionCode = 1;
								return;
							}
							actionCode = 2;
							return;
						}
						if (isInsideRect(pressX, pressY, 20, 113, 220, 163)) {
							if (phase != 1) {
								phase = 1;
								actionCode = 1;
								return;
							}
							actionCode = 2;
							return;
						}
						if (isInsideRect(pressX, pressY, 20, 164, 220, 214)) {
							if (phase != 2) {
								phase = 2;
								actionCode = 1;
								return;
							}
							actionCode = 2;
							return;
						}
						break;
					case 2:
						// Two buttons at x 66..178, at y 61..93 and 101..133.
						if (isInsideRect(pressX, pressY, 66, 61, 178, 93)) {
							if (optionIndex != 0) {
								optionIndex = 0;
								actionCode = 1;
								return;
							}
							actionCode = 2;
							return;
						}
						if (isInsideRect(pressX, pressY, 66, 101, 178, 133)) {
							if (optionIndex != 1) {
								optionIndex = 1;
								actionCode = 1;
								return;
							}
							actionCode = 2;
							return;
						}
						break;
					case 3:
					case 4:
						return;
					default:
						// Six rows, each 18 px tall and 20 px apart, start at y 198 (198, 218, ...
						// 298) over x 161..236.
						if (isInsideRect(pressX, pressY, 161, 198, 236, 216)) {
							if (selectedRow != 0) {
								selectedRow = 0;
								actionCode = 1;
								return;
							}
							actionCode = 2;
							return;
						}
						if (isInsideRect(pressX, pressY, 161, 218, 236, 236)) {
							if (selectedRow != 1) {
								selectedRow = 1;
								actionCode = 1;
								return;
							}
							actionCode = 2;
							return;
						}
						if (isInsideRect(pressX, pressY, 161, 238, 236, 256)) {
							if (selectedRow != 2) {
								selectedRow = 2;
								actionCode = 1;
								return;
							}
							actionCode = 2;
							return;
						}
						if (isInsideRect(pressX, pressY, 161, 258, 236, 276)) {
							if (selectedRow != 3) {
								selectedRow = 3;
								actionCode = 1;
								return;
							}
							actionCode = 2;
							return;
						}
						if (isInsideRect(pressX, pressY, 161, 278, 236, 296)) {
							if (selectedRow != 4) {
								selectedRow = 4;
								actionCode = 1;
								return;
							}
							actionCode = 2;
							return;
						}
						if (isInsideRect(pressX, pressY, 161, 298, 236, 316)) {
							if (selectedRow != 5) {
								selectedRow = 5;
								actionCode = 1;
								return;
							}
							actionCode = 2;
							return;
						}
						break;
				}
				break;
			case 4:
				// Modes 0, 1, 2 and 4 ignore taps.
				switch (mode) {
					case 0:
						return;
					case 1:
						return;
					case 2:
						return;
					case 3:
						switch (panelState) {
							case 0:
								// In panel 0 a tap only picks an actor tab, and actionCode is not
								// touched. The three tabs are 15 px wide at x 8..23, 43 px tall,
								// and start at y 32, 81 and 130. The editor and panel 2 reuse the
								// same boxes.
								if (isInsideRect(pressX, pressY, 8, 32, 23, 75)) {
									selectedRow = 0;
									return;
								}
								if (isInsideRect(pressX, pressY, 8, 81, 23, 124)) {
									selectedRow = 1;
									return;
								}
								// The rectangle test comes first, so actors[2] is read only for
								// taps on the third tab. By then actors[2] must be non-null, or
								// this line throws a NullPointerException.
								if (isInsideRect(pressX, pressY, 8, 130, 23, 173) && actors[2].active3) {
									selectedRow = 2;
									return;
								}
								break;

							case 1:
								switch (detailState) {
									case 1:
										return;

									case 3:
										break;

									case 4:
										// Two-option popup: the boxes sit at cameraTimer + 6..29,
										// with rows at cursorY + 8 and cursorY + 28, each 11 px
										// tall.
										if (isInsideRect(pressX, pressY, cameraTimer + 6, cursorY + 8, cameraTimer + 29, cursorY + 19)) {
											if (optionIndex != 0) {
												optionIndex = 0;
												actionCode = 1;
											} else {
												actionCode = 2;
											}
										} else if (isInsideRect(pressX, pressY, cameraTimer + 6, cursorY + 28, cameraTimer + 29, cursorY + 39)) {
											if (optionIndex != 1) {
												optionIndex = 1;
												actionCode = 1;
											} else {
												actionCode = 2;
											}
										}
										break;

									default:
										switch (editState) {
											case -1:
												// With nothing focused, a tap only moves focus or
												// picks a tab, and never sets actionCode. The
												// eight-cell grid is three 20 px columns at x 30, 60
												// and 90 over rows at y 35, 55 and 75. The centre
												// square (60..80, 55..75) is left out, so the
												// indices run 0-2 along the top row, 3 and 4 in the
												// middle row, and 5-7 along the bottom row.
												if (isInsideRect(pressX, pressY, 8, 32, 23, 75)) {
													selectedRow = 0;
												} else if (isInsideRect(pressX, pressY, 8, 81, 23, 124)) {
													selectedRow = 1;
												} else if (isInsideRect(pressX, pressY, 8, 130, 23, 173)) {
													if (actors[2].active3) {
														selectedRow = 2;
													}
												} else if (isInsideRect(pressX, pressY, 30, 35, 50, 55)) {
													cursorCol2 = 0;
													editState = 0;
												} else if (isInsideRect(pressX, pressY, 60, 35, 80, 55)) {
													cursorCol2 = 1;
													editState = 0;
												} else if (isInsideRect(pressX, pressY, 90, 35, 110, 55)) {
													cursorCol2 = 2;
													editState = 0;
												} else if (isInsideRect(pressX, pressY, 30, 55, 50, 75)) {
													cursorCol2 = 3;
													editState = 0;
												} else if (isInsideRect(pressX, pressY, 90, 55, 110, 75)) {
													cursorCol2 = 4;
													editState = 0;
												} else if (isInsideRect(pressX, pressY, 30, 75, 50, 95)) {
													cursorCol2 = 5;
													editState = 0;
												} else if (isInsideRect(pressX, pressY, 60, 75, 80, 95)) {
													cursorCol2 = 6;
													editState = 0;
												} else if (isInsideRect(pressX, pressY, 90, 75, 110, 95)) {
													cursorCol2 = 7;
													editState = 0;
												} else if (isInsideRect(pressX, pressY, 127, 103, 147, 123)) {
													cursorCol2 = 0;
													cursorRow2 = 0;
													editState = 1;
												} else if (isInsideRect(pressX, pressY, 147, 103, 167, 123)) {
													cursorCol2 = 1;
													cursorRow2 = 0;
													editState = 1;
												} else if (isInsideRect(pressX, pressY, 167, 103, 187, 123)) {
													cursorCol2 = 2;
													cursorRow2 = 0;
													editState = 1;
												} else if (isInsideRect(pressX, pressY, 187, 103, 207, 123)) {
													cursorCol2 = 3;
													cursorRow2 = 0;
													editState = 1;
												} else if (isInsideRect(pressX, pressY, 127, 123, 147, 143)) {
													cursorCol2 = 4;
													cursorRow2 = 0;
													editState = 1;
												} else if (isInsideRect(pressX, pressY, 147, 123, 167, 143)) {
													cursorCol2 = 5;
													cursorRow2 = 0;
													editState = 1;
												} else if (isInsideRect(pressX, pressY, 167, 123, 187, 143)) {
													cursorCol2 = 6;
													cursorRow2 = 0;
													editState = 1;
												} else if (isInsideRect(pressX, pressY, 187, 123, 207, 143)) {
													cursorCol2 = 7;
													cursorRow2 = 0;
													editState = 1;
												} else if (isInsideRect(pressX, pressY, 127, 143, 147, 163)) {
													cursorCol2 = 8;
													cursorRow2 = 0;
													editState = 1;
												} else if (isInsideRect(pressX, pressY, 147, 143, 167, 163)) {
													cursorCol2 = 9;
													cursorRow2 = 0;
													editState = 1;
												} else if (isInsideRect(pressX, pressY, 167, 143, 187, 163)) {
													cursorCol2 = 10;
													cursorRow2 = 0;
													editState = 1;
												} else if (isInsideRect(pressX, pressY, 187, 143, 207, 163)) {
													cursorCol2 = 11;
													cursorRow2 = 0;
													editState = 1;
												} else if (isInsideRect(pressX, pressY, 127, 163, 147, 183)) {
													cursorCol2 = 12;
													cursorRow2 = 0;
													editState = 1;
												} else if (isInsideRect(pressX, pressY, 147, 163, 167, 183)) {
													cursorCol2 = 13;
													cursorRow2 = 0;
													editState = 1;
												} else if (isInsideRect(pressX, pressY, 167, 163, 187, 183)) {
													cursorCol2 = 14;
													cursorRow2 = 0;
													editState = 1;
												} else if (isInsideRect(pressX, pressY, 187, 163, 207, 183)) {
													cursorCol2 = 15;
													cursorRow2 = 0;
													editState = 1;
												}
												// This runs after the whole chain, so the timer
												// restarts even when the tap lands outside every tab
												// and cell.
												animTimer = 120;
												break;

											case 0:
												// With a grid focused, a tab tap drops the focus
												// only when it names a different actor. Tapping the
												// current tab does nothing and leaves actionCode
												// alone. The branch for the sixteen-cell grid below
												// repeats this.
												if (isInsideRect(pressX, pressY, 8, 32, 23, 75)) {
													if (selectedRow != 0) {
														selectedRow = 0;
														editState = -1;
													}
												} else if (isInsideRect(pressX, pressY, 8, 81, 23, 124)) {
													if (selectedRow != 1) {
														selectedRow = 1;
														editState = -1;
													}
												} else if (isInsideRect(pressX, pressY, 8, 130, 23, 173)) {
													if (actors[2].active3) {
														if (selectedRow != 2) {
															selectedRow = 2;
															editState = -1;
														}
													}
												} else if (isInsideRect(pressX, pressY, 30, 35, 50, 55)) {
													if (cursorCol2 != 0) {
														cursorCol2 = 0;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 60, 35, 80, 55)) {
													if (cursorCol2 != 1) {
														cursorCol2 = 1;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 90, 35, 110, 55)) {
													if (cursorCol2 != 2) {
														cursorCol2 = 2;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 30, 55, 50, 75)) {
													if (cursorCol2 != 3) {
														cursorCol2 = 3;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 90, 55, 110, 75)) {
													if (cursorCol2 != 4) {
														cursorCol2 = 4;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 30, 75, 50, 95)) {
													if (cursorCol2 != 5) {
														cursorCol2 = 5;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 60, 75, 80, 95)) {
													if (cursorCol2 != 6) {
														cursorCol2 = 6;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 90, 75, 110, 95)) {
													if (cursorCol2 != 7) {
														cursorCol2 = 7;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 127, 103, 147, 123)) {
													cursorCol2 = 0;
													editState = 1;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 147, 103, 167, 123)) {
													cursorCol2 = 1;
													editState = 1;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 167, 103, 187, 123)) {
													cursorCol2 = 2;
													editState = 1;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 187, 103, 207, 123)) {
													cursorCol2 = 3;
													editState = 1;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 127, 123, 147, 143)) {
													cursorCol2 = 4;
													editState = 1;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 147, 123, 167, 143)) {
													cursorCol2 = 5;
													editState = 1;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 167, 123, 187, 143)) {
													cursorCol2 = 6;
													editState = 1;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 187, 123, 207, 143)) {
													cursorCol2 = 7;
													editState = 1;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 127, 143, 147, 163)) {
													cursorCol2 = 8;
													editState = 1;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 147, 143, 167, 163)) {
													cursorCol2 = 9;
													editState = 1;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 167, 143, 187, 163)) {
													cursorCol2 = 10;
													editState = 1;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 187, 143, 207, 163)) {
													cursorCol2 = 11;
													editState = 1;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 127, 163, 147, 183)) {
													cursorCol2 = 12;
													editState = 1;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 147, 163, 167, 183)) {
													cursorCol2 = 13;
													editState = 1;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 167, 163, 187, 183)) {
													cursorCol2 = 14;
													editState = 1;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 187, 163, 207, 183)) {
													cursorCol2 = 15;
													editState = 1;
													actionCode = 1;
												}
												break;

											case 1:
												if (isInsideRect(pressX, pressY, 8, 32, 23, 75)) {
													if (selectedRow != 0) {
														selectedRow = 0;
														editState = -1;
													}
												} else if (isInsideRect(pressX, pressY, 8, 81, 23, 124)) {
													if (selectedRow != 1) {
														selectedRow = 1;
														editState = -1;
													}
												} else if (isInsideRect(pressX, pressY, 8, 130, 23, 173)) {
													if (actors[2].active3) {
														if (selectedRow != 2) {
															selectedRow = 2;
															editState = -1;
														}
													}
												} else if (isInsideRect(pressX, pressY, 127, 103, 147, 123)) {
													if (cursorCol2 != 0) {
														cursorCol2 = 0;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 147, 103, 167, 123)) {
													if (cursorCol2 != 1) {
														cursorCol2 = 1;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 167, 103, 187, 123)) {
													if (cursorCol2 != 2) {
														cursorCol2 = 2;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 187, 103, 207, 123)) {
													if (cursorCol2 != 3) {
														cursorCol2 = 3;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 127, 123, 147, 143)) {
													if (cursorCol2 != 4) {
														cursorCol2 = 4;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 147, 123, 167, 143)) {
													if (cursorCol2 != 5) {
														cursorCol2 = 5;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 167, 123, 187, 143)) {
													if (cursorCol2 != 6) {
														cursorCol2 = 6;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 187, 123, 207, 143)) {
													if (cursorCol2 != 7) {
														cursorCol2 = 7;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 127, 143, 147, 163)) {
													if (cursorCol2 != 8) {
														cursorCol2 = 8;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 147, 143, 167, 163)) {
													if (cursorCol2 != 9) {
														cursorCol2 = 9;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 167, 143, 187, 163)) {
													if (cursorCol2 != 10) {
														cursorCol2 = 10;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 187, 143, 207, 163)) {
													if (cursorCol2 != 11) {
														cursorCol2 = 11;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 127, 163, 147, 183)) {
													if (cursorCol2 != 12) {
														cursorCol2 = 12;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 147, 163, 167, 183)) {
													if (cursorCol2 != 13) {
														cursorCol2 = 13;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 167, 163, 187, 183)) {
													if (cursorCol2 != 14) {
														cursorCol2 = 14;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 187, 163, 207, 183)) {
													if (cursorCol2 != 15) {
														cursorCol2 = 15;
														actionCode = 1;
													} else {
														actionCode = 2;
													}
												} else if (isInsideRect(pressX, pressY, 30, 35, 50, 55)) {
													cursorCol2 = 0;
													editState = 0;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 60, 35, 80, 55)) {
													cursorCol2 = 1;
													editState = 0;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 90, 35, 110, 55)) {
													cursorCol2 = 2;
													editState = 0;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 30, 55, 50, 75)) {
													cursorCol2 = 3;
													editState = 0;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 90, 55, 110, 75)) {
													cursorCol2 = 4;
													editState = 0;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 30, 75, 50, 95)) {
													cursorCol2 = 5;
													editState = 0;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 60, 75, 80, 95)) {
													cursorCol2 = 6;
													editState = 0;
													actionCode = 1;
												} else if (isInsideRect(pressX, pressY, 90, 75, 110, 95)) {
													cursorCol2 = 7;
													editState = 0;
													actionCode = 1;
												}
												break;
										}
										return;
								}
								// Sub-panels 3 and 4 also reach the three-choice popup
								if (isInsideRect(pressX, pressY, cameraTimer + 6, cursorY + 8, cameraTimer + 29, cursorY + 19)) {
									if (optionIndex != 0) {
										optionIndex = 0;
										actionCode = 1;
										return;
									}
									actionCode = 2;
									return;
								}
								// The three-choice rows sit 17 px apart (cursorY + 8, + 25, + 42),
								// closer than the 20 px spacing of the two-option popups. All are
								// 23 px wide from cameraTimer + 6.
								if (isInsideRect(pressX, pressY, cameraTimer + 6, cursorY + 25, cameraTimer + 29, cursorY + 36)) {
									if (optionIndex != 1) {
										optionIndex = 1;
										actionCode = 1;
										return;
									}
									actionCode = 2;
									return;
								}
								if (isInsideRect(pressX, pressY, cameraTimer + 6, cursorY + 42, cameraTimer + 29, cursorY + 53)) {
									if (optionIndex != 2) {
										optionIndex = 2;
										actionCode = 1;
										return;
									}
									actionCode = 2;
									return;
								}
								break;

							case 2:
								// Focus values -1, 0 and 1 all get the same tab handling. The
								// selection changes without setting actionCode, and editState is
								// left as it is. Any other focus value ignores the tap.
								switch (editState) {
									case -1:
									case 0:
									case 1:
										if (isInsideRect(pressX, pressY, 8, 32, 23, 75)) {
											selectedRow = 0;
											return;
										}
										if (isInsideRect(pressX, pressY, 8, 81, 23, 124)) {
											selectedRow = 1;
											return;
										}
										if (isInsideRect(pressX, pressY, 8, 130, 23, 173) && actors[2].active3) {
											selectedRow = 2;
										}
										return;
									default:
										break;
								}
								return;

							case 3:
								switch (editState) {
									case -1:
										// Four 21 px slots in one row at y 231..253, starting at x
										// 61, 93, 125 and 157 (32 px apart).
										if (isInsideRect(pressX, pressY, 61, 231, 82, 253)) {
											if (selectedRow != 0) {
												selectedRow = 0;
												actionCode = 1;
												return;
											}
											actionCode = 2;
											return;
										}
										if (isInsideRect(pressX, pressY, 93, 231, 114, 253)) {
											if (selectedRow != 1) {
												selectedRow = 1;
												actionCode = 1;
												return;
											}
											actionCode = 2;
											return;
										}
										if (isInsideRect(pressX, pressY, 125, 231, 146, 253)) {
											if (selectedRow != 2) {
												selectedRow = 2;
												actionCode = 1;
												return;
											}
											actionCode = 2;
											return;
										}
										if (isInsideRect(pressX, pressY, 157, 231, 178, 253)) {
											if (selectedRow != 3) {
												selectedRow = 3;
												actionCode = 1;
												return;
											}
											actionCode = 2;
											return;
										}
										return;
									case 0:
										// In this focus state every slot hit reports 1, even when
										// the slot is already selected, so actionCode 2 never
										// comes from this branch.
										if (isInsideRect(pressX, pressY, 61, 231, 82, 253)) {
											selectedRow = 0;
											actionCode = 1;
											return;
										}
										if (isInsideRect(pressX, pressY, 93, 231, 114, 253)) {
											selectedRow = 1;
											actionCode = 1;
											return;
										}
										if (isInsideRect(pressX, pressY, 125, 231, 146, 253)) {
											selectedRow = 2;
											actionCode = 1;
											return;
										}
										if (isInsideRect(pressX, pressY, 157, 231, 178, 253)) {
											selectedRow = 3;
											actionCode = 1;
											return;
										}
										return;
									case 1:
										// Same two-row popup geometry as sub-panel 4 of panel 1.
										if (isInsideRect(pressX, pressY, cameraTimer + 6, cursorY + 8, cameraTimer + 29, cursorY + 19)) {
											if (optionIndex != 0) {
												optionIndex = 0;
												actionCode = 1;
												return;
											}
											actionCode = 2;
											return;
										}
										if (isInsideRect(pressX, pressY, cameraTimer + 6, cursorY + 28, cameraTimer + 29, cursorY + 39)) {
											if (optionIndex != 1) {
												optionIndex = 1;
												actionCode = 1;
												return;
											}
											actionCode = 2;
										}
										return;
									default:
										break;
								}
								return;

							case 4:
								return;

							case 5:
								switch (detailState) {
									case 5:
										// Two buttons side by side at x 68..100 and 137..170, both
										// at y 164..193. They write cursorCol2, not selectedRow.
										if (isInsideRect(pressX, pressY, 68, 164, 100, 193)) {
											if (cursorCol2 != 0) {
												cursorCol2 = 0;
												actionCode = 1;
												return;
											}
											actionCode = 2;
											return;
										}
										if (isInsideRect(pressX, pressY, 137, 164, 170, 193)) {
											if (cursorCol2 != 1) {
												cursorCol2 = 1;
												actionCode = 1;
												return;
											}
											actionCode = 2;
											return;
										}
										break;
									case 6:
									case 7:
										if (isInsideRect(pressX, pressY, 20, 62, 220, 112)) {
											if (phase != 0) {
												phase = 0;
												actionCode = 1;
												return;
											}
											actionCode = 2;
											return;
										}
										if (isInsideRect(pressX, pressY, 20, 113, 220, 163)) {
											if (phase != 1) {
												phase = 1;
												actionCode = 1;
												return;
											}
											actionCode = 2;
											return;
										}
										if (isInsideRect(pressX, pressY, 20, 164, 220, 214)) {
											if (phase != 2) {
												phase = 2;
												actionCode = 1;
												return;
											}
											actionCode = 2;
											return;
										}
										break;
									default:
										// Seven rows, each 18 px tall and 22 px apart, start at y
										// 104 (104, 126, ... 236) over x 93..140.
										if (isInsideRect(pressX, pressY, 93, 104, 140, 122)) {
											if (selectedRow != 0) {
												selectedRow = 0;
												actionCode = 1;
												return;
											}
											actionCode = 2;
											return;
										}
										if (isInsideRect(pressX, pressY, 93, 126, 140, 144)) {
											if (selectedRow != 1) {
												selectedRow = 1;
												actionCode = 1;
												return;
											}
											actionCode = 2;
											return;
										}
										if (isInsideRect(pressX, pressY, 93, 148, 140, 166)) {
											if (selectedRow != 2) {
												selectedRow = 2;
												actionCode = 1;
												return;
											}
											actionCode = 2;
											return;
										}
										if (isInsideRect(pressX, pressY, 93, 170, 140, 188)) {
											if (selectedRow != 3) {
												selectedRow = 3;
												actionCode = 1;
												return;
											}
											actionCode = 2;
											return;
										}
										if (isInsideRect(pressX, pressY, 93, 192, 140, 210)) {
											if (selectedRow != 4) {
												selectedRow = 4;
												actionCode = 1;
												return;
											}
											actionCode = 2;
											return;
										}
										if (isInsideRect(pressX, pressY, 93, 214, 140, 232)) {
											if (selectedRow != 5) {
												selectedRow = 5;
												actionCode = 1;
												return;
											}
											actionCode = 2;
											return;
										}
										if (isInsideRect(pressX, pressY, 93, 236, 140, 254)) {
											if (selectedRow != 6) {
												selectedRow = 6;
												actionCode = 1;
												return;
											}
											actionCode = 2;
											return;
										}
										break;
								}
								break;

							default:
								// Six rows, each 19 px tall and 26 px apart, start at y 105 (105,
								// 131, ... 235) over x 94..142.
								if (isInsideRect(pressX, pressY, 94, 105, 142, 124)) {
									if (selectedRow != 0) {
										selectedRow = 0;
										actionCode = 1;
										return;
									}
									actionCode = 2;
									return;
								}
								if (isInsideRect(pressX, pressY, 94, 131, 142, 150)) {
									if (selectedRow != 1) {
										selectedRow = 1;
										actionCode = 1;
										return;
									}
									actionCode = 2;
									return;
								}
								if (isInsideRect(pressX, pressY, 94, 157, 142, 176)) {
									if (selectedRow != 2) {
										selectedRow = 2;
										actionCode = 1;
										return;
									}
									actionCode = 2;
									return;
								}
								if (isInsideRect(pressX, pressY, 94, 183, 142, 202)) {
									if (selectedRow != 3) {
										selectedRow = 3;
										actionCode = 1;
										return;
									}
									actionCode = 2;
									return;
								}
								if (isInsideRect(pressX, pressY, 94, 209, 142, 228)) {
									if (selectedRow != 4) {
										selectedRow = 4;
										actionCode = 1;
										return;
									}
									actionCode = 2;
									return;
								}
								if (isInsideRect(pressX, pressY, 94, 235, 142, 254)) {
									if (selectedRow != 5) {
										selectedRow = 5;
										actionCode = 1;
										return;
									}
									actionCode = 2;
									return;
								}
								break;
						}
						break;

					case 4:
						return;

					case 5:
						switch (battleState) {
							case 0:
								return;
							case 1:
								// Only sub-state -1 reacts to taps; any other value ignores them.
								switch (battleSubState) {
									case -1:
										// Seven 21 px cells at y 222..243 starting at x 48, so the
										// entry is (x - 48) / 21. A tap at x 100 lands in 90..111
										// and picks entry 2. Only a new pick sets autoSaveDue and
										// restarts startTime. Tapping the current entry gives
										// actionCode 2 and leaves both untouched.
										if (isInsideRect(pressX, pressY, 48, 222, 69, 243)) {
											if (selectedRow != 0) {
												selectedRow = 0;
												actionCode = 1;
												autoSaveDue = true;
												startTime = System.currentTimeMillis();
												return;
											}
											actionCode = 2;
											return;
										}
										if (isInsideRect(pressX, pressY, 69, 222, 90, 243)) {
											if (selectedRow != 1) {
												selectedRow = 1;
												actionCode = 1;
												autoSaveDue = true;
												startTime = System.currentTimeMillis();
												return;
											}
											actionCode = 2;
											return;
										}
										if (isInsideRect(pressX, pressY, 90, 222, 111, 243)) {
											if (selectedRow != 2) {
												selectedRow = 2;
												actionCode = 1;
												autoSaveDue = true;
												startTime = System.currentTimeMillis();
												return;
											}
											actionCode = 2;
											return;
										}
										if (isInsideRect(pressX, pressY, 111, 222, 132, 243)) {
											if (selectedRow != 3) {
												selectedRow = 3;
												actionCode = 1;
												autoSaveDue = true;
												startTime = System.currentTimeMillis();
												return;
											}
											actionCode = 2;
											return;
										}
										if (isInsideRect(pressX, pressY, 132, 222, 153, 243)) {
											if (selectedRow != 4) {
												selectedRow = 4;
												actionCode = 1;
												autoSaveDue = true;
												startTime = System.currentTimeMillis();
												return;
											}
											actionCode = 2;
											return;
										}
										if (isInsideRect(pressX, pressY, 153, 222, 174, 243)) {
											if (selectedRow != 5) {
												selectedRow = 5;
												actionCode = 1;
												autoSaveDue = true;
												startTime = System.currentTimeMillis();
												return;
											}
											actionCode = 2;
											return;
										}
										if (isInsideRect(pressX, pressY, 174, 222, 195, 243)) {
											if (selectedRow != 6) {
												selectedRow = 6;
												actionCode = 1;
												autoSaveDue = true;
												startTime = System.currentTimeMillis();
												return;
											}
											actionCode = 2;
										}
										break;
									default:
										break;
								}
								break;
							case 6:
								return;
							default:
								break;
						}
						break;

					case 9:
						if (isInsideRect(pressX, pressY, 20, 62, 220, 112)) {
							if (phase != 0) {
								phase = 0;
								actionCode = 1;
								return;
							}
							actionCode = 2;
							return;
						}
						if (isInsideRect(pressX, pressY, 20, 113, 220, 163)) {
							if (phase != 1) {
								phase = 1;
								actionCode = 1;
								return;
							}
							actionCode = 2;
							return;
						}
						if (isInsideRect(pressX, pressY, 20, 164, 220, 214)) {
							if (phase != 2) {
								phase = 2;
								actionCode = 1;
								return;
							}
							actionCode = 2;
							return;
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

    /**
     * Handles a touch release. Every branch either acts and returns or does nothing; no code runs
     * after the outer switch. All hit boxes are screen pixels with x in 0–240 and y in 0–320, and
     * the strip from y 300 down holds the back and confirm buttons. Buttons that act on a
     * selection also require actionCode == 2; plain navigation and back do not.
     */
    public final void pointerReleased(int x, int y) {
        // break touch leaves every nested switch at once. A plain break reaches a return or break
        // right after its own switch, so both forms end the handler.
        touch:
        switch (screenState) {
            case 0:
                return;
            case 2:
                // Bottom-left corner turns music on and starts bgMusic; bottom-right turns it off.
                // Both go on to the screen 3 menu.
                if (isInsideRect(x, y, 0, 292, 25, 320)) {
                    GameDataLoader.musicEnabled = true;
                    loader.playBackgroundMusic(0);
                    GameDataLoader.playMusic(GameDataLoader.bgMusic);
                    setState(3, -1, -1, -1);
                    return;
                }
                if (isInsideRect(x, y, 215, 292, 240, 320)) {
                    GameDataLoader.musicEnabled = false;
                    setState(3, -1, -1, -1);
                    return;
                }
                break;
            case 3:
                switch (subState) {
                    case 0:
                        return;
                    case 1:
                        // A slot row acts only when it is the row already highlighted in phase and
                        // actionCode is 2. Rows are 50 px tall from y 62: 62–112, 113–163 and
                        // 164–214 for slots 0, 1 and 2.
                        if ((isInsideRect(x, y, 20, 62, 220, 112) && phase == 0
                                || isInsideRect(x, y, 20, 113, 220, 163) && phase == 1
                                || isInsideRect(x, y, 20, 164, 220, 214) && phase == 2) && actionCode == 2) {
                            // Only slots marked 1 in unlocked can be loaded, with transitionType 3
                            // handed to loading mode 4/1. Other slots show message 42.
                            if (unlocked[phase] == 1) {
                                fightResult = 3;
                                setState(4, 1, -1, -1);
                            } else {
                                showMessage(GameConstants.messageTexts[42], 15, 0);
                            }
                        }
                        if (isInsideRect(x, y, 165, 300, 240, 318)) {
                            setState(3, -1, -1, -1);
                            return;
                        }
                        break;
                    case 2:
                        // Options row 0 toggles music and, as the keys do, closes bgMusic or starts
                        // the track for where the options were opened from, so the change is heard
                        // at once.
                        if (isInsideRect(x, y, 66, 61, 178, 93)) {        //音乐
                            if (optionIndex == 0 && actionCode == 2) {
                                if (GameDataLoader.musicEnabled) {
                                    GameDataLoader.musicEnabled = false;
                                    GameDataLoader.closePlayer(GameDataLoader.bgMusic);
                                    return;
                                }
                                GameDataLoader.musicEnabled = true;
                                loader.playBackgroundMusic(listMode == 1 ? 0 : GameDataLoader.stageSizes[currentMap]);
                                GameDataLoader.playMusic(GameDataLoader.bgMusic);
                                return;
                            }
                            break;
                        }
                        if (isInsideRect(x, y, 66, 101, 178, 133)) {
                            if (optionIndex == 1 && actionCode == 2) {
                                // Options row 1 only flips GameDataLoader.loadDone.
                                GameDataLoader.loadDone = !GameDataLoader.loadDone;
                                return;
                            }
                            break;
                        }
                        if (isInsideRect(x, y, 165, 300, 240, 318)) {
                            // optionsCaller decides where back goes. 1 (screen 3 menu) is cleared
                            // and returns to screen 3; 2 (in-game system page) returns to mode 3
                            // page 5 and stays set; any other value ignores the tap.
                            switch (listMode) {
                                case 1:
                                    listMode = 0;
                                    setState(3, -1, -1, -1);
                                    return;
                                case 2:
                                    setState(4, 3, 5, -1);
                                    break;
                                default:
                                    break;
                            }
                            return;
                        }
                        break;
                    case 3:
                    // Panels 3 and 4 share one back button, which also clears isNumberKey.
                    case 4:
                        if (isInsideRect(x, y, 165, 300, 240, 318)) {
                            switch (listMode) {
                                case 1:
                                    listMode = 0;
                                    lastTick = 0;
                                    setState(3, -1, -1, -1);
                                    return;
                                case 2:
                                    setState(4, 3, 5, -1);
                                    lastTick = 0;
                                    break;
                                default:
                                    break;
                            }
                            return;
                        }
                        break;
                    default:
                        // Screen 3 menu rows are 20 px tall from y 197, so rows 0–5 end at 317. A
                        // row acts only when selectedRow already equals it and actionCode is 2.
                        if (isInsideRect(x, y, 139, 197, 237, 217)) {
                            if (selectedRow == 0 && actionCode == 2) {
                                dialogTime = System.currentTimeMillis();
                                // The summaries are cleared first, so a slot without a record
                                // shows zeros rather than values left from an earlier read.
                                for (int i = 0; i < unlocked.length; i++) {
                                    grid[i][0] = 0;
                                    grid[i][1] = 0;
                                    grid[i][2] = 0;
                                }
                                // The switch to mode 0 happens before the slots are read, so a
                                // read failure still leaves the game in mode 0.
                                setState(4, 0, -1, -1);
                                // 读取各存档槽
                                try {
                                    // Slot i is record id i + 1 of the store "gz_1", created if
                                    // absent (slot 2 → record 3). The fields are read in this
                                    // order: three bytes into unlocked, three ints into grid[i],
                                    // then a UTF label, as GameDataLoader writes them.
                                    GameDataLoader.saveStore = GameDataLoader.openRecordStore("gz_1", true);
                                    for (int i = 0; i < unlocked.length; i++) {
                                        if (GameDataLoader.saveStore.getNumRecords() > 0) {
                                            byte[] data = GameDataLoader.saveStore.getRecord(i + 1);
                                            if (data == null) continue; // a slot never saved: addRecord(null, 0, 0)
                                            ByteArrayInputStream bais = new ByteArrayInputStream(data);
                                            DataInputStream dis = new DataInputStream(bais);
                                            // Every record overwrites all three unlocked entries.
                                            // After the loop, unlocked holds the bytes of the last
                                            // slot that had a record.
                                            for (int j = 0; j < unlocked.length; j++) {
                                                unlocked[j] = dis.readByte();
                                            }
                                            grid[i][0] = dis.readInt();
                                            grid[i][1] = dis.readInt();
                                            grid[i][2] = dis.readInt();
                                            labels2[i] = dis.readUTF();
                                            dis.close();
                                        }
                                    }
                                    GameDataLoader.saveStore.closeRecordStore();
                                    return;
                                } catch (Exception e) {
                                    System.out.println("\u83dc\u5355\u8bfb\u53d6\u8fdb\u5ea6:" + e);
                                    closeSaveStore();
                                    return;
                                }
                            }
                            break;
                        }
                        if (isInsideRect(x, y, 139, 217, 237, 237)) {
                            if (selectedRow == 1 && actionCode == 2) {
                                // phase is the highlighted slot on the slot screen; it always
                                // starts at slot 0.
                                phase = 0;
                                setState(3, 1, -1, -1);
                                try {
                                    // Unlike the new game row, this path does not clear grid
                                    // first. A slot without a record keeps whatever grid and
                                    // labels2 already hold.
                                    GameDataLoader.saveStore = GameDataLoader.openRecordStore("gz_1", true);
                                    for (int i = 0; i < unlocked.length; i++) {
                                        if (GameDataLoader.saveStore.getNumRecords() > 0) {
                                            byte[] data = GameDataLoader.saveStore.getRecord(i + 1);
                                            if (data == null) continue; // a slot never saved: addRecord(null, 0, 0)
                                            ByteArrayInputStream bais = new ByteArrayInputStream(data);
                                            DataInputStream dis = new DataInputStream(bais);
                                            for (int j = 0; j < unlocked.length; j++) {
                                                unlocked[j] = dis.readByte();
                                            }
                                            grid[i][0] = dis.readInt();
                                            grid[i][1] = dis.readInt();
                                            grid[i][2] = dis.readInt();
                                            labels2[i] = dis.readUTF();
                                            dis.close();
                                        }
                                    }
                                    GameDataLoader.saveStore.closeRecordStore();
                                    return;
                                } catch (Exception e) {
                                    System.out.println("\u83dc\u5355\u8bfb\u53d6\u8fdb\u5ea6:" + e);
                                    closeSaveStore();
                                    return;
                                }
                            }
                            break;
                        }
                        if (isInsideRect(x, y, 139, 237, 237, 257)) {     //设置
                            if (selectedRow == 2 && actionCode == 2) {
                                setState(3, 2, -1, -1);
                                listMode = 1;
                                optionIndex = 0;
                                return;
                            }
                            break;
                        }
                        if (isInsideRect(x, y, 139, 257, 237, 277)) {
                            if (selectedRow == 3 && actionCode == 2) {
                                setState(3, 3, -1, -1);
                                listMode = 1;
                                lastTick = 0;
                                return;
                            }
                            break;
                        }
                        if (isInsideRect(x, y, 139, 277, 237, 297)) {
                            if (selectedRow == 4 && actionCode == 2) {
                                setState(3, 4, -1, -1);
                                listMode = 1;
                                lastTick = 0;
                                return;
                            }
                            break;
                        }
                        // The last row sets every state level to -1 and closes all music.
                        if (isInsideRect(x, y, 139, 297, 237, 317) && selectedRow == 5 && actionCode == 2) {
                            setState(-1, -1, -1, -1);
                            loader.closeMusics();
                            return;
                        }
                        break;
                }
                break;
            case 4:
                switch (mode) {
                    case 0:
                        // stageResult 0 and 1 both restart at map 0 with loadStage 0 and
                        // transitionType 0. Any other value ignores the tap.
                        if (isInsideRect(x, y, 210, 302, 240, 320)) {
                            switch (fightTurn) {
                                case 0:
                                    currentMap = 0;
                                    foundMode = 0;
                                    fightResult = 0;
                                    setState(4, 1, -1, -1);
                                    return;
                                case 1:
                                    currentMap = 0;
                                    foundMode = 0;
                                    fightResult = 0;
                                    setState(4, 1, -1, -1);
                                    break;
                                default:
                                    break;
                            }
                            return;
                        }
                        break;
                    case 1:
                        return;
                    case 2:
                        // The menu button is ignored while isDialogBusy, animEnabled or
                        // refreshEnabled is set.
                        if (!busy && !messageShown && !inputLocked && isInsideRect(x, y, 222, 302, 240, 320)) {
                            selectedRow = 0;
                            setState(4, 3, -1, -1);
                            return;
                        }
                        break;
                    case 3:
                        switch (panelState) {
                            case 0:
                                // The party tabs on the left edge are 43 px tall at y 32, 81 and
                                // 130. The third tab responds only once actors[2].active3 is set.
                                if (isInsideRect(x, y, 8, 32, 23, 75)) {
                                    selectedRow = 0;
                                    return;
                                }
                                if (isInsideRect(x, y, 8, 81, 23, 124)) {
                                    selectedRow = 1;
                                    return;
                                }
                                if (isInsideRect(x, y, 8, 130, 23, 173)) {
                                    if (actors[2].active3) {
                                        selectedRow = 2;
                                        return;
                                    }
                                    break;
                                }
                                if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                    // backTarget 0 returns to the in-game menu with the cursor on
                                    // this page's row (0 here, 1–4 on the later pages). backTarget
                                    // 1 returns straight to mode 2.
                                    switch (animPhase) {
                                        case 0:
                                            selectedRow = 0;
                                            setState(4, 3, -1, -1);
                                            return;
                                        case 1:
                                            setState(4, 2, -1, -1);
                                            break;
                                        default:
                                            break;
                                    }
                                    return;
                                }
                                break;
                            case 1:
                                switch (detailState) {
                                    case 1:
                                        if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                            setState(4, 3, 1, -1);
                                            return;
                                        }
                                        break;
                                    case 3:
                                        if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                            setState(4, 3, 1, -1);
                                            editState = 1;
                                        }
                                        // 弹出菜单：使用
                                        if (isInsideRect(x, y, cameraTimer + 6, cursorY + 8, cameraTimer + 29, cursorY + 19) && actionCode == 2) {
                                            // Inventory index = scroll row × 8 + visible cell × 2,
                                            // because each displayed row holds four (id, count)
                                            // pairs. Example: cursorRow2 1, cursorCol2 5 → 8 + 10
                                            // = 18, with the count at 19. With rows 0–2 and 16
                                            // cells the largest index is 2 × 8 + 15 × 2 = 46,
                                            // which fits the byte cast. applyItem's result picks
                                            // the next screen: 1 is the map with dialog event 5, 2
                                            // is experiment mode 7 with its clock started, 3 is
                                            // the map with dialog step 6, 4 and 5 are the plain
                                            // map, and anything else stays on the item page.
                                            switch (applyAction(1, (byte) ((cursorRow2 << 3) + (cursorCol2 << 1)), cardTable[selectedRow])) {
                                                case 1:
                                                    setState(4, 2, -1, -1);
                                                    busy = true;
                                                    dirtyFlag = 5;
                                                    subState2 = 0;
                                                    return;
                                                case 2:
                                                    setState(4, 7, -1, -1);
                                                    prepareExperiment();
                                                    lastSecondTick = System.currentTimeMillis();
                                                    return;
                                                case 3:
                                                    setState(4, 2, -1, -1);
                                                    busy = true;
                                                    subState2 = 6;
                                                    return;
                                                case 4:
                                                case 5:
                                                    setState(4, 2, -1, -1);
                                                    return;
                                                default:
                                                    setState(4, 3, 1, -1);
                                                    editState = 1;
                                                    return;
                                            }
                                        }
                                        // 弹出菜单：丢弃
                                        if (isInsideRect(x, y, cameraTimer + 6, cursorY + 25, cameraTimer + 29, cursorY + 36) && actionCode == 2) {
                                            // itemTable holds 17 entries per item id. An item
                                            // whose entry 1 equals 9 is never removed here;
                                            // message 40 is shown instead.
                                            if (GameDataLoader.needShorts[inventory[(cursorRow2 << 3) + (cursorCol2 << 1)] * 17 + 1] == 9) {
                                                showMessage(GameConstants.messageTexts[40], 15, 0);
                                            } else {
                                                // Discarding item 41 clears item41InUse. Discarding
                                                // item 36 sets flags[0] and scratchBuffer[16] before
                                                // the slot is emptied, so those story states follow
                                                // the item.
                                                if (inventory[(cursorRow2 << 3) + (cursorCol2 << 1)] == 41) {
                                                    item41InUse = false;
                                                } else if (inventory[(cursorRow2 << 3) + (cursorCol2 << 1)] == 36) {
                                                    flags[0] = 1;
                                                    GameConstants.scratchBuffer[16] = 3;
                                                }
                                                // An empty slot is id -1 with count 0, so both
                                                // halves of the pair are reset.
                                                inventory[(cursorRow2 << 3) + (cursorCol2 << 1)] = -1;
                                                inventory[(cursorRow2 << 3) + (cursorCol2 << 1) + 1] = 0;
                                            }
                                            setState(4, 3, 1, -1);
                                            editState = 1;
                                            return;
                                        }
                                        if (isInsideRect(x, y, cameraTimer + 6, cursorY + 42, cameraTimer + 29, cursorY + 53) && actionCode == 2) {
                                            setState(4, 3, 1, -1);
                                            editState = 1;
                                            return;
                                        }
                                        break;
                                    case 4:
                                        if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                            setState(4, 3, 1, -1);
                                            editState = 0;
                                            return;
                                        }
                                        if (isInsideRect(x, y, cameraTimer + 6, cursorY + 8, cameraTimer + 29, cursorY + 19) && actionCode == 2) {
                                            // The equipment popup passes the equipment slot index
                                            // straight to applyItem mode 0, with no inventory
                                            // offset.
                                            applyAction(0, (byte) cursorCol2, cardTable[selectedRow]);
                                            setState(4, 3, 1, -1);
                                            editState = 0;
                                            return;
                                        }
                                        if (isInsideRect(x, y, cameraTimer + 6, cursorY + 28, cameraTimer + 29, cursorY + 39) && actionCode == 2) {
                                            setState(4, 3, 1, -1);
                                            editState = 0;
                                            return;
                                        }
                                        break;
                                    default:
                                        switch (editState) {
                                            case -1:
                                                if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                                    switch (animPhase) {
                                                        case 0:
                                                            selectedRow = 1;
                                                            setState(4, 3, -1, -1);
                                                            return;
                                                        case 1:
                                                            setState(4, 2, -1, -1);
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    return;
                                                }
                                                break touch;
                                            case 0:
                                                if (isInsideRect(x, y, 8, 32, 23, 75)) {
                                                    selectedRow = 0;
                                                    editState = -1;
                                                    return;
                                                }
                                                if (isInsideRect(x, y, 8, 81, 23, 124)) {
                                                    selectedRow = 1;
                                                    editState = -1;
                                                    return;
                                                }
                                                if (isInsideRect(x, y, 8, 130, 23, 173)) {
                                                    if (actors[2].active3) {
                                                        selectedRow = 2;
                                                        editState = -1;
                                                        return;
                                                    }
                                                    break touch;
                                                }
                                                if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                                    editState = -1;
                                                    return;
                                                }
                                                // 装备槽
                                                if (!isInsideRect(x, y, 30, 35, 50, 55) && !isInsideRect(x, y, 60, 35, 80, 55)
                                                        && !isInsideRect(x, y, 90, 35, 110, 55) && !isInsideRect(x, y, 30, 55, 50, 75)
                                                        && !isInsideRect(x, y, 90, 55, 110, 75) && !isInsideRect(x, y, 30, 75, 50, 95)
                                                        && !isInsideRect(x, y, 60, 75, 80, 95) && !isInsideRect(x, y, 90, 75, 110, 95)
                                                        || actionCode != 2 || actors[cardTable[selectedRow]].equipment[cursorCol2] == -1) {
                                                    break touch;
                                                }
                                                setState(4, 3, 1, 4);
                                                optionIndex = 0;
                                                // slotPositions holds an x, y pair per slot, and the
                                                // popup sits 22 px to the right of the slot.
                                                cameraTimer = cellPositions[cursorCol2 << 1] + 22;
                                                cursorY = cellPositions[(cursorCol2 << 1) + 1];
                                                return;
                                            case 1:
                                                if (isInsideRect(x, y, 8, 32, 23, 75)) {
                                                    selectedRow = 0;
                                                    editState = -1;
                                                    return;
                                                }
                                                if (isInsideRect(x, y, 8, 81, 23, 124)) {
                                                    selectedRow = 1;
                                                    editState = -1;
                                                    return;
                                                }
                                                if (isInsideRect(x, y, 8, 130, 23, 173)) {
                                                    if (actors[2].active3) {
                                                        selectedRow = 2;
                                                        editState = -1;
                                                        return;
                                                    }
                                                    break touch;
                                                }
                                                if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                                    editState = -1;
                                                    cursorRow2 = 0;
                                                    return;
                                                }
                                                if (isInsideRect(x, y, 128, 94, 208, 100)) {
                                                    arrowDirection = 1;
                                                    // The scroll offset cursorRow2 stays within 0–2. The
                                                    // arrow still records its direction when the scroll
                                                    // is already at its limit.
                                                    if (cursorRow2 > 0) {
                                                        cursorRow2--;
                                                        return;
                                                    }
                                                    break touch;
                                                }
                                                if (isInsideRect(x, y, 128, 184, 208, 190)) {
                                                    arrowDirection = 2;
                                                    if (cursorRow2 < 2) {
                                                        cursorRow2++;
                                                        return;
                                                    }
                                                    break touch;
                                                }
                                                // 背包格子 4x4
                                                if (!isInsideRect(x, y, 127, 103, 147, 123) && !isInsideRect(x, y, 147, 103, 167, 123)
                                                        && !isInsideRect(x, y, 167, 103, 187, 123)
                                                        && !isInsideRect(x, y, 187, 103, 207, 123)
                                                        && !isInsideRect(x, y, 127, 123, 147, 143)
                                                        && !isInsideRect(x, y, 147, 123, 167, 143)
                                                        && !isInsideRect(x, y, 167, 123, 187, 143)
                                                        && !isInsideRect(x, y, 187, 123, 207, 143)
                                                        && !isInsideRect(x, y, 127, 143, 147, 163)
                                                        && !isInsideRect(x, y, 147, 143, 167, 163)
                                                        && !isInsideRect(x, y, 167, 143, 187, 163)
                                                        && !isInsideRect(x, y, 187, 143, 207, 163)
                                                        && !isInsideRect(x, y, 127, 163, 147, 183)
                                                        && !isInsideRect(x, y, 147, 163, 167, 183)
                                                        && !isInsideRect(x, y, 167, 163, 187, 183)
                                                        && !isInsideRect(x, y, 187, 163, 207, 183) || actionCode != 2
                                                        || inventory[(cursorRow2 << 3) + (cursorCol2 << 1)] == -1) {
                                                    break touch;
                                                }
                                                setState(4, 3, 1, 3);
                                                optionIndex = 0;
                                                // The rightmost column places its popup further left
                                                // than the others. Column 3 gives 3 × 21 + 91 = 154,
                                                // column 1 gives 21 + 147 = 168, and column 3 with
                                                // the general formula would give 210. Rows are 21 px
                                                // apart from y 102.
                                                if (cursorCol2 % 4 == 3) {
                                                    cameraTimer = cursorCol2 % 4 * 21 + 91;
                                                } else {
                                                    cameraTimer = cursorCol2 % 4 * 21 + 22 + 125;
                                                }
                                                cursorY = cursorCol2 / 4 * 21 + 102;
                                                break;
                                            default:
                                                break;
                                        }
                                        return;
                                }
                                break;
                            case 2:
                                switch (editState) {
                                    case -1:
                                        // The right list (x 121–220) shows owned entries only for
                                        // members 0 and 1, with fixed texts 8 and 4. A tap there
                                        // for member 2 does nothing.
                                        if (isInsideRect(x, y, 121, 28, 220, 197)) {
                                            switch (selectedRow) {
                                                case 0:
                                                    if (countOwned(0) > 0) {
                                                        cursorCol2 = 0;
                                                        editState = 1;
                                                        animTimer = 120;
                                                        statusText = GameConstants.skillTexts[8];
                                                        break;
                                                    }
                                                    break touch;
                                                case 1:
                                                    if (countOwned(1) > 0) {
                                                        cursorCol2 = 0;
                                                        editState = 1;
                                                        animTimer = 120;
                                                        statusText = GameConstants.skillTexts[4];
                                                        return;
                                                    }
                                                    break touch;
                                                default:
                                                    break;
                                            }
                                            return;
                                        }
                                        // The left list (x 25–117) offsets descriptionTexts by
                                        // member: 5 for member 0, 9 for member 2, and the fixed
                                        // entry 0 for member 1.
                                        if (isInsideRect(x, y, 25, 28, 117, 197)) {
                                            switch (selectedRow) {
                                                case 0:
                                                    if (countReady(0) > 0) {
                                                        statusText = GameConstants.skillTexts[cursorCol2 + 5];
                                                        editState = 0;
                                                        cursorCol2 = 0;
                                                        animTimer = 120;
                                                        return;
                                                    }
                                                    break touch;
                                                case 1:
                                                    if (countReady(1) > 0) {
                                                        statusText = GameConstants.skillTexts[0];
                                                        editState = 0;
                                                        cursorCol2 = 0;
                                                        animTimer = 120;
                                                        return;
                                                    }
                                                    break touch;
                                                case 2:
                                                    if (countReady(2) > 0) {
                                                        statusText = GameConstants.skillTexts[cursorCol2 + 9];
                                                        editState = 0;
                                                        cursorCol2 = 0;
                                                        animTimer = 120;
                                                        break;
                                                    }
                                                    break touch;
                                                default:
                                                    break;
                                            }
                                            return;
                                        }
                                        if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                            switch (animPhase) {
                                                case 0:
                                                    selectedRow = 2;
                                                    setState(4, 3, -1, -1);
                                                    return;
                                                case 1:
                                                    setState(4, 2, -1, -1);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            return;
                                        }
                                        break touch;
                                    case 0:
                                        if (isInsideRect(x, y, 8, 32, 23, 75)) {
                                            selectedRow = 0;
                                            editState = -1;
                                            return;
                                        }
                                        if (isInsideRect(x, y, 8, 81, 23, 124)) {
                                            selectedRow = 1;
                                            editState = -1;
                                            return;
                                        }
                                        if (isInsideRect(x, y, 8, 130, 23, 173)) {
                                            if (actors[2].active3) {
                                                selectedRow = 2;
                                                editState = -1;
                                                return;
                                            }
                                            break touch;
                                        }
                                        // The arrows keep cursorCol2 within 0 to countReady − 1
                                        // and refresh the text using the same per-member offset.
                                        if (isInsideRect(x, y, 31, 66, 111, 72)) {
                                            arrowDirection = 1;
                                            switch (selectedRow) {
                                                case 0:
                                                    if (countReady(0) > 0 && cursorCol2 > 0) {
                                                        cursorCol2--;
                                                        animTimer = 120;
                                                        statusText = GameConstants.skillTexts[cursorCol2 + 5];
                                                        return;
                                                    }
                                                    break touch;
                                                case 1:
                                                    if (countReady(1) > 0 && cursorCol2 > 0) {
                                                        cursorCol2--;
                                                        animTimer = 120;
                                                        statusText = GameConstants.skillTexts[cursorCol2];
                                                        return;
                                                    }
                                                    break touch;
                                                case 2:
                                                    if (countReady(2) > 0 && cursorCol2 > 0) {
                                                        cursorCol2--;
                                                        animTimer = 120;
                                                        statusText = GameConstants.skillTexts[cursorCol2 + 9];
                                                        break;
                                                    }
                                                    break touch;
                                                default:
                                                    break;
                                            }
                                            return;
                                        }
                                        if (isInsideRect(x, y, 31, 183, 111, 189)) {
                                            arrowDirection = 2;
                                            switch (selectedRow) {
                                                case 0:
                                                    if (countReady(0) > 0 && cursorCol2 < countReady(0) - 1) {
                                                        cursorCol2++;
                                                        animTimer = 120;
                                                        statusText = GameConstants.skillTexts[cursorCol2 + 5];
                                                        return;
                                                    }
                                                    break touch;
                                                case 1:
                                                    if (countReady(1) > 0 && cursorCol2 < countReady(1) - 1) {
                                                        cursorCol2++;
                                                        animTimer = 120;
                                                        statusText = GameConstants.skillTexts[cursorCol2];
                                                        return;
                                                    }
                                                    break touch;
                                                case 2:
                                                    if (countReady(2) > 0 && cursorCol2 < countReady(2) - 1) {
                                                        cursorCol2++;
                                                        animTimer = 120;
                                                        statusText = GameConstants.skillTexts[cursorCol2 + 9];
                                                        break;
                                                    }
                                                    break touch;
                                                default:
                                                    break;
                                            }
                                            return;
                                        }
                                        if (isInsideRect(x, y, 121, 28, 220, 197)) {
                                            switch (selectedRow) {
                                                case 0:
                                                    if (countOwned(0) > 0) {
                                                        cursorCol2 = 0;
                                                        editState = 1;
                                                        animTimer = 120;
                                                        statusText = GameConstants.skillTexts[8];
                                                        break;
                                                    }
                                                    break touch;
                                                case 1:
                                                    if (countOwned(1) > 0) {
                                                        cursorCol2 = 0;
                                                        editState = 1;
                                                        animTimer = 120;
                                                        statusText = GameConstants.skillTexts[4];
                                                        return;
                                                    }
                                                    break touch;
                                                default:
                                                    break;
                                            }
                                            return;
                                        }
                                        if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                            editState = -1;
                                            return;
                                        }
                                        break touch;
                                    case 1:
                                        if (isInsideRect(x, y, 8, 32, 23, 75)) {
                                            selectedRow = 0;
                                            editState = -1;
                                            return;
                                        }
                                        if (isInsideRect(x, y, 8, 81, 23, 124)) {
                                            selectedRow = 1;
                                            editState = -1;
                                            return;
                                        }
                                        if (isInsideRect(x, y, 8, 130, 23, 173)) {
                                            if (actors[2].active3) {
                                                selectedRow = 2;
                                                editState = -1;
                                                return;
                                            }
                                            break touch;
                                        }
                                        // In the owned list the arrows only refresh the fixed
                                        // text; no cursor moves.
                                        if (isInsideRect(x, y, 127, 66, 207, 72)) {
                                            arrowDirection = 3;
                                            switch (selectedRow) {
                                                case 0:
                                                    if (countOwned(0) > 0) {
                                                        statusText = GameConstants.skillTexts[8];
                                                        break;
                                                    }
                                                    break touch;
                                                case 1:
                                                    if (countOwned(1) > 0) {
                                                        statusText = GameConstants.skillTexts[4];
                                                        return;
                                                    }
                                                    break touch;
                                                default:
                                                    break;
                                            }
                                            return;
                                        }
                                        if (isInsideRect(x, y, 127, 183, 207, 189)) {
                                            arrowDirection = 4;
                                            switch (selectedRow) {
                                                case 0:
                                                    if (countOwned(0) > 0) {
                                                        statusText = GameConstants.skillTexts[8];
                                                        break;
                                                    }
                                                    break touch;
                                                case 1:
                                                    if (countOwned(1) > 0) {
                                                        statusText = GameConstants.skillTexts[4];
                                                        return;
                                                    }
                                                    break touch;
                                                default:
                                                    break;
                                            }
                                            return;
                                        }
                                        if (isInsideRect(x, y, 25, 28, 117, 197)) {
                                            switch (selectedRow) {
                                                case 0:
                                                    if (countReady(0) > 0) {
                                                        statusText = GameConstants.skillTexts[cursorCol2 + 5];
                                                        editState = 0;
                                                        cursorCol2 = 0;
                                                        animTimer = 120;
                                                        return;
                                                    }
                                                    break touch;
                                                case 1:
                                                    if (countReady(1) > 0) {
                                                        statusText = GameConstants.skillTexts[0];
                                                        editState = 0;
                                                        cursorCol2 = 0;
                                                        animTimer = 120;
                                                        return;
                                                    }
                                                    break touch;
                                                case 2:
                                                    if (countReady(2) > 0) {
                                                        statusText = GameConstants.skillTexts[cursorCol2 + 9];
                                                        editState = 0;
                                                        cursorCol2 = 0;
                                                        animTimer = 120;
                                                        break;
                                                    }
                                                    break touch;
                                                default:
                                                    break;
                                            }
                                            return;
                                        }
                                        if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                            editState = -1;
                                            break;
                                        }
                                        break touch;
                                    default:
                                        break;
                                }
                                return;
                            case 3:
                                switch (editState) {
                                    case -1:
                                        if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                            selectedRow = 3;
                                            setState(4, 3, -1, -1);
                                            return;
                                        }
                                        // 四个卡槽
                                        if (!isInsideRect(x, y, 61, 231, 82, 253) && !isInsideRect(x, y, 93, 231, 114, 253)
                                                && !isInsideRect(x, y, 125, 231, 146, 253) && !isInsideRect(x, y, 157, 231, 178, 253)) {
                                            if (isInsideRect(x, y, 119, 28, 221, 198)) {
                                                editState = 0;
                                                cursorCol2 = 0;
                                                return;
                                            }
                                            break touch;
                                        }
                                        // The slot popup needs an occupied entry in
                                        // actors[1].equipSlots, with selectedRow used as the slot.
                                        // popupX = 85 + slot × 32; for example, slot 2 gives 149.
                                        if (actionCode == 2 && actors[1].equipSlots[selectedRow] != -1) {
                                            editState = 1;
                                            optionIndex = 0;
                                            actionCode = 2;
                                            cameraTimer = 85 + (selectedRow << 5);
                                            cursorY = 230;
                                            return;
                                        }
                                        break touch;
                                    case 0:
                                        if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                            editState = -1;
                                            cursorCol2 = -1;
                                            return;
                                        }
                                        if (isInsideRect(x, y, 127, 68, 207, 74)) {
                                            arrowDirection = 1;
                                            if (cursorCol2 > 0) {
                                                cursorCol2--;
                                                animTimer = 120;
                                                return;
                                            }
                                            break touch;
                                        }
                                        if (isInsideRect(x, y, 127, 176, 207, 182)) {
                                            arrowDirection = 2;
                                            // The list cursor stays within 0–2.
                                            if (cursorCol2 < 2) {
                                                cursorCol2++;
                                                animTimer = 120;
                                                return;
                                            }
                                        }
                                        break touch;
                                    case 1:
                                        if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                            editState = -1;
                                            return;
                                        }
                                        if (isInsideRect(x, y, cameraTimer + 6, cursorY + 8, cameraTimer + 29, cursorY + 19) && actionCode == 2) {
                                            // Removing a card needs a free inventory pair. -1
                                            // means there is none: message 1 is shown and the card
                                            // stays. Otherwise the card id moves into the pair,
                                            // its count goes up by one, and the card slot becomes
                                            // -1.
                                            byte inventoryIndex = findFreeSlot();
                                            if (inventoryIndex == -1) {
                                                showMessage(GameConstants.messageTexts[1], 15, 0);
                                            } else {
                                                GameConstants.frameDelays[0] = screen.energy;
                                                inventory[inventoryIndex] = actors[1].equipSlots[selectedRow];
                                                inventory[inventoryIndex + 1]++;
                                                actors[1].equipSlots[selectedRow] = -1;
                                            }
                                            editState = -1;
                                            return;
                                        }
                                        if (isInsideRect(x, y, cameraTimer + 6, cursorY + 28, cameraTimer + 29, cursorY + 39) && actionCode == 2) {
                                            editState = -1;
                                            break;
                                        }
                                        break touch;
                                    default:
                                        break;
                                }
                                return;
                            case 4:
                                if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                    switch (animPhase) {
                                        case 0:
                                            selectedRow = 4;
                                            setState(4, 3, -1, -1);
                                            return;
                                        case 1:
                                            setState(4, 2, -1, -1);
                                            break;
                                        default:
                                            break;
                                    }
                                    return;
                                }
                                break;
                            case 5:
                                switch (detailState) {
                                    case 5:
                                        // Confirming goes back through loading mode with
                                        // transitionType 1. Declining and the back button both
                                        // return to the system page.
                                        if (isInsideRect(x, y, 68, 164, 100, 193) && actionCode == 2) {
                                            selectedRow = 0;
                                            fightResult = 1;
                                            setState(4, 1, -1, -1);
                                            return;
                                        }
                                        if (isInsideRect(x, y, 137, 164, 170, 193) && actionCode == 2) {
                                            setState(4, 3, 5, -1);
                                            return;
                                        }
                                        if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                            setState(4, 3, 5, -1);
                                            return;
                                        }
                                        break;
                                    case 6:
                                        // 存档
                                        if (isInsideRect(x, y, 20, 62, 220, 112) && phase == 0
                                                || isInsideRect(x, y, 20, 113, 220, 163) && phase == 1
                                                || isInsideRect(x, y, 20, 164, 220, 214) && phase == 2) {
                                            // Saving here only fills the in-memory summary for
                                            // slot phase (flag, counts2 and map caption) and
                                            // passes transitionType 2 to mode 1.
                                            if (actionCode == 2) {
                                                fightResult = 2;
                                                unlocked[phase] = 1;
                                                grid[phase][0] = counts2[0];
                                                grid[phase][1] = counts2[1];
                                                grid[phase][2] = counts2[2];
                                                // Map captions start at messageTexts[25]; for
                                                // example, currentMap 3 uses entry 28.
                                                labels2[phase] = GameConstants.messageTexts[currentMap + 25];
                                                setState(4, 1, -1, -1);
                                                return;
                                            }
                                            break;
                                        }
                                        if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                            setState(4, 3, 5, -1);
                                            cursorCol2 = 0;
                                            return;
                                        }
                                        break;
                                    case 7:
                                        // 读档
                                        if (isInsideRect(x, y, 20, 62, 220, 112) && phase == 0
                                                || isInsideRect(x, y, 20, 113, 220, 163) && phase == 1
                                                || isInsideRect(x, y, 20, 164, 220, 214) && phase == 2) {
                                            if (actionCode == 2) {
                                                if (unlocked[phase] == 1) {
                                                    fightResult = 3;
                                                    setState(4, 1, -1, -1);
                                                    return;
                                                }
                                                showMessage(GameConstants.messageTexts[42], 15, 0);
                                                return;
                                            }
                                            break;
                                        }
                                        if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                            setState(4, 3, 5, -1);
                                            cursorCol2 = 0;
                                            return;
                                        }
                                        break;
                                    default:
                                        // System page rows are 18 px tall and 22 px apart from y
                                        // 104, in this order: resume, save, load, options, panel
                                        // 3, panel 4, quit confirmation.
                                        if (isInsideRect(x, y, 93, 104, 140, 122) && actionCode == 2) {
                                            setState(4, 2, -1, -1);
                                            return;
                                        }
                                        if (isInsideRect(x, y, 93, 126, 140, 144) && actionCode == 2) {
                                            setState(4, 3, 5, 6);
                                            phase = 0;
                                            return;
                                        }
                                        if (isInsideRect(x, y, 93, 148, 140, 166) && actionCode == 2) {
                                            setState(4, 3, 5, 7);
                                            phase = 0;
                                            return;
                                        }
                                        if (isInsideRect(x, y, 93, 170, 140, 188) && actionCode == 2) {
                                            optionIndex = 0;
                                            listMode = 2;
                                            setState(3, 2, -1, -1);
                                            return;
                                        }
                                        if (isInsideRect(x, y, 93, 192, 140, 210) && actionCode == 2) {
                                            listMode = 2;
                                            setState(3, 3, -1, -1);
                                            return;
                                        }
                                        if (isInsideRect(x, y, 93, 214, 140, 232) && actionCode == 2) {
                                            listMode = 2;
                                            setState(3, 4, -1, -1);
                                            return;
                                        }
                                        if (isInsideRect(x, y, 93, 236, 140, 254) && actionCode == 2) {
                                            setState(4, 3, 5, 5);
                                            cursorCol2 = 0;
                                            return;
                                        }
                                        if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                            selectedRow = 5;
                                            setState(4, 3, -1, -1);
                                            return;
                                        }
                                        break;
                                }
                                break;
                            default:
                                // In-game menu rows are 19 px tall and 26 px apart from y 105,
                                // opening pages 0–5. Each entry resets the page cursors and sets
                                // backTarget 0, so back returns to this menu.
                                if (isInsideRect(x, y, 94, 105, 142, 124) && actionCode == 2) {
                                    setState(4, 3, 0, -1);
                                    animFrame = 0;
                                    selectedRow = 0;
                                    lastTick = 0;
                                    animFrame2 = 0;
                                    animPhase = 0;
                                    return;
                                }
                                if (isInsideRect(x, y, 94, 131, 142, 150) && actionCode == 2) {
                                    // compactSlots runs before the item page opens, so the grid
                                    // shows its result.
                                    compactItemTable();
                                    editState = -1;
                                    cursorCol2 = 0;
                                    setState(4, 3, 1, -1);
                                    animFrame = 0;
                                    selectedRow = 0;
                                    lastTick = 0;
                                    animFrame2 = 0;
                                    animPhase = 0;
                                    return;
                                }
                                if (isInsideRect(x, y, 94, 157, 142, 176) && actionCode == 2) {
                                    editState = -1;
                                    setState(4, 3, 2, -1);
                                    animFrame = 0;
                                    selectedRow = 0;
                                    lastTick = 0;
                                    animFrame2 = 0;
                                    animPhase = 0;
                                    return;
                                }
                                if (isInsideRect(x, y, 94, 183, 142, 202) && actionCode == 2) {
                                    editState = -1;
                                    cursorCol2 = -1;
                                    setState(4, 3, 3, -1);
                                    animFrame = 0;
                                    selectedRow = 0;
                                    lastTick = 0;
                                    animFrame2 = 0;
                                    animPhase = 0;
                                    return;
                                }
                                if (isInsideRect(x, y, 94, 209, 142, 228) && actionCode == 2) {
                                    editState = 0;
                                    setState(4, 3, 4, -1);
                                    // recordCount is recounted every time page 4 opens.
                                    cardCount = countActiveSlots();
                                    cursorRow2 = 0;
                                    optionIndex = 0;
                                    cursorRow = 0;
                                    animTimer = 0;
                                    animFrame = 0;
                                    selectedRow = 0;
                                    lastTick = 0;
                                    animFrame2 = 0;
                                    animPhase = 0;
                                    return;
                                }
                                if (isInsideRect(x, y, 94, 235, 142, 254) && actionCode == 2) {
                                    setState(4, 3, 5, -1);
                                    animFrame = 0;
                                    selectedRow = 0;
                                    lastTick = 0;
                                    animFrame2 = 0;
                                    animPhase = 0;
                                    return;
                                }
                                if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                    setState(4, 2, -1, -1);
                                    return;
                                }
                                break;
                        }
                        break;
                    case 4:
                        switch (actionState) {
                            case 0:
                                // Only NPC states 1–3 accept the back button. Every path here
                                // returns or leaves the dispatch, so nothing falls through into
                                // case 1.
                                switch (npcs[entryIndex].facing) {
                                    case 0:
                                        return;
                                    case 1:
                                    case 2:
                                    case 3:
                                        if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                            finishNpcTalk();
                                            return;
                                        }
                                        break touch;
                                    default:
                                        return;
                                }
                            case 1:
                            case 4:
                                return;
                            case 2:
                                if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                    actionState = 0;
                                    selectedRow = 0;
                                    // Back in actionState 2 adds lastGoldAmount to
                                    // actors[1].timer2. Back in actionState 3 drops it by zeroing
                                    // lastGoldAmount.
                                    actors[1].timer2 += cartTotal;
                                    dialogTimer = 0;
                                    return;
                                }
                                break;
                            case 3:
                                if (isInsideRect(x, y, 187, 300, 240, 320)) {
                                    actionState = 0;
                                    selectedRow = 0;
                                    cartTotal = 0;
                                    dialogTimer = 0;
                                    return;
                                }
                                break;
                            default:
                                return;
                        }
                        break;
                    case 5:  // 战斗模式
                        switch (battleState) {
                            case 0:
                                // battleSlots[0] must capture the acting party member before
                                // selectedRow is reused as a command button index below. Every
                                // later path reads the actor back from this slot.
                                battleSlots[0] = selectedRow; //记忆人物索引
                                // Seven buttons, each 21 px wide, start at x 48; button k spans 48
                                // + 21k to 69 + 21k. For example, x 100 falls in button 2
                                // (90–111). A tap outside the bar leaves selectedRow unchanged.
                                if (isInsideRect(x, y, 48, 222, 69, 243)) {
                                    selectedRow = 0;
                                } else if (isInsideRect(x, y, 69, 222, 90, 243)) {
                                    selectedRow = 1;
                                } else if (isInsideRect(x, y, 90, 222, 111, 243)) {
                                    selectedRow = 2;
                                } else if (isInsideRect(x, y, 111, 222, 132, 243)) {
                                    selectedRow = 3;
                                } else if (isInsideRect(x, y, 132, 222, 153, 243)) {
                                    selectedRow = 4;
                                } else if (isInsideRect(x, y, 153, 222, 174, 243)) {
                                    selectedRow = 5;
                                } else if (isInsideRect(x, y, 174, 222, 195, 243)) {
                                    selectedRow = 6;
                                }
                                // The whole bar from 48 to 195 is tested again, so any of the
                                // seven buttons opens the command level, sets battleTimerOn and
                                // restarts battleStartTime.
                                if (isInsideRect(x, y, 48, 222, 195, 243)) {
                                    setState(4, 5, 1, -1);
                                    autoSaveDue = true;
                                    startTime = System.currentTimeMillis();
                                    return;
                                }
                                break touch;
                            case 1:
                                switch (battleSubState) {
                                    case -1:
                                        if (isInsideRect(x, y, 48, 222, 69, 243) && actionCode == 2) {
                                            setState(4, 5, 2, 0);
                                            selectedRow = findFirstReadyEnemy(bulletCount);
                                            attackMode = 0;
                                            animPhase = 0;
                                            battleSlots[1] = 0;
                                            // Each command stores the chosen index in
                                            // battleSlots[1] and mirrors it into buffTimers[1] of
                                            // the acting actor.
                                            actors[battleSlots[0]].buffTimers[1] = battleSlots[1];
                                            return;
                                        }
                                        if (isInsideRect(x, y, 69, 222, 90, 243) && actionCode == 2) {
                                            battleSlots[1] = selectedRow;
                                            // The second command sets bonusMagic to 50 and
                                            // bonusLuck to 1 on the acting actor before
                                            // startEvent(0, 7).
                                            actors[battleSlots[0]].bonusMagic = 50;
                                            actors[battleSlots[0]].bonusLuck = 1;
                                            startEvent(0, 7);
                                            animPhase = 0;
                                            battleSlots[1] = selectedRow;
                                            actors[battleSlots[0]].buffTimers[1] = battleSlots[1];
                                            return;
                                        }
                                        if (isInsideRect(x, y, 90, 222, 111, 243) && actionCode == 2) {
                                            setState(4, 5, 1, 2);
                                            lastTick = 0;
                                            selectedRow = 0;
                                            // cursorCol becomes the length of the acting member's
                                            // ready list.
                                            cursorCol = countReady(battleSlots[0]);
                                            refreshFlagsA(battleSlots[0]);
                                            animPhase = 0;
                                            battleSlots[1] = 2;
                                            actors[battleSlots[0]].buffTimers[1] = battleSlots[1];
                                            return;
                                        }
                                        if (isInsideRect(x, y, 111, 222, 132, 243) && actionCode == 2) {
                                            compactItemTable();
                                            setState(4, 5, 1, 3);
                                            cursorCol2 = 0;
                                            cursorRow2 = 0;
                                            animTimer = 75;
                                            animFrame2 = 0;
                                            animPhase = 0;
                                            battleSlots[1] = selectedRow;
                                            actors[battleSlots[0]].buffTimers[1] = battleSlots[1];
                                            return;
                                        }
                                        if (isInsideRect(x, y, 132, 222, 153, 243) && actionCode == 2) {
                                            setState(4, 5, 1, 4);
                                            selectedRow = 0;
                                            cursorCol = countOwned(battleSlots[0]);
                                            refreshFlagsB(battleSlots[0]);
                                            animPhase = 0;
                                            battleSlots[1] = 4;
                                            actors[battleSlots[0]].buffTimers[1] = battleSlots[1];
                                            return;
                                        }
                                        if (isInsideRect(x, y, 153, 222, 174, 243) && actionCode == 2) {
                                            setState(4, 5, 1, 5);
                                            animPhase = 0;
                                            battleSlots[1] = selectedRow;
                                            actors[battleSlots[0]].buffTimers[1] = battleSlots[1];
                                            return;
                                        }
                                        if (isInsideRect(x, y, 174, 222, 195, 243) && actionCode == 2) {
                                            setState(4, 5, 1, 6);
                                            battleSlots[1] = selectedRow;
                                            animPhase = 0;
                                            actors[battleSlots[0]].buffTimers[1] = battleSlots[1];
                                            updateActorMove(canAdvance(), resolveTaskKind());
                                            return;
                                        }
                                        // A tap outside the bar cancels back to choosing the
                                        // actor, with the cursor restored from battleSlots[0].
                                        if (!isInsideRect(x, y, 48, 222, 195, 243)) {
                                            setState(4, 5, 0, -1);
                                            selectedRow = battleSlots[0];
                                            return;
                                        }
                                        break touch;
                                    case 2:
                                        // A tap outside the popup closes it. backTarget 0 returns
                                        // to the command bar on the stored command; 1 goes back to
                                        // choosing the actor.
                                        if (!isInsideRect(x, y, 78, 136, 165, 215)) {
                                            switch (animPhase) {
                                                case 0:
                                                    setState(4, 5, 1, -1);
                                                    selectedRow = battleSlots[1];
                                                    lastTick = 0;
                                                    return;
                                                case 1:
                                                    setState(4, 5, 0, -1);
                                                    selectedRow = battleSlots[0];
                                                    break;
                                                default:
                                                    break;
                                            }
                                            return;
                                        }
                                        break touch;
                                    case 3:
                                        if (!isInsideRect(x, y, 51, 68, 188, 185)) {
                                            switch (animPhase) {
                                                case 0:
                                                    setState(4, 5, 1, -1);
                                                    selectedRow = battleSlots[1];
                                                    return;
                                                case 1:
                                                    setState(4, 5, 0, -1);
                                                    selectedRow = battleSlots[0];
                                                    break;
                                                default:
                                                    break;
                                            }
                                            return;
                                        }
                                        break touch;
                                    case 4:
                                        if (!isInsideRect(x, y, 78, 136, 165, 215)) {
                                            setState(4, 5, 1, -1);
                                            selectedRow = battleSlots[1];
                                            return;
                                        }
                                        break touch;
                                    case 5:
                                        if (!isInsideRect(x, y, 38, 132, 202, 187)) {
                                            setState(4, 5, 1, -1);
                                            selectedRow = battleSlots[1];
                                            break;
                                        }
                                        break touch;
                                    case 7:
                                        if (!isInsideRect(x, y, 51, 68, 188, 185)) {
                                            // Leaving this popup returns to the item list
                                            // (sub-state 3) rather than to the command bar.
                                            setState(4, 5, 1, 3);
                                            return;
                                        }
                                        break touch;
                                    default:
                                        break;
                                }
                                return;
                            case 2:
                                // The rectangle covers the whole 240×320 screen, so any tap on it
                                // returns to the command bar on the stored command.
                                if (isInsideRect(x, y, 0, 0, 240, 320)) {
                                    setState(4, 5, 1, -1);
                                    selectedRow = battleSlots[1];
                                    return;
                                }
                                break touch;
                            case 5:
                                if (isInsideRect(x, y, 0, 0, 240, 320)) {
                                    // Each tap moves the result pages forward 0→1→2→3. Page 1 is
                                    // skipped when hasSubItems is 0 and page 2 when colorMode is
                                    // 0. Page 3 appears only when forceConfirm is set; otherwise
                                    // the tap calls startTransition(0, 1).
                                    switch (comboCount2) {
                                        case 0:
                                            if (hasSubItems == 0) {
                                                if (forceConfirm) {
                                                    comboCount2 = 3;
                                                    return;
                                                }
                                                startTransition(0, 1);
                                                return;
                                            }
                                            comboCount2 = 1;
                                            return;
                                        case 1:
                                            if (colorMode == 0) {
                                                if (forceConfirm) {
                                                    comboCount2 = 3;
                                                    return;
                                                }
                                                startTransition(0, 1);
                                                return;
                                            }
                                            comboCount2 = 2;
                                            return;
                                        case 2:
                                            if (forceConfirm) {
                                                comboCount2 = 3;
                                                return;
                                            }
                                            startTransition(0, 1);
                                            return;
                                        case 3:
                                            startTransition(0, 1);
                                            return;
                                        default:
                                            return;
                                    }
                                }
                                break touch;
                            case 6:
                                if (isInsideRect(x, y, 0, 0, 240, 320)) {
                                    // Any tap returns to the item list and restarts animTimer at
                                    // 75, the same value used when that list first opens.
                                    setState(4, 5, 1, 3);
                                    animTimer = 75;
                                    return;
                                }
                                break touch;
                            default:
                                break;
                        }
                        return;
                    case 6:
                    case 8:
                        // The result screens ignore the continue button until creditsDone is set.
                        if (creditsDone && isInsideRect(x, y, 167, 300, 240, 320)) {
                            fightResult = 1;
                            setState(4, 1, -1, -1);
                            selectedRow = 0;
                        }
                        break;
                    case 7:
                        switch (dialogMode) {
                            case 1:
                                return;
                            case 2:
                                // Leaving the experiment requires canEndExperiment, which is
                                // cleared before the state changes.
                                if (confirmPending && isInsideRect(x, y, 180, 300, 240, 320)) {
                                    confirmPending = false;
                                    setState(4, 2, -1, -1);
                                    busy = true;
                                    subState2 = 6;
                                    // as the key 18 path: the coffin shows opened
                                    GameConstants.scratchBuffer[1] = 1;
                                    effects2[6].state = 1;
                                    dialogMode = -1;
                                    // dialogMode is -1 here, so loadMapImage restores the map
                                    // images that the mini game replaced.
                                    loader.loadMapImage((byte) dialogMode);
                                    return;
                                }
                                break touch;
                            case 3:
                                switch (confirmStep) {
                                    case 0:
                                        return;
                                    case 1:
                                        if (isInsideRect(x, y, 5, 300, 50, 320)) {
                                            if (!confirmPending) {
                                                // 撤销：恢复背包与金币
                                                System.arraycopy(backupBuffer, 0, inventory, 0, inventory.length);
                                                actors[1].timer2 -= backupCount;
                                                musicPlaying = true;
                                                setState(4, 8, -1, -1);
                                                return;
                                            }
                                            break;
                                        }
                                        if (isInsideRect(x, y, 180, 300, 240, 320) && confirmPending) {
                                            // Images listed in loadedIds are released, and
                                            // System.gc is requested before the next map load
                                            // starts. Each id passes through byteValue, so ids
                                            // must lie in 0–127 to index playerImages as stored.
                                            for (int i = 0; i < loadedIds.size(); i++) {
                                                GameDataLoader.playerImages[((Integer) loadedIds.elementAt(i)).byteValue()] = null;
                                            }
                                            loadedIds.removeAllElements();
                                            System.gc();
                                            busy = true;
                                            subState2 = 28;
                                            actors[1].direction = 1;
                                            // shortsB is copied into shortBackup, and
                                            // currentMap is taken from shortsB[19], before mode
                                            // 1 starts loading with restartFlag 1 and loadStage 1.
                                            backupSlots = new short[GameDataLoader.shortsB.length];
                                            foundIndex = 1;
                                            foundMode = 1;
                                            currentMap = GameDataLoader.shortsB[19];
                                            System.arraycopy(GameDataLoader.shortsB, 0, backupSlots, 0, GameDataLoader.shortsB.length);
                                            fightResult = 0;
                                            setState(4, 1, -1, -1);
                                            return;
                                        }
                                        break;
                                    default:
                                        return;
                                }
                                break touch;
                            default:
                                break;
                        }
                        return;
                    case 9:
                        // This is the same slot chooser as the load panel on screen 3, but reached
                        // inside screen 4.
                        if ((isInsideRect(x, y, 20, 62, 220, 112) && phase == 0
                                || isInsideRect(x, y, 20, 113, 220, 163) && phase == 1
                                || isInsideRect(x, y, 20, 164, 220, 214) && phase == 2) && actionCode == 2) {
                            if (unlocked[phase] == 1) {
                                fightResult = 3;
                                setState(4, 1, -1, -1);
                            } else {
                                showMessage(GameConstants.messageTexts[42], 15, 0);
                            }
                        }
                        if (isInsideRect(x, y, 165, 300, 240, 318)) {
                            setState(3, -1, -1, -1);
                            return;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                if (isInsideRect(x, y, 0, 292, 25, 320)) {
                    resumeFromPause();
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Pausing closes both music players and parks the game in mode 5, saving the current mode and
     * section so resumeFromPause can restore them.
     */
    public final void hideNotify() {
        if (GameDataLoader.musicEnabled) {
            GameDataLoader.closePlayer(GameDataLoader.bgMusic);
            GameDataLoader.closePlayer(GameDataLoader.fightMusic);
        }
        // Slot 0 keeps the mode and slot 1 the section; resumeFromPause relies on this layout. A
        // second pause while the pause screen shows keeps the mode saved by the first.
        cameraPos[0] = screenState != 5 ? screenState : cameraPos[0];
        cameraPos[1] = mode;
        screenState = 5;
    }

    // Restarts the music that was playing before the pause and restores the saved mode.
    private static final void resumeFromPause() {
        if (GameDataLoader.musicEnabled) {
            // Mode 4 with section 5 is the fight state that prepareFight enters, so the fight
            // track is restarted instead of the map track.
            if (cameraPos[0] == 4 && cameraPos[1] == 5) {
                loader.loadFightMusic();
                GameDataLoader.playMusic(GameDataLoader.fightMusic);
            } else {
                loader.playBackgroundMusic(GameDataLoader.stageSizes[currentMap]);
                GameDataLoader.playMusic(GameDataLoader.bgMusic);
            }
        }
        // Only the mode is written back; sectionState was never changed by the pause, so it still
        // holds the section that was active.
        screenState = cameraPos[0];
    }

    // Advances the cursor, wrapping back to 0 past max.
    private static final void moveUpState(int current, int max) {
        selectedRow = selectedRow < max ? ++selectedRow : 0;
    }

    // Moves the cursor back, wrapping to max below 0.
    private static final void moveDownState(int current, int max) {
        selectedRow = selectedRow > 0 ? --selectedRow : max;
    }

    // Closes the save store after a failed read of the slot headers.
    private static final void closeSaveStore() {
        try {
            GameDataLoader.saveStore.closeRecordStore();
        } catch (Exception e) {
            System.out.println("closeSaveStore: " + e);
        }
    }

    // Removes empty (-1) entries from the item/count pairs, keeping their order.
    private static final void compactItemTable() {
        // itemSlots must be at least as long as winItemTable, and the table must have an even
        // length because it is read as pairs.
        System.arraycopy(inventory, 0, backupBuffer, 0, inventory.length);
        for (int i = 0; i < inventory.length; i += 2) {
            inventory[i] = -1;
            inventory[i + 1] = 0;
        }
        int target = 0;
        // Example: [3,2, -1,0, 5,1] becomes [3,2, 5,1, -1,0]; freed pairs at the end are (-1, 0).
        for (int source = 0; source < inventory.length; source += 2) {
            if (backupBuffer[source] != -1) {
                inventory[target] = backupBuffer[source];
                inventory[target + 1] = backupBuffer[source + 1];
                target += 2;
            }
        }
    }

    /**
     * Sets the mode first, then runs the entry work for the new mode or section; the extra
     * arguments are kept only by the sections that read them.
     */
    public static final void setState(int newMode, int newState, int subState, int option) {
        screenState = newMode;
        switch (newMode) {
            case 1:
                GameDataLoader.loadLogoImages();
                battleTime = 0;
                break;
            case 3:
                GameCanvas.subState = newState;
                switch (newState) {
                    default:
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        break;
                }
                break;
            case 4:
                mode = newState;
                switch (newState) {
                    case 1:
                        // Two tips are picked with different randomInt argument ranges, one for
                        // each line.
                        labels[0] = GameConstants.loadingTips[GameDataLoader.randomInRange(7, 0)];
                        labels[1] = GameConstants.loadingTips[GameDataLoader.randomInRange(10, 7)];
                        animTimer = 125;
                        optionIndex = 0;
                        messageShown = false;
                        // Loading uses xploc and mapNo as they are now, so callers such as
                        // findDoor must set both before entering this section.
                        loader.startLoading(1, fightResult, currentMap);
                        break;
                    case 3:
                        // subState and option are kept as slideOffsetY and slideOffsetX; option is
                        // stored only when subState is 1 or 5 and otherwise keeps its earlier
                        // value.
                        panelState = subState;
                        switch (subState) {
                            case 1:
                            case 5:
                                detailState = option;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 5:
                        battleState = subState;
                        switch (subState) {
                            case 0:
                            case 1:
                                // option is stored as actionIndex only for actions 0 and 1 and
                                // otherwise keeps its earlier value.
                                battleSubState = option;
                                switch (option) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                    default:
                                        break;
                                }
                                break;
                            case 2:
                            case 3:
                            default:
                                break;
                        }
                        break;
                    case 6:
                        GameDataLoader.loadGameWinImage();
                        // the credits share the story roll's scroll; a game over sets creditsDone
                        creditsScroll = 0;
                        creditsDone = false;
                        break;
                    case 8:
                        GameDataLoader.gameOverScreen();
                        break;
                    case 2:
                    case 4:
                    case 7:
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Door records are 15 shorts each: 0..3 are the trigger rectangle, 4 is the target map and 13
     * is the required item, or -1 for none. The first door in table order that overlaps wins.
     */
    public static final boolean findDoor(int[] collisionRect) {
        int doorCount = GameDataLoader.shortsB.length / 15;
        int[] doorRect = new int[4];
        for (int i = 0; i < doorCount; ++i) {
            for (int j = 0; j < 4; ++j)
                doorRect[j] = GameDataLoader.shortsB[i * 15 + j];
            if (intersects(collisionRect, doorRect)) {
                short reqItem = GameDataLoader.shortsB[i * 15 + 13];
                // A locked door blocks entry and shows a message unless the required item's
                // scratchBuffer entry equals 4; it returns false so the caller does not treat it
                // as a map change.
                if (reqItem != -1 && GameConstants.scratchBuffer[reqItem] != 4) {
                    showMessage(GameConstants.messageTexts[58], 30, 0);
                    return false;
                }
                // The whole door table of the current map is copied before mapNo is switched and
                // loading starts.
                backupSlots = new short[GameDataLoader.shortsB.length];
                foundIndex = i;
                foundMode = 1;
                fightResult = 0;
                currentMap = GameDataLoader.shortsB[i * 15 + 4];
                System.arraycopy(GameDataLoader.shortsB, 0, backupSlots, 0, GameDataLoader.shortsB.length);
                setState(4, 1, -1, -1);
                return true;
            }
        }
        return false;
    }

    /**
     * Tiles are 24 pixels square, and a tile blocks when its top four bits (value >> 12) equal 1.
     * When dx is non-zero, only the horizontal move is checked and dy is ignored.
     */
    public static final boolean canMoveTo(int[] playerRect, int dx, int dy) {
        int cX = 0, cY = 0;
        int leftTile = playerRect[0] / 24;
        int topTile = playerRect[1] / 24;
        int rightTile = (playerRect[0] + playerRect[2]) / 24;
        int bottomTile = (playerRect[1] + playerRect[3]) / 24;

        // Only the column or row just past the leading edge is tested, across every tile the
        // rectangle spans on the other axis. Example: x=50, w=20, dx=4 tests column (50+20+4)/24 =
        // 3.
        if (dx != 0) {
            if (dx < 0) {
                for (int tileY = topTile; tileY <= bottomTile; tileY++) {
                    // cY holds a column index here. Java division truncates toward zero, so a
                    // target of -1 to -23 maps to column 0, and only -24 or less counts as off the
                    // map.
                    cY = (playerRect[0] + dx) / 24;
                    if (cY >= 0 && GameDataLoader.mapLayer1[tileY][cY] >> 12 != 1) continue;
                    return false;
                }
                return true;
            } else {
                for (int tileY = topTile; tileY <= bottomTile; tileY++) {
                    cY = (playerRect[0] + playerRect[2] + dx) / 24;
                    // A column at or past the map width blocks the move.
                    if (cY < GameDataLoader.mapLayer1[0].length && GameDataLoader.mapLayer1[tileY][cY] >> 12 != 1) continue;
                    return false;
                }
                return true;
            }
        }
        if (dy != 0) {
            if (dy < 0) {
                for (int tileX = leftTile; tileX <= rightTile; tileX++) {
                    cX = (playerRect[1] + dy) / 24;
                    if (cX >= 0 && GameDataLoader.mapLayer1[cX][tileX] >> 12 != 1) continue;
                    return false;
                }
                return true;
            } else {
                for (int tileX = leftTile; tileX <= rightTile; tileX++) {
                    cX = (playerRect[1] + playerRect[3] + dy) / 24;
                    // A row at or past the map height blocks the move.
                    if (cX < GameDataLoader.mapLayer1.length && GameDataLoader.mapLayer1[cX][tileX] >> 12 != 1) continue;
                    return false;
                }
                return true;
            }
        }
        return true;
    }

    /**
     * Returns false when the rectangle overlaps an active trap whose state is not -1. Trap records
     * in trapData are 5 values each.
     */
    public static final boolean matchesTile(int[] playerRect) {
        try {
            for (int i = 0; i < GameDataLoader.shortsC.length / 5; ++i) {
                if (effects2[i].active && effects2[i].state != -1 && intersects(playerRect, effects2[i].getBounds())) return false;
            }
            return true;
        } catch (Exception e) {
            System.out.println(new StringBuffer("actorCollideSptrap: ").append(e).toString());
            return false;
        }
    }

    /**
     * Returns false when the rectangle overlaps an active NPC. itemSpriteData holds 8 values per
     * NPC, and a map with no entry never blocks.
     */
    public static final boolean matchesPowerUp(int[] collisionRect) {
        try {
            if (GameConstants.tileMap[currentMap] != null) {
                for (int i = 0; i < GameConstants.tileMap[currentMap].length / 8; ++i) {
                    if (npcs[i].active && intersects(collisionRect, npcs[i].getBounds(0, 0))) return false;
                }
                return true;
            }
            return true;
        } catch (Exception e) {
            System.out.println(new StringBuffer("actorCollideWithNpc: ").append(e).toString());
            return false;
        }
    }

    // Picks the enemies for the fight (by chance from the map's pool, or the fixed encounter in slot 1),
    // places actors and monsters, resets the fight state and switches to it.
    private static void prepareFight(boolean playerOnly) {
        try {
            if (GameDataLoader.loadDone) {
                GameMIDlet.display.vibrate(200);
            }
            loader.loadFightImages();
            // Each actor's world position and facing are stored in tmpValues before the fight moves
            // it. Actor 1 is always stored; actors 0 and 2 are stored only when playerOnly is set.
            actors[1].tmpValues[0] = actors[1].posX;
            actors[1].tmpValues[1] = actors[1].posY;
            actors[1].tmpValues[2] = actors[1].direction;
            if (playerOnly) {
                actors[0].tmpValues[0] = actors[0].posX;
                actors[0].tmpValues[1] = actors[0].posY;
                actors[0].tmpValues[2] = actors[0].direction;
                actors[2].tmpValues[0] = actors[2].posX;
                actors[2].tmpValues[1] = actors[2].posY;
                actors[2].tmpValues[2] = actors[2].direction;
            }
            // The map scroll is saved here because the fight resets it to 0,0.
            cameraTarget[0] = cameraX;
            cameraTarget[1] = cameraY;
            // A fixed encounter always has 3 enemies. Otherwise the count is 1 to 5.
            if (playerOnly) bulletCount = 3;
            else bulletCount = Math.abs(GameDataLoader.nextRandom()) % 5 + 1;

            int count = bulletCount;
            // Three bytes per enemy: monster id, sprite id, image index.
            byte[] enemyMapping = new byte[count * 3];
            // mapEnemyPool entries are 4 bytes each: monster id, sprite id, chance, image index.
            byte[] chances = new byte[animTable[currentMap].length >> 2];
            for (int i = 0; i < animTable[currentMap].length >> 2; i++) {
                chances[i] = animTable[currentMap][(i << 2) + 2];
            }
            if (!playerOnly) {
                for (int i = 0; i < count; i++) {
                    int roll = GameDataLoader.randomInRange(100, 0);
                    for (int j = 0; j < chances.length; j++) {
                        // Chances are used as cumulative thresholds in ascending order, and the
                        // first entry with roll <= chance wins. Example: {40, 80, 100} with a roll
                        // of 55 picks the second entry. If no entry matches, the triple stays
                        // 0,0,0.
                        if (roll <= chances[j]) {
                            enemyMapping[i * 3] = animTable[currentMap][j << 2];
                            enemyMapping[i * 3 + 1] = animTable[currentMap][(j << 2) + 1];
                            enemyMapping[i * 3 + 2] = animTable[currentMap][(j << 2) + 3];
                            break;
                        }
                    }
                }
            } else {
                for (int i = 0; i < count; i++) {
                    if (i != 1) {
                        int roll = GameDataLoader.randomInRange(100, 0);
                        for (int j = 0; j < chances.length; j++) {
                            if (roll <= chances[j]) {
                                enemyMapping[i * 3] = animTable[currentMap][j << 2];
                                enemyMapping[i * 3 + 1] = animTable[currentMap][(j << 2) + 1];
                                enemyMapping[i * 3 + 2] = animTable[currentMap][(j << 2) + 3];
                                break;
                            }
                        }
                    } else {
                        // Slot 1 takes the encounter's own enemy from its 11-value record: fields
                        // 5, 6 and 10 give the monster id, sprite id and image index.
                        enemyMapping[i * 3] = (byte) GameDataLoader.stageShorts[currentMap][eventIndex * 11 + 5];
                        enemyMapping[i * 3 + 1] = (byte) GameDataLoader.stageShorts[currentMap][eventIndex * 11 + 6];
                        enemyMapping[i * 3 + 2] = (byte) GameDataLoader.stageShorts[currentMap][eventIndex * 11 + 10];
                    }
                }
            }

            for (int i = 0; i < bulletCount; ++i) {
                byte c = enemyMapping[i * 3];
                // levelWaveMap[enemyCount - 1] lists x,y pairs for each slot, so enemyCount must
                // be between 1 and 5. monsterData has 11 values per monster: 0 is the frame, 1..4
                // are the bounds, and 5..6 are passed to setup.
                monsters[i].initSprite(
                        GameDataLoader.needFrames[bulletCount - 1][i << 1],
                        GameDataLoader.needFrames[bulletCount - 1][(i << 1) + 1],
                        GameDataLoader.needShortsC[c * 11 + 5],
                        GameDataLoader.needShortsC[c * 11 + 6],
                        c,
                        enemyMapping[i * 3 + 1],
                        0);
                monsters[i].start(i, 3, 2,
                        GameDataLoader.needShortsC[c * 11], 0);
                monsters[i].setup(
                        (byte) -1, (byte) -1, (byte) -1,
                        GameDataLoader.needShortsC[c * 11 + 1],
                        GameDataLoader.needShortsC[c * 11 + 2],
                        GameDataLoader.needShortsC[c * 11 + 3],
                        GameDataLoader.needShortsC[c * 11 + 4]
                );
                monsters[i].offsetX = 0;
                monsters[i].offsetY = 0;
                // A sprite image is loaded only once per sprite id, and each id loaded here is
                // recorded in spritePool.
                if (GameDataLoader.playerImages[enemyMapping[i * 3 + 1]] == null) {
                    loadedIds.addElement(new Integer(enemyMapping[i * 3 + 1]));
                    GameDataLoader.playerImages[enemyMapping[i * 3 + 1]] = loader.loadIndexedImage("playeri", "a", enemyMapping[i * 3 + 2]);
                }
            }

            for (int i = 0; i < actors.length; ++i) {
                // Actors with no energy left sit out the fight. Enabled ones are placed at
                // AVATAR_INITIAL_POS pairs: (25,70), (35,125), (25,180).
                if (actors[i].endFrame <= 0) actors[i].visible = false;
                else actors[i].visible = true;
                if (actors[i].visible) {
                    actors[i].setState(3);
                    actors[i].posX = boundsTable[i << 1];
                    actors[i].posY = boundsTable[(i << 1) + 1];
                    actors[i].direction = 3;
                }
            }

            cameraY = 0;
            cameraX = 0;
            comboCount2 = 0;
            bannerShown = false;
            priceAnimTick = 0;
            confirmed = false;
            musicPlaying = false;
            // The panel starts off-screen and unshown.
            enemyRanges[0] = -320;
            enemyRanges[1] = -226;
            aimDir = 0;
            aimDist = 205;
            bannerDone = false;

            if (GameDataLoader.musicEnabled) {
                // The map track is closed before the fight track starts, so only one player is
                // active.
                GameDataLoader.closePlayer(GameDataLoader.bgMusic);
                loader.loadFightMusic();
                GameDataLoader.playMusic(GameDataLoader.fightMusic);
            }

            resetBattleSlots();
            selectedRow = findFirstReadyHero();
            busy = false;
            // The fight section is set before the transition starts. Any exception is only logged,
            // which can leave the fight partly prepared.
            setState(4, 5, -1, -1);
            startTransition(1, 0);
        } catch (Exception e) {
            System.out.println(new StringBuffer("fightReady: ").append(e).append(" ").append(bulletCount).toString());
        }
    }

    public static final int xToScreenX(int worldX) {
        return worldX - cameraX;
    }

    public static final int toScreenY(int worldY) {
        return worldY - cameraY;
    }

    /**
     * The first two arguments are world coordinates and the last two are width and height, tested
     * against the 240x320 view at the current scroll.
     */
    private static final boolean isOnScreen(int screenX, int screenY, int x, int y) {
        return screenX + x > cameraX && screenX < cameraX + 240 && screenY + y > cameraY && screenY < cameraY + 320;
    }

    /**
     * Overlap test on {x, y, w, h}. Rectangles that only touch do not count. Example: (0,0,10,10)
     * and (10,0,5,5) gives 15 - 0 < 15, which is false; starting the second at x=9 overlaps.
     */
    private static boolean intersects(int[] rect1, int[] rect2) {
        int x1, y1, w1, h1;
        if (rect1[0] < rect2[0]) {
            x1 = rect1[0];
            w1 = rect2[0] + rect2[2];
        } else {
            x1 = rect2[0];
            w1 = rect1[0] + rect1[2];
        }
        if (rect1[1] < rect2[1]) {
            y1 = rect1[1];
            h1 = rect2[1] + rect2[3];
        } else {
            y1 = rect2[1];
            h1 = rect1[1] + rect1[3];
        }
        // The distance from the earlier start to the later rectangle's far edge must be less than
        // the sum of the sizes on both axes.
        return w1 - x1 < rect1[2] + rect2[2] && h1 - y1 < rect1[3] + rect2[3];
    }

    // Advances the scripted scene dialogue on the confirm keys; at the last line moves the scene to its next step.
    private final void handleInput() {
        sceneSwitch:
        switch (dirtyFlag) {
            case 0:
                switch (subState2) {
                    case 4:
                        // Key codes 16 and 5 are the confirm keys; any other key leaves the
                        // dialogue unchanged.
                        if (lastKey != 16 && lastKey != 5) {
                            break sceneSwitch;
                        }
                        // cursor is the index of the dialogue line shown and subIndex is the
                        // number of lines. While lines remain, the next one is split for display.
                        // When there are 0 or 1 lines, the scene moves straight to its next step.
                        if (selectedRow < cursorCol - 1) {
                            moveUpState(0, cursorCol - 1);
                            detailLines = GameDataLoader.splitString(GameConstants.dialogueLines[dirtyFlag][selectedRow]);
                            keyReleased(lastKey);
                            return;
                        }
                        subState2 = 5;
                        actors[0].scriptIndex = 1;
                        saveData[0] = 0;
                        actors[2].scriptIndex = 1;
                        saveData[2] = 0;
                        break;
                    default:
                        break;
                }
                return;
            case 1:
                switch (subState2) {
                    case 3:
                    case 8:
                    case 10:
                    case 12:
                    case 16:
                    case 21:
                    case 25:
                    case 31:
                        if (lastKey != 16 && lastKey != 5) {
                            break sceneSwitch;
                        }
                        if (selectedRow < cursorCol - 1) {
                            moveUpState(0, cursorCol - 1);
                            detailLines = GameDataLoader.splitString(GameConstants.dialogueLines[dirtyFlag][selectedRow]);
                            keyReleased(lastKey);
                            return;
                        }
                        switch (subState2) {
                            case 3:
                                subState2 = 4;
                                actors[0].scriptIndex = 1;
                                actors[2].scriptIndex = 1;
                                saveData[0] = 0;
                                saveData[2] = 0;
                                return;
                            case 8:
                                subState2 = 9;
                                startTime = System.currentTimeMillis();
                                showMessage(GameConstants.messageTexts[36], 20, 0);
                                return;
                            case 10:
                                subState2 = 11;
                                actors[1].scriptIndex = 2;
                                actors[0].scriptIndex = 3;
                                actors[2].scriptIndex = 3;
                                saveData[1] = 0;
                                saveData[0] = 0;
                                saveData[2] = 0;
                                return;
                            case 12:
                                subState2 = 13;
                                cameraTarget[0] = cameraX;
                                cameraTarget[1] = cameraY;
                                return;
                            case 16:
                                subState2 = 17;
                                actors[0].scriptIndex = 4;
                                actors[2].scriptIndex = 4;
                                saveData[0] = 0;
                                saveData[2] = 0;
                                return;
                            case 21:
                                subState2 = 22;
                                cameraTarget[0] = cameraX;
                                cameraTarget[1] = cameraY;
                                return;
                            case 25:
                                subState2 = 26;
                                return;
                            case 31:
                                subState2 = 32;
                                actors[0].scriptIndex = 7;
                                actors[2].scriptIndex = 7;
                                saveData[0] = 0;
                                saveData[2] = 0;
                                return;
                            default:
                                return;
                        }
                    default:
                        break;
                }
                return;
            case 2:
                switch (subState2) {
                    case 3:
                    case 5:
                        if (lastKey != 16 && lastKey != 5) {
                            break sceneSwitch;
                        }
                        if (selectedRow < cursorCol - 1) {
                            moveUpState(0, cursorCol - 1);
                            detailLines = GameDataLoader.splitString(GameConstants.dialogueLines[dirtyFlag][selectedRow]);
                            keyReleased(lastKey);
                            return;
                        }
                        switch (subState2) {
                            case 3:
                                subState2 = 4;
                                return;
                            case 5:
                                subState2 = 6;
                                actors[0].scriptIndex = 1;
                                actors[2].scriptIndex = 1;
                                saveData[0] = 0;
                                saveData[2] = 0;
                                return;
                            default:
                                return;
                        }
                    default:
                        break;
                }
                return;
            case 3:
                switch (subState2) {
                    case 3:
                    case 6:
                    case 8:
                        if (lastKey != 16 && lastKey != 5) {
                            break sceneSwitch;
                        }
                        if (selectedRow < cursorCol - 1) {
                            moveUpState(0, cursorCol - 1);
                            detailLines = GameDataLoader.splitString(GameConstants.dialogueLines[dirtyFlag][selectedRow]);
                            keyReleased(lastKey);
                            return;
                        }
                        switch (subState2) {
                            case 3:
                                subState2 = 4;
                                cameraTarget[0] = cameraX;
                                cameraTarget[1] = cameraY;
                                levelIndex = cameraTarget[1] - 44;
                                return;
                            case 6:
                                subState2 = 7;
                                return;
                            case 8:
                                subState2 = 9;
                                actors[0].scriptIndex = 1;
                                actors[2].scriptIndex = 1;
                                saveData[0] = 0;
                                saveData[2] = 0;
                                return;
                            default:
                                return;
                        }
                    default:
                        break;
                }
                return;
            case 4:
            case 7:
            case 8:
            case 9:
                switch (subState2) {
                    case 3:
                        if (lastKey != 16 && lastKey != 5) {
                            break sceneSwitch;
                        }
                        if (selectedRow < cursorCol - 1) {
                            moveUpState(0, cursorCol - 1);
                            detailLines = GameDataLoader.splitString(GameConstants.dialogueLines[dirtyFlag][selectedRow]);
                            keyReleased(lastKey);
                            return;
                        }
                        subState2 = 4;
                        actors[0].scriptIndex = 1;
                        actors[2].scriptIndex = 1;
                        saveData[0] = 0;
                        saveData[2] = 0;
                        // Only scene 9 ends the dialogue by entering the section that loads the
                        // win image.
                        if (dirtyFlag == 9) {
                            setState(4, 6, -1, -1);
                            break;
                        }
                        break sceneSwitch;
                    default:
                        break;
                }
                return;
            case 5:
                switch (subState2) {
                    case 3:
                    case 6:
                    case 8:
                        if (lastKey != 16 && lastKey != 5) {
                            break sceneSwitch;
                        }
                        if (selectedRow < cursorCol - 1) {
                            moveUpState(0, cursorCol - 1);
                            detailLines = GameDataLoader.splitString(GameConstants.dialogueLines[dirtyFlag][selectedRow]);
                            keyReleased(lastKey);
                            return;
                        }
                        switch (subState2) {
                            case 3:
                                subState2 = 4;
                                actors[2].scriptIndex = 1;
                                saveData[2] = 0;
                                cameraTarget[0] = cameraX;
                                cameraTarget[1] = cameraY;
                                return;
                            case 6:
                                subState2 = 7;
                                actors[2].scriptIndex = 2;
                                saveData[2] = 0;
                                return;
                            case 8:
                                subState2 = 9;
                                actors[0].scriptIndex = 2;
                                actors[2].scriptIndex = 3;
                                saveData[0] = 0;
                                saveData[2] = 0;
                                return;
                            default:
                                return;
                        }
                    default:
                        break;
                }
                return;
            case 6:
                switch (subState2) {
                    case 3:
                    case 5:
                        // Scene 6 also ignores confirm while inputLocked is set.
                        if ((lastKey != 16 && lastKey != 5) || inputLocked) {
                            break;
                        }
                        if (selectedRow < cursorCol - 1) {
                            moveUpState(0, cursorCol - 1);
                            detailLines = GameDataLoader.splitString(GameConstants.dialogueLines[dirtyFlag][selectedRow]);
                            keyReleased(lastKey);
                            return;
                        }
                        switch (subState2) {
                            case 3:
                                // The last line of scene 6 step 3 leaves through a transition with
                                // exit mode 2 instead of advancing sceneStep.
                                startTransition(0, 0);
                                choice = 2;
                                return;
                            case 5:
                                subState2 = 6;
                                actors[0].scriptIndex = 1;
                                actors[2].scriptIndex = 1;
                                saveData[0] = 0;
                                saveData[2] = 0;
                                break;
                            default:
                                break;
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

    // Dispatches the last pressed key according to the current screen and its sub-states.
    private final void handleInput2() {
        switch (screenState) {
            case 0:
                return;
            case 2:
                // Keys 5, 16 and 17 start with music on and track 0, and key 18 starts with music
                // off. Both go to the title.
                switch (lastKey) {
                    case 5:
                    case 16:
                    case 17:
                        GameDataLoader.musicEnabled = true;
                        loader.playBackgroundMusic(0);
                        GameDataLoader.playMusic(GameDataLoader.bgMusic);
                        setState(3, -1, -1, -1);
                        break;
                    case 18:
                        GameDataLoader.musicEnabled = false;
                        setState(3, -1, -1, -1);
                        break;
                }
                keyReleased(lastKey);
                return;
            case 3:
                switch (subState) {
                    case 0:
                        break;
                    case 1:
                        switch (lastKey) {
                            case 2:
                            case 19:
                                if (phase > 0) {
                                    phase--;
                                }
                                break;
                            case 5:
                            case 16:
                                // Only slots whose unlocked flag is 1 can be loaded. Others show
                                // messageTexts[42].
                                if (unlocked[phase] == 1) {
                                    fightResult = 3;
                                    setState(4, 1, -1, -1);
                                } else {
                                    showMessage(GameConstants.messageTexts[42], 15, 0);
                                }
                                break;
                            case 8:
                            case 20:
                                if (phase < 2) {
                                    phase++;
                                }
                                break;
                            case 18:
                                setState(3, -1, -1, -1);
                                break;
                        }
                        keyReleased(lastKey);
                        break;
                    case 2:
                        switch (lastKey) {
                            case 2:
                            case 19:
                                if (optionIndex > 0) {
                                    optionIndex--;
                                }
                                break;
                            case 4:
                            case 21:
                                // Volume stays within 0..8 and changes only while music is on.
                                // Each step is applied to bgMusic at once.
                                if (GameDataLoader.musicEnabled && musicVolume > 0) {
                                    GameDataLoader.setMusicVolume(--musicVolume, GameDataLoader.bgMusic);
                                }
                                break;
                            case 5:
                            case 16:
                                if (optionIndex == 0) {
                                    if (GameDataLoader.musicEnabled) {
                                        GameDataLoader.musicEnabled = false;
                                        GameDataLoader.closePlayer(GameDataLoader.bgMusic);
                                    } else {
                                        GameDataLoader.musicEnabled = true;
                                        // Turning music back on starts the track for where the
                                        // options were opened from. From the title (optionsReturn
                                        // 1) it is track 0; from the game menu (2) it is the
                                        // current map's entry in mapMusic.
                                        switch (listMode) {
                                            case 1:
                                                loader.playBackgroundMusic(0);
                                                break;
                                            case 2:
                                                loader.playBackgroundMusic(GameDataLoader.stageSizes[currentMap]);
                                                break;
                                        }
                                        GameDataLoader.playMusic(GameDataLoader.bgMusic);
                                    }
                                } else if (optionIndex == 1) {
                                    GameDataLoader.loadDone = !GameDataLoader.loadDone;
                                }
                                break;
                            case 6:
                            case 22:
                                if (GameDataLoader.musicEnabled && musicVolume < 8) {
                                    GameDataLoader.setMusicVolume(++musicVolume, GameDataLoader.bgMusic);
                                }
                                break;
                            case 8:
                            case 20:
                                if (optionIndex < 1) {
                                    optionIndex++;
                                }
                                break;
                            case 18:
                                // optionsReturn decides where back goes. Value 1 returns to the
                                // title and is cleared; value 2 returns to the in-game system
                                // menu.
                                switch (listMode) {
                                    case 1:
                                        listMode = 0;
                                        setState(3, -1, -1, -1);
                                        break;
                                    case 2:
                                        setState(4, 3, 5, -1);
                                        break;
                                }
                                break;
                        }
                        break;
                    case 3:
                        switch (lastKey) {
                            case 2:
                            case 19:
                                if (lastTick > 0) {
                                    lastTick--;
                                }
                                break;
                            case 8:
                            case 20:
                                // Seven lines are shown, so the last start line is length - 7.
                                // Example: 12 lines allow offsets 0..5. With fewer than seven
                                // lines, down never scrolls.
                                if (lastTick < GameConstants.infoSections[0].length - 7) {
                                    lastTick++;
                                }
                                break;
                            case 18:
                                switch (listMode) {
                                    case 1:
                                        listMode = 0;
                                        lastTick = 0;
                                        setState(3, -1, -1, -1);
                                        break;
                                    case 2:
                                        setState(4, 3, 5, -1);
                                        lastTick = 0;
                                        break;
                                }
                                break;
                        }
                        break;
                    case 4:
                        switch (lastKey) {
                            case 2:
                            case 19:
                                if (lastTick > 0) {
                                    lastTick--;
                                }
                                break;
                            case 8:
                            case 20:
                                if (lastTick < GameConstants.infoSections[1].length - 7) {
                                    lastTick++;
                                }
                                break;
                            case 18:
                                switch (listMode) {
                                    case 1:
                                        listMode = 0;
                                        lastTick = 0;
                                        setState(3, -1, -1, -1);
                                        break;
                                    case 2:
                                        setState(4, 3, 5, -1);
                                        lastTick = 0;
                                        break;
                                }
                                break;
                        }
                        break;
                    default:
                        switch (lastKey) {
                            case 2:
                            case 19:
                                moveDownState(0, 5);
                                break;
                            case 5:
                            case 16:
                                switch (selectedRow) {
                                    case 0:
                                    case 1:
                                        try {
                                            // Slot s is stored as record s + 1. Each record is
                                            // read as 3 unlocked bytes, three int stats and a UTF
                                            // name, and this order must match how the records were
                                            // stored. Every record carries all three unlocked
                                            // flags, so the flags from the last record read
                                            // remain.
                                            GameDataLoader.saveStore = GameDataLoader.openRecordStore("gz_1", true);
                                            // An empty store leaves slot data and unlocked flags
                                            // as they were.
                                            if (GameDataLoader.saveStore.getNumRecords() > 0) {
                                                for (int slot = 0; slot < unlocked.length; slot++) {
                                                    byte[] record = GameDataLoader.saveStore.getRecord(slot + 1);
                                                    if (record == null) continue; // a slot never saved: addRecord(null, 0, 0)
                                                    ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
                                                    DataInputStream dataStream = new DataInputStream(byteStream);

                                                    for (int index = 0; index < unlocked.length; index++) {
                                                        unlocked[index] = dataStream.readByte();
                                                    }
                                                    grid[slot][0] = dataStream.readInt();
                                                    grid[slot][1] = dataStream.readInt();
                                                    grid[slot][2] = dataStream.readInt();
                                                    labels2[slot] = dataStream.readUTF();
                                                    dataStream.close();
                                                }
                                            }
                                            GameDataLoader.saveStore.closeRecordStore();
                                        } catch (Exception exception) {
                                            System.out.println(new StringBuffer("菜单读取进度:").append(exception).toString());
                                            closeSaveStore();
                                        }
                                        // Rows 0 and 1 both read the slot headers first. Row 0
                                        // records the intro start time, and row 1 opens the load
                                        // list at slot 0.
                                        if (selectedRow == 0) {
                                            dialogTime = System.currentTimeMillis();
                                            setState(4, 0, -1, -1);
                                        } else {
                                            phase = 0;
                                            setState(3, 1, -1, -1);
                                        }
                                        break;
                                    case 2:
                                        setState(3, 2, -1, -1);
                                        listMode = 1;
                                        optionIndex = 0;
                                        break;
                                    case 3:
                                        setState(3, 3, -1, -1);
                                        listMode = 1;
                                        lastTick = 0;
                                        break;
                                    case 4:
                                        setState(3, 4, -1, -1);
                                        listMode = 1;
                                        lastTick = 0;
                                        break;
                                    case 5:
                                        setState(0, -1, -1, -1);
                                        startTime = System.currentTimeMillis();
                                        loader.closeMusics();
                                        break;
                                }
                                break;
                            case 8:
                            case 20:
                                moveUpState(0, 5);
                                break;
                        }
                        break;
                }
                keyReleased(lastKey);
                return;
            case 4:
                switch (mode) {
                    case 0:
                        switch (lastKey) {
                            case 2:
                            case 19:
                                // Up sets scrollSpeed 4 and confirm stops it. Down sets -2 only
                                // while creditsScroll is above 0, so scrolling back stops at the
                                // start.
                                keyReleasedFlag = 4;
                                return;
                            case 5:
                            case 16:
                                keyReleasedFlag = 0;
                                return;
                            case 8:
                            case 20:
                                if (creditsScroll > 0) {
                                    keyReleasedFlag = -2;
                                    return;
                                }
                                keyReleasedFlag = 0;
                                return;
                            case 18:
                                // Key 18 skips ahead the same way from either intro stage: map 0,
                                // loadStage 0, loadAction 0.
                                switch (fightTurn) {
                                    case 0:
                                        currentMap = 0;
                                        foundMode = 0;
                                        fightResult = 0;
                                        setState(4, 1, -1, -1);
                                        break;
                                    case 1:
                                        currentMap = 0;
                                        foundMode = 0;
                                        fightResult = 0;
                                        setState(4, 1, -1, -1);
                                        break;
                                }
                                keyReleased(lastKey);
                                break;
                        }
                        return;
                    case 1:
                        // Any key during mode 1 resets the intro stage, the credit scroll, the
                        // credit line and scrollOffset.
                        fightTurn = 1;
                        creditsScroll = 0;
                        blinkTick = 0;
                        lastTick = 0;
                        return;
                    case 2:
                        // While a script runs, keys go only to handleScriptKey, and -1 means no
                        // key. Key 16 clears scriptKeyState before it is handled.
                        if (!busy) {
                            // inputLocked blocks movement and interaction, and menuLocked
                            // separately blocks the menu keys.
                            if (!inputLocked) {
                                actors[1].onKey(lastKey);
                            }
                            if (!messageShown) {
                                switch (lastKey) {
                                    case 1:
                                        // Menus opened from the field set menuSource 1, so back
                                        // returns to the field. Menus opened from the system menu
                                        // use 0 and restore that menu's row.
                                        setState(4, 3, 0, -1);
                                        animFrame = 0;
                                        selectedRow = 0;
                                        lastTick = 0;
                                        animFrame2 = 0;
                                        animPhase = 1;
                                        keyReleased(lastKey);
                                        return;
                                    case 3:
                                        compactItemTable();
                                        editState = -1;
                                        cursorCol2 = 0;
                                        setState(4, 3, 1, -1);
                                        animFrame = 0;
                                        selectedRow = 0;
                                        lastTick = 0;
                                        animFrame2 = 0;
                                        animPhase = 1;
                                        keyReleased(lastKey);
                                        return;
                                    case 5:
                                    case 16:
                                        if (!inputLocked) {
                                            if (checkNpcDialog()) {
                                                dialogTimer = 0;
                                                setState(4, 4, -1, -1);
                                                // NPC types decide the dialog rows. Type 0 plays
                                                // plain lines and entryCount is the number of lines.
                                                // Type 1 lists the quests kept by filterSelectable.
                                                // Type 2 offers two fixed rows, buy and sell. Type 3
                                                // offers buy, sell and then its quests, so
                                                // entryCount is 2 plus the quest count.
                                                switch (npcs[entryIndex].facing) {
                                                    case 0:
                                                        cursorCol = GameConstants.npcDialogs[npcs[entryIndex].type].length;
                                                        detailLines = GameDataLoader.splitString(GameConstants.npcDialogs[npcs[entryIndex].type][0]);
                                                        break;
                                                    case 1:
                                                        detailLines = GameDataLoader.splitString(GameConstants.npcDialogs[npcs[entryIndex].type][0]);
                                                        cursorCol = (itemIds = filterSelectable(GameConstants.npcQuests[npcs[entryIndex].type])).length;
                                                        animTimer = 15;
                                                        break;
                                                    case 2:
                                                        detailLines = GameDataLoader.splitString(GameConstants.npcDialogs[npcs[entryIndex].type][0]);
                                                        cursorCol = 2;
                                                        break;
                                                    case 3:
                                                        detailLines = GameDataLoader.splitString(GameConstants.npcDialogs[npcs[entryIndex].type][0]);
                                                        itemIds = filterSelectable(GameConstants.npcQuests[npcs[entryIndex].type]);
                                                        cursorCol = 2 + itemIds.length;
                                                        break;
                                                }
                                            } else {
                                                // When no NPC is in reach, the same press checks
                                                // traps instead.
                                                tryOpenBox();
                                            }
                                        }
                                        // The shop state and the row are reset even when no dialog
                                        // opened.
                                        actionState = 0;
                                        selectedRow = 0;
                                        keyReleased(lastKey);
                                        return;
                                    case 7:
                                        editState = -1;
                                        setState(4, 3, 2, -1);
                                        animFrame = 0;
                                        selectedRow = 0;
                                        lastTick = 0;
                                        animFrame2 = 0;
                                        animPhase = 1;
                                        keyReleased(lastKey);
                                        return;
                                    case 9:
                                        editState = 0;
                                        setState(4, 3, 4, -1);
                                        cardCount = countActiveSlots();
                                        cursorRow2 = 0;
                                        optionIndex = 0;
                                        cursorRow = 0;
                                        animTimer = 40;
                                        animFrame = 0;
                                        selectedRow = 0;
                                        lastTick = 0;
                                        animFrame2 = 0;
                                        animPhase = 1;
                                        keyReleased(lastKey);
                                        return;
                                    case 18:
                                        if (!inputLocked) {
                                            selectedRow = 0;
                                            setState(4, 3, -1, -1);
                                        }
                                        keyReleased(lastKey);
                                        return;
                                    default:
                                        return;
                                }
                            }
                            return;
                        }
                        if (lastKey != -1) {
                            if (lastKey == 16) {
                                crouchState = 0;
                            }
                            handleInput();
                        }
                        return;
                    case 3: {
                        // Row 2 exists only once actors[2] has joined.
                        int lastRow;
                        if (actors[2].active3) {
                            lastRow = 2;
                        } else {
                            lastRow = 1;
                        }

                        switch (panelState) {
                            case 0:
                                switch (lastKey) {
                                    case 2:
                                    case 19:
                                        if (selectedRow > 0) {
                                            selectedRow--;
                                        }
                                        break;
                                    case 8:
                                    case 20:
                                        if (selectedRow < lastRow) {
                                            selectedRow++;
                                        }
                                        break;
                                    case 18:
                                        switch (animPhase) {
                                            case 0:
                                                selectedRow = 0;
                                                setState(4, 3, -1, -1);
                                                break;
                                            case 1:
                                                setState(4, 2, -1, -1);
                                                break;
                                        }
                                        break;
                                }
                                break;
                            case 1:
                                switch (detailState) {
                                    case 1:
                                        if (lastKey == 18) {
                                            setState(4, 3, 1, -1);
                                        }
                                        break;
                                    case 3:
                                        switch (lastKey) {
                                            case 2:
                                            case 19:
                                                if (optionIndex > 0) {
                                                    optionIndex--;
                                                }
                                                break;
                                            case 5:
                                            case 16:
                                                if (optionIndex == 0) {
                                                    // Inventory holds (id, count) pairs. The grid shows
                                                    // 4x4 cells, and each pageIndex step scrolls one row
                                                    // of four cells, which is 8 shorts. Example:
                                                    // pageIndex 1 and cursorIndex 5 put the id at 8+10 =
                                                    // 18 and the count at 19.
                                                    switch (applyAction(1, (byte) ((cursorRow2 << 3) + (cursorCol2 << 1)), cardTable[selectedRow])) {
                                                        // The result of applyAction picks the next state.
                                                        // Results 1 and 3 go back to the field and start a
                                                        // script: 1 runs script 0 with eventType 5, and 3
                                                        // runs script 6. Results 4 and 5 just return to the
                                                        // field, and any other value returns to the item
                                                        // grid.
                                                        case 1:
                                                            setState(4, 2, -1, -1);
                                                            busy = true;
                                                            dirtyFlag = 5;
                                                            subState2 = 0;
                                                            break;
                                                        case 3:
                                                            setState(4, 2, -1, -1);
                                                            busy = true;
                                                            subState2 = 6;
                                                            break;
                                                        case 4:
                                                        case 5:
                                                            setState(4, 2, -1, -1);
                                                            break;
                                                        default:
                                                            setState(4, 3, 1, -1);
                                                            editState = 1;
                                                            break;
                                                    }
                                                } else if (optionIndex == 1) {
                                                    // Items whose type field (itemData offset 1) is 9
                                                    // cannot be dropped, and the slot keeps its item.
                                                    if (GameDataLoader.needShorts[inventory[(cursorRow2 << 3) + (cursorCol2 << 1)] * 17 + 1] == 9) {
                                                        showMessage(GameConstants.messageTexts[40], 15, 0);
                                                    } else {
                                                        // Dropping item 41 clears hasKeyItem. Dropping item
                                                        // 36 sets flags[0] to 1 and questStates[16] to 3.
                                                        // Both happen before the slot is emptied.
                                                        if (inventory[(cursorRow2 << 3) + (cursorCol2 << 1)] == 41) {
                                                            item41InUse = false;
                                                        } else if (inventory[(cursorRow2 << 3) + (cursorCol2 << 1)] == 36) {
                                                            flags[0] = 1;
                                                            GameConstants.scratchBuffer[16] = 3;
                                                        }

                                                        // An empty pair is id -1 with count 0.
                                                        inventory[(cursorRow2 << 3) + (cursorCol2 << 1)] = -1;
                                                        inventory[(cursorRow2 << 3) + (cursorCol2 << 1) + 1] = 0;
                                                    }

                                                    setState(4, 3, 1, -1);
                                                    editState = 1;
                                                } else {
                                                    setState(4, 3, 1, -1);
                                                    editState = 1;
                                                }
                                                break;
                                            case 8:
                                            case 20:
                                                if (optionIndex < 2) {
                                                    optionIndex++;
                                                }
                                                break;
                                            case 18:
                                                setState(4, 3, 1, -1);
                                                editState = 1;
                                                break;
                                        }
                                        break;
                                    case 4:
                                        switch (lastKey) {
                                            case 2:
                                            case 19:
                                                if (optionIndex > 0) {
                                                    optionIndex--;
                                                }
                                                break;
                                            case 5:
                                            case 16:
                                                if (optionIndex == 0) {
                                                    // Only option 0 calls applyAction, with mode 0 and
                                                    // the cell index. Either way the view returns to the
                                                    // equipment cells.
                                                    applyAction(0, (byte) cursorCol2, cardTable[selectedRow]);
                                                }

                                                setState(4, 3, 1, -1);
                                                editState = 0;
                                                break;
                                            case 8:
                                            case 20:
                                                if (optionIndex < 1) {
                                                    optionIndex++;
                                                }
                                                break;
                                            case 18:
                                                setState(4, 3, 1, -1);
                                                editState = 0;
                                                break;
                                        }
                                        break;
                                    default:
                                        switch (editState) {
                                            case -1:
                                                switch (lastKey) {
                                                    case 2:
                                                    case 19:
                                                        if (selectedRow > 0) {
                                                            selectedRow--;
                                                        }
                                                        break;
                                                    case 5:
                                                    case 16:
                                                        editState = 1;
                                                        cursorCol2 = 0;
                                                        animTimer = 120;
                                                        cursorRow2 = 0;
                                                        break;
                                                    case 8:
                                                    case 20:
                                                        if (selectedRow < lastRow) {
                                                            selectedRow++;
                                                        }
                                                        break;
                                                    case 18:
                                                        switch (animPhase) {
                                                            case 0:
                                                                selectedRow = 1;
                                                                setState(4, 3, -1, -1);
                                                                break;
                                                            case 1:
                                                                setState(4, 2, -1, -1);
                                                                break;
                                                        }
                                                        break;
                                                }
                                                break;
                                            case 0:
                                                switch (lastKey) {
                                                    case 2:
                                                    case 19:
                                                        // Up and down move between the eight equipment cells
                                                        // through fixed tables rather than grid arithmetic.
                                                        // The down table is the exact inverse of the up
                                                        // table, for example up takes 3 to 0 and down takes
                                                        // 0 to 3. Changing one mapping means changing its
                                                        // partner so that up followed by down returns to the
                                                        // same cell.
                                                        switch (cursorCol2) {
                                                            case 0:
                                                                cursorCol2 = 7;
                                                                break;
                                                            case 1:
                                                                cursorCol2 = 5;
                                                                break;
                                                            case 2:
                                                                cursorCol2 = 6;
                                                                break;
                                                            case 3:
                                                                cursorCol2 = 0;
                                                                break;
                                                            case 4:
                                                                cursorCol2 = 2;
                                                                break;
                                                            case 5:
                                                                cursorCol2 = 3;
                                                                break;
                                                            case 6:
                                                                cursorCol2 = 1;
                                                                break;
                                                            case 7:
                                                                cursorCol2 = 4;
                                                                break;
                                                        }
                                                        animTimer = 120;
                                                        break;
                                                    case 4:
                                                    case 21:
                                                        // Left and right wrap around the eight cells, so 0
                                                        // goes to 7 and 7 goes to 0.
                                                        if (cursorCol2 > -1) {
                                                            if (--cursorCol2 == -1) {
                                                                cursorCol2 = 7;
                                                            }
                                                            animTimer = 120;
                                                        }
                                                        break;
                                                    case 5:
                                                    case 16:
                                                        // Only an occupied equipment cell (not -1) opens the
                                                        // popup. Its x is the cell's own x from
                                                        // cellPositions plus 22.
                                                        if (actors[cardTable[selectedRow]].equipment[cursorCol2] != -1) {
                                                            setState(4, 3, 1, 4);
                                                            optionIndex = 0;
                                                            cameraTimer = cellPositions[cursorCol2 << 1] + 22;
                                                            cursorY = cellPositions[(cursorCol2 << 1) + 1];
                                                        }
                                                        break;
                                                    case 6:
                                                    case 22:
                                                        if (cursorCol2 < 8) {
                                                            if (++cursorCol2 == 8) {
                                                                cursorCol2 = 0;
                                                            }
                                                            animTimer = 120;
                                                        }
                                                        break;
                                                    case 8:
                                                    case 20:
                                                        switch (cursorCol2) {
                                                            case 0:
                                                                cursorCol2 = 3;
                                                                break;
                                                            case 1:
                                                                cursorCol2 = 6;
                                                                break;
                                                            case 2:
                                                                cursorCol2 = 4;
                                                                break;
                                                            case 3:
                                                                cursorCol2 = 5;
                                                                break;
                                                            case 4:
                                                                cursorCol2 = 7;
                                                                break;
                                                            case 5:
                                                                cursorCol2 = 1;
                                                                break;
                                                            case 6:
                                                                cursorCol2 = 2;
                                                                break;
                                                            case 7:
                                                                cursorCol2 = 0;
                                                                break;
                                                        }
                                                        animTimer = 120;
                                                        break;
                                                    case 18:
                                                        editState = -1;
                                                        break;
                                                    // Key 25 moves from the equipment cells to the item
                                                    // grid, and key 23 moves back. Both reset the cursor
                                                    // and the page so the grid starts at its top.
                                                    case 25:
                                                        editState = 1;
                                                        cursorCol2 = 0;
                                                        cursorRow2 = 0;
                                                        animTimer = 120;
                                                        break;
                                                }
                                                break;
                                            case 1:
                                                switch (lastKey) {
                                                    case 2:
                                                    case 19:
                                                        arrowDirection = 1;
                                                        // Up on the top row scrolls one row instead of
                                                        // moving the cursor. With pageIndex limited to 0..2,
                                                        // the grid covers six rows, which is 24 slots.
                                                        if (cursorCol2 >= 4) {
                                                            cursorCol2 -= 4;
                                                        } else if (cursorRow2 > 0) {
                                                            cursorRow2--;
                                                        }
                                                        animTimer = 120;
                                                        break;
                                                    case 4:
                                                    case 21:
                                                        if (cursorCol2 > 0) {
                                                            cursorCol2--;
                                                            animTimer = 120;
                                                        }
                                                        break;
                                                    case 5:
                                                    case 16:
                                                        if (inventory[(cursorRow2 << 3) + (cursorCol2 << 1)] != -1) {
                                                            setState(4, 3, 1, 3);
                                                            optionIndex = 0;
                                                            // The last column puts the popup at x 154 instead of
                                                            // the 210 the other formula would give. The other
                                                            // columns use 147 + 21 per column. Example: column 2
                                                            // gives 189.
                                                            if (cursorCol2 % 4 == 3) {
                                                                cameraTimer = cursorCol2 % 4 * 21 + 91;
                                                            } else {
                                                                cameraTimer = cursorCol2 % 4 * 21 + 22 + 125;
                                                            }
                                                            // Each grid row is 21 pixels apart, starting at y
                                                            // 102.
                                                            cursorY = cursorCol2 / 4 * 21 + 102;
                                                        }
                                                        break;
                                                    case 6:
                                                    case 22:
                                                        if (cursorCol2 < 15) {
                                                            cursorCol2++;
                                                            animTimer = 120;
                                                        }
                                                        break;
                                                    case 8:
                                                    case 20:
                                                        arrowDirection = 2;
                                                        // cursorIndex 0..11 covers the upper three rows.
                                                        // From the bottom row, down scrolls the page, up to
                                                        // pageIndex 2.
                                                        if (cursorCol2 <= 11) {
                                                            cursorCol2 += 4;
                                                        } else if (cursorRow2 < 2) {
                                                            cursorRow2++;
                                                        }
                                                        animTimer = 120;
                                                        break;
                                                    case 18:
                                                        editState = -1;
                                                        cursorRow2 = 0;
                                                        break;
                                                    case 23:
                                                        editState = 0;
                                                        cursorCol2 = 0;
                                                        cursorRow2 = 0;
                                                        animTimer = 120;
                                                        break;
                                                }
                                                break;
                                        }
                                        break;
                                }
                                break;
                            case 2:
                                switch (editState) {
                                    case -1:
                                        switch (lastKey) {
                                            case 2:
                                            case 19:
                                                if (selectedRow > 0) {
                                                    selectedRow--;
                                                }
                                                break;
                                            case 5:
                                            case 16:
                                                editState = 0;
                                                cursorCol2 = 0;
                                                animTimer = 120;
                                                statusText = GameConstants.skillTexts[cursorCol2];
                                                break;
                                            case 8:
                                            case 20:
                                                if (selectedRow < lastRow) {
                                                    selectedRow++;
                                                }
                                                break;
                                            case 18:
                                                switch (animPhase) {
                                                    case 0:
                                                        selectedRow = 2;
                                                        setState(4, 3, -1, -1);
                                                        break;
                                                    case 1:
                                                        setState(4, 2, -1, -1);
                                                        break;
                                                }
                                                break;
                                        }
                                        break;
                                    case 0:
                                        switch (selectedRow) {
                                            case 0:
                                                switch (lastKey) {
                                                    case 2:
                                                    case 19:
                                                        arrowDirection = 1;
                                                        if (cursorCol2 > 0) {
                                                            cursorCol2--;
                                                            animTimer = 120;
                                                            statusText = GameConstants.skillTexts[cursorCol2];
                                                        }
                                                        break;
                                                    case 8:
                                                    case 20:
                                                        arrowDirection = 2;
                                                        // Each row reads a different list. Row 0 counts with
                                                        // countReady(1) and uses helpTexts 0..3, row 1
                                                        // counts with countReady(0) and uses helpTexts from
                                                        // 5, and row 2 counts with countReady(2) and uses
                                                        // helpTexts from 9. helpTexts 4 and 8 belong to the
                                                        // second view of rows 0 and 1.
                                                        if (cursorCol2 < countReady(1) - 1) {
                                                            cursorCol2++;
                                                            animTimer = 120;
                                                            statusText = GameConstants.skillTexts[cursorCol2];
                                                        }
                                                        break;
                                                    case 18:
                                                        editState = -1;
                                                        keyReleased(lastKey);
                                                        break;
                                                    case 25:
                                                        // The second view opens only when countOwned for the
                                                        // row's list is above 0. Row 2 has no key 25 case
                                                        // and never opens it.
                                                        if (countOwned(1) > 0) {
                                                            cursorCol2 = 0;
                                                            editState = 1;
                                                            animTimer = 120;
                                                            statusText = GameConstants.skillTexts[4];
                                                        }
                                                        break;
                                                }
                                                break;
                                            case 1:
                                                switch (lastKey) {
                                                    case 2:
                                                    case 19:
                                                        arrowDirection = 1;
                                                        if (cursorCol2 > 0) {
                                                            cursorCol2--;
                                                            animTimer = 120;
                                                            statusText = GameConstants.skillTexts[cursorCol2 + 5];
                                                        }
                                                        break;
                                                    case 8:
                                                    case 20:
                                                        arrowDirection = 2;
                                                        if (cursorCol2 < countReady(0) - 1) {
                                                            cursorCol2++;
                                                            animTimer = 120;
                                                            statusText = GameConstants.skillTexts[cursorCol2 + 5];
                                                        }
                                                        break;
                                                    case 18:
                                                        editState = -1;
                                                        keyReleased(lastKey);
                                                        break;
                                                    case 25:
                                                        if (countOwned(0) > 0) {
                                                            cursorCol2 = 0;
                                                            editState = 1;
                                                            animTimer = 120;
                                                            statusText = GameConstants.skillTexts[8];
                                                        }
                                                        break;
                                                }
                                                break;
                                            case 2:
                                                switch (lastKey) {
                                                    case 2:
                                                    case 19:
                                                        arrowDirection = 1;
                                                        if (cursorCol2 > 0) {
                                                            cursorCol2--;
                                                            animTimer = 120;
                                                            statusText = GameConstants.skillTexts[cursorCol2 + 9];
                                                        }
                                                        break;
                                                    case 8:
                                                    case 20:
                                                        arrowDirection = 2;
                                                        if (cursorCol2 < countReady(2) - 1) {
                                                            cursorCol2++;
                                                            animTimer = 120;
                                                            statusText = GameConstants.skillTexts[cursorCol2 + 9];
                                                        }
                                                        break;
                                                    case 18:
                                                        editState = -1;
                                                        keyReleased(lastKey);
                                                        break;
                                                }
                                                break;
                                        }
                                        break;
                                    case 1:
                                        switch (selectedRow) {
                                            case 0:
                                                switch (lastKey) {
                                                    case 2:
                                                    case 19:
                                                        arrowDirection = 3;
                                                        statusText = GameConstants.skillTexts[4];
                                                        break;
                                                    case 8:
                                                    case 20:
                                                        arrowDirection = 4;
                                                        statusText = GameConstants.skillTexts[4];
                                                        break;
                                                    case 18:
                                                        editState = -1;
                                                        keyReleased(lastKey);
                                                        break;
                                                    case 23:
                                                        cursorCol2 = 0;
                                                        editState = 0;
                                                        animTimer = 120;
                                                        statusText = GameConstants.skillTexts[0];
                                                        break;
                                                }
                                                break;
                                            case 1:
                                                switch (lastKey) {
                                                    case 2:
                                                    case 19:
                                                        arrowDirection = 3;
                                                        statusText = GameConstants.skillTexts[8];
                                                        break;
                                                    case 8:
                                                    case 20:
                                                        arrowDirection = 4;
                                                        statusText = GameConstants.skillTexts[8];
                                                        break;
                                                    case 18:
                                                        editState = -1;
                                                        keyReleased(lastKey);
                                                        break;
                                                    case 23:
                                                        cursorCol2 = 0;
                                                        editState = 0;
                                                        animTimer = 120;
                                                        statusText = GameConstants.skillTexts[cursorCol2 + 5];
                                                        break;
                                                }
                                                break;
                                        }
                                        break;
                                }
                                break;
                            case 3:
                                switch (editState) {
                                    case -1:
                                        switch (lastKey) {
                                            case 5:
                                            case 16:
                                                // Only an occupied pocket (not -1) opens the popup.
                                                // Each pocket is 32 pixels wide from x 85. Example:
                                                // row 2 gives 149.
                                                if (actors[1].equipSlots[selectedRow] != -1) {
                                                    editState = 1;
                                                    optionIndex = 0;
                                                    cameraTimer = 85 + (selectedRow << 5);
                                                    cursorY = 230;
                                                }
                                                break;
                                            case 18:
                                                selectedRow = 3;
                                                setState(4, 3, -1, -1);
                                                break;
                                            case 25:
                                                editState = 0;
                                                cursorCol2 = 0;
                                                animTimer = 120;
                                                break;
                                        }
                                        break;
                                    case 0:
                                        switch (lastKey) {
                                            case 2:
                                            case 19:
                                                arrowDirection = 1;
                                                if (cursorCol2 > 0) {
                                                    cursorCol2--;
                                                    animTimer = 120;
                                                }
                                                break;
                                            case 8:
                                            case 20:
                                                arrowDirection = 2;
                                                if (cursorCol2 < 2) {
                                                    cursorCol2++;
                                                    animTimer = 120;
                                                }
                                                break;
                                            case 18:
                                                editState = -1;
                                                cursorCol2 = -1;
                                                break;
                                        }
                                        break;
                                    case 1:
                                        switch (lastKey) {
                                            case 2:
                                            case 19:
                                                if (optionIndex > 0) {
                                                    optionIndex--;
                                                }
                                                break;
                                            case 5:
                                            case 16:
                                                if (optionIndex == 0) {
                                                    byte freeSlot;
                                                    // findFreeSlot returning -1 shows messageTexts[1].
                                                    // Otherwise the returned index is used as a pair,
                                                    // with the id at freeSlot and the count at freeSlot
                                                    // + 1.
                                                    if ((freeSlot = findFreeSlot()) == -1) {
                                                        showMessage(GameConstants.messageTexts[1], 15, 0);
                                                    } else {
                                                        GameConstants.frameDelays[0] = screen.energy;
                                                        inventory[freeSlot] = actors[1].equipSlots[selectedRow];
                                                        inventory[freeSlot + 1]++;
                                                        actors[1].equipSlots[selectedRow] = -1;
                                                    }
                                                }

                                                editState = -1;
                                                break;
                                            case 8:
                                            case 20:
                                                if (optionIndex < 1) {
                                                    optionIndex++;
                                                }
                                                break;
                                            case 18:
                                                editState = -1;
                                                break;
                                        }
                                        break;
                                }
                                break;
                            case 4:
                                switch (lastKey) {
                                    case 2:
                                    case 19:
                                        // Up scrolls only from the top row of the window. The move
                                        // that follows is a separate check, so a press on row 0
                                        // scrolls but does not move the cursor.
                                        if (optionIndex == 0 && cursorRow2 > 0) {
                                            cursorRow2--;
                                            animTimer = 40;
                                        }

                                        if (optionIndex > 0) {
                                            optionIndex--;
                                            animTimer = 40;
                                        }
                                        break;
                                    case 8:
                                    case 20:
                                        if (cardCount < 5) {
                                            // With fewer than five cards the cursor just moves
                                            // over them. With five or more, optionIndex stays
                                            // within a window of five rows and pageIndex scrolls
                                            // it. Example: seven cards allow pageIndex 0..2.
                                            if (optionIndex < cardCount - 1) {
                                                optionIndex++;
                                                animTimer = 40;
                                            }
                                            break;
                                        }

                                        // The scroll check runs before the increment, so the press
                                        // that reaches row 4 does not also scroll.
                                        if (optionIndex == 4 && cursorRow2 < cardCount - 5) {
                                            cursorRow2++;
                                            animTimer = 40;
                                        }

                                        if (optionIndex < 4) {
                                            optionIndex++;
                                            animTimer = 40;
                                        }
                                        break;
                                    case 18:
                                        switch (animPhase) {
                                            case 0:
                                                selectedRow = 4;
                                                setState(4, 3, -1, -1);
                                                break;
                                            case 1:
                                                setState(4, 2, -1, -1);
                                                break;
                                        }
                                        break;
                                }
                                break;
                            case 5:
                                switch (detailState) {
                                    case 5:
                                        switch (lastKey) {
                                            case 4:
                                            case 21:
                                                if (cursorCol2 > 0) {
                                                    cursorCol2--;
                                                }
                                                break;
                                            case 5:
                                            case 16:
                                                switch (cursorCol2) {
                                                    case 0:
                                                        selectedRow = 0;
                                                        fightResult = 1;
                                                        setState(4, 1, -1, -1);
                                                        break;
                                                    case 1:
                                                        setState(4, 3, 5, -1);
                                                        break;
                                                }
                                                break;
                                            case 6:
                                            case 22:
                                                if (cursorCol2 < 1) {
                                                    cursorCol2++;
                                                }
                                                break;
                                            case 18:
                                                setState(4, 3, 5, -1);
                                                break;
                                        }
                                        break;
                                    case 6:
                                        switch (lastKey) {
                                            case 2:
                                            case 19:
                                                if (phase > 0) {
                                                    phase--;
                                                }
                                                break;
                                            case 5:
                                            case 16:
                                                fightResult = 2;
                                                // Saving marks the slot used and stores the current
                                                // three stats and the map's name,
                                                // messageTexts[currentMap + 25]. Example: map 3
                                                // stores messageTexts[28]. Mode 1 then runs with
                                                // loadAction 2.
                                                unlocked[phase] = 1;
                                                grid[phase][0] = counts2[0];
                                                grid[phase][1] = counts2[1];
                                                grid[phase][2] = counts2[2];
                                                labels2[phase] = GameConstants.messageTexts[currentMap + 25];
                                                setState(4, 1, -1, -1);
                                                break;
                                            case 8:
                                            case 20:
                                                if (phase < 2) {
                                                    phase++;
                                                }
                                                break;
                                            case 18:
                                                setState(4, 3, 5, -1);
                                                cursorCol2 = 0;
                                                break;
                                        }
                                        break;
                                    case 7:
                                        switch (lastKey) {
                                            case 2:
                                            case 19:
                                                if (phase > 0) {
                                                    phase--;
                                                }
                                                break;
                                            case 5:
                                            case 16:
                                                // As on the title load list, only a used slot loads,
                                                // with loadAction 3.
                                                if (unlocked[phase] == 1) {
                                                    fightResult = 3;
                                                    setState(4, 1, -1, -1);
                                                } else {
                                                    showMessage(GameConstants.messageTexts[42], 15, 0);
                                                }
                                                break;
                                            case 8:
                                            case 20:
                                                if (phase < 2) {
                                                    phase++;
                                                }
                                                break;
                                            case 18:
                                                setState(4, 3, 5, -1);
                                                cursorCol2 = 0;
                                                break;
                                        }
                                        break;
                                    default:
                                        switch (lastKey) {
                                            case 2:
                                            case 19:
                                                moveDownState(0, 6);
                                                break;
                                            case 5:
                                            case 16:
                                                switch (selectedRow) {
                                                    case 0:
                                                        setState(4, 2, -1, -1);
                                                        break;
                                                    case 1:
                                                        setState(4, 3, 5, 6);
                                                        phase = 0;
                                                        break;
                                                    case 2:
                                                        setState(4, 3, 5, 7);
                                                        phase = 0;
                                                        break;
                                                    case 3:
                                                        optionIndex = 0;
                                                        listMode = 2;
                                                        setState(3, 2, -1, -1);
                                                        break;
                                                    case 4:
                                                        listMode = 2;
                                                        setState(3, 3, -1, -1);
                                                        break;
                                                    case 5:
                                                        listMode = 2;
                                                        setState(3, 4, -1, -1);
                                                        break;
                                                    case 6:
                                                        setState(4, 3, 5, 5);
                                                        cursorCol2 = 0;
                                                        break;
                                                }
                                                break;
                                            case 8:
                                            case 20:
                                                moveUpState(0, 6);
                                                break;
                                            case 18:
                                                // Leaving the system submenu puts the cursor back on
                                                // row 5, the row that opened it.
                                                selectedRow = 5;
                                                setState(4, 3, -1, -1);
                                                break;
                                        }
                                        break;
                                }
                                break;
                            default:
                                switch (lastKey) {
                                    case 2:
                                    case 19:
                                        moveDownState(0, 5);
                                        break;
                                    case 5:
                                    case 16:
                                        switch (selectedRow) {
                                            case 0:
                                                setState(4, 3, 0, -1);
                                                break;
                                            case 1:
                                                compactItemTable();
                                                editState = -1;
                                                cursorCol2 = 0;
                                                setState(4, 3, 1, -1);
                                                break;
                                            case 2:
                                                editState = -1;
                                                setState(4, 3, 2, -1);
                                                break;
                                            case 3:
                                                editState = -1;
                                                cursorCol2 = -1;
                                                setState(4, 3, 3, -1);
                                                break;
                                            case 4:
                                                editState = 0;
                                                setState(4, 3, 4, -1);
                                                cardCount = countActiveSlots();
                                                cursorRow2 = 0;
                                                optionIndex = 0;
                                                cursorRow = 0;
                                                animTimer = 0;
                                                break;
                                            case 5:
                                                setState(4, 3, 5, -1);
                                                break;
                                        }

                                        // Each submenu opens at row 0 with menuSource 0. Leaving a
                                        // submenu sets selectedRow back to its own row (0 to 5) in
                                        // the system menu.
                                        animFrame = 0;
                                        selectedRow = 0;
                                        lastTick = 0;
                                        animFrame2 = 0;
                                        animPhase = 0;
                                        break;
                                    case 8:
                                    case 20:
                                        moveUpState(0, 5);
                                        break;
                                    case 18:
                                        setState(4, 2, -1, -1);
                                        break;
                                }
                                break;
                        }

                        keyReleased(lastKey);
                        return;
                    }
                    case 4:
                        switch (actionState) {
                            case 0:
                                switch (npcs[entryIndex].facing) {
                                    case 0:
                                        if (lastKey != 16 && lastKey != 5) {
                                            break;
                                        }
                                        // Each confirm shows the next line, and confirming on the
                                        // last line closes the dialog.
                                        if (selectedRow < cursorCol - 1) {
                                            moveUpState(0, cursorCol - 1);
                                            detailLines = GameDataLoader.splitString(GameConstants.npcDialogs[npcs[entryIndex].type][selectedRow]);
                                            break;
                                        }
                                        finishNpcTalk();
                                        break;
                                    case 1:
                                        switch (lastKey) {
                                            case 2:
                                            case 19:
                                                moveDownState(0, cursorCol - 1);
                                                if (selectedRow > 0) {
                                                    dialogTimer = 0;
                                                }
                                                break;
                                            case 5:
                                            case 16:
                                                // A type 1 NPC with no selectable quests closes on
                                                // confirm and is still marked visited.
                                                if (itemIds.length != 0) {
                                                    actionState = 1;
                                                    questId = itemIds[selectedRow];
                                                    // The quest's current state picks which set of lines
                                                    // is played from questDialogs[id][state]. entryCount
                                                    // becomes the length of that set.
                                                    cursorCol = GameConstants.questDialogs[questId][GameConstants.scratchBuffer[questId]].length;
                                                    detailLines = GameDataLoader.splitString(GameConstants.questDialogs[questId][GameConstants.scratchBuffer[questId]][0]);
                                                    selectedRow = 0;
                                                    break;
                                                }
                                                finishNpcTalk();
                                                updateNpcQuestFlag(entryIndex);
                                                break;
                                            case 8:
                                            case 20:
                                                moveUpState(0, cursorCol - 1);
                                                if (selectedRow < cursorCol - 1) {
                                                    dialogTimer = 0;
                                                }
                                                break;
                                            case 18:
                                                finishNpcTalk();
                                                break;
                                        }
                                        break;
                                    case 2:
                                        switch (lastKey) {
                                            case 2:
                                            case 19:
                                                moveDownState(0, cursorCol - 1);
                                                dialogTimer = 0;
                                                break;
                                            case 5:
                                            case 16:
                                                if (selectedRow == 0) {
                                                    actionState = 2;
                                                    animTimer = 120;
                                                    // mapNpcData stores eight values per NPC on the
                                                    // current map, and offset 7 is the shop id. Example:
                                                    // npcIndex 2 reads index 2*8+7 = 23.
                                                    itemTableRow = GameConstants.tileMap[currentMap][(entryIndex << 3) + 7];
                                                    listLength = GameConstants.shopStock[itemTableRow].length;
                                                    currentItemId = GameConstants.shopStock[itemTableRow][0];
                                                    // At most seven rows are shown, so visibleRows =
                                                    // min(listLength, 7). A shorter list shows all of
                                                    // its rows.
                                                    if (listLength >= 7) {
                                                        lineCount = 7;
                                                    } else {
                                                        lineCount = listLength;
                                                    }
                                                    // itemCounts gets one byte per list row, indexed by
                                                    // the absolute row listTop + selectedRow.
                                                    counts = new byte[listLength];
                                                    clearFlags();
                                                } else if (selectedRow == 1) {
                                                    actionState = 3;
                                                    animTimer = 120;
                                                    listLength = countItems();
                                                    buildSlotList();
                                                    // currentItemId is read from sellList only when at
                                                    // least one entry exists.
                                                    if (listLength != 0) {
                                                        currentItemId = collisionMap[0];
                                                    }
                                                    if (listLength >= 7) {
                                                        lineCount = 7;
                                                    } else {
                                                        lineCount = listLength;
                                                    }
                                                    counts = new byte[listLength];
                                                    clearFlags();
                                                }
                                                selectedRow = 0;
                                                cursorRow = 0;
                                                break;
                                            case 8:
                                            case 20:
                                                moveUpState(0, cursorCol - 1);
                                                dialogTimer = 0;
                                                break;
                                            case 18:
                                                finishNpcTalk();
                                                break;
                                        }
                                        break;
                                    case 3:
                                        switch (lastKey) {
                                            case 2:
                                            case 19:
                                                moveDownState(0, cursorCol - 1);
                                                dialogTimer = 0;
                                                break;
                                            case 5:
                                            case 16:
                                                if (selectedRow == 0) {
                                                    actionState = 2;
                                                    animTimer = 120;
                                                    itemTableRow = GameConstants.tileMap[currentMap][(entryIndex << 3) + 7];
                                                    listLength = GameConstants.shopStock[itemTableRow].length;
                                                    currentItemId = GameConstants.shopStock[itemTableRow][0];
                                                    if (listLength >= 7) {
                                                        lineCount = 7;
                                                    } else {
                                                        lineCount = listLength;
                                                    }
                                                    counts = new byte[listLength];
                                                    clearFlags();
                                                } else if (selectedRow == 1) {
                                                    actionState = 3;
                                                    animTimer = 120;
                                                    listLength = countItems();
                                                    buildSlotList();
                                                    if (listLength != 0) {
                                                        currentItemId = collisionMap[0];
                                                    }
                                                    if (listLength >= 7) {
                                                        lineCount = 7;
                                                    } else {
                                                        lineCount = listLength;
                                                    }
                                                    counts = new byte[listLength];
                                                    clearFlags();
                                                } else {
                                                    actionState = 1;
                                                    // For type 3 NPCs, rows 0 and 1 are the buy and sell
                                                    // lists, so quest row r is itemIds[r - 2]. Example:
                                                    // row 3 uses itemIds[1].
                                                    selectedRow -= 2;
                                                    questId = itemIds[selectedRow];
                                                    cursorCol = GameConstants.questDialogs[questId][GameConstants.scratchBuffer[questId]].length;
                                                    detailLines = GameDataLoader.splitString(GameConstants.questDialogs[questId][GameConstants.scratchBuffer[questId]][0]);
                                                }
                                                selectedRow = 0;
                                                cursorRow = 0;
                                                break;
                                            case 8:
                                            case 20:
                                                moveUpState(0, cursorCol - 1);
                                                dialogTimer = 0;
                                                break;
                                            case 18:
                                                finishNpcTalk();
                                                break;
                                        }
                                        break;
                                }
                                break;
                            case 1:
                                switch (lastKey) {
                                    case 5:
                                    case 16:
                                        if (selectedRow < cursorCol - 1) {
                                            moveUpState(0, cursorCol - 1);
                                            detailLines = GameDataLoader.splitString(GameConstants.questDialogs[questId][GameConstants.scratchBuffer[questId]][selectedRow]);
                                            break;
                                        }
                                        // The last line closes the dialog, marks the NPC visited
                                        // and calls advanceQuest, in that order.
                                        finishNpcTalk();
                                        updateNpcQuestFlag(entryIndex);
                                        closeTask(questId);
                                        break;
                                }
                                break;
                            case 2:
                                switch (lastKey) {
                                    case 2:
                                    case 19:
                                        if (cursorRow != 0 || selectedRow != 0) {
                                            animTimer = 120;
                                        }
                                        if (selectedRow == 0) {
                                            // Moving up from the first visible row scrolls the
                                            // window instead, and listTop stops at 0.
                                            cursorRow = cursorRow > 0 ? --cursorRow : 0;
                                        }
                                        selectedRow = selectedRow > 0 ? --selectedRow : 0;
                                        currentItemId = GameConstants.shopStock[itemTableRow][cursorRow + selectedRow];
                                        break;
                                    case 4:
                                    case 21:
                                        // Removing a unit refunds its price straight away,
                                        // mirroring the increment. A row already at 0 is left
                                        // alone, so gold never gets back more than the cart took.
                                        if (counts[cursorRow + selectedRow] > 0) {
                                            counts[cursorRow + selectedRow]--;
                                            // itemData holds 17 shorts per item id, and offset 9
                                            // is the buy price. Example: item 4 reads index 4*17+9
                                            // = 77.
                                            short price = GameDataLoader.needShorts[GameConstants.shopStock[itemTableRow][cursorRow + selectedRow] * 17 + 9];
                                            cartTotal -= price;
                                            actors[1].timer2 += price;
                                        }
                                        break;
                                    case 5:
                                    case 16:
                                        if (cartTotal != 0) {
                                            actionState = 4;
                                            nextSubState = 2;
                                            optionIndex = 0;
                                            break;
                                        }
                                        showMessage(GameConstants.messageTexts[2], 15, 0);
                                        break;
                                    case 6:
                                    case 22: {
                                        // Buying takes the price from actors[1].timer2 as soon as a
                                        // unit goes into the cart, so the gold check only sees
                                        // what is left after earlier additions. Example: 100 gold
                                        // and a price of 30 allow three units, leaving 10 gold and
                                        // cartTotal 90, and the fourth press is refused. Counts
                                        // stop at 99 per row, which keeps itemCounts inside byte
                                        // range.
                                        short price = GameDataLoader.needShorts[GameConstants.shopStock[itemTableRow][cursorRow + selectedRow] * 17 + 9];
                                        if (counts[cursorRow + selectedRow] < 99 && actors[1].timer2 >= price) {
                                            counts[cursorRow + selectedRow]++;
                                            cartTotal += price;
                                            actors[1].timer2 -= price;
                                        }
                                        break;
                                    }
                                    case 8:
                                    case 20:
                                        // listTop + selectedRow is the absolute row. Moving down
                                        // from the last visible row scrolls the window until
                                        // listTop reaches listLength - visibleRows, and the blink
                                        // restarts only while there is still room to move.
                                        // Example: 10 items with 7 visible gives listTop 0..3.
                                        if (cursorRow != listLength - lineCount || selectedRow != lineCount - 1) {
                                            animTimer = 120;
                                        }
                                        if (selectedRow == lineCount - 1) {
                                            cursorRow = cursorRow < listLength - lineCount ? ++cursorRow : listLength - lineCount;
                                        }
                                        selectedRow = selectedRow < lineCount - 1 ? ++selectedRow : lineCount - 1;
                                        currentItemId = GameConstants.shopStock[itemTableRow][cursorRow + selectedRow];
                                        break;
                                    case 18:
                                        actionState = 0;
                                        selectedRow = 0;
                                        // Leaving the buy list hands the gold held by the cart
                                        // back to actors[1].
                                        actors[1].timer2 += cartTotal;
                                        dialogTimer = 0;
                                        break;
                                }
                                break;
                            case 3:
                                switch (lastKey) {
                                    case 2:
                                    case 19:
                                        // With nothing to sell, listLength and visibleRows are 0.
                                        // This guard keeps every move and count key from indexing
                                        // sellList or itemCounts.
                                        if (listLength != 0) {
                                            if (cursorRow != 0 || selectedRow != 0) {
                                                animTimer = 120;
                                            }
                                            if (selectedRow == 0) {
                                                cursorRow = cursorRow > 0 ? --cursorRow : 0;
                                            }
                                            selectedRow = selectedRow > 0 ? --selectedRow : 0;
                                            // sellList has three shorts per entry, so the item id
                                            // of absolute row r is at r*3. Example: row 2 gives
                                            // index 6, and its count is at 7.
                                            currentItemId = collisionMap[(cursorRow + selectedRow) * 3];
                                        }
                                        break;
                                    case 4:
                                    case 21:
                                        if (listLength != 0) {
                                            short itemType;
                                            // In the sell list the left keys add a unit to the
                                            // sale and the right keys remove one, the opposite of
                                            // the buy list. Items whose type field (itemData
                                            // offset 1) is 9 or 11 cannot be marked. The count
                                            // stops at the quantity stored at offset 1 of the
                                            // sellList entry.
                                            if ((itemType = GameDataLoader.needShorts[collisionMap[(cursorRow + selectedRow) * 3] * 17 + 1]) != 9 && itemType != 11) {
                                                if (counts[cursorRow + selectedRow] < collisionMap[(cursorRow + selectedRow) * 3 + 1]) {
                                                    counts[cursorRow + selectedRow]++;
                                                    // The sale uses itemData offset 10, while buying
                                                    // uses offset 9. No gold moves while marking; it
                                                    // changes only through sellSelected once the sale is
                                                    // confirmed.
                                                    short price = GameDataLoader.needShorts[collisionMap[(cursorRow + selectedRow) * 3] * 17 + 10];
                                                    cartTotal += price;
                                                }
                                            } else {
                                                showMessage(GameConstants.messageTexts[39], 15, 0);
                                            }
                                        }
                                        break;
                                    case 5:
                                    case 16:
                                        if (cartTotal != 0) {
                                            actionState = 4;
                                            nextSubState = 3;
                                            optionIndex = 0;
                                            break;
                                        }
                                        showMessage(GameConstants.messageTexts[3], 15, 0);
                                        break;
                                    case 6:
                                    case 22:
                                        if (listLength != 0) {
                                            short itemType;
                                            if ((itemType = GameDataLoader.needShorts[collisionMap[(cursorRow + selectedRow) * 3] * 17 + 1]) != 9 && itemType != 11) {
                                                if (counts[cursorRow + selectedRow] > 0) {
                                                    counts[cursorRow + selectedRow]--;
                                                    short price = GameDataLoader.needShorts[collisionMap[(cursorRow + selectedRow) * 3] * 17 + 10];
                                                    cartTotal -= price;
                                                }
                                            } else {
                                                showMessage(GameConstants.messageTexts[39], 15, 0);
                                            }
                                        }
                                        break;
                                    case 8:
                                    case 20:
                                        if (listLength != 0) {
                                            if (cursorRow != listLength - lineCount || selectedRow != lineCount - 1) {
                                                animTimer = 120;
                                            }
                                            if (selectedRow == lineCount - 1) {
                                                cursorRow = cursorRow < listLength - lineCount ? ++cursorRow : listLength - lineCount;
                                            }
                                            selectedRow = selectedRow < lineCount - 1 ? ++selectedRow : lineCount - 1;
                                            currentItemId = collisionMap[(cursorRow + selectedRow) * 3];
                                        }
                                        break;
                                    case 18:
                                        actionState = 0;
                                        selectedRow = 0;
                                        // Selling never takes gold during marking, so leaving only
                                        // has to zero cartTotal.
                                        cartTotal = 0;
                                        dialogTimer = 0;
                                        break;
                                }
                                break;
                            case 4:
                                switch (lastKey) {
                                    case 4:
                                    case 21:
                                        // The confirm box has two options: 0 carries out the buy
                                        // or sell and 1 returns to the list. Left and right both
                                        // wrap between them.
                                        optionIndex = optionIndex > 0 ? --optionIndex : 1;
                                        break;
                                    case 5:
                                    case 16:
                                        if (optionIndex == 1) {
                                            actionState = nextSubState;
                                            break;
                                        }
                                        if (optionIndex == 0) {
                                            if (nextSubState == 2) {
                                                // A failed purchase stays on the buy list with its
                                                // cart and held gold unchanged. It shows
                                                // messageTexts[1], the same text used when
                                                // findFreeSlot finds no room.
                                                if (tryAddItems()) {
                                                    actionState = nextSubState;
                                                    cursorRow = 0;
                                                    selectedRow = 0;
                                                    cartTotal = 0;
                                                    clearFlags();
                                                } else {
                                                    actionState = 2;
                                                    showMessage(GameConstants.messageTexts[1], 30, 0);
                                                }
                                            } else if (nextSubState == 3) {
                                                // After a sale the inventory has changed, so the
                                                // list is rebuilt from the start. The list, its
                                                // length, the visible rows and a newly sized
                                                // itemCounts all follow the new count, and the
                                                // cursor returns to the top.
                                                consumeItems();
                                                actionState = nextSubState;
                                                cursorRow = 0;
                                                selectedRow = 0;
                                                animTimer = 120;
                                                listLength = countItems();
                                                buildSlotList();
                                                if (listLength != 0) {
                                                    currentItemId = collisionMap[0];
                                                }
                                                if (listLength >= 7) {
                                                    lineCount = 7;
                                                } else {
                                                    lineCount = listLength;
                                                }
                                                counts = new byte[listLength];
                                                clearFlags();
                                            }
                                        }
                                        break;
                                    case 6:
                                    case 22:
                                        if (optionIndex < 1) {
                                            optionIndex++;
                                        } else {
                                            optionIndex = 0;
                                        }
                                        break;
                                }
                                break;
                        }
                        keyReleased(lastKey);
                        return;
                    case 5:
                        switch (battleState) {
                            case 0:
                                switch (lastKey) {
                                    case 1:
                                        if (inMenu) {
                                            runShortcutFight(selectedRow);
                                        }
                                        break;
                                    case 2:
                                    case 19:
                                        moveDownState(0, actors.length - 1);
                                        // Skips heroes that cannot act, wrapping from -1 to the
                                        // last index. At least one hero must be available, or the
                                        // loop never ends.
                                        while (isHeroUnavailable(selectedRow)) {
                                            if (--selectedRow == -1) {
                                                selectedRow = actors.length - 1;
                                            }
                                        }
                                        break;
                                    // Entering the item grid from hero selection sets menuSource
                                    // 1, so leaving the grid returns to hero selection rather than
                                    // the command menu.
                                    case 3:
                                        compactItemTable();
                                        battleSlots[0] = selectedRow;
                                        battleSlots[1] = 3;
                                        setState(4, 5, 1, 3);
                                        cursorCol2 = 0;
                                        cursorRow2 = 0;
                                        animTimer = 75;
                                        animFrame2 = 0;
                                        animPhase = 1;
                                        break;
                                    case 5:
                                    case 16:
                                        battleSlots[0] = selectedRow;
                                        // The chosen hero is written into choices[0].
                                        // choices[1..4] later take the command row, skill row,
                                        // enemy target and item pair offset.
                                        actors[battleSlots[0]].buffTimers[0] = battleSlots[0];
                                        selectedRow = 0;
                                        setState(4, 5, 1, -1);
                                        autoSaveDue = true;
                                        startTime = System.currentTimeMillis();
                                        break;
                                    case 8:
                                    case 20:
                                        moveUpState(0, actors.length - 1);
                                        while (isHeroUnavailable(selectedRow)) {
                                            if (++selectedRow == actors.length) {
                                                selectedRow = 0;
                                            }
                                        }
                                        break;
                                    case 9:
                                        battleSlots[0] = selectedRow;
                                        battleSlots[1] = 2;
                                        setState(4, 5, 1, 2);
                                        lastTick = 0;
                                        selectedRow = 0;
                                        cursorCol = countReady(battleSlots[0]);
                                        refreshFlagsA(battleSlots[0]);
                                        animPhase = 1;
                                        break;
                                }
                                break;
                            case 1:
                                switch (battleSubState) {
                                    case -1:
                                        switch (lastKey) {
                                            case 4:
                                            case 21:
                                                moveDownState(0, 6);
                                                autoSaveDue = true;
                                                startTime = System.currentTimeMillis();
                                                break;
                                            case 5:
                                            case 16: {
                                                int chosen = selectedRow;
                                                switch (selectedRow) {
                                                    case 0:
                                                        setState(4, 5, 2, 0);
                                                        selectedRow = findFirstReadyEnemy(bulletCount);
                                                        attackMode = 0;
                                                        break;
                                                    case 1:
                                                        battleSlots[1] = selectedRow;
                                                        // Command row 1 sets guardValue 100 for one turn and
                                                        // starts event 7 without asking for a target.
                                                        actors[battleSlots[0]].bonusMagic = 100;
                                                        actors[battleSlots[0]].bonusLuck = 1;
                                                        startEvent(0, 7);
                                                        break;
                                                    case 2:
                                                        setState(4, 5, 1, 2);
                                                        lastTick = 0;
                                                        selectedRow = 0;
                                                        cursorCol = countReady(battleSlots[0]);
                                                        refreshFlagsA(battleSlots[0]);
                                                        break;
                                                    case 3:
                                                        compactItemTable();
                                                        setState(4, 5, 1, 3);
                                                        cursorCol2 = 0;
                                                        cursorRow2 = 0;
                                                        animTimer = 75;
                                                        animFrame2 = 0;
                                                        break;
                                                    case 4:
                                                        setState(4, 5, 1, 4);
                                                        selectedRow = 0;
                                                        cursorCol = countOwned(battleSlots[0]);
                                                        refreshFlagsB(battleSlots[0]);
                                                        break;
                                                    case 5:
                                                        setState(4, 5, 1, 5);
                                                        break;
                                                    case 6:
                                                        setState(4, 5, 1, 6);
                                                        battleSlots[1] = selectedRow;
                                                        updateActorMove(canAdvance(), resolveTaskKind());
                                                        break;
                                                }
                                                animPhase = 0;
                                                // Cases 0, 2 and 4 overwrite selectedRow with an
                                                // enemy index or 0. The row picked in this menu is
                                                // therefore captured in chosen before the switch and
                                                // written back to battleSlots[1] here. Cases 1 and 6
                                                // store the same value earlier because selectedRow
                                                // still equals chosen there.
                                                battleSlots[1] = chosen;
                                                actors[battleSlots[0]].buffTimers[1] = battleSlots[1];
                                                break;
                                            }
                                            case 6:
                                            case 22:
                                                moveUpState(0, 6);
                                                autoSaveDue = true;
                                                startTime = System.currentTimeMillis();
                                                break;
                                            case 18:
                                                setState(4, 5, 0, -1);
                                                selectedRow = battleSlots[0];
                                                break;
                                        }
                                        break;
                                    case 2:
                                        switch (lastKey) {
                                            case 2:
                                            case 19:
                                                moveDownState(0, cursorCol - 1);
                                                arrowDirection = 1;
                                                break;
                                            case 5:
                                            case 16:
                                                // With an empty list, confirm returns to the command
                                                // menu at row 0.
                                                if (cursorCol != 0) {
                                                    // frameData holds five values per skill. When
                                                    // offset 1 (usable, set by refreshFlagsA) is 1 the
                                                    // skill asks for an enemy target; otherwise
                                                    // checkEquipRequirement says why it cannot be cast.
                                                    // Example: row 2 reads index 11.
                                                    if (GameConstants.frameData[battleSlots[0]][0][selectedRow * 5 + 1] == 1) {
                                                        battleSlots[2] = selectedRow;
                                                        actors[battleSlots[0]].buffTimers[2] = battleSlots[2];
                                                        setState(4, 5, 2, 2);
                                                        selectedRow = findFirstReadyEnemy(bulletCount);
                                                        // Only character 0's skill row 1 switches attackMode
                                                        // to 1.
                                                        if (actors[battleSlots[0]].type == 0 && battleSlots[2] == 1) {
                                                            attackMode = 1;
                                                            break;
                                                        }
                                                        attackMode = 0;
                                                        break;
                                                    }
                                                    checkEquipRequirement(battleSlots[0], selectedRow);
                                                    break;
                                                }
                                                setState(4, 5, 1, -1);
                                                selectedRow = 0;
                                                break;
                                            case 8:
                                            case 20:
                                                moveUpState(0, cursorCol - 1);
                                                arrowDirection = 2;
                                                break;
                                            case 18:
                                                switch (animPhase) {
                                                    case 0:
                                                        setState(4, 5, 1, -1);
                                                        selectedRow = battleSlots[1];
                                                        lastTick = 0;
                                                        break;
                                                    case 1:
                                                        setState(4, 5, 0, -1);
                                                        selectedRow = battleSlots[0];
                                                        break;
                                                }
                                                break;
                                        }
                                        break;
                                    case 3:
                                        switch (lastKey) {
                                            case 2:
                                            case 19:
                                                arrowDirection = 1;
                                                // Up on the top row scrolls the page. The row move
                                                // below is a separate check that does nothing on the
                                                // top row.
                                                if (cursorCol2 < 3 && cursorRow2 > 0) {
                                                    cursorRow2--;
                                                    animTimer = 100;
                                                }
                                                if (cursorCol2 / 3 > 0) {
                                                    cursorCol2 -= 3;
                                                    animTimer = 100;
                                                }
                                                break;
                                            case 4:
                                            case 21:
                                                if (cursorCol2 > 0) {
                                                    cursorCol2--;
                                                    animTimer = 100;
                                                }
                                                break;
                                            case 5:
                                            case 16:
                                                // The battle item grid is 3x3, and each pageIndex
                                                // step scrolls one row of three cells. With
                                                // pageIndex limited to 0..5 it reaches eight rows,
                                                // the same 24 slots as the field grid. Example:
                                                // pageIndex 2 and cursorIndex 4 give (6+4)<<1 = 20.
                                                if (inventory[(cursorRow2 * 3 + cursorCol2) << 1] != -1) {
                                                    setState(4, 5, 1, 7);
                                                    optionIndex = 0;
                                                    cameraTimer = cursorCol2 % 3 * 22 + 22 + 70;
                                                    cursorY = cursorCol2 / 3 * 21 + 90;
                                                }
                                                break;
                                            case 6:
                                            case 22:
                                                if (cursorCol2 < 8) {
                                                    cursorCol2++;
                                                    animTimer = 100;
                                                }
                                                break;
                                            case 8:
                                            case 20:
                                                arrowDirection = 2;
                                                // Down on the bottom row (cursorIndex 6..8) scrolls
                                                // the page, up to pageIndex 5.
                                                if (cursorCol2 > 5 && cursorRow2 < 5) {
                                                    cursorRow2++;
                                                    animTimer = 100;
                                                }
                                                if (cursorCol2 / 3 < 2) {
                                                    cursorCol2 += 3;
                                                    animTimer = 100;
                                                }
                                                break;
                                            case 18:
                                                switch (animPhase) {
                                                    case 0:
                                                        setState(4, 5, 1, -1);
                                                        selectedRow = battleSlots[1];
                                                        break;
                                                    case 1:
                                                        setState(4, 5, 0, -1);
                                                        selectedRow = battleSlots[0];
                                                        break;
                                                }
                                                break;
                                        }
                                        break;
                                    case 4:
                                        switch (lastKey) {
                                            case 2:
                                            case 19:
                                                moveDownState(0, cursorCol - 1);
                                                arrowDirection = 1;
                                                break;
                                            case 5:
                                            case 16:
                                                if (cursorCol != 0) {
                                                    // Specials follow the same rule from table 1: offset
                                                    // 1 equal to 1 asks for a target, otherwise
                                                    // warnMagicAndAnger says why not.
                                                    if (GameConstants.frameData[battleSlots[0]][1][selectedRow * 5 + 1] == 1) {
                                                        battleSlots[2] = selectedRow;
                                                        actors[battleSlots[0]].buffTimers[2] = battleSlots[2];
                                                        setState(4, 5, 2, 4);
                                                        selectedRow = findFirstReadyEnemy(bulletCount);
                                                        attackMode = 0;
                                                        break;
                                                    }
                                                    warnMagicAndAnger(battleSlots[0], selectedRow);
                                                    break;
                                                }
                                                setState(4, 5, 1, -1);
                                                selectedRow = 0;
                                                break;
                                            case 8:
                                            case 20:
                                                moveUpState(0, cursorCol - 1);
                                                arrowDirection = 2;
                                                break;
                                            case 18:
                                                setState(4, 5, 1, -1);
                                                selectedRow = battleSlots[1];
                                                break;
                                        }
                                        break;
                                    case 5:
                                        if (lastKey == 18) {
                                            setState(4, 5, 1, -1);
                                            selectedRow = battleSlots[1];
                                        }
                                        break;
                                    case 7:
                                        switch (lastKey) {
                                            case 2:
                                            case 19:
                                                if (optionIndex > 0) {
                                                    optionIndex--;
                                                }
                                                break;
                                            case 5:
                                            case 16:
                                                if (optionIndex == 0) {
                                                    // choices[4] stores the pair offset of the item
                                                    // used, not a cell number.
                                                    selectAction((cursorRow2 * 3 + cursorCol2) << 1, 0);
                                                    actors[battleSlots[0]].buffTimers[4] = (cursorRow2 * 3 + cursorCol2) << 1;
                                                    break;
                                                }
                                                setState(4, 5, 1, 3);
                                                break;
                                            case 8:
                                            case 20:
                                                if (optionIndex < 1) {
                                                    optionIndex++;
                                                }
                                                break;
                                            case 18:
                                                setState(4, 5, 1, 3);
                                                break;
                                        }
                                        break;
                                }
                                break;
                            case 2:
                                switch (lastKey) {
                                    case 2:
                                    case 19:
                                        moveDownState(0, bulletCount - 1);
                                        // Skips enemies for which isEnemyDone is true and wraps in
                                        // both directions. At least one enemy must remain, or the
                                        // loop never ends.
                                        while (isEnemyDone(selectedRow)) {
                                            if (--selectedRow == -1) {
                                                selectedRow = bulletCount - 1;
                                            }
                                        }
                                        break;
                                    case 5:
                                    case 16: {
                                        battleSlots[3] = selectedRow;
                                        actors[battleSlots[0]].buffTimers[3] = battleSlots[3];
                                        // Command row 3 is the battle item command. Choosing its
                                        // target uses up one unit from the grid slot picked
                                        // earlier, and a count of 0 clears the id to -1.
                                        if (battleSlots[1] == 3) {
                                            inventory[((cursorRow2 * 3 + cursorCol2) << 1) + 1]--;
                                            if (inventory[((cursorRow2 * 3 + cursorCol2) << 1) + 1] == 0) {
                                                inventory[(cursorRow2 * 3 + cursorCol2) << 1] = -1;
                                            }
                                        }
                                        int eventId;
                                        // A command with an animation id starts that event. When
                                        // getAnimId returns -1, the turn begins directly.
                                        if ((eventId = getAnimId()) != -1) {
                                            startEvent(0, eventId);
                                            break;
                                        }
                                        setState(4, 5, 3, -1);
                                        updateActorMove(canAdvance(), resolveTaskKind());
                                        break;
                                    }
                                    case 8:
                                    case 20:
                                        moveUpState(0, bulletCount - 1);
                                        while (isEnemyDone(selectedRow)) {
                                            if (++selectedRow == bulletCount) {
                                                selectedRow = 0;
                                            }
                                        }
                                        break;
                                    case 18:
                                        setState(4, 5, 1, -1);
                                        selectedRow = battleSlots[1];
                                        break;
                                }
                                break;
                            case 5:
                                if (lastKey != 16 && lastKey != 5 || inputLocked) {
                                    break;
                                }
                                // Reward steps skip ahead when empty. Step 1 (level-ups) is
                                // shown only if hasSubItems is non-zero, step 2 (new skills) only
                                // if colorMode is non-zero, and step 3 only if forceConfirm is set.
                                // Otherwise the transition starts. While inputLocked is set,
                                // confirm does nothing.
                                switch (comboCount2) {
                                    case 0:
                                        if (hasSubItems == 0) {
                                            if (forceConfirm) {
                                                comboCount2 = 3;
                                                break;
                                            }
                                            startTransition(0, 1);
                                            break;
                                        }
                                        comboCount2 = 1;
                                        break;
                                    case 1:
                                        if (colorMode == 0) {
                                            if (forceConfirm) {
                                                comboCount2 = 3;
                                                break;
                                            }
                                            startTransition(0, 1);
                                            break;
                                        }
                                        comboCount2 = 2;
                                        break;
                                    case 2:
                                        if (forceConfirm) {
                                            comboCount2 = 3;
                                            break;
                                        }
                                        startTransition(0, 1);
                                        break;
                                    case 3:
                                        startTransition(0, 1);
                                        break;
                                }
                                break;
                            case 6:
                                switch (lastKey) {
                                    case 2:
                                    case 19:
                                        moveDownState(0, actors.length - 1);
                                        // Target selection among heroes follows a precedence.
                                        // targetModes[0] governs first, then targetModes[1]. When
                                        // both are 0, only defeated heroes are skipped.
                                        if (actionBonus[0] != 0) {
                                            while (isActorUnavailable(selectedRow, 0)) {
                                                if (--selectedRow == -1) {
                                                    selectedRow = actors.length - 1;
                                                }
                                            }
                                            break;
                                        }
                                        if (actionBonus[1] != 0) {
                                            while (isActorUnavailable(selectedRow, 1)) {
                                                if (--selectedRow == -1) {
                                                    selectedRow = actors.length - 1;
                                                }
                                            }
                                            break;
                                        }
                                        while (isHeroDefeated(selectedRow)) {
                                            if (--selectedRow == -1) {
                                                selectedRow = actors.length - 1;
                                            }
                                        }
                                        break;
                                    case 5:
                                    case 16:
                                        // Confirm starts event 6 only while the acting hero's
                                        // actorCooldowns entry is -1.
                                        if (actorCooldowns[battleSlots[0]] == -1) {
                                            startEvent(2, 6);
                                        }
                                        break;
                                    case 8:
                                    case 20:
                                        moveUpState(0, actors.length - 1);
                                        if (actionBonus[0] != 0) {
                                            while (isActorUnavailable(selectedRow, 0)) {
                                                if (++selectedRow == actors.length) {
                                                    selectedRow = 0;
                                                }
                                            }
                                            break;
                                        }
                                        if (actionBonus[1] != 0) {
                                            while (isActorUnavailable(selectedRow, 1)) {
                                                if (++selectedRow == actors.length) {
                                                    selectedRow = 0;
                                                }
                                            }
                                            break;
                                        }
                                        while (isHeroDefeated(selectedRow)) {
                                            if (++selectedRow == actors.length) {
                                                selectedRow = 0;
                                            }
                                        }
                                        break;
                                    case 18:
                                        setState(4, 5, 1, 3);
                                        animTimer = 75;
                                        break;
                                }
                                break;
                        }
                        keyReleased(lastKey);
                        return;
                    case 6:
                    case 8:
                        // Game over accepts input only after creditsDone. Key 18 then runs mode
                        // 1 with loadAction 1.
                        if (creditsDone) {
                            if (lastKey == 18) {
                                fightResult = 1;
                                setState(4, 1, -1, -1);
                                selectedRow = 0;
                            }
                        }
                        return;
                    case 7:
                        switch (dialogMode) {
                            case 2:
                                if (!confirmPending && !dirty) {
                                    if (lastKey != 16 && lastKey != 5) {
                                        return;
                                    }
                                    // The hint is cleared before the pending one is promoted. In
                                    // the opposite order the newly shown hint would be cleared by
                                    // the same press.
                                    if (horizontalActive) {
                                        horizontalActive = false;
                                    }
                                    if (imageLoaded) {
                                        imageLoaded = false;
                                        horizontalActive = true;
                                    }
                                    keyReleased(lastKey);
                                    return;
                                }
                                // Once the story has ended or a confirm is pending, only key 18
                                // continues. It starts script 6 and sets storyFlags[1] and
                                // boxes[6].state.
                                if (lastKey == 18) {
                                    confirmPending = false;
                                    setState(4, 2, -1, -1);
                                    busy = true;
                                    subState2 = 6;
                                    GameConstants.scratchBuffer[1] = 1;
                                    effects2[6].state = 1;
                                    // dialogMode is reset to -1 before the call, so
                                    // loadMapImage restores the map images.
                                    dialogMode = -1;
                                    loader.loadMapImage((byte) dialogMode);
                                }
                                keyReleased(lastKey);
                                return;
                            case 3:
                                switch (confirmStep) {
                                    case 0:
                                        switch (lastKey) {
                                            case 5:
                                            case 16:
                                                reset();
                                                break;
                                            case 21:
                                                scrollLeft();
                                                return;
                                            case 22:
                                                scrollRight();
                                                return;
                                        }
                                        return;
                                    case 1:
                                        switch (lastKey) {
                                            case 17:
                                                // Key 17 restores the inventory from backupBuffer
                                                // and takes backupGold back from actors[1], only
                                                // while no confirm is pending.
                                                if (!confirmPending) {
                                                    System.arraycopy(backupBuffer, 0, inventory, 0, inventory.length);
                                                    actors[1].timer2 -= backupCount;
                                                    musicPlaying = true;
                                                    setState(4, 8, -1, -1);
                                                }
                                                keyReleased(lastKey);
                                                return;
                                            case 18:
                                                if (confirmPending) {
                                                    // Images recorded in loadedIds are dropped from
                                                    // imageCache and the list is emptied before the
                                                    // saved state is reloaded. currentMap comes from
                                                    // shortsB[19].
                                                    for (int index = 0; index < loadedIds.size(); index++) {
                                                        GameDataLoader.playerImages[((Integer) loadedIds.elementAt(index)).byteValue()] = null;
                                                    }
                                                    loadedIds.removeAllElements();
                                                    System.gc();
                                                    busy = true;
                                                    subState2 = 28;
                                                    actors[1].state = 1;
                                                    // backupSlots is a fresh copy sized to shortsB,
                                                    // filled after currentMap is read.
                                                    backupSlots = new short[GameDataLoader.shortsB.length];
                                                    foundIndex = 1;
                                                    foundMode = 1;
                                                    currentMap = GameDataLoader.shortsB[19];
                                                    System.arraycopy(GameDataLoader.shortsB, 0, backupSlots, 0, GameDataLoader.shortsB.length);
                                                    fightResult = 0;
                                                    setState(4, 1, -1, -1);
                                                }
                                                keyReleased(lastKey);
                                                return;
                                            default:
                                                return;
                                        }
                                    default:
                                        return;
                                }
                            default:
                                return;
                        }
                    case 9:
                        switch (lastKey) {
                            case 2:
                            case 19:
                                if (phase > 0) {
                                    phase--;
                                }
                                break;
                            case 5:
                            case 16:
                                // Only a used slot loads, with loadAction 3. Key 18 goes back to
                                // the title.
                                if (unlocked[phase] == 1) {
                                    fightResult = 3;
                                    setState(4, 1, -1, -1);
                                    break;
                                }
                                showMessage(GameConstants.messageTexts[42], 15, 0);
                                break;
                            case 8:
                            case 20:
                                if (phase < 2) {
                                    phase++;
                                }
                                break;
                            case 18:
                                setState(3, -1, -1, -1);
                                break;
                        }
                        keyReleased(lastKey);
                        return;
                    default:
                        return;
                }
            case 5:
                switch (lastKey) {
                    case 5:
                    case 16:
                    case 17:
                        resumeFromPause();
                        keyReleased(lastKey);
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

	// Maps the current selection in battleSlots to an animation id, or -1 if there is none.
	private static final int getAnimId() {
		// For 0 and 1 the result also depends on that actor's equipment[2]. For 2 it depends only
		// on the later slots, and any other value yields -1.
		switch (battleSlots[0]) {
		case 0:
			// When equipment[2] is -1 only this short table applies; its closing break leaves the
			// outer switch, so an unmatched slot returns -1 instead of reaching the general table
			// below.
			if (actors[0].equipment[2] == -1) {
				switch (battleSlots[1]) {
				case 2:
					switch (battleSlots[2]) {
					case 0:
						return 4;
					}
					break;
				case 3:
					switch (eventTotal) {
					case 57:
					case 58:
					case 59:
						return 1;
					}
					break;
				case 4:
					switch (battleSlots[2]) {
					case 0:
						return 14;
					}
					break;
				}
				break;
			}

			// Reached for every equipment[2] value except -1, including 4, 5 and 6, which the
			// other two methods handle separately.
			switch (battleSlots[1]) {
			case 0:
				return 5;
			case 2:
				switch (battleSlots[2]) {
				case 0:
					return 4;
				case 1:
					return 3;
				case 2:
					return 24;
				}
				break;
			case 3:
				switch (eventTotal) {
				case 57:
				case 58:
				case 59:
					return 1;
				}
				break;
			case 4:
				switch (battleSlots[2]) {
				case 0:
					return 14;
				}
				break;
			}
			break;
		case 1:
			if (actors[1].equipment[2] == -1) {
				switch (battleSlots[1]) {
				case 2:
					switch (battleSlots[2]) {
					case 2:
						return 10;
					case 3:
						return 11;
					}
					break;
				case 3:
					switch (eventTotal) {
					case 57:
					case 58:
					case 59:
						return 1;
					}
					break;
				case 4:
					switch (battleSlots[2]) {
					case 0:
						return 13;
					}
					break;
				}
				break;
			}

			// Like -1 above, equipment 0 has its own table and never reaches the shared one
			// further down.
			if (actors[1].equipment[2] == 0) {
				switch (battleSlots[1]) {
				case 0:
					return 0;
				case 2:
					switch (battleSlots[2]) {
					case 2:
						return 10;
					case 3:
						return 11;
					}
					break;
				case 3:
					switch (eventTotal) {
					case 57:
					case 58:
					case 59:
						return 1;
					}
					break;
				case 4:
					switch (battleSlots[2]) {
					case 0:
						return 13;
					}
					break;
				}
				break;
			}

			// Any equipment value outside -1, 0, 1, 2, 3 and 7 gives no animation for this actor.
			if (actors[1].equipment[2] != 2 && actors[1].equipment[2] != 1 && actors[1].equipment[2] != 3
					&& actors[1].equipment[2] != 7) {
				break;
			}
			switch (battleSlots[1]) {
			case 0:
				return 8;
			case 2:
				switch (battleSlots[2]) {
				case 1:
					return 2;
				case 2:
					return 10;
				case 3:
					return 11;
				}
				break;
			case 3:
				switch (eventTotal) {
				case 57:
				case 58:
				case 59:
					return 1;
				}
				break;
			case 4:
				switch (battleSlots[2]) {
				case 0:
					return 13;
				}
				break;
			}
			break;
		case 2:
			switch (battleSlots[1]) {
			case 0:
				return 22;
			case 2:
				switch (battleSlots[2]) {
				case 0:
				case 1:
					return 12;
				case 2:
					return 11;
				}
				break;
			}
			break;
		}
		return -1;
	}

	// Returns the x/y position for the given actor's animation frame; both stay 0 when none applies.
	public static final int[] getOffsetPosition(int actorId, int animId, int animFrameId, int posX, int posY) {

		// Java zero-fills this array, so an unmatched combination returns {0, 0} rather than
		// posX/posY, and that can't be told apart from a computed point that lands on the origin.
		final int[] position = new int[2];

		// Only actor ids 0 and 1 have tables; any other id returns {0, 0}.
		switch (actorId) {
		case 0:
			// Actor 0 with equipment 4, 5 or 6 skips to the table after this block, and with 2 it
			// uses the table just below. With any other value the break leaves the outer switch,
			// so the result is {0, 0}.
			if (actors[0].equipment[2] != 4 && actors[0].equipment[2] != 5 && actors[0].equipment[2] != 6) {
				if (actors[0].equipment[2] == 2) {
					switch (animId) {
					case 3:
						switch (animFrameId) {
						case 3:
							// Example: posX 100 and posY 50 give (87, 65).
							position[0] = posX - 13;
							position[1] = posY + 15;
							break;
						case 4:
							position[0] = posX - 14;
							position[1] = posY + 15;
							break;
						}
						break;
					case 4:
						switch (animFrameId) {
						case 19:
							// Only animations 4 and 6 add the actor's bonusX/bonusY to the fixed
							// offset; the rest ignore them. Example: posX 100 with bonusX 3 gives
							// x = 87.
							position[0] = posX - 16 + actors[0].bonusX;
							position[1] = posY + 11 + actors[0].bonusY;
							break;
						}
						break;
					case 6:
						switch (animFrameId) {
						case 3:
							position[0] = posX - 13 + actors[0].bonusX;
							position[1] = posY + 15 + actors[0].bonusY;
							break;
						case 14:
							position[0] = posX - 13 + actors[0].bonusX;
							position[1] = posY + 8 + actors[0].bonusY;
							break;
						}
						break;
					case 9:
						switch (animFrameId) {
						case 3:
							position[0] = posX - 13;
							position[1] = posY + 15;
							break;
						case 12:
							position[0] = posX - 2;
							position[1] = posY;
							break;
						case 13:
							position[0] = posX + 6;
							position[1] = posY - 1;
							break;
						case 14:
							position[0] = posX - 13;
							position[1] = posY + 8;
							break;
						}
						break;
					case 10:
						switch (animFrameId) {
						case 3:
							position[0] = posX - 13;
							position[1] = posY + 15;
							break;
						case 4:
							position[0] = posX - 14;
							position[1] = posY + 15;
							break;
						case 7:
							position[0] = posX - 12;
							position[1] = posY + 21;
							break;
						case 14:
							position[0] = posX - 13;
							position[1] = posY + 8;
							break;
						case 26:
							position[0] = posX + 4;
							position[1] = posY + 36;
							break;
						case 27:
							position[0] = posX + 9;
							position[1] = posY + 31;
							break;
						}
						break;
					case 12:
						switch (animFrameId) {
						case 3:
							position[0] = posX - 13;
							position[1] = posY + 15;
							break;
						case 4:
							position[0] = posX - 14;
							position[1] = posY + 15;
							break;
						case 7:
							position[0] = posX - 12;
							position[1] = posY + 21;
							break;
						case 12:
							position[0] = posX - 2;
							position[1] = posY;
							break;
						case 13:
							position[0] = posX + 6;
							position[1] = posY - 1;
							break;
						case 14:
							position[0] = posX - 13;
							position[1] = posY + 8;
							break;
						case 26:
							position[0] = posX + 4;
							position[1] = posY + 36;
							break;
						case 27:
							position[0] = posX + 9;
							position[1] = posY + 31;
							break;
						}
						break;
					case 16:
						// Animation 16 varies by dialogId; for ids other than 57, 58 or 59 nothing
						// is set.
						switch (eventTotal) {
						case 57:
							switch (animFrameId) {
							case 5:
								position[0] = posX - 5;
								position[1] = posY + 17;
								break;
							}
							break;
						case 58:
							switch (animFrameId) {
							case 5:
								position[0] = posX - 9;
								position[1] = posY + 16;
								break;
							}
							break;
						case 59:
							switch (animFrameId) {
							case 5:
								position[0] = posX - 8;
								position[1] = posY + 19;
								break;
							}
							break;
						}
						break;
					}
				}
				break;
			}

			// Table for equipment 4, 5 and 6. Its offsets differ from the equipment 2 table, for
			// example (-14, +12) instead of (-13, +15) for animation 3, frame 3.
			switch (animId) {
			case 3:
				switch (animFrameId) {
				case 3:
					position[0] = posX - 14;
					position[1] = posY + 12;
					break;
				case 4:
					position[0] = posX - 15;
					position[1] = posY + 12;
					break;
				}
				break;
			case 4:
				switch (animFrameId) {
				case 19:
					position[0] = posX - 16 + actors[0].bonusX;
					position[1] = posY + 8 + actors[0].bonusY;
					break;
				}
				break;
			case 6:
				switch (animFrameId) {
				case 3:
					position[0] = posX - 14 + actors[0].bonusX;
					position[1] = posY + 12 + actors[0].bonusY;
					break;
				case 14:
					position[0] = posX - 13 + actors[0].bonusX;
					position[1] = posY + 5 + actors[0].bonusY;
					break;
				}
				break;
			case 8:
				switch (animFrameId) {
				case 3:
					position[0] = posX - 14;
					position[1] = posY + 12;
					break;
				case 7:
					position[0] = posX - 18;
					position[1] = posY + 20;
					break;
				case 14:
					position[0] = posX - 13;
					position[1] = posY + 5;
					break;
				case 26:
					position[0] = posX + 7;
					position[1] = posY + 37;
					break;
				case 27:
					position[0] = posX + 8;
					position[1] = posY + 30;
					break;
				}
				break;
			case 10:
				switch (animFrameId) {
				case 3:
					position[0] = posX - 14;
					position[1] = posY + 12;
					break;
				case 4:
					position[0] = posX - 15;
					position[1] = posY + 12;
					break;
				case 7:
					position[0] = posX - 18;
					position[1] = posY + 20;
					break;
				case 14:
					position[0] = posX - 13;
					position[1] = posY + 5;
					break;
				case 26:
					position[0] = posX + 7;
					position[1] = posY + 37;
					break;
				case 27:
					position[0] = posX + 8;
					position[1] = posY + 30;
					break;
				}
				break;
			case 12:
				switch (animFrameId) {
				case 3:
					position[0] = posX - 14;
					position[1] = posY + 12;
					break;
				case 4:
					position[0] = posX - 15;
					position[1] = posY + 12;
					break;
				case 7:
					position[0] = posX - 18;
					position[1] = posY + 20;
					break;
				case 12:
					position[0] = posX - 4;
					position[1] = posY - 1;
					break;
				case 13:
					position[0] = posX + 1;
					position[1] = posY - 1;
					break;
				case 14:
					position[0] = posX - 13;
					position[1] = posY + 5;
					break;
				case 26:
					position[0] = posX + 7;
					position[1] = posY + 37;
					break;
				case 27:
					position[0] = posX + 8;
					position[1] = posY + 30;
					break;
				}
				break;
			case 16:
				switch (eventTotal) {
				case 57:
					switch (animFrameId) {
					case 5:
						position[0] = posX - 5;
						position[1] = posY + 17;
						break;
					}
					break;
				case 58:
					switch (animFrameId) {
					case 5:
						position[0] = posX - 9;
						position[1] = posY + 16;
						break;
					}
					break;
				case 59:
					switch (animFrameId) {
					case 5:
						position[0] = posX - 8;
						position[1] = posY + 19;
						break;
					}
					break;
				}
				break;
			}
			break;

		case 1:
			// Equipment 0 uses this table, and its closing break keeps it from reaching the table
			// for 1, 2, 3 and 7.
			if (actors[1].equipment[2] == 0) {
				switch (animId) {
				case 3:
					switch (animFrameId) {
					case 3:
						position[0] = posX - 2;
						position[1] = posY + 27;
						break;
					case 4:
						position[0] = posX - 2;
						position[1] = posY + 28;
						break;
					}
					break;
				case 4:
				case 5:
					switch (animFrameId) {
					case 7:
						position[0] = posX - 4 + actors[1].bonusX;
						position[1] = posY + 24 + actors[1].bonusY;
						break;
					}
					break;
				case 6:
					switch (animFrameId) {
					case 3:
						position[0] = posX - 2 + actors[1].bonusX;
						position[1] = posY + 27 + actors[1].bonusY;
						break;
					case 11:
						position[0] = posX - 4 + actors[1].bonusX;
						position[1] = posY + 31 + actors[1].bonusY;
						break;
					case 12:
						position[0] = posX - 2 + actors[1].bonusX;
						position[1] = posY + 26 + actors[1].bonusY;
						break;
					}
					break;
				case 8:
					switch (animFrameId) {
					case 3:
						position[0] = posX - 2;
						position[1] = posY + 27;
						break;
					}
					break;
				case 10:
					switch (animFrameId) {
					case 3:
						position[0] = posX - 2;
						position[1] = posY + 27;
						break;
					case 4:
						position[0] = posX - 2;
						position[1] = posY + 28;
						break;
					}
					break;
				case 16:
					switch (eventTotal) {
					case 57:
						switch (animFrameId) {
						case 19:
							position[0] = posX - 7;
							position[1] = posY + 11;
							break;
						}
						break;
					case 58:
						switch (animFrameId) {
						case 19:
							position[0] = posX - 10;
							position[1] = posY + 10;
							break;
						}
						break;
					case 59:
						switch (animFrameId) {
						case 19:
							position[0] = posX - 8;
							position[1] = posY + 12;
							break;
						}
						break;
					}
					break;
				}
				break;
			}

			// Any equipment value other than 0, 1, 2, 3 or 7 leaves both coordinates at 0.
			if (actors[1].equipment[2] != 2 && actors[1].equipment[2] != 1 && actors[1].equipment[2] != 3
					&& actors[1].equipment[2] != 7) {
				break;
			}
			switch (animId) {
			case 3:
				switch (animFrameId) {
				case 3:
					position[0] = posX - 8;
					position[1] = posY + 13;
					break;
				case 4:
					position[0] = posX - 8;
					position[1] = posY + 14;
					break;
				}
				break;
			case 4:
			case 5:
				switch (animFrameId) {
				case 7:
					position[0] = posX - 10 + actors[1].bonusX;
					position[1] = posY + 10 + actors[1].bonusY;
					break;
				}
				break;
			case 6:
				switch (animFrameId) {
				case 3:
					position[0] = posX - 8 + actors[1].bonusX;
					position[1] = posY + 13 + actors[1].bonusY;
					break;
				case 11:
					position[0] = posX - 10 + actors[1].bonusX;
					position[1] = posY + 17 + actors[1].bonusY;
					break;
				case 12:
					position[0] = posX - 8 + actors[1].bonusX;
					position[1] = posY + 12 + actors[1].bonusY;
					break;
				}
				break;
			case 9:
			// Animations 9 and 11 share these offsets.
			case 11:
				switch (animFrameId) {
				case 3:
					position[0] = posX - 8;
					position[1] = posY + 13;
					break;
				case 19:
					position[0] = posX - 12;
					position[1] = posY + 18;
					break;
				case 20:
					position[0] = posX + 14;
					position[1] = posY + 28;
					break;
				case 36:
					position[0] = posX + 15;
					position[1] = posY + 24;
					break;
				}
				break;
			case 16:
				switch (eventTotal) {
				case 57:
					switch (animFrameId) {
					case 19:
						position[0] = posX - 7;
						position[1] = posY + 11;
						break;
					}
					break;
				case 58:
					switch (animFrameId) {
					case 19:
						position[0] = posX - 10;
						position[1] = posY + 10;
						break;
					}
					break;
				case 59:
					switch (animFrameId) {
					case 19:
						position[0] = posX - 8;
						position[1] = posY + 12;
						break;
					}
					break;
				}
				break;
			}
			break;
		}

		return position;
	}

	// Returns the pose index for the given actor's animation frame, or -1 if there is none.
	public static final byte getPoseType(int actorId, int animId, int animFrameId) {
		// Uses the same actor and equipment[2] dispatch as getOffsetPosition. Actor 0 is covered
		// with 2 or with 4, 5 and 6, actor 1 with 0 or with 1, 2, 3 and 7, and everything else
		// returns -1.
		switch (actorId) {
		case 0:
			if (actors[0].equipment[2] != 4 && actors[0].equipment[2] != 5 && actors[0].equipment[2] != 6) {
				// Actor 0 with equipment 2 yields pose indexes 0 to 6 here, while 4, 5 and 6 yield
				// 9 to 14 below. Both share 15 to 17 for animation 16.
				if (actors[0].equipment[2] == 2) {
					switch (animId) {
					case 3:
						switch (animFrameId) {
						case 3:
						case 4:
							return 0;
						}
						break;
					case 4:
						switch (animFrameId) {
						case 19:
							return 0;
						}
						break;
					case 6:
						switch (animFrameId) {
						case 3:
						case 14:
							return 0;
						}
						break;
					case 9:
						switch (animFrameId) {
						case 3:
							return 0;
						case 7:
							return 1;
						case 14:
							return 0;
						case 26:
							return 3;
						case 27:
							return 2;
						}
						break;
					case 10:
						switch (animFrameId) {
						case 3:
						case 4:
							return 0;
						case 7:
							return 1;
						case 14:
							return 0;
						case 26:
							return 3;
						case 27:
							return 2;
						}
						break;
					case 12:
						switch (animFrameId) {
						case 3:
						case 4:
							return 0;
						case 7:
							return 1;
						case 12:
							return 5;
						case 13:
							return 6;
						case 14:
							return 0;
						case 26:
							return 3;
						case 27:
							return 2;
						}
						break;
					case 16:
						// The frame is tested before dialogId here, the reverse of
						// getOffsetPosition; the result is the same.
						switch (animFrameId) {
						case 5:
							switch (eventTotal) {
							case 57:
								return 16;
							case 58:
								return 15;
							case 59:
								return 17;
							}
							break;
						}
						break;
					}
				}
				break;
			}

			switch (animId) {
			case 3:
				switch (animFrameId) {
				case 3:
				case 4:
					return 11;
				}
				break;
			case 4:
				switch (animFrameId) {
				case 19:
					return 11;
				}
				break;
			case 6:
				switch (animFrameId) {
				case 3:
				case 14:
					return 11;
				}
				break;
			case 8:
				switch (animFrameId) {
				case 3:
					return 11;
				case 7:
					return 12;
				case 14:
					return 11;
				case 26:
					return 14;
				case 27:
					return 13;
				}
				break;
			case 10:
				switch (animFrameId) {
				case 3:
				case 4:
					return 11;
				case 7:
					return 12;
				case 14:
					return 11;
				case 26:
					return 14;
				case 27:
					return 13;
				}
				break;
			case 12:
				switch (animFrameId) {
				case 3:
				case 4:
					return 11;
				case 7:
					return 12;
				case 12:
					return 9;
				case 13:
					return 10;
				case 14:
					return 11;
				case 26:
					return 14;
				case 27:
					return 13;
				}
				break;
			case 16:
				switch (animFrameId) {
				case 5:
					switch (eventTotal) {
					case 57:
						return 16;
					case 58:
						return 15;
					case 59:
						return 17;
					}
					break;
				}
				break;
			}
			break;
		case 1:
			// Equipment 0 maps every listed frame to pose 4.
			if (actors[1].equipment[2] == 0) {
				switch (animId) {
				case 3:
					switch (animFrameId) {
					case 3:
					case 4:
						return 4;
					}
					break;
				case 4:
				case 5:
					switch (animFrameId) {
					case 7:
						return 4;
					}
					break;
				case 6:
					switch (animFrameId) {
					case 3:
					case 11:
					case 12:
						return 4;
					}
					break;
				case 8:
					switch (animFrameId) {
					case 3:
						return 4;
					}
					break;
				case 10:
					switch (animFrameId) {
					case 3:
					case 4:
						return 4;
					}
					break;
				case 16:
					switch (animFrameId) {
					case 19:
						switch (eventTotal) {
						case 57:
							return 16;
						case 58:
							return 15;
						case 59:
							return 17;
						}
						break;
					}
					break;
				}
				break;
			}

			if (actors[1].equipment[2] != 2 && actors[1].equipment[2] != 1 && actors[1].equipment[2] != 3
					&& actors[1].equipment[2] != 7) {
				break;
			}
			switch (animId) {
			case 3:
				switch (animFrameId) {
				case 3:
				case 4:
					return 0;
				}
				break;
			case 4:
			case 5:
				switch (animFrameId) {
				case 7:
					return 0;
				}
				break;
			case 6:
				switch (animFrameId) {
				case 3:
				case 11:
				case 12:
					return 0;
				}
				break;
			case 9:
				switch (animFrameId) {
				case 3:
					return 0;
				case 19:
					return 1;
				case 20:
					return 3;
				case 36:
					return 2;
				}
				break;
			// Animation 11 has a pose only for frame 3, unlike animation 9.
			case 11:
				switch (animFrameId) {
				case 3:
					return 0;
				}
				break;
			case 16:
				switch (animFrameId) {
				case 19:
					switch (eventTotal) {
					case 57:
						return 16;
					case 58:
						return 15;
					case 59:
						return 17;
					}
					break;
				}
				break;
			}
			break;
		}

		return -1;
	}

    /**
     * counts must already be allocated when this runs.
     */
    private static final void clearFlags() {

        for (int index = 0; index < counts.length; index++) {
            counts[index] = 0;
        }

        cartTotal = 0;
    }

    /**
     * -1 means no icon. Type 10 picks its icon by heroClass and keeps 0 for classes outside 7 to
     * 11.
     */
    private static final byte iconFor(int index) {
        byte icon = 0;

        switch (monsters[index].type) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
            case 8:
            case 12:
            default:
                icon = -1;
                break;
            case 3:
                icon = 19;
                break;
            case 6:
                icon = 20;
                break;
            case 7:
                icon = 21;
                break;
            case 9:
                icon = 24;
                break;
            case 10:
                switch (heroClass) {
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        icon = 16;
                        break;
                    case 11:
                        icon = 17;
                }
                break;
            case 11:
                icon = 15;
        }

        return icon;
    }

    /**
     * Maps the path in battleSlots[0..2] to a kind, or -1 when no branch matches. For paths 0 and
     * 1 the actor index equals battleSlots[0], and that actor's equipment[2] chooses 7, 8 or 9.
     * The two actors group equipment codes differently.
     */
    private static final int resolveTaskKind() {
        switch (battleSlots[0]) {
            case 0:
                switch (battleSlots[1]) {
                    case 0:
                        if (actors[0].equipment[2] == -1) {
                            return 7;
                        } else if (actors[0].equipment[2] != 4 && actors[0].equipment[2] != 5 && actors[0].equipment[2] != 6) {
                            if (actors[0].equipment[2] == 2) {
                                return 9;
                            }
                        } else {
                            return 8;
                        }
                        break;
                    case 1:
                        return 17;
                    case 2:
                        switch (battleSlots[2]) {
                            case 0:
                                return 11;
                            case 1:
                                return 10;
                            case 2:
                                return 12;
                            case 3:
                                return 13;
                        }
                        break;
                    case 3:
                        switch (eventTotal) {
                            case 57:
                            case 58:
                            case 59:
                                return 16;
                        }
                        break;
                    case 4:
                        return 14;
                    case 5:
                    default:
                        break;
                    case 6:
                        return 6;
                }
                break;
            case 1:
                switch (battleSlots[1]) {
                    case 0:
                        if (actors[1].equipment[2] == -1) {
                            return 7;
                        } else if (actors[1].equipment[2] == 0) {
                            return 8;
                        } else if (actors[1].equipment[2] != 1 && actors[1].equipment[2] != 2 && actors[1].equipment[2] != 3 && actors[1].equipment[2] != 7) {
                            break;
                        } else {
                            return 9;
                        }
                    case 1:
                        return 17;
                    case 2:
                        switch (battleSlots[2]) {
                            case 0:
                                return 10;
                            case 1:
                                return 11;
                            case 2:
                                return 12;
                            case 3:
                                return 13;
                        }
                        break;
                    case 3:
                        switch (eventTotal) {
                            case 57:
                            case 58:
                            case 59:
                                return 16;
                        }
                        break;
                    case 4:
                        return 14;
                    case 5:
                    default:
                        break;
                    case 6:
                        return 6;
                }
                break;
            case 2:
                switch (battleSlots[1]) {
                    case 0:
                        return 7;
                    case 2:
                        switch (battleSlots[2]) {
                            case 0:
                                return 10;
                            case 1:
                                return 11;
                            case 2:
                                return 12;
                            default:
                                return 6;
                        }
                    case 6:
                        return 6;
                }
        }

        return -1;
    }

    private static int rollEvent() {
        int roll = GameDataLoader.randomInRange(100, 1);
        // Only type 10 monsters vary the result; every other type yields 7.
        if (monsters[selectedRow].type == 10) {
            if (roll <= 50) {
                return 7;
            } else if (roll > 50 && roll <= 75) {
                return 8;
            } else if (roll > 75 && roll <= 85) {
                return 9;
            } else if (roll > 85 && roll <= 95) {
                // Result 10 needs monsters 0 and 2 both in state 5, and it resets them to -1. It
                // cannot repeat until both return to 5; otherwise the roll falls back to 7.
                if (monsters[0].state == 5 && monsters[2].state == 5) {
                    monsters[0].state = -1;
                    monsters[2].state = -1;
                    return 10;
                } else {
                    return 7;
                }
            } else {
                return 11;
            }
        } else {
            return 7;
        }
    }

    /**
     * Follows resolveTaskKind branch by branch. With battleSlots[0] == 1 and battleSlots[1] == 2,
     * a third slot outside 0 to 3 falls through into the dialogId check, and otherwise returns
     * false.
     */
    private static final boolean canAdvance() {
        switch (battleSlots[0]) {
            case 0:
                switch (battleSlots[1]) {
                    case 0:
                        return true;
                    case 1:
                    case 5:
                    default:
                        break;
                    case 2:
                        switch (battleSlots[2]) {
                            case 0:
                                return true;
                            case 1:
                                return true;
                            case 2:
                                return true;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        switch (eventTotal) {
                            case 57:
                            case 58:
                            case 59:
                                return true;
                            default:
                                return false;
                        }
                    case 4:
                        return true;
                    case 6:
                        return false;
                }
                break;
            case 1:
                switch (battleSlots[1]) {
                    case 0:
                        return true;
                    case 2:
                        switch (battleSlots[2]) {
                            case 0:
                                return true;
                            case 1:
                                return true;
                            case 2:
                                return false;
                            case 3:
                                return false;
                        }
                    case 3:
                        switch (eventTotal) {
                            case 57:
                            case 58:
                            case 59:
                                return true;
                        }
                    case 1:
                    case 5:
                    default:
                        break;
                    case 4:
                        return true;
                    case 6:
                        return false;
                }
                break;
            case 2:
                switch (battleSlots[1]) {
                    case 0:
                        return false;
                    case 2:
                        return false;
                    case 6:
                        return false;
                }
        }

        return false;
    }

    /**
     * Keeps ready tasks in source order. An empty source, or one with no ready task, gives a
     * zero-length array.
     */
    private static byte[] filterSelectable(byte[] source) {
        Vector vector = new Vector();

        for (byte index = 0; index < source.length; index++) {
            if (isTaskReady(source[index])) {
                vector.addElement(new Integer(source[index]));
            }
        }

        byte[] result = new byte[vector.size()];

        for (byte index = 0; index < vector.size(); index++) {
            result[index] = ((Integer) vector.elementAt(index)).byteValue();
        }

        return result;
    }

    private static void finishNpcTalk() {
        setState(4, 2, -1, -1);
        // restore the facing stored in the map's npc table
        npcs[entryIndex].direction = GameConstants.tileMap[currentMap][(entryIndex << 3) + 4];
        npcs[entryIndex].setState(0);
        // After the talk the player stays locked, with the lock timer set to 70.
        actors[1].active2 = true;
        actors[1].damageScale = 70;
    }

    private static final void updateNpcQuestFlag(int index) {
        switch (npcs[index].type) {
            case 3:
                // The return keeps a 0 from advancing twice in one call, so paletteBytes[1] moves
                // 0 to 1, then 1 to 4 on a later call.
                if (GameConstants.paletteBytes[1] == 0) {
                    GameConstants.paletteBytes[1] = 1;
                    return;
                }
                if (GameConstants.paletteBytes[1] == 1) {
                    GameConstants.paletteBytes[1] = 4;
                }
                break;
            default:
                break;
        }
    }

    private static boolean checkNpcDialog() {
        try {
            int[] offset = actors[1].directionOffset(actors[1].startFrame);
            if (GameConstants.tileMap[currentMap] != null) {
                // npcTables rows are 8 wide, so the row count is the number of npcs to test.
                int count = GameConstants.tileMap[currentMap].length / 8;
                for (int index = 0; index < count; index++) {
                    if (npcs[index].active && intersects(actors[1].getBounds(offset[0], offset[1]), npcs[index].getBounds(0, 0))) {
                        actors[1].active2 = true;
                        entryIndex = index;
                        Sprite npc = npcs[index];
                        // the npc turns to face the player
                        int facing;
                        // The npc takes the opposite of the player's direction: 0 pairs with 1,
                        // and 2 with 3.
                        switch (actors[1].direction) {
                            case 0:
                                facing = 1;
                                break;
                            case 1:
                                facing = 0;
                                break;
                            case 2:
                                facing = 3;
                                break;
                            case 3:
                                facing = 2;
                                break;
                            default:
                                facing = -1;
                                break;
                        }
                        npc.direction = facing;
                        // An animationId of -1 means there is no animation to switch.
                        if (npcs[index].moveType != -1) {
                            npcs[index].setState(2);
                        }
                        return true;
                    }
                }
                return false;
            }
            return false;
        } catch (Exception e) {
            System.out.println(new StringBuffer("springDialog: ").append(e).toString());
            return false;
        }
    }

    private boolean tryOpenBox() {
        int[] offset = actors[1].directionOffset(actors[1].startFrame);
        // boxData has 5 shorts per box, and that count sets how many effects2 entries are checked.
        int count = GameDataLoader.shortsC.length / 5;
        for (int index = 0; index < count; index++) {
            // With menuState 1 an active kind 2 box matches whatever its state. Type 4 boxes
            // need flags[1] == 2.
            if (effects2[index].active && (effects2[index].state == 0 || menuState == 1 && GameDataLoader.shortsC[index * 5] == 2)
                    && isOnScreen(effects2[index].getX(), effects2[index].getY(), effects2[index].getWidth(), effects2[index].getHeight())
                    && (effects2[index].type == 4 && flags[1] == 2 || effects2[index].type != 4)
                    && intersects(actors[1].getBounds(offset[0], offset[1]), effects2[index].getBounds())) {
                // Only the first box in reach is tried. A false result from handleSpecialTrap
                // shows messageTexts[1].
                if (handleSpecialTrap(index)) {
                    return true;
                }
                showMessage(GameConstants.messageTexts[1], 15, 0);
                return false;
            }
        }
        return false;
    }

    /**
     * Stacks onto an existing pair or starts a new one with count 1. It returns false only when no
     * empty pair is left, and then the inventory is unchanged.
     */
    private static final boolean addItem(short itemId) {
        byte[] found = findItemSlot(itemId);
        if (found[0] == 1) {
            // inventory stores (itemId, count) pairs. found[1] is the id position of the pair, so
            // + 1 addresses its count.
            inventory[found[1] + 1]++;
            return true;
        }
        byte slot = findFreeSlot();
        if (slot == -1) {
            return false;
        }
        inventory[slot] = itemId;
        inventory[slot + 1] = 1;
        return true;
    }

    private static boolean handleSpecialTrap(int boxIndex) {
        byte lootTable = 0;
        byte itemId = 0;
        short kind = GameDataLoader.shortsC[boxIndex * 5];

        try {
            switch (kind) {
                case 0: {
                    // chest with a random or locked content
                    short entry = GameDataLoader.shortsC[boxIndex * 5 + 2];
                    // Both loot tables at -1 mark a locked chest. Only entry 14 opens, by spending
                    // one item 68. Any other locked entry does nothing but still reports the box
                    // as handled.
                    if (GameDataLoader.keyBytes[entry * 3 + 2] == -1 && GameDataLoader.keyBytes[entry * 3 + 1] == -1) {
                        if (entry == 14) {
                            byte[] found = findItemSlot(68);
                            if (found[0] == 1) {
                                effects2[boxIndex].state = 1;
                                GameDataLoader.keyBytes[entry * 3] = 1;
                                inventory[found[1] + 1]--;
                                // A count that reaches 0 frees the pair by setting its id to -1.
                                if (inventory[found[1] + 1] == 0) {
                                    inventory[found[1]] = -1;
                                }
                                if (!inputLocked) {
                                    startTransition(0, 0);
                                    animState = 3;
                                    choice = 2;
                                    eventIndex = 1;
                                }
                                return true;
                            }
                            showMessage(GameConstants.messageTexts[43], 20, 0);
                        }
                        return true;
                    }
                    // A roll below 10 opens the chest empty, and it is still marked opened.
                    if (GameDataLoader.randomInRange(100, 1) >= 10) {
                        if (GameDataLoader.keyBytes[entry * 3 + 2] != -1) {
                            lootTable = GameDataLoader.keyBytes[entry * 3 + 2];
                            // Math.abs and % pick an index within the chosen loot table.
                            itemId = GameDataLoader.keyRows[lootTable][Math.abs(GameDataLoader.nextRandom()) % GameDataLoader.keyRows[lootTable].length];
                        } else {
                            lootTable = GameDataLoader.keyBytes[entry * 3 + 1];
                            itemId = GameDataLoader.keyRows[lootTable][Math.abs(GameDataLoader.nextRandom()) % GameDataLoader.keyRows[lootTable].length];
                        }
                        byte[] found = findItemSlot(itemId);
                        if (found[0] == 1) {
                            inventory[found[1] + 1]++;
                            effects2[boxIndex].state = 1;
                            // boxLoot[entry * 3] is the opened flag kept in the loader's table. It
                            // is always set together with the sprite's state 1.
                            GameDataLoader.keyBytes[entry * 3] = 1;
                            showMessage(new StringBuffer(String.valueOf(GameConstants.messageTexts[10])).append(GameDataLoader.needStrings[itemId << 1]).toString(), 20, 0);
                            return true;
                        }
                        byte slot = findFreeSlot();
                        if (slot == -1) {
                            // With a full inventory the chest stays unopened, and the false result
                            // makes tryOpenBox show messageTexts[1].
                            return false;
                        }
                        inventory[slot] = itemId;
                        inventory[slot + 1] = 1;
                        effects2[boxIndex].state = 1;
                        GameDataLoader.keyBytes[entry * 3] = 1;
                        showMessage(new StringBuffer(String.valueOf(GameConstants.messageTexts[10])).append(GameDataLoader.needStrings[itemId << 1]).toString(), 20, 0);
                        return true;
                    }
                    effects2[boxIndex].state = 1;
                    GameDataLoader.keyBytes[entry * 3] = 1;
                    showMessage(GameConstants.messageTexts[52], 20, 0);
                    return true;
                }
                case 1: {
                    // chest with a fixed item
                    short entry = GameDataLoader.shortsC[boxIndex * 5 + 2];
                    // fixedBoxItems rows are pairs: [0] opened flag, [1] item id. The item always
                    // takes a fresh slot, even when it is already held.
                    itemId = GameDataLoader.keyBytes2[(entry << 1) + 1];
                    byte slot = findFreeSlot();
                    if (slot == -1) {
                        return false;
                    }
                    inventory[slot] = itemId;
                    inventory[slot + 1] = 1;
                    effects2[boxIndex].state = 1;
                    GameDataLoader.keyBytes2[entry << 1] = 1;
                    showMessage(new StringBuffer(String.valueOf(GameConstants.messageTexts[10])).append(GameDataLoader.needStrings[itemId << 1]).toString(), 20, 0);
                    if (effects2[boxIndex].type == 3) {
                        busy = true;
                        subState2 = 0;
                        dirtyFlag = 2;
                        return true;
                    }
                    if (effects2[boxIndex].type == 2) {
                        if (GameConstants.paletteBytes[4] == 1) {
                            GameConstants.paletteBytes[4] = 4;
                        }
                        if (GameConstants.paletteBytes[5] == 0) {
                            GameConstants.paletteBytes[5] = 1;
                            return true;
                        }
                    }
                    return true;
                }
                case 2: {
                    // Kind 2 acts only for sprite types 4 and 6; any other type returns true with
                    // no effect.
                    if (effects2[boxIndex].type != 4 && effects2[boxIndex].type != 6) {
                        return true;
                    }
                    int[] area = new int[4];
                    for (int i = 0; i < 4; i++) {
                        // This copies row 1 of the map's region rectangles, and the player must
                        // stand inside that area.
                        area[i] = GameDataLoader.stageFrames[currentMap][1][i];
                    }
                    if (intersects(actors[1].getBounds(0, 0), area)) {
                        if (effects2[boxIndex].type == 4) {
                            switch (menuState) {
                                case 0:
                                    loader.loadMapImage((byte) 2);
                                    setState(4, 7, -1, -1);
                                    lastEndTime = System.currentTimeMillis();
                                    dialogMode = 2;
                                    dirty = true;
                                    return true;
                                case 1:
                                    busy = true;
                                    subState2 = 19;
                                    return true;
                                default:
                                    return true;
                            }
                        }
                        if (effects2[boxIndex].type == 6 && GameConstants.paletteBytes[6] == 0) {
                            byte slot = findFreeSlot();
                            if (slot == -1) {
                                // eventIndex selects an 11-wide shortBuffer row whose field 4
                                // indexes scratchBuffer. With a full inventory that entry is set
                                // to 2 instead of 4.
                                GameConstants.scratchBuffer[GameDataLoader.stageShorts[currentMap][eventIndex * 11 + 4]] = 2;
                                showMessage(GameConstants.messageTexts[1], 30, 0);
                                break;
                            }
                            showMessage(GameConstants.messageTexts[51], 30, 0);
                            inventory[slot] = 36;
                            inventory[slot + 1] = 1;
                            GameConstants.scratchBuffer[GameDataLoader.stageShorts[currentMap][eventIndex * 11 + 4]] = 4;
                            GameConstants.scratchBuffer[GameDataLoader.stageShorts[2][4]] = 4;
                            if (GameConstants.paletteBytes[3] == 1) {
                                GameConstants.paletteBytes[3] = 4;
                            }
                            if (GameConstants.paletteBytes[5] == 1) {
                                GameConstants.paletteBytes[5] = 4;
                            }
                            if (GameConstants.paletteBytes[6] == 0) {
                                GameConstants.paletteBytes[6] = 1;
                            }
                        }
                    }
                    break;
                }
                default:
                    return false;
            }
            return true;
        } catch (Exception e) {
            System.out.println(new StringBuffer("sprecilTrapManage: ").append(e).append(boxIndex).append(" ").append(kind)
                    .append(" ").append(itemId).append(" ").append(lootTable).toString());
            return false;
        }
    }

    public static final boolean isTaskReady(int task) {
        // scratchBuffer holds each task's state. closeTask moves it through 0, 1 and 2, and 4
        // marks it finished, so a finished task is never ready again.
        if (GameConstants.scratchBuffer[task] != 4) {
            // taskTable rows are 9 wide: [0] unlock kind, [2] consume flag, [3] prerequisite, [4]
            // required level or close mode, [5] required-items index, [6..8] reward parameters.
            switch ((byte) GameConstants.taskTable[task * 9]) {
                case 0:
                    return true;
                case 2: {
                    // needs a finished prerequisite task
                    byte prerequisite = (byte) GameConstants.taskTable[task * 9 + 3];
                    if (GameConstants.scratchBuffer[prerequisite] == 4) {
                        return true;
                    }
                    // Tasks 7 and 11 also open while task 6 or 10, respectively, is only in state
                    // 1 and not yet finished.
                    if (task == 7 && GameConstants.scratchBuffer[6] == 1) {
                        return true;
                    }
                    if (task == 11 && GameConstants.scratchBuffer[10] == 1) {
                        return true;
                    }
                    return false;
                }
                case 3:
                    // Kind 3 unlocks at exactly this level, not at or above it.
                    if (actors[1].level == GameConstants.taskTable[task * 9 + 4]) {
                        return true;
                    }
                    return false;
                default:
                    return false;
            }
        }
        return false;
    }

    private static boolean closeTask(int task) {
        try {
            // Mode 0 finishes in one call. Mode 1 moves the task one state per call: 0, then 1,
            // then 2, then 4.
            switch (GameConstants.taskTable[task * 9 + 4]) {
                case 0:
                    // lengthTable keeps the reward result: [0] table index or -1, [1] gold, [2]
                    // extra value.
                    if ((lengthTable = resolveTaskRewards(task))[0] == -2) {
                        showMessage(GameConstants.messageTexts[1], 30, 0);
                        return false;
                    }
                    if (lengthTable[0] > -1 || lengthTable[1] != 0 || lengthTable[2] != 0) {
                        confirmed = true;
                    }
                    // The items are consumed only after the rewards have fitted, so a full
                    // inventory leaves them in place.
                    if (task == 11) {
                        consumeTaskItems(GameConstants.taskItems[GameConstants.taskTable[task * 9 + 5]], task);
                    }
                    GameConstants.scratchBuffer[task] = 4;
                    return true;
                case 1:
                    switch (GameConstants.scratchBuffer[task]) {
                        case 0:
                            if (task == 6) {
                                if (npcs[entryIndex].type == 13) {
                                    npcs[entryIndex].state = -1;
                                }
                            } else if (task == 10) {
                                // Item 46 is handed over when the task is accepted. With no free
                                // slot the state stays 0, so the player can accept again later.
                                byte slot = findFreeSlot();
                                if (slot == -1) {
                                    showMessage(GameConstants.messageTexts[1], 30, 0);
                                    return false;
                                }
                                inventory[slot] = 46;
                                inventory[slot + 1] = 1;
                                showMessage(GameConstants.messageTexts[55], 15, 0);
                            }
                            GameConstants.scratchBuffer[task] = 1;
                            return true;
                        case 1:
                            // The state moves to 2 only when every required item is held, but true
                            // is returned either way.
                            if (hasTaskItems(GameConstants.taskItems[GameConstants.taskTable[task * 9 + 5]])) {
                                GameConstants.scratchBuffer[task] = 2;
                                switch (task) {
                                    case 0:
                                        // Each paletteBytes guard advances an entry only from its
                                        // expected previous value, so repeating the call changes
                                        // nothing more.
                                        if (GameConstants.paletteBytes[1] == 1) {
                                            GameConstants.paletteBytes[1] = 2;
                                        }
                                        return true;
                                    default:
                                        return true;
                                }
                            }
                            return true;
                        case 2: {
                            // The whole inventory is copied before the required items are
                            // consumed, so a failed reward can be rolled back.
                            short[] backup = new short[inventory.length];
                            System.arraycopy(inventory, 0, backup, 0, backup.length);
                            consumeTaskItems(GameConstants.taskItems[GameConstants.taskTable[task * 9 + 5]], task);
                            // If the rewards do not fit, the copy brings the consumed items back.
                            // Nothing is lost and the task stays in state 2 for another try.
                            if ((lengthTable = resolveTaskRewards(task))[0] == -2) {
                                System.arraycopy(backup, 0, inventory, 0, backup.length);
                                showMessage(GameConstants.messageTexts[1], 30, 0);
                                return false;
                            }
                            // confirmed is set only when the task actually paid something.
                            if (lengthTable[0] > -1 || lengthTable[1] != 0 || lengthTable[2] != 0) {
                                confirmed = true;
                            }
                            GameConstants.scratchBuffer[task] = 4;
                            return true;
                        }
                        default:
                            return false;
                    }
                default:
                    return false;
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer("taskClose: ").append(e).append(task).toString());
            return false;
        }
    }

    /**
     * Called each frame while scratchBuffer[task] is 1. A task handed in step by step (close mode
     * 1) becomes ready to hand in, state 2, as soon as its items are held: closeTask takes that
     * step from state 1 and no other. Slots past the taskTable rows are story flags.
     */
    private static void triggerEvent(int task) {
        if (task * 9 < GameConstants.taskTable.length && GameConstants.taskTable[task * 9 + 4] == 1) {
            closeTask(task);
        }
    }

    /**
     * Mini-game 2 (the coffin) started by an item use; the same set-up as the special box of
     * kind 4 in handleSpecialTrap. The caller has already switched to mode 7.
     */
    private static void prepareExperiment() {
        loader.loadMapImage((byte) 2);
        lastEndTime = System.currentTimeMillis();
        dialogMode = 2;
        dirty = true;
    }

    // result: reward table or -1 (-2 if the inventory is full), gold, extra value
    private static final int[] resolveTaskRewards(int task) {
        // result[2] is only reported here; this method never applies it.
        int[] result = new int[3];
        result[0] = -1;
        int[] params = new int[3];
        int overflow = 0;
        for (int i = 0; i < 3; i++) {
            params[i] = GameConstants.taskTable[task * 9 + 6 + i];
        }
        if (params[0] != -1) {
            // Items are granted one by one, and this copy lets a partial grant be undone when no
            // slot is left.
            short[] backup = new short[inventory.length];
            System.arraycopy(inventory, 0, backup, 0, backup.length);
            // rewardItems rows are (itemId, amount) pairs, so a row of 6 bytes grants 3 items.
            for (int i = 0; i < GameConstants.rewardItems[params[0]].length >> 1; i++) {
                byte itemId = GameConstants.rewardItems[params[0]][i << 1];
                byte amount = GameConstants.rewardItems[params[0]][(i << 1) + 1];
                byte[] found = findItemSlot(itemId);
                if (found[0] == 1) {
                    inventory[found[1] + 1] += amount;
                } else {
                    byte slot = findFreeSlot();
                    if (slot == -1) {
                        overflow = 1;
                        break;
                    }
                    inventory[slot] = itemId;
                    inventory[slot + 1] = amount;
                }
            }
            // On overflow the inventory is restored and -2 is returned before any gold is added,
            // so callers see either the whole reward or none of it.
            if (overflow == 1) {
                System.arraycopy(backup, 0, inventory, 0, backup.length);
                result[0] = -2;
                return result;
            }
            result[0] = params[0];
            if (params[1] != 0) {
                actors[1].timer2 += params[1];
                result[1] = params[1];
            }
            if (params[2] != 0) {
                result[2] = params[2];
            }
            return result;
        }
        if (params[1] != 0) {
            actors[1].timer2 += params[1];
            result[1] = params[1];
            if (params[2] != 0) {
                result[2] = params[2];
            }
            return result;
        }
        if (params[2] != 0) {
            result[2] = params[2];
            return result;
        }
        return result;
    }

    /**
     * required holds (itemId, count) pairs, and found[2] is the count held, so a smaller stack
     * fails.
     */
    private static final boolean hasTaskItems(byte[] required) {
        try {
            for (int i = 0; i < required.length >> 1; i++) {
                byte[] found = findItemSlot(required[i << 1]);
                if (found[0] == 0) {
                    return false;
                }
                if (found[2] < required[(i << 1) + 1]) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            System.out.println(new StringBuffer("collectTaskCheck: ").append(e).toString());
            return false;
        }
    }

    /**
     * Removes items only when taskTable[task * 9 + 2] is 1. It relies on every required item being
     * present, which hasTaskItems confirms before state 2.
     */
    private static final void consumeTaskItems(byte[] required, int task) {
        if (GameConstants.taskTable[task * 9 + 2] == 1) {
            for (int i = 0; i < required.length >> 1; i++) {
                byte[] found = findItemSlot(required[i << 1]);
                inventory[found[1] + 1] -= required[(i << 1) + 1];
                if (inventory[found[1] + 1] == 0) {
                    inventory[found[1]] = -1;
                }
            }
            return;
        }
    }

    private static final int findFreeTrap() {
        // The bound 20 matches the length of effects, and state -1 marks a free entry.
        for (int index = 0; index < 20; index++) {
            if (effects[index].state == -1) {
                return index;
            }
        }
        return -1;
    }

    private static final int findFreeBox() {
        for (int index = 0; index < effects2.length; index++) {
            if (effects2[index].state == -1) {
                return index;
            }
        }
        return -1;
    }

    private static boolean checkTrapContact() {
        for (int index = 0; index < 20; index++) {
            if (effects[index].state != -1) {
                Sprite trap = effects[index];
                int[] area = new int[4];
                // The shift binds looser than the subtraction, so this centres the strip in a
                // 22-pixel cell: a trap 10 wide gets x + 6.
                area[0] = trap.posX + (22 - trap.width >> 1);
                // The contact strip is the bottom 10 pixels of a 40-pixel-tall cell, from y + 30
                // to y + 40.
                area[1] = trap.posY + 40 - 10;
                area[2] = trap.width;
                area[3] = 10;
                if (intersects(actors[1].getBounds(0, 0), area)) {
                    blinkCount = 10;
                    monsters[0].posY -= 6;
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean collectBoxReward() {
        for (int index = 0; index < effects2.length; index++) {
            // Only state 0 boxes pay, and setting state 1 below makes each box pay once.
            if (effects2[index].state != -1 && effects2[index].state == 0) {
                int[] area = effects2[index].getBounds();
                if (intersects(actors[1].getBounds(0, 0), area)) {
                    int roll = GameDataLoader.randomInRange(101, 0);
                    if (roll > 95) {
                        byte[] pool = new byte[]{10, 11, 29};
                        // The bound 3 must equal the pool length so every index stays inside the
                        // pool.
                        byte itemId = pool[GameDataLoader.randomInRange(3, 0)];
                        if (addItem((short) itemId)) {
                            showMessage(new StringBuffer(String.valueOf(GameConstants.messageTexts[10])).append(GameDataLoader.needStrings[itemId << 1]).toString(), 15, 0);
                        } else {
                            showMessage(GameConstants.messageTexts[1], 15, 0);
                        }
                    } else if (roll > 80) {
                        bonusAmount = 500;
                        // The bonus is added to backupGold as well as to the player's gold.
                        backupCount += bonusAmount;
                        actors[1].timer2 += bonusAmount;
                        showMessage(new StringBuffer(String.valueOf(GameConstants.messageTexts[10])).append(bonusAmount).append("\u91d1\u94b1").toString(), 15,
                                0);
                    } else if (roll > 20) {
                        byte[] pool = new byte[]{54, 55, 56, 59, 61, 70};
                        // The bound 6 must likewise equal this pool's length.
                        byte itemId = pool[GameDataLoader.randomInRange(6, 0)];
                        if (addItem((short) itemId)) {
                            showMessage(new StringBuffer(String.valueOf(GameConstants.messageTexts[10])).append(GameDataLoader.needStrings[itemId << 1]).toString(), 15, 0);
                        } else {
                            showMessage(GameConstants.messageTexts[1], 15, 0);
                        }
                    } else {
                        showMessage(GameConstants.messageTexts[52], 20, 0);
                    }
                    effects2[index].state = 1;
                    blinkCount = 8;
                    // This pushes monsters[0] up by dashSpeed, while trap contact uses a fixed 6.
                    monsters[0].posY -= dashSpeed;
                    return true;
                }
            }
        }
        return false;
    }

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
				if (position == 5 && actors[pos].endFrame > actors[pos].getHpCap()) {
					actors[pos].endFrame = actors[pos].getHpCap();
				}
				if (position == 5 && actors[pos].loopCount > actors[pos].getMpCap()) {
					actors[pos].loopCount = actors[pos].getMpCap();
				}
			} else if ((freeItem = findFreeSlot()) == -1) {
				showMessage(messageTexts[1], 20, 0);
			} else {
				inventory[freeItem] = id;
				inventory[freeItem + 1]++;
				actors[pos].equipment[position] = -1;
				if (position == 5 && actors[pos].endFrame > actors[pos].getHpCap()) {
					actors[pos].endFrame = actors[pos].getHpCap();
				}
				if (position == 5 && actors[pos].loopCount > actors[pos].getMpCap()) {
					actors[pos].loopCount = actors[pos].getMpCap();
				}
			}
			break;

		default:
			int subGet;
			short needClass = GameDataLoader.needShorts[id * 17 + 11];
			subGet = (pos != 0 && pos != 1) ? (needClass == pos || needClass == 4 ? 1 : 0)
					: (needClass == pos || needClass == 3 || needClass == 4 ? 1 : 0);
			if (subGet == 0 || !actors[pos].active3) {
				showMessage(messageTexts[4], 30, 0);
				return;
			}
			if (actors[pos].level < GameDataLoader.needShorts[id * 17 + 12]) {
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
			switch ((byte) GameDataLoader.needShorts[equip * 17 + 1]) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				useItem((byte) GameDataLoader.needShorts[equip * 17 + 1], player, (byte) equip, pos, 0);
				break;
			default:
				break;
			}

			break;

		case 1:
			int items;
			byte itemGot = (byte) inventory[pos];
			switch ((byte) GameDataLoader.needShorts[itemGot * 17 + 1]) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				useItem((byte) GameDataLoader.needShorts[itemGot * 17 + 1], player, (byte) itemGot, pos, 1);
				break;

			case 8:
				if (GameDataLoader.needShorts[itemGot * 17 + 15] != 0) {
					if (mode == 5) {
						actors[player].setState(3);
					}
					inventory[pos + 1]--;
					if (inventory[pos + 1] == 0) {
						inventory[pos] = -1;
					}
					showMessage(nameList[player] + "眩晕解除", 15, 0);
					break;
				} else if (GameDataLoader.needShorts[itemGot * 17 + 16] != 0) {
					// Field +2 is a percentage of the HP cap here: 30 with a cap of 500 heals 150.
					items = GameDataLoader.needShorts[itemGot * 17 + 2] * actors[player].getHpCap() / 100;
					boolean revived = actors[player].endFrame <= 0;
					actors[player].endFrame += items;
					if (actors[player].endFrame >= actors[player].getHpCap()) {
						actors[player].endFrame = actors[player].getHpCap();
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
						if (revived) {
							showMessage(nameList[player] + "复活HP+" + items, 15, 0);
						} else {
							showMessage(nameList[player] + "HP+" + items, 15, 0);
						}
					}
				} else {
					// Plain restoratives are refused on a character at 0 HP or below; only the
					// percentage item above can revive.
					if (actors[player].endFrame <= 0) {
						showMessage(messageTexts[35], 15, 0);
						break;
					}
					// only positive amounts are reported in the message
					short hpRestore = 0, mpRestore = 0;
					items = actors[player].getHpCap();
					short hpValue = GameDataLoader.needShorts[itemGot * 17 + 2];
					if (hpValue > 0) {
						hpRestore = hpValue;
					}
					// Negative fields are applied as well and still clamped only from above.
					actors[player].endFrame += hpValue;
					if (actors[player].endFrame > items) {
						actors[player].endFrame = items;
					}

					items = actors[player].getMpCap();
					short mpValue = GameDataLoader.needShorts[itemGot * 17 + 3];
					if (mpValue > 0) {
						mpRestore = mpValue;
					}
					actors[player].loopCount += mpValue;
					if (actors[player].loopCount > items) {
						actors[player].loopCount = items;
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
						if (item41InUse = !item41InUse) {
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
									localArray[i] = GameDataLoader.stageFrames[currentMap][0][i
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
									localArray[i] = GameDataLoader.stageFrames[currentMap][0][i];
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
					screen.initSprite(10, 125, 13, 22, 0, 0, 3);
					screen.state = 1;
					// Using this item puts it in actors[1].equipSlots[0] and resets the pet's
					// happiness to works[0].
					screen.energy = frameDelays[0];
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
						screen.energy += GameDataLoader.needShorts[itemGot * 17 + 3];
						if (screen.energy > 1000) {
							screen.energy = 1000;
						}

						inventory[pos + 1]--;
						if (inventory[pos + 1] == 0) {
							inventory[pos] = -1;
						}

						short value = GameDataLoader.needShorts[itemGot * 17 + 3];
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

		switch ((byte) GameDataLoader.needShorts[itemId * 17 + 1]) {
		case 8:
			setState(4, 5, 6, -1);
			actionBonus[0] = GameDataLoader.needShorts[itemId * 17 + 15];
			actionBonus[1] = GameDataLoader.needShorts[itemId * 17 + 16];
			selectedRow = battleSlots[0];
			return;

		case 14:
			// Category 14 items are refused when battleSlots[0] is 2.
			if (battleSlots[0] != 2) {
				eventTotal = itemId;
				switch (actionMode) {
				case 0:
					setState(4, 5, 2, -1);
					break;
				case 1:
					setState(4, 5, 3, -1);
					break;
				}
				if (eventTotal == 58) {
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
				} else if (eventTotal == 57 || eventTotal == 59) {
					attackMode = 1;
				}
				actionPower = GameDataLoader.needShorts[eventTotal * 17 + 4];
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
				byte item[] = findItemSlot(shopStock[itemTableRow][i]);
				if (item[0] == 1) {
					inventory[item[1] + 1] += counts[i];
					canSetItem = true;
				} else {
					byte freeSlot = findFreeSlot();
					if (freeSlot == -1) {
						canSetItem = false;
						break;
					}
					inventory[freeSlot] = shopStock[itemTableRow][i];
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
				// the coffin's story state, saved with dirtyFlag, starts afresh too
				menuState = -1;
				flags = new byte[]{-1, -1};
				busy = false;
				saveData = null;
				choice = 0;
				initObjects();
				for (int i = 0; i < 3; i++) {
					actors[i].initSprite(GameDataLoader.otherParams[0], GameDataLoader.otherParams[1],
							GameDataLoader.actorPoses[i][(GameDataLoader.actorFrames[i][GameDataLoader.actorSubs[i << 2][0][0]][1] << 2) + 2],
							GameDataLoader.actorPoses[i][(GameDataLoader.actorFrames[i][GameDataLoader.actorSubs[i << 2][0][0]][1] << 2) + 3],
							i, i, GameDataLoader.otherParams[2]);

					actors[i].init(GameDataLoader.needShortsF[i * 14 + 12], 0, GameDataLoader.needShortsF[i * 14 + 13],
							100, 20, 20, 20, 20, 5000, true);

					actors[i].start(i, 0, 4, actors[i].getHpCap(), actors[i].getMpCap());
					actors[i].bonusY = (actors[i].bonusX = 0);
					// The whole party starts at level 15, full HP and full MP.
					actors[i].level = 15;
					actors[i].expBase = 72280;
					actors[i].endFrame = actors[i].getHpCap();
					actors[i].loopCount = actors[i].getMpCap();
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
				cameraX = GameDataLoader.otherParams[3];
				cameraY = GameDataLoader.otherParams[4];
				item41InUse = false;
				break;

			case 1:
				initObjects();

				// Scratch records are 15 shorts: entry position at +5 and +6, the last init
				// argument at +7, and camera at +8 and +9. Maps 6 and 7 ignore them and use the
				// start info.
				if (currentMap != 6 && currentMap != 7) {
					actors[1].initSprite(backupSlots[foundIndex * 15 + 5], backupSlots[foundIndex * 15 + 6],
							GameDataLoader.actorPoses[1][(GameDataLoader.actorFrames[1][GameDataLoader.actorSubs[4][0][0]][1] << 2) + 2],
							GameDataLoader.actorPoses[1][(GameDataLoader.actorFrames[1][GameDataLoader.actorSubs[4][0][0]][1] << 2) + 3],
							1, 1, backupSlots[foundIndex * 15 + 7]);
					cameraX = backupSlots[foundIndex * 15 + 8];
					cameraY = backupSlots[foundIndex * 15 + 9];
				} else {
					actors[1].initSprite(GameDataLoader.otherParams[0], GameDataLoader.otherParams[1],
							GameDataLoader.actorPoses[1][(GameDataLoader.actorFrames[1][GameDataLoader.actorSubs[4][0][0]][1] << 2) + 2],
							GameDataLoader.actorPoses[1][(GameDataLoader.actorFrames[1][GameDataLoader.actorSubs[4][0][0]][1] << 2) + 3],
							1, 1, GameDataLoader.otherParams[2]);
					cameraX = GameDataLoader.otherParams[3];
					cameraY = GameDataLoader.otherParams[4];
				}
				// Passing the current HP and MP keeps them across the map change.
				actors[1].start(1, 0, 4, actors[1].endFrame, actors[1].loopCount);
				break;

			case 2:
				initObjects();
				break;
			}
			// The starting camera and player position are kept in these fields.
			bufferCameraX = cameraX;
			bufferCameraY = cameraY;
			lastHeroX = actors[1].posX;
			lastHeroY = actors[1].posY;

			GameDataLoader.initBuffers();
			initBuffer();

			bannerShown = true;
			bannerY = -50;
			bannerTicks = 0;
		} catch (Exception ex) {
			System.out.println("gameinfoinit: " + ex.toString());
		}
	}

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
					GameCanvas.effects2[i].initSprite(
						GameDataLoader.shortsC[(i * 5) + 3],
						GameDataLoader.shortsC[(i * 5) + 4],
						GameDataLoader.needShortFrames[slot][(GameDataLoader.needByteFrames[slot][GameDataLoader.needByteFrames2[slot][0][0]][1] << 2) + 2],
						GameDataLoader.needShortFrames[slot][(GameDataLoader.needByteFrames[slot][GameDataLoader.needByteFrames2[slot][0][0]][1] << 2) + 3],
						slot,
						GameDataLoader.shortsC[(i * 5) + 2],
						0
					);
					GameCanvas.effects2[i].initBox(i, type, 0);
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
					GameCanvas.npcs[i].initSprite(
						GameConstants.tileMap[GameCanvas.currentMap][(i << 3) + 1],
						GameConstants.tileMap[GameCanvas.currentMap][(i << 3) + 2],
						GameDataLoader.npcPoses[GameDataLoader.npcFrames[kind][GameDataLoader.bodyFrames[kind << 2][0][0]][0]][(GameDataLoader.npcFrames[kind][GameDataLoader.bodyFrames[kind << 2][0][0]][1] << 2) + 2],
						GameDataLoader.npcPoses[GameDataLoader.npcFrames[kind][GameDataLoader.bodyFrames[kind << 2][0][0]][0]][(GameDataLoader.npcFrames[kind][GameDataLoader.bodyFrames[kind << 2][0][0]][1] << 2) + 3],
						kind,
						GameConstants.tileMap[GameCanvas.currentMap][(i << 3) + 3],
						GameConstants.tileMap[GameCanvas.currentMap][(i << 3) + 4]
					);
					GameCanvas.npcs[i].initNpc(i, (byte) GameConstants.tileMap[GameCanvas.currentMap][(i << 3) + 5], (byte) GameConstants.tileMap[GameCanvas.currentMap][(i << 3) + 6], 0);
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
					GameCanvas.actorSlots[i].initSprite(
						GameDataLoader.shortsE[(i * 7) + 1],
						GameDataLoader.shortsE[(i * 7) + 2],
						GameDataLoader.needShortsC[(kind * 11) + 5],
						GameDataLoader.needShortsC[(kind * 11) + 6],
						kind,
						(byte) GameDataLoader.shortsE[(i * 7) + 3],
						2
					);
					GameCanvas.actorSlots[i].start(i, 0, 2, GameDataLoader.needShortsC[kind * 11], 0);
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
					GameCanvas.effects[i].initSprite(
						GameDataLoader.extraShorts[(i << 2) + 1],
						GameDataLoader.extraShorts[(i << 2) + 2],
						GameDataLoader.dataSkipSizes[kind << 1],
						GameDataLoader.dataSkipSizes[(kind << 1) + 1],
						kind,
						GameDataLoader.extraShorts[i << 2],
						0
					);
					GameCanvas.effects[i].initTrap(i, (byte) 0, (byte) 0, (byte) 0);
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
			GameCanvas.actors[i].scriptIndex = -1;
		}
		GameCanvas.actors[1].scriptIndex = 0;
		GameCanvas.saveData[1] = 0;
	}

	// Steps the scripted scene selected by dirtyFlag, one sub-state per call.
	private static void autoGameUpdate() {
		try {
			// A null saveData means no scene is running. Every ending clears it, so the call after
			// an ending always lands here.
			if (saveData == null) {
				initTileFlags();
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
								if (saveData[1] < (GameDataLoader.hitBoxes[dirtyFlag][1][actors[1].scriptIndex].length >> 1) - 1) {
									actors[1].update();
									return;
								} else {
									// Actors 0 and 2 start from actor 1's current position with
									// their progress reset to 0. This must happen before they are
									// next updated.
									subState2 = 1;
									saveData[0] = 0;
									actors[0].scriptIndex = 0;
									actors[0].posX = actors[1].posX;
									actors[0].posY = actors[1].posY;
									return;
								}
							case 1:
								if (saveData[0] < (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].scriptIndex].length >> 1) - 1) {
									actors[0].update();
									return;
								} else {
									subState2 = 2;
									saveData[2] = 0;
									actors[2].scriptIndex = 0;
									actors[2].posX = actors[1].posX;
									actors[2].posY = actors[1].posY;
									return;
								}
							case 2:
								if (saveData[2] < (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].scriptIndex].length >> 1) - 1) {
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
								if (saveData[0] >= (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].scriptIndex].length >> 1) - 1 && saveData[2] >= (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].scriptIndex].length >> 1) - 1) {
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
									// takes the initTileFlags path. stageShorts rows hold 11
									// values per entry, and value 4 of the entry for eventIndex
									// is the scratchBuffer slot to mark; eventIndex 2 reads
									// element 26.
									scratchBuffer[GameDataLoader.stageShorts[currentMap][(eventIndex * 11) + 4]] = 1;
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
									actors[1].scriptIndex = 0;
									saveData[1] = 0;
									return;
								} else {
									return;
								}
							case 1:
								if (saveData[1] < (GameDataLoader.hitBoxes[dirtyFlag][1][actors[1].scriptIndex].length >> 1) - 1) {
									actors[1].update();
									return;
								} else {
									subState2 = 2;
									actors[0].scriptIndex = 0;
									actors[2].scriptIndex = 0;
									saveData[0] = 0;
									saveData[2] = 0;
									actors[0].posY = actors[1].posY;
									actors[0].posX = actors[1].posX;
									actors[2].posX = actors[1].posX;
									actors[2].posY = actors[1].posY;
									return;
								}
							case 2:
								if (saveData[0] >= (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].scriptIndex].length >> 1) - 1 && saveData[2] >= (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].scriptIndex].length >> 1) - 1) {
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
								if (saveData[0] >= (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].scriptIndex].length >> 1) - 1 && saveData[2] >= (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].scriptIndex].length >> 1) - 1) {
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
									scratchBuffer[GameDataLoader.stageShorts[currentMap][(eventIndex * 11) + 4]] = 2;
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
									actors[1].scriptIndex = 1;
									saveData[1] = 0;
									actors[0].scriptIndex = 2;
									saveData[0] = 0;
									actors[2].scriptIndex = 2;
									saveData[2] = 0;
									actors[0].posX = actors[1].posX;
									actors[0].posY = actors[1].posY;
									actors[2].posX = actors[1].posX;
									actors[2].posY = actors[1].posY;
									return;
								}
								return;
							case 7:
								if (saveData[0] >= (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].scriptIndex].length >> 1) - 1 && saveData[2] >= (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].scriptIndex].length >> 1) - 1) {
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
								// measured from startTime. The others just keep the actors
								// moving and never leave their sub-state in this method. Resetting
								// the stamp makes the next timed wait start from this moment.
								if (subState2 == 9 && System.currentTimeMillis() - startTime >= 2000) {
									startTime = System.currentTimeMillis();
									subState2 = 10;
									cursorCol = 63;
									selectedRow = 59;
									detailLines = GameDataLoader.splitString(dialogueLines[dirtyFlag][selectedRow]);
									return;
								}
								return;
							case 11:
								if (saveData[1] >= (GameDataLoader.hitBoxes[dirtyFlag][1][actors[1].scriptIndex].length >> 1) - 1 && saveData[0] >= (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].scriptIndex].length >> 1) - 1 && saveData[2] >= (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].scriptIndex].length >> 1) - 1) {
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
								if (saveData[0] >= (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].scriptIndex].length >> 1) - 1 && saveData[2] >= (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].scriptIndex].length >> 1) - 1) {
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
									actors[1].scriptIndex = 1;
									actors[0].scriptIndex = 2;
									actors[2].scriptIndex = 2;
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
								if (saveData[1] >= (GameDataLoader.hitBoxes[dirtyFlag][1][actors[1].scriptIndex].length >> 1) - 1 && saveData[0] >= (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].scriptIndex].length >> 1) - 1 && saveData[2] >= (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].scriptIndex].length >> 1) - 1) {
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
										if (System.currentTimeMillis() - startTime >= 500) {
											startTime = System.currentTimeMillis();
											subState2 = 24;
											// The camera jumps straight to cameraTarget here
											// instead of panning.
											cameraX = cameraTarget[0];
											cameraY = cameraTarget[1];
											actors[1].scriptIndex = 3;
											saveData[1] = 0;
											actors[0].scriptIndex = 5;
											saveData[0] = 0;
											actors[2].scriptIndex = 5;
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
								if (saveData[1] >= (GameDataLoader.hitBoxes[dirtyFlag][1][actors[1].scriptIndex].length >> 1) - 1 && saveData[0] >= (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].scriptIndex].length >> 1) - 1 && saveData[2] >= (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].scriptIndex].length >> 1) - 1) {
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
								if (hitState < 32) {
									// Each offset is applied on two consecutive ticks, since
									// hitState >> 1 picks the step. Every +n on Y is followed by
									// -n in the next step, and the X offsets of all 16 steps sum
									// to zero. After 32 ticks the camera, the actors and pointerXY
									// are therefore back where they started. Changing one step's
									// amount means balancing another step, or the scene ends
									// displaced.
									switch (hitState >> 1) {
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
									hitState = (byte) (hitState + 1);
									return;
								}
								// The fixed count of 20 matches the size of the effects array, while
								// effects2 uses its own length.
								for (int i2 = 0; i2 < 20; i2++) {
									effects[i2].state = -1;
								}
								for (int i3 = 0; i3 < effects2.length; i3++) {
									effects2[i3].state = -1;
								}
								// This copies backupBuffer.length entries, so inventory must be
								// at least that long. Otherwise arraycopy throws, the catch below
								// swallows it, and the scene stays in sub-state 27 with busy still
								// set.
								System.arraycopy(inventory, 0, backupBuffer, 0, backupBuffer.length);
								backupCount = 0;
								busy = false;
								// saveData is cleared before initLevel and setState run, so the
								// scene is already over when the level restarts.
								saveData = null;
								dialogMode = 3;
								confirmStep = 0;
								initLevel();
								setState(4, 7, -1, -1);
								lastEndTime = System.currentTimeMillis();
								dirty = true;
								// Reset so the next shake starts from step 0. Left at 32, a later
								// pass through sub-state 27 would skip the shake and go straight
								// to this restart.
								hitState = 0;
								menuState = 2;
								return;
							case 28:
								if (pointerXY[0] == 50 && pointerXY[1] == 208) {
									subState2 = 29;
									actors[1].scriptIndex = 4;
									saveData[1] = 0;
									return;
								}
								return;
							case 29:
								if (saveData[1] < (GameDataLoader.hitBoxes[dirtyFlag][1][actors[1].scriptIndex].length >> 1) - 1) {
									actors[1].update();
									return;
								} else {
									subState2 = 30;
									actors[0].scriptIndex = 6;
									saveData[0] = 0;
									actors[2].scriptIndex = 6;
									saveData[2] = 0;
									actors[0].posX = actors[1].posX;
									actors[0].posY = actors[1].posY;
									actors[2].posX = actors[1].posX;
									actors[2].posY = actors[1].posY;
									return;
								}
							case 30:
								if (saveData[0] >= (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].scriptIndex].length >> 1) - 1 && saveData[2] >= (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].scriptIndex].length >> 1) - 1) {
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
								if (saveData[0] >= (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].scriptIndex].length >> 1) - 1 && saveData[2] >= (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].scriptIndex].length >> 1) - 1) {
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
									scratchBuffer[GameDataLoader.stageShorts[1][(eventIndex * 11) + 4]] = 4;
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
								if (saveData[1] < (GameDataLoader.hitBoxes[dirtyFlag][1][actors[1].scriptIndex].length >> 1) - 1) {
									actors[1].update();
									return;
								} else {
									subState2 = 1;
									actors[0].scriptIndex = 0;
									saveData[0] = 0;
									actors[2].scriptIndex = 0;
									saveData[2] = 0;
									actors[0].posX = actors[1].posX;
									actors[0].posY = actors[1].posY;
									actors[2].posX = actors[1].posX;
									actors[2].posY = actors[1].posY;
									return;
								}
							case 1:
								if (saveData[0] >= (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].scriptIndex].length >> 1) - 1 && saveData[2] >= (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].scriptIndex].length >> 1) - 1) {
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
								if (saveData[0] >= (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].scriptIndex].length >> 1) - 1 && saveData[2] >= (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].scriptIndex].length >> 1) - 1) {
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
								if (saveData[1] < (GameDataLoader.hitBoxes[dirtyFlag][1][actors[1].scriptIndex].length >> 1) - 1) {
									actors[1].update();
									return;
								}
								subState2 = 1;
								actors[0].scriptIndex = 0;
								saveData[0] = 0;
								actors[2].scriptIndex = 0;
								saveData[2] = 0;
								actors[0].posX = actors[1].posX;
								actors[0].posY = actors[1].posY;
								actors[2].posX = actors[1].posX;
								actors[2].posY = actors[1].posY;
								return;
							case 1:
								if (saveData[0] >= (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].scriptIndex].length >> 1) - 1 && saveData[2] >= (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].scriptIndex].length >> 1) - 1) {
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
								// keyBytes3[0] is set and startTransition(0, 0) fires every 2000 ms
								// counted from lastSecondTick. This repeats for as long as the
								// sub-state lasts, since nothing here advances it.
								if (battleTime < GameDataLoader.animBytes[9].length) {
									battleTime++;
									return;
								}
								GameDataLoader.keyBytes3[0] = 1;
								if (System.currentTimeMillis() - lastSecondTick >= 2000) {
									startTransition(0, 0);
									choice = 2;
									lastSecondTick = System.currentTimeMillis();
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
								if (saveData[0] >= (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].scriptIndex].length >> 1) - 1 && saveData[2] >= (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].scriptIndex].length >> 1) - 1) {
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
									scratchBuffer[GameDataLoader.stageShorts[currentMap][(eventIndex * 11) + 4]] = 4;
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
								if (saveData[1] < (GameDataLoader.hitBoxes[dirtyFlag][1][actors[1].scriptIndex].length >> 1) - 1) {
									actors[1].update();
									return;
								} else {
									subState2 = 1;
									saveData[0] = 0;
									saveData[2] = 0;
									actors[0].scriptIndex = 0;
									actors[2].scriptIndex = 0;
									actors[0].posX = actors[1].posX;
									actors[0].posY = actors[1].posY;
									actors[2].posX = actors[1].posX;
									actors[2].posY = actors[1].posY;
									return;
								}
							case 1:
								if (saveData[0] >= (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].scriptIndex].length >> 1) - 1 && saveData[2] >= (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].scriptIndex].length >> 1) - 1) {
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
								if (saveData[0] >= (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].scriptIndex].length >> 1) - 1 && saveData[2] >= (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].scriptIndex].length >> 1) - 1) {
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
									// currentMap, foundMode and fightResult before calling
									// setState(4, 1, ...).
									switch (dirtyFlag) {
										case 4:
											scratchBuffer[GameDataLoader.stageShorts[currentMap][(eventIndex * 11) + 4]] = 4;
											effects2[6].state = 0;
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
											foundMode = 1;
											fightResult = 0;
											setState(4, 1, -1, -1);
											return;
										case 8:
											scratchBuffer[GameDataLoader.stageShorts[currentMap][(eventIndex * 11) + 4]] = 4;
											currentMap = 7;
											foundMode = 1;
											fightResult = 0;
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
								if (saveData[1] < (GameDataLoader.hitBoxes[dirtyFlag][1][actors[1].scriptIndex].length >> 1) - 1) {
									actors[1].update();
									return;
								} else {
									subState2 = 1;
									saveData[0] = 0;
									saveData[2] = 0;
									actors[0].scriptIndex = 0;
									actors[2].scriptIndex = 0;
									actors[0].posX = actors[1].posX;
									actors[0].posY = actors[1].posY;
									actors[2].posX = actors[1].posX;
									actors[2].posY = actors[1].posY;
									return;
								}
							case 1:
								if (saveData[0] >= (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].scriptIndex].length >> 1) - 1 && saveData[2] >= (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].scriptIndex].length >> 1) - 1) {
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
								if (saveData[2] < (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].scriptIndex].length >> 1) - 1) {
									actors[2].update();
									// The camera follows actor 2: pose 0 scrolls up 4, pose 2
									// scrolls left 4 and stops at 0, and other poses leave it
									// still. Once the route ends, the camera is snapped back to
									// cameraTarget.
									switch (actors[2].direction) {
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
								actors[0].scriptIndex = 1;
								saveData[0] = 0;
								cameraX = cameraTarget[0];
								cameraY = cameraTarget[1];
								return;
							case 5:
								if (saveData[0] < (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].scriptIndex].length >> 1) - 1) {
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
								if (saveData[2] < (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].scriptIndex].length >> 1) - 1) {
									actors[2].update();
									return;
								}
								subState2 = 8;
								cursorCol = 59;
								selectedRow = 32;
								detailLines = GameDataLoader.splitString(dialogueLines[dirtyFlag][selectedRow]);
								return;
							case 9:
								if (saveData[0] >= (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].scriptIndex].length >> 1) - 1 && saveData[2] >= (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].scriptIndex].length >> 1) - 1) {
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
										scratchBuffer[GameDataLoader.stageShorts[currentMap][(eventIndex * 11) + 4]] = 2;
										showMessage(messageTexts[1], 30, 0);
										return;
									} else {
										showMessage(messageTexts[51], 30, 0);
										inventory[fs2] = 36;
										inventory[fs2 + 1] = 1;
										scratchBuffer[GameDataLoader.stageShorts[currentMap][(eventIndex * 11) + 4]] = 4;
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
								if (saveData[1] < (GameDataLoader.hitBoxes[dirtyFlag][1][actors[1].scriptIndex].length >> 1) - 1) {
									actors[1].update();
									return;
								} else {
									subState2 = 1;
									saveData[0] = 0;
									saveData[2] = 0;
									actors[0].scriptIndex = 0;
									actors[2].scriptIndex = 0;
									actors[0].posX = actors[1].posX;
									actors[0].posY = actors[1].posY;
									actors[2].posX = actors[1].posX;
									actors[2].posY = actors[1].posY;
									return;
								}
							case 1:
								if (saveData[0] >= (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].scriptIndex].length >> 1) - 1 && saveData[2] >= (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].scriptIndex].length >> 1) - 1) {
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
									actors[1].direction = 3;
									actors[0].direction = 1;
									actors[2].direction = 0;
									return;
								}
								return;
							case 6:
								if (saveData[0] >= (GameDataLoader.hitBoxes[dirtyFlag][0][actors[0].scriptIndex].length >> 1) - 1 && saveData[2] >= (GameDataLoader.hitBoxes[dirtyFlag][2][actors[2].scriptIndex].length >> 1) - 1) {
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
									scratchBuffer[GameDataLoader.stageShorts[currentMap][(eventIndex * 11) + 4]] = 4;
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
								// A messageTicks above zero keeps actor 1 updating even after its
								// route has ended.
								if (saveData[1] < (GameDataLoader.hitBoxes[dirtyFlag][1][actors[1].scriptIndex].length >> 1) - 1 || messageTicks > 0) {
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

    /**
     * updateGame(): main per-frame game tick update.
     */
    private final void updateGame() {
        try {
            if (GameDataLoader.otherParams[11] == 1 && !actors[1].active2 && !busy && actors[1].state == 1) {
                // Two independent rolls, 15% and 6%, give roughly a 0.9% chance per tick of a
                // random encounter.
                if (Math.abs(GameDataLoader.nextRandom()) % 100 < 15 && Math.abs(GameDataLoader.nextRandom()) % 100 < 6 && !inputLocked) {
                    startTransition(0, 0);
                    // With choice 1, the end of the fade-out calls prepareFight(false).
                    choice = 1;
                }
            }

            boolean enabled;
            int idx = 0;
            // There are five values per box, so shortsC must describe at most 20 boxes, the size
            // of effects2.
            while (idx < (GameDataLoader.shortsC.length / 5)) {
                enabled = true;
                if (effects2[idx].state != -1) {
                    if (isOnScreen(effects2[idx].getX(), effects2[idx].getY(), effects2[idx].getWidth(), effects2[idx].getHeight())) {
                        // A box in phase 1 and state 1 stays in the list but is neither updated
                        // nor marked active.
                        if (effects2[idx].mode == 1 && effects2[idx].state == 1) {
                            enabled = false;
                        }
                        if (enabled) {
                            effects2[idx].updateAnimation();
                            effects2[idx].active = true;
                        } else {
                            effects2[idx].active = false;
                        }
                    } else {
                        effects2[idx].active = false;
                    }
                } else {
                    effects2[idx].active = false;
                }
                idx++;
            }

            if (GameDataLoader.otherParams[10] != -1) {
                // There are four values per trap, so extraShorts must describe at most 20 traps, the
                // size of effects.
                int maxTraps = GameDataLoader.extraShorts.length / 4;
                idx = 0;
                while (idx < maxTraps) {
                    if (isOnScreen(effects[idx].getX(), effects[idx].getY(), effects[idx].width, effects[idx].height)) {
                        effects[idx].update();
                        effects[idx].active = true;
                    } else {
                        effects[idx].active = false;
                    }
                    idx++;
                }
            }

            if (!busy) {
                actors[1].update();
                int[] bounds = new int[4];

                if (GameDataLoader.stageShorts[currentMap] == null) {
                    // skip collision processing
                } else {
                    idx = 0;
                    // Each trigger record is 11 shorts. Values 0-3 are the bounds, 4 is a
                    // scratchBuffer index that must hold 0, and 7 is the event type. Value 8 is a
                    // scratchBuffer index that must hold 4, and 9 is an item that must be held. A
                    // -1 in 8 or 9 drops that condition; otherwise the sign is ignored.
                    while (idx < (GameDataLoader.stageShorts[currentMap].length / 11)) {
                        for (int bi = 0; bi < 4; bi++) {
                            bounds[bi] = GameDataLoader.stageShorts[currentMap][idx * 11 + bi];
                        }
                        if (isOnScreen(bounds[0], bounds[1], bounds[2], bounds[3]) && intersects(actors[1].getBounds(0, 0), bounds) && GameConstants.scratchBuffer[GameDataLoader.stageShorts[currentMap][idx * 11 + 4]] == 0) {
                            short sag = GameDataLoader.stageShorts[currentMap][idx * 11 + 8];
                            short sfl = GameDataLoader.stageShorts[currentMap][idx * 11 + 9];
                            if (((sag != -1) && (GameConstants.scratchBuffer[Math.abs(sag)] == 4)) || (sag == -1)) {
                                if (((sfl != -1) && (findItemSlot(Math.abs(sfl))[0] == 1)) || (sfl == -1)) {
                                    // While a scene queued with animState 1 or 2 is pending, no
                                    // further trigger can start.
                                    if (animState == 0) {
                                        busy = true;
                                        selectedRow = 0;
                                        eventIndex = idx;
                                        subState2 = 0;
                                        dirtyFlag = (byte) GameDataLoader.stageShorts[currentMap][idx * 11 + 7];
                                        actors[1].setState(0);
                                        switch (dirtyFlag) {
                                            case 0:
                                                npcs[3].state = 0;
                                                npcs[3].direction = 0;
                                                npcs[3].active = true;
                                                break;
                                            case 3:
                                                animState = 1;
                                                break;
                                            case 6:
                                                animState = 2;
                                                // The old image is dropped and collected before the
                                                // load so both are not held at once.
                                                GameDataLoader.beginImage = null;
                                                System.gc();
                                                GameDataLoader.beginImage = GameDataLoader.loadImage("boss");
                                                break;
                                            case 10:
                                                showMessage(GameConstants.messageTexts[38], 15, 0);
                                                break;
                                            case 11:
                                                showMessage(GameConstants.messageTexts[33], 15, 0);
                                                break;
                                        }
                                        // This leaves the trigger loop, so at most one trigger
                                        // fires per tick and earlier records take precedence.
                                        break;
                                    }
                                }
                            }
                        }
                        idx++;
                    }
                }
            }

            // NPC errors are caught here and logged under their own tag. An exception earlier in
            // the tick skips the NPC update entirely.
            try {
                if (GameConstants.tileMap[currentMap] != null) {
                    idx = 0;
                    // There are eight values per NPC, so tileMap must describe at most 10 NPCs,
                    // the size of npcs.
                    while (idx < (GameConstants.tileMap[currentMap].length / 8)) {
                        if (npcs[idx].state != -1) {
                            if (isOnScreen(npcs[idx].getX(), npcs[idx].getY(), npcs[idx].getWidth(), npcs[idx].getHeight())) {
                                npcs[idx].updateAnimation();
                                npcs[idx].active = true;
                            } else {
                                npcs[idx].active = false;
                            }
                        } else {
                            npcs[idx].active = false;
                        }
                        idx++;
                    }
                }
            } catch (Exception ex) {
                System.out.println("Npc_Update: " + ex);
            }
        } catch (Exception ex) {
            System.out.println("gameUpdata: " + ex);
        }
    }

    private static final byte countActiveSlots() {
        byte count = 0;

        for (int i = 0; i < GameConstants.paletteBytes.length; ++i) {
            // Only states 1 and 2 count as active.
            if (GameConstants.paletteBytes[i] == 1 || GameConstants.paletteBytes[i] == 2) {
                ++count;
            }
        }
        return count;
    }

    private static final void startEvent(int event, int arg) {
        fightEvent = event;
        loader.startLoading(3, arg, currentMap);
    }

    /**
     * slot must be below 110, the size of the three parallel arrays.
     */
    private final void setSprite(int slot, int index, int kind, int depth) {
        drawKinds[slot] = kind;
        drawIndices[slot] = index;
        drawDepths[slot] = depth;
    }

    /**
     * startTransition(int,int): starts a tile fade; kind 0 fades out, kind 1 fades in.
     */
    private static final void startTransition(int kind, int exitKind) {
        // Kinds other than 0 and 1 leave introTimer as it was.
        inputLocked = true;
        bossPhase = kind;
        exitCount = exitKind;
        if (kind == 0) {
            introTimer = 0;
            return;
        }
        if (kind == 1) {
            introTimer = 24;
        }
    }

    /**
     * paintTransition(Graphics): draws the fade tiles and runs the action queued for the end of the fade.
     */
    private final void paintTransition(Graphics graphics) {
        // The clip is reset to the full screen because earlier drawing may leave a smaller one.
        graphics.setClip(0, 0, 240, 320);
        switch (bossPhase) {
            case 0: {
                graphics.setColor(0);
                int doneCount;
                // The square side grows with the timer: introTimer 0 gives 2 px, 10 gives 12 and
                // 22 gives 24, so the last frame before the full fill nearly covers each 24 px
                // cell.
                int size = 2 + ((introTimer / 2) << 1);
                if (introTimer < 24) {
                    int row = 0;
                    // A 10 x 14 grid of 24 px cells spans exactly the 240 x 320 screen, and each
                    // square is centred in its cell.
                    while (row < 14) {
                        int col = 0;
                        while (col < 10) {
                            graphics.fillRect((24 - size) / 2 + col * 24, (24 - size) / 2 + row * 24, size, size);
                            col++;
                        }
                        row++;
                    }
                    introTimer += 2;
                    return;
                }
                // This is reached once introTimer hits 24, after twelve growing frames, so the
                // screen is solid black before the queued exit action runs.
                graphics.fillRect(0, 0, 240, 320);
                switch (exitCount) {
                    case 0:
                        switch (choice) {
                            case 1:
                                prepareFight(false);
                                return;
                            case 2:
                                prepareFight(true);
                                return;
                            default:
                                return;
                        }
                    case 1:
                        doneCount = 0;
                        switch (animState) {
                            case 0:
                            case 3:
                                animState = 0;
                                actors[1].posX = actors[1].tmpValues[0];
                                actors[1].posY = actors[1].tmpValues[1];
                                actors[1].direction = actors[1].tmpValues[2];
                                cameraX = cameraTarget[0];
                                cameraY = cameraTarget[1];
                                actors[1].setState(0);
                                // 70 ticks of invincibility after the return also stop the
                                // random-encounter check in updateGame from firing straight away.
                                actors[1].active2 = true;
                                actors[1].damageScale = 70;
                                for (int i = 0; i < bulletCount; i++) {
                                    if (monsters[i].state == 5) {
                                        doneCount++;
                                    }
                                }
                                // With bulletCount 0 this is always true, and actorSlots[0] is
                                // removed.
                                if (doneCount == bulletCount) {
                                    actorSlots[0].state = -1;
                                    actorSlots[0].active = false;
                                }
                                break;
                            case 1:
                            case 2:
                                if (animState == 1) {
                                    subState2 = 6;
                                    cursorCol = 26;
                                    selectedRow = 9;
                                    detailLines = GameDataLoader.splitString(GameConstants.dialogueLines[dirtyFlag][selectedRow]);
                                } else if (animState == 2) {
                                    subState2 = 4;
                                }
                                animState = 0;
                                // busy stays true, so updateGame neither moves the hero nor checks
                                // triggers while the event scene plays.
                                busy = true;
                                actors[1].posX = actors[1].tmpValues[0];
                                actors[1].posY = actors[1].tmpValues[1];
                                actors[1].direction = actors[1].tmpValues[2];
                                actors[1].setState(0);
                                actors[0].posX = actors[0].tmpValues[0];
                                actors[0].posY = actors[0].tmpValues[1];
                                actors[0].direction = actors[0].tmpValues[2];
                                actors[0].setState(0);
                                actors[2].posX = actors[2].tmpValues[0];
                                actors[2].posY = actors[2].tmpValues[1];
                                actors[2].direction = actors[2].tmpValues[2];
                                actors[2].setState(0);
                                cameraX = cameraTarget[0];
                                cameraY = cameraTarget[1];
                                initTileFlags();
                                break;
                            default:
                                break;
                        }
                        for (int i = 0; i < monsters.length; i++) {
                            monsters[i].state = -1;
                        }
                        for (int i = 0; i < actors.length; i++) {
                            actors[i].bonusX = actors[i].bonusY = 0;
                        }
                        // Release the resources loaded for the finished scene.
                        for (int i = 0; i < loadedIds.size(); i++) {
                            // Ids must fit in a byte, 0 to 127, to index playerImages.
                            GameDataLoader.playerImages[((Integer) loadedIds.elementAt(i)).byteValue()] = null;
                        }
                        // The list is emptied after release so the next scene starts its own list.
                        loadedIds.removeAllElements();
                        GameDataLoader.reloadMenuImages();
                        initBuffer();
                        inMenu = false;
                        dialogState = -1;
                        if (GameDataLoader.musicEnabled) {
                            GameDataLoader.stopMusic(GameDataLoader.fightMusic);
                            loader.playBackgroundMusic(GameDataLoader.stageSizes[currentMap]);
                            GameDataLoader.playMusic(GameDataLoader.bgMusic);
                        }
                        // The return leg fades in with exit kind 1, which runs no action when it
                        // finishes; only exit kind 0 sets state 4/5.
                        setState(4, 2, -1, -1);
                        startTransition(1, 1);
                        return;
                    default:
                        return;
                }
            }
            case 1: {
                graphics.setColor(0);
                // The fade-in starts at 24, where the side is 26 px and neighbouring squares
                // overlap by a pixel, then shrinks by 2 each frame down to 2 px at 0. It ends on
                // the frame the timer goes negative.
                int size = 2 + ((introTimer / 2) << 1);
                if (introTimer >= 0) {
                    int row = 0;
                    while (row < 14) {
                        int col = 0;
                        while (col < 10) {
                            graphics.fillRect((24 - size) / 2 + col * 24, (24 - size) / 2 + row * 24, size, size);
                            col++;
                        }
                        row++;
                    }
                    introTimer -= 2;
                    return;
                }
                // This is the only place the lock set by startTransition is cleared, so random
                // encounters stay off until a fade-in completes.
                inputLocked = false;
                introTimer = 0;
                switch (exitCount) {
                    case 0:
                        setState(4, 5, 0, -1);
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * paintScene(Graphics): main scene paint. Draws the ground, the shadows, the objects, the
     * stage animation of map 1 and the fog around the hero.
     */
    private final void paintScene(Graphics graphics) {
        drawGround(graphics);
        if (GameDataLoader.otherParams[6] != -1) {
            int i;
            try {
                // Each record is six shorts: area x, y, source x, y, width and height.
                int total = GameDataLoader.moveShorts[currentMap].length / 6;
                for (i = 0; i < total; ++i) {
                    boolean draw = true;
                    // On map 3 the first shadow record is drawn only once keyBytes3[0] is 1.
                    if (currentMap == 3 && i == 0 && GameDataLoader.keyBytes3[0] != 1) {
                        draw = false;
                    }
                    if (draw) {
                        short areaX = GameDataLoader.moveShorts[currentMap][i * 6];
                        short areaY = GameDataLoader.moveShorts[currentMap][i * 6 + 1];
                        short areaW = GameDataLoader.moveShorts[currentMap][i * 6 + 4];
                        short areaH = GameDataLoader.moveShorts[currentMap][i * 6 + 5];
                        if (isOnScreen(areaX, areaY, areaW, areaH)) {
                            short srcX = GameDataLoader.moveShorts[currentMap][i * 6 + 2];
                            short srcY = GameDataLoader.moveShorts[currentMap][i * 6 + 3];
                            GameDataLoader.drawClippedImage(graphics, areaX - cameraX, areaY - cameraY, srcX, srcY, areaW, areaH, GameDataLoader.shieldImage);
                        }
                    }
                }
            } catch (Exception e) {
                System.out.println("shadowDraw: " + e);
            }
        }
        drawObjects(graphics);
        switch (currentMap) {
            case 1:
                // Only flags[1] values 0 and 2 draw the map 1 animation, and attackStage picks
                // frames 11/13 or 10/12.
                switch (flags[1]) {
                    case 0:
                        switch (attackStage) {
                            case 0:
                                GameDataLoader.drawAnimFrame(graphics, (byte) 11, animFrame, loader.sheetShorts, GameDataLoader.animBytes, GameDataLoader.rightMenuImage, 1);
                                break;
                            case 1:
                                GameDataLoader.drawAnimFrame(graphics, (byte) 13, animFrame, loader.sheetShorts, GameDataLoader.animBytes, GameDataLoader.rightMenuImage, 1);
                                break;
                        }
                        break;
                    case 2:
                        switch (attackStage) {
                            case 0:
                                GameDataLoader.drawAnimFrame(graphics, (byte) 10, animFrame, loader.sheetShorts, GameDataLoader.animBytes, GameDataLoader.rightMenuImage, 1);
                                break;
                            case 1:
                                GameDataLoader.drawAnimFrame(graphics, (byte) 12, animFrame, loader.sheetShorts, GameDataLoader.animBytes, GameDataLoader.rightMenuImage, 1);
                                break;
                        }
                        break;
                }
                break;
        }

        if (currentMap < 5) {
            int heroX = actors[1].posX;
            int heroY = actors[1].posY;

            // Top-left of the 211x211 fog window centred on the hero.
            int fogX = heroX - ((211 - actors[1].width) >> 1);
            int fogY = heroY - ((211 - actors[1].height) >> 1);
            int drawX = fogX - cameraX;
            int drawY = fogY - cameraY;

            graphics.setClip(0, 0, 240, 320);
            if (item41InUse) {
                // Anchor 20 is TOP | LEFT. The strips below fill the screen outside the window
                // from fogImages[1], using the same source and screen coordinates.
                graphics.drawImage(GameDataLoader.fogImages[0], drawX, drawY, 20);
                if (drawY > 0) {
                    GameDataLoader.drawClippedImage(graphics, 0, 0, 0, 0, 240, drawY, GameDataLoader.fogImages[1]);
                }
                // 109 is 320 - 211 and 31 below is 240 - 211, so a strip is drawn only when the
                // window stops short of that screen edge.
                if (drawY < 109) {
                    int bottomY = drawY + 211;
                    GameDataLoader.drawClippedImage(graphics, 0, bottomY, 0, bottomY, 240, 320 - bottomY, GameDataLoader.fogImages[1]);
                }
                if (drawX > 0) {
                    // Side strips span only the window's rows, since the top and bottom strips
                    // already cover the corners.
                    GameDataLoader.drawClippedImage(graphics, 0, drawY, 0, drawY, drawX, 211, GameDataLoader.fogImages[1]);
                }
                if (drawX < 31) {
                    int rightX = drawX + 211;
                    GameDataLoader.drawClippedImage(graphics, rightX, drawY, rightX, drawY, 240 - rightX, 211, GameDataLoader.fogImages[1]);
                }
            } else {
                graphics.drawImage(GameDataLoader.fogImages[1], 0, 0, 20);
            }
        }
    }

    /**
     * Draws the whole screen from static state: screenState picks the screen, and inside screen 4
     * mode picks the scene. Several branches also advance timers or phases, so paint is not free
     * of side effects.
     */
    protected final void paint(final Graphics g) {
        try {
            switch (screenState) {
                case 0:
                    GameDataLoader.clearScreen(g, 0);
                    g.setClip(0, 0, 240, 320);
                    g.setFont(GameConstants.titleFont);
                    g.setColor(16777215);
                    // Anchor 17 is HCENTER|TOP, so x 120 centres the text on the 240-px screen.
                    g.drawString(GameConstants.infoTexts[0], 120, 102, 17);
                    for (int i = 0; i < GameConstants.infoTexts.length - 1; ++i) {
                        int color;
                        if (i == 1 || i == 3) {
                            color = 13027014;
                        } else {
                            color = 16777215;
                        }
                        // Entry 0 is the title, so the loop runs over length - 1 entries and reads
                        // i + 1. Line i sits at 107 + title height + i * (small height + 5); with
                        // heights 20 and 16, lines 0 and 1 land at 127 and 148. The second and
                        // fourth body lines are grey.
                        GameDataLoader.drawTitleText(g, GameConstants.infoTexts[i + 1], color, 120, 107 + GameConstants.titleFont.getHeight() + i * (GameConstants.smallPlainFont.getHeight() + 5), 17);
                    }
                    break;
                case 1:
                    GameDataLoader.clearScreen(g, 16777215);
                    // battleTime serves as the frame counter for this sequence. Once it reaches
                    // keyTable.length, only the white background is painted.
                    if (battleTime < GameDataLoader.keyTable.length) {
                        // Each soundBytes record is a run of 4-byte groups, and length >> 2
                        // ignores a trailing partial group. Within group i, byte 1 picks a 4-short
                        // source rectangle in keyShorts (index << 2), and bytes 2 and 3 are signed
                        // x/y offsets from 108,145. Byte 0 is not read here. For example, with i =
                        // 2 and byte 9 equal to 5, keyShorts[20..23] is drawn at 108 + byte 10,
                        // 145 + byte 11.
                        for (int length = GameDataLoader.soundBytes[GameDataLoader.keyTable[battleTime]].length >> 2, i = 0; i < length; ++i) {
                            GameDataLoader.drawClippedImage(g, 108 + GameDataLoader.soundBytes[GameDataLoader.keyTable[battleTime]][2 + (i << 2)], 145 + GameDataLoader.soundBytes[GameDataLoader.keyTable[battleTime]][3 + (i << 2)], GameDataLoader.keyShorts[GameDataLoader.soundBytes[GameDataLoader.keyTable[battleTime]][1 + (i << 2)] << 2], GameDataLoader.keyShorts[(GameDataLoader.soundBytes[GameDataLoader.keyTable[battleTime]][1 + (i << 2)] << 2) + 1], GameDataLoader.keyShorts[(GameDataLoader.soundBytes[GameDataLoader.keyTable[battleTime]][1 + (i << 2)] << 2) + 2], GameDataLoader.keyShorts[(GameDataLoader.soundBytes[GameDataLoader.keyTable[battleTime]][1 + (i << 2)] << 2) + 3], GameDataLoader.windowImages[34]);
                        }
                        break;
                    }
                    break;
                case 2:
                    GameDataLoader.clearScreen(g, 0);
                    g.setColor(16777215);
                    g.setFont(GameConstants.smallPlainFont);
                    g.drawString(GameConstants.optionLabels[0], 120, 110, 17);
                    // Soft-key labels use anchor 20, TOP|LEFT, in the corners at y 292.
                    g.drawString(GameConstants.optionLabels[1], 5, 292, 20);
                    g.drawString(GameConstants.optionLabels[2], 217, 292, 20);
                    break;
                case 3:
                    GameDataLoader.clearScreen(g, 0);
                    switch (subState) {
                        default:
                            g.drawImage(GameDataLoader.menuImages[0], 0, 0, 20);
                            // The overlay is drawn only when animFrame is a multiple of 7, so it
                            // flashes for one frame in seven.
                            if (animFrame % 7 == 0) {
                                GameDataLoader.drawClippedImage(g, 49, 111, 0, 0, 140, 129, GameDataLoader.menuImages[3]);
                            }
                            // Six rows 20 px apart from y 197. Each label's source y is i << 4, 16
                            // px per row in the sheet. Selected labels come from column 78 and
                            // unselected ones from column 124.
                            for (int i = 0; i < 6; ++i) {
                                if (i == selectedRow) {
                                    GameDataLoader.drawClippedImage(g, 120, 197 + i * 20, 0, 0, 24, 20, GameDataLoader.menuImages[2]);
                                    GameDataLoader.drawClippedImage(g, 139, 197 + i * 20, 71, 159, 98, 20, GameDataLoader.menuImages[1]);
                                    GameDataLoader.drawClippedImage(g, 159, 200 + i * 20, 78, i << 4, 45, 15, GameDataLoader.menuImages[1]);
                                } else {
                                    GameDataLoader.drawClippedImage(g, 161, 198 + i * 20, 2, 113, 75, 18, GameDataLoader.menuImages[1]);
                                    GameDataLoader.drawClippedImage(g, 178, 200 + i * 20, 124, i << 4, 45, 15, GameDataLoader.menuImages[1]);
                                }
                            }
                            GameDataLoader.drawAnimFrame(g, (byte) 3, animFrame, loader.sheetShorts, GameDataLoader.animBytes, GameDataLoader.menuImages[3], 0);
                            break;
                        case 3:
                            drawMenuPanel(g, 0);
                            GameDataLoader.drawClippedImage(g, 86, 13, 2, 25, 68, 25, GameDataLoader.menuImages[1]);
                            for (int i = 0; i < 10; ++i) {
                                GameDataLoader.drawClippedImage(g, 225, 75 + i * 15, 104, 207, 2, 15, GameDataLoader.menuImages[3]);
                            }
                            // The thumb moves 3 px per scrolled line along a track of ten 15-px
                            // segments (150 px). The second list uses lastTick * 11 / 3; it
                            // multiplies before the integer division, so lastTick 7 gives 77 / 3 =
                            // 25.
                            GameDataLoader.drawClippedImage(g, 222, 75 + lastTick * 3, 95, 207, 8, 18, GameDataLoader.menuImages[3]);
                            g.setColor(10263708);
                            g.setClip(35, 75, 170, 150);
                            // Seven lines are shown from lastTick, 22 px apart, in a clip 150 px
                            // tall, so the seventh line is cut at the bottom. lastTick must stay
                            // at or below infoSections[0].length - 7. A larger value throws inside
                            // the loop, and the outer catch drops the rest of the frame.
                            for (int i = lastTick; i < lastTick + 7; ++i) {
                                // Lines 0 and 23 are bold dark grey, the listed indices are plain
                                // dark grey, and every other line is plain light grey. These
                                // styles are tied to line positions in infoSections[0], so
                                // inserting a line shifts them.
                                if (i != 0 && i != 23) {
                                    if (i != 24 && i != 30 && i != 33 && i != 36 && i != 40 && i != 46) {
                                        g.setFont(GameConstants.smallPlainFont);
                                        g.setColor(10263708);
                                    } else {
                                        g.setFont(GameConstants.smallPlainFont);
                                        g.setColor(5592405);
                                    }
                                } else {
                                    g.setFont(GameConstants.smallBoldFont);
                                    g.setColor(5592405);
                                }
                                g.drawString(GameConstants.infoSections[0][i], 120, 75 + (i - lastTick) * 22, 17);
                            }
                            break;
                        case 4:
                            drawMenuPanel(g, 0);
                            GameDataLoader.drawClippedImage(g, 86, 13, 1, 50, 70, 25, GameDataLoader.menuImages[1]);
                            for (int i = 0; i < 10; ++i) {
                                GameDataLoader.drawClippedImage(g, 225, 75 + i * 15, 104, 207, 2, 15, GameDataLoader.menuImages[3]);
                            }
                            GameDataLoader.drawClippedImage(g, 222, 75 + lastTick * 11 / 3, 95, 207, 8, 18, GameDataLoader.menuImages[3]);
                            g.setColor(16777215);
                            g.setFont(GameConstants.smallPlainFont);
                            g.setClip(35, 75, 170, 150);
                            for (int j = lastTick; j < lastTick + 7; ++j) {
                                // Same scheme for infoSections[1]: the listed indices are bold
                                // dark grey, and 10 and 45 are bold but keep the light grey.
                                if (j != 1 && j != 3 && j != 5 && j != 11 && j != 13 && j != 15 && j != 17 && j != 19 && j != 22 && j != 25 && j != 30 && j != 34 && j != 37 && j != 40) {
                                    if (j != 10 && j != 45) {
                                        g.setFont(GameConstants.smallPlainFont);
                                        g.setColor(10263708);
                                    } else {
                                        g.setFont(GameConstants.smallBoldFont);
                                        g.setColor(10263708);
                                    }
                                } else {
                                    g.setFont(GameConstants.smallBoldFont);
                                    g.setColor(5592405);
                                }
                                g.drawString(GameConstants.infoSections[1][j], 120, 75 + (j - lastTick) * 22, 17);
                            }
                            break;
                        case 1:
                            drawMenuPanel(g, 0);
                            drawScreen(g, 8);
                            break;
                        case 2:
                            drawMenuPanel(g, 0);
                            GameDataLoader.drawClippedImage(g, 86, 13, 2, 0, 68, 25, GameDataLoader.menuImages[1]);
                            g.setClip(0, 0, 240, 320);
                            g.setColor(5637641);
                            // Bar k starts at x 39 + 22k and is 10 + 10k tall, with every bar
                            // ending at y 240, so the bars rise like steps.
                            for (int k = 0; k < 8; ++k) {
                                g.drawRect(39 + k * 22, 230 - k * 10, 20, 10 + k * 10);
                            }
                            // musicVolume counts the filled bars, so it must not exceed 8 (the
                            // outlines drawn) or barColors.length. Fills sit 1 px inside the
                            // outlines; for l = 2 the fill is (84, 211, 19, 29) inside (83, 210,
                            // 20, 30).
                            for (int l = 0; l < GameCanvas.musicVolume; ++l) {
                                g.setColor(GameCanvas.barColors[l]);
                                g.fillRect(40 + l * 22, 231 - l * 10, 19, 9 + l * 10);
                            }
                            for (int i = 0; i < 2; ++i) {
                                GameDataLoader.drawClippedImage(g, 66, 61 + i * 40, 1, 289, 112, 32, GameDataLoader.menuImages[3]);
                            }
                            g.setClip(0, 0, 240, 320);
                            int musicColor = 0;
                            int vibrationColor = 0;
                            // optionIndex 0 or 1 marks which row is red and which is orange. Any
                            // other value leaves both colours 0, black.
                            switch (optionIndex) {
                                case 0:
                                    musicColor = 16711680;
                                    vibrationColor = 16108304;
                                    break;
                                case 1:
                                    musicColor = 16108304;
                                    vibrationColor = 16711680;
                                    break;
                                default:
                                    break;

                            }
                            if (GameDataLoader.musicEnabled) {
                                GameDataLoader.drawOutlinedText(g, "音乐开启", 99, 68, musicColor, 5112322, GameConstants.smallPlainFont, 0);
                                GameDataLoader.drawClippedImage(g, 72, 65, 139, 302, 24, 24, GameDataLoader.menuImages[3]);
                            } else {
                                GameDataLoader.drawOutlinedText(g, "音乐关闭", 99, 68, musicColor, 5112322, GameConstants.smallPlainFont, 0);
                                GameDataLoader.drawClippedImage(g, 72, 65, 114, 302, 24, 24, GameDataLoader.menuImages[3]);
                            }
                            g.setClip(0, 0, 240, 320);
                            // The vibration row's on/off text and icon follow
                            // GameDataLoader.loadDone.
                            if (GameDataLoader.loadDone) {
                                GameDataLoader.drawOutlinedText(g, "振动开启", 99, 108, vibrationColor, 5112322, GameConstants.smallPlainFont, 0);
                                GameDataLoader.drawClippedImage(g, 72, 105, 139, 302, 24, 24, GameDataLoader.menuImages[3]);
                                // These breaks leave the subState switch; case 0 below draws
                                // nothing.
                                break;
                            } else {
                                GameDataLoader.drawOutlinedText(g, "振动关闭", 99, 108, vibrationColor, 5112322, GameConstants.smallPlainFont, 0);
                                GameDataLoader.drawClippedImage(g, 72, 105, 114, 302, 24, 24, GameDataLoader.menuImages[3]);
                                break;
                            }
                        case 0:
                            break;
                    }
                    break;
                case 5:
                    GameDataLoader.clearScreen(g, 0);
                    g.setColor(16777215);
                    g.setFont(GameConstants.smallPlainFont);
                    g.drawString(GameConstants.optionLabels[3], 120, 110, 17);
                    g.drawString(GameConstants.optionLabels[1], 5, 292, 20);
                    break;
                case 4:
                    switch (mode) {
                        case 0:
                            GameDataLoader.clearScreen(g, 0);
                            final int[] colors = {16711680, 65280, 255, 13997842};
                            try {
                                g.setClip(10, 280, 220, 40);
                                // blinkTick runs 0..9 and advances once per paint, so the blink
                                // speed follows the paint rate. Because 9 % 9 is 0, the first
                                // colour shows for four ticks (9, 0, 1, 2) and the other two for
                                // three each. colors[3] is only the outline colour.
                                if (GameCanvas.blinkTick < 9) {
                                    ++GameCanvas.blinkTick;
                                } else {
                                    GameCanvas.blinkTick = 0;
                                }
                                int colorIndex = 0;
                                switch (GameCanvas.blinkTick % 9) {
                                    case 0:
                                    case 1:
                                    case 2:
                                        colorIndex = 0;
                                        break;
                                    case 3:
                                    case 4:
                                    case 5:
                                        colorIndex = 1;
                                        break;
                                    case 6:
                                    case 7:
                                    case 8:
                                        colorIndex = 2;
                                        break;
                                }
                                GameDataLoader.drawOutlinedText(g, "按右软键跳过", 120, 280, colors[colorIndex], colors[3], GameConstants.smallPlainFont, 17);
                                g.setColor(13997842);
                                g.setClip(10, 80, 220, 160);
                                for (int i = 0; i < 8; ++i) {
                                    // The story lines start at y 216 and rise by creditsScroll,
                                    // inside a clip from y 80 to 240. The text only moves while
                                    // keyReleasedFlag is non-zero.
                                    g.drawString(GameConstants.storyParts[i], 120, 216 - GameCanvas.creditsScroll + i * 20, 17);
                                }
                                // Scrolling stops once creditsScroll passes 156. With a step of 1
                                // it ends at 157, where the first line is at y 59, above the clip,
                                // and the last line is at y 199.
                                if (GameCanvas.creditsScroll <= 156) {
                                    GameCanvas.creditsScroll += GameCanvas.keyReleasedFlag;
                                }
                                // The two strips are drawn after the text, so they cover lines
                                // where they enter and leave the window at its top and bottom
                                // edges.
                                GameDataLoader.drawClippedImage(g, 0, 80, 0, 0, 240, 24, GameDataLoader.beginImage);
                                GameDataLoader.drawRegionClipped(g, 0, 216, 0, 0, 240, 24, 1, GameDataLoader.beginImage);
                                break;
                            } catch (Exception ex) {
                                System.out.println("gameBeginCharacterRollDraw: " + ex + " game_state: " + GameCanvas.mode);
                                break;
                            }
                        case 1:
                            try {
                                // With fightResult 2, only the progress strip is repainted, under
                                // a clip limited to that strip. Everything else on screen is left
                                // from the earlier full paint, so that full paint must have
                                // happened first. The blue part grows leftward from x 184 by
                                // animTimer over a red bar 125 px wide.
                                if (GameCanvas.fightResult == 2) {
                                    g.setClip(57, 250, 127, 8);
                                    g.setColor(255);
                                    g.fillRect(57, 251, 127, 8);
                                    g.setColor(16711680);
                                    g.fillRect(58, 251, 125, 6);
                                    g.setColor(255);
                                    g.fillRect(184 - GameCanvas.animTimer, 250, GameCanvas.animTimer, 8);
                                    break;
                                } else {
                                    g.setClip(0, 0, 240, 320);
                                    g.setColor(0);
                                    g.fillRect(0, 0, 240, 320);
                                    g.setColor(16362300);
                                    g.fillRect(59, 70, 125, 124);
                                    g.fillRect(59, 249, 125, 34);
                                    g.setColor(8997386);
                                    // The darker fill covers the right-hand animTimer pixels of
                                    // both panels, so animTimer should stay within 0..125 to stay
                                    // inside them.
                                    g.fillRect(184 - GameCanvas.animTimer, 70, GameCanvas.animTimer, 124);
                                    g.fillRect(184 - GameCanvas.animTimer, 249, GameCanvas.animTimer, 34);
                                    g.setColor(0);
                                    g.fillRect(183, 0, 1, 320);
                                    g.setColor(14374192);
                                    g.setFont(GameConstants.smallPlainFont);
                                    g.drawString(GameCanvas.labels[0], 120, 22, 17);
                                    drawBlinkingText(g);
                                    // The left 62-px half of each panel is drawn, then the same
                                    // region again at x 121 with argument 2. The two halves make
                                    // one 124-px panel spanning x 59..183.
                                    GameDataLoader.drawClippedImage(g, 59, 70, 0, 0, 62, 124, GameDataLoader.loadBarImage);
                                    GameDataLoader.drawRegionClipped(g, 121, 70, 0, 0, 62, 124, 2, GameDataLoader.loadBarImage);
                                    GameDataLoader.drawClippedImage(g, 59, 249, 0, 126, 62, 34, GameDataLoader.loadBarImage);
                                    GameDataLoader.drawRegionClipped(g, 121, 249, 0, 126, 62, 34, 2, GameDataLoader.loadBarImage);
                                    int labelWidth;
                                    // Label widths for optionIndex 1, 2 and 3 are 47, 54 and 61
                                    // px. Any other value, including 0, uses 42. All come from
                                    // source row y 160.
                                    switch (GameCanvas.optionIndex) {
                                        case 1:
                                            labelWidth = 47;
                                            break;
                                        case 2:
                                            labelWidth = 54;
                                            break;
                                        case 3:
                                            labelWidth = 61;
                                            break;
                                        default:
                                            labelWidth = 42;
                                            break;
                                    }
                                    GameDataLoader.drawClippedImage(g, 91, 260, 0, 160, labelWidth, 15, GameDataLoader.loadBarImage);
                                    break;
                                }
                            } catch (Exception ex) {
                                System.out.println("paint game_load: " + ex);
                                break;
                            }
                        case 3:
                            paintScene(g);
                            if (GameCanvas.busy) {
                                drawScene(g, GameCanvas.dirtyFlag);
                            } else {
                                drawBlinkCursor(g);
                            }
                            switch (GameCanvas.panelState) {
                                case 1:
                                    drawScreen(g, 1);
                                    switch (GameCanvas.detailState) {
                                        case 4:
                                            // cameraTimer and cursorY act as the frame's top-left
                                            // corner here. Option rows are 20 px apart, and the
                                            // active one uses source column 212 instead of 188.
                                            drawGoodsUseFrame(g, GameCanvas.cameraTimer, GameCanvas.cursorY, 2);
                                            if (GameCanvas.optionIndex == 0) {
                                                GameDataLoader.drawClippedImage(g, GameCanvas.cameraTimer + 6, GameCanvas.cursorY + 8, 212, 228, 23, 11, GameDataLoader.characterImage);
                                                GameDataLoader.drawClippedImage(g, GameCanvas.cameraTimer + 6, GameCanvas.cursorY + 28, 188, 216, 23, 11, GameDataLoader.characterImage);
                                                break;
                                            }
                                            GameDataLoader.drawClippedImage(g, GameCanvas.cameraTimer + 6, GameCanvas.cursorY + 8, 188, 228, 23, 11, GameDataLoader.characterImage);
                                            GameDataLoader.drawClippedImage(g, GameCanvas.cameraTimer + 6, GameCanvas.cursorY + 28, 212, 216, 23, 11, GameDataLoader.characterImage);
                                            break;
                                        case 3:
                                            // In the three-option frame, rows are 17 px apart.
                                            // optionIndex 0 and 1 pick the first two rows, and any
                                            // other value picks the third.
                                            drawGoodsUseFrame(g, GameCanvas.cameraTimer, GameCanvas.cursorY, 1);
                                            if (GameCanvas.optionIndex == 0) {
                                                GameDataLoader.drawClippedImage(g, GameCanvas.cameraTimer + 6, GameCanvas.cursorY + 8, 212, 192, 23, 11, GameDataLoader.characterImage);
                                                GameDataLoader.drawClippedImage(g, GameCanvas.cameraTimer + 6, GameCanvas.cursorY + 25, 188, 204, 23, 11, GameDataLoader.characterImage);
                                                GameDataLoader.drawClippedImage(g, GameCanvas.cameraTimer + 6, GameCanvas.cursorY + 42, 188, 216, 23, 11, GameDataLoader.characterImage);
                                                break;
                                            }
                                            if (GameCanvas.optionIndex == 1) {
                                                GameDataLoader.drawClippedImage(g, GameCanvas.cameraTimer + 6, GameCanvas.cursorY + 8, 188, 192, 23, 11, GameDataLoader.characterImage);
                                                GameDataLoader.drawClippedImage(g, GameCanvas.cameraTimer + 6, GameCanvas.cursorY + 25, 212, 204, 23, 11, GameDataLoader.characterImage);
                                                GameDataLoader.drawClippedImage(g, GameCanvas.cameraTimer + 6, GameCanvas.cursorY + 42, 188, 216, 23, 11, GameDataLoader.characterImage);
                                                break;
                                            } else {
                                                GameDataLoader.drawClippedImage(g, GameCanvas.cameraTimer + 6, GameCanvas.cursorY + 8, 188, 192, 23, 11, GameDataLoader.characterImage);
                                                GameDataLoader.drawClippedImage(g, GameCanvas.cameraTimer + 6, GameCanvas.cursorY + 25, 188, 204, 23, 11, GameDataLoader.characterImage);
                                                GameDataLoader.drawClippedImage(g, GameCanvas.cameraTimer + 6, GameCanvas.cursorY + 42, 212, 216, 23, 11, GameDataLoader.characterImage);
                                                break;
                                            }

                                    }
                                    break;
                                case 4:
                                    drawScreen(g, 4);
                                    break;
                                case 3:
                                    drawScreen(g, 3);
                                    break;
                                case 0:
                                    drawScreen(g, 0);
                                    break;
                                case 2:
                                    drawScreen(g, 2);
                                    break;
                                case 5:
                                    // detailState 5, 6 and 7 clear the screen and draw a panel
                                    // first. Any other value draws over the scene already on
                                    // screen.
                                    switch (GameCanvas.detailState) {
                                        case 7:
                                            GameDataLoader.clearScreen(g, 0);
                                            drawMenuPanel(g, 0);
                                            drawScreen(g, 8);
                                            break;
                                        case 6:
                                            GameDataLoader.clearScreen(g, 0);
                                            drawMenuPanel(g, 0);
                                            drawScreen(g, 7);
                                            break;
                                        case 5:
                                            GameDataLoader.clearScreen(g, 0);
                                            drawMenuPanel(g, 1);
                                            drawScreen(g, 6);
                                            break;
                                        default:
                                            drawScreen(g, 5);
                                            break;
                                    }
                                    break;
                                default:
                                    drawScreen(g, -1);
                                    break;
                            }
                            // The banner is drawn after every panel so it stays on top.
                            if (GameCanvas.bannerShown) {
                                drawBanner(g);
                                break;
                            }
                            break;
                        case 2:
                            paintScene(g);
                            if (GameCanvas.busy) {
                                drawScene(g, GameCanvas.dirtyFlag);
                            } else {
                                drawBlinkCursor(g);
                            }
                            if (GameCanvas.confirmed) {
                                drawTaskPrices(g);
                            }
                            if (GameCanvas.bannerShown) {
                                drawBanner(g);
                            }
                            if (GameCanvas.inputLocked) {
                                paintTransition(g);
                                break;
                            }
                            break;
                        case 4:
                            drawDirectionSigns(g);
                            paintScene(g);
                            drawDialog(g);
                            if (GameCanvas.confirmed) {
                                drawTaskPrices(g);
                                break;
                            }
                            break;
                        case 5:
                            // The battle is drawn only when bossPhase 1 and exitCount 1 do not
                            // both hold. In that case only the transition below can draw.
                            if (GameCanvas.bossPhase != 1 || GameCanvas.exitCount != 1) {
                                drawBackdrop(g);
                                drawFighters(g);
                                drawPartyPanel2(g);
                                if (GameCanvas.actorSwapPending) {
                                    drawIntroFade(g);
                                }
                                switch (GameCanvas.battleState) {
                                    case 0:
                                        if (GameCanvas.battleSubState == -1) {
                                            // -1, the initial sub-state, shows seven icons in
                                            // 22-px frames 21 px apart. Icon source x steps by 18.
                                            drawTurnMarkers(g, GameCanvas.actors.length, GameCanvas.selectedRow, 0);
                                            for (int i = 0; i < 7; ++i) {
                                                GameDataLoader.drawClippedImage(g, 48 + i * 21, 224, 215, 73, 22, 22, GameDataLoader.menuImages[2]);
                                                GameDataLoader.drawClippedImage(g, 50 + i * 21, 226, 49 + i * 18, 79, 18, 18, GameDataLoader.menuImages[2]);
                                            }
                                            break;
                                        }
                                        break;
                                    case 1:
                                        switch (GameCanvas.battleSubState) {
                                            case 5:
                                                GameDataLoader.drawClippedImage(g, 37, 132, 0, 156, 166, 56, GameDataLoader.menuImages[2]);
                                                GameDataLoader.drawClippedImage(g, 52, 143, 166, 156, 34, 34, GameDataLoader.menuImages[2]);
                                                GameDataLoader.drawClippedImage(g, 61, 148, 0, 73, 16, 25, GameDataLoader.petImage);
                                                GameDataLoader.drawClippedImage(g, 101, 155, 57, 200, 35, 11, GameDataLoader.characterImage);
                                                GameDataLoader.drawNumber(g, (long) GameCanvas.screen.energy, 157, 155, 1, 0);
                                                break;
                                            case 1:
                                                // battleSlots[0] is used as an actor index and
                                                // battleSlots[3] as a monster index. Both start at
                                                // -1, so a battle state that reads them before they
                                                // are set throws, and the outer catch drops the rest
                                                // of that frame.
                                                Effect.drawBeingHitEffect(g, GameCanvas.actors[GameCanvas.battleSlots[0]].posX, GameCanvas.actors[GameCanvas.battleSlots[0]].posY, 3, 7);
                                                break;
                                            case 2:
                                                drawPanel(g, 1);
                                                drawSkillRows(g, GameCanvas.battleSlots[0]);
                                                break;
                                            case 4:
                                                drawPanel(g, 1);
                                                drawGoodsRows(g, GameCanvas.battleSlots[0]);
                                                break;
                                            case 3:
                                                drawPanel(g, 3);
                                                break;
                                            case 7:
                                                drawPanel(g, 3);
                                                drawGoodsUseFrame(g, GameCanvas.cameraTimer, GameCanvas.cursorY, 0);
                                                if (GameCanvas.optionIndex == 0) {
                                                    GameDataLoader.drawClippedImage(g, GameCanvas.cameraTimer + 6, GameCanvas.cursorY + 8, 212, 192, 23, 11, GameDataLoader.characterImage);
                                                    GameDataLoader.drawClippedImage(g, GameCanvas.cameraTimer + 6, GameCanvas.cursorY + 28, 188, 216, 23, 11, GameDataLoader.characterImage);
                                                    break;
                                                }
                                                GameDataLoader.drawClippedImage(g, GameCanvas.cameraTimer + 6, GameCanvas.cursorY + 8, 188, 192, 23, 11, GameDataLoader.characterImage);
                                                GameDataLoader.drawClippedImage(g, GameCanvas.cameraTimer + 6, GameCanvas.cursorY + 28, 212, 216, 23, 11, GameDataLoader.characterImage);
                                                break;
                                            default:
                                                drawTurnMarkers(g, GameCanvas.actors.length, GameCanvas.battleSlots[0], 0);
                                                drawSlotFrames(g);
                                                if (GameCanvas.autoSaveDue) {
                                                    drawSelectionMarker(g);
                                                    break;
                                                }
                                                break;
                                            case 0:
                                            case 6:
                                                break;
                                        }
                                        break;
                                    case 2:
                                        if (GameCanvas.attackMode == 0) {
                                            drawTurnMarkers(g, GameCanvas.bulletCount, GameCanvas.selectedRow, 1);
                                            break;
                                        }
                                        if (GameCanvas.attackMode == 1) {
                                            drawTurnMarkers(g, GameCanvas.bulletCount, -1, 2);
                                            break;
                                        }
                                        break;
                                    case 3:
                                        int id;
                                        // The effect id picks both the effect and where it plays:
                                        // some ids draw at the acting actor, others at the monster
                                        // in battleSlots[3]. The frame passed is always the acting
                                        // actor's frame.
                                        switch (id = getAnimId()) {
                                            case 0:
                                                Effect.drawSkillEffect(g, GameCanvas.actors[GameCanvas.battleSlots[0]].posX, GameCanvas.actors[GameCanvas.battleSlots[0]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frameCounter, 0, 0);
                                                break;
                                            case 1:
                                                switch (GameCanvas.eventTotal) {
                                                    case 57:
                                                        Effect.drawSkillEffect(g, GameCanvas.actors[GameCanvas.battleSlots[0]].posX, GameCanvas.actors[GameCanvas.battleSlots[0]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frameCounter, 30, 1);
                                                        break;
                                                    case 58:
                                                        Effect.drawSkillEffect(g, GameCanvas.monsters[GameCanvas.battleSlots[3]].posX, GameCanvas.monsters[GameCanvas.battleSlots[3]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frameCounter, 29, 1);
                                                        break;
                                                    case 59:
                                                        Effect.drawSkillEffect(g, GameCanvas.actors[GameCanvas.battleSlots[0]].posX, GameCanvas.actors[GameCanvas.battleSlots[0]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frameCounter, 31, 1);
                                                        break;
                                                }
                                                break;
                                            case 2:
                                                if (GameCanvas.actors[GameCanvas.battleSlots[0]].type == 1) {
                                                    switch (GameCanvas.actors[GameCanvas.battleSlots[0]].state) {
                                                        case 11:
                                                            Effect.drawSkillEffect(g, GameCanvas.actors[GameCanvas.battleSlots[0]].posX, GameCanvas.actors[GameCanvas.battleSlots[0]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frameCounter, 3, 2);
                                                            break;
                                                    }
                                                }
                                                break;
                                            case 3:
                                                if (GameCanvas.actors[GameCanvas.battleSlots[0]].type == 0 && GameCanvas.actors[GameCanvas.battleSlots[0]].state == 10) {
                                                    Effect.drawSkillEffect(g, GameCanvas.actors[GameCanvas.battleSlots[0]].posX, GameCanvas.actors[GameCanvas.battleSlots[0]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frameCounter, 3, 3);
                                                    break;
                                                }
                                                break;
                                            case 4:
                                                Effect.drawSkillEffect(g, GameCanvas.actors[GameCanvas.battleSlots[0]].posX, GameCanvas.actors[GameCanvas.battleSlots[0]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frameCounter, 3, 4);
                                                break;
                                            case 5:
                                                if (GameCanvas.actors[GameCanvas.battleSlots[0]].type == 1) {
                                                    if (GameCanvas.actors[GameCanvas.battleSlots[0]].state == 9) {
                                                        Effect.drawSkillEffect(g, GameCanvas.actors[GameCanvas.battleSlots[0]].posX, GameCanvas.actors[GameCanvas.battleSlots[0]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frameCounter, -4, 5);
                                                        break;
                                                    }
                                                    break;
                                                } else if (GameCanvas.actors[GameCanvas.battleSlots[0]].type == 0) {
                                                    switch (GameCanvas.actors[GameCanvas.battleSlots[0]].state) {
                                                        case 8:
                                                            Effect.drawSkillEffect(g, GameCanvas.actors[GameCanvas.battleSlots[0]].posX, GameCanvas.actors[GameCanvas.battleSlots[0]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frameCounter, -3, 5);
                                                            break;
                                                        case 9:
                                                            Effect.drawSkillEffect(g, GameCanvas.actors[GameCanvas.battleSlots[0]].posX, GameCanvas.actors[GameCanvas.battleSlots[0]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frameCounter, -2, 5);
                                                            break;
                                                    }
                                                }
                                                break;
                                            case 10:
                                                Effect.drawSkillEffect(g, GameCanvas.monsters[GameCanvas.battleSlots[3]].posX, GameCanvas.monsters[GameCanvas.battleSlots[3]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frameCounter, 3, 10);
                                                break;
                                            case 11:
                                                if (GameCanvas.actors[GameCanvas.battleSlots[0]].type == 1 && GameCanvas.actors[GameCanvas.battleSlots[0]].state == 13) {
                                                    Effect.drawSkillEffect(g, GameCanvas.monsters[GameCanvas.battleSlots[3]].posX, GameCanvas.monsters[GameCanvas.battleSlots[3]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frameCounter, 3, 11);
                                                    break;
                                                }
                                                if (GameCanvas.actors[GameCanvas.battleSlots[0]].type == 2 && GameCanvas.actors[GameCanvas.battleSlots[0]].state == 12) {
                                                    Effect.drawSkillEffect(g, GameCanvas.monsters[GameCanvas.battleSlots[3]].posX, GameCanvas.monsters[GameCanvas.battleSlots[3]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frameCounter, 23, 11);
                                                    break;
                                                }
                                                break;
                                            case 12:
                                                if (GameCanvas.actors[GameCanvas.battleSlots[0]].type == 2) {
                                                    switch (GameCanvas.actors[GameCanvas.battleSlots[0]].state) {
                                                        case 10:
                                                            Effect.drawSkillEffect(g, GameCanvas.monsters[GameCanvas.battleSlots[3]].posX, GameCanvas.monsters[GameCanvas.battleSlots[3]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frameCounter, 3, 12);
                                                            break;
                                                        case 11:
                                                            Effect.drawSkillEffect(g, GameCanvas.monsters[GameCanvas.battleSlots[3]].posX, GameCanvas.monsters[GameCanvas.battleSlots[3]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frameCounter, 21, 12);
                                                            break;
                                                    }
                                                }
                                                break;
                                            case 13:
                                                // For id 13 the effect plays on the caster for
                                                // frames 0..47 and then moves to the target from
                                                // frame 48. Id 14 does the same with a switch at
                                                // frame 24.
                                                if (GameCanvas.actors[GameCanvas.battleSlots[0]].frameCounter < 48) {
                                                    Effect.drawSkillEffect(g, GameCanvas.actors[GameCanvas.battleSlots[0]].posX, GameCanvas.actors[GameCanvas.battleSlots[0]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frameCounter, 3, 13);
                                                    break;
                                                }
                                                Effect.drawSkillEffect(g, GameCanvas.monsters[GameCanvas.battleSlots[3]].posX, GameCanvas.monsters[GameCanvas.battleSlots[3]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frameCounter, 3, 13);
                                                break;
                                            case 14:
                                                if (GameCanvas.actors[GameCanvas.battleSlots[0]].frameCounter < 24) {
                                                    Effect.drawSkillEffect(g, GameCanvas.actors[GameCanvas.battleSlots[0]].posX, GameCanvas.actors[GameCanvas.battleSlots[0]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frameCounter, 3, 14);
                                                    break;
                                                }
                                                Effect.drawSkillEffect(g, GameCanvas.monsters[GameCanvas.battleSlots[3]].posX, GameCanvas.monsters[GameCanvas.battleSlots[3]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frameCounter, 3, 14);
                                                break;
                                            case 22:
                                                if (GameCanvas.actors[GameCanvas.battleSlots[0]].type == 2 && GameCanvas.actors[GameCanvas.battleSlots[0]].state == 7) {
                                                    Effect.drawSkillEffect(g, GameCanvas.monsters[GameCanvas.battleSlots[3]].posX, GameCanvas.monsters[GameCanvas.battleSlots[3]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frameCounter, -18, 22);
                                                    break;
                                                }
                                                break;
                                            case 24:
                                                Effect.drawSkillEffect(g, GameCanvas.actors[GameCanvas.battleSlots[0]].posX, GameCanvas.actors[GameCanvas.battleSlots[0]].posY, GameCanvas.actors[GameCanvas.battleSlots[0]].frameCounter, -16, 24);
                                                break;
                                        }
                                        break;
                                    case 4:
                                        // selectedRow indexes monsters here, but actors in battle
                                        // states 0 and 6, so its range depends on the current
                                        // battleState.
                                        switch (GameCanvas.monsters[GameCanvas.selectedRow].type) {
                                            case 9:
                                                Effect.drawSkillEffect(g, GameCanvas.monsters[GameCanvas.selectedRow].posX, GameCanvas.monsters[GameCanvas.selectedRow].posY, GameCanvas.monsters[GameCanvas.selectedRow].frameCounter, 6, 23);
                                                break;
                                            case 3:
                                                Effect.drawSkillEffect(g, GameCanvas.monsters[GameCanvas.selectedRow].posX, GameCanvas.monsters[GameCanvas.selectedRow].posY, GameCanvas.monsters[GameCanvas.selectedRow].frameCounter, 7, 19);
                                                break;
                                            case 6:
                                                Effect.drawSkillEffect(g, GameCanvas.monsters[GameCanvas.selectedRow].posX, GameCanvas.monsters[GameCanvas.selectedRow].posY, GameCanvas.monsters[GameCanvas.selectedRow].frameCounter, 7, 20);
                                                break;
                                            case 7:
                                                // For monster type 7, frames 0..15 play on the
                                                // monster and later frames on actors[focusIndex].
                                                // focusIndex starts at -1 and must be a valid actor
                                                // index by then.
                                                if (GameCanvas.monsters[GameCanvas.selectedRow].frameCounter < 16) {
                                                    Effect.drawSkillEffect(g, GameCanvas.monsters[GameCanvas.selectedRow].posX, GameCanvas.monsters[GameCanvas.selectedRow].posY, GameCanvas.monsters[GameCanvas.selectedRow].frameCounter, 7, 21);
                                                    break;
                                                }
                                                Effect.drawSkillEffect(g, GameCanvas.actors[GameCanvas.focusIndex].posX, GameCanvas.actors[GameCanvas.focusIndex].posY, GameCanvas.monsters[GameCanvas.selectedRow].frameCounter, 7, 21);
                                                break;
                                            case 10:
                                                switch (GameCanvas.heroClass) {
                                                    case 7:
                                                        Effect.drawSkillEffect(g, GameCanvas.monsters[GameCanvas.selectedRow].posX, GameCanvas.monsters[GameCanvas.selectedRow].posY, GameCanvas.monsters[GameCanvas.selectedRow].frameCounter, 3, 16);
                                                        break;
                                                    case 8:
                                                        Effect.drawSkillEffect(g, GameCanvas.monsters[GameCanvas.selectedRow].posX, GameCanvas.monsters[GameCanvas.selectedRow].posY, GameCanvas.monsters[GameCanvas.selectedRow].frameCounter, 4, 16);
                                                        break;
                                                    case 9:
                                                        Effect.drawSkillEffect(g, GameCanvas.monsters[GameCanvas.selectedRow].posX, GameCanvas.monsters[GameCanvas.selectedRow].posY, GameCanvas.monsters[GameCanvas.selectedRow].frameCounter, 5, 16);
                                                        break;
                                                    case 10:
                                                        Effect.drawSkillEffect(g, GameCanvas.monsters[GameCanvas.selectedRow].posX, GameCanvas.monsters[GameCanvas.selectedRow].posY, GameCanvas.monsters[GameCanvas.selectedRow].frameCounter, 6, 16);
                                                        break;
                                                    case 11:
                                                        Effect.drawSkillEffect(g, GameCanvas.monsters[GameCanvas.selectedRow].posX, GameCanvas.monsters[GameCanvas.selectedRow].posY, GameCanvas.monsters[GameCanvas.selectedRow].frameCounter, 7, 17);
                                                        break;
                                                }
                                                break;
                                            case 11:
                                                Effect.drawSkillEffect(g, GameCanvas.monsters[GameCanvas.selectedRow].posX, GameCanvas.monsters[GameCanvas.selectedRow].posY, GameCanvas.monsters[GameCanvas.selectedRow].frameCounter, 3, 15);
                                                break;
                                        }
                                        break;
                                    case 5:
                                        // keyBuffer positions are read as actor indices, so
                                        // keyBuffer must not be longer than actors. Every entry
                                        // equal to 1 gets a hit effect.
                                        for (int i = 0; i < GameCanvas.keyBuffer.length; ++i) {
                                            if (GameCanvas.keyBuffer[i] == 1) {
                                                Effect.drawBeingHitEffect(g, GameCanvas.actors[i].posX, GameCanvas.actors[i].posY, 3, 9);
                                            }
                                        }
                                        drawPanel(g, 4);
                                        break;
                                    case 6:
                                        // A cooldown of exactly 0 for the acting actor shows the
                                        // hit effect. Any other value, including the initial -1,
                                        // shows the turn markers instead.
                                        if (GameCanvas.actorCooldowns[GameCanvas.battleSlots[0]] == 0) {
                                            switch (GameCanvas.actionMode) {
                                                case 0:
                                                    Effect.drawBeingHitEffect(g, GameCanvas.actors[GameCanvas.selectedRow].posX, GameCanvas.actors[GameCanvas.selectedRow].posY, 3, 6);
                                                    break;
                                                case 1:
                                                    // In actionMode 1 the target comes from the acting
                                                    // actor's buffTimers[5], which must therefore hold a
                                                    // valid actor index.
                                                    Effect.drawBeingHitEffect(g, GameCanvas.actors[GameCanvas.actors[GameCanvas.battleSlots[0]].buffTimers[5]].posX, GameCanvas.actors[GameCanvas.actors[GameCanvas.battleSlots[0]].buffTimers[5]].posY, 3, 6);
                                                    break;
                                            }
                                            break;
                                        } else {
                                            drawTurnMarkers(g, GameCanvas.actors.length, GameCanvas.selectedRow, 0);
                                            break;
                                        }
                                    case 7:
                                        switch (GameCanvas.equippedIdx) {
                                            case 2:
                                                // coinCount is read as an actor index in this state.
                                                // Only equippedIdx 2, 3 and 4 draw anything.
                                                Effect.drawBeingHitEffect(g, GameCanvas.actors[GameCanvas.coinCount].posX, GameCanvas.actors[GameCanvas.coinCount].posY, 3, 6);
                                                break;
                                            case 3:
                                                Effect.drawBeingHitEffect(g, GameCanvas.actors[GameCanvas.coinCount].posX, GameCanvas.actors[GameCanvas.coinCount].posY, 3, 8);
                                                break;
                                            case 4:
                                                Effect.drawBeingHitEffect(g, GameCanvas.actors[GameCanvas.coinCount].posX, GameCanvas.actors[GameCanvas.coinCount].posY, 7, 18);
                                                break;
                                        }
                                        break;
                                }
                            }
                            if (GameCanvas.inputLocked) {
                                paintTransition(g);
                                break;
                            }
                            break;
                        case 6:
                            switch (GameCanvas.difficultyLevel) {
                                case 0:
                                    g.setColor(0);
                                    g.setClip(0, 0, 240, 320);
                                    g.fillRect(0, 0, 240, 320);
                                    drawClearGameEffect(g);
                                    break;
                                case 1:
                                    g.setColor(0);
                                    g.setClip(0, 0, 240, 320);
                                    g.fillRect(0, 0, 240, 320);
                                    for (int i = 0; i < 2; ++i) {
                                        GameDataLoader.drawAnimFrame(g, (byte) (i + 7), animFrame, loader.sheetShorts, GameDataLoader.animBytes, GameDataLoader.windowImages[34], 0);
                                    }
                                    drawCredits(g);
                                    if (GameCanvas.creditsDone) {
                                        drawBanner2(g);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 16:
                            drawGround(g);
                            drawObjects(g);
                            g.setClip(0, 0, 240, 320);
                            g.setColor(0);
                            g.setFont(GameConstants.smallPlainFont);
                            switch (GameCanvas.optionIndex) {
                                case 0:
                                    // Two black bars of height animTimer close in from the top and
                                    // bottom. At 160 they meet and cover the screen.
                                    g.fillRect(0, 0, 240, GameCanvas.animTimer);
                                    g.fillRect(0, 320 - GameCanvas.animTimer, 240, GameCanvas.animTimer);
                                    break;
                                case 1:
                                    g.fillRect(0, 0, 240, 320);
                                    g.setColor(7697267);
                                    // frameTable[0] holds x,y offset pairs picked by selectedRow,
                                    // so selectedRow 3 reads entries 6 and 7. The line is drawn
                                    // once in grey shifted 1 px right and down, then in white,
                                    // which gives it a shadow.
                                    g.drawString("啊！！！！！！", 120 + GameCanvas.frameTable[0][GameCanvas.selectedRow << 1] + 1, 160 + GameCanvas.frameTable[0][(GameCanvas.selectedRow << 1) + 1] + 1, 17);
                                    g.setColor(16777215);
                                    g.drawString("啊！！！！！！", 120 + GameCanvas.frameTable[0][GameCanvas.selectedRow << 1], 160 + GameCanvas.frameTable[0][(GameCanvas.selectedRow << 1) + 1], 17);
                                    GameDataLoader.drawClippedImage(g, 25 + GameCanvas.frameTable[0][GameCanvas.selectedRow << 1], 145 + GameCanvas.frameTable[0][(GameCanvas.selectedRow << 1) + 1], 57, 1, 25, 30, GameDataLoader.headImage);
                                    GameDataLoader.drawClippedImage(g, 20 + GameCanvas.frameTable[0][GameCanvas.selectedRow << 1], 143 + GameCanvas.frameTable[0][(GameCanvas.selectedRow << 1) + 1], 0, 335, 39, 36, GameDataLoader.tradeImage);
                                    break;
                                case 2:
                                    // animTimer moves by frameTable[1][selectedRow] on every
                                    // paint, so the image's speed depends on how often paint runs.
                                    GameCanvas.animTimer += GameCanvas.frameTable[1][GameCanvas.selectedRow];
                                    g.fillRect(0, 0, 240, 320);
                                    GameDataLoader.drawClippedImage(g, 32, GameCanvas.animTimer, 60, 6, 176, 60, GameDataLoader.tradeImage);
                                    break;
                                case 4:
                                    g.fillRect(0, 0, 240, 320);
                                    GameDataLoader.drawClippedImage(g, 32, 113, 60, 6, 176, 60, GameDataLoader.tradeImage);
                                    g.setClip(0, 0, 240, 320);
                                    g.setColor(5112322);
                                    for (int i = 0; i < GameConstants.infoSections[4].length; ++i) {
                                        g.drawString(GameConstants.infoSections[4][i], 120, 122 + i * 20, 17);
                                    }
                                    break;
                                case 3:
                                    g.fillRect(0, 0, 240, 320);
                                    GameDataLoader.drawClippedImage(g, 32, 113, 60, 6, 176, 60, GameDataLoader.tradeImage);
                                    g.setClip(0, 0, 240, 320);
                                    g.setColor(5112322);
                                    for (int i = 0; i < GameConstants.infoSections[3].length; ++i) {
                                        g.drawString(GameConstants.infoSections[3][i], 120, 122 + i * 20, 17);
                                    }
                                    break;
                            }
                            break;
                        case 7:
                            switch (GameCanvas.dialogMode) {
                                case 2:
                                    drawEndScreen(g);
                                    if (GameCanvas.dirty) {
                                        drawMiniGameInfo(g);
                                        break;
                                    }
                                    break;
                                case 3:
                                    if (GameCanvas.dirty) {
                                        drawMiniGameInfo(g);
                                        break;
                                    } else {
                                        GameDataLoader.clearScreen(g, 0);
                                        drawGrid(g, GameCanvas.cameraLevel);
                                        // The Trap loop has a fixed count of 20 and so relies on
                                        // effects holding 20 slots. Slots with state -1 are
                                        // skipped, but every slot must be non-null.
                                        if (GameCanvas.confirmStep == 0) {
                                            for (int i = 0; i < 20; ++i) {
                                                if (GameCanvas.effects[i].state != -1) {
                                                    GameCanvas.effects[i].paint(g);
                                                }
                                            }
                                            for (int i = 0; i < GameCanvas.effects2.length; ++i) {
                                                if (GameCanvas.effects2[i].state != -1) {
                                                    GameCanvas.effects2[i].paint(g);
                                                }
                                            }
                                            drawLetterbox(g);
                                            // actors[1] and monsters[0] are drawn after the traps,
                                            // boxes and letterbox, so they appear on top of them.
                                            // Both must exist while this state is shown.
                                            GameCanvas.actors[1].paint(g);
                                            GameCanvas.monsters[0].paint(g);
                                            drawScoreBoard(g);
                                            break;
                                        } else {
                                            if (GameCanvas.confirmStep == 1) {
                                                drawResultScreen(g);
                                                break;
                                            }
                                            break;
                                        }
                                    }
                                default:
                                    break;
                            }
                            break;
                        case 8:
                            if (GameCanvas.musicPlaying) {
                                drawIntroScroll(g);
                            }
                            if (GameCanvas.fadeOut) {
                                // The stored buffer is redrawn into a 75x88 area at 95,135.
                                GameDataLoader.drawFadedPixels(g, this.alphaBuffer, this.bufferIndex, 95, 135, 75, 88);
                            }
                            if (GameCanvas.creditsDone) {
                                drawBanner2(g);
                                break;
                            }
                            break;
                        case 9:
                            GameDataLoader.clearScreen(g, 0);
                            drawMenuPanel(g, 0);
                            drawScreen(g, 8);
                            break;
                    }
                    break;
                case 6:
                    GameDataLoader.clearScreen(g, 0);
                    // g2 is the same Graphics object as g.
                    final Graphics g2 = g;
                    GameDataLoader.drawClippedImage(g, 54, 103, 0, 0, 163, 73, GameDataLoader.characterImage);
                    // Phases 2 and 4 show the strip at source y 74 and phase 3 shows the one at y
                    // 94. Phases 0 and 1 show neither, because the bars are still opening.
                    if (GameCanvas.idleCount != 2 && GameCanvas.idleCount != 4) {
                        if (GameCanvas.idleCount == 3) {
                            GameDataLoader.drawClippedImage(g2, 52, 187, 0, 94, 141, 19, GameDataLoader.characterImage);
                        }
                    } else {
                        GameDataLoader.drawClippedImage(g2, 52, 187, 0, 74, 141, 19, GameDataLoader.characterImage);
                    }
                    g2.setClip(0, 0, 240, 320);
                    g2.setColor(0);
                    g2.fillRect(0, 0, 240, GameCanvas.introBars[0]);
                    g2.fillRect(0, GameCanvas.introBars[1], 240, 320 - GameCanvas.introBars[1]);
                    g2.setColor(11337728);
                    g2.fillRect(0, GameCanvas.introBars[0], 240, 1);
                    g2.fillRect(0, GameCanvas.introBars[1], 240, 1);
                    switch (GameCanvas.idleCount) {
                        case 0:
                            // The top bar's lower edge moves up 2 px per paint until it is exactly
                            // 72, and the bottom bar's upper edge moves down 2 px until it is
                            // exactly 224. The move to phase 1 tests both for equality, so
                            // introBars[0] - 72 and 224 - introBars[1] must be even and not
                            // negative. Otherwise an edge steps past its target, for example 73 to
                            // 71, and the intro stays in phase 0 for good. Starting both at 160
                            // takes 44 paints for the top and 32 for the bottom, so the top
                            // decides when the phase ends.
                            if (GameCanvas.introBars[0] > 72) {
                                final int[] bars = GameCanvas.introBars;
                                final int index = 0;
                                bars[index] -= 2;
                            }
                            if (GameCanvas.introBars[1] < 224) {
                                final int[] bars = GameCanvas.introBars;
                                final int index = 1;
                                bars[index] += 2;
                            }
                            if (GameCanvas.introBars[0] == 72 && GameCanvas.introBars[1] == 224) {
                                GameCanvas.idleCount = 1;
                                break;
                            }
                            break;
                        case 1:
                            g2.setColor(16777215);
                            g2.fillRect(GameCanvas.introBars[2], 200, 80, 3);
                            g2.fillRect(GameCanvas.introBars[3], 200, 80, 3);
                            // The two white lines close in from each side 16 px per paint and stop
                            // at x 80, so both starting distances from 80 must be multiples of 16
                            // or phase 2 is never reached. For example, 0 and 160 each arrive in
                            // five paints.
                            if (GameCanvas.introBars[2] < 80) {
                                final int[] bars = GameCanvas.introBars;
                                final int index = 2;
                                bars[index] += 16;
                            }
                            if (GameCanvas.introBars[3] > 80) {
                                final int[] bars = GameCanvas.introBars;
                                final int index = 3;
                                bars[index] -= 16;
                            }
                            if (GameCanvas.introBars[2] == 80 && GameCanvas.introBars[3] == 80) {
                                GameCanvas.idleCount = 2;
                                break;
                            }
                            break;
                        // Phases 2 and 3 each last exactly one paint, so the first strip shows for
                        // one frame, the second for one frame, then the first again from phase 4
                        // on.
                        case 2:
                            GameCanvas.idleCount = 3;
                            break;
                        case 3:
                            GameCanvas.idleCount = 4;
                            // Phase 4 is the last value this switch sets. startTime is stamped
                            // once, on the paint that enters it.
                            GameCanvas.startTime = System.currentTimeMillis();
                            break;
                    }
                    break;
            }
        } catch (Exception ex) {
            // The exception is printed and not rethrown, so one bad frame does not stop later
            // paints.
            System.out.println("paint: " + ex);
        }
        // This overlay is outside the try, so it still draws when the switch above threw. An
        // exception here leaves paint.
        if (GameCanvas.messageShown) {
            drawMessage(g);
        }
        // Clip, font and colour are reset to full screen, small font and white on every exit from
        // paint, so the next frame starts from a known state.
        g.setClip(0, 0, 240, 320);
        g.setFont(GameConstants.smallPlainFont);
        g.setColor(16777215);
    }

    public static final void showMessage(String string, int n, int n2) {
        messageShown = true;
        messageText = string;
        messageTicks = n;
        // Every new message starts in layout 0.
        messageLayout = 0;
    }

    private static final void drawMessage(Graphics graphics) {
        graphics.setColor(5112322);
        graphics.setFont(GameConstants.smallPlainFont);
        // messageLayout picks the layout: 0 is the lower frame with text at y 113, and 1 is the upper
        // frame with text at y 75. Any other value draws nothing but still counts down.
        switch (messageLayout) {
            case 0: {
                GameCanvas.drawUiFrame(graphics, 0);
                // Anchor 17 is TOP|HCENTER, so x 120 centres the line on the 240-px-wide screen.
                graphics.setClip(0, 0, 240, 320);
                graphics.drawString(messageText, 120, 113, 17);
                break;
            }
            case 1: {
                GameCanvas.drawUiFrame(graphics, 1);
                graphics.setClip(0, 0, 240, 320);
                graphics.drawString(messageText, 120, 75, 17);
                break;
            }
        }
        // One tick per draw call. A count of 3 keeps the message for three frames, and a count of
        // zero or less still shows it once.
        if (messageTicks > 0) {
            --messageTicks;
        }
        if (messageTicks <= 0) {
            messageShown = false;
        }
    }

    // Banner slides down for the first ticks, then slides back up until it is hidden again.
    private static void drawBanner(Graphics graphics) {
        int n;
        // bannerY is the banner's vertical offset: tiles sit at bannerY and bannerY+25, and the
        // title at bannerY+18.
        GameDataLoader.drawClippedImage(graphics, 28, bannerY, 0, 0, 46, 30, GameDataLoader.windowImages[34]);
        for (n = 1; n < 3; ++n) {
            GameDataLoader.drawClippedImage(graphics, 28 + n * 46, bannerY, 46, 0, 46, 30, GameDataLoader.windowImages[34]);
        }
        GameDataLoader.drawClippedImage(graphics, 166, bannerY, 92, 0, 46, 30, GameDataLoader.windowImages[34]);
        GameDataLoader.drawClippedImage(graphics, 28, bannerY + 25, 0, 62, 46, 30, GameDataLoader.windowImages[34]);
        for (n = 1; n < 3; ++n) {
            GameDataLoader.drawClippedImage(graphics, 28 + n * 46, bannerY + 25, 46, 62, 46, 30, GameDataLoader.windowImages[34]);
        }
        GameDataLoader.drawClippedImage(graphics, 166, bannerY + 25, 92, 62, 46, 30, GameDataLoader.windowImages[34]);
        GameDataLoader.drawClippedImage(graphics, 15, bannerY + 8, 255, 59, 20, 41, GameDataLoader.rightMenuImage);
        GameDataLoader.drawClippedImage(graphics, 205, bannerY + 15, 276, 59, 20, 41, GameDataLoader.rightMenuImage);
        graphics.setClip(0, 0, 240, 320);
        graphics.setFont(GameConstants.smallPlainFont);
        graphics.setColor(5112322);
        // currentMap must keep 25 + currentMap inside messageTexts.
        graphics.drawString(GameConstants.messageTexts[25 + currentMap], 120, bannerY + 18, 17);
        // bannerTicks rises by 2 per call. Values 2 to 16 (eight calls) slide the banner down 40 px,
        // 18 to 88 hold it, and from 90 it rises 5 px per call. Starting from bannerY -50, the
        // eighth rising step (bannerTicks 104) lands back on -50, which closes the banner and
        // restarts the count.
        bannerTicks = (short)(bannerTicks + 2);
        if (bannerTicks <= 16) {
            bannerY = (byte)(bannerY + 5);
            return;
        }
        if (bannerTicks <= 106 && bannerTicks >= 90) {
            bannerY = (byte)(bannerY - 5);
            // The match is exact. An offset that never equals -50 while bannerTicks is 90 to 106
            // leaves the banner held where it stopped, with bannerTicks still climbing.
            if (bannerY == -50) {
                bannerShown = false;
                bannerTicks = 0;
            }
        }
    }

    /**
     * n selects a fixed layout built from tiles of windowImages[34]; 7 and unknown values draw
     * nothing. A drawing exception is printed and swallowed, so the caller carries on with a
     * partial frame.
     */
    private static void drawUiFrame(Graphics graphics, int n) {
        try {
            int n2;
            switch (n) {
                // Left end, two middle tiles and right end span x 28 to 212, with rows at y 95 and
                // 125.
                case 0: {
                    GameDataLoader.drawClippedImage(graphics, 28, 95, 0, 0, 46, 30, GameDataLoader.windowImages[34]);
                    for (n2 = 1; n2 < 3; ++n2) {
                        GameDataLoader.drawClippedImage(graphics, 28 + n2 * 46, 95, 46, 0, 46, 30, GameDataLoader.windowImages[34]);
                    }
                    GameDataLoader.drawClippedImage(graphics, 166, 95, 92, 0, 46, 30, GameDataLoader.windowImages[34]);
                    GameDataLoader.drawClippedImage(graphics, 28, 125, 0, 62, 46, 30, GameDataLoader.windowImages[34]);
                    for (n2 = 1; n2 < 3; ++n2) {
                        GameDataLoader.drawClippedImage(graphics, 28 + n2 * 46, 125, 46, 62, 46, 30, GameDataLoader.windowImages[34]);
                    }
                    GameDataLoader.drawClippedImage(graphics, 166, 125, 92, 62, 46, 30, GameDataLoader.windowImages[34]);
                    break;
                }
                case 1: {
                    GameDataLoader.drawClippedImage(graphics, 51, 55, 0, 0, 46, 30, GameDataLoader.windowImages[34]);
                    GameDataLoader.drawClippedImage(graphics, 97, 55, 46, 0, 46, 30, GameDataLoader.windowImages[34]);
                    GameDataLoader.drawClippedImage(graphics, 143, 55, 92, 0, 46, 30, GameDataLoader.windowImages[34]);
                    GameDataLoader.drawClippedImage(graphics, 51, 85, 0, 62, 46, 30, GameDataLoader.windowImages[34]);
                    GameDataLoader.drawClippedImage(graphics, 97, 85, 46, 62, 46, 30, GameDataLoader.windowImages[34]);
                    GameDataLoader.drawClippedImage(graphics, 143, 85, 92, 62, 46, 30, GameDataLoader.windowImages[34]);
                    break;
                }
                case 2: {
                    GameDataLoader.drawClippedImage(graphics, 51, 78, 0, 0, 138, 46, GameDataLoader.windowImages[34]);
                    GameDataLoader.drawClippedImage(graphics, 51, 124, 0, 23, 138, 46, GameDataLoader.windowImages[34]);
                    GameDataLoader.drawClippedImage(graphics, 51, 170, 0, 46, 138, 46, GameDataLoader.windowImages[34]);
                    break;
                }
                case 3: {
                    // Same pattern at full 46-px height from x 0 to 184, with three rows covering
                    // y 73 to 211.
                    GameDataLoader.drawClippedImage(graphics, 0, 73, 0, 0, 46, 46, GameDataLoader.windowImages[34]);
                    for (n2 = 1; n2 < 3; ++n2) {
                        GameDataLoader.drawClippedImage(graphics, n2 * 46, 73, 46, 0, 46, 46, GameDataLoader.windowImages[34]);
                    }
                    GameDataLoader.drawClippedImage(graphics, 138, 73, 92, 0, 46, 46, GameDataLoader.windowImages[34]);
                    GameDataLoader.drawClippedImage(graphics, 0, 119, 0, 23, 46, 46, GameDataLoader.windowImages[34]);
                    for (n2 = 1; n2 < 3; ++n2) {
                        GameDataLoader.drawClippedImage(graphics, n2 * 46, 119, 46, 23, 46, 46, GameDataLoader.windowImages[34]);
                    }
                    GameDataLoader.drawClippedImage(graphics, 138, 119, 92, 23, 46, 46, GameDataLoader.windowImages[34]);
                    GameDataLoader.drawClippedImage(graphics, 0, 165, 0, 46, 46, 46, GameDataLoader.windowImages[34]);
                    for (n2 = 1; n2 < 3; ++n2) {
                        GameDataLoader.drawClippedImage(graphics, n2 * 46, 165, 46, 46, 46, 46, GameDataLoader.windowImages[34]);
                    }
                    GameDataLoader.drawClippedImage(graphics, 138, 165, 92, 46, 46, 46, GameDataLoader.windowImages[34]);
                    break;
                }
                case 4: {
                    GameDataLoader.drawClippedImage(graphics, 51, 76, 0, 0, 46, 30, GameDataLoader.windowImages[34]);
                    GameDataLoader.drawClippedImage(graphics, 97, 76, 46, 0, 46, 30, GameDataLoader.windowImages[34]);
                    GameDataLoader.drawClippedImage(graphics, 143, 76, 92, 0, 46, 30, GameDataLoader.windowImages[34]);
                    GameDataLoader.drawClippedImage(graphics, 51, 106, 0, 62, 46, 30, GameDataLoader.windowImages[34]);
                    GameDataLoader.drawClippedImage(graphics, 97, 106, 46, 62, 46, 30, GameDataLoader.windowImages[34]);
                    GameDataLoader.drawClippedImage(graphics, 143, 106, 92, 62, 46, 30, GameDataLoader.windowImages[34]);
                    break;
                }
                case 5: {
                    // The third slice starts at 130, 20 px into the middle slice, so this frame
                    // ends at y 176 instead of 196.
                    GameDataLoader.drawClippedImage(graphics, 51, 58, 0, 0, 138, 46, GameDataLoader.windowImages[34]);
                    GameDataLoader.drawClippedImage(graphics, 51, 104, 0, 23, 138, 46, GameDataLoader.windowImages[34]);
                    GameDataLoader.drawClippedImage(graphics, 51, 130, 0, 46, 138, 46, GameDataLoader.windowImages[34]);
                    break;
                }
                case 6: {
                    // Same overlap shifted down 10 px, covering y 68 to 186.
                    GameDataLoader.drawClippedImage(graphics, 51, 68, 0, 0, 138, 46, GameDataLoader.windowImages[34]);
                    GameDataLoader.drawClippedImage(graphics, 51, 114, 0, 23, 138, 46, GameDataLoader.windowImages[34]);
                    GameDataLoader.drawClippedImage(graphics, 51, 140, 0, 46, 138, 46, GameDataLoader.windowImages[34]);
                    break;
                }
                case 7: {
                    break;
                }
            }
        }
        catch (Exception exception) {
            System.out.println(new StringBuffer().append("uiFrameDraw : ").append(exception).toString());
        }
    }

    /**
     * Top and bottom bars (y 24 and 232) are each a 120-px left half plus a right half from the
     * same source region. n 0 or 1 adds animation 4 or 14 at animFrame; other values draw the
     * background only.
     */
    private static final void drawMenuPanel(Graphics graphics, int n) {
        GameDataLoader.drawClippedImage(graphics, 0, 249, 0, 130, 153, 71, GameDataLoader.menuImages[3]);
        for (int i = 0; i < 2; ++i) {
            GameDataLoader.drawClippedImage(graphics, 0, 24 + i * 208, 1, 247, 120, 41, GameDataLoader.menuImages[3]);
            GameDataLoader.drawRegionClipped(graphics, 120, 24 + i * 208, 1, 247, 120, 41, 2, GameDataLoader.menuImages[3]);
        }
        GameDataLoader.drawClippedImage(graphics, 165, 300, 2, 113, 75, 18, GameDataLoader.menuImages[1]);
        GameDataLoader.drawClippedImage(graphics, 181, 302, 124, 95, 44, 15, GameDataLoader.menuImages[1]);
        GameDataLoader.drawClippedImage(graphics, 0, 222, 121, 203, 53, 98, GameDataLoader.menuImages[3]);
        switch (n) {
            case 0: {
                GameDataLoader.drawAnimFrame(graphics, (byte)4, GameCanvas.animFrame, loader.sheetShorts, GameDataLoader.animBytes, GameDataLoader.menuImages[3], 0);
                return;
            }
            case 1: {
                GameDataLoader.drawAnimFrame(graphics, (byte)14, GameCanvas.animFrame, loader.sheetShorts, GameDataLoader.animBytes, GameDataLoader.menuImages[3], 0);
                break;
            }
        }
    }

    private static final void drawPartyPanel(Graphics graphics) {
        // Requires actors[1] to be set and selectedRow to lie inside its equipSlots. slotPosition
        // gives the source corner of a 32-px icon.
        int[] slot = GameCanvas.slotPosition(GameCanvas.actors[1].equipSlots[selectedRow], 2);
        GameDataLoader.drawClippedImage(graphics, 31, 45, slot[0], slot[1], 32, 32, GameDataLoader.proImages[0]);
        for (int i = 0; i < 3; ++i) {
            // Rows sit at y 82, 99 and 116. The selected tile comes from source x 0, the rest from
            // x 48, and only the selected one shows a hint from skillTexts[12..14].
            if (i == cursorCol2) {
                GameDataLoader.drawClippedImage(graphics, 150, 82 + i * 17, 0, 144 + i * 12, 35, 11, GameDataLoader.effectNameImage);
                GameCanvas.drawHint(graphics, GameConstants.skillTexts[cursorCol2 + 12]);
                continue;
            }
            GameDataLoader.drawClippedImage(graphics, 150, 82 + i * 17, 48, 144 + i * 12, 35, 11, GameDataLoader.effectNameImage);
        }
        GameDataLoader.drawNumber(graphics, (long)screen.energy, 100, 84, 0, 1);
    }

    /**
     * Only entries whose paletteBytes value is 1 or 2 are listed. n counts listed entries, so
     * optionIndex + cursorRow2 is a position in the filtered list, and cursorRow maps it back to
     * the table index.
     */
    private static final void drawTaskList(Graphics graphics) {
        int n = 0;
        int n2 = 0;
        graphics.setFont(GameConstants.smallPlainFont);
        for (int i = 0; i < GameConstants.paletteBytes.length; ++i) {
            if (GameConstants.paletteBytes[i] != 1 && GameConstants.paletteBytes[i] != 2) continue;
            // Set on every pass because the highlighted entry widens the clip to the full screen
            // for its description. The 89x125 box keeps titles in the left column, about six 20-px
            // rows.
            graphics.setClip(28, 67, 89, 125);
            graphics.setColor(7024643);
            if (optionIndex + cursorRow2 == n) {
                cursorRow = i;
                // menuLabels stores pairs: title at 2i and description at 2i+1, so entry 3 uses 6
                // and 7.
                GameCanvas.drawTextStyled(graphics, 0, 13965846, animTimer, 67 + n2 * 20, 1, GameConstants.menuLabels[i << 1]);
                String[] stringArray = GameDataLoader.splitString(GameConstants.menuLabels[(i << 1) + 1]);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(7024643);
                for (int j = 0; j < stringArray.length; ++j) {
                    // Description lines start at the top of the list (y 67) in the right column,
                    // not beside the highlighted row.
                    graphics.drawString(stringArray[j], 124, 67 + j * 20, 20);
                }
            } else {
                graphics.drawString(GameConstants.menuLabels[i << 1], 28, 67 + n2 * 20, 20);
            }
            ++n;
            ++n2;
        }
    }

    private static void drawTaskPrices(Graphics graphics) {
        int n;
        try {
            // Shown for 30 calls; the 31st draws nothing, resets the tick and clears confirmed. An
            // exception before the increment leaves the tick unchanged, so the window stays open
            // for as long as the draw keeps failing.
            if (priceAnimTick < 30) {
                GameCanvas.drawUiFrame(graphics, 2);
                for (int i = 0; i < 4; ++i) {
                    GameDataLoader.drawClippedImage(graphics, 77 + i * 22, 167, 68, 127, 21, 20, GameDataLoader.rightMenuImage);
                }
                graphics.setColor(8388641);
                graphics.setFont(GameConstants.smallPlainFont);
                graphics.setClip(0, 0, 240, 320);
                // Row 0 shows lengthTable[2] and row 1 shows lengthTable[1]; row 2 is a label
                // only.
                for (int i = 0; i < 3; ++i) {
                    graphics.drawString(GameConstants.adTexts[i], 70, 101 + i * 20, 20);
                    if (i == 2) continue;
                    graphics.drawString(new StringBuffer().append(lengthTable[2 - i]).toString(), 117, 101 + i * 20, 20);
                }
                // lengthTable[0] picks a pairCodes row; a negative value shows no icons. Rows hold
                // pairs with the icon id first, so a 6-entry row draws three 16-px icons at x 80,
                // 102 and 124 over the four backing slots.
                if (lengthTable[0] >= 0) {
                    for (n = 0; n < GameConstants.rewardItems[lengthTable[0]].length >> 1; ++n) {
                        int n2 = GameConstants.rewardItems[lengthTable[0]][n << 1];
                        int[] nArray = GameCanvas.slotPosition(n2, 1);
                        GameDataLoader.drawClippedImage(graphics, 80 + n * 22, 169, nArray[0], nArray[1], 16, 16, GameDataLoader.proImages[1]);
                    }
                }
                priceAnimTick = (byte)(priceAnimTick + 1);
            } else {
                priceAnimTick = 0;
                confirmed = false;
            }
        }
        catch (Exception exception) {
            System.out.println(new StringBuffer().append("taskPriceDraw:").append(exception).toString());
        }
    }

    /**
     * x is animTimer; the 198x23 clip at (21,268) keeps the moving hint inside the bottom strip.
     */
    private static final void drawHint(Graphics graphics, String string) {
        graphics.setFont(GameConstants.smallPlainFont);
        graphics.setColor(16711680);
        graphics.setClip(21, 268, 198, 23);
        graphics.drawString(string, animTimer, 270, 20);
    }

    /* methods */
    private static final void drawScreen(Graphics graphics, int screenId) {
        // Paints one menu screen chosen by screenId. Screens -1, 5, 6, 7 and 8 draw over whatever
        // is already on screen. Every other id first clears the full 240x320 frame and paints the
        // shared border, panels and animated ornaments. The idx and sub counters are reused by
        // several cases, so a value they hold is only meaningful inside the loop that set it.
        int idx = 0;
        int sub = 0;
        if (screenId != -1 && screenId != 5 && screenId != 6 && screenId != 7 && screenId != 8) {
            graphics.setColor(0x00070B21);
            // The clip is widened to the full 240x320 screen before the fill, because fillRect
            // only covers the current clip and earlier drawing may have narrowed it.
            graphics.setClip(0, 0, 240, 320);
            graphics.fillRect(0, 0, 240, 320);
            GameDataLoader.drawClippedImage(graphics, 0, 0, 0, 334, 240, 26, GameDataLoader.rightMenuImage);
            GameDataLoader.drawClippedImage(graphics, 6, 193, 0, 361, 230, 127, GameDataLoader.rightMenuImage);
            if (screenId != 7) {
                GameDataLoader.drawClippedImage(graphics, 18, 27, 0, 149, 204, 173, GameDataLoader.rightMenuImage);
            }
            // The two 45x45 ornaments show only on frames where animFrame is a multiple of 7, such
            // as 0, 7 and 14, so they flash rather than stay.
            if (animFrame % 7 == 0) {
                for (idx = 0; idx < 2; idx++) {
                    GameDataLoader.drawClippedImage(graphics, 19 + idx * 158, 199, 113 + idx * 46, 96, 45, 45, GameDataLoader.rightMenuImage);
                }
            }
            // The two sides are 158 px apart, at x 31 and 189. Animation ids 5 and 6 belong to the
            // left and right side.
            for (idx = 0; idx < 2; idx++) {
                GameDataLoader.drawClippedImage(graphics, 31 + idx * 158, 231, 185, 65, 20, 30, GameDataLoader.rightMenuImage);
                GameDataLoader.drawAnimFrame(graphics, (byte) (idx + 5), animFrame, loader.sheetShorts, GameDataLoader.animBytes, GameDataLoader.rightMenuImage, 0);
            }
            // The left and right borders share the same 48x294 source region. Only the left copy
            // goes through drawRegionClipped with the extra argument 2; the right copy is drawn
            // plain.
            GameDataLoader.drawRegionClipped(graphics, 0, 26, 205, 0, 48, 294, 2, GameDataLoader.rightMenuImage);
            GameDataLoader.drawClippedImage(graphics, 192, 26, 205, 0, 48, 294, GameDataLoader.rightMenuImage);
            GameDataLoader.drawClippedImage(graphics, 187, 300, 236, 232, 53, 20, GameDataLoader.characterImage);
        }

        switch (screenId) {
            case -1:
            case 5: {
                GameDataLoader.drawClippedImage(graphics, 77, 86, 254, 277, 82, 193, GameDataLoader.rightMenuImage);
                GameDataLoader.drawClippedImage(graphics, 72, 40, 253, 0, 93, 57, GameDataLoader.rightMenuImage);
                GameDataLoader.drawClippedImage(graphics, 65, 134, 255, 59, 20, 41, GameDataLoader.rightMenuImage);
                GameDataLoader.drawClippedImage(graphics, 151, 155, 276, 59, 20, 41, GameDataLoader.rightMenuImage);
                int entry;
                int sub2;
                // There are six rows, 26 px apart. The selected row gets a 47x18 backing, and its
                // two 18x18 glyphs come from source x 149 and 167 instead of 113 and 131. Row 2,
                // for example, draws at y 159.
                if (screenId == -1) {
                    for (int idx2 = 0; idx2 < 6; idx2++) {
                        if (idx2 == selectedRow) {
                            GameDataLoader.drawClippedImage(graphics, 95, 106 + idx2 * 26, 94, 126, 47, 18, GameDataLoader.characterImage);
                            for (sub2 = 0; sub2 < 2; sub2++) {
                                GameDataLoader.drawClippedImage(graphics, 98 + sub2 * 22, 107 + idx2 * 26, 149 + sub2 * 18, 146 + idx2 * 18, 18, 18, GameDataLoader.characterImage);
                            }
                        } else {
                            for (sub2 = 0; sub2 < 2; sub2++) {
                                GameDataLoader.drawClippedImage(graphics, 98 + sub2 * 22, 107 + idx2 * 26, 113 + sub2 * 18, 146 + idx2 * 18, 18, 18, GameDataLoader.characterImage);
                            }
                        }
                    }
                    break;
                }
                if (screenId != 5) break;
                // There are seven entries, 22 px apart. The selected one gets a backing drawn 1 px
                // higher and takes its label from source x 140 instead of 93.
                for (entry = 0; entry < 7; entry++) {
                    idx = selectedRow;
                    if (entry == idx) {
                        GameDataLoader.drawClippedImage(graphics, 94, 105 + entry * 22, 94, 126, 47, 18, GameDataLoader.characterImage);
                        GameDataLoader.drawClippedImage(graphics, 94, 106 + entry * 22, 140, entry * 18, 47, 18, GameDataLoader.characterImage);
                    } else {
                        GameDataLoader.drawClippedImage(graphics, 94, 106 + entry * 22, 93, entry * 18, 47, 18, GameDataLoader.characterImage);
                    }
                }
                break;
            }
            case 0:
                GameDataLoader.drawClippedImage(graphics, 26, 35, 18, 27, 40, 44, GameDataLoader.rightMenuImage);
                for (sub = 0; sub < 2; sub++) {
                    GameDataLoader.drawClippedImage(graphics, 68, 42 + sub * 18, 0 + (sub << 4), 59, 15, 8, GameDataLoader.characterImage);
                    GameDataLoader.drawClippedImage(graphics, 84, 42 + sub * 18, 18, 0, 34, 8, GameDataLoader.rightMenuImage);
                }
                for (sub = 0; sub < 6; sub++) {
                    GameDataLoader.drawClippedImage(graphics, 34, 82 + sub * 14, 24, 116 + sub * 12, 31, 11, GameDataLoader.characterImage);
                }
                for (sub = 0; sub < 3; sub++) {
                    GameDataLoader.drawClippedImage(graphics, 130, 53 + sub * 14, 24, 188 + sub * 12, 31, 11, GameDataLoader.characterImage);
                }
                GameDataLoader.drawClippedImage(graphics, 130, 95, 57, 188, 47, 11, GameDataLoader.characterImage);
                GameDataLoader.drawClippedImage(graphics, 29, 167, 0, 49, 22, 9, GameDataLoader.characterImage);
                GameDataLoader.drawClippedImage(graphics, 27, 177, 18, 9, 90, 8, GameDataLoader.rightMenuImage);
                GameDataLoader.drawClippedImage(graphics, 84, 167, 23, 49, 18, 9, GameDataLoader.characterImage);

                // The highlighted tab is the wider 17x48 piece, and the others use 15x45. Rows 0
                // and 1 draw the third tab only when actors[2].active3 is set, while row 2 always
                // draws it because it is the highlighted one.
                switch (selectedRow) {
                    case 0:
                        GameDataLoader.drawClippedImage(graphics, 6, 31, 0, 0, 17, 48, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 8, 81, 0, 48, 15, 45, GameDataLoader.rightMenuImage);
                        if (actors[2].active3) {
                            GameDataLoader.drawClippedImage(graphics, 8, 130, 0, 48, 15, 45, GameDataLoader.rightMenuImage);
                            GameDataLoader.drawClippedImage(graphics, 10, 141, 58, 71, 11, 23, GameDataLoader.characterImage);
                        }
                        GameDataLoader.drawClippedImage(graphics, 10, 39, 72, 0, 11, 35, GameDataLoader.characterImage);
                        GameDataLoader.drawClippedImage(graphics, 10, 85, 58, 36, 11, 35, GameDataLoader.characterImage);
                        break;
                    case 1:
                        GameDataLoader.drawClippedImage(graphics, 8, 32, 0, 48, 15, 45, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 6, 79, 0, 0, 17, 48, GameDataLoader.rightMenuImage);
                        if (actors[2].active3) {
                            GameDataLoader.drawClippedImage(graphics, 8, 130, 0, 48, 15, 45, GameDataLoader.rightMenuImage);
                            GameDataLoader.drawClippedImage(graphics, 10, 141, 58, 72, 11, 23, GameDataLoader.characterImage);
                        }
                        GameDataLoader.drawClippedImage(graphics, 10, 38, 58, 0, 11, 35, GameDataLoader.characterImage);
                        GameDataLoader.drawClippedImage(graphics, 10, 84, 72, 36, 11, 35, GameDataLoader.characterImage);
                        break;
                    case 2:
                        for (sub = 0; sub < 2; sub++) {
                            GameDataLoader.drawClippedImage(graphics, 8, 32 + sub * 49, 0, 48, 15, 45, GameDataLoader.rightMenuImage);
                        }
                        GameDataLoader.drawClippedImage(graphics, 6, 128, 0, 0, 17, 48, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 10, 38, 58, 0, 11, 35, GameDataLoader.characterImage);
                        GameDataLoader.drawClippedImage(graphics, 10, 85, 58, 36, 11, 35, GameDataLoader.characterImage);
                        GameDataLoader.drawClippedImage(graphics, 10, 140, 58, 72, 11, 23, GameDataLoader.characterImage);
                        break;
                }

                // cardTable maps the highlighted tab to an actor, so selectedRow must be a valid
                // cardTable index and each entry a valid actors index, 0..2. Stats are drawn only
                // when that actor's active3 is set.
                byte heroIdx = cardTable[selectedRow];
                if (actors[heroIdx].active3) {
                    GameDataLoader.drawClippedImage(graphics, 29, 41, 0, heroIdx * 31, 28, 31, GameDataLoader.headImage);
                    actors[heroIdx].paintGauge(graphics, 34, 84, 42, 53, 0, 8, GameDataLoader.rightMenuImage);
                    actors[heroIdx].drawMpBar(graphics, 34, 84, 60, 88, 0, 8, GameDataLoader.rightMenuImage);
                    actors[heroIdx].paintExpBar(graphics);

                    for (idx = 0; idx < 6; idx++) {
                        GameDataLoader.drawClippedImage(graphics, 82, 82 + idx * 14, 144, 0, 27, 12, GameDataLoader.rightMenuImage);
                    }
                    for (idx = 0; idx < 4; idx++) {
                        GameDataLoader.drawClippedImage(graphics, 178, 54 + idx * 14, 144, 0, 27, 12, GameDataLoader.rightMenuImage);
                    }

                    GameDataLoader.drawNumber(graphics, actors[heroIdx].endFrame, 86, 51, 0, 0);
                    // A 5x8 glyph from numImage separates the current value from its cap, and the
                    // cap starts 5 px further right.
                    GameDataLoader.drawClippedImage(graphics, 91, 51, 61, 0, 5, 8, GameDataLoader.numImage);
                    GameDataLoader.drawNumber(graphics, actors[heroIdx].getHpCap(), 96, 51, 1, 0);

                    GameDataLoader.drawNumber(graphics, actors[heroIdx].loopCount, 86, 69, 0, 0);
                    GameDataLoader.drawClippedImage(graphics, 91, 69, 61, 0, 5, 8, GameDataLoader.numImage);
                    GameDataLoader.drawNumber(graphics, actors[heroIdx].getMpCap(), 96, 69, 1, 0);

                    GameDataLoader.drawNumber(graphics, actors[heroIdx].getMaxHp(), 98, 84, 0, 1);
                    GameDataLoader.drawNumber(graphics, actors[heroIdx].getStrength(), 98, 98, 0, 1);
                    GameDataLoader.drawNumber(graphics, actors[heroIdx].getAgility(), 98, 112, 0, 1);
                    GameDataLoader.drawNumber(graphics, actors[heroIdx].getVitality(), 98, 126, 0, 1);
                    GameDataLoader.drawNumber(graphics, actors[heroIdx].getAttack(), 98, 140, 0, 1);
                    GameDataLoader.drawNumber(graphics, actors[heroIdx].getDefense(), 98, 154, 0, 1);

                    GameDataLoader.drawNumber(graphics, actors[heroIdx].getMagicAttack(), 194, 56, 0, 1);
                    GameDataLoader.drawNumber(graphics, actors[heroIdx].getMagicDefense(), 194, 70, 0, 1);
                    GameDataLoader.drawNumber(graphics, actors[heroIdx].getEvasion(), 194, 84, 0, 1);
                    // This value is drawn 6 px left of the column above to leave room for the 7x8
                    // glyph placed right after it.
                    GameDataLoader.drawNumber(graphics, actors[heroIdx].getCritChance(), 188, 98, 0, 1);
                    GameDataLoader.drawClippedImage(graphics, 194, 98, 60, 9, 7, 8, GameDataLoader.numImage);

                    GameDataLoader.drawNumber(graphics, actors[heroIdx].level, 103, 168, 1, 2);
                    GameDataLoader.drawNumber(graphics, actors[heroIdx].exp, 64, 186, 0, 0);
                    GameDataLoader.drawClippedImage(graphics, 70, 186, 61, 0, 5, 8, GameDataLoader.numImage);
                    GameDataLoader.drawNumber(graphics, actors[heroIdx].getExpToNext(), 75, 186, 1, 0);
                }
                break;
            case 1: {
                // cellPositions holds (x, y) pairs. Entries 0..15 are the corners of the eight
                // 21x21 equipment cells, and entries 16..31 are the matching badge corners, so the
                // table needs at least 32 shorts.
                for (idx = 0; idx < 8; idx++) {
                    GameDataLoader.drawClippedImage(graphics, cellPositions[idx << 1], cellPositions[(idx << 1) + 1], 0, 127, 21, 21, GameDataLoader.rightMenuImage);
                }
                GameDataLoader.drawClippedImage(graphics, 30, 112, 233, 470, 80, 75, GameDataLoader.rightMenuImage);
                GameDataLoader.drawClippedImage(graphics, 129, 38, 205, 295, 38, 38, GameDataLoader.rightMenuImage);
                GameDataLoader.drawClippedImage(graphics, 126, 101, 0, 104, 21, 22, GameDataLoader.rightMenuImage);
                GameDataLoader.drawClippedImage(graphics, 189, 101, 22, 104, 22, 22, GameDataLoader.rightMenuImage);
                GameDataLoader.drawClippedImage(graphics, 126, 163, 89, 104, 22, 22, GameDataLoader.rightMenuImage);
                GameDataLoader.drawClippedImage(graphics, 189, 163, 22, 127, 22, 22, GameDataLoader.rightMenuImage);

                for (idx = 0; idx < 2; idx++) {
                    GameDataLoader.drawClippedImage(graphics, 147 + idx * 21, 101, 45, 104, 21, 22, GameDataLoader.rightMenuImage);
                    GameDataLoader.drawClippedImage(graphics, 126, 123 + idx * 20, 67, 104, 21, 20, GameDataLoader.rightMenuImage);
                    GameDataLoader.drawClippedImage(graphics, 147 + idx * 21, 163, 0, 127, 21, 22, GameDataLoader.rightMenuImage);
                    GameDataLoader.drawClippedImage(graphics, 189, 123 + idx * 20, 45, 127, 22, 20, GameDataLoader.rightMenuImage);
                    GameDataLoader.drawClippedImage(graphics, 147 + idx * 21, 123, 68, 127, 21, 20, GameDataLoader.rightMenuImage);
                    GameDataLoader.drawClippedImage(graphics, 147 + idx * 21, 143, 68, 127, 21, 20, GameDataLoader.rightMenuImage);
                }

                switch (selectedRow) {
                    case 0:
                        GameDataLoader.drawClippedImage(graphics, 6, 31, 0, 0, 17, 48, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 8, 81, 0, 48, 15, 45, GameDataLoader.rightMenuImage);
                        if (actors[2].active3) {
                            GameDataLoader.drawClippedImage(graphics, 8, 130, 0, 48, 15, 45, GameDataLoader.rightMenuImage);
                            GameDataLoader.drawClippedImage(graphics, 10, 141, 58, 71, 11, 23, GameDataLoader.characterImage);
                        }
                        GameDataLoader.drawClippedImage(graphics, 10, 39, 72, 0, 11, 35, GameDataLoader.characterImage);
                        GameDataLoader.drawClippedImage(graphics, 10, 85, 58, 36, 11, 35, GameDataLoader.characterImage);
                        GameDataLoader.drawClippedImage(graphics, 53, 61, 58, 108, 35, 11, GameDataLoader.characterImage);
                        break;
                    case 1:
                        GameDataLoader.drawClippedImage(graphics, 8, 32, 0, 48, 15, 45, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 6, 79, 0, 0, 17, 48, GameDataLoader.rightMenuImage);
                        if (actors[2].active3) {
                            GameDataLoader.drawClippedImage(graphics, 8, 130, 0, 48, 15, 45, GameDataLoader.rightMenuImage);
                            GameDataLoader.drawClippedImage(graphics, 10, 141, 58, 71, 11, 23, GameDataLoader.characterImage);
                        }
                        GameDataLoader.drawClippedImage(graphics, 10, 38, 58, 0, 11, 35, GameDataLoader.characterImage);
                        GameDataLoader.drawClippedImage(graphics, 10, 84, 72, 36, 11, 35, GameDataLoader.characterImage);
                        GameDataLoader.drawClippedImage(graphics, 53, 61, 58, 134, 35, 11, GameDataLoader.characterImage);
                        break;
                    case 2:
                        for (sub = 0; sub < 2; sub++) {
                            GameDataLoader.drawClippedImage(graphics, 8, 32 + sub * 49, 0, 48, 15, 45, GameDataLoader.rightMenuImage);
                        }
                        GameDataLoader.drawClippedImage(graphics, 6, 128, 0, 0, 17, 48, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 10, 38, 58, 0, 11, 35, GameDataLoader.characterImage);
                        GameDataLoader.drawClippedImage(graphics, 10, 85, 58, 36, 11, 35, GameDataLoader.characterImage);
                        GameDataLoader.drawClippedImage(graphics, 10, 140, 72, 71, 11, 23, GameDataLoader.characterImage);
                        GameDataLoader.drawClippedImage(graphics, 59, 61, 58, 160, 23, 11, GameDataLoader.characterImage);
                        break;
                }
                // The 202x29 strip at the bottom of the screen is shown only while an edit state
                // is active.
                if (editState != -1) {
                    GameDataLoader.drawClippedImage(graphics, 19, 267, 0, 506, 202, 29, GameDataLoader.rightMenuImage);
                }
                Graphics gfx = graphics;
                byte itemId = 0;
                try {
                    // Inventory is a flat list of (id, count) short pairs, with id -1 for an empty
                    // slot. One visible page is 16 slots, or 32 shorts, and cursorRow2 scrolls it
                    // by rows of four slots, eight shorts each. The array must hold at least
                    // (cursorRow2 << 3) + 32 entries, or the catch below ends the item drawing for
                    // this frame.
                    for (idx = cursorRow2 << 3; idx < (cursorRow2 << 3) + 32; idx += 2) {
                        if (inventory[idx] != -1) {
                            // Slot n = idx >> 1 sits in column n % 4 and in row (n - 4 *
                            // cursorRow2) / 4 of the page; the right shift binds after the
                            // subtraction. With cursorRow2 = 1 and idx = 18, slot 9 lands in
                            // column 1, row 1, and is drawn at (150, 125).
                            int col = (idx >> 1) % 4 * 21;
                            int row = ((idx >> 1) - (cursorRow2 << 2) >> 2) * 20;
                            int[] rect = slotPosition(inventory[idx], 1);
                            GameDataLoader.drawClippedImage(gfx, col + 129, row + 105, rect[0], rect[1], 16, 16,
                                    GameDataLoader.proImages[1]);
                        }
                    }
                    // In edit state 1, cursorCol2 runs over the 16 visible cells (column
                    // cursorCol2 % 4, row cursorCol2 >> 2), so this is the short index of the
                    // selected slot's id. With cursorRow2 = 2 and cursorCol2 = 5, idx is 26, which
                    // is slot 13.
                    idx = (cursorRow2 << 3) + (cursorCol2 << 1);
                    // Only edit state 1 shows the 32x32 preview, stack count and hint for the
                    // inventory slot under the cursor. An empty slot shows nothing.
                    if (inventory[idx] != -1 && editState == 1) {
                        int[] rect = slotPosition(inventory[idx], 0);
                        GameDataLoader.drawClippedImage(gfx, 132, 41, rect[0], rect[1], 32, 32,
                                GameDataLoader.proImages[0]);
                        GameDataLoader.drawNumber(gfx, inventory[idx + 1], 180, 65, 1, 1);
                        // needStrings keeps two strings per item, and the hint is the second of
                        // the pair.
                        drawHint(gfx, GameDataLoader.needStrings[(inventory[idx] << 1) + 1]);
                        GameDataLoader.drawClippedImage(gfx, 170, 65, 60, 19, 7, 7, GameDataLoader.numImage);
                    }
                    // Each actor has eight equipment slots, with -1 marking an empty one. itemId
                    // keeps the last value read so the catch can report it.
                    for (sub = 0; sub < 8; sub++) {
                        if ((itemId = actors[cardTable[selectedRow]].equipment[sub]) != -1) {
                            // needShorts keeps 17 shorts per item, and the first is its kind.
                            // Kinds 0, 1 and 2 each get their own 9x9 badge; any other kind gets
                            // none.
                            short kind = GameDataLoader.needShorts[itemId * 17];
                            int[] rect = slotPosition(itemId, 1);
                            GameDataLoader.drawClippedImage(gfx, cellPositions[sub << 1] + 3,
                                    cellPositions[(sub << 1) + 1] + 2, rect[0], rect[1], 16, 16,
                                    GameDataLoader.proImages[1]);
                            switch (kind) {
                                case 0:
                                    // The shift binds after the addition, so this reads the pair
                                    // at (sub + 8) * 2, which is the badge corner for equipment
                                    // cell sub. For sub = 3 that is entries 22 and 23.
                                    GameDataLoader.drawClippedImage(gfx, cellPositions[sub + 8 << 1],
                                            cellPositions[(sub + 8 << 1) + 1], 123, 0, 9, 9,
                                            GameDataLoader.rightMenuImage);
                                    break;
                                case 1:
                                    GameDataLoader.drawClippedImage(gfx, cellPositions[sub + 8 << 1],
                                            cellPositions[(sub + 8 << 1) + 1], 109, 10, 9, 9,
                                            GameDataLoader.rightMenuImage);
                                    break;
                                case 2:
                                    GameDataLoader.drawClippedImage(gfx, cellPositions[sub + 8 << 1],
                                            cellPositions[(sub + 8 << 1) + 1], 119, 10, 9, 9,
                                            GameDataLoader.rightMenuImage);
                                    break;
                            }
                        }
                    }
                    // In edit state 0, cursorCol2 is an equipment slot 0..7, and the preview comes
                    // from that slot instead.
                    if (editState == 0 && (itemId = actors[cardTable[selectedRow]].equipment[cursorCol2]) != -1) {
                        drawHint(gfx, GameDataLoader.needStrings[(itemId << 1) + 1]);
                        int[] rect = slotPosition(itemId, 0);
                        GameDataLoader.drawClippedImage(gfx, 132, 41, rect[0], rect[1], 32, 32,
                                GameDataLoader.proImages[0]);
                    }
                } catch (Exception ex) {
                    System.out.println(
                            new StringBuffer("goodsDraw: ").append(ex).append(" ").append(itemId).append(" ").append(cursorCol2).toString());
                }
                GameDataLoader.drawClippedImage(graphics, 131, 78, 258, 162, 20, 17, GameDataLoader.rightMenuImage);
                // actors[1].timer2 is drawn whichever tab is selected.
                GameDataLoader.drawNumber(graphics, actors[1].timer2, 152, 86, 1, 1);
                // Values 1 and 2 draw the lit variant (source x 84) of the upper or lower arrow
                // strip, then reset to 0. A lit arrow therefore lasts a single paint and must be
                // set again to show again.
                switch (arrowDirection) {
                    case 0:
                        GameDataLoader.drawClippedImage(graphics, 127, 95, 0, 489, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 127, 185, 0, 496, 83, 6, GameDataLoader.rightMenuImage);
                        break;
                    case 1:
                        GameDataLoader.drawClippedImage(graphics, 127, 95, 84, 489, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 127, 185, 0, 496, 83, 6, GameDataLoader.rightMenuImage);
                        arrowDirection = 0;
                        break;
                    case 2:
                        GameDataLoader.drawClippedImage(graphics, 127, 95, 0, 489, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 127, 185, 84, 496, 83, 6, GameDataLoader.rightMenuImage);
                        arrowDirection = 0;
                        break;
                }
                // The cursor sprite advances one 20 px frame every four steps of animFrame2:
                // values 0..3 use source x 109, and 4..7 use 129.
                switch (editState) {
                    case 0:
                        GameDataLoader.drawClippedImage(graphics, cellPositions[cursorCol2 << 1] + 1,
                                cellPositions[(cursorCol2 << 1) + 1], 109 + (animFrame2 >> 2) * 20, 23, 20, 20,
                                GameDataLoader.rightMenuImage);
                        // Edit state 0 marks both the equipment cell and its badge spot. The 13x13
                        // marker sits 2 px up and left of the badge corner.
                        GameDataLoader.drawClippedImage(graphics, cellPositions[(cursorCol2 << 1) + 16] - 2,
                                cellPositions[(cursorCol2 << 1) + 17] - 2, 129, 10, 13, 13,
                                GameDataLoader.rightMenuImage);
                        break;
                    case 1:
                        // Edit state 1 puts the cursor on the inventory page, 2 px up and left of
                        // the icon origin at (129, 105), so the 20x20 frame surrounds the 16x16
                        // icon.
                        GameDataLoader.drawClippedImage(graphics, 127 + cursorCol2 % 4 * 21,
                                103 + (cursorCol2 >> 2) * 20, 109 + (animFrame2 >> 2) * 20, 23, 20, 20,
                                GameDataLoader.rightMenuImage);
                        break;
                }
                break;
            }
            case 2: {
                for (idx = 0; idx < 2; idx++) {
                    GameDataLoader.drawClippedImage(graphics, 46 + idx * 34, 41, 72 + idx * 18, 224, 17, 17, GameDataLoader.characterImage);
                    GameDataLoader.drawClippedImage(graphics, 142 + idx * 34, 41, 72 + idx * 18, 242, 17, 17, GameDataLoader.characterImage);
                }
                GameDataLoader.drawClippedImage(graphics, 24, 61, 0, 503, 192, 2, GameDataLoader.rightMenuImage);
                if (editState != -1) {
                    GameDataLoader.drawClippedImage(graphics, 19, 267, 0, 506, 202, 29, GameDataLoader.rightMenuImage);
                }
                // This screen has four arrows. Values 1 and 2 light the left column's upper and
                // lower strips, and 3 and 4 light the right column's. Each lit state is cleared
                // after one paint.
                switch (arrowDirection) {
                    case 0:
                        GameDataLoader.drawClippedImage(graphics, 30, 66, 0, 489, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 30, 184, 0, 496, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 126, 66, 0, 489, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 126, 184, 0, 496, 83, 6, GameDataLoader.rightMenuImage);
                        break;
                    case 1:
                        GameDataLoader.drawClippedImage(graphics, 30, 66, 84, 489, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 30, 184, 0, 496, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 126, 66, 0, 489, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 126, 184, 0, 496, 83, 6, GameDataLoader.rightMenuImage);
                        arrowDirection = 0;
                        break;
                    case 2:
                        GameDataLoader.drawClippedImage(graphics, 126, 66, 0, 489, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 126, 184, 0, 496, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 30, 66, 0, 489, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 30, 184, 84, 496, 83, 6, GameDataLoader.rightMenuImage);
                        arrowDirection = 0;
                        break;
                    case 3:
                        GameDataLoader.drawClippedImage(graphics, 30, 66, 0, 489, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 30, 184, 0, 496, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 126, 66, 84, 489, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 126, 184, 0, 496, 83, 6, GameDataLoader.rightMenuImage);
                        arrowDirection = 0;
                        break;
                    case 4:
                        GameDataLoader.drawClippedImage(graphics, 30, 66, 0, 489, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 30, 184, 0, 496, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 126, 66, 0, 489, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 126, 184, 84, 496, 83, 6, GameDataLoader.rightMenuImage);
                        arrowDirection = 0;
                        break;
                }
                // The tab order differs from the actors order: row 0 lists actors[1], row 1 lists
                // actors[0], and row 2 lists actors[2]. Their names come from effectNameImage in
                // 12 px rows starting at y 0, 60 and 108. The right-column entries for the first
                // two are at y 48 and 96.
                switch (selectedRow) {
                    case 0:
                        GameDataLoader.drawClippedImage(graphics, 6, 31, 0, 0, 17, 48, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 8, 81, 0, 48, 15, 45, GameDataLoader.rightMenuImage);
                        if (actors[2].active3) {
                            GameDataLoader.drawClippedImage(graphics, 8, 130, 0, 48, 15, 45, GameDataLoader.rightMenuImage);
                            GameDataLoader.drawClippedImage(graphics, 10, 141, 58, 71, 11, 23, GameDataLoader.characterImage);
                        }
                        GameDataLoader.drawClippedImage(graphics, 10, 39, 72, 0, 11, 35, GameDataLoader.characterImage);
                        GameDataLoader.drawClippedImage(graphics, 10, 85, 58, 36, 11, 35, GameDataLoader.characterImage);
                        switch (editState) {
                            case -1:
                                for (sub = 0; sub < countReady(actors[1].type); sub++) {
                                    GameDataLoader.drawClippedImage(graphics, 48, 78 + sub * 17, 48,
                                            0 + sub * 12, 47, 11, GameDataLoader.effectNameImage);
                                }
                                // The right column holds a single entry, drawn only when
                                // countOwned is nonzero.
                                if (countOwned(actors[1].type) != 0) {
                                    GameDataLoader.drawClippedImage(graphics, 144, 78, 48, 48, 47, 11,
                                            GameDataLoader.effectNameImage);
                                }
                                break;
                            case 0:
                                for (sub = 0; sub < countReady(actors[1].type); sub++) {
                                    if (sub == cursorCol2) {
                                        GameDataLoader.drawClippedImage(graphics, 48, 78 + sub * 17, 0,
                                                0 + sub * 12, 47, 11, GameDataLoader.effectNameImage);
                                        // skillTexts is laid out per actor. Entries 0..3 serve the
                                        // left column of actors[1] and entry 4 its right entry.
                                        // Actors[0] starts at 5, with 8 as its right entry, and
                                        // actors[2] starts at 9. A row of actors[0] at cursorCol2
                                        // 3 would read entry 8, the same text as that actor's
                                        // right entry.
                                        drawHint(graphics, GameConstants.skillTexts[cursorCol2]);
                                    } else {
                                        GameDataLoader.drawClippedImage(graphics, 48, 78 + sub * 17, 48,
                                                0 + sub * 12, 47, 11, GameDataLoader.effectNameImage);
                                    }
                                }
                                if (countOwned(actors[1].type) != 0) {
                                    GameDataLoader.drawClippedImage(graphics, 144, 78, 48, 48, 47, 11,
                                            GameDataLoader.effectNameImage);
                                }
                                break;
                            case 1:
                                for (sub = 0; sub < countReady(actors[1].type); sub++) {
                                    GameDataLoader.drawClippedImage(graphics, 48, 78 + sub * 17, 48,
                                            0 + sub * 12, 47, 11, GameDataLoader.effectNameImage);
                                }
                                if (countOwned(actors[1].type) != 0) {
                                    GameDataLoader.drawClippedImage(graphics, 144, 78 + cursorCol2 * 17,
                                            0, 48, 47, 11, GameDataLoader.effectNameImage);
                                    drawHint(graphics, GameConstants.skillTexts[4]);
                                }
                                break;
                        }
                        break;
                    case 1:
                        GameDataLoader.drawClippedImage(graphics, 8, 32, 0, 48, 15, 45, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 6, 79, 0, 0, 17, 48, GameDataLoader.rightMenuImage);
                        if (actors[2].active3) {
                            GameDataLoader.drawClippedImage(graphics, 8, 130, 0, 48, 15, 45, GameDataLoader.rightMenuImage);
                            GameDataLoader.drawClippedImage(graphics, 10, 141, 58, 71, 11, 23, GameDataLoader.characterImage);
                        }
                        GameDataLoader.drawClippedImage(graphics, 10, 38, 58, 0, 11, 35, GameDataLoader.characterImage);
                        GameDataLoader.drawClippedImage(graphics, 10, 84, 72, 36, 11, 35, GameDataLoader.characterImage);
                        switch (editState) {
                            case -1:
                                for (sub = 0; sub < countReady(actors[0].type); sub++) {
                                    GameDataLoader.drawClippedImage(graphics, 48, 78 + sub * 17, 48,
                                            60 + sub * 12, 47, 11, GameDataLoader.effectNameImage);
                                }
                                if (countOwned(actors[0].type) != 0) {
                                    GameDataLoader.drawClippedImage(graphics, 144, 78, 48, 96, 47, 11,
                                            GameDataLoader.effectNameImage);
                                }
                                break;
                            case 0:
                                for (sub = 0; sub < countReady(actors[0].type); sub++) {
                                    if (sub == cursorCol2) {
                                        GameDataLoader.drawClippedImage(graphics, 48, 78 + sub * 17, 0,
                                                60 + sub * 12, 47, 11, GameDataLoader.effectNameImage);
                                        drawHint(graphics, GameConstants.skillTexts[cursorCol2 + 5]);
                                    } else {
                                        GameDataLoader.drawClippedImage(graphics, 48, 78 + sub * 17, 48,
                                                60 + sub * 12, 47, 11, GameDataLoader.effectNameImage);
                                    }
                                }
                                if (countOwned(actors[0].type) != 0) {
                                    GameDataLoader.drawClippedImage(graphics, 144, 78, 48, 96, 47, 11,
                                            GameDataLoader.effectNameImage);
                                }
                                break;
                            case 1:
                                for (sub = 0; sub < countReady(actors[0].type); sub++) {
                                    GameDataLoader.drawClippedImage(graphics, 48, 78 + sub * 17, 48,
                                            60 + sub * 12, 47, 11, GameDataLoader.effectNameImage);
                                }
                                if (countOwned(actors[0].type) != 0) {
                                    GameDataLoader.drawClippedImage(graphics, 144, 78 + cursorCol2 * 17,
                                            0, 96, 47, 11, GameDataLoader.effectNameImage);
                                    drawHint(graphics, GameConstants.skillTexts[8]);
                                }
                                break;
                        }
                        break;
                    case 2:
                        for (sub = 0; sub < 2; sub++) {
                            GameDataLoader.drawClippedImage(graphics, 8, 32 + sub * 49, 0, 48, 15, 45, GameDataLoader.rightMenuImage);
                        }
                        GameDataLoader.drawClippedImage(graphics, 6, 128, 0, 0, 17, 48, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 10, 38, 58, 0, 11, 35, GameDataLoader.characterImage);
                        GameDataLoader.drawClippedImage(graphics, 10, 85, 58, 36, 11, 35, GameDataLoader.characterImage);
                        GameDataLoader.drawClippedImage(graphics, 10, 140, 72, 71, 11, 23, GameDataLoader.characterImage);
                        switch (editState) {
                            case -1:
                                for (sub = 0; sub < countReady(actors[2].type); sub++) {
                                    GameDataLoader.drawClippedImage(graphics, 48, 78 + sub * 17, 48,
                                            108 + sub * 12, 47, 11, GameDataLoader.effectNameImage);
                                }
                                break;
                            case 0:
                                for (sub = 0; sub < countReady(actors[2].type); sub++) {
                                    if (sub == cursorCol2) {
                                        GameDataLoader.drawClippedImage(graphics, 48, 78 + sub * 17, 0,
                                                108 + sub * 12, 47, 11, GameDataLoader.effectNameImage);
                                        drawHint(graphics, GameConstants.skillTexts[cursorCol2 + 9]);
                                    } else {
                                        GameDataLoader.drawClippedImage(graphics, 48, 78 + sub * 17, 48,
                                                108 + sub * 12, 47, 11, GameDataLoader.effectNameImage);
                                    }
                                }
                                break;
                        }
                        break;
                }
                break;
            }
            case 3:
                GameDataLoader.drawClippedImage(graphics, 26, 35, 18, 27, 40, 44, GameDataLoader.rightMenuImage);
                GameDataLoader.drawClippedImage(graphics, 78, 82, 144, 0, 4, 12, GameDataLoader.rightMenuImage);
                GameDataLoader.drawClippedImage(graphics, 105, 82, 167, 0, 4, 12, GameDataLoader.rightMenuImage);
                GameDataLoader.drawClippedImage(graphics, 32, 83, 57, 200, 47, 11, GameDataLoader.characterImage);
                GameDataLoader.drawClippedImage(graphics, 104, 230, 19, 74, 26, 26, GameDataLoader.rightMenuImage);
                // Slot 0 of actors[1].equipSlots is shown in the 26x26 frame, inset 2 px, whatever
                // row is selected.
                if (actors[1].equipSlots[0] != -1) {
                    int[] rect = slotPosition(actors[1].equipSlots[0], 1);
                    GameDataLoader.drawClippedImage(graphics, 106, 232, rect[0], rect[1], 16, 16, GameDataLoader.proImages[1]);
                }
                for (idx = 0; idx < 2; idx++) {
                    GameDataLoader.drawClippedImage(graphics, 142 + idx * 34, 41, 72 + idx * 18, 224, 17, 17, GameDataLoader.characterImage);
                }
                GameDataLoader.drawClippedImage(graphics, 120, 61, 0, 503, 96, 2, GameDataLoader.rightMenuImage);

                switch (arrowDirection) {
                    case 0:
                        GameDataLoader.drawClippedImage(graphics, 126, 68, 0, 489, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 126, 177, 0, 496, 83, 6, GameDataLoader.rightMenuImage);
                        break;
                    case 1:
                        GameDataLoader.drawClippedImage(graphics, 126, 68, 84, 489, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 126, 177, 0, 496, 83, 6, GameDataLoader.rightMenuImage);
                        arrowDirection = 0;
                        break;
                    case 2:
                        GameDataLoader.drawClippedImage(graphics, 126, 68, 0, 489, 83, 6, GameDataLoader.rightMenuImage);
                        GameDataLoader.drawClippedImage(graphics, 126, 177, 84, 496, 83, 6, GameDataLoader.rightMenuImage);
                        arrowDirection = 0;
                        break;
                }
                switch (editState) {
                    case 0:
                        GameDataLoader.drawClippedImage(graphics, 19, 267, 0, 506, 202, 29, GameDataLoader.rightMenuImage);
                        break;
                    case 1:
                        // Here cameraTimer and cursorY give the popup's top-left corner. Its two
                        // options sit 20 px apart; the highlighted one takes its label from source
                        // x 212 and the other from 188.
                        drawGoodsUseFrame(graphics, cameraTimer, cursorY, 2);
                        if (optionIndex == 0) {
                            GameDataLoader.drawClippedImage(graphics, cameraTimer + 6, cursorY + 8, 212, 228, 23, 11, GameDataLoader.characterImage);
                            GameDataLoader.drawClippedImage(graphics, cameraTimer + 6, cursorY + 28, 188, 216, 23, 11, GameDataLoader.characterImage);
                        } else {
                            GameDataLoader.drawClippedImage(graphics, cameraTimer + 6, cursorY + 8, 188, 228, 23, 11, GameDataLoader.characterImage);
                            GameDataLoader.drawClippedImage(graphics, cameraTimer + 6, cursorY + 28, 212, 216, 23, 11, GameDataLoader.characterImage);
                        }
                        break;
                }
                // Here selectedRow also indexes actors[1].equipSlots, so it must stay within that
                // array. The panel is drawn only for a filled slot.
                if (actors[1].equipSlots[selectedRow] != -1) {
                    drawPartyPanel(graphics);
                }
                break;
            case 4:
                GameDataLoader.drawClippedImage(graphics, 34, 41, 0, 224, 71, 17, GameDataLoader.characterImage);
                GameDataLoader.drawClippedImage(graphics, 133, 41, 0, 242, 71, 17, GameDataLoader.characterImage);
                GameDataLoader.drawClippedImage(graphics, 24, 61, 0, 503, 192, 2, GameDataLoader.rightMenuImage);

                if (cardCount != 0) {
                    drawTaskList(graphics);
                }
                break;
            case 6:
                GameDataLoader.drawClippedImage(graphics, 49, 80, 0, 267, 142, 16, GameDataLoader.characterImage);
                GameDataLoader.drawClippedImage(graphics, 74, 170, 236, 192, 20, 19, GameDataLoader.characterImage);
                GameDataLoader.drawClippedImage(graphics, 145, 170, 236, 212, 19, 19, GameDataLoader.characterImage);
                // There are two choices, 70 px apart, with cursorCol2 0 or 1. The cursor frame
                // steps 35 px every nine steps of animFrame, so values 0..8 use source x 59 and
                // 9..17 use 94.
                GameDataLoader.drawClippedImage(graphics, 67 + cursorCol2 * 70, 165, 59 + animFrame / 9 * 35, 44,
                        34, 29, GameDataLoader.rightMenuImage);
                break;
            case 7:
            case 8: {
                // Screens 7 and 8 share the slot layout and differ only in the 70x26 title taken
                // from menuImages[1].
                switch (screenId) {
                    case 7:
                        GameDataLoader.drawClippedImage(graphics, 86, 13, 0, 159, 70, 26, GameDataLoader.menuImages[1]);
                        break;
                    case 8:
                        GameDataLoader.drawClippedImage(graphics, 86, 13, 0, 132, 70, 26, GameDataLoader.menuImages[1]);
                        break;
                }
                // There are three slot panels, 51 px apart. Each is a 12 px left cap at x 20, then
                // eleven 16 px middle tiles filling x 32..207 (32 + 11 * 16 = 208), then the same
                // cap at x 208 through drawRegionClipped with argument 2.
                for (idx = 0; idx < 3; idx++) {
                    GameDataLoader.drawClippedImage(graphics, 20, 62 + idx * 51, 258, 198, 12, 50,
                            GameDataLoader.rightMenuImage);
                    GameDataLoader.drawRegionClipped(graphics, 208, 62 + idx * 51, 258, 198, 12, 50, 2,
                            GameDataLoader.rightMenuImage);
                    for (sub = 0; sub < 11; sub++) {
                        GameDataLoader.drawClippedImage(graphics, 32 + (sub << 4), 62 + idx * 51, 272, 198, 16, 50,
                                GameDataLoader.rightMenuImage);
                    }
                }
                // phase picks the highlighted panel and must be 0..2 to land on one. The frame's
                // top and bottom lines sit 40 px apart, at 66 and 106 plus phase * 51.
                GameDataLoader.drawClippedImage(graphics, 24, 66 + phase * 51, 291, 198, 8, 42,
                        GameDataLoader.rightMenuImage);
                GameDataLoader.drawRegionClipped(graphics, 208, 66 + phase * 51, 291, 198, 8, 42, 2,
                        GameDataLoader.rightMenuImage);
                for (idx = 0; idx < 11; idx++) {
                    GameDataLoader.drawClippedImage(graphics, 32 + (idx << 4), 66 + phase * 51, 289, 244,
                            16, 2, GameDataLoader.rightMenuImage);
                    GameDataLoader.drawClippedImage(graphics, 32 + (idx << 4), 106 + phase * 51, 289, 244,
                            16, 2, GameDataLoader.rightMenuImage);
                }
                GameDataLoader.drawAnimFrame(graphics, (byte) 4, animFrame, loader.sheetShorts,
                        GameDataLoader.animBytes, GameDataLoader.menuImages[3], 0);
                // The font and full-screen clip are set again before the text, because drawString
                // is clipped too and the image calls above may have left a narrower clip.
                graphics.setFont(GameConstants.smallPlainFont);
                graphics.setClip(0, 0, 240, 320);

                // unlocked, labels2 and grid are parallel, one entry per slot. State 0 draws a
                // centered placeholder string (anchor 17, HCENTER | TOP). State 1 draws the label
                // and the three grid numbers joined by " : " (anchor 20, LEFT | TOP). Any other
                // value leaves the slot blank.
                for (int idx2 = 0; idx2 < unlocked.length; idx2++) {
                    if (unlocked[idx2] == 0) {
                        graphics.setColor(0);
                        graphics.drawString("\u6682 \u65e0 \u8bb0 \u5f55", 120, 80 + idx2 * 50, 17);
                    } else if (unlocked[idx2] == 1) {
                        graphics.setColor(0xfff333);
                        graphics.drawString(labels2[idx2], 35, 70 + idx2 * 50, 20);
                        graphics.drawString(
                                new StringBuffer("\u6e38\u620f\u65f6\u95f4  ").append(grid[idx2][0]).append(" : ").append(grid[idx2][1]).append(" : ").append(grid[idx2][2]).toString(),
                                35,
                                88 + idx2 * 50,
                                20);
                    }
                }
                break;
            }
        }
    }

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
						this.setSprite(this.drawCount, this.npcs[j].layer, 2, this.npcs[j].posY);
						this.drawCount += 1;
					}
	        
				if ((GameDataLoader.tempBytes[currentMap] != 0) && (mode != 5))
					for (int j = 0; j < GameDataLoader.shortsE.length / 7; ++j) {
						if (!this.actorSlots[j].active)
							continue;
						this.setSprite(this.drawCount, this.actorSlots[j].layer, 3, this.actorSlots[j].posY);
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
					i = 11;drawTopLayer(paramGraphics, this.actors[this.drawIndices[j]].getX(), this.actors[this.drawIndices[j]].getY(),
							this.actors[this.drawIndices[j]].getWidth(), this.actors[this.drawIndices[j]].getHeight() + 3);
					break;
				case 1:
					i = 2;
					this.effects[this.drawIndices[j]].paint(paramGraphics);
					drawTopLayer(paramGraphics, this.effects[this.drawIndices[j]].getX(), this.effects[this.drawIndices[j]].getY(),
							this.effects[this.drawIndices[j]].width, this.effects[this.drawIndices[j]].height);
					break;
				case 2:
					i = 3;
					this.npcs[this.drawIndices[j]].paint(paramGraphics);

					if (this.npcs[this.drawIndices[j]].moveType != -1)
						drawTopLayer(paramGraphics, this.npcs[this.drawIndices[j]].getX(), this.npcs[this.drawIndices[j]].getY(),
								this.npcs[this.drawIndices[j]].getWidth(), this.npcs[this.drawIndices[j]].getHeight() + 3);
					break;
				case 4:
					i = 5;
					this.effects2[this.drawIndices[j]].paint(paramGraphics);
					drawTopLayer(paramGraphics, this.effects2[this.drawIndices[j]].getX(), this.effects2[this.drawIndices[j]].getY(),
							this.effects2[this.drawIndices[j]].getWidth(), this.effects2[this.drawIndices[j]].getHeight() + 3);
					break;
				default:
					break;
				}
		}
		catch (Exception localException)
		{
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
				setSprite(this.drawCount, this.actors[j].layer, 0, this.actors[j].posY);
				this.drawCount += 1;
			}
			i = 1;

			for (int j = 0; j < this.monsters.length; ++j) {
				if (this.monsters[j].state == -1)
					continue;
				setSprite(this.drawCount, this.monsters[j].layer, 1, this.monsters[j].posY);
				this.drawCount += 1; 
			} 
			i = 2;
			// The pet is listed only when actors[1].equipSlots[0] is not -1 and screen.isHappy()
			// holds.
			if ((this.actors[1].equipSlots[0] != -1) && (this.screen.isHappy())) {
				setSprite(this.drawCount, this.screen.layer, 2, this.screen.posY);
				this.drawCount += 1;
			}

			// The sort consumes drawCount, so the paint count is saved here first.
			this.goalY = this.drawCount;
			// sort the draw entries by depth so nearer objects are painted last
			while (--this.drawCount > 0)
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
							GameDataLoader.drawTrap(paramGraphics, pet.frameDelay, pet.posX, pet.posY);
							switch (pet.state) {
							case 2:
							case 3:
							case 4:
								if (pet.frameIndex != 0) {
									// hitboxBytes holds three bytes per effect (frame, x offset, y
									// offset). frameIndex is 1-based with 0 meaning none, so
									// frameIndex 2 reads hitboxBytes[3..5].
									byte frame = GameDataLoader.hitboxBytes[(pet.frameIndex - 1) * 3];
									byte offsetX = GameDataLoader.hitboxBytes[(pet.frameIndex - 1) * 3 + 1];
									byte offsetY = GameDataLoader.hitboxBytes[(pet.frameIndex - 1) * 3 + 2];
									int[] clip = new int[4];
									for (int k = 0; k < 4; ++k) {
										// There are four clip values per frame: frame 5 reads
										// hitboxShorts[20..23].
										clip[k] = GameDataLoader.hitboxShorts[(frame << 2) + k];
									}
									GameDataLoader.drawClippedImage(paramGraphics, pet.posX + offsetX, pet.posY + offsetY, clip[0], clip[1], clip[2], clip[3],
											GameDataLoader.petImage);
								}
								break;
							default:
								break;
							}
						} catch (Exception localException) {
							GameDataLoader.logException(localException);
							System.out.println("pet paint: " + pet.frameIndex + localException);
						}
					}
					break;
				default:
					break;
				}
		}
		catch (Exception localException)
		{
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
			actors[i].paintGauge(paramGraphics, 42, Player2.barXs[i], 293, 0, 83, 8, GameDataLoader.menuImages[2]);
			actors[i].drawMpBar(paramGraphics, 42, Player2.barXs[i], 302, 0, 92, 8, GameDataLoader.menuImages[2]);
			actors[i].paintPowerBar(paramGraphics);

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
          int j = shopStock[itemTableRow][i];
          if (i - cursorRow == selectedRow) {
            drawTextStyled(paramGraphics, 0, 13965846, 20, 117 + (i - cursorRow) * 20, 1, 
              GameDataLoader.needStrings[(j << 1)]);
            paramGraphics.setColor(13965846);
          }
          else {
            paramGraphics.setColor(8388641);
            paramGraphics.drawString(GameDataLoader.needStrings[(j << 1)], 20, 117 + (i - cursorRow) * 20, 

              20);
          }

          paramGraphics.drawString(new StringBuffer().append(GameDataLoader.needShorts[(j * 17 + 9)]).toString(), 140, 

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
              GameDataLoader.needStrings[(j << 1)]);
            paramGraphics.setColor(13965846);
          }
          else {
            paramGraphics.setColor(8388641);
            paramGraphics.drawString(GameDataLoader.needStrings[(j << 1)], 20, 117 + (i - cursorRow) * 20, 

              20);
          }

          paramGraphics.drawString(new StringBuffer().append(GameDataLoader.needShorts[(j * 17 + 10)]).toString(), 140, 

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
        paramGraphics.drawString(GameDataLoader.needStrings[((currentItemId << 1) + 1)], animTimer, 22, 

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

   /**
    * Panels 1 to 4 each draw one window. Other values draw nothing. Panels 1 and 2 fill with the
    * colour set first and leave their clip in place.
    */
   private static final void drawPanel(Graphics g, int panel) {
      g.setColor(14200712);
      switch(panel) {
      case 1:
         g.setClip(81, 139, 82, 74);
         g.fillRect(81, 139, 82, 74);
         GameDataLoader.drawClippedImage(g, 78, 136, 202, 73, 4, 4, GameDataLoader.menuImages[2]);
         GameDataLoader.drawClippedImage(g, 162, 136, 206, 73, 4, 4, GameDataLoader.menuImages[2]);
         GameDataLoader.drawRegionClipped(g, 78, 212, 202, 73, 4, 4, 1, GameDataLoader.menuImages[2]);
         GameDataLoader.drawRegionClipped(g, 162, 212, 206, 73, 4, 4, 1, GameDataLoader.menuImages[2]);

         // The edges are 8-pixel tiles between 4-pixel corners. 9 tiles cover y 140 to 211 and 10
         // tiles cover x 82 to 161.
         for(int i = 0; i < 9; ++i) {
            GameDataLoader.drawClippedImage(g, 78, 140 + (i << 3), 211, 73, 3, 8, GameDataLoader.menuImages[2]);
            GameDataLoader.drawRegionClipped(g, 163, 140 + (i << 3), 211, 73, 3, 8, 2, GameDataLoader.menuImages[2]);
         }

         for(int i = 0; i < 10; ++i) {
            GameDataLoader.drawClippedImage(g, 82 + (i << 3), 136, 202, 78, 8, 3, GameDataLoader.menuImages[2]);
            GameDataLoader.drawRegionClipped(g, 82 + (i << 3), 213, 202, 78, 8, 3, 1, GameDataLoader.menuImages[2]);
         }

         // Value 1 or 2 swaps the top or bottom arrow to its other source row for a single draw,
         // then resets to 0. Any other value draws no arrows.
         switch(arrowDirection) {
         case 0:
            GameDataLoader.drawClippedImage(g, 85, 141, 44, 104, 72, 6, GameDataLoader.menuImages[2]);
            GameDataLoader.drawClippedImage(g, 85, 205, 116, 104, 72, 6, GameDataLoader.menuImages[2]);
            return;
         case 1:
            GameDataLoader.drawClippedImage(g, 85, 141, 44, 97, 72, 6, GameDataLoader.menuImages[2]);
            GameDataLoader.drawClippedImage(g, 85, 205, 116, 104, 72, 6, GameDataLoader.menuImages[2]);
            arrowDirection = 0;
            return;
         case 2:
            GameDataLoader.drawClippedImage(g, 85, 141, 44, 104, 72, 6, GameDataLoader.menuImages[2]);
            GameDataLoader.drawClippedImage(g, 85, 205, 116, 97, 72, 6, GameDataLoader.menuImages[2]);
            arrowDirection = 0;
            return;
         default:
            return;
         }
      case 2:
         g.setClip(23, 43, 194, 194);
         g.fillRect(23, 43, 194, 194);
         GameDataLoader.drawClippedImage(g, 20, 40, 202, 73, 4, 4, GameDataLoader.menuImages[2]);
         GameDataLoader.drawClippedImage(g, 216, 40, 206, 73, 4, 4, GameDataLoader.menuImages[2]);
         GameDataLoader.drawRegionClipped(g, 20, 236, 202, 73, 4, 4, 1, GameDataLoader.menuImages[2]);
         GameDataLoader.drawRegionClipped(g, 216, 236, 206, 73, 4, 4, 1, GameDataLoader.menuImages[2]);

         // 24 tiles cover x 24 to 215 and y 44 to 235, meeting the corners at 20/216 and 40/236.
         for(int i = 0; i < 24; ++i) {
            GameDataLoader.drawClippedImage(g, 20, 44 + (i << 3), 211, 73, 3, 8, GameDataLoader.menuImages[2]);
            GameDataLoader.drawRegionClipped(g, 217, 44 + (i << 3), 211, 73, 3, 8, 2, GameDataLoader.menuImages[2]);
            GameDataLoader.drawClippedImage(g, 24 + (i << 3), 40, 202, 78, 8, 3, GameDataLoader.menuImages[2]);
            GameDataLoader.drawRegionClipped(g, 24 + (i << 3), 237, 202, 78, 8, 3, 1, GameDataLoader.menuImages[2]);
         }

         return;
      case 3:
         drawUiFrame(g, 6);
         GameDataLoader.drawClippedImage(g, 67, 86, 63, 111, 21, 22, GameDataLoader.menuImages[2]);
         GameDataLoader.drawClippedImage(g, 88, 86, 85, 111, 21, 22, GameDataLoader.menuImages[2]);
         GameDataLoader.drawClippedImage(g, 109, 86, 107, 111, 22, 22, GameDataLoader.menuImages[2]);
         GameDataLoader.drawClippedImage(g, 67, 108, 130, 111, 21, 20, GameDataLoader.menuImages[2]);
         GameDataLoader.drawClippedImage(g, 67, 128, 152, 111, 21, 22, GameDataLoader.menuImages[2]);
         GameDataLoader.drawClippedImage(g, 88, 128, 174, 111, 21, 22, GameDataLoader.menuImages[2]);
         GameDataLoader.drawClippedImage(g, 109, 128, 63, 134, 22, 22, GameDataLoader.menuImages[2]);
         GameDataLoader.drawClippedImage(g, 109, 108, 86, 134, 22, 20, GameDataLoader.menuImages[2]);
         GameDataLoader.drawClippedImage(g, 88, 108, 109, 134, 21, 20, GameDataLoader.menuImages[2]);
         // Same one-draw arrow rule as panel 1.
         switch(arrowDirection) {
         case 0:
            GameDataLoader.drawClippedImage(g, 68, 80, 0, 118, 62, 6, GameDataLoader.menuImages[2]);
            GameDataLoader.drawClippedImage(g, 68, 150, 0, 132, 62, 6, GameDataLoader.menuImages[2]);
            break;
         case 1:
            GameDataLoader.drawClippedImage(g, 68, 80, 0, 111, 62, 6, GameDataLoader.menuImages[2]);
            GameDataLoader.drawClippedImage(g, 68, 150, 0, 132, 62, 6, GameDataLoader.menuImages[2]);
            arrowDirection = 0;
            break;
         case 2:
            GameDataLoader.drawClippedImage(g, 68, 80, 0, 118, 62, 6, GameDataLoader.menuImages[2]);
            GameDataLoader.drawClippedImage(g, 68, 150, 0, 125, 62, 6, GameDataLoader.menuImages[2]);
            arrowDirection = 0;
         }

         try {
            // inventory holds (item id, count) pairs; three rows of three slots are visible
            for(int slot = cursorRow2 * 6; slot < cursorRow2 * 6 + 18; slot += 2) {
               if(inventory[slot] != -1) {
                  // Example: cursorRow2 1, slot 10 is item 5. x is 5 % 3 * 21 = 42 and y is (5 -
                  // 3) / 3 * 20 = 0, the top visible row.
                  int x = (slot >> 1) % 3 * 21;
                  int y = ((slot >> 1) - cursorRow2 * 3) / 3 * 20;
                  int[] src = slotPosition(inventory[slot], 1);
                  GameDataLoader.drawClippedImage(g, x + 70, y + 90, src[0], src[1], 16, 16, GameDataLoader.proImages[1]);
               }
            }

            // The highlight frame changes every 4 steps of animFrame2, with source x 174, 194 and
            // so on.
            GameDataLoader.drawClippedImage(g, cursorCol2 % 3 * 21 + 68, cursorCol2 / 3 * 20 + 88, 174 + (animFrame2 >> 2) * 20, 135, 20, 20, GameDataLoader.menuImages[2]);
            GameDataLoader.drawClippedImage(g, 140, 82, 202, 96, 38, 38, GameDataLoader.menuImages[2]);
            // cursorCol2 runs 0 to 8 across the visible 3 by 3 grid. Doubling it steps over (id,
            // count) pairs. Example: cursorRow2 2 and cursorCol2 4 give slot 20, so the count is
            // inventory[21].
            int selected = cursorRow2 * 6 + (cursorCol2 << 1);
            if(inventory[selected] != -1) {
               int[] src = slotPosition(inventory[selected], 2);
               GameDataLoader.drawClippedImage(g, 146, 88, src[0], src[1], 32, 32, GameDataLoader.proImages[0]);
               GameDataLoader.drawNumber(g, (long)inventory[selected + 1], 146, 143, 1, 1);
               GameDataLoader.drawClippedImage(g, 136, 143, 60, 19, 7, 7, GameDataLoader.numImage);
               // The description is clipped to a 106 by 26 box and drawn at x = animTimer. Only
               // the part inside the box shows.
               g.setClip(67, 159, 106, 26);
               g.setFont(smallPlainFont);
               g.setColor(16711680);
               // needStrings holds two strings per item id, and this reads the second. Example: id
               // 3 reads index 7.
               g.drawString(GameDataLoader.needStrings[(inventory[selected] << 1) + 1], animTimer, 159, 20);
               return;
            }
         } catch (Exception ex) {
            System.out.println("fightGoodsDraw: " + ex + " " + cursorRow2 + " " + cursorCol2);
         }

         return;
      case 4:
         // comboCount2 selects one of four result pages. Other values draw nothing.
         switch(comboCount2) {
         case 0:
            drawUiFrame(g, 2);

            for(int i = 0; i < 4; ++i) {
               GameDataLoader.drawClippedImage(g, 77 + i * 22, 167, 109, 134, 21, 20, GameDataLoader.menuImages[2]);
               // Four drop slots; -1 leaves a slot empty.
               if(dropTypes[i] != -1) {
                  int[] src = slotPosition(dropTypes[i], 1);
                  GameDataLoader.drawClippedImage(g, 80 + i * 22, 169, src[0], src[1], 16, 16, GameDataLoader.proImages[1]);
               }
            }

            g.setColor(8388641);
            g.setFont(smallPlainFont);
            g.setClip(0, 0, 240, 320);

            // Three text lines, with a number only beside the first two. damageTotals needs two
            // entries and adTexts three.
            for(int i = 0; i < 3; ++i) {
               g.drawString(adTexts[i], 70, 101 + i * 20, 20);
               if(i != 2) {
                  g.drawString(damageTotals[i] + "", 117, 101 + i * 20, 20);
               }
            }
            break;
         case 1:
            drawUiFrame(g, 5);
            int line = 0;

            // Only entries equal to 1 are listed. line advances just for those, so the list has no
            // gaps.
            for(int i = 0; i < keyBuffer.length; ++i) {
               if(keyBuffer[i] == 1) {
                  switch(i) {
                  case 0:
                     GameDataLoader.drawClippedImage(g, 76, 80 + line * 20, 58, 121, 35, 11, GameDataLoader.characterImage);
                     break;
                  case 1:
                     GameDataLoader.drawClippedImage(g, 76, 80 + line * 20, 58, 95, 35, 11, GameDataLoader.characterImage);
                     break;
                  case 2:
                     GameDataLoader.drawClippedImage(g, 76, 80 + line * 20, 58, 147, 23, 11, GameDataLoader.characterImage);
                  }

                  GameDataLoader.drawClippedImage(g, 121, 75 + line * 20, 131, 134, 42, 18, GameDataLoader.menuImages[2]);
                  ++line;
               }
            }
            break;
         case 2:
            drawUiFrame(g, 5);

            for(int i = 0; i < 2; ++i) {
               GameDataLoader.drawClippedImage(g, 95 + i * 34, 70, 72 + i * 18, 224, 17, 17, GameDataLoader.characterImage);
            }

            int row = 0;

            // A -1 entry hides that actor. Otherwise the entry picks a name row within that
            // actor's block, with the same bases as drawSkillRows: 60, 0 and 108.
            for(int i = 0; i < layerOrder.length; ++i) {
               if(layerOrder[i] != -1) {
                  switch(i) {
                  case 0:
                     GameDataLoader.drawClippedImage(g, 62, 95 + row * 20, 58, 121, 35, 11, GameDataLoader.characterImage);
                     GameDataLoader.drawClippedImage(g, 131, 95 + row * 20, 0, 60 + layerOrder[i] * 12, 47, 11, GameDataLoader.effectNameImage);
                     break;
                  case 1:
                     GameDataLoader.drawClippedImage(g, 62, 95 + row * 20, 58, 95, 35, 11, GameDataLoader.characterImage);
                     GameDataLoader.drawClippedImage(g, 131, 95 + row * 20, 0, layerOrder[i] * 12, 47, 11, GameDataLoader.effectNameImage);
                     break;
                  case 2:
                     GameDataLoader.drawClippedImage(g, 62, 95 + row * 20, 58, 147, 23, 11, GameDataLoader.characterImage);
                     GameDataLoader.drawClippedImage(g, 131, 95 + row * 20, 0, 108 + layerOrder[i] * 12, 47, 11, GameDataLoader.effectNameImage);
                  }

                  GameDataLoader.drawClippedImage(g, 102, 95 + row * 20, 82, 147, 23, 11, GameDataLoader.characterImage);
                  ++row;
               }
            }
            break;
         case 3:
            drawUiFrame(g, 5);

            for(int i = 0; i < 2; ++i) {
               GameDataLoader.drawClippedImage(g, 95 + i * 34, 70, 72 + i * 18, 242, 17, 17, GameDataLoader.characterImage);
            }

            for(int i = 0; i < 2; ++i) {
               switch(i) {
               case 0:
                  GameDataLoader.drawClippedImage(g, 62, 95, 58, 121, 35, 11, GameDataLoader.characterImage);
                  // The fixed rows 96 and 48 are the strips drawGoodsRows uses for actors 0 and 1.
                  GameDataLoader.drawClippedImage(g, 131, 95, 0, 96, 47, 11, GameDataLoader.effectNameImage);
                  break;
               case 1:
               default:
                  GameDataLoader.drawClippedImage(g, 62, 115, 58, 95, 35, 11, GameDataLoader.characterImage);
                  GameDataLoader.drawClippedImage(g, 131, 115, 0, 48, 47, 11, GameDataLoader.effectNameImage);
               }

               GameDataLoader.drawClippedImage(g, 102, 95 + i * 20, 82, 147, 23, 11, GameDataLoader.characterImage);
            }
         }
      default:
      }
   }

   /**
    * Counts entries of list 0 whose first byte is 1. Entries are 5 bytes, and a partial tail is
    * ignored.
    */
   private static final byte countReady(int actor) {
      byte count = 0;

      for(int i = 0; i < frameData[actor][0].length / 5; ++i) {
         if(frameData[actor][0][i * 5] == 1) {
            ++count;
         }
      }

      return count;
   }

   /**
    * Counts available entries of list 1. Actor 2 always gets 0, and its list 1 is never read.
    */
   private static final byte countOwned(int actor) {
      byte count = 0;
      if(actor != 2) {
         for(int i = 0; i < frameData[actor][1].length / 5; ++i) {
            if(frameData[actor][1][i * 5] == 1) {
               ++count;
            }
         }

         return count;
      } else {
         return count;
      }
   }

   /**
    * Only entries available in list 1 get their usable byte rewritten. It needs both magic at or
    * above the cost and gaugeValue at least 30. Actor 2 is skipped, matching countOwned.
    */
   private static final void refreshFlagsB(int actor) {
      if(actor != 2) {
         for(int i = 0; i < frameData[actor][1].length / 5; ++i) {
            if(frameData[actor][1][i * 5] == 1) {
               // The cost is the third short of a three-short record chosen by entry byte 2.
               // Example: index 4 reads needShortsG[14].
               short cost = GameDataLoader.needShortsG[frameData[actor][1][i * 5 + 2] * 3 + 2];
               if(actors[actor].loopCount >= cost && actors[actor].gaugeValue >= 30) {
                  frameData[actor][1][i * 5 + 1] = 1;
               } else {
                  frameData[actor][1][i * 5 + 1] = 0;
               }
            }
         }

      }
   }

   /**
    * Shows at most one message, in the order refreshFlagsB tests: cost first, then gauge. Nothing
    * shows when both pass.
    */
   private static final void warnMagicAndAnger(int actor, int index) {
      short cost = GameDataLoader.needShortsG[frameData[actor][1][index * 5 + 2] * 3 + 2];
      if(actors[actor].loopCount < cost) {
         showMessage("魔法值不足", 10, 0);
      } else if(actors[actor].gaugeValue < 30) {
         showMessage("怒气值不足", 10, 0);
      }

   }

   /**
    * Shows why refreshFlagsA leaves a skill unusable. The weapon and cost conditions here must
    * match the ones there, or the message disagrees with the greyed row. A missing weapon is
    * reported before low magic.
    */
   private static final void checkEquipRequirement(int actor, int skill) {
      short cost = GameDataLoader.needShortsG[frameData[actor][0][skill * 5 + 2] * 3 + 2];
      switch(actor) {
      case 0:
         switch(skill) {
         case 0:
            if(actors[0].loopCount < cost) {
               showMessage("魔法值不足", 10, 0);
            }
            break;
         case 1:
         case 2:
            if(actors[0].equipment[2] == -1) {
               showMessage("未装备所需武器", 10, 0);
            } else if(actors[0].loopCount < cost) {
               showMessage("魔法值不足", 10, 0);
            }
         }
         break;
      case 1:
         switch(skill) {
         case 0:
            if(actors[1].equipment[2] != 0) {
               showMessage("未装备所需武器", 10, 0);
            } else if(actors[1].loopCount < cost) {
               showMessage("魔法值不足", 10, 0);
            }
            break;
         case 1:
            if(actors[1].equipment[2] != 2 && actors[1].equipment[2] != 1 && actors[1].equipment[2] != 3 && actors[1].equipment[2] != 7) {
               showMessage("未装备所需武器", 10, 0);
            } else if(actors[1].loopCount < cost) {
               showMessage("魔法值不足", 10, 0);
            }
            break;
         case 2:
         case 3:
            if(actors[1].loopCount < cost) {
               showMessage("魔法值不足", 10, 0);
            }
         }
         break;
      case 2:
         if(actors[2].loopCount < cost) {
            showMessage("魔法值不足", 10, 0);
         }
      }

   }

   /**
    * Skills with no matching case keep their previous usable byte. Example: actor 0 entries from
    * index 3 on.
    */
   private static final void refreshFlagsA(int actor) {
      // each entry spans 5 bytes: [0] available, [1] usable, [2] index into the cost table
      for(int i = 0; i < frameData[actor][0].length / 5; ++i) {
         if(frameData[actor][0][i * 5] == 1) {
            short cost = GameDataLoader.needShortsG[frameData[actor][0][i * 5 + 2] * 3 + 2];
            switch(actor) {
            case 0:
               switch(i) {
               case 0:
                  if(actors[0].loopCount >= cost) {
                     frameData[actor][0][i * 5 + 1] = 1;
                  } else {
                     frameData[actor][0][i * 5 + 1] = 0;
                  }
                  break;
               case 1:
               case 2:
                  if(actors[0].equipment[2] != -1 && actors[0].loopCount >= cost) {
                     frameData[actor][0][i * 5 + 1] = 1;
                  } else {
                     frameData[actor][0][i * 5 + 1] = 0;
                  }
               }
               break;
            case 1:
               switch(i) {
               case 0:
                  if(actors[1].equipment[2] == 0 && actors[1].loopCount >= cost) {
                     frameData[actor][0][i * 5 + 1] = 1;
                  } else {
                     frameData[actor][0][i * 5 + 1] = 0;
                  }
                  break;
               case 1:
                  // Actor 1 skill 1 accepts only equipment[2] values 1, 2, 3 and 7.
                  // checkEquipRequirement repeats the same list.
                  if((actors[1].equipment[2] == 2 || actors[1].equipment[2] == 1 || actors[1].equipment[2] == 3 || actors[1].equipment[2] == 7) && actors[1].loopCount >= cost) {
                     frameData[actor][0][i * 5 + 1] = 1;
                  } else {
                     frameData[actor][0][i * 5 + 1] = 0;
                  }
                  break;
               case 2:
               case 3:
                  if(actors[1].loopCount >= cost) {
                     frameData[actor][0][i * 5 + 1] = 1;
                  } else {
                     frameData[actor][0][i * 5 + 1] = 0;
                  }
               }
               break;
            case 2:
               if(actors[2].loopCount >= cost) {
                  frameData[actor][0][i * 5 + 1] = 1;
               } else {
                  frameData[actor][0][i * 5 + 1] = 0;
               }
            }
         }
      }

   }

   /**
    * Source x picks the look: 0 usable and selected, 48 usable, 96 unusable, 144 unusable and
    * selected. Each actor's names start at sheet y 60, 0 or 108, 12 pixels apart, and sit 13
    * pixels apart on screen.
    */
   private static final void drawSkillRows(Graphics g, int actor) {
      for(int i = 0; i < frameData[actor][0].length / 5; ++i) {
         if(frameData[actor][0][i * 5] == 1) {
            switch(actor) {
            case 0:
               if(frameData[actor][0][i * 5 + 1] == 1) {
                  if(i == selectedRow) {
                     GameDataLoader.drawClippedImage(g, 98, 152 + i * 13, 0, 60 + i * 12, 47, 11, GameDataLoader.effectNameImage);
                  } else {
                     GameDataLoader.drawClippedImage(g, 98, 152 + i * 13, 48, 60 + i * 12, 47, 11, GameDataLoader.effectNameImage);
                  }
               } else if(i == selectedRow) {
                  GameDataLoader.drawClippedImage(g, 98, 152 + i * 13, 144, 60 + i * 12, 47, 11, GameDataLoader.effectNameImage);
               } else {
                  GameDataLoader.drawClippedImage(g, 98, 152 + i * 13, 96, 60 + i * 12, 47, 11, GameDataLoader.effectNameImage);
               }
               break;
            case 1:
               if(frameData[actor][0][i * 5 + 1] == 1) {
                  if(i == selectedRow) {
                     GameDataLoader.drawClippedImage(g, 98, 152 + i * 13, 0, 0 + i * 12, 47, 11, GameDataLoader.effectNameImage);
                  } else {
                     GameDataLoader.drawClippedImage(g, 98, 152 + i * 13, 48, 0 + i * 12, 47, 11, GameDataLoader.effectNameImage);
                  }
               } else if(i == selectedRow) {
                  GameDataLoader.drawClippedImage(g, 98, 152 + i * 13, 144, 0 + i * 12, 47, 11, GameDataLoader.effectNameImage);
               } else {
                  GameDataLoader.drawClippedImage(g, 98, 152 + i * 13, 96, 0 + i * 12, 47, 11, GameDataLoader.effectNameImage);
               }
               break;
            case 2:
               if(frameData[actor][0][i * 5 + 1] == 1) {
                  if(i == selectedRow) {
                     GameDataLoader.drawClippedImage(g, 98, 152 + i * 13, 0, 108 + i * 12, 47, 11, GameDataLoader.effectNameImage);
                  } else {
                     GameDataLoader.drawClippedImage(g, 98, 152 + i * 13, 48, 108 + i * 12, 47, 11, GameDataLoader.effectNameImage);
                  }
               } else if(i == selectedRow) {
                  GameDataLoader.drawClippedImage(g, 98, 152 + i * 13, 144, 108 + i * 12, 47, 11, GameDataLoader.effectNameImage);
               } else {
                  GameDataLoader.drawClippedImage(g, 98, 152 + i * 13, 96, 108 + i * 12, 47, 11, GameDataLoader.effectNameImage);
               }
            }
         }
      }

   }

   private static final void drawGoodsRows(Graphics g, int actor) {
      if(actor != 2) {
         for(int i = 0; i < frameData[actor][1].length / 5; ++i) {
            // rowOffsets is indexed by actor and has two entries, so the actor != 2 guard keeps
            // the index in range. Source y is 48 + offset * 12: 96 for actor 0 and 48 for actor 1.
            // Every row uses that same strip; only the screen y changes.
            byte[] rowOffsets = new byte[]{4, 0};
            if(frameData[actor][1][i * 5] == 1) {
               if(frameData[actor][1][i * 5 + 1] == 1) {
                  if(i == selectedRow) {
                     GameDataLoader.drawClippedImage(g, 98, 152 + i * 13, 0, 48 + rowOffsets[actor] * 12, 47, 11, GameDataLoader.effectNameImage);
                  } else {
                     GameDataLoader.drawClippedImage(g, 98, 152 + i * 13, 48, 48 + rowOffsets[actor] * 12, 47, 11, GameDataLoader.effectNameImage);
                  }
               } else if(i == selectedRow) {
                  GameDataLoader.drawClippedImage(g, 98, 152 + i * 13, 144, 48 + rowOffsets[actor] * 12, 47, 11, GameDataLoader.effectNameImage);
               } else {
                  GameDataLoader.drawClippedImage(g, 98, 152 + i * 13, 96, 48 + rowOffsets[actor] * 12, 47, 11, GameDataLoader.effectNameImage);
               }
            }
         }

      }
   }

   private void drawIntroScroll(Graphics g) {
      g.setColor(0);
      // enemyRanges[0] is the top of the black fill and enemyRanges[1] the top of the window
      // image. Phase 0 moves both down together by 64 per frame.
      g.setClip(0, enemyRanges[0], 240, 320);
      g.fillRect(0, enemyRanges[0], 240, 320);
      GameDataLoader.drawClippedImage(g, 21, enemyRanges[1], 0, 0, 195, 29, GameDataLoader.windowImages[34]);
      GameDataLoader.drawClippedImage(g, 60, enemyRanges[1] + 30, 0, 29, 120, 100, GameDataLoader.windowImages[34]);
      switch(aimDir) {
      case 0:
         // The slide needs enemyRanges[0] to start negative; a value already at or above zero
         // never leaves phase 0. Only enemyRanges[0] is clamped to 0 on the last step, and the
         // image keeps the full 64-pixel move. Example: from -150 the fill top goes -86, -22, then
         // 0.
         if(enemyRanges[0] < 0) {
            enemyRanges[0] += 64;
            enemyRanges[1] += 64;
            if(enemyRanges[0] >= 0) {
               enemyRanges[0] = 0;
               aimDir = 1;
               return;
            }
         }
         break;
      // Phases 1 to 6 shake the image by -30, +30, -15, +15, -5, +5, one step per frame. The steps
      // sum to zero, so the image rests where the slide left it.
      case 1:
         enemyRanges[1] -= 30;
         aimDir = 2;
         return;
      case 2:
         enemyRanges[1] += 30;
         aimDir = 3;
         return;
      case 3:
         enemyRanges[1] -= 15;
         aimDir = 4;
         return;
      case 4:
         enemyRanges[1] += 15;
         aimDir = 5;
         return;
      case 5:
         enemyRanges[1] -= 5;
         aimDir = 6;
         return;
      case 6:
         // The last shake frame raises fadeOut and captures the pixel region. Phase 7 matches no
         // case, so later calls only draw.
         enemyRanges[1] += 5;
         aimDir = 7;
         fadeOut = true;
         this.bufferIndex = 0;
         // 6600 is 75 by 88, the size of the region read below, so each buffer holds one entry per
         // pixel of it.
         this.pixelBuffer = GameDataLoader.newIntArray(this.pixelBuffer, 6600);
         this.alphaBuffer = GameDataLoader.newIntArray(this.alphaBuffer, this.pixelBuffer.length);
         GameDataLoader.loadPixelRegion(this.pixelBuffer, this.alphaBuffer, GameDataLoader.windowImages[34], 120, 41, 75, 88, 16777215);
      }

   }

   private static void drawBanner2(Graphics g) {
      GameDataLoader.drawClippedImage(g, aimDist, 300, 4, 114, 73, 18, GameDataLoader.menuImages[1]);
      GameDataLoader.drawClippedImage(g, aimDist + 16, 300, 124, 96, 45, 15, GameDataLoader.menuImages[1]);
      // Moves the banner left by mapOffset per call and clamps it at 167. The draw above uses the
      // position from before the move. Example: from 200 with mapOffset 20 it draws at 200 and
      // then 180. The second call moves to 160, which is clamped to 167.
      if(aimDist > 167 && (aimDist -= mapOffset) <= 167) {
         aimDist = 167;
      }

      // bannerDone is set on the call that reaches 167, before the banner is drawn there. aimDist
      // must start at 167 or above, with a positive mapOffset. Otherwise 167 is never hit.
      if(aimDist == 167) {
         bannerDone = true;
      }

   }

    private void drawClearGameEffect(Graphics g)
    {
        byte f = animFrame;

        // Clearing both caches first means a part whose snapshot fails stays null. Step 2 then
        // throws on it instead of drawing the previous frame's pixels. A failure on part 0 also
        // skips part 1.
        for (int i = 0; i < 2; i++)
        {
            cachedFrames[i] = null;
            cachedMasks[i]  = null;
        }

        // Step 1: snapshot each part and build its colour-only copy
        try {
            for (int i = 0; i < 2; i++)
            {
                // Each frame record is 6 shorts. Sheets 7 and 8 give the source x, y, width and
                // height at offsets 2 to 5, and the screen x and y at offsets 0 and 1 (sheets 10
                // and 11 are map 1's animation, in map coordinates). The frame index wraps by the
                // animBytes length, so animFrame must not be negative.
                short dx = loader.sheetShorts[i + 7][GameDataLoader.animBytes[i + 7][f % GameDataLoader.animBytes[i + 7].length] * 6 + 2];
                short dy = loader.sheetShorts[i + 7][GameDataLoader.animBytes[i + 7][f % GameDataLoader.animBytes[i + 7].length] * 6 + 3];
                pathLengths[i] = loader.sheetShorts[i + 7][GameDataLoader.animBytes[i + 7][f % GameDataLoader.animBytes[i + 7].length] * 6 + 4];
                routeLengths[i] = loader.sheetShorts[i + 7][GameDataLoader.animBytes[i + 7][f % GameDataLoader.animBytes[i + 7].length] * 6 + 5];
                // One int per pixel, with the scan length equal to the width: a 30 by 20 part
                // needs 600 ints.
                cachedFrames[i] = new int[pathLengths[i] * routeLengths[i]];
                GameDataLoader.windowImages[34].getRGB(cachedFrames[i], 0, pathLengths[i], dx, dy, pathLengths[i], routeLengths[i]);
                cachedMasks[i] = new int[cachedFrames[i].length];
                // The mask starts as a fully transparent copy of the snapshot. Step 2 takes the
                // alpha back from cachedFrames, so the snapshot must stay untouched.
                System.arraycopy(cachedFrames[i], 0, cachedMasks[i], 0, cachedMasks[i].length);
                for (int p = 0; p < cachedMasks[i].length; p++) cachedMasks[i][p] &= 0x00FFFFFF;
            }
        } catch (Exception ex) {
            System.out.println("getClearGameShadow " + ex);
        }

        // Step 2: cap each pixel's alpha and draw the part
        try
        {
            for (int i = 0; i < 2; i++)
            {
                short dx = loader.sheetShorts[i + 7][GameDataLoader.animBytes[i + 7][animFrame % GameDataLoader.animBytes[i + 7].length] * 6];
                short dy = loader.sheetShorts[i + 7][GameDataLoader.animBytes[i + 7][animFrame % GameDataLoader.animBytes[i + 7].length] * 6 + 1];
                int w = pathLengths[i];

                for (int p = 0; p < cachedMasks[i].length; p++)
                {
                    int orig  = cachedFrames[i][p];
                    // The unsigned shift gives 0..255. A signed shift would make opaque pixels
                    // negative, so they would never exceed the ceiling.
                    int alpha = (orig & 0xFF000000) >>> 24;
                    // Pixels whose alpha is at or below the ceiling keep the alpha 0 left by step
                    // 1, so they are not drawn at all; only the more opaque pixels are lowered to
                    // the ceiling. With a ceiling of 0x80, 0xFF123456 becomes 0x80123456, while
                    // 0x40123456 stays 0x00123456.
                    if (baseOffsets[i] < alpha)
                        cachedMasks[i][p] = (baseOffsets[i] << 24) | (cachedMasks[i][p] & 0x00FFFFFF);
                }
                g.drawRGB(cachedMasks[i], 0, w, dx, dy, w, routeLengths[i], true);
            }
        }
        catch (Exception ex)
        {
            System.out.println("clearGameEffectDraw :" + ex);
        }
    }


    private static final void drawCredits(Graphics g)
    {
        g.setColor(0xc97c00);
        // The clip covers rows 160 to 273. The text starts at 274, just below the clip, and rises
        // 1 pixel per call, each line 20 pixels below the one before.
        g.setClip(0, 160, 240, 114);

        for (int i = 0; i < GameConstants.dialogueLines[12].length; i++)
        {
            g.drawString(GameConstants.dialogueLines[12][i],
                         120,
                         274 - creditsScroll + i * 20,
                         17); // TOP | HCENTER
        }

        // cover the top and bottom edges of the scrolling text
        GameDataLoader.drawClippedImage(g, 0, 160, 0, 0, 240, 24, GameDataLoader.beginImage);
        // The bottom strip covers rows 250 to 273, ending at the clip's lower edge.
        GameDataLoader.drawRegionClipped(g, 0, 250, 0, 0, 240, 24, 1, GameDataLoader.beginImage);

        // After 560 calls creditsDone is set and the text stops moving.
        if (creditsScroll < 560)
            creditsScroll++;
        else
            creditsDone = true;
    }
    private static final void drawBlinkCursor(Graphics g)
    {
        // blinkTick runs 0 to 8, and 8 % 8 is 0, so the first image shows for 5 calls and the
        // second for 4.
        if (blinkTick < 8) blinkTick++;
        else               blinkTick = 0;

        switch (blinkTick % 8)
        {
            case 0:
            case 1:
            case 2:
            case 3:
                GameDataLoader.drawClippedImage(g, 222, 302, 59, 27, 13, 13, GameDataLoader.rightMenuImage);
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                GameDataLoader.drawClippedImage(g, 222, 302, 72, 27, 13, 13, GameDataLoader.rightMenuImage);
                break;
            default:
                break;
        }
    }





    /**
     * With setup, the acting actor is placed against the target monster before the action style
     * starts. Without it, only the action starts.
     */
    private static final void updateActorMove(boolean setup, int style)
    {
        if (setup)
        {
            switch (style)
            {
                case 11:
                    // Style 11 stops 10 pixels short of the usual spot.
                    actors[battleSlots[0]].posX = monsters[battleSlots[3]].getFrameX(0) - actors[battleSlots[0]].width - 10;
                    actors[battleSlots[0]].posY = monsters[battleSlots[3]].posY + 1;
                    break;
                case 14:
                    // remember the monster's position before moving it
                    actors[battleSlots[0]].posY = 160;
                    monsters[battleSlots[3]].lastPosition[0] = monsters[battleSlots[3]].posX;
                    monsters[battleSlots[3]].lastPosition[1] = monsters[battleSlots[3]].posY;
                    // Kinds 5, 6 and 12 sit 14 pixels higher at the swap spot.
                    if (monsters[battleSlots[3]].type == 5
                            || monsters[battleSlots[3]].type == 6
                            || monsters[battleSlots[3]].type == 12)
                    {
                        monsters[battleSlots[3]].posX  = 175;
                        monsters[battleSlots[3]].posY  = 160 - 14;
                    }
                    else
                    {
                        monsters[battleSlots[3]].posX  = 175;
                        monsters[battleSlots[3]].posY  = 160;
                    }
                    // Returns without setAction. resolveActorAttack restores the monster while
                    // actorSwapPending is set.
                    actorSwapPending = true;
                    return;
                case 16:
                    actors[battleSlots[0]].posX = 60;
                    actors[battleSlots[0]].posY = 120;
                    break;
                case 10:
                    // Kind 0 actors use a fixed spot for style 10.
                    if (actors[battleSlots[0]].type == 0)
                    {
                        actors[battleSlots[0]].posX = 80;
                        actors[battleSlots[0]].posY = 120;
                        break;
                    }
                    actors[battleSlots[0]].posX = monsters[battleSlots[3]].getFrameX(0) - actors[battleSlots[0]].width;
                    actors[battleSlots[0]].posY = monsters[battleSlots[3]].posY + 1;
                    break;
                default:
                    actors[battleSlots[0]].posX = monsters[battleSlots[3]].getFrameX(0) - actors[battleSlots[0]].width;
                    actors[battleSlots[0]].posY = monsters[battleSlots[3]].posY + 1;
                    break;
            }
        }
        actors[battleSlots[0]].setState(style);
    }

    private static final void drawIntroFade(Graphics g)
    {
        g.setClip(0, 0, 240, 320);

        // stages 0-11 flash black and white, two stages per colour
        if (bossPhase2 < 12)
        {
            switch(bossPhase2)
            {
                case 0:
                case 1:
                case 4:
                case 5:
                case 8:
                case 9:
                    g.setColor(0x000000);
                    g.fillRect(0, 0, 240, 320);
                    break;

                case 2:
                case 3:
                case 6:
                case 7:
                case 10:
                case 11:
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, 240, 320);
                    break;
            }

            // Each stage lasts at least 20 ms, so the 12 flashes take at least 240 ms. This method
            // stops advancing at 12, and stages 12 and 13 stay black.
            if (System.currentTimeMillis() - frameStamp >= 20)
            {
                frameStamp = System.currentTimeMillis();
                bossPhase2++;
            }
        }
        else if (bossPhase2 == 12 || bossPhase2 == 13)
        {
            g.setColor(0x000000);
            g.fillRect(0, 0, 240, 320);
        }

        // The actor and its target are drawn over the fill on every call.
        actors[battleSlots[0]].paint(g);
        monsters[battleSlots[3]].paint(g);
    }

    private static void updateMonsterMove(boolean setup, int style)
    {
        if (setup)
        {
            // extra distance to the actor for some monster kinds
            int innerGap = 0;
            switch(monsters[selectedRow].type)
            {
                case 7:
                    innerGap = 80;
                    break;
                case 10:
                    innerGap = 30;
                    break;
                case 11:
                    innerGap = 50;
                    break;
                default:
                    innerGap = 0;
                    break;
            }
            // Example: an actor with left 40 and width 30, facing a kind 7 monster, gives posX
            // 152.
            monsters[selectedRow].posX = (actors[focusIndex].getX())
                                + (actors[focusIndex].getWidth())
                                + 2 + innerGap;
            monsters[selectedRow].posY = actors[focusIndex].posY + 1;
        }
        monsters[selectedRow].setState(style);
    }

    // monsters of kind 10 only move for styles 7 and 9
    private static boolean canMonsterAct(int style)
    {
        // The result is updateMonsterMove's setup flag, so false starts the action where the
        // monster stands.
        if(monsters[selectedRow].type==10)
        {
            switch (style)
            {
                case 7:
                case 9:
                        return true;
                case 8:
                case 10:
                case 11:
                        return false;

                default:
                       return false;
            }
        }else {
            return true;
        }
    }

    /**
     * Acts only in mode 5, and only on battle states 1, 4, 6 and 7; any other state is left as it
     * is.
     */
    public static final void updateScene()
    {
        if (mode == 5)
        {
            if (battleState == 4)
            {
                resolveMonsterAttack();
            }
            else if (battleState == 1)
            {
                // The state is reset before resolving, so this reset stands if resolveActorAttack
                // throws. Every normal path there sets the state again afterwards.
                setState(4, 5, 0, -1);
                resolveActorAttack();
            }
            else if (battleState == 6)
            {
                if (areAllHeroesDone())
                {
                    // Here the monster is always repositioned, without the canMonsterAct check the
                    // resolvers use.
                    setState(4, 5, 4, -1);
                    selectedRow   = findFirstReadyEnemy(bulletCount);
                    focusIndex     = pickRandomActiveHero();
                    heroClass = rollEvent();
                    byte iconType = iconFor(selectedRow);
                    if (iconType != -1)
                    {
                        GameDataLoader.windowImages[iconType]
                            = loader.loadIndexedImage("effectImage", "e", iconType);
                    }
                    updateMonsterMove(true, heroClass);
                }
                else
                {
                    setState(4, 5, 0, -1);
                    selectedRow = findFirstReadyHero();
                }
            }
            else if (battleState == 7)
            {
                setState(4, 5, 0, -1);
                selectedRow = findFirstReadyHero();
            }
        }
    }



    private static void resolveActorAttack()
    {
        try {
            // Marks this actor as having acted this round.
            actorCooldowns[battleSlots[0]] = 0;
            mode2     = 0;
            // Undoes a style 14 move. The monster returns to the position saved in lastPosition, and
            // the intro fade restarts from stage 0.
            if (actorSwapPending)
            {
                actorSwapPending = false;
                bossPhase2     = 0;
                monsters[battleSlots[3]].posX = monsters[battleSlots[3]].lastPosition[0];
                monsters[battleSlots[3]].posY = monsters[battleSlots[3]].lastPosition[1];
            }

            // state 5 marks a dead monster
            boolean allDead = true;
            // With bulletCount 0 the battle counts as won at once.
            for (int i = 0; i < bulletCount; i++)
                if (monsters[i].state != 5) { allDead = false; break; }
            if (allDead)
            {
                byte dropCount = 0;

                for (int rIdx = 0; rIdx < damageTotals.length; rIdx++)
                    damageTotals[rIdx] = 0;

                hasSubItems     = 0;
                colorMode    = 0;
                forceConfirm = false;

                // needShortsC holds 11 shorts per monster kind. Field 8 is experience, 7 is the
                // amount added to actors[1].timer2, and 9 and 10 index the drop tables.
                for (int eIdx = 0; eIdx < bulletCount; eIdx++)
                {
                    damageTotals[0] += GameDataLoader.needShortsC[monsters[eIdx].type * 11 + 8]
                                     + GameDataLoader.randomInRange(5, -2);
                    damageTotals[1] += GameDataLoader.needShortsC[monsters[eIdx].type * 11 + 7];
                    // Any kind 11 monster sets frameData[0][1][0] and frameData[1][1][0] to 1.
                    if (monsters[eIdx].type == 11)
                    {
                        forceConfirm = true;
                        for (int sIdx = 0; sIdx < 2; sIdx++)
                            GameConstants.frameData[sIdx][1][0] = 1;
                    }
                }
                // This total goes to actors[1] once, whether or not that actor is alive.
                actors[1].timer2 += damageTotals[1];

                for (int hIdx = 0; hIdx < actors.length; hIdx++)
                {
                    keyBuffer[hIdx] = 0;
                    layerOrder[hIdx]   = -1;
                    // Only living, active and visible actors heal and gain experience.
                    if (actors[hIdx].state != 5 && actors[hIdx].active3
                            && actors[hIdx].visible)
                    {
                        // heal HP and MP by 5%
                        actors[hIdx].endFrame += 5 * actors[hIdx].getHpCap() / 100;
                        if (actors[hIdx].endFrame > actors[hIdx].getHpCap())
                        { actors[hIdx].endFrame = actors[hIdx].getHpCap(); }
                        actors[hIdx].loopCount += 5 * actors[hIdx].getMpCap() / 100;
                        if (actors[hIdx].loopCount > actors[hIdx].getMpCap())
                        { actors[hIdx].loopCount = actors[hIdx].getMpCap(); }

                        // Holds the level, not experience; a change means gainExp levelled the
                        // actor up.
                        int expBefore = actors[hIdx].level;
                        actors[hIdx].gainExp(damageTotals[0]);
                        if (expBefore != actors[hIdx].level)
                        {
                            keyBuffer[hIdx] = 1;// mark as levelled
                            hasSubItems++;
                        }

                        layerOrder[hIdx] = actors[hIdx].claimChapterReward();
                        if (layerOrder[hIdx] != -1) { colorMode++; }
                    }
                }
                for (int tis = 0; tis < dropTypes.length; tis++)
                    dropTypes[tis] = -1;

                // Drops stop once dropTypes is full, whatever monsters remain.
                for (int eIdx = 0; eIdx < bulletCount && dropCount < dropTypes.length; eIdx++)
                {
                    short tableId;
                    int[] rand;

                    switch (monsters[eIdx].type)
                    {
                        // these kinds always drop
                        case 6:
                        case 10:
                        case 11:
                            tableId = GameDataLoader.needShortsC[
                                    monsters[eIdx].type * 11
                                  + 10];
                            rand = new int[] {Math.abs(GameDataLoader.nextRandom()) % GameDataLoader.needByteBlobsD[tableId].length, 0};
                            dropTypes[dropCount++] = GameDataLoader.needByteBlobsD[tableId][rand[0]];
                            break;

                        // others drop only on a high roll
                        default:
                            // Other kinds drop only on a roll above 85.
                            int randa = GameDataLoader.randomInRange(100, 1);
                            if (randa > 85)
                            {
                                tableId = GameDataLoader.needShortsC[
                                        monsters[eIdx].type * 11
                                      + 9];
                                rand = new int[] {Math.abs(GameDataLoader.nextRandom()) % GameDataLoader.needByteBlobsC[tableId].length, 0};
                                dropTypes[dropCount++] = GameDataLoader.needByteBlobsC[tableId][rand[0]];
                            }
                            break;
                    }
                }

                for (int i = 0; i < dropTypes.length; i++)
                {
                    byte[] itemslot;
                    if (dropTypes[i] != -1)
                    {
                        // findItemSlot returns {found, slot index}. A found item's amount sits one
                        // short after its id.
                        if (( itemslot = findItemSlot( dropTypes[i] ) )[0] == 1)
                        {
                            inventory[ itemslot[1] + 1 ]++;
                        }else {
                            byte freeSlot;
                            // When the bag is full, message 1 is shown and this drop and all later
                            // ones are discarded.
                            if ((freeSlot = findFreeSlot()) == -1)
                            {
                                showMessage(GameConstants.messageTexts[1],30,0);
                                break;
                            }
                            inventory[ freeSlot ] = dropTypes[i];
                            inventory[ freeSlot + 1 ] = 1;
                        }

                    }
                }
                setState(4, 5, 5, -1);
                return;
            }
            if (!areAllHeroesDone())
            {
                selectedRow = findFirstReadyHero();
                setState(4, 5, 0, -1);
                return;
            }

            setState(4, 5, 4, -1);
            selectedRow   = findFirstReadyEnemy(bulletCount);
            focusIndex     = pickRandomActiveHero();
            heroClass = rollEvent();
            byte iconType = iconFor(selectedRow);
            if (iconType != -1)
            {
                GameDataLoader.windowImages[iconType] = loader.loadIndexedImage("effectImage", "e", iconType);
            }
            updateMonsterMove(canMonsterAct(heroClass), heroClass);
        } catch (Exception ex) {
            System.out.println("actor attack enemy : " + ex);
        }
    }

    private static void resolveMonsterAttack()
    {
        try
        {
            // Marks this monster as having acted this round.
            bagSlots[selectedRow] = 0;
            mode2     = 0;

            int deaths = 0;
            for (int i=0 ; i<actors.length ; i++)
            {
                if (actors[i].state==5 || !actors[i].active3
                        || (actors[i].visible == false)
                        )
                {
                    deaths++;
                }
            }
            // deaths counts dead, inactive or hidden actors. Reaching 3 means none of the three
            // can fight. The defeat screen images are loaded only when missing.
            if (deaths == 3)
            {
                if (GameDataLoader.menuImages[1] == null)GameDataLoader.menuImages[1] = GameDataLoader.loadImage("menu1");
                if (GameDataLoader.loadBarImage == null)GameDataLoader.loadBarImage = GameDataLoader.loadImage("load");
                musicPlaying = true;
                setState(4,8,-1,-1);
                return;
            }
            int totalActiveEnemies = bulletCount;
            int ActivedEnemies = 0;
            for ( int i = 0; i< totalActiveEnemies; i++)
            {
                // A monster counts as done once its bagSlots entry is not -1, or once it is dead.
                // Any other monster still gets a turn.
                if (bagSlots[i]!=-1 || monsters[i].state==5)
                {
                    ActivedEnemies++;
                }
            }
            if (ActivedEnemies != totalActiveEnemies)
            {
                setState(4, 5, 4, -1);
                selectedRow   = findFirstReadyEnemy(bulletCount);
                focusIndex     = pickRandomActiveHero();
                heroClass = rollEvent();
                byte iconType = iconFor(selectedRow);
                if (iconType != -1)
                {
                    GameDataLoader.windowImages[iconType] = loader.loadIndexedImage("effectImage", "e", iconType);
                }
                updateMonsterMove(canMonsterAct(heroClass), heroClass);
                return;
            }

            // every monster has acted: start a new round
            resetBattleSlots();

            // Buff counters tick once per full round, after every monster has acted.
            tickStatusTimers(1);

            if (actors[1].equipSlots[0] != -1)
            {
                if (screen.isHappy())
                {
                    Pet pet = screen;
                    int roll = GameDataLoader.randomInRange( 101, 0 );
                    byte[] petActions = { 2, 3, 4 };
                    byte petAction;
                    // The pet acts only on a roll under 20 while happiness is at least 150, and
                    // each action costs 15. Message 49 appears when that drops happiness below
                    // 150, as 160 to 145.
                    if (roll >= 0 && roll < 20 && pet.energy >= 150)
                    {
                        pet.energy -= 15;
                        if (pet.energy < 150)
                        { showMessage(GameConstants.messageTexts[ 49 ],20,0); }
                        petAction = petActions[ Math.abs(GameDataLoader.nextRandom() ) % petActions.length];
                    }else {
                        petAction = -1;
                    }
                    equippedIdx = petAction;
                    if (petAction != -1)
                    {
                        int eventId = 0;
                        // Pet actions 2, 3 and 4 map to events 6, 8 and 18.
                        switch(equippedIdx)
                        {
                            case 2:
                                eventId = 6;
                                break;
                            case 3:
                                eventId = 8;
                                break;
                            case 4:
                                eventId = 18;
                                break;
                            default:
                                break;
                        }
                        startEvent( 3, eventId );
                    }
                    else
                    {
                        selectedRow = findFirstReadyHero();
                        setState(4, 5, 0, -1);
                    }

                }
                else
                {
                    selectedRow = findFirstReadyHero();
                    setState(4, 5, 0, -1);
                }
            }
            else
            {
                selectedRow = findFirstReadyHero();
                setState(4, 5, 0, -1);
            }

            // inMenu is set after the first full round and is never cleared here.
            if (!inMenu) { inMenu = true; }
        }
        catch (Exception ex)
        {
            System.out.println("enemy attack actor" + ex);
        }
    }

    // counts down the actors' timed buffs; a zero argument or a dead actor clears them
    private static final void tickStatusTimers(int advance)
    {
        for (int i=0 ; i<actors.length ; i++)
        {
            // Inactive actors are skipped entirely, so their buffs persist.
            if (actors[i].active3 == true)
            {
                if (actors[i].state!=5 && advance!= 0 )
                {
                    // Each counter counts rounds for the value it guards: bonusStrength for
                    // critRate, bonusDefense for bonusAttack, bonusLuck for bonusMagic. A counter
                    // of 3 clears its value on the third tick. A counter already at 0 leaves its
                    // value alone.
                    if (actors[i].bonusStrength!=0)
                    { actors[i].bonusStrength--; if (actors[i].bonusStrength==0) actors[i].critRate   = 0; }
                    if (actors[i].bonusDefense!=0)
                    { actors[i].bonusDefense--; if (actors[i].bonusDefense==0) actors[i].bonusAttack  = 0; }
                    if (actors[i].bonusLuck!=0)
                    { actors[i].bonusLuck--; if (actors[i].bonusLuck==0) actors[i].bonusMagic = 0; }
                }else{
                    actors[i].bonusStrength= 0;
                    actors[i].critRate  = 0;

                    actors[i].bonusDefense= 0;
                    actors[i].bonusAttack = 0;

                    actors[i].bonusMagic = 0;
                    actors[i].bonusLuck  = 0;
                }
            }
        }
    }

    private static final void runShortcutFight(int actIdx)
    {
        int step = 0;

        try
        {
            // The stored command replays only when buffTimers[0] names this actor. Slots 0 to 3
            // are copied into battleSlots, and slot 4 holds the bag index of the chosen item.
            if (actors[actIdx].buffTimers[0] == actIdx)
            {
                step = 1;
                for (int readShort = 0; readShort < 4; ++readShort)
                {
                    battleSlots[readShort] = actors[actIdx].buffTimers[readShort];
                }
                switch (battleSlots[1])
                {
                    case 0x00:
                        attackMode = 0x00;
                        // A dead target is swapped for the first ready monster before the attack
                        // starts.
                        if (monsters[battleSlots[ 3 ]].state == 5)
                            battleSlots[ 3 ] = findFirstReadyEnemy(bulletCount);

                        int animId = getAnimId();
                        if ( animId != -1 )
                            startEvent(0, animId);
                        else {
                            setState(4, 5, 3, -1);
                            updateActorMove(canAdvance(), resolveTaskKind());
                        }
                        break;
                    case 0x01:
                        // bonusMagic 100 with a one-round counter, cleared at the next round tick.
                        actors[ battleSlots[ 0x00] ].bonusMagic        = 100;
                        actors[ battleSlots[ 0x00] ].bonusLuck         =   1;

                        startEvent(0, 7);
                        break;
                    case 0x02:
                        refreshFlagsA( battleSlots[ 0x00] );
                        // frameData[actor][0][skill*5+1] must be 1 for the skill to run; otherwise
                        // checkEquipRequirement is called instead.
                        if (GameConstants.frameData[ battleSlots[ 0x00] ][ 0x00][
                                    (battleSlots[ 2 ]                )
                                  * 5 + 1] == 0x01)

                        {
                            if (GameConstants.frameData[ battleSlots[ 0x00] ][ 0x00][
                                    (battleSlots[ 2 ]                )
                                    * 5 + 1] == 0x01)
                            {

                                // Skill 1 of a kind 0 actor uses attackMode 1 and keeps its
                                // target. Other skills use mode 0 and retarget away from a dead
                                // monster.
                                if(actors[actIdx].type == 0 && battleSlots[2] == 1)
                                {
                                    attackMode = 1;
                                }
                                else
                                {
                                    attackMode = 0x00;
                                    if (monsters[battleSlots[ 3 ]].state == 5)
                                        battleSlots[ 3 ] = findFirstReadyEnemy(bulletCount);
                                }
                            }
                            int skillAnimId = getAnimId();

                            if ( skillAnimId != -1 )
                                startEvent(0, skillAnimId);
                        }
                        else
                        {
                            checkEquipRequirement(battleSlots[0x00],battleSlots[0x02]);
                        }
                        break;
                    case 0x03:
                        // step records progress for the log line in the catch.
                        step = 3;
                        eventTotal =  inventory[actors[battleSlots[0]].buffTimers[4]];
                        step = 4;

                        // Items 57 to 59 are used up as a battle action; only 58 aims at a
                        // monster.
                        if (eventTotal== 57 || eventTotal==58 || eventTotal==59)
                        {
                            // The bag is a 3-column grid with 2 shorts per slot. Row 1, column 2
                            // is slot 5, with its id at 10 and its amount at 11. An amount
                            // reaching 0 sets the id to -1, which frees the slot.
                            inventory[( cursorRow2*3+cursorCol2)<<1 | 1]    -= 1;
                            if (inventory[( cursorRow2 *3+cursorCol2)<<1 | 1] == 0)
                                inventory[(cursorRow2*3+cursorCol2 )<<1 ] =-1;
                            if (eventTotal == 58)
                            {
                                attackMode = 0;
                                if (monsters[ battleSlots[3]].state == 5)
                                    battleSlots[3] = findFirstReadyEnemy(bulletCount);
                            }
                            else attackMode=1;

                            // needShorts holds 17 shorts per item; field 4 gives actionPower.
                            actionPower = GameDataLoader.needShorts[
                                    eventTotal * 17
                                                + 4];
                            int itemAnimId = getAnimId();
                            if ( itemAnimId != -1 )
                                startEvent(0, itemAnimId);

                            step = 5;
                        }
                        else
                        {
                            // Any other item spends the actor's turn through event (1, 6) if the
                            // slot holds something. An empty slot shows message 48 and leaves the
                            // turn unmarked.
                            if (inventory[actors[battleSlots[0]].buffTimers[4]] != -1)
                            {
                                actorCooldowns[ battleSlots[0]] =   0;
                                startEvent(1, 6);

                                step = 6;
                            }
                            else
                            {
                                showMessage(GameConstants.messageTexts[ 48 ],15,0);
                            }
                        }
                        break;
                    case 0x04:
                        refreshFlagsB(battleSlots[0]);
                        // Same pattern as skills, using frameData[actor][1]; warnMagicAndAnger
                        // runs when the flag is not 1.
                        if ( GameConstants.frameData[battleSlots[0] ][ 0x01 ][
                                    (  battleSlots[2] )
                                    * 5 + 1 ]
                                == 0x01 )
                        {
                            if (GameConstants.frameData[ battleSlots[ 0 ] ][ 1 ][
                                (  battleSlots[  2 ])
                                * 5 + 1] == 0x01)
                            {
                                if (monsters[  battleSlots[3] ].state == 0x05 )
                                    battleSlots[3] = findFirstReadyEnemy(bulletCount);
                                attackMode = 0x00;
                            }
                            int magicAnimId = getAnimId();
                            if ( magicAnimId != -1 )
                                startEvent(0, magicAnimId);
                        } else
                        {
                            warnMagicAndAnger(battleSlots[ 0 ], battleSlots[ 2 ]);
                        }

                        break;
                    case 0x06:
                        setState(4, 5, 1, 6);
                        updateActorMove(canAdvance(), resolveTaskKind());
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception ex) {
            System.out.println(
                    new StringBuffer( "shortcutFight: ").append(step).append(" ").append(ex).toString());
        }
    }

    private static final void runPetThinking(int petState)
    {
        int[] weights = new int[3];
        int idx = 0;
        int j=0;

        // -1 marks an actor that is not eligible.
        weights[0] = weights[1] = weights[2] = -1;

        try
        {
            switch (petState)
            {
                case 2:
                {
                    // heal the living actor with the lowest HP percentage
                    for (int i = 0; i < 3; i++)
                    if (actors[i].state != 5
                            && actors[i].active3
                            && (actors[i].visible == true))
                    {
                        weights[i] = actors[i].endFrame * 100 / actors[i].getHpCap();
                    }
                    // Packs {percent, index} pairs and bubble-sorts them by percent, so
                    // sortedArray[1] is the actor with the lowest HP share. Ties keep the lower
                    // index. Example: 50 of 200 and 90 of 120 give 25 and 75, so actor 0 gains 60
                    // HP.
                    int[] sortedVals = weights;
                    int n = 0;
                    int sortedIdx   = 0;
                    for (int x=0; x<sortedVals.length; x++)
                        if (sortedVals[x]!=-1){sortedIdx++;}
                    int []
                     sortedArray = new int[sortedIdx << 1];
                        for (int x=0; x<sortedVals.length; x++)
                    {
                        if (sortedVals[x]!=-1)
                        {
                            sortedArray[n]   = sortedVals[x];
                            sortedArray[n+1] = x;
                            n+=2;
                        }
                    }
                    while( --sortedIdx != 0 )
                        for (int x = 0; x < sortedIdx; x++)
                            if (sortedArray[x << 1] > sortedArray[x + 1 << 1])
                            {
                                n = sortedArray[x << 1];
                                sortedArray[x << 1] = sortedArray[x + 1 <<1];
                                sortedArray[x + 1 << 1] = n;
                                n = sortedArray[ (x << 1) + 1];
                                sortedArray[ (x << 1) + 1]
                                    = sortedArray[ (x + 1 << 1) + 1];
                                sortedArray[ (x + 1 << 1) + 1] = n;
                            }
                    idx    = sortedArray[1];
                    actors[ idx].endFrame  += 30 * actors[idx].getHpCap()/100;
                    if (actors[ idx].endFrame  > actors[idx].getHpCap())
                        actors[ idx].endFrame   = actors[idx].getHpCap();
                    setState(4, 5, 7, -1);
                    // coinCount records the actor the pet helped.
                    coinCount=idx;
                    screen.setState(2);
                    return;
                }
                case 3:
                case 4:
                    // Picks a random living active actor, without checking visible. With none,
                    // nothing changes.
                    for (int i=0 ; i<3 ; i++)
                    {
                        if (actors[i].state!=5 && actors[i].active3)
                        {
                            weights[j++] = i;
                        }
                    }
                    if (j==0)break;
                    coinCount=( idx = weights[GameDataLoader.randomInRange(j, 0)]);
                    setState(4, 5, 7, -1);

                    if (petState == 3)
                    {
                        // The value lasts 3 rounds and is ticked down by tickStatusTimers.
                        actors[idx].bonusAttack = 15;
                        actors[idx].bonusDefense = 3;
                    }else {
                        actors[idx].critRate = 15;
                        actors[idx].bonusStrength = 3;
                    }
                    screen.setState(2);
                    break;
                default:
                    break;
            }
        }catch (Exception ex) {
            System.out.println("petThinking: "+ex);
        }
    }

    /**
     * Clears the per-round turn markers. Monster entries are cleared only up to bulletCount.
     */
    private static void resetBattleSlots()
    {
        for (int i=0; i<actors.length; ++i)
        {
            actorCooldowns[i] = -1;
            actorTimers[i] = -1;
        }
        for        (int j=0; j<bulletCount; ++j) {     bagSlots[j]    = buffSlots[j] = -1;     }
    }

    private static int pickRandomActiveHero() {
        int i = 0;
        int count = 0;
        int[] candidates = new int[] { -1, -1, -1 };

        for (i = 0; i < actors.length; ++i) {
            if (actors[i].state != 5 && actors[i].active3 && actors[i].visible) {
                candidates[count++] = i;
            }
        }

        // Returns -1 when no hero is alive, active and visible.
        return count != 0 ? candidates[GameDataLoader.randomInRange(count, 0)] : -1;
    }

    private static boolean isHeroUnavailable(int idx) {
        return actorCooldowns[idx] != -1 || actors[idx].state == 5 || !actors[idx].active3 || !actors[idx].visible;
    }

    private static boolean isHeroDefeated(int idx) {
        return actors[idx].state == 5 || !actors[idx].active3 || !actors[idx].visible;
    }

    /**
     * checkType 0 also treats state 5 as unavailable; any other value checks only active3 and
     * visible.
     */
    private static boolean isActorUnavailable(int idx, int checkType) {
        return checkType == 0 ? actors[idx].state == 5 || !actors[idx].active3 || !actors[idx].visible : !actors[idx].active3 || !actors[idx].visible;
    }

    private static boolean areAllHeroesDone() {
        int doneCount = 0;

        for (int i = 0; i < actorCooldowns.length; ++i) {
            if (actorCooldowns[i] != -1 || actors[i].state == 5 || !actors[i].active3 || !actors[i].visible) {
                ++doneCount;
            }
        }

        // A count of exactly 3 means every hero has either acted (cooldown not -1) or is out; this
        // assumes three heroes.
        return doneCount == 3;
    }

    private static int findFirstReadyHero() {
        int i = 0;

        for (i = 0; i < actors.length; ++i) {
            if (actorCooldowns[i] == -1 && actors[i].state != 5 && actors[i].active3 && actors[i].visible) {
                return i;
            }
        }

        // Also returns 0 when no hero is ready, so the result alone cannot tell that case from
        // hero 0 being ready.
        return 0;
    }

    private static boolean isEnemyDone(int idx) {
        return bagSlots[idx] != -1 || monsters[idx].state == 5;
    }

    private static int findFirstReadyEnemy(int max) {
        for (int i = 0; i < max; ++i) {
            if (bagSlots[i] == -1 && monsters[i].state != 5) {
                return i;
            }
        }

        // Likewise returns 0 when no enemy below max is ready.
        return 0;
    }

    private static final boolean isSkillHit() {
        if (actors[battleSlots[0]].type == 0 && battleSlots[1] == 4 && battleSlots[2] == 0 || actors[battleSlots[0]].type == 1 && battleSlots[1] == 2
            && (battleSlots[2] == 2 || battleSlots[2] == 3) || actors[battleSlots[0]].type == 1 && battleSlots[1] == 4 && battleSlots[2] == 0) {
            return true;
        } else {
            // The listed hero type and battleSlots combinations always hit; all others miss only
            // when the roll is 3 or less.
            return GameDataLoader.randomInRange(100, 1) > 3;
        }
    }

    private static final boolean rollEnemyHit(int idx) {
        // Hits when the roll exceeds the hero's evasion, so higher evasion means more misses.
        return GameDataLoader.randomInRange(101, 1) > actors[idx].getEvasion();
    }

    private static final boolean rollHeroHit(int idx) {
        // The crit chance is doubled before the roll, so getCritChance 10 is compared against 20.
        return GameDataLoader.randomInRange(101, 1) <= actors[idx].getCritChance() << 1;
    }

    public static final void executeBattleTurn() {
        switch (attackMode) {
            case 0:
                if (isSkillHit()) {
                    autoFire = rollHeroHit(battleSlots[0]);
                    monsters[battleSlots[3]].setState(4);
                    resolveAttack(actors[battleSlots[0]].state, battleSlots[0], battleSlots[3], 0);
                } else {
                    // A miss records 0 damage and passes true as the third spawn argument; only
                    // the miss paths do so.
                    buffSlots[battleSlots[3]] = 0;
                    monsters[battleSlots[3]].setState(15);
                    monsters[battleSlots[3]].activate(0, false, true);
                }

                // MP is charged after the attack whether or not it hit.
                reduceHeroHp(actors[battleSlots[0]].state, battleSlots[0]);
                break;
            case 1:
                autoFire = rollHeroHit(battleSlots[0]);

                // In the all-target mode the doubling roll is made once and shared by every enemy
                // hit. Enemies from index bulletCount up are never hit.
                for (int i = 0; i < bulletCount; ++i) {
                    if (monsters[i].endFrame > 0) {
                        if (isSkillHit()) {
                            monsters[i].setState(4);
                            resolveAttack(actors[battleSlots[0]].state, battleSlots[0], i, 0);
                        } else {
                            buffSlots[i] = 0;
                            monsters[i].setState(15);
                            monsters[i].activate(0, false, true);
                        }
                    }
                }

                reduceHeroHp(actors[battleSlots[0]].state, battleSlots[0]);
        }

        // actionPower adds to one physical attack only and is cleared after each turn.
        actionPower = 0;
    }

    public static final void performEnemyAttack() {
        try {
            // Enemy states 7 and 9 hit only focusIndex and set attackMode 2; any other state hits
            // every living, active, visible hero and sets attackMode 3.
            if (monsters[selectedRow].state == 7 || monsters[selectedRow].state == 9) {
                // Single-target attack on the focused hero
                if (rollEnemyHit(focusIndex)) {
                    actors[focusIndex].setState(4);
                    resolveAttack(monsters[selectedRow].state, focusIndex, selectedRow, 1);
                } else {
                    actorTimers[focusIndex] = 0;
                    actors[focusIndex].setState(15);
                    actors[focusIndex].spawn(0, false, true);
                }

                attackMode = 2;
                return;
            } else {
                for (int i = 0; i < actors.length; ++i) {
                    if (actors[i].endFrame > 0 && actors[i].active3 && actors[i].visible) {
                        if (rollEnemyHit(i)) {
                            actors[i].setState(4);
                            resolveAttack(monsters[selectedRow].state, i, selectedRow, 1);
                        } else {
                            actorTimers[i] = 0;
                            actors[i].setState(15);
                            actors[i].spawn(0, false, true);
                        }
                    }
                }

                attackMode = 3;
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer("enemyAttackActor: ").append(ex).append(" ").append(0).append(" beAttedCount: ").append(mode2)
                .toString());
        }
    }

    /**
     * States 10 to 13 read the first skill table and 14 the second; any other state costs nothing.
     * MP is floored at 0.
     */
    private static final void reduceHeroHp(int skillState, int heroIdx) {
        short cost = 0;
        switch (skillState) {
            case 10:
            case 11:
            case 12:
            case 13:
                cost = GameDataLoader.needShortsG[GameConstants.frameData[battleSlots[0]][0][battleSlots[2] * 5 + 2] * 3 + 2];
                break;
            case 14:
                cost = GameDataLoader.needShortsG[GameConstants.frameData[battleSlots[0]][1][battleSlots[2] * 5 + 2] * 3 + 2];
        }

        actors[heroIdx].loopCount -= cost;
        if (actors[heroIdx].loopCount < 0) {
            actors[heroIdx].loopCount = 0;
        }

    }

    // direction 0: hero hits enemy, direction 1: enemy hits hero
    private static final void resolveAttack(int skillState, int heroIdx, int enemyIdx, int direction) {
        short damageType = 0;
        short bonus = 0;
        int damage = 0;

        try {
            switch (skillState) {
                case 7:
                case 8:
                case 9:
                    if (direction == 0) {
                        damageType = 0;
                    } else if (monsters[enemyIdx].type == 17 || monsters[enemyIdx].type == 13 || monsters[enemyIdx].type == 16) {
                        damageType = 1;
                    }
                    break;
                case 10:
                case 11:
                    if (direction == 0) {
                        // battleSlots[2] * 5 + 2 selects the skill's entry in frameData, and that
                        // value times three starts a row of three shorts in needShortsG: damage
                        // type, bonus, MP cost. An entry of 4 reads needShortsG[12] to [14].
                        damageType = GameDataLoader.needShortsG[GameConstants.frameData[battleSlots[0]][0][battleSlots[2] * 5 + 2] * 3];
                        bonus = GameDataLoader.needShortsG[GameConstants.frameData[battleSlots[0]][0][battleSlots[2] * 5 + 2] * 3 + 1];
                    } else if (monsters[enemyIdx].type == 17 || monsters[enemyIdx].type == 13 || monsters[enemyIdx].type == 16) {
                        damageType = 1;
                    }
                    break;
                default:
                    break;
                case 12:
                case 13:
                    damageType = GameDataLoader.needShortsG[GameConstants.frameData[battleSlots[0]][0][battleSlots[2] * 5 + 2] * 3];
                    bonus = GameDataLoader.needShortsG[GameConstants.frameData[battleSlots[0]][0][battleSlots[2] * 5 + 2] * 3 + 1];
                    break;
                case 14:
                    damageType = GameDataLoader.needShortsG[GameConstants.frameData[battleSlots[0]][1][battleSlots[2] * 5 + 2] * 3];
                    bonus = GameDataLoader.needShortsG[GameConstants.frameData[battleSlots[0]][1][battleSlots[2] * 5 + 2] * 3 + 1];
            }

            switch (direction) {
                case 0:
                    switch (damageType) {
                        case 0:
                            damage = actors[heroIdx].getAttack() + actionPower;
                            // bonus is in tenths, with integer division: attack 20 with bonus 5
                            // gives 20 + 100 / 10 = 30 before the enemy's reduction.
                            damage += damage * bonus / 10;
                            damage -= monsters[enemyIdx].hitOffsetY;
                            damage += GameDataLoader.randomInRange(5, -3);
                            break;
                        case 1:
                            damage = actors[heroIdx].getMagicAttack();
                            damage += damage * bonus / 10;
                            damage -= monsters[enemyIdx].hitHeight;
                            damage += GameDataLoader.randomInRange(5, -3);
                    }

                    // State 14 spends 30 gauge; every other hero attack adds 2, capped at 100.
                    if (skillState == 14) {
                        actors[heroIdx].gaugeValue -= 30;
                        if (actors[heroIdx].gaugeValue < 0) {
                            actors[heroIdx].gaugeValue = 0;
                        }
                    } else {
                        actors[heroIdx].gaugeValue += 2;
                        if (actors[heroIdx].gaugeValue >= 100) {
                            actors[heroIdx].gaugeValue = 100;
                        }
                    }

                    if (autoFire) {
                        // A successful rollHeroHit doubles the damage. Either way at least 1 is
                        // dealt, and buffSlots keeps the amount passed to spawn.
                        buffSlots[enemyIdx] = damage << 1;
                    } else {
                        buffSlots[enemyIdx] = damage;
                    }

                    if (buffSlots[enemyIdx] <= 0) {
                        buffSlots[enemyIdx] = 1;
                    }

                    monsters[enemyIdx].endFrame -= buffSlots[enemyIdx];
                    // Enemy hp may go below zero; only the hero side is clamped to 0. State 5
                    // marks a defeated actor throughout this class.
                    if (monsters[enemyIdx].endFrame <= 0) {
                        monsters[enemyIdx].state = 5;
                        monsters[enemyIdx].getClass();
                    }

                    monsters[enemyIdx].activate(buffSlots[enemyIdx], autoFire, false);
                    break;
                case 1:
                    switch (damageType) {
                        case 0:
                            // Enemy damage is never below 1, and hero hp is clamped to 0 with
                            // state 5 set on defeat.
                            damage = monsters[enemyIdx].hitOffsetX + bonus - actors[heroIdx].getDefense();
                            damage += GameDataLoader.randomInRange(7, -3);
                            break;
                        case 1:
                            damage = monsters[enemyIdx].hitWidth + bonus - actors[heroIdx].getMagicDefense();
                            damage += GameDataLoader.randomInRange(7, -3);
                    }

                    actorTimers[heroIdx] = damage;
                    if (actorTimers[heroIdx] <= 0) {
                        actorTimers[heroIdx] = 1;
                    }

                    actors[heroIdx].endFrame -= actorTimers[heroIdx];
                    if (actors[heroIdx].endFrame <= 0) {
                        actors[heroIdx].endFrame = 0;
                        actors[heroIdx].state = 5;
                    }

                    actors[heroIdx].spawn(actorTimers[heroIdx], false, false);
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer("attackUpdate: ").append(ex).append(" ").append(skillState).toString());
        }

    }

    private static final void drawTopLayer(Graphics graphics, int x, int y, int width, int height) {
        int startCol = x / 24;
        int startRow = y / 24;
        int endCol = (x + width) / 24;
        int endRow = (y + height) / 24;

        try {
            if (startCol < 0) {
                startCol = 0;
            } else if (endCol >= GameDataLoader.mapLayer1[0].length) {
                endCol = GameDataLoader.mapLayer1[0].length - 1;
            }

            if (startRow < 0) {
                startRow = 0;
            } else if (endRow >= GameDataLoader.mapLayer1.length) {
                endRow = GameDataLoader.mapLayer1.length - 1;
            }

            int row;
            int col;

            for (row = startRow; row <= endRow; ++row) {
                for (col = startCol; col <= endCol; ++col) {
                    int screenX = col * 24 - cameraX;
                    int screenY = row * 24 - cameraY;
                    int tile = GameDataLoader.mapLayer1[row][col] & 4095;
                    if (tile >= 300 && tile < 500) {
                        // The first entry is part of the base layer; only the upper ones are drawn here
                        for (int k = 1; k < GameDataLoader.mapLayer2[tile - 300].length; ++k) {
                            drawTile(graphics, GameDataLoader.mapLayer2[tile - 300][k], screenX, screenY);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer("TopMapDraw: ").append(ex).toString());
        }

    }

    private static final void drawGround(Graphics graphics) {
        int endCol = 0;
        int endRow = 0;
        try {
            if (currentMap == 7) {
                graphics.setClip(0, 0, 240, 320);
                // Anchor 20 is TOP | LEFT. Map 7 is one image drawn 16 pixels up, with no tile
                // buffer and no camera tracking.
                graphics.drawImage(GameDataLoader.mapImage, 0, -16, 20);
            } else {
                viewStartCol = cameraX / 24;
                if (viewStartCol < 0) {
                    viewStartCol = 0;
                }

                viewStartRow = cameraY / 24;
                if (viewStartRow < 0) {
                    viewStartRow = 0;
                }

                // Rounding up includes a partly visible column: cameraX 10 gives 250 / 24 = 10,
                // plus one for the remainder, so 11.
                endCol = (cameraX + 240) / 24;
                if ((cameraX + 240) % 24 != 0) {
                    ++endCol;
                }

                viewEndCol = endCol;
                if (viewEndCol > GameDataLoader.mapLayer1[0].length - 1) {
                    viewEndCol = GameDataLoader.mapLayer1[0].length - 1;
                }

                endRow = (cameraY + 320) / 24;
                if ((cameraY + 320) % 24 != 0) {
                    ++endRow;
                }

                viewEndRow = endRow;
                if (viewEndRow > GameDataLoader.mapLayer1.length - 1) {
                    viewEndRow = GameDataLoader.mapLayer1.length - 1;
                }

                // Camera moved: shift the cached background in two halves, then redraw the exposed tiles
                if (bufferCameraX != cameraX || bufferCameraY != cameraY) {
                    GameDataLoader.bufferGraphics.setClip(0, 0, 240, 320);
                    // Each half is copied into smallBufferImage, at source offset 0 or -120, and
                    // drawn back into bufferImage displaced by the camera movement. The order
                    // makes sure each half is read before the other's shifted copy can cover it.
                    // When the view moves left the content moves right, so the right half goes
                    // first; the else branch moves content left and copies the left half first.
                    if (cameraX < bufferCameraX) {
                        GameDataLoader.smallBufferGraphics.drawImage(GameDataLoader.bufferImage, -120, 0, 20);
                        GameDataLoader.bufferGraphics.drawImage(GameDataLoader.smallBufferImage, bufferCameraX + 120 - cameraX, bufferCameraY - cameraY, 20);
                        GameDataLoader.smallBufferGraphics.drawImage(GameDataLoader.bufferImage, 0, 0, 20);
                        GameDataLoader.bufferGraphics.drawImage(GameDataLoader.smallBufferImage, bufferCameraX - cameraX, bufferCameraY - cameraY, 20);
                    } else {
                        GameDataLoader.smallBufferGraphics.drawImage(GameDataLoader.bufferImage, 0, 0, 20);
                        GameDataLoader.bufferGraphics.drawImage(GameDataLoader.smallBufferImage, bufferCameraX - cameraX, bufferCameraY - cameraY, 20);
                        GameDataLoader.smallBufferGraphics.drawImage(GameDataLoader.bufferImage, -120, 0, 20);
                        GameDataLoader.bufferGraphics.drawImage(GameDataLoader.smallBufferImage, bufferCameraX + 120 - cameraX, bufferCameraY - cameraY, 20);
                    }

                    if (bufferCameraX < cameraX) {
                        // Only the strip newly exposed by the move is repainted. For example, a
                        // previous cameraX of 0 and a cameraX of 10 repaint from column 240 / 24 =
                        // 10 through viewEndCol 11.
                        fillBuffer((bufferCameraX + 240) / 24, viewStartRow, viewEndCol, viewEndRow);
                    } else if (bufferCameraX > cameraX) {
                        fillBuffer(viewStartCol, viewStartRow, bufferCameraX / 24, viewEndRow);
                    }

                    if (bufferCameraY < cameraY) {
                        fillBuffer(viewStartCol, (bufferCameraY + 320) / 24, viewEndCol, viewEndRow);
                    } else if (bufferCameraY > cameraY) {
                        fillBuffer(viewStartCol, viewStartRow, viewEndCol, bufferCameraY / 24);
                    }
                }

                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(GameDataLoader.bufferImage, 0, 0, 20);
                // Animated tiles are drawn directly over the cached background
                if (GameDataLoader.otherParams[7] != -1) {
                    for (int row = viewStartRow; row <= viewEndRow; ++row) {
                        for (int col = viewStartCol; col <= viewEndCol; ++col) {
                            int screenX = col * 24 - cameraX;
                            int screenY = row * 24 - cameraY;
                            int tile;
                            // Animated tiles are recognized by the raw, unmasked value 800 to 899.
                            if ((tile = GameDataLoader.mapLayer1[row][col]) >= 800 && tile < 900) {
                                tile -= 800;
                                int frameCount = GameDataLoader.moveFrames[currentMap][tile].length;
                                // The last entry of each moveFrames list is an overlay, drawn on
                                // top when it is not -1. The entries before it cycle, so a list
                                // needs at least two entries or the modulo divides by zero.
                                drawTile(graphics, GameDataLoader.moveFrames[currentMap][tile][ammoType % (frameCount - 1)], screenX, screenY);
                                if (GameDataLoader.moveFrames[currentMap][tile][frameCount - 1] != -1) {
                                    drawTile(graphics, GameDataLoader.moveFrames[currentMap][tile][frameCount - 1], screenX, screenY);
                                }
                            }
                        }
                    }

                    // ammoType advances once every five drawn frames and wraps to 0 after 100;
                    // here it only serves as the animation frame counter.
                    if (ammoCount < 4) {
                        ++ammoCount;
                    } else {
                        ++ammoType;
                        if (ammoType > 100) {
                            ammoType = 0;
                        }

                        ammoCount = 0;
                    }
                }

                // Stores the camera position this frame was drawn for; the next call compares
                // against it to decide whether and which way to shift. Map 7 never updates it.
                bufferCameraX = cameraX;
                bufferCameraY = cameraY;
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer("Ground_Draw:").append(ex).toString());
        }

    }

    private static final void fillBuffer(int startCol, int startRow, int endCol, int endRow) {
        int col = 0;
        int screenX = 0;
        int screenY = 0;
        int row = 0;
        int tile = 0;
        GameDataLoader.bufferGraphics.setClip(0, 0, 240, 320);

        try {
            for (row = startRow; row <= endRow; ++row) {
                for (col = startCol; col <= endCol; ++col) {
                    screenX = col * 24 - cameraX;
                    screenY = row * 24 - cameraY;
                    // Only the low 12 bits select the tile. Values 300 to 499 stack every entry
                    // from mapLayer2, 100 to 299 every entry from mapLayer3, and values from 500
                    // up draw nothing here.
                    if ((tile = GameDataLoader.mapLayer1[row][col] & 4095) > -100 && tile < 100) {
                        drawTile(GameDataLoader.bufferGraphics, tile, screenX, screenY);
                    } else {
                        int count;
                        int index;
                        if (tile >= 300 && tile < 500) {
                            index = tile - 300;
                            count = GameDataLoader.mapLayer2[index].length;

                            for (int k = 0; k < count; ++k) {
                                drawTile(GameDataLoader.bufferGraphics, GameDataLoader.mapLayer2[index][k], screenX, screenY);
                            }
                        } else if (tile >= 100 && tile < 300) {
                            index = tile - 100;
                            count = GameDataLoader.mapLayer3[index].length;

                            for (int k = 0; k < count; ++k) {
                                drawTile(GameDataLoader.bufferGraphics, GameDataLoader.mapLayer3[index][k], screenX, screenY);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer("FillBuffer: ").append(ex).append(" tile: ").append(tile).append(" x: ").append(col).append(" y: ").append(row)
                .toString());
        }

    }

    /**
     * Clamps the camera so the view stays inside the map; mapWidth2 480 allows cameraX 0 to 240.
     * It then records that position as the last one drawn, so drawGround does no shift, and paints
     * the whole visible area.
     */
    private static void initBuffer() {
        int startCol = 0;
        int startRow = 0;
        int endCol = 0;
        int endRow = 0;

        try {
            if (cameraX < 0) {
                cameraX = 0;
            } else if (cameraX > mapWidth2 - 240) {
                cameraX = mapWidth2 - 240;
            }

            if (cameraY < 0) {
                cameraY = 0;
            } else if (cameraY > mapHeight - 320) {
                cameraY = mapHeight - 320;
            }

            startCol = cameraX / 24;
            startRow = cameraY / 24;
            if ((cameraX + 240) / 24 > GameDataLoader.mapLayer1[0].length - 1) {
                endCol = GameDataLoader.mapLayer1[0].length - 1;
            } else {
                endCol = (cameraX + 240) / 24;
            }

            if ((cameraY + 320) / 24 > GameDataLoader.mapLayer1.length - 1) {
                endRow = GameDataLoader.mapLayer1.length - 1;
            } else {
                endRow = (cameraY + 320) / 24;
            }

            bufferCameraX = cameraX;
            bufferCameraY = cameraY;
            fillBuffer(startCol, startRow, endCol, endRow);
        } catch (Exception ex) {
            System.out.println(new StringBuffer("bufferInit: ").append(ex).append(" scene: ").append(currentMap).toString());
        }

    }

    // Tile ids are 1-based; the sign selects which draw routine is used
    private static final void drawTile(Graphics graphics, int tileId, int x, int y) {
        // Ids 1 and -1 map to frame or cell 0. Any other id moves one step toward zero, so 5 draws
        // frame 4, -5 draws cell 4, and 0 draws nothing.
        if (tileId != 1 && tileId != -1) {
            if (tileId >= 1) {
                --tileId;
            } else if (tileId < 0) {
                ++tileId;
            }

            if (tileId > 0) {
                GameDataLoader.drawSpriteFrame(graphics, x, y, 24, 24, tileId, GameDataLoader.mapImage);
            } else if (tileId < 0) {
                GameDataLoader.drawSpriteCell(graphics, x, y, 24, 24, Math.abs(tileId), GameDataLoader.mapImage);
            }
        } else if (tileId > 0) {
            GameDataLoader.drawSpriteFrame(graphics, x, y, 24, 24, 0, GameDataLoader.mapImage);
        } else if (tileId < 0) {
            GameDataLoader.drawSpriteCell(graphics, x, y, 24, 24, 0, GameDataLoader.mapImage);
        }

    }

    private static void drawDirectionSigns(Graphics graphics) {
        int signCount = 0;
        int[] sign = new int[3];

        try {
            signCount = GameDataLoader.shortsB.length / 15;
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(16711680);
            if (signFrame < 9) {
                ++signFrame;
            } else {
                signFrame = 0;
            }

            int k;
            for (int i = 0; i < signCount; ++i) {
                // Each record is 15 values; x, y and direction start at offset 10
                for (k = 0; k < 3; ++k) {
                    sign[k] = GameDataLoader.shortsB[i * 15 + 10 + k];
                }

                if (isOnScreen(sign[0], sign[1], 40, 15)) {
                    switch (sign[2]) {
                        case 0:
                            // signFrame cycles 0 to 9, so signFrame / 5 is 0 for five frames and
                            // 1 for the next five. That picks the second offset in dirDeltaX and the
                            // sprite row 13 pixels lower: direction 2 at signFrame 5 uses
                            // dirDeltaX[5] and source y 145. Directions 0 and 1 bob vertically, 2
                            // and 3 horizontally.
                            GameDataLoader.drawClippedImage(graphics, sign[0] - cameraX + 14, sign[1] - cameraY + 5 + dirDeltaX[(sign[2] << 1) + signFrame / 5], 268, 132 + signFrame / 5 * 13, 12, 13, GameDataLoader.rightMenuImage);
                            break;
                        case 1:
                            GameDataLoader.drawClippedImage(graphics, sign[0] - cameraX + 14, sign[1] - cameraY + dirDeltaX[(sign[2] << 1) + signFrame / 5], 281, 132 + signFrame / 5 * 13, 12, 13, GameDataLoader.rightMenuImage);
                            break;
                        case 2:
                            GameDataLoader.drawClippedImage(graphics, sign[0] - cameraX + dirDeltaX[(sign[2] << 1) + signFrame / 5], sign[1] - cameraY + 10, 255, 132 + signFrame / 5 * 13, 12, 13, GameDataLoader.rightMenuImage);
                            break;
                        case 3:
                            GameDataLoader.drawClippedImage(graphics, sign[0] - cameraX + dirDeltaX[(sign[2] << 1) + signFrame / 5], sign[1] - cameraY + 10, 294, 132 + signFrame / 5 * 13, 12, 13, GameDataLoader.rightMenuImage);
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer("directionSignDraw: ").append(ex).toString());
        }

    }

    private static final void drawSelectionCursor(Graphics graphics, int count, int selected) {
        for (int i = 0; i < count; ++i) {
            if (i == selected) {
                // clearedFlag runs 0 to 8 and advances only when the selected row is drawn.
                // clearedFlag / 3 picks one of three frames 11 pixels apart, at source x 261, 272
                // or 283. Rows are 20 pixels apart from y 93.
                GameDataLoader.drawClippedImage(graphics, 13, 93 + i * 20, 261 + clearedFlag / 3 * 11, 252, 11, 11, GameDataLoader.rightMenuImage);
                ++clearedFlag;
                if (clearedFlag > 8) {
                    clearedFlag = 0;
                }
            } else {
                GameDataLoader.drawClippedImage(graphics, 13, 93 + i * 20, 261, 252, 11, 11, GameDataLoader.rightMenuImage);
            }
        }

    }

    private final void drawDialog(Graphics graphics) {
        try {
            GameDataLoader.drawClippedImage(graphics, 0, 0, 0, 0, 240, 71, GameDataLoader.tradeImage);
            GameDataLoader.drawClippedImage(graphics, 0, 71, 0, 333, 240, 2, GameDataLoader.tradeImage);
            graphics.setColor(0x4e0202);
            graphics.setFont(smallPlainFont);
            switch (actionState) {
                case 0:
                    // The NPC's facing value selects the layout. 0 shows the portrait for the
                    // current row. 1 adds an item menu when cursorCol is non-zero. 2 lists adTexts
                    // from index 3. 3 mixes two adTexts rows with item rows.
                    switch (npcs[entryIndex].facing) {
                        case 0:
                            byte tileCode3;
                            // The head portrait comes from a 5-column grid of 28x31 cells. For
                            // example, tile code 7 gives column 2 and row 1, which is source (56,
                            // 31). Code 35 is remapped to 15 first, which gives column 0 and row
                            // 3, source (0, 93).
                            int iconCell2 = tileFrame(tileCode3 = byteCodes[npcs[entryIndex].type][selectedRow]) * 12;
                            // The icon source y is tileFrame(code) * 12, so icons sit 12 px apart
                            // and only 11 px of each is drawn. Tile 7 maps to frame 14, which is
                            // source y 168.
                            GameDataLoader.drawClippedImage(graphics, 13, 57, 187, iconCell2, 35, 11, GameDataLoader.characterImage);
                            byte tileCode4;
                            int headCol2 = (tileCode4 = tileToCell(tileCode3)) % 5 * 28;
                            int headRow2 = tileCode4 / 5 * 31;
                            GameDataLoader.drawClippedImage(graphics, 17, 8, headCol2, headRow2, 28, 31, GameDataLoader.headImage);
                            graphics.setClip(0, 0, 240, 320);
                            for (int i = 0; i < detailLines.length; ++i) {
                                graphics.drawString(detailLines[i], 66, 15 + i * 20, 20);
                            }
                            break;
                        case 1:
                            byte tileCode5;
                            int iconCell3 = tileFrame(tileCode5 = byteCodes[npcs[entryIndex].type][0]) * 12;
                            GameDataLoader.drawClippedImage(graphics, 13, 57, 187, iconCell3, 35, 11, GameDataLoader.characterImage);
                            byte tileCode6;
                            int headCol3 = (tileCode6 = tileToCell(tileCode5)) % 5 * 28;
                            int headRow3 = tileCode6 / 5 * 31;
                            GameDataLoader.drawClippedImage(graphics, 17, 8, headCol3, headRow3, 28, 31, GameDataLoader.headImage);
                            graphics.setClip(0, 0, 240, 320);
                            for (int i = 0; i < detailLines.length; ++i) {
                                graphics.drawString(detailLines[i], 66, 15 + i * 20, 20);
                            }
                            if (cursorCol != 0) {
                                drawUiFrame(graphics, 3);
                                graphics.setClip(0, 0, 240, 320);
                                // Rows are 20 px apart starting at y 90. The selected row gets the
                                // red raised style. itemIds needs at least cursorCol entries.
                                for (int i = 0; i < cursorCol; ++i) {
                                    if (i == selectedRow) {
                                        drawTextStyled(graphics, 0, 0xd51a16, 25, 90 + i * 20, 1, dialogueLines2[itemIds[i]]);
                                    } else {
                                        graphics.setColor(0x800021);
                                        graphics.drawString(dialogueLines2[itemIds[i]], 25, 90 + i * 20, 20);
                                    }
                                }
                                drawSelectionCursor(graphics, cursorCol, selectedRow);
                            }
                            break;
                        case 2:
                            byte tileCode7;
                            int iconCell4 = tileFrame(tileCode7 = byteCodes[npcs[entryIndex].type][0]) * 12;
                            GameDataLoader.drawClippedImage(graphics, 13, 57, 187, iconCell4, 35, 11, GameDataLoader.characterImage);
                            byte tileCode8;
                            int headCol4 = (tileCode8 = tileToCell(tileCode7)) % 5 * 28;
                            int headRow4 = tileCode8 / 5 * 31;
                            GameDataLoader.drawClippedImage(graphics, 17, 8, headCol4, headRow4, 28, 31, GameDataLoader.headImage);
                            drawUiFrame(graphics, 3);
                            graphics.setClip(0, 0, 240, 320);
                            for (int i = 0; i < detailLines.length; ++i) {
                                graphics.drawString(detailLines[i], 66, 15 + i * 20, 20);
                            }
                            for (int i = 0; i < cursorCol; ++i) {
                                if (i == selectedRow) {
                                    drawTextStyled(graphics, 0, 0xd51a16, 25, 90 + i * 20, 1, adTexts[i + 3]);
                                } else {
                                    graphics.setColor(0x800021);
                                    graphics.drawString(adTexts[i + 3], 25, 90 + i * 20, 20);
                                }
                            }
                            drawSelectionCursor(graphics, cursorCol, selectedRow);
                            break;
                        case 3:
                            byte tileCode9;
                            int iconCell5 = tileFrame(tileCode9 = byteCodes[npcs[entryIndex].type][0]) * 12;
                            GameDataLoader.drawClippedImage(graphics, 13, 57, 187, iconCell5, 35, 11, GameDataLoader.characterImage);
                            byte tileCode10;
                            int headCol5 = (tileCode10 = tileToCell(tileCode9)) % 5 * 28;
                            int headRow5 = tileCode10 / 5 * 31;
                            GameDataLoader.drawClippedImage(graphics, 17, 8, headCol5, headRow5, 28, 31, GameDataLoader.headImage);
                            drawUiFrame(graphics, 3);
                            graphics.setClip(0, 0, 240, 320);
                            for (int i = 0; i < detailLines.length; ++i) {
                                graphics.drawString(detailLines[i], 66, 15 + i * 20, 20);
                            }
                            for (int i = 0; i < cursorCol; ++i) {
                                // The first two menu rows come from adTexts[3] and adTexts[4].
                                // Every later row i reads itemIds[i - 2], so itemIds must hold at
                                // least cursorCol - 2 entries.
                                if (i == 0 || i == 1) {
                                    if (i == selectedRow) {
                                        drawTextStyled(graphics, 0, 0xd51a16, 25, 90 + i * 20, 1, adTexts[i + 3]);
                                    } else {
                                        graphics.setColor(0x800021);
                                        graphics.drawString(adTexts[i + 3], 25, 90 + i * 20, 20);
                                    }
                                } else if (i == selectedRow) {
                                    drawTextStyled(graphics, 0, 0xd51a16, 25, 90 + i * 20, 1, dialogueLines2[itemIds[i - 2]]);
                                } else {
                                    graphics.setColor(0x800021);
                                    graphics.drawString(dialogueLines2[itemIds[i - 2]], 25, 90 + i * 20, 20);
                                }
                            }
                            drawSelectionCursor(graphics, cursorCol, selectedRow);
                            break;
                    }
                    break;
                case 1:
                    byte tileCode;
                    // Here the portrait code comes from levelSpawnTable, indexed by questId, then
                    // scratchBuffer[questId], then selectedRow, instead of from the NPC's type.
                    int iconCell = tileFrame(tileCode = levelSpawnTable[questId][scratchBuffer[questId]][selectedRow]) * 12;
                    GameDataLoader.drawClippedImage(graphics, 13, 57, 187, iconCell, 35, 11, GameDataLoader.characterImage);
                    byte tileCode2;
                    int headCol = (tileCode2 = tileToCell(tileCode)) % 5 * 28;
                    int headRow = tileCode2 / 5 * 31;
                    GameDataLoader.drawClippedImage(graphics, 17, 8, headCol, headRow, 28, 31, GameDataLoader.headImage);
                    graphics.setClip(0, 0, 240, 320);
                    for (int i = 0; i < detailLines.length; ++i) {
                        graphics.drawString(detailLines[i], 66, 15 + i * 20, 20);
                    }
                    break;
                case 2:
                    drawItemList(graphics, 0);
                    break;
                case 3:
                    drawItemList(graphics, 1);
                    break;
                case 4:
                    // The confirm box sits on top of the list that nextSubState picks, offset by
                    // 2.
                    drawItemList(graphics, nextSubState - 2);
                    drawUiFrame(graphics, 4);
                    GameDataLoader.drawClippedImage(graphics, 110, 92, 37, 320, 12, 12, GameDataLoader.tradeImage);
                    GameDataLoader.drawNumber(graphics, (long) cartTotal, 125, 95, 1, 0);
                    // optionIndex 0 draws the left button with its 13-px tall source from y 270,
                    // raised 1 px, and the right button with the 12-px source from y 257. Any
                    // other value swaps the two.
                    if (optionIndex == 0) {
                        GameDataLoader.drawClippedImage(graphics, 80, 110, 143, 270, 25, 13, GameDataLoader.characterImage);
                        GameDataLoader.drawClippedImage(graphics, 137, 111, 169, 257, 24, 12, GameDataLoader.characterImage);
                    } else {
                        GameDataLoader.drawClippedImage(graphics, 80, 111, 143, 257, 25, 12, GameDataLoader.characterImage);
                        GameDataLoader.drawClippedImage(graphics, 137, 110, 169, 270, 24, 13, GameDataLoader.characterImage);
                    }
                    break;
            }
            // These two tradeImage overlays are drawn after every actionState case, so they always
            // sit on top of the dialog.
            GameDataLoader.drawClippedImage(graphics, 4, 9, 41, 338, 53, 26, GameDataLoader.tradeImage);
            GameDataLoader.drawClippedImage(graphics, 4, 35, 110, 338, 53, 33, GameDataLoader.tradeImage);
        } catch (Exception ex) {
            System.out.println(new StringBuffer("dialogDraw: ").append(ex).append(" subMenu: ").append(actionState).append(" len: ").append(detailLines.length).toString());
        }
    }


    // Cycles the text colour red, green, blue over a 30-frame period.
    private static final void drawBlinkingText(Graphics graphics) {
        int blinkColor = 0;
        // blinkTimer runs 0..30 and then wraps to 0. Red covers 0..9, green 10..19, and blue
        // 20..30.
        if (blinkTimer < 30) {
            ++blinkTimer;
        } else {
            blinkTimer = 0;
        }
        if (blinkTimer < 10) {
            blinkColor = 16711680;
        } else if (blinkTimer >= 10 && blinkTimer < 20) {
            blinkColor = 65280;
        } else {
            blinkColor = 255;
        }
        GameDataLoader.drawOutlinedText(graphics, labels[1], 120, 200, 16777215, blinkColor, smallPlainFont, 1);
        GameDataLoader.drawOutlinedText(graphics, infoTexts[3], 120, 220, 16777215, blinkColor, smallPlainFont, 1);
    }


    private static final void drawScene(Graphics graphics, int sceneType) {
        graphics.setFont(smallPlainFont);
        switch (sceneType) {
            case 0:
                // In every scene, curtain style 1 closes the bars, 0 holds them, and 2 opens them
                // again. The listed sub-states say which phase each one is in.
                switch (subState2) {
                    case 3:
                        slideCurtains(graphics, 1, 6, 14);
                        break;
                    case 4:
                        slideCurtains(graphics, 0, 6, 14);
                        drawInventory(graphics);
                        break;
                    case 5:
                        slideCurtains(graphics, 0, 6, 14);
                        break;
                    case 6:
                        slideCurtains(graphics, 2, 6, 14);
                        break;
                }
                break;
            case 1:
                switch (subState2) {
                    case 0:
                    case 6:
                    case 19:
                    case 28:
                        slideCurtains(graphics, 1, 6, 14);
                        break;
                    case 1:
                    case 2:
                    case 4:
                    case 7:
                    case 9:
                    case 11:
                    case 13:
                    case 14:
                    case 15:
                    case 17:
                    case 20:
                    case 22:
                    case 23:
                    case 24:
                    case 27:
                    case 29:
                    case 30:
                    case 32:
                        slideCurtains(graphics, 0, 6, 14);
                        break;
                    case 3:
                    case 8:
                    case 10:
                    case 12:
                    case 16:
                    case 21:
                    case 25:
                    case 31:
                        slideCurtains(graphics, 0, 6, 14);
                        drawInventory(graphics);
                        break;
                    case 5:
                    case 18:
                    case 33:
                        slideCurtains(graphics, 2, 6, 14);
                        break;
                    case 26:
                        Graphics g = graphics;
                        // The trap sprite plays 3 frames, one every 200 ms of wall-clock time, so
                        // its speed does not depend on the frame rate. This runs three times, with
                        // hitState going 0..2, before moving to sub-state 27.
                        if (hitState < 3) {
                            if (battleTime < 3) {
                                int screenX1 = 230 - cameraX;
                                int screenY1 = 572 - cameraY;
                                GameDataLoader.drawClippedImage(g, screenX1, screenY1, 168, 82 + battleTime * 9, 5, 9, GameDataLoader.trapImages[0]);
                                if (System.currentTimeMillis() - frameStamp >= 200L) {
                                    ++battleTime;
                                    frameStamp = System.currentTimeMillis();
                                }
                            } else {
                                battleTime = 0;
                                ++hitState;
                            }
                        } else {
                            subState2 = 27;
                            // The phone only vibrates when GameDataLoader.loadDone is set.
                            if (GameDataLoader.loadDone) {
                                GameMIDlet.display.vibrate(500);
                            }
                            hitState = 0;
                        }
                        slideCurtains(graphics, 0, 6, 14);
                        break;
                }
                break;
            case 2:
                switch (subState2) {
                    case 2:
                        slideCurtains(graphics, 1, 6, 14);
                        break;
                    case 3:
                    case 5:
                        slideCurtains(graphics, 0, 6, 14);
                        drawInventory(graphics);
                        break;
                    case 4:
                        slideCurtains(graphics, 0, 6, 14);
                        // The sprite moves right 5 px per frame and cycles three 28-px frames.
                        // Once x reaches 240 it is reset to 83 for the next run, and the scene
                        // moves on to sub-state 5 with dialogue line 17.
                        if (sizeTable[0] < 240) {
                            GameDataLoader.drawClippedImage(graphics, sizeTable[0], pointerXY[1] - 35, 0 + battleTime * 28, 0, 28, 33, GameDataLoader.trapImages[5]);
                            if (battleTime < 2) {
                                ++battleTime;
                            } else {
                                battleTime = 0;
                            }
                            sizeTable[0] += 5;
                            break;
                        }
                        sizeTable[0] = 83;
                        subState2 = 5;
                        battleTime = 0;
                        cursorCol = 59;
                        selectedRow = 17;
                        detailLines = GameDataLoader.splitString(dialogueLines[sceneType][selectedRow]);
                        break;
                    case 6:
                        slideCurtains(graphics, 0, 6, 14);
                        break;
                    case 7:
                        slideCurtains(graphics, 2, 6, 14);
                        break;
                }
                break;
            case 3:
                switch (subState2) {
                    case 2:
                        slideCurtains(graphics, 1, 6, 14);
                        break;
                    case 3:
                    case 6:
                    case 8:
                        slideCurtains(graphics, 0, 6, 14);
                        drawInventory(graphics);
                        break;
                    case 4:
                    case 9:
                        slideCurtains(graphics, 0, 6, 14);
                        break;
                    case 5:
                        slideCurtains(graphics, 0, 6, 14);
                        GameDataLoader.drawAnimFrame(graphics, (byte) 9, battleTime, loader.sheetShorts, GameDataLoader.animBytes, GameDataLoader.trapImages[4], 1);
                        break;
                    case 7:
                        slideCurtains(graphics, 0, 6, 14);
                        // This mirrors scene 2. The sprite moves left 5 px per frame until x is 0
                        // or less, is then reset to 240, and the scene goes to sub-state 8 with
                        // line 26.
                        if (sizeTable[1] > 0) {
                            GameDataLoader.drawClippedImage(graphics, sizeTable[1], pointerXY[0] + 2, 0 + battleTime * 21, 34, 21, 33, GameDataLoader.trapImages[5]);
                            if (battleTime < 2) {
                                ++battleTime;
                            } else {
                                battleTime = 0;
                            }
                            sizeTable[1] -= 5;
                            break;
                        }
                        sizeTable[1] = 240;
                        subState2 = 8;
                        battleTime = 0;
                        cursorCol = 38;
                        selectedRow = 26;
                        detailLines = GameDataLoader.splitString(dialogueLines[sceneType][selectedRow]);
                        break;
                    case 10:
                        slideCurtains(graphics, 2, 6, 14);
                        break;
                }
                break;
            case 4:
            case 7:
            case 8:
            case 9:
                switch (subState2) {
                    case 2:
                        slideCurtains(graphics, 1, 6, 14);
                        break;
                    case 3:
                        slideCurtains(graphics, 0, 6, 14);
                        drawInventory(graphics);
                        break;
                    case 4:
                        slideCurtains(graphics, 0, 6, 14);
                        break;
                    case 5:
                        slideCurtains(graphics, 2, 6, 14);
                        break;
                }
                break;
            case 5:
                switch (subState2) {
                    case 2:
                        slideCurtains(graphics, 1, 6, 14);
                        break;
                    case 3:
                    case 6:
                    case 8:
                        slideCurtains(graphics, 0, 6, 14);
                        drawInventory(graphics);
                        break;
                    case 4:
                    case 5:
                    case 7:
                    case 9:
                        slideCurtains(graphics, 0, 6, 14);
                        break;
                    case 10:
                        slideCurtains(graphics, 2, 6, 14);
                        break;
                }
                break;
            case 6:
                // screenRanges holds world coordinates, so the camera offset is subtracted to
                // place the image on screen.
                if (animState == 2) {
                    int screenX2 = screenRanges[0] - cameraX;
                    int screenY2 = screenRanges[1] - cameraY;
                    GameDataLoader.drawClippedImage(graphics, screenX2, screenY2, 0, 0, 81, 99, GameDataLoader.beginImage);
                }
                switch (subState2) {
                    case 2:
                    case 4:
                        slideCurtains(graphics, 1, 6, 14);
                        break;
                    case 3:
                    case 5:
                        slideCurtains(graphics, 0, 6, 14);
                        drawInventory(graphics);
                        break;
                    case 6:
                        slideCurtains(graphics, 0, 6, 14);
                        break;
                    case 7:
                        slideCurtains(graphics, 2, 6, 14);
                        break;
                }
        }
    }


    /**
     * This maps a portrait code to an icon frame for the characterImage strip. Codes 0..4, 5..9
     * and 10..14 share one frame each. Any code not listed falls back to frame 0, the same as code
     * 23.
     */
    private static final byte tileFrame(byte tileIndex) {
        switch (tileIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                return 15;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                return 14;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                return 1;
            case 15:
                return 10;
            case 19:
                return 6;
            case 21:
                return 11;
            case 23:
                return 0;
            case 24:
                return 7;
            default:
                return 0;
        }
    }


    /**
     * Codes 35..37 reuse head cells 15, 20 and 21. Every other code is used directly as the cell
     * index.
     */
    private static final byte tileToCell(byte tileIndex) {
        switch (tileIndex) {
            case 35:
                return 15;
            case 36:
                return 20;
            case 37:
                return 21;
            default:
                return tileIndex;
        }
    }


    // style 0 draws a drop shadow one pixel down-right, style 1 an embossed edge one pixel below.
    private final static void drawTextStyled(Graphics graphics, int shadowColor, int textColor, int x, int y, int style, String text) {
        // Both styles use anchor 20, which is TOP | LEFT. Any style other than 0 or 1 draws
        // nothing.
        switch (style) {
            case 0:
                graphics.setColor(shadowColor);
                graphics.drawString(text, x + 1, y + 1, 20);
                graphics.setColor(textColor);
                graphics.drawString(text, x, y, 20);
                break;
            case 1:
                graphics.setColor(shadowColor);
                graphics.drawString(text, x, y, 20);
                graphics.setColor(textColor);
                graphics.drawString(text, x, y - 1, 20);
        }
    }


    /**
     * This shows the dialogue for the current scene. The text is indented to x 50 so it clears the
     * portrait at x 5..44.
     */
    private static final void drawInventory(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        for (int i = 0; i < detailLines.length; ++i) {
            drawTextStyled(graphics, 7697267, 16777215, 50, 6 + i * 20, 0, detailLines[i]);
        }
        GameDataLoader.drawClippedImage(graphics, 5, 0, 0, 335, 39, 36, GameDataLoader.tradeImage);
        byte tileCode;
        // byteTableS and cellPairs are indexed by dirtyFlag and then by selectedRow, so both must
        // cover every dialogue line of the current scene.
        int iconCell = tileFrame(tileCode = byteTableS[dirtyFlag][selectedRow]) * 12;
        GameDataLoader.drawClippedImage(graphics, 7, 37, 226, iconCell, 35, 11, GameDataLoader.characterImage);
        byte tileCode2;
        int headCol = (tileCode2 = tileToCell(tileCode)) % 5 * 28;
        int headRow = tileCode2 / 5 * 31;
        GameDataLoader.drawClippedImage(graphics, 10, 2, headCol, headRow, 28, 31, GameDataLoader.headImage);
        GameDataLoader.drawClippedImage(graphics, 220, 24, 50, 322, 18, 11, GameDataLoader.tradeImage);
        // The small indicator steps through 4 frames, 4 ticks each, moving down 2 px per frame: y
        // offsets 0, 2, 4 and 6, source x 69, 75, 81 and 87. runState wraps at 16, so this keeps
        // looping.
        if (runState < 16) {
            GameDataLoader.drawClippedImage(graphics, 226, 34 + (runState / 4 << 1), 69 + (runState / 4) * 6, 322, 6, 5, GameDataLoader.tradeImage);
            ++runState;
            if (runState >= 16) {
                runState = 0;
            }
        }
        Graphics g = graphics;
        byte state[];
        (state = new byte[2])[0] = cellPairs[dirtyFlag][selectedRow << 1];
        state[1] = cellPairs[dirtyFlag][(selectedRow << 1) + 1];
        if (state[0] != -1 && crouchState < 10) {
            // (width - 16) / 2 centres the 16-px bubble over the actor. It is drawn 20 px above
            // the actor's y.
            int screenX = actors[state[0]].getX() + (actors[state[0]].getWidth() - (24 - 8)) / 2;
            int screenY = actors[state[0]].getY();
            GameDataLoader.drawClippedImage(g, screenX - cameraX, screenY - cameraY - 20, 139 + (crouchState / 2 << 4), state[1] << 4, 16, 16, GameDataLoader.headImage);
            // crouchState counts up to 9 and then stays there. The bubble plays frames 0..4
            // (crouchState / 2) once and then keeps showing frame 4 until crouchState is reset.
            ++crouchState;
            if (crouchState >= 10) {
                crouchState = 9;
            }
        }
    }


    // Draws the black bars; style 1 slides them in, style 2 slides them out.
    private static final void slideCurtains(Graphics graphics, int style, int speed1, int speed2) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        // pointerXY[0] is the height of the top bar and pointerXY[1] is the y of the bottom bar's
        // top edge. A 2-px trim strip is drawn on each inner edge.
        graphics.fillRect(0, 0, 240, pointerXY[0]);
        graphics.fillRect(0, pointerXY[1], 240, 320 - pointerXY[1]);
        GameDataLoader.drawClippedImage(graphics, 0, pointerXY[0], 0, 333, 240, 2, GameDataLoader.tradeImage);
        GameDataLoader.drawClippedImage(graphics, 0, pointerXY[1] - 2, 0, 333, 240, 2, GameDataLoader.tradeImage);
        switch (style) {
            case 1:
                // The top bar grows 6 px per frame: 0, 6, ..., 48, 54. On the next frame it is
                // snapped to 50, so it overshoots for one frame.
                if (pointerXY[0] < 50) {
                    pointerXY[0] += 6;
                } else {
                    pointerXY[0] = 50;
                }
                // For dirtyFlag 5 or 9 only the top bar moves, and the bottom bar stays wherever
                // it is.
                if (dirtyFlag == 5 || dirtyFlag == 9) {
                    return;
                }
                // The bottom bar rises 14 px per frame, from 320 to exactly 208 in 8 steps.
                if (pointerXY[1] > 208) {
                    pointerXY[1] -= 14;
                } else {
                    pointerXY[1] = 208;
                }
                return;
            case 2:
                if (pointerXY[0] > 0) {
                    pointerXY[0] -= 6;
                } else {
                    pointerXY[0] = 0;
                }
                if (dirtyFlag == 5 || dirtyFlag == 9) {
                    return;
                }
                if (pointerXY[1] < 320) {
                    pointerXY[1] += 14;
                } else {
                    pointerXY[1] = 320;
                }
                return;
            default:
                return;
        }
    }


    private void reset() {
        confirmStep = 0;
        // This forces a redraw and drops any held keys and queued events, so no input carries over
        // into the new state.
        dirty = true;
        for (int i = 0; i < 9; ++i) {
            keyHeld[i] = false;
        }
        events.removeAllElements();
    }


    private void drawEndScreen(Graphics graphics) {
        if (!this.confirmPending) {
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(GameDataLoader.mapImage, 0, 0, 0x14);
            // The two markers move by ballX and ballY. frameOffsets picks their 12-px frames,
            // spaced 13 px apart on the source strip.
            GameDataLoader.drawClippedImage(graphics, 72 + ballX, 159, 144 + frameOffsets[0] * 13, 321, 12, 12, GameDataLoader.mapImage);
            GameDataLoader.drawClippedImage(graphics, 113, 116 + ballY, 144 + frameOffsets[1] * 13, 321, 12, 12, GameDataLoader.mapImage);
            // fileCount icons are drawn 38 px apart from x 45. Their source cells are 36 px apart.
            for (int i = 0; i < fileCount; ++i) {
                GameDataLoader.drawClippedImage(graphics, 45 + i * 38, 46, i * 36, 320, 35, 40, GameDataLoader.mapImage);
            }
        } else {
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(0xffffff);
            graphics.drawString("\u68fa\u6750\u88ab\u6253\u5f00...", 120, 150, 17);
            graphics.setColor(0xffff00);
            graphics.drawString("\u7ee7 \u7eed", 180, 300, 20);
        }
    }


    private static void initLevel() {
        loader.loadMapImage((byte) 1);
        if (GameDataLoader.playerImages[16] == null) {
            // The player image at slot 16 is loaded only once. Its id is added to loadedIds the
            // first time it is loaded.
            loadedIds.addElement(new Integer(16));
            GameDataLoader.playerImages[16] = loader.loadIndexedImage("playeri", "a", 16);
        }
        beatTimer = 40;
        gravityDir = 2;
        jumpCharge = 0;
        // cameraLevel is the width of the playfield. With 120, each side bar is (240 - 120) / 2 =
        // 60 px wide.
        cameraLevel = 120;
        confirmStep = 0;
        dashSpeed = 8;
        cameraY = 0;
        cameraX = 0;
        actors[1].posX = 109;
        actors[1].posY = 120;
        actors[1].state = 2;
        actors[1].direction = 0;
        monsters[0].initSprite(110, 300, 120, 117, 10, 0x10, 0);
        monsters[0].start(0, 2, dashSpeed, 0, 0);
        dirty = true;
    }


    private static void scrollLeft() {
        actors[1].direction = 0;
        // Subtraction binds tighter than >>, so the left limit is (240 - cameraLevel) / 2, which
        // is 60 with cameraLevel 120. The actor moves 6 px and is clamped to that limit.
        if (actors[1].posX > 240 - cameraLevel >> 1) {
            actors[1].posX -= 6;
            if (actors[1].posX <= 240 - cameraLevel >> 1) {
                actors[1].posX = 240 - cameraLevel >> 1;
            }
        }
    }


    private static void scrollRight() {
        actors[1].direction = 0;
        // The right limit is margin + cameraLevel - 22, which is 60 + 120 - 22 = 158 with
        // cameraLevel 120.
        if (actors[1].posX < (240 - cameraLevel) / 2 + cameraLevel - 22) {
            actors[1].posX += 6;
            if (actors[1].posX >= (240 - cameraLevel) / 2 + cameraLevel - 22) {
                actors[1].posX = (240 - cameraLevel) / 2 + cameraLevel - 22;
            }
        }
    }


    private static boolean reachedGoal() {
        // This is true once the monster's y is at or above the actor's y. drawResultScreen treats
        // that as the losing condition.
        if (monsters[0].posY <= actors[1].posY) {
            return true;
        }
        return false;
    }


    private static void drawGrid(Graphics graphics, int cellWidth) {
        // This draws 5 columns of 24-px tiles starting at the playfield's left edge. With a 120
        // width they fill it exactly. beatTimer scrolls all 15 rows upward.
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 15; j++) {
                GameDataLoader.drawClippedImage(graphics, (240 - cellWidth >> 1) + i * 24, j * 24 - beatTimer, 0, 25, 0x18, 0x18, GameDataLoader.mapImage);
            }
        }
    }


    private static void drawLetterbox(Graphics graphics) {
        graphics.setColor(0);
        for (int i = 0; i < 2; i++) {
            // Bar 0 is at x 0 and bar 1 at x = cameraLevel + margin, which is 180 with cameraLevel
            // 120. Each bar is one margin wide.
            graphics.setClip(i * (cameraLevel + (240 - cameraLevel) / 2), 0, (240 - cameraLevel) / 2, 320);
            graphics.fillRect(i * (cameraLevel + (240 - cameraLevel) / 2), 0, (240 - cameraLevel) / 2, 320);
        }
    }


    private static void drawScoreBoard(Graphics graphics) {
        GameDataLoader.drawClippedImage(graphics, 97, 0, 0, 0, 46, 25, GameDataLoader.mapImage);
        graphics.setClip(100, 2, 40, 20);
        graphics.setColor(0);
        graphics.fillRect(100, 2, 40, 20);
        graphics.setFont(smallPlainFont);
        // The score colour alternates on the parity of flashTick.
        if (flashTick % 2 == 0) {
            graphics.setColor(0xfb82bb);
        } else if (flashTick % 2 == 1) {
            graphics.setColor(0xb22869);
        }
        // Anchor 17 is TOP | HCENTER, so the "gravityDir : jumpCharge" text is centred on x 120.
        graphics.drawString(new StringBuffer(String.valueOf(gravityDir)).append(" : ").append(jumpCharge).toString(), 120, 2, 17);
    }


    private void drawResultScreen(Graphics graphics) {
        graphics.setColor(0xffffff);
        graphics.setFont(smallPlainFont);
        graphics.setClip(0, 0, 240, 320);
        // Winning requires both counters to be zero. This check comes before reachedGoal, so it
        // wins when both are true. When neither holds, nothing is drawn and confirmPending is left
        // unchanged.
        if (gravityDir == 0 && jumpCharge == 0) {
            graphics.drawString("\u9003\u4ea1\u6210\u529f\uff01", 120, 130, 17);
            graphics.setColor(0xffff00);
            graphics.drawString("\u7ee7 \u7eed", 180, 300, 20);
            // Setting confirmPending switches drawEndScreen from the map to the black message
            // screen.
            this.confirmPending = true;
        } else if (reachedGoal()) {
            graphics.drawString("\u9003\u4ea1\u5931\u8d25\uff01", 120, 130, 17);
            graphics.setColor(0xffff00);
            graphics.drawString("\u91cd\u65b0\u5f00\u59cb", 5, 300, 20);
            this.confirmPending = false;
        }
    }

    // Shows the instructions of the current mini game for five seconds.
    private static void drawMiniGameInfo(Graphics g) {
        // The clip is reset to the whole 240x320 screen so an earlier clip cannot cut the text.
        // Lines are 20 px apart from y 50, and anchor 17 (HCENTER | TOP) centres them on x 120.
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setFont(GameConstants.smallPlainFont);
        g.setColor(0xFFFFFF);

        for (int i = 0; i < GameConstants.minigameTexts[dialogMode].length; ++i) {
            g.drawString(GameConstants.minigameTexts[dialogMode][i], 120, 50 + i * 20, 17);
        }

        if (System.currentTimeMillis() - lastEndTime >= 5000L) {
            // Restarting infoTimer lets the next phase time itself from the moment the
            // instructions close.
            dirty = false;
            lastEndTime = System.currentTimeMillis();
        }
    }

    public final void run() {
        long frameEnd = 0L;
        // Records how far the frame got when the outer catch fires: 1 input, 2 update, 3 paint.
        int step = 0;
        while (screenState != -1) {
            try {
                frameEnd = System.currentTimeMillis() + frameDelay;
                step = 1;
                handleInput2();
                step = 2;
                try {
                    switch (screenState) {
                        case 0:
                            // -1 is the value the run loop stops on, so this ends the game 6.5 s
                            // after stateTimer was last set.
                            if (System.currentTimeMillis() - startTime > 6500L) {
                                setState(-1, -1, -1, -1);
                                startTime = System.currentTimeMillis();
                            }
                            break;
                        case 1:
                            // The logo advances one frame per loop pass up to the last keyTable
                            // index. Only then does the 2.5 s wait on stateTimer decide the switch
                            // to state 6.
                            if (battleTime < GameDataLoader.keyTable.length - 1) {
                                battleTime++;
                                break;
                            }
                            if (System.currentTimeMillis() - startTime > 2500L) {
                                setState(6, -1, -1, -1);
                                battleTime = 0;
                            }
                            break;
                        case 3:
                            switch (subState) {
                                case 0:
                                    break;
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                    // Every menu state except 0 cycles animFrame through 0..32.
                                    if (animFrame < 32) {
                                        animFrame++;
                                        break;
                                    }
                                    animFrame = 0;
                                    break;
                                default:
                                    if (animFrame < 32) {
                                        animFrame++;
                                        break;
                                    }
                                    animFrame = 0;
                                    break;
                            }
                            break;
                        case 4:
                            switch (mode) {
                                case 1:
                                    // While loading (loadState 0), textScroll slides left 4 px per
                                    // frame down to a floor of 4. loadState 1 resets it and moves
                                    // to 2. In state 2, pendingAction runs once, and loadState -1
                                    // stops further dispatch.
                                    if (GameDataLoader.loadState == 0) {
                                        if (animTimer > 1) {
                                            animTimer -= 4;
                                        }
                                        if (animTimer < 4) {
                                            animTimer = 4;
                                        }
                                    } else if (GameDataLoader.loadState == 1) {
                                        animTimer = 0;
                                        GameDataLoader.loadState = 2;
                                    } else if (GameDataLoader.loadState == 2) {
                                        switch (fightResult) {
                                            case 0:
                                                setupStage();
                                                setState(4, 2, -1, -1);
                                                updateGame();
                                                break;
                                            case 1:
                                                setState(3, -1, -1, -1);
                                                selectedRow = 0;
                                                break;
                                            case 2:
                                                setState(4, 3, 5, 6);
                                                break;
                                            case 3:
                                                // loadMode must be set before loadWorld so the world
                                                // loads in mode 2.
                                                foundMode = 2;
                                                setupStage();
                                                setState(4, 2, -1, -1);
                                                updateGame();
                                                selectedRow = 0;
                                                break;
                                            default:
                                                break;
                                        }
                                        GameDataLoader.loadState = -1;
                                    }
                                    // frameStep cycles 0..4 while the loading screen shows.
                                    if (++optionIndex > 4) {
                                        optionIndex = 0;
                                    }
                                    break;
                                case 2:
                                    if (busy) {
                                        autoGameUpdate();
                                    }
                                    // Scroll the camera after the player when it moved.
                                    if (actors[1].posX != lastHeroX || actors[1].posY != lastHeroY) {
                                        // The camera follows only once the player's centre has
                                        // passed the screen middle (y 160 or x 120 on the 240x320
                                        // screen) in the direction of travel. It then moves by
                                        // exactly the distance the player moved this frame. It is
                                        // clamped to 0..mapHeight-320 and 0..mapWidth2-240.
                                        // Example: with mapHeight 640, cameraY stays within
                                        // 0..320.
                                        switch (actors[1].direction) {
                                            case 0:
                                                if (actors[1].posY + (actors[1].height >> 1) - cameraY < 160 && cameraY > 0) {
                                                    cameraY -= lastHeroY - actors[1].posY;
                                                }
                                                if (cameraY < 0) {
                                                    cameraY = 0;
                                                }
                                                break;
                                            case 1:
                                                if (actors[1].posY + (actors[1].height >> 1) - cameraY > 160 && cameraY < mapHeight - 320) {
                                                    cameraY += actors[1].posY - lastHeroY;
                                                }
                                                if (cameraY > mapHeight - 320) {
                                                    cameraY = mapHeight - 320;
                                                }
                                                break;
                                            case 2:
                                                if (actors[1].posX + (actors[1].width >> 1) - cameraX < 120 && cameraX > 0) {
                                                    cameraX -= lastHeroX - actors[1].posX;
                                                }
                                                if (cameraX < 0) {
                                                    cameraX = 0;
                                                }
                                                break;
                                            case 3:
                                                if (actors[1].posX + (actors[1].width >> 1) - cameraX > 120 && cameraX < mapWidth2 - 240) {
                                                    cameraX += actors[1].posX - lastHeroX;
                                                }
                                                if (cameraX > mapWidth2 - 240) {
                                                    cameraX = mapWidth2 - 240;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    // These must be stored after the camera step, so the next
                                    // frame compares against this frame's position. Without that,
                                    // the camera would move by the whole distance since the last
                                    // update.
                                    lastHeroX = actors[1].posX;
                                    lastHeroY = actors[1].posY;
                                    updateGame();
                                    // Every scratchBuffer slot holding 1 triggers the event of
                                    // that index, once per frame while it stays 1.
                                    for (int i = 0; i < GameConstants.scratchBuffer.length; i++) {
                                        if (GameConstants.scratchBuffer[i] == 1) {
                                            triggerEvent(i);
                                        }
                                    }
                                    switch (currentMap) {
                                        case 1:
                                            if (flags[1] == 2) {
                                                if (animFrame < 48) {
                                                    animFrame++;
                                                } else {
                                                    animFrame = 0;
                                                }
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 3:
                                    // The panel blink counters run only while a panel is open:
                                    // animFrame 0..16 and blinkFrame 0..8.
                                    if (panelState != -1) {
                                        if (animFrame < 16) {
                                            animFrame++;
                                        } else {
                                            animFrame = 0;
                                        }
                                        if (animFrame2 < 8) {
                                            animFrame2++;
                                        } else {
                                            animFrame2 = 0;
                                        }
                                    }
                                    switch (panelState) {
                                        case 1:
                                            if (editState == 1) {
                                                // Items are stored in pairs, so row r, column c of
                                                // this list reads slot 8r + 2c. The marquee moves 3
                                                // px per frame and wraps to x 240 once the text has
                                                // passed its end, at 18 px per character. Example: a
                                                // 10-character name wraps at 73 - 180 = -107, about
                                                // 116 frames after restarting.
                                                if (inventory[(cursorRow2 << 3) + (cursorCol2 << 1)] != -1 && (animTimer -= 3)
                                                        <= 73 - GameDataLoader.needStrings[(inventory[(cursorRow2 << 3) + (cursorCol2 << 1)] << 1) + 1].length() * 18) {
                                                    animTimer = 240;
                                                }
                                                break;
                                            }
                                            // Outside the item list, the scrolled text is the
                                            // description of the selected party member's equipment.
                                            // partyOrder maps the selection to a players index.
                                            if (editState == 0 && actors[cardTable[selectedRow]].equipment[cursorCol2] != -1
                                                    && (animTimer -= 3) <= 73 - GameDataLoader.needStrings[(actors[cardTable[selectedRow]].equipment[cursorCol2] << 1) + 1].length() * 18) {
                                                animTimer = 240;
                                            }
                                            break;
                                        case 2:
                                            // Only list modes 0 and 1 scroll the message. Any
                                            // other mode, or text not yet fully past, leaves
                                            // textScroll unchanged.
                                            if (editState != 0 && editState != 1 || (animTimer -= 3) > 73 - statusText.length() * 18) {
                                                break;
                                            }
                                            animTimer = 240;
                                            break;
                                        case 3:
                                            if (editState == 0 && (animTimer -= 3) <= 73 - GameConstants.skillTexts[cursorCol2 + 12].length() * 18) {
                                                animTimer = 240;
                                            }
                                            break;
                                        case 4:
                                            // The tip marquee uses a narrower window: it wraps at
                                            // 28 - 18 per character and restarts at 117.
                                            if (cardCount != 0 && (animTimer -= 3) <= 28 - GameConstants.menuLabels[cursorRow << 1].length() * 18) {
                                                animTimer = 117;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 4:
                                    updateGame();
                                    switch (actionState) {
                                        case 0:
                                            switch (npcs[entryIndex].facing) {
                                                case 1:
                                                    // Dialogue text scrolls 2 px per frame between x 115
                                                    // and 15 - 18 per character. dialogLines maps the
                                                    // selection to a dialogueLines2 index.
                                                    if (cursorCol != 0 && (animTimer -= 2) <= 15 - GameConstants.dialogueLines2[itemIds[selectedRow]].length() * 18) {
                                                        animTimer = 115;
                                                    }
                                                    break;
                                                case 3:
                                                    // For this NPC kind, the first two selections carry
                                                    // no scrolled line, so the index is offset by 2.
                                                    if (selectedRow > 1 && (animTimer -= 2) <= 15 - GameConstants.dialogueLines2[itemIds[selectedRow - 2]].length() * 18) {
                                                        animTimer = 115;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        case 2:
                                        case 3:
                                        case 4:
                                            if ((animTimer -= 2) <= 73 - GameDataLoader.needStrings[(currentItemId << 1) + 1].length() * 18) {
                                                animTimer = 240;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 5:
                                    // Each entity update runs inside its own try, so a failure is
                                    // only printed. The load dispatch and the battle states below
                                    // still run in the same frame.
                                    try {
                                        for (int i = 0; i < actors.length; i++) {
                                            if (actors[i].active3 && actors[i].visible) {
                                                actors[i].update();
                                            }
                                        }
                                        // Only slots whose state is not -1 are active; -1 marks a
                                        // free enemy slot.
                                        for (int i = 0; i < monsters.length; i++) {
                                            if (monsters[i].state != -1) {
                                                monsters[i].actionUpdate();
                                            }
                                        }
                                        screen.updateAction();
                                        // animFrame cycles 0..99 during battle.
                                        if (animFrame < 100 && ++animFrame == 100) {
                                            animFrame = 0;
                                        }
                                    } catch (Exception ex) {
                                        System.out.println(new StringBuffer("fightUpdate: ").append(ex).toString());
                                    }
                                    // loadState 1 marks a finished load. The pending battleAction
                                    // runs exactly once, then loadState returns to 0.
                                    if (GameDataLoader.loadState == 1) {
                                        switch (fightEvent) {
                                            case 0:
                                                switch (battleSlots[1]) {
                                                    case 0:
                                                    case 2:
                                                    case 3:
                                                    case 4:
                                                        setState(4, 5, 3, -1);
                                                        updateActorMove(canAdvance(), resolveTaskKind());
                                                        break;
                                                    case 1:
                                                        setState(4, 5, 1, 1);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                break;
                                            case 1:
                                                // buffTimers[4] holds the chosen item or skill id
                                                // and buffTimers[5] its target, for the player at
                                                // battleInfo[0].
                                                selectAction(actors[battleSlots[0]].buffTimers[4], 1);
                                                applyAction(1, (byte) actors[battleSlots[0]].buffTimers[4], actors[battleSlots[0]].buffTimers[5]);
                                                break;
                                            case 2:
                                                // The item id is computed from the 6-wide battle
                                                // grid cursor, and the current selection is the
                                                // target.
                                                applyAction(1, (byte) (cursorRow2 * 6 + (cursorCol2 << 1)), selectedRow);
                                                break;
                                            case 3:
                                                runPetThinking(equippedIdx);
                                                break;
                                            default:
                                                break;
                                        }
                                        GameDataLoader.loadState = 0;
                                    }
                                    switch (battleState) {
                                        case 1:
                                            // A battle message stays up for 2 seconds measured
                                            // from stateTimer.
                                            if (autoSaveDue && System.currentTimeMillis() - startTime >= 2000L) {
                                                autoSaveDue = false;
                                            }
                                            switch (battleSubState) {
                                                case 3:
                                                    // The battle item grid has 6 slots per row, unlike
                                                    // the 8 used by the field item list. Its marquee
                                                    // restarts at 175 and wraps once textScroll drops
                                                    // below 68 - 18 per character.
                                                    if (inventory[cursorRow2 * 6 + (cursorCol2 << 1)] != -1 && (animTimer -= 3)
                                                            < 68 - GameDataLoader.needStrings[(inventory[cursorRow2 * 6 + (cursorCol2 << 1)] << 1) + 1].length() * 18) {
                                                        animTimer = 175;
                                                    }
                                                    if (animFrame2 < 8) {
                                                        animFrame2++;
                                                        break;
                                                    }
                                                    animFrame2 = 0;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        case 3:
                                            // Forcing action 14 and moving the tutorial to step 9
                                            // makes this happen only once.
                                            if (actorSwapPending && bossPhase2 == 8) {
                                                actors[battleSlots[0]].setState(14);
                                                bossPhase2 = 9;
                                            }
                                            break;
                                        case 4:
                                            // While frames 8 to 11 of enemy action 11 play,
                                            // cameraY holds 8. It is set back to 0 on every other
                                            // frame, so the offset never stays behind.
                                            if (monsters[1].state == 11) {
                                                if (monsters[1].frameCounter >= 8 && monsters[1].frameCounter <= 11) {
                                                    cameraY = 8;
                                                } else {
                                                    cameraY = 0;
                                                }
                                            }
                                            break;
                                        case 8:
                                            if (dialogState < 2) {
                                                // The capture waits for two 500 ms ticks, about one
                                                // second, before it resolves.
                                                if (dialogTimer < 2) {
                                                    if (System.currentTimeMillis() - frameStamp >= 500L) {
                                                        dialogTimer++;
                                                        frameStamp = System.currentTimeMillis();
                                                    }
                                                    break;
                                                }
                                                if (dialogTimer == 2) {
                                                    // 0: a monster's reaction (Enemy states 4, 5, 15) or a
                                                    // failed flee ends the hero's action; 1: a hero's
                                                    // reaction ends the monster's action.
                                                    switch (dialogState) {
                                                        case 0:
                                                            resolveActorAttack();
                                                            break;
                                                        case 1:
                                                            resolveMonsterAttack();
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    // Step 3 with ticks -1 matches neither branch below,
                                                    // so the result is applied once and the state then
                                                    // stays idle until something resets dialogState.
                                                    dialogState = 3;
                                                    dialogTimer = -1;
                                                }
                                                break;
                                            }
                                            if (dialogState == 2) {
                                                // In battle modes 1 to 3 the attempt always fails
                                                // and returns to the battle menu. In other modes a
                                                // random roll above 60 ends the battle through
                                                // finishBattle(0, 1).
                                                if (animState != 1 && animState != 2 && animState != 3) {
                                                    if (GameDataLoader.randomInRange(101, 0) > 60) {
                                                        startTransition(0, 1);
                                                        dialogState = -1;
                                                        showMessage(GameConstants.messageTexts[13], 15, 0);
                                                    } else {
                                                        showMessage(GameConstants.messageTexts[12], 15, 0);
                                                        dialogState = 0;
                                                    }
                                                } else {
                                                    showMessage(GameConstants.messageTexts[41], 15, 0);
                                                    selectedRow = battleSlots[1];
                                                    setState(4, 5, 1, -1);
                                                    dialogState = -1;
                                                }
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 6:
                                    switch (difficultyLevel) {
                                        case 0:
                                            // Each fade level rises by 15 per frame, so 0 to 255
                                            // takes 17 frames. Once a level reaches 255, both
                                            // pixel buffers are dropped so their memory can be
                                            // reclaimed, and the transition moves to step 1.
                                            for (int i = 0; i < 2; i++) {
                                                if (baseOffsets[i] >= 255) {
                                                    baseOffsets[i] = 255;
                                                    for (int k = 0; k < 2; k++) {
                                                        cachedFrames[k] = null;
                                                        cachedMasks[k] = null;
                                                        baseOffsets[k] = 0;
                                                    }
                                                    difficultyLevel = 1;
                                                } else {
                                                    baseOffsets[i] += 15;
                                                }
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    if (animFrame < 48) {
                                        animFrame++;
                                        break;
                                    }
                                    animFrame = 0;
                                    break;
                                case 7:
                                    switch (dialogMode) {
                                        case 2: {
                                            if (!confirmPending) {
                                                // Bounce the aim inside its area.
                                                if (ballX <= 0) {
                                                    ballX = 0;
                                                    ballVelX = scrollSpeed;
                                                }
                                                if (ballX >= 83) {
                                                    ballX = 83;
                                                    ballVelX = -scrollSpeed;
                                                }
                                                if (ballY <= 0) {
                                                    ballY = 0;
                                                    ballVelY = maxFrames;
                                                }
                                                if (ballY >= 89) {
                                                    ballY = 89;
                                                    ballVelY = -maxFrames;
                                                }
                                                if (horizontalActive) {
                                                    if (ballVelX > 0) {
                                                        // The frame counters wrap within 0..4, counting up
                                                        // when moving forward and down when moving back, so
                                                        // the animation runs backwards on reversal.
                                                        if (frameOffsets[0] < 5) {
                                                            frameOffsets[0]++;
                                                            if (frameOffsets[0] == 5) {
                                                                frameOffsets[0] = 0;
                                                            }
                                                        }
                                                    } else if (ballVelX < 0 && frameOffsets[0] > -1) {
                                                        frameOffsets[0]--;
                                                        if (frameOffsets[0] == -1) {
                                                            frameOffsets[0] = 4;
                                                        }
                                                    }
                                                    ballX += ballVelX;
                                                }
                                                if (imageLoaded) {
                                                    if (ballVelY > 0) {
                                                        if (frameOffsets[1] < 5) {
                                                            frameOffsets[1]++;
                                                            if (frameOffsets[1] == 5) {
                                                                frameOffsets[1] = 0;
                                                            }
                                                        }
                                                    } else if (ballVelY < 0 && frameOffsets[1] > -1) {
                                                        frameOffsets[1]--;
                                                        if (frameOffsets[1] == -1) {
                                                            frameOffsets[1] = 4;
                                                        }
                                                    }
                                                    ballY += ballVelY;
                                                }
                                                // A hit needs both axes stopped with the aim inside
                                                // the target window. The screen offsets 72 and 116
                                                // mean aimX and aimY must each lie in 32..50.
                                                // Example: aimX 40, aimY 35 gives 112 and 151, which
                                                // counts as a hit.
                                                if (!horizontalActive && !imageLoaded && 72 + ballX >= 104 && 116 + ballY >= 148
                                                        && 72 + ballX <= 122 && 116 + ballY <= 166) {
                                                    fileCount++;
                                                }
                                            }
                                            // When the aim stops below four hits, it is reset to
                                            // the origin in the same frame. That reset is what
                                            // keeps one stop from being counted again on the next
                                            // frame. The fourth hit sets miniGameWon instead,
                                            // which freezes the aim and stops further counting.
                                            if (fileCount < 4) {
                                                if (!horizontalActive && !imageLoaded) {
                                                    try {
                                                        // This sleep runs on the game thread, so input,
                                                        // updates and repaint all pause for half a second
                                                        // before the next try starts.
                                                        Thread.sleep(500L);
                                                    } catch (InterruptedException ex) {
                                                        ex.printStackTrace();
                                                    }
                                                    ballX = 0;
                                                    ballY = 0;
                                                    scrollSpeed = 8;
                                                    maxFrames = 8;
                                                    // Each try restarts with only vertical motion at
                                                    // speed 8. stepX and stepY are not reset here; they
                                                    // keep their last direction until a wall flips them.
                                                    imageLoaded = true;
                                                    horizontalActive = false;
                                                    confirmPending = false;
                                                    frameOffsets[0] = 0;
                                                    frameOffsets[1] = 0;
                                                }
                                            } else {
                                                confirmPending = true;
                                            }
                                            try {
                                                Thread.sleep(10L);
                                                break;
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                                break;
                                            }
                                        }
                                        case 3: {
                                            // While the instructions are shown, nothing in this
                                            // mini game moves and the clock does not count down.
                                            if (!dirty) {
                                                actors[1].update();
                                                monsters[0].actionUpdate();
                                                for (int i = 0; i < 20; i++) {
                                                    if (effects[i].state != -1) {
                                                        effects[i].update();
                                                        if (effects[i].posY > 320) {
                                                            effects[i].state = -1;
                                                        }
                                                    }
                                                }
                                                for (int i = 0; i < effects2.length; i++) {
                                                    if (effects2[i].state != -1) {
                                                        effects2[i].updateAnimation();
                                                        if (effects2[i].posY > 320) {
                                                            effects2[i].state = -1;
                                                        }
                                                    }
                                                }
                                                // The road stripe offset runs from 40 down by
                                                // scrollSpeed, and wraps to 40 once it reaches 16 or
                                                // less: a 24 px repeat.
                                                if (beatTimer > 16 && (beatTimer -= dashSpeed) <= 16) {
                                                    beatTimer = 40;
                                                }
                                                try {
                                                    switch (confirmStep) {
                                                        case 0:
                                                            // Count down the remaining time once a second.
                                                            if (System.currentTimeMillis() - lastSecondTick >= 1000L) {
                                                                if (--jumpCharge < 0) {
                                                                    jumpCharge = 59;
                                                                    gravityDir--;
                                                                }
                                                                if (gravityDir < 1) {
                                                                    flashTick++;
                                                                }
                                                                if (gravityDir == 0 && jumpCharge == 0) {
                                                                    confirmStep = 1;
                                                                }
                                                                lastSecondTick = System.currentTimeMillis();
                                                            }
                                                            // The modulus is a fresh random value each frame, so
                                                            // the spawn gap varies. The counter is reset after
                                                            // every spawn.
                                                            if (++fpsCounter % GameDataLoader.randomInRange(10, 5) == 0) {
                                                                int spawnX = GameDataLoader.randomInRange(70, (240 - cameraLevel) / 2);
                                                                byte kind;
                                                                // Kinds 0 to 2 spawn traps and 3 to 5 spawn boxes.
                                                                // trapTypes holds pairs: the trap type, then the
                                                                // extra value passed to init.
                                                                if ((kind = (byte) GameDataLoader.randomInRange(6, 0)) < 3) {
                                                                    byte[] trapTypes = new byte[]{10, 3, 11, 4, 12, 5};
                                                                    byte trapType = trapTypes[kind << 1];
                                                                    int trapSlot;
                                                                    // With no free slot, this spawn is skipped.
                                                                    if ((trapSlot = findFreeTrap()) != -1) {
                                                                        // Width and height of a trap type are read as the
                                                                        // pair dataSkipSizes[2t] and dataSkipSizes[2t + 1].
                                                                        effects[trapSlot].initSprite(spawnX, -60, GameDataLoader.dataSkipSizes[trapType << 1],
                                                                                GameDataLoader.dataSkipSizes[(trapType << 1) + 1], trapType,
                                                                                trapTypes[(kind << 1) + 1], 0);
                                                                        effects[trapSlot].initTrap(trapSlot, (byte) 1, (byte) -1, (byte) 0);
                                                                        effects[trapSlot].state = 0;
                                                                    }
                                                                } else {
                                                                    int boxSlot;
                                                                    if ((boxSlot = findFreeBox()) != -1) {
                                                                        effects2[boxSlot].initSprite(spawnX, -60, 24, 24, 0, 0, 0);
                                                                        effects2[boxSlot].initBox(boxSlot, 0, 0);
                                                                    }
                                                                }
                                                                fpsCounter = 0;
                                                            }
                                                            // Objects scroll down by scrollSpeed every frame.
                                                            // Once they pass y 320 they are freed by the update
                                                            // loops above.
                                                            for (int i = 0; i < effects2.length; i++) {
                                                                if (effects2[i].state != -1) {
                                                                    effects2[i].posY += dashSpeed;
                                                                }
                                                            }
                                                            for (int i = 0; i < 20; i++) {
                                                                if (effects[i].state != -1) {
                                                                    effects[i].posY += dashSpeed;
                                                                }
                                                            }
                                                            if (actors[1].visible) {
                                                                checkTrapContact();
                                                                collectBoxReward();
                                                            }
                                                            // While blinkTicks counts down, the player is hidden
                                                            // on even ticks, which makes it flicker. It is made
                                                            // visible again when the count reaches 0. A hidden
                                                            // player does not fire.
                                                            if (blinkCount > 0 && --blinkCount <= 0) {
                                                                blinkCount = 0;
                                                                actors[1].visible = true;
                                                            }
                                                            if (blinkCount % 2 == 0 && blinkCount > 0) {
                                                                actors[1].visible = false;
                                                            } else {
                                                                actors[1].visible = true;
                                                            }
                                                            if (reachedGoal()) {
                                                                confirmStep = 1;
                                                            }
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    // This adds 80 ms to every frame of this mini game,
                                                    // on top of frameDelay.
                                                    Thread.sleep(80L);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                    break;
                                case 8:
                                    if (fadeOut) {
                                        // Alpha climbs 15 per frame until 255 (17 frames).
                                        // fadeDone is then set on each later frame.
                                        if (bufferIndex < 255) {
                                            bufferIndex += 15;
                                            break;
                                        }
                                        creditsDone = true;
                                    }
                                    break;
                                case 9:
                                    if (animFrame < 48 && ++animFrame == 48) {
                                        animFrame = 0;
                                    }
                                    break;
                                case 16:
                                    // Intro stages: 0 scrolls textScroll to 160 in steps of 8. 1
                                    // steps through introFrames[0] two entries at a time. 2 steps
                                    // through introFrames[1]. 3 and 4 each wait 81 frames. After
                                    // that the loading state runs pendingAction 1, which opens the
                                    // menu.
                                    switch (optionIndex) {
                                        case 0:
                                            if (animTimer < 160) {
                                                animTimer += 8;
                                                break;
                                            }
                                            animTimer = 0;
                                            optionIndex = 1;
                                            selectedRow = 0;
                                            break;
                                        case 1:
                                            if (selectedRow < (frameTable[0].length >> 1) - 1) {
                                                selectedRow++;
                                                break;
                                            }
                                            selectedRow = 0;
                                            optionIndex = 2;
                                            animTimer = 0;
                                            break;
                                        case 2:
                                            if (selectedRow < frameTable[1].length - 1) {
                                                selectedRow++;
                                                break;
                                            }
                                            optionIndex = 3;
                                            animTimer = 0;
                                            break;
                                        case 3:
                                            if (++animTimer > 80) {
                                                optionIndex = 4;
                                                animTimer = 0;
                                            }
                                            break;
                                        case 4:
                                            if (++animTimer > 80) {
                                                fightResult = 1;
                                                setState(4, 1, -1, -1);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // Advance the play time clock (hours, minutes, seconds).
                            if (System.currentTimeMillis() - dialogTime >= 1000L) {
                                counts2[2]++;
                                if (counts2[2] >= 60) {
                                    counts2[2] = 0;
                                    counts2[1]++;
                                    if (counts2[1] >= 60) {
                                        counts2[1] = 0;
                                        counts2[0]++;
                                    }
                                }
                                dialogTime = System.currentTimeMillis();
                            }
                            break;
                        case 6:
                            // Menu images are loaded only after the logo images are released, so
                            // both sets are never held at once. The menu needs loadProgress above
                            // 3 and 2.5 s on stateTimer.
                            if (idleCount > 3 && System.currentTimeMillis() - startTime > 2500L) {
                                GameDataLoader.releaseLogoImages();
                                loader.loadMenuImages();
                                setState(2, -1, -1, -1);
                                introBars[0] = 0;
                                introBars[1] = 10;
                                startTime = System.currentTimeMillis();
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception ex) {
                    System.out.println(new StringBuffer("update: ").append(ex).toString());
                }
                step = 3;
                // serviceRepaints blocks until the paint has finished, so the next update never
                // changes state while it is being drawn.
                repaint();
                serviceRepaints();
            } catch (Exception ex) {
                GameDataLoader.logException(ex);
                System.out.println(new StringBuffer("canvas run debug ").append(step).append(" ").append(mode).append(ex)
                        .toString());
            }
            // Lets other threads run before spinning on the frame deadline.
            Thread.yield();
            // Wait out the rest of the frame.
            while (frameEnd > System.currentTimeMillis()) {
            }
        }
        // Reached only after gameState becomes -1.
        GameMIDlet.instance.destroyApp(true);
    }
}
