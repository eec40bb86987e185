package engine.script;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static engine.script.Phone.*;

public class SoundSettingsTest {

    static final int STARTED = 400;

    @Test
    public void turnsTheMusicOffAndOnAgain() {
        toTitle();
        waitFor("music", () -> musicState() == STARTED);
        menu(3);
        atScreen(14);
        key(DOWN);
        key(SELECT); // off
        atScreen(4);
        assertFalse((Boolean) get("SpaceGameCanvas", "musicEnabled"));
        assertNotEquals(STARTED, musicState());
        key(SELECT);
        atScreen(14);
        key(UP);
        key(SELECT); // on
        atScreen(4);
        assertTrue((Boolean) get("SpaceGameCanvas", "musicEnabled"));
        assertEquals(STARTED, musicState());
        assertEquals(0, num("SpaceGameCanvas", "currentMusicId"));
    }
}
