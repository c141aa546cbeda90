package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiComponent;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Stand-in for the host's screen: its widgets, which get clicks, keys and typed characters, and
 * tooltips, which are "drawn" through the font like any other text.
 */
public abstract class Screen extends GuiComponent {
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    protected ItemRenderer f_96542_;
    protected Font f_96547_;
    public int f_96543_;
    public int f_96544_;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    public void m_6575_(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96542_ = minecraft.itemRenderer;
        f_96547_ = minecraft.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
        widgets.clear();
        focused = null;
        m_7856_();
    }

    protected void m_7856_() {
    }

    protected <T extends AbstractWidget> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    public List<AbstractWidget> m_6702_() {
        return widgets;
    }

    /** Focus moves to the given widget (none for null). */
    public void m_7522_(@Nullable AbstractWidget widget) {
        if (focused != null && focused != widget) focused.m_93692_(false);
        focused = widget;
        if (widget != null) widget.m_93692_(true);
    }

    public void m_6305_(PoseStack pose, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : widgets) widget.m_6305_(pose, mouseX, mouseY, partialTick);
    }

    /**
     * The host fills the background here; this stub draws nothing.
     */
    public void m_7333_(PoseStack pose) {
    }

    public void m_96624_() {
    }

    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (AbstractWidget widget : List.copyOf(widgets)) {
            if (widget.m_6375_(mouseX, mouseY, button)) {
                m_7522_(widget);
                return true;
            }
        }
        return false;
    }

    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Always false here; the host passes the scroll to the widget under the mouse.
        return false;
    }

    /** Escape closes the screen; other keys go to the focused widget. */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape always closes here; the host screen can refuse to close, and also moves focus
        // with Tab.
        if (keyCode == 256) {
            m_7379_();
            return true;
        }
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    public boolean m_5534_(char codePoint, int modifiers) {
        return focused != null && focused.m_5534_(codePoint, modifiers);
    }

    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    public List<Component> m_96555_(ItemStack stack) {
        // Always the normal flag; the host uses the advanced one when advanced tooltips are turned
        // on in the options.
        return stack.m_41651_(f_96541_.f_91074_, TooltipFlag.Default.NORMAL);
    }

    public void m_96597_(PoseStack pose, List<Component> lines, int mouseX, int mouseY) {
        for (Component line : lines) f_96547_.m_92889_(pose, line, mouseX, mouseY, 0xFFFFFF);
    }

    public void m_96602_(PoseStack pose, Component line, int mouseX, int mouseY) {
        m_96597_(pose, List.of(line), mouseX, mouseY);
    }

    /** Alt held (left or right). */
    public static boolean m_96639_() {
        return Minecraft.m_91087_().keysDown.contains(342) || Minecraft.m_91087_().keysDown.contains(346);
    }

    /** Shift held (left or right). */
    public static boolean m_96638_() {
        return Minecraft.m_91087_().keysDown.contains(340) || Minecraft.m_91087_().keysDown.contains(344);
    }
}
