/*
 * Checks the continue entry both ways. With no record it starts a new game, so block 0 runs. After
 * a save made through the pause menu, it runs block 1 with memory, held items, timer and cursor
 * slot restored from that save. The script has 8 memory cells and three blocks.
 */
package engine.script;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static engine.script.Phone.*;

public class ContinueTest {

    @Test
    public void withoutASaveStartsANewGameAndWithOneRestoresIt() throws Exception {
        toTitle();
        useScript(script(8,
                block(op(10, num(1)), op(14, num(2)), op(22, num(4)), op(18, num(1), num(0)), op(31, num(1)), op(-4)),
                block(op(18, num(1), num(1)), op(31, num(1)), op(-4)),
                block(op(7, num(4), num(9)), op(6, num(5)), op(-4))));
        // No record is stored yet, so entry 1 falls through to block 0, as asserted just below.
        menu(1); // continue, no save yet
        inGame();
        assertEquals(0, num("ScriptEngine", "scriptIndex"));
        key(STAR);
        // Waits for item 5 to be held, so the save taken next contains it.
        waitFor("item given", () -> items()[5][0] == 1);
        key(LS);
        key(DOWN);
        key(SELECT); // save
        atScreen(18);
        int savedTimer = num("SceneManager", "timer");
        // The timer has already drained below 7000 by the time of the save.
        assertTrue(savedTimer < 7000);
        key(SELECT);
        for (int i = 0; i < 3; i++) {
            key(DOWN);
        }
        key(SELECT); // main menu
        atScreen(4);
        // Cell 4 is cleared in live memory, so the 9 asserted later can only come from the saved
        // record.
        memory()[4] = 0;
        key(DOWN);
        key(SELECT); // continue
        waitFor("continue block", () -> num("ScriptEngine", "scriptIndex") == 1);
        inGame();
        assertEquals(9, memory()[4]);
        assertEquals(1, items()[5][0]);
        // Time keeps running after the load, so the restored timer can only be at or below the
        // saved value.
        assertTrue(num("SceneManager", "timer") <= savedTimer);
        assertEquals(2, num("SceneManager", "cursorSlot"));
        assertEquals(0, num("SpaceGameCanvas", "backgroundMode"));
    }
}
