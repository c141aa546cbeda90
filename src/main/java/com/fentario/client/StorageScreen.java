/*
 * Client screen for a StorageMenu, split into storage, settings and development tabs, plus an AE2
 * tab that exists only when AE2Compat.isLoaded() is true. Every displayed value is read from the
 * menu. User actions leave as integer button ids through send, with slot-specific actions encoded
 * as a base id plus an index, and search text leaves as a StorageSearchPacket on each edit. The
 * tab field decides which widgets setTab shows, which slot regions m_6774_ leaves hoverable, which
 * overlay and tooltips render, and how clicks and wheel input are read. m_7856_ must build every
 * widget before calling setTab, and m_181908_ later refreshes button labels and active flags from
 * the menu.
 */
package com.fentario.client;

import com.fentario.AE2Compat;
import com.fentario.AstralAbility;
import com.fentario.FentaRioCellItem;
import com.fentario.StorageMenu;
import com.fentario.network.ModNetwork;
import com.fentario.network.StorageSearchPacket;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Throughout, f_97735_ and f_97736_ serve as the panel's screen origin and f_97732_ supplies every
 * displayed value, so this class holds no storage contents itself. Coordinates passed to m_6774_,
 * inside and m_7027_ are panel-local, while the overlay and background methods add the origin
 * before drawing.
 */
public final class StorageScreen extends AbstractContainerScreen<StorageMenu> {
    /**
     * The storage grid starts 50 pixels into the panel on both axes. m_6774_, the background
     * frames and the count overlay all derive cell positions from these constants, so changing one
     * moves hover, frames and counts together.
     */
    private static final int GRID_X = 50;
    private static final int GRID_Y = 50;
    /**
     * Twenty columns by six rows give 120 cell positions per page. A display index i maps to
     * column i % 20 and row i / 20, so index 25 lands at column 5, row 1.
     */
    private static final int GRID_COLS = 20;
    private static final int GRID_ROWS = 6;
    /**
     * Rows step 24 pixels while columns step 18, which leaves room under each 18-pixel item square
     * for the count strip. With a 23-pixel frame height this leaves a one-pixel gap between rows.
     */
    private static final int GRID_STEP_X = 18;
    private static final int GRID_STEP_Y = 24;
    /**
     * GRID_SLOT_SIZE is the square item area and also the size of plain slot frames;
     * GRID_SLOT_HEIGHT adds the 5-pixel strip that holds the compact count text.
     */
    private static final int GRID_SLOT_SIZE = 18;
    private static final int GRID_SLOT_HEIGHT = 23;
    /**
     * Settings filter slots sit in one row starting here, spaced 22 pixels apart by literals in
     * the click, hover-gate and render code rather than by a constant, so a spacing change must
     * touch all of them.
     */
    private static final int FILTER_X = 62;
    private static final int FILTER_Y = 190;
    /**
     * AE2 filter slots wrap after 20 per row with a 20-pixel step, so slot i sits at (60 +
     * 20*(i%20), 225 + 20*(i/20)); slot 41 is at (80, 265). m_6774_ gates only three rows of this
     * grid.
     */
    private static final int AE2_FILTER_X = 60;
    private static final int AE2_FILTER_Y = 225;
    private static final int AE2_FILTER_COLS = 20;
    private static final int AE2_FILTER_STEP = 20;

    private EditBox search;
    /**
     * The open tab starts on storage and survives re-init. It selects widget visibility, hoverable
     * slot regions, overlays, tooltips, click handling and scroll behavior, and only setTab
     * assigns it.
     */
    private int tab = StorageMenu.TAB_STORAGE;
    /**
     * Line offsets into the development and settings text lists. They are local to this screen,
     * clamped against the current list length and never sent anywhere, unlike the storage page,
     * which the menu tracks.
     */
    private int developmentScroll = 0;
    private int settingsScroll = 0;
    /**
     * The five AE2 buttons and ae2Tab stay null when AE2Compat.isLoaded() is false, which is why
     * every use of them is guarded. The remaining buttons are created unconditionally in m_7856_.
     */
    private AstralButton storageTab;
    private AstralButton settingsTab;
    private AstralButton developmentTab;
    private AstralButton ae2Tab;
    private AstralButton scrollUp;
    private AstralButton scrollDown;
    private AstralButton filterMode;
    private AstralButton captureMode;
    private AstralButton priorityDown;
    private AstralButton priorityUp;
    private AstralButton sortName;
    private AstralButton sortCount;
    private AstralButton sortValue;
    private AstralButton depositAll;
    private AstralButton withdrawAll;
    private AstralButton annihilationMode;
    private AstralButton ae2Import;
    private AstralButton ae2Export;
    private AstralButton ae2FilterMode;
    private AstralButton ae2ExistingTypes;
    private AstralButton ae2RespectLocks;

    public StorageScreen(StorageMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The background fill in m_7286_ uses these two fields as the panel extent, making the
        // panel 500 wide and 410 tall.
        f_97726_ = 500;
        f_97727_ = 410;
        // Position of the f_169604_ label drawn in m_7027_, at 169,307, just above the player slot
        // frames that drawPlayerInventoryFrames starts at y 322.
        f_97730_ = 169;
        f_97731_ = 307;
    }

