/**
 * Walker that plays out in three phases kept in phase and phaseTime. Phase 0 places it each frame
 * by formula, in a small circle near one screen edge chosen by direction, sliding inward. Phase 1
 * drives it toward the centre line and back, and takes hits only then. A collision sends it
 * outward in phase 2, and both moving phases end in state 1 once it is off screen.
 */
public final class Rocket extends Walker {
    public byte direction;
    /**
     * Milliseconds since the last setPhase, which resets it to 0.
     */
    private int phaseTime;
    private byte phase;
    private Ramp[] particles = new Ramp[3];
    public Level controller;

    public Rocket() {
        for (int i = 0; i < particles.length; i++)
            particles[i] = new Ramp();
    }

    public final void step(int dtMillis) {
        super.advance(dtMillis);
        if (phase == 0) {
            phaseTime += dtMillis;
            // Edge distances in 1024ths of a pixel. A 240x320 canvas gives 90 pixels on x and 120
            // on y.
            int leftX = (GameScreen.canvasWidth / 2 - GameScreen.canvasWidth / 8) << 10;
            int topY = (GameScreen.canvasHeight / 2 - GameScreen.canvasHeight / 8) << 10;
            // Circle radius is the shorter side over 32, so 7 pixels on a 240x320 canvas.
            int radius = (Math.min(GameScreen.canvasHeight,
                    GameScreen.canvasWidth) / 32) << 10;
            // The intro lasts 4686 ms, then switches to phase 1 and returns before any placement
            // this frame.
            if (phaseTime > 4686) {
                setPhase((byte) 1);
                return;
            }
            int angle;
            if (phaseTime < 3686)
                angle = phaseTime * 200;
            else {
                // For the final 1000 ms of the intro, the angle is random each frame, with a fixed
                // 7168 radius (7 pixels), which gives a shake.
                radius = 28 << 8;
                angle = GameScreen.randomRange(0, 90 * 4096);
            }
            int blend = 0;
            // blend falls linearly from 1024 to 0 over 3686 ms. It adds up to a quarter of the
            // canvas to the edge distance. Example: on a 320-high canvas at 1843 ms, blend is 512,
            // which adds 40 pixels.
            if (phaseTime < 3686)
                blend = 1024 - (phaseTime << 10) / 3686;
            int sinVal = GameScreen.sinFromFixed(angle);
            int cosVal = GameScreen.cosFromFixed(angle);
            int offsetX = (int) (((long) sinVal * radius) >> 10);
            int offsetY = (int) (((long) cosVal * radius) >> 10);
            // Direction 0 sits at negative y, 2 at positive y, 1 at positive x and 3 at negative
            // x. abs(offsetY) always pulls toward the centre, and offsetX wobbles along the edge.
            if (direction == 0) {
                motion.pos.posX = offsetX;
                motion.pos.posY = -topY + Math.abs(offsetY) - blend
                        * (GameScreen.canvasHeight / 4);
            } else if (direction == 2) {
                motion.pos.posX = offsetX;
                motion.pos.posY = topY - Math.abs(offsetY) + blend
                        * (GameScreen.canvasHeight / 4);
            } else if (direction == 1) {
                motion.pos.posX = leftX - Math.abs(offsetY) + blend
                        * (GameScreen.canvasWidth / 4);
                motion.pos.posY = offsetX;
            } else if (direction == 3) {
                motion.pos.posX = -leftX + Math.abs(offsetY) - blend
                        * (GameScreen.canvasWidth / 4);
                motion.pos.posY = offsetX;
            }
        } else {
            if (phase == 1) {
                // フェーズ1：前進
                if (phaseTime == 0) {
                    // On the first phase-1 frame only, phaseTime is still 0, so the
                    // 200-pixel-per-second velocity toward the centre is set once.
                    if (direction == 0) {
                        motion.vel.set(0, 200 << 10);
                    } else if (direction == 2) {
                        motion.vel.set(0, -200 << 10);
                    } else if (direction == 1) {
                        motion.vel.set(-200 << 10, 0);
                    } else if (direction == 3) {
                        motion.vel.set(200 << 10, 0);
                    }
                } else if (direction == 0) {
                    // On each frame at or past the centre line, velocity is zeroed and
                    // acceleration points back toward the starting side, so it returns the way it
                    // came.
                    if (motion.pos.posY >= 0) {
                        motion.vel.clear();
                        motion.acc.set(0, -200 << 10);
                    }
                } else if (direction == 2) {
                    if (motion.pos.posY <= 0) {
                        motion.vel.clear();
                        motion.acc.set(0, 200 << 10);
                    }
                } else if (direction == 1) {
                    if (motion.pos.posX <= 0) {
                        motion.vel.clear();
                        motion.acc.set(200 << 10, 0);
                    }
                } else if (direction == 3) {
                    if (motion.pos.posX >= 0) {
                        motion.vel.clear();
                        motion.acc.set(-200 << 10, 0);
                    }
                }
                // Leaving the screen in phase 1 ends the rocket with state 1.
                if (offscreen)
                    state = 1;
                phaseTime += dtMillis;
            } else if (phase == 2) {
                // The phaseTime check lets a rocket hit off screen move for one frame before it
                // ends.
                if (phaseTime != 0 && offscreen)
                    state = 1;
                phaseTime += dtMillis;
            }
        }
    }

    public final void handleEvent(Collision collision) {
        // Slot 7 on a kind other than 2 or 3 resets the controller's jump count and sets the hero
        // to character 1. Any other contact plays the impact and effect 5 instead.
        if (collision.slot == 7 && kind != 2 && kind != 3) {
            controller.jumpCount = 0;
            controller.hero.collider.setCharacter(1, true);
        } else {
            playImpactEffect();
            GameScreen.spawnEffectAt(5, x, y);
        }
        // Every collision pushes the rocket back toward its own side at 100 pixels per second,
        // accelerating by 200, then switches to phase 2.
        motion.vel.clear();
        if (direction == 0) {
            motion.vel.set(0, -100 << 10);
            motion.acc.set(0, -200 << 10);
        } else if (direction == 2) {
            motion.vel.set(0, 100 << 10);
            motion.acc.set(0, 200 << 10);
        } else if (direction == 1) {
            motion.vel.set(100 << 10, 0);
            motion.acc.set(200 << 10, 0);
        } else if (direction == 3) {
            motion.vel.set(-100 << 10, 0);
            motion.acc.set(-200 << 10, 0);
        }
        setPhase((byte) 2);
    }

    /**
     * Hits register only in phase 1. Kind 3 always reports mask 8 there, and other kinds use the
     * inherited mask.
     */
    public final byte getHitMask() {
        if (phase == 1) {
            if (kind == 3) {
                return 8;
            }
            return super.getHitMask();
        } else
            return 0;
    }

    /**
     * Phase 1 shows character 3 and every other phase character 2. Resetting phaseTime here is
     * what lets phase 1 detect its first frame.
     */
    public final void setPhase(byte newPhase) {
        phase = newPhase;
        phaseTime = 0;
        if (phase == 1)
            collider.setCharacter(3, true);
        else
            collider.setCharacter(2, true);
    }
}
