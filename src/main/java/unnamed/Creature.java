package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the enemy kinds and of the hero. Holds the map position, the state machine fields, the
 * stats and one projectile; the body is drawn with the kind's sprite, which all actors of a kind
 * share, so this actor's animation, frame, anchor and facing are pushed into it before each use.
 */
public abstract class Creature implements Updatable {
    /** Kind: 0-9 enemies, -1 the hero. */
    protected byte kind;
    protected GameWorld world;

    /** Outer switch of update: 0 AI, 1 script-held, 2-5 scripted sequences, 7/8 dormant, 11/12 frozen. */
    protected byte phase;
    /** Inner switch of update. */
    protected byte state;
    protected byte frame;
    /** Index of the animation loaded for the current state. */
    protected byte currentMode;

    /** Map position: x in quarter tiles, y in eighth tiles. */
    protected int posX;
    protected int posY;
    /** Target of the scripted walk. */
    protected int targetX;
    protected int targetY;
    /** Screen anchor. */
    protected int screenX;
    protected int screenY;

    /** State 32 holds for waitDuration ticks. */
    protected int waitCounter = 20;
    protected int waitDuration = 20;

    protected int health;
    /** Facing: 0 right, 2 mirrored (left). */
    protected byte direction;
    /** A projectile is live; update moves it at the end. */
    protected boolean needsSync;
    /**
     * Eight-way aim of stepForward (Chaser's charge at the hero): 0 down-left, 1 up-left, 2 left,
     * 3 up, 4 down, 5 up-right, 6 right, 7 down-right; -1 steps along the direction.
     */
    protected byte facing = -1;
    protected boolean visible = true;

    protected int level;
    protected int baseValue;
    protected int maxHealth;
    protected int maxMana;
    protected int defense;
    protected int attack;
    protected int speed;
    protected int luck;
    protected int expValue;
    protected int value;

    protected boolean alive = true;
    /** Script hold flag. */
    protected boolean hold;
    /** Damage and crit of the last hit, for the number shown. */
    protected int damage;
    protected boolean critical;
    /**
     * Defeat hand-over to the story script: -1 just placed by spawnActor, 1 spawned as a side actor
     * (its phase set to 1 right after placing), 2 handed over, 0 never.
     */
    private byte scriptDefeat;

    protected AnimSprite projectile;
    protected int projectileX;
    protected int projectileY;
    /** 0 flies straight ahead, otherwise it also closes on the hero's row. */
    protected int attackType;
    protected int projectileTicks;

    public Creature(byte kind, GameWorld world) {
        this.kind = kind;
        this.world = world;
    }

    public abstract void setState(byte state);

    public abstract void update();

    /** State after a chase (37) reaches the hero. */
    public byte pickNextState() {
        return 0;
    }

    /** State after lining up on the hero's row (38). */
    public byte pickWalkState() {
        return pickNextState();
    }

    /** State after moving back into the view (39). */
    public byte pickRandomState() {
        return pickNextState();
    }

    /**
     * Most stats scale with level * (level + 1). For level 3 and power 100 that gives value 3200,
     * maxHealth 260, maxMana 320, defense 130, attack 20, speed 24 and luck 0. The power divisions
     * truncate before multiplying, so a power below 5 adds nothing to maxHealth.
     */
    public final void configure(int level, int power) {
        this.level = level;
        this.baseValue = power;
        setExpValue(2000 + power * level * (level + 1));
        setValue(2000 + power * level * (level + 1));
        
        this.maxHealth = 20 + power / 5 * level * (level + 1);
        
        this.maxMana = 20 + power / 4 * level * (level + 1);
        this.defense = 10 + power / 10 * level * (level + 1);
        this.attack = level * 5 + power / 20;
        this.speed = level * 3 + power / 8 + level;
        this.luck = level / 6;
        this.health = this.maxHealth;
    }

    protected void setExpValue(int expValue) {
        this.expValue = expValue;
    }

    protected void setValue(int value) {
        this.value = value;
    }

    /** Loads animation mode of this kind's sprite, at frame 0. */
    protected void switchMode(byte mode) {
        this.currentMode = mode;
        this.frame = 0;
    }

    /** Pushes this actor's animation, frame, anchor and facing into the kind's shared sprite. */
    protected void refreshSprite() {
        AnimSprite sprite = this.world.getActorSprite(this.kind);
        sprite.b(this.currentMode);
        sprite.c(this.frame);
        sprite.a(this.screenX, this.screenY);
        sprite.setTransform(this.direction);
    }

    /** This kind's sprite, showing this actor. */
    protected AnimSprite getSprite() {
        refreshSprite();
        return this.world.getActorSprite(this.kind);
    }

