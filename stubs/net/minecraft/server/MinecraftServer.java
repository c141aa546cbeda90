package net.minecraft.server;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

/** Stand-in for the host's (integrated) server: one level and its players, ticked together. */
public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel level = new ServerLevel(this);

    public PlayerList m_6846_() {
        return playerList;
    }

    public ServerLevel m_129783_() {
        return level;
    }

    /** One game tick: time passes, then each player ticks. */
    public void tick() {
        level.tickTime();
        for (ServerPlayer player : List.copyOf(playerList.m_11314_())) player.tick();
    }
}
