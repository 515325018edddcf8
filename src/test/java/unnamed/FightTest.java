/*
 * Fights on stage 2 with GameWorld's dice fixed through GameHarness.fixDice, so every roll is
 * known. oneEnemy cuts the first wave down to a single enemy of a chosen kind at a set distance.
 * The tests then trace kills, exp, money drops and pickup, enemy attacks and projectiles, and hit
 * boxes that depend on facing. They also check the castle's sheet for kind 4 and game over with
 * continue or quit.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.FIRE;
import static unnamed.GameHarness.LEFT;
import static unnamed.GameHarness.RIGHT;
import static unnamed.GameHarness.SOFT_RIGHT;
import static unnamed.GameHarness.game;
import static unnamed.GameHarness.get;
import static unnamed.GameHarness.list;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The hero against the enemies of stage 2's first wave, the castle's enemy sheets, game over and continue. */
public class FightTest {
    /**
     * A new game on stage 2 with the dice fixed at dice, walked right until the first wave stands;
     * one enemy of that kind is kept and placed dx map units before the hero on its row.
     */
    static Creature oneEnemy(int kind, int dx, int dice) throws Exception {
        GameWorld world = GameHarness.newGame(2);
        GameHarness.fixDice(world, dice);
        Vector enemies = list(world, "fieldObjects");
        game.keyPressed(RIGHT);
        // Keeps walking right, for at most 100 ticks, until some enemy is listed and spawnedCount
        // has fallen to 0.
        for (int i = 0; i < 100 && (enemies.isEmpty() || ((Integer) get(world, "spawnedCount")) > 0); i++) {
            GameHarness.ticks(1);
        }
        game.keyReleased(RIGHT);
        GameHarness.ticks(2);
        Creature enemy = null;
        // When several enemies share the kind, the last one in the list is kept.
        for (int i = 0; i < enemies.size(); i++) {
            if (((Creature) enemies.elementAt(i)).a() == kind) {
                enemy = (Creature) enemies.elementAt(i);
            }
        }
        // Clearing the list leaves only the chosen enemy to hit or be hit, so later health changes
        // and counts come from it alone.
        enemies.removeAllElements();
        enemies.addElement(enemy);
        // dx is in map x units (quarter tiles); a negative dx puts the enemy behind a hero facing
        // right.
        enemy.setPosX(world.player.k() + dx);
        enemy.setPosY(world.player.l());
        return enemy;
    }

    @Test
    public void heroKillsEnemyForExpAndPicksUpItsMoney() throws Exception {
        // Kind 0, placed 6 units ahead, with every roll at 50.
        Creature enemy = oneEnemy(0, 6, 50);
        GameWorld world = GameHarness.world();
        GameState hero = world.player;
        Vector enemies = list(world, "fieldObjects");
        Vector drops = list(world, "dropItems");
        // Three ticks after each fire press let the combo advance; 50 rounds bound the loop.
        for (int i = 0; i < 50 && !enemies.isEmpty(); i++) {
            GameHarness.press(FIRE);
            GameHarness.ticks(3);
        }
        assertTrue("combo hits killed the enemy", enemies.isEmpty());
        assertTrue(enemy.g() <= 0);
        // level 2, power 50: value 2300 gives 2 + (2 - 1) exp, 3 of the 10 level 1 needs
        assertEquals(30, hero.getExpPercent());
        assertEquals("the dice (50 of 100) drop money", 1, drops.size());
        // Drop id 62 is the money that the next block picks up.
        assertEquals(62, ((ItemDrop) drops.elementAt(0)).getId());

        int money = hero.getMoney();
        game.keyPressed(RIGHT);
        for (int i = 0; i < 20 && !drops.isEmpty(); i++) {
            GameHarness.ticks(1);
        }
        game.keyReleased(RIGHT);
        assertTrue("walking over the drop picks it up", drops.isEmpty());
        assertEquals("50 + the dice", money + 100, hero.getMoney());
        // The status line reports the same 100 that the money rose by.
        assertEquals("获得 100金钱", get(world, "statusMessage"));
    }

