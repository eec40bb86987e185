/*
 * Runs a six-block script that exercises conditions, calls and returns, string slots, a random
 * value and a jump. Once the script halts in the menu (screen 4), it checks the memory left
 * behind, the string list and the SSA record store.
 */
package engine.script;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static engine.script.Phone.*;

public class ScriptFlowTest {

    /**
     * Operand codes for when(): they compare memory cell 0 with the literal 5 for equality, or
     * test it for being greater than 9.
     */
    static final int MEMORY = 10, SHORT = 11, EQUAL = 10, GREATER = 13;

    @Test
    public void conditionsCallsBlocksJumpsAndEnd() throws Exception {
        play(script(10,
                block(op(7, num(0), num(5)),
                        when(1, new int[] { MEMORY, 0, EQUAL, SHORT, 5 }), op(7, num(1), num(1)),
                        when(1, new int[] { MEMORY, 0, EQUAL, SHORT, 5 }, new int[] { MEMORY, 0, GREATER, SHORT, 9 }),
                        op(7, num(2), num(1)), op(7, num(3), num(1)),
                        op(-2, num(1)), op(7, num(5), num(1)),
                        op(-5, num(2)), op(-6, num(2)), op(-5, num(3)),
                        op(26, num(6)), op(10, num(4)), op(24), op(100, str("dump")),
                        op(-5, num(4)), op(25, num(4)), op(7, num(9), num(9))),
                block(op(7, num(4), num(1)), op(-3)),
                block(op(32, num(0), str("old")), op(-4)),
                block(op(32, num(1), str("new")), op(-4)),
                block(op(7, num(8), num(1)), op(-2, num(5)), op(7, num(7), num(1)), op(-4)),
                block(op(41), op(-4))));
        waitFor("back in the menu", () -> screen() == 4 && (Boolean) get("ScriptEngine", "halted"));
        byte[] m = memory();
        // Cell 6 takes op 26's random value; it is checked for 0 or 1, then zeroed so the exact
        // comparison below can hold.
        assertTrue("random within 0..1", m[6] == 0 || m[6] == 1);
        m[6] = 0;
        // the passed condition runs on, the failed one skips one entry; the call returns;
        // op 25 starts script 4 at its first entry; end drops the caller of script 5
        assertArrayEquals(new byte[] { 5, 1, 0, 1, 1, 1, 0, 0, 1, 0 }, m);
        assertEquals(4, num("SceneManager", "lastSlot"));
        // Holds the strings that op 32 stores in blocks 2 and 3.
        Vector<?> strings = (Vector<?>) get("ScriptEngine", "strings");
        assertTrue(strings.contains("new"));
        assertFalse("released string slot reused", strings.contains("") || strings.contains("old"));
        // Opening with false throws RecordStoreNotFoundException when no SSA store exists; exactly
        // one record is expected.
        RecordStore store = RecordStore.openRecordStore("SSA", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
    }
}
