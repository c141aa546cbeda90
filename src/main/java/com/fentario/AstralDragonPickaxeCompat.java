/*
 * Routes a player's block-break loot into routed storage while the main hand holds an item from
 * the ADP_MODID namespace. onBreak opens or extends a per-player capture window in the shared
 * WINDOWS map and records an inventory snapshot as its baseline. While the window is open,
 * onItemSpawn sends nearby dropped item entities through StorageRouter.routeRouted. Each tick,
 * onPlayerTick routes whatever is new in the inventory compared with the baseline, refreshes the
 * baseline, and drops the window once it expires.
 */
package com.fentario;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = FentaRio.MODID)
public final class AstralDragonPickaxeCompat {
    private static final String ADP_MODID = "astraldragonpickaxe";

    /**
     * Per-player capture state: baseline is the grouped inventory contents last recorded, and
     * expiresAt is the game time up to which drops are still captured.
     */
    private static final class CaptureWindow {
        List<Group> baseline;
        long expiresAt;

        CaptureWindow(List<Group> baseline, long expiresAt) {
            this.baseline = baseline;
            this.expiresAt = expiresAt;
        }
    }

    private static final Map<UUID, CaptureWindow> WINDOWS = new HashMap<>();

    private AstralDragonPickaxeCompat() {}

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        if (!ModList.get().isLoaded(ADP_MODID)) return;
        if (!isAdpItem(player.m_21205_())) return;
        if (!StorageRouter.hasRoutedStorage(player)) return;

