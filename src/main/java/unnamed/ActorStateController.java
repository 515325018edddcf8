/*
 * Advances one NPC on each call to update. Phases 0, 1 and 11 share one switch on the state code,
 * and phases 2 to 5 go to the inherited updatePhase methods. Idle state 0 lets its timer run down
 * only in phase 0 and then rolls 40, 0, 1 or 37 as the next state. Animation states hand over to a
 * fixed next state at their last frame. setState keeps state, frame and the inherited currentMode
 * in step through mapStateCode.
 */
package unnamed;

/** NPC that cycles through randomised idle states. */
public final class ActorStateController extends Creature implements Combatant {

    /**
     * Number of updates idle state 0 waits before rolling. Initialisers run in order, so timer
     * also starts at 20.
     */
    private int idleDelay = 20;
    private int timer = idleDelay;

    public ActorStateController(byte cx, GameWorld w) {
        // The Creature constructor receives 0 whatever cx holds.
        super((byte) 0, w);
    }

    /**
     * Return timer to the current reset value.
     */
    private void resetTimer() {
        timer = idleDelay;
    }

    /**
     * Translate state code to mode.
     */
    private static byte mapStateCode(byte state) {
        // 37 shares mode 1 with state 1 and 40 gives mode 2; unlisted codes such as 22 and 33's
        // neighbours outside the cases give mode 0.
        switch (state) {
            case 0:
                return 0;
            case 1:
            case 37:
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
            case 40:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Commit state transition.
     */
    public final void setState(byte s) {
        state = s;
        frame = 0;
        // switchMode is skipped when the new state shares the current mode, as from 1 to 37. frame
        // is zeroed again afterwards, so the new state always starts at frame 0 whatever
        // switchMode leaves.
        if (currentMode != mapStateCode(s)) {
            switchMode(mapStateCode(s));
            frame = 0;
        }
    }

    /**
     * Main update loop.
     */
    public final void update() {
        switch (phase) {
            case 0:
            case 1:
            case 11:
                switch (state) {
                    case 0:
                        // Only phase 0 counts down and rolls, so in phases 1 and 11 state 0 just
                        // animates and falls through to tick.
                        if (phase == 0) {
                            boolean endIdle = false;
                            if (timer == 0) {
                                resetTimer();
                                endIdle = true;
                            }
                            else {
                                timer--;
                            }
                            if (endIdle) {
                                prepareAction();
                                byte ns = 0;
                                int roll;
                                // Rolls run against rising bounds: 5 gives 40, 15 gives 0, 30
                                // gives 1, and 60 or more gives 37.
                                if ((roll = world.randomInt(100)) < 10)
                                    ns = 40;
                                else if (roll < 20)
                                    ns = 0;
                                else if (roll < 40)
                                    ns = 1;
                                else
                                    ns = 37;

                                setState(ns);
                            }
                        }
                        updateAnimation();
                        // falls through to default
                    default:
                        tick();
                        break;
                    case 1:
                        // Walking ends in idle at the last frame, and each earlier update calls
                        // stepForward and tick.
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
                        // With health at or below zero, a finished animation leads to state 6
                        // instead of idle. While isFinished holds, runScript replaces tick, so
                        // the frame does not advance.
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
                        // posX moves by 2 on each update spent on frames 2 to 4, inside the screen
                        // x limits of 30 and 210, and only for direction 0 or 2.
                        switch (frame) {
                            case 2:
                            case 3:
                            case 4:
                                if (direction == 0) {
                                    if (getScreenX() > 30)
                                        posX -= 2;
                                }
                                else if (direction == 2) {
                                    if (getScreenX() < 210)
                                        posX += 2;
                                }
                        }
                        // This is the same health rule as state 3, except that a finished
                        // animation with health above zero leads to 5.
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
                        if (frame == animation().frameCount() - 1) ;
                        else tick();
                        updateAnimation();
                        break;
                    case 22:
                        // The exits match state 4, 6 when health is spent and 5 otherwise, but
                        // there is no isFinished check.
                        if (health <= 0) {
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
                        // Both 30 and 31 lead into state 4 when their animation ends.
                        if (frame == animation().frameCount() - 1)
                            setState((byte) 4);
                        else tick();
                        updateAnimation();
                        break;
                    case 32:
                        // A waitCounter of 2 gives two decrementing updates and the move to 33 on
                        // the third. Setting phase 1 keeps the same state switch running but stops
                        // idle state 0 from rolling.
                        if (waitCounter > 0) {
                            waitCounter--;
                        }
                        else {
                            setState((byte) 33);
                            phase = 1;
                            waitCounter = waitDuration;
                        }
                        updateAnimation();
                        break;
                    case 33:
                        tick();
                        break;
                    case 37:
                        // State 37 ticks and animates with no frame check, so nothing in this
                        // method moves it on.
                        tick();
                        updateAnimation();
                        break;
                    case 40:
                        // The timer is refilled before returning to idle, so the next idle period
                        // lasts the full idleDelay; this state launches no attack.
                        if (frame == animation().frameCount() - 1) {
                            resetTimer();
                            setState((byte) 0);
                        }
                        else if (frame < animation().frameCount() - 1) {
                            tick();
                        }
                        updateAnimation();
                        break;
                }
                // updateAnimation runs here again after the state branches, so it can run several
                // times in one update.
                updateAnimation();
                break;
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
    }

    /**
     * Choose a random state variant.
     */
    public final byte pickNextState() {
        // Draws one roll: below 60 gives 40, 60 to 79 gives 0 and anything higher gives 1, so 70
        // gives 0. It changes no field of this object.
        int roll;
        if ((roll = world.randomInt(100)) < 60)
            return 40;
        if (roll < 80)
            return 0;
        return 1;
    }


}
