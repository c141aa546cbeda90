/*
 * Backs a storage screen for the cell item held in one player inventory slot: up to 120 of the
 * cell's storage cells appear in a 20 by 6 grid, followed by filter, destruction and AE2 filter
 * slots and then the player's 36 slots. The instance that has a FentaRioHandler answers clicks,
 * shift-clicks and numbered button ids by calling the handler. After each change, markChanged
 * refreshes the mirror containers and broadcasts. The instance built from a network buffer has no
 * handler and only decodes synced numbers. Those numbers travel through a ContainerData whose
 * index layout the constants define. StorageData fills each entry live, and the getters decode the
 * same indices. Paging and search turn a grid position into a real cell index through actualSlot.
 */
package com.fentario;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemHandlerHelper;

public final class StorageMenu extends AbstractContainerMenu {
    /**
     * Display slots are created first with container index i, so a display slot's id and its grid
     * position are the same number.
     */
    public static final int DISPLAY_SLOTS = 20 * 6;

    public static final int DISPLAY_COLUMNS = 20;

    public static final int DISPLAY_ROWS = 6;

    public static final int FILTER_SLOTS = 9;

    public static final int AE2_FILTER_SLOTS = 60;

    /**
     * Slot ids follow the creation order in the constructor: display 0-119, filters 120-128,
     * destruction 129, AE2 filters 130-189, and player slots from 190 (PLAYER_START).
     */
    public static final int DESTRUCTION_SLOT_INDEX = DISPLAY_SLOTS + FILTER_SLOTS;

    public static final int AE2_FILTER_START = DESTRUCTION_SLOT_INDEX + 1;

    public static final int PLAYER_START = AE2_FILTER_START + AE2_FILTER_SLOTS;

    /**
     * Tab numbers only feed the slot classes' visibility checks; setClientTab keeps them between
     * TAB_STORAGE and the highest tab that is available.
     */
    public static final int TAB_STORAGE = 0;

    public static final int TAB_SETTINGS = 1;

    public static final int TAB_DEVELOPMENT = 2;

    public static final int TAB_AE2 = 3;

    /**
     * BTN_PREV and BTN_NEXT move the view by one grid row of 20 cells, not by a screen of six
     * rows.
     */
    public static final int BTN_PREV = 1;

    public static final int BTN_NEXT = 2;

    public static final int BTN_FILTER_MODE = 3;

    public static final int BTN_CAPTURE_MODE = 4;

    public static final int BTN_PRIORITY_DOWN = 5;

    public static final int BTN_PRIORITY_UP = 6;

    public static final int BTN_SORT_NAME = 7;

    public static final int BTN_SORT_COUNT = 8;

    public static final int BTN_SORT_VALUE = 9;

    public static final int BTN_DEPOSIT_ALL = 10;

    public static final int BTN_WITHDRAW_ALL = 11;

    public static final int BTN_TOGGLE_ANNIHILATION = 12;

    public static final int BTN_DESTROY_CURSOR = 13;

    public static final int BTN_AE2_IMPORT = 14;

    public static final int BTN_AE2_EXPORT = 15;

    public static final int BTN_AE2_FILTER_MODE = 16;

    public static final int BTN_AE2_EXISTING_TYPES = 17;

    public static final int BTN_AE2_RESPECT_LOCKS = 18;

    /**
     * For range ids, the id minus the base gives the grid position (lock, reserve) or the filter
     * index. For example, 1005 toggles the unload lock of grid position 5 on the current page.
     */
    public static final int BTN_LOCK_BASE = 1000;

    public static final int BTN_RESERVE_BASE = 2000;

    public static final int BTN_FILTER_SLOT_BASE = 3000;

    public static final int BTN_AE2_FILTER_SLOT_BASE = 4000;

    /**
     * Data layout: indices 0 to 30 are fixed fields, then one altar level per ability, then six
     * flag and mode entries, then four count entries per display slot, then one flag entry per
     * display slot.
     */
    private static final int ABILITY_LEVEL_BASE = 31;

    private static final int DEVELOPER_INDEX = ABILITY_LEVEL_BASE + AstralAbility.values().length;

    private static final int ANNIHILATION_INDEX = DEVELOPER_INDEX + 1;

    private static final int AE2_IMPORT_INDEX = ANNIHILATION_INDEX + 1;

    private static final int AE2_EXPORT_INDEX = AE2_IMPORT_INDEX + 1;

    private static final int AE2_EXISTING_TYPES_INDEX = AE2_EXPORT_INDEX + 1;

    private static final int AE2_RESPECT_LOCKS_INDEX = AE2_EXISTING_TYPES_INDEX + 1;

    private static final int AE2_FILTER_MODE_INDEX = AE2_RESPECT_LOCKS_INDEX + 1;

    private static final int META_SIZE = AE2_FILTER_MODE_INDEX + 1;

    private static final int COUNT_BASE = META_SIZE;

    /**
     * Each count is a long split into four 16-bit parts, so every display slot takes four entries;
     * the 120 slots take 480 entries.
     */
    private static final int FLAGS_BASE = COUNT_BASE + DISPLAY_SLOTS * 4;

