/*
 * Steps a pet's animation through GameDataLoader.animTimings, reading one frameDelay per tick.
 * When a list runs out, it falls back to state 1 in GameCanvas.mode 5 and to state 0 otherwise.
 */
package com.quavara.ghost;

// 宠物类，继承自Sprite类，处理宠物的行为和属性
public final class Pet extends Sprite {   
	int energy;     // 宠物的能量值
	int frameIndex;   // 当前帧索引
	int frameDelay;    // 帧延迟    
    public final void updateAction()
    {
        try
        {
            if(frameIndex >= GameDataLoader.animTimings[state].length)
            {
                if(GameCanvas.mode == 5)
                    setState(1);
                else
                    setState(0);
				// setState has reset frameIndex to 0, so this reads the new state's first delay;
				// -1 plus the increment makes the next tick read frame 0 again.
				frameDelay = GameDataLoader.animTimings[state][frameIndex];
                frameIndex = -1;

            } else
            {
                
                frameDelay = GameDataLoader.animTimings[state][frameIndex];
            }
            frameIndex++;
        }
        catch(Exception e) { 
        System.out.println("pet.action_update: " + e + " " + type + " " + state + " " + direction + " " + frameIndex); 
        }
    }

	// 判断宠物是否快乐
	public final boolean isHappy() {
		// The pet counts as happy from 150 energy upward.
		if (energy >= 0x96) {
			return true;
		} else {
			return false;
		}
	}
    
    public final void setState(int state) {
    	this.state = state;
		frameIndex = 0;
	}
}
