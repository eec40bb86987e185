/*
 * Checks op 4 notices. The first fades in until loadStage reaches 3. A text with ^ between its
 * four lines pages at three lines per page. After op 6 gives item 3, the next notice is an item
 * notice (sub state 4) with the extra sprite in state 3. The last notice stays on screen after the
 * script halts.
 */
package engine.script;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static engine.script.Phone.*;

public class NoticeTest {

    @Test
    public void fadesPagesAnnouncesItemsAndGoesOn() throws Exception {
        play(script(4, block(op(18, num(1), num(0)), op(4, num(1), str("A")), op(4, num(2), str("1^2^3^4")),
                op(6, num(3)), op(4, num(3), str("C")), op(4, num(4), str("D")), op(7, num(0), num(1)), op(-4))));
        // The fade-in notice is sub state 2, the same as the paged notice.
        waitFor("fade-in notice", () -> sub() == 2 && "A".equals(text()));
        waitFor("faded in", () -> num("SceneManager", "loadStage") == 3);
        key(SELECT);
        waitFor("paged notice", () -> "1^2^3^4".equals(text()));
        assertEquals(2, sub());
        // Select on the first page turns to the next page instead of ending the notice.
        key(SELECT); // four lines at three a page: the second page
        assertEquals(1, num("SceneManager", "currentPage"));
        assertEquals("1^2^3^4", text());
        key(SELECT);
        waitFor("item notice", () -> sub() == 4 && "C".equals(text()));
        assertEquals(3, blockField(get("SceneManager", "extraSprite"), "state"));
        key(SELECT);
        waitFor("script ended", () -> (Boolean) get("ScriptEngine", "halted"));
        // Cell 0 is 1, written by op 7, which runs only after the notices before it have ended.
        assertEquals(1, memory()[0]);
        // "D" stays on screen after the halt, because no further entry replaces it.
        assertEquals("D", text());
        assertEquals(2, sub());
    }
}
