/*
 * Forge event handlers that move items between a held storage cell and the world. Pickups go
 * through StorageRouter, shift-right-click on a block pushes the cell's contents into that block's
 * item handler, and shift-left-click pulls the block's contents into the cell. Each transfer loop
 * simulates first, then really extracts only the accepted amount and inserts it. Anything the real
 * insert refuses goes back to the side it came from, and what that side refuses goes to the
 * player. Clicks on the altar block are left alone.
 */
package com.fentario;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;

@Mod.EventBusSubscriber(modid = "fentario")
public final class CommonEvents {
  private CommonEvents() {}

  @SubscribeEvent
  public static void onPickup(EntityItemPickupEvent event) {
    if (event.getEntity().f_19853_.f_46443_) return;

    ItemEntity entity = event.getItem();
    ItemStack original = entity.m_32055_();
    if (original.m_41619_()) return;

    ItemStack remainder = StorageRouter.routePickup(event.getEntity(), original);
    if (remainder.m_41613_() == original.m_41613_()) return; // nothing was stored

    // The event is cancelled only in this branch; otherwise the entity keeps remainder and the
    // event goes on uncanceled.
    if (remainder.m_41619_()) {
      entity.m_146870_();
      event.setCanceled(true);
    } else {
      entity.m_32045_(remainder);
    }
    event.getEntity().m_150109_().m_6596_();
  }

  @SubscribeEvent
  public static void onShiftRightClickContainer(PlayerInteractEvent.RightClickBlock event) {
    if (event.getLevel().f_46443_ || !event.getEntity().m_6144_()) return;
    if (!BalanceConfig.quickUnloadGloballyEnabled()) return;
    if (event.getLevel().m_8055_(event.getPos()).m_60713_(ModContent.ASTRAL_STORAGE_ALTAR.get())) return;

    ItemStack held = event.getItemStack();
    FentaRioHandler storage = FentaRioCellItem.handler(held);
    // A null handler means the held stack is not a cell; the ability must also be enabled on this
    // cell.
    if (storage == null || !storage.abilityEnabled(AstralAbility.QUICK_UNLOAD)) return;
    IItemHandler target = targetHandler(event);
    if (target == null) return;

    long movedItems = 0L;
    for (int slot = 0; slot < storage.getSlots(); slot++) {
      // Slots the cell marks as unload-locked are never pushed out.
      if (storage.isUnloadLocked(slot)) continue;
      int guard = 0;
      // Caps each slot at 4096 rounds, so a handler that keeps reporting progress cannot keep the
      // loop running forever.
      while (guard++ < 4096) {
        ItemStack probe = storage.extractItem(slot, 64, true);
        if (probe.m_41619_()) break;

        ItemStack simulatedRemainder = ItemHandlerHelper.insertItemStacked(target, probe, true);
        // If the probe holds 64 and the simulated insert leaves 24, then 40 is accepted and only
        // 40 are really extracted.
        int accepted = probe.m_41613_() - simulatedRemainder.m_41613_();
        if (accepted <= 0) break;

        ItemStack extracted = storage.extractItem(slot, accepted, false);
        ItemStack actualRemainder = ItemHandlerHelper.insertItemStacked(target, extracted, false);
        int inserted = extracted.m_41613_() - actualRemainder.m_41613_();
        movedItems += inserted;

        // Whatever the target refused after the real extract is put back into storage, possibly in
        // a different slot, and what storage refuses then goes to the player.
        if (!actualRemainder.m_41619_()) {
          ItemStack rollback = storage.insertAnywhere(actualRemainder, false);
          if (!rollback.m_41619_()) {
            ItemHandlerHelper.giveItemToPlayer(event.getEntity(), rollback);
          }
        }
        // Stops the slot once a real round moves nothing, even if the simulation promised more.
        if (inserted <= 0) break;
      }
    }

    // Cancels only when something moved, so a shift-right-click that moves nothing still reaches
    // the block's normal interaction.
    if (movedItems > 0L) {
      FentaRioCellItem.touch(held);
      event.getEntity().m_5661_(Component.m_237110_("message.fentario.unloaded", movedItems), true);
      event.getEntity().m_150109_().m_6596_();
      event.setCanceled(true);
    }
  }

  @SubscribeEvent
  public static void onShiftLeftClickContainer(PlayerInteractEvent.LeftClickBlock event) {
    if (event.getLevel().f_46443_ || !event.getEntity().m_6144_()) return;
    if (!BalanceConfig.quickCollectGloballyEnabled()) return;
    if (event.getLevel().m_8055_(event.getPos()).m_60713_(ModContent.ASTRAL_STORAGE_ALTAR.get())) return;

    ItemStack held = event.getItemStack();
    FentaRioHandler storage = FentaRioCellItem.handler(held);
    if (storage == null || !storage.abilityEnabled(AstralAbility.QUICK_COLLECT)) return;

    BlockEntity blockEntity = event.getLevel().m_7702_(event.getPos());
    if (blockEntity == null) return;
    // Uses the clicked face, so a sided inventory exposes the slots for that side.
    IItemHandler source = blockEntity
        .getCapability(ForgeCapabilities.ITEM_HANDLER, event.getFace())
        .orElse(null);
    if (source == null) return;

    long movedItems = 0L;
    for (int sourceSlot = 0; sourceSlot < source.getSlots(); sourceSlot++) {
      int guard = 0;
      while (guard++ < 4096) {
        ItemStack probe = source.extractItem(sourceSlot, 64, true);
        if (probe.m_41619_()) break;

        // insertAnywhere may spread the items across any slots of the cell.
        ItemStack simulatedRemainder = storage.insertAnywhere(probe, true);
        int accepted = probe.m_41613_() - simulatedRemainder.m_41613_();
        if (accepted <= 0) break;

        ItemStack extracted = source.extractItem(sourceSlot, accepted, false);
        // The source may yield nothing even after a successful simulation, and the loop stops
        // then.
        if (extracted.m_41619_()) break;

        ItemStack remainder = storage.insertAnywhere(extracted, false);
        int inserted = extracted.m_41613_() - remainder.m_41613_();
        movedItems += inserted;
        if (!remainder.m_41619_()) {
          // Never void a simulation mismatch: rollback to the source first and
          // return any still-unstorable remainder to the interacting player.
          ItemStack rollback = source.insertItem(sourceSlot, remainder, false);
          if (!rollback.m_41619_()) {
            ItemHandlerHelper.giveItemToPlayer(event.getEntity(), rollback);
          }
        }
        if (inserted <= 0) break;
      }
    }

    // Once the cell has the ability and the block exposes an item handler, the click is consumed
    // even if nothing moved.
    event.setCanceled(true);
    if (movedItems > 0L) {
      FentaRioCellItem.touch(held);
      event.getEntity().m_5661_(Component.m_237110_("message.fentario.collected", movedItems), true);
      event.getEntity().m_150109_().m_6596_();
    }
  }

  /**
   * Same lookup that the left-click handler does inline, using the clicked face.
   */
  private static IItemHandler targetHandler(PlayerInteractEvent.RightClickBlock event) {
    BlockEntity blockEntity = event.getLevel().m_7702_(event.getPos());
    if (blockEntity == null) return null;
    return blockEntity
        .getCapability(ForgeCapabilities.ITEM_HANDLER, event.getFace())
        .orElse(null);
  }
}
