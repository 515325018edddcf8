/*
 * The test starts a stage-0 game and reaches villagers by placing the hero next to one, running a
 * tick and pressing FIRE, then drives the shop screen (mode 13) with key presses back to the
 * street (mode 2). Money and item counts are checked after each step, and status messages are read
 * by reflection. The "save" record store is deleted before the inn saves, and the stored record is
 * compared with the hero's own save record.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static unnamed.GameHarness.DOWN;
import static unnamed.GameHarness.FIRE;
import static unnamed.GameHarness.RIGHT;
import static unnamed.GameHarness.SOFT_RIGHT;
import static unnamed.GameHarness.get;
import static unnamed.GameHarness.press;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;

/** The village: the villagers of script0_0 open the item shop and the inn, which also saves. */
public class ShopTest {
    /** Puts the hero on the villager script0_0 placed at column col, row 12, and talks to him. */
    private static void talkTo(GameWorld world, int col) {
        // Columns are 4 pixels and rows 8, so column 16 puts the hero at x 64 and row 12 at y 96;
        // the tick lets the world see the move before FIRE.
        world.player.setPosX(col << 2);
        world.player.setPosY(12 << 3);
        GameHarness.ticks(1);
        press(FIRE);
    }

    @Test
    public void itemShopBuysAndSellsAndInnRestoresAndSaves() throws Exception {
        GameWorld world = GameHarness.newGame(0);
        GameState hero = world.player;
        assertEquals(300, hero.getMoney());
        int herbs = hero.getItemCount(35);
        talkTo(world, 16);
        assertEquals("villager 2 keeps the item shop", 13, world.getScreenMode());
        // Two presses buy one herb: 300 - 60 = 240.
        press(FIRE);
        press(FIRE);
        assertEquals("herb for 60", 240, hero.getMoney());
        assertEquals(herbs + 1, hero.getItemCount(35));
        // RIGHT selects the strong herb: 240 - 180 = 60.
        press(RIGHT);
        press(FIRE);
        assertEquals("strong herb for 180", 60, hero.getMoney());
        assertEquals(1, hero.getItemCount(36));
        // A second strong herb costs 180 against 60, so money and count stay put.
        press(FIRE);
        assertEquals("money short", 60, hero.getMoney());
        assertEquals(1, hero.getItemCount(36));
        assertEquals("金钱不足", get(world, "statusMessage"));

        // SOFT_RIGHT leaves the buy list and DOWN picks the sell row; selling a herb returns 60 /
        // 4 = 15, so 60 + 15 = 75.
        press(SOFT_RIGHT);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        assertEquals("a herb sells for a quarter of 60", 75, hero.getMoney());
        assertEquals(herbs, hero.getItemCount(35));
        press(SOFT_RIGHT);
        press(SOFT_RIGHT);
        assertEquals("back on the village street", 2, world.getScreenMode());

        // Health and mana are lowered so the inn's restore is visible.
        hero.setHealth(5);
        hero.setMana(0);
        talkTo(world, 22);
        assertEquals("villager 3 keeps the inn", 13, world.getScreenMode());
        press(FIRE);
        assertEquals(hero.t(), hero.g());
        assertEquals(hero.getMaxMana(), hero.getMana());
        assertEquals("状态回复", get(world, "statusMessage"));
        // A missing store is ignored, so the save runs the same whether or not an earlier test
        // saved.
        try {
            RecordStore.deleteRecordStore("save");
        } catch (RecordStoreNotFoundException e) {
        }
        // DOWN moves to the inn's second row, which saves.
        press(DOWN);
        press(FIRE);
        assertEquals("存储成功", get(world, "statusMessage"));
        assertArrayEquals("the inn's second row saves", hero.getSaveRecord(), MenuTest.savedRecord(2));
        press(SOFT_RIGHT);
        assertEquals(2, world.getScreenMode());
    }
}
