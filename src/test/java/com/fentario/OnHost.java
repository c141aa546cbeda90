package com.fentario;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeEach;

/**
 * The host's part for a test class: each class runs in a JVM of its own, with a game folder of its
 * own (a subclass may write config files there in a static block), where the stand-in host loads
 * the mod before the first test; each test gets a new world with one player.
 */
public abstract class OnHost {
    protected static final Path GAME_DIR;
    protected static Minecraft mc;
    protected ServerPlayer player;
    protected Inventory inventory;

    static {
        try {
            GAME_DIR = Files.createTempDirectory("fentario-game");
            Files.createDirectories(GAME_DIR.resolve("config"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("gameDir", GAME_DIR.toString());
    }

    /** The first test of the class loads the mod, once the subclass's static block has run. */
    @BeforeEach
    void newWorld() {
        mc = Minecraft.m_91087_();
        mc.startWorld();
        player = mc.f_91074_.serverPlayer;
        inventory = player.m_150109_();
    }

    /** "diamond" for a vanilla item, "fentario:..." for the mod's. */
    protected static Item item(String id) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        if (item == null) throw new IllegalArgumentException("No item " + id);
        return item;
    }

    protected static ItemStack stack(String id, int count) {
        return new ItemStack(item(id), count);
    }

    protected static ItemStack cell() {
        return new ItemStack(ModContent.ASTRAL_STORAGE_CELL.get());
    }

    protected static FentaRioHandler handler(ItemStack cell) {
        return FentaRioCellItem.handler(cell);
    }

    protected static List<String> text(List<Component> components) {
        return components.stream().map(Component::getString).toList();
    }

    protected static List<String> chat() {
        return text(mc.f_91074_.chat);
    }

    /** Clicks the open screen's slot with the given menu index; shift makes it a quick move. */
    protected static void clickSlot(int menuIndex, int button, boolean shift) {
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) mc.f_91080_;
        Slot slot = screen.getMenu().f_38839_.get(menuIndex);
        if (shift) mc.keysDown.add(340);
        mc.mouseClick(screen.getGuiLeft() + slot.f_40220_ + 8, screen.getGuiTop() + slot.f_40221_ + 8, button);
        mc.keysDown.remove(340);
    }

    /** Clicks the open screen's button with the given English label. */
    protected static void press(String label) {
        for (AbstractWidget widget : mc.f_91080_.m_6702_()) {
            if (widget.f_93624_ && widget.m_6035_().getString().equals(label)) {
                mc.mouseClick(widget.f_93620_ + 1, widget.f_93621_ + 1, 0);
                return;
            }
        }
        throw new AssertionError("No visible button " + label);
    }
}
