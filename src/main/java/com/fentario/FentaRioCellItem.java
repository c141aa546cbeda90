/*
 * Storage cell item. Each stack gets a StorageProvider capability, and handler() fetches the
 * FentaRioHandler behind it so the use action and the tooltip can read cell state. Using the cell
 * on the server clears its I/O state, bumping the stack revision through touch when that reports a
 * change, and then opens StorageMenu for the slot the cell was used from. The tooltip lists
 * compression, expansion, cell usage, capture mode, expansion progress and I/O status, and public
 * static helpers turn mode codes into translated text and numbers into short strings and roman
 * numerals.
 */
package com.fentario;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.network.NetworkHooks;

public final class FentaRioCellItem extends Item {
    public FentaRioCellItem(Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public ICapabilityProvider initCapabilities(ItemStack stack, @Nullable CompoundTag nbt) {
        // A fresh provider per stack; the nbt argument is not read.
        return new StorageProvider();
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client side returns at once; everything below runs on the server.
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        FentaRioHandler storage = handler(stack);
        if (storage == null) return InteractionResultHolder.m_19100_(stack);
        if (player instanceof ServerPlayer serverPlayer) {
            // touch is called only when clearAE2IOState returns true, and this happens before the
            // menu opens.
            if (storage.clearAE2IOState()) {
                touch(stack);
            }
            // Slot 40 is the offhand slot
            int sourceSlot = hand == InteractionHand.MAIN_HAND
                ? player.m_150109_().f_35977_
                : 40;
            // The same source slot goes to the server-side menu and, through the buffer, to the
            // client, so both sides build the menu against the same inventory slot.
            NetworkHooks.openScreen(serverPlayer,
                new SimpleMenuProvider((id, inv, p) -> new StorageMenu(id, inv, sourceSlot),
                    Component.m_237115_("container.fentario.storage")),
                buf -> buf.writeInt(sourceSlot));
        }
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The lore line always comes first and the open hint last; the handler lines between them
        // appear only when the capability resolves.
        tooltip.add(Component.m_237115_("lore.fentario.astral_storage_cell").m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC));
        FentaRioHandler storage = handler(stack);
        if (storage != null) {
            tooltip.add(Component.m_237110_("tooltip.fentario.cell.compression", roman(storage.compressionLevel()), format(storage.currentCapacity())).m_130940_(ChatFormatting.AQUA));
            // getSlots supplies the slot count here and also the total on the cells-used line.
            tooltip.add(Component.m_237110_("tooltip.fentario.cell.expansion", roman(storage.expansionLevel()), storage.getSlots()).m_130940_(ChatFormatting.LIGHT_PURPLE));
            FentaRioHandler.CellUsageSummary usage = storage.cellUsageSummary();
            tooltip.add(Component.m_237110_("tooltip.fentario.cell.cells_used", usage.used(), storage.getSlots()).m_130940_(ChatFormatting.AQUA));
            tooltip.add(Component.m_237110_("tooltip.fentario.cell.cells_breakdown", usage.full(), usage.partial(), usage.empty()).m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237110_("tooltip.fentario.cell.auto_intake", captureComponent(storage.captureMode())).m_130940_(ChatFormatting.GRAY));
            // Progress is shown only below expansion level 10; from 10 on, roman prints the level
            // as X.
            if (storage.expansionLevel() < 10) {
                tooltip.add(Component.m_237110_("tooltip.fentario.cell.expansion_progress", format(storage.expansionProgress()), format(storage.expansionTarget())).m_130940_(ChatFormatting.DARK_AQUA));
            }
            if (AE2Compat.isLoaded()) {
                appendAE2IOStatus(level, storage, tooltip);
            }
        }
        tooltip.add(Component.m_237115_("tooltip.fentario.cell.open").m_130940_(ChatFormatting.DARK_GRAY));
    }

