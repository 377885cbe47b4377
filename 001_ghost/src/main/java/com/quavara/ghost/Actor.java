/*
 * Models a player character: it holds level, experience and equipment, derives combat stats from
 * GameData tables scaled by level and equipment, and steps its animation once per tick in update.
 * While GameCanvas.paused2 is set, update plays a scripted sequence of direction and state pairs.
 * Otherwise it runs the normal animation, where some attack frames call GameCanvas.executeTurn and
 * the last frame returns the actor to its slot. setAction moves the actor step by step within map
 * bounds and GameCanvas passability checks, and activate starts a damage popup that update counts
 * down and paint draws.
 */
package com.quavara.ghost;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 角色类，继承自伤害效果类，处理角色的行为和属性
public final class Actor extends DamageEffect {   
	
	/**
	 * Picks the group of four GameData.aZ entries that paint uses to size and place the shadow;
	 * updateFrame sets it together with startY.
	 */
	private byte frameSpeed;
	byte[] equipment;
	byte strength2; // 力量属性2
	byte agility; // 敏捷属性
	byte luck; // 幸运属性
	byte vitality; // 体力属性
	byte spirit; // 精神属性
	byte wisdom; // 智慧属性
	/**
	 * Set per frame from GameData.ak during action states and cleared when the action ends.
	 */
	int drawOffsetX; // 绘制时X轴偏移量
	int drawOffsetY; // 绘制时Y轴偏移量
	boolean canMove; // 是否可以移动
	boolean isReady; // 角色是否准备好
	int maxExp; // 最大经验值
	int level; // 当前等级
	int exp; // 当前经验值
	int expBase; // 基础经验值
	int hitRate; // 命中率
	byte direction2; // 次方向
	int[] skillIds; // 技能ID数组
	int[] itemIds;  // 物品ID数组				
	private byte[] skillCooldowns; // 技能冷却时间数组
	// 每种角色的初始装备，每8项一组
	private static final byte[] skillTable = {
		-1, -1,  4, 14, -1, -1, -1, -1,
		-1, -1,  3, 13, -1, -1, -1, -1,
		-1, -1, 71, -1, -1, -1, -1, -1};
	/**
	 * A negative value stops scripted playback for this actor; otherwise it selects the
	 * GameData.ba sequence played while GameCanvas.paused2 is set.
	 */
	byte scriptIndex; // 脚本索引	
	
	// 构造函数，初始化装备数组和技能冷却数组
	public Actor() {
		// The eight equipment slots match the eight entries per type that init copies; every
		// itemIds entry starts at -1, while skillIds stays zero.
		equipment = new byte[8];
		skillCooldowns = new byte[10];
		itemIds = new int[6];
		skillIds = new int[3];
		
		strength2 = agility = luck = vitality = spirit = wisdom = 0;
		itemIds[0] = itemIds[1] = itemIds[2] = itemIds[3] = itemIds[4] = itemIds[5]= -1;
	}

	// 初始化角色属性
	public final void init(int level, int exp, int expBase, int str, int luk, int wis, int agil, int vit, int spi, boolean status) {
		this.level = level;
		this.exp = 0;
		this.expBase = expBase;
		hitRate = 100;
		maxExp = 5000;
		canMove = true;
		for (int i = 0; i < 10; i++) {
			skillCooldowns[i] = -1;
		}
		// Reads frame 0 for the current type, direction and state, so all three must be set before
		// init is called.
		startY = GameData.al[4 * type + direction][state][0];
		for (int i = 0; i < equipment.length; i++) {
			// Copies this type's eight entries, so type 1 reads skillTable[8] to skillTable[15];
			// the table holds 24 entries, so type must be 0 to 2.
			equipment[i] = skillTable[i+(type<<3)];
		}
		direction2 = -1;
		isReady = true;
	}

