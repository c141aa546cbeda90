/*
 * Static accessors that read FentaRioConfig values on every call, so no value is cached here.
 * Per-level settings are arrays, and index() turns a one-based level into a position clamped to
 * the array bounds. A few methods combine several settings into derived limits, and the item
 * override lookups reach the external table only while its toggle is on.
 */
package com.fentario;

/**
 * Central access point for balance values.
 */
public final class BalanceConfig {
  private BalanceConfig() {}

  /**
   * Level 1 reads element 0, and any level past the end reuses the last element.
   */
  public static long capacity(int level) {
    return FentaRioConfig.COMPRESSION_CAPACITY[index(level, FentaRioConfig.COMPRESSION_CAPACITY.length)].get();
  }

  public static int slots(int level) {
    // Hard ceiling on the configured slot count.
    return Math.min(FentaRioHandler.MAX_TYPES, FentaRioConfig.EXPANSION_SLOTS[index(level, FentaRioConfig.EXPANSION_SLOTS.length)].get());
  }

  public static int maximumConfiguredSlots() {
    // Passing the array length selects the last element, which gives the slot count of the highest
    // configured level after the MAX_TYPES cap.
    return slots(FentaRioConfig.EXPANSION_SLOTS.length);
  }

  public static long expansionTarget(int currentExpansion) {
    double multiplier = FentaRioConfig.EXPANSION_VALUE_MULTIPLIER.get();
    // With capacity 1000 and multiplier 1.5 the target is 1500. A product that rounds to 0 becomes
    // 1, so a target is never zero.
    return Math.max(1L, Math.round(capacity(currentExpansion) * multiplier));
  }

  public static int requiredFamilies(int currentExpansion) {
    return FentaRioConfig.EXPANSION_REQUIRED_FAMILIES[index(currentExpansion, FentaRioConfig.EXPANSION_REQUIRED_FAMILIES.length)].get();
  }

  public static int minFamilyItemValue(int currentExpansion) {
    return FentaRioConfig.EXPANSION_MIN_FAMILY_ITEM_VALUE[index(currentExpansion, FentaRioConfig.EXPANSION_MIN_FAMILY_ITEM_VALUE.length)].get();
  }

  public static double familyContributionPercent() {
    return FentaRioConfig.EXPANSION_FAMILY_CONTRIBUTION_PERCENT.get();
  }

  public static double maxFamilyContributionPercent(int currentExpansion) {
    // With at most one required family, a single family may supply everything (1.0). Otherwise the
    // cap is never below the per-family contribution percent: with contribution 0.25 and a
    // configured maximum of 0.2, the result is 0.25.
    if (requiredFamilies(currentExpansion) <= 1) return 1.0D;
    return Math.max(
        familyContributionPercent(),
        FentaRioConfig.EXPANSION_MAX_FAMILY_CONTRIBUTION_PERCENT.get());
  }

  public static int defaultCaptureMode() {
    return FentaRioConfig.DEFAULT_CAPTURE_MODE.get();
  }

  public static int maxFilterSlots() {
    return FentaRioConfig.MAX_FILTER_SLOTS.get();
  }

  public static int abilityAltarLevel(AstralAbility ability) {
    // This switch has no default, so a new AstralAbility constant needs a case here or the code
    // will not compile.
    return switch (ability) {
      case SORTING -> FentaRioConfig.QOL_SORTING_ALTAR_LEVEL.get();
      case FILTERS -> FentaRioConfig.QOL_FILTERS_ALTAR_LEVEL.get();
      case RESERVATION -> FentaRioConfig.QOL_RESERVATION_ALTAR_LEVEL.get();
      case UNLOAD_PROTECTION -> FentaRioConfig.QOL_UNLOAD_PROTECTION_ALTAR_LEVEL.get();
      case QUICK_UNLOAD -> FentaRioConfig.QOL_QUICK_UNLOAD_ALTAR_LEVEL.get();
      case QUICK_COLLECT -> FentaRioConfig.QOL_QUICK_COLLECT_ALTAR_LEVEL.get();
      case DESTRUCTION_SLOT -> FentaRioConfig.QOL_DESTRUCTION_SLOT_ALTAR_LEVEL.get();
      case ANNIHILATION_MODE -> FentaRioConfig.QOL_ANNIHILATION_MODE_ALTAR_LEVEL.get();
    };
  }

  public static boolean quickUnloadGloballyEnabled() {
    return FentaRioConfig.ENABLE_SHIFT_RIGHT_QUICK_UNLOAD.get();
  }

  public static boolean quickCollectGloballyEnabled() {
    return FentaRioConfig.ENABLE_SHIFT_LEFT_QUICK_COLLECT.get();
  }

  public static boolean destructionSlotGloballyEnabled() {
    return FentaRioConfig.ENABLE_DESTRUCTION_SLOT.get();
  }

  public static boolean annihilationModeGloballyEnabled() {
    return FentaRioConfig.ENABLE_ANNIHILATION_MODE.get();
  }

  public static boolean abilityGloballyEnabled(AstralAbility ability) {
    // Only four abilities have a global toggle; every other ability counts as enabled.
    return switch (ability) {
      case QUICK_UNLOAD -> quickUnloadGloballyEnabled();
      case QUICK_COLLECT -> quickCollectGloballyEnabled();
      case DESTRUCTION_SLOT -> destructionSlotGloballyEnabled();
      case ANNIHILATION_MODE -> annihilationModeGloballyEnabled();
      default -> true;
    };
  }

  public static boolean developerMode() {
    return FentaRioConfig.DEVELOPER_MODE.get();
  }

  /**
   * Optional data-driven item value/family table, keyed by item id
   * ({@code "namespace:item": value} and {@code "namespace:item": "family"}), read only while
   * {@code useExternalValueTable} is on.
   */
  public static Integer itemValueOverride(String id) {
    // null stands for no override, both when the table is off and when the id has no entry.
    return FentaRioConfig.USE_EXTERNAL_VALUE_TABLE.get() ? AstralValueOverrides.valueOverride(id) : null;
  }

  public static String itemFamilyOverride(String id) {
    // The empty string plays the same no-override role for families.
    return FentaRioConfig.USE_EXTERNAL_VALUE_TABLE.get() ? AstralValueOverrides.familyOverride(id) : "";
  }

  /**
   * For length 5, level 0 gives 0, level 3 gives 2 and level 7 gives 4.
   */
  private static int index(int oneBasedLevel, int length) {
    return Math.max(0, Math.min(oneBasedLevel - 1, length - 1));
  }
}