    /**
     * Total entry count. StorageData reports it, and the handler-less instance uses it as the size
     * of its plain data store.
     */
    private static final int DATA_SIZE = FLAGS_BASE + DISPLAY_SLOTS;

    private final Inventory playerInventory;

    /**
     * Player inventory index of the open cell. SourceLockedSlot, number-key swaps, deposit-all and
     * player-slot annihilation all leave this slot alone.
     */
    private final int sourceSlot;

    /**
     * Null on the instance built from the network buffer; almost every method returns early or
     * reads only synced data when it is null.
     */
    private final FentaRioHandler handler;

    /**
     * Mirror containers filled by refreshDisplays. The click method handles every id below
     * PLAYER_START itself and returns, so stacks are never moved through these containers.
     */
    private final SimpleContainer storageDisplay = new SimpleContainer(DISPLAY_SLOTS);

    private final SimpleContainer filterDisplay = new SimpleContainer(FILTER_SLOTS);

    private final SimpleContainer destructionDisplay = new SimpleContainer(1);

    private final SimpleContainer ae2FilterDisplay = new SimpleContainer(AE2_FILTER_SLOTS);

    private final ContainerData data;

    /**
     * Real cell indices that match searchQuery, in cell order; actualSlot reads this list only
     * while a query is set.
     */
    private final List<Integer> viewSlots = new ArrayList<>();

    /**
     * Stored trimmed and lower-cased; an empty query means no search.
     */
    private String searchQuery = "";

    /**
     * Row offset, not a screen number: page 1 shows cells 20 to 139. It is clamped to maxPage
     * after each rebuild.
     */
    private int page;

    /**
     * Read only by the tab branches of the slot visibility checks.
     */
    private int clientTab = TAB_STORAGE;

    /**
     * Starts at -1 so the first broadcast after construction always rebuilds the view and records
     * the current counts.
     */
    private int lastKnownSlots = -1;

    private int lastKnownMaximumSlots = -1;

    /**
     * Handler-less instance: the buffer carries only the source slot index, and everything shown
     * comes from the synced data.
     */
    public StorageMenu(int containerId, Inventory inventory, FriendlyByteBuf data) {
        this(containerId, inventory, data.readInt(), null);
    }

    /**
     * Instance whose handler is obtained from the cell stack currently in sourceSlot.
     */
    public StorageMenu(int containerId, Inventory inventory, int sourceSlot) {
        this(containerId, inventory, sourceSlot,
                FentaRioCellItem.handler(inventory.m_8020_(sourceSlot)));
    }

