/*
 * Declares the mod's deferred registers for blocks, items and menu types, and the entries filled
 * from them: the altar block with its lore block item, the storage cell, fifteen plain lore items
 * built through item(), and two menu types. Every entry is a supplier, so nothing is constructed
 * until the registers run on the mod event bus. Any .get() on these fields, including those inside
 * catalystForAltarLevel, must wait until then. catalystForAltarLevel maps a target altar level to
 * one of the registered catalyst items.
 */
package com.fentario;

import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Material;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModContent {
    /**
     * All three registers share the "fentario" namespace and take effect only once registered
     * on the mod event bus.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "fentario");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "fentario");
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "fentario");

    /**
     * The block id is reused by ASTRAL_STORAGE_ALTAR_ITEM below, which is allowed because ids only
     * need to be unique within each register.
     */
    public static final RegistryObject<Block> ASTRAL_STORAGE_ALTAR = BLOCKS.register(
            "astral_storage_altar",
            () -> new FentaRioAltarBlock(BlockBehaviour.Properties.m_60939_(Material.f_76278_)
                    .m_60913_(8.0F, 30.0F)
                    .m_60999_()
                    .m_60955_()));

    /**
     * The cell gets its own props() instance, so the extra m_41487_(1) setting applies to the cell
     * alone.
     */
    public static final RegistryObject<Item> ASTRAL_STORAGE_CELL = ITEMS.register(
            "astral_storage_cell",
            () -> new FentaRioCellItem(props().m_41487_(1)));

    /**
     * The supplier calls ASTRAL_STORAGE_ALTAR.get(), which works because Forge fills the block
     * registry before the item registry. The lore key is passed explicitly here because this entry
     * does not go through item().
     */
    public static final RegistryObject<Item> ASTRAL_STORAGE_ALTAR_ITEM = ITEMS.register(
            "astral_storage_altar",
            () -> new LoreBlockItem(ASTRAL_STORAGE_ALTAR.get(), props(), "lore.fentario.astral_storage_altar"));

    public static final RegistryObject<Item> RESONANCE_CATALYST = item("resonance_catalyst");
    public static final RegistryObject<Item> REINFORCED_RESONANCE_CATALYST = item("reinforced_resonance_catalyst");
    public static final RegistryObject<Item> SPATIAL_SHIFT_CATALYST = item("spatial_shift_catalyst");
    public static final RegistryObject<Item> NETHER_STABILIZATION_CATALYST = item("nether_stabilization_catalyst");
    public static final RegistryObject<Item> COLLAPSE_CATALYST = item("collapse_catalyst");
    public static final RegistryObject<Item> STELLAR_CATALYST = item("stellar_catalyst");
    public static final RegistryObject<Item> END_PHASE_CATALYST = item("end_phase_catalyst");
    public static final RegistryObject<Item> SPATIAL_RUPTURE_CATALYST = item("spatial_rupture_catalyst");
    public static final RegistryObject<Item> ASTRAL_CATALYST = item("astral_catalyst");
    public static final RegistryObject<Item> SINGULARITY_CATALYST = item("singularity_catalyst");

    public static final RegistryObject<Item> SPATIAL_MATRIX = item("spatial_matrix");
    public static final RegistryObject<Item> NETHER_RESONANCE_CORE = item("nether_resonance_core");
    public static final RegistryObject<Item> WITHER_STABILIZER = item("wither_stabilizer");
    public static final RegistryObject<Item> END_PHASE_MATRIX = item("end_phase_matrix");
    public static final RegistryObject<Item> ASTRAL_SINGULARITY = item("astral_singularity");

    /**
     * IForgeMenuType.create takes a factory that also receives the network buffer, so StorageMenu
     * and AltarMenu need constructors matching that factory's parameters.
     */
    public static final RegistryObject<MenuType<StorageMenu>> STORAGE_MENU = MENUS.register("storage_menu",
            () -> IForgeMenuType.create(StorageMenu::new));
    public static final RegistryObject<MenuType<AltarMenu>> ALTAR_MENU = MENUS.register("altar_menu",
            () -> IForgeMenuType.create(AltarMenu::new));

    /**
     * Registers a plain lore item keyed by its id, e.g. "collapse_catalyst" gets
     * "lore.fentario.collapse_catalyst". Each id must be unique within ITEMS.
     */
    private static RegistryObject<Item> item(String id) {
        // The id is captured by the supplier, so the lore key is built only when the item is
        // constructed at registration time.
        return ITEMS.register(id, () -> new LoreItem(props(), "lore.fentario." + id));
    }

    /**
     * A new Properties object is returned on each call, so callers can chain further settings
     * without affecting other items.
     */
    private static Item.Properties props() {
        return new Item.Properties().m_41491_(CreativeModeTab.f_40753_);
    }

    /**
     * Levels 2 through 10 each map to exactly one catalyst. Any other value, such as 0, 1 or 11,
     * yields null, so callers must handle null. RESONANCE_CATALYST is not reachable through this
     * method.
     */
    public static Item catalystForAltarLevel(int targetLevel) {
        return switch (targetLevel) {
            case 2 -> REINFORCED_RESONANCE_CATALYST.get();
            case 3 -> SPATIAL_SHIFT_CATALYST.get();
            case 4 -> NETHER_STABILIZATION_CATALYST.get();
            case 5 -> COLLAPSE_CATALYST.get();
            case 6 -> STELLAR_CATALYST.get();
            case 7 -> END_PHASE_CATALYST.get();
            case 8 -> SPATIAL_RUPTURE_CATALYST.get();
            case 9 -> ASTRAL_CATALYST.get();
            case 10 -> SINGULARITY_CATALYST.get();
            default -> null;
        };
    }

    /**
     * The class holds only static registrations and is never instantiated.
     */
    private ModContent() {
    }
}
