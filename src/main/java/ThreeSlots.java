/*
 * Groups three Sequencers that load from a stream in the fixed order main, onPlayerHurt,
 * onBossHit. attach binds all three to one owner sprite.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class ThreeSlots {
    public Sequencer main;
    public Sequencer onPlayerHurt;
    public Sequencer onBossHit;

    public ThreeSlots() {
        main = new Sequencer();
        onPlayerHurt = new Sequencer();
        onBossHit = new Sequencer();
    }

    public final void load(DataInputStream r) throws IOException {
        main.readFrom(r);
        onPlayerHurt.readFrom(r);
        onBossHit.readFrom(r);
    }

    public final void attach(Sprite owner) {
        main.setOwner(owner);
        onPlayerHurt.setOwner(owner);
        onBossHit.setOwner(owner);
    }
}