    /** Advances one frame, wrapping to 0. */
    protected void animate() {
        this.frame = (byte) (this.frame + 1 < getSprite().getFrameCount() ? this.frame + 1 : 0);
    }

    /** Post-step: shows the new animation, frame, position and facing in the sprite. */
    protected void updateAnimation() {
        refreshSprite();
    }

    /** One unit toward the facing (or the eight-way aim) where the map lets it step. */
    protected void stepForward() {
        int dx = this.direction == 2 ? -1 : 1;
        int dy = 0;
        if (this.facing >= 0) {
            dx = this.facing <= 2 ? -1 : this.facing >= 5 ? 1 : 0;
            dy = this.facing == 0 || this.facing == 4 || this.facing == 7 ? 1
                    : this.facing == 1 || this.facing == 3 || this.facing == 5 ? -1 : 0;
        }
        if (dx > 0 && this.world.canStepRightAt(this.posX, this.posY)
                || dx < 0 && this.world.canStepLeftAt(this.posX, this.posY)) {
            this.posX += dx;
        }
        if (dy > 0 && this.world.canStepDownAt(this.posX, this.posY)
                || dy < 0 && this.world.canStepUpAt(this.posX, this.posY)) {
            this.posY += dy;
        }
    }

    /** Turns toward the hero before the idle roll. */
    protected void prepareAction() {
        this.direction = this.posX < this.world.player.k() ? (byte) 0 : (byte) 2;
        this.facing = -1;
    }

    /** True once when this actor, spawned as a side actor, hands its defeat to the story script. */
    protected boolean isFinished() {
        if (this.scriptDefeat == 1) {
            this.scriptDefeat = 2;
            return true;
        }
        return false;
    }

    protected int getScreenX() {
        return this.screenX;
    }

    protected int getScreenY() {
        return this.screenY;
    }

    /** Phase 2: plays state 35, then back to phase 0 and state 0. */
    protected void updatePhase2() {
        if (this.state == 35) {
            animate();
            if (this.frame == getSprite().getFrameCount() - 1) {
                this.phase = 0;
                setState((byte) 0);
            }
        } else {
            setState((byte) 35);
        }
    }

    /** Phase 3: walks to the target one unit per axis a tick, then phase 2. */
    protected void updatePhase3() {
        if (this.currentMode != 1) {
            switchMode((byte) 1);
        } else {
            animate();
            if (this.posX < this.targetX) this.posX++;
            else if (this.posX > this.targetX) this.posX--;
            if (this.posY < this.targetY) this.posY++;
            else if (this.posY > this.targetY) this.posY--;
            if (this.posX == this.targetX && this.posY == this.targetY) this.phase = 2;
        }
    }

    /** Phase 4: plays the state once, then endMove(1) and state 0. */
    protected void updatePhase4() {
        if (this.frame == getSprite().getFrameCount() - 1) {
            endMove(1);
            setState((byte) 0);
        } else {
            animate();
        }
    }

    /** Phase 5: plays the state to its last frame and holds it. */
    protected void updatePhase5() {
        if (this.frame != getSprite().getFrameCount() - 1) {
            animate();
        }
    }

    /** Ends a phase-4 move in the given phase. */
    protected void endMove(int phase) {
        this.phase = (byte) phase;
    }

    protected void setAttackType(int type) {
        this.attackType = type;
    }

    /** Fires the projectile: animation which of the kind's sprite, from here along the facing. */
    protected void launchAttack(int which) {
        if (this.projectile == null) {
            this.projectile = new AnimSprite("/man/e" + this.kind + ".sprite", "/man/e" + this.kind + ".png");
        }
        this.projectile.b((byte) which);
        this.projectile.a(this.screenX, this.screenY);
        this.projectile.setTransform(this.direction);
        this.projectileX = this.posX;
        this.projectileY = this.posY;
        this.projectileTicks = 0;
        this.needsSync = true;
    }

    /**
     * Moves the live projectile two units a tick; it ends out of the view or after 60 ticks.
     * GameWorld.drawObject hits the hero with it.
     */
    protected void applyHit() {
        this.projectileX += this.projectile.getTransform() == 2 ? -2 : 2;
        if (this.attackType != 0) {
            if (this.projectileY < this.world.player.l()) this.projectileY++;
            else if (this.projectileY > this.world.player.l()) this.projectileY--;
        }
        this.projectile.k();
        if (++this.projectileTicks > 60 || this.projectile.getX() < -40 || this.projectile.getX() > 280) {
            this.needsSync = false;
        }
    }

    /** Chaser's overlay: the kind's head sprite. */
    protected AnimSprite getHeadSprite() {
        return this.world.getHeadSprite(this.kind);
    }

