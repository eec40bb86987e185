package engine.script;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static engine.script.Phone.*;

public class HelpTest {

    @Test
    public void scrollsSevenLinesAndGoesBack() {
        toTitle();
        menu(2);
        atScreen(12);
        // The text does not fit on one page, which is why scrolling is possible.
        assertFalse((Boolean) get("SpaceGameCanvas", "textFinished"));
        key(DOWN);
        assertEquals(7, num("SpaceGameCanvas", "textIndex"));
        key(DOWN); // the rest of the story fits: no further scrolling
        assertEquals(7, num("SpaceGameCanvas", "textIndex"));
        // A single up goes from 7 straight back to 0.
        key(UP);
        assertEquals(0, num("SpaceGameCanvas", "textIndex"));
        key(RS);
        assertEquals(4, screen());
    }
}
