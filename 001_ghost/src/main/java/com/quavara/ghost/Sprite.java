/*
 * Base position, size, type, image and direction fields for sprites. initSprite sets all of them,
 * marks the sprite active and resets state to 0.
 */
package com.quavara.ghost;

public class Sprite implements GameConstants {
    int imageId;
    int posX;
    int posY;
    int layer; int state;
    boolean active;
    int type; int width;
    int height;
    int direction;

    public final void initSprite(int initX, int initY, int initWidth, int initHeight, int initType, int initImageId, int initDir) {
        posX = initX; posY = initY;
        width = initWidth; height = initHeight;
        type = initType; imageId = initImageId;
        direction = initDir;
        active = true; state = 0;
    }

    public final void move(int dx, int dy) { posX += dx; posY += dy; }

    public final int[] directionOffset(int step) {
        int[] offset = new int[2];
        // Directions 0 and 1 step along y (negative, then positive), and 2 and 3 along x. Step 4
        // in direction 2 gives {-4, 0}; any other direction gives {0, 0}.
        switch (direction) {
            case 0: offset[1] = -step; break;
            case 1: offset[1] = step; break;
            case 2: offset[0] = -step; break;
            case 3: offset[0] = step; break;
        }

        return offset;
    }
}
