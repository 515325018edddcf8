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
    public final void a(int x) {
        this.x = x;
    }

    /** Sets the map y. */
    public final void b(int y) {
        this.y = y;
    }

    public final int d() {
        return this.x;
    }

    public final int e() {
        return this.y;
    }

    /** Item id. */
    public final int c() {
        return this.id;
    }

    /** True until picked up. */
    public final boolean b() {
        return this.live;
    }

    public final void a(boolean live) {
        this.live = live;
    }

    /** Own animation frame. */
    public final byte a() {
        return this.frame;
    }

    public final void a(byte frame) {
        this.frame = frame;
    }
}
