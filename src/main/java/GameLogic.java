import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class GameLogic {
    public static Vec2 offset = new Vec2();
    public static int score;
    public static short energy;
    public static short idleTicks;
    private static int cooldown;
    public static boolean paused;
    public static byte mode;
    private static int speedLimit;
    private static int streak;
    private static Slot[] slots;
    private static SpriteView selector;
    private static boolean running;
    private static Unit pendingItem;
    private static byte pendingSlot;
    private static Unit[] attachedItems;
    private static FlaggedSprite[] effects;
    private static int stillTicks;
    private static short dropCost;
    private static boolean held;
    private static int useCount;
    private static int counter;
    private static Rect viewRect;
    private static int shownFrame;
    private static int lastMask;
    private static int pendingMask;
    public static Sprite player;

 
    private static Rect scratchRect;
    private static Rect tmpRect;
    private static byte[] slotAngles;
  
    private static Rect sumRect;
    private static Vec2 tmpPoint;
  

    public static boolean finished;
    public static boolean looping;
    public static boolean bossWave;
    public static boolean loadError;
    public static int zoom;

    private static Frame[] levelUnits;
    private static IntQuad[] spawnEntries;
    private static Stats[] triggers;
    private static Object[] events;
    private static byte[] eventKinds;
    private static short eventCount;
    private static short unitCount;
    private static short waveCount;
    private static short triggerCount;
    private static short waveIndex;
    private static Frame activeWave;
    private static Unit[] spawnedUnits;
    private static Walker[] spawnedShots;
    private static FlaggedSprite[] spawnedEffects;
    private static int maxUnitsSeen;
    private static int maxShotsSeen;
    private static int maxEffectsSeen;
    private static Sprite bossUnit;
    private static int spawnTimer;
    private static int elapsed;
    private static int spawnAngle;
    private static short killCount;
    private static boolean bossDefeated;
    private static int retryCount;
    private static Vec2 tmpVec;
    private static Rect checkRect;
    private static Vec2 tmpVecB;
    private static Vec2 tmpVecA;

    public static Slot getSlot(byte index) {
	return slots[index];
    }

    public static boolean isRunning() {
	return running;
    }

    public static int getFirstSlotLevel() {
	return slots[0].getLevel();
    }

    public static int getUseCount() {
	return useCount;
    }

    public static int getSpeedLimit() {
	return speedLimit;
    }

    public static void reset() {
	player = new Sprite();
	player.kind = 7;
	mode = 0;
	score = 0;
	cooldown = 0;
	energy = 100;
	running = true;
	paused = false;
	stillTicks = 0;
	player.width = 0;
	player.height = 0;
	offset.clear();
	player.angle = 0;
	held = true;
	shownFrame = 0;
	pendingMask = 0;
	lastMask = 0;
	streak = 0;
	useCount = 0;
	counter = 0;
	for (int i = 0; i < 6; i++) {
	    slots[i] = new Slot();
	    slots[i].setIndex((byte) i);
	}
	for (int i = 0; i < effects.length; i++) {
	    effects[i] = new FlaggedSprite();
	}
	GameScreen.resetArmies();
    }

    public static void load(DataInputStream stream) throws IOException {
	player.load(stream);
	speedLimit = GameScreen.readIntValue(stream);
	GameScreen.readIntValue(stream);
	dropCost = GameScreen.readUnsignedByteValue(stream);
    }

    public static void refresh() {
	player.step();
	GameScreen.resetSlots();
    }

    public static void restart() {
	int savedAngle = player.angle;
	player.angle = Integer.MAX_VALUE;
	player.resetView();
	resetPlayer();
	setRotation(savedAngle);
	GameScreen.clearSlots();
	selector.setAnimation(player.collider.charIndex);
	selector.visible = false;
	tick(1);
	refreshViews();
	for (int i = 0; i < effects.length; i++) {
	    effects[i].state = 2;
	}
    }

    public static void render(Graphics graphics) {
	if (!player.active) {
	    player.offscreen = true;
	    return;
	}
	Rect view;
	(view = scratchRect).set(viewRect.x, viewRect.y, viewRect.w,
		viewRect.h);
	view.offset(player.x, player.y);
	if (selector.visible) {
	    SpriteView.computeBounds(selector.sprite, tmpRect, player.x,
		    player.y);
	    view.union(tmpRect);
	}
	if (scratchRect.w == 0 || scratchRect.h == 0
		|| !scratchRect.intersects(GameScreen.fullScreen)) {
	    player.offscreen = true;
	    return;
	}
	player.offscreen = false;
	if (selector.visible) {
	    selector.draw(graphics);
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

    public static void tick(int delta) {
	    if (!player.active) {
		    return;
	    }
	    int oldAngle = player.angle;
	    if (GameScreen.dialogState != 0) {
		    // a pending pickup waits for the player's choice
		    if (!GameScreen.allSlotsDone()) {
			    GameScreen.updateState(delta);
		    } else {
			    if (GameScreen.dialogChoice == 1) {
				    pendingItem.pose.count = 0;
				    attachItem(pendingItem, pendingSlot);
			    } else if (GameScreen.dialogChoice == 2) {
				    assignTarget(pendingItem, false);
				    detachSlots(Slot.maskFor(pendingItem.getSlotMask(),
					    pendingSlot), true);
				    sendAlert((byte) 10);
			    }
			    GameScreen.startWave(null);
			    pendingSlot = 7;
			    pendingItem = null;
			    mode = 0;
			    GameScreen.setLayersActive(false);
		    }
	    } else if (mode == 1) {
		    player.collider.updateFrame(delta);
		    if (player.collider.isFinished()) {
			    resetPlayer();
			    mode = 0;
			    sendAlert((byte) 13);
		    }
	    } else if (mode == 2) {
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
		    if (energy > 0 && GameScreen.currentMode == 2) {
			    if (!paused && mode == 0) {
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
				    int turn = 0;
				    if (GameScreen.isActionFired(32)) {
					    stillTicks = 0;
					    turn = 1;
				    } else if (GameScreen
					    .isActionFired(64)) {
					    stillTicks = 0;
					    turn = -1;
				    } else if (GameScreen
					    .isActionHeld(64)
					    || GameScreen
						    .isActionHeld(
							    32)) {
					    if (shownFrame
						    + delta >= 200) {
						    turn = GameScreen
							    .isActionHeld(
								    64)
							    ? -1
							    : 1;
						    shownFrame = 0;
					    } else {
						    shownFrame += delta;
					    }
				    } else {
					    shownFrame = 0;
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
		    for (int i = 0; i < 6; i++) {
			    if (attachedItems[i] != null
				    && slots[i].getCharge() == 0) {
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
		    int spin = (player.speed << 10) / speedLimit
			    * -20;
		    offset.posY += spin * delta >> 10;
		    offset.posX += delta * 30720 >> 10;
	    }
	    int dt = delta;
		int shot = 0;
	    if (mode == 0) {
			if (!GameScreen.isActionHeld(32) && !GameScreen.isActionHeld(64)
				|| paused) {
				stillTicks = 0;
			} else {
				shot = 1;
				stillTicks += dt;
			}
	    }
	    if (shot != 0 && isOverloaded()) {
		    sendAlert((byte) 12);
	    }
	    if (!GameScreen.isActionHeld(32)
		    && !GameScreen.isActionHeld(64)
		    || stillTicks < 500) {
		    selector.visible = false;
		    held = false;
	    } else {
		    held = true;
		    selector.visible = true;
		    selector.play(GameScreen.isActionHeld(64) ? 24 : 25,
			    true);
		    selector.setPosition(player.x, player.y);
	    }
	    if (held) {
		    selector.setFrame(dt);
	    }
	    if (stillTicks >= 3298) {
		    running = false;
		    launch();
		    stillTicks = 0;
	    }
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
	    if (selector.visible) {
		    changed = 1;
	    }
	    if (changed != 0) {
		    refreshViews();
	    }
	    for (int i = 0; i < effects.length; i++) {
		    if (effects[i].state == 0 && effects[i].offscreen) {
			    effects[i].state = 1;
		    }
	    }
	    energy = energy < 0 ? (short) 0
		    : energy > 100 ? (short) 100 : energy;
	    int activeCount = 0;
	    for (int i = 0; i < 6; i++) {
		    if ((pendingMask & 1 << i) == 1 << i) {
			    activeCount++;
		    }
	    }
	    if (activeCount > 0) {
		    if (activeCount == 1) {
			    lastMask = pendingMask;
		    } else {
			    lastMask = 0;
		    }
	    }
	    pendingMask = 0;
    }
    public static void aimAt(Sprite lab, Collision li) {
	byte kind = lab.getKind();
	if (energy == 0 || kind == 0 || mode != 0) {
	    return;
	}
	Entity lq = lab;
	int ok;
	if (lq.kind == 2) {
	    if (!((Walker) lq).active2) {
		ok = 0;
	    } else {
		ok = 1;
	    }
	} else if (lq.kind == 4) {
	    if (stillTicks > 200 && stillTicks < 500) {
		ok = 0;
	    } else {
		ok = 1;
	    }
	} else if (lq.kind != 1) {
	    ok = 0;
	} else {
	    ok = 1;
	}
	if (ok == 0 || lab.getPriority() == 5) {
	    return;
	}
	int d1 = computeRadius();
	if (lq.kind == 2) {
	    d1 = d1 * 921 >> 10;
	}
	if (stillTicks >= 500 && held || (kind & 8) != 0) {
	    int radius = lab.computeRadius();
	    int spare = 0;
	    int sum = radius + d1;
	    int sq = sum * sum << 10;
	    int distA = lab.motion.getSnapshot().lengthSquared();
	    int distB = lab.motion.pos.lengthSquared();
	    if (distA <= sq || distB <= sq) {
		li.consumed = true;
		li.key = stillTicks >= 500 ? 7 : 8;
		li.delta.posX = lab.motion.getSnapshot().posX
			+ lab.motion.pos.posX;
		li.delta.posY = lab.motion.getSnapshot().posY
			+ lab.motion.pos.posY;
		li.delta.posX /= 2;
		li.delta.posY /= 2;
	    }
	    return;
	}
	int spare = 0;
	int cell = (player.angle >> 10) % 45;
	int edge = 0;
	int flag;
	if (lq.kind == 4) {
	    if (cell < 5 || cell > 40) {
		flag = 1;
		edge = flag;
	    }
	} else {
	    flag = cell == 0 ? 1 : 0;
	    edge = flag;
	}
	if (player.speed == 0 || edge != 0) {
	    int distA = lab.motion.getSnapshot().lengthSquared();
	    int distB = lab.motion.pos.lengthSquared();
	    int farR = d1 + slots[0].getLevel() + lab.computeRadius();
	    int nearR = d1 - slots[0].getLevel() + lab.computeRadius();
	    int farSq = farR * farR << 10;
	    int nearSq = nearR * nearR << 10;
	    int found = -1024;
	    int sector = -1;
	    if (distA <= farSq && distA >= nearSq || distB <= farSq
		    && distB >= nearSq) {
		found = GameScreen.vectorAngle(lab.motion.pos);
	    } else if (distA > farSq && distB < nearSq) {
		found = GameScreen.vectorAngle(lab.motion.getSnapshot());
	    } else if (distA < nearSq && distB > farSq) {
		found = GameScreen.vectorAngle(lab.motion.pos);
	    }
	    if (found != -1024) {
		int angleDeg = found;
		int rem;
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
	    int quadrant = (360 - -heading) / 45;
	    int k = 0;
	    while (k < 6) {
		if ((slots[k].getUnit() != null && slots[k].getUnit().getLockCount() != 0) ||
			(k == 5 && (kind & 2) == 0) ||
			(k == 4 && (kind & 4) == 0) ||
			(kind & 1) == 0 ||
			(quadrant + slotAngles[k]) % 8 != sector) {
		    k++;
		    continue;
		}
		li.consumed = true;
		li.key = k;
		li.delta.posX = player.motion.pos.posX;
		li.delta.posY = player.motion.pos.posY;
		return;
	    }
	}
    }

    public static void applyTarget(Collision li) {
	if (li.target == player) {
	    if (((Entity) li.source).kind == 2) {
		handleShot((Walker) li.source, (byte) li.key);
		return;
	    }
	} else {
	    int flag = 0;
	    switch (li.target.getPriority()) {
	    case 0:
	    case 1:
	    case 6:
		flag = 1;
		break;
	    default:
			break;
	    }
	    byte kind = (byte) ((Entity) li.target).kind;
	    if (li.key == 7 && flag != 0) {
		assignTarget(li.target, true);
		return;
	    }
	    if (kind == 4) {
		if (li.key < 7) {
		    attachItem((Unit) li.target, li.key);
		    return;
		}
	    } else if (kind == 2) {
		handleShot((Walker) li.target, (byte) li.key);
		return;
	    }
	}
    }
	 public static void setRotation(int angle) {
		if (player.angle != angle) {
			player.angle = angle;
			for (int i = 0; i < 6; i++) {
				slots[i].updateRotation();
			}
			Slot.updateAll(slots);
		}
	}

    public static int computeRadius() {
	sumRect.set(0, 0, 0, 0);
	for (int i = 0; i < 6; i++) {
	    sumRect.union(slots[i].anchor);
	}
	return Math.max(sumRect.w / 2, sumRect.h / 2);
    }

    public static void moveFromSlot(int delta, int slot) {
	int px = player.x;
	int py = player.y;
	if (slot != 8) {
	    px += slots[slot].anchor.centerX();
	    py += slots[slot].anchor.centerY();
	}
	emitEvent(delta, px, py);
    }

    public static void emitEvent(int amount, int x, int y) {
	score = Math.min(score + amount, 999999);
	GameScreen.spawnEffect(amount, x, y);
    }

    public static boolean isHolding() {
	if (stillTicks >= 500) {
	    return true;
	}
	return false;
    }

    private static byte findFreeSlot(Unit lw, byte slot) {
	byte mask = Slot.maskFor(lw.getType(), slot);
	for (int i = 0; i < 6; i++) {
	    if ((mask & 1 << i) != 0 && i != slot
		    && slots[i].getUnit() != lw) {
		return (byte) i;
	    }
	}
	return 7;
    }

    private static boolean isOverloaded() {
	if (stillTicks > 1649) {
	    return true;
	}
	return false;
    }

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
	energy = (short) (energy - dropCost);
	idleTicks = 0;
    }

    public static void releaseSlots(Tag tag) {
	for (int i = 0; i < 6; i++) {
	    if (tag.data[i] != -1) {
		slots[i].release();
	    }
	}
    }

    public static void startMode(short cost, byte kind) {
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
	idleTicks = 0;
	cooldown = 5000;
	stillTicks = 0;
	streak = 0;
	pendingMask = 0;
	lastMask = 0;
	running = false;
	player.collider.setCharacter(anim, true);
	mode = 1;
	refreshViews();
	GameScreen.vibrate(500);
	energy = (short) Math.max(energy, 0);
    }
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

    private static void updateSlots(int delta) {
	for (int i = 0; i < 6; i++) {
	    slots[i].update(delta);
	}
	Slot.updateAll(slots);
    }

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
	 private static void attachItem(Unit lw, int slot) {
		Unit target = (Unit) lw.parent;
		if (attachedItems[slot] != null && !slots[slot].isPending()) {
			dropItem(attachedItems[slot], (byte) slot);
		}
		if (Slot.canAccept(slot, target)
				&& !slots[slot].isBusy()) {
			if (lw.getPose().count != 0) {
				GameScreen.startWave(target.getPose());
				pendingItem = lw;
				pendingSlot = (byte) slot;
				mode = 3;
				slots[slot].hold();
				GameScreen.setLayersActive(true);
				useCount++;
				return;
			}
			int i2 = 0;
			int i3 = 0;
			if (slots[slot].getUnit() != null
					&& slots[slot].getUnit() != target) {
				i3 = 1;
			} else if (target.isReusable()
					&& slots[slot].getUnit() == target) {
				i2 = 1;
			} else if ((target.getMode() == 1 ? (findFreeSlot(target,
					(byte) slot) == 7 ? 1 : 0) : 0) != 0) {
				i2 = 1;
			} else if (slot == 5) {
				i2 = 1;
			}
			GameScreen.spawnEffectAt(8, slotX(slot),
					slotY(slot));
			if (i3 != 0) {
				detachSlots(
						requiredSlotMask(
								slots[slot].getUnit(),
								slot), true);
			}
			if (i2 != 0) {
				dropItem(target, (byte) slot);
			} else {
				slots[slot].hold();
			}
			attachedItems[slot] = target;
			useCount++;
			lw.attached = true;
			return;
		}
		if (!slots[slot].isBusy()) {
			byte requiredMask = requiredSlotMask(target,
					slot);
			int i2 = 0;
			detachSlots(requiredMask, false);
		}
		sendAlert((byte) 10);
		idleTicks = 0;
		assignTarget((Sprite) lw, false);
		lw.used = true;
	}

    private static void dropItem(Unit lw, byte slot) {
	if (lw != null && lw.getMode() != 0) {
	    if (lw.getMode() == 2) {
		byte requiredMask = requiredSlotMask(lw, slot);
		byte slotMask = Slot.maskFor(lw.getSlotMask(),
			slot);
		for (int i = 0; i < 6; i++) {
		    if ((requiredMask & 1 << i) == 0) {
			continue;
		    }
		    if ((slotMask & 1 << i) != 0) {
			slots[i].attach(lw);
		    } else {
			slots[i].release();
		    }
		}
		Unit lw1 = lw;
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
			if (slots[i].getUnit() == lw) {
			    slots[i].release();
			}
		    }
		    short e1;
		    GameScreen.fireGun(
			    e1 = lw.getWidth(),
			    Unit.getEffectType(
				    GameScreen.levelTable[e1]),
			    player.x, player.y);
		    moveFromSlot(lw.getCost() * 20, 8);
		}
	    } else if (lw.getMode() == 1) {
		byte free = findFreeSlot(lw, slot);
		byte slotTo = slot;
		if (free != 7) {
		    if (slots[slot].getUnit() != lw) {
			slots[slot].release();
			slots[slot].attach(lw);
		    } else {
			slotTo = free;
			free = 7;
		    }
		}
		if (free == 7) {
		    byte slotMask = Slot.maskFor(lw
			    .getType(), slotTo);
		    if (slots[slotTo].getUnit() != lw) {
			slots[slotTo].attach(lw);
		    }
		    for (int i = 0; i < 6; i++) {
			if ((slotMask & 1 << i) != 0) {
			    slots[i].attach(lw);
			}
		    }
		}
	    }
	} else {
	    byte mask = requiredSlotMask(lw, slot);
	    for (int i = 0; i < 6; i++) {
		if ((mask & 1 << i) != 0) {
		    slots[i].release();
		}
	    }
	}
	if (slot == 5) {
	    sendAlert((byte) 16);
	    energy = (short) (energy += lw.getEnergyValue());
	    energy = (short) (energy < 0 ? 0 : energy > 100 ? 100 : energy);
	} else {
	    sendAlert((byte) 9);
	    moveFromSlot(lw.getCost() * computeSlotWeight(slot) >> 10,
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
    if ((lastMask & 1 << slot) == 1 << slot) {
	int effX = slotX(slot);
	int effY = slotY(slot);
	streak++;
				GameScreen.spawnEffectAt(4, effX, effY);
	int py = effY + GameScreen.sprites[0].animation.height;
	emitEvent(5 * streak, effX, py);
    } else {
	streak = 0;
    }
    pendingMask |= 1 << slot;
    if (++idleTicks % 5 == 0) {
	moveFromSlot(idleTicks / 5 * 50, 8);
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

    private static void handleShot(Walker las, byte slot) {
	boolean shouldFire = false;
	if (slot < 6
		&& slots[slot].getUnit() != null
		&& slots[slot].getUnit().getLevel() == 4
		&& las.spawnDelay == 1) {
	    shouldFire = true;
	}
	if (shouldFire) {
	    moveFromSlot(slots[slot].getUnit().getCost() * 5,
		    slot);
	    Sprite lab;
	    ((Sprite) (lab = spawnEffect(slot, false))).collider.setCharacter(
			    Unit.getSoundFor(GameScreen.levelTable[lab.collider.charIndex]),
			    true);
	    lab.motion.vel.clear();
	    lab.motion.acc.set(0, -102400);
			slots[slot].release();
	    sendAlert((byte) 18);
			las.active2 = false;
		} else if (las.spawnDelay == 3) {
		    // keys 7 and 8 hit the monkey's body, not a slot
		    if (slot < 6)
			detachSlots(requiredSlotMask(slots[slot].getUnit(), slot), true);
			GameScreen.vibrate(500);
	    energy -= las.health;
	    if (slot < 6)
		slots[slot].fire(las);
		    idleTicks = 0;
		    streak = 0;
		    pendingMask = 0;
		    lastMask = 0;
		    running = false;
	    sendAlert((byte) 19);
	} else {
			startMode(las.health, (byte) las.spawnDelay);
			stillTicks = 0;
	}
    las.active2 = false;
}

    private static void resetPlayer() {
	player.collider.setCharacter(0, true);
	for (int i = 0; i < 6; i++) {
	    slots[i].release();
	}
    }

    public static void pauseGame() {
	stillTicks = 0;
	player.speed = 0;
	paused = true;
	selector.visible = false;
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

    private static byte requiredSlotMask(Unit lw, int slot) {
	if (lw == null) {
	    return 0;
	}
	byte mask = Slot.maskFor(lw.getSlotMask(), slot);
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

    private static void assignTarget(Sprite lab, boolean spawn) {
	Sprite target;
	if (spawn) {
	    Layer layer;
	    Layer layer1 = layer = GameScreen
		    .getHudLayer();
	    int count = layer1.count;
	    int i = 0;
	    while (true) {
		if (i >= count) {
		    target = null;
		    break;
		}
		Sprite lh;
		if ((lh = layer.items[i]).isBlocking()) {
		    target = lh;
		    break;
		}
		i++;
	    }
	} else {
	    target = null;
	}
	lab.bounce(target);
	counter++;
			GameScreen.spawnEffectAt(6, lab.x, lab.y);
    }

    private static void refreshViews() {
	SpriteView.computeBounds(player.collider, viewRect, 0, 0);
	for (int i = 0; i < 6; i++) {
	    if (slots[i].inUse) {
		short width = slots[i].getWidth();
		short height = slots[i].getHeight();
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

    public static FlaggedSprite takeSlot(byte slot) {
	FlaggedSprite lae = spawnEffect(slot, false);
	slots[slot].release();
	return lae;
    }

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
	    FlaggedSprite lae = null;
	    for (int i = 0; i < effects.length; i++) {
		if (effects[i].state == 2) {
		    lae = effects[i];
		    break;
		}
	    }
	    lae.collider.setCharIndex(unit.getWidth());
	    lae.collider.setCharacter(0, true);
	    lae.motion.reset();
	    lae.active = true;
	    lae.offscreen = false;
	    SpriteView.computeBounds(lae.collider, scratchRect, cellX,
		    cellY);
	    int ox = slots[slot].getAnchor().centerX()
		    - (scratchRect.x + scratchRect.w) / 2;
	    int oy = slots[slot].getAnchor().centerY()
		    - (scratchRect.y + scratchRect.h) / 2;
	    lae.motion.setPosition(ox << 10, oy << 10);
	    if (spawn) {
		GameScreen.normalizeVector(tmpPoint,
			lae.motion.pos);
		GameScreen.scaleVector(tmpPoint, tmpPoint, 102400);
		GameScreen.copyVector(lae.motion.vel, tmpPoint);
	    }
	    GameScreen.getHudLayer().add(lae);
	    return lae;
	}
	return null;
    }

    private static void detachAll(boolean flag) {
	for (int i = 0; i < 6; i++) {
	    spawnEffect((byte) i, true);
	}
    }

    public static void resetState() {
	energy = 100;
	score = 0;
	idleTicks = 0;
	useCount = 0;
    }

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

    public static int countMatching(Unit lw, boolean z) {
	int total = 0;
	boolean skipFirst = false;
	boolean skipThird = false;
	if (lw == null || lw.getMode() != 1) {
	    z = false;
	} else {
	    short type;
	    if ((type = lw.getType()) == 4) {
		skipThird = true;
	    } else if (type == 3) {
		skipFirst = true;
	    } else if (type == 5) {
		skipFirst = true;
		skipThird = true;
	    }
	}
	for (int i = 0; i < 6; i++) {
	    if ((!skipFirst || i != 1 || slots[0].getUnit() != lw)
		    && (!skipThird || i != 3
			    || slots[2].getUnit() != lw)
		    && (lw == null || slots[i].getUnit() == lw)) {
		if (z) {
		    total += slots[i].getUpgradeLevel();
		}
		total++;
	    }
	}
	return total;
    }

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

    public static short getKillCount() {
	return killCount;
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

    public static void initLevel() {
	elapsed = 0;
	waveIndex = 0;
	levelUnits = null;
	spawnEntries = null;
	triggers = null;
	killCount = 0;
	bossDefeated = false;
	retryCount = 0;
	loadError = false;
	bossWave = false;
	looping = false;
	zoom = 1280;
	spawnAngle = GameScreen.randomRange(0, 8) * 45 << 10;
	activeWave = new Frame();
	bossUnit = null;
    }

    public static void clearLevel() {
	bossUnit = null;
	levelUnits = null;
	spawnEntries = null;
	triggers = null;
	events = null;
	eventKinds = null;
	activeWave = null;
	spawnedUnits = null;
	spawnedShots = null;
	spawnedEffects = null;
    }

    public static void loadLevel(DataInputStream stream) throws IOException {
	waveCount = GameScreen.readUnsignedByteValue(stream);
	unitCount = GameScreen.readUnsignedByteValue(stream);
	triggerCount = GameScreen.readUnsignedByteValue(stream);
	levelUnits = new Frame[waveCount];
	spawnEntries = new IntQuad[unitCount];
	triggers = new Stats[triggerCount];
	events = new Object[eventCount = (short) (triggerCount + waveCount)];
	eventKinds = new byte[eventCount];
    int frameIdx = 0;
    int spawnIdx = 0;
    int triggerIdx = 0;
    for (int ev = 0; ev < eventCount; ev++) {
	byte kind = (byte) GameScreen.readUnsignedByteValue(stream);
	Object entry = null;
	if (kind == 0) {
	    int unitSpawns = 0;
	    int shotSpawns = 0;
	    int effectSpawns = 0;
	    if (levelUnits[frameIdx] == null) {
		levelUnits[frameIdx] = new Frame();
	    }
	    Frame frame;
	    (frame = levelUnits[frameIdx]).count = GameScreen.readUnsignedByteValue(stream);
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

    public static void updateSpawns(int delta) {
	Vec2 playerPos = player.motion.pos;
	for (int k = 0; k < spawnedUnits.length && spawnedUnits[k] != null; k++) {
	    if (spawnedUnits[k].state == 0 && !spawnedUnits[k].hasTarget()) {
		Unit lw = spawnedUnits[k];
		GameScreen.subtractVectors(tmpVec, lw.motion.pos, playerPos);
		if (GameScreen.dotProduct(tmpVec, lw.motion.vel) >= 0) {
		    SpriteView.computeBounds(lw.collider, checkRect, lw.x, lw.y);
		    if (!GameScreen.containsRect(checkRect)) {
			if (!lw.grounded || !lw.used) {
			    lw.state = 1;
			    killCount++;
			    if (!lw.used) {
				idleTicks = 0;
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
		    if (!GameScreen.containsRect(checkRect)) {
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
	if (retryCount == 0) {
	    retryCount = 250;
	} else if ((retryCount = dt >= retryCount ? 0 : retryCount - dt) == 0) {
	    fire = true;
	}
	if (!isWaveDone() && fire) {
	    if (bossWave) {
		runEvent((short) GameScreen.randomRange(0, waveCount));
		spawnAngle = GameScreen.randomRange(0, 8) * 45 << 10;
		if (zoom < 3072) {
		    zoom += 10;
		}
	    } else if (looping) {
		if (waveCount > 2) {
		    runEvent((short) (GameScreen.randomRange(0, waveCount - 1) + 2));
		}
	    } else {
		retryCount = 250;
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
		    if ((int) (spawnDelay * 1126L >> 10) > elapsed) {
			    continue;
		    }
		    byte kind = (byte) spawn.bottom;
		    int type = spawn.right;
		    Sprite lab;
		    boolean created = false;
		    if (type == 4) {
			    if ((lab = findFreeUnit(spawnedUnits)) == null) {
				    if (maxUnitsSeen == spawnedUnits.length) {
					    continue; // the pool is full: spawn when one is free
				    }
				    Unit lw = new Unit();
				    lab = lw;
				    lw.state = 2;
				    ((Object[]) spawnedUnits)[maxUnitsSeen++] = lab;
			    }
		    } else if (type == 2) {
			    if ((lab = findFreeUnit(spawnedShots)) == null) {
				    if (maxShotsSeen == spawnedShots.length) {
					    continue; // the pool is full: spawn when one is free
				    }
				    Walker las = new Walker();
				    lab = las;
				    las.state = 2;
				    ((Object[]) spawnedShots)[maxShotsSeen++] = lab;
			    }
		    } else if (type == 10) {
			    lab = findFreeUnit(spawnedEffects);
		    } else {
			    created = true;
			    lab = bossUnit = (Sprite) GameScreen.getAsset(type, kind);
			    sendAlert((byte) 17);
		    }
		    spawnTimer = 0;
		    lab.setParent(GameScreen.getAssetAt(type, (int) kind));
		    lab.resetView();
		    if (type == 10) {
			    placeUnit(lab, (spawn.left * 45 << 10) + spawnAngle, 2);
			    if (((FlaggedSprite) lab).flagTwo) {
				    sendAlert((byte) 14);
				    GameScreen.setFlag(kind);
			    }
		    } else {
			    placeUnit(lab, (spawn.left * 45 << 10) + spawnAngle, spawn.flags);
		    }
		    if (type != 10 && type != 9) {
			    GameScreen.getHudLayer().add(lab);
			    if (!created && (type != 2 || ((Walker) lab).grounded)) {
				    GameScreen.spawnAnimal(lab);
			    }
		    } else {
			    GameScreen.getHudLayer().insert(lab);
		    }
		    activeWave.values[k] = -1;
	    }
    }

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

    private static Sprite findFreeUnit(Sprite[] labs) {
	for (int i = 0; i < labs.length && labs[i] != null; i++) {
	    if (labs[i].state == 2) {
		return labs[i];
	    }
	}
	return null;
    }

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
	if (eventKinds[eventIndex] == 0) {
	    Frame lai = null;
	    waveIndex = eventIndex;
	    Frame swap = lai = (Frame) events[eventIndex];
	    activeWave.count = swap.count;
	    for (int i = 0; i < activeWave.values.length; i++) {
		activeWave.values[i] = -1;
	    }
	    for (int i = 0; i < lai.values.length; i++) {
		activeWave.values[i] = lai.values[i];
	    }
	    elapsed = 0;
	    spawnTimer = 0;
	    return;
	}
	if (eventKinds[eventIndex] == 1) {
	    Stats lr = (Stats) events[eventIndex];
	    int ok = 0;
	    int value = -1;
	    if (lr.lives == 0) {
		ok = 1;
	    } else if (lr.lives == 1) {
		value = GameScreen.getPlayerX();
	    } else if (lr.lives == 2) {
		value = energy;
	    } else if (lr.lives == 9) {
		if (lr.level == 4) {
		    ok = killCount != 0 ? 1 : 0;
		} else if (lr.level == 0) {
		    ok = killCount == 0 ? 1 : 0;
		}
	    } else if (lr.lives == 3) {
		Unit lw = (Unit) GameScreen
			.getAssetAt(4, lr.stage);
		Unit swap = null;
		value = countMatching(swap = lw, true);
	    } else if (lr.lives == 13) {
		GameScreen.showMessage(570360151 + lr.score);
	    } else if (lr.lives == 6) {
		useCount = 0;
		streak = 0;
		pendingMask = 0;
		lastMask = 0;
	    } else if (lr.lives == 5) {
		value = useCount;
	    } else if (lr.lives == 7) {
		value = counter;
	    } else if (lr.lives == 8) {
		counter = 0;
	    } else if (lr.lives == 11) {
		energy = 100;
	    } else if (lr.lives == 12) {
		resetState();
		resetPlayer();
	    }
	    if (value != -1) {
		if (lr.level == 3) {
		    ok = value == lr.score ? 1 : 0;
		} else if (lr.level == 2) {
		    ok = value >= lr.score ? 1 : 0;
		} else if (lr.level == 1) {
		    ok = value <= lr.score ? 1 : 0;
		}
	    }
	    short next;
	    if ((next = ok != 0 ? lr.mode : (short) -1) == -1) {
		runEvent((short) (eventIndex + 1));
		return;
	    }
	    runEvent(next);
	}
    }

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
	    byte priority = spawnedShots[i].getPriority();
	    if (spawnedShots[i].state == 0
		    && (priority != 3 && priority != 4)) {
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

    private static void placeUnit(Sprite lab, int angle, int dir) {
	if (lab.kind == 0) {
	    lab.active = true;
	    lab.offscreen = false;
	    return;
	}
	int max = Math.max(GameScreen.screenHeight3,
		GameScreen.screenHeight2);
	int dist = activeWave.count * zoom;
	if (((Entity) lab).kind == 4) {
	    Unit unit = (Unit) lab;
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
	    tmpVecB.posY = (GameScreen.screenHeight2 << 10)
		    / (GameScreen.randomRange(0, 100) > 50 ? -4 : 4);
	    tmpVecA.set(-dist, 0);
	}
	lab.motion.setPosition(tmpVecB.posX, tmpVecB.posY);
	GameScreen.copyVector(lab.motion.vel, tmpVecA);
	lab.active = true;
	lab.offscreen = false;
	if (((Entity) lab).kind == 4) {
	    ((Unit) lab).aim.set(tmpVecA.posX, tmpVecA.posY);
	}
	lab.setAngle(0);
	lab.speed = 0;
    }

    static {
        new Placeholder();
        slots = new Slot[6];
        selector = new SpriteView();
        attachedItems = new Unit[6];
        effects = new FlaggedSprite[8];
        viewRect = new Rect();
        new Rect();
        lastMask = 0;
        pendingMask = 0;
        scratchRect = new Rect();
        tmpRect = new Rect();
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
