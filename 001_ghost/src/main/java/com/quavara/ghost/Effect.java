package com.quavara.ghost;

import javax.microedition.lcdui.Graphics;

/**
 * Battle effect actor; also holds the damage text for drawDamage, where missed outranks critical.
 */
public class Effect extends Sprite {
    int startFrame, endFrame, loopCount, delay, timer, frameCounter;
    boolean active2;

    short damageScale;
    int damage, damageBase, hitCount;
    int offsetX;
    boolean critical, missed;

    /**
     * Resets frameCounter so playback always begins at the first frame.
     */
    public final void start(int actionId, int state, int startFrame, int endFrame, int loopCount) {
        this.layer = actionId;
        this.state = state;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.loopCount = loopCount;
        this.frameCounter = 0;
    }

    public final void setState(int state) {
        this.state = state;
        this.frameCounter = 0;
    }

    public final void drawDamage(Graphics graphics, int x, int i1) {
        int xx = x;
        int yy = i1;
        // Full 240x320 clip, so a clip left by an earlier partial draw cannot cut the text.
        graphics.setClip(0, 0, 240, 320);
        graphics.setFont(GameConstants.smallPlainFont);
        if (!this.missed) {
            if (this.critical) {
                GameDataLoader.drawOutlinedText(graphics, "爆击-".concat(String.valueOf(this.damage)), xx - 15, yy, 0xff0000, 0xffcc0c, GameConstants.smallPlainFont,
                		(byte) 0);
            } else {
                // 16711680 is 0xFF0000; anchor 20 is TOP|LEFT.
                graphics.setColor(16711680);
                graphics.drawString("-".concat(String.valueOf(this.damage)), xx, yy, 20);
            }
        } else {
            graphics.setColor(16711680);
            graphics.drawString("miss", xx, yy, 20);
        }
    }

    /**
     * Draws frame i2 of animation row idx + i4 with image i4; the caller advances the frame. A
     * frame is a list of 4-short records: field 1 picks an x, y, w, h rectangle in needShortsD,
     * and fields 2 and 3 offset it from (i, i1).
     */
    public static final void drawSkillEffect(Graphics graphics, int i, int i1, int i2, int idx, int i4) {
        Graphics graphics1 = graphics;
        int xx = i;
        int yy = i1;
        int nextFrame = i2;
        int effectIndex = idx;
        int idx1 = 0;
        int n6 = 0;
        int idx2 = 0;
        idx2 = effectIndex + i4;
        try {
            if (nextFrame < GameDataLoader.needBytes[idx2].length) {
            	// A frame entry of -1 draws nothing for that frame.
            	if(GameDataLoader.needBytes[idx2][nextFrame]!=-1){
                if (GameDataLoader.windowImages[i4] != null) {
                    // Piece count: a 12-short frame holds 3 pieces.
                    n6 = GameDataLoader.needShortFrames3[idx2][GameDataLoader.needBytes[idx2][nextFrame]].length / 4;
                    idx1 = 0;
                    for (; idx1 < n6; idx1++) {
                        GameDataLoader.drawClippedImage(graphics1,
                                xx + GameDataLoader.needShortFrames3[idx2][GameDataLoader.needBytes[idx2][nextFrame]][2 + idx1 * 4],
                                yy + GameDataLoader.needShortFrames3[idx2][GameDataLoader.needBytes[idx2][nextFrame]][3 + idx1 * 4],
                                GameDataLoader.needShortsD[idx2][GameDataLoader.needShortFrames3[idx2][GameDataLoader.needBytes[idx2][nextFrame]][1 + idx1 * 4] * 4],
                                GameDataLoader.needShortsD[idx2][GameDataLoader.needShortFrames3[idx2][GameDataLoader.needBytes[idx2][nextFrame]][1 + idx1 * 4] * 4 + 1],
                                GameDataLoader.needShortsD[idx2][GameDataLoader.needShortFrames3[idx2][GameDataLoader.needBytes[idx2][nextFrame]][1 + idx1 * 4] * 4 + 2],
                                GameDataLoader.needShortsD[idx2][GameDataLoader.needShortFrames3[idx2][GameDataLoader.needBytes[idx2][nextFrame]][1 + idx1 * 4] * 4 + 3],
                                GameDataLoader.windowImages[i4]);
                    	// Repaints a battler after each piece so it stays above the effect:
                    	// monster slot 3 for image 12 in frames 12 to 27, actor slot 0 for image
                    	// 13 before frame 56.
                    	if (i4 == 12 && nextFrame > 11 && nextFrame < 28) {
                            GameCanvas.monsters[GameCanvas.battleSlots[3]].paint(graphics1);
                        } else if (i4 == 13 && nextFrame < 56){
                            GameCanvas.actors[GameCanvas.battleSlots[0]].paint(graphics1);
                        }
                    }
                }
            	}
            } else {
                    // Past the last frame the slot at GameDataLoader.effectIndex is released, not
                    // slot i4.
                    GameDataLoader.windowImages[GameDataLoader.effectIndex] = null;
                    System.gc();
            }
        } catch (Exception ex) {
            Exception e = ex;
            GameDataLoader.logException(ex);
            System.out.println(("玩家主动技能特效   nextFrame:" + nextFrame) + "imageid: " + i4 + "   " + e);
        }
    }

