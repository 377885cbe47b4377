/*
 * Trap sprite with an optional looping value sequence, whose single image is centred in a 22-wide
 * cell and aligned to its bottom.
 */
package com.quavara.ghost;

import javax.microedition.lcdui.Graphics;

public final class Trap extends Sprite {
    int trapId;
    private byte frameIndex;
    byte frameValue;
    byte frameTable;

    /**
     * Only trapId and frameTable (taken from flag) are kept. state starts at -1 and the sequence
     * at its first entry.
     */
    public final void initTrap(int trapId, byte trapType, byte flag, byte param) {
        this.trapId = trapId;
        this.frameTable = flag;
        state = -1;
        frameIndex = 0;
    }

    /**
     * A negative frameTable means no animation. After the last entry of its needByteBlobsE row,
     * frameValue drops to 0 and the row restarts.
     */
    public final void update() {
        if (frameTable >= 0) {
            if (frameIndex < GameDataLoader.needByteBlobsE[frameTable].length) {
                frameValue = GameDataLoader.needByteBlobsE[frameTable][frameIndex];
                frameIndex = (byte) (frameIndex + 1);
                return;
            }
            frameValue = 0;
            frameIndex = 0;
        }
    }

    public final int getX() {
        // With width 16 and height 30, getX gives posX+3 and getY gives posY+10, so the image
        // bottom sits at posY+40.
        return posX + ((22 - width) >> 1);
    }

    public final int getY() {
        return posY + (40 - height);
    }

    public final void paint(Graphics g) {
        try {
            // Resets the clip to the whole 240x320 area, then draws with a top-left anchor (20).
            g.setClip(0, 0, 240, 320);
            g.drawImage(GameDataLoader.trapImages[imageId], GameCanvas.xToScreenX(getX()), GameCanvas.toScreenY(getY()), 20);
            return;
        } catch (Exception exception) {
            GameDataLoader.logException(exception);
            System.out.println("trap.paint:" + 0 + exception);
            return;
        }
    }
}
