/*
 * Registers air, then the listed blocks with a block item each, then items parsed from the list;
 * calls after the first do nothing.
 */
package net.minecraft.server;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Material;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Stand-in for the host's start-up registration: a short list of vanilla blocks and items. When
 * the "mods" setting names astraldragonpickaxe, that other mod's stand-in is registered here too:
 * one plain pickaxe in its namespace.
 */
public final class Bootstrap {
    /** Item id, then its stack size, then its durability for a damageable item. */
    private static final String[] ITEMS = {
        "dirt", "stick", "coal", "redstone", "lapis_lazuli", "quartz", "amethyst_shard", "bone", "string",
        "rotten_flesh", "gunpowder", "raw_iron", "copper_ingot", "iron_ingot", "gold_ingot", "diamond", "emerald",
        "ender_pearl:16", "blaze_rod", "netherite_ingot", "nether_star", "iron_pickaxe:1:250", "diamond_pickaxe:1:1561"
    };
    private static final String[] BLOCKS = {"stone", "iron_ore"};
    private static boolean done;

    private Bootstrap() {
    }

    public static void m_135870_() {
        if (done) return;
        done = true;
        ForgeRegistries.BLOCKS.register("minecraft:air", Blocks.AIR);
        ForgeRegistries.ITEMS.register("minecraft:air", Items.AIR);
        for (String id : BLOCKS) block(id, new Block(BlockBehaviour.Properties.m_60939_(Material.f_76278_)));
        block("chest", new ChestBlock(BlockBehaviour.Properties.m_60939_(Material.f_76278_)));
        for (String entry : ITEMS) {
            // "ender_pearl:16" gives stack size 16, "iron_pickaxe:1:250" gives size 1 and
            // durability 250, and a bare id keeps both defaults.
            String[] parts = entry.split(":");
            Item.Properties properties = new Item.Properties();
            if (parts.length > 1) properties.m_41487_(Integer.parseInt(parts[1]));
            if (parts.length > 2) properties.m_41503_(Integer.parseInt(parts[2]));
            ForgeRegistries.ITEMS.register("minecraft:" + parts[0], new Item(properties));
        }
        if (ModList.get().isLoaded("astraldragonpickaxe")) {
            ForgeRegistries.ITEMS.register("astraldragonpickaxe:dragon_pickaxe", new Item(new Item.Properties().m_41503_(1561)));
        }
    }

    private static void block(String id, Block block) {
        ForgeRegistries.BLOCKS.register("minecraft:" + id, block);
        ForgeRegistries.ITEMS.register("minecraft:" + id, new BlockItem(block, new Item.Properties()));
    }
}
