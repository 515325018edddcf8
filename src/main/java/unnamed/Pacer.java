/*
 * Drives one kind of creature from a per-tick update that dispatches on phase and then on state,
 * using the frame counter and the current sequence length to decide when a state ends. setState
 * stores the state, resets the frame and switches the animation mode when the mode that mapState
 * derives differs. In phases 0, 1 and 11 most states run to their last frame and then hand off to
 * another state, while the idle state rolls a random next state on a countdown. The two pick
 * methods turn one world.randomInt(100) roll into a weighted choice among states 40, 44 and 1.
 */
package unnamed;

public final class Pacer extends Creature implements Combatant {
    /**
     * Idle countdown: starting from 20, phase-0 idle rolls a new state on the 21st tick, since 20
     * decrements come before the tick that finds 0 and reloads.
     */
    private int maxDelay = 20;
    private int delayCounter = 20;
    
    public Pacer(byte type, GameWorld world) {
        super(type, world);
    }
    
    /**
     * Unlisted states give mode 0. Case 4 has a side effect: setState(4) stores 4, but the nested
     * setState(0) overwrites the state with 0, so the creature ends in state 0 while the outer
     * call asks switchMode for mode 5 when the modes differ.
     */
    private byte mapState(byte state) {
        switch (state) {
            case 0:
                return 0;
            case 1:
            case 37:
                return 1;
            case 38:
                return 1;
            case 3:
                return 4;
            case 4:
                setState((byte) 0);
                return 5;
            case 5:
                return 8;
            case 6:
                return 7;
            case 30:
                return 3;
            case 31:
                return 3;
            case 32:
            case 33:
                return 7;
            case 40:
                return 2;
            case 44:
                return 9;
            default:
                return 0;
        }
    }
    
    /**
     * The frame is reset on every call. mapState runs once for the comparison and again for
     * switchMode, so any side effect of the mapping happens twice.
     */
    public final void setState(byte state) {
        this.state = state;
        this.frame = 0;
        
        if (currentMode != mapState(state)) {
            switchMode(mapState(state));
            this.frame = 0;
        }
    }
    
