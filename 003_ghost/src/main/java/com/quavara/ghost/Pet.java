/*
 * Pet steps a frame counter through the row of GameLoader.animTypeTable chosen by action and
 * switches to an idle action when the row ends. isReady reports whether energy has reached 150.
 * setAction restarts the counter, and updateAnimation relies on that.
 */
package com.quavara.ghost;

public final class Pet extends Actor {
    int energy;
    int frameId;
    int frameCounter;

    public final void updateAnimation() {
        try {
            // On overrun, setAction zeroes frameCounter first, so the lookup reads frame 0 of the
            // new action. The -1 then makes the next call show frame 0 again.
            if (frameCounter >= GameLoader.animTypeTable[action].length) {
                if (GameCanvas.focusIndex == 5) {
                    // In focus 5 the pet settles into action 1; otherwise it uses action 0.
                    setAction(1);
                } else {
                    setAction(0);
                }
                frameId = GameLoader.animTypeTable[action][frameCounter];
                frameCounter = -1;
            } else {
                frameId = GameLoader.animTypeTable[action][frameCounter];
            }
            frameCounter++;
        } catch (Exception err) {
            System.out.println(new StringBuffer("pet.action_update: ").append(err).append(" ").append(kind).append(" ").append(action).append(" ").append(direction).append(" ").append(frameCounter).toString());
        }
    }

    public final boolean isReady() {
        // Exactly 150 energy already counts as ready.
        if (energy >= 150) {
            return true;
        }
        return false;
    }

    public final void setAction(int action2) {
        action = action2;
        frameCounter = 0;
    }
}
