package com.fentario;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

/**
 * The altar block. Its tier (I to X) lives in the block state and starts at I; AltarMenu raises it.
 */
public final class FentaRioAltarBlock extends Block {
    public static final IntegerProperty TIER = IntegerProperty.m_61631_("tier", 1, 10);

    public FentaRioAltarBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(TIER, 1));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(TIER);
    }

    /**
     * Opens the altar menu on the server. The block position goes to the client, where
     * AltarMenu(int, Inventory, FriendlyByteBuf) reads it back.
     */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            NetworkHooks.openScreen(serverPlayer,
                new SimpleMenuProvider((id, inv, p) -> new AltarMenu(id, inv, pos), m_49954_()), pos);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
