package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * What GameWorld calls on every actor, the hero included. Map units: x counts quarter tiles, y
 * eighth tiles.
 */
public interface Updatable {
    /** Kind, the portrait frame of the enemy head bar. */
    byte a();

    /** Exp given to a killer of that level. */
    int getExpFor(int level);

    /** Takes a hit: lowers health and remembers the damage and the crit for the number shown. */
    void a(int attack, int roll, boolean critical);

    /** Configures level and power. */
    void a(int level, int power);

    /** Map position x, y and walk target x, y. */
    void a(int x, int y, int targetX, int targetY);

    /** Sets facing: 0 right, 2 mirrored. */
    void a(byte facing);

    /** Set on the last frame of state 6: removes the actor. */
    void setRemoved(boolean removed);

    void draw(Graphics g);

    void update();

    byte getDirection();

    /** Sets the script hold flag. */
    void b(boolean hold);

    /** Sets the screen anchor. */
    void setScreenPosition(int x, int y);

    int getFrameCount();

    /** Level. */
    int c();

    void setPosX(int x);

    /** Sets the state. */
    void c(byte state);

    /** Sets the projectile's screen anchor. */
    void setProjectilePosition(int x, int y);

    boolean isAlive();

    void setPosY(int y);

    boolean isCritical();

    void setTargetX(int targetX);

    int getDamage();

    void setTargetY(int targetY);

    /** Health. */
    int g();

    /** Steps map x by dx. */
    void g(int dx);

    /** Melee attack. */
    int h();

    /** Steps map y by dy. */
    void h(int dy);

    int getProjectileAttack();

    /** Sets the phase. */
    void i(int phase);

    /** Map x. */
    int k();

    /** Left x of box b on screen, unmirrored. */
    int k(int box);

    /** Map y. */
    int l();

    /** Width of box b. */
    int l(int box);

    /** Phase. */
    int m();

    /** Height of box b. */
    int m(int box);

    boolean isHeld();

    /** Top y of box b on screen. */
    int n(int box);

    byte getState();

    boolean hasProjectile();

    int getProjectileX();

    int getProjectileY();

    AnimSprite getProjectile();

    byte pickRandomState();

    byte pickWalkState();

    byte pickNextState();

    /** Max health. */
    int t();

    /** Screen anchor x, y. */
    int u();

    int v();

    int getBoxCount();

    byte getFrame();
}
