package unnamed;

/**
 * The hero (kind -1): its state machine, stats, bag, equipment and money. GameWorld moves it on the
 * map and judges its hits; this class plays its animations (animation n of manme is hero state n),
 * walks it in scripted phases, levels it up and keeps what it carries.
 */
public final class GameState extends Creature {
    private static final int BAG_SLOTS = 21;
    /** Slot 0 is the one worn; BuyMenuScreen's sell grid reads slots 1..35. */
    private static final int EQUIPMENT_SLOTS = 36;
    private static final int STACK_LIMIT = 99;
    private static final int MAX_LEVEL = 99;
    private static final int MAX_POWER = 100;
    /** Save record: level, exp, health, MP, power, money, H, I, J, K, the three slot arrays, the bag. */
    private static final int RECORD_HEAD = 10;
    /** Defense of the armours 12-21, after GameData.itemEffects (30 to 280 for 13-18). */
    private static final int[] ARMOR_DEFENSE = {10, 30, 60, 100, 150, 210, 280, 360, 450, 420};
    /** Attack, defense and crit bonus of the accessories 22-34, after GameData.itemEffects. */
    private static final int[][] ACCESSORY_BONUS = {{0, 10, 0}, {10, 0, 0}, {0, 0, 2}, {0, 20, 0},
            {20, 20, 0}, {30, 0, 0}, {0, 30, 0}, {50, 0, 0}, {0, 50, 0}, {60, 60, 1}, {120, -60, 2},
            {100, 100, 2}, {150, 150, 3}};

    /** [slot][0] item id (-1 empty), [slot][1] count. */
    public int[][] inventory = new int[BAG_SLOTS][2];
    /** Owned equipment ids per category, -1 empty; slot 0 is the one worn. */
    public int[] weaponSlots = new int[EQUIPMENT_SLOTS];
    public int[] armorSlots = new int[EQUIPMENT_SLOTS];
    public int[] accessorySlots = new int[EQUIPMENT_SLOTS];
    /**
     * The four statuses, shown as HUD icons: 0 none, else the icon cell (1 poisoned, 2 frozen,
     * 3 silenced, 4 sealed).
     */
    public byte poisoned;
    public byte frozen;
    public byte silenced;
    public byte sealed;

    private int exp;
    private int mana;
    private int power;
    private int money;
    private byte touchedNpc;
    /** The scripted action (op -8) is finished. */
    private boolean actionDone = true;
    private int ticks;

    public GameState(byte kind, GameWorld world) {
        super(kind, world);
        int[] record = world.getSaveState();
        for (int i = 0; i < EQUIPMENT_SLOTS; i++) {
            this.weaponSlots[i] = -1;
            this.armorSlots[i] = -1;
            this.accessorySlots[i] = -1;
        }
        for (int i = 0; i < BAG_SLOTS; i++) {
            this.inventory[i][0] = -1;
        }
        if (record == null) {
            this.level = 1;
            this.applyLevel();
            this.health = this.maxHealth;
            this.mana = this.maxMana;
            this.power = MAX_POWER;
            this.money = 300;
            this.weaponSlots[0] = 1;
            this.armorSlots[0] = 12;
            for (int i = 0; i < 3; i++) {
                this.addItem(35);
            }
            this.addItem(39);
            this.addItem(39);
        } else {
            this.level = record[0];
            this.exp = record[1];
            this.health = record[2];
            this.mana = record[3];
            this.power = record[4];
            this.money = record[5];
            this.poisoned = (byte) record[6];
            this.frozen = (byte) record[7];
            this.silenced = (byte) record[8];
            this.sealed = (byte) record[9];
            int at = RECORD_HEAD;
            System.arraycopy(record, at, this.weaponSlots, 0, EQUIPMENT_SLOTS);
            System.arraycopy(record, at += EQUIPMENT_SLOTS, this.armorSlots, 0, EQUIPMENT_SLOTS);
            System.arraycopy(record, at += EQUIPMENT_SLOTS, this.accessorySlots, 0, EQUIPMENT_SLOTS);
            at += EQUIPMENT_SLOTS;
            for (int i = 0; i < BAG_SLOTS; i++) {
                this.inventory[i][0] = record[at++];
                this.inventory[i][1] = record[at++];
            }
            this.applyLevel();
        }
    }