	// 设置角色动作
	public final void setAction(int direction) {
		// For a recognised direction code, state 0 only turns the actor and switches to state 1,
		// without moving. State 1 moves one targetX step per call, and an unrecognised code drops
		// back to state 0.
		switch (state) {
		case 0: 
			setDirection(direction);
			switch(direction) {
			case 8:
			case 20:
				state = 1;
				return;
			case 2:
			case 19:
				state = 1;
				return;
			case 4:
			case 21:
				state = 1;
				return;
			case 6:
			case 22:
				state = 1;
				return;
			}
			return;
		case 1: 
			setDirection(direction);
			switch(direction) {
			case 8:
			case 20:
				if (collideCheck(0, targetX) && getTop() + targetX < GameCanvas.mapHeight-height) {
					move(0, targetX);
				}
				return;
			case 2:
			case 19:
				// The step happens only if collideCheck passes and the edge stays inside the map.
				// Example: with targetX 4 and getTop 10, moving up gives 6 > 0, so the actor
				// moves; at getTop 4 the result 0 is not above 0, so it is blocked.
				if (collideCheck(0, -targetX) && getTop() - targetX > 0) {
					move(0, -targetX);
				}
				return;
			case 4:
			case 21:
				if (collideCheck(-targetX, 0) && getLeft() - targetX > 0) {
					move(-targetX, 0);
				}
				return;
			case 6:		
			case 22:
				if (collideCheck(targetX, 0) && getLeft() + targetX < GameCanvas.mapWidth-width) {
					move(targetX, 0);
				}
				return;
			}
			state = 0;
			return;
		}
	}

	// 获取角色的左边界
	public final int getLeft() {
		// Adds the x offset of the current frame startY, so the left edge follows the animation
		// frame and not posX alone.
		return posX + GameData.C[type][startY][2];
	}

	// 获取角色的上边界
	public final int getTop() {
		return posY + GameData.C[type][startY][3];
	}

	// 获取角色的宽度
	public final int getWidth() {
		// Reads entry 4k + 2 of GameData.B, where k is entry 1 of the current frame's GameData.C
		// row.
		return GameData.B[type][(GameData.C[type][startY][1] << 2) + 2];
	}
	
	// 根据动作设置角色方向
	private final void setDirection(int direction) {
		// Maps the two codes for each way onto direction 0 to 3, which also picks the GameData.al
		// row 4 * type + direction; any other code leaves direction unchanged.
		switch (direction) {
		case 8:
		case 20:
			this.direction = 1;
			return;
		case 2:
		case 19:
			this.direction = 0;
			return;
		case 4:
		case 21:
			this.direction = 2;
			return;
		case 6:
		case 22:
			this.direction = 3;
			return;
		}
	}

	/**
	 * Used by scripted playback; unlike setAction it skips collideCheck and instead clamps posX or
	 * posY to the range 0 to map size minus width or height.
	 */
	private void moveByDirection() {
		switch (direction) {
			case 0:
				move(0, -targetX);
				if (posY < 0) {
					posY = 0;
					return;
				}
				return;
			case 1:
				move(0, targetX);
				if (posY > GameCanvas.mapHeight - height) {
					posY = GameCanvas.mapHeight - height;
					return;
				}
				return;
			case 2:
				move(-targetX, 0);
				if (posX < 0) {
					posX = 0;
					return;
				}
				return;
			case 3:
				move(targetX, 0);
				if (posX > GameCanvas.mapWidth - width) {
					posX = GameCanvas.mapWidth - width;
					return;
				}
		}
		return;
	}

