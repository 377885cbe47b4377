/*
 * Keeps per-instance animation and damage-number state on top of Sprite, and offers two static
 * routines that draw frame-based effect animations from GameDataLoader's tables. Both routines
 * turn a frame index into a row of needBytes, then into a list of records in needShortFrames3, and
 * each record into a source rectangle in needShortsD. drawSkillEffect takes its frame from the
 * caller, while drawBeingHitEffect reads and advances the shared counter GameCanvas.battleTime. At
 * the end of the hit animation it resets that counter, drops an image slot and calls
 * GameCanvas.updateScene.
 */
package com.quavara.ghost;

import javax.microedition.lcdui.Graphics;

public class Effect extends Sprite {
    /**
     * frameCounter is zeroed by both start and setState, so each new action or state plays from
     * its first frame.
     */
    int startFrame, endFrame, loopCount, delay, timer, frameCounter;
    boolean active2;

    short damageScale;
    int damage, damageBase, hitCount;
    int offsetX;
    boolean critical, missed;

    public final void start(int actionId, int state, int startFrame, int endFrame, int loopCount) {
        // The action id is stored in the inherited layer field, not in a field of its own.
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

    /**
     * Draws the damage text in the small plain font: "miss" when missed is set, otherwise the
     * damage after a minus sign, with the critical label when critical is set.
     */
    public final void drawDamage(Graphics graphics, int x, int i1) {
        int xx = x;
        int yy = i1;
        // The clip is reset to the 240 by 320 area from the origin, so a clip left by earlier
        // drawing cannot cut the text off.
        graphics.setClip(0, 0, 240, 320);
        graphics.setFont(GameConstants.smallPlainFont);
        if (!this.missed) {
            if (this.critical) {
                // The critical text is drawn 15 pixels further left than plain damage text, to
                // make room for its longer prefix.
                GameDataLoader.drawOutlinedText(graphics, "爆击-".concat(String.valueOf(this.damage)), xx - 15, yy, 0xff0000, 0xffcc0c, GameConstants.smallPlainFont,
                		(byte) 0);
            } else {
                graphics.setColor(16711680);
                // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4), so (xx, yy) is the text's
                // top-left corner.
                graphics.drawString("-".concat(String.valueOf(this.damage)), xx, yy, 20);
            }
        } else {
            graphics.setColor(16711680);
            graphics.drawString("miss", xx, yy, 20);
        }
    }

    /**
     * Draws frame nextFrame of animation row effectIndex + imageId with image imageId; the caller
     * advances the frame. A frame is a list of 4-short records: field 1 picks an x, y, w, h
     * rectangle in needShortsD, and fields 2 and 3 offset it from (xx, yy).
     */
    public static final void drawSkillEffect(Graphics graphics, int xx, int yy, int nextFrame, int effectIndex, int imageId) {
        int idx1 = 0;
        int n6 = 0;
        int idx2 = effectIndex + imageId;
        try {
            // A frame index at or past the row's length means the animation is over.
            if (nextFrame < GameDataLoader.needBytes[idx2].length) {
            	// A -1 entry is an empty frame, and nothing is drawn for it.
            	if(GameDataLoader.needBytes[idx2][nextFrame]!=-1){
                if (GameDataLoader.windowImages[imageId] != null) {
                    // Example: a record list of 12 shorts holds 3 records. For record 1, fields
                    // are read at 5, 6 and 7, and a field-1 value of 3 selects needShortsD entries
                    // 12 to 15.
                    n6 = GameDataLoader.needShortFrames3[idx2][GameDataLoader.needBytes[idx2][nextFrame]].length / 4;
                    idx1 = 0;
                    for (; idx1 < n6; idx1++) {
                        GameDataLoader.drawClippedImage(graphics,
                                xx + GameDataLoader.needShortFrames3[idx2][GameDataLoader.needBytes[idx2][nextFrame]][2 + idx1 * 4],
                                yy + GameDataLoader.needShortFrames3[idx2][GameDataLoader.needBytes[idx2][nextFrame]][3 + idx1 * 4],
                                GameDataLoader.needShortsD[idx2][GameDataLoader.needShortFrames3[idx2][GameDataLoader.needBytes[idx2][nextFrame]][1 + idx1 * 4] * 4],
                                GameDataLoader.needShortsD[idx2][GameDataLoader.needShortFrames3[idx2][GameDataLoader.needBytes[idx2][nextFrame]][1 + idx1 * 4] * 4 + 1],
                                GameDataLoader.needShortsD[idx2][GameDataLoader.needShortFrames3[idx2][GameDataLoader.needBytes[idx2][nextFrame]][1 + idx1 * 4] * 4 + 2],
                                GameDataLoader.needShortsD[idx2][GameDataLoader.needShortFrames3[idx2][GameDataLoader.needBytes[idx2][nextFrame]][1 + idx1 * 4] * 4 + 3],
                                GameDataLoader.windowImages[imageId]);
                    	// This check runs inside the record loop, so the battler is repainted
                    	// after every record. For image 12 that happens on frames 12 to 27, and
                    	// for image 13 on frames below 56.
                    	if (imageId == 12 && nextFrame > 11 && nextFrame < 28) {
                            GameCanvas.monsters[GameCanvas.battleSlots[3]].paint(graphics);
                        } else if (imageId == 13 && nextFrame < 56){
                            GameCanvas.actors[GameCanvas.battleSlots[0]].paint(graphics);
                        }
                    }
                }
            	}
            } else {
                    // Past the last frame the slot at GameDataLoader.effectIndex is released, not
                    // slot imageId.
                    GameDataLoader.windowImages[GameDataLoader.effectIndex] = null;
                    // Requests a collection now that the image reference is dropped.
                    System.gc();
            }
        } catch (Exception ex) {
            // The exception is logged and swallowed, so a bad table entry only skips this frame.
            GameDataLoader.logException(ex);
            System.out.println(("玩家主动技能特效   nextFrame:" + nextFrame) + "imageid: " + imageId + "   " + ex);
        }
    }

    /**
     * Like drawSkillEffect, but the frame is GameCanvas.battleTime, which this method advances
     * after a drawn frame or a -1 entry and resets to 0 at the end.
     */
    public static final void drawBeingHitEffect(Graphics graphics, int xx, int yy, int effectIndex, int imageId) {
        int idx1 = effectIndex + imageId;
        int n4 = 0;
        int n5 = 0;
        // The row length is read before the try, so a bad index here throws to the caller rather
        // than being printed.
        int n7 = GameDataLoader.needBytes[idx1].length;
        try {
            if (GameCanvas.battleTime < n7) {
            	if(GameDataLoader.needBytes[idx1][GameCanvas.battleTime]!=-1){
                if (GameDataLoader.windowImages[imageId] != null) {
                    n5 = GameDataLoader.needShortFrames3[idx1][GameDataLoader.needBytes[idx1][GameCanvas.battleTime]].length / 4;
                    n4 = 0;
                    for (; n4 < n5; n4++) {
                        GameDataLoader.drawClippedImage(graphics,
                        		xx + GameDataLoader.needShortFrames3[idx1][GameDataLoader.needBytes[idx1][GameCanvas.battleTime]][2 + n4 * 4],
                        		yy + GameDataLoader.needShortFrames3[idx1][GameDataLoader.needBytes[idx1][GameCanvas.battleTime]][3 + n4 * 4],
                        		GameDataLoader.needShortsD[idx1][GameDataLoader.needShortFrames3[idx1][GameDataLoader.needBytes[idx1][GameCanvas.battleTime]][1 + n4 * 4] * 4],
                        		GameDataLoader.needShortsD[idx1][GameDataLoader.needShortFrames3[idx1][GameDataLoader.needBytes[idx1][GameCanvas.battleTime]][1 + n4 * 4] * 4 + 1],
                        		GameDataLoader.needShortsD[idx1][GameDataLoader.needShortFrames3[idx1][GameDataLoader.needBytes[idx1][GameCanvas.battleTime]][1 + n4 * 4] * 4 + 2],
                        		GameDataLoader.needShortsD[idx1][GameDataLoader.needShortFrames3[idx1][GameDataLoader.needBytes[idx1][GameCanvas.battleTime]][1 + n4 * 4] * 4 + 3],
                                GameDataLoader.windowImages[imageId]);
                    }
                    // battleTime moves on only after a frame is drawn, or past a -1 entry.
                    GameCanvas.battleTime++;
                }
            	} else {
                    GameCanvas.battleTime++;
            	}
            } else {
                    GameCanvas.battleTime = 0;
                   
                    // Slot 9 is kept loaded when the animation ends, and every other effect slot
                    // is released.
                    if(GameDataLoader.effectIndex!=9){
                    	 GameDataLoader.windowImages[GameDataLoader.effectIndex] = null;
                    }
                    System.gc();
                    GameCanvas.updateScene();
            }
        } catch (Exception ex) {
            System.out.println(("玩家被动技能特效 effectFrame: " + GameCanvas.battleTime + "  imageid: " + imageId + " " + ex));
        }
    }
}