    /**
     * Idle adds nothing. A load or unload counts as paused when no activity time is recorded, when
     * the clock reads earlier than the last activity, or when more than 40 ticks have passed. With
     * no level and a recorded time, it counts as active. Example: last activity 1000 is active at
     * 1040 and paused at 1041.
     */
    private static void appendAE2IOStatus(@Nullable Level level, FentaRioHandler storage, List<Component> tooltip) {
        int state = storage.ae2IoState();
        if (state == FentaRioHandler.AE2_IO_IDLE) return;
        boolean paused = false;
        if (state == FentaRioHandler.AE2_IO_LOADING
            || state == FentaRioHandler.AE2_IO_UNLOADING) {
            long lastActivity = storage.ae2IoLastActivityGameTime();
            if (lastActivity <= 0L) {
                paused = true;
            } else if (level != null) {
                long idleTicks = level.m_46467_() - lastActivity;
                paused = idleTicks < 0L || idleTicks > 40L;
            }
        }
        if (state == FentaRioHandler.AE2_IO_LOADING) {
            tooltip.add(Component.m_237115_(paused
                ? "tooltip.fentario.ae2.io.loading_paused"
                : "tooltip.fentario.ae2.io.loading")
                .m_130940_(paused ? ChatFormatting.YELLOW : ChatFormatting.AQUA));
            // Loading shows only the amount received, while unloading also shows the exportable
            // total it is working through.
            tooltip.add(Component.m_237110_("tooltip.fentario.ae2.io.received", format(storage.ae2IoTransferred())).m_130940_(ChatFormatting.DARK_GRAY));
        } else if (state == FentaRioHandler.AE2_IO_UNLOADING) {
            tooltip.add(Component.m_237115_(paused
                ? "tooltip.fentario.ae2.io.unloading_paused"
                : "tooltip.fentario.ae2.io.unloading")
                .m_130940_(paused ? ChatFormatting.YELLOW : ChatFormatting.GOLD));
            tooltip.add(Component.m_237110_("tooltip.fentario.ae2.io.unload_progress", format(storage.ae2IoTransferred()), format(storage.ae2ExportableStoredItems())).m_130940_(ChatFormatting.DARK_GRAY));
        } else if (state == FentaRioHandler.AE2_IO_COMPLETED) {
            // Any direction other than a load reads as an unload.
            String key = storage.ae2IoDirection() == FentaRioHandler.AE2_IO_DIRECTION_LOAD
                ? "tooltip.fentario.ae2.io.load_complete"
                : "tooltip.fentario.ae2.io.unload_complete";
            tooltip.add(Component.m_237115_(key).m_130940_(ChatFormatting.GREEN));
            tooltip.add(Component.m_237110_("tooltip.fentario.ae2.io.transferred", format(storage.ae2IoTransferred())).m_130940_(ChatFormatting.DARK_GRAY));
            // The protected-remains line appears only for a completed transfer whose detail code
            // says so.
            if (storage.ae2IoDetail() == FentaRioHandler.AE2_IO_DETAIL_PROTECTED_REMAINS) {
                tooltip.add(Component.m_237110_("tooltip.fentario.ae2.io.protected_remains",
                    format(storage.ae2ProtectedStoredItems())).m_130940_(ChatFormatting.DARK_PURPLE));
            }
        } else if (state == FentaRioHandler.AE2_IO_BLOCKED) {
            tooltip.add(Component.m_237115_("tooltip.fentario.ae2.io.blocked").m_130940_(ChatFormatting.RED));
            tooltip.add(Component.m_237115_(ae2BlockReasonKey(storage.ae2IoDetail())).m_130940_(ChatFormatting.GRAY));
        }
    }

    /**
     * Unknown reason codes fall back to the generic text.
     */
    private static String ae2BlockReasonKey(int reason) {
        return switch (reason) {
            case FentaRioHandler.AE2_IO_DETAIL_IMPORT_DISABLED -> "tooltip.fentario.ae2.io.block.import_disabled";
            case FentaRioHandler.AE2_IO_DETAIL_EXPORT_DISABLED -> "tooltip.fentario.ae2.io.block.export_disabled";
            case FentaRioHandler.AE2_IO_DETAIL_FILTERED -> "tooltip.fentario.ae2.io.block.filtered";
            case FentaRioHandler.AE2_IO_DETAIL_EXISTING_TYPES_ONLY -> "tooltip.fentario.ae2.io.block.existing_only";
            case FentaRioHandler.AE2_IO_DETAIL_NO_COMPATIBLE_SPACE -> "tooltip.fentario.ae2.io.block.no_space";
            default -> "tooltip.fentario.ae2.io.block.generic";
        };
    }

