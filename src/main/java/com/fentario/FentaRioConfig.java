/*
 * Defines the mod's Forge configuration. A static initializer walks one ForgeConfigSpec.Builder
 * through five pushed sections (storage, expansion, matrixFacets, developer, astralValue), defines
 * each value with its default and range, and builds SPEC last. Per-level settings are arrays
 * filled by loops that read the matching DEFAULT_* array at the same index. As a result, level
 * i+1, or the transition from i+1 to i+2, lives at index i. The public fields are value handles
 * read elsewhere, and the private constructor prevents instances.
 */
package com.fentario;

import net.minecraftforge.common.ForgeConfigSpec;

public final class FentaRioConfig {
    /**
     * Built only after every define below has run. Each handle is addressed by its pushed section
     * plus its key.
     */
    public static final ForgeConfigSpec SPEC;

    /** Maximum item count per type for Compression Level I through X. */
    public static final ForgeConfigSpec.IntValue[] COMPRESSION_CAPACITY = new ForgeConfigSpec.IntValue[10];
    /** Number of item types available from Expansion Level I through X. */
    public static final ForgeConfigSpec.IntValue[] EXPANSION_SLOTS = new ForgeConfigSpec.IntValue[10];

    /**
     * By its spec comment, required Astral Value = reference capacity × this multiplier, so a
     * 16,000 reference at the default 2.0 asks for 32,000. The range is 0.01 to 1,000.
     */
    public static final ForgeConfigSpec.DoubleValue EXPANSION_VALUE_MULTIPLIER;
    /** Diversity requirements for Expansion transitions I->II through IX->X. */
    public static final ForgeConfigSpec.IntValue[] EXPANSION_REQUIRED_FAMILIES = new ForgeConfigSpec.IntValue[9];
    /**
     * Index i is the transition from level i+1 to i+2, as in EXPANSION_REQUIRED_FAMILIES. The
     * defaults stay 0 through index 3, then rise to 5, 10, 15, 25 and 40.
     */
    public static final ForgeConfigSpec.IntValue[] EXPANSION_MIN_FAMILY_ITEM_VALUE = new ForgeConfigSpec.IntValue[9];
    /**
     * A fraction from 0 to 1 of the target that each counted family must supply; 0.02 of a 32,000
     * target is 640.
     */
    public static final ForgeConfigSpec.DoubleValue EXPANSION_FAMILY_CONTRIBUTION_PERCENT;
    /**
     * A per-family cap from 0.01 to 1.0; at 0.90, one family may supply at most 28,800 of a 32,000
     * target.
     */
    public static final ForgeConfigSpec.DoubleValue EXPANSION_MAX_FAMILY_CONTRIBUTION_PERCENT;

    /**
     * The range is 0 to 2; the spec comment names 0 routed only, 1 ground pickup and 2 intake off.
     */
    public static final ForgeConfigSpec.IntValue DEFAULT_CAPTURE_MODE;

    /**
     * Ranged 1 to 9 with a default of 9, so this value never offers the filter GUI more than nine
     * entries.
     */
    public static final ForgeConfigSpec.IntValue MAX_FILTER_SLOTS;

    /**
     * Quality-of-life abilities are gated by altar tier, not by Compression/Expansion.
     */
    public static final ForgeConfigSpec.IntValue QOL_SORTING_ALTAR_LEVEL;
    /**
     * Each altar-level gate ranges from 1 to 10 and defaults to tier I.
     */
    public static final ForgeConfigSpec.IntValue QOL_FILTERS_ALTAR_LEVEL;
    public static final ForgeConfigSpec.IntValue QOL_RESERVATION_ALTAR_LEVEL;
    public static final ForgeConfigSpec.IntValue QOL_UNLOAD_PROTECTION_ALTAR_LEVEL;
    public static final ForgeConfigSpec.IntValue QOL_QUICK_UNLOAD_ALTAR_LEVEL;
    public static final ForgeConfigSpec.IntValue QOL_QUICK_COLLECT_ALTAR_LEVEL;

    public static final ForgeConfigSpec.IntValue QOL_DESTRUCTION_SLOT_ALTAR_LEVEL;
    public static final ForgeConfigSpec.IntValue QOL_ANNIHILATION_MODE_ALTAR_LEVEL;

    /**
     * On/off switches kept separate from the altar-level gates above; each one defaults to true.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_SHIFT_RIGHT_QUICK_UNLOAD;
    public static final ForgeConfigSpec.BooleanValue ENABLE_SHIFT_LEFT_QUICK_COLLECT;
    public static final ForgeConfigSpec.BooleanValue ENABLE_DESTRUCTION_SLOT;
    public static final ForgeConfigSpec.BooleanValue ENABLE_ANNIHILATION_MODE;

    /**
     * Testing/developer mode.
     * When true, altar and storage progression upgrades are free and ignore normal progression requirements.
     */
    public static final ForgeConfigSpec.BooleanValue DEVELOPER_MODE;

