/*
 * Tests either load a stage with a story script or write hand-made int arrays into the world's
 * private script fields, then run ticks so the world executes the opcodes. The quest step is read
 * from static Game.getStory(0). Private file readers are called by reflection on test resource
 * files.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.FIRE;
import static unnamed.GameHarness.game;
import static unnamed.GameHarness.get;
import static unnamed.GameHarness.list;
import static unnamed.GameHarness.set;

import java.lang.reflect.Method;

import org.junit.Test;

/** Story scripts: reading them, their opcodes, dialogs and the quest step. */
public class StoryTest {
    @Test
    public void villageStoryScriptShowsDialogAndAdvancesQuest() throws Exception {
        // Stage 0 with script0_1; the dialog lines are captured before any tick so each shown line
        // can be matched in order.
        GameWorld world = GameHarness.newGame(0, 1);
        String[] lines = (String[]) get(world, "dialogLines");
        GameHarness.ticks(2);
        assertEquals("script0_1 moved the quest from step 1 to 2", 2, Game.getStory(0));
        assertEquals("dialog", 3, world.getScreenMode());
        // Each FIRE moves the dialog to the next of the four lines.
        for (int i = 0; i < 4; i++) {
            assertEquals(lines[i], get(world, "dialogLine"));
            GameHarness.press(FIRE);
        }
        assertTrue("after the last line the cutscene ends", GameHarness.untilMode(world, 2, 20));
        // An extra press and ticks show the ended script stays ended and the quest step does not
        // move again.
        GameHarness.press(FIRE);
        GameHarness.ticks(5);
        assertEquals("the script has ended", 2, world.getScreenMode());
        assertEquals(2, Game.getStory(0));
    }

    @Test
    public void scriptFilesAreReadAfterTheirHeader() throws Exception {
        GameWorld world = GameHarness.newGame(2);
        // readIntList skips the leading header value 7 and ignores line ends, giving six ints.
        Method ints = GameWorld.class.getDeclaredMethod("readIntList", String.class);
        ints.setAccessible(true);
        assertArrayEquals("the header 7 skipped, line ends ignored", new int[] {-25, 2, -11, 0, 3, -18},
                (int[]) ints.invoke(world, "/test_script.txt"));
        // readLines decodes UTF-8 and keeps each entry before a comma, trimmed.
        Method text = GameWorld.class.getDeclaredMethod("readLines", String.class);
        text.setAccessible(true);
        assertArrayEquals("UTF-8 entries, each before a comma, trimmed", new String[] {"村长：你好", "格雷： 走吧"},
                (String[]) text.invoke(world, "/test_dialog.txt"));
    }

    @Test
    public void storyOpcodesWaitAdvanceDropSpawnAndClearTheStage() throws Exception {
        GameWorld world = GameHarness.newGame(2);
        set(world, "script", new int[] {-1, 99, 0, -25, 1, -2});
        GameHarness.ticks(5);
        assertEquals("-1: waits for the camera to reach column 99", 0, Game.getStory(0));

        set(world, "scriptPos", 0);
        set(world, "triggerX2", 0);
        set(world, "script", new int[] {-25, 1, -25, 3, -21, 62, 12, 14, -3, 0, 1, 40, 0, 0, 20, 14, 20, 14,
                -23, 2, -24, 1, -18, -2});
        for (int i = 0; i < 5; i++) {
            GameHarness.ticks(1);
        }
        // -25 1 moves step 0 to 1; -25 3 needs step 2, so it does nothing.
        assertEquals("-25 n: step n-1 to n only", 1, Game.getStory(0));
        // -21 62 12 14 drops item 62 at column 12, row 14, which is x 48, y 112.
        ItemDrop drop = (ItemDrop) list(world, "dropItems").elementAt(0);
        assertEquals("-21: drops money at 12,14", 62, drop.getId());
        assertEquals(12 << 2, drop.getX());
        assertEquals(14 << 3, drop.getY());
        // -3 places a side actor of kind 0 at column 20, row 14, which is x 80, y 112.
        Creature actor = (Creature) list(world, "sideObjects").elementAt(0);
        assertEquals("-3: a side actor of kind 0 at 20,14", 0, actor.a());
        assertEquals(20 << 2, actor.k());
        assertEquals(14 << 3, actor.l());
        assertEquals(1, actor.m());
        assertEquals("-23 2: the status menu", 5, world.getScreenMode());
        assertEquals(2, get(get(world, "subScene"), "page"));
        // Closing the menu lets -24 and -18 run, and the world reaches the clear screen (mode 11).
        GameHarness.press(GameHarness.SOFT_RIGHT);
        assertTrue("-24 then -18: the stage is cleared", GameHarness.untilMode(world, 11, 20));
        GameHarness.press(FIRE);
        assertEquals("main menu", 3, game.state);
    }
}
