package unnamed;

/**
 * An item lying on the map until the hero picks it up.
 */
public final class ItemDrop {
    private int x;
    private int y;
    private final int id;
    private boolean live = true;
    private byte frame = 0;

    public ItemDrop(int id) {
        this.id = id;
    }

    /** Sets the map x. */
    public final void setX(int x) {
        this.x = x;
    }

    /** Sets the map y. */
    public final void setY(int y) {
        this.y = y;
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    /** Item id. */
    public final int getId() {
        return this.id;
    }

    /** True until picked up. */
    public final boolean isLive() {
        return this.live;
    }

    public final void setLive(boolean live) {
        this.live = live;
    }

    /** Own animation frame. */
    public final byte getFrame() {
        return this.frame;
    }

    public final void setFrame(byte frame) {
        this.frame = frame;
    }
}
