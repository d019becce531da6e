/*
 * Starts the game as a MIDlet: the constructor stores the running instance in a static field, and
 * startApp builds the MainCanvas only the first time, so a later startApp reuses it.
 */
package com.fenvinix.title;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

public class GameMidlet extends MIDlet {
	/**
	 * The GameCanvas for this game.
	 */
   private MainCanvas view;
   public static GameMidlet instance = null;
   /**
    * Creates a new GameMidlet object.
    */
   public GameMidlet() {
      instance = this;
   }

   public void startApp() {
      if (view == null) {
         view = new MainCanvas(Display.getDisplay(this));
      }
   }

   public void pauseApp() {
   }

   public void destroyApp(boolean unconditional) {
   }

   public final void quit() {
      destroyApp(true);
      notifyDestroyed();
   }
}
