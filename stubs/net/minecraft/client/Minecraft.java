package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModLoader;

/**
 * Stand-in for the host's client. Its first use loads the mods and starts a single-player world:
 * an integrated server with one player, and this client's copy of that player. The mouse and key
 * methods are the player's input to the open screen; each first draws a frame at the mouse, as
 * the host does every frame.
 */
public class Minecraft {
    private static Minecraft instance;
    public final Font f_91062_ = new Font();
    public final Options f_91066_ = new Options();
    public final ItemRenderer itemRenderer = new ItemRenderer();
    /** GLFW codes of the keys held down. */
    public final Set<Integer> keysDown = new HashSet<>();
    public MultiPlayerGameMode f_91072_;
    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public Screen f_91080_;
    private MinecraftServer server;

    public static Minecraft m_91087_() {
        if (instance == null) {
            instance = new Minecraft();
            ModLoader.loadMods();
            instance.startWorld();
        }
        return instance;
    }

    /** A new world with a new player, nothing open and nothing held down. */
    public void startWorld() {
        m_91152_(null);
        keysDown.clear();
        server = new MinecraftServer();
        ServerPlayer player = new ServerPlayer(server.m_129783_());
        server.m_6846_().m_11314_().add(player);
        f_91073_ = new ClientLevel();
        f_91074_ = new LocalPlayer(this, f_91073_, player);
        player.f_36095_.remote = f_91074_.f_36095_;
        f_91072_ = new MultiPlayerGameMode(player);
    }

    public void m_91152_(@Nullable Screen screen) {
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, 854, 480);
    }

    /** One game tick on the server, then on the client. */
    public void tick() {
        server.tick();
        f_91073_.tickTime();
        if (f_91080_ != null) f_91080_.m_96624_();
    }

    /** Draws a frame of the open screen with the mouse at (mouseX, mouseY); returns the text it showed. */
    public List<String> render(int mouseX, int mouseY) {
        f_91062_.drawn.clear();
        if (f_91080_ != null) f_91080_.m_6305_(new PoseStack(), mouseX, mouseY, 0.0F);
        return List.copyOf(f_91062_.drawn);
    }

    public boolean mouseClick(int x, int y, int button) {
        render(x, y);
        return f_91080_ != null && f_91080_.m_6375_(x, y, button);
    }

    public boolean mouseScroll(int x, int y, double delta) {
        render(x, y);
        return f_91080_ != null && f_91080_.m_6050_(x, y, delta);
    }

    public boolean keyPress(int keyCode) {
        return f_91080_ != null && f_91080_.m_7933_(keyCode, 0, 0);
    }

    public void type(String text) {
        for (char c : text.toCharArray()) {
            if (f_91080_ != null) f_91080_.m_5534_(c, 0);
        }
    }
}
