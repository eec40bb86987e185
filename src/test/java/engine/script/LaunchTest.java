/*
 * Checks startup. A SplashCanvas is shown first, then GMIDlet.gameScreen is created and made
 * current. The game loop then moves the loading screen on to the title without any key, with the
 * running flag set.
 */
package engine.script;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LaunchTest {

    @Test
    public void splashHandsOverToTheGameLoop() {
        Phone.start();
        Phone.waitFor("splash", () -> MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() != null);
        assertEquals("SplashCanvas", MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent().getClass().getSimpleName());
        // gameScreen stays null until the splash hands over, so the test waits for it.
        Phone.waitFor("game canvas", () -> Phone.get("GMIDlet", "gameScreen") != null);
        // The canvas is captured once, so the next wait compares against that exact object.
        Object game = Phone.get("GMIDlet", "gameScreen");
        Phone.waitFor("game canvas shown", () -> MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() == game);
        // the loop runs: the loading screen moves on to the title by itself
        Phone.waitFor("title", () -> Phone.screen() == 3);
        assertTrue(Phone.num("SpaceGameCanvas", "running") != 0);
    }
}
