/*
 * Fighter adds combat state to Actor: a damage range, a move step, an animation tick, a cooldown
 * and a floating damage label. setup and setAction both zero frameTick, so a new action always
 * starts from its first frame. The two static drawers walk per-effect tables in GameLoader:
 * needByteLists maps a frame to a row of needShortCubes, and that row holds four shorts per draw
 * part. Each part chooses a clip rectangle of four shorts in needShortListsB, drawn from
 * uiImages[baseEffectId]. drawSkillEffect takes its frame number from the caller, while
 * drawEffectFrame keeps its own counter in GameCanvas.combo2 and ends the battle turn when the
 * frames run out.
 */
package com.quavara.ghost;

import javax.microedition.lcdui.Graphics;

public class Fighter extends Actor {
    int moveStep;
    int minDamage;
    int maxDamage;
    int extra;
    int frame;
    int frameTick;
    boolean active2;
    short cooldown;
    int damageShown;
    int textTimer;
    int textX;
    int textY;
    boolean critical;
    boolean miss;

    /**
     * Stores the identity, damage range and step size, and restarts the animation tick.
     */
    public final void setup(int id, int action, int moveStep, int minDmg, int maxDmg) {
        actorId = id;
        this.action = action;
        this.moveStep = moveStep;
        minDamage = minDmg;
        maxDamage = maxDmg;
        frameTick = 0;
    }

    /**
     * Zeroing frameTick makes the update loop read the new action's table from index 0.
     */
    public final void setAction(int action) {
        this.action = action;
        frameTick = 0;
    }

    public final void drawDamageText(Graphics graphics, int x, int y) {
        // The clip is reset to the full 240 by 320 area first, because earlier clipped drawing may
        // have left a smaller clip that would cut the label.
        graphics.setClip(0, 0, 240, 320);
        graphics.setFont(GameData.font);
        // miss is checked before critical, so a miss flagged as critical still draws the miss
        // text.
        if (!miss) {
            if (critical) {
                // The critical label uses outlined text and is shifted 15 pixels left to make room
                // for its longer prefix.
                GameLoader.drawOutlinedText(graphics, new StringBuffer("\u7206\u51fb-").append(damageShown).toString(), x - 15, y, 16711680, 16763916, GameData.font, 0);
                return;
            }
            graphics.setColor(16711680);
            // Anchor 20 is Graphics.TOP | LEFT, so (x, y) is the label's top-left corner.
            graphics.drawString(new StringBuffer("-").append(damageShown).toString(), x, y, 20);
            return;
        }
        graphics.setColor(16711680);
        graphics.drawString("miss", x, y, 20);
    }

    public static final void drawSkillEffect(Graphics graphics, int effectX, int effectY, int frameId, int itemId, int baseEffectId) {
        int i = 0;
        int len = 0;
        int j = 0;
        int imgg = 0;
        int imgw = 0;
        int imgh = 0;
        int kk = 0;
        // Tables are indexed by baseEffectId + itemId, but the image comes from
        // uiImages[baseEffectId], so every item variant shares one sheet.
        int effectId = baseEffectId + itemId;
        try {
            if (frameId < GameLoader.needByteLists[effectId].length) {
                // A frame mapped to -1, or a sheet not yet loaded, draws nothing and still returns
                // normally.
                if (GameLoader.needByteLists[effectId][frameId] != -1 && GameLoader.uiImages[baseEffectId] != null) {
                    // Each part takes four shorts, so a row of 12 shorts gives 3 parts.
                    len = GameLoader.needShortCubes[effectId][GameLoader.needByteLists[effectId][frameId]].length >> 2;
                    i = 0;
                    while (i < len) {
                        // For part i, short 4i+1 is a clip index, and 4i+2 and 4i+3 are x and y
                        // offsets. Clip index 1 reads needShortListsB entries 4 to 7.
                        GameLoader.drawClippedImage(graphics, effectX + GameLoader.needShortCubes[effectId][GameLoader.needByteLists[effectId][frameId]][2 + (i << 2)], effectY + GameLoader.needShortCubes[effectId][GameLoader.needByteLists[effectId][frameId]][3 + (i << 2)], GameLoader.needShortListsB[effectId][GameLoader.needShortCubes[effectId][GameLoader.needByteLists[effectId][frameId]][1 + (i << 2)] << 2], GameLoader.needShortListsB[effectId][(GameLoader.needShortCubes[effectId][GameLoader.needByteLists[effectId][frameId]][1 + (i << 2)] << 2) + 1], GameLoader.needShortListsB[effectId][(GameLoader.needShortCubes[effectId][GameLoader.needByteLists[effectId][frameId]][1 + (i << 2)] << 2) + 2], GameLoader.needShortListsB[effectId][(GameLoader.needShortCubes[effectId][GameLoader.needByteLists[effectId][frameId]][1 + (i << 2)] << 2) + 3], GameLoader.uiImages[baseEffectId]);
                        // These redraws run inside the part loop. For sheet 18 at frames 8 to 21
                        // the enemy in slot 3 is repainted after each part, and for sheet 20
                        // before frame 44 the actor in slot 0 is repainted, so that figure stays
                        // above the effect.
                        if (baseEffectId == 18 && frameId > 7 && frameId < 22) {
                            GameCanvas.enemies2[GameCanvas.slotIds[3]].render(graphics);
                        } else if (baseEffectId == 20 && frameId < 44) {
                            GameCanvas.actors[GameCanvas.slotIds[0]].paint(graphics);
                        }
                        i++;
                    }
                    return;
                }
                return;
            }
            // Past the last frame the sheet at effectIndex is released, except 30 and 32. Nothing
            // here resets the caller's frame number.
            if (!(GameLoader.effectIndex == 30 || GameLoader.effectIndex == 32)) {
                GameLoader.uiImages[GameLoader.effectIndex] = null;
            }
            System.gc();
        } catch (Exception err) {
            GameLoader.logException(err);
            new StringBuffer("主动特效 ").append(err).toString();
            System.out.println(new StringBuffer("玩家主动技能特效   nextFrame:").append(frameId).append("imageid: ").append(baseEffectId).append("   ").append(err).toString());
        }
    }

