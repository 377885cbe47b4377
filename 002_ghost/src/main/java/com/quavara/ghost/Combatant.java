/*
 * Adds combat state to Actor: hit and mana points, a movement step, animation counters, a flash
 * timer and the fields for a floating damage number, which drawDamage reads to draw a miss, a
 * plain number or a critical number. The two static helpers draw skill effects from GameLoader's
 * effect tables. playActionEffect draws whatever frame its caller passes. playPassiveEffect steps
 * its own frame through the shared counter GameCanvas.stepCount; when the sequence ends it resets
 * that counter, drops the effect image and calls GameCanvas.updateState. Both look up a frame
 * list, a part list and a rectangle list keyed by logoIdx + type.
 */
package com.quavara.ghost;

import javax.microedition.lcdui.Graphics;

/**
 * 战斗单位 — 带血量/法力、伤害显示和闪烁功能
 */
public class Combatant extends Actor {

    byte moveStep;       // 移动步长
    short hp;            // 血量
    short mp;            // 法力值
    short bonusStat;
    byte frameIndex;     // 帧索引
    byte frameTick;      // 动画帧计时
    boolean flashing;    // 是否正在闪烁
    /**
     * Player.update subtracts one per call while it is non-zero and clears flashing once it
     * reaches zero.
     */
    short flashTimer;    // 闪烁计时器
    short damageNumber;  // 伤害数字
    /**
     * Player.showDamage sets this to 30 and Player.update subtracts 2 per call, so the number
     * shows for 15 updates. Player.paint draws it at damageY + damageTimer - 30, so it rises 2
     * pixels per update: 0 pixels at 30, 28 pixels at 2.
     */
    byte damageTimer;    // 伤害显示计时器
    short damageX;       // 伤害数字 X 坐标
    short damageY;       // 伤害数字 Y 坐标
    boolean critical;    // 是否暴击
    boolean missed;      // 是否闪避

    /** 设置全部状态 */
    public final void setState(byte kind, byte actionId, byte moveStep, short hp, short mp) {
        // frameTick goes back to 0 so the new action plays from its first frame; frameIndex is
        // left for the next animation update to set.
        this.kind = kind;
        this.actionId = actionId;
        this.moveStep = moveStep;
        this.hp = hp;
        this.mp = mp;
        this.frameTick = 0;
    }

    /** 设置动作 */
    public final void setAction(byte actionId) {
        this.actionId = actionId;
        this.frameTick = 0;
    }

    /** 绘制伤害数字 */
    public final void drawDamage(Graphics g, int x, int y) {
        // Resets the clip to the rectangle 0,0 to 176,208 so a clip left by earlier drawing does
        // not cut off the text.
        g.setClip(0, 0, 176, 208);
        g.setFont(DialogueText.plainFont);
        if (!missed) {
            if (critical) {
                // A critical hit is drawn as outlined text with the critical prefix, 15 pixels
                // left of x; the plain case uses x unchanged.
                GameLoader.drawOutlinedText(g,
                        new StringBuffer().append("爆击-").append(damageNumber).toString(),
                        x - 15, y, 0xff0000, 0xFFCC0C, DialogueText.plainFont, 0);
            } else {
                g.setColor(0xff0000);
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so (x, y) is the text's top-left
                // corner.
                g.drawString(new StringBuffer().append("-").append(damageNumber).toString(), x, y, 20);
            }
        } else {
            g.setColor(0xff0000);
            // A miss draws only the word and ignores damageNumber and critical.
            g.drawString("miss", x, y, 20);
        }
    }

    /** 绘制主动技能特效 */
    public static final void playActionEffect(Graphics g, int x, int y, int frame, int type, int logoIdx) {
        // Draws every part of one effect frame at world position (x, y). The caller owns the frame
        // counter; nothing here advances it.
        int frameWidth = 0;
        int frameHeight = 0;
        int frameIdx = 0;
        int frameCount = 0;
        int imgIdx = 0;
        int imgY = 0;
        int imgW = 0;
        // Table lookups use key = logoIdx + type, but the image comes from logoImages[logoIdx].
        // For example, logoIdx 18 with type 1 reads the tables at 19 and draws image 18.
        int key = logoIdx + type;
        try {
            // A frame past the end of the sequence draws nothing and goes to the cleanup branch
            // instead.
            if (frame < GameLoader.effectFrameIndex[key].length) {
                // A -1 entry is an empty frame. A frame is also skipped while its image is not
                // loaded.
                if (GameLoader.effectFrameIndex[key][frame] != -1 && GameLoader.logoImages[logoIdx] != null) {
                    // Each part takes four entries: i*4+1 is a rectangle index, i*4+2 and i*4+3
                    // are the x and y offsets, and i*4 is not read here.
                    int partCount = GameLoader.effectFrames[key][GameLoader.effectFrameIndex[key][frame]].length / 4;
                    for (int i = 0; i < partCount; ++i) {
                        int dx = x + GameLoader.effectFrames[key][GameLoader.effectFrameIndex[key][frame]][2 + i * 4];
                        int dy = y + GameLoader.effectFrames[key][GameLoader.effectFrameIndex[key][frame]][3 + i * 4];
                        // The four values of rectangle r sit at effectRects[key][r*4 .. r*4+3];
                        // part rectangle 3, for example, reads entries 12 to 15.
                        frameWidth = GameLoader.effectRects[key][GameLoader.effectFrames[key][GameLoader.effectFrameIndex[key][frame]][1 + i * 4] * 4];
                        frameHeight = GameLoader.effectRects[key][GameLoader.effectFrames[key][GameLoader.effectFrameIndex[key][frame]][1 + i * 4] * 4 + 1];
                        frameIdx = GameLoader.effectRects[key][GameLoader.effectFrames[key][GameLoader.effectFrameIndex[key][frame]][1 + i * 4] * 4 + 2];
                        frameCount = GameLoader.effectRects[key][GameLoader.effectFrames[key][GameLoader.effectFrameIndex[key][frame]][1 + i * 4] * 4 + 3];
                        // Offsets are added in world space, then converted to view coordinates.
                        GameLoader.drawSprite(g, GameCanvas.toViewX(dx), GameCanvas.toViewY(dy),
                                (short) frameWidth, (short) frameHeight, (short) frameIdx, (short) frameCount,
                                GameLoader.logoImages[logoIdx]);
                        // This draw is inside the part loop, so the enemy or hero is painted again
                        // after each part and ends up above every part of the frame.
                        if (logoIdx == 18 && frame > 7 && frame < 22) {
                            GameCanvas.enemies2[GameCanvas.actionCodes[3]].drawEnemy(g);
                        } else if (logoIdx == 20 && frame < 44) {
                            GameCanvas.heroes[GameCanvas.actionCodes[0]].paint(g);
                        }
                    }
                }
            } else {
                // Frees the image at GameLoader.effectIndex, not at logoIdx; indexes 30 and 32
                // stay loaded.
                if (GameLoader.effectIndex != 30 && GameLoader.effectIndex != 32) {
                    GameLoader.logoImages[GameLoader.effectIndex] = null;
                }
                // Because the frame is not reset here, every call with an out-of-range frame
                // repeats the cleanup and System.gc.
                System.gc();
            }
        } catch (Exception e) {
            // Errors are logged, shown through GameCanvas.message and printed; the frame is
            // skipped rather than rethrown.
            GameLoader.logException(e);
            GameCanvas.message = new StringBuffer().append("主动特效 ").append(e).toString();
            System.out.println(new StringBuffer().append("玩家主动技能特效   nextFrame:").append(frame).append("imageid: ").append(logoIdx).append("   ").append(e).toString());
        }
    }