	// 更新角色状态
	public final void update() {		
		// strength works as a countdown: while nonzero it drops by one per tick, and the actor is
		// hidden when it reaches 0.
		if(strength != 0 && --strength <= 0)
            visible = false;

		if (GameCanvas.paused2) {
			//剧情自动移动角色  
			try {			
				 
				if (scriptIndex > -1) {
					if (frame >= GameData.al[4 * type + direction][state].length) {
						// Each step of the sequence is a pair, with direction at 2i and state at
						// 2i + 1, and GameCanvas.frameIndex[type] counts steps. A list of length 6
						// has 3 steps, so the index advances while it is below 2; after the last
						// step state 0 is set, and frame -1 plus the increment restarts at 0.
						if (GameCanvas.frameIndex[type]  < (GameData.ba[ GameCanvas.colorIndex][type][scriptIndex].length >> 1) - 1) {
							GameCanvas.frameIndex[type]++;
							setState(GameData.ba[ GameCanvas.colorIndex][type][scriptIndex][ (GameCanvas.frameIndex[type] << 1) + 1]);
							direction = GameData.ba[ GameCanvas.colorIndex][type][scriptIndex][ GameCanvas.frameIndex[type] << 1];
							updateFrame(0);
							switch (state) {
							case 1:
								moveByDirection();
								break;								
							}
						} else {
							setState(0);
							updateFrame(0);
							frame = -1;
						}
					} else {
						switch (state) {
							case 1:
								moveByDirection();
								break;							
						}
						updateFrame(frame);
					}
					frame++;
				}
			} catch (Exception e) {				
				 System.out.println(
					"actorAutoUpdate() : " + e);
			}			
		}
		else
		try
        {
                // When the animation runs out in scene 5, state 5 holds its last frame because
                // frame is decremented before the increment below, and other states go to state 3.
                // In other scenes states 1 and 2 loop and the rest return to 0.
                if(frame >= GameData.al[4 * type + direction][state].length)
                {
                    if(GameCanvas.sceneId == 5)
                    {
                        if(state != 5)
                        {
                            setState(3);
                            updateFrame(0);
                            frame = -1;
                        }
                        else
                            frame--;
                    } else
                    {
                        if(state == 1)
                           updateFrame (0);
                        else
                        if(state == 2)
						    updateFrame (0);
					    else
					    {
						    setState(0);
						    updateFrame(0);
					    }
					    frame = -1;
                    }
                } else
                {

                    switch(state)
                    {
                    case 4:
					case 6:
					case 7:
					case 8:
					case 9:
					case 10:
					case 5:
					case 11:
					case 12:
					case 13:
					case 14:
					case 15:
					case 16:
						// The state tests run before the array read, so states 4, 5 and 6 never
						// read row state - 7, which would be negative. A 1 at this frame
						// increments GameCanvas.gameMode and calls GameCanvas.executeTurn.
						if(state != 6 && state != 4 && state != 5 && state != 15
								&& GameData.aj[type][(state - 7)][frame] == 1)
						{
							GameCanvas.gameMode++;
							GameCanvas.executeTurn();
						}
						// GameData.ak rows start at state 3 and hold an x, y pair per frame, so
						// frame 2 reads entries 4 and 5; a row of length 1 clears both offsets.
						if(GameData.ak[type][(state - 3)].length > 1)
						{
							drawOffsetX = GameData.ak[type][state - 3][frame << 1];
							drawOffsetY = GameData.ak[type][state - 3][(frame << 1) + 1];
						}
						else
						{
							drawOffsetX = 0;
							drawOffsetY = 0;
						}
						// On the last frame, states other than 4, 5 and 15 snap back to this
						// type's position pair in GameCanvas.barWidths plus the camera. Offsets
						// clear except in state 5, and setScreen runs for every state.
						if(frame >= GameData.al[4 * type + direction][state].length - 1)
						{
							if(state != 4 && state != 5 && state != 15)
							{
								posX = GameCanvas.barWidths[type << 1] + GameCanvas.cameraX;
								posY = GameCanvas.barWidths[(type << 1) + 1] + GameCanvas.cameraY;
							}
							if(state != 5)
							{
								drawOffsetX = 0;
								drawOffsetY = 0;
							}
							if(state == 6)
								GameCanvas.screenMode = 2;
							else if(state == 4 || state == 5 || state == 15)
								GameCanvas.screenMode = 1;
							GameCanvas.setScreen(((byte) (4)), ((byte) (5)), ((byte) (8)), -1);
						}
					}
                    updateFrame (frame);
                }
                frame++;
            }
            catch(Exception e)
            {
                System.out.println("actor.action_update: " + e + " " + type + " " + state + " " + direction + " " + frame);
            }
		// activate sets this popup countdown to 30; it falls by 2 per tick, so the popup shows for
		// 15 ticks.
		if (reserved1 > 0) reserved1 -= 2;
	}