    private StorageMenu(int containerId, Inventory inventory, int sourceSlot,
            FentaRioHandler serverHandler) {
        super(ModContent.STORAGE_MENU.get(), containerId);
        playerInventory = inventory;
        this.sourceSlot = sourceSlot;
        handler = serverHandler;
        // StorageData derives every value from the handler; the plain store only holds values
        // written into it.
        data = serverHandler == null ? new SimpleContainerData(DATA_SIZE) : new StorageData();

        // Display slot i sits at column i mod 20 and row i div 20, with rows 24 pixels apart. Slot
        // 45, for example, lands at column 5, row 2.
        for (int i = 0; i < DISPLAY_SLOTS; i++) {
            int col = i % DISPLAY_COLUMNS;
            int row = i / DISPLAY_COLUMNS;
            m_38897_(new DisplaySlot(storageDisplay, i, 50 + col * 18, 50 + row * 24));
        }

        for (int i = 0; i < FILTER_SLOTS; i++) {

            // Placed far from the grid; whether these slots take part is decided by FilterSlot's
            // tab and ability check.
            m_38897_(new FilterSlot(filterDisplay, i, -10_000, -10_000));
        }

        m_38897_(new DestroySlot(destructionDisplay, 0, -10_000, -10_000));

        for (int i = 0; i < AE2_FILTER_SLOTS; i++) {

            m_38897_(new AE2FilterSlot(ae2FilterDisplay, i, -10_000, -10_000));
        }

        // Player slots come after all menu slots, so their ids start at PLAYER_START. Inventory
        // indices 9 to 35 come first (ids 190-216), then hotbar indices 0 to 8 (ids 217-225).
        int playerX = 169;
        int playerY = 322;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                int invIndex = col + row * 9 + 9;
                m_38897_(
                        new SourceLockedSlot(inventory, invIndex, playerX + col * 18, playerY + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            m_38897_(new SourceLockedSlot(inventory, col, playerX + col * 18, playerY + 58));
        }
        m_38884_(data);
        // The first view and mirrors are built here, so a click arriving before any broadcast
        // already maps to real cells.
        if (handler != null) {
            rebuildView();
            refreshDisplays();
        }
    }

    @Override
    public boolean m_6875_(Player player) {
        // The menu stays valid only while sourceSlot is in range and that slot still holds an
        // astral storage cell.
        if (sourceSlot < 0 || sourceSlot >= playerInventory.m_6643_())
            return false;
        return playerInventory.m_8020_(sourceSlot).m_150930_(ModContent.ASTRAL_STORAGE_CELL.get());
    }

    @Override
    public void m_38946_() {
        // The view is rebuilt only when the opened or configured cell count changes, because a
        // search rebuild walks every cell. The mirrors are refreshed on every call.
        if (handler != null) {
            int slotsNow = handler.getSlots();
            int maximumNow = handler.maxConfiguredSlots();
            if (slotsNow != lastKnownSlots || maximumNow != lastKnownMaximumSlots) {
                rebuildView();
                lastKnownSlots = slotsNow;
                lastKnownMaximumSlots = maximumNow;
            }
            refreshDisplays();
        }
        super.m_38946_();
    }

    @Override
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        // Display slots: the grid position is mapped to a real cell, and every branch returns
        // before the default handling.
        if (slotId >= 0 && slotId < DISPLAY_SLOTS) {
            if (handler == null)
                return;
            int actual = actualSlot(slotId);
            // No real cell behind this position. If the position lies past the opened cells but
            // within the configured maximum, a plain click stores the carried stack in any cell
            // that accepts it. The cursor is replaced only when the accepted count is above zero.
            if (actual < 0) {
                if (!handler.annihilationMode() && clickType == ClickType.PICKUP
                        && isUnopenedDisplayCell(slotId)) {
                    ItemStack carried = m_142621_();
                    if (!carried.m_41619_()) {
                        ItemStack remainder = handler.insertAnywhere(carried.m_41777_(), false);
                        if (remainder.m_41613_() != carried.m_41613_()) {
                            m_142503_(remainder);
                            markChanged();
                        }
                    }
                }
                return;
            }
            // In annihilation mode, a click on a cell destroys its contents and reports the count
            // instead of moving any items.
            if (handler.annihilationMode()) {
                long destroyed = handler.annihilateCell(actual);
                if (destroyed > 0)
                    player.m_5661_(Component.m_237110_("message.fentario.annihilated_cell",
                            FentaRioCellItem.format(destroyed)), true);
                markChanged();
                return;
            }
            // Shift-click sends up to 64 items to the player, the same as the shift-click path
            // below.
            if (clickType == ClickType.QUICK_MOVE) {
                extractToPlayer(actual, player);
            } else if (clickType == ClickType.PICKUP) {
                ItemStack carried = m_142621_();
                if (carried.m_41619_()) {
                    // The right button (1) takes one item; any other button takes up to 64.
                    ItemStack out = handler.extractItem(actual, button == 1 ? 1 : 64, false);
                    m_142503_(out);
                } else {
                    // A cell that already holds the carried item type takes priority over the
                    // clicked cell.
                    int existing = handler.findExistingTypeSlot(carried);
                    if (existing < 0) {
                        ItemStack target = handler.getDisplayStack(actual);
                        // For an empty or reserved target, the stack is inserted there first. Any
                        // cell is tried only if the target accepted nothing.
                        if (target.m_41619_() || handler.isReserved(actual)) {
                            ItemStack remainder = handler.insertItem(actual, carried.m_41777_(), false);
                            if (remainder.m_41613_() == carried.m_41613_()) {
                                remainder = handler.insertAnywhere(carried.m_41777_(), false);
                            }
                            m_142503_(remainder);
                        } else {
                            // The target holds another type, so the handler is asked to replace
                            // that cell's type with the cursor stack. When this returns empty, the
                            // carried stack is inserted anywhere instead.
                            ItemStack outgoing = handler
                                    .replaceTypeCellFromCursor(actual, carried.m_41777_());
                            if (!outgoing.m_41619_())
                                m_142503_(outgoing);
                            else
                                m_142503_(handler.insertAnywhere(carried.m_41777_(), false));
                        }
                    } else {
                        ItemStack remainder = handler.insertItem(existing, carried.m_41777_(), false);
                        m_142503_(remainder);
                    }
                }
            }
            markChanged();
            return;
        }
        // Filter slots receive the carried stack as their filter entry, while the cursor itself is
        // left unchanged.
        if (slotId >= DISPLAY_SLOTS && slotId < DESTRUCTION_SLOT_INDEX) {
            if (handler != null && clickType == ClickType.PICKUP) {
                int filterSlot = slotId - DISPLAY_SLOTS;
                handler.setFilterSlot(filterSlot, m_142621_());
                markChanged();
            }
            return;
        }
        // The destruction slot deletes the carried stack only while the handler reports the
        // ability as enabled.
        if (slotId == DESTRUCTION_SLOT_INDEX) {
            if (handler != null && clickType == ClickType.PICKUP
                    && handler.abilityEnabled(AstralAbility.DESTRUCTION_SLOT))
                destroyCarried(player);
            return;
        }
        if (slotId >= AE2_FILTER_START && slotId < PLAYER_START) {
            if (handler != null && AE2Compat.isLoaded() && clickType == ClickType.PICKUP) {
                handler.setAE2FilterSlot(slotId - AE2_FILTER_START, m_142621_());
                markChanged();
            }
            return;
        }
        // Annihilation also reaches the player slots: a click deletes the whole stack, except in
        // the slot that holds the open cell.
        if (handler != null && handler.annihilationMode() && clickType == ClickType.PICKUP
                && slotId >= PLAYER_START && slotId < f_38839_.size()) {
            Slot clicked = f_38839_.get(slotId);
            if (clicked.m_150661_() == sourceSlot)
                return;
            ItemStack victim = clicked.m_7993_();
            if (!victim.m_41619_()) {
                int destroyed = victim.m_41613_();
                clicked.m_5852_(ItemStack.f_41583_);
                clicked.m_6654_();
                player.m_5661_(
                        Component.m_237110_("message.fentario.annihilated_inventory", destroyed),
                        true);
                markChanged();
            }
            return;
        }
        // A number-key swap names the open cell's slot by its button, which the pickup check of
        // the hovered slot never sees, so it is refused here.
        if (clickType == ClickType.SWAP && button == sourceSlot)
            return;
        // All remaining player-slot clicks use the default handling, where SourceLockedSlot still
        // refuses the open cell's slot.
        super.m_150399_(slotId, button, clickType, player);
    }

