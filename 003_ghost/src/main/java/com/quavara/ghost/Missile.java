/*
 * Missile is an actor whose position and hit box come from trap records. trapData has 7 shorts per
 * index, and short 1 selects an 8-short row in trapInfoData[layer]: entries 4 and 5 give the box
 * size, and 6 and 7 give the draw offset. advanceFrame cycles through a row of needByteRowsC, and
 * a negative frameTable disables it.
 */
package com.quavara.ghost;

public final class Missile extends Actor {
    int index;
    byte level;
    private byte frameIndex;
    byte frameValue;
    byte frameTable;
    byte effectType;

    public final void init(int index, byte level, byte frameTable, byte effectType) {
        this.index = index;
        this.level = level;
        this.frameTable = frameTable;
        this.effectType = effectType;
        // Action -1 marks the missile as having no actor animation.
        action = -1;
        frameIndex = 0;
    }

    public final void advanceFrame() {
        if (frameTable >= 0) {
            if (frameIndex < GameLoader.needByteRowsC[frameTable].length) {
                frameValue = GameLoader.needByteRowsC[frameTable][frameIndex];
                frameIndex = (byte) (frameIndex + 1);
                return;
            }
            // After the last value, frameValue is 0 for one call and then the cycle restarts at
            // index 0.
            frameValue = 0;
            frameIndex = 0;
        }
    }

    public final int getX() {
        return x + GameLoader.trapInfoData[layer][(GameLoader.trapData[(index * 7) + 1] << 3) + 6];
    }

    public final int getY() {
        return y + GameLoader.trapInfoData[layer][(GameLoader.trapData[(index * 7) + 1] << 3) + 7];
    }

    public final int[] getBounds() {
        int[] result = new int[4];
        short boxWidth = GameLoader.trapInfoData[layer][(GameLoader.trapData[(index * 7) + 1] << 3) + 4];
        short boxHeight = GameLoader.trapInfoData[layer][(GameLoader.trapData[(index * 7) + 1] << 3) + 5];
        // The box is centred in a 22-pixel cell with its bottom at y + 40; a box 10 wide starts 6
        // pixels in.
        result[0] = x + (22 - boxWidth >> 1);
        result[1] = (y + 40) - boxHeight;
        result[2] = boxWidth;
        result[3] = boxHeight;
        return result;
    }
}