    /**
     * Dispatches on phase. Phases 0, 1 and 11 run the state machine, 2 to 5 run the
     * scripted sequences. The projectile update runs after every phase.
     */
    public final void update() {
        switch (this.phase) {
            case 0:
            case 1:
            case 11:
                // Idle/Move Logic
                switch (this.state) {
                    // Only phase 0 runs the countdown; in phases 1 and 11 the idle state just
                    // animates and advances.
                    case 0:
                        // Idle state (0) logic
                        if (this.phase == 0) {
                            boolean shouldTrigger = false;
                            if (this.delayCounter == 0) {
                                this.delayCounter = this.maxDelay;
                                shouldTrigger = true;
                            } else {
                                this.delayCounter--;
                            }
                            
                            if (shouldTrigger) {
                                prepareAction();
                                // For a roll r, below 10 keeps state 0, 10 to 39 gives 1, 40 to 69
                                // gives 38, and 70 and up gives 37; prepareAction runs before the
                                // roll.
                                int rand = world.randomInt(100);
                                byte nextState;
                                if (rand < 10) {
                                    nextState = 0;
                                } else if (rand < 40) {
                                    nextState = 1;
                                } else if (rand < 70) {
                                    nextState = 38;
                                } else {
                                    nextState = 37;
                                }
                                setState(nextState);
                            }
                        }
                        // Counting the two calls after the switch, idle gets three updateAnimation
                        // calls per tick, and it advances a frame even right after setState has
                        // reset the frame to 0.
                        updateAnimation();
                        // falls through
                    default:
                        // States with no case of their own only advance one frame per tick.
                        advanceFrame();
                        break;
                        
                    case 1:
                        // Walking ends on the last frame of the current sequence; before that,
                        // each tick takes one step and advances one frame.
                        if (frame == getSequence().count() - 1) {
                            setState((byte) 0);
                        } else {
                            stepForward();
                            advanceFrame();
                        }
                        updateAnimation();
                        break;
                        
                    case 3:
                        // Once health has run out, a pending script takes precedence over the
                        // animation, and the last frame leads to state 6. While health is still
                        // above 0, the last frame leads to state 5.
                        if (health <= 0) {
                            if (isFinished()) {
                                world.runScript();
                            } else if (frame == getSequence().count() - 1) {
                                setState((byte) 6);
                            } else {
                                advanceFrame();
                            }
                        } else if (frame == getSequence().count() - 1) {
                            setState((byte) 5);
                        } else {
                            advanceFrame();
                        }
                        break;
                        
                    // Moves 2 units per tick only on frames 5, 6 and 7: direction 0 lowers posX
                    // while the screen x exceeds 30, direction 2 raises it while it is below 210,
                    // and other directions do not move. The end-of-sequence handling then matches
                    // state 3.
                    case 4:
                        // Shift position on frames 5-7 while within range
                        switch (frame) {
                            case 5:
                            case 6:
                            case 7:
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
                            } else if (frame == getSequence().count() - 1) {
                                setState((byte) 6);
                            } else {
                                advanceFrame();
                            }
                        } else if (frame == getSequence().count() - 1) {
                            setState((byte) 5);
                        } else {
                            advanceFrame();
                        }
                        break;
                        
                    case 5:
                        if (frame == getSequence().count() - 1) {
                            setState((byte) 0);
                        } else {
                            advanceFrame();
                        }
                        updateAnimation();
                        break;
                        
                    // Holds on the last frame instead of leaving the state.
                    case 6:
                        if (frame != getSequence().count() - 1) {
                            advanceFrame();
                        }
                        updateAnimation();
                        break;
                        
                    case 22:
                         // When health has run out, the break skips this case's own
                         // updateAnimation call, but the two calls after the switch still run.
                         if (health <= 0) {
                             if (frame == getSequence().count() - 1) {
                                setState((byte) 6);
                             } else {
                                advanceFrame();
                             }
                             break;
                        }
                        if (frame == getSequence().count() - 1) {
                            setState((byte) 5);
                        } else {
                            advanceFrame();
                        }
                        updateAnimation();
                        break;
                        
                    case 30:
                    case 31:
                        if (frame == getSequence().count() - 1) {
                            // Going to state 4 passes through mapState's case 4, so the creature
                            // is left in state 0 with mode 5 requested.
                            setState((byte) 4);
                        } else {
                            advanceFrame();
                        }
                        updateAnimation();
                        break;
                        
                    case 32:
                        // Counts waitCounter down, then moves to 33, forces phase 0 and reloads
                        // waitCounter from waitDuration.
                        if (waitCounter > 0) {
                            waitCounter--;
                        } else {
                            // 32 and 33 both map to mode 7, so switchMode runs here only if
                            // currentMode is not already 7; the frame still resets to 0.
                            setState((byte) 33);
                            phase = 0;
                            waitCounter = waitDuration;
                        }
                        updateAnimation();
                        break;
                        
                    // States 33, 37 and 38 only advance frames, so update itself never moves them
                    // to another state.
                    case 33:
                        advanceFrame();
                        break;
                        
                    case 37:
                    case 38:
                        advanceFrame();
                        updateAnimation();
                        break;
                        
                    // 40 and 44 return to idle after their last frame and get only the two
                    // updateAnimation calls after the switch.
                    case 40:
                        if (frame == getSequence().count() - 1) {
                            setState((byte) 0);
                        } else {
                            advanceFrame();
                        }
                        break;
                        
                    case 44:
                        if (frame == getSequence().count() - 1) {
                            setState((byte) 0);
                        } else {
                            advanceFrame();
                        }
                        break;
                }
                
                // These run for every state in phases 0, 1 and 11, on top of any calls made inside
                // the cases.
                updateAnimation();
                updateAnimation();
                break;
                
            case 2:
                // Only phase 2 adds an updateAnimation call after its scripted step; phases 3 to 5
                // make none here.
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
        }
        
        if (needsSync) {
            applyHit();
        }
    }
    
    /**
     * For a roll r, below 70 gives 40, 70 to 89 gives 44, and 90 and up gives 1.
     */
    public final byte pickNextState() {
        int rand = world.randomInt(100);
        if (rand < 70) return 40;
        if (rand < 90) return 44;
        return 1;
    }
    
    /**
     * Same three states with other weights: below 10 gives 40, 10 to 89 gives 44, and the rest
     * gives 1.
     */
    public final byte pickWalkState() {
        int rand = world.randomInt(100);
        if (rand < 10) return 40;
        if (rand < 90) return 44;
        return 1;
    }
}
