/*
 * From the title, opens menu entry 3 (screen 14) and switches the music off and back on. After
 * each switch it checks that the menu returns and that the canvas flag and the player state agree.
 */
package engine.script;

import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static engine.script.Phone.*;

public class SoundSettingsTest {

    @Test
    public void turnsTheMusicOffAndOnAgain() {
        toTitle();
        waitFor("music", () -> musicState() == Player.STARTED);
        menu(3);
        atScreen(14);
        key(DOWN);
        key(SELECT); // off
        atScreen(4);
        assertFalse((Boolean) get("SpaceGameCanvas", "musicEnabled"));
        assertNotEquals(Player.STARTED, musicState());
        key(SELECT);
        atScreen(14);
        key(UP);
        key(SELECT); // on
        atScreen(4);
        assertTrue((Boolean) get("SpaceGameCanvas", "musicEnabled"));
        assertEquals(Player.STARTED, musicState());
        // The tune playing after switching back on is expected to be id 0.
        assertEquals(0, num("SpaceGameCanvas", "currentMusicId"));
    }
}
