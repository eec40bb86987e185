package engine.script;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class LoadingTest {

    @Test
    public void loadsTablesMapsAndSharedImagesThenShowsTheTitle() {
        Phone.start();
        Phone.waitFor("loading screen", () -> Phone.screen() == 2);
        Phone.waitFor("title", () -> Phone.screen() == 3);
        assertEquals(7, ((Object[]) Phone.get("SceneManager", "scripts")).length);
        assertEquals(64, ((short[][]) Phone.get("SpaceGameCanvas", "tileTable"))[0].length);
        assertEquals(2, ((byte[][]) Phone.get("SpaceGameCanvas", "mapData")).length);
        Object[] images = (Object[]) Phone.get("SceneManager", "images");
        for (int slot : new int[] { 6, 8, 9, 11 }) {
            assertNotNull("image slot " + slot, images[slot]);
        }
        assertNotNull(Phone.get("SceneManager", "mainSprite"));
        assertNotNull(Phone.get("SceneManager", "extraSprite"));
        assertEquals(0, Phone.num("SceneManager", "loadStage"));
    }
}
