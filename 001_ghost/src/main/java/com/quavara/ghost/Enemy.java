package com.quavara.ghost;

import javax.microedition.lcdui.Graphics;

// 敌人类，继承自伤害效果类，处理敌人的行为和更新
public final class Enemy extends DamageEffect {   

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

    // 更新敌人行为的主方法
    public final void actionUpdate()
    {
        try
        {
            int deb = 0;             
             try
             {
                 // Once frame passes the end of the current animation, the enemy picks its next
                 // state. In scene 5 that is state 3; elsewhere it is state 0, unless it is
                 // walking in state 2.
                 if(frame >= GameData.aq[type][state].length)
                 {
					 // 如果当前帧超出动画帧范围，重置动画
                     if(GameCanvas.sceneId == 5)
                     {
                         if(state != 5)
                             setState(3);
                     } else
                     if(state != 2)
                         setState(0);
                     loadFrame(0);
                     // Setting frame to -1 makes the increment at the end give 0, so the next tick
                     // starts the new animation from its first frame.
                     if(state != 5)
                         frame = -1;
                     else
                         loadFrame(--frame);
                 } else
                 {
					 // 加载当前帧
                     if(state != -1)
                         loadFrame(frame);
                     switch(state)
                     {
                     case 2:
                         if(type != 10)
                         {
                             // Type 10 never moves while in state 2.
                             int moveDir[] = directionOffset(targetX);
                             move(moveDir[0], moveDir[1]);
                         }
                         break;
                     case 1:
						 // 按速度取得位移，脚下区域可通行时才移动
						int moveDir[] = directionOffset(targetX);
                 		int dx= moveDir[0];
                 		int dy = moveDir[1];
                         // Movement is only allowed if an 8-pixel strip at the feet is free. That
                         // strip ends at posY + 40; with posY 100 it covers rows 132 to 140.
                         if(GameCanvas.isMoveFree(
                            new int[] {
                                 getFrameX(startY)
                                , posY + 40 - 8
                                 , getFrameWidth(startY)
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
                         deb = 1;
                         // ao rows start at state 7. The state tests run first, so states 4 and 5
                         // never index a negative row. A 1 at this frame counts as a hit on the
                         // actor.
                         if(state != 4 && state != 5 && state != 15 && GameData.ao[type][state - 7][frame] == 1)
                         {
                             GameCanvas.gameMode++;
                             GameCanvas.enemyAttackActor2();
                         }
                         deb = 2;
                         // ap rows start at state 3 and hold an x,y pair for each frame, so frame
                         // 2 reads entries 4 and 5. A row of length 1 means the offset is left
                         // unchanged.
                         if(GameData.ap[type][state - 3].length > 1)
                         {
                             offsetX = GameData.ap[type][state - 3][frame << 1];
                             offsetY = GameData.ap[type][state - 3][(frame << 1) + 1];
                         }
                         deb = 3;
                         // On the last frame of an action, most states snap the enemy back to its
                         // slot in ay, chosen by enemyCount and selectedIndex and shifted by the
                         // camera. State 5 keeps its offset.
                         if(frame >= GameData.aq[type][state].length - 1)
                         {
                             deb = 4;
                             if(state != 4 && state != 5 && state != 15)
                             {
                                 posX = GameData.ay[GameCanvas.enemyCount - 1][GameCanvas.selectedIndex << 1] + GameCanvas.cameraX;
                                 posY = GameData.ay[GameCanvas.enemyCount - 1][(GameCanvas.selectedIndex << 1) + 1] + GameCanvas.cameraY;
                             }
                             if(state != 5)
                             {
                                 offsetX = 0;
                                 offsetY = 0;
                             }
                             if(state == 4 || state == 5 || state == 15)
                                GameCanvas.screenMode = 0;
                             GameCanvas.setScreen(((byte) (4)), ((byte) (5)), ((byte) (8)), -1);
                         }
                         break;
                     default:
                    	 break;
                     }
                 }
                 // An exception skips this increment, so the same frame is tried again on the next
                 // tick.
                 frame++;
             }
             catch (Exception e1){
				 System.out.println("enemy.actionUpdate: " + e1 + " " + type + " " + state + " " + direction + " " + frame + " debug: " + deb);
			 }
            
         }
         catch(Exception e) { System.out.println("enemyUpdate: " + e); }
		// reserved1 starts at 30 and falls by 2 per tick, so the damage number shows for 15 ticks.
		// It rises from reserved3 to reserved3 - 28.
		if (reserved1 > 0) reserved1 -= 2;
    }

    // 获取帧的X坐标
    public final int getFrameX(int frame)
    {
        return posX + GameData.an[type][frame][2];
    }

    // 获取帧的宽度
    private int getFrameWidth(int frame)
    {
        // am holds 4 entries per frame part, and entry 2 is the width.
        return GameData.am[type][(GameData.an[type][frame][1] << 2) + 2];
    }

    // 加载帧数据
    private final void loadFrame(int frame)
    {
        startY = GameData.aq[type][state][frame];
        animSpeed = GameData.aU[type][state][frame];
    }

    // 激活方法，用于设置伤害效果的属性
    public final void activate(int damage, boolean isCritical, boolean isMiss)
    {
        this.damage = damage;
        reserved1 = 30;
        _critical = isCritical;
        // Unlike Actor, the enemy stores screen-local coordinates here, at the moment it is hit.
        reserved2 = GameCanvas.toLocalX(getFrameX(startY));
        reserved3 = GameCanvas.toLocalY((posY + GameData.an[type][startY][3]) - 10);
        _miss = isMiss;
    }

    // 绘制敌人及其相关效果
    public final void paint(Graphics g)
    {
        int i = 0;
        try
        {
            if(state == 5)
            {
                GameData.a(g, startY, posX, posY);
            } else
            {
                int skillFrameHeight = 0;
                int width = 0;
                i = 1;

                // This centres the shadow under the frame, because subtraction binds tighter than
                // the shift. A frame 40 wide with a shadow 24 wide gives an offset of 8.
                int x =
                    getFrameX(0) + (getFrameWidth(0) - GameData.aZ[(animSpeed << 2) + 2] >> 1) + offsetX;	//绘制怪物阴影x
                int y = 0; //绘制怪物阴影y
                y =(posY + 40 - (GameData.aZ[(animSpeed << 2) + 3] - 2));
                i = 2;
                // Type 0 is drawn without a shadow.
                if(type != 0)
                    GameData.a(g,  animSpeed, x, y,GameData.aZ,   GameData.g);
                i = 3;
                // posX+offsetX  此处传的是怪物的坐标
                GameData.c(g, type, startY, posX + offsetX, posY + offsetY, imageId);
            }
            if(reserved1 > 0)
                paint(g, reserved2, (reserved3 + reserved1) - 30);
        }
        catch(Exception e)
        {
            GameData.a(e);
		   System.out.println("enemy.paint:" + e + "  debug:" + i + "  imageid = " + imageId + " frame = " + startY + " nextFrame = " + frame + " status = " + state );
        }
    }}
