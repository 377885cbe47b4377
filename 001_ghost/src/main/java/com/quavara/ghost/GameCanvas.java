package com.quavara.ghost;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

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
    private static int clickTimer;
    private static int animFrame3;
    private static int fadeStep;
    private static int bonusIndex;
    // 购物车光标 X 坐标
    private static int cursorX;
    private static int comboCount;
    private static int itemCount;
    private static int costValue;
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
    private static int mapWidth;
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
    public static byte difficulty = 3;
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
    public static boolean paused;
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
    private static boolean gameOver;
    // 购物车光标逻辑 X
    private static int cursorX2;
    private static int cursorY2;
    private static String messageText;
    private static byte charType;
    private static short charSpeed;
    private static boolean menuOpen;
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
    private static byte armorLevel;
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
}