    public void render(Graphics g) {
        getSprite().render(g);
    }

    // Aliases under which the subclasses call the members above.
    protected void nextFrame() { animate(); }
    protected void advance() { animate(); }
    protected void advanceFrame() { animate(); }
    protected void tick() { animate(); }
    protected AnimSprite getAnimation() { return getSprite(); }
    protected AnimSprite getPoseData() { return getSprite(); }
    protected AnimSprite getSequence() { return getSprite(); }
    protected AnimSprite animation() { return getSprite(); }
    protected void updatePosition() { updateAnimation(); }
    protected void afterTick() { updateAnimation(); }
    protected void finishStep() { updateAnimation(); }
    protected void finishFrame() { updateAnimation(); }
    public void setAction(byte state) { setState(state); }

    // Updatable: what GameWorld calls.
    public byte a() {
        return this.kind;
    }

    /** Exp for a killer of that level: a point per 1000 of value, more against a higher level. */
    public int getExpFor(int killerLevel) {
        return Math.max(1, this.expValue / 1000 + this.level - killerLevel);
    }

    /** Damage attack^2 / (attack + defense + 1) plus the roll (0-9), doubled on a crit; none in phase 1. The undoubled hit is kept, as the hit number doubles it. */
    public void a(int attack, int roll, boolean critical) {
        if (this.phase == 1) {
            return;
        }
        int damage = Math.max(1, attack * attack / (attack + this.defense + 1) + roll);
        this.damage = damage;
        this.critical = critical;
        this.health -= critical ? damage << 1 : damage;
    }

    public void a(int level, int power) {
        configure(level, power);
    }

    public void a(int x, int y, int targetX, int targetY) {
        this.posX = x;
        this.posY = y;
        this.targetX = targetX;
        this.targetY = targetY;
        this.scriptDefeat = -1;
    }

    public void a(byte facing) {
        this.direction = facing;
    }

    public void setRemoved(boolean removed) {
        this.alive = !removed;
    }

    /** Draws the body and a live projectile. */
    public void draw(Graphics g) {
        render(g);
        if (this.needsSync && this.projectile != null) {
            this.projectile.a(g);
        }
    }

    public byte getDirection() {
        return this.direction;
    }

    public void b(boolean hold) {
        this.hold = hold;
    }

    public void setScreenPosition(int x, int y) {
        this.screenX = x;
        this.screenY = y;
    }

    public int getFrameCount() {
        return getSprite().getFrameCount();
    }

    public int c() {
        return this.level;
    }

    public void setPosX(int x) {
        this.posX = x;
    }

    public void c(byte state) {
        setState(state);
    }

    public void setProjectilePosition(int x, int y) {
        this.projectile.a(x, y);
    }

    public boolean isAlive() {
        return this.alive;
    }

    public void setPosY(int y) {
        this.posY = y;
    }

    public boolean isCritical() {
        return this.critical;
    }

    public void setTargetX(int targetX) {
        this.targetX = targetX;
    }

    public int getDamage() {
        return this.damage;
    }

    public void setTargetY(int targetY) {
        this.targetY = targetY;
    }

    public int g() {
        return this.health;
    }

    public void g(int dx) {
        this.posX += dx;
    }

    public int h() {
        return this.attack;
    }

    public void h(int dy) {
        this.posY += dy;
    }

    public int getProjectileAttack() {
        return this.attack;
    }

    public void i(int phase) {
        this.phase = (byte) phase;
        if (this.scriptDefeat == -1) {
            this.scriptDefeat = phase == 1 ? (byte) 1 : (byte) 0;
        }
    }

    public int k() {
        return this.posX;
    }

    public int k(int box) {
        return getSprite().d(box);
    }

    public int l() {
        return this.posY;
    }

    public int l(int box) {
        return getSprite().f(box);
    }

    public int m() {
        return this.phase;
    }

    public int m(int box) {
        return getSprite().g(box);
    }

    public boolean isHeld() {
        return this.hold;
    }

    public int n(int box) {
        return getSprite().e(box);
    }

    public byte getState() {
        return this.state;
    }

    public boolean hasProjectile() {
        return this.needsSync;
    }

    public int getProjectileX() {
        return this.projectileX;
    }

    public int getProjectileY() {
        return this.projectileY;
    }

    public AnimSprite getProjectile() {
        return this.projectile;
    }

    public int t() {
        return this.maxHealth;
    }

    public int u() {
        return this.screenX;
    }

    public int v() {
        return this.screenY;
    }

    public int getBoxCount() {
        return getSprite().getBoxCount();
    }

    public byte getFrame() {
        return this.frame;
    }
}
