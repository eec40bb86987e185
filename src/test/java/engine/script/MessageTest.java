/*
 * Uses the shipped new-game script. Walking to the hotspot near (60, 60) and selecting shows
 * message sub state 1 with the portrait: cursor state 1 at y 170. Select again leads to the item
 * notice (sub state 4), with the cursor back where it was and item 0 held.
 */
package engine.script;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static engine.script.Phone.*;

public class MessageTest {

    @Test
    public void showsTheMessageWithThePortraitThenPutsTheCursorBack() {
        toTitle();
        menu(0);
        inGame();
        walk(LEFT, 60);
        walk(UP, 60);
        assertEquals(5, cursor("state")); // touching the hotspot
        // The raw fixed-point values are kept, so the restore is checked exactly.
        int x = cursor("posX"), y = cursor("posY");
        key(SELECT);
        waitFor("message", () -> sub() == 1);
        assertEquals("\u5730\u4e0a\u6709\u4e1c\u897f\u3002", text());
        assertEquals(1, cursor("state")); // the portrait
        // posY is fixed point, so >> 8 gives pixels.
        assertEquals(170, cursor("posY") >> 8);
        key(SELECT);
        waitFor("item notice", () -> sub() == 4);
        assertEquals(x, cursor("posX"));
        assertEquals(y, cursor("posY"));
        assertEquals(1, items()[0][0]);
    }
}
