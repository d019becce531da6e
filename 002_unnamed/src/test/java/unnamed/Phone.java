/*
 * Starts MicroEmulator without a window so tests can use MIDP screens, images and record stores.
 * start sets up the emulator once per JVM. A Phone instance serves as the EmulatorContext that
 * supplies the display component, input method, device display and font manager, and start then
 * makes an empty MIDlet current. The static helpers let tests drive game loops on other threads:
 * run starts a daemon, inside and current poll every 50 ms for about five seconds, and sleep hides
 * InterruptedException.
 */
package unnamed;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Test support: MicroEmulator's device, in-memory RMS and a current MIDlet, with no window. */
public final class Phone implements EmulatorContext {
    /**
     * Set only after every step of start has returned, so if a step throws, the next call tries
     * again. Because start is synchronized, two callers cannot both initialise.
     */
    private static boolean ready;

    /**
     * A display component with no UI, so tests never open a window.
     */
    private final DisplayComponent displayComponent = new NoUiDisplayComponent();
    private final InputMethod inputMethod = new J2SEInputMethod();
    private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
    private final FontManager fontManager = new J2SEFontManager();

    public static synchronized void start() {
        if (ready) {
            return;
        }
        // A fresh Phone is needed because start is static; its field initialisers create the
        // services the getters return.
        Common common = new Common(new Phone());
        // "--rms memory" keeps record stores in memory rather than on disk. The arguments are
        // copied into an ArrayList because Arrays.asList alone is fixed-size.
        common.initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory"})),
                new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        // Its lifecycle methods are empty; it only gives the emulator a current MIDlet before any
        // game MIDlet exists.
        MIDletBridge.setCurrentMIDlet(new MIDlet() {
            protected void startApp() {
            }
            protected void pauseApp() {
            }
            protected void destroyApp(boolean unconditional) {
            }
        });
        ready = true;
    }

    /** Runs a screen loop on its own thread, as the game's runner does. */
    public static Thread run(Runnable loop) {
        // Daemon, so a loop that never returns does not keep the JVM alive after the tests.
        Thread thread = new Thread(loop);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /** Waits up to five seconds until some thread runs inside the named method ("Class.method"). */
    public static boolean inside(String method) {
        // At most 100 tries of 50 ms, about five seconds, and it stops early once the method is
        // found. The final call decides the result, so a method entered during the last sleep
        // still counts.
        for (int tries = 0; tries < 100 && !insideNow(method); tries++) {
            sleep(50);
        }
        return insideNow(method);
    }

    public static boolean insideNow(String method) {
        for (java.util.Iterator it = Thread.getAllStackTraces().values().iterator(); it.hasNext();) {
            StackTraceElement[] stack = (StackTraceElement[]) it.next();
            for (int i = 0; i < stack.length; i++) {
                String name = stack[i].getClassName();
                // Matches simple class name plus method: "com.fenvinix.title.VolumeScreen" and
                // "runLoop" give "VolumeScreen.runLoop". Every frame is checked, so a method
                // counts while it blocks in a callee. With no package, lastIndexOf is -1 and
                // substring(0) keeps the whole name.
                if ((name.substring(name.lastIndexOf('.') + 1) + "." + stack[i].getMethodName()).equals(method)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The MIDlet's current screen, waiting up to five seconds for the host to show it. */
    public static javax.microedition.lcdui.Displayable current(MIDlet midlet) {
        // Same 100 × 50 ms budget; the result is null only if no screen was shown by then.
        for (int tries = 0; tries < 100 && javax.microedition.lcdui.Display.getDisplay(midlet).getCurrent() == null; tries++) {
            sleep(50);
        }
        return javax.microedition.lcdui.Display.getDisplay(midlet).getCurrent();
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public DisplayComponent getDisplayComponent() { return displayComponent; }
    public InputMethod getDeviceInputMethod() { return inputMethod; }
    public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
    public FontManager getDeviceFontManager() { return fontManager; }
    /**
     * A name starting with '/' is read from the classpath root, any other relative to package
     * unnamed.
     */
    public InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
    public boolean platformRequest(String url) { return false; }
}