    /**
     * Defaults to true; the spec comment points to a JSON table that is reloaded while the game
     * runs.
     */
    public static final ForgeConfigSpec.BooleanValue USE_EXTERNAL_VALUE_TABLE;

    /**
     * Each array has ten entries to match the ten-level arrays. Making one shorter than its array
     * makes the static initializer throw ArrayIndexOutOfBoundsException.
     */
    private static final int[] DEFAULT_CAPACITY = {16_000, 64_000, 128_000, 256_000, 512_000, 1_000_000, 4_000_000, 8_000_000, 16_000_000, 32_000_000};
    private static final int[] DEFAULT_SLOTS = {5, 8, 12, 17, 23, 30, 40, 56, 80, 128};
    /**
     * Nine entries, one per transition. For example, index 4 (V to VI) asks for 2 families with a
     * per-item value of at least 5.
     */
    private static final int[] DEFAULT_REQUIRED_FAMILIES = {1, 1, 1, 1, 2, 3, 5, 6, 8};
    private static final int[] DEFAULT_MIN_FAMILY_VALUE = {0, 0, 0, 0, 5, 10, 15, 25, 40};

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // Each push opens a section and needs a pop before the next section starts; without it,
        // later keys nest inside this section.
        b.translation("config.fentario.section.storage").push("storage");
        // The builder attaches a pending comment to the next define, so this text lands on the
        // level 1 entry only.
        b.comment("Maximum item count per type for Compression levels I-X.");
        for (int i = 0; i < COMPRESSION_CAPACITY.length; i++) {
            // level is 1-based for keys and translation IDs, while i indexes the arrays. So i = 0
            // defines compressionLevel1Capacity from DEFAULT_CAPACITY[0] = 16,000.
            final int level = i + 1;
            COMPRESSION_CAPACITY[i] = b
                    .translation("config.fentario.compression." + level)
                    .defineInRange("compressionLevel" + level + "Capacity", DEFAULT_CAPACITY[i], 1, Integer.MAX_VALUE);
        }
        b.comment("Number of item types for Expansion levels I-X.");
        for (int i = 0; i < EXPANSION_SLOTS.length; i++) {
            final int level = i + 1;
            // The upper bound comes from FentaRioHandler.MAX_TYPES, so a configured slot count
            // cannot go above that constant.
            EXPANSION_SLOTS[i] = b
                    .translation("config.fentario.expansion_slots." + level)
                    .defineInRange("expansionLevel" + level + "TypeSlots", DEFAULT_SLOTS[i], 1, FentaRioHandler.MAX_TYPES);
        }
        MAX_FILTER_SLOTS = b.comment("Number of item entries available in the whitelist/blacklist GUI.")
                .translation("config.fentario.filter_slots")
                .defineInRange("filterSlots", 9, 1, 9);
        DEFAULT_CAPTURE_MODE = b.comment("0 = Routed only, 1 = Inventory Capture (ground pickup), 2 = automatic intake off.")
                .translation("config.fentario.default_capture_mode")
                .defineInRange("defaultCaptureMode", 0, 0, 2);
        b.pop();

        b.translation("config.fentario.section.expansion").push("expansion");
        EXPANSION_VALUE_MULTIPLIER = b
                .comment("Required Astral Value = reference Compression capacity x multiplier.")
                .translation("config.fentario.value_multiplier")
                .defineInRange("valueMultiplier", 2.0D, 0.01D, 1_000.0D);
        b.comment("Required distinct resource families for transitions I->II through IX->X.");
        for (int i = 0; i < EXPANSION_REQUIRED_FAMILIES.length; i++) {
            // from and to name the transition: i = 0 gives transition1To2RequiredFamilies with
            // default 1, and i = 8 gives transition9To10RequiredFamilies with default 8.
            final int from = i + 1;
            final int to = i + 2;
            EXPANSION_REQUIRED_FAMILIES[i] = b
                    .translation("config.fentario.required_families." + from)
                    .defineInRange("transition" + from + "To" + to + "RequiredFamilies", DEFAULT_REQUIRED_FAMILIES[i], 0, 128);
        }
        b.comment("Minimum per-item Astral Value for a family to count toward diversity.");
        for (int i = 0; i < EXPANSION_MIN_FAMILY_ITEM_VALUE.length; i++) {
            final int from = i + 1;
            final int to = i + 2;
            // Uses the same indexing as the loop above, so transition N to N+1 reads
            // DEFAULT_MIN_FAMILY_VALUE[N − 1]; no upper limit beyond Integer.MAX_VALUE.
            EXPANSION_MIN_FAMILY_ITEM_VALUE[i] = b
                    .translation("config.fentario.min_family_value." + from)
                    .defineInRange("transition" + from + "To" + to + "MinFamilyItemValue", DEFAULT_MIN_FAMILY_VALUE[i], 0, Integer.MAX_VALUE);
        }
        EXPANSION_FAMILY_CONTRIBUTION_PERCENT = b
                .comment("Minimum share of total Expansion target each counted family must contribute. 0.02 = 2%.")
                .translation("config.fentario.family_contribution_percent")
                .defineInRange("familyContributionPercent", 0.02D, 0.0D, 1.0D);
        EXPANSION_MAX_FAMILY_CONTRIBUTION_PERCENT = b
                .comment("Maximum share of the Expansion target that one resource family may contribute once diversity is required.",
                        "0.90 = 90%. Transitions requiring only one family ignore this cap and allow 100%.")
                .translation("config.fentario.max_family_contribution_percent")
                .defineInRange("maxFamilyContributionPercent", 0.90D, 0.01D, 1.0D);
        b.pop();

