/*
 * Drives the field's menus with single key presses on stage 2 or 3. It covers the pause menu's
 * resume, save, music and quit entries, save and then continue from the main menu, the status
 * menu's herb and sword, the star key's quick herb, and the SMS shop, which changes nothing.
 * savedRecord reads back what saving stored in the "save" record store, so it can be compared with
 * GameState.getSaveRecord.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.DOWN;
import static unnamed.GameHarness.FIRE;
import static unnamed.GameHarness.RIGHT;
import static unnamed.GameHarness.SOFT_LEFT;
import static unnamed.GameHarness.SOFT_RIGHT;
import static unnamed.GameHarness.STAR;
import static unnamed.GameHarness.game;
import static unnamed.GameHarness.press;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The pause menu, saving and continuing, the hero's status menu, the quick-item key, the SMS shop. */
public class MenuTest {
    /**
     * Opens the existing "save" store (false means it is not created) and decodes record id as
     * big-endian ints, four bytes each; trailing bytes fewer than four are dropped.
     */
    static int[] savedRecord(int id) throws Exception {
        RecordStore store = RecordStore.openRecordStore("save", false);
        byte[] data = store.getRecord(id);
        store.closeRecordStore();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        int[] values = new int[data.length / 4];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
        }
        return values;
    }

    @Test
    public void pauseMenuResumesSavesTogglesMusicAndQuits() throws Exception {
        GameWorld world = GameHarness.newGame(2);
        press(SOFT_RIGHT);
        assertEquals("pause menu", 4, world.getScreenMode());
        press(FIRE);
        assertEquals("entry 0 resumes", 2, world.getScreenMode());

        world.player.addMoney(1000);
        press(SOFT_RIGHT);
        // Entries 1, 2 and 4 are reached below with one, one and two DOWN presses, so the pause
        // cursor stays where it was left.
        press(DOWN);
        press(FIRE);
        assertEquals("entry 1 saves and resumes", 2, world.getScreenMode());
        // Record 2 of the store holds the hero's ints.
        assertArrayEquals("saved hero record", world.player.getSaveRecord(), savedRecord(2));

        boolean music = game.isMusicEnabled();
        press(SOFT_RIGHT);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        assertEquals("entry 2 switches music", !music, game.isMusicEnabled());
        press(FIRE);
        assertEquals(music, game.isMusicEnabled());
        press(SOFT_RIGHT);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        // Quitting first asks for confirmation; the world stays the current screen until the
        // second fire.
        assertEquals("entry 4 asks first", world, game.screen);
        press(FIRE);
        assertNull(game.screen);
        assertEquals("back to the main menu", 3, game.state);
    }

    @Test
    public void continueRestoresSavedHeroStoryAndStage() throws Exception {
        GameWorld world = GameHarness.newGame(3);
        GameState hero = world.player;
        hero.addMoney(777);
        // 10 exp gives level 2, which is checked on the restored hero.
        hero.addExp(10);
        hero.addItem(40);
        hero.addItem(2);
        Game.story[2] = 5;
        // The snapshot is taken before saving; record[2] is later compared with the restored
        // health.
        int[] record = hero.getSaveRecord();
        press(SOFT_RIGHT);
        press(DOWN);
        press(FIRE);

        // A new game on stage 1 replaces the hero, so the checks below can only pass by way of the
        // saved record.
        GameHarness.newGame(1);
        assertEquals("a new game starts a new hero", 1, GameHarness.world().player.c());
        game.switchScreen(3);
        // Main-menu cursor 1 is continue.
        game.cursor = 1;
        press(FIRE);
        assertEquals("continue opens the world map", 5, game.state);
        assertEquals("on the saved stage", 3, game.cursor);
        assertEquals(5, Game.getStory(2));
        press(FIRE);
        GameWorld loaded = GameHarness.world();
        assertTrue(GameHarness.untilMode(loaded, 2, 200));
        assertEquals(3, game.stage);
        GameState restored = loaded.player;
        assertEquals(2, restored.c());
        assertEquals(hero.getMoney(), restored.getMoney());
        assertEquals(1, restored.getItemCount(40));
        // Item 2 went to weapon slot 1, beside the worn weapon in slot 0.
        assertEquals(2, restored.weaponSlots[1]);
        assertEquals(record[2], restored.g());
    }

    @Test
    public void statusMenuUsesItemsAndWearsEquipment() throws Exception {
        GameWorld world = GameHarness.newGame(2);
        GameState hero = world.player;
        hero.setHealth(20);
        hero.addItem(2);
        int herbs = hero.getItemCount(35);
        int attack = hero.h();
        press(SOFT_LEFT);
        assertEquals("status menu", 5, world.getScreenMode());
        // One RIGHT and a fire reach and use a herb, with 20 + 50 giving 70; one more RIGHT and
        // fire wear the sword added as item 2.
        press(RIGHT);
        press(FIRE);
        assertEquals("a herb heals 50", 70, hero.g());
        assertEquals(herbs - 1, hero.getItemCount(35));
        press(RIGHT);
        press(FIRE);
        assertEquals("the owned sword is worn", 2, hero.weaponSlots[0]);
        assertEquals("the old one is kept", 1, hero.weaponSlots[1]);
        assertEquals(attack + 40, hero.h());
        press(SOFT_RIGHT);
        assertEquals(2, world.getScreenMode());
    }

    @Test
    public void starUsesAQuickHerb() throws Exception {
        GameWorld world = GameHarness.newGame(2);
        GameState hero = world.player;
        hero.setHealth(20);
        int herbs = hero.getItemCount(35);
        // Star uses a herb straight from the field, with no menu opened.
        press(STAR);
        assertEquals("a herb heals 50", 70, hero.g());
        assertEquals(herbs - 1, hero.getItemCount(35));
    }

    @Test
    public void smsPurchasesAnswerUnpaid() throws Exception {
        GameWorld world = GameHarness.newGame(2);
        GameState hero = world.player;
        int money = hero.getMoney();
        int[] weapons = hero.weaponSlots.clone();
        // Star in the pause menu opens the SMS shop under test; four fire presses with DOWN
        // between them try its entries in turn.
        press(SOFT_RIGHT);
        press(STAR);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        assertEquals("no money bought", money, hero.getMoney());
        assertArrayEquals("no equipment set bought", weapons, hero.weaponSlots);
        assertArrayEquals("nothing marked bought", new int[] {1, 1, 1, 1}, Game.purchased);
        // Soft right and then fire leave the shop and the menu, back to field mode 2.
        press(SOFT_RIGHT);
        press(FIRE);
        assertEquals(2, world.getScreenMode());
    }
}
