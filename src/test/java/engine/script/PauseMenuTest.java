/*
 * Walks the pause menu. It pauses the music, saves one record to store "SSA", opens settings (14)
 * and help (12) and returns from each, resumes, and goes back to the main menu. Finally it exits
 * from a new game, which destroys the MIDlet. The menu keeps its position across sub-screens, so
 * each step needs only one more down.
 */
package engine.script;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static engine.script.Phone.*;

public class PauseMenuTest {

    @Test
    public void savesShowsSettingsAndHelpResumesAndLeaves() throws Exception {
        toTitle();
        menu(0);
        inGame();
        key(LS);
        atScreen(16);
        assertNotEquals(Player.STARTED, musicState());
        key(DOWN);
        key(SELECT);
        atScreen(18);
        RecordStore store = RecordStore.openRecordStore("SSA", false);
        assertEquals(1, store.getNumRecords());
        // The record grows by one byte per memory cell, plus a fixed 30*4 + 6 = 126 bytes.
        assertEquals(memory().length + 30 * 4 + 6, store.getRecordSize(1));
        store.closeRecordStore();
        key(SELECT);
        atScreen(16);
        // The position stays on save after the saved screen, so one down reaches settings.
        key(DOWN);
        key(SELECT);
        atScreen(14);
        key(RS);
        atScreen(16);
        key(DOWN);
        key(SELECT);
        atScreen(12);
        key(RS);
        atScreen(16);
        // Three ups from help (index 3) reach resume (index 0).
        key(UP);
        key(UP);
        key(UP);
        key(SELECT); // resume
        inGame();
        waitFor("music resumed", () -> musicState() == Player.STARTED);
        key(LS);
        atScreen(16);
        // The pause menu is opened again from the top, and four downs reach the main menu entry.
        for (int i = 0; i < 4; i++) {
            key(DOWN);
        }
        key(SELECT); // main menu
        atScreen(4);
        key(SELECT);
        inGame();
        key(LS);
        atScreen(16);
        // Up from the first entry wraps to exit.
        key(UP);
        // No release follows, so exit must act on the press alone.
        press(SELECT); // exit, at once
        waitFor("MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() == null);
    }
}