    /** Save record (restored by the constructor from world.getSaveState()). */
    public final int[] getSaveRecord() {
        int[] record = new int[RECORD_HEAD + 3 * EQUIPMENT_SLOTS + 2 * BAG_SLOTS];
        record[0] = this.level;
        record[1] = this.exp;
        record[2] = this.health;
        record[3] = this.mana;
        record[4] = this.power;
        record[5] = this.money;
        record[6] = this.poisoned;
        record[7] = this.frozen;
        record[8] = this.silenced;
        record[9] = this.sealed;
        int at = RECORD_HEAD;
        System.arraycopy(this.weaponSlots, 0, record, at, EQUIPMENT_SLOTS);
        System.arraycopy(this.armorSlots, 0, record, at += EQUIPMENT_SLOTS, EQUIPMENT_SLOTS);
        System.arraycopy(this.accessorySlots, 0, record, at += EQUIPMENT_SLOTS, EQUIPMENT_SLOTS);
        at += EQUIPMENT_SLOTS;
        for (int i = 0; i < BAG_SLOTS; i++) {
            record[at++] = this.inventory[i][0];
            record[at++] = this.inventory[i][1];
        }
        return record;
    }

    private void applyLevel() {
        this.maxHealth = 80 + this.level * 20;
        this.maxMana = 40 + this.level * 10;
    }

    /**
     * Restarts the state's animation. Outside scripts the heavy moves cost action points (toast 9
     * and no move when short); special moves stop the enemies' new moves, skills freeze them
     * (GameWorld lifts both when the hero is idle again).
     */
    public void setState(byte state) {
        if (this.phase == 0) {
            int cost = state == 11 || state == 26 ? 10 : state == 16 || state == 24 || state == 28 || state == 29 ? 25 : state == 38 || state == 39 ? 40 : 0;
            if (cost > this.power) {
                this.world.showToast(9, null);
                return;
            }
            this.power -= cost;
            if (cost == 25) {
                this.world.setEffectA(true);
            } else if (cost == 40) {
                this.world.setEffectB(true);
            }
        }
        this.state = state;
        this.switchMode(state);
    }

    /** Per tick: the state machine, the scripted walk of phases 1-4, MP and power regeneration. */
    public void update() {
        switch (this.state) {
            case 0:
            case 1:
            case 2:
                this.animate();
                break;
            case 4:
                if (this.frame >= 1 && this.frame <= 3 && (this.direction == 0 ? this.screenX > 30 && this.world.canStepLeftAt(this.posX, this.posY) : this.screenX < 210 && this.world.canStepRightAt(this.posX, this.posY))) {
                    this.posX += this.direction == 0 ? -1 : 1;
                }
                // fall through: knock-back ends like a light hit
            case 3:
                this.playOnce((byte) 5);
                break;
            case 6:
                if (this.frame < this.getSprite().getFrameCount() - 1) {
                    this.animate();
                }
                break;
            default:
                // 5 (get up) and the attack moves
                this.playOnce((byte) 0);
        }
        if (this.health <= 0 && this.state != 6) {
            this.setState((byte) 6);
        }
        if (this.phase >= 1 && this.phase <= 4) {
            if (!this.actionDone) {
                this.walkToTarget();
            }
        } else {
            this.actionDone = true;
        }
        if (this.state != 6) {
            ++this.ticks;
            if (this.ticks % 2 == 0 && this.power < MAX_POWER) {
                ++this.power;
            }
            if (this.ticks % 20 == 0 && this.mana < this.maxMana) {
                ++this.mana;
            }
        }
        this.updateAnimation();
    }

    private void playOnce(byte next) {
        if (this.frame >= this.getSprite().getFrameCount() - 1) {
            this.setState(next);
        } else {
            this.animate();
        }
    }

