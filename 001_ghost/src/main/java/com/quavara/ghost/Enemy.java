/*
 * Runs an enemy's per-tick animation from the GameDataLoader.enemySubs frame lists: each tick
 * loads the frame at frameCounter and applies movement for the current state. In action states it
 * reads hit flags and draw offsets; a hit frame calls GameCanvas.performEnemyAttack, and the last
 * frame of most actions returns the enemy to its slot and calls GameCanvas.setState. setup must
 * run after type and state are set. activate starts a damage number that actionUpdate counts down
 * and paint draws.
 */
package com.quavara.ghost;

import javax.microedition.lcdui.Graphics;

// 敌人类，继承自效果类，处理敌人的行为和更新
public final class Enemy extends Effect {   

	int[] lastPosition; // 存储上一次位置的数组
	byte flags; // 标志字节
	int hitOffsetX, hitOffsetY; // 碰撞偏移量
	int hitWidth, hitHeight; // 碰撞区域的宽度和高度
	int offsetX, offsetY; // 当前偏移量
	byte moveDirection; // 移动方向
	private byte animSpeed;   // 当前帧对应的阴影帧索引

	// 构造函数，初始化lastPosition数组
    public Enemy()
    {
		lastPosition = new int[2];
    }

    /**
     * timer holds the frame id that getFrameX, getFrameWidth and drawEnemy index with; setup reads
     * frame 0, so type and state must already be set, and a bad index is only logged.
     */
    public final void setup(byte mode, byte groupId, byte weaponId, int hitOffsetX, int hitOffsetY, int hitWidth, int hitHeight)
    {
        try
        {
            flags = mode;
            moveDirection = groupId;
            this.hitOffsetX = hitOffsetX;
            this.hitOffsetY = hitOffsetY;
            this.hitWidth = hitWidth;
            this.hitHeight = hitHeight;
            timer = GameDataLoader.enemySubs[type][state][0];
        }
        catch(Exception e) { System.out.println("enemy init" + type + " " + state + " " + e); }
    }

    // 更新敌人行为的主方法
    public final void actionUpdate()
    {
        try
        {
            int deb = 0;             
             try
             {
                 // When the list runs out in GameCanvas.mode 5, every state but 5 becomes state 3;
                 // in other modes every state but 2 returns to 0, so state 2 loops. State 5
                 // reloads its last frame and, with the increment below, stays on it; the others
                 // restart at frame 0.
                 if(frameCounter >= GameDataLoader.enemySubs[type][state].length)
                 {
					 // 如果当前帧超出动画帧范围，重置动画
                     if(GameCanvas.mode == 5)
                     {
                         if(state != 5)
                             setState(3);
                     } else
                     if(state != 2)
                         setState(0);
                     loadFrame(0);
                     if(state != 5)
                         frameCounter = -1;
                     else
                         loadFrame(--frameCounter);
                 } else
                 {
					 // 加载当前帧
                     if(state != -1)
                         loadFrame(frameCounter);
                     switch(state)
                     {
                     case 2:
                         // State 2 moves without a passability check, and type 10 does not move.
                         if(type != 10)
                         {
                             int moveDir[] = directionOffset(startFrame);
                             move(moveDir[0], moveDir[1]);
                         }
                         break;
                     case 1:
						 // 按速度取得位移，脚下区域可通行时才移动
						int moveDir[] = directionOffset(startFrame);
                 		int dx= moveDir[0];
                 		int dy = moveDir[1];
                         // The test box uses the frame's x and width, with an 8-pixel strip ending
                         // at posY + 40.
                         if(GameCanvas.canMoveTo(
                            new int[] {
                                 getFrameX(timer)
                                , posY + 40 - 8
                                 , getFrameWidth(timer)
                                , 8 }, dx, dy))
                             move(dx, dy);  
                          break;
                     case 4:
                     case 5:
                     case 7:
                     case 8:
                     case 9:
                     case 10:
                     case 11:
                     case 15:
                         // deb records the last step reached, for the error log.
                         deb = 1;
                         // enemyAnims rows start at state 7. The state tests run first, so states 4 and 5
                         // never index a negative row. A 1 at this frame counts as a hit on the
                         // actor.
                         if(state != 4 && state != 5 && state != 15 && GameDataLoader.enemyAnims[type][state - 7][frameCounter] == 1)
                         {
                             GameCanvas.mode2++;
                             GameCanvas.performEnemyAttack();
                         }
                         deb = 2;
                         // enemyExtras rows start at state 3 and hold an x,y pair for each frame, so frame
                         // 2 reads entries 4 and 5. A row of length 1 means the offset is left
                         // unchanged.
                         if(GameDataLoader.enemyExtras[type][state - 3].length > 1)
                         {
                             offsetX = GameDataLoader.enemyExtras[type][state - 3][frameCounter << 1];
                             offsetY = GameDataLoader.enemyExtras[type][state - 3][(frameCounter << 1) + 1];
                         }
                         deb = 3;
                         // On the last frame of an action, most states snap the enemy back to its
                         // slot in needFrames, chosen by bulletCount and selectedRow and shifted by the
                         // camera. State 5 keeps its offset.
                         if(frameCounter >= GameDataLoader.enemySubs[type][state].length - 1)
                         {
                             deb = 4;
                             if(state != 4 && state != 5 && state != 15)
                             {
                                 // bulletCount must be at least 1 for the row index.
                                 posX = GameDataLoader.needFrames[GameCanvas.bulletCount - 1][GameCanvas.selectedRow << 1] + GameCanvas.cameraX;
                                 posY = GameDataLoader.needFrames[GameCanvas.bulletCount - 1][(GameCanvas.selectedRow << 1) + 1] + GameCanvas.cameraY;
                             }
                             if(state != 5)
                             {
                                 offsetX = 0;
                                 offsetY = 0;
                             }
                             // States 4, 5 and 15 also reset GameCanvas.dialogState; setState runs
                             // for every state here.
                             if(state == 4 || state == 5 || state == 15)
                                GameCanvas.dialogState = 0;
                             GameCanvas.setState(((byte) (4)), ((byte) (5)), ((byte) (8)), -1);
                         }
                         break;
                     default:
                    	 break;
                     }
                 }
                 frameCounter++;
             }
             catch (Exception e1){
				 System.out.println("enemy.actionUpdate: " + e1 + " " + type + " " + state + " " + direction + " " + frameCounter + " debug: " + deb);
			 }
            
         }
         catch(Exception e) { System.out.println("enemyUpdate: " + e); }
		// damageBase starts at 30 and falls by 2 per tick, so the damage number shows for 15 ticks.
		// It rises from super.offsetX to super.offsetX - 28.
		if (damageBase > 0) damageBase -= 2;
    }

