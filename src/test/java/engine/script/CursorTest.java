/*
 * Drives the cursor with the direction keys around three hotspots that the script places with op
 * 1. It checks that the cursor is stopped at the screen edge and that touching a hotspot changes
 * the cursor's state. It also checks that select runs that hotspot's block (block 1 sets cell 0 to
 * 1, block 2 sets it to 2), and that op 30 removed the third hotspot.
 */
package engine.script;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static engine.script.Phone.*;

public class CursorTest {

    @Test
    public void movesWithinTheScreenTouchesHotspotsAndRunsTheirScripts() throws Exception {
        play(script(4,
                block(op(18, num(1), num(0)), op(31, num(1)),
                        op(1, num(1), num(0), num(0), num(3), num(3), num(0), num(1)),
                        op(1, num(2), num(0), num(1), num(7), num(6), num(0), num(2)),
                        op(1, num(3), num(0), num(0), num(2), num(7), num(0), num(1)), op(30, num(3)), op(-4)),
                block(op(7, num(0), num(1)), op(-4)),
                block(op(7, num(0), num(2)), op(-4))));
        inGame();
        // 1800 ms of holding is enough to drive the cursor against the left edge.
        hold(LEFT, 1800);
        // posX is fixed point with 8 fractional bits, so 1024 >> 8 = 4 pixels.
        assertEquals(4, cursor("posX") >> 8); // pushed back at the edge
        walk(RIGHT, 55);
        walk(UP, 55);
        assertEquals(5, cursor("state")); // hotspot in state 0
        key(SELECT);
        inGame();
        // Select on the first hotspot ran block 1, which wrote 1 into cell 0.
        assertEquals(1, memory()[0]);
        walk(RIGHT, 121);
        walk(DOWN, 143);
        assertEquals(4, cursor("state")); // hotspot in state 1
        key(SELECT);
        inGame();
        // The second hotspot's last op 1 argument is 2, and cell 0 now holds 2, which is what
        // block 2 writes.
        assertEquals(2, memory()[0]);
        walk(UP, 33);
        walk(RIGHT, 143);
        assertEquals(2, cursor("state")); // op 30 removed the hotspot here
    }
}