    @Nullable
    public static FentaRioHandler handler(ItemStack stack) {
        // Returns null for a null or empty stack. Also null when the item-handler capability is
        // absent or is not an FentaRioHandler.
        if (stack == null || stack.m_41619_()) return null;
        return stack.getCapability(ForgeCapabilities.ITEM_HANDLER).resolve()
            .filter(FentaRioHandler.class::isInstance)
            .map(FentaRioHandler.class::cast)
            .orElse(null);
    }

    /**
     * Only storage cell stacks change. FentaRioRevision goes up by one on each call.
     */
    public static void touch(ItemStack stack) {
        if (stack == null || stack.m_41619_() || !stack.m_150930_(ModContent.ASTRAL_STORAGE_CELL.get())) return;
        // The tag is created if absent, and a missing revision reads as 0, so the first touch
        // stores 1.
        CompoundTag tag = stack.m_41784_();
        tag.m_128356_("FentaRioRevision", tag.m_128454_("FentaRioRevision") + 1L);
    }

    /**
     * Any mode other than inventory or off reads as routed; the short and description helpers
     * below use the same mapping with different key suffixes.
     */
    public static Component captureComponent(int mode) {
        return switch (mode) {
            case FentaRioHandler.CAPTURE_INVENTORY -> Component.m_237115_("mode.fentario.capture.inventory");
            case FentaRioHandler.CAPTURE_OFF -> Component.m_237115_("mode.fentario.capture.off");
            default -> Component.m_237115_("mode.fentario.capture.routed");
        };
    }

    public static Component captureButtonComponent(int mode) {
        return switch (mode) {
            case FentaRioHandler.CAPTURE_INVENTORY -> Component.m_237115_("mode.fentario.capture.inventory.short");
            case FentaRioHandler.CAPTURE_OFF -> Component.m_237115_("mode.fentario.capture.off.short");
            default -> Component.m_237115_("mode.fentario.capture.routed.short");
        };
    }

    public static Component captureDescriptionComponent(int mode) {
        return switch (mode) {
            case FentaRioHandler.CAPTURE_INVENTORY -> Component.m_237115_("mode.fentario.capture.inventory.desc");
            case FentaRioHandler.CAPTURE_OFF -> Component.m_237115_("mode.fentario.capture.off.desc");
            default -> Component.m_237115_("mode.fentario.capture.routed.desc");
        };
    }

    /**
     * Any mode other than whitelist or blacklist reads as accept-all, here and in the description
     * helper.
     */
    public static Component filterComponent(int mode) {
        return switch (mode) {
            case FentaRioHandler.FILTER_WHITELIST -> Component.m_237115_("mode.fentario.filter.whitelist");
            case FentaRioHandler.FILTER_BLACKLIST -> Component.m_237115_("mode.fentario.filter.blacklist");
            default -> Component.m_237115_("mode.fentario.filter.accept_all");
        };
    }

    public static Component filterDescriptionComponent(int mode) {
        return switch (mode) {
            case FentaRioHandler.FILTER_WHITELIST -> Component.m_237115_("mode.fentario.filter.whitelist.desc");
            case FentaRioHandler.FILTER_BLACKLIST -> Component.m_237115_("mode.fentario.filter.blacklist.desc");
            default -> Component.m_237115_("mode.fentario.filter.accept_all.desc");
        };
    }

    /**
     * Picks the largest suffix the value reaches, and Locale.ROOT keeps the decimal point a dot.
     * For example, 1_500 gives 1.5k and 2_345_678 gives 2.35M. 999_999 gives 1000.0k because
     * rounding happens after the suffix is chosen, and negatives print unchanged.
     */
    public static String format(long value) {
        if (value >= 1_000_000_000L) return String.format(Locale.ROOT, "%.2fB", value / 1_000_000_000D);
        if (value >= 1_000_000L) return String.format(Locale.ROOT, "%.2fM", value / 1_000_000D);
        if (value >= 1_000L) return String.format(Locale.ROOT, "%.1fk", value / 1_000D);
        return Long.toString(value);
    }

    /**
     * Only 1 to 9 have their own numerals; 0, negatives and anything from 10 up print X.
     */
    public static String roman(int level) {
        return switch (level) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            case 6 -> "VI";
            case 7 -> "VII";
            case 8 -> "VIII";
            case 9 -> "IX";
            default -> "X";
        };
    }
}