    @Test
    public void enemyLightAttackHurtsHero() throws Exception {
        oneEnemy(0, 6, 50);
        GameState hero = GameHarness.world().player;
        int health = hero.g();
        // Waits up to 100 ticks for the first hit from the enemy 6 units ahead.
        for (int i = 0; i < 100 && hero.g() == health; i++) {
            GameHarness.ticks(1);
        }
        assertTrue("the enemy's attack lowered the hero's health", hero.g() < health);
        assertEquals("the hero reels from the hit", 3, hero.state);
    }

    @Test
    public void kindOneShootsWhenItRollsItsAttack() throws Exception {
        // Kind 1, 20 units away, with every roll at 10.
        Creature enemy = oneEnemy(1, 20, 10);
        // The test takes needsSync turning true as the sign of a flying projectile.
        for (int i = 0; i < 100 && !enemy.needsSync; i++) {
            GameHarness.ticks(1);
        }
        assertTrue("a roll of 10 gives state 42, whose projectile flies", enemy.needsSync);
    }

    @Test
    public void attackHitsOnlyTheSideTheHeroFaces() throws Exception {
        // The enemy stands six units behind a hero who starts facing right (0), with every die
        // fixed at 1.
        Creature enemy = oneEnemy(0, -6, 1);
        GameState hero = GameHarness.world().player;
        assertEquals(0, hero.getDirection());
        for (int i = 0; i < 4; i++) {
            GameHarness.press(FIRE);
            GameHarness.ticks(3);
        }
        assertEquals("facing right, the enemy behind is not hit", enemy.t(), enemy.g());
        // Twenty idle ticks separate the combos before the turn.
        GameHarness.ticks(20);
        GameHarness.hold(LEFT, 1);
        assertEquals(2, hero.getDirection());
        for (int i = 0; i < 4 && enemy.g() == enemy.t(); i++) {
            GameHarness.press(FIRE);
            GameHarness.ticks(3);
        }
        assertTrue("facing left (mirrored boxes), it is hit", enemy.g() < enemy.t());

        GameHarness.ticks(20);
        // The enemy moves to the hero's right and its private health field is reset to the maximum
        // by reflection, so any hit would show.
        enemy.setPosX(hero.k() + 6);
        GameHarness.set(enemy, "health", enemy.t());
        for (int i = 0; i < 4; i++) {
            GameHarness.press(FIRE);
            GameHarness.ticks(3);
        }
        assertEquals("facing left, the enemy behind on the right is not hit", enemy.t(), enemy.g());
    }

    @Test
    public void castleLoadsTheSheetOfItsKindFourEnemies() throws Exception {
        // Stage 4 is the castle; pixel (1, 1) of the loaded sheet must equal pixel (1, 1) of
        // /man/e4.png.
        Image sheet = (Image) get(GameHarness.newGame(4), "actorImage4");
        int[] pixel = new int[1];
        int[] e4 = new int[1];
        sheet.getRGB(pixel, 0, 1, 1, 1, 1, 1);
        Image.createImage("/man/e4.png").getRGB(e4, 0, 1, 1, 1, 1, 1);
        assertEquals(e4[0], pixel[0]);
    }

    @Test
    public void gameOverThenContinueReloadsStageOrQuitsToMainMenu() throws Exception {
        GameWorld world = GameHarness.newGame(2);
        GameState hero = world.player;
        int startX = hero.k();
        // Walking away from the start first lets the later position check show that the reload put
        // the hero back.
        GameHarness.hold(RIGHT, 20);
        hero.setHealth(0);
        assertTrue("no health: game over", GameHarness.untilMode(world, 6, 20));
        assertEquals(6, hero.state);

        // In mode 6, fire continues by reloading the stage; the soft right key further down quits
        // instead.
        GameHarness.press(FIRE);
        assertTrue("continue reloads the stage", GameHarness.untilMode(world, 2, 200));
        assertTrue(hero.isAlive());
        assertEquals("full health again", hero.t(), hero.g());
        assertEquals(0, hero.state);
        assertEquals("back at the start marker", startX, hero.k());
        assertTrue(list(world, "fieldObjects").isEmpty());

        hero.setHealth(0);
        assertTrue(GameHarness.untilMode(world, 6, 20));
        GameHarness.press(SOFT_RIGHT);
        assertNull(game.screen);
        assertEquals("main menu", 3, game.state);
    }
}
