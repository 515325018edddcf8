/*
 * Runs a creature through its states, with setState() as the place where state changes: it clears
 * frame and swaps the animation when mapAnimation() yields a new mode. In state 0 under phase 0, a
 * delay counter gates random picks among states 1, 37, 38 and 39, and several finishing states
 * refill that counter. State 42 fires an attack as its animation passes frame 11 in update(), as
 * do 42, 45 and 49 in updatePhase4(). The pick methods return state numbers by fixed thresholds on
 * world.randomInt(100).
 */
package unnamed;

/**
 * Creature stepped by update() once per tick: the outer switch picks on phase and the inner one
 * on state. Most states play their animation to the last frame and then fall back to state 0.
 */
public final class Walker extends Creature implements Updatable {

    /**
     * The value the idle countdown is refilled to. With 20, updates 1 to 20 only decrement delay,
     * and the 21st refills it and rolls.
     */
    private int delayReset = 20;
    private int delay = 20;

    public Walker(byte kind, GameWorld world) {
        super(kind, world);
    }

    private void resetDelay() {
        delay = delayReset;
    }

    /**
     * Returns the animation mode for a state, with unlisted states falling back to 0. Asking for
     * state 4 also calls setState(3) from inside, so setState(4) ends with state 3 and frame 0
     * while mode 4 is requested.
     */
    private byte mapAnimation(byte wantedState) {
        switch (wantedState) {
            case 0:
                return 0;
            case 1:
            case 37:
            case 38:
            case 39:
                return 1;
            case 3:
                return 4;
            case 4:
                setState((byte) 3);
                return 4;
            case 5:
            case 35:
                return 7;
            case 6:
                return 6;
            case 40:
                return 2;
            case 42:
                return 3;
            case 44:
                return 9;
            case 51:
                return 8;
            default:
                return 0;
        }
    }

    /**
     * State and frame are written before mapAnimation() runs, so the nested setState(3) made for
     * state 4 overwrites the state written here.
     */
    public final void setState(byte wantedState) {
        this.state = wantedState;
        this.frame = 0;

        if (currentMode != mapAnimation(wantedState)) {
            switchMode(mapAnimation(wantedState));
            // Frame is cleared again after switchMode, so the new animation starts at frame 0
            // whatever switchMode leaves in frame.
            frame = 0;
        }
    }

