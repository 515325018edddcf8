/*
 * Paints the hero's menu as one of four pages, built from GameState's bag and equipment arrays,
 * and edits those arrays when a row is selected. The page and cursor fields hold all of the menu's
 * state, and keyPressed moves them within the bounds that rowCount gives. On the items page,
 * selecting a row calls useItem. On the equipment page, it swaps the chosen slot with slot 0.
 * countOwned and owned scan the equipment in the same fixed order, so a cursor index names the
 * same item in both select and paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The hero's menu (GameWorld mode 5): pages 0 status, 1 items, 2 equipment, 3 skills. Left and
 * right change the page, up and down move the cursor, fire uses an item or wears an equipment,
 * the right soft key goes back.
 */
public final class ShopScene implements Screen {
    /**
     * Tab labels drawn across the top bar; the array index is the page number, so tabs sit at x
     * 36, 92, 148 and 204.
     */
    private static final String[] PAGE_NAMES = {"状态", "道具", "装备", "技能"};
    private static final String[] SLOT_NAMES = {"武器", "防具", "饰品"};

    private GameWorld world;
    private int page = 0;
    private int cursor = 0;

    public ShopScene(GameWorld world) {
        this.world = world;
    }

    /**
     * The mode is taken directly as the page index, and the cursor is reset so it cannot point
     * past the new page's rows.
     */
    public void setMode(int mode) {
        this.page = mode;
        this.cursor = 0;
    }

    public void keyPressed(int key) {
        switch (key) {
            case 4:
                // Adding 3 mod 4 steps one page left with wraparound, so page 0 goes to 3 and the
                // page never turns negative.
                this.page = (this.page + 3) % 4;
                this.cursor = 0;
                break;
            case 8:
                this.page = (this.page + 1) % 4;
                this.cursor = 0;
                break;
            case 1:
                if (this.cursor > 0) {
                    this.cursor--;
                }
                break;
            case 2:
                // rowCount is the upper bound; page 0 has one row, so the cursor stays at 0 there.
                if (this.cursor < rowCount() - 1) {
                    this.cursor++;
                }
                break;
            // The left soft key selects too, the same as fire.
            case 2048:
            case 262144:
                select();
                break;
            case 4096:
                this.world.setScreenMode(this.world.previousMode);
                break;
        }
    }

    /** Rows the cursor moves over on this page. */
    private int rowCount() {
        switch (this.page) {
            // The item page counts every bag slot, empty ones included, so the cursor walks all
            // cells of the grid.
            case 1:
                return this.world.player.inventory.length;
            case 2:
                return countOwned();
            case 3:
                return GameData.skillInfo.length + GameData.comboMoves.length;
            default:
                return 1;
        }
    }

    private void select() {
        GameState hero = this.world.player;
        // Empty cells are skipped. useItem is given only the id and spends from the first stack
        // holding that id, which is not always the cell under the cursor.
        if (this.page == 1 && this.cursor < hero.inventory.length && hero.inventory[this.cursor][0] >= 0 && hero.inventory[this.cursor][1] > 0) {
            hero.useItem(hero.inventory[this.cursor][0]);
        } else if (this.page == 2 && this.cursor < countOwned()) {
            int[] at = owned(this.cursor);
            int[] slots = categories()[at[0]];
            int i = at[1];
            // The worn item moves into the chosen slot. When nothing is worn (-1), that slot
            // becomes empty and the owned list loses one row.
            int worn = slots[0];
            slots[0] = slots[i];
            slots[i] = worn;
        }
    }

    private int[][] categories() {
        // Each call builds a new outer array, but it holds the hero's live arrays, so writes
        // through it change the hero.
        GameState hero = this.world.player;
        return new int[][]{hero.weaponSlots, hero.armorSlots, hero.accessorySlots};
    }

