/*
 * Runs a shop screen as one state machine: keyPressed moves the shared state and cursor fields
 * between menu, buy, sell and confirmation states and changes money, equipment slots and inventory
 * through host.player, while paint reads the same two fields to draw the matching page. Three-row
 * menus use a cursor from 0 to 2, and item pages use a 7-column grid of 35 cells whose cell index
 * maps to an item id, an equipment slot or an inventory row. Within this class, states 9 and 12
 * are entered only through setMode. The back key or exit row in states 0, 9 and 12 hands control
 * back through host.setScreenMode with host.previousMode. Nothing happens per tick, so the screen
 * changes only on key presses.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 商店界面：购买装备、出售装备、购买/出售道具，以及升级确认菜单。
 */
public final class BuyMenuScreen implements Screen {
    /**
     * Supplies the player state, text drawing, HUD images, toasts, saving and screen switching
     * that the shop relies on.
     */
    private GameWorld host;
    private int state = 0; // 0=主菜单, 1=购买分类, 2-4=购买页, 5=出售分类, 6-8=出售装备, 9=道具菜单, 10=购买道具, 11=出售道具, 12=升级确认

    /**
     * Shared by keyPressed and paint: a row from 0 to 2 in the menu states, or a grid cell from 0
     * to 34 in the page states, where cell = row * 7 + column.
     */
    private int cursor = 0;
    /**
     * Top-left corner of the panel. Menu pictures, prices and money are placed relative to it,
     * while grid icons and item text use absolute positions.
     */
    private int originX = 32;
    private int originY = 30;
    private Image buyMenuImage;    // buy0.png
    private Image buyBackImage;    // buy1.png
    private Image buyFrameImage;   // buy2.png
    private Image itemSlotImage;   // buy3.png
    private Image buyIconImage;    // buy4.png
    private Image buyChoseImage;   // buy_chose.png — 选择框
    private Image propImage;       // prop.png — 道具图标
    private Image selectImage;     // face_int.png — 选择框
    /**
     * Scratch positions that each paint case rewrites before use, so nothing carries over from an
     * earlier frame or state.
     */
    private int offsetX, offsetY;

    /**
     * Loads all eight images up front; paint reads their heights, so they must be loaded before
     * the first frame is drawn.
     */
    public BuyMenuScreen(GameWorld host) {
        this.host = host;
        buyMenuImage  = ImageUtil.loadImage("/buy0.png");
        buyBackImage  = ImageUtil.loadImage("/buy1.png");
        buyFrameImage = ImageUtil.loadImage("/buy2.png");
        itemSlotImage = ImageUtil.loadImage("/buy3.png");
        buyIconImage  = ImageUtil.loadImage("/buy4.png");
        buyChoseImage = ImageUtil.loadImage("/menu/buy_chose.png");
        propImage    = ImageUtil.loadImage("/prop.png");
        selectImage  = ImageUtil.loadImage("/face_int.png");
    }

    /**
     * Empty, because the shop has no animation or timed state; all changes come from keyPressed.
     */
    public final void tick() {}