    @Override
    public void m_6877_(Player player) {
        // Closing the menu switches annihilation off, so the next opening never starts armed.
        if (handler != null)
            handler.disableAnnihilationMode();
        super.m_6877_(player);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // For shift-click, a grid position sends up to 64 items to the player, hidden menu slots
        // do nothing, and a player slot pushes its whole stack into the storage.
        if (handler == null || index < 0 || index >= f_38839_.size())
            return ItemStack.f_41583_;
        if (index < DISPLAY_SLOTS) {
            int actual = actualSlot(index);
            if (actual < 0)
                return ItemStack.f_41583_;
            return extractToPlayer(actual, player);
        }
        if (index < PLAYER_START)
            return ItemStack.f_41583_;
        Slot slot = f_38839_.get(index);
        if (!slot.m_8010_(player) || !slot.m_6657_())
            return ItemStack.f_41583_;
        ItemStack source = slot.m_7993_();
        ItemStack original = source.m_41777_();
        // A copy is inserted, then the real stack shrinks by the accepted amount. From a stack of
        // 40 where 30 fit, 10 stay behind and the copy of 40 is returned.
        ItemStack remainder = handler.insertAnywhere(source.m_41777_(), false);
        int accepted = source.m_41613_() - remainder.m_41613_();
        if (accepted <= 0)
            return ItemStack.f_41583_;
        source.m_41774_(accepted);
        slot.m_6654_();
        markChanged();
        return original;
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        if (handler == null)
            return false;
        // Paging is clamped between 0 and maxPage, and each step is one row.
        if (id == BTN_PREV)
            page = Math.max(0, page - 1);
        else if (id == BTN_NEXT)
            page = Math.min(maxPage(), page + 1);
        else if (id == BTN_FILTER_MODE)
            handler.cycleFilterMode();
        else if (id == BTN_CAPTURE_MODE)
            handler.cycleCaptureMode();
        else if (id == BTN_PRIORITY_DOWN)
            handler.setPriority(handler.priority() - 1);
        else if (id == BTN_PRIORITY_UP)
            handler.setPriority(handler.priority() + 1);
        else if (id == BTN_SORT_NAME) {
            // Sorting, deposit and withdraw change which cell holds what, so the search view is
            // rebuilt before markChanged refreshes the mirrors.
            handler.sortCells(0);
            rebuildView();
        } else if (id == BTN_SORT_COUNT) {
            handler.sortCells(1);
            rebuildView();
        } else if (id == BTN_SORT_VALUE) {
            handler.sortCells(2);
            rebuildView();
        } else if (id == BTN_DEPOSIT_ALL) {
            depositAll();
            rebuildView();
        } else if (id == BTN_WITHDRAW_ALL) {
            withdrawAll(player);
            rebuildView();
        } else if (id == BTN_TOGGLE_ANNIHILATION)
            handler.toggleAnnihilationMode();
        else if (id == BTN_DESTROY_CURSOR) {
            if (handler.abilityEnabled(AstralAbility.DESTRUCTION_SLOT))
                destroyCarried(player);
        } else if (id == BTN_AE2_IMPORT && AE2Compat.isLoaded())
            handler.toggleAE2Import();
        else if (id == BTN_AE2_EXPORT && AE2Compat.isLoaded())
            handler.toggleAE2Export();
        else if (id == BTN_AE2_FILTER_MODE && AE2Compat.isLoaded())
            handler.cycleAE2FilterMode();
        else if (id == BTN_AE2_EXISTING_TYPES && AE2Compat.isLoaded())
            handler.toggleAE2ExistingTypesOnly();
        else if (id == BTN_AE2_RESPECT_LOCKS && AE2Compat.isLoaded())
            handler.toggleAE2RespectUnloadLocks();
        else if (id >= BTN_AE2_FILTER_SLOT_BASE
                && id < BTN_AE2_FILTER_SLOT_BASE + AE2_FILTER_SLOTS && AE2Compat.isLoaded())
            handler.setAE2FilterSlot(id - BTN_AE2_FILTER_SLOT_BASE, m_142621_());
        else if (id >= BTN_FILTER_SLOT_BASE && id < BTN_FILTER_SLOT_BASE + FILTER_SLOTS)
            handler.setFilterSlot(id - BTN_FILTER_SLOT_BASE, m_142621_());
        else if (id >= BTN_LOCK_BASE && id < BTN_LOCK_BASE + DISPLAY_SLOTS) {
            // Lock and reserve ids name a grid position, which is converted using the current page
            // and search; a position with no cell is ignored.
            int actual = actualSlot(id - BTN_LOCK_BASE);
            if (actual >= 0)
                handler.toggleUnloadLock(actual);
        } else if (id >= BTN_RESERVE_BASE && id < BTN_RESERVE_BASE + DISPLAY_SLOTS) {
            int actual = actualSlot(id - BTN_RESERVE_BASE);
            if (actual >= 0)
                handler.toggleReservation(actual, m_142621_());
        } else
            return false;
        // Only recognised ids reach this point. An AE2 id while AE2 is not loaded, or an unknown
        // id, has already returned false without marking anything changed.
        markChanged();
        return true;
    }

