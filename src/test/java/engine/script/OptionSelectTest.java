/*
 * Checks op 19 with cells 1, 2 and 3. Up and down move between two options and write the choice
 * into cell 1. Panel sprite 6 takes the state held in cell 2 for option 0 and cell 3 for option 1.
 * The right soft key cancels, writing -1.
 */
package engine.script;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static engine.script.Phone.*;

public class OptionSelectTest {

    @Test
    public void upAndDownMoveBetweenTwoOptionsAndThePanelFollows() throws Exception {
        // The same entry is reused twice, so the second select starts from the same setup.
        byte[] select = op(19, num(1), num(2), num(3));
        // Cell 2 is set to 1 so the two options' states (1 and 0) differ and the panel shows which
        // is chosen.
        play(script(4, block(op(18, num(1), num(0)), op(7, num(2), num(1)), select, op(7, num(0), num(1)), select, op(-4))));
        waitFor("option select", () -> screen() == 11);
        // Leaves time for the panel to be drawn before its state is read.
        sleep(300);
        assertEquals("6:1", sprites()); // option 0 takes slot 2's state
        key(DOWN);
        assertEquals(1, memory()[1]);
        assertEquals("6:0", sprites()); // option 1 takes slot 3's state
        key(DOWN);
        // A second down stays at 1, so two options do not wrap.
        assertEquals(1, memory()[1]);
        key(UP);
        assertEquals("6:1", sprites());
        key(SELECT);
        waitFor("second select", () -> memory()[0] == 1);
        sleep(300);
        key(RS);
        waitFor("cancelled", () -> (Boolean) get("ScriptEngine", "halted"));
        assertEquals(-1, memory()[1]);
    }
}