	// 更新将要显示的帧
	 private final void updateFrame (int nextframe)
    {

      try {
      
        // On a bad index the exception is only logged, so startY and frameSpeed keep their
        // previous values.
        startY = GameData.al[4 * type + direction][state][nextframe];
		frameSpeed = GameData.aT[4 * type + direction][state][nextframe];
      }
      catch (Exception e)
        {
			 System.out.println("frameUpdate next: " + nextframe + " " + state + " " + e);
        }
    }
	// 获取攻击属性值
	public final int getAttack() {
		// Type base plus twice the level and twice getMaxMp, then luck percent of that, then
		// offset 4 of each item in slots 2 and 4, at 17 entries per item id. Example: base 10,
		// level 3 and getMaxMp 20 give 56; luck 10 adds 5 by integer division, giving 61.
		int i = GameData.aF[type * 14 + 2] + (level << 1) + (getMaxMp() << 1) ;
		i += luck*i/100;
		if (equipment[2] != -1) {			
				i += GameData.aw[4 + (equipment[2] * 17)];
		}
		if (equipment[4] != -1) {			
			i += GameData.aw[4 + (equipment[4] * 17)];
		}
		return i;
	}

	// 获取防御属性值
	public final int getDefense() {
		// Adds strength2 + spirit percent, then offset 6 of items in slots 1, 3, 5, 6 and 7; the
		// loop start and the skip leave out slots 0, 2 and 4.
		int defense = GameData.aF[type * 14 + 3] + level + getMaxHp() ;
		defense += (strength2+spirit)*defense/100;
		for (int i = 1; i < 8; i++) {
			if ((i == 2) || (i == 4)) {
				continue;
			}
			if (equipment[i] != -1) {
				defense += GameData.aw[6 + (equipment[i] * 17)];
			}
		}
		return defense;
	}

	// 获取魔法攻击属性值
	public final int getMagicAttack() {
		// Same form as getAttack, built on getSpeed, with item offset 5.
		int magicAttack = GameData.aF[type * 14 + 4] + (level << 1)+ (getSpeed() << 1);
		magicAttack += luck*magicAttack/100;
		if (equipment[2] != -1) {			
			magicAttack += GameData.aw[5 + (equipment[2] * 17)];
		}
		if (equipment[4] != -1) {		
			magicAttack += GameData.aw[5 + (equipment[4] * 17)];
		}
		return magicAttack;
	}

	// 获取魔法防御属性值
	public final int getMagicDefense() {
		// Same form as getDefense, built on getSpeed, with item offset 7.
		int i = GameData.aF[type * 14 + 5] + level + getSpeed();
		i += (strength2 + spirit) *i /100;
		for (int i2 = 1; i2 < 8; i2++) {
			if ((i2 == 2) || (i2 == 4)) {
				continue;
			}
			if (equipment[i2] != -1) {
				i += GameData.aw[7 + (equipment[i2] * 17)];
			}
		}
		return i;
	}

	// 获取最大生命值
	public final int getMaxHp() {
		// Base plus per-level growth from GameData.aD, so only the base counts at level 1; the
		// next three getters follow the same form with their own columns.
		return GameData.aF[type * 14 + 11] + GameData.aD[(type * 6) + 3] * (level - 1);
	}

	// 获取最大魔法值
	public final int getMaxMp() {
		return GameData.aF[type * 14 + 8] + GameData.aD[(type * 6) + 0] * (level - 1);
	}

