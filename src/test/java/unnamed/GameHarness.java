package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game once per test run through MicroEmulator's headless device, stops the MIDlet's
 * own loop, and lets a test run ticks and send the phone's raw key codes to Game.
 */
final class GameHarness {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final int STAR = 42, POUND = 35;

    static Game game;
    private static Image screen;

    private GameHarness() {
    }

    static synchronized Game start() throws Exception {
        if (game == null) {
            Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml", "--rms", "memory",
                    "--appclassloader", "system", "unnamed.GameMIDlet"});
            for (int i = 0; i < 100 && game == null; i++) {
                Thread.sleep(50);
                game = (Game) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
            }
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                for (StackTraceElement element : thread.getStackTrace()) {
                    if (element.getClassName().equals(Game.class.getName()) && element.getMethodName().equals("run")) {
                        // An interrupt that lands inside serviceRepaints is swallowed there: repeat it.
                        while (thread.isAlive()) {
                            thread.interrupt();
                            thread.join(100);
                        }
                    }
                }
            }
            screen = Image.createImage(240, 320);
        }
        return game;
    }

    /** Runs n ticks, painting after each as the loop does. */
    static void ticks(int n) {
        Graphics g = screen.getGraphics();
        for (int i = 0; i < n; i++) {
            game.step();
            g.setClip(0, 0, 240, 320);
            game.paint(g);
        }
    }

    static void press(int keyCode) {
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
        ticks(1);
    }

    /** Holds a key down for n ticks, then lets it go for one more tick. */
    static void hold(int keyCode, int n) {
        game.keyPressed(keyCode);
        ticks(n);
        game.keyReleased(keyCode);
        ticks(1);
    }

    /** Back to the main menu, then a new game on stage d, loaded and under the player's control. */
    static GameWorld newGame(int stage) throws Exception {
        return newGame(stage, 0);
    }

    /** A new game with the main quest at step story when the stage loads. */
    static GameWorld newGame(int stage, int story) throws Exception {
        start();
        game.switchScreen(3);
        game.cursor = 0;
        press(FIRE);
        Game.story[0] = story;
        game.cursor = stage;
        press(FIRE);
        GameWorld world = world();
        for (int i = 0; i < 200 && world.getScreenMode() != 2; i++) {
            ticks(1);
        }
        return world;
    }

    /** Runs ticks until the world is in screen mode mode (at most max ticks); true when it got there. */
    static boolean untilMode(GameWorld world, int mode, int max) {
        for (int i = 0; i < max && world.getScreenMode() != mode; i++) {
            ticks(1);
        }
        return world.getScreenMode() == mode;
    }

    /** Makes every roll of the world's dice come out as value (randomInt(n) gives value % n). */
    static void fixDice(GameWorld world, final int value) throws Exception {
        set(world, "random", new java.util.Random() {
            public int nextInt() {
                return value;
            }
        });
    }

    static java.util.Vector list(GameWorld world, String name) throws Exception {
        return (java.util.Vector) get(world, name);
    }

    static GameWorld world() {
        return (GameWorld) game.screen;
    }

    static Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner, value);
    }

    /** The field of that name declared by the owner's class or one of its superclasses. */
    private static Field field(Object owner, String name) throws Exception {
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }
}