    public final void update() {
        // Phases 0, 1 and 11 run the state machine and phases 2 to 5 delegate. Any other
        // phase only gets the needsSync check below.
        switch (phase) {
            case 0:
            case 1:
            case 11:
                switch (state) {
                    case 0: {
                        // Random idle actions happen only under phase 0; under phases 1 and 11,
                        // state 0 just advances.
                        if (phase == 0) {
                            boolean idleCheck = true;
                            if (delay == 0) {
                                resetDelay();
                            } else {
                                delay--;
                                idleCheck = false;
                            }

                            if (idleCheck) {
                                prepareAction();

                                // Below 10 gives state 1, 10 to 29 gives 37, 30 to 49 gives 38,
                                // and 50 or more gives 39. For example, a roll of 30 picks 38.
                                int rand = world.randomInt(100);

                                if (rand < 10) {
                                    setState((byte) 1);
                                } else if (rand < 30) {
                                    setState((byte) 37);
                                } else if (rand < 50) {
                                    setState((byte) 38);
                                } else {
                                    setState((byte) 39);
                                }
                            }
                        }
                        // These run after any roll, so advance() already steps the newly chosen
                        // state's animation in the same update.
                        finishStep();
                        advance();
                    }
                    break;
                    // States with no case here, such as 45 and 49, only advance in this switch and
                    // have no exit of their own.
                    default:
                        advance();
                        break;
                    case 1: {
                        // Calls stepForward() on every frame but the last; the last frame returns
                        // to idle instead.
                        if (frame == getSprite().getFrameCount() - 1) {
                            setState((byte) 0);
                        } else {
                            stepForward();
                            advance();
                        }

                        finishStep();
                    }
                    break;
                    case 3: {
                        // With no health left, isFinished() chooses between world.runScript() and
                        // playing to the last frame before state 6. Otherwise, the last frame
                        // returns to 0.
                        if (health <= 0) {
                            if (isFinished()) {
                                world.runScript();
                            } else {
                                if (frame == getSprite().getFrameCount() - 1) {
                                    setState((byte) 6);
                                } else {
                                    advance();
                                }
                            }
                        } else {
                            if (frame == getSprite().getFrameCount() - 1) {
                                setState((byte) 0);
                            } else {
                                advance();
                            }
                        }
                    }
                    break;
                    // Frames 2 to 4 move posX by 2 on each update. direction 0 moves only while
                    // getScreenX() is above 30, direction 2 only while it is below 210, and other
                    // direction values don't move.
                    case 4: {
                        switch (frame) {
                            case 2:
                            case 3:
                            case 4:
                                // pushed left or right while it stays inside the screen
                                if (direction == 0) {
                                    if (getScreenX() > 30) {
                                        posX -= 2;
                                    }
                                } else if (direction == 2) {
                                    if (getScreenX() < 210) {
                                        posX += 2;
                                    }
                                }
                                break;
                        }
                        // Same health-zero handling as state 3, but a creature with health left
                        // moves to state 5 on the last frame rather than to 0.
                        if (health <= 0) {
                            if (isFinished()) {
                                world.runScript();
                            } else {
                                if (frame == getSprite().getFrameCount() - 1) {
                                    setState((byte) 6);
                                } else {
                                    advance();
                                }
                            }
                        } else {
                            if (frame == getSprite().getFrameCount() - 1) {
                                setState((byte) 5);
                            } else {
                                advance();
                            }
                        }
                    }
                    break;
                    case 5:
                    // States 5 and 35 share mode 7, and both return to idle on their last frame.
                    case 35: {
                        if (frame == getSprite().getFrameCount() - 1) {
                            setState((byte) 0);
                        } else {
                            advance();
                        }

                        finishStep();
                    }
                    break;
                    // Holds the last frame with no exit, so the creature stays in state 6 until
                    // something outside changes state or phase.
                    case 6:
                        if (frame != getSprite().getFrameCount() - 1) {
                            advance();
                        }
                        finishStep();
                        break;
                    case 22: {
                        // Unlike states 3 and 4, there is no isFinished() check or script call
                        // here. The finishStep() inside runs only while health remains.
                        if (health <= 0) {
                            if (frame == getSprite().getFrameCount() - 1) {
                                setState((byte) 6);
                            } else {
                                advance();
                            }
                        } else {
                            if (frame == getSprite().getFrameCount() - 1) {
                                setState((byte) 5);
                            } else {
                                advance();
                            }
                            finishStep();
                        }
                    }
                    break;
                    // Left at once: any of these becomes state 0 with frame 0 on its next update.
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                        setState((byte) 0);
                        finishStep();
                        break;
                    // These only advance, and update() gives them no exit. Because only state 0
                    // touches delay, the countdown stays where it was while they run.
                    case 37:
                    case 38:
                    case 39:
                        advance();
                        finishStep();
                        break;
                    // Plays once to the last frame, then refills delay and returns to idle. If
                    // frame is beyond the last frame, neither branch advances it, so it is held.
                    case 40:
                        if (frame == getSprite().getFrameCount() - 1) {
                            resetDelay();
                            setState((byte) 0);
                        } else {
                            if (frame < getSprite().getFrameCount() - 1) {
                                advance();
                            }
                        }
                        finishStep();
                        break;
                    case 42:
                        if (frame == getSprite().getFrameCount() - 1) {
                            resetDelay();
                            setState((byte) 0);
                        } else {
                            if (frame < getSprite().getFrameCount() - 1) {
                                // The attack fires while frame is 11, before advance(). For
                                // example, with 20 frames it launches at frame 11, and the state
                                // returns to 0 when frame reaches 19.
                                if (frame == 11) {
                                    setAttackType(0);
                                    launchAttack(0);
                                }
                                advance();
                            }
                        }
                        finishStep();
                        break;
                    case 44:
                        if (frame == getSprite().getFrameCount() - 1) {
                            resetDelay();
                            setState((byte) 0);
                        } else {
                            if (frame < getSprite().getFrameCount() - 1) {
                                advance();
                            }
                        }
                        finishStep();
                        break;
                    // Unlike 40, 42 and 44, finishing state 51 does not refill delay, so delay
                    // keeps whatever value it had.
                    case 51:
                        if (frame == getSprite().getFrameCount() - 1) {
                            setState((byte) 0);
                        } else {
                            advance();
                        }
                        finishStep();
                        break;
                }
                // Runs for every state above, in addition to any finishStep() inside its case.
                finishStep();
                break;
            case 2:
                updatePhase2();
                finishStep();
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
        }

        // Runs after whichever phase branch ran, so a pending hit is applied in the same update.
        if (needsSync) {
            applyHit();
        }
    }

