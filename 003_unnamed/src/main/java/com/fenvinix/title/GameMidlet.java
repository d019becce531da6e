/*
 * Starts the MIDlet in two passes. The first startApp call builds a config table and passes it to
 * VservManager.showAtStart, and later startApp calls create the title canvas once. showEndAd
 * builds a matching table for showAtEnd after calling destroyApp. constructorMainApp publishes
 * this object in the static instance field, which the title screen reads.
 */
package com.fenvinix.title;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
  private TitleCanvas midlet_TitleGamePainter;
  public static GameMidlet instance = null;
  static boolean isStartInstanceRunning = false;
  static Hashtable configHashTable;

  public GameMidlet() {
  }

  public void startMainApp(){
    if (midlet_TitleGamePainter == null) {
      midlet_TitleGamePainter = new TitleCanvas(Display.getDisplay(this));
    }
  }
  public void pauseApp() {}
  public void destroyApp(boolean unconditional) {}

  public final void showEndAd(){
    this.destroyApp(true);
        configHashTable = new Hashtable();
    configHashTable.put("showAt",  "both");
    configHashTable.put("appId_end",  "2678");
    configHashTable.put("viewMandatory_end",  "true");
    VservManager vservManager = new VservManager(this, configHashTable);
    vservManager.showAtEnd();

  }

  public void constructorMainApp() {
    // A single instance of the main MIDlet to be used by other classes
    instance = this;
  }
  protected void startApp() {
    // isStartInstanceRunning is static and is set only here, so the VservManager path runs only on
    // the first start. Every later start reaches startMainApp, which builds the TitleCanvas only
    // while the field is still null.
    if(isStartInstanceRunning ==true) {
      startMainApp();
    }
    else{
      isStartInstanceRunning = true;
    configHashTable = new Hashtable();
    configHashTable.put("showAt", "both");
    configHashTable.put("appId_start", "2678");
    configHashTable.put("viewMandatory_start", "true");
    VservManager vservManager = new VservManager(this, configHashTable);
    vservManager.showAtStart();


    }
  }
}