    // 获取帧的X坐标
    public final int getFrameX(int frame)
    {
        // Adds entry 2 of the frame's enemyFrames row, so the left edge follows the current frame.
        return posX + GameDataLoader.enemyFrames[type][frame][2];
    }

    // 获取帧的宽度
    private int getFrameWidth(int frame)
    {
        // enemyPoses holds 4 entries per frame part, and entry 2 is the width.
        return GameDataLoader.enemyPoses[type][(GameDataLoader.enemyFrames[type][frame][1] << 2) + 2];
    }

    // 加载帧数据
    private final void loadFrame(int frame)
    {
        // The caller keeps frame within the enemySubs list for the current state.
        timer = GameDataLoader.enemySubs[type][state][frame];
        animSpeed = GameDataLoader.statFrames[type][state][frame];
    }

    // 激活方法，用于设置伤害效果的属性
    public final void activate(int damage, boolean isCritical, boolean isMiss)
    {
        // Unlike Actor.activate, this converts to screen coordinates now: hitCount takes the
        // screen x of the frame's left edge, and super.offsetX, the Effect field hidden by this
        // class's offsetX, takes the screen y 10 above the frame top.
        this.damage = damage;
        damageBase = 30;
        critical = isCritical;
        hitCount = GameCanvas.xToScreenX(getFrameX(timer));
        super.offsetX = GameCanvas.toScreenY((posY + GameDataLoader.enemyFrames[type][timer][3]) - 10);
        missed = isMiss;
    }

    // 绘制敌人及其相关效果
    public final void paint(Graphics g)
    {
        int i = 0;
        try
        {
            // State 5 draws only the trap, with no shadow or body; the damage number below is
            // drawn in every state.
            if(state == 5)
            {
                GameDataLoader.drawTrap(g, timer, posX, posY);
            } else
            {
                i = 1;

                // The shift binds looser than the subtraction, so the shadow is centred under
                // frame 0's width.
                int x =
                    getFrameX(0) + (getFrameWidth(0) - GameDataLoader.colorTable[(animSpeed << 2) + 2] >> 1) + offsetX;	//绘制怪物阴影x
                int y = 0; //绘制怪物阴影y
                // The shadow's bottom sits 2 pixels below posY + 40.
                y =(posY + 40 - (GameDataLoader.colorTable[(animSpeed << 2) + 3] - 2));
                i = 2;
                // Type 0 gets no shadow.
                if(type != 0)
                    GameDataLoader.drawByteFrame(g,  animSpeed, x, y,GameDataLoader.colorTable,   GameDataLoader.pshImage);
                i = 3;
                // posX+offsetX  此处传的是怪物的坐标
                GameDataLoader.drawEnemy(g, type, timer, posX + offsetX, posY + offsetY, imageId);
            }
            if(damageBase > 0)
                drawDamage(g, hitCount, (super.offsetX + damageBase) - 30);
        }
        catch(Exception e)
        {
            GameDataLoader.logException(e);
		   System.out.println("enemy.paint:" + e + "  debug:" + i + "  imageid = " + imageId + " frame = " + timer + " nextFrame = " + frameCounter + " status = " + state );
        }
    }}
