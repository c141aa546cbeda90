package appeng.api.config;

/** Stand-in for AE2's "do it" (MODULATE) or "just ask" (SIMULATE). */
public enum Actionable {
    MODULATE, SIMULATE
}
