package com.quavara.ghost;

import javax.microedition.lcdui.Graphics;

public final class Trap extends Sprite {
    int trapId;

    public final void initTrap(int trapId, byte trapType, byte flag, byte param) {
        this.trapId = trapId;
        state = -1;
    }

    public final int getX() {
        // Centres the image in a 22-wide cell: width 18 gives posX + 2.
        return posX + ((22 - width) >> 1);
    }

    public final int getY() {
        // Bottom-aligns in a 40-high cell: height 32 gives posY + 8.
        return posY + (40 - height);
    }

    public final void paint(Graphics g) {
        try {
            g.setClip(0, 0, 240, 320);
            g.drawImage(GameData.images[imageId], GameCanvas.toLocalX(getX()), GameCanvas.toLocalY(getY()), 20);
            return;
        } catch (Exception exception) {
            GameData.logError(exception);
            new StringBuffer("trap.paint:").append(0).append(exception).toString();
            System.out.println("trap.paint:" + 0 + exception);
            return;
        }
    }
}
