/*
 * MIDlet entry point. The first startApp only runs CheckTable's check. Later calls, like
 * resumeGame, go to startGame, which builds the canvas, makes it current and starts its thread
 * only once.
 */
package com.quavara.ghost;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.CheckTable;

public class GameMIDlet extends MIDlet {
   
    public static int startCount = 0; // 启动游戏的次数
    
    /**
     * A non-null canvas is what stops startGame from running twice.
     */
    private static GameCanvas canvas = null;

    public static GameMIDlet instance = null;
        
    public static Display display = null;

    protected void startApp() {
 
    	if (startCount == 0) {
    		//先跳转到check类里面
    		new CheckTable(this).check();
    		startCount++;

    	} else {
    		//否则直接进入游戏
        	startGame();	
    	}

    }

    public void startGame() {
      if ( canvas == null ) {
        canvas = new GameCanvas();
         instance = this;
         display = Display.getDisplay( this );
         display.setCurrent( canvas );
        new Thread( canvas ).start();
      }
    }

    
    protected void pauseApp() {
    }
    

    /**
     * Clears the current screen if there is one, then tells the platform the MIDlet is done.
     */
    protected void destroyApp( boolean b ) { 
    	if (display != null)
    		display.setCurrent(null);
        notifyDestroyed();
    }
   
    public void onPauseHook() {}
        
    public void pauseGame() {
    	onPauseHook();
    }

    public void resumeGame() {
    	startGame();
    }
}