    // 按键：1=上, 2=下, 4=左, 8=右, 2048/262144=确认, 4096=返回
    public final void keyPressed(int keyCode) {
        // Dispatches on state first and key second. Each state clamps the cursor itself, so a move
        // past an edge is ignored rather than wrapped.
        switch (state) {
            case 0: // 主菜单
                switch (keyCode) {
                    case 1:
                    case 4:
                        // Up and left share one action and down and right share another, since the
                        // three-row menus have only one dimension.
                        if (cursor > 0) cursor--; break;
                    case 2:
                    case 8:
                        if (cursor < 2) cursor++; break;
                    case 2048:
                    case 262144:
                        switch (cursor) {
                            // Buying and selling each open a category menu first, and the cursor
                            // resets so that menu starts on its first row.
                            case 0: state = 1; cursor = 0; break;
                            case 1: state = 5; cursor = 0; break;
                            // The third row is the exit; the cursor is set back to 0 but state
                            // stays 0.
                            case 2: cursor = 0; returnResult(host.previousMode); break;
                        }
                        break;
                    case 4096: returnResult(host.previousMode); break;
                }
                break;
            case 1: // 购买分类
                switch (keyCode) {
                    case 1:
                    case 4:
                        if (cursor > 0) cursor--; break;
                    case 2:
                    case 8:
                        if (cursor < 2) cursor++; break;
                    // Back keeps the cursor, which is already within the 0 to 2 range the main
                    // menu uses.
                    case 4096: state = 0; break;
                    case 2048:
                    case 262144:
                        switch (cursor) {
                            // Each category has its own page, and the cursor restarts at the
                            // top-left cell.
                            case 0: state = 2; cursor = 0; break;
                            case 1: state = 3; cursor = 0; break;
                            case 2: cursor = 0; state = 4; break;
                        }
                        break;
                }
                break;
            case 2: // 购买页 1
                switch (keyCode) {
                    // The grid is 7 wide and 5 tall. Up needs a cursor above 6 (not the top row)
                    // and down needs one below 28 (not the bottom row, 28 to 34). Left and right
                    // step one cell, so they run on from a row end into the next row, e.g. 6 to 7.
                    case 1:    if (cursor > 6)  cursor -= 7; break;
                    case 2:    if (cursor < 28) cursor += 7; break;
                    case 4:    if (cursor > 0)  cursor--; break;
                    case 8:    if (cursor < 34) cursor++; break;
                    case 2048:
                    // Only the first 12 cells hold items on this page, so confirming on a later
                    // cell does nothing. The cell index is also the item id.
                    case 262144: if (cursor < 12) host.player.buyItem(cursor); break;
                    case 4096:  state = 1; cursor = 0; break;
                }
                break;
            case 3: // 购买页 2
                switch (keyCode) {
                    case 1:    if (cursor > 6)  cursor -= 7; break;
                    case 2:    if (cursor < 28) cursor += 7; break;
                    case 4:    if (cursor > 0)  cursor--; break;
                    case 8:    if (cursor < 34) cursor++; break;
                    case 2048:
                    // Cells 0 to 9 map to item ids 12 to 21, e.g. cell 3 buys item 15.
                    case 262144: if (cursor < 10) host.player.buyItem(cursor + 12); break;
                    case 4096:  state = 1; cursor = 0; break;
                }
                break;
            case 4: // 购买页 3
                switch (keyCode) {
                    case 1:    if (cursor > 6)  cursor -= 7; break;
                    case 2:    if (cursor < 28) cursor += 7; break;
                    case 4:    if (cursor > 0)  cursor--; break;
                    case 8:    if (cursor < 34) cursor++; break;
                    case 2048:
                    // Cells 0 to 12 map to item ids 22 to 34.
                    case 262144: if (cursor < 13) host.player.buyItem(cursor + 22); break;
                    case 4096:  state = 1; cursor = 0; break;
                }
                break;
            case 5: // 出售分类
                switch (keyCode) {
                    case 1:
                    case 4:
                        if (cursor > 0) cursor--; break;
                    case 2:
                    case 8:
                        if (cursor < 2) cursor++; break;
                    case 4096: state = 0; break;
                    case 2048:
                    case 262144:
                        switch (cursor) {
                            // The three sell pages read weaponSlots, armorSlots and
                            // accessorySlots, in that order.
                            case 0: state = 6; cursor = 0; break;
                            case 1: state = 7; cursor = 0; break;
                            case 2: cursor = 0; state = 8; break;
                        }
                        break;
                }
                break;
            case 6: // 出售类型 0 的装备
                switch (keyCode) {
                    case 1:    if (cursor > 6)  cursor -= 7; break;
                    case 2:    if (cursor < 28) cursor += 7; break;
                    case 4:    if (cursor > 0)  cursor--; break;
                    case 8:    if (cursor < 34) cursor++; break;
                    case 4096:  state = 5; cursor = 0; break;
                    case 2048:
                    case 262144: {
                        GameState p = host.player;
                        int i = cursor;
                        // Cell i sells slot i+1, so slot 0 is never listed or sold here. The
                        // stored id must be from 0 to 61; an empty slot holds -1 and fails the
                        // first test.
                        if (p.weaponSlots[i+1] >= 0 && p.weaponSlots[i+1] < 62) {
                            // Only an item whose category column (index 2) is 0 sells on this
                            // page; any other category matches no case and nothing happens.
                            switch (GameData.itemStats[p.weaponSlots[i+1]][2]) {
                                case 0:
                                    // The refund is a quarter of the price with integer division,
                                    // e.g. a price of 150 gives 37, the same figure paint shows
                                    // for the selected slot.
                                    p.addMoney(GameData.itemStats[p.weaponSlots[i+1]][1]/4);
                                    // Setting the slot to -1 empties it; paint skips negative
                                    // slots, so the icon is gone on the next frame.
                                    p.weaponSlots[i+1] = -1;
                                    break;
                            }
                        }
                        break;
                    }
                }
                break;
            case 7: // 出售类型 1 的装备
                switch (keyCode) {
                    case 1:    if (cursor > 6)  cursor -= 7; break;
                    case 2:    if (cursor < 28) cursor += 7; break;
                    case 4:    if (cursor > 0)  cursor--; break;
                    case 8:    if (cursor < 34) cursor++; break;
                    case 4096:  state = 5; cursor = 0; break;
                    case 2048:
                    case 262144: {
                        GameState p = host.player;
                        int i = cursor;
                        if (p.armorSlots[i+1] >= 0 && p.armorSlots[i+1] < 62) {
                            // Same steps as the weapon page, but on armorSlots and only for
                            // category 1.
                            switch (GameData.itemStats[p.armorSlots[i+1]][2]) {
                                case 1:
                                    p.addMoney(GameData.itemStats[p.armorSlots[i+1]][1]/4);
                                    p.armorSlots[i+1] = -1;
                                    break;
                            }
                        }
                        break;
                    }
                }
                break;
            case 8: // 出售类型 2 的装备
                switch (keyCode) {
                    case 1:    if (cursor > 6)  cursor -= 7; break;
                    case 2:    if (cursor < 28) cursor += 7; break;
                    case 4:    if (cursor > 0)  cursor--; break;
                    case 8:    if (cursor < 34) cursor++; break;
                    case 4096:  state = 5; cursor = 0; break;
                    case 2048:
                    case 262144: {
                        GameState p = host.player;
                        int i = cursor;
                        if (p.accessorySlots[i+1] >= 0 && p.accessorySlots[i+1] < 62) {
                            // Same steps again on accessorySlots, only for category 2.
                            switch (GameData.itemStats[p.accessorySlots[i+1]][2]) {
                                case 2:
                                    p.addMoney(GameData.itemStats[p.accessorySlots[i+1]][1]/4);
                                    p.accessorySlots[i+1] = -1;
                                    break;
                            }
                        }
                        break;
                    }
                }
                break;
            case 9: // 道具菜单
                switch (keyCode) {
                    case 1:
                    case 4:
                        if (cursor > 0) cursor--; break;
                    case 2:
                    case 8:
                        if (cursor < 2) cursor++; break;
                    // Back leaves the shop from here directly, since no other state in this class
                    // leads into this menu.
                    case 4096: returnResult(host.previousMode); break;
                    case 2048:
                    case 262144:
                        switch (cursor) {
                            case 0: state = 10; cursor = 0; break;
                            case 1: state = 11; cursor = 0; break;
                            case 2: cursor = 0; returnResult(host.previousMode); break;
                        }
                        break;
                }
                break;
            case 10: // 购买道具
                switch (keyCode) {
                    case 1:    if (cursor > 6)  cursor -= 7; break;
                    case 2:    if (cursor < 28) cursor += 7; break;
                    case 4:    if (cursor > 0)  cursor--; break;
                    case 8:    if (cursor < 34) cursor++; break;
                    case 2048:
                    // Cells 0 to 7 buy item ids 35 to 42.
                    case 262144: if (cursor < 8) host.player.buyItem(cursor + 35); break;
                    case 4096:  state = 9; cursor = 0; break;
                }
                break;
            case 11: // 出售道具
                switch (keyCode) {
                    case 1:    if (cursor > 6)  cursor -= 7; break;
                    case 2:    if (cursor < 28) cursor += 7; break;
                    case 4:    if (cursor > 0)  cursor--; break;
                    case 8:    if (cursor < 34) cursor++; break;
                    case 2048:
                    // Unlike the buy pages, the cell index is passed on with no range test; it
                    // matches the inventory row drawn in that cell.
                    case 262144: host.player.sellItem(cursor); break;
                    case 4096:  state = 9; cursor = 0; break;
                }
                break;
            case 12: // 升级确认
                switch (keyCode) {
                    case 1:
                    case 4:
                        if (cursor > 0) cursor--; break;
                    case 2:
                    case 8:
                        if (cursor < 2) cursor++; break;
                    // Back leaves the shop without applying either choice.
                    case 4096: returnResult(host.previousMode); break;
                    case 2048:
                    case 262144:
                        switch (cursor) {
                            case 0:
                                // Confirming restores health and MP to their maxima before the
                                // toast, so toast 6 follows a completed change.
                                host.player.setHealth(host.player.t());
                                host.player.setMana(host.player.getMaxMana());
                                host.showToast(6, null);
                                break;
                            case 1:
                                // This choice saves the game, shows toast 4 and returns the
                                // cursor to the first row. The state stays at 12.
                                host.saveGame();
                                host.showToast(4, null);
                                cursor = 0; break;
                            case 2:
                                cursor = 0; returnResult(host.previousMode); break;
                        }
                        break;
                }
                break;
        }
    }

