/*
 * Each test builds a fresh game at a chosen stage through GameHarness and calls creature and hero
 * methods directly, asserting health, damage, the critical flag, level, exp percent, bag contents
 * and money. The fight test instead presses FIRE and runs ticks, so the game loop resolves the
 * hits. Game.purchased is static and shared between tests, so the test that changes it puts it
 * back in a finally block. Private state and methods are reached by reflection, through
 * GameHarness.get and list or through getDeclaredMethod.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.FIRE;
import static unnamed.GameHarness.get;
import static unnamed.GameHarness.list;

import java.lang.reflect.Method;

import org.junit.Test;

/** Rules the game rests on: damage and critical hits, level-up costs, a full bag. */
public class RulesTest {
    @Test
    public void damageFollowsAttackDefenseRollAndCritical() throws Exception {
        GameWorld world = GameHarness.newGame(2);
        Creature enemy = new ActorStateController((byte) 0, world);
        // After a(1, 40) the enemy's health reads 36, the baseline for the hits below; it is
        // called again before the critical hit to restore that baseline.
        enemy.a(1, 40);
        assertEquals(36, enemy.g());
        // Worked from the message: 30*30 = 900, 900 / (30 + 18 + 1) = 900 / 49 = 18 in integer
        // division, plus roll 5 gives 23, and 36 - 23 = 13.
        enemy.a(30, 5, false);
        assertEquals("30*30 / (30 + defense 18 + 1) + roll 5", 13, enemy.g());
        // getDamage keeps the hit before doubling, so it reads 23 here and again after the
        // critical hit.
        assertEquals(23, enemy.getDamage());
        assertFalse(enemy.isCritical());
        enemy.a(1, 40);
        // The critical hit takes 46, and health is expected to go negative, 36 - 46 = -10, rather
        // than stop at zero.
        enemy.a(30, 5, true);
        assertEquals("a critical hit takes double", 36 - 46, enemy.g());
        assertEquals("the hit number doubles the kept hit itself", 23, enemy.getDamage());
        assertTrue(enemy.isCritical());
        // Attack 0 and roll 0 give 0 / 19 + 0 = 0, which is raised to the minimum hit of 1.
        enemy.a(0, 0, false);
        assertEquals("at least 1", 1, enemy.getDamage());
        int health = enemy.g();
        // The health is saved first so the check can show that after i(1) the same hit changes
        // nothing.
        enemy.i(1);
        enemy.a(30, 5, false);
        assertEquals("held by the script: no damage", health, enemy.g());

        GameState hero = world.player;
        // The hero starts at 100: 900 / (30 + 12 + 1) = 900 / 43 = 20, leaving 80.
        hero.a(30, 0, false);
        assertEquals("royal armour and level 1: defense 12", 100 - 20, hero.g());
        // Armour id 13 in slot 0 gives defense 32: 900 / 63 = 14, and 80 - 14 = 66.
        hero.armorSlots[0] = 13;
        hero.a(30, 0, false);
        assertEquals("platinum armour: defense 32", 80 - 14, hero.g());
    }

    @Test
    public void heroCriticalHitsFollowTheDice() throws Exception {
        // The third argument sets the dice; the loop fires at most ten times, three ticks each,
        // and stops once health falls below its maximum t().
        Creature enemy = FightTest.oneEnemy(0, 6, 0);
        for (int i = 0; i < 10 && enemy.g() == enemy.t(); i++) {
            GameHarness.press(FIRE);
            GameHarness.ticks(3);
        }
        assertTrue("crit rating 1 beats a roll of 0", enemy.isCritical());
        // With a roll of 1 the hit must still land (checked below), so the non-critical assertion
        // is not met merely by missing.
        enemy = FightTest.oneEnemy(0, 6, 1);
        for (int i = 0; i < 10 && enemy.g() == enemy.t(); i++) {
            GameHarness.press(FIRE);
            GameHarness.ticks(3);
        }
        assertTrue(enemy.g() < enemy.t());
        assertFalse("crit rating 1 does not beat a roll of 1", enemy.isCritical());
    }

    @Test
    public void expLevelsUpByTheCostTable() throws Exception {
        GameWorld world = GameHarness.newGame(2);
        GameState hero = world.player;
        // Level 2 costs 10, so 9 exp is 90 percent.
        hero.addExp(9);
        assertEquals(1, hero.c());
        assertEquals(90, hero.getExpPercent());
        // Reaching 10 raises the level, resets the percent to 0, lifts maximum health to 120 and
        // refills health.
        hero.addExp(1);
        assertEquals("10 exp for level 2", 2, hero.c());
        assertEquals(0, hero.getExpPercent());
        assertEquals(120, hero.t());
        assertEquals("a level up restores health", 120, hero.g());
        assertEquals(true, get(world, "levelUpActive"));
        // Health is dropped to 1 so the next check shows the multi-level gain refills it.
        hero.setHealth(1);
        // 90 = 30 for level 3 plus 60 for level 4, so two levels in one call with nothing left
        // over.
        hero.addExp(30 + 60);
        assertEquals("30 then 60 more: two levels at once", 4, hero.c());
        assertEquals(hero.t(), hero.g());
        // The level stops at 99 and the percent then reads 100.
        hero.addExp(1000000);
        assertEquals("the last cost repeats up to level 99", 99, hero.c());
        assertEquals(100, hero.getExpPercent());

        hero = GameHarness.newGame(2).player;
        // A value of 2 doubles gained exp; being static, it is restored in finally even if the
        // assertion fails.
        Game.purchased[2] = 2;
        try {
            hero.addExp(5);
            assertEquals("double exp bought: 5 counts 10", 2, hero.c());
        } finally {
            Game.purchased[2] = 1;
        }
    }

    @Test
    public void fullBagRefusesItemsPurchasesAndPickups() throws Exception {
        GameWorld world = GameHarness.newGame(2);
        GameState hero = world.player;
        int id = 36;
        // Ids 36 through 55 fit, twenty items beside the herbs already held, so the loop stops at
        // 56.
        while (id < 61 && hero.addItem(id)) {
            id++;
        }
        assertEquals("21 slots: herbs, wine and 19 more", 56, id);
        assertFalse("no slot for a new item", hero.addItem(61));
        assertTrue("the same item stacks", hero.addItem(35));
        // Column 1 of a bag row is its count; setting slot 0's herbs to 99 fills the stack.
        hero.inventory[0][1] = 99;
        assertFalse("a stack holds 99", hero.addItem(35));

        // The purchase is refused with the full-bag status and the money kept.
        int money = hero.getMoney();
        hero.buyItem(61);
        assertEquals("背包已满", get(world, "statusMessage"));
        assertEquals("a refused purchase costs nothing", money, hero.getMoney());

        // addDrop is private, so it is invoked by reflection to drop item 61 at the hero's own
        // position.
        Method addDrop = GameWorld.class.getDeclaredMethod("addDrop", int.class, int.class, int.class);
        addDrop.setAccessible(true);
        world.showToast(0, null);
        addDrop.invoke(world, 61, hero.k(), hero.l());
        // Two ticks let the hero meet the drop; the item is not taken, yet the drop list ends
        // empty.
        GameHarness.ticks(2);
        assertEquals(0, hero.getItemCount(61));
        assertEquals("背包已满", get(world, "statusMessage"));
        assertTrue(list(world, "dropItems").isEmpty());

        // Every weapon slot from 1 up is filled with id 2, so new sword 3 finds no room.
        for (int i = 1; i < hero.weaponSlots.length; i++) {
            hero.weaponSlots[i] = 2;
        }
        assertFalse("no slot for a new sword", hero.addItem(3));
    }
}
