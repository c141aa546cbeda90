package appeng.api.stacks;

/** Stand-in for AE2's key of a stored resource. */
public abstract class AEKey {
}
