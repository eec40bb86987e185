/*
 * Checks both ways into the pause screen (17): the right soft key, or hideNotify called directly
 * on the game canvas. Music stops while paused and starts again when the right soft key returns to
 * the level.
 */
package engine.script;

import java.lang.reflect.Method;

import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertNotEquals;
import static engine.script.Phone.*;

public class PauseScreenTest {

    @Test
    public void pausesOnRightSoftKeyOrWhenHiddenAndResumes() throws Exception {
        toTitle();
        menu(0);
        inGame();
        key(RS);
        atScreen(17);
        assertNotEquals(Player.STARTED, musicState());
        key(RS);
        inGame();
        waitFor("music resumed", () -> musicState() == Player.STARTED);
        // hideNotify is protected on the canvas, so it is made accessible and called reflectively.
        Method hide = cls("SpaceGameCanvas").getDeclaredMethod("hideNotify");
        hide.setAccessible(true);
        hide.invoke(get("GMIDlet", "gameScreen"));
        atScreen(17);
        key(RS);
        inGame();
    }
}