        // Drops from this break are captured for the next two ticks
        long now = player.f_19853_.m_46467_();
        // A repeat break during an open window only pushes the expiry forward and keeps the old
        // baseline, so items gained between breaks still count as new; a break at 100 expires at
        // 102, and another at 101 moves it to 103.
        CaptureWindow current = WINDOWS.get(player.m_20148_());
        if (current == null) {
            WINDOWS.put(player.m_20148_(), new CaptureWindow(snapshot(player), now + 2L));
        } else {
            current.expiresAt = now + 2L;
        }
    }

    @SubscribeEvent
    public static void onItemSpawn(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getEntity() instanceof ItemEntity itemEntity)) return;

        ItemStack original = itemEntity.m_32055_();
        if (original.m_41619_()) return;

        // Players in other levels, without a window or out of range are skipped; the first player
        // whose storage accepts at least one item claims this entity, and the loop returns.
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            if (player.f_19853_ != level) continue;
            CaptureWindow window = WINDOWS.get(player.m_20148_());
            if (window == null) continue;
            // A spawn at exactly expiresAt is still captured: with expiresAt 102, a spawn at 102
            // is routed and one at 103 is not.
            if (level.m_46467_() > window.expiresAt) continue;
            // The squared-distance check limits capture to items within 8 blocks of the player.
            if (player.m_20280_(itemEntity) > 64.0D) continue;
            if (!StorageRouter.hasRoutedStorage(player)) continue;

            ItemStack remainder = StorageRouter.routeRouted(player, original);
            if (remainder.m_41613_() == original.m_41613_()) {
                continue;
            }
            // Full acceptance discards the entity and cancels its join so it never appears;
            // partial acceptance leaves it in the world holding only the remainder.
            if (remainder.m_41619_()) {
                itemEntity.m_146870_();
                event.setCanceled(true);
            } else {
                itemEntity.m_32045_(remainder);
            }
            player.m_150109_().m_6596_();
            return;
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        CaptureWindow window = WINDOWS.get(player.m_20148_());
        if (window == null) return;

        // Routing must come before re-snapshotting; taking the snapshot first would fold new
        // arrivals into the baseline, and they would never be routed.
        routeNewInventoryItems(player, window.baseline);
        window.baseline = snapshot(player);
        // The final tick still routes the inventory before the window is removed, matching
        // onItemSpawn, which accepts spawns up to expiresAt inclusive.
        if (player.f_19853_.m_46467_() >= window.expiresAt) {
            WINDOWS.remove(player.m_20148_());
        }
    }

    // Moves items that appeared in the inventory since the baseline into routed storage
    private static void routeNewInventoryItems(ServerPlayer player, List<Group> baseline) {
        List<Group> remaining = copyGroups(baseline);
        int mainHand = player.m_150109_().f_35977_;
        // Only slots 0 to 35 are compared, and the selected hotbar slot and storage cells are
        // skipped here and in snapshot alike, so the held tool is never routed.
        for (int slot = 0; slot < 36; slot++) {
            if (slot == mainHand) continue;
            ItemStack current = player.m_150109_().m_8020_(slot);
            if (current.m_41619_() || current.m_150930_(ModContent.ASTRAL_STORAGE_CELL.get())) continue;
            // Baseline counts are used up slot by slot: a baseline of 20 cobblestone against slots
            // now holding 64 and 10 gives 44 new in the first slot and 10 in the second.
            int oldCount = consumeBaseline(remaining, current, current.m_41613_());
            int newlyAdded = current.m_41613_() - oldCount;
            if (newlyAdded <= 0) continue;
            ItemStack incoming = current.m_41777_();
            incoming.m_41764_(newlyAdded);
            // Only the accepted part is taken from the slot; whatever routing rejects stays in the
            // inventory.
            ItemStack remainder = StorageRouter.routeRouted(player, incoming);
            int accepted = newlyAdded - remainder.m_41613_();
            if (accepted > 0) {
                current.m_41774_(accepted);
            }
        }
        player.m_150109_().m_6596_();
    }

    private static List<Group> snapshot(ServerPlayer player) {
        List<Group> groups = new ArrayList<>();
        int mainHand = player.m_150109_().f_35977_;
        for (int slot = 0; slot < 36; slot++) {
            if (slot == mainHand) continue;
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (stack.m_41619_() || stack.m_150930_(ModContent.ASTRAL_STORAGE_CELL.get())) continue;
            Group group = findGroup(groups, stack);
            if (group == null) {
                groups.add(new Group(one(stack), stack.m_41613_()));
            } else {
                group.count += stack.m_41613_();
            }
        }
        return groups;
    }

    private static List<Group> copyGroups(List<Group> source) {
        List<Group> out = new ArrayList<>(source.size());
        for (Group g : source) {
            out.add(new Group(g.prototype.m_41777_(), g.count));
        }
        return out;
    }

    /**
     * Returns how much of requested was covered by matching groups, decrementing them and removing
     * any that reach zero; requesting 10 against a group of 4 returns 4 and removes the group.
     */
    private static int consumeBaseline(List<Group> groups, ItemStack stack, int requested) {
        int remaining = requested;
        Iterator<Group> iterator = groups.iterator();
        while (iterator.hasNext() && remaining > 0) {
            Group group = iterator.next();
            if (!ItemStack.m_150942_(group.prototype, stack)) continue;
            int used = Math.min(remaining, group.count);
            remaining -= used;
            group.count -= used;
            if (group.count <= 0) {
                iterator.remove();
            }
        }
        return requested - remaining;
    }

    private static Group findGroup(List<Group> groups, ItemStack stack) {
        for (Group group : groups) {
            if (ItemStack.m_150942_(group.prototype, stack)) {
                return group;
            }
        }
        return null;
    }

    /**
     * Count takes no part in the item-and-tags comparison, so a one-item copy serves as the group
     * key.
     */
    private static ItemStack one(ItemStack stack) {
        ItemStack copy = stack.m_41777_();
        copy.m_41764_(1);
        return copy;
    }

    private static boolean isAdpItem(ItemStack stack) {
        if (stack.m_41619_()) return false;
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key != null && ADP_MODID.equals(key.m_135827_());
    }

    private static final class Group {
        final ItemStack prototype;
        int count;

        Group(ItemStack prototype, int count) {
            this.prototype = prototype;
            this.count = count;
        }
    }
}
