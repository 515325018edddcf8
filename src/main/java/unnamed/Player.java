/*
 * Drives a Creature subclass one tick at a time as a two-level state machine: update switches on
 * phase, and in phase 0 on the current action held in state. Most actions play their pose to the
 * last frame and then move on through setAction. Phase 1 walks one pixel per axis toward
 * targetX/targetY, then returns to phase 0 with action 0. setState keeps state, frame and the pose
 * chosen by toPoseIndex in step, and both the idle cooldown and pickNextState use world.randomInt
 * to choose actions. Phases 2 to 5 go to updatePhase helpers, and applyHit runs after any update
 * that leaves needsSync set.
 */
package unnamed;

public final class Player extends Creature implements Updatable {
   /**
    * Ticks between idle action picks: with 20, cooldown counts 20 down to 0 over 20 ticks, and the
    * pick happens on the 21st tick, which also reloads it.
    */
   private int cooldownMax = 20;
   private int cooldown = 20;

   public Player(byte kind, GameWorld world) {
      super(kind, world);
   }

   // Maps an action id to the index of the pose that animates it.
   private static byte toPoseIndex(byte action) {
      switch(action) {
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
      // Any action not listed, for example 22, falls back to pose 0.
      default:
         return 0;
      }
   }

   public final void setState(byte action) {
      this.state = action;
      this.frame = 0;
      // Setting the same action again still restarts it at frame 0; switchMode runs only when the
      // pose changes, so going from action 1 to action 37 keeps pose 1 and skips it.
      if(this.currentMode != toPoseIndex(action)) {
         this.switchMode(toPoseIndex(action));
         // The frame is zeroed again after switchMode, so the new pose starts at its first frame
         // whatever switchMode left.
         this.frame = 0;
      }

   }