	// 获取速度属性值
	public final int getSpeed() {
		return GameData.aF[type * 14 + 9] + GameData.aD[(type * 6) + 1] * (level - 1);
	}
	
	// 获取命中率
	public final int getHitRate() {
		return GameData.aF[type * 14 + 10] + GameData.aD[(type * 6) + 2] * (level - 1);
	}
	
	// 获取闪避率
	public final int getEvade() {
		// A hit rate of 30 adds 5 here and 2 in getCrit.
		return GameData.aF[type * 14 + 7] + getHitRate() / 6;
	}

	// 获取暴击率
	public final int getCrit() {
		int i = GameData.aF[type * 14 + 6] + getHitRate() / 15;
		if (equipment[2] != -1) {
			i += GameData.aw[8 + (equipment[2] * 17)];
		}
		return i;
	}

	// 获取生命条上限
	public final int getMaxExpValue() {
		// Upper bound for targetY, which drawHpBar divides by and addExp refills; slot 0 adds item
		// offset 14.
		int val = GameData.aF[type * 14 + 0] + GameData.aD[(type * 6) + 4] * (level - 1) + getMaxHp() * GameData.aE[type<<1];
		if (equipment[0] != -1) {				
				val += GameData.aw[14 + (equipment[0] * 17)];				
		}
		return val;
	}

	// 获取魔法条上限
	public final int getMaxSpValue() {
		// Upper bound for duration, which drawMpBar divides by and addExp refills; slot 0 adds
		// item offset 15.
		int val = GameData.aF[type * 14 + 1] + GameData.aD[(type * 6) + 5] * (level - 1)+ getSpeed()* GameData.aE[(type<<1)+1];		
		if (equipment[0] != -1) {				
			val += GameData.aw[15 + (equipment[0] * 17)];			
		}
		return val;
	}
	
	// 获取升级所需经验值
	public final int getExpToNextLevel() {
		if (level == 1) {
			return 480;
		} 		
		// Level 3 with expBase 480 needs 480 + 100 + 480 = 1060.
		return 480 + ((level - 2) * 100) + expBase;
	}

	// 添加经验值
	public final void addExp(int expToAdd) {
		// Gains at most one level per call, even if exp passes several thresholds. The old
		// threshold is subtracted and stored in expBase before level rises, so the next threshold
		// builds on it: level 1 with exp 500 becomes level 2 with exp 20, expBase 480 and next
		// threshold 960. At level 30, exp is held at the threshold.
		exp += expToAdd;
		if (exp >= getExpToNextLevel()) {
			if (level < 30) {
				exp -= getExpToNextLevel();
				expBase = getExpToNextLevel();
				level++;
				targetY = getMaxExpValue();
				duration = getMaxSpValue();
				
			} else {
				exp = getExpToNextLevel();
			}
		}
	}

	// 寻找可用的槽位
	public final byte findFreeSlot() {
		// Scans this type's rows of five in the shared static table and claims the first row whose
		// entry 3 is at most the level and whose entry 0 is 0, by setting that entry to 1.
		// Repeated calls therefore return later rows, and -1 once none qualify.
		for (byte b = 0; b < (GhostConstants.tileIds[type].length / 5); b++) {		
			if (level >= GhostConstants.tileIds[type][b * 5 + 3] &&
				GhostConstants.tileIds[type][b * 5 + 0] == 0) {
				GhostConstants.tileIds[type][b * 5 + 0] = 1;				
				return b;
			}
		}
		return -1;
	}

	// 绘制生命条
	public final void drawHpBar(Graphics g, int max, int x, int y, int width, int height, int color, Image image) {
		// max 50, targetY 30 and a bound of 120 give a fill of 12.
		GameData.a(g, x, y, width, height, max * targetY / getMaxExpValue(), color, image);
	}

	// 绘制魔法条
	public final void drawMpBar(Graphics g, int max, int x, int y, int width, int height, int color, Image image) {
		GameData.a(g, x, y, width, height, max * duration / getMaxSpValue(), color, image);
	}

