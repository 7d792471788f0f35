/*
 * Runs a player sprite ringed by six attachment slots, plus the level's timed spawn schedule. tick
 * reads the two turn keys to rotate the player in 45-degree steps and builds a hold timer that can
 * end in a launch, then updates the slots and the view bounds that render draws from. checkContact
 * decides whether a sprite touches the body or one slot and fills a Collision; applyTarget turns
 * that into an attach, a bounce or a shot hit, and attachItem/dropItem then adjust slots, score,
 * energy, streak and combo. loadLevel reads wave and trigger events, runEvent picks the active
 * wave, and updateSpawns releases its entries from pooled sprites. All state is static, so reset
 * must run before load, and initLevel before loadLevel, which fills the activeWave that initLevel
 * creates.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class GameLogic {
    /**
     * Drifts every normal-mode tick: posX grows by 30 per millisecond and posY by a term
     * proportional to the player's rotation speed; reset clears it.
     */
    public static Vec2 offset = new Vec2();
    public static int score;
    public static short energy;
    public static short comboCount;
    /**
     * Milliseconds left, counted down by delta in tick without going below zero; hurtPlayer sets
     * it to 5000.
     */
    private static int cooldown;
    public static boolean paused;
    /**
     * 0 is normal control, 1 is set by hurtPlayer until the collider animation ends, 2 is set by
     * launch until speed decays, 3 is set while a pickup waits for a key combo.
     */
    public static byte mode;
    /**
     * Read in load; launch uses it as the launch speed and tick divides by it, so it must be
     * non-zero before the first normal-mode tick.
     */
    private static int speedLimit;
    /**
     * Number of consecutive collections made in the same single slot; dropItem pays 5 times it as
     * a bonus and resets it on a break.
     */
    private static int streak;
    /**
     * Indexed 0 to 5; the array is built in the static block but the Slot objects only exist after
     * reset.
     */
    private static Slot[] slots;
    private static SpriteView chargeEffect;
    private static boolean flawless;
    /**
     * Item waiting for the key combo started in attachItem and its slot; pendingSlot 7 means none.
     */
    private static Unit pendingItem;
    private static byte pendingSlot;
    /**
     * Per slot, the template unit caught there and not yet collected; tick collects it once the
     * slot reports pending and clears it when the slot phase returns to 0.
     */
    private static Unit[] attachedItems;
    /**
     * Pool of eight sprites for items thrown off slots; state 2 marks a free entry, and
     * spawnEffect takes the first one.
     */
    private static FlaggedSprite[] effects;
    /**
     * Milliseconds either turn key has been held in normal mode; 500 shows the charge effect and
     * counts as holding, above 1649 is overloaded, and 3298 forces a launch.
     */
    private static int chargeTime;
    private static short launchCost;
    private static boolean charging;
    private static int catchCount;
    private static int bounceCount;
    /**
     * Union of the collider and every in-use slot view, relative to the player origin;
     * refreshViews rebuilds it and render shifts it by the player position.
     */
    private static Rect viewRect;
    /**
     * Time a turn key has been held since the last repeated turn; a repeat fires every 200 ms.
     */
    private static int turnRepeatTime;
    /**
     * collectedMask gathers the bits of slots that collected during the current tick; at the end
     * of tick it moves to lastCollectedMask only if exactly one bit was set.
     */
    private static int lastCollectedMask;
    private static int collectedMask;
    public static Sprite player;

 
    /**
     * Shared scratch objects; render, refreshViews and spawnEffect all overwrite scratchRect, so
     * its contents are only valid inside one method.
     */
    private static Rect scratchRect;
    private static Rect tmpRect;
    /**
     * Per-slot octant offset: in checkContact slot k faces sector (quadrant + slotAngles[k]) % 8.
     */
    private static byte[] slotAngles;
  
    private static Rect sumRect;
    private static Vec2 tmpPoint;
  

    /**
     * finished stops updateSpawns from advancing waves; looping and endlessWaves switch the way
     * the next event is chosen.
     */
    public static boolean finished;
    public static boolean looping;
    public static boolean endlessWaves;
    public static boolean loadError;
    /**
     * Placement distance factor per unit of wave count; starts at 1280 and grows by 10 per endless
     * wave up to 3072.
     */
    public static int speedScale;

    private static Frame[] waves;
    private static IntQuad[] spawnEntries;
    private static Stats[] triggers;
    /**
     * events and eventKinds run in stream order: kind 0 entries are Frame waves, kind 1 entries
     * are Stats triggers.
     */
    private static Object[] events;
    private static byte[] eventKinds;
    private static short eventCount;
    private static short spawnEntryCount;
    private static short waveCount;
    private static short triggerCount;
    /**
     * Index of the current event; equal to eventCount once the schedule is exhausted or sealed.
     */
    private static short waveIndex;
    /**
     * Working copy of the running wave's spawn-entry indices, 16 long; -1 marks an entry already
     * spawned or empty.
     */
    private static Frame activeWave;
    /**
     * Unit and shot pools have 16 places filled from the front; loops stop at the first null, so
     * only the first maxUnitsSeen/maxShotsSeen entries are live.
     */
    private static Unit[] spawnedUnits;
    private static Walker[] spawnedShots;
    private static FlaggedSprite[] spawnedEffects;
    /**
     * Largest number of type 4, type 2 and type 10 spawns seen in one wave; sets the initial pool
     * fill and grows as spawns add sprites.
     */
    private static int maxUnitsSeen;
    private static int maxShotsSeen;
    private static int maxEffectsSeen;
    private static Sprite bossUnit;
    private static int spawnTimer;
    /**
     * Milliseconds since the current wave began; an entry spawns once its scaled delay is reached.
     */
    private static int elapsed;
    /**
     * Fixed-point angle, a multiple of 45 << 10, added to every spawn's own direction.
     */
    private static int spawnAngle;
    /**
     * Units that left the screen while moving away from the player; triggers test it.
     */
    private static short missCount;
    /**
     * In looping mode a wave only counts as done after setBossFlag sets this.
     */
    private static boolean bossDefeated;
    /**
     * Grace countdown in milliseconds between the spawner going idle and the next event running.
     */
    private static int nextWaveDelay;
    private static Vec2 tmpVec;
    private static Rect checkRect;
    private static Vec2 tmpVecB;
    private static Vec2 tmpVecA;

    public static Slot getSlot(byte index) {
	return slots[index];
    }

    public static boolean isFlawless() {
	return flawless;
    }

    public static int getFirstSlotSize() {
	return slots[0].getSize();
    }

    public static int getCatchCount() {
	return catchCount;
    }

    public static int getSpeedLimit() {
	return speedLimit;
    }

    /**
     * Builds a fresh player, six indexed slots and the effect pool, and restores full energy and
     * zero counters. It must run before load, restart or tick, all of which use player and slots.
     */
    public static void reset() {
	player = new Sprite();
	player.kind = 7;
	mode = 0;
	score = 0;
	cooldown = 0;
	energy = 100;
	flawless = true;
	paused = false;
	chargeTime = 0;
	player.charId = 0;
	player.height = 0;
	offset.clear();
	player.angle = 0;
	charging = true;
	turnRepeatTime = 0;
	collectedMask = 0;
	lastCollectedMask = 0;
	streak = 0;
	catchCount = 0;
	bounceCount = 0;
	for (int i = 0; i < 6; i++) {
	    slots[i] = new Slot();
	    slots[i].setIndex((byte) i);
	}
	for (int i = 0; i < effects.length; i++) {
	    effects[i] = new FlaggedSprite();
	}
	GameScreen.clearKeyCombo();
    }

    /**
     * Reads the player, the speed limit, one int that is read and discarded, and the launch cost,
     * in that order; the order must match the stream layout.
     */
    public static void load(DataInputStream stream) throws IOException {
	player.load(stream);
	speedLimit = GameScreen.readIntValue(stream);
	GameScreen.readIntValue(stream);
	launchCost = GameScreen.readUnsignedByteValue(stream);
    }

    public static void refresh() {
	player.step();
	GameScreen.resetKeyArrows();
    }

    /**
     * The angle is set to Integer.MAX_VALUE first so that setRotation sees a change and re-rotates
     * every slot. A one-millisecond tick and refreshViews then rebuild the view bounds, and every
     * pooled effect is marked free.
     */
    public static void restart() {
	int savedAngle = player.angle;
	player.angle = Integer.MAX_VALUE;
	player.resetView();
	resetPlayer();
	setRotation(savedAngle);
	GameScreen.resetKeyCombo();
	chargeEffect.setAnimation(player.collider.charIndex);
	chargeEffect.visible = false;
	tick(1);
	refreshViews();
	for (int i = 0; i < effects.length; i++) {
	    effects[i].state = 2;
	}
    }

    /**
     * Marks the player offscreen and draws nothing when inactive, when the bounds are empty or
     * when they miss the full screen. Slot backs are drawn from 5 down to 0, then the body, then
     * the fronts in the same order, so fronts cover the body; angle >> 10 gives whole degrees.
     */
    public static void render(Graphics graphics) {
	if (!player.active) {
	    player.offscreen = true;
	    return;
	}
	// Copies viewRect into the scratch rect so that the relative bounds in viewRect are not moved
	// by the offset below.
	Rect view;
	(view = scratchRect).set(viewRect.x, viewRect.y, viewRect.w,
		viewRect.h);
	view.offset(player.x, player.y);
	if (chargeEffect.visible) {
	    SpriteView.computeBounds(chargeEffect.sprite, tmpRect, player.x,
		    player.y);
	    view.union(tmpRect);
	}
	if (scratchRect.w == 0 || scratchRect.h == 0
		|| !scratchRect.intersects(GameScreen.fullScreen)) {
	    player.offscreen = true;
	    return;
	}
	player.offscreen = false;
	if (chargeEffect.visible) {
	    chargeEffect.draw(graphics);
	}
	for (int i = 5; i >= 0; i--) {
	    if (slots[i].inUse) {
		slots[i].back.draw(graphics, player.x + slots[i].offsetX,
			player.y + slots[i].offsetY, player.angle >> 10, 0);
	    }
	}
	player.collider.draw(graphics, player.x, player.y, player.angle >> 10, 0);
	for (int i = 5; i >= 0; i--) {
	    if (slots[i].inUse) {
		slots[i].front.draw(graphics, player.x + slots[i].offsetX,
			player.y + slots[i].offsetY, player.angle >> 10, 0);
	    }
	}
    }

    /**
     * One frame of player logic for delta milliseconds. Exactly one of four branches runs:
     * finishing a pending key combo, the hurt animation, the launch decay, or normal control with
     * turning and snapping. Charge handling, alerts, view refresh, effect recycling, the energy
     * clamp and the collection masks then run for every mode.
     */
    public static void tick(int delta) {
	    if (!player.active) {
		    return;
	    }
	    int oldAngle = player.angle;
	    if (GameScreen.keyComboStep != 0) {
		    // a pending pickup waits for the player's choice
		    if (!GameScreen.isKeyComboDone()) {
			    GameScreen.updateKeyCombo(delta);
		    } else {
			    // Result 1 zeroes the pose count so that attachItem does not start another combo
			    // and attaches directly. Result 2 bounces the item away and frees the slots it
			    // needed; any other result only clears the pending state.
			    if (GameScreen.keyComboResult == 1) {
				    pendingItem.pose.count = 0;
				    attachItem(pendingItem, pendingSlot);
			    } else if (GameScreen.keyComboResult == 2) {
				    assignTarget(pendingItem, false);
				    detachSlots(Slot.maskFor(pendingItem.getSlotMask(),
					    pendingSlot), true);
				    sendAlert((byte) 10);
			    }
			    GameScreen.startKeyCombo(null);
			    pendingSlot = 7;
			    pendingItem = null;
			    mode = 0;
			    // Undoes the freeze set by attachItem when the combo started.
			    GameScreen.setLayersFrozen(false);
		    }
	    } else if (mode == 1) {
		    player.collider.updateFrame(delta);
		    if (player.collider.isFinished()) {
			    resetPlayer();
			    mode = 0;
			    sendAlert((byte) 13);
		    }
	    } else if (mode == 2) {
		    // Speed moves toward zero by 300 per millisecond. Once its size drops below 15360 (15
		    // << 10) it is set to that size with the same sign and control returns. Example: 30720
		    // with delta 50 becomes 15720 and stays; the next frame drops below and is clamped.
		    player.step(delta);
		    updateSlots(delta);
		    if (player.collider.isFinished()) {
			    sendAlert((byte) 13);
		    }
		    player.speed = player.speed + -GameScreen
			    .sign(player.speed) * delta * 300;
		    if (Math.abs(player.speed) < 15360) {
			    player.speed = 15360 * GameScreen.sign(player.speed);
			    resetPlayer();
			    mode = 0;
		    }
	    } else {
		    cooldown = delta >= cooldown ? 0 : cooldown - delta;
		    // Turning only happens with energy left, while GameScreen.currentMode is 2, when not
		    // paused and in mode 0.
		    if (energy > 0 && GameScreen.currentMode == 2) {
			    if (!paused && mode == 0) {
				    // With both turn keys held, the bit of the key not just fired is cleared (-65
				    // clears 64, -33 clears 32), so the newest key wins.
				    if (GameScreen.isActionHeld(64)
					    && GameScreen.isActionHeld(
						    32)) {
					    if (GameScreen
						    .isActionFired(32)) {
						    GameScreen.heldKeys &= -65;
					    } else {
						    GameScreen.heldKeys &= -33;
					    }
				    }
				    // A fresh press turns one step at once and resets the charge; holding repeats
				    // a step every 200 ms. One step is 46080, that is 45 << 10.
				    int turn = 0;
				    if (GameScreen.isActionFired(32)) {
					    chargeTime = 0;
					    turn = 1;
				    } else if (GameScreen
					    .isActionFired(64)) {
					    chargeTime = 0;
					    turn = -1;
				    } else if (GameScreen
					    .isActionHeld(64)
					    || GameScreen
						    .isActionHeld(
							    32)) {
					    if (turnRepeatTime
						    + delta >= 200) {
						    turn = GameScreen
							    .isActionHeld(
								    64)
							    ? -1
							    : 1;
						    turnRepeatTime = 0;
					    } else {
						    turnRepeatTime += delta;
					    }
				    } else {
					    turnRepeatTime = 0;
				    }
				    player.angle += turn * 46080;
			    }
		    }
		    player.step(delta);
		    int prevAngle = oldAngle;
		    // snap the rotation to the next 45 degree step once it is passed
		    if (player.speed != 0
			    && !GameScreen.isActionHeld(64)
			    && !GameScreen.isActionHeld(32)) {
			    int startSnap = prevAngle + 368640;
			    int endSnap = player.angle + 368640;
			    if (startSnap - endSnap >= 46080) {
				    endSnap += 368640;
			    }
			    int snapped = 0;
			    int bucket = startSnap / 46080 * 46080;
			    // An angle already on a step boundary never snaps; a positive speed tests the
			    // boundary above and a negative speed the one below.
			    if (startSnap != bucket) {
				    if (player.speed > 0) {
					    bucket += 46080;
					    if (endSnap >= bucket) {
						    snapped = 1;
					    }
				    } else if (endSnap <= bucket) {
					    snapped = 1;
				    }
			    }
			    if (snapped != 0) {
				    if (bucket >= 368640) {
					    bucket -= 368640;
				    }
				    setRotation(bucket);
				    player.speed = 0;
			    }
		    }
		    updateSlots(delta);
		    // A slot back in phase 0 forgets its item. A pending slot collects the item it was
		    // holding, or is released when it holds none.
		    for (int i = 0; i < 6; i++) {
			    if (attachedItems[i] != null
				    && slots[i].getPhase() == 0) {
				    attachedItems[i] = null;
			    }
			    if (slots[i].isPending()) {
				    if (attachedItems[i] != null) {
					    dropItem(attachedItems[i],
						(byte) i);
				    } else {
					    slots[i].release();
				    }
				    attachedItems[i] = null;
			    }
		    }
		    // Rotation speed, scaled to 1024 at speedLimit and multiplied by -20, moves
		    // offset.posY in proportion to delta.
		    int spin = (player.speed << 10) / speedLimit
			    * -20;
		    offset.posY += spin * delta >> 10;
		    offset.posX += delta * 30720 >> 10;
	    }
	    int dt = delta;
		int shot = 0;
	    // Holding either turn key in normal mode while unpaused builds chargeTime; anything else
	    // drops it to zero.
	    if (mode == 0) {
			if (!GameScreen.isActionHeld(32) && !GameScreen.isActionHeld(64)
				|| paused) {
				chargeTime = 0;
			} else {
				shot = 1;
				chargeTime += dt;
			}
	    }
	    if (shot != 0 && isOverloaded()) {
		    sendAlert((byte) 12);
	    }
	    // The charge effect shows from 500 ms of holding and follows the player; the animation
	    // chosen depends on which key is held.
	    if (!GameScreen.isActionHeld(32)
		    && !GameScreen.isActionHeld(64)
		    || chargeTime < 500) {
		    chargeEffect.visible = false;
		    charging = false;
	    } else {
		    charging = true;
		    chargeEffect.visible = true;
		    chargeEffect.play(GameScreen.isActionHeld(64) ? 24 : 25,
			    true);
		    chargeEffect.setPosition(player.x, player.y);
	    }
	    if (charging) {
		    chargeEffect.setFrame(dt);
	    }
	    // Holding for 3298 ms ends a flawless run and launches.
	    if (chargeTime >= 3298) {
		    flawless = false;
		    launch();
		    chargeTime = 0;
	    }
	    // When the slot 5 front animation ends, a new one is chosen: 15 with any busy slot, 11
	    // with two or more filled slots, otherwise 14, which sendAlert maps to 6.
	    if (!isOverloaded()) {
		    if (slots[5].inUse && slots[5].front.isFinished()) {
			    short busy = countBusySlots();
			    short count = 0;
			    for (int i = 0; i < 6; i++) {
				    if (slots[i].getUnit() != null) {
					    count++;
				    }
			    }
			    short filled = count;
			    if (busy != 0) {
				    sendAlert((byte) 15);
			    } else if (filled >= 2) {
				    sendAlert((byte) 11);
			    } else {
				    sendAlert((byte) 14);
			    }
		    }
	    }
	    // The view bounds are rebuilt only when a view is dirty, the angle changed or the charge
	    // effect is visible.
	    int changed = 0;
	    for (int i = 0; i < 6 && changed == 0; i++) {
		    if (slots[i].front.isDirty()) {
			    changed = 1;
		    }
		    if (slots[i].back.isDirty()) {
			    changed = 1;
		    }
	    }
	    if (player.collider.isDirty()) {
		    changed = 1;
	    }
	    if (player.angle != oldAngle) {
		    changed = 1;
	    }
	    if (chargeEffect.visible) {
		    changed = 1;
	    }
	    if (changed != 0) {
		    refreshViews();
	    }
	    // Effects still in state 0 that have left the screen move to state 1.
	    for (int i = 0; i < effects.length; i++) {
		    if (effects[i].state == 0 && effects[i].offscreen) {
			    effects[i].state = 1;
		    }
	    }
	    energy = energy < 0 ? (short) 0
		    : energy > 100 ? (short) 100 : energy;
	    // Exactly one slot collecting this tick becomes lastCollectedMask; several clear it; none
	    // leaves it, so a streak survives ticks without collections.
	    int activeCount = 0;
	    for (int i = 0; i < 6; i++) {
		    if ((collectedMask & 1 << i) == 1 << i) {
			    activeCount++;
		    }
	    }
	    if (activeCount > 0) {
		    if (activeCount == 1) {
			    lastCollectedMask = collectedMask;
		    } else {
			    lastCollectedMask = 0;
		    }
	    }
	    collectedMask = 0;
    }
    /**
     * Fills contact when the sprite touches the player. Nothing happens with no energy, no hit
     * mask, outside mode 0, for kind 2 sprites that are not armed, for kind 4 while chargeTime is
     * between 200 and 500 exclusive, for kinds other than 1, 2 and 4, or for behavior 5. Kind 2
     * uses 921/1024, about 90 %, of the player radius.
     */
    public static void checkContact(Sprite sprite, Collision contact) {
	byte hitMask = sprite.getHitMask();
	if (energy == 0 || hitMask == 0 || mode != 0) {
	    return;
	}
	Entity entity = sprite;
	int ok;
	if (entity.kind == 2) {
	    if (!((Walker) entity).armed) {
		ok = 0;
	    } else {
		ok = 1;
	    }
	} else if (entity.kind == 4) {
	    if (chargeTime > 200 && chargeTime < 500) {
		ok = 0;
	    } else {
		ok = 1;
	    }
	} else if (entity.kind != 1) {
	    ok = 0;
	} else {
	    ok = 1;
	}
	if (ok == 0 || sprite.getBehavior() == 5) {
	    return;
	}
	int reach = computeRadius();
	if (entity.kind == 2) {
	    reach = reach * 921 >> 10;
	}
	// While charged, or for hit-mask bit 8, a plain circle test against the previous or current
	// position is used. Slot 7 marks a charged hit and slot 8 a body hit, at the midpoint of the
	// two positions.
	if (chargeTime >= 500 && charging || (hitMask & 8) != 0) {
	    int radius = sprite.computeRadius();
	    int spare = 0;
	    int sum = radius + reach;
	    int sq = sum * sum << 10;
	    int distA = sprite.motion.getPrevPos().lengthSquared();
	    int distB = sprite.motion.pos.lengthSquared();
	    if (distA <= sq || distB <= sq) {
		contact.consumed = true;
		contact.slot = chargeTime >= 500 ? 7 : 8;
		contact.point.posX = sprite.motion.getPrevPos().posX
			+ sprite.motion.pos.posX;
		contact.point.posY = sprite.motion.getPrevPos().posY
			+ sprite.motion.pos.posY;
		contact.point.posX /= 2;
		contact.point.posY /= 2;
	    }
	    return;
	}
	int spare = 0;
	// cell is the whole-degree offset inside the current 45-degree step. Kind 4 sprites are tested
	// within 5 degrees of a step boundary, other kinds only when exactly on one; a stopped player
	// is always tested.
	int cell = (player.angle >> 10) % 45;
	int edge = 0;
	int flag;
	if (entity.kind == 4) {
	    if (cell < 5 || cell > 40) {
		flag = 1;
		edge = flag;
	    }
	} else {
	    flag = cell == 0 ? 1 : 0;
	    edge = flag;
	}
	if (player.speed == 0 || edge != 0) {
	    int distA = sprite.motion.getPrevPos().lengthSquared();
	    int distB = sprite.motion.pos.lengthSquared();
	    int farR = reach + slots[0].getSize() + sprite.computeRadius();
	    int nearR = reach - slots[0].getSize() + sprite.computeRadius();
	    int farSq = farR * farR << 10;
	    int nearSq = nearR * nearR << 10;
	    int found = -1024;
	    int sector = -1;
	    // The sprite must lie in the band reach ± the slot 0 size plus its own radius, or cross
	    // the band entirely in one frame; -1024 is the no-angle sentinel.
	    if (distA <= farSq && distA >= nearSq || distB <= farSq
		    && distB >= nearSq) {
		found = GameScreen.vectorAngle(sprite.motion.pos);
	    } else if (distA > farSq && distB < nearSq) {
		found = GameScreen.vectorAngle(sprite.motion.getPrevPos());
	    } else if (distA < nearSq && distB > farSq) {
		found = GameScreen.vectorAngle(sprite.motion.pos);
	    }
	    if (found != -1024) {
		int angleDeg = found;
		int rem;
		// Angles within 5 degrees of a multiple of 45 map to that octant; others give no sector.
		// Examples: 88 has remainder 43 and gives (93) / 45 = 2; 3 gives 0; 20 gives none.
		if ((rem = found % 45) == 0) {
		    sector = angleDeg / 45;
		} else if (rem > 40) {
		    sector = (angleDeg + 5) / 45;
		} else if (rem < 5) {
		    sector = (angleDeg - rem) / 45;
		}
	    }
	    if (sector == -1) {
		return;
	    }
	    int heading = player.angle >> 10;
	    if (cell < 5) {
		heading -= cell;
	    } else if (cell > 40) {
		heading += cell;
	    }
	    // Octant of the adjusted heading, offset by 360 so it stays positive. Example: heading 0
	    // gives 8, so slot 0 with offset 5 faces sector 13 % 8 = 5.
	    int quadrant = (360 - -heading) / 45;
	    int k = 0;
	    while (k < 6) {
		// The first slot facing the sector wins. A slot holding a locked unit is skipped, slot 5
		// needs hit-mask bit 2, slot 4 needs bit 4, and every slot needs bit 1.
		if ((slots[k].getUnit() != null && slots[k].getUnit().getLockCount() != 0) ||
			(k == 5 && (hitMask & 2) == 0) ||
			(k == 4 && (hitMask & 4) == 0) ||
			(hitMask & 1) == 0 ||
			(quadrant + slotAngles[k]) % 8 != sector) {
		    k++;
		    continue;
		}
		contact.consumed = true;
		contact.slot = k;
		contact.point.posX = player.motion.pos.posX;
		contact.point.posY = player.motion.pos.posY;
		return;
	    }
	}
    }

    /**
     * A shot hitting the player goes to handleShot. Otherwise a charged contact (slot 7) bounces
     * targets with behavior 0, 1 or 6; kind 4 with a slot below 7 is attached, and kind 2 is
     * handled as a shot.
     */
    public static void applyTarget(Collision contact) {
	if (contact.target == player) {
	    if (((Entity) contact.source).kind == 2) {
		handleShot((Walker) contact.source, (byte) contact.slot);
		return;
	    }
	} else {
	    int flag = 0;
	    switch (contact.target.getBehavior()) {
	    case 0:
	    case 1:
	    case 6:
		flag = 1;
		break;
	    default:
			break;
	    }
	    byte kind = (byte) ((Entity) contact.target).kind;
	    if (contact.slot == 7 && flag != 0) {
		assignTarget(contact.target, true);
		return;
	    }
	    if (kind == 4) {
		if (contact.slot < 7) {
		    attachItem((Unit) contact.target, contact.slot);
		    return;
		}
	    } else if (kind == 2) {
		handleShot((Walker) contact.target, (byte) contact.slot);
		return;
	    }
	}
    }
	 /**
	  * Does nothing when the angle is unchanged; restart relies on this check.
	  */
	 public static void setRotation(int angle) {
		if (player.angle != angle) {
			player.angle = angle;
			for (int i = 0; i < 6; i++) {
				slots[i].updateRotation();
			}
			Slot.updateAll(slots);
		}
	}

    /**
     * Half the larger side of the union of all six slot anchors, used as the player's contact
     * radius.
     */
    public static int computeRadius() {
	sumRect.set(0, 0, 0, 0);
	for (int i = 0; i < 6; i++) {
	    sumRect.union(slots[i].anchor);
	}
	return Math.max(sumRect.w / 2, sumRect.h / 2);
    }

    /**
     * Slot 8 scores at the player position, any other slot at that slot's anchor centre.
     */
    public static void addScoreAt(int delta, int slot) {
	int px = player.x;
	int py = player.y;
	if (slot != 8) {
	    px += slots[slot].anchor.centerX();
	    py += slots[slot].anchor.centerY();
	}
	addScore(delta, px, py);
    }

    public static void addScore(int amount, int x, int y) {
	// Score is capped at 999999.
	score = Math.min(score + amount, 999999);
	GameScreen.spawnScorePopup(amount, x, y);
    }

    public static boolean isHolding() {
	if (chargeTime >= 500) {
	    return true;
	}
	return false;
    }

    /**
     * Returns the first slot in the unit type's mask for this slot that is not the slot itself and
     * does not already hold the unit; 7 means none.
     */
    private static byte findFreeSlot(Unit unit, byte slot) {
	byte mask = Slot.maskFor(unit.getType(), slot);
	for (int i = 0; i < 6; i++) {
	    if ((mask & 1 << i) != 0 && i != slot
		    && slots[i].getUnit() != unit) {
		return (byte) i;
	    }
	}
	return 7;
    }

    private static boolean isOverloaded() {
	if (chargeTime > 1649) {
	    return true;
	}
	return false;
    }

    /**
     * Throws every slot's unit off, releases and stops the slots, and sets the speed to speedLimit
     * with the current sign. Energy may go below zero here; tick clamps it to 0..100.
     */
    public static void launch() {
	detachAll(true);
	for (int i = 0; i < 6; i++) {
	    slots[i].release();
	}
	player.speed = speedLimit * GameScreen.sign(player.speed);
	for (int i = 0; i < 6; i++) {
	    slots[i].stop();
	}
	player.collider.setCharacter(21, true);
	mode = 2;
	energy = (short) (energy - launchCost);
	comboCount = 0;
    }

    public static void releaseSlots(Tag tag) {
	for (int i = 0; i < 6; i++) {
	    if (tag.data[i] != -1) {
		slots[i].release();
	    }
	}
    }

    /**
     * Only kinds 0, 1 and 2 have a hurt animation; any other kind returns before changing
     * anything. A hit throws off all slot units, resets charge, streak, combo and masks, and
     * enters mode 1 with a 5000 ms cooldown.
     */
    public static void hurtPlayer(short cost, byte kind) {
	int anim = 29;
	if (kind == 0) {
	    anim = 21;
	} else if (kind == 1) {
	    anim = 8;
	} else if (kind == 2) {
	    anim = 26;
	}
	if (anim == 29) {
	    return;
	}
	detachAll(true);
	for (int i = 0; i < 6; i++) {
	    slots[i].stop();
	}
	energy = (short) (energy - cost);
	comboCount = 0;
	cooldown = 5000;
	chargeTime = 0;
	streak = 0;
	collectedMask = 0;
	lastCollectedMask = 0;
	flawless = false;
	player.collider.setCharacter(anim, true);
	mode = 1;
	refreshViews();
	GameScreen.vibrate(500);
	energy = (short) Math.max(energy, 0);
    }
	 /**
	  * Overload replaces the requested alert with 12, and any busy slot replaces it with 15. The
	  * slot 5 front is only restarted when its character index or frame differ, so repeating an
	  * alert does not restart it.
	  */
	 public static void sendAlert(byte alert) {
		if (isOverloaded()) {
			alert = 12;
		} else if (countBusySlots() != 0) {
			alert = 15;
		}
		if (alert == 14) {
			alert = 6;
		}
		if (slots[5].front.charIndex != player.collider.charIndex
			|| slots[5].front.frame != alert) {
			slots[5].front.setCharIndex(player.collider.charIndex);
			slots[5].front.setCharacter(alert, true);
		}
	}

    /**
     * Each slot updates on its own before Slot.updateAll works across the six.
     */
    private static void updateSlots(int delta) {
	for (int i = 0; i < 6; i++) {
	    slots[i].update(delta);
	}
	Slot.updateAll(slots);
    }

    /**
     * The first pass widens the mask so that pairs move together: a unit in slot 2 or 3 with slot
     * mask 4 or 5 adds slots 2 and 3, and one in slot 0 or 1 with mask 3 or 5 adds slots 0 and 1.
     * Example: mask 0b0100 holding a mask-4 unit becomes 0b1100. The second pass throws each
     * occupied masked slot's unit off when spawn is set and releases it.
     */
    private static void detachSlots(byte mask, boolean spawn) {
	for (int i = 0; i < 6; i++) {
	    if ((mask & 1 << i) == 0 || slots[i].unit == null) {
		continue;
	    }
	    if (i == 3 || i == 2) {
		if (slots[i].unit.getSlotMask() == 4
			|| slots[i].unit.getSlotMask() == 5) {
		    mask = (byte) ((byte) (mask | 8) | 4);
		}
	    } else if (i == 1 || i == 0) {
		if (slots[i].unit.getSlotMask() == 3
			|| slots[i].unit.getSlotMask() == 5) {
		    mask = (byte) ((byte) (mask | 2) | 1);
		}
	    }
	}
	for (int i = 0; i < 6; i++) {
	    if ((mask & 1 << i) != 0 && slots[i].unit != null) {
		if (i == 3 && (slots[i].unit.getSlotMask() == 4
			|| slots[i].unit.getSlotMask() == 5)) {
		    mask = (byte) (mask | 8);
		}
		if (spawn) {
		    spawnEffect((byte) i, true);
		}
		slots[i].release();
	    }
	}
    }
	 /**
	  * Works on unit.template. An uncollected item already in the slot is collected first. An
	  * accepting, non-busy slot either starts a key combo (mode 3) when the pose has steps, or
	  * takes the item.
	  */
	 private static void attachItem(Unit unit, int slot) {
		Unit target = (Unit) unit.template;
		if (attachedItems[slot] != null && !slots[slot].isPending()) {
			dropItem(attachedItems[slot], (byte) slot);
		}
		if (Slot.canAccept(slot, target)
				&& !slots[slot].isBusy()) {
			if (unit.getPose().count != 0) {
				GameScreen.startKeyCombo(target.getPose());
				pendingItem = unit;
				pendingSlot = (byte) slot;
				mode = 3;
				slots[slot].hold();
				GameScreen.setLayersFrozen(true);
				catchCount++;
				return;
			}
			// A different held unit is replaced. The item is collected at once when the same
			// reusable unit is already held, when a mode 1 unit has no other free slot, or for
			// slot 5; otherwise the slot holds it and tick collects it when the slot turns
			// pending.
			int collectNow = 0;
			int replaceHeld = 0;
			if (slots[slot].getUnit() != null
					&& slots[slot].getUnit() != target) {
				replaceHeld = 1;
			} else if (target.isReusable()
					&& slots[slot].getUnit() == target) {
				collectNow = 1;
			} else if ((target.getMode() == 1 ? (findFreeSlot(target,
					(byte) slot) == 7 ? 1 : 0) : 0) != 0) {
				collectNow = 1;
			} else if (slot == 5) {
				collectNow = 1;
			}
			GameScreen.spawnEffectAt(8, slotX(slot),
					slotY(slot));
			if (replaceHeld != 0) {
				detachSlots(
						requiredSlotMask(
								slots[slot].getUnit(),
								slot), true);
			}
			if (collectNow != 0) {
				dropItem(target, (byte) slot);
			} else {
				slots[slot].hold();
			}
			attachedItems[slot] = target;
			catchCount++;
			unit.attached = true;
			return;
		}
		// Rejection: the slots the item needs are freed without thrown copies, the combo is reset,
		// and the unit is bounced away and marked used.
		if (!slots[slot].isBusy()) {
			byte requiredMask = requiredSlotMask(target,
					slot);
			int collectNow = 0;
			detachSlots(requiredMask, false);
		}
		sendAlert((byte) 10);
		comboCount = 0;
		assignTarget((Sprite) unit, false);
		unit.used = true;
	}

    /**
     * Credits a caught unit. A mode 2 unit fills the slots in its mask and frees the rest of the
     * required slots; once enough slots hold it (level 7 with 4, level 6 with 3, level 5 with 2)
     * it is consumed for cost × 20 points. A null unit or mode 0 unit only frees the required
     * slots.
     */
    private static void dropItem(Unit unit, byte slot) {
	if (unit != null && unit.getMode() != 0) {
	    if (unit.getMode() == 2) {
		byte requiredMask = requiredSlotMask(unit, slot);
		byte slotMask = Slot.maskFor(unit.getSlotMask(),
			slot);
		for (int i = 0; i < 6; i++) {
		    if ((requiredMask & 1 << i) == 0) {
			continue;
		    }
		    if ((slotMask & 1 << i) != 0) {
			slots[i].attach(unit);
		    } else {
			slots[i].release();
		    }
		}
		Unit lw1 = unit;
		int count = 0;
		for (int i = 0; i < 6; i++) {
		    if (slots[i].getUnit() == lw1) {
			count++;
		    }
		}
		if ((lw1.getLevel() == 7
			&& count == 4 ? 1
			: lw1.getLevel() == 6
				&& count == 3 ? 1
				: lw1.getLevel() == 5
					&& count == 2 ? 1
					: 0) != 0) {
		    for (int i = 0; i < 6; i++) {
			if (slots[i].getUnit() == unit) {
			    slots[i].release();
			}
		    }
		    short character;
		    GameScreen.playEffect(
			    character = unit.getCharId(),
			    Unit.getEffectType(
				    GameScreen.levelTable[character]),
			    player.x, player.y);
		    addScoreAt(unit.getCost() * 20, 8);
		}
	    } else if (unit.getMode() == 1) {
		// A mode 1 unit not yet in this slot takes only this slot when another slot is free. When
		// it is already there it spreads from the free slot instead, and with no free slot it
		// fills this slot and its type mask.
		byte free = findFreeSlot(unit, slot);
		byte slotTo = slot;
		if (free != 7) {
		    if (slots[slot].getUnit() != unit) {
			slots[slot].release();
			slots[slot].attach(unit);
		    } else {
			slotTo = free;
			free = 7;
		    }
		}
		if (free == 7) {
		    byte slotMask = Slot.maskFor(unit
			    .getType(), slotTo);
		    if (slots[slotTo].getUnit() != unit) {
			slots[slotTo].attach(unit);
		    }
		    for (int i = 0; i < 6; i++) {
			if ((slotMask & 1 << i) != 0) {
			    slots[i].attach(unit);
			}
		    }
		}
	    }
	} else {
	    byte mask = requiredSlotMask(unit, slot);
	    for (int i = 0; i < 6; i++) {
		if ((mask & 1 << i) != 0) {
		    slots[i].release();
		}
	    }
	}
	// Slot 5 converts the unit into energy, clamped to 0..100; other slots score cost × weight /
	// 1024. Example: cost 10 at weight 3072 gives 30.
	if (slot == 5) {
	    sendAlert((byte) 16);
	    energy = (short) (energy += unit.getEnergyValue());
	    energy = (short) (energy < 0 ? 0 : energy > 100 ? 100 : energy);
	} else {
	    sendAlert((byte) 9);
	    addScoreAt(unit.getCost() * computeSlotWeight(slot) >> 10,
		    slot);
	}
    if (slots[slot].getUpgradeLevel() != 0) {
	byte slot2 = slot;
	if (slots[slot2].upgradeLevel > 0 && slots[slot2].unit.getStackCount() > 1) {
	    int ax = player.x + slots[slot2].anchor.centerX();
	    int ay = player.y + slots[slot2].anchor.centerY();
	    GameScreen.spawnEffectAt(0 + slots[slot2]
		    .upgradeLevel - 1, ax, ay);
	}
    }
    // Collecting again in the only slot that collected last time extends the streak and pays 5 ×
    // streak below the slot. Example: the third in a row pays 15.
    if ((lastCollectedMask & 1 << slot) == 1 << slot) {
	int effX = slotX(slot);
	int effY = slotY(slot);
	streak++;
				GameScreen.spawnEffectAt(4, effX, effY);
	int py = effY + GameScreen.sprites[0].animation.height;
	addScore(5 * streak, effX, py);
    } else {
	streak = 0;
    }
    collectedMask |= 1 << slot;
    // Every fifth collection pays comboCount / 5 × 50: 50 at five, 100 at ten.
    if (++comboCount % 5 == 0) {
	addScoreAt(comboCount / 5 * 50, 8);
	GameScreen.messageBox.setCharacter(9, false);
    }
}

    private static short countBusySlots() {
	short count = 0;
	for (int i = 0; i < 6; i++) {
	    if (slots[i].isBusy()) {
		count++;
	    }
	}
	return count;
    }

    /**
     * A level 4 unit in a slot deflects a hitType 1 shot: cost × 5 points, and the unit flies off
     * with acceleration (0, -100 << 10). hitType 3 strips the hit slot's group, costs damage and
     * resets all counters; any other hitType goes through hurtPlayer. The shot is disarmed in
     * every case, so checkContact ignores it afterwards.
     */
    private static void handleShot(Walker shot, byte slot) {
	boolean shouldFire = false;
	if (slot < 6
		&& slots[slot].getUnit() != null
		&& slots[slot].getUnit().getLevel() == 4
		&& shot.hitType == 1) {
	    shouldFire = true;
	}
	if (shouldFire) {
	    addScoreAt(slots[slot].getUnit().getCost() * 5,
		    slot);
	    Sprite item;
	    ((Sprite) (item = spawnEffect(slot, false))).collider.setCharacter(
			    Unit.getFlyOffAnim(GameScreen.levelTable[item.collider.charIndex]),
			    true);
	    item.motion.vel.clear();
	    item.motion.acc.set(0, -102400);
			slots[slot].release();
	    sendAlert((byte) 18);
			shot.armed = false;
		} else if (shot.hitType == 3) {
		    // keys 7 and 8 hit the monkey's body, not a slot
		    if (slot < 6)
			detachSlots(requiredSlotMask(slots[slot].getUnit(), slot), true);
			GameScreen.vibrate(500);
	    // Energy may go negative here; tick clamps it.
	    energy -= shot.damage;
	    if (slot < 6)
		slots[slot].takeHit(shot);
		    comboCount = 0;
		    streak = 0;
		    collectedMask = 0;
		    lastCollectedMask = 0;
		    flawless = false;
	    sendAlert((byte) 19);
	} else {
			hurtPlayer(shot.damage, (byte) shot.hitType);
			chargeTime = 0;
	}
    shot.armed = false;
}

    private static void resetPlayer() {
	player.collider.setCharacter(0, true);
	for (int i = 0; i < 6; i++) {
	    slots[i].release();
	}
    }

    /**
     * Stops charging and rotation, throws every slot unit off, and collects items still waiting in
     * slots so their score or energy is paid.
     */
    public static void pauseGame() {
	chargeTime = 0;
	player.speed = 0;
	paused = true;
	chargeEffect.visible = false;
	detachAll(true);
	for (int i = 0; i < 6; i++) {
	    if (attachedItems[i] != null) {
		dropItem(attachedItems[i], (byte) i);
		attachedItems[i] = null;
	    }
	}
    }

    public static void stopAll() {
	for (int i = 0; i < 6; i++) {
	    slots[i].stop();
	}
	player.collider.setCharacter(27, true);
    }

    public static void onDefeat() {
	resetPlayer();
	sendAlert((byte) 19);
    }

    /**
     * Union of the slots the new unit needs and the slots of the unit already in that slot, using
     * the occupant's type mask when the slot is upgraded; a null unit needs none.
     */
    private static byte requiredSlotMask(Unit unit, int slot) {
	if (unit == null) {
	    return 0;
	}
	byte mask = Slot.maskFor(unit.getSlotMask(), slot);
	if (slots[slot].unit != null) {
	    if (slots[slot].upgradeLevel > 0) {
		mask |= Slot.maskFor(slots[slot].unit
			.getType(), slot);
	    } else {
		mask |= Slot.maskFor(slots[slot].unit
			.getSlotMask(), slot);
	    }
	}
	return mask;
    }

    /**
     * With spawn set the first blocking sprite in the player layer becomes the bounce target,
     * otherwise there is none; bounceCount feeds triggers 7 and 8.
     */
    private static void assignTarget(Sprite sprite, boolean spawn) {
	Sprite target;
	if (spawn) {
	    Layer layer;
	    Layer layer1 = layer = GameScreen
		    .getPlayerLayer();
	    int count = layer1.count;
	    int i = 0;
	    while (true) {
		if (i >= count) {
		    target = null;
		    break;
		}
		Sprite other;
		if ((other = layer.items[i]).isBlocking()) {
		    target = other;
		    break;
		}
		i++;
	    }
	} else {
	    target = null;
	}
	sprite.bounce(target);
	bounceCount++;
			GameScreen.spawnEffectAt(6, sprite.x, sprite.y);
    }

    /**
     * Starts from the collider bounds and adds each in-use slot's front and back bounds moved by
     * that slot's offset.
     */
    private static void refreshViews() {
	SpriteView.computeBounds(player.collider, viewRect, 0, 0);
	for (int i = 0; i < 6; i++) {
	    if (slots[i].inUse) {
		short width = slots[i].getOffsetX();
		short height = slots[i].getOffsetY();
		SpriteView.computeBounds(slots[i].front, scratchRect, 0,
			0);
		scratchRect.offset(width, height);
		viewRect.union(scratchRect);
		SpriteView.computeBounds(slots[i].back, scratchRect, 0, 0);
		scratchRect.offset(width, height);
		viewRect.union(scratchRect);
	    }
	}
    }

    public static void clearTargets() {
	for (int i = 0; i < 6; i++) {
	    if (slots[i].getUnit() != null) {
		slots[i].release();
	    }
	}
    }

    /**
     * Returns a thrown copy without outward velocity and frees the slot; the copy is null when
     * spawnEffect makes none.
     */
    public static FlaggedSprite takeSlot(byte slot) {
	FlaggedSprite item = spawnEffect(slot, false);
	slots[slot].release();
	return item;
    }

    /**
     * Returns null for slots 6 and up or an empty slot. It also returns null when slot 3 or 1
     * shares a locked unit with slot 2 or 0, so a locked pair is thrown only once.
     */
    private static FlaggedSprite spawnEffect(byte slot, boolean spawn) {
	Unit unit;
	if (slot < 6 && (unit = slots[slot].getUnit()) != null) {
	    Slot other = null;
	    if (slot == 3) {
		other = slots[2];
	    } else if (slot == 1) {
		other = slots[0];
	    }
	    if (other != null && other.getUnit() == unit
		    && unit.getLockCount() != 0) {
		return null;
	    }
	    int cellX = player.motion.pos.posX >> 10;
	    int cellY = player.motion.pos.posY >> 10;
	    FlaggedSprite item = null;
	    for (int i = 0; i < effects.length; i++) {
		if (effects[i].state == 2) {
		    item = effects[i];
		    break;
		}
	    }
	    item.collider.setCharIndex(unit.getCharId());
	    item.collider.setCharacter(0, true);
	    item.motion.reset();
	    item.active = true;
	    item.offscreen = false;
	    SpriteView.computeBounds(item.collider, scratchRect, cellX,
		    cellY);
	    // Positions are stored in fixed point (<< 10) relative to the anchor. With spawn set the
	    // velocity points along the position vector with magnitude 100 << 10.
	    int ox = slots[slot].getAnchor().centerX()
		    - (scratchRect.x + scratchRect.w) / 2;
	    int oy = slots[slot].getAnchor().centerY()
		    - (scratchRect.y + scratchRect.h) / 2;
	    item.motion.setPosition(ox << 10, oy << 10);
	    if (spawn) {
		GameScreen.normalizeVector(tmpPoint,
			item.motion.pos);
		GameScreen.scaleVector(tmpPoint, tmpPoint, 102400);
		GameScreen.copyVector(item.motion.vel, tmpPoint);
	    }
	    GameScreen.getPlayerLayer().add(item);
	    return item;
	}
	return null;
    }

    /**
     * Throws copies of every slot's unit without releasing the slots; callers release or stop
     * them.
     */
    private static void detachAll(boolean flag) {
	for (int i = 0; i < 6; i++) {
	    spawnEffect((byte) i, true);
	}
    }

    public static void resetState() {
	energy = 100;
	score = 0;
	comboCount = 0;
	catchCount = 0;
    }

    /**
     * Score multiplier in 1/1024 units. The slot's own upgraded group is skipped, and each other
     * upgraded group adds its level once. Any bonus sets the weight to twice the added levels: one
     * level-1 group gives 2048, groups of level 1 and 2 give 6144.
     */
    public static int computeSlotWeight(byte slot) {
	int weight = 1024;
	byte slotMask = 0;
	if (slots[slot].getUpgradeLevel() != 0) {
	    slotMask = Slot.maskFor(slots[slot].getUnit()
		    .getType(), slot);
	}
	for (int i = 0; i < 6; i++) {
	    if ((slotMask & 1 << i) == 0
		    && slots[i].getUpgradeLevel() != 0) {
		weight += slots[i].getUpgradeLevel() << 10;
		slotMask |= Slot.maskFor(slots[i].getUnit()
			.getType(), i);
	    }
	}
	if (weight != 1024) {
	    weight = weight - 1024 << 11 >> 10;
	}
	return weight;
    }

    /**
     * Counts the slots holding the unit, or all six for null. The second slot of a pair (slot 1
     * for types 3 and 5, slot 3 for types 4 and 5) is skipped when it shares the unit with its
     * partner, so a paired unit counts once. Upgrade levels are added only for mode 1 units.
     */
    public static int countMatching(Unit unit, boolean withUpgrades) {
	int total = 0;
	boolean skipFirst = false;
	boolean skipThird = false;
	if (unit == null || unit.getMode() != 1) {
	    withUpgrades = false;
	} else {
	    short type;
	    if ((type = unit.getType()) == 4) {
		skipThird = true;
	    } else if (type == 3) {
		skipFirst = true;
	    } else if (type == 5) {
		skipFirst = true;
		skipThird = true;
	    }
	}
	for (int i = 0; i < 6; i++) {
	    if ((!skipFirst || i != 1 || slots[0].getUnit() != unit)
		    && (!skipThird || i != 3
			    || slots[2].getUnit() != unit)
		    && (unit == null || slots[i].getUnit() == unit)) {
		if (withUpgrades) {
		    total += slots[i].getUpgradeLevel();
		}
		total++;
	    }
	}
	return total;
    }

    /**
     * Slot 8 stands for the player centre.
     */
    public static int slotX(int slot) {
	if (slot == 8) {
	    return player.x;
	}
	return player.x + slots[slot].anchor.centerX();
    }

    public static int slotY(int slot) {
	if (slot == 8) {
	    return player.y;
	}
	return player.y + slots[slot].anchor.centerY();
    }

    public static short getMissCount() {
	return missCount;
    }

    public static void setBossFlag() {
	bossDefeated = true;
    }

    public static short getWaveCount() {
	return waveCount;
    }

    public static short getWaveIndex() {
	return waveIndex;
    }

    /**
     * Must run before loadLevel, which fills the activeWave created here; the spawn angle starts
     * at a random octant in fixed point.
     */
    public static void initLevel() {
	elapsed = 0;
	waveIndex = 0;
	waves = null;
	spawnEntries = null;
	triggers = null;
	missCount = 0;
	bossDefeated = false;
	nextWaveDelay = 0;
	loadError = false;
	endlessWaves = false;
	looping = false;
	speedScale = 1280;
	spawnAngle = GameScreen.randomRange(0, 8) * 45 << 10;
	activeWave = new Frame();
	bossUnit = null;
    }

    public static void clearLevel() {
	bossUnit = null;
	waves = null;
	spawnEntries = null;
	triggers = null;
	events = null;
	eventKinds = null;
	activeWave = null;
	spawnedUnits = null;
	spawnedShots = null;
	spawnedEffects = null;
    }

    /**
     * Layout: three unsigned bytes give the wave, spawn-entry and trigger counts, then one record
     * per event starting with a kind byte. The spawn-entry count must cover every spawn listed.
     */
    public static void loadLevel(DataInputStream stream) throws IOException {
	waveCount = GameScreen.readUnsignedByteValue(stream);
	spawnEntryCount = GameScreen.readUnsignedByteValue(stream);
	triggerCount = GameScreen.readUnsignedByteValue(stream);
	waves = new Frame[waveCount];
	spawnEntries = new IntQuad[spawnEntryCount];
	triggers = new Stats[triggerCount];
	events = new Object[eventCount = (short) (triggerCount + waveCount)];
	eventKinds = new byte[eventCount];
    int frameIdx = 0;
    int spawnIdx = 0;
    int triggerIdx = 0;
    for (int ev = 0; ev < eventCount; ev++) {
	byte kind = (byte) GameScreen.readUnsignedByteValue(stream);
	Object entry = null;
	// Wave record: count byte, spawn count, then per spawn a direction byte, delay int, placement
	// byte, type byte and asset byte.
	if (kind == 0) {
	    int unitSpawns = 0;
	    int shotSpawns = 0;
	    int effectSpawns = 0;
	    if (waves[frameIdx] == null) {
		waves[frameIdx] = new Frame();
	    }
	    Frame frame;
	    (frame = waves[frameIdx]).count = GameScreen.readUnsignedByteValue(stream);
	    short spawnCount = GameScreen.readUnsignedByteValue(stream);
	    frame.values = new short[spawnCount];
	    for (int k = 0; k < frame.values.length; k++) {
		frame.values[k] = -1;
	    }
	    for (int k = 0; k < spawnCount; k++) {
		if (spawnEntries[spawnIdx] == null) {
		    spawnEntries[spawnIdx] = new IntQuad();
		}
		IntQuad spawn = spawnEntries[spawnIdx];
		frame.values[k] = (short) spawnIdx;
		spawn.left = GameScreen.readUnsignedByteValue(stream);
		spawn.top = GameScreen.readIntValue(stream);
		spawn.flags = GameScreen.readUnsignedByteValue(stream);
		spawn.right = GameScreen.readUnsignedByteValue(stream);
		spawn.bottom = GameScreen.readUnsignedByteValue(stream);
		// Per-wave counts of types 4, 2 and 10 set how many pooled sprites are prepared.
		if (spawn.right == 4) {
		    unitSpawns++;
		} else if (spawn.right == 2) {
		    shotSpawns++;
		} else if (spawn.right == 10) {
		    effectSpawns++;
		}
		spawnIdx++;
	    }
	    if (unitSpawns > maxUnitsSeen) {
		maxUnitsSeen = unitSpawns;
	    }
	    if (shotSpawns > maxShotsSeen) {
		maxShotsSeen = shotSpawns;
	    }
	    if (effectSpawns > maxEffectsSeen) {
		maxEffectsSeen = effectSpawns;
	    }
	    entry = frame;
	    frameIdx++;
	} else if (kind == 1) {
	    if (triggers[triggerIdx] == null) {
		triggers[triggerIdx] = new Stats();
	    }
	    Stats stats = triggers[triggerIdx];
	    entry = stats;
	    stats.lives = (byte) GameScreen.readUnsignedByteValue(stream);
	    ((Stats) entry).level = (byte) GameScreen.readUnsignedByteValue(stream);
	    ((Stats) entry).score = GameScreen.readIntValue(stream);
	    ((Stats) entry).stage = (byte) GameScreen.readUnsignedByteValue(stream);
	    ((Stats) entry).mode = (byte) GameScreen.readUnsignedByteValue(stream);
	    triggerIdx++;
	}
	eventKinds[ev] = kind;
	events[ev] = entry;
    }
    // Unit and shot pools keep 16 places so updateSpawns can grow them; the effect pool is exactly
    // the largest count and never grows.
    spawnedUnits = new Unit[16];
    for (int k = 0; k < maxUnitsSeen; k++) {
	spawnedUnits[k] = new Unit();
	spawnedUnits[k].state = 2;
    }
    spawnedShots = new Walker[16];
    for (int k = 0; k < maxShotsSeen; k++) {
	spawnedShots[k] = new Walker();
	spawnedShots[k].state = 2;
    }
    spawnedEffects = new FlaggedSprite[maxEffectsSeen];
    for (int k = 0; k < spawnedEffects.length; k++) {
	spawnedEffects[k] = new FlaggedSprite();
	spawnedEffects[k].state = 2;
    }
    activeWave.values = new short[16];
}

    /**
     * Retires pooled sprites still in state 0 that move away from the player (dot product ≥ 0) and
     * are off screen. A unit counts as a miss unless it is both grounded and used, and breaks the
     * combo if never used. Then, unless finished or done, it advances time, starts the next event
     * after idling, and spawns due entries.
     */
    public static void updateSpawns(int delta) {
	Vec2 playerPos = player.motion.pos;
	for (int k = 0; k < spawnedUnits.length && spawnedUnits[k] != null; k++) {
	    if (spawnedUnits[k].state == 0 && !spawnedUnits[k].hasTarget()) {
		Unit unit = spawnedUnits[k];
		GameScreen.subtractVectors(tmpVec, unit.motion.pos, playerPos);
		if (GameScreen.dotProduct(tmpVec, unit.motion.vel) >= 0) {
		    SpriteView.computeBounds(unit.collider, checkRect, unit.x, unit.y);
		    if (!GameScreen.isOnScreen(checkRect)) {
			if (!unit.grounded || !unit.used) {
			    unit.state = 1;
			    missCount++;
			    if (!unit.used) {
				comboCount = 0;
			    }
			}
		    }
		}
	    }
	}
	for (int k = 0; k < spawnedShots.length && spawnedShots[k] != null; k++) {
	    if (spawnedShots[k].state == 0 && !spawnedShots[k].hasTarget() && spawnedShots[k].offscreen) {
		GameScreen.subtractVectors(tmpVec, spawnedShots[k].motion.pos, playerPos);
		if (GameScreen.dotProduct(tmpVec, spawnedShots[k].motion.vel) >= 0) {
		    SpriteView.computeBounds(spawnedShots[k].collider, checkRect, spawnedShots[k].x, spawnedShots[k].y);
		    if (!GameScreen.isOnScreen(checkRect)) {
			spawnedShots[k].state = 1;
		    }
		}
	    }
	}
	for (int k = 0; k < spawnedEffects.length; k++) {
	    if (spawnedEffects[k].state == 0) {
		GameScreen.subtractVectors(tmpVec, spawnedEffects[k].motion.pos, playerPos);
		if (GameScreen.dotProduct(tmpVec, spawnedEffects[k].motion.vel) >= 0
			&& spawnedEffects[k].offscreen) {
		    spawnedEffects[k].state = 1;
		}
	    }
	}
	if (finished || isWaveDone()) {
	    return;
	}
	elapsed += delta;
	spawnTimer += delta;
    int dt = delta;
    if (!loadError && isIdle()) {
	boolean fire = false;
	// Going idle first sets a 250 ms countdown; the event runs when it reaches zero.
	if (nextWaveDelay == 0) {
	    nextWaveDelay = 250;
	} else if ((nextWaveDelay = dt >= nextWaveDelay ? 0 : nextWaveDelay - dt) == 0) {
	    fire = true;
	}
	if (!isWaveDone() && fire) {
	    // Endless play picks any event at random with a new spawn angle and a faster speed scale;
	    // looping play picks from index 2 upward; otherwise events run in order.
	    if (endlessWaves) {
		runEvent((short) GameScreen.randomRange(0, waveCount));
		spawnAngle = GameScreen.randomRange(0, 8) * 45 << 10;
		if (speedScale < 3072) {
		    speedScale += 10;
		}
	    } else if (looping) {
		if (waveCount > 2) {
		    runEvent((short) (GameScreen.randomRange(0, waveCount - 1) + 2));
		}
	    } else {
		nextWaveDelay = 250;
		runEvent((short) (waveIndex + 1));
	    }
	}
    }
	    for (int k = 0; k < activeWave.values.length; k++) {
		    if (activeWave.values[k] == -1) {
			    continue;
		    }
		    IntQuad spawn;
		    int spawnDelay = (spawn = spawnEntries[activeWave.values[k]]).top;
		    // Delays are stretched by 1126/1024, about 1.1. Example: 1000 becomes 1099 ms.
		    if ((int) (spawnDelay * 1126L >> 10) > elapsed) {
			    continue;
		    }
		    byte kind = (byte) spawn.bottom;
		    int type = spawn.right;
		    Sprite sprite;
		    boolean created = false;
		    if (type == 4) {
			    if ((sprite = findFreeSprite(spawnedUnits)) == null) {
				    if (maxUnitsSeen == spawnedUnits.length) {
					    continue; // the pool is full: spawn when one is free
				    }
				    Unit unit = new Unit();
				    sprite = unit;
				    unit.state = 2;
				    ((Object[]) spawnedUnits)[maxUnitsSeen++] = sprite;
			    }
		    } else if (type == 2) {
			    if ((sprite = findFreeSprite(spawnedShots)) == null) {
				    if (maxShotsSeen == spawnedShots.length) {
					    continue; // the pool is full: spawn when one is free
				    }
				    Walker shot = new Walker();
				    sprite = shot;
				    shot.state = 2;
				    ((Object[]) spawnedShots)[maxShotsSeen++] = sprite;
			    }
		    } else if (type == 10) {
			    sprite = findFreeSprite(spawnedEffects);
		    } else {
			    // Types other than 4, 2 and 10 fetch a single asset, kept as the boss unit.
			    created = true;
			    sprite = bossUnit = (Sprite) GameScreen.getAsset(type, kind);
			    sendAlert((byte) 17);
		    }
		    spawnTimer = 0;
		    sprite.initFrom(GameScreen.getAssetAt(type, (int) kind));
		    sprite.resetView();
		    if (type == 10) {
			    // Each spawn comes in at its own octant plus the shared spawn angle; type 10
			    // always uses placement 2.
			    placeUnit(sprite, (spawn.left * 45 << 10) + spawnAngle, 2);
			    if (((FlaggedSprite) sprite).flagTwo) {
				    sendAlert((byte) 14);
				    GameScreen.setFlag(kind);
			    }
		    } else {
			    placeUnit(sprite, (spawn.left * 45 << 10) + spawnAngle, spawn.flags);
		    }
		    // Types 10 and 9 are inserted into the layer, others are added. An edge marker shows
		    // for every added sprite except the boss and shots that are not grounded.
		    if (type != 10 && type != 9) {
			    GameScreen.getPlayerLayer().add(sprite);
			    if (!created && (type != 2 || ((Walker) sprite).grounded)) {
				    GameScreen.showEdgeMarker(sprite);
			    }
		    } else {
			    GameScreen.getPlayerLayer().insert(sprite);
		    }
		    activeWave.values[k] = -1;
	    }
    }

    /**
     * Looping play is done only after the boss flag; otherwise every event must be consumed. In
     * both cases no wave entry may still be pending.
     */
    public static boolean isWaveDone() {
	if (looping) {
	    if (!bossDefeated) {
		return false;
	    }
	} else if (waveIndex != eventCount) {
	    return false;
	}
	for (int i = 0; i < activeWave.values.length; i++) {
	    if (activeWave.values[i] != -1) {
		return false;
	    }
	}
	return true;
    }

    /**
     * First state-2 sprite before the first null, or null if none.
     */
    private static Sprite findFreeSprite(Sprite[] pool) {
	for (int i = 0; i < pool.length && pool[i] != null; i++) {
	    if (pool[i].state == 2) {
		return pool[i];
	    }
	}
	return null;
    }

    /**
     * In looping play a new octant of the other parity is chosen. Example: current 90 degrees is
     * octant 2; a draw of 4 has the same parity and becomes 5, that is 225 degrees.
     */
    public static void runEvent(short eventIndex) {
	if (looping) {
	    int current = spawnAngle >> 10;
	    int next = GameScreen.randomRange(0, 8);
	    if (current / 45 % 2 == next % 2) {
		next = (next + 1) % 8;
	    }
	    spawnAngle = next * 45 << 10;
	}
	if (eventIndex >= eventCount) {
	    waveIndex = eventCount;
	    return;
	}
	// A wave event copies its entry indices into activeWave and restarts the wave clocks.
	if (eventKinds[eventIndex] == 0) {
	    Frame wave = null;
	    waveIndex = eventIndex;
	    Frame swap = wave = (Frame) events[eventIndex];
	    activeWave.count = swap.count;
	    for (int i = 0; i < activeWave.values.length; i++) {
		activeWave.values[i] = -1;
	    }
	    for (int i = 0; i < wave.values.length; i++) {
		activeWave.values[i] = wave.values[i];
	    }
	    elapsed = 0;
	    spawnTimer = 0;
	    return;
	}
	// A trigger measures or acts according to lives. level then compares the value: 3 means equal,
	// 2 means at least, 1 means at most. A pass jumps to event mode, anything else falls through
	// to the next event, so consecutive triggers chain recursively. A mode read as 255 becomes
	// byte -1 and also falls through.
	if (eventKinds[eventIndex] == 1) {
	    Stats trigger = (Stats) events[eventIndex];
	    int ok = 0;
	    int value = -1;
	    if (trigger.lives == 0) {
		ok = 1;
	    } else if (trigger.lives == 1) {
		value = GameScreen.getScore();
	    } else if (trigger.lives == 2) {
		value = energy;
	    } else if (trigger.lives == 9) {
		if (trigger.level == 4) {
		    ok = missCount != 0 ? 1 : 0;
		} else if (trigger.level == 0) {
		    ok = missCount == 0 ? 1 : 0;
		}
	    } else if (trigger.lives == 3) {
		Unit unit = (Unit) GameScreen
			.getAssetAt(4, trigger.stage);
		Unit swap = null;
		value = countMatching(swap = unit, true);
	    } else if (trigger.lives == 13) {
		GameScreen.showMessage(570360151 + trigger.score);
	    } else if (trigger.lives == 6) {
		catchCount = 0;
		streak = 0;
		collectedMask = 0;
		lastCollectedMask = 0;
	    } else if (trigger.lives == 5) {
		value = catchCount;
	    } else if (trigger.lives == 7) {
		value = bounceCount;
	    } else if (trigger.lives == 8) {
		bounceCount = 0;
	    } else if (trigger.lives == 11) {
		energy = 100;
	    } else if (trigger.lives == 12) {
		resetState();
		resetPlayer();
	    }
	    if (value != -1) {
		if (trigger.level == 3) {
		    ok = value == trigger.score ? 1 : 0;
		} else if (trigger.level == 2) {
		    ok = value >= trigger.score ? 1 : 0;
		} else if (trigger.level == 1) {
		    ok = value <= trigger.score ? 1 : 0;
		}
	    }
	    short next;
	    if ((next = ok != 0 ? trigger.mode : (short) -1) == -1) {
		runEvent((short) (eventIndex + 1));
		return;
	    }
	    runEvent(next);
	}
    }

    /**
     * Idle means no pending wave entries, no live effects or units, no live shots except behaviors
     * 3 and 4, and no live kind 1 boss.
     */
    public static boolean isIdle() {
	for (int i = 0; i < activeWave.values.length; i++) {
	    if (activeWave.values[i] != -1) {
		return false;
	    }
	}
	for (int i = 0; i < spawnedEffects.length; i++) {
	    if (spawnedEffects[i].state == 0) {
		return false;
	    }
	}
	for (int i = 0; i < spawnedUnits.length && spawnedUnits[i] != null; i++) {
	    if (spawnedUnits[i].state == 0) {
		return false;
	    }
	}
	for (int i = 0; i < spawnedShots.length && spawnedShots[i] != null; i++) {
	    byte behavior = spawnedShots[i].getBehavior();
	    if (spawnedShots[i].state == 0
		    && (behavior != 3 && behavior != 4)) {
		return false;
	    }
	}
	if (bossUnit != null && bossUnit.kind == 1
		&& bossUnit.state == 0) {
	    return false;
	}
	return true;
    }

    public static void sealWave() {
	waveIndex = eventCount;
    }

    /**
     * Kind 0 sprites are only activated where they are. Others start one canvas length away (the
     * larger side) and move at wave count × speedScale, doubled for level 10 units. Placement 0
     * uses the angle and a velocity opposite the start vector; 1 to 4 start on an axis, and 2 also
     * shifts y by a random quarter canvas up or down.
     */
    private static void placeUnit(Sprite sprite, int angle, int dir) {
	if (sprite.kind == 0) {
	    sprite.active = true;
	    sprite.offscreen = false;
	    return;
	}
	int max = Math.max(GameScreen.canvasWidth,
		GameScreen.canvasHeight);
	int dist = activeWave.count * speedScale;
	if (((Entity) sprite).kind == 4) {
	    Unit unit = (Unit) sprite;
	    Unit swap = null;
	    if ((swap = unit).getLevel() == 10) {
		dist <<= 1;
	    }
	}
	if (dir == 0) {
	    int sinV = GameScreen.sinFromFixed(angle);
	    int cosV = GameScreen.cosFromFixed(angle);
	    tmpVecB.posX = max * sinV + player.motion.pos.posX;
	    tmpVecB.posY = max * cosV + player.motion.pos.posY;
	    GameScreen.scaleVector(tmpVecA, tmpVecB, -1024);
	    GameScreen.normalizeVector(tmpVecA, tmpVecA);
	    GameScreen.scaleVector(tmpVecA, tmpVecA, dist);
	} else if (dir == 4) {
	    tmpVecB.set(0, max << 10);
	    tmpVecA.set(0, -dist);
	} else if (dir == 3) {
	    tmpVecB.set(0, -max << 10);
	    tmpVecA.set(0, dist);
	} else if (dir == 1) {
	    tmpVecB.set(-max << 10, 0);
	    tmpVecA.set(dist, 0);
	} else if (dir == 2) {
	    tmpVecB.posX = max << 10;
	    tmpVecB.posY = (GameScreen.canvasHeight << 10)
		    / (GameScreen.randomRange(0, 100) > 50 ? -4 : 4);
	    tmpVecA.set(-dist, 0);
	}
	sprite.motion.setPosition(tmpVecB.posX, tmpVecB.posY);
	GameScreen.copyVector(sprite.motion.vel, tmpVecA);
	sprite.active = true;
	sprite.offscreen = false;
	if (((Entity) sprite).kind == 4) {
	    ((Unit) sprite).aim.set(tmpVecA.posX, tmpVecA.posY);
	}
	sprite.setAngle(0);
	sprite.speed = 0;
    }

    static {
        new Placeholder();
        slots = new Slot[6];
        chargeEffect = new SpriteView();
        attachedItems = new Unit[6];
        effects = new FlaggedSprite[8];
        viewRect = new Rect();
        new Rect();
        lastCollectedMask = 0;
        collectedMask = 0;
        scratchRect = new Rect();
        tmpRect = new Rect();
        // Octant offsets for slots 0 to 5, used by checkContact.
        slotAngles = new byte[]{5, 7, 3, 1, 2, 6};
        new Vec2();
        sumRect = new Rect();
        tmpPoint = new Vec2();
        new Rect();
        int[] turnKeys = {64, 32};
        int[] turnSteps = {-1, 1};
        maxUnitsSeen = 0;
        maxShotsSeen = 0;
        maxEffectsSeen = 0;
        tmpVec = new Vec2();
        checkRect = new Rect();
        tmpVecB = new Vec2();
        tmpVecA = new Vec2();
    }
}