    /** Scripted walk: up to 2 units in x and 1 in y a tick; at the target a walk ends in idle. */
    private void walkToTarget() {
        int dx = this.targetX - this.posX;
        int dy = this.targetY - this.posY;
        if (dx != 0) {
            this.direction = dx < 0 ? (byte) 2 : (byte) 0;
            this.posX += dx < -2 ? -2 : dx > 2 ? 2 : dx;
        }
        if (dy != 0) {
            this.posY += dy < 0 ? -1 : 1;
        }
        if (this.posX == this.targetX && this.posY == this.targetY) {
            this.actionDone = true;
            if (this.state == 2) {
                this.setState((byte) 0);
            }
        }
    }

    /** Scripted action finished. */
    public final boolean isActionDone() {
        return this.actionDone;
    }

    public final void setActionDone(boolean done) {
        this.actionDone = done;
    }

    /** Sets health. */
    public final void setHealth(int health) {
        this.health = health;
    }

    public final int getMana() {
        return this.mana;
    }

    public final int getMaxMana() {
        return this.maxMana;
    }

    public final void setMana(int mana) {
        this.mana = mana;
    }

    /** Action points (行动力). */
    public final int getPower() {
        return this.power;
    }

    public final int getMaxPower() {
        return MAX_POWER;
    }

    private int expToNext() {
        return GameData.levelExpCosts[Math.min(this.level, GameData.levelExpCosts.length) - 1];
    }

    /** Exp toward the next level, 0-100. */
    public final int getExpPercent() {
        return Math.min(100, this.exp * 100 / this.expToNext());
    }

    /** Gains exp (doubled only when double exp was bought); each level up restores HP and MP. */
    public final void addExp(int gained) {
        if (Game.purchased[2] == 2) {
            gained <<= 1;
        }
        this.exp += gained;
        while (this.level < MAX_LEVEL && this.exp >= this.expToNext()) {
            this.exp -= this.expToNext();
            ++this.level;
            this.applyLevel();
            this.health = this.maxHealth;
            this.mana = this.maxMana;
            this.world.showLevelUp();
        }
    }

    /** Bonus b (0 attack, 1 defense, 2 crit) of the worn accessory. */
    private int bonus(int b) {
        return this.accessorySlots[0] < 0 ? 0 : ACCESSORY_BONUS[this.accessorySlots[0] - 22][b];
    }

    /** Attack: the worn weapon, the accessory and the level. */
    public int h() {
        return GameData.weaponStats[this.weaponSlots[0]][0] + this.bonus(0) + this.level * 10;
    }

    public int getProjectileAttack() {
        return this.h();
    }

    /** Crit rating 0-10. */
    public final int getCritRating() {
        return Math.min(10, 1 + this.level / 10 + this.bonus(2));
    }

    /** Takes a hit with the defense of the worn armour and accessory. */
    public void a(int attack, int roll, boolean critical) {
        this.defense = ARMOR_DEFENSE[this.armorSlots[0] - 12] + this.bonus(1) + this.level * 2;
        super.a(attack, roll, critical);
    }

    public final void addMoney(int amount) {
        this.money += amount;
    }

    public final int getMoney() {
        return this.money;
    }

    /**
     * Adds one item: equipment (categories 0-2) to a free slot 1.. of its array, a consumable onto
     * a stack of the same id or a free bag slot, a quest item to a free bag slot. False when there
     * is no room.
     */
    public final boolean addItem(int id) {
        int category = GameData.itemStats[id][2];
        if (category <= 2) {
            int[] slots = category == 0 ? this.weaponSlots : category == 1 ? this.armorSlots : this.accessorySlots;
            for (int i = 1; i < slots.length; i++) {
                if (slots[i] < 0) {
                    slots[i] = id;
                    return true;
                }
            }
            return false;
        }
        int free = -1;
        for (int i = 0; i < this.inventory.length; i++) {
            // Quest items take a slot each: GameWorld hands the five rations in one slot at a time.
            if (this.inventory[i][0] == id && this.inventory[i][1] < STACK_LIMIT && category < 5) {
                ++this.inventory[i][1];
                return true;
            }
            if (free < 0 && this.inventory[i][0] < 0) {
                free = i;
            }
        }
        if (free < 0) {
            return false;
        }
        this.inventory[free][0] = id;
        this.inventory[free][1] = 1;
        return true;
    }

