/*
 * Base object with a pixel position, a template link and empty load, step and blocking hooks that
 * subclasses override.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class Entity {
    public int x;
    public int y;
    public Entity template;
    public boolean active = true;
    public int kind = 15;

    public void load(DataInputStream r) throws IOException {
    }

    public Entity() {
        template = null;
    }

    /**
     * Only records the template; subclasses copy their own fields after calling this.
     */
    public void initFrom(Entity template) {
        this.template = template;
    }

    public void step() {
    }

    public boolean isBlocking() {
        return false;
    }
}
