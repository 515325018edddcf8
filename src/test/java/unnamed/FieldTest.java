/*
 * Plays stage 2 through GameHarness key holds and checks the outcome through GameWorld's private
 * fields, read by reflection. The hero walks and the camera follows. Layer 1 of the TileMap places
 * the hero and the gate and stops the hero at walls. The gate leads through a fade to the world
 * map and on to the village, with money and level kept.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.DOWN;
import static unnamed.GameHarness.FIRE;
import static unnamed.GameHarness.LEFT;
import static unnamed.GameHarness.RIGHT;
import static unnamed.GameHarness.UP;
import static unnamed.GameHarness.game;
import static unnamed.GameHarness.get;
import static unnamed.GameHarness.hold;

import org.junit.Test;

/** Walking, the camera, the map's markers and walls, the gate to the world map. */
public class FieldTest {
    @Test
    public void walkingRightMovesHeroThenScrollsCameraWithHeroCentred() throws Exception {
        GameWorld world = GameHarness.newGame(2);
        GameState hero = world.player;
        int[] camera = (int[]) get(world, "cameraPos");
        int startX = hero.k();
        int startCamera = camera[0];
        hold(RIGHT, 30);
        assertTrue("hero walked right", hero.k() >= startX + 40);
        assertTrue("camera followed", camera[0] >= startCamera + 20);
        assertEquals("hero kept at the screen centre while the map scrolls", 128, hero.u());
        assertEquals(0, hero.getDirection());
        int x = hero.k();
        GameHarness.ticks(5);
        // hold has already released the key and run one tick; five more ticks must show no drift.
        assertEquals("stops when the key is let go", x, hero.k());
        assertEquals(0, hero.state);
        hold(LEFT, 2);
        assertEquals("left turns the hero to face left", 2, hero.getDirection());
    }

    @Test
    public void markersPlaceHeroAndGateAndWallsStopHero() throws Exception {
        GameWorld world = GameHarness.newGame(2);
        GameState hero = world.player;
        TileMap map = (TileMap) get(world, "tileMap");
        // Map x counts quarter tiles and y counts eighth tiles, so >> 2 and >> 3 give the cell's
        // column and row.
        assertEquals("hero starts on marker 9", 9, map.e[1][hero.k() >> 2][hero.l() >> 3]);
        int[] gate = (int[]) get(world, "triggerCell");
        assertEquals("gate cell holds marker 8", 8, map.e[1][gate[0] >> 2][gate[1] >> 3]);

        hold(UP, 25);
        int row = hero.l() >> 3;
        assertTrue("hero stands on an open cell", map.e[1][hero.k() >> 2][row] < 10);
        assertTrue("the wall above stopped the hero", map.e[1][hero.k() >> 2][row - 1] >= 10);
        hold(DOWN, 40);
        row = hero.l() >> 3;
        assertTrue(map.e[1][hero.k() >> 2][row] < 10);
        assertTrue("the wall below stopped the hero", map.e[1][hero.k() >> 2][row + 1] >= 10);
        // Thirty ticks left reach the wall; five more must leave x unchanged, and a column of at
        // least 2 shows the stop came from a wall, not the map's edge.
        hold(LEFT, 30);
        int x = hero.k();
        hold(LEFT, 5);
        assertEquals("the wall on the left stopped the hero", x, hero.k());
        assertTrue(map.e[1][x >> 2][hero.l() >> 3] < 10 && (x >> 2) >= 2);
    }

    @Test
    public void gateLeadsToWorldMapAndHeroGoesOnToNextStage() throws Exception {
        GameWorld world = GameHarness.newGame(2);
        GameState hero = world.player;
        hero.addMoney(4321);
        // 10 exp lifts level 1 to level 2, which the village hero must still have.
        hero.addExp(10);
        // Ample health keeps the hero alive through up to 600 ticks of walking right across the
        // stage.
        hero.setHealth(100000);
        int money = hero.getMoney();
        // The key is pressed without a release, so the hero keeps walking until the gate switches
        // the world to mode 9.
        game.keyPressed(RIGHT);
        GameHarness.untilMode(world, 9, 600);
        game.keyReleased(RIGHT);
        assertEquals("walking onto the gate fades out", 9, world.getScreenMode());
        // The fade ends with game.screen set to null; 30 ticks is the allowance for it.
        for (int i = 0; i < 30 && game.screen != null; i++) {
            GameHarness.ticks(1);
        }
        assertNull(game.screen);
        assertEquals("world map", 5, game.state);
        assertEquals("map cursor on the stage left", 2, game.cursor);

        // Cursor 0 picks stage 0, the village.
        game.cursor = 0;
        GameHarness.press(FIRE);
        GameWorld village = GameHarness.world();
        assertTrue(GameHarness.untilMode(village, 2, 200));
        assertEquals(0, game.stage);
        assertEquals("money carried to the next stage", money, village.player.getMoney());
        assertEquals("level carried to the next stage", 2, village.player.c());
    }
}
