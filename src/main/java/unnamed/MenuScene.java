package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Field controls in the stages 1-5 (GameWorld mode 2; never painted): fire chains the combo 7, 8,
 * 9, 10; the number keys start the hero's moves and spells; '*' and '#' use the quick items; the
 * soft keys open the menus.
 */
public final class MenuScene implements Screen {
    /** Key bits of the number keys 0, 1, 3, 7, 9. */
    private static final int[] NUMBER_KEYS = {16, 32, 64, 128, 256};
    /**
     * Per number key: the action alone, with up held, with down held. Above 0 a hero state, below
     * 0 the spell -n, 0 nothing.
     */
    private static final int[][] ACTIONS = {{-1, -2, -3}, {11, 26, 16}, {24, 28, 29}, {38, 39, 0}, {-4, -5, -6}};
    /** MP paid for the spells 1-6. */
    private static final int[] SPELL_COSTS = {10, 20, 30, 30, 50, 50};

    private GameWorld world;

    public MenuScene(GameWorld world) {
        this.world = world;
    }

    public void keyPressed(int key) {
        GameState hero = this.world.player;
        switch (key) {
            case 262144:
                if (canStart(hero)) {
                    hero.c((byte) 7);
                } else if (hero.m() == 0 && hero.state >= 7 && hero.state <= 9 && hero.getFrame() >= hero.getFrameCount() / 2) {
                    hero.c((byte) (hero.state + 1));
                }
                return;
            case 512:
                useQuickItem(hero.getStarItem());
                return;
            case 1024:
                useQuickItem(hero.getPoundItem());
                return;
            case 2048:
            case 4096:
                this.world.handleSoftKey(key);
                return;
        }
        for (int i = 0; i < NUMBER_KEYS.length; i++) {
            if (key == NUMBER_KEYS[i] && canStart(hero)) {
                int held = this.world.heldKeys & 3;
                int action = ACTIONS[i][held == 3 ? 0 : held];
                if (action > 0) {
                    hero.c((byte) action);
                } else if (action < 0 && hero.getMana() >= SPELL_COSTS[-action - 1]) {
                    hero.setMana(hero.getMana() - SPELL_COSTS[-action - 1]);
                    this.world.castSpell(-action);
                }
            }
        }
    }

    /** Idle or walking, and not held by a script. */
    private static boolean canStart(GameState hero) {
        return hero.m() == 0 && (hero.state == 0 || hero.state == 2);
    }

    private void useQuickItem(int id) {
        if (id > 0 && this.world.player.getItemCount(id) > 0) {
            this.world.player.useItem(id);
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
