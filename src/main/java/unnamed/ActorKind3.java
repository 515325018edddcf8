/*
 * Drives one creature kind each update through a phase-then-state machine. update picks its work
 * by phase, and in phases 0, 1 and 11 by state as well. It moves between states through setState,
 * which uses toMode to keep the animation mode in step. Most states play their animation to the
 * last frame and then hand off to a fixed next state, with health choosing between states 5 and 6
 * after states 3, 4 and 22. State 0 counts down delayCounter and then rolls world.randomInt to
 * pick what comes next, while pickNextState offers a separate weighted roll.
 */
package unnamed;

/**
 * Same state machine as the other kinds plus states 35 and 44; update branches on phase a second
 * time before it looks at state.
 */
public final class ActorKind3 extends Creature implements Updatable {

    /**
     * delayReset is the reload value for delayCounter, which is counted down only while phase and
     * state are both 0; the pair sets how many updates pass between random choices.
     */
    private int delayReset   = 20;
    private int delayCounter = 20;

    public ActorKind3(byte type, final GameWorld screen) { super(type, screen); }

    // Maps a state to the mode handed to switchMode.
    private static byte toMode(byte state) {
        // Several states share a mode, so moving between 1 and 37, 30 and 31, or 32 and 33 keeps
        // the current mode; any state not listed, such as 22, falls to mode 0 like state 0.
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
            case 35:
                return 9;
            case 40:
                return 2;
            case 44:
                return 10;
            default:
                return 0;
        }
    }

    /**
     * frame is reset before the mode check, so a change within one mode, for example 1 to 37,
     * still restarts at frame 0 without calling switchMode; when the mode does differ, frame is
     * zeroed again after switchMode so the new state begins on its first frame.
     */
    public final void setState(byte state) {
        this.state = state;
        this.frame = 0;
        if (this.currentMode != toMode(state)) {
            this.switchMode(toMode(state));
            this.frame = 0;
        }
    }

    @Override
    public void update() {
        // Phases 0, 1 and 11 share the state-driven branch, phases 2 to 5 hand off to their
        // updatePhase methods, and any other phase reaches only the needsSync check at the end.
        switch (this.phase) {
            case 0:
            case 1:
            case 11:
                // Phase 11 matches no inner case, so it only gets the trailing finishFrame.
                switch (this.phase) {
                    case 0:
                        switch (this.state) {
                            case 0:
                                // With delayCounter starting at 20, the first 20 qualifying
                                // updates count it down to 0 and the 21st reloads it from
                                // delayReset and rolls, so a roll comes every 21 such updates.
                                if (this.phase == 0) {
                                    boolean f;
                                    if (this.delayCounter == 0) { this.delayCounter = this.delayReset; f = true; }
                                    else { this.delayCounter--; f = false; }
                                    if (f) {
                                        this.prepareAction();
                                        // A roll below 10 keeps state 0, 10 to 39 gives state 1
                                        // and 40 or more gives 37; for example a roll of 25 calls
                                        // setState(1).
                                        int roll = this.world.randomInt(100);
                                        this.setState(roll < 10 ? (byte) 0 : roll < 40 ? (byte) 1 : (byte) 37);
                                    }
                                }
                                // After finishFrame, case 0 runs on into default, so state 0
                                // animates every update, and any state with no case of its own
                                // gets only that animate.
                                this.finishFrame();
                                // falls through
                            default:
                                this.animate();
                                break;
                            case 1:
                                // State 1 calls stepForward on every frame before the last, then
                                // returns to state 0 on the last frame.
                                if (this.frame == this.getAnimation().frameCount() - 1)
                                    this.setState((byte) 0);
                                else { this.stepForward(); this.animate(); }
                                this.finishFrame();
                                break;
                            case 5:
                                if (this.frame == this.getAnimation().frameCount() - 1)
                                    this.setState((byte) 0);
                                else this.animate();
                                this.finishFrame();
                                break;
                            case 40:
                                if (this.frame == this.getAnimation().frameCount() - 1)
                                    this.setState((byte) 0);
                                else this.animate();
                                break;
                            case 4:
                                switch (this.frame) {
                                    // During frames 5 to 7 the actor slides 2 units per update,
                                    // only while getScreenX stays above 30 for direction 0 or
                                    // below 210 for direction 2.
                                    case 5: case 6: case 7:
                                        if (this.direction == 0) {
                                            if (this.getScreenX() > 30) this.posX -= 2;
                                        } else if (this.direction == 2) {
                                            if (this.getScreenX() < 210) this.posX += 2;
                                        }
                                        break;
                                }
                                // After the slide, health above 0 leads to state 5 on the last
                                // frame; at 0 or below, runScript is called when isFinished holds,
                                // otherwise state 6 follows on the last frame.
                                if (this.health > 0) {
                                    if (this.frame == this.getAnimation().frameCount() - 1)
                                        this.setState((byte) 5);
                                    else this.animate();
                                } else {
                                    if (this.isFinished()) this.world.runScript();
                                    else if (this.frame == this.getAnimation().frameCount() - 1)
                                        this.setState((byte) 6);
                                    else this.animate();
                                }
                                break;
                            case 6:
                                // State 6 animates up to its last frame and then stays there,
                                // since no branch here moves it on.
                                if (this.frame != this.getAnimation().frameCount() - 1) this.animate();
                                this.finishFrame();
                                break;
                            case 3:
                                // Same health split as state 4, without the slide.
                                if (this.health > 0) {
                                    if (this.frame == this.getAnimation().frameCount() - 1)
                                        this.setState((byte) 5);
                                    else this.animate();
                                } else {
                                    if (this.isFinished()) this.world.runScript();
                                    else if (this.frame == this.getAnimation().frameCount() - 1)
                                        this.setState((byte) 6);
                                    else this.animate();
                                }
                                break;
                            case 22:
                                // Here the test is reversed: health 0 or below ends in state 6,
                                // otherwise state 5.
                                if (this.health <= 0) {
                                    if (this.frame == this.getAnimation().frameCount() - 1)
                                        this.setState((byte) 6);
                                    else this.animate();
                                } else {
                                    if (this.frame == this.getAnimation().frameCount() - 1)
                                        this.setState((byte) 5);
                                    else this.animate();
                                    this.finishFrame();
                                }
                                break;
                            case 30:
                            case 31:
                                // States 30 and 31 both lead into state 4 and so into its slide.
                                if (this.frame == this.getAnimation().frameCount() - 1)
                                    this.setState((byte) 4);
                                else this.animate();
                                this.finishFrame();
                                break;
                            // Each update with waitCounter above 0 spends one tick, so a
                            // waitCounter of 3 gives three waiting updates and the fourth switches
                            // to 33.
                            case 32:
                                // phase is assigned after setState, so 0 is what remains; waitCounter
                                // is reloaded for the next wait.
                                if (this.waitCounter > 0) this.waitCounter--;
                                else { this.setState((byte) 33); this.phase = 0; this.waitCounter = this.waitDuration; }
                                this.finishFrame();
                                break;
                            case 33: this.animate(); break;
                            case 37: this.animate(); this.finishFrame(); break;
                            case 44:
                                // State 44 plays once and returns to state 0; toMode gives it mode
                                // 10.
                                if (this.frame == this.getAnimation().frameCount() - 1) this.setState((byte) 0);
                                else this.animate();
                                break;
                        }
                        // finishFrame runs here and again after the phase switch, in addition to
                        // any call inside the state branch.
                        this.finishFrame();
                        break;
                    case 1:
                        // The update that switches to mode 1 does not move; after that each update
                        // moves at most one unit per axis, so going from (0,0) to a target of
                        // (3,1) passes (1,1) and (2,1) and arrives on the third update.
                        if (this.currentMode != 1) this.switchMode((byte) 1);
                        else {
                            if      (this.posX < this.targetX) this.posX++;
                            else if (this.posX > this.targetX) this.posX--;
                            if      (this.posY < this.targetY) this.posY++;
                            else if (this.posY > this.targetY) this.posY--;
                            // On arrival the actor goes back to phase 0 and state 0.
                            if (this.posX == this.targetX && this.posY == this.targetY) { this.phase = 0; this.setState((byte) 0); }
                            this.animate();
                        }
                        this.finishFrame();
                        break;
                    case 2:
                        if (this.state == 35) {
                            this.animate();
                            if (this.frame == this.getAnimation().frameCount() - 1) { this.phase = 0; this.setState((byte) 0); }
                        } else this.setState((byte) 35);
                        break;
                    case 3:
                        if (this.currentMode != 1) this.switchMode((byte) 1);
                        else {
                            this.animate();
                            if      (this.posX < this.targetX) this.posX++;
                            else if (this.posX > this.targetX) this.posX--;
                            if      (this.posY < this.targetY) this.posY++;
                            else if (this.posY > this.targetY) this.posY--;
                            if (this.posX == this.targetX && this.posY == this.targetY) this.phase = 2;
                        }
                        break;
                    case 4:
                        if (this.state != 0) this.setState((byte) 0);
                        else {
                            if (this.frame == this.getAnimation().frameCount() - 1) this.phase = 1;
                            this.animate();
                        }
                        break;
                }
                this.finishFrame();
                break;
            case 2: this.updatePhase2(); this.finishFrame(); break;
            case 3: this.updatePhase3(); break;
            case 4: this.updatePhase4(); break;
            case 5: this.updatePhase5(); break;
        }
        // The projectile moves only while one is live.
        if (this.needsSync) this.applyHit();
    }

    @Override
    public byte pickNextState() {
        // A roll below 40 returns 40, 40 to 79 returns 44 and 80 or more returns 1; a roll of 55
        // gives 44.
        int roll = this.world.randomInt(100);
        if (roll < 40) return 40;
        if (roll < 80) return 44;
        return 1;
    }
}