    public final void keyReleased(int keyCode) {}

    private void returnResult(int mode) {
        // Only the host mode changes here; state and cursor are not reset.
        host.setScreenMode(mode);
    }

    public final void refresh() {}

    public final void paint(Graphics g) {
        // Draws only the page for the current state, and states that share a layout repeat the
        // same offsets.
        switch (state) {
            case 0: { // 主菜单
                offsetX = 67; offsetY = 70;
                drawImage(g, buyMenuImage, originX, originY, 0);
                drawImage(g, buyBackImage, originX + offsetX, originY + offsetY, 0);
                // The choice frame moves down one third of the menu image's height per row, e.g. a
                // 60-pixel image puts the rows at 0, 20 and 40 pixels below the image's top.
                drawImage(g, buyChoseImage, originX + 45, originY + offsetY + cursor * buyBackImage.getHeight() / 3, 0);
                break;
            }
            case 1: { // 购买分类
                offsetX = 67; offsetY = 70;
                drawImage(g, buyMenuImage, originX, originY, 0);
                drawImage(g, buyFrameImage, originX + offsetX, originY + offsetY, 0);
                drawImage(g, buyChoseImage, originX + 45, originY + offsetY + cursor * buyFrameImage.getHeight() / 3, 0);
                break;
            }
            case 2: { // 购买页 1 — 物品 0-11
                offsetX = 52; offsetY = 105;
                drawImage(g, itemSlotImage, originX, originY, 0);
                // Icons fill the grid left to right, 20 pixels per column and 21 per row; e.g.
                // item 9 lands at column 2, row 1, which is (92, 126).
                for (int i = 0; i < 12; i++)
                    drawItemIcon(g, propImage, offsetX + i % 7 * 20, offsetY + i / 7 * 21, 7, GameData.itemStats[i][0]);
                // The selection frame sits one pixel up and to the left of its cell and is drawn
                // even on empty cells.
                drawImage(g, selectImage, offsetX - 1 + cursor % 7 * 20, offsetY - 1 + cursor / 7 * 21, 0);
                // Name, effect and price appear only while the cursor is on a cell that holds an
                // item.
                if (cursor >= 0 && cursor < 12) {
                    offsetX = 50; offsetY = 71;
                    host.game.drawText(g, GameData.itemNames[cursor], offsetX, offsetY, 0);
                    host.game.drawText(g, GameData.itemEffects[cursor], offsetX + 60, offsetY, 0);
                    offsetX = 36; offsetY = 195;
                    // Column 1 of the stats row is the price; the sell pages show a quarter of it.
                    drawNumber(g, host.getHudImage(2), originX + offsetX, originY + offsetY, GameData.itemStats[cursor][1], 12);
                }
                offsetX = 131; offsetY = 195;
                // The player's money is drawn whatever the cursor is on.
                drawNumber(g, host.getHudImage(2), originX + offsetX, originY + offsetY, host.player.getMoney(), 12);
                break;
            }
            case 3: { // 购买页 2 — 物品 12-21
                offsetX = 52; offsetY = 105;
                drawImage(g, itemSlotImage, originX, originY, 0);
                for (int i = 12; i < 22; i++)
                    drawItemIcon(g, propImage, offsetX + (i-12) % 7 * 20, offsetY + (i-12) / 7 * 21, 7, GameData.itemStats[i][0]);
                drawImage(g, selectImage, offsetX - 1 + cursor % 7 * 20, offsetY - 1 + cursor / 7 * 21, 0);
                if (cursor >= 0 && cursor < 10) {
                    offsetX = 50; offsetY = 71;
                    host.game.drawText(g, GameData.itemNames[cursor+12], offsetX, offsetY, 0);
                    host.game.drawText(g, GameData.itemEffects[cursor+12], offsetX + 60, offsetY, 0);
                    offsetX = 36; offsetY = 195;
                    drawNumber(g, host.getHudImage(2), originX + offsetX, originY + offsetY, GameData.itemStats[cursor+12][1], 12);
                }
                offsetX = 131; offsetY = 195;
                drawNumber(g, host.getHudImage(2), originX + offsetX, originY + offsetY, host.player.getMoney(), 12);
                break;
            }
            case 4: { // 购买页 3 — 物品 22-34
                offsetX = 52; offsetY = 105;
                drawImage(g, itemSlotImage, originX, originY, 0);
                for (int i = 22; i < 35; i++)
                    drawItemIcon(g, propImage, offsetX + (i-22) % 7 * 20, offsetY + (i-22) / 7 * 21, 7, GameData.itemStats[i][0]);
                drawImage(g, selectImage, offsetX - 1 + cursor % 7 * 20, offsetY - 1 + cursor / 7 * 21, 0);
                if (cursor >= 0 && cursor < 13) {
                    offsetX = 50; offsetY = 71;
                    host.game.drawText(g, GameData.itemNames[cursor+22], offsetX, offsetY, 0);
                    host.game.drawText(g, GameData.itemEffects[cursor+22], offsetX + 60, offsetY, 0);
                    offsetX = 36; offsetY = 195;
                    drawNumber(g, host.getHudImage(2), originX + offsetX, originY + offsetY, GameData.itemStats[cursor+22][1], 12);
                }
                offsetX = 131; offsetY = 195;
                drawNumber(g, host.getHudImage(2), originX + offsetX, originY + offsetY, host.player.getMoney(), 12);
                break;
            }
            case 5: { // 出售分类
                offsetX = 67; offsetY = 70;
                drawImage(g, buyMenuImage, originX, originY, 0);
                drawImage(g, buyFrameImage, originX + offsetX, originY + offsetY, 0);
                drawImage(g, buyChoseImage, originX + 45, originY + offsetY + cursor * buyFrameImage.getHeight() / 3, 0);
                break;
            }
            case 6: { // 出售类型 0 的装备
                offsetX = 52; offsetY = 105;
                drawImage(g, itemSlotImage, originX, originY, 0);
                // Starts at slot 1, so slot i fills cell i-1 to match the i+1 mapping in
                // keyPressed; empty slots leave their cell blank.
                for (int i = 1; i < host.player.weaponSlots.length; i++)
                    if (host.player.weaponSlots[i] >= 0)
                        drawItemIcon(g, propImage, offsetX + (i-1) % 7 * 20, offsetY + (i-1) / 7 * 21, 7, GameData.itemStats[host.player.weaponSlots[i]][0]);
                drawImage(g, selectImage, offsetX - 1 + cursor % 7 * 20, offsetY - 1 + cursor / 7 * 21, 0);
                if (cursor + 1 < host.player.accessorySlots.length && host.player.weaponSlots[cursor+1] >= 0) {
                    offsetX = 50; offsetY = 71;
                    host.game.drawText(g, GameData.itemNames[host.player.weaponSlots[cursor+1]], offsetX, offsetY, 0);
                    host.game.drawText(g, GameData.itemEffects[host.player.weaponSlots[cursor+1]], offsetX + 60, offsetY, 0);
                    offsetX = 36; offsetY = 195;
                    // The shown price is the quarter refund that confirming pays.
                    drawNumber(g, host.getHudImage(2), originX + offsetX, originY + offsetY, GameData.itemStats[host.player.weaponSlots[cursor+1]][1]/4, 12);
                }
                offsetX = 131; offsetY = 195;
                drawNumber(g, host.getHudImage(2), originX + offsetX, originY + offsetY, host.player.getMoney(), 12);
                break;
            }
            case 7: { // 出售类型 1 的装备
                offsetX = 52; offsetY = 105;
                drawImage(g, itemSlotImage, originX, originY, 0);
                for (int i = 1; i < host.player.armorSlots.length; i++)
                    if (host.player.armorSlots[i] >= 0)
                        drawItemIcon(g, propImage, offsetX + (i-1) % 7 * 20, offsetY + (i-1) / 7 * 21, 7, GameData.itemStats[host.player.armorSlots[i]][0]);
                drawImage(g, selectImage, offsetX - 1 + cursor % 7 * 20, offsetY - 1 + cursor / 7 * 21, 0);
                if (cursor + 1 < host.player.accessorySlots.length && host.player.armorSlots[cursor+1] >= 0) {
                    offsetX = 50; offsetY = 71;
                    host.game.drawText(g, GameData.itemNames[host.player.armorSlots[cursor+1]], offsetX, offsetY, 0);
                    host.game.drawText(g, GameData.itemEffects[host.player.armorSlots[cursor+1]], offsetX + 60, offsetY, 0);
                    offsetX = 36; offsetY = 195;
                    // Quarter refund, as on the weapon page.
                    drawNumber(g, host.getHudImage(2), originX + offsetX, originY + offsetY, GameData.itemStats[host.player.armorSlots[cursor+1]][1]/4, 12);
                }
                offsetX = 131; offsetY = 195;
                drawNumber(g, host.getHudImage(2), originX + offsetX, originY + offsetY, host.player.getMoney(), 12);
                break;
            }
            case 8: { // 出售类型 2 的装备
                offsetX = 52; offsetY = 105;
                drawImage(g, itemSlotImage, originX, originY, 0);
                for (int i = 1; i < host.player.accessorySlots.length; i++)
                    if (host.player.accessorySlots[i] >= 0)
                        drawItemIcon(g, propImage, offsetX + (i-1) % 7 * 20, offsetY + (i-1) / 7 * 21, 7, GameData.itemStats[host.player.accessorySlots[i]][0]);
                drawImage(g, selectImage, offsetX - 1 + cursor % 7 * 20, offsetY - 1 + cursor / 7 * 21, 0);
                if (cursor + 1 < host.player.accessorySlots.length && host.player.accessorySlots[cursor+1] >= 0) {
                    offsetX = 50; offsetY = 71;
                    host.game.drawText(g, GameData.itemNames[host.player.accessorySlots[cursor+1]], offsetX, offsetY, 0);
                    host.game.drawText(g, GameData.itemEffects[host.player.accessorySlots[cursor+1]], offsetX + 60, offsetY, 0);
                    offsetX = 36; offsetY = 195;
                    // Quarter refund, as on the weapon page.
                    drawNumber(g, host.getHudImage(2), originX + offsetX, originY + offsetY, GameData.itemStats[host.player.accessorySlots[cursor+1]][1]/4, 12);
                }
                offsetX = 131; offsetY = 195;
                drawNumber(g, host.getHudImage(2), originX + offsetX, originY + offsetY, host.player.getMoney(), 12);
                break;
            }
            case 9: { // 道具菜单
                offsetX = 67; offsetY = 70;
                drawImage(g, buyMenuImage, originX, originY, 0);
                drawImage(g, buyBackImage, originX + offsetX, originY + offsetY, 0);
                drawImage(g, buyChoseImage, originX + 45, originY + offsetY + cursor * buyBackImage.getHeight() / 3, 0);
                break;
            }
            case 10: { // 购买道具 — 物品 35-42
                offsetX = 52; offsetY = 105;
                drawImage(g, itemSlotImage, originX, originY, 0);
                for (int i = 35; i < 43; i++)
                    drawItemIcon(g, propImage, offsetX + (i-35) % 7 * 20, offsetY + (i-35) / 7 * 21, 7, GameData.itemStats[i][0]);
                drawImage(g, selectImage, offsetX - 1 + cursor % 7 * 20, offsetY - 1 + cursor / 7 * 21, 0);
                if (cursor >= 0 && cursor < 8) {
                    offsetX = 50; offsetY = 71;
                    host.game.drawText(g, GameData.itemNames[cursor+35], offsetX, offsetY, 0);
                    host.game.drawText(g, GameData.itemEffects[cursor+35], offsetX + 60, offsetY, 0);
                    offsetX = 36; offsetY = 195;
                    drawNumber(g, host.getHudImage(2), originX + offsetX, originY + offsetY, GameData.itemStats[cursor+35][1], 12);
                }
                offsetX = 131; offsetY = 195;
                drawNumber(g, host.getHudImage(2), originX + offsetX, originY + offsetY, host.player.getMoney(), 12);
                break;
            }
            case 11: { // 出售道具（背包，带数量）
                offsetX = 52; offsetY = 105;
                drawImage(g, itemSlotImage, originX, originY, 0);
                // Each inventory row holds an item id at index 0 and a count at index 1; rows with
                // a negative id or a count of 0 or less stay blank.
                for (int i = 0; i < host.player.inventory.length; i++)
                    if (host.player.inventory[i][0] >= 0 && host.player.inventory[i][1] > 0) {
                        drawItemIcon(g, propImage, offsetX + i % 7 * 20, offsetY + i / 7 * 21, 7, GameData.itemStats[host.player.inventory[i][0]][0]);
                        // The count is drawn with the HUD digit image just under the icon, 1 pixel
                        // left and 7 pixels down.
                        host.drawNumberImage(g, host.getHudImage(2), offsetX + i % 7 * 20 - 1, offsetY + i / 7 * 21 + 7, 12, host.player.inventory[i][1], 0);
                    }
                drawImage(g, selectImage, offsetX - 1 + cursor % 7 * 20, offsetY - 1 + cursor / 7 * 21, 0);
                // Tests the cursor against the inventory length first, because the grid has 35
                // cells whatever the inventory size.
                if (cursor < host.player.inventory.length && host.player.inventory[cursor][0] >= 0 && host.player.inventory[cursor][1] > 0) {
                    offsetX = 50; offsetY = 71;
                    host.game.drawText(g, GameData.itemNames[host.player.inventory[cursor][0]], offsetX, offsetY, 0);
                    host.game.drawText(g, GameData.itemEffects[host.player.inventory[cursor][0]], offsetX + 60, offsetY, 0);
                    offsetX = 36; offsetY = 195;
                    // Shows a quarter of the price, as the equipment sell pages do.
                    drawNumber(g, host.getHudImage(2), originX + offsetX, originY + offsetY, GameData.itemStats[host.player.inventory[cursor][0]][1]/4, 12);
                }
                offsetX = 131; offsetY = 195;
                drawNumber(g, host.getHudImage(2), originX + offsetX, originY + offsetY, host.player.getMoney(), 12);
                break;
            }
            case 12: { // 升级确认
                offsetX = 67; offsetY = 70;
                drawImage(g, buyMenuImage, originX, originY, 0);
                drawImage(g, buyIconImage, originX + offsetX, originY + offsetY, 0);
                // The choice frame steps by a third of the confirmation image's height, as in the
                // other menus.
                drawImage(g, buyChoseImage, originX + 45, originY + offsetY + cursor * buyIconImage.getHeight() / 3, 0);
                break;
            }
        }
    }

