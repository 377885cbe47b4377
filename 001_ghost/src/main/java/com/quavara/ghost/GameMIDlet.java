/*
 * Starts the game once: the first startApp builds the GameCanvas, shows it and runs it on its own
 * thread, while later calls, such as a resume after pauseApp, find the canvas already set and do
 * nothing.
 */
package com.quavara.ghost;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// 游戏主MIDlet类，负责应用程序的生命周期管理
public class GameMIDlet extends MIDlet {   

	private static GameCanvas gameCanvas = null; // 游戏画布实例
	public static GameMIDlet instance = null;     // 游戏实例
	public static Display display = null;          // 显示对象
	
	// 销毁应用程序
	protected void destroyApp(boolean unconditional) {
		display.setCurrent(null);           // 清除显示
		notifyDestroyed();                  // 通知应用程序已销毁
	}
	
	// 暂停应用程序（此处为空实现）
	protected void pauseApp() {
	}

	// 启动应用程序
	protected void startApp() {
		if (gameCanvas == null) {           // 只在画布为空时初始化
			gameCanvas = new GameCanvas();  // 创建游戏画布
			instance = this;                 // 设置游戏实例
			display = Display.getDisplay(this); // 获取显示对象
			display.setCurrent(gameCanvas); // 设置当前显示的画布
			Thread thread = new Thread(gameCanvas); // 创建线程
			thread.start();                 // 启动线程
		}
	}
}
