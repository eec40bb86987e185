/*
 * Fills cells 1 to 7, shows the ship scene through op 13, then sets cells 0 and 1 and runs op 35.
 * It checks that the view scrolls while the marker travels from group 2 on the upper lane to group
 * 6 on the lower one.
 */
package engine.script;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static engine.script.Phone.*;

public class ShipSceneTest {

    @Test
    public void scrollsAndMovesTheMarkerBetweenGroups() throws Exception {
        play(script(8, block(op(7, num(1), num(1)), op(7, num(2), num(2)), op(7, num(3), num(3)), op(7, num(4), num(4)),
                op(7, num(5), num(5)), op(7, num(6), num(6)), op(7, num(7), num(7)),
                op(13, num(0), num(1), num(2), num(3), num(4), num(5), num(6), num(7)),
                op(7, num(0), num(1)), op(7, num(1), num(6)), op(35, num(2), num(1)), op(7, num(0), num(2)), op(-4))));
        waitFor("marker moving", () -> screen() == 10 && sub() == 8);
        int scroll = num("SpaceGameCanvas", "scrollX");
        int y = num("SpaceGameCanvas", "animY");
        assertTrue(y < 70); // starts at group 2 on the upper lane
        sleep(300);
        assertNotEquals(scroll, num("SpaceGameCanvas", "scrollX"));
        // Cell 0 turns 2 only when the op after 35 runs, so the script waited for the marker to
        // arrive.
        waitFor("marker arrived", () -> memory()[0] == 2);
        assertEquals(102, num("SpaceGameCanvas", "animY")); // group 6 on the lower lane
        assertEquals(num("SpaceGameCanvas", "targetX"), num("SpaceGameCanvas", "animX"));
    }
}