    public void setServerSearch(String query) {
        if (handler == null)
            return;
        // A null query clears the search, and the page goes back to 0 because the match list
        // starts over.
        searchQuery = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        page = 0;
        rebuildView();
        markChanged();
    }

    public void clientSetPage(int newPage) {
        // Only the handler-less instance writes, and only into its local store at the page index
        // (6). The instance with a handler changes page through the buttons.
        if (handler == null)
            data.m_8050_(6, Math.max(0, newPage));
    }

    public void setClientTab(int tab) {
        // The AE2 tab exists only while AE2 is loaded. Without it, asking for tab 3 gives
        // TAB_DEVELOPMENT, and a negative tab gives TAB_STORAGE.
        int max = AE2Compat.isLoaded() ? TAB_AE2 : TAB_DEVELOPMENT;
        clientTab = Math.max(TAB_STORAGE, Math.min(max, tab));
    }

    public int clientTab() {
        return clientTab;
    }

    public int compression() {
        // These getters read the same indices that StorageData fills, so the two must change
        // together.
        return data.m_6413_(0);
    }

    public int expansion() {
        return data.m_6413_(1);
    }

    public int priority() {
        return data.m_6413_(2);
    }

    public int captureMode() {
        return data.m_6413_(3);
    }

    public int filterMode() {
        return data.m_6413_(4);
    }

    public int viewCount() {
        return data.m_6413_(5);
    }

    public int page() {
        return data.m_6413_(6);
    }

    public int maxPageClient() {
        return data.m_6413_(7);
    }

    public long expansionProgress() {
        // A long occupies four consecutive entries, here 8 to 11, with the lowest 16 bits first.
        return readLong(data, 8);
    }

    public long expansionTarget() {
        return readLong(data, 12);
    }

    public int qualifiedFamilies() {
        return data.m_6413_(16);
    }

    public int requiredFamilies() {
        return data.m_6413_(17);
    }

    public long capacity() {
        return readLong(data, 18);
    }

    public long totalAstralValue() {
        return readLong(data, 22);
    }

    public int typeSlots() {
        return data.m_6413_(26);
    }

    public int gridItemCount() {
        return data.m_6413_(27);
    }

    public int maximumTypeSlots() {
        return data.m_6413_(28);
    }

    public int attunedAltarTier() {
        return data.m_6413_(29);
    }

    public int abilityMask() {
        return data.m_6413_(30);
    }

    public int abilityRequiredLevel(AstralAbility ability) {
        return data.m_6413_(ABILITY_LEVEL_BASE + ability.ordinal());
    }

    public boolean developerMode() {
        return data.m_6413_(DEVELOPER_INDEX) != 0;
    }

    public boolean annihilationMode() {
        return data.m_6413_(ANNIHILATION_INDEX) != 0;
    }

    public boolean ae2ImportEnabled() {
        return data.m_6413_(AE2_IMPORT_INDEX) != 0;
    }

    public boolean ae2ExportEnabled() {
        return data.m_6413_(AE2_EXPORT_INDEX) != 0;
    }

    public boolean ae2ExistingTypesOnly() {
        return data.m_6413_(AE2_EXISTING_TYPES_INDEX) != 0;
    }

    public boolean ae2RespectUnloadLocks() {
        return data.m_6413_(AE2_RESPECT_LOCKS_INDEX) != 0;
    }

    public int ae2FilterMode() {
        return data.m_6413_(AE2_FILTER_MODE_INDEX);
    }

    public boolean abilityUnlocked(AstralAbility ability) {
        // Developer mode unlocks every ability whatever the tier; otherwise the attuned tier must
        // reach the ability's altar level.
        return developerMode() || attunedAltarTier() >= abilityRequiredLevel(ability);
    }

    public boolean abilityEnabled(AstralAbility ability) {
        // An ability counts as enabled only when all three hold: it is switched on globally, it is
        // unlocked, and its bit is set in the mask.
        return BalanceConfig.abilityGloballyEnabled(ability) && abilityUnlocked(ability)
                && (abilityMask() & ability.bit()) != 0;
    }

    public boolean abilityGloballyEnabled(AstralAbility ability) {
        return BalanceConfig.abilityGloballyEnabled(ability);
    }

    public long visibleCount(int displaySlot) {
        // The count for grid position n lives at COUNT_BASE + 4n, so position 2 reads entries
        // COUNT_BASE + 8 to + 11.
        return readLong(data, COUNT_BASE + displaySlot * 4);
    }