    /**
     * Builds every widget relative to the panel origin, carries over any existing search text,
     * then applies the current tab. Some buttons share positions (capture and filter with AE2
     * import and export, all at y 66), but setTab gives them disjoint visibility, so they never
     * show together.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        int x = f_97735_;
        int y = f_97736_;

        storageTab = m_142416_(new AstralButton(x + 8, y + 30, 24, 24,
                Component.m_237113_("□"), button -> setTab(StorageMenu.TAB_STORAGE)).accent(AstralButton.Accent.TAB));
        settingsTab = m_142416_(new AstralButton(x + 8, y + 58, 24, 24,
                Component.m_237113_("⚙"), button -> setTab(StorageMenu.TAB_SETTINGS)).accent(AstralButton.Accent.TAB));
        developmentTab = m_142416_(new AstralButton(x + 8, y + 86, 24, 24,
                Component.m_237113_("✦"), button -> setTab(StorageMenu.TAB_DEVELOPMENT)).accent(AstralButton.Accent.TAB));
        // The AE2 tab button exists only when the compat layer reports loaded; otherwise ae2Tab
        // stays null and setTab refuses the AE2 tab.
        if (AE2Compat.isLoaded()) {
            ae2Tab = m_142416_(new AstralButton(x + 8, y + 114, 24, 24,
                    Component.m_237115_("gui.fentario.tab.ae2.short"), button -> setTab(StorageMenu.TAB_AE2))
                    .accent(AstralButton.Accent.TAB));
        }

        // A re-init (a resize) keeps the query the server still filters by.
        String query = search == null ? "" : search.m_94155_();
        // A fresh EditBox is created on each call, which is why the old instance's text is copied
        // into query first.
        search = new EditBox(f_96547_, x + 50, y + 16, 218, 18,
                Component.m_237115_("gui.fentario.search"));
        // Caps the query at 64 characters, which also bounds the text each StorageSearchPacket
        // carries.
        search.m_94199_(64);
        search.m_94144_(query);
        search.m_94182_(true);
        // Each text change sends the container id and the full current text. The responder is
        // attached after the restored text is set, so restoring a query on re-init does not pass
        // through it.
        search.m_94151_(text -> ModNetwork.CHANNEL.sendToServer(new StorageSearchPacket(f_97732_.f_38840_, text)));
        m_142416_(search);

        // The sort buttons carry no local logic and only send their id; m_181908_ deactivates all
        // three while the sorting ability is off.
        sortName = m_142416_(new AstralButton(x + 276, y + 16, 42, 18,
                Component.m_237113_("A-Z"), button -> send(StorageMenu.BTN_SORT_NAME)));
        sortCount = m_142416_(new AstralButton(x + 324, y + 16, 42, 18,
                Component.m_237113_("#"), button -> send(StorageMenu.BTN_SORT_COUNT)));
        sortValue = m_142416_(new AstralButton(x + 372, y + 16, 42, 18,
                Component.m_237113_("V"), button -> send(StorageMenu.BTN_SORT_VALUE)));
        // The paging buttons go through scrollRows, which sends nothing at the first or last page;
        // m_181908_ also deactivates them at those ends.
        scrollUp = m_142416_(new AstralButton(x + 422, y + 16, 30, 18,
                Component.m_237113_("˄"), button -> scrollRows(-1)));
        scrollDown = m_142416_(new AstralButton(x + 458, y + 16, 30, 18,
                Component.m_237113_("˅"), button -> scrollRows(1)));

        // Deposit-all and withdraw-all only send their ids and are shown on the storage tab alone.
        depositAll = m_142416_(new AstralButton(x + 50, y + 206, 160, 20,
                Component.m_237115_("gui.fentario.deposit_all"), button -> send(StorageMenu.BTN_DEPOSIT_ALL)));
        withdrawAll = m_142416_(new AstralButton(x + 220, y + 206, 160, 20,
                Component.m_237115_("gui.fentario.withdraw_all"), button -> send(StorageMenu.BTN_WITHDRAW_ALL)));
        annihilationMode = m_142416_(new AstralButton(x + 436, y + 82, 58, 20,
                Component.m_237115_("gui.fentario.annihilation.button"), button -> send(StorageMenu.BTN_TOGGLE_ANNIHILATION))
                .accent(AstralButton.Accent.ANNIHILATION));

        // The capture and filter buttons start with an empty label. m_181908_ fills in text from
        // the current menu modes, so they stay blank until that refresh runs.
        captureMode = m_142416_(new AstralButton(x + 60, y + 66, 180, 22,
                Component.m_237119_(), button -> send(StorageMenu.BTN_CAPTURE_MODE)));
        filterMode = m_142416_(new AstralButton(x + 270, y + 66, 180, 22,
                Component.m_237119_(), button -> send(StorageMenu.BTN_FILTER_MODE)));
        priorityDown = m_142416_(new AstralButton(x + 60, y + 148, 24, 18,
                Component.m_237113_("-"), button -> send(StorageMenu.BTN_PRIORITY_DOWN)));
        priorityUp = m_142416_(new AstralButton(x + 216, y + 148, 24, 18,
                Component.m_237113_("+"), button -> send(StorageMenu.BTN_PRIORITY_UP)));

        // The AE2 toggles likewise start unlabeled and get their on or off text and selected state
        // from m_181908_.
        if (AE2Compat.isLoaded()) {
            ae2Import = m_142416_(new AstralButton(x + 60, y + 66, 180, 22,
                    Component.m_237119_(), button -> send(StorageMenu.BTN_AE2_IMPORT)));
            ae2Export = m_142416_(new AstralButton(x + 270, y + 66, 180, 22,
                    Component.m_237119_(), button -> send(StorageMenu.BTN_AE2_EXPORT)));
            ae2ExistingTypes = m_142416_(new AstralButton(x + 60, y + 124, 180, 22,
                    Component.m_237119_(), button -> send(StorageMenu.BTN_AE2_EXISTING_TYPES)));
            ae2RespectLocks = m_142416_(new AstralButton(x + 270, y + 124, 180, 22,
                    Component.m_237119_(), button -> send(StorageMenu.BTN_AE2_RESPECT_LOCKS)));
            ae2FilterMode = m_142416_(new AstralButton(x + 60, y + 194, 200, 22,
                    Component.m_237119_(), button -> send(StorageMenu.BTN_AE2_FILTER_MODE)));
        }

        // This call must run after every widget above exists, because setTab dereferences the
        // non-AE2 buttons without null checks. A re-init stays on the open tab.
        setTab(tab);
    }

    /**
     * Refreshes labels, active flags and selection from menu state. Each widget is null-checked,
     * so the method does not dereference widgets before m_7856_ has built them.
     */
    @Override
    protected void m_181908_() {
        super.m_181908_();
        if (search != null) {
            search.m_94120_();
        }
        if (filterMode != null) {
            filterMode.m_93666_(FentaRioCellItem.filterComponent(f_97732_.filterMode()));
        }
        if (captureMode != null) {
            captureMode.m_93666_(FentaRioCellItem.captureButtonComponent(f_97732_.captureMode()));
        }
        // The paging buttons are active only when a page exists in that direction. With
        // maxPageClient 2, page 0 has up inactive and down active; page 2 is the reverse.
        if (scrollUp != null) {
            scrollUp.f_93623_ = f_97732_.page() > 0;
        }
        if (scrollDown != null) {
            scrollDown.f_93623_ = f_97732_.page() < f_97732_.maxPageClient();
        }
        // A single ability gates all three sort buttons.
        boolean sorting = f_97732_.abilityEnabled(AstralAbility.SORTING);
        if (sortName != null) sortName.f_93623_ = sorting;
        if (sortCount != null) sortCount.f_93623_ = sorting;
        if (sortValue != null) sortValue.f_93623_ = sorting;
        if (filterMode != null) filterMode.f_93623_ = f_97732_.abilityEnabled(AstralAbility.FILTERS);
        // The label is set to the same key on every refresh, while selected() carries the on or
        // off state visually.
        if (annihilationMode != null) {
            annihilationMode.f_93623_ = f_97732_.abilityEnabled(AstralAbility.ANNIHILATION_MODE);
            annihilationMode.selected(f_97732_.annihilationMode());
            annihilationMode.m_93666_(Component.m_237115_("gui.fentario.annihilation.button"));
        }
        // The text lists can shrink as menu values change, so the offsets are pulled back to the
        // current maximum. Without this, drawScrollBar, which scales the thumb position by offset
        // / maxOffset, could place the thumb past the end of its track.
        developmentScroll = Math.min(developmentScroll, maxDevelopmentScroll());
        settingsScroll = Math.min(settingsScroll, maxSettingsScroll());
        // ae2Import is checked as a proxy for all five AE2 buttons, which m_7856_ creates
        // together.
        if (AE2Compat.isLoaded() && ae2Import != null) {
            ae2Import.m_93666_(Component.m_237110_("gui.fentario.ae2.import",
                    toggleState(f_97732_.ae2ImportEnabled())));
            ae2Export.m_93666_(Component.m_237110_("gui.fentario.ae2.export",
                    toggleState(f_97732_.ae2ExportEnabled())));
            ae2FilterMode.m_93666_(Component.m_237110_("gui.fentario.ae2.filter",
                    FentaRioCellItem.filterComponent(f_97732_.ae2FilterMode())));
            ae2ExistingTypes.m_93666_(Component.m_237110_("gui.fentario.ae2.existing_only",
                    toggleState(f_97732_.ae2ExistingTypesOnly())));
            ae2RespectLocks.m_93666_(Component.m_237110_("gui.fentario.ae2.respect_locks",
                    toggleState(f_97732_.ae2RespectUnloadLocks())));
            ae2Import.selected(f_97732_.ae2ImportEnabled());
            ae2Export.selected(f_97732_.ae2ExportEnabled());
            ae2ExistingTypes.selected(f_97732_.ae2ExistingTypesOnly());
            ae2RespectLocks.selected(f_97732_.ae2RespectUnloadLocks());
        }
    }

