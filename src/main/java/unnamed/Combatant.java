package unnamed;

/** The enemy classes' name for Updatable. */
interface Combatant extends Updatable {
}