    /** Owned equipment not worn: slots 1.. of the three categories that hold an id. */
    private int countOwned() {
        int count = 0;
        int[][] all = categories();
        // Weapons, armour, then accessories, each from slot 1 up, skipping the worn slot 0.
        for (int c = 0; c < all.length; c++) {
            for (int i = 1; i < all[c].length; i++) {
                if (all[c][i] >= 0) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Category and slot index of the n-th owned equipment. */
    private int[] owned(int n) {
        int[][] all = categories();
        for (int c = 0; c < all.length; c++) {
            for (int i = 1; i < all[c].length; i++) {
                // n counts down over held slots only, so n = 2 returns the third held item. The
                // result is null only when n is at least countOwned().
                if (all[c][i] >= 0 && n-- == 0) {
                    return new int[]{c, i};
                }
            }
        }
        return null;
    }

    public void paint(Graphics g) {
        Game game = this.world.game;
        GameState hero = this.world.player;
        g.setClip(0, 0, 240, 320);
        g.setColor(0x101828);
        g.fillRect(8, 24, 224, 260);
        g.setColor(0x8090B0);
        g.drawRect(8, 24, 223, 259);
        for (int i = 0; i < PAGE_NAMES.length; i++) {
            game.drawString(g, PAGE_NAMES[i], 36 + i * 56, 30, 1, i == this.page ? 0xFFFF00 : 0x8090B0);
        }
        g.setColor(0x8090B0);
        g.drawLine(12, 48, 228, 48);
        int y = 54;
        switch (this.page) {
            case 1: {
                for (int i = 0; i < hero.inventory.length; i++) {
                    // Seven cells per row, 28 px apart. For example, slot 9 lands at x 20 + 2*28 =
                    // 76 and top 54 + 28 = 82, with its count drawn 16 px below.
                    int x = 20 + i % 7 * 28;
                    int top = y + i / 7 * 28;
                    if (hero.inventory[i][0] >= 0 && hero.inventory[i][1] > 0) {
                        this.world.drawSpriteCell(g, this.world.getHudImage(1), x, top, 7, GameData.itemStats[hero.inventory[i][0]][0]);
                        this.world.drawNumberImage(g, this.world.getHudImage(2), x, top + 16, 12, hero.inventory[i][1], 0);
                    }
                    if (i == this.cursor) {
                        g.setColor(0xFFFF00);
                        g.drawRect(x - 2, top - 2, 19, 19);
                    }
                }
                g.setClip(0, 0, 240, 320);
                if (this.cursor < hero.inventory.length && hero.inventory[this.cursor][0] >= 0 && hero.inventory[this.cursor][1] > 0) {
                    int id = hero.inventory[this.cursor][0];
                    game.drawText(g, GameData.itemNames[id] + GameData.itemEffects[id], 16, 250, 0);
                }
                break;
            }
            case 2: {
                int[][] all = categories();
                for (int c = 0; c < all.length; c++) {
                    game.drawText(g, SLOT_NAMES[c] + "：" + (all[c][0] >= 0 ? GameData.itemNames[all[c][0]] : "无"), 16, y + c * 18, 0);
                }
                g.setColor(0x8090B0);
                g.drawLine(12, y + 56, 228, y + 56);
                // An eight-row window keeps the cursor on screen. For example, cursor 10 gives
                // first = 3, so rows 3 to 10 show and the cursor is on the last one.
                int first = this.cursor < 8 ? 0 : this.cursor - 7;
                for (int n = first; n < countOwned() && n < first + 8; n++) {
                    int[] at = owned(n);
                    int id = all[at[0]][at[1]];
                    game.drawString(g, GameData.itemNames[id] + GameData.itemEffects[id], 16, y + 62 + (n - first) * 18, 0, n == this.cursor ? 0xFFFF00 : 0xFFFFFF);
                }
                break;
            }
            case 3: {
                int skills = GameData.skillInfo.length;
                int first = this.cursor < 8 ? 0 : this.cursor - 7;
                for (int n = first; n < rowCount() && n < first + 8; n++) {
                    // Skills and combo moves form one list; indexes from skillInfo.length up read
                    // comboMoves.
                    String text = n < skills ? GameData.skillInfo[n][0] : GameData.comboMoves[n - skills];
                    game.drawString(g, text, 16, y + (n - first) * 18, 0, n == this.cursor ? 0xFFFF00 : 0xFFFFFF);
                }
                if (this.cursor < skills) {
                    String text = GameData.skillInfo[this.cursor][1];
                    // The description wraps every 16 characters. For example, a 40-character text
                    // draws 3 lines, at y 206, 224 and 242.
                    for (int start = 0, line = 0; start < text.length(); start += 16, line++) {
                        game.drawText(g, text.substring(start, Math.min(start + 16, text.length())), 16, 206 + line * 18, 0);
                    }
                }
                break;
            }
            default: {
                // The default case paints page 0.
                String[] rows = {
                        "等级  " + hero.c(),
                        "生命  " + hero.g() + "/" + hero.t(),
                        "魔法  " + hero.getMana() + "/" + hero.getMaxMana(),
                        "行动力  " + hero.getPower() + "/" + hero.getMaxPower(),
                        "经验  " + hero.getExpPercent() + "%",
                        "攻击  " + hero.h(),
                        "暴击  " + hero.getCritRating(),
                        "金钱  " + hero.getMoney()};
                for (int i = 0; i < rows.length; i++) {
                    game.drawText(g, rows[i], 24, y + i * 22, 0);
                }
                break;
            }
        }
        // Label for the right soft key, which returns to the previous mode.
        game.drawText(g, "返回", 200, 300, 0);
    }

    public void refresh() {
    }

    public void keyReleased(int key) {
    }

    public void tick() {
    }
}
