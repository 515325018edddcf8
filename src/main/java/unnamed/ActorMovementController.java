/*
 * Advances one NPC by a step on each call to update, and the phase decides the work. In phase 0 a
 * state machine runs over state codes. In phase 1 the NPC walks one unit per axis toward targetX
 * and targetY. Phases 2 to 5 go to the inherited updatePhase methods. In idle state 0 a private
 * timer counts down and then a random next state of 42, 0 or 1 is rolled. Most other states play
 * their animation to its last frame and then hand over to a fixed next state through setState,
 * which calls switchMode only when the mode from mapStateCode changes.
 */
package unnamed;

/**
 * NPC with randomised idle states that can also walk to a target position.
 */
public final class ActorMovementController extends Creature implements Combatant {

    /**
     * Number of updates counted down in idle state 0 before a new state is rolled; resetTimer
     * copies it back into timer.
     */
    private int idleDelay = 20;
    /**
     * Field initialisers run in source order, so timer starts at 20 and the first idle period is
     * as long as later ones.
     */
    private int timer = idleDelay;

    public ActorMovementController(byte cx, GameWorld w) {
    	super(cx, w);
    }

    private void resetTimer() {
        timer = idleDelay;
    }

    /**
     * Turns state codes into the mode passed to switchMode. Codes 0, 1 and 3 to 6 keep their
     * value, 30 and 31 give 8, 32 and 33 give 7, and 42 gives 2. Any other code, 22 and 35 among
     * them, gives mode 0. Codes that share a mode, such as 30 and 31, make setState skip
     * switchMode between them.
     */
    private static byte mapStateCode(byte s) {
        switch (s) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            case 6:
                return 6;
            case 30:
            case 31:
                return 8;
            case 32:
            case 33:
                return 7;
            case 42:
                return 2;
            default:
                return 0;
        }
    }

    public final void setState(byte s) {
        state = s;
        frame = 0;
        // switchMode only runs when the mode differs. frame is zeroed again after it, so every new
        // state starts at frame 0.
        if (currentMode != mapStateCode(s)) {
            switchMode(mapStateCode(s));
            frame = 0;
        }
    }

    /**
     * The outer switch picks the handler by phase. Phases 0, 1 and 11 share a second switch on
     * phase, and phase 11 matches no case there, so for it only updateAnimation runs. Phases
     * outside 0 to 5 and 11 do nothing before the needsSync check.
     */
    public final void update() {
        switch (phase) {
            case 0:
            case 1:
            case 11:
                switch (phase) {
                    case 0:
                        switch (state) {
                            case 0:
                                if (phase == 0) {
                                    // With idleDelay at 20, timer is decremented on 20 updates and
                                    // the roll happens on the 21st, when timer is found at zero
                                    // and refilled.
                                    boolean endIdle = false;
                                    if (timer == 0) {
                                        resetTimer();
                                        endIdle = true;
                                    }
                                    else {
                                        timer--;
                                    }
                                    if (endIdle) {
                                        // prepareAction runs on every idle expiry, before the roll
                                        // and whichever state is chosen.
                                        prepareAction();
                                        byte ns = 0;
                                        int roll;
                                        // randomInt(100) is drawn once into roll and checked
                                        // against rising bounds: 25 gives 42, 50 gives 0 and 75
                                        // gives 1. Rolling 0 keeps the NPC idle for another full
                                        // timer period, because mode 0 does not change and the
                                        // timer was just refilled.
                                        if ((roll = world.randomInt(100)) < 40)
                                            ns = 42;
                                        else if (roll < 60)
                                            ns = 0;
                                        else
                                            ns = 1;
                                        setState(ns);
                                    }
                                }
                                updateAnimation();
                                // falls through to default
                            default:
                                // Default serves state 0 through the fall-through and any code
                                // without its own case, such as 2 or 35, which only ticks.
                                tick();
                                break;
                            case 1:
                                // Each update before the last frame calls stepForward and advances
                                // the frame; reaching the last frame returns to idle without a
                                // further step.
                                if (frame == animation().frameCount() - 1) {
                                    setState((byte) 0);
                                }
                                else {
                                    stepForward();
                                    tick();
                                }
                                updateAnimation();
                                break;
                            case 3:
                                // With health at or below zero, a finished animation leads to 6
                                // instead of idle. While isFinished holds, runScript replaces
                                // tick and the frame stays put.
                                if (health <= 0) {
                                    if (isFinished()) world.runScript();
                                    else if (frame == animation().frameCount() - 1)
                                        setState((byte) 6);
                                    else tick();
                                }
                                else if (frame == animation().frameCount() - 1)
                                    setState((byte) 0);
                                else tick();
                                break;
                            case 4:
                                // posX moves by 2 on each update spent on frames 4 to 7, toward
                                // lower x for direction 0 and higher x for direction 2, and only
                                // inside the screen x limits of 30 and 210. Any other direction
                                // leaves it alone.
                                switch (frame) {
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 7:
                                        if (direction == 0) {
                                            if (getScreenX() > 30)
                                                posX -= 2;
                                        }
                                        else if (direction == 2) {
                                            if (getScreenX() < 210)
                                                posX += 2;
                                        }
                                }
                                // If health is spent, the end of the animation leads to 6.
                                // Otherwise it leads to 5.
                                if (health <= 0) {
                                    if (isFinished()) world.runScript();
                                    else if (frame == animation().frameCount() - 1)
                                        setState((byte) 6);
                                    else tick();
                                }
                                else if (frame == animation().frameCount() - 1)
                                    setState((byte) 5);
                                else tick();
                                break;
                            case 5:
                                if (frame == animation().frameCount() - 1)
                                    setState((byte) 0);
                                else tick();
                                updateAnimation();
                                break;
                            case 6:
                                if (frame == animation().frameCount() - 1)
                                    ; // animation stays at final frame
                                else tick();
                                updateAnimation();
                                break;
                            case 22:
                                // The exits match state 4, but there is no isFinished check.
                                if (health <= 0) {
                                    // Unlike state 4, this state never moves posX.
                                    if (frame == animation().frameCount() - 1)
                                        setState((byte) 6);
                                    else tick();
                                }
                                else {
                                    if (frame == animation().frameCount() - 1)
                                        setState((byte) 5);
                                    else tick();
                                    updateAnimation();
                                }
                                break;
                            case 30:
                            case 31:
                                if (frame == animation().frameCount() - 1)
                                    setState((byte) 4);
                                else tick();
                                updateAnimation();
                                break;
                            case 32:
                                // waitCounter and waitDuration are inherited. A count of 3 gives
                                // three updates that decrement it, and on the fourth the NPC
                                // switches to 33 and waitCounter is refilled for the next wait.
                                if (waitCounter > 0) {
                                    waitCounter--;
                                }
                                else {
                                    setState((byte) 33);
                                    phase = 0;
                                    waitCounter = waitDuration;
                                }
                                updateAnimation();
                                break;
                            // State 33 ticks without checking the frame, so nothing in this method
                            // moves it on.
                            case 33:
                                tick();
                                break;
                            case 42:
                                // Refilling the timer here means the idle period that follows
                                // lasts the full idleDelay.
                                if (frame == animation().frameCount() - 1) {
                                    resetTimer();
                                    setState((byte) 0);
                                }
                                else if (frame < animation().frameCount() - 1) {
                                    // The projectile (type 0, animation 0) leaves on frame 1: a 42
                                    // rolled in state 0 has already ticked past frame 0.
                                    if (frame == 1) {
                                        setAttackType(0);
                                        launchAttack(0);
                                    }
                                    tick();
                                }
                                updateAnimation();
                                break;
                        }
                        // For phase 0, updateAnimation runs here after any state branch and again
                        // after the phase switch, so it can run several times in one update.
                        updateAnimation();
                        break;
                    case 1:
                        // walk towards the target, then return to idle
                        if (currentMode != 1) {
                            switchMode((byte) 1);
                        }
                        else {
                            // Each axis moves one unit per update, so the path runs diagonally
                            // until one axis matches. From (0,0) to (3,1) the NPC passes (1,1) and
                            // (2,1) and reaches (3,1) on the third step.
                            if (posX < targetX) posX++;
                            else if (posX > targetX) posX--;
                            if (posY < targetY) posY++;
                            else if (posY > targetY) posY--;
                            // setState(0) maps to mode 0, so arrival also switches away from mode
                            // 1.
                            if (posX == targetX && posY == targetY) {
                                phase = 0;
                                setState((byte) 0);
                            }
                            tick();
                        }
                        updateAnimation();
                        break;
                    case 2:
                        if (state == 35) {
                            tick();
                            if (frame == animation().frameCount() - 1) {
                                phase = 0;
                                setState((byte) 0);
                            }
                        }
                        else {
                            setState((byte) 35);
                        }
                        break;
                    case 3:
                        if (currentMode != 1) {
                            switchMode((byte) 1);
                        }
                        else {
                            tick();
                            if (posX < targetX) posX++;
                            else if (posX > targetX) posX--;
                            if (posY < targetY) posY++;
                            else if (posY > targetY) posY--;
                            if (posX == targetX && posY == targetY) phase = 2;
                        }
                        break;
                    case 4:
                        if (state != 0) setState((byte) 0);
                        else {
                            if (frame == animation().frameCount() - 1) {
                                phase = 1;
                            }
                            tick();
                        }
                        break;
                    default:
                        break;
                }
                updateAnimation();
                break;
            // Only phase 2 gets an updateAnimation call here; phases 3 to 5 make none in this
            // method.
            case 2:
                updatePhase2();
                updateAnimation();
                break;
            case 3:
                updatePhase3();
                break;
            case 4:
                updatePhase4();
                break;
            case 5:
                updatePhase5();
                break;
            default:
                break;
        }
        // This is checked after every phase, including phases the switch ignores, so applyHit
        // runs at the end of any update where needsSync is set.
        if (needsSync) applyHit();
    }


}
