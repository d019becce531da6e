/*
 * MIDlet entry point that builds a single GameMain on first start and stores itself in gm so that
 * screens can end the application.
 */
package com.fenvinix.title;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {

	private GameMain gameCanvas;
	public static GameMidlet gm;

	public GameMidlet() {
		gm = this;
	}

	public void startApp() {
		if (gameCanvas == null)
			gameCanvas = new GameMain(Display.getDisplay(this));
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean conditional) {
	}

	public void exit() {
		destroyApp(true);
		notifyDestroyed();
	}

}
