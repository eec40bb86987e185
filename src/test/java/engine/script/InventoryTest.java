/*
 * Checks the inventory that the second block opens. With nothing held it is empty and choosing
 * writes -1 into cell 1. Once items 2, 5 and 7 are given and op 23 uses up 7, it lists two items
 * with the descriptions that op 32 set. Cancelling writes -1, and choosing the second entry writes
 * item number 5.
 */
package engine.script;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static engine.script.Phone.*;

public class InventoryTest {

    @Test
    public void listsHeldItemsWithDescriptionsAndWritesTheChoice() throws Exception {
        play(script(4,
                block(op(14, num(1)), op(32, num(2), str("X")), op(32, num(5), str("Y")), op(18, num(1), num(0)), op(31, num(1)), op(-4)),
                block(op(9), op(8, num(1)), op(5), op(6, num(2)), op(6, num(5)), op(6, num(7)), op(23, num(7)), op(-4))));
        inGame();
        // The first opening happens before the op 6 entries give any items, so the list is empty.
        key(STAR);
        waitFor("empty inventory", () -> sub() == 6);
        assertEquals(0, num("SpaceGameCanvas", "inventoryCount"));
        key(LEFT);
        key(SELECT);
        inGame();
        // Choosing from an empty list writes -1 into cell 1.
        assertEquals(-1, memory()[1]);
        key(STAR);
        waitFor("inventory", () -> sub() == 6);
        assertEquals(2, num("SpaceGameCanvas", "inventoryCount")); // item 7 is used up
        waitFor("first description", () -> "X".equals(text()));
        key(RIGHT);
        waitFor("second description", () -> "Y".equals(text()));
        key(RS);
        inGame();
        // Cancelling with the right soft key also writes -1.
        assertEquals(-1, memory()[1]);
        key(STAR);
        waitFor("inventory", () -> sub() == 6);
        key(RIGHT);
        key(SELECT);
        inGame();
        // The item number itself is written, not its position in the list: the second entry is
        // item 5.
        assertEquals(5, memory()[1]);
    }
}
