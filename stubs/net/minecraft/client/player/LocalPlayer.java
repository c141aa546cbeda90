package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** Stand-in for the host's client-side player, joined to its server-side player in this JVM. */
public class LocalPlayer extends Player {
    /** The server end of the single-player connection. */
    public final ServerPlayer serverPlayer;
    /** The messages shown to the player, in order. */
    public final List<Component> chat = new ArrayList<>();
    private final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ServerPlayer serverPlayer) {
        super(level);
        this.minecraft = minecraft;
        this.serverPlayer = serverPlayer;
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        chat.add(message);
    }

    /** The client closes its screen and tells the server to close the menu. */
    @Override
    public void m_6915_() {
        serverPlayer.doCloseContainer();
        clientSideCloseContainer();
    }

    public void clientSideCloseContainer() {
        f_36096_.m_6877_(this);
        super.m_6915_();
        minecraft.m_91152_(null);
    }
}
