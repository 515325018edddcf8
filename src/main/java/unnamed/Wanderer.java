/*
 * Drives a second kind of creature with the same phase-then-state update, countdown-driven idle
 * roll and end-of-sequence hand-offs as its counterpart, but with its own state table. Here
 * mapState is static and has no side effects, so setState only stores the state, resets the frame
 * and switches mode when the mapped mode differs.
 */
package unnamed;

/**
 * Uses the same 21-tick idle roll as its counterpart. Phase 11 is not handled here, so in that
 * phase only the projectile update runs.
 */
public final class Wanderer extends Creature implements Combatant {
    /**
     * Reloaded to 20 on each roll, which sets the idle roll's period.
     */
    private int maxDelay = 20;
    private int delayCounter = 20;
    
    public Wanderer(byte type, GameWorld world) {
        super(type, world);
    }
    
    /**
     * States 7, 8, 9, 48 and 52 map to modes 2, 5, 6, 4 and 3; 0 and 1 map to themselves, and all
     * others, including 4, 37 and 40, give mode 0.
     */
    private static byte mapState(byte state) {
        switch (state) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 7:
                return 2;
            case 8:
                return 5;
            case 9:
                return 6;
            case 48:
                return 4;
            case 52:
                return 3;
            default:
                return 0;
        }
    }
    
    /**
     * The frame is reset on every call, and switchMode runs only when the mapped state differs from
     * currentMode.
     */
    public final void setState(byte state) {
        this.state = state;
        this.frame = 0;
        
        if (currentMode != mapState(state)) {
            switchMode(mapState(state));
            this.frame = 0;
        }
    }
    
    public final void update() {
        switch (this.phase) {
            // Counting the call after the state switch, idle gets two updateAnimation calls per
            // tick and walking gets three.
            case 0:
            case 1:
                // Idle/Move Logic
                switch (this.state) {
                    case 0:
                        // Idle wait logic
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
                                // For a roll r, below 10 gives 40, 10 to 19 stays 0, 20 to 39
                                // gives 1, and 40 and up gives 37. States 40 and 37 have no case
                                // below, so in these phases they only advance frames.
                                int rand = world.randomInt(100);
                                byte nextState;
                                if (rand < 10) {
                                    nextState = 40;
                                } else if (rand < 20) {
                                    nextState = 0;
                                } else if (rand < 40) {
                                    nextState = 1;
                                } else {
                                    nextState = 37;
                                }
                                setState(nextState);
                            }
                        }
                        updateAnimation();
                        // falls through
                    default:
                        // Catches every state without its own case, including 37 and 40 from the
                        // idle roll, and 48.
                        advanceFrame();
                        break;
                        
                    // Falls into case 7, so one walking tick can advance two frames: after the
                    // step and advance, the state-7 check runs on the same counter and either
                    // advances again or, at the last frame, calls setState(0). If walking had
                    // already ended, the frame is 0, and case 7 advances it unless the idle
                    // sequence has one frame.
                    case 1:
                        if (frame == getSequence().count() - 1) {
                            setState((byte) 0);
                        } else {
                            stepForward();
                            advanceFrame();
                        }
                        updateAnimation();
                        // falls through
                    case 7:
                        if (frame == getSequence().count() - 1) {
                            setState((byte) 0);
                        } else {
                            advanceFrame();
                        }
                        updateAnimation();
                        break;
                        
                    // Moves 2 units per tick only on frames 2, 3 and 4, using the same screen x
                    // limits of 30 and 210 as the counterpart; state 5 follows the last frame.
                    case 4:
                        // Shift position on frames 2-4 while within range
                        switch (frame) {
                            case 2:
                            case 3:
                            case 4:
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
                        if (frame == getSequence().count() - 1) {
                            setState((byte) 5);
                        } else {
                            advanceFrame();
                        }
                        updateAnimation();
                        break;
                        
                    case 5:
                        if (frame == getSequence().count() - 1) {
                            setState((byte) 0);
                        } else {
                            advanceFrame();
                        }
                        updateAnimation();
                        break;
                        
                    // Holds on the last frame.
                    case 6:
                        if (frame != getSequence().count() - 1) {
                            advanceFrame();
                        }
                        updateAnimation();
                        break;
                        
                    case 8:
                        if (frame == getSequence().count() - 1) {
                            setState((byte) 0);
                        } else {
                            advanceFrame();
                        }
                        updateAnimation();
                        break;
                        
                    case 9:
                        if (frame == getSequence().count() - 1) {
                            setState((byte) 0);
                        } else {
                            advanceFrame();
                        }
                        updateAnimation();
                        break;
                        
                    // State 52 never advances frames here; only its animation is updated.
                    case 52:
                        updateAnimation();
                        break;
                }
                
                // Common update for phases 0 and 1
                updateAnimation();
                break;
                
            // Unlike the counterpart, phase 2 gets no extra updateAnimation call here.
            case 2:
                updatePhase2();
                break;
                
            case 3:
                updatePhase3();
                break;
                
            case 4:
                // Calls the base implementation directly, which does the same work as the override
                // below.
                super.updatePhase4();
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
     * Only delegates to the base class; because it is final, subclasses cannot override it
     * further.
     */
    protected final void updatePhase4() {
        super.updatePhase4();
    }
    
    /**
     * For a roll r, below 60 gives 40, 60 to 79 gives 0, and 80 and up gives 1.
     */
    public final byte pickNextState() {
        int rand = world.randomInt(100);
        if (rand < 60) return 40;
        if (rand < 80) return 0;
        return 1;
    }
}
