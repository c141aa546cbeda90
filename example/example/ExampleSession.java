package example;

import com.fentario.ModContent;
import com.fentario.client.AltarScreen;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * One short session on the stand-in host (stubs/): the host loads the mod, then one player opens
 * a cell, stores a few stacks through the storage screen, reads the cell's tooltip, places and
 * opens an altar, puts the cell and some lane items in and presses Sacrifice. It prints the chat
 * messages, tooltip lines and screen text that come back.
 */
public final class ExampleSession {
    private static final int SHIFT = 340;
    private static final Minecraft MC = Minecraft.m_91087_();

    public static void main(String[] args) {
        ServerPlayer player = MC.f_91074_.serverPlayer;
        Inventory inventory = player.m_150109_();
        inventory.m_6836_(0, new ItemStack(ModContent.ASTRAL_STORAGE_CELL.get()));
        inventory.m_6836_(1, new ItemStack(vanilla("diamond"), 20));
        inventory.m_6836_(2, new ItemStack(vanilla("iron_ingot"), 64));
        inventory.m_6836_(3, new ItemStack(vanilla("coal"), 64));
        inventory.m_6836_(4, new ItemStack(ModContent.ASTRAL_STORAGE_ALTAR_ITEM.get()));

        System.out.println("== Right-click with the cell: " + MC.f_91072_.useItem(InteractionHand.MAIN_HAND));
        System.out.println("== Shift-click the diamonds and the iron into the cell");
        shiftClick(1);
        shiftClick(2);
        print("Storage screen", MC.render(0, 0));
        MC.keyPress(256);

        print("Cell tooltip", lines(inventory.m_8020_(0).m_41651_(player, TooltipFlag.Default.NORMAL)));

        inventory.f_35977_ = 4;
        BlockPos altar = new BlockPos(0, 0, 2);
        System.out.println("== Place the altar: " + MC.f_91072_.useItemOn(InteractionHand.MAIN_HAND, altar.m_121945_(Direction.DOWN), Direction.UP));
        System.out.println("== Right-click the altar: " + MC.f_91072_.useItemOn(InteractionHand.MAIN_HAND, altar, Direction.UP));
        System.out.println("== Shift-click the cell and the coal into the altar");
        shiftClick(0);
        shiftClick(3);
        System.out.println("== Press Sacrifice");
        press(Component.m_237115_("gui.fentario.altar.sacrifice").getString());
        print("Chat", lines(MC.f_91074_.chat));
        print("Altar screen", MC.render(0, 0));
        System.out.println("== Screen open at the end: " + (MC.f_91080_ instanceof AltarScreen ? "altar screen" : MC.f_91080_));
    }

    private static ResourceLocation id(String path) {
        return new ResourceLocation("minecraft", path);
    }

    private static net.minecraft.world.item.Item vanilla(String path) {
        return ForgeRegistries.ITEMS.getValue(id(path));
    }

    /** Shift-clicks the open screen's slot that shows the given inventory slot. */
    private static void shiftClick(int inventorySlot) {
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) MC.f_91080_;
        for (Slot slot : screen.getMenu().f_38839_) {
            if (slot.f_40218_ instanceof Inventory && slot.m_150661_() == inventorySlot) {
                MC.keysDown.add(SHIFT);
                MC.mouseClick(screen.getGuiLeft() + slot.f_40220_ + 8, screen.getGuiTop() + slot.f_40221_ + 8, 0);
                MC.keysDown.remove(SHIFT);
                return;
            }
        }
    }

    /** Clicks the open screen's button with the given label. */
    private static void press(String label) {
        for (AbstractWidget widget : MC.f_91080_.m_6702_()) {
            if (widget.m_6035_().getString().equals(label)) {
                MC.mouseClick(widget.f_93620_ + 1, widget.f_93621_ + 1, 0);
                return;
            }
        }
    }

    private static List<String> lines(List<Component> components) {
        return components.stream().map(Component::getString).toList();
    }

    /** Prints the lines, a run of equal lines once with its count. */
    private static void print(String title, List<String> lines) {
        System.out.println("== " + title);
        for (int i = 0, run; i < lines.size(); i += run) {
            for (run = 1; i + run < lines.size() && lines.get(i + run).equals(lines.get(i)); run++) { }
            System.out.println("   " + lines.get(i) + (run > 1 ? "  (x" + run + ")" : ""));
        }
    }
}
