/*
 * Feeds item stacks into the storage cells a player carries, and looks those cells up. storages()
 * rescans the player's inventory on every call. It wraps each slot whose stack yields a
 * FentaRioHandler and orders the results by descending priority, then by slot index. route() walks
 * that order and skips handlers that refuse the current kind of transfer, pickup or routed. It
 * passes the leftover into each remaining handler, touches a cell's stack whenever it took at
 * least one item, and returns whatever no cell accepted.
 */
package com.fentario;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class StorageRouter {
    private StorageRouter() {
    }

    public static ItemStack routePickup(Player player, ItemStack incoming) {
        return route(player, incoming, true);
    }

    public static ItemStack routeRouted(Player player, ItemStack incoming) {
        return route(player, incoming, false);
    }

    /**
     * Example: with 10 incoming items, the first cell takes 6 and is touched, and the second
     * refuses this transfer kind and is skipped. The third takes the last 4, and the loop then
     * stops at the emptiness check.
     */
    private static ItemStack route(Player player, ItemStack incoming, boolean pickup) {
        ItemStack remainder = incoming.m_41777_();
        for (Entry entry : storages(player)) {
            if (remainder.m_41619_()) {
                break;
            }
            if ((pickup && !entry.handler.acceptsPickup()) || (!pickup && !entry.handler.acceptsRouted())) {
                continue;
            }
            int before = remainder.m_41613_();
            remainder = entry.handler.insertAnywhere(remainder, false);
            if (remainder.m_41613_() < before) {
                FentaRioCellItem.touch(entry.stack);
            }
        }
        return remainder;
    }

    /**
     * This returns the top-ordered cell whether or not it accepts pickup or routed items, or null
     * when the player carries no cell.
     */
    public static FentaRioHandler firstStorage(Player player) {
        List<Entry> list = storages(player);
        return list.isEmpty() ? null : list.get(0).handler;
    }

    public static boolean hasRoutedStorage(Player player) {
        for (Entry entry : storages(player)) {
            if (entry.handler.acceptsRouted()) {
                return true;
            }
        }
        return false;
    }

    private static List<Entry> storages(Player player) {
        List<Entry> result = new ArrayList<>();
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            // Slots without a cell give a null handler and are left out.
            FentaRioHandler handler = FentaRioCellItem.handler(stack);
            if (handler != null) {
                result.add(new Entry(handler, stack, i));
            }
        }
        // Negating priority sorts the highest first, and ties go to the lower slot. For example,
        // priority 5 in slot 9, priority 5 in slot 2 and priority 1 in slot 0 come out as slot 2,
        // slot 9, slot 0.
        result.sort(Comparator.comparingInt((Entry entry) -> -entry.handler.priority())
                .thenComparingInt(entry -> entry.inventoryIndex));
        return result;
    }

    private record Entry(FentaRioHandler handler, ItemStack stack, int inventoryIndex) {
    }
}
