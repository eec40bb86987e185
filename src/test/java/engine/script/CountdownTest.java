/*
 * Checks the level timer. It drains over time, and background mode 2 lets its red bar show at (52,
 * 14). Op 36 refills it from 3000 to above 6500. When it reaches 0 the game shows screen 19, and
 * select restarts through block 1 with cell 0 at 7 and the timer at 7000.
 */
package engine.script;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static engine.script.Phone.*;

public class CountdownTest {

    @Test
    public void drainsRefillsAndAtZeroReloadsTheSave() throws Exception {
        play(script(4,
                block(op(10, num(1)), op(14, num(2)), op(18, num(1), num(0)), op(31, num(1)), op(24), op(22, num(2)), op(-4)),
                block(op(18, num(1), num(1)), op(31, num(1)), op(7, num(0), num(7)), op(-4)),
                block(op(36), op(-4))));
        inGame();
        int timer = num("SceneManager", "timer");
        // 300 ms is enough for a visible drop, checked against the reading taken just before.
        sleep(300);
        assertTrue(num("SceneManager", "timer") < timer);
        assertEquals(0x9C1531, pixel(52, 14)); // the red timer bar shows through mode 2
        set("SceneManager", "timer", 3000);
        // The timer was set to 3000 just above, so passing 6500 can only come from the refill.
        key(STAR); // op 36
        waitFor("refilled", () -> num("SceneManager", "timer") > 6500);
        set("SceneManager", "timer", 50);
        // The timer was set to 50 just above, so it runs out almost at once and screen 19 appears.
        atScreen(19);
        assertEquals(0, num("SceneManager", "timer"));
        key(SELECT);
        inGame();
        // Cell 0 is 7 only if block 1, whose op 7 writes it, ran after select.
        assertEquals(7, memory()[0]);
        assertEquals(7000, num("SceneManager", "timer"));
    }
}