   public final void update() {
      switch(this.phase) {
      case 0:
      case 1:
      case 11:
         // Phases 0, 1 and 11 share this inner switch; phase 11 matches none of its cases and
         // reaches only afterTick.
         switch(this.phase) {
         case 0:
            switch(this.state) {
            case 0:
               if(this.phase == 0) {
                  boolean ready;
                  if(this.cooldown == 0) {
                     this.cooldown = this.cooldownMax;
                     ready = true;
                  } else {
                     --this.cooldown;
                     ready = false;
                  }

                  if(ready) {
                     this.prepareAction();
                     int roll = this.world.randomInt(100);
                     // A roll of 0-9 picks action 0, 10-39 picks action 1, and any higher roll
                     // picks action 37.
                     this.setAction(roll < 10 ? (byte)0 : roll < 40 ? (byte)1 : (byte)37);
                  }
               }

               // No break: state 0 falls into default, so the idle pose also animates on this
               // tick.
               this.afterTick();
            default:
               this.animate();
               break;
            case 1:
               // Action 1 returns to idle on its last frame, and stepForward runs on every earlier
               // frame.
               if(this.frame == this.getPoseData().getFrameCount() - 1) {
                  this.setAction((byte)0);
               } else {
                  this.stepForward();
                  this.animate();
               }

               this.afterTick();
               break;
            case 3:
               // Actions 3 and 4 end according to health. At or below zero, the world script runs
               // on each tick once isFinished holds; until then the pose plays out into action 6.
               // Above zero, the pose plays out into action 5.
               if(this.health <= 0) {
                  if(this.isFinished()) {
                     this.world.runScript();
                  } else {
                     if(this.frame == this.getPoseData().getFrameCount() - 1) {
                        this.setAction((byte)6);
                     } else {
                        this.animate();
                     }
                  }
               } else {
                  if(this.frame == this.getPoseData().getFrameCount() - 1) {
                     this.setAction((byte)5);
                  } else {
                     this.animate();
                  }
               }
               break;
            case 4:
               // While frames 5-7 play, the player slides sideways within the screen bounds.
               switch(this.frame) {
               case 5:
               case 6:
               case 7:
                  if(this.direction == 0) {
                     if(this.getScreenX() > 30) {
                        this.posX -= 2;
                     }
                  } else {
                     if(this.direction == 2) {
                        if(this.getScreenX() < 210) {
                           this.posX += 2;
                        }
                     }
                  }
                  break;
               default:
                  break;
               }

               if(this.health <= 0) {
                  if(this.isFinished()) {
                     this.world.runScript();
                  } else {
                     if(this.frame == this.getPoseData().getFrameCount() - 1) {
                        this.setAction((byte)6);
                     } else {
                        this.animate();
                     }
                  }
               } else {
                  if(this.frame == this.getPoseData().getFrameCount() - 1) {
                     this.setAction((byte)5);
                  } else {
                     this.animate();
                  }
               }
               break;
            case 5:
               if(this.frame == this.getPoseData().getFrameCount() - 1) {
                  this.setAction((byte)0);
               } else {
                  this.animate();
               }

               this.afterTick();
               break;
            case 6:
               // Action 6 stops animating on its last frame and holds there instead of looping.
               if(this.frame != this.getPoseData().getFrameCount() - 1) {
                  this.animate();
               }

               this.afterTick();
               break;
            case 22:
               // Like action 3 but without the isFinished or runScript step; afterTick runs here
               // only while health is above zero.
               if(this.health <= 0) {
                  if(this.frame == this.getPoseData().getFrameCount() - 1) {
                     this.setAction((byte)6);
                  } else {
                     this.animate();
                  }
               } else {
                  if(this.frame == this.getPoseData().getFrameCount() - 1) {
                     this.setAction((byte)5);
                  } else {
                     this.animate();
                  }

                  this.afterTick();
               }
               break;
            case 30:
            case 31:
               if(this.frame == this.getPoseData().getFrameCount() - 1) {
                  // Actions 30 and 31 lead into action 4, whose pose then plays with the sideways
                  // slide.
                  this.setAction((byte)4);
               } else {
                  this.animate();
               }

               this.afterTick();
               break;
            case 32:
               // Action 32 waits waitCounter ticks without animating, then switches to 33 and
               // reloads waitCounter from waitDuration for the next wait.
               if(this.waitCounter > 0) {
                  --this.waitCounter;
               } else {
                  this.setAction((byte)33);
                  this.phase = 0;
                  this.waitCounter = this.waitDuration;
               }

               this.afterTick();
               break;
            case 33:
               // Actions 33 and 37 animate with no exit in this method.
               this.animate();
               break;
            case 37:
               this.animate();
               this.afterTick();
               break;
            case 40:
               // Actions 40 and 44, the picks of pickNextState, return to idle on their last
               // frame.
               if(this.frame == this.getPoseData().getFrameCount() - 1) {
                  this.setAction((byte)0);
               } else {
                  this.animate();
               }
               break;
            case 44:
               if(this.frame == this.getPoseData().getFrameCount() - 1) {
                  this.setAction((byte)0);
               } else {
                  this.animate();
               }
            }

            // Runs after every action case, in addition to any afterTick inside that case.
            this.afterTick();
            break;
         case 1:
            // The first tick in phase 1 only switches to pose 1; movement starts on the next tick.
            if(this.currentMode != 1) {
               this.switchMode((byte)1);
            } else {
               // Each axis moves one pixel per tick, so a target 5 px right and 3 px down takes 5
               // moving ticks, with y settling after 3.
               if(this.posX < this.targetX) {
                  ++this.posX;
               } else if(this.posX > this.targetX) {
                  --this.posX;
               }

               if(this.posY < this.targetY) {
                  ++this.posY;
               } else if(this.posY > this.targetY) {
                  --this.posY;
               }

               if(this.posX == this.targetX && this.posY == this.targetY) {
                  this.phase = 0;
                  this.setAction((byte)0);
               }

               this.animate();
            }

            this.afterTick();
            break;
         case 2:
            // Phase 2 first sets action 35, plays it once through, then returns to phase 0 idle.
            if(this.state == 35) {
               this.animate();
               if(this.frame == this.getPoseData().getFrameCount() - 1) {
                  this.phase = 0;
                  this.setAction((byte)0);
               }
            } else {
               this.setAction((byte)35);
            }
            break;
         case 3:
            if(this.currentMode != 1) {
               this.switchMode((byte)1);
            } else {
               this.animate();
               if(this.posX < this.targetX) {
                  ++this.posX;
               } else if(this.posX > this.targetX) {
                  --this.posX;
               }

               if(this.posY < this.targetY) {
                  ++this.posY;
               } else if(this.posY > this.targetY) {
                  --this.posY;
               }

               // The walk in this branch ends in phase 2 rather than idle, which chains it into
               // action 35.
               if(this.posX == this.targetX && this.posY == this.targetY) {
                  this.phase = 2;
               }
            }
            break;
         case 4:
            // Phase 4 forces the idle action, plays the idle pose to its last frame, then switches
            // to the phase-1 walk.
            if(this.state != 0) {
               this.setAction((byte)0);
            } else {
               if(this.frame == this.getPoseData().getFrameCount() - 1) {
                  this.phase = 1;
               }

               this.animate();
            }
            break;
         default:
            break;
         }

         this.afterTick();
         break;
      case 2:
         // Of the delegated phases, only phase 2 gets afterTick here.
         this.updatePhase2();
         this.afterTick();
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

      // Checked after the phase work, so applyHit sees this tick's position and action.
      if(this.needsSync) {
         this.applyHit();
      }

   }

   /**
    * A roll of 0-39 gives action 40, 40-79 gives action 44, and any higher roll gives action 1.
    */
   public final byte pickNextState() {
      byte chosen;
      int roll;
      if((roll = this.world.randomInt(100)) < 40) {
         chosen = 40;
      } else if(roll < 80) {
         chosen = 44;
      } else {
         chosen = 1;
      }

      return chosen;
   }
}
