package engine.script;

import java.lang.reflect.Method;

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
        assertNotEquals(400, musicState());
        key(RS);
        inGame();
        waitFor("music resumed", () -> musicState() == 400);
        Method hide = cls("SpaceGameCanvas").getDeclaredMethod("hideNotify");
        hide.setAccessible(true);
        hide.invoke(get("GMIDlet", "gameScreen"));
        atScreen(17);
        key(RS);
        inGame();
    }
}