    /**
     * While the search box has focus, it swallows keys. Key code 256 still goes to the superclass
     * and the inventory key binding is consumed without effect. Every other key is given to the
     * box and reported as handled even if the box ignored it, so screen shortcuts do not fire
     * while typing.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (search != null && search.m_93696_()) {
            if (keyCode == 256) {
                return super.m_7933_(keyCode, scanCode, modifiers);
            }
            // The inventory key must not close the screen while typing in the search box.
            if (f_96541_ != null && f_96541_.f_91066_.f_92092_.m_90832_(keyCode, scanCode)) {
                return true;
            }
            // The box's return value is ignored; returning true below blocks the superclass in
            // every case.
            search.m_7933_(keyCode, scanCode, modifiers);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Characters go to the search box only while it has focus, and they count as handled only if
     * the box accepted them; otherwise the superclass sees them.
     */
    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (search != null && search.m_93696_() && search.m_5534_(codePoint, modifiers)) {
            return true;
        }
        return super.m_5534_(codePoint, modifiers);
    }

    /**
     * Click handling runs in priority order: the destruction slot, then settings filter slots,
     * then AE2 filter slots, then modifier clicks on storage cells. Only unclaimed clicks reach
     * the superclass slot handling.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // On the storage tab, the destruction area (local 450..473 by 50..75) consumes every
        // click. The destroy id is sent only if the ability is on and the stack from m_142621_ is
        // not empty.
        if (tab == StorageMenu.TAB_STORAGE && inside(mouseX, mouseY, 450, 50, 24, 26)) {
            if (f_97732_.abilityEnabled(AstralAbility.DESTRUCTION_SLOT) && !f_97732_.m_142621_().m_41619_()) {
                send(StorageMenu.BTN_DESTROY_CURSOR);
            }
            return true;
        }
        // Each settings filter slot i occupies local x 62 + 22*i, and a click there sends
        // BTN_FILTER_SLOT_BASE + i, so the slot index travels encoded in the button id. For
        // example, local x 108 falls in slot 2 (106..123).
        if (tab == StorageMenu.TAB_SETTINGS && f_97732_.abilityEnabled(AstralAbility.FILTERS)) {
            for (int i = 0; i < StorageMenu.FILTER_SLOTS; i++) {
                if (inside(mouseX, mouseY, FILTER_X + i * 22, FILTER_Y, 18, 18)) {
                    send(StorageMenu.BTN_FILTER_SLOT_BASE + i);
                    return true;
                }
            }
        }
        // The AE2 grid uses the same id-offset scheme. Local point (165, 250) lies in column 5,
        // row 1, which is slot 25, so it sends BTN_AE2_FILTER_SLOT_BASE + 25.
        if (tab == StorageMenu.TAB_AE2 && AE2Compat.isLoaded()) {
            for (int i = 0; i < StorageMenu.AE2_FILTER_SLOTS; i++) {
                int col = i % AE2_FILTER_COLS;
                int row = i / AE2_FILTER_COLS;
                if (inside(mouseX, mouseY, AE2_FILTER_X + col * AE2_FILTER_STEP, AE2_FILTER_Y + row * AE2_FILTER_STEP, 18, 18)) {
                    send(StorageMenu.BTN_AE2_FILTER_SLOT_BASE + i);
                    return true;
                }
            }
        }
        // This branch applies when Screen.m_96639_() holds over a storage cell whose index is
        // below DISPLAY_SLOTS. Button 0 sends the lock id and button 1 the reserve id for that
        // display index. Both are consumed even when the ability is off, so a modified click never
        // falls through to a normal slot interaction.
        if (tab == StorageMenu.TAB_STORAGE && f_97734_ != null && f_97734_.f_40219_ >= 0 && f_97734_.f_40219_ < StorageMenu.DISPLAY_SLOTS && Screen.m_96639_()) {
            if (button == 0) {
                if (f_97732_.abilityEnabled(AstralAbility.UNLOAD_PROTECTION)) {
                    send(StorageMenu.BTN_LOCK_BASE + f_97734_.f_40219_);
                }
                return true;
            }
            if (button == 1) {
                if (f_97732_.abilityEnabled(AstralAbility.RESERVATION)) {
                    send(StorageMenu.BTN_RESERVE_BASE + f_97734_.f_40219_);
                }
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * On the storage tab, the wheel pages by one only when there is more than one page; otherwise
     * it falls through to the superclass. On settings and development it moves the text offset by
     * one line, clamped to 0..max. Any positive delta counts as up; any other value, including 0,
     * counts as down.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (tab == StorageMenu.TAB_STORAGE) {
            if (f_97732_.maxPageClient() > 0) {
                scrollRows(delta > 0 ? -1 : 1);
                return true;
            }
        } else if (tab == StorageMenu.TAB_SETTINGS) {
            settingsScroll = Mth.m_14045_(settingsScroll + (delta > 0 ? -1 : 1), 0, maxSettingsScroll());
            return true;
        } else if (tab == StorageMenu.TAB_DEVELOPMENT) {
            developmentScroll = Mth.m_14045_(developmentScroll + (delta > 0 ? -1 : 1), 0, maxDevelopmentScroll());
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * Gates hover and click on menu slots by tab. A slot whose panel-local position falls in a
     * region belonging to another tab reports not-hovered, so hidden storage, destruction, filter
     * and AE2 slots cannot be used. For example, a slot at (50, 50) is in the storage region, so
     * this returns false on the settings tab. Slots outside all four regions fall to the
     * superclass test on every tab.
     */
    @Override
    protected boolean m_6774_(int x, int y, int width, int height, double mouseX, double mouseY) {
        // The storage region covers x 49..409 and y 49..193, which is the 20 by 6 grid plus a
        // one-pixel margin on the left and top.
        boolean storageRegion = x >= GRID_X - 1 && x < GRID_X + GRID_COLS * GRID_STEP_X
                && y >= GRID_Y - 1 && y < GRID_Y + GRID_ROWS * GRID_STEP_Y;
        boolean filterRegion = x >= FILTER_X - 1 && x < FILTER_X + StorageMenu.FILTER_SLOTS * 22
                && y >= FILTER_Y - 1 && y < FILTER_Y + 18;
        // This destruction gate (450..471 by 50..73) is narrower than the click and tooltip box
        // used in m_6375_ and renderControlTooltips.
        boolean destroyRegion = x >= 450 && x < 472 && y >= 50 && y < 74;
        // The AE2 region spans three rows of the filter grid, y 224..284.
        boolean ae2FilterRegion = x >= AE2_FILTER_X - 1
                && x < AE2_FILTER_X + AE2_FILTER_COLS * AE2_FILTER_STEP
                && y >= AE2_FILTER_Y - 1 && y < AE2_FILTER_Y + 3 * AE2_FILTER_STEP;
        if (tab != StorageMenu.TAB_STORAGE && (storageRegion || destroyRegion)) {
            return false;
        }
        if (tab != StorageMenu.TAB_SETTINGS && filterRegion) {
            return false;
        }
        if (tab != StorageMenu.TAB_AE2 && ae2FilterRegion) {
            return false;
        }
        return super.m_6774_(x, y, width, height, mouseX, mouseY);
    }

    /**
     * Draws m_7333_, then the superclass pass, then the tab overlay on top of slot contents, then
     * tooltips. When the storage cell tooltip is shown, the usual hovered-item tooltip and the
     * control tooltips are skipped, so only one tooltip appears.
     */
    @Override
    public void m_6305_(PoseStack pose, int mouseX, int mouseY, float partialTick) {
        m_7333_(pose);
        super.m_6305_(pose, mouseX, mouseY, partialTick);
        switch (tab) {
            case StorageMenu.TAB_SETTINGS -> renderSettingsOverlay(pose);
            case StorageMenu.TAB_DEVELOPMENT -> renderDevelopmentOverlay(pose);
            case StorageMenu.TAB_AE2 -> renderAE2Overlay(pose);
            default -> renderStorageOverlay(pose, mouseX, mouseY);
        }
        if (!renderStorageCellTooltip(pose, mouseX, mouseY)) {
            this.m_7025_(pose, mouseX, mouseY);
            renderControlTooltips(pose, mouseX, mouseY);
        }
    }

    /**
     * Fills here use screen coordinates with the origin added. The layers are an outer dark
     * border, a body inset by 4 pixels, the content area 42..494 by 12..286, and the player
     * inventory area below.
     */
    @Override
    protected void m_7286_(PoseStack pose, float partialTick, int mouseX, int mouseY) {
        m_93172_(pose, f_97735_, f_97736_, f_97735_ + f_97726_, f_97736_ + f_97727_, 0xFF0D0A18);
        m_93172_(pose, f_97735_ + 4, f_97736_ + 4, f_97735_ + f_97726_ - 4, f_97736_ + f_97727_ - 4, 0xFF171329);
        m_93172_(pose, f_97735_ + 42, f_97736_ + 12, f_97735_ + 494, f_97736_ + 286, 0xFF211A36);
        m_93172_(pose, f_97735_ + 165, f_97736_ + 316, f_97735_ + 335, f_97736_ + 399, 0xFF151321);
        drawPlayerInventoryFrames(pose);

        // Frames are drawn only for cells the menu reports on this page, with reddish frames for
        // cells that are not unlocked. The scroll bar reflects page and maxPageClient.
        if (tab == StorageMenu.TAB_STORAGE) {
            for (int i = 0; i < f_97732_.visibleCellsOnPage(); i++) {
                int col = i % GRID_COLS;
                int row = i / GRID_COLS;
                int sx = f_97735_ + GRID_X + col * GRID_STEP_X;
                int sy = f_97736_ + GRID_Y + row * GRID_STEP_Y;
                drawSlotFrame(pose, sx, sy, f_97732_.visibleUnlocked(i));
            }
            drawScrollBar(pose, f_97735_ + 424, f_97736_ + 50, 8, 142, f_97732_.page(), f_97732_.maxPageClient());
            drawDestructionPanel(pose);
        } else if (tab == StorageMenu.TAB_SETTINGS) {
            m_93172_(pose, f_97735_ + 48, f_97736_ + 46, f_97735_ + 490, f_97736_ + 286, 0xFF181126);
            for (int i = 0; i < StorageMenu.FILTER_SLOTS; i++) {
                drawBasicSlotFrame(pose, f_97735_ + FILTER_X + i * 22, f_97736_ + FILTER_Y);
            }
            // The settings and development bars share drawScrollBar's thumb math with the storage
            // page bar but use the local line offsets.
            drawScrollBar(pose, f_97735_ + 472, f_97736_ + 218, 8, 54, settingsScroll, maxSettingsScroll());
        } else if (tab == StorageMenu.TAB_DEVELOPMENT) {
            m_93172_(pose, f_97735_ + 48, f_97736_ + 46, f_97735_ + 490, f_97736_ + 286, 0xFF181126);
            drawScrollBar(pose, f_97735_ + 472, f_97736_ + 134, 8, 134, developmentScroll, maxDevelopmentScroll());
        } else {
            m_93172_(pose, f_97735_ + 48, f_97736_ + 46, f_97735_ + 490, f_97736_ + 286, 0xFF181126);
            for (int i = 0; i < StorageMenu.AE2_FILTER_SLOTS; i++) {
                int col = i % AE2_FILTER_COLS;
                int row = i / AE2_FILTER_COLS;
                drawBasicSlotFrame(pose, f_97735_ + AE2_FILTER_X + col * AE2_FILTER_STEP,
                        f_97736_ + AE2_FILTER_Y + row * AE2_FILTER_STEP);
            }
        }
    }

    /**
     * This label pass uses panel-local coordinates, unlike the overlays, which add the origin
     * themselves. Moving text between the two paths requires adding or removing the origin.
     */
    @Override
    protected void m_7027_(PoseStack pose, int mouseX, int mouseY) {
        f_96547_.m_92889_(pose, f_96539_, 50, 4, 0xD8C6FF);
        f_96547_.m_92889_(pose, f_169604_, f_97730_, f_97731_, 0xB7ADCE);
        if (tab == StorageMenu.TAB_STORAGE) {
            // The hint shows only while the box is empty and unfocused, so it disappears as soon
            // as the box takes focus.
            if (search != null && search.m_94155_().isEmpty() && !search.m_93696_()) {
                f_96547_.m_92889_(pose, Component.m_237115_("gui.fentario.search_hint"), 56, 21, 0x706A82);
            }
            // drawWrappedScaled caps the line count, here 3 lines at 0.82 scale across 390 pixels.
            // Any further wrapped text is dropped, not scrolled.
            drawWrappedScaled(pose, Component.m_237110_("gui.fentario.capacity_lore",
                            f_97732_.typeSlots(), f_97732_.maximumTypeSlots()), 50, 234, 390, 3, 0xAFA3C6, 0.82F);
            // The dimmer label color marks the destruction slot text when that ability is off.
            drawWrappedScaled(pose, Component.m_237115_("gui.fentario.destruction_slot.short"),
                    440, 108, 50, 2, f_97732_.abilityEnabled(AstralAbility.DESTRUCTION_SLOT)
                            ? 0xD7B8F0 : 0x766B82, 0.62F);
            drawWrappedScaled(pose, Component.m_237115_(f_97732_.annihilationMode()
                            ? "gui.fentario.annihilation.state.on" : "gui.fentario.annihilation.state.off"),
                    440, 126, 50, 2, f_97732_.annihilationMode() ? 0xF0C879 : 0x8E82A2, 0.58F);
        } else if (tab == StorageMenu.TAB_SETTINGS) {
            f_96547_.m_92889_(pose, Component.m_237115_("gui.fentario.settings.intake"), 60, 44, 0xD8C6FF);
            f_96547_.m_92889_(pose, Component.m_237115_("gui.fentario.settings.filter"), 270, 44, 0xD8C6FF);
            f_96547_.m_92889_(pose, Component.m_237110_("gui.fentario.settings.priority", f_97732_.priority()), 92, 152, 0xD8C6FF);
            f_96547_.m_92889_(pose, Component.m_237115_("gui.fentario.settings.filter_entries"), 62, 177, 0xB7ADCE);
            // When filters are locked, the required level is shown as a roman numeral beside the
            // ability name.
            if (!f_97732_.abilityEnabled(AstralAbility.FILTERS)) {
                drawWrappedScaled(pose, Component.m_237110_("gui.fentario.settings.locked_by_facet",
                        Component.m_237115_("ability.fentario.filters"),
                        FentaRioCellItem.roman(f_97732_.abilityRequiredLevel(AstralAbility.FILTERS))),
                        270, 177, 190, 2, 0xC98FA6, 0.72F);
            }
            f_96547_.m_92889_(pose, Component.m_237115_("gui.fentario.settings.help"), 62, 211, 0xAFA3C6);
        } else if (tab == StorageMenu.TAB_DEVELOPMENT) {
            f_96547_.m_92889_(pose, Component.m_237115_("gui.fentario.development.title"), 58, 42, 0xE4D6FF);
        } else if (AE2Compat.isLoaded()) {
            f_96547_.m_92889_(pose, Component.m_237115_("gui.fentario.ae2.title"), 60, 44, 0xE4D6FF);
            f_96547_.m_92889_(pose, Component.m_237115_("gui.fentario.ae2.filter_entries"), 60, 180, 0xD8C6FF);
        }
    }

    /**
     * Draws per-cell overlays in screen coordinates for each visible, unlocked cell: a compact
     * count below the item, a fill for reserved empty cells, and corner markers for the reserved
     * and locked states.
     */
    private void renderStorageOverlay(PoseStack pose, int mouseX, int mouseY) {
        int visible = f_97732_.visibleCellsOnPage();
        for (int display = 0; display < visible; display++) {
            if (!f_97732_.visibleUnlocked(display)) {
                continue;
            }
            int col = display % GRID_COLS;
            int row = display / GRID_COLS;
            int slotX = f_97735_ + GRID_X + col * GRID_STEP_X;
            int slotY = f_97736_ + GRID_Y + row * GRID_STEP_Y;

            long count = f_97732_.visibleCount(display);
            // The count text is drawn at 0.46 scale and centered over the 18-pixel width; because
            // the pose is scaled, positions are divided by the scale. For example, text 20 units
            // wide renders 9.2 pixels wide, so px = slotX + (18 - 9.2) / 2 = slotX + 4.4, which is
            // passed as (slotX + 4.4) / 0.46.
            if (count > 0) {
                String shortCount = compactAmount(count);
                float scale = 0.46F;
                float renderedWidth = f_96547_.m_92895_(shortCount) * scale;
                float px = slotX + (GRID_SLOT_SIZE - renderedWidth) * 0.5F;
                float py = slotY + GRID_SLOT_SIZE;
                pose.m_85836_();
                pose.m_85841_(scale, scale, 1.0F);
                f_96547_.m_92750_(pose, shortCount, px / scale, py / scale, 0xEDE9FF);
                pose.m_85849_();
            }

            // Only reserved cells that hold nothing get the translucent fill. Reserved cells with
            // items keep their normal look and get just the marker below.
            if (f_97732_.visibleReserved(display) && count <= 0L) {
                RenderSystem.m_69478_();
                m_93172_(pose, slotX + 1, slotY + 1, slotX + GRID_SLOT_SIZE - 1, slotY + GRID_SLOT_SIZE - 1, 0x8A211836);
                RenderSystem.m_69461_();
            }
            // The reserved marker sits at the top-left and the locked marker at x + 12, so a cell
            // can show both at once.
            if (f_97732_.visibleReserved(display)) {
                drawTinyMarker(pose, "◆", slotX + 1, slotY + 1, 0xD684FF);
            }
            if (f_97732_.visibleLocked(display)) {
                drawTinyMarker(pose, "■", slotX + 12, slotY + 1, 0xFF8C83);
            }
        }
    }

    /**
     * Draws each non-empty filter stack icon one pixel inside its frame, then the two mode
     * descriptions, then a five-line window of help text starting at settingsScroll.
     */
    private void renderSettingsOverlay(PoseStack pose) {
        for (int i = 0; i < StorageMenu.FILTER_SLOTS; i++) {
            ItemStack stack = f_97732_.filterStack(i);
            if (!stack.m_41619_()) {
                f_96542_.m_115203_(stack, f_97735_ + FILTER_X + i * 22 + 1, f_97736_ + FILTER_Y + 1);
            }
        }
        drawWrappedScaled(pose, FentaRioCellItem.captureDescriptionComponent(f_97732_.captureMode()),
                f_97735_ + 60, f_97736_ + 96, 180, 5, 0xB7ADCE, 0.74F);
        drawWrappedScaled(pose, FentaRioCellItem.filterDescriptionComponent(f_97732_.filterMode()),
                f_97735_ + 270, f_97736_ + 96, 180, 5, 0xB7ADCE, 0.74F);

        List<FormattedCharSequence> lines = settingsHelpLines();
        // For example, with 12 lines and offset 9, min(5, 3) gives 3 lines, so the window never
        // reads past the end of the list.
        int visible = Math.min(5, Math.max(0, lines.size() - settingsScroll));
        pose.m_85836_();
        // Help lines are drawn at 0.78 scale with 9-pixel screen spacing; dividing the positions
        // by 0.78 undoes the pose scale.
        pose.m_85841_(0.78F, 0.78F, 1.0F);
        for (int i = 0; i < visible; i++) {
            f_96547_.m_92877_(pose, lines.get(settingsScroll + i), (f_97735_ + 62) / 0.78F,
                    (f_97736_ + 229 + i * 9) / 0.78F, 0xA99AC7);
        }
        pose.m_85849_();
    }

    /**
     * Builds the help text fresh on each call by wrapping three translated blocks at 500 font
     * units, with a blank line between blocks; at the 0.78 render scale that is 390 screen pixels.
     * Both the renderer and maxSettingsScroll call it, so its line count defines the scroll range.
     */
    private List<FormattedCharSequence> settingsHelpLines() {
        List<FormattedCharSequence> lines = new ArrayList<>();
        int width = 500;
        lines.addAll(f_96547_.m_92923_(Component.m_237115_("gui.fentario.settings.filter_help"), width));
        lines.add(FormattedCharSequence.f_13691_);
        lines.addAll(f_96547_.m_92923_(Component.m_237115_("gui.fentario.settings.cell_controls_help"), width));
        lines.add(FormattedCharSequence.f_13691_);
        lines.addAll(f_96547_.m_92923_(Component.m_237115_("gui.fentario.settings.quick_transfer_help"), width));
        return lines;
    }

    /**
     * Returns the largest offset that still fills the five-line window: 12 lines give 7, and 5 or
     * fewer give 0.
     */
    private int maxSettingsScroll() {
        return Math.max(0, settingsHelpLines().size() - 5);
    }

    /**
     * Checked again here, so a call without AE2 draws nothing. It renders five help blurbs under
     * their buttons, then the icon of each non-empty AE2 filter stack one pixel inside its frame.
     */
    private void renderAE2Overlay(PoseStack pose) {
        if (!AE2Compat.isLoaded()) {
            return;
        }
        drawWrappedScaled(pose, Component.m_237115_("gui.fentario.ae2.import_help"),
                f_97735_ + 60, f_97736_ + 94, 180, 2, 0xB7ADCE, 0.68F);
        drawWrappedScaled(pose, Component.m_237115_("gui.fentario.ae2.export_help"),
                f_97735_ + 270, f_97736_ + 94, 180, 2, 0xB7ADCE, 0.68F);
        drawWrappedScaled(pose, Component.m_237115_("gui.fentario.ae2.existing_help"),
                f_97735_ + 60, f_97736_ + 151, 180, 2, 0xAFA3C6, 0.62F);
        drawWrappedScaled(pose, Component.m_237115_("gui.fentario.ae2.locks_help"),
                f_97735_ + 270, f_97736_ + 151, 180, 2, 0xAFA3C6, 0.62F);
        drawWrappedScaled(pose, Component.m_237115_("gui.fentario.ae2.io_port_only_short"),
                f_97735_ + 276, f_97736_ + 194, 174, 3, 0xB7ADCE, 0.58F);

        for (int i = 0; i < StorageMenu.AE2_FILTER_SLOTS; i++) {
            ItemStack stack = f_97732_.ae2FilterStack(i);
            if (!stack.m_41619_()) {
                int col = i % AE2_FILTER_COLS;
                int row = i / AE2_FILTER_COLS;
                f_96542_.m_115203_(stack, f_97735_ + AE2_FILTER_X + col * AE2_FILTER_STEP + 1,
                        f_97736_ + AE2_FILTER_Y + row * AE2_FILTER_STEP + 1);
            }
        }
    }

    /**
     * Stat lines stack downward from local (58, 62) in 15-pixel steps after the first two lines
     * and 13-pixel steps after the optional progress lines. A 13-line scrolling window follows
     * from y 136 with 10-pixel spacing.
     */
    private void renderDevelopmentOverlay(PoseStack pose) {
        int x = f_97735_ + 58;
        int y = f_97736_ + 62;
        f_96547_.m_92889_(pose, Component.m_237110_("gui.fentario.development.compression",
                        f_97732_.compression(), FentaRioCellItem.format(f_97732_.capacity())),
                x, y, 0x70DFFF);
        y += 15;
        f_96547_.m_92889_(pose, Component.m_237110_("gui.fentario.development.expansion",
                        f_97732_.expansion(), f_97732_.typeSlots()), x, y, 0xD684FF);
        y += 15;
        // The sacrificed-progress and family lines appear only while expansion is below 10. At 10
        // or more, the eligible-value line moves up by 26 pixels.
        if (f_97732_.expansion() < 10) {
            f_96547_.m_92889_(pose, Component.m_237110_("gui.fentario.development.sacrificed",
                            FentaRioCellItem.format(f_97732_.expansionProgress()),
                            FentaRioCellItem.format(f_97732_.expansionTarget())), x, y, 0xBFC6FF);
            y += 13;
            f_96547_.m_92889_(pose, Component.m_237110_("gui.fentario.development.families",
                    f_97732_.qualifiedFamilies(), f_97732_.requiredFamilies()), x, y, 0xBFC6FF);
            y += 13;
        }
        f_96547_.m_92889_(pose, Component.m_237110_("gui.fentario.development.eligible_value",
                FentaRioCellItem.format(f_97732_.totalAstralValue())), x, y, 0x8FE4FF);

        List<FormattedCharSequence> lines = developmentLines();
        int startY = f_97736_ + 136;
        int visible = Math.min(13, Math.max(0, lines.size() - developmentScroll));
        for (int i = 0; i < visible; i++) {
            f_96547_.m_92877_(pose, lines.get(developmentScroll + i), x, startY + i * 10, 0xC9B7E3);
        }
    }

    /**
     * Builds the development text: help text, a stage narrative keyed by the larger of compression
     * and expansion (compression 3 with expansion 5 picks stage 5), the facets intro, and one
     * entry per AstralAbility. Everything is wrapped at 390 units and rebuilt on each call.
     */
    private List<FormattedCharSequence> developmentLines() {
        List<FormattedCharSequence> lines = new ArrayList<>();
        lines.addAll(f_96547_.m_92923_(Component.m_237115_("gui.fentario.development.help"), 390));
        lines.add(FormattedCharSequence.f_13691_);
        lines.addAll(f_96547_.m_92923_(Component.m_237115_("narrative.fentario.storage.stage."
                + Math.max(f_97732_.compression(), f_97732_.expansion())), 390));
        lines.add(FormattedCharSequence.f_13691_);
        // The attuned tier is raised to at least 1 before conversion, so a tier of 0 shows the
        // same numeral as tier 1.
        lines.addAll(f_96547_.m_92923_(Component.m_237110_("gui.fentario.development.facets_intro",
                FentaRioCellItem.roman(Math.max(1, f_97732_.attunedAltarTier()))), 390));
        for (AstralAbility ability : AstralAbility.values()) {
            // For each ability, enabled takes precedence, then unlocked-but-disabled; anything
            // else shows as locked.
            Component state = Component.m_237115_(f_97732_.abilityEnabled(ability)
                    ? "gui.fentario.ability.enabled"
                    : f_97732_.abilityUnlocked(ability)
                    ? "gui.fentario.ability.disabled"
                    : "gui.fentario.ability.locked");
            lines.addAll(f_96547_.m_92923_(Component.m_237110_("gui.fentario.development.facet_line",
                    Component.m_237115_("ability.fentario." + ability.id()),
                    FentaRioCellItem.roman(f_97732_.abilityRequiredLevel(ability)), state), 390));
        }
        return lines;
    }

    /**
     * The 13 must match the visible window in renderDevelopmentOverlay; both numbers have to
     * change together.
     */
    private int maxDevelopmentScroll() {
        return Math.max(0, developmentLines().size() - 13);
    }

    /**
     * Switches the tab locally and in the menu through setClientTab, then shows only that tab's
     * widgets; on the development tab none of the togglable controls are visible. A request for
     * the AE2 tab without AE2 falls back to tab 0.
     */
    private void setTab(int newTab) {
        if (newTab == StorageMenu.TAB_AE2 && !AE2Compat.isLoaded()) {
            newTab = 0;
        }
        this.tab = newTab;
        f_97732_.setClientTab(newTab);
        boolean storage = tab == StorageMenu.TAB_STORAGE;
        boolean settings = tab == StorageMenu.TAB_SETTINGS;
        boolean ae2 = tab == StorageMenu.TAB_AE2 && AE2Compat.isLoaded();
        search.f_93624_ = storage;
        sortName.f_93624_ = storage;
        sortCount.f_93624_ = storage;
        sortValue.f_93624_ = storage;
        scrollUp.f_93624_ = storage;
        scrollDown.f_93624_ = storage;
        depositAll.f_93624_ = storage;
        withdrawAll.f_93624_ = storage;
        annihilationMode.f_93624_ = storage;
        captureMode.f_93624_ = settings;
        filterMode.f_93624_ = settings;
        priorityDown.f_93624_ = settings;
        priorityUp.f_93624_ = settings;
        if (ae2Import != null) {
            ae2Import.f_93624_ = ae2;
            ae2Export.f_93624_ = ae2;
            ae2FilterMode.f_93624_ = ae2;
            ae2ExistingTypes.f_93624_ = ae2;
            ae2RespectLocks.f_93624_ = ae2;
        }
        // The open tab's button is made inactive and selected, so clicking it again does nothing
        // while the other tab buttons stay clickable.
        storageTab.f_93623_ = !storage;
        settingsTab.f_93623_ = !settings;
        developmentTab.f_93623_ = tab != StorageMenu.TAB_DEVELOPMENT;
        if (ae2Tab != null) {
            ae2Tab.f_93623_ = !ae2;
        }
        storageTab.selected(storage);
        settingsTab.selected(settings);
        developmentTab.selected(tab == StorageMenu.TAB_DEVELOPMENT);
        if (ae2Tab != null) {
            ae2Tab.selected(ae2);
        }
        // Leaving the storage tab drops focus from the now hidden search box. Otherwise m_7933_
        // would keep routing keys to it, because it checks focus, not visibility.
        if (!storage && search.m_93696_()) {
            m_7522_(null);
        }
    }

    /**
     * Tab button tooltips are checked first. The per-tab block then checks only the open tab's
     * controls, so hidden buttons sharing positions on other tabs raise no tooltip.
     */
    private void renderControlTooltips(PoseStack pose, int mouseX, int mouseY) {
        if (storageTab.m_5953_(mouseX, mouseY)) {
            m_96602_(pose, Component.m_237115_("gui.fentario.tab.storage"), mouseX, mouseY);
        } else if (settingsTab.m_5953_(mouseX, mouseY)) {
            m_96602_(pose, Component.m_237115_("gui.fentario.tab.settings"), mouseX, mouseY);
        } else if (developmentTab.m_5953_(mouseX, mouseY)) {
            m_96602_(pose, Component.m_237115_("gui.fentario.tab.development"), mouseX, mouseY);
        } else if (ae2Tab != null && ae2Tab.m_5953_(mouseX, mouseY)) {
            m_96602_(pose, Component.m_237115_("gui.fentario.tab.ae2"), mouseX, mouseY);
        }
        if (tab == StorageMenu.TAB_STORAGE) {
            if (sortName.m_5953_(mouseX, mouseY)) {
                renderAbilityControlTooltip(pose, mouseX, mouseY, AstralAbility.SORTING,
                        "tooltip.fentario.sort_name");
            } else if (sortCount.m_5953_(mouseX, mouseY)) {
                renderAbilityControlTooltip(pose, mouseX, mouseY, AstralAbility.SORTING,
                        "tooltip.fentario.sort_count");
            } else if (sortValue.m_5953_(mouseX, mouseY)) {
                renderAbilityControlTooltip(pose, mouseX, mouseY, AstralAbility.SORTING,
                        "tooltip.fentario.sort_value");
            } else if (annihilationMode.m_5953_(mouseX, mouseY)) {
                renderDestructionTooltip(pose, mouseX, mouseY, AstralAbility.ANNIHILATION_MODE,
                        "tooltip.fentario.annihilation_mode.title",
                        "tooltip.fentario.annihilation_mode.line1",
                        "tooltip.fentario.annihilation_mode.line2");
            } else if (mouseX >= f_97735_ + 450 && mouseX < f_97735_ + 474
                    && mouseY >= f_97736_ + 50 && mouseY < f_97736_ + 76) {
                renderDestructionTooltip(pose, mouseX, mouseY, AstralAbility.DESTRUCTION_SLOT,
                        "tooltip.fentario.destruction_slot.title",
                        "tooltip.fentario.destruction_slot.line1",
                        "tooltip.fentario.destruction_slot.line2");
            }
        } else if (tab == StorageMenu.TAB_SETTINGS) {
            if (captureMode.m_5953_(mouseX, mouseY)) {
                // The capture tooltip shows the mode name and its grey description. The filter
                // tooltip below adds a red locked line when filters are off.
                m_96597_(pose, List.of(
                        FentaRioCellItem.captureComponent(f_97732_.captureMode()),
                        FentaRioCellItem.captureDescriptionComponent(f_97732_.captureMode())
                                .m_6881_().m_130940_(ChatFormatting.GRAY)), mouseX, mouseY);
            } else if (filterMode.m_5953_(mouseX, mouseY)) {
                List<Component> lines = new ArrayList<>();
                lines.add(FentaRioCellItem.filterComponent(f_97732_.filterMode()));
                lines.add(FentaRioCellItem.filterDescriptionComponent(f_97732_.filterMode())
                        .m_6881_().m_130940_(ChatFormatting.GRAY));
                if (!f_97732_.abilityEnabled(AstralAbility.FILTERS)) {
                    lines.add(Component.m_237110_("tooltip.fentario.ability.locked_control",
                            Component.m_237115_("ability.fentario.filters"),
                            FentaRioCellItem.roman(f_97732_.abilityRequiredLevel(AstralAbility.FILTERS)))
                            .m_6881_().m_130940_(ChatFormatting.RED));
                }
                m_96597_(pose, lines, mouseX, mouseY);
            }
        } else if (tab == StorageMenu.TAB_AE2 && AE2Compat.isLoaded()) {
            // Each AE2 button is null-checked even though this branch already requires AE2 to be
            // loaded.
            if (ae2Import != null && ae2Import.m_5953_(mouseX, mouseY)) {
                m_96602_(pose, Component.m_237115_("tooltip.fentario.ae2.import"), mouseX, mouseY);
            } else if (ae2Export != null && ae2Export.m_5953_(mouseX, mouseY)) {
                m_96602_(pose, Component.m_237115_("tooltip.fentario.ae2.export"), mouseX, mouseY);
            } else if (ae2FilterMode != null && ae2FilterMode.m_5953_(mouseX, mouseY)) {
                m_96602_(pose, Component.m_237115_("tooltip.fentario.ae2.filter"), mouseX, mouseY);
            } else if (ae2ExistingTypes != null && ae2ExistingTypes.m_5953_(mouseX, mouseY)) {
                m_96602_(pose, Component.m_237115_("tooltip.fentario.ae2.existing"), mouseX, mouseY);
            } else if (ae2RespectLocks != null && ae2RespectLocks.m_5953_(mouseX, mouseY)) {
                m_96597_(pose, List.of(
                        Component.m_237115_("tooltip.fentario.ae2.locks.line1"),
                        Component.m_237115_("tooltip.fentario.ae2.locks.line2")
                                .m_6881_().m_130940_(ChatFormatting.GRAY)), mouseX, mouseY);
            }
        }
    }

    /**
     * Returns true only when it drew the cell tooltip. That requires the storage tab, a hovered
     * slot index in 0..DISPLAY_SLOTS-1, an unlocked cell, and either an item present or a
     * reservation. A reserved empty cell still gets the amount and variants lines, with no item
     * lines.
     */
    private boolean renderStorageCellTooltip(PoseStack pose, int mouseX, int mouseY) {
        if (tab != StorageMenu.TAB_STORAGE || f_97734_ == null || f_97734_.f_40219_ < 0 || f_97734_.f_40219_ >= StorageMenu.DISPLAY_SLOTS) {
            return false;
        }
        int display = f_97734_.f_40219_;
        if (!f_97732_.visibleUnlocked(display) || (f_97734_.m_7993_().m_41619_() && !f_97732_.visibleReserved(display))) {
            return false;
        }
        List<Component> lines = new ArrayList<>();
        if (!f_97734_.m_7993_().m_41619_()) {
            lines.addAll(m_96555_(f_97734_.m_7993_()));
        }
        lines.add(Component.m_237110_("tooltip.fentario.cell.amount",
                FentaRioCellItem.format(f_97732_.visibleCount(display))).m_130940_(ChatFormatting.GRAY));
        lines.add(Component.m_237110_("tooltip.fentario.cell.variants",
                f_97732_.visibleVariants(display)).m_130940_(ChatFormatting.GRAY));
        if (f_97732_.visibleReserved(display)) {
            lines.add(Component.m_237115_("tooltip.fentario.reserved").m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
        if (f_97732_.visibleLocked(display)) {
            lines.add(Component.m_237115_("tooltip.fentario.unload_locked").m_130940_(ChatFormatting.RED));
        }
        // Each of the two modifier-click actions shows either its usage hint or, if its ability is
        // off, a locked line with the required level.
        if (f_97732_.abilityEnabled(AstralAbility.RESERVATION)) {
            lines.add(Component.m_237115_("tooltip.fentario.cell.alt_right").m_130940_(ChatFormatting.DARK_AQUA));
        } else {
            lines.add(Component.m_237110_("tooltip.fentario.ability.locked_control",
                    Component.m_237115_("ability.fentario.reservation"),
                    FentaRioCellItem.roman(f_97732_.abilityRequiredLevel(AstralAbility.RESERVATION)))
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
        if (f_97732_.abilityEnabled(AstralAbility.UNLOAD_PROTECTION)) {
            lines.add(Component.m_237115_("tooltip.fentario.cell.alt_left").m_130940_(ChatFormatting.DARK_AQUA));
        } else {
            lines.add(Component.m_237110_("tooltip.fentario.ability.locked_control",
                    Component.m_237115_("ability.fentario.unload_protection"),
                    FentaRioCellItem.roman(f_97732_.abilityRequiredLevel(AstralAbility.UNLOAD_PROTECTION)))
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
        m_96597_(pose, lines, mouseX, mouseY);
        return true;
    }

    /**
     * Shared layout for the destruction-style tooltips: title, description and hint, plus a locked
     * line with the required level when the given ability is off.
     */
    private void renderDestructionTooltip(PoseStack pose, int mouseX, int mouseY, AstralAbility ability,
            String titleKey, String line1Key, String line2Key) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.m_237115_(titleKey).m_130940_(ChatFormatting.LIGHT_PURPLE));
        lines.add(Component.m_237115_(line1Key).m_130940_(ChatFormatting.GRAY));
        lines.add(Component.m_237115_(line2Key).m_130940_(ChatFormatting.DARK_AQUA));
        if (!f_97732_.abilityEnabled(ability)) {
            lines.add(Component.m_237110_("tooltip.fentario.ability.locked_control",
                    Component.m_237115_("ability.fentario." + ability.id()),
                    FentaRioCellItem.roman(f_97732_.abilityRequiredLevel(ability))).m_130940_(ChatFormatting.DARK_GRAY));
        }
        m_96597_(pose, lines, mouseX, mouseY);
    }

    /**
     * Draws three nested frames, each inset by 2 pixels, over local 436..496 by 44..145, in gold
     * tones while annihilation mode is active. The slot border is grey whenever the destruction
     * ability is off, regardless of mode.
     */
    private void drawDestructionPanel(PoseStack pose) {
        boolean destructionEnabled = f_97732_.abilityEnabled(AstralAbility.DESTRUCTION_SLOT);
        boolean annihilationEnabled = f_97732_.abilityEnabled(AstralAbility.ANNIHILATION_MODE);
        boolean active = f_97732_.annihilationMode();
        int outer = active ? 0xFFB28B55 : 0xFF695180;
        int mid = active ? 0xFF6D4B39 : 0xFF332242;
        int inner = 0xFF100B19;
        m_93172_(pose, f_97735_ + 436, f_97736_ + 44, f_97735_ + 496, f_97736_ + 145, outer);
        m_93172_(pose, f_97735_ + 438, f_97736_ + 46, f_97735_ + 494, f_97736_ + 143, mid);
        m_93172_(pose, f_97735_ + 440, f_97736_ + 48, f_97735_ + 492, f_97736_ + 141, inner);
        int slotBorder = destructionEnabled ? active ? 0xFFD4A85C : 0xFF80629D : 0xFF4A4051;
        m_93172_(pose, f_97735_ + 451, f_97736_ + 51, f_97735_ + 473, f_97736_ + 73, slotBorder);
        m_93172_(pose, f_97735_ + 453, f_97736_ + 53, f_97735_ + 471, f_97736_ + 71, 0xFF090713);
        drawTinyMarker(pose, "✦", f_97735_ + 458, f_97736_ + 57, destructionEnabled ? 0xFFD9B8F2 : 0xFF635970);
        // A translucent wash over the annihilation button area dims it when the ability is off;
        // m_181908_ also deactivates the button.
        if (!annihilationEnabled) {
            m_93172_(pose, f_97735_ + 440, f_97736_ + 79, f_97735_ + 492, f_97736_ + 105, 0x552A2631);
        }
    }

    /**
     * Enabled controls get the plain one-line tooltip. Disabled ones add a grey line naming the
     * ability and its required level in roman numerals.
     */
    private void renderAbilityControlTooltip(PoseStack pose, int mouseX, int mouseY, AstralAbility ability, String normalKey) {
        if (f_97732_.abilityEnabled(ability)) {
            m_96602_(pose, Component.m_237115_(normalKey), mouseX, mouseY);
        } else {
            m_96597_(pose, List.of(
                    Component.m_237115_(normalKey),
                    Component.m_237110_("tooltip.fentario.ability.locked_control",
                            Component.m_237115_("ability.fentario." + ability.id()),
                            FentaRioCellItem.roman(f_97732_.abilityRequiredLevel(ability)))
                            .m_6881_().m_130940_(ChatFormatting.GRAY)), mouseX, mouseY);
        }
    }

    /**
     * Sends at most one page step, and only toward a page the client knows exists, so no request
     * is sent at either end.
     */
    private void scrollRows(int delta) {
        if (delta < 0 && f_97732_.page() > 0) {
            send(StorageMenu.BTN_PREV);
        } else if (delta > 0 && f_97732_.page() < f_97732_.maxPageClient()) {
            send(StorageMenu.BTN_NEXT);
        }
    }

    /**
     * The frame is 18 by 23: a border, an inner fill, and a darker strip over rows y+17..y+22
     * where counts are drawn. Cells that are not unlocked use reddish tones and get a center dot.
     */
    private void drawSlotFrame(PoseStack pose, int x, int y, boolean unlocked) {
        int border = unlocked ? 0xFF58506F : 0xFF784552;
        int inner = unlocked ? 0xFF090813 : 0xFF35202A;
        int countStrip = unlocked ? 0xFF12101D : 0xFF2B1A22;
        m_93172_(pose, x, y, x + GRID_SLOT_SIZE, y + GRID_SLOT_HEIGHT, border);
        m_93172_(pose, x + 1, y + 1, x + GRID_SLOT_SIZE - 1, y + GRID_SLOT_HEIGHT - 1, inner);
        m_93172_(pose, x + 1, y + GRID_SLOT_SIZE - 1, x + GRID_SLOT_SIZE - 1, y + GRID_SLOT_HEIGHT - 1, countStrip);
        if (!unlocked) {
            drawTinyMarker(pose, "·", x + 7, y + 5, 0xFFBD7186);
        }
    }

    /**
     * Three rows of nine start at local (169, 322). The hotbar row follows at +58, 4 pixels below
     * the third row, which ends at +54.
     */
    private void drawPlayerInventoryFrames(PoseStack pose) {
        int startX = f_97735_ + 169;
        int startY = f_97736_ + 322;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                drawBasicSlotFrame(pose, startX + col * 18, startY + row * 18);
            }
        }
        for (int col = 0; col < 9; col++) {
            drawBasicSlotFrame(pose, startX + col * 18, startY + 58);
        }
    }

    private void drawBasicSlotFrame(PoseStack pose, int x, int y) {
        m_93172_(pose, x, y, x + GRID_SLOT_SIZE, y + GRID_SLOT_SIZE, 0xFF58506F);
        m_93172_(pose, x + 1, y + 1, x + GRID_SLOT_SIZE - 1, y + GRID_SLOT_SIZE - 1, 0xFF090813);
    }

    /**
     * Moves 260 units along z so the marker draws in front of content at lower depth, then halves
     * the scale. x and y are divided by 0.5 so the marker still lands at the given screen
     * position.
     */
    private void drawTinyMarker(PoseStack pose, String marker, int x, int y, int color) {
        pose.m_85836_();
        pose.m_85837_(0.0D, 0.0D, 260.0D);
        pose.m_85841_(0.5F, 0.5F, 1.0F);
        f_96547_.m_92750_(pose, marker, x / 0.5F, y / 0.5F, color);
        pose.m_85849_();
    }

    /**
     * The thumb is h / (maxOffset + 2) but at least 14, and it travels over h - thumb - 2 pixels.
     * For example, h 142 with maxOffset 3 gives a thumb of 28 and travel of 112, and offset 1 puts
     * the thumb at y + 1 + 37. With maxOffset 0 or less, the whole track fills to show there is
     * nothing to scroll.
     */
    private void drawScrollBar(PoseStack pose, int x, int y, int w, int h, int offset, int maxOffset) {
        m_93172_(pose, x, y, x + w, y + h, 0xFF2B2638);
        if (maxOffset <= 0) {
            m_93172_(pose, x + 1, y + 1, x + w - 1, y + h - 1, 0xFF66607A);
            return;
        }
        int thumb = Math.max(14, h / (maxOffset + 2));
        int travel = Math.max(1, h - thumb - 2);
        int thumbY = y + 1 + (int) Math.round((offset / (double) maxOffset) * travel);
        m_93172_(pose, x + 1, thumbY, x + w - 1, thumbY + thumb, 0xFF7A7394);
    }

    /**
     * Wraps at width / scale font units so the scaled text fits width screen pixels; 180 at 0.74
     * wraps at 243 units. Lines step 9 screen pixels, and anything past maxLines is dropped.
     */
    private void drawWrappedScaled(PoseStack pose, Component text, int x, int y, int width,
            int maxLines, int color, float scale) {
        int logicalWidth = Math.max(1, Math.round(width / scale));
        List<FormattedCharSequence> lines = f_96547_.m_92923_(text, logicalWidth);
        pose.m_85836_();
        pose.m_85841_(scale, scale, 1.0F);
        for (int i = 0; i < Math.min(maxLines, lines.size()); i++) {
            f_96547_.m_92877_(pose, lines.get(i), x / scale, (y + i * 9) / scale, color);
        }
        pose.m_85849_();
    }

    /**
     * Picks the largest suffix reached and formats the quotient with one decimal. 1_500_000 gives
     * "1.5" under the million key, 2_000 gives "2" under the thousand key, and 999 stays "999".
     * Rounding can reach the next unit: 999_960 gives "1000" under the thousand key.
     */
    private String compactAmount(long value) {
        if (value >= 1_000_000_000L) {
            return Component.m_237110_("gui.fentario.count.billion", shortDecimal(value / 1_000_000_000.0D))
                    .getString();
        }
        if (value >= 1_000_000L) {
            return Component.m_237110_("gui.fentario.count.million", shortDecimal(value / 1_000_000.0D))
                    .getString();
        }
        if (value >= 1_000L) {
            return Component.m_237110_("gui.fentario.count.thousand", shortDecimal(value / 1_000.0D))
                    .getString();
        }
        return Long.toString(value);
    }

    /**
     * Locale.ROOT keeps the decimal separator a dot on any system, which the ".0" suffix check
     * depends on: 12.0 becomes "12" and 12.34 becomes "12.3".
     */
    private static String shortDecimal(double value) {
        String out = String.format(Locale.ROOT, "%.1f", value);
        return out.endsWith(".0") ? out.substring(0, out.length() - 2) : out;
    }

    /**
     * Converts screen coordinates to panel-local ones and tests a half-open box, so a point
     * exactly at x + width is outside.
     */
    private boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        double localX = mouseX - f_97735_;
        double localY = mouseY - f_97736_;
        return localX >= x && localX < x + width && localY >= y && localY < y + height;
    }

    private Component toggleState(boolean enabled) {
        return Component.m_237115_(enabled ? "gui.fentario.toggle.on" : "gui.fentario.toggle.off");
    }

    /**
     * Passes the container id f_38840_ and the button id to f_91072_.m_105208_, and does nothing
     * if f_96541_ or f_91072_ is null.
     */
    private void send(int id) {
        if (f_96541_ != null && f_96541_.f_91072_ != null) {
            f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, id);
        }
    }
}
