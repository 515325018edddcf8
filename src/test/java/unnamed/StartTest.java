package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
    @Test
    public void startReachesMainMenu() throws Exception {
        // The harness starts the MIDlet in the emulator, and its display must show the returned
        // Game.
        Game game = GameHarness.start();
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        assertSame("the MIDlet shows Game", game, Display.getDisplay(midlet).getCurrent());
        // a Game as the MIDlet makes it, so the test does not depend on what earlier tests left
        Game started = new Game(midlet);
        assertTrue(started.screen instanceof MainCanvas);
        // One step replaces the MainCanvas with no screen and enters state 3.
        started.step();
        assertNull(started.screen);
        assertEquals("main menu", 3, started.state);
        started.keyPressed(GameHarness.DOWN);
        assertEquals(1, started.cursor);
    }

    @Test
    public void newGameLoadsStageWithHeroOnMap() throws Exception {
        // Stage 1 must open on the map (mode 2) with the hero placed and alive.
        GameWorld world = GameHarness.newGame(1);
        assertEquals(2, world.getScreenMode());
        assertEquals(1, world.game.stage);
        assertTrue(world.player.k() > 0);
        assertTrue(world.player.g() > 0);
    }
}
