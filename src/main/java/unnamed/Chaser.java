/*
 * Runs one creature through a per-tick state machine in which setState() is where state changes:
 * it clears frame and calls switchMode() only when mapAnimation() gives a different mode. update()
 * counts a delay down in idle state 0, rolls a random next state when it runs out, and lets most
 * action states play to their last frame before returning to 0 or going on to states 5 and 6. The
 * delay fields are shared by the idle countdown and by the states that refill it. render() draws
 * the body, then the head sprite using the body's mode and frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Same state machine shape as Walker, with its own animation map, a turning state 56, and a head
 * sprite drawn over the body in render().
 */
public final class Chaser extends Creature implements Updatable {

    /**
     * As in Walker, idle rolls happen on every 21st update under phase 0.
     */
    private int delayReset = 20;
    /**
     * Counts down once per idle update under phase 0. At 0 it is refilled from delayReset and a
     * roll happens. States 44 and 56 also refill it when they finish, and 56 refills it again on
     * frame 1.
     */
    private int delay = 20;

    public Chaser(byte kind, GameWorld world) {
        super(kind, world);
    }

    /**
     * After a refill, the next idle roll comes only once delay has been decremented back down to
     * 0.
     */
    private void resetDelay() {
        delay = delayReset;
    }

    /**
     * Several states share a mode: 1, 37 and 38 all use mode 1, and any unlisted state, such as 42
     * or 49, falls back to 0. Because setState() compares modes, going from state 1 to 37 makes no
     * switchMode() call, though frame still restarts at 0.
     */
    private static byte mapAnimation(byte wantedState) {
        switch (wantedState) {
            case 0:
                return 0;
            case 1:
            case 37:
            case 38:
                return 1;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 7;
            case 6:
                return 6;
            case 35:
                return 9;
            case 44:
                return 2;
            case 56:
                return 8;
            default:
                return 0;
        }
    }

    /**
     * Always leaves frame at 0, so a state chosen in update() begins its last-frame checks from
     * the start of its animation.
     */
    public final void setState(byte wantedState) {
        this.state = wantedState;
        this.frame = 0;

        // switchMode is called only when the animation changes, while frame is still cleared
        // above in every case.
        if (currentMode != mapAnimation(wantedState)) {
            switchMode(mapAnimation(wantedState));
            frame = 0;
        }
    }

