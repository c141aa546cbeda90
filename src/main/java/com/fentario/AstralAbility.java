/*
 * Lists abilities, each with a string id and a flag bit taken from its declaration position, so
 * reordering the constants shifts their bits; allMask ORs every flag together.
 */
package com.fentario;

public enum AstralAbility {
    SORTING("sorting"),
    FILTERS("filters"),
    RESERVATION("reservation"),
    UNLOAD_PROTECTION("unload_protection"),
    QUICK_UNLOAD("quick_unload"),
    QUICK_COLLECT("quick_collect"),
    DESTRUCTION_SLOT("destruction_slot"),
    ANNIHILATION_MODE("annihilation_mode");

    private final String id;

    AstralAbility(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    /**
     * Example: RESERVATION has ordinal 2, giving 1 << 2 = 4; with eight constants allMask comes to
     * 255.
     */
    public int bit() {
        return 1 << this.ordinal();
    }

    public static int allMask() {
        int mask = 0;
        for (AstralAbility ability : values()) {
            mask |= ability.bit();
        }
        return mask;
    }
}