    /**
     * Like drawSkillEffect, but the frame is GameCanvas.battleTime, which this method advances
     * after a drawn frame or a -1 entry and resets to 0 at the end.
     */
    public static final void drawBeingHitEffect(Graphics graphics, int i, int i1, int idx, int i3) {
        Graphics graphics1 = graphics;
        int xx = i;
        int yy = i1;
        int effectIndex = idx;
        int imageId = i3;
        int idx1 = 0;
        int n4 = 0;
        int n5 = 0;
        int n7 = 0;
        idx1 = effectIndex + i3;
        // Read before the try, so an index error here reaches the caller.
        n7 = GameDataLoader.needBytes[idx1].length;
        try {
            if (GameCanvas.battleTime < n7) {
            	if(GameDataLoader.needBytes[idx1][GameCanvas.battleTime]!=-1){
                if (GameDataLoader.windowImages[i3] != null) {
                    n5 = GameDataLoader.needShortFrames3[idx1][GameDataLoader.needBytes[idx1][GameCanvas.battleTime]].length / 4;
                    n4 = 0;
                    for (; n4 < n5; n4++) {
                        GameDataLoader.drawClippedImage(graphics1,
                        		xx + GameDataLoader.needShortFrames3[idx1][GameDataLoader.needBytes[idx1][GameCanvas.battleTime]][2 + n4 * 4],
                        		yy + GameDataLoader.needShortFrames3[idx1][GameDataLoader.needBytes[idx1][GameCanvas.battleTime]][3 + n4 * 4],
                        		GameDataLoader.needShortsD[idx1][GameDataLoader.needShortFrames3[idx1][GameDataLoader.needBytes[idx1][GameCanvas.battleTime]][1 + n4 * 4] * 4],
                        		GameDataLoader.needShortsD[idx1][GameDataLoader.needShortFrames3[idx1][GameDataLoader.needBytes[idx1][GameCanvas.battleTime]][1 + n4 * 4] * 4 + 1],
                        		GameDataLoader.needShortsD[idx1][GameDataLoader.needShortFrames3[idx1][GameDataLoader.needBytes[idx1][GameCanvas.battleTime]][1 + n4 * 4] * 4 + 2],
                        		GameDataLoader.needShortsD[idx1][GameDataLoader.needShortFrames3[idx1][GameDataLoader.needBytes[idx1][GameCanvas.battleTime]][1 + n4 * 4] * 4 + 3],
                                GameDataLoader.windowImages[imageId]);
                    }
                    GameCanvas.battleTime++;
                }
            	} else {
                    GameCanvas.battleTime++;
            	}
            } else {
                    GameCanvas.battleTime = 0;
                   
                    // Image slot 9 stays loaded after its effect ends.
                    if(GameDataLoader.effectIndex!=9){
                    	 GameDataLoader.windowImages[GameDataLoader.effectIndex] = null;
                    }
                    System.gc();
                    GameCanvas.updateScene();
            }
        } catch (Exception ex) {
            Exception e = ex;
            System.out.println(("玩家被动技能特效 effectFrame: " + GameCanvas.battleTime + "  imageid: " + imageId + " " + e));
        }
    }
}
