/*
 * Box sprite whose look and size come from shared frame tables in GameDataLoader. updateAnimation
 * sets frameIndex from the current state's sequence, and the geometry getters and paint read that
 * frame, so they reflect the last update. mode sets how it draws: a mode-1 box in state 1 neither
 * animates nor draws, mode 2 draws types 4 to 6 from trap images, and other modes draw from
 * tr5Image.
 */
package com.quavara.ghost;

import javax.microedition.lcdui.Graphics;

public final class Box
        extends Sprite

{
    int boxId;
    int mode;
    /**
     * Position within the current state's frame sequence; frameIndex holds the frame it last
     * selected.
     */
    private byte animFrame;
    private byte frameIndex;

    public final void initBox(int boxType, int mode, int id) {
        this.boxId = boxType;
        this.mode = mode;
        state = 0;
        animFrame = (this.frameIndex = 0);
    }

    /**
     * Entry 1 of a needByteFrames frame is a rectangle index, and entries 2 and 3 are x and y
     * offsets from the sprite position.
     */
    public final int getX() { return posX + GameDataLoader.needByteFrames[type][frameIndex][2]; }

    public final int getY() {
        return posY + GameDataLoader.needByteFrames[type][frameIndex][3];
    }

    public final int getWidth() {
        // needShortFrames stores four shorts per rectangle, so rectangle n starts at n*4, with
        // width at +2 and height at +3.
        return GameDataLoader.needShortFrames[type][(GameDataLoader.needByteFrames[type][frameIndex][1] << 2) + 2];
    }

    public final int getHeight() {
        return GameDataLoader.needShortFrames[type][(GameDataLoader.needByteFrames[type][frameIndex][1] << 2) + 3];
    }

    public final void updateAnimation() {
        // This reduces to skipping only a mode-1 box in state 1.
        if (((this.mode == 1) && (this.state != 1)) || (this.mode != 1)) {
            try {
                // The check comes before the read, so switching to a shorter sequence wraps to
                // frame 0 instead of indexing past its end.
                if (this.animFrame >= GameDataLoader.needByteFrames2[this.type][this.state].length) {
                    this.animFrame = 0;
                }
                this.frameIndex = GameDataLoader.needByteFrames2[this.type][this.state][this.animFrame];
                this.animFrame = ((byte) (this.animFrame + 1));
            } catch (Exception exception) {
                System.out.println(new StringBuffer("box.action_update: ").append(exception).append(" ").append(this.type).append(" ").append(this.state).append(" ").append(this.animFrame).append(" ").append(this.boxId).toString());
            }
        }
    }

    public final int[] getBounds() {
        int[] bounds = new int[4];
        bounds[0] = getX();
        bounds[2] = getWidth();
        // The top is trimmed so that only the lower part collides. With getY 100 and height 40,
        // the default gives y 108 and height 32. Type 4 trims 18 instead, and type 6 keeps its top
        // with a fixed height of 48.
        switch (type) {
            case 6:
                bounds[1] = getY();
                bounds[3] = 48;
                break;
            case 4:
                bounds[1] = (getY() + 18);
                bounds[3] = (getHeight() - 18);
                break;
            default:
                bounds[1] = (getY() + 8);
                bounds[3] = (getHeight() - 8);
        }

        return bounds;
    }

    public final void paint(Graphics g) {
        try {
            if ((this.mode == 1) && (this.state == 1)) return;
            // In mode 2, only types 4, 5 and 6 draw; type 5 is hidden unless keyBytes3[2] is 0.
            if (this.mode == 2) {
                switch (type) {
                    case 5:
                        if (GameDataLoader.keyBytes3[2] == 0) {
                            GameDataLoader.drawMapObject(g, type, frameIndex, posX, posY, GameDataLoader.trapImages[1]);
                        }
                        break;
                    case 6:
                        GameDataLoader.drawMapObject(g, type, frameIndex, posX, posY, GameDataLoader.trapImages[0]);
                        break;
                    case 4:
                        // Type 4 uses two clips from trapImages[0]: a 48x26 base from the image
                        // top, then a 47x14 strip from y 26 that is drawn 10 pixels higher while
                        // state is 1.
                        GameDataLoader.drawClippedImage(g, GameCanvas.xToScreenX(getX()), GameCanvas.toScreenY(getY()), 0, 0, 48, 26, GameDataLoader.trapImages[0]);
                        switch (state) {
                            case 1:
                                GameDataLoader.drawClippedImage(g, GameCanvas.xToScreenX(getX()), GameCanvas.toScreenY(getY() - 10), 0, 26, 47, 14, GameDataLoader.trapImages[0]);
                                break;
                            default:
                                GameDataLoader.drawClippedImage(g, GameCanvas.xToScreenX(getX()), GameCanvas.toScreenY(getY()), 0, 26, 47, 14, GameDataLoader.trapImages[0]);
                        }

                }
            } else {
                GameDataLoader.drawMapObject(g, type, frameIndex, posX, posY, GameDataLoader.tr5Image);
            }
        } catch (Exception ex) {
            GameDataLoader.logException(ex);
        }
    }
}