    /** Count of an item id in the bag. */
    public final int getItemCount(int id) {
        int count = 0;
        for (int i = 0; i < this.inventory.length; i++) {
            if (this.inventory[i][0] == id) {
                count += this.inventory[i][1];
            }
        }
        return count;
    }

    /** Removes one item of a bag slot. */
    public final void removeItem(int slot) {
        if (--this.inventory[slot][1] <= 0) {
            this.inventory[slot][0] = -1;
            this.inventory[slot][1] = 0;
        }
    }

    /** Item ids on the '*' and '#' keys: the first healing and the first MP consumable held. */
    public final int getStarItem() {
        return this.firstHeld(35, 38);
    }

    public final int getPoundItem() {
        return this.firstHeld(39, 42);
    }

    private int firstHeld(int first, int last) {
        for (int id = first; id <= last; id++) {
            if (this.getItemCount(id) > 0) {
                return id;
            }
        }
        return first;
    }

    /**
     * Uses one item of that id: 35-38 restore health (toast 7), 39-42 MP (toast 8), 43-47 cure the
     * statuses (toast 6). Other items are not used up; none held gives toast 10.
     */
    public final void useItem(int id) {
        int slot = -1;
        for (int i = 0; i < this.inventory.length && slot < 0; i++) {
            if (this.inventory[i][0] == id && this.inventory[i][1] > 0) {
                slot = i;
            }
        }
        if (slot < 0) {
            this.world.showToast(10, null);
            return;
        }
        if (id >= 35 && id <= 38) {
            this.health = Math.min(this.maxHealth, this.health + (id == 35 ? 50 : id == 36 ? 150 : id == 37 ? this.maxHealth / 2 : this.maxHealth));
            this.world.showToast(7, null);
        } else if (id >= 39 && id <= 42) {
            this.mana = Math.min(this.maxMana, this.mana + (id == 39 ? 50 : id == 40 ? 150 : id == 41 ? this.maxMana / 2 : this.maxMana));
            this.world.showToast(8, null);
        } else if (id >= 43 && id <= 47) {
            this.poisoned = id == 43 || id == 47 ? 0 : this.poisoned;
            this.frozen = id == 44 || id == 47 ? 0 : this.frozen;
            this.silenced = id == 45 || id == 47 ? 0 : this.silenced;
            this.sealed = id == 46 || id == 47 ? 0 : this.sealed;
            this.world.showToast(6, null);
        } else {
            return;
        }
        this.removeItem(slot);
    }

    /** Buys one item for its price: toast 3 when short of money, 1 when there is no room. */
    public final void buyItem(int id) {
        int price = GameData.itemStats[id][1];
        if (this.money < price) {
            this.world.showToast(3, null);
        } else if (!this.addItem(id)) {
            this.world.showToast(1, null);
        } else {
            this.money -= price;
            this.world.showToast(2, GameData.itemNames[id]);
        }
    }

    /** Sells one item of a bag slot for a quarter of its price; quest items (category 6) do not sell. */
    public final void sellItem(int slot) {
        if (slot < this.inventory.length && this.inventory[slot][0] >= 0 && this.inventory[slot][1] > 0 && GameData.itemStats[this.inventory[slot][0]][2] < 6) {
            this.addMoney(GameData.itemStats[this.inventory[slot][0]][1] / 4);
            this.removeItem(slot);
        }
    }

    /** Icon cell in face_int_s.png (5 columns of 16x16) of a status value: cell 0 empty, 1-4 the statuses. */
    public static int getStatusIcon(byte status) {
        return status;
    }

    /** Sets the id of the NPC the hero touches (0 none). */
    public final void setTouchedNpc(byte npc) {
        this.touchedNpc = npc;
    }

    public final int getTouchedNpc() {
        return this.touchedNpc;
    }
}