    public int visibleFlags(int displaySlot) {
        // Masked to 16 bits. Bits 3 to 14 hold the variant count, which StorageData caps at 4095.
        return data.m_6413_(FLAGS_BASE + displaySlot) & 0xFFFF;
    }

    public boolean visibleReserved(int displaySlot) {
        return (visibleFlags(displaySlot) & 1) != 0;
    }

    public boolean visibleLocked(int displaySlot) {
        return (visibleFlags(displaySlot) & 2) != 0;
    }

    public boolean visibleUnlocked(int displaySlot) {
        // Bit 2 is set for every position backed by a real cell, which tells an empty real cell
        // apart from an empty grid position.
        return (visibleFlags(displaySlot) & 4) != 0;
    }

    public int visibleVariants(int displaySlot) {
        return (visibleFlags(displaySlot) >>> 3) & 0xFFF;
    }

    public int visibleCellsOnPage() {
        // Counts the cells from the page's first row onward, capped at the 120 grid slots. With
        // 130 items on page 1, 130 - 20 = 110 are shown.
        return Math.max(0, Math.min(DISPLAY_SLOTS, gridItemCount() - page() * DISPLAY_COLUMNS));
    }

    public ItemStack filterStack(int index) {
        return index >= 0 && index < FILTER_SLOTS ? filterDisplay.m_8020_(index)
                : ItemStack.f_41583_;
    }

    public ItemStack ae2FilterStack(int index) {
        return index >= 0 && index < AE2_FILTER_SLOTS ? ae2FilterDisplay.m_8020_(index)
                : ItemStack.f_41583_;
    }

    /**
     * Deletes whatever the cursor holds and reports the count; with an empty cursor, nothing
     * happens.
     */
    private void destroyCarried(Player player) {
        ItemStack carried = m_142621_();
        if (carried.m_41619_())
            return;
        int destroyed = carried.m_41613_();
        m_142503_(ItemStack.f_41583_);
        player.m_5661_(
                Component.m_237110_("message.fentario.destroyed_stack", destroyed), true);
        markChanged();
    }

    /**
     * Takes up to 64 items, adds what fits to the player inventory and returns the rest to the
     * same cell; what the cell refuses (its filter) goes to the player after all. The return
     * value is what was taken out, not what the player received.
     */
    private ItemStack extractToPlayer(int actual, Player player) {
        ItemStack extracted = handler.extractItem(actual, 64, false);
        if (extracted.m_41619_())
            return ItemStack.f_41583_;
        ItemStack original = extracted.m_41777_();
        // The add call leaves in extracted what did not fit, and the emptiness check below relies
        // on that.
        player.m_150109_().m_36054_(extracted);
        if (!extracted.m_41619_())
            ItemHandlerHelper.giveItemToPlayer(player, handler.insertItem(actual, extracted, false));
        markChanged();
        return original;
    }

    private void depositAll() {
        // Covers the 36 main and hotbar slots. It skips the open cell's slot and every other
        // storage cell, so no cell is stored inside a cell.
        for (int invSlot = 0; invSlot < 36; invSlot++) {
            if (invSlot == sourceSlot)
                continue;
            ItemStack stack = playerInventory.m_8020_(invSlot);
            if (stack.m_41619_() || stack.m_150930_(ModContent.ASTRAL_STORAGE_CELL.get()))
                continue;
            // A copy is inserted, and the real stack shrinks by the accepted count.
            ItemStack remainder = handler.insertAnywhere(stack.m_41777_(), false);
            int accepted = stack.m_41613_() - remainder.m_41613_();
            if (accepted > 0)
                stack.m_41774_(accepted);
        }
    }

    /**
     * Empties every cell in stacks of 64. When the inventory fills, the leftover goes back (what the
     * cell refuses goes to the player) and the loop moves to the next cell.
     */
    private void withdrawAll(Player player) {
        for (int storageSlot = 0; storageSlot < handler.getSlots(); storageSlot++) {
            // The guard caps each cell at 4096 rounds of 64 items, which is 262,144 items per
            // press.
            int guard = 0;
            while (guard++ < 64 * 64) {
                ItemStack extracted = handler.extractItem(storageSlot, 64, false);
                if (extracted.m_41619_())
                    break;
                player.m_150109_().m_36054_(extracted);
                if (!extracted.m_41619_()) {
                    ItemHandlerHelper.giveItemToPlayer(player,
                            handler.insertItem(storageSlot, extracted, false));
                    break;
                }
            }
        }
    }

    private void rebuildView() {
        if (handler == null)
            return;
        viewSlots.clear();
        // Without a query, every opened cell is listed. With a query, only non-empty cells whose
        // item id or display name contains the query are listed.
        for (int i = 0; i < handler.getSlots(); i++) {
            if (searchQuery.isEmpty()) {
                viewSlots.add(i);
            } else {
                ItemStack display = handler.getDisplayStack(i);
                if (display.m_41619_())
                    continue;
                String id = AstralValue.id(display).toLowerCase(Locale.ROOT);
                String name = display.m_41786_().getString().toLowerCase(Locale.ROOT);
                if (id.contains(searchQuery) || name.contains(searchQuery))
                    viewSlots.add(i);
            }
        }
        // A shorter match list can leave the page past the end, so the page is clamped here.
        page = Math.min(page, maxPage());
    }

