/*
 * Sets memory cells 1 to 7 to their own numbers and opens the ship arrangement (screen 9) twice
 * through op 12, with sub-states 1 and 2. It checks that SELECT after UP in state 1 picks nothing,
 * while a slide in state 2 swaps cells 4 and 5 before the script ends.
 */
package engine.script;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static engine.script.Phone.*;

public class ShipArrangementTest {

    @Test
    public void swapsAllowedPairsWithASlideAndWritesTheArrangement() throws Exception {
        // Index 0 stays unused so that entry i lines up with the cell it writes.
        byte[][] setup = new byte[8][];
        for (int i = 1; i <= 7; i++) {
            setup[i] = op(7, num(i), num(i));
        }
        byte[] slots = op(12, num(1), num(1), num(2), num(3), num(4), num(5), num(6), num(7));
        byte[] swapping = op(12, num(2), num(1), num(2), num(3), num(4), num(5), num(6), num(7));
        play(script(8, block(setup[1], setup[2], setup[3], setup[4], setup[5], setup[6], setup[7],
                op(18, num(1), num(0)), slots, swapping, op(-4))));
        waitFor("arrangement", () -> screen() == 9);
        sleep(300);
        assertEquals(4, num("SceneManager", "selectedPart"));
        key(UP);
        assertEquals(1, num("SceneManager", "selectedPart"));
        key(SELECT); // subState 1 swaps only on the bottom row
        assertEquals(0, num("SceneManager", "selected"));
        key(RS);
        waitFor("second arrangement", () -> sub() == 2);
        sleep(300);
        // LEFT then SELECT starts a slide; selected rises above zero while it runs and is back at
        // 0 once the pair is swapped.
        key(LEFT);
        key(SELECT);
        waitFor("sliding", () -> num("SceneManager", "selected") > 0);
        waitFor("swapped", () -> num("SceneManager", "selected") == 0);
        key(RS);
        waitFor("written", () -> (Boolean) get("ScriptEngine", "halted"));
        // Only cells 4 and 5 traded values, and cell 0 was never written.
        assertArrayEquals(new byte[] { 0, 1, 2, 3, 5, 4, 6, 7 }, memory());
    }
}