    /** 绘制图片后恢复剪切区 */
    private void drawImage(Graphics g, Image img, int x, int y, int anchor) {
        // Each picture is followed by a reset to the full 240 by 320 clip, so a clip set for one
        // drawing, such as a single digit cell in drawNumber, does not cut off the next one.
        ImageUtil.drawImage(g, img, x, y, 0);
        g.setClip(0, 0, 240, 320);
    }

    /** 绘制道具图标 */
    private void drawItemIcon(Graphics g, Image img, int x, int y, int param, int frame) {
        // Draws one frame of the icon sheet through the host.
        host.drawSpriteCell(g, img, x, y, 7, frame);
        // drawSpriteCell may leave a clip set, so it is cleared here for the same reason.
        g.setClip(0, 0, 240, 320);
    }

    public final void setMode(int mode) {
        // Sets the state directly and leaves the cursor as it is. A value outside 0 to 12 matches
        // no case, so nothing would be drawn or handled.
        this.state = mode;
    }

    /** 绘制数字 */
    private void drawNumber(Graphics g, Image img, int x, int y, int value, int count) {
        // Draws value from a strip of 12 equal digit cells: for each digit it clips to one cell at
        // cx, draws the strip shifted left by digit times the cell width, then moves 7 pixels
        // right. Leading zeros are skipped, e.g. 305 draws 3, 0 and 5 at x, x+7 and x+14.
        int cx = x, cy = y;
        // The highest place uses value mod 1000000, so at most six digits are drawn.
        if (value > 99999) { g.setClip(cx, cy, img.getWidth()/12, img.getHeight()); drawImage(g, img, cx - value%1000000/100000 * (img.getWidth()/12), cy, 0); cx += 7; }
        if (value > 9999)  { g.setClip(cx, cy, img.getWidth()/12, img.getHeight()); drawImage(g, img, cx - value%100000/10000 * (img.getWidth()/12), cy, 0); cx += 7; }
        if (value > 999)   { g.setClip(cx, cy, img.getWidth()/12, img.getHeight()); drawImage(g, img, cx - value%10000/1000 * (img.getWidth()/12), cy, 0); cx += 7; }
        if (value > 99)    { g.setClip(cx, cy, img.getWidth()/12, img.getHeight()); drawImage(g, img, cx - value%1000/100 * (img.getWidth()/12), cy, 0); cx += 7; }
        if (value > 9)     { g.setClip(cx, cy, img.getWidth()/12, img.getHeight()); drawImage(g, img, cx - value%100/10 * (img.getWidth()/12), cy, 0); cx += 7; }
        // The last digit is drawn for any value of 0 or more, so zero still shows as one digit; a
        // negative value draws nothing.
        if (value >= 0)    { g.setClip(cx, cy, img.getWidth()/12, img.getHeight()); drawImage(g, img, cx - value%10 * (img.getWidth()/12), cy, 0); }
    }
}
