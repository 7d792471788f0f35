import java.io.DataInputStream;
import java.io.IOException;

public class Entity {
    public int x;
    public int y;
    public Entity parent;
    public boolean active = true;
    public int kind = 15;

    public void load(DataInputStream r) throws IOException {
    }

    public Entity() {
        parent = null;
    }

    public void setParent(Entity parent) {
        this.parent = parent;
    }

    public void step() {
    }

    public boolean isBlocking() {
        return false;
    }
}