	// 绘制经验条
	public final void drawExpBar(Graphics g, int max, int x, int y, int width, int height, int color, Image image) {
		// Scales by hitRate out of 100, the value init sets.
		GameData.a(g, x, y, width, height, max * hitRate / 100, color, image);
	}

	// 绘制经验值完成度条
	public final void drawExpGauge(Graphics g) {
		// Capped at 63 once exp exceeds the threshold.
		int expPercentage = 63 * exp / getExpToNextLevel();
		if (exp > getExpToNextLevel()) {
			expPercentage = 63;
		}
		GameData.a(g, 100, 69, 91, 113, expPercentage, 8, GameData.i[3]);
	}
	
	// 碰撞检测
	private final boolean collideCheck(int dx, int dy) {
		try		{			
			int[] src = getHitBox(0,0);
			int[] dest = getHitBox(dx, dy)	;
			// Movement is allowed only when all four GameCanvas checks pass; any exception counts
			// as blocked.
			return	(!GameCanvas.tryEnterLevel(dest) && GameCanvas.isMoveFree(src, dx, dy)&& GameCanvas.isPathClear(dest)&& GameCanvas.isPathFree(dest))?true:false;
		}
		catch (Exception e) 
		{
			System.out.println("collideCheck: " + e);
		}
		return false;
	}

	// 获取碰撞盒
	public final int[] getHitBox(int dx, int dy) {
		// A 10-pixel strip at the feet, centred in a 22-pixel width and starting 30 below posY;
		// width 16 gives an x inset of 3.
		return new int[]{posX + dx + ((22 - width) >> 1), posY + dy + 40 - 10, width, 10};
	}

	// 激活角色的伤害效果
	public final void activate(int damage, boolean isCritical, boolean isMiss) {
		this.damage = damage;
		// Countdown that update lowers; the popup starts 10 pixels above the top edge.
		reserved1 = 30;
		// The position is stored in map coordinates and converted when painted.
		_critical = isCritical;
		reserved2 = getLeft();
		reserved3 = getTop() - 10;
		_miss = isMiss;
	}

	// 绘制角色及其相关效果
	public final void paint(Graphics g) {
		// i records how far painting got, for the error message.
		int i = 0;
		try {			
				// The shift binds looser than the subtraction, so this is (getWidth - shadow
				// width) >> 1, which centres the shadow under the body.
				int x = getLeft() + (
					getWidth() - GameData.aZ[(frameSpeed << 2) + 2] >> 1) + drawOffsetX;
				i = 1;
				int y=0;				
				// State 5 rests the shadow's bottom on posY + 40; other states centre it 2 pixels
				// above that line.
				if (state==5) {  
					y = posY + 40 - GameData.aZ[(frameSpeed << 2) + 3];
				}
				else {
					y = posY + 40 - (GameData.aZ[(frameSpeed << 2) + 3] >> 1) - 2;
				}
				i=2;   //绘制玩家阴影  
				GameData.a(g, frameSpeed, x, y, GameData.aZ, GameData.g);
				   
				i = 3;
			    // 绘制玩家形象 
				GameData.a(g, type, startY, posX + drawOffsetX, posY + drawOffsetY);
				// As reserved1 falls from 30 to 2, the popup rises from reserved3 to reserved3 -
				// 28, converted to screen coordinates only here.
				if(reserved1 > 0)				
					paint(g, GameCanvas.toLocalX(reserved2), GameCanvas.toLocalY((reserved3 + reserved1) - 30));
				i = 4;
				
				// An extra layer is drawn in scene 5 when slot 2 holds an item, or in state 16.
				if ((GameCanvas.sceneId == 5 && equipment[2] != -1) || state == 16) {					
					GameData.a(g, type, state, startY, posX, posY);					
				}							
		} catch (Exception e) {	
			GameData.a(e);
			System.out.println("a_paint type: " + type + " " + i + e);
		} 
	}
}