    private int gridItemCountServer() {
        // Without a search, the grid covers every configured cell, opened or not, so unopened
        // positions appear and accept clicks.
        return searchQuery.isEmpty() ? handler.maxConfiguredSlots() : viewSlots.size();
    }

    private int maxPage() {
        // Rows are rounded up, then the six visible rows are subtracted. 130 items make 7 rows, so
        // the last page is 1; 100 items make 5 rows, so the page stays 0.
        int totalRows = (gridItemCountServer() + DISPLAY_COLUMNS - 1) / DISPLAY_COLUMNS;
        return Math.max(0, totalRows - DISPLAY_ROWS);
    }

    private int actualSlot(int displaySlot) {
        if (handler == null || displaySlot < 0 || displaySlot >= DISPLAY_SLOTS)
            return -1;
        // page counts rows, so page 2 with grid position 5 gives view index 45. Without a search
        // this is a direct cell index; with one it indexes viewSlots.
        int viewIndex = page * DISPLAY_COLUMNS + displaySlot;
        if (searchQuery.isEmpty())
            return viewIndex < handler.getSlots() ? viewIndex : -1;
        return viewIndex >= 0 && viewIndex < viewSlots.size() ? viewSlots.get(viewIndex) : -1;
    }

    private boolean isUnopenedDisplayCell(int displaySlot) {
        if (handler == null || !searchQuery.isEmpty() || displaySlot < 0
                || displaySlot >= DISPLAY_SLOTS)
            return false;
        int viewIndex = page * DISPLAY_COLUMNS + displaySlot;
        // Only positions past the opened cells but within the configured maximum count as
        // unopened, and search mode never reports any.
        return viewIndex >= handler.getSlots() && viewIndex < handler.maxConfiguredSlots();
    }

    private void refreshDisplays() {
        // Positions without a cell are cleared, so no stale stack remains after paging or
        // searching.
        for (int i = 0; i < DISPLAY_SLOTS; i++) {
            int actual = actualSlot(i);
            storageDisplay.m_6836_(i,
                    actual < 0 ? ItemStack.f_41583_ : handler.getDisplayStack(actual));
        }
        for (int i = 0; i < FILTER_SLOTS; i++)
            filterDisplay.m_6836_(i, handler.getFilterStack(i));
        for (int i = 0; i < AE2_FILTER_SLOTS; i++)
            ae2FilterDisplay.m_6836_(i, handler.getAE2FilterStack(i));
    }

    private void markChanged() {
        // The steps run in order: touch the cell stack in the source slot, mark the inventory
        // dirty, refresh the mirrors, then broadcast. This way the broadcast sends freshly copied
        // stacks.
        if (sourceSlot >= 0 && sourceSlot < playerInventory.m_6643_())
            FentaRioCellItem.touch(playerInventory.m_8020_(sourceSlot));
        playerInventory.m_6596_();
        refreshDisplays();
        m_38946_();
    }

    private static int chunk(long value, int part) {
        // Returns 16-bit part number part, lowest first. For 70000 (0x11170), part 0 is 4464 and
        // part 1 is 1.
        return (int) ((value >>> (part * 16)) & 0xFFFFL);
    }

    private static long readLong(ContainerData data, int base) {
        // Reassembles four 16-bit entries, lowest first: 4464 and 1 give 4464 + 65536 = 70000.
        // Each entry is masked first, so only its low 16 bits count even if it reads back
        // negative.
        return (data.m_6413_(base) & 0xFFFFL) | (data.m_6413_(base + 1) & 0xFFFFL) << 16
                | (data.m_6413_(base + 2) & 0xFFFFL) << 32
                | (data.m_6413_(base + 3) & 0xFFFFL) << 48;
    }

    private final class DisplaySlot extends Slot {
        DisplaySlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            return false;
        }

