package unnamed;

/**
 * One entry of GameWorld's draw queue, kept sorted by depth.
 */
public final class DrawEntry {
    /** Index into the list of its kind (100 for the hero). */
    public int a;
    /** Depth: the map y. */
    public int b;
    /** Kind: 3 hero, 0 field object, 4 side object, 2 drop, 5 NPC. */
    public int c;
}
