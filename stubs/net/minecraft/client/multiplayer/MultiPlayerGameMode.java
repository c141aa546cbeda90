package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;

/**
 * Stand-in for the host's client game mode: the player's actions, carried to the server player and
 * run there, as the host's network would carry them.
 */
public class MultiPlayerGameMode {
    private final ServerPlayer player;

    public MultiPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** A screen button: the open menu gets the id, then syncs. */
    public void m_105208_(int containerId, int buttonId) {
        AbstractContainerMenu menu = player.f_36096_;
        if (menu.f_38840_ == containerId && menu.m_6875_(player) && menu.m_6366_(player, buttonId)) menu.m_38946_();
    }

    /** A slot click: the open menu gets it, then syncs. */
    public void m_171799_(int containerId, int slotId, int button, ClickType clickType, Player clientPlayer) {
        AbstractContainerMenu menu = player.f_36096_;
        if (menu.f_38840_ != containerId || !menu.m_6875_(player)) return;
        menu.m_150399_(slotId, button, clickType, player);
        menu.m_38946_();
    }

    /** Right-click in the air with what the hand holds. */
    public InteractionResult useItem(InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (stack.m_41619_()) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> result = stack.m_41720_().m_7203_(player.f_19853_, player, hand);
        if (result.object() != stack) player.m_21008_(hand, result.object());
        return result.result();
    }

    /**
     * Right-click on a block face: unless a listener cancels the event, the block is used (not
     * when sneaking with something in hand); if it does nothing, a held block item is placed
     * against that face.
     */
    public InteractionResult useItemOn(InteractionHand hand, BlockPos pos, Direction face) {
        Level level = player.f_19853_;
        ItemStack stack = player.m_21120_(hand);
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, face);
        if (MinecraftForge.EVENT_BUS.post(event)) return InteractionResult.FAIL;
        BlockState state = level.m_8055_(pos);
        if (!(player.m_6144_() && !stack.m_41619_())) {
            InteractionResult used = state.m_60734_().m_6227_(state, level, pos, player, hand, new BlockHitResult(pos, face));
            if (used.m_19077_()) return used;
        }
        BlockPos target = pos.m_121945_(face);
        if (stack.m_41720_() instanceof BlockItem item && level.m_8055_(target).m_60713_(Blocks.AIR)) {
            level.m_7731_(target, item.m_40614_().m_49966_(), 3);
            stack.m_41774_(1);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    /** Left-click on a block face. */
    public void startDestroyBlock(BlockPos pos, Direction face) {
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, face));
    }

    /** The block breaks, unless a listener cancels it, and its item drops at its centre. */
    public boolean destroyBlock(BlockPos pos) {
        Level level = player.f_19853_;
        BlockState state = level.m_8055_(pos);
        if (state.m_60713_(Blocks.AIR) || MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, player))) return false;
        level.m_7731_(pos, Blocks.AIR.m_49966_(), 3);
        if (state.m_60734_().m_5456_() != Items.AIR) {
            level.m_7967_(new ItemEntity(level, pos.x() + 0.5D, pos.y() + 0.5D, pos.z() + 0.5D, new ItemStack(state.m_60734_())));
        }
        return true;
    }
}
