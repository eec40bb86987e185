package engine.script;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MainMenuTest {

    @Test
    public void upAndDownWrapAndTheSelectionAnimatesBeforeActing() {
        Phone.toTitle();
        Phone.key(Phone.SELECT);
        Phone.atScreen(4);
        Phone.key(Phone.UP);
        assertEquals(5, Phone.num("SceneManager", "menuIndex"));
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        assertEquals(2, Phone.num("SceneManager", "menuIndex"));
        Phone.press(Phone.LS);
        Phone.waitFor("selection animation", () -> Phone.num("SceneManager", "transitionState") == 1);
        Phone.release(Phone.LS);
        Phone.waitFor("help screen", () -> Phone.screen() == 12);
        assertEquals(0, Phone.num("SceneManager", "transitionState"));
    }
}
