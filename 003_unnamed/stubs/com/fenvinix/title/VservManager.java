package com.fenvinix.title;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the ad service's manager (not the real SDK): it shows no ad and hands on as the
 * real one does. After the start ad the MIDlet's main app is built and started; after the end ad
 * the MIDlet is closed.
 */
public class VservManager {
  private MIDlet midlet;

  public VservManager(MIDlet midlet, Hashtable config) {
    this.midlet = midlet;
  }

  /**
   * The MIDlet is cast to GameMidlet, so this manager must be built with one; the main app is
   * constructed before it is started.
   */
  public void showAtStart() {
    ((GameMidlet) midlet).constructorMainApp();
    ((GameMidlet) midlet).startMainApp();
  }

  public void showAtEnd() {
    midlet.notifyDestroyed();
  }
}
