/*
 * Drives the game for the tests. start launches MicroEmulator headless on a daemon thread and
 * keeps the MIDlet's class loader. All game state is then read and written through static fields
 * of classes loaded by that loader. Keys go through the emulator's display queue, timed against
 * the canvas's lastFrameTime so that each press is seen by a frame. pixels paints the current
 * screen on the event thread. script, block, op, num and str build a script in ScriptEngine's
 * binary layout, and useScript puts it on the MIDlet's class path. start must run before any other
 * helper, because they all depend on loader.
 */
package engine.script;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Test helper: the game running in MicroEmulator headless, driven through the emulator's key
 * queue; the game's classes live in the MIDlet class loader and are reached by reflection.
 */
public class Phone {
    /**
     * Key codes as passed to the emulator. STAR is the character code of '*'; digit keys are
     * passed as characters in the same way.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LS = -6, RS = -7, STAR = 42;

    /**
     * Set by start. cls, useScript and every field helper use it, so nothing works before start.
     */
    static ClassLoader loader;

    /** Starts the game in MicroEmulator headless and waits for the MIDlet. */
    static void start() {
        // The thread is a daemon, so a test can finish while the emulator is still running. The
        // options ask for record stores kept in memory.
        Thread t = new Thread(() -> Headless.main(new String[] { "--rms", "memory", "engine.script.GMIDlet" }));
        t.setDaemon(true);
        t.start();
        waitFor("MIDlet started", () -> MIDletBridge.getCurrentMIDlet() != null);
        // The game's classes and their statics are those this loader resolves.
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    }

    static void toTitle() {
        start();
        waitFor("title screen", () -> screen() == 3);
        sleep(300); // the title clears the keys once its images are loaded
    }

    /** Waits for a screen and lets it settle (screens that load images clear the keys after). */
    static void atScreen(int state) {
        waitFor("screen " + state, () -> screen() == state);
        sleep(300);
    }

    /** From the title: any key, then the main menu entry at index (moved to with down). */
    static void menu(int index) {
        // Any key leaves the title; select is used here.
        key(SELECT);
        atScreen(4);
        for (int i = 0; i < index; i++) {
            key(DOWN);
        }
        key(SELECT);
    }

