import java.io.DataInputStream;
import java.io.IOException;

public final class ThreeSlots {
    public Sequencer first;
    public Sequencer second;
    public Sequencer third;

    public ThreeSlots() {
        first = new Sequencer();
        second = new Sequencer();
        third = new Sequencer();
    }

    public final void load(DataInputStream r) throws IOException {
        first.readFrom(r);
        second.readFrom(r);
        third.readFrom(r);
    }

    public final void attach(Sprite owner) {
        first.setOwner(owner);
        second.setOwner(owner);
        third.setOwner(owner);
    }
}
