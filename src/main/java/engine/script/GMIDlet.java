/*
 * Starts the program: the constructor stores the MIDlet and its Display in static fields, then
 * starts a SplashCanvas on its own thread and shows it. The splash later hands off to
 * SpaceGameCanvas through these statics.
 */
package engine.script;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GMIDlet extends MIDlet {

    public static GMIDlet instance;
    public static Display display;
    public static SpaceGameCanvas gameScreen = null;

    public GMIDlet() {
        instance = this;
        display = Display.getDisplay(this);
        SplashCanvas c = new SplashCanvas();
        new Thread(c).start();
        display.setCurrent(c);
    }
    public void startApp() {
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

}
