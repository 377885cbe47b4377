/*
 * Holds an affection value and animates the pet through GameLoader.petFrames for its current
 * action; isTrusted is true from affection 150 upward. At the end of a sequence, updateAction
 * switches to action 1 in gameMode 5 and to action 0 otherwise.
 */
package com.quavara.ghost;

/**
 * 宠物数据与逻辑 — 继承 Actor
 */
public final class Pet extends Actor {
    short affection;
    byte frameId;
    byte frameTick;

    /** 更新宠物动画 */
    public final void updateAction() {
        try {
            if (this.frameTick >= GameLoader.petFrames[this.actionId].length) {
                if (GameCanvas.gameMode == 5) {
                    this.setPetAction((byte) 1);
                } else {
                    this.setPetAction((byte) 0);
                }
                // setPetAction has already reset frameTick to 0, so this reads frame 0 of the new
                // action. Setting -1 makes the increment leave 0, so the next call reads frame 0
                // again.
                this.frameId = GameLoader.petFrames[this.actionId][this.frameTick];
                this.frameTick = -1;
            } else {
                this.frameId = GameLoader.petFrames[this.actionId][this.frameTick];
            }
            ++this.frameTick;
        } catch (Exception e) {
            System.out.println("pet.action_update: " + e + " " + this.type + " " + this.actionId + " " + this.subtype + " " + this.frameTick);
        }
    }

    /** 好感度是否已达 150 */
    public final boolean isTrusted() {
        return this.affection >= 150;
    }

    /** 设置宠物动作 */
    public final void setPetAction(byte actionId) {
        this.actionId = actionId;
        this.frameTick = 0;
    }
}
