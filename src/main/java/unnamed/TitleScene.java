package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Field controls in the village (stage 0, GameWorld mode 2; never painted): fire on the NPC the hero
 * touches opens that NPC's shop page, the soft keys open the menus.
 */
public final class TitleScene implements Screen {
    /** BuyMenuScreen page per NPC id: 1 equipment, 2 items, 3 rest; other ids open nothing. */
    private static final int[] SHOP_PAGES = {-1, 0, 9, 12};

    private GameWorld world;

    public TitleScene(GameWorld world) {
        this.world = world;
    }

    public void keyPressed(int key) {
        switch (key) {
            case 262144: {
                int id = this.world.player.getTouchedNpc();
                if (this.world.player.m() == 0 && id > 0 && id < SHOP_PAGES.length && SHOP_PAGES[id] >= 0) {
                    this.world.setScreenMode(13);
                    this.world.setMode(SHOP_PAGES[id]);
                }
                break;
            }
            case 2048:
            case 4096:
                this.world.handleSoftKey(key);
                break;
        }
    }

    public void paint(Graphics g) {
    }

    public void refresh() {
    }

    /** A released direction ends the walk GameWorld keeps in keyState (0 up/down, 1 left/right). */
    public void keyReleased(int key) {
        if ((key & 3) != 0) {
            this.world.keyState[0] = 0;
        }
        if ((key & 12) != 0) {
            this.world.keyState[1] = 0;
        }
    }

    public void tick() {
    }

    public void setMode(int mode) {
    }
}