    public final void update() {
        // For a phase outside 0 to 5 and 11, nothing in this switch runs, and only the hit check
        // at the end can act.
        switch (phase) {
            case 0:
            case 1:
            case 11:
                switch (state) {
                    case 0: {
                        // Under phases 1 and 11, the idle state rolls nothing and only advances
                        // its animation.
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

                                // Thresholds split the roll. Below 15 stays in state 0 and
                                // restarts its animation, 15 to 24 gives 1, 25 to 44 gives 37, 45
                                // to 54 gives 44, and 55 or more gives 56. For example, a roll of
                                // 50 picks 44.
                                int rand = world.randomInt(100);

                                if (rand < 15) {
                                    setState((byte) 0);
                                } else if (rand < 25) {
                                    setState((byte) 1);
                                } else if (rand < 45) {
                                    setState((byte) 37);
                                } else if (rand < 55) {
                                    setState((byte) 44);
                                } else {
                                    setState((byte) 56);
                                }
                            }
                        }
                        // These run whether or not a roll happened, so after a roll advance()
                        // already steps the newly chosen state's animation in the same update.
                        finishStep();
                        advance();
                    }
                    break;
                    // States with no case here, including 38, 42 and 49, only advance in this
                    // switch and have no exit of their own.
                    default:
                        advance();
                        break;
                    case 1: {
                        // Each frame before the last also calls stepForward(), so the creature
                        // moves once per update until the last frame sends it back to idle.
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
                        // With no health left, isFinished() chooses between running the world
                        // script and playing to the last frame before state 6. With health left,
                        // the last frame returns to 0.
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
                    case 4: {
                        // The push applies only on frames 6 to 8 of this animation. For example,
                        // with direction 0 and getScreenX() at 31, posX drops by 2; at 30 it no
                        // longer moves.
                        switch (frame) {
                            case 6:
                            case 7:
                            case 8:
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
                            // A creature with health left goes on to state 5 instead of straight
                            // to idle, and state 5 returns to 0 on its own last frame.
                            if (frame == getSprite().getFrameCount() - 1) {
                                setState((byte) 5);
                            } else {
                                advance();
                            }
                        }
                    }
                    break;
                    case 5: {
                        if (frame == getSprite().getFrameCount() - 1) {
                            setState((byte) 0);
                        } else {
                            advance();
                        }

                        finishStep();
                    }
                    break;
                    case 6:
                        // The last frame is held, and this method gives state 6 no exit.
                        if (frame != getSprite().getFrameCount() - 1) {
                            advance();
                        }
                        finishStep();
                        break;
                    case 22: {
                        // Unlike states 3 and 4, this path does not consult isFinished() or run
                        // the script when health is gone.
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
                    // These states are left at once: the next update that sees them puts the
                    // creature in state 0 at frame 0.
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                        setState((byte) 0);
                        finishStep();
                        break;
                    // State 37 only advances, and this method gives it no exit.
                    case 37:
                        advance();
                        finishStep();
                        break;
                    case 44:
                        // Plays once to the last frame, then refills delay so the next idle roll
                        // waits a full countdown. If frame were beyond the last frame, neither
                        // branch would advance it.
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
                    case 56:
                        // Plays to the last frame and then returns to idle. Along the way, frame 1
                        // picks a facing value from where the creature stands relative to
                        // world.player. For example, posX 10 greater than the player's with posY
                        // level gives facing 2.
                        if (frame == getSprite().getFrameCount() - 1) {
                            resetDelay();
                            setState((byte) 0);
                        } else {
                            if (frame < getSprite().getFrameCount() - 1) {
                                advance();
                                // Tested after advance(), so this uses the frame that advance()
                                // leaves. The facing depends on whether posX is within 4 and posY
                                // within 8 of world.player.
                                if (frame == 1) {
                                    // turn towards the world's tracked position
                                    if (posX > world.player.posX + 4) {
                                        if (posY > world.player.posY + 8) {
                                            facing = 1;
                                        } else if (posY < world.player.posY - 8) {
                                            facing = 0;
                                        } else {
                                            facing = 2;
                                        }
                                    } else if (posX < world.player.posX - 4) {
                                        if (posY > world.player.posY + 8) {
                                            facing = 5;
                                        } else if (posY < world.player.posY - 8) {
                                            facing = 7;
                                        } else {
                                            facing = 6;
                                        }
                                    } else {
                                        if (posY > world.player.posY + 8) {
                                            facing = 3;
                                        } else if (posY < world.player.posY - 8) {
                                            facing = 4;
                                        } else {
                                            facing = 6;
                                        }
                                    }
                                    resetDelay();
                                }
                                // Calls stepForward() as well as advance() whenever getBoxCount()
                                // is above 2.
                                if (getSprite().getBoxCount() > 2) {
                                    stepForward();
                                }
                            }
                        }
                        break;
                }
                // Runs for every state handled above, in addition to any finishStep() call inside
                // the chosen case.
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

        // Runs after the phase branch, so a pending hit is applied in the same update.
        if (needsSync) {
            applyHit();
            // After applying the hit, it prints the head sprite's x and y to standard output on
            // every update where needsSync is set.
            System.out.println("x = " + getHeadSprite().getX());
            System.out.println("y = " + getHeadSprite().getY());
        }
    }

    /**
     * Outside state 0, plays the current animation to its last frame, then calls endMove(1) and
     * returns to idle. In state 0 it does nothing.
     */
    protected final void updatePhase4() {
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
     * Rolls below 70 give 44, and the rest give 56. For example, 69 picks 44 and 70 picks 56.
     */
    public final byte pickNextState() {
        int rand = world.randomInt(100);

        if (rand < 70) {
            return 44;
        } else {
            return 56;
        }
    }

    /**
     * Below 20 gives 37, 20 to 79 gives 42, and 80 or more gives 38. Neither 42 nor 38 has its own
     * case in update(), so there both only advance.
     */
    public final byte pickWalkState() {
        int rand = world.randomInt(100);

        if (rand < 20) {
            return 37;
        } else if (rand < 80) {
            return 42;
        } else {
            return 38;
        }
    }

    /**
     * Below 10 gives 44, 10 to 29 gives 42, and 30 or more gives 49. mapAnimation() sends both 42
     * and 49 to mode 0.
     */
    public final byte pickRandomState() {
        int rand = world.randomInt(100);

        if (rand < 10) {
            return 44;
        } else if (rand < 30) {
            return 42;
        } else {
            return 49;
        }
    }

    /**
     * refreshSprite() runs even when the creature is hidden. The head sprite gets animation and frame
     * through setAnimation and setFrame, and is drawn after the body so it paints over it.
     */
    public final void render(Graphics g) {
        refreshSprite();
        if (visible) {
            getSprite().render(g);
            // The head copies the body's mode and frame on every draw, so setState() and advance()
            // keep both sprites on the same animation step.
            getHeadSprite().setAnimation(currentMode);
            getHeadSprite().setFrame(frame);
            getHeadSprite().setPosition(getScreenX(), getScreenY());
            getHeadSprite().setTransform(direction);
            getHeadSprite().render(g);
        }
    }
}
