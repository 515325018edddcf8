/*
 * Drives one creature that picks its own actions at random: update runs each tick, and in phases 0
 * and 1 it steps a state machine of actions whose animations are chosen through mapStateIndex
 * whenever setState is called. In state 0 an attack timer counts down and then rolls a random next
 * action; most timed actions return to state 0 on their last frame. Phases 2 to 5 go to the
 * inherited phase handlers, with phase 4 launching attacks on set frames. pickNextState offers a
 * separate weighted roll over three actions.
 */
package unnamed;

public final class Hero extends Creature implements Combatant {
   private int maxAttackDelay;
   /**
    * Ticks left before the next random action roll in state 0; it counts down to 0 and then
    * refills from maxAttackDelay.
    */
   private int attackDelay;

   public Hero(byte type, GameWorld world) {
      super(type, world);
      this.maxAttackDelay = 20;
      this.attackDelay = 20;
   }

   // Maps an action to the index of its animation
   private static byte mapStateIndex(byte state) {
      // Actions 40 and 37, which update can set, fall to the default and share animation 0 with
      // the idle action.
      switch(state) {
      case 0:
         return 0;
      case 1:
         return 1;
      case 4:
         return 2;
      case 5:
         return 5;
      case 6:
         return 6;
      case 45:
         return 3;
      case 48:
         return 4;
      case 52:
         return 7;
      default:
         return 0;
      }
   }

   public final void setState(byte state) {
      this.state = state;
      // Frame restarts on every call, even when the animation stays the same: going from action 0
      // to 40 keeps animation 0 and only restarts it.
      this.frame = 0;
      if(this.currentMode != mapStateIndex(state)) {
         this.switchMode(mapStateIndex(state));
         // Reset again after switchMode so the new animation starts from its first frame.
         this.frame = 0;
      }

   }

   public final void update() {
      int value;
      switch(this.phase) {
      case 0:
      case 1:
         switch(this.state) {
         case 0:
            value = 0;
            if(this.phase == 0) {
               // With the delay starting at 20, twenty ticks count it down and the next tick sees
               // 0, so a roll comes on every 21st tick spent idle in phase 0.
               if(this.attackDelay == 0) {
                  this.attackDelay = this.maxAttackDelay;
                  value = 1;
               } else {
                  --this.attackDelay;
               }

               if(value != 0) {
                  this.prepareAction();
                  // A roll of 25 is not below 20 but is below 40, so it picks action 1; below 10
                  // gives 40, 10 to 19 restart 0, and 40 or more give 37.
                  value = this.world.randomInt(100);
                  if(value < 10) {
                     this.setState((byte)40);
                  } else if(value < 20) {
                     this.setState((byte)0);
                  } else if(value < 40) {
                     this.setState((byte)1);
                  } else {
                     this.setState((byte)37);
                  }
               }
            }

            this.updatePosition();
            // continues into the frame advance below
         default:
            this.nextFrame();
            break;
         case 1:
            // Action 1 steps forward each tick until its last frame, then returns to idle.
            if(this.frame == this.getAnimation().frameCount() - 1) {
               this.setState((byte)0);
            } else {
               this.stepForward();
               this.nextFrame();
            }

            this.updatePosition();
            // continues into the handling of action 45
         case 45:
            if(this.frame == this.getAnimation().frameCount() - 1) {
               this.setState((byte)0);
            } else {
               this.nextFrame();
            }

            this.updatePosition();
            break;
         case 4:
            value = this.frame;
            switch(value) {
            case 2:
            case 3:
            case 4:
               if(this.direction == 0) {
                  value = this.getScreenX();
                  // Frames 2 to 4 shift x by 2 per frame, but only while getScreenX stays between 30
                  // and 210.
                  if(value > 30) {
                     this.posX -= 2;
                  }
               } else {
                  if(this.direction == 2) {
                     value = this.getScreenX();
                     if(value < 210) {
                        this.posX += 2;
                     }
                  }
               }
               break;
            }

            // After the lunge, the last frame hands over to action 5, whose own last frame returns
            // to idle.
            if(this.frame == this.getAnimation().frameCount() - 1) {
               this.setState((byte)5);
            } else {
               this.nextFrame();
            }

            this.updatePosition();
            break;
         case 5:
            if(this.frame == this.getAnimation().frameCount() - 1) {
               this.setState((byte)0);
            } else {
               this.nextFrame();
            }

            this.updatePosition();
            break;
         case 6:
            // Action 6 stops on its last frame and never leaves by itself.
            if(this.frame != this.getAnimation().frameCount() - 1) {
               this.nextFrame();
            }

            this.updatePosition();
            break;
         case 52:
            this.updatePosition();
         }

         this.updatePosition();
         break;
      case 2:
         this.updatePhase2();
         break;
      case 3:
         this.updatePhase3();
         break;
      case 4:
         this.updatePhase4();
         break;
      case 5:
         this.updatePhase5();
      }

      // The projectile moves after every phase, including the scripted ones.
      if(this.needsSync) {
         this.applyHit();
      }

   }

   protected final void updatePhase4() {
      // Each attack fires on one fixed frame, 7 of action 45 and 29 of action 48; the attack type
      // is set before the launch that uses it.
      switch(this.state) {
      case 45:
         if(this.frame == 7) {
            this.setAttackType(2);
            this.launchAttack(0);
         }
         break;
      case 48:
         if(this.frame == 29) {
            this.setAttackType(0);
            this.launchAttack(1);
         }
      }

      // The inherited phase-4 handling runs after the attack check on every tick.
      super.updatePhase4();
   }

   public final byte pickNextState() {
      int roll;
      // Weighted roll: below 60 gives 40, below 80 gives 0, and the rest give 1, so a roll of 75
      // yields 0.
      if((roll = this.world.randomInt(100)) < 60) {
         return 40;
      } else if(roll < 80) {
         return 0;
      } else {
         return 1;
      }
   }
}
