package net.minecraft.server.level;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * Stand-in for the host's server-side player. Its client is this JVM's single-player client:
 * messages go to it, and closing the menu here closes the screen there.
 */
public class ServerPlayer extends Player {
    private int containerCounter;

    public ServerPlayer(ServerLevel level) {
        super(level);
    }

    public int nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        Minecraft.m_91087_().f_91074_.m_5661_(message, actionBar);
    }

    /** Pre- and post-tick events around closing a menu that is no longer valid and syncing the open one. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        if (f_36096_ != f_36095_ && !f_36096_.m_6875_(this)) m_6915_();
        f_36096_.m_38946_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    /** The server closes the menu and tells the client to close its screen. */
    @Override
    public void m_6915_() {
        Minecraft.m_91087_().f_91074_.clientSideCloseContainer();
        doCloseContainer();
    }

    public void doCloseContainer() {
        f_36096_.m_6877_(this);
        super.m_6915_();
    }
}
