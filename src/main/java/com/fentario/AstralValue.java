/*
 * Gives vanilla item IDs a fixed Astral Value and a resource-family name, then answers lookups for
 * ItemStacks. The static initializer builds the tables once. The helpers ore, tools and armor turn
 * one base figure into several IDs through add, which adds the "minecraft:" prefix and writes
 * VALUES and FAMILIES together, so both maps share keys. valueOf and familyOf check BalanceConfig
 * overrides before the built-in tables, and valueOf scales damageable stacks by the part that
 * remains. FAMILY_ICONS maps each family to a display item for representativeId and
 * representativeStack.
 */
package com.fentario;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class AstralValue {
    /**
     * Keys are full "minecraft:" IDs. LinkedHashMap keeps insertion order, and defaultValues hands
     * out entries in that order. A later add for the same ID replaces the earlier value.
     */
    private static final Map<String, Integer> VALUES = new LinkedHashMap<>();
    private static final Map<String, String> FAMILIES = new LinkedHashMap<>();
    /**
     * Maps a family name to an item ID string. Only the two representative methods read it;
     * valueOf and familyOf never do.
     */
    private static final Map<String, String> FAMILY_ICONS = new LinkedHashMap<>();

    static {
        // Armor = 5/8/7/4 ingot equivalents; Tools = 3 for tools, 1 for shovels, 2 for sword/hoe.
        add("rotten_flesh", 1, "zombie"); add("bone", 1, "skeleton"); add("string", 1, "spider");
        add("coal", 2, "coal"); add("charcoal", 2, "coal"); add("gunpowder", 2, "creeper"); add("spider_eye", 2, "spider");
        add("redstone", 3, "redstone"); add("slime_ball", 3, "slime"); add("lapis_lazuli", 4, "lapis");
        add("magma_cream", 4, "magma"); add("amethyst_shard", 4, "amethyst");
        // ore gives the raw, stone-ore and deepslate-ore forms the same value, so ore("iron", 10)
        // creates three entries at 10, below iron_ingot's 12.
        ore("copper", 5); add("quartz", 6, "quartz"); ore("iron", 10); add("ender_pearl", 12, "ender");
        ore("gold", 15); add("blaze_rod", 15, "blaze"); add("dragon_breath", 15, "end"); add("ghast_tear", 20, "ghast");
        add("shulker_shell", 30, "shulker"); add("diamond", 40, "diamond"); add("wither_skeleton_skull", 40, "wither");
        add("emerald", 50, "emerald"); add("ancient_debris", 80, "netherite"); add("totem_of_undying", 80, "totem");
        add("netherite_scrap", 100, "netherite"); add("nether_star", 250, "wither");

        // Block entries are not exactly nine times the item: iron_block is 124, against 9 × 12 =
        // 108.
        add("copper_ingot", 6, "copper"); add("iron_ingot", 12, "iron"); add("gold_ingot", 18, "gold");
        add("coal_block", 21, "coal"); add("quartz_block", 28, "quartz"); add("redstone_block", 31, "redstone");
        add("lapis_block", 41, "lapis"); add("copper_block", 62, "copper"); add("iron_block", 124, "iron"); add("gold_block", 186, "gold");
        add("diamond_block", 414, "diamond"); add("emerald_block", 518, "emerald"); add("netherite_ingot", 543, "netherite"); add("netherite_block", 5620, "netherite");
        add("raw_copper_block", 52, "copper"); add("raw_iron_block", 104, "iron"); add("raw_gold_block", 155, "gold");

        // tools and armor take the ingot-equivalent unit. For iron at 12, the pickaxe is round(3 ×
        // 12 × 1.25) = 45 and the helmet is round(5 × 12 × 1.25) = 75.
        tools("iron", 12, "iron"); tools("golden", 18, "gold"); tools("diamond", 40, "diamond");
        armor("iron", 12, "iron"); armor("golden", 18, "gold"); armor("diamond", 40, "diamond");
        // Netherite gear is given as literal figures passed through round, so 866.25 becomes 866.
        add("netherite_pickaxe", round(866.25), "netherite"); add("netherite_axe", round(866.25), "netherite"); add("netherite_shovel", round(741.25), "netherite");
        add("netherite_sword", round(803.75), "netherite"); add("netherite_hoe", round(803.75), "netherite");
        add("netherite_helmet", round(991.25), "netherite"); add("netherite_chestplate", round(1178.75), "netherite");
        add("netherite_leggings", round(1116.25), "netherite"); add("netherite_boots", round(928.75), "netherite");

        // Each of the 24 families named by the add calls above gets exactly one icon here.
        familyIcon("zombie", "minecraft:rotten_flesh");
        familyIcon("skeleton", "minecraft:bone");
        familyIcon("spider", "minecraft:string");
        familyIcon("coal", "minecraft:coal");
        familyIcon("creeper", "minecraft:gunpowder");
        familyIcon("redstone", "minecraft:redstone");
        familyIcon("slime", "minecraft:slime_ball");
        familyIcon("lapis", "minecraft:lapis_lazuli");
        familyIcon("magma", "minecraft:magma_cream");
        familyIcon("amethyst", "minecraft:amethyst_shard");
        familyIcon("copper", "minecraft:copper_ingot");
        familyIcon("quartz", "minecraft:quartz");
        familyIcon("iron", "minecraft:iron_ingot");
        familyIcon("ender", "minecraft:ender_pearl");
        familyIcon("gold", "minecraft:gold_ingot");
        familyIcon("blaze", "minecraft:blaze_rod");
        familyIcon("end", "minecraft:dragon_breath");
        familyIcon("ghast", "minecraft:ghast_tear");
        familyIcon("shulker", "minecraft:shulker_shell");
        familyIcon("diamond", "minecraft:diamond");
        familyIcon("wither", "minecraft:nether_star");
        familyIcon("emerald", "minecraft:emerald");
        familyIcon("netherite", "minecraft:netherite_ingot");
        familyIcon("totem", "minecraft:totem_of_undying");
    }

    /**
     * External config can override individual item values; the built-in table is the fallback. Durability-based tools and armor are depleted proportionally.
     */
    public static int valueOf(ItemStack stack) {
        // A null stack, or one for which m_41619_() is true, is worth 0 before any lookup happens.
        if (stack == null || stack.m_41619_()) return 0;
        String id = id(stack);
        // A non-null override replaces the table entry even when it is lower. An override of 0 or
        // less makes the item worth 0 through the check below.
        Integer override = BalanceConfig.itemValueOverride(id);
        int base = override != null ? override : VALUES.getOrDefault(id, 0);
        if (base <= 0) return 0;
        // When m_41763_() is true, the value scales by (m_41776_() − m_41773_()) / m_41776_(),
        // floored at 0. For example, an iron pickaxe worth 45 with 250 and 100 gives 45 × 0.6 =
        // 27. A max of 0 skips scaling, which avoids dividing by zero.
        if (stack.m_41763_()) {
            int max = stack.m_41776_();
            if (max > 0) {
                double remaining = Math.max(0D, (max - stack.m_41773_()) / (double) max);
                base = (int) Math.round(base * remaining);
            }
        }
        return Math.max(0, base);
    }

    public static String familyOf(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return "";
        String id = id(stack);
        // The result is dereferenced with isEmpty, so itemFamilyOverride has to return a string
        // rather than null. An empty string means there is no override.
        String override = BalanceConfig.itemFamilyOverride(id);
        if (!override.isEmpty()) return override;
        return FAMILIES.getOrDefault(id, "");
    }

    /**
     * Returns the registry key as namespace:path text, the same form the tables use as keys, or ""
     * when the item has no key.
     */
    public static String id(ItemStack stack) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key == null ? "" : key.toString();
    }

    private static void ore(String name, int value) {
        add("raw_" + name, value, name); add(name + "_ore", value, name); add("deepslate_" + name + "_ore", value, name);
    }

    private static void tools(String prefix, int unit, String family) {
        add(prefix + "_pickaxe", round(3 * unit * 1.25), family); add(prefix + "_axe", round(3 * unit * 1.25), family);
        // Math.round sends .5 upward, so a golden shovel at 1 × 18 × 1.25 = 22.5 becomes 23.
        add(prefix + "_shovel", round(1 * unit * 1.25), family); add(prefix + "_sword", round(2 * unit * 1.25), family);
        add(prefix + "_hoe", round(2 * unit * 1.25), family);
    }

    private static void armor(String prefix, int unit, String family) {
        add(prefix + "_helmet", round(5 * unit * 1.25), family); add(prefix + "_chestplate", round(8 * unit * 1.25), family);
        add(prefix + "_leggings", round(7 * unit * 1.25), family); add(prefix + "_boots", round(4 * unit * 1.25), family);
    }

    /**
     * Returns the default vanilla item that visually represents a resource family.
     * The fallback is used when the family has no registered icon.
     */
    public static String representativeId(String family, ItemStack fallback) {
        // A null or empty family goes straight to the fallback's ID. The icon ID is returned only
        // if its text parses and the item exists in the registry.
        if (family == null || family.isEmpty()) return id(fallback);
        String preferred = FAMILY_ICONS.getOrDefault(family, "");
        if (!preferred.isEmpty()) {
            ResourceLocation key = ResourceLocation.m_135820_(preferred);
            if (key != null && ForgeRegistries.ITEMS.containsKey(key)) return preferred;
        }
        return id(fallback);
    }

    public static ItemStack representativeStack(String family, String fallbackId) {
        // fallbackId serves only as the default of the map lookup. It is used when the family has
        // no icon, but an icon that fails to resolve yields f_41583_ instead of the fallback. A
        // null family or fallback is turned into an empty string first.
        String id = FAMILY_ICONS.getOrDefault(family == null ? "" : family, fallbackId == null ? "" : fallbackId);
        ResourceLocation key = ResourceLocation.m_135820_(id);
        if (key != null && ForgeRegistries.ITEMS.containsKey(key)) return new ItemStack(ForgeRegistries.ITEMS.getValue(key));
        return ItemStack.f_41583_;
    }

    /**
     * Both methods return fresh copies, so callers can edit them without changing the built-in
     * tables.
     */
    public static Map<String, Integer> defaultValues() { return new LinkedHashMap<>(VALUES); }
    public static Map<String, String> defaultFamilies() { return new LinkedHashMap<>(FAMILIES); }

    private static int round(double value) { return (int) Math.round(value); }

    private static void familyIcon(String family, String itemId) { FAMILY_ICONS.put(family, itemId); }

    private static void add(String path, int value, String family) {
        // Always prefixes the vanilla namespace and writes both maps, which keeps their key sets
        // identical.
        String id = "minecraft:" + path;
        VALUES.put(id, value);
        FAMILIES.put(id, family);
    }

    private AstralValue() {}
}
