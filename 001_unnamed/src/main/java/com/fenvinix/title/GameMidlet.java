/*
 * Stores itself in the static instance, which TitleScreen uses to exit or open a link, and builds
 * MainCanvas on the first startApp only.
 */
package com.fenvinix.title;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
	public GameMidlet() {
		instance = this;
	}

	public static GameMidlet instance;
	private MainCanvas gameCanvas;

	public void startApp() {
		if (gameCanvas == null) {
			gameCanvas = new MainCanvas(Display.getDisplay(this));
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}
}