    /**
     * States 42, 45 and 49 set the attack type and launch on frame 11 (0/0, 2/1 and 2/2) and refill the
     * delay on their last frame. The block after the switch still runs for them.
     */
    protected final void updatePhase4() {
        // Each attack case already advances frame once. The check after the switch then either
        // advances it again or, on the last frame, ends the move, so one call can move frame
        // twice.
        switch (state) {
            case 42:
                if (frame == getSprite().getFrameCount() - 1) {
                    resetDelay();
                } else {
                    if (frame < getSprite().getFrameCount() - 1) {
                        if (frame == 11) {
                            setAttackType(0);
                            launchAttack(0);
                        }
                        advance();
                    }
                }
                finishStep();
                break;
            case 45:
                if (frame == getSprite().getFrameCount() - 1) {
                    resetDelay();
                } else {
                    if (frame < getSprite().getFrameCount() - 1) {
                        if (frame == 11) {
                            setAttackType(2);
                            launchAttack(1);
                        }
                        advance();
                    }
                }
                finishStep();
                break;
            case 49:
                if (frame == getSprite().getFrameCount() - 1) {
                    resetDelay();
                } else {
                    if (frame < getSprite().getFrameCount() - 1) {
                        if (frame == 11) {
                            setAttackType(2);
                            launchAttack(2);
                        }
                        advance();
                    }
                }
                finishStep();
                break;
        }
        // For any state other than 0, reaching the last frame here calls endMove(1) and returns to
        // idle; otherwise frame advances.
        if (state != 0) {
            if (frame == getSprite().getFrameCount() - 1) {
                endMove(1);
                setState((byte) 0);
            } else {
                advance();
            }
        }
    }

    /**
     * Below 80 gives 40, 80 to 89 gives 42, and 90 or more gives 44. For example, 85 picks 42, the
     * state that launches an attack at frame 11.
     */
    public final byte pickNextState() {
        int rand = world.randomInt(100);

        if (rand < 80) {
            return 40;
        } else if (rand < 90) {
            return 42;
        } else {
            return 44;
        }
    }

    /**
     * Below 10 gives 37, 10 to 19 gives 38, and the rest give 42.
     */
    public final byte pickWalkState() {
        int rand = world.randomInt(100);

        if (rand < 10) {
            return 37;
        } else if (rand < 20) {
            return 38;
        } else {
            return 42;
        }
    }

    /**
     * Six bands: below 10 gives 0, 10 to 24 gives 1, 25 to 44 gives 40, 45 to 54 gives 37, 55 to
     * 64 gives 42, and 65 or more gives 44.
     */
    public final byte pickRandomState() {
        int rand = world.randomInt(100);

        if (rand < 10) {
            return 0;
        } else if (rand < 25) {
            return 1;
        } else if (rand < 45) {
            return 40;
        } else if (rand < 55) {
            return 37;
        } else if (rand < 65) {
            return 42;
        } else {
            return 44;
        }
    }
}