    public static final void drawEffectFrame(Graphics graphics, int effectX, int effectY, int itemId, int baseEffectId) {
        int j = 0;
        int z = 0;
        int imgg = 0;
        int imgw = 0;
        int imgh = 0;
        int kk = 0;
        int effectId = baseEffectId + itemId;
        // nframe is read before the try, so a bad effectId throws to the caller instead of
        // reaching the catch.
        int nframe = GameLoader.needByteLists[effectId].length;
        try {
            // GameCanvas.combo2 is the frame counter and advances once per call, drawn or not. At
            // the end it resets to 0, the image is released unless effectIndex is 14, and the
            // battle turn moves on.
            if (GameCanvas.combo2 < nframe) {
                // A -1 frame or a missing sheet still advances combo2 below, so the effect keeps
                // its length without drawing.
                if (GameLoader.needByteLists[effectId][GameCanvas.combo2] != -1 && GameLoader.uiImages[baseEffectId] != null) {
                    // The part count is the row length divided by four, as in drawSkillEffect.
                    z = GameLoader.needShortCubes[effectId][GameLoader.needByteLists[effectId][GameCanvas.combo2]].length >> 2;
                    j = 0;
                    while (j < z) {
                        GameLoader.drawClippedImage(graphics, effectX + GameLoader.needShortCubes[effectId][GameLoader.needByteLists[effectId][GameCanvas.combo2]][2 + (j << 2)], effectY + GameLoader.needShortCubes[effectId][GameLoader.needByteLists[effectId][GameCanvas.combo2]][3 + (j << 2)], GameLoader.needShortListsB[effectId][GameLoader.needShortCubes[effectId][GameLoader.needByteLists[effectId][GameCanvas.combo2]][1 + (j << 2)] << 2], GameLoader.needShortListsB[effectId][(GameLoader.needShortCubes[effectId][GameLoader.needByteLists[effectId][GameCanvas.combo2]][1 + (j << 2)] << 2) + 1], GameLoader.needShortListsB[effectId][(GameLoader.needShortCubes[effectId][GameLoader.needByteLists[effectId][GameCanvas.combo2]][1 + (j << 2)] << 2) + 2], GameLoader.needShortListsB[effectId][(GameLoader.needShortCubes[effectId][GameLoader.needByteLists[effectId][GameCanvas.combo2]][1 + (j << 2)] << 2) + 3], GameLoader.uiImages[baseEffectId]);
                        j++;
                    }
                    GameCanvas.combo2++;
                    return;
                }
                GameCanvas.combo2++;
                return;
            }
            GameCanvas.combo2 = 0;
            if (GameLoader.effectIndex != 14) {
                GameLoader.uiImages[GameLoader.effectIndex] = null;
            }
            System.gc();
            GameCanvas.updateBattleTurn();
        } catch (Exception err) {
            new StringBuffer("被动特效 ").append(err).toString();
            System.out.println(new StringBuffer("玩家被动技能特效 effectFrame: ").append(GameCanvas.combo2).append("  imageid: ").append(baseEffectId).append(" ").append(err).toString());
        }
    }
}