        @Override
        public boolean m_6659_() {
            // One branch decides from the current tab and the synced cell count, hiding positions
            // past the last cell on the page; the other branch only needs a handler.
            if (playerInventory.f_35978_.f_19853_.f_46443_)
                return clientTab == TAB_STORAGE && m_150661_() < visibleCellsOnPage();
            return handler != null;
        }
    }

    private final class FilterSlot extends Slot {
        FilterSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            return false;
        }

        @Override
        public boolean m_8010_(Player player) {
            return false;
        }

        @Override
        public boolean m_6659_() {
            // Filter slots take part only on the settings tab and only when the Filters ability is
            // enabled, read from synced data on one branch and from the handler on the other.
            if (playerInventory.f_35978_.f_19853_.f_46443_)
                return clientTab == TAB_SETTINGS && abilityEnabled(AstralAbility.FILTERS);
            return handler != null && handler.abilityEnabled(AstralAbility.FILTERS);
        }
    }

    private final class AE2FilterSlot extends Slot {
        AE2FilterSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            return false;
        }

        @Override
        public boolean m_8010_(Player player) {
            return false;
        }

        @Override
        public boolean m_6659_() {
            // AE2 filter slots require AE2 to be loaded; the tab branch additionally requires the
            // AE2 tab.
            if (playerInventory.f_35978_.f_19853_.f_46443_)
                return clientTab == TAB_AE2 && AE2Compat.isLoaded();
            return handler != null && AE2Compat.isLoaded();
        }
    }

    private final class DestroySlot extends Slot {
        DestroySlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            return false;
        }

        @Override
        public boolean m_8010_(Player player) {
            return false;
        }

        @Override
        public boolean m_6659_() {
            if (playerInventory.f_35978_.f_19853_.f_46443_)
                return clientTab == TAB_STORAGE && abilityEnabled(AstralAbility.DESTRUCTION_SLOT);
            return handler != null && handler.abilityEnabled(AstralAbility.DESTRUCTION_SLOT);
        }
    }

    private final class SourceLockedSlot extends Slot {
        SourceLockedSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean m_8010_(Player player) {

            // Refuses the slot whose container index is sourceSlot. The shift-click path checks
            // this same test, so the open cell is never pushed into its own storage.
            return m_150661_() != sourceSlot;
        }
    }

    /**
     * A view computed from the handler at every read, so each entry reflects the current state;
     * writes are ignored.
     */
    private final class StorageData implements ContainerData {
        @Override
        public int m_6413_(int index) {

            // Indices 0 to 30 are fixed fields; the getters in the outer class read these same
            // positions.
            if (index == 0)
                return handler.compressionLevel();
            if (index == 1)
                return handler.expansionLevel();
            if (index == 2)
                return handler.priority();
            if (index == 3)
                return handler.captureMode();
            if (index == 4)
                return handler.filterMode();
            if (index == 5)
                return viewSlots.size();
            if (index == 6)
                return page;
            if (index == 7)
                return maxPage();
            if (index >= 8 && index < 12)
                return chunk(handler.expansionProgress(), index - 8);
            if (index >= 12 && index < 16)
                return chunk(handler.expansionTarget(), index - 12);
            if (index == 16)
                return handler.qualifiedFamilies();
            // Returns zero once the expansion level reaches 10; below that, it returns the
            // configured family requirement for the current level.
            if (index == 17)
                return handler.expansionLevel() >= 10 ? 0
                        : BalanceConfig.requiredFamilies(handler.expansionLevel());
            if (index >= 18 && index < 22)
                return chunk(handler.currentCapacity(), index - 18);
            if (index >= 22 && index < 26)
                return chunk(handler.totalAstralValue(), index - 22);
            if (index == 26)
                return handler.getSlots();
            if (index == 27)
                return gridItemCountServer();
            if (index == 28)
                return handler.maxConfiguredSlots();
            if (index == 29)
                return handler.attunedAltarTier();
            if (index == 30)
                return handler.abilityMask();
            if (index >= ABILITY_LEVEL_BASE
                    && index < ABILITY_LEVEL_BASE + AstralAbility.values().length)
                return BalanceConfig.abilityAltarLevel(
                        AstralAbility.values()[index - ABILITY_LEVEL_BASE]);
            if (index == DEVELOPER_INDEX)
                return BalanceConfig.developerMode() ? 1 : 0;
            if (index == ANNIHILATION_INDEX)
                return handler.annihilationMode() ? 1 : 0;
            if (index == AE2_IMPORT_INDEX)
                return handler.ae2ImportEnabled() ? 1 : 0;
            if (index == AE2_EXPORT_INDEX)
                return handler.ae2ExportEnabled() ? 1 : 0;
            if (index == AE2_EXISTING_TYPES_INDEX)
                return handler.ae2ExistingTypesOnly() ? 1 : 0;
            if (index == AE2_RESPECT_LOCKS_INDEX)
                return handler.ae2RespectUnloadLocks() ? 1 : 0;
            if (index == AE2_FILTER_MODE_INDEX)
                return handler.ae2FilterMode();

            // For count entries, local / 4 picks the grid position and local & 3 picks the 16-bit
            // part, so COUNT_BASE + 9 is part 1 of position 2. A position with no cell reports 0.
            if (index >= COUNT_BASE && index < FLAGS_BASE) {
                int local = index - COUNT_BASE;
                int display = local / 4;
                int actual = actualSlot(display);
                long value = actual < 0 ? 0 : handler.countInSlot(actual);
                return chunk(value, local & 3);
            }
            if (index >= FLAGS_BASE && index < DATA_SIZE) {
                int display = index - FLAGS_BASE;
                int actual = actualSlot(display);
                if (actual < 0)
                    return 0;
                // Bit 2 marks a real cell, bit 0 reserved, bit 1 unload-locked, and bits 3 and up
                // the variant count capped at 4095. A reserved, locked cell with 5 variants gives
                // 4 + 1 + 2 + 40 = 47.
                int flags = 4;
                if (handler.isReserved(actual))
                    flags |= 1;
                if (handler.isUnloadLocked(actual))
                    flags |= 2;
                flags |= Math.min(4095, handler.variantCount(actual)) << 3;
                return flags;
            }
            return 0;
        }

        /**
         * Setting does nothing, so writes to this data never reach the handler.
         */
        @Override
        public void m_8050_(int index, int value) {
        }

        @Override
        public int m_6499_() {
            return DATA_SIZE;
        }
    }
}
