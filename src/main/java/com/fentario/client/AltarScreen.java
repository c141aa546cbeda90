/*
 * Draws a three-tab panel for an AltarMenu. The ritual tab has slots, evolution and upgrade
 * buttons, catalyst text and a family table, the guidance tab scrolls wrapped text, and the facets
 * tab shows a two-column grid of ability toggles. Buttons made in m_7856_ report clicks as numeric
 * ids through send(). m_181908_ re-reads menu state each tick to refresh their flags, positions
 * and labels. The tab field and the two scroll offsets are shared by the background, label,
 * tooltip and scroll code, which all branch on the same values 0, 1 and 2.
 */
package com.fentario.client;

import com.fentario.AltarMenu;
import com.fentario.AstralAbility;
import com.fentario.FentaRioCellItem;
import com.fentario.AstralValue;
import com.fentario.ModContent;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class AltarScreen extends AbstractContainerScreen<AltarMenu> {
    private AstralButton sacrifice, compression, expansion, upgrade;
    private AstralButton ritualTab, loreTab, abilitiesTab;
    private final List<AstralButton> abilityButtons = new ArrayList<>();
    /**
     * Current tab: 0 ritual, 1 guidance, 2 facets. It is written only by setTab, which clamps it
     * to 0..2.
     */
    private int tab = 0;
    /**
     * Number of wrapped guidance lines skipped at the top, kept within 0..maxGuidanceScroll().
     */
    private int guidanceScroll = 0;
    /**
     * Number of two-ability rows skipped at the top, kept within 0..maxAbilityScroll().
     */
    private int abilityScroll = 0;

    public AltarScreen(AltarMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // 440 by 390 is the extent that m_7286_ frames from f_97735_/f_97736_. The pair 139, 281
        // is where m_7027_ draws f_169604_, just above the inventory frames that start at 139,
        // 302.
        f_97726_ = 440;
        f_97727_ = 390;
        f_97730_ = 139;
        f_97731_ = 281;
    }

    @Override
    protected void m_7856_() {
        // The super call runs first, and every button below is then placed relative to f_97735_
        // and f_97736_.
        super.m_7856_();
        int x = f_97735_;
        int y = f_97736_;
        ritualTab = m_142416_(new AstralButton(x + 10, y + 18, 86, 20,
                Component.m_237115_("gui.fentario.altar.tab.ritual"), b -> setTab(0))
                .accent(AstralButton.Accent.TAB));
        loreTab = m_142416_(new AstralButton(x + 102, y + 18, 108, 20,
                Component.m_237115_("gui.fentario.altar.tab.guidance"), b -> setTab(1))
                .accent(AstralButton.Accent.TAB));
        abilitiesTab = m_142416_(new AstralButton(x + 216, y + 18, 126, 20,
                Component.m_237115_("gui.fentario.altar.tab.facets"), b -> setTab(2))
                .accent(AstralButton.Accent.TAB));
        upgrade = m_142416_(new AstralButton(x + 333, y + 70, 90, 22,
                Component.m_237115_("gui.fentario.altar.upgrade"), b -> send(AltarMenu.BTN_UPGRADE_ALTAR)));
        compression = m_142416_(new AstralButton(x + 18, y + 178, 126, 22,
                Component.m_237115_("gui.fentario.altar.compress_narrative"), b -> send(AltarMenu.BTN_EVOLVE_COMPRESSION)));
        sacrifice = m_142416_(new AstralButton(x + 157, y + 178, 126, 22,
                Component.m_237115_("gui.fentario.altar.sacrifice"), b -> send(AltarMenu.BTN_SACRIFICE)));
        expansion = m_142416_(new AstralButton(x + 296, y + 178, 126, 22,
                Component.m_237115_("gui.fentario.altar.expand_narrative"), b -> send(AltarMenu.BTN_EVOLVE_EXPANSION)));
        // Clearing keeps a repeated call from stacking stale buttons. List index must equal the
        // ability ordinal, because m_181908_, setTab and the tooltips look buttons up by ordinal.
        abilityButtons.clear();
        for (AstralAbility ability : AstralAbility.values()) {
            int idx = ability.ordinal();
            // This position is provisional, since m_181908_ moves each button every tick. The
            // click sends BTN_ABILITY_BASE plus the ordinal, so ordinal 3 sends base + 3.
            AstralButton button = m_142416_(new AstralButton(x + 118, y + 84, 78, 18,
                    Component.m_237119_(), b -> send(AltarMenu.BTN_ABILITY_BASE + idx)));
            abilityButtons.add(button);
        }
        // setTab must come after every button exists, because it writes to all of them. Each call
        // of this method returns the screen to the ritual tab.
        setTab(0);
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        // Enablement follows the menu's can-checks. fractured marks a blocked branch, but never in
        // developer mode.
        compression.f_93623_ = f_97732_.canCompression();
        expansion.f_93623_ = f_97732_.canExpansion();
        compression.fractured(!f_97732_.developerMode() && f_97732_.compressionBranchBlocked());
        expansion.fractured(!f_97732_.developerMode() && f_97732_.expansionBranchBlocked());
        upgrade.f_93623_ = f_97732_.canUpgradeAltar();
        // Re-clamping each tick keeps an offset valid if the guidance text or ability count now
        // yields fewer rows than before.
        guidanceScroll = Math.min(guidanceScroll, maxGuidanceScroll());
        abilityScroll = Math.min(abilityScroll, maxAbilityScroll());
        for (AstralAbility ability : AstralAbility.values()) {
            int idx = ability.ordinal();
            // Two abilities per row. Ordinal 5 gives row 2, column 1. With abilityScroll 1 that
            // becomes visible row 1, placed at f_97735_ + 327 and f_97736_ + 138.
            int absoluteRow = idx / 2;
            int visibleRow = absoluteRow - abilityScroll;
            int col = idx % 2;
            AstralButton button = abilityButtons.get(idx);
            button.f_93620_ = f_97735_ + 122 + col * 205;
            button.f_93621_ = f_97736_ + 84 + visibleRow * 54;
            // Only rows 0 to 2 are shown, and only on the facets tab.
            button.f_93624_ = tab == 2 && visibleRow >= 0 && visibleRow < 3;
            boolean unlocked = f_97732_.abilityUnlocked(ability);
            boolean global = f_97732_.abilityGloballyEnabled(ability);
            // A button can be clicked only when its ability is unlocked and enabled in the global
            // config. It shows selected only if the ability is also enabled.
            button.f_93623_ = unlocked && global;
            button.selected(global && unlocked && f_97732_.abilityEnabled(ability));
            // Label precedence: config-disabled wins over locked, and enabled or disabled is shown
            // only when both checks pass.
            button.m_93666_(Component.m_237115_(!global
                    ? "gui.fentario.ability.config_disabled"
                    : unlocked
                    ? f_97732_.abilityEnabled(ability)
                    ? "gui.fentario.ability.enabled" : "gui.fentario.ability.disabled"
                    : "gui.fentario.ability.locked"));
        }
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // On tabs 1 and 2 each wheel event moves exactly one line or row whatever its size, with
        // positive delta moving toward 0, and the event is consumed wherever the pointer is.
        if (tab == 1) {
            guidanceScroll = Mth.m_14045_(guidanceScroll + (delta > 0 ? -1 : 1), 0, maxGuidanceScroll());
            return true;
        }
        if (tab == 2) {
            abilityScroll = Mth.m_14045_(abilityScroll + (delta > 0 ? -1 : 1), 0, maxAbilityScroll());
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    protected boolean m_6774_(int x, int y, int width, int height, double mouseX, double mouseY) {
        // On tabs 1 and 2, any rectangle whose top lies above 130 is treated as not under the
        // pointer. This stops the ritual slots in that upper band from reacting while another tab
        // is drawn over them.
        if (tab != 0 && y < 130) {
            return false;
        }
        return super.m_6774_(x, y, width, height, mouseX, mouseY);
    }

    @Override
    public void m_6305_(PoseStack pose, int mouseX, int mouseY, float partialTick) {
        // Ritual extras are drawn after the super call so they sit on top of it. Custom tooltips
        // come after m_7025_, so the family and button tooltips are drawn last.
        m_7333_(pose);
        super.m_6305_(pose, mouseX, mouseY, partialTick);
        if (tab == 0) {
            renderExpectedCatalystIcon(pose);
            renderFamilyResonanceTable(pose);
        }
        m_7025_(pose, mouseX, mouseY);
        if (tab == 0) {
            renderFamilyResonanceTooltip(pose, mouseX, mouseY);
        }
        renderButtonTooltips(pose, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(PoseStack pose, float partialTick, int mouseX, int mouseY) {
        // Outer border colour across the full 440x390 extent, then the panel body inset by 4
        // pixels on each side.
        m_93172_(pose, f_97735_, f_97736_, f_97735_ + f_97726_, f_97736_ + f_97727_, 0xFF0D0A18);
        m_93172_(pose, f_97735_ + 4, f_97736_ + 4, f_97735_ + f_97726_ - 4, f_97736_ + f_97727_ - 4, 0xFF1A132A);
        m_93172_(pose, f_97735_ + 10, f_97736_ + 48, f_97735_ + 430, f_97736_ + 266, 0xFF24163D);
        // Backing box behind the player inventory grid drawn by drawPlayerInventoryFrames.
        m_93172_(pose, f_97735_ + 135, f_97736_ + 292, f_97735_ + 305, f_97736_ + 375, 0xFF14101F);
        drawPlayerInventoryFrames(pose);

        if (tab == 0) {
            slotBg(pose, f_97735_ + 54, f_97736_ + 76); /* storage */
            // The 2x2 sacrifice grid: columns 145 and 165, rows 66 and 86.
            slotBg(pose, f_97735_ + 145, f_97736_ + 66); slotBg(pose, f_97735_ + 165, f_97736_ + 66);
            slotBg(pose, f_97735_ + 145, f_97736_ + 86); slotBg(pose, f_97735_ + 165, f_97736_ + 86);
            slotBg(pose, f_97735_ + 270, f_97736_ + 76); /* catalyst */
            // Frame and inner fill for the family table, which renderFamilyResonanceTable fills
            // starting at 299, 101.
            m_93172_(pose, f_97735_ + 294, f_97736_ + 98, f_97735_ + 424, f_97736_ + 173, 0xFF171024);
            m_93172_(pose, f_97735_ + 295, f_97736_ + 99, f_97735_ + 423, f_97736_ + 172, 0xFF211536);
        } else if (tab == 1) {
            drawScrollBar(pose, f_97735_ + 417, f_97736_ + 66, 8, 170, guidanceScroll, maxGuidanceScroll());
        } else {
            // Card backgrounds use the same row and column math as the ability buttons. Each
            // 195x46 card starts at 18 + col*205, and its button sits 104 pixels further right at
            // 122.
            for (AstralAbility ability : AstralAbility.values()) {
                int idx = ability.ordinal();
                int col = idx % 2;
                int visibleRow = idx / 2 - abilityScroll;
                if (visibleRow < 0 || visibleRow >= 3) continue;
                int x = f_97735_ + 18 + col * 205, y = f_97736_ + 66 + visibleRow * 54;
                m_93172_(pose, x, y, x + 195, y + 46, 0xFF191128);
                m_93172_(pose, x + 1, y + 1, x + 194, y + 45, 0xFF211737);
            }
            // Shorter track than the guidance bar (154 against 170), ending above the help text
            // drawn at 232.
            drawScrollBar(pose, f_97735_ + 417, f_97736_ + 66, 8, 154, abilityScroll, maxAbilityScroll());
        }
    }

    @Override
    protected void m_7027_(PoseStack pose, int mouseX, int mouseY) {
        // Math.max(1, ...) makes tier 0 display as I.
        f_96547_.m_92889_(pose, Component.m_237110_("container.fentario.altar.tiered", FentaRioCellItem.roman(Math.max(1, f_97732_.altarTier()))), 12, 5, 0xE1D1FF);
        f_96547_.m_92889_(pose, f_169604_, f_97730_, f_97731_, 0xB7ADCE);
        if (tab == 0) renderRitualLabels(pose);
        else if (tab == 1) renderLoreLabels(pose);
        else renderAbilitiesLabels(pose);
    }

    /**
     * Coordinates here carry no f_97735_/f_97736_ offset, unlike m_7286_, so they are relative to
     * the panel origin.
     */
    private void renderRitualLabels(PoseStack pose) {
        f_96547_.m_92889_(pose, Component.m_237115_("gui.fentario.altar.storage"), 40, 56, 0xAFA3C6);
        f_96547_.m_92889_(pose, Component.m_237115_("gui.fentario.altar.sacrifice_slots"), 139, 52, 0xAFA3C6);
        f_96547_.m_92889_(pose, Component.m_237115_("gui.fentario.altar.catalyst"), 252, 56, 0xAFA3C6);
        // With no cell in the altar the menu sends level 0, and no levels line is drawn.
        if (f_97732_.compression() > 0) f_96547_.m_92889_(pose, Component.m_237110_("gui.fentario.altar.storage_levels",
                FentaRioCellItem.roman(f_97732_.compression()), FentaRioCellItem.roman(f_97732_.expansion())), 18, 112, 0xB9C7FF);
        // Draws at 40, 126, beside the catalyst icon placed at 18, 126 by
        // renderExpectedCatalystIcon.
        renderCatalystRequirementText(pose);
        f_96547_.m_92889_(pose, Component.m_237110_("gui.fentario.altar.acceptable_value", FentaRioCellItem.format(f_97732_.detectedSacrificeValue())), 18, 148, 0x8FE4FF);
        // The progress line appears only for expansion 1 to 9. It is hidden at level 0 and at the
        // maximum of 10.
        if (f_97732_.expansion() > 0 && f_97732_.expansion() < 10) {
            f_96547_.m_92889_(pose, Component.m_237110_("gui.fentario.altar.expansion_progress", FentaRioCellItem.format(f_97732_.expansionProgress()), FentaRioCellItem.format(f_97732_.expansionTarget())), 18, 161, 0xD9B6FF);
        }
        // Only one narrative is shown. Precedence is expansion block, then compression block, then
        // the diversity limit, then the tier text.
        if (!f_97732_.developerMode() && f_97732_.expansionBranchBlocked()) {
            drawWrappedScaled(pose, Component.m_237115_("narrative.fentario.altar.limit.expansion"), 18, 210, 395, 5, 0xE4A0C0, 0.88f);
        } else if (!f_97732_.developerMode() && f_97732_.compressionBranchBlocked()) {
            drawWrappedScaled(pose, Component.m_237115_("narrative.fentario.altar.limit.compression"), 18, 210, 395, 5, 0xE4A0C0, 0.88f);
        } else if (!f_97732_.developerMode() && f_97732_.requiredFamilies() > f_97732_.qualifiedFamilies()
                && f_97732_.expansionProgress() >= f_97732_.familyContributionLimit()
                && f_97732_.familyContributionLimit() > 0L) {
            drawWrappedScaled(pose, Component.m_237110_("narrative.fentario.altar.limit.diversity",
                    FentaRioCellItem.format(Math.max(0L, f_97732_.expansionTarget() - f_97732_.expansionProgress()))), 18, 210, 395, 5, 0xDDB4FF, 0.88f);
        } else {
            drawWrappedScaled(pose, Component.m_237115_("narrative.fentario.altar.tier." + Math.max(1, f_97732_.altarTier())), 18, 210, 395, 5, 0xB7A6D6, 0.88f);
        }
    }

    private void renderLoreLabels(PoseStack pose) {
        f_96547_.m_92889_(pose, Component.m_237115_("gui.fentario.altar.guidance.title"), 18, 56, 0xE4D6FF);
        List<GuidanceLine> lines = allGuidanceLines();
        // visible = min(16, max(0, size - scroll)). For example, 40 lines with scroll 30 draws 10
        // lines at rows 74, 84, and so on up to 164.
        int visible = Math.min(16, Math.max(0, lines.size() - guidanceScroll));
        for (int i = 0; i < visible; i++) {
            GuidanceLine line = lines.get(guidanceScroll + i);
            f_96547_.m_92877_(pose, line.text, 18, 74 + i * 10, line.color);
        }
    }

    private void renderAbilitiesLabels(PoseStack pose) {
        f_96547_.m_92889_(pose, Component.m_237115_("gui.fentario.altar.facets.title"), 18, 52, 0xE4D6FF);
        // The attuned tier appears only when it is above 0.
        if (f_97732_.attunedAltarTier() > 0)
            f_96547_.m_92889_(pose, Component.m_237110_("gui.fentario.ability.attuned_tier", FentaRioCellItem.roman(f_97732_.attunedAltarTier())), 245, 52, 0xB9C7FF);
        for (AstralAbility ability : AstralAbility.values()) {
            int idx = ability.ordinal();
            int col = idx % 2;
            int visibleRow = idx / 2 - abilityScroll;
            if (visibleRow < 0 || visibleRow >= 3) continue;
            // Text is inset 8 pixels from the card origins drawn in m_7286_ (18 + 8 and 66 + 6).
            int x = 26 + col * 205, y = 72 + visibleRow * 54;
            drawWrappedScaled(pose, Component.m_237115_("ability.fentario." + ability.id()), x, y, 96, 2, 0xD8C6FF, 0.72f);
            // Requirement text is cyan when unlocked and muted otherwise. It sits 29 pixels below
            // the name, leaving room for two wrapped name lines.
            drawWrappedScaled(pose, Component.m_237110_("gui.fentario.ability.requires_tier", FentaRioCellItem.roman(f_97732_.abilityRequiredLevel(ability))), x, y + 29, 96, 2, f_97732_.abilityUnlocked(ability) ? 0x8FE4FF : 0x8C748F, 0.68f);
        }
        drawWrappedScaled(pose, Component.m_237115_("gui.fentario.altar.facets.help"), 18, 232, 395, 3, 0xAFA3C6, 0.76f);
    }

    private int maxAbilityScroll() {
        // Rows are rounded up: 7 abilities give 4 rows and a maximum scroll of 1, while 6 give 3
        // rows and a maximum of 0.
        int rows = (AstralAbility.values().length + 1) / 2;
        return Math.max(0, rows - 3);
    }

    private int maxGuidanceScroll() {
        // Rebuilds and re-wraps the whole guidance list on every call, so the result follows the
        // current translation and font widths.
        return Math.max(0, allGuidanceLines().size() - 16);
    }

    /**
     * Six sections in fixed order, each in its own colour. Between sections, an entry holding
     * FormattedCharSequence.f_13691_ takes one 10-pixel row in renderLoreLabels like any other
     * line.
     */
    private List<GuidanceLine> allGuidanceLines() {
        List<GuidanceLine> out = new ArrayList<>();
        appendGuidance(out, Component.m_237115_("gui.fentario.altar.guidance.lore"), 0xD7C6F3);
        out.add(new GuidanceLine(FormattedCharSequence.f_13691_, 0xD7C6F3));
        appendGuidance(out, Component.m_237115_("gui.fentario.altar.guidance.compression"), 0x8FE4FF);
        out.add(new GuidanceLine(FormattedCharSequence.f_13691_, 0xD7C6F3));
        appendGuidance(out, Component.m_237115_("gui.fentario.altar.guidance.expansion"), 0xE6C3FF);
        out.add(new GuidanceLine(FormattedCharSequence.f_13691_, 0xD7C6F3));
        appendGuidance(out, Component.m_237115_("gui.fentario.altar.guidance.balance"), 0xE4A0C0);
        out.add(new GuidanceLine(FormattedCharSequence.f_13691_, 0xD7C6F3));
        appendGuidance(out, Component.m_237115_("gui.fentario.altar.guidance.catalyst"), 0xF1DB99);
        out.add(new GuidanceLine(FormattedCharSequence.f_13691_, 0xD7C6F3));
        appendGuidance(out, Component.m_237115_("gui.fentario.altar.guidance.facets"), 0xA6E7D8);
        return out;
    }

    private void appendGuidance(List<GuidanceLine> out, Component text, int color) {
        // Each piece produced by wrapping at 380 pixels becomes its own GuidanceLine carrying the
        // section colour.
        for (FormattedCharSequence line : f_96547_.m_92923_(text, 380)) out.add(new GuidanceLine(line, color));
    }

    private void renderFamilyResonanceTable(PoseStack pose) {
        // The table shows only while storage is present and expansion is below 10, the same gate
        // the tooltip uses.
        if (!f_97732_.hasStorage() || f_97732_.expansion() >= 10) return;
        // At most 6 entries, in two columns 62 pixels apart and rows 19 pixels apart. For example,
        // i = 3 gives column 1, row 1, at baseX + 62 and f_97736_ + 132.
        var entries = f_97732_.topFamilyContributions(6);
        int baseX = f_97735_ + 299;
        int baseY = f_97736_ + 101;
        f_96547_.m_92889_(pose, Component.m_237115_("gui.fentario.altar.resonance_table"), baseX, baseY, 0xCBB7E8);
        String familyCount = f_97732_.qualifiedFamilies() + "/" + f_97732_.requiredFamilies();
        // Right-aligns the qualified/required count so it ends at x 400 by subtracting its own
        // text width.
        f_96547_.m_92883_(pose, familyCount, f_97735_ + 400 - f_96547_.m_92895_(familyCount), baseY, f_97732_.expansionFamiliesReady() ? 0x8FE4FF : 0xD9B6FF);
        for (int i = 0; i < entries.size(); i++) {
            var entry = entries.get(i);
            int col = i % 2;
            int row = i / 2;
            int x = baseX + col * 62;
            int y = f_97736_ + 113 + row * 19;
            ItemStack icon = AstralValue.representativeStack(entry.family(), entry.representativeId());
            // The icon is skipped when the representative stack is empty, but the value text is
            // still drawn.
            if (!icon.m_41619_()) f_96542_.m_115203_(icon, x, y);
            String value = FentaRioCellItem.format(entry.value());
            // Colour precedence: gold when the value reaches a positive contribution limit, cyan
            // when the qualifying value meets the threshold, grey otherwise. The limit > 0 test
            // keeps a zero limit from marking every entry gold.
            int valueColor = entry.value() >= f_97732_.familyContributionLimit() && f_97732_.familyContributionLimit() > 0L
                    ? 0xFFD56A
                    : entry.qualifyingValue() >= f_97732_.familyQualificationThreshold()
                    ? 0x8FE4FF
                    : 0xC7B6D9;
            f_96547_.m_92883_(pose, value, x + 18, y + 4, valueColor);
        }
    }

    private void renderFamilyResonanceTooltip(PoseStack pose, int mouseX, int mouseY) {
        if (!f_97732_.hasStorage() || f_97732_.expansion() >= 10) return;
        // Repeats the table's cell layout exactly, so a change to either method must be made in
        // both. Each hit box is 60x17 inside its 62x19 cell.
        var entries = f_97732_.topFamilyContributions(6);
        int baseX = f_97735_ + 299;
        for (int i = 0; i < entries.size(); i++) {
            int col = i % 2;
            int row = i / 2;
            int x = baseX + col * 62;
            int y = f_97736_ + 113 + row * 19;
            if (mouseX < x || mouseX >= x + 60 || mouseY < y || mouseY >= y + 17) continue;
            var entry = entries.get(i);
            List<Component> lines = new ArrayList<>();
            lines.add(familyName(entry.family()));
            lines.add(Component.m_237110_("tooltip.fentario.altar.family.contribution",
                    FentaRioCellItem.format(entry.value()),
                    FentaRioCellItem.format(f_97732_.familyContributionLimit()))
                    .m_6881_().m_130940_(ChatFormatting.GRAY));
            if (entry.value() >= f_97732_.familyContributionLimit() && f_97732_.familyContributionLimit() > 0L) {
                lines.add(Component.m_237115_("tooltip.fentario.altar.family.capped")
                        .m_6881_().m_130940_(ChatFormatting.GOLD));
            }
            if (entry.qualifyingValue() >= f_97732_.familyQualificationThreshold()) {
                lines.add(Component.m_237115_("tooltip.fentario.altar.family.qualified")
                        .m_6881_().m_130940_(ChatFormatting.AQUA));
            } else {
                // Shortfall to qualification, clamped at 0. For example, threshold 1000 and
                // qualifying 640 leave 360 missing.
                long missing = Math.max(0L, f_97732_.familyQualificationThreshold() - entry.qualifyingValue());
                lines.add(Component.m_237110_("tooltip.fentario.altar.family.qualification_missing",
                        FentaRioCellItem.format(missing))
                        .m_6881_().m_130940_(ChatFormatting.YELLOW));
            }
            m_96597_(pose, lines, mouseX, mouseY);
            // Only the first hovered entry gets a tooltip.
            return;
        }
    }

    private Component familyName(String family) {
        // A null family is treated as empty, and surrounding spaces are trimmed before building
        // the key.
        String safe = family == null ? "" : family.trim();
        String key = "family.fentario." + safe;
        // A translation is used when one exists. An empty name falls back to the unknown key.
        if (!safe.isEmpty() && I18n.m_118936_(key)) return Component.m_237115_(key);
        if (safe.isEmpty()) return Component.m_237115_("family.fentario.unknown");
        // Otherwise underscores become spaces and the first character is upper-cased, so deep_ore
        // shows as Deep ore. safe is non-empty here, so substring(0, 1) has a character to take.
        String display = safe.replace('_', ' ');
        return Component.m_237113_(display.substring(0, 1).toUpperCase(Locale.ROOT) + display.substring(1));
    }

    private void renderExpectedCatalystIcon(PoseStack pose) {
        // No icon in developer mode or at tier 10 or above. Otherwise it shows the catalyst for
        // the next tier, so tier 3 looks up level 4.
        if (f_97732_.developerMode() || f_97732_.altarTier() >= 10) return;
        Item expected = ModContent.catalystForAltarLevel(f_97732_.altarTier() + 1);
        if (expected == null) return;
        pose.m_85836_();
        // Raising z by 450 inside push and pop draws the item in front of the panel without moving
        // anything drawn later.
        pose.m_85837_(0.0D, 0.0D, 450.0D);
        f_96542_.m_115203_(new ItemStack(expected), f_97735_ + 18, f_97736_ + 126);
        pose.m_85849_();
    }

    private void renderCatalystRequirementText(PoseStack pose) {
        // Developer mode and maximum tier each print a single fixed line and skip the catalyst
        // lookup.
        if (f_97732_.developerMode()) {
            f_96547_.m_92889_(pose, Component.m_237115_("gui.fentario.developer_mode"), 18, 128, 0xFFD56A);
            return;
        }
        if (f_97732_.altarTier() >= 10) {
            f_96547_.m_92889_(pose, Component.m_237115_("gui.fentario.altar.max_tier"), 18, 128, 0xD8C6FF);
            return;
        }
        Item expected = ModContent.catalystForAltarLevel(f_97732_.altarTier() + 1);
        if (expected == null) return;
        drawWrappedScaled(pose, Component.m_237110_("gui.fentario.altar.requires", expected.m_41466_()), 40, 126, 370, 2, 0xE4D6FF, 0.88f);
    }

    private void setTab(int newTab) {
        // Out-of-range values are clamped, so setTab(5) selects tab 2. The chosen tab is also
        // handed to the menu through setClientTab.
        tab = Math.max(0, Math.min(2, newTab));
        f_97732_.setClientTab(tab);
        boolean ritual = tab == 0;
        compression.f_93624_ = ritual;
        sacrifice.f_93624_ = ritual;
        expansion.f_93624_ = ritual;
        upgrade.f_93624_ = ritual;
        for (AstralAbility ability : AstralAbility.values()) {
            // Same visibility rule as m_181908_, so switching tabs takes effect before the next
            // tick.
            int visibleRow = ability.ordinal() / 2 - abilityScroll;
            abilityButtons.get(ability.ordinal()).f_93624_ = tab == 2 && visibleRow >= 0 && visibleRow < 3;
        }
        // The current tab's button is disabled and marked selected, while the other two stay
        // clickable.
        ritualTab.f_93623_ = tab != 0;
        loreTab.f_93623_ = tab != 1;
        abilitiesTab.f_93623_ = tab != 2;
        ritualTab.selected(tab == 0);
        loreTab.selected(tab == 1);
        abilitiesTab.selected(tab == 2);
    }

    private void renderButtonTooltips(PoseStack pose, int mouseX, int mouseY) {
        // Tab buttons are checked first. On tab 2, only ability buttons are checked, and the
        // method returns even if none is hovered.
        if (ritualTab.isPointerOver(mouseX, mouseY)) {
            m_96602_(pose, Component.m_237115_("gui.fentario.altar.tab.ritual"), mouseX, mouseY);
            return;
        }
        if (loreTab.isPointerOver(mouseX, mouseY)) {
            m_96602_(pose, Component.m_237115_("gui.fentario.altar.tab.guidance"), mouseX, mouseY);
            return;
        }
        if (abilitiesTab.isPointerOver(mouseX, mouseY)) {
            m_96602_(pose, Component.m_237115_("gui.fentario.altar.tab.facets"), mouseX, mouseY);
            return;
        }
        if (tab == 2) {
            for (AstralAbility ability : AstralAbility.values()) {
                AstralButton button = abilityButtons.get(ability.ordinal());
                if (!button.isPointerOver(mouseX, mouseY)) continue;
                List<Component> lines = new ArrayList<>();
                lines.add(Component.m_237115_("ability.fentario." + ability.id()));
                lines.add(Component.m_237115_("ability.fentario." + ability.id() + ".desc").m_6881_().m_130940_(ChatFormatting.GRAY));
                lines.add(Component.m_237110_("gui.fentario.ability.requires_tier",
                        FentaRioCellItem.roman(f_97732_.abilityRequiredLevel(ability)))
                        .m_6881_().m_130940_(ChatFormatting.DARK_AQUA));
                // The config hint takes precedence over the locked hint. An unlocked, enabled
                // ability gets no extra line.
                if (!f_97732_.abilityGloballyEnabled(ability))
                    lines.add(Component.m_237115_("gui.fentario.ability.config_disabled_hint").m_6881_().m_130940_(ChatFormatting.RED));
                else if (!f_97732_.abilityUnlocked(ability))
                    lines.add(Component.m_237115_("gui.fentario.ability.locked_hint").m_6881_().m_130940_(ChatFormatting.RED));
                m_96597_(pose, lines, mouseX, mouseY);
                return;
            }
            return;
        }
        // Each ritual button's hover is checked only while it is visible, so hidden buttons never
        // raise tooltips.
        if (upgrade.f_93624_ && upgrade.isPointerOver(mouseX, mouseY)) {
            m_96602_(pose, Component.m_237115_(f_97732_.developerMode()
                    ? "tooltip.fentario.altar.upgrade.dev"
                    : "tooltip.fentario.altar.upgrade"), mouseX, mouseY);
            return;
        }
        if (compression.f_93624_ && compression.isPointerOver(mouseX, mouseY)) {
            m_96597_(pose, compressionTooltip(), mouseX, mouseY);
            return;
        }
        if (expansion.f_93624_ && expansion.isPointerOver(mouseX, mouseY)) {
            m_96597_(pose, expansionTooltip(), mouseX, mouseY);
            return;
        }
        if (sacrifice.f_93624_ && sacrifice.isPointerOver(mouseX, mouseY)) {
            List<Component> lines = new ArrayList<>();
            lines.add(Component.m_237115_("tooltip.fentario.altar.sacrifice.title"));
            lines.add(Component.m_237115_("tooltip.fentario.altar.sacrifice.line1").m_6881_().m_130940_(ChatFormatting.GRAY));
            lines.add(Component.m_237115_("tooltip.fentario.altar.sacrifice.line2").m_6881_().m_130940_(ChatFormatting.GRAY));
            lines.add(Component.m_237115_("tooltip.fentario.altar.sacrifice.line3").m_6881_().m_130940_(ChatFormatting.GRAY));
            // At most one status line. Order: no storage, maximum, saturated, then the diversity
            // need. The last applies when more families are required, nothing is detected and some
            // progress exists.
            if (!f_97732_.hasStorage()) lines.add(Component.m_237115_("tooltip.fentario.altar.status.no_storage").m_6881_().m_130940_(ChatFormatting.RED));
            else if (f_97732_.expansion() >= 10) lines.add(Component.m_237115_("tooltip.fentario.altar.status.max").m_6881_().m_130940_(ChatFormatting.GOLD));
            else if (f_97732_.expansionValueReady() && f_97732_.expansionFamiliesReady()) lines.add(Component.m_237115_("tooltip.fentario.altar.sacrifice.saturated").m_6881_().m_130940_(ChatFormatting.LIGHT_PURPLE));
            else if (f_97732_.requiredFamilies() > f_97732_.qualifiedFamilies() && f_97732_.detectedSacrificeValue() <= 0L && f_97732_.expansionProgress() > 0L) {
                // Remaining value is target minus progress, never below 0.
                long missing = Math.max(0L, f_97732_.expansionTarget() - f_97732_.expansionProgress());
                lines.add(Component.m_237110_("tooltip.fentario.altar.sacrifice.need_diversity",
                        FentaRioCellItem.format(missing), f_97732_.qualifiedFamilies(), f_97732_.requiredFamilies()).m_6881_().m_130940_(ChatFormatting.LIGHT_PURPLE));
            }
            m_96597_(pose, lines, mouseX, mouseY);
        }
    }

    private List<Component> compressionTooltip() {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.m_237115_("tooltip.fentario.altar.compress.title"));
        // Developer mode gets only a title and a dev line.
        if (f_97732_.developerMode()) {
            lines.add(Component.m_237115_("tooltip.fentario.altar.compress.dev").m_6881_().m_130940_(ChatFormatting.GRAY));
            return lines;
        }
        lines.add(Component.m_237115_("tooltip.fentario.altar.compress.line1").m_6881_().m_130940_(ChatFormatting.GRAY));
        lines.add(Component.m_237115_("tooltip.fentario.altar.compress.line2").m_6881_().m_130940_(ChatFormatting.GRAY));
        // Status precedence ends with ready. For example, compression 4 with altar tier 4 gives 5
        // > 4 and asks for tier V.
        if (!f_97732_.hasStorage()) lines.add(Component.m_237115_("tooltip.fentario.altar.status.no_storage").m_6881_().m_130940_(ChatFormatting.RED));
        else if (f_97732_.compression() >= 10) lines.add(Component.m_237115_("tooltip.fentario.altar.status.max").m_6881_().m_130940_(ChatFormatting.GOLD));
        else if (f_97732_.compressionBranchBlocked()) lines.add(Component.m_237115_("tooltip.fentario.altar.compress.need_expansion").m_6881_().m_130940_(ChatFormatting.RED));
        else if (f_97732_.compression() + 1 > f_97732_.altarTier()) lines.add(Component.m_237110_("tooltip.fentario.altar.status.altar_tier", FentaRioCellItem.roman(f_97732_.compression() + 1)).m_6881_().m_130940_(ChatFormatting.RED));
        else if (!f_97732_.canCompression()) lines.add(Component.m_237115_("tooltip.fentario.altar.compress.need_full_cell").m_6881_().m_130940_(ChatFormatting.YELLOW));
        else lines.add(Component.m_237115_("tooltip.fentario.altar.status.ready").m_6881_().m_130940_(ChatFormatting.GREEN));
        return lines;
    }

    private List<Component> expansionTooltip() {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.m_237115_("tooltip.fentario.altar.expand.title"));
        if (f_97732_.developerMode()) {
            lines.add(Component.m_237115_("tooltip.fentario.altar.expand.dev").m_6881_().m_130940_(ChatFormatting.GRAY));
            return lines;
        }
        lines.add(Component.m_237115_("tooltip.fentario.altar.expand.line1").m_6881_().m_130940_(ChatFormatting.GRAY));
        lines.add(Component.m_237115_("tooltip.fentario.altar.expand.line2").m_6881_().m_130940_(ChatFormatting.GRAY));
        lines.add(Component.m_237115_("tooltip.fentario.altar.expand.line3").m_6881_().m_130940_(ChatFormatting.GRAY));
        // After the first three checks, each later line has its own test, so value, families and
        // tier shortfalls can all be listed together. Ready is added only when canExpansion is
        // true.
        if (!f_97732_.hasStorage()) lines.add(Component.m_237115_("tooltip.fentario.altar.status.no_storage").m_6881_().m_130940_(ChatFormatting.RED));
        else if (f_97732_.expansion() >= 10) lines.add(Component.m_237115_("tooltip.fentario.altar.status.max").m_6881_().m_130940_(ChatFormatting.GOLD));
        else if (f_97732_.expansionBranchBlocked()) lines.add(Component.m_237115_("tooltip.fentario.altar.expand.need_compression").m_6881_().m_130940_(ChatFormatting.RED));
        else {
            if (f_97732_.expansion() + 1 > f_97732_.altarTier()) lines.add(Component.m_237110_("tooltip.fentario.altar.status.altar_tier", FentaRioCellItem.roman(f_97732_.expansion() + 1)).m_6881_().m_130940_(ChatFormatting.RED));
            if (!f_97732_.expansionValueReady()) lines.add(Component.m_237110_("tooltip.fentario.altar.expand.value_missing", FentaRioCellItem.format(f_97732_.expansionProgress()), FentaRioCellItem.format(f_97732_.expansionTarget())).m_6881_().m_130940_(ChatFormatting.YELLOW));
            if (!f_97732_.expansionValueReady()) lines.add(Component.m_237110_("tooltip.fentario.altar.expand.value_remaining", FentaRioCellItem.format(f_97732_.expansionRemaining())).m_6881_().m_130940_(ChatFormatting.DARK_AQUA));
            if (!f_97732_.expansionFamiliesReady()) lines.add(Component.m_237110_("tooltip.fentario.altar.expand.families_missing", f_97732_.qualifiedFamilies(), f_97732_.requiredFamilies()).m_6881_().m_130940_(ChatFormatting.YELLOW));
            if (!f_97732_.expansionFamiliesReady()) lines.add(Component.m_237110_("tooltip.fentario.altar.expand.diversity_reserved", FentaRioCellItem.format(f_97732_.diversityOutstandingValue())).m_6881_().m_130940_(ChatFormatting.DARK_AQUA));
            if (f_97732_.canExpansion()) lines.add(Component.m_237115_("tooltip.fentario.altar.status.ready").m_6881_().m_130940_(ChatFormatting.GREEN));
        }
        return lines;
    }

    private void drawPlayerInventoryFrames(PoseStack pose) {
        int startX = f_97735_ + 139, startY = f_97736_ + 302;
        // Three 9-slot rows at an 18-pixel pitch from 139, 302. The hotbar row sits at +58,
        // leaving 4 pixels below the 54 used by the grid.
        for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++) drawBasicSlotFrame(pose, startX + col * 18, startY + row * 18);
        for (int col = 0; col < 9; col++) drawBasicSlotFrame(pose, startX + col * 18, startY + 58);
    }

    private void drawBasicSlotFrame(PoseStack pose, int x, int y) {
        // An 18x18 outer square, then the inner 16x16 fill leaves a 1-pixel border.
        m_93172_(pose, x, y, x + 18, y + 18, 0xFF58506F);
        m_93172_(pose, x + 1, y + 1, x + 17, y + 17, 0xFF090813);
    }

    private void slotBg(PoseStack pose, int x, int y) { m_93172_(pose, x, y, x + 18, y + 18, 0xFF58506F); m_93172_(pose, x + 1, y + 1, x + 17, y + 17, 0xFF070510); }

    private void drawWrappedScaled(PoseStack pose, Component text, int x, int y, int width, int maxLines, int color, float scale) {
        // Wraps at width / scale so the scaled text fits width. For example, 395 / 0.88 rounds to
        // 449 logical pixels. Math.max(1, ...) prevents a zero wrap width.
        int logicalWidth = Math.max(1, Math.round(width / scale));
        List<FormattedCharSequence> lines = f_96547_.m_92923_(text, logicalWidth);
        pose.m_85836_();
        pose.m_85841_(scale, scale, 1.0f);
        // Positions are divided by scale because the pose is scaled. The 9-pixel line step is
        // applied before that division, and lines beyond maxLines are dropped.
        for (int i = 0; i < Math.min(maxLines, lines.size()); i++) f_96547_.m_92877_(pose, lines.get(i), x / scale, (y + i * 9) / scale, color);
        pose.m_85849_();
    }

    private void drawScrollBar(PoseStack pose, int x, int y, int w, int h, int offset, int maxOffset) {
        m_93172_(pose, x, y, x + w, y + h, 0xFF2B2638);
        // With nothing to scroll, the whole track is filled and no thumb is computed, which also
        // avoids dividing by zero.
        if (maxOffset <= 0) { m_93172_(pose, x + 1, y + 1, x + w - 1, y + h - 1, 0xFF66607A); return; }
        // Thumb is at least 14 pixels long. For example, h 170 and maxOffset 24 give 170 / 26 = 6,
        // raised to 14. Travel is then 154, and offset 12 places the thumb at y + 78.
        int thumb = Math.max(14, h / (maxOffset + 2));
        int travel = Math.max(1, h - thumb - 2);
        int thumbY = y + 1 + (int) Math.round((offset / (double) maxOffset) * travel);
        m_93172_(pose, x + 1, thumbY, x + w - 1, thumbY + thumb, 0xFF7A7394);
    }

    private void send(int id) {
        // Does nothing when f_96541_ or its f_91072_ is null. Otherwise it passes the menu's
        // f_38840_ and the button id to m_105208_.
        if (f_96541_ != null && f_96541_.f_91072_ != null) f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, id);
    }

    /**
     * One pre-wrapped guidance row together with the colour it is drawn in.
     */
    private record GuidanceLine(FormattedCharSequence text, int color) {}
}
