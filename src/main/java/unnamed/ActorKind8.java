/*
 * Drives one creature kind each update. phase selects the branch, and in phases 0, 1 and 11 the
 * current state decides whether to animate, hand off on the last frame, or roll a new state.
 * setState keeps the animation mode matched to the state through toMode. Phases 1 and 11 run the
 * same state branches as phase 0; only the delay gate in state 0 is limited to phase 0.
 */
package unnamed;

public final class ActorKind8 extends Creature implements Updatable {

    /**
     * delayCounter is counted down only in phase 0 state 0 and reloaded from delayReset each time
     * it reaches 0, which spaces out the random state choices.
     */
    private int delayReset   = 20;
    private int delayCounter = 20;

    public ActorKind8(byte type, final GameWorld screen) { super(type, screen); }

    // Maps a state to the mode handed to switchMode.
    private static byte toMode(byte state) {
        // Unlisted states, including 22, fall to mode 0 and so share a mode with state 0.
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
     * frame is zeroed before and after switchMode, so the new state starts on frame 0 whether or
     * not the mode changes; 1 to 37 stays in mode 1 and skips switchMode.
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
        switch (this.phase) {
            case 0:
            case 1:
            case 11:
                // Phases 1 and 11 enter this switch directly, skipping only the delay gate inside
                // case 0.
                switch (this.state) {
                    case 0:
                        // Starting from 20, twenty updates count down to 0 and the 21st reloads
                        // and rolls.
                        if (this.phase == 0) {
                            boolean f;
                            if (this.delayCounter == 0) { this.delayCounter = this.delayReset; f = true; }
                            else { this.delayCounter--; f = false;}
                            if (f) {
                                this.prepareAction();
                                // Below 20 keeps state 0, 20 to 49 gives 1, 50 to 59 gives 40 and
                                // 60 or more gives 37; a roll of 55 calls setState(40).
                                int roll = this.world.randomInt(100);
                                this.setState(
                                    roll < 20  ? (byte) 0 :
                                    roll < 50  ? (byte) 1 :
                                    roll < 60  ? (byte) 40 :
                                                 (byte) 37);
                            }
                        }
                        // Case 0 then falls into default, so state 0 and any state without its own
                        // case animate once per update.
                        this.finishFrame();
                        // falls through
                    default:
                        this.animate();
                        break;
                    case 1:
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
                            // During frames 5 to 7 the actor slides 2 units per update, only while
                            // getScreenX stays above 30 for direction 0 or below 210 for
                            // direction 2; other directions do not move.
                            case 5: case 6: case 7:
                                if (this.direction == 0) {
                                    if (this.getScreenX() > 30) this.posX -= 2;
                                } else if (this.direction == 2) {
                                    if (this.getScreenX() < 210) this.posX += 2;
                                }
                                break;
                        }
                        // Health above 0 leads to state 5 on the last frame; otherwise runScript
                        // runs once isFinished holds, or state 6 follows on the last frame.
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
                        // State 6 stops animating on its last frame and stays in state 6.
                        if (this.frame != this.getAnimation().frameCount() - 1) this.animate();
                        this.finishFrame();
                        break;
                    case 3:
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
                    // Health 0 or below ends in state 6, otherwise state 5.
                    case 22:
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
                        // States 30 and 31 hand off to state 4 when their animation ends.
                        if (this.frame == this.getAnimation().frameCount() - 1)
                            this.setState((byte) 4);
                        else this.animate();
                        this.finishFrame();
                        break;
                    case 32:
                        // phase is assigned after setState, so 0 is what remains; waitCounter is
                        // reloaded for the next wait.
                        if (this.waitCounter > 0) this.waitCounter--;
                        else { this.setState((byte) 33); this.phase = 0; this.waitCounter = this.waitDuration; }
                        this.finishFrame();
                        break;
                    case 33:
                        this.animate();
                        break;
                    case 37:
                        this.animate(); this.finishFrame();
                        break;
                }
                // finishFrame runs twice here for every phase 0, 1 or 11 update, after any call
                // the state branch already made.
                this.finishFrame();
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
        // Below 75 returns 40, 75 to 89 returns 0 and 90 or more returns 1; a roll of 80 gives 0.
        int roll = this.world.randomInt(100);
        if (roll < 75) return 40;
        if (roll < 90) return 0;
        return 1;
    }
}
