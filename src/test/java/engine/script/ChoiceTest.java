/*
 * Runs a two-question script and drives its choices with left and right. The first choice has
 * three options and writes to memory cell 2; the second has two options and writes to cell 3. The
 * value moves with the keys and stops at the last option instead of wrapping.
 */
package engine.script;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static engine.script.Phone.*;

public class ChoiceTest {

    @Test
    public void leftAndRightChangeTheSlotWithinItsOptions() throws Exception {
        play(script(4, block(op(18, num(1), num(0)), op(9), op(8, num(2)), op(2, num(1), str("?")),
                op(9), op(8, num(3)), op(2, num(2), str("?")), op(-4))));
        waitFor("three options", () -> sub() == 3);
        key(RIGHT);
        key(RIGHT);
        key(RIGHT);
        // Memory starts zeroed, because script() writes zero bytes. So three rights go 0, 1, 2 and
        // then stay at 2.
        assertEquals(2, memory()[2]);
        key(LEFT);
        key(SELECT);
        waitFor("two options", () -> sub() == 7);
        // Select keeps the value left by the last key: 2 minus one left is 1.
        assertEquals(1, memory()[2]);
        key(RIGHT);
        key(RIGHT);
        // With two options, two rights from 0 stop at 1.
        assertEquals(1, memory()[3]);
        key(SELECT);
        waitFor("script ended", () -> (Boolean) get("ScriptEngine", "halted"));
        assertEquals(1, memory()[3]);
    }
}