    /** 绘制被动技能特效 */
    public static final void playPassiveEffect(Graphics g, int x, int y, int type, int logoIdx) {
        // Plays a passive effect at world position (x, y). The frame comes from
        // GameCanvas.stepCount and is not passed in.
        int frameWidth = 0;
        int frameHeight = 0;
        int frameIdx = 0;
        int frameCount = 0;
        int imgIdx = 0;
        int imgY = 0;
        int imgW = 0;
        int key = logoIdx + type;
        // This lookup sits outside the try, so an out-of-range key throws to the caller instead of
        // being caught below.
        int length = GameLoader.effectFrameIndex[key].length;
        try {
            // The frame comes from GameCanvas.stepCount. It advances when the entry is -1 or the
            // image is loaded, so otherwise the same frame is retried.
            if (GameCanvas.stepCount < length) {
                if (GameLoader.effectFrameIndex[key][GameCanvas.stepCount] != -1 && GameLoader.logoImages[logoIdx] != null) {
                    int partCount = GameLoader.effectFrames[key][GameLoader.effectFrameIndex[key][GameCanvas.stepCount]].length / 4;
                    for (int i = 0; i < partCount; ++i) {
                        int dx = x + GameLoader.effectFrames[key][GameLoader.effectFrameIndex[key][GameCanvas.stepCount]][2 + i * 4];
                        int dy = y + GameLoader.effectFrames[key][GameLoader.effectFrameIndex[key][GameCanvas.stepCount]][3 + i * 4];
                        frameWidth = GameLoader.effectRects[key][GameLoader.effectFrames[key][GameLoader.effectFrameIndex[key][GameCanvas.stepCount]][1 + i * 4] * 4];
                        frameHeight = GameLoader.effectRects[key][GameLoader.effectFrames[key][GameLoader.effectFrameIndex[key][GameCanvas.stepCount]][1 + i * 4] * 4 + 1];
                        frameIdx = GameLoader.effectRects[key][GameLoader.effectFrames[key][GameLoader.effectFrameIndex[key][GameCanvas.stepCount]][1 + i * 4] * 4 + 2];
                        frameCount = GameLoader.effectRects[key][GameLoader.effectFrames[key][GameLoader.effectFrameIndex[key][GameCanvas.stepCount]][1 + i * 4] * 4 + 3];
                        GameLoader.drawSprite(g, GameCanvas.toViewX(dx), GameCanvas.toViewY(dy),
                                (short) frameWidth, (short) frameHeight, (short) frameIdx, (short) frameCount,
                                GameLoader.logoImages[logoIdx]);
                    }
                    // Advances one frame per drawn call.
                    ++GameCanvas.stepCount;
                } else if (GameLoader.effectFrameIndex[key][GameCanvas.stepCount] == -1) {
                    ++GameCanvas.stepCount;
                }
            } else {
                // Resets the shared counter so the next passive effect starts at its first frame;
                // the image at effectIndex 14 stays loaded.
                GameCanvas.stepCount = 0;
                if (GameLoader.effectIndex != 14) {
                    GameLoader.logoImages[GameLoader.effectIndex] = null;
                }
                System.gc();
                GameCanvas.updateState();
            }
        } catch (Exception e) {
            // On an error stepCount is not advanced, so the same frame is tried again on the next
            // call. Unlike playActionEffect, this path does not call logException.
            GameCanvas.message = new StringBuffer().append("被动特效 ").append(e).toString();
            System.out.println(new StringBuffer().append("玩家被动技能特效 effectFrame: ").append(GameCanvas.stepCount).append("  imageid: ").append(logoIdx).append(" ").append(e).toString());
        }
    }
}