        b.translation("config.fentario.section.qol_gating").push("matrixFacets");
        // This comment attaches to sortingAltarLevel, the first define that follows it.
        b.comment("Quality-of-life abilities are awakened by altar tier, not by Storage Compression/Expansion.",
                "All defaults are tier I so existing gameplay remains unchanged until a pack author chooses a progression.");
        QOL_SORTING_ALTAR_LEVEL = b.translation("config.fentario.qol.sorting")
                .defineInRange("sortingAltarLevel", 1, 1, 10);
        QOL_FILTERS_ALTAR_LEVEL = b.translation("config.fentario.qol.filters")
                .defineInRange("filtersAltarLevel", 1, 1, 10);
        QOL_RESERVATION_ALTAR_LEVEL = b.translation("config.fentario.qol.reservation")
                .defineInRange("reservationAltarLevel", 1, 1, 10);
        QOL_UNLOAD_PROTECTION_ALTAR_LEVEL = b.translation("config.fentario.qol.unload_protection")
                .defineInRange("unloadProtectionAltarLevel", 1, 1, 10);
        QOL_QUICK_UNLOAD_ALTAR_LEVEL = b.translation("config.fentario.qol.quick_unload")
                .defineInRange("quickUnloadAltarLevel", 1, 1, 10);
        QOL_QUICK_COLLECT_ALTAR_LEVEL = b.translation("config.fentario.qol.quick_collect")
                .defineInRange("quickCollectAltarLevel", 1, 1, 10);
        QOL_DESTRUCTION_SLOT_ALTAR_LEVEL = b.translation("config.fentario.qol.destruction_slot")
                .defineInRange("destructionSlotAltarLevel", 1, 1, 10);
        QOL_ANNIHILATION_MODE_ALTAR_LEVEL = b.translation("config.fentario.qol.annihilation_mode")
                .defineInRange("annihilationModeAltarLevel", 1, 1, 10);
        ENABLE_SHIFT_RIGHT_QUICK_UNLOAD = b.translation("config.fentario.qol.enable_quick_unload")
                .define("enableShiftRightQuickUnload", true);
        ENABLE_SHIFT_LEFT_QUICK_COLLECT = b.translation("config.fentario.qol.enable_quick_collect")
                .define("enableShiftLeftQuickCollect", true);
        ENABLE_DESTRUCTION_SLOT = b.translation("config.fentario.qol.enable_destruction_slot")
                .define("enableDestructionSlot", true);
        ENABLE_ANNIHILATION_MODE = b.translation("config.fentario.qol.enable_annihilation_mode")
                .define("enableAnnihilationMode", true);
        b.pop();

        b.translation("config.fentario.section.developer").push("developer");
        // Defaults to false, so normal progression requirements apply unless someone enables it.
        DEVELOPER_MODE = b.comment("Developer/testing mode. When enabled, altar and storage progression upgrades are free and ignore normal progression requirements.",
                        "Keep this disabled for normal gameplay.")
                   .translation("config.fentario.developer_mode")
                   .define("developerMode", false);
        b.pop();

        b.translation("config.fentario.section.astral_value").push("astralValue");
        // Describes the external table; useExternalValueTable is the only value defined in this
        // section.
        b.comment("Detailed item Value and resource-family tables are stored in config/astral_storage-values.json.",
                "That file is generated automatically and may be edited while the game is running; values are hot-reloaded.");
        USE_EXTERNAL_VALUE_TABLE = b.translation("config.fentario.use_external_value_table")
                .define("useExternalValueTable", true);
        b.pop();

        // build comes after the last pop, so every section is closed and every handle above
        // belongs to SPEC.
        SPEC = b.build();
    }

    private FentaRioConfig() {}
}