    static Class<?> cls(String name) {
        try {
            // Names are simple class names in engine.script, resolved by the MIDlet's loader so
            // that the game's live statics are reached.
            return loader.loadClass("engine.script." + name);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    static Field field(String cls, String name) throws Exception {
        Field f = cls(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object get(String cls, String name) {
        try {
            // get(null) reads static fields only; instance fields are read through field, as
            // frameTime does.
            return field(cls, name).get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int num(String cls, String name) {
        // Number covers byte, short, int and long fields; booleans need get and a cast.
        return ((Number) get(cls, name)).intValue();
    }

    static void set(String cls, String name, Object value) {
        try {
            field(cls, name).set(null, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Object call(String cls, String name, Object... args) {
        try {
            for (Method m : cls(cls).getDeclaredMethods()) {
                // The first declared method with a matching name and argument count is used, so
                // overloads with the same count cannot be told apart. invoke(null) reaches static
                // methods only.
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(null, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until the script has handed over to the cursor in the level (screen 5). */
    static void inGame() {
        // The script must be halted as well as on screen 5, because screen 5 is also shown while a
        // block is still running.
        waitFor("cursor in the level", () -> screen() == 5 && (Boolean) get("ScriptEngine", "halted"));
        // A short settle, so the level has drawn before callers sample it.
        sleep(150);
    }

    /** The sprites' types and states, as "type:state" in drawing order. */
    static String sprites() {
        StringBuilder out = new StringBuilder();
        for (Object b : (java.util.Vector<?>) get("SceneManager", "sprites")) {
            out.append(blockField(b, "type")).append(':').append(blockField(b, "state")).append(' ');
        }
        // trim removes the trailing space; an empty list gives "".
        return out.toString().trim();
    }

    /** A field of a Block (a sprite), as an int. */
    static int blockField(Object block, String name) {
        try {
            Field f = block.getClass().getDeclaredField(name);
            f.setAccessible(true);
            // Number covers byte, short and int fields alike.
            return ((Number) f.get(block)).intValue();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static short[][] items() {
        return (short[][]) get("SceneManager", "tableData");
    }

    /** The state of the music player, or 0 without one. */
    static int musicState() {
        Object player = get("SpaceGameCanvas", "musicPlayer");
        try {
            // The Player interface is loaded here by name and used to call getState on the game's
            // own player.
            return player == null ? 0 : (Integer) Class.forName("javax.microedition.media.Player").getMethod("getState").invoke(player);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int screen() {
        return num("SpaceGameCanvas", "screenState");
    }

    static int sub() {
        return num("SpaceGameCanvas", "subState");
    }

    static byte[] memory() {
        return (byte[]) get("ScriptEngine", "memory");
    }

    static String text() {
        return (String) get("SpaceGameCanvas", "dialogText");
    }

    /** Press and release through the emulator's event queue, leaving frames between. */
    static void key(int code) {
        // The 150 ms hold spans several frames; release then sleeps another 150 ms, so consecutive
        // key calls never overlap.
        press(code);
        sleep(150);
        release(code);
    }

    /**
     * Presses while the game loop sleeps between frames: a press that lands between a screen's
     * key check and updateKeys in the same frame is never seen as fresh.
     */
    static void press(int code) {
        Object frame = frameTime();
        // Waits up to about 200 ms (100 rounds of 2 ms) for lastFrameTime to change, which means a
        // new frame has just started.
        for (int i = 0; i < 100 && frame.equals(frameTime()); i++) {
            sleep(2);
        }
        // 25 ms into the new frame, the press lands while the loop is sleeping rather than
        // mid-frame.
        sleep(25);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
    }

    static Object frameTime() {
        try {
            Object canvas = get("GMIDlet", "gameScreen");
            // Before the canvas exists this returns 0L every time, so press waits the full 100
            // rounds.
            return canvas == null ? 0L : field("SpaceGameCanvas", "lastFrameTime").get(canvas);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void release(int code) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        // The wait after release gives the game frames to see the key as up.
        sleep(150);
    }

    /** Holds a key for the given time. */
    static void hold(int code, int millis) {
        press(code);
        sleep(millis);
        release(code);
    }

    /** Holds a direction until the cursor (mainSprite) has reached the given pixel on that axis. */
    static void walk(int code, int target) {
        boolean horizontal = code == LEFT || code == RIGHT;
        // The sign turns both directions into one test. For LEFT with target 60 the condition is
        // -x >= -60, that is x <= 60; for RIGHT it is x >= target.
        int sign = code == LEFT || code == UP ? -1 : 1;
        press(code);
        // The cursor moves in whole frames, so it may stop a little past the target.
        waitFor("cursor at " + target, () -> sign * (cursor(horizontal ? "posX" : "posY") >> 8) >= sign * target);
        release(code);
    }

    static int cursor(String field) {
        return blockField(get("SceneManager", "mainSprite"), field);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // A 20 s deadline, polled every 20 ms. The condition is checked before the deadline, so a
        // condition met exactly at the end still passes.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    /** Paints the current screen as the phone shows it, on the event thread between repaints. */
    static int[] pixels() {
        Image image = Image.createImage(176, 208);
        CountDownLatch painted = new CountDownLatch(1);
        // callSerially runs the paint on the event thread, so it does not overlap the game's own
        // repaint.
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
            MIDletBridge.getMIDletAccess().getDisplayAccess().paint(image.getGraphics());
            painted.countDown();
        });
        try {
            // Blocks until the painted image is complete.
            painted.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        int[] rgb = new int[176 * 208];
        // getRGB returns ARGB values; callers mask with 0xffffff.
        image.getRGB(rgb, 0, 176, 0, 0, 176, 208);
        return rgb;
    }

    static int pixel(int x, int y) {
        return pixels()[y * 176 + x] & 0xffffff;
    }

    /** Writes a script in ScriptEngine's format; blocks are built with op(), num() and str(). */
    static byte[] script(int memorySize, byte[]... blocks) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(memorySize);
        // Initial memory is all zero bytes, one per cell.
        out.write(new byte[memorySize]);
        out.writeShort(blocks.length);
        // The offset table takes 2 bytes per block, so the first block starts 2*n bytes after the
        // table's start.
        int pos = 2 * blocks.length;
        for (int i = 0; i < blocks.length; i++) {
            // Each offset counts from the end of its own table entry. For blocks of 10 and 6
            // bytes: pos starts at 4; entry 0 is 4-2 = 2 and pos becomes 14; entry 1 is 14-4 = 10,
            // which skips block 0's 10 bytes.
            out.writeShort(pos - 2 * (i + 1));
            pos += blocks[i].length;
        }
        for (byte[] b : blocks) {
            out.write(b);
        }
        return bytes.toByteArray();
    }

    static byte[] block(byte[]... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A block is an entry count followed by its entries back to back.
        new DataOutputStream(bytes).writeShort(entries.length);
        for (byte[] e : entries) {
            bytes.write(e);
        }
        return bytes.toByteArray();
    }

    static byte[] op(int code, byte[]... args) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // An entry is a short op code, a byte argument count, then the operands.
        out.writeShort(code);
        out.writeByte(args.length);
        for (byte[] a : args) {
            out.write(a);
        }
        return bytes.toByteArray();
    }

    /** A short operand (type 11), or type 10 (a memory cell) in conditions. */
    static byte[] num(int value) throws Exception {
        // writeShort keeps the low 16 bits, so num(-1) is written as 0xFFFF.
        return operand(11, value);
    }

    static byte[] operand(int type, int value) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(type);
        out.writeShort(value);
        return bytes.toByteArray();
    }

    static byte[] str(String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(13);
        // The length counts characters, not bytes; writeChars writes two bytes for each.
        out.writeShort(text.length());
        out.writeChars(text);
        return bytes.toByteArray();
    }

    /** A condition entry: tests of {leftType, left, comparison, rightType, right}, then the jump. */
    static byte[] when(int jump, int[]... tests) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Code -1 marks a condition entry rather than an op.
        out.writeShort(-1);
        out.writeByte(tests.length);
        for (int[] t : tests) {
            out.write(operand(t[0], t[1]));
            out.writeByte(t[2]);
            // Each test is an operand, a comparison byte and an operand, as given in the five
            // ints.
            out.write(operand(t[3], t[4]));
        }
        out.writeShort(jump);
        return bytes.toByteArray();
    }

    /**
     * Makes the game read its script from the given bytes: the file goes on the MIDlet's class
     * path and ScriptEngine reads it from there from the next block load on.
     */
    static void useScript(byte[] script) throws Exception {
        // The timestamp gives every call its own directory, so each file stays apart from earlier
        // ones.
        File dir = new File("target/test-scripts/" + System.nanoTime());
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "test.bin"))) {
            out.write(script);
        }
        // addURL is looked up reflectively on the MIDlet's loader, which must expose it.
        loader.getClass().getMethod("addURL", URL.class).invoke(loader, dir.toURI().toURL());
        set("ScriptEngine", "resourcePath", "/test.bin");
    }

    /** Title, then "new game" running the given script from block 0. */
    static void play(byte[] script) throws Exception {
        toTitle();
        // The script goes in after the title is up, so loader exists, and before new game loads
        // block 0.
        useScript(script);
        menu(0);
    }
}
