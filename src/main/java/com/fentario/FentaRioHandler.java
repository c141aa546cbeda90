/*
 * Holds up to MAX_TYPES item types, one per slot, and serves them through Forge's IItemHandler,
 * through a long-count AE2 path (insertFromAE2, extractForAE2, snapshotForAE2) and through NBT
 * save and load. Each slot's TypeCell keeps one or more Variants, each a prototype with a long
 * count, so one slot can exceed a single stack. Two upgrade tracks are in play: compression raises
 * per-cell capacity and needs a full cell, while expansion raises the slot count and needs
 * sacrificed value spread over enough item families. Abilities are gated by the attuned altar tier
 * and a bit mask. The paths that change stored counts mark a lazily rebuilt value cache dirty.
 */
package com.fentario;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.registries.ForgeRegistries;

public final class FentaRioHandler implements IItemHandler {
    /**
     * Written as StorageDataVersion; deserializeNBT compares the saved number against it: below 2
     * adds two ability bits, below 5 clears the AE2 I/O status, below 6 drops expansion progress.
     * A layout change needs a higher number here and a matching branch there.
     */
    public static final int STORAGE_DATA_VERSION = 6;
    /**
     * MAX_TYPES sizes both cells and cellValueCache, and getSlots is capped at it. The two filter
     * counts fix the list lengths set in the constructor; loading only overwrites entries and
     * never grows the lists.
     */
    public static final int MAX_TYPES = 1024, MAX_FILTERS = 27, MAX_AE2_FILTERS = 60;
    /**
     * Both filterMode and ae2FilterMode cycle with (mode + 1) % 3 and are clamped between the
     * first and last value on load, so these must stay 0, 1, 2.
     */
    public static final int FILTER_ACCEPT_ALL = 0, FILTER_WHITELIST = 1, FILTER_BLACKLIST = 2;
    /**
     * acceptsRouted is true for ROUTED and INVENTORY, and acceptsPickup only for INVENTORY;
     * cycleCaptureMode steps 0, 1, 2, 0.
     */
    public static final int CAPTURE_ROUTED = 0, CAPTURE_INVENTORY = 1, CAPTURE_OFF = 2;
    /**
     * deserializeNBT clamps a loaded state into IDLE..BLOCKED, so a new state added outside that
     * range would be clamped on load.
     */
    public static final int AE2_IO_IDLE = 0, AE2_IO_LOADING = 1, AE2_IO_UNLOADING = 2, AE2_IO_COMPLETED = 3, AE2_IO_BLOCKED = 4;
    public static final int AE2_IO_DIRECTION_NONE = 0, AE2_IO_DIRECTION_LOAD = 1, AE2_IO_DIRECTION_UNLOAD = 2;
    /**
     * A loaded detail is clamped to NONE..PROTECTED_REMAINS, so new detail codes have to sit
     * inside or extend that range.
     */
    public static final int AE2_IO_DETAIL_NONE = 0, AE2_IO_DETAIL_IMPORT_DISABLED = 1, AE2_IO_DETAIL_EXPORT_DISABLED = 2, AE2_IO_DETAIL_FILTERED = 3, AE2_IO_DETAIL_EXISTING_TYPES_ONLY = 4, AE2_IO_DETAIL_NO_COMPATIBLE_SPACE = 5, AE2_IO_DETAIL_PROTECTED_REMAINS = 6;

    /**
     * Slot index to cell; null means free. Inserts look the id up with findTypeSlot first, so an
     * id is kept in one slot among the first getSlots() entries.
     */
    private final TypeCell[] cells = new TypeCell[MAX_TYPES];
    private final List<String> filters = new ArrayList<>();
    private final List<String> ae2Filters = new ArrayList<>();
    /**
     * Value credited per family toward the current expansion level; the sum is capped per family
     * by familyContributionLimit.
     */
    private final Map<String, Long> familyValue = new HashMap<>();
    /**
     * Only credit from items whose per-item value reaches minFamilyItemValue lands here; a family
     * counts as qualified once its entry reaches familyQualificationThreshold.
     */
    private final Map<String, Long> qualifiedFamilyValue = new HashMap<>();
    /**
     * First representative id recorded per family, kept only for display in
     * topFamilyContributions. All three family maps are cleared when the expansion level rises.
     */
    private final Map<String, String> familyRepresentative = new HashMap<>();
    /**
     * compression and expansion stay in 1..10 (evolve stops at 10, load clamps), and priority
     * stays in -99..99.
     */
    private int compression = 1, expansion = 1, priority = 0, captureMode = BalanceConfig.defaultCaptureMode(), filterMode = FILTER_ACCEPT_ALL;
    /**
     * Progress toward expansionTarget; applySacrificeCredit caps it at the target. On a version 6
     * load it is rebuilt as the sum of familyValue.
     */
    private long expansionValue = 0L;
    private int attunedAltarTier = 0;
    private int abilityMask = AstralAbility.allMask();
    private boolean annihilationMode = false;
    private boolean ae2ImportEnabled = true, ae2ExportEnabled = true, ae2ExistingTypesOnly = false, ae2RespectUnloadLocks = true;
    private int ae2FilterMode = FILTER_ACCEPT_ALL;
    private int ae2IoState = AE2_IO_IDLE, ae2IoDirection = AE2_IO_DIRECTION_NONE, ae2IoDetail = AE2_IO_DETAIL_NONE;
    private long ae2IoTransferred = 0L, ae2IoLastActivityGameTime = 0L;
    /**
     * Per-slot value and the saturated total, valid only while valueCacheDirty is false;
     * rebuildValueCacheIfNeeded refills both.
     */
    private final long[] cellValueCache = new long[MAX_TYPES];
    private long totalValueCache = 0L;
    private boolean valueCacheDirty = true;

    /**
     * Pre-filling with empty strings lets the filter setters use set(index) directly; an empty
     * string marks an unused filter slot and never matches.
     */
    public FentaRioHandler() { for (int i=0; i<MAX_FILTERS; i++) filters.add(""); for (int i=0; i<MAX_AE2_FILTERS; i++) ae2Filters.add(""); }

    public int compressionLevel() { return compression; }
    public int expansionLevel() { return expansion; }
    public int priority() { return priority; }
    public int captureMode() { return captureMode; }
    public int filterMode() { return filterMode; }
    public long expansionProgress() { return expansionValue; }
    /**
     * At level 10 the target is 0, which is why the sacrifice paths check expansion >= 10 before
     * using it.
     */
    public long expansionTarget() { return expansion >= 10 ? 0L : BalanceConfig.expansionTarget(expansion); }
    /**
     * Capacity is per cell, not per handler: each slot may hold this many items across all its
     * variants.
     */
    public long currentCapacity() { return BalanceConfig.capacity(compression); }

    public int attunedAltarTier() { return attunedAltarTier; }
    public int abilityMask() { return abilityMask; }
    /**
     * Both the stored flag and the ability must hold, so turning the ability off hides
     * annihilation even if the flag were still set.
     */
    public boolean annihilationMode() { return annihilationMode && abilityEnabled(AstralAbility.ANNIHILATION_MODE); }
    public boolean ae2ImportEnabled() { return ae2ImportEnabled; }
    public boolean ae2ExportEnabled() { return ae2ExportEnabled; }
    public boolean ae2ExistingTypesOnly() { return ae2ExistingTypesOnly; }
    public boolean ae2RespectUnloadLocks() { return ae2RespectUnloadLocks; }
    public int ae2FilterMode() { return ae2FilterMode; }
    public int ae2IoState() { return ae2IoState; }
    public int ae2IoDirection() { return ae2IoDirection; }
    public int ae2IoDetail() { return ae2IoDetail; }
    public long ae2IoTransferred() { return ae2IoTransferred; }
    public long ae2IoLastActivityGameTime() { return ae2IoLastActivityGameTime; }
    public void toggleAE2Import() { ae2ImportEnabled = !ae2ImportEnabled; }
    public void toggleAE2Export() { ae2ExportEnabled = !ae2ExportEnabled; }
    public void toggleAE2ExistingTypesOnly() { ae2ExistingTypesOnly = !ae2ExistingTypesOnly; }
    public void toggleAE2RespectUnloadLocks() { ae2RespectUnloadLocks = !ae2RespectUnloadLocks; }
    public void cycleAE2FilterMode() { ae2FilterMode = (ae2FilterMode + 1) % 3; }

    /**
     * Only raises the tier. Example: attuned at 4, altar 3 gives false and no change; altar 15 is
     * clamped to 10 and, if 10 is above the current tier, stored.
     */
    public boolean attuneToAltar(int altarTier) {
        int clamped = clamp(altarTier, 1, 10);
        if (clamped <= attunedAltarTier) return false;
        attunedAltarTier = clamped;
        return true;
    }

    public boolean abilityUnlocked(AstralAbility ability) {
        // Developer mode unlocks every ability regardless of tier.
        return BalanceConfig.developerMode() || attunedAltarTier >= BalanceConfig.abilityAltarLevel(ability);
    }

    public boolean abilityEnabled(AstralAbility ability) {
        // Needs all three: globally enabled in config, unlocked by tier or developer mode, and the
        // bit set in abilityMask.
        return BalanceConfig.abilityGloballyEnabled(ability) && abilityUnlocked(ability) && (abilityMask & ability.bit()) != 0;
    }

    /**
     * Attunes first so the caller's altar can unlock the ability in this same call. The XOR flips
     * the bit either way; true only means the ability was unlocked, not that it is now on.
     * Switching an ability off also wipes its per-slot state, which switching back on does not
     * restore.
     */
    public boolean toggleAbility(AstralAbility ability, int altarTier) {
        attuneToAltar(altarTier);
        if (!abilityUnlocked(ability)) return false;
        abilityMask ^= ability.bit();
        if ((abilityMask & ability.bit()) == 0) {
            // Clearing every reservation and then running cleanupCell drops the cells that were
            // kept only by a reservation; cleanupCell returns early for null slots.
            if (ability == AstralAbility.RESERVATION) for (int i=0; i<cells.length; i++) { if (cells[i] != null) cells[i].reservedId = ""; cleanupCell(i); }
            else if (ability == AstralAbility.UNLOAD_PROTECTION) for (TypeCell cell : cells) if (cell != null) cell.lockedUnload = false;
            else if (ability == AstralAbility.ANNIHILATION_MODE) annihilationMode = false;
        }
        return true;
    }

    public boolean toggleAnnihilationMode() {
        if (!abilityEnabled(AstralAbility.ANNIHILATION_MODE)) { annihilationMode = false; return false; }
        annihilationMode = !annihilationMode;
        return annihilationMode;
    }

    public void disableAnnihilationMode() { annihilationMode = false; }

    /**
     * Needs annihilation enabled, not the annihilationMode flag. All variants of the slot go, and
     * the returned total is what was destroyed; cleanupCell keeps the now-empty cell only if it
     * carries a reservation id.
     */
    public long annihilateCell(int slot) {
        if (!validSlot(slot) || !abilityEnabled(AstralAbility.ANNIHILATION_MODE)) return 0L;
        TypeCell cell = cells[slot];
        if (cell == null || cell.variants.isEmpty()) return 0L;
        long destroyed = cell.total();
        cell.variants.clear();
        cleanupCell(slot);
        markValueDirty();
        return destroyed;
    }

    public void setPriority(int value) { priority = Math.max(-99, Math.min(99, value)); }
    public void cycleCaptureMode() { captureMode = (captureMode + 1) % 3; }
    public void cycleFilterMode() { filterMode = (filterMode + 1) % 3; }
    public boolean acceptsRouted() { return captureMode != CAPTURE_OFF; }
    public boolean acceptsPickup() { return captureMode == CAPTURE_INVENTORY; }

    /**
     * Every slot loop and validSlot use this bound, so cells at higher indices are not reached by
     * lookups, inserts or extracts.
     */
    @Override public int getSlots() { return Math.min(MAX_TYPES, BalanceConfig.slots(expansion)); }

    public int maxConfiguredSlots() { return BalanceConfig.maximumConfiguredSlots(); }

    public int findExistingTypeSlot(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return -1;
        return findTypeSlot(AstralValue.id(stack));
    }

    /**
     * Swaps a slot's content for the cursor stack and returns the old items. Refused (f_41583_)
     * when the slot is reserved, holds more than one variant, or holds more items than one stack
     * of the old prototype allows, and when the incoming id already has a slot, fails the filter
     * or exceeds capacity. Example: old cell with 40 items and a per-stack limit of 64 gives back
     * 40; with 65 it is refused. The unload lock carries over to the new cell.
     */
    public ItemStack replaceTypeCellFromCursor(int slot, ItemStack incoming) {
        if (!validSlot(slot) || incoming == null || incoming.m_41619_() || incoming.m_150930_(ModContent.ASTRAL_STORAGE_CELL.get())) return ItemStack.f_41583_;
        if (findTypeSlot(AstralValue.id(incoming)) >= 0) return ItemStack.f_41583_;
        TypeCell old = cells[slot]; if (old == null || !old.reservedId.isEmpty() || old.variants.size() != 1) return ItemStack.f_41583_;
        Variant variant = old.variants.get(0); ItemStack outgoing = variant.prototype.m_41777_(); long oldCount = old.total(); int maxStack = Math.max(1, outgoing.m_41741_()); if (oldCount <= 0 || oldCount > maxStack || oldCount > Integer.MAX_VALUE) return ItemStack.f_41583_;
        if (!passesFilter(incoming) || incoming.m_41613_() > currentCapacity()) return ItemStack.f_41583_;
        String newId = AstralValue.id(incoming); TypeCell replacement = new TypeCell(newId); replacement.lockedUnload = old.lockedUnload; addVariant(replacement, incoming, incoming.m_41613_()); cells[slot] = replacement; outgoing.m_41764_((int) oldCount); markValueDirty(); return outgoing;
    }

    /**
     * Shows only the first variant, capped at its per-stack limit (at least 1). Example: 1000
     * stored with a limit of 64 gives a stack of 64; the other variants are not visible through
     * this method.
     */
    @Override public ItemStack getStackInSlot(int slot) {
        if (!validSlot(slot)) return ItemStack.f_41583_; TypeCell cell = cells[slot]; if (cell == null || cell.variants.isEmpty()) return ItemStack.f_41583_;
        Variant variant = cell.variants.get(0); ItemStack out = variant.prototype.m_41777_(); int max = Math.max(1, out.m_41741_()); out.m_41764_((int) Math.min(variant.count, max)); return out;
    }

    /**
     * A stored item wins over a reservation; an empty reserved cell shows the reserved id only
     * while the reservation ability is enabled.
     */
    public ItemStack getDisplayStack(int slot) {
        if (!validSlot(slot)) return ItemStack.f_41583_; TypeCell cell = cells[slot]; if (cell == null) return ItemStack.f_41583_;
        if (!cell.variants.isEmpty()) { ItemStack out = cell.variants.get(0).prototype.m_41777_(); out.m_41764_(1); return out; }
        if (abilityEnabled(AstralAbility.RESERVATION) && !cell.reservedId.isEmpty()) return stackForId(cell.reservedId);
        return ItemStack.f_41583_;
    }

    /**
     * Beyond isItemValid, refuses when the id lives in another slot or the cell holds a different
     * id. Example: capacity 1000, 950 stored, a stack of 64 gives accepted 50 and a remainder of
     * 14. With simulate set, nothing changes but the same remainder is returned.
     */
    @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (!validSlot(slot) || stack.m_41619_() || !isItemValid(slot, stack)) return stack;
        String id = AstralValue.id(stack); int otherSlot = findTypeSlot(id); if (otherSlot >= 0 && otherSlot != slot) return stack;
        // With reservation off, an empty leftover cell counts as free, so the new cell created
        // below replaces it.
        TypeCell cell = cells[slot]; if (cell != null && cell.variants.isEmpty() && !abilityEnabled(AstralAbility.RESERVATION)) cell = null;
        if (cell != null && !cell.id.equals(id)) return stack;
        long used = cell == null ? 0 : cell.total(); long free = Math.max(0, currentCapacity() - used); int accepted = (int) Math.min(stack.m_41613_(), free);
        if (accepted <= 0) return stack;
        if (!simulate) { if (cell == null) { cell = new TypeCell(id); cells[slot] = cell; } addVariant(cell, stack, accepted); markValueDirty(); }
        if (accepted == stack.m_41613_()) return ItemStack.f_41583_; ItemStack remainder = stack.m_41777_(); remainder.m_41774_(accepted); return remainder;
    }

    /**
     * Prefers the slot already holding this id and falls back to the first free slot, so one id is
     * not split across two slots.
     */
    public ItemStack insertAnywhere(ItemStack stack, boolean simulate) {
        if (stack.m_41619_() || !passesFilter(stack) || stack.m_150930_(ModContent.ASTRAL_STORAGE_CELL.get())) return stack;
        String id = AstralValue.id(stack); int slot = findTypeSlot(id); if (slot < 0) slot = findFreeSlot(); if (slot < 0) return stack;
        return insertItem(slot, stack, simulate);
    }

    /**
     * Takes only from the first variant, at most amount, the variant's count and one stack of that
     * prototype. Unload locks are not consulted on this path; only the AE2 paths check them. A
     * drained variant is removed and cleanupCell drops the cell unless reserved.
     */
    @Override public ItemStack extractItem(int slot, int amount, boolean simulate) {
        if (!validSlot(slot) || amount <= 0) return ItemStack.f_41583_; TypeCell cell = cells[slot]; if (cell == null || cell.variants.isEmpty()) return ItemStack.f_41583_;
        Variant variant = cell.variants.get(0); ItemStack out = variant.prototype.m_41777_(); int take = (int) Math.min(variant.count, Math.min(amount, Math.max(1, out.m_41741_())));
        if (take <= 0) return ItemStack.f_41583_; out.m_41764_(take);
        if (!simulate) { variant.count -= take; if (variant.count <= 0) cell.variants.remove(0); cleanupCell(slot); markValueDirty(); } return out;
    }

    /**
     * The interface limit is an int, so a larger capacity is reported as Integer.MAX_VALUE.
     */
    @Override public int getSlotLimit(int slot) { return (int) Math.min(Integer.MAX_VALUE, currentCapacity()); }

    /**
     * Rejects invalid slots, storage-cell items and stacks the filter refuses before the
     * reservation and id checks below.
     */
    @Override public boolean isItemValid(int slot, ItemStack stack) {
        if (!validSlot(slot) || stack.m_41619_() || stack.m_150930_(ModContent.ASTRAL_STORAGE_CELL.get()) || !passesFilter(stack)) return false;
        // A reservation rejects other ids only while the reservation ability is enabled. The id
        // check applies too, except to an empty leftover cell while that ability is off, which
        // insertItem treats as free.
        String id = AstralValue.id(stack); TypeCell cell = cells[slot]; if (cell != null) { if (abilityEnabled(AstralAbility.RESERVATION) && !cell.reservedId.isEmpty() && !cell.reservedId.equals(id)) return false; if (!cell.id.equals(id) && (!cell.variants.isEmpty() || abilityEnabled(AstralAbility.RESERVATION))) return false; }
        // The id must also not be stored in a different slot.
        int other = findTypeSlot(id); return other < 0 || other == slot;
    }

    public long countInSlot(int slot) { return validSlot(slot) && cells[slot] != null ? cells[slot].total() : 0L; }
    public int variantCount(int slot) { return validSlot(slot) && cells[slot] != null ? cells[slot].variants.size() : 0; }
    /**
     * Both lock and reservation queries report false while their ability is disabled, even if the
     * cell still has the flag or id.
     */
    public boolean isReserved(int slot) { return abilityEnabled(AstralAbility.RESERVATION) && validSlot(slot) && cells[slot] != null && !cells[slot].reservedId.isEmpty(); }
    public boolean isUnloadLocked(int slot) { return abilityEnabled(AstralAbility.UNLOAD_PROTECTION) && validSlot(slot) && cells[slot] != null && cells[slot].lockedUnload; }

    public void toggleUnloadLock(int slot) {
        if (!validSlot(slot) || !abilityEnabled(AstralAbility.UNLOAD_PROTECTION)) return;
        TypeCell cell = cells[slot];
        if (cell != null) cell.lockedUnload = !cell.lockedUnload;
    }

    /**
     * Three cases: an empty slot with a usable cursor gets a new empty cell reserved for the
     * cursor's id; a reserved cell loses its reservation and is dropped if it is also empty; an
     * unreserved cell becomes reserved for its own id, with the cursor ignored.
     */
    public void toggleReservation(int slot, ItemStack cursor) {
        if (!validSlot(slot) || !abilityEnabled(AstralAbility.RESERVATION)) return; TypeCell cell = cells[slot];
        if (cell == null) { if (cursor == null || cursor.m_41619_() || cursor.m_150930_(ModContent.ASTRAL_STORAGE_CELL.get())) return; String id = AstralValue.id(cursor); TypeCell newCell = new TypeCell(id); newCell.reservedId = id; cells[slot] = newCell; }
        else if (!cell.reservedId.isEmpty()) { cell.reservedId = ""; cleanupCell(slot); }
        else cell.reservedId = cell.id;
    }

    public ItemStack getFilterStack(int filterSlot) { if (filterSlot < 0 || filterSlot >= filters.size()) return ItemStack.f_41583_; String id = filters.get(filterSlot); return id.isEmpty() ? ItemStack.f_41583_ : stackForId(id); }
    /**
     * Writes only within the smaller of the list length and the configured filter count, and only
     * while filters are enabled.
     */
    public void setFilterSlot(int filterSlot, ItemStack cursor) { if (!abilityEnabled(AstralAbility.FILTERS) || filterSlot < 0 || filterSlot >= Math.min(filters.size(), BalanceConfig.maxFilterSlots())) return; if (cursor == null || cursor.m_41619_()) filters.set(filterSlot, ""); else filters.set(filterSlot, AstralValue.id(cursor)); }

    /**
     * Passes everything in accept-all mode or while the filter ability is off. A whitelist passes
     * only listed ids, so a whitelist with no entries rejects every stack; a blacklist passes
     * everything not listed.
     */
    public boolean passesFilter(ItemStack stack) {
        if (filterMode == FILTER_ACCEPT_ALL || !abilityEnabled(AstralAbility.FILTERS)) return true; String id = AstralValue.id(stack); boolean listed = false;
        for (String filter : filters) if (!filter.isEmpty() && filter.equals(id)) { listed = true; break; }
        return filterMode == FILTER_WHITELIST ? listed : !listed;
    }

    public ItemStack getAE2FilterStack(int filterSlot) { if (filterSlot < 0 || filterSlot >= ae2Filters.size()) return ItemStack.f_41583_; String id = ae2Filters.get(filterSlot); return id.isEmpty() ? ItemStack.f_41583_ : stackForId(id); }

    /**
     * Unlike setFilterSlot, the AE2 filter is not gated by any ability.
     */
    public void setAE2FilterSlot(int filterSlot, ItemStack cursor) {
        if (filterSlot < 0 || filterSlot >= Math.min(ae2Filters.size(), MAX_AE2_FILTERS)) return;
        if (cursor == null || cursor.m_41619_()) ae2Filters.set(filterSlot, "");
        else ae2Filters.set(filterSlot, AstralValue.id(cursor));
    }

    /**
     * Same whitelist and blacklist rules as passesFilter, over ae2Filters and ae2FilterMode, with
     * no ability check.
     */
    public boolean passesAE2Filter(ItemStack stack) {
        if (ae2FilterMode == FILTER_ACCEPT_ALL) return true; String id = AstralValue.id(stack); boolean listed = false;
        for (String filter : ae2Filters) if (!filter.isEmpty() && filter.equals(id)) { listed = true; break; }
        return ae2FilterMode == FILTER_WHITELIST ? listed : !listed;
    }

    /**
     * Packs every non-null cell within getSlots to the front in the chosen order and nulls the
     * rest. Mode 1 sorts by item count and mode 2 by value, both descending; other modes sort by
     * id, and ties also fall back to id. Cell objects move between indices, so the per-slot cache
     * must be rebuilt.
     */
    public void sortCells(int mode) {
        if (!abilityEnabled(AstralAbility.SORTING)) return;
        List<TypeCell> present = new ArrayList<>(); for (int i=0; i<getSlots(); i++) if (cells[i] != null) present.add(cells[i]);
        Comparator<TypeCell> cmp = switch (mode) {
            case 1 -> Comparator.comparingLong(TypeCell::total).reversed().thenComparing(c -> c.id);
            case 2 -> Comparator.comparingLong(this::valueOfCell).reversed().thenComparing(c -> c.id);
            default -> Comparator.comparing(c -> c.id);
        };
        present.sort(cmp); for (int i=0; i<getSlots(); i++) cells[i] = i < present.size() ? present.get(i) : null; markValueDirty();
    }

    /**
     * Reads the cached value, rebuilding the whole cache first if any change marked it dirty.
     */
    public long cellAstralValue(int slot) {
        if (!validSlot(slot)) return 0L;
        rebuildValueCacheIfNeeded();
        return cellValueCache[slot];
    }
    /**
     * Sums count times per-item value over variants that have a positive value and a family;
     * others add nothing. Overflow in a product or in the sum returns Long.MAX_VALUE. Example: 10
     * items at 5 plus 3 at 100 gives 350.
     */
    private long valueOfCell(TypeCell cell) {
        long total = 0L;
        for (Variant variant : cell.variants) {
            int perItem = AstralValue.valueOf(variant.prototype);
            if (perItem <= 0 || AstralValue.familyOf(variant.prototype).isEmpty()) continue;
            long add;
            try {
                add = Math.multiplyExact(variant.count, perItem);
            } catch (ArithmeticException overflow) {
                return Long.MAX_VALUE;
            }
            if (Long.MAX_VALUE - total < add) return Long.MAX_VALUE;
            total += add;
        }
        return total;
    }

    public long totalAstralValue() {
        rebuildValueCacheIfNeeded();
        return totalValueCache;
    }

    private void markValueDirty() {
        valueCacheDirty = true;
    }

    /**
     * Walks all MAX_TYPES slots, not only getSlots. Once the total saturates at Long.MAX_VALUE it
     * stays there, while per-slot values are still stored.
     */
    private void rebuildValueCacheIfNeeded() {
        if (!valueCacheDirty) return;
        long total = 0L;
        for (int i=0; i<MAX_TYPES; i++) {
            long value = cells[i] == null ? 0L : valueOfCell(cells[i]);
            cellValueCache[i] = value;
            if (Long.MAX_VALUE - total < value) total = Long.MAX_VALUE;
            else if (total != Long.MAX_VALUE) total += value;
        }
        totalValueCache = total;
        valueCacheDirty = false;
    }

    /**
     * Credits a stack from outside storage and returns how many of its items the decision
     * consumed, capped at Integer.MAX_VALUE; 0 means nothing was credited.
     */
    public int sacrificeExpansion(ItemStack sacrifice) {
        if (expansion >= 10 || sacrifice == null || sacrifice.m_41619_()) return 0;
        int perItem = AstralValue.valueOf(sacrifice); String family = AstralValue.familyOf(sacrifice); if (perItem <= 0 || family.isEmpty()) return 0;
        SacrificeDecision decision = sacrificeDecision(perItem, family, sacrifice.m_41613_(), familyValue, qualifiedFamilyValue, expansionValue);
        if (decision.consumedItems <= 0 || decision.creditedValue <= 0) return 0;
        applySacrificeCredit(sacrifice, perItem, family, decision.creditedValue);
        return (int) Math.min(Integer.MAX_VALUE, decision.consumedItems);
    }

    /**
     * Each pass scans slots upward and variants from last to first, consumes the first variant
     * that earns credit, then restarts, because that credit changes the family totals every later
     * decision reads. It stops when a pass consumes nothing, when the target and family count are
     * met, or after MAX_TYPES * 2 passes. Returns the progress gained.
     */
    public long sacrificeStoredExpansion() {
        if (expansion >= 10) return 0L;
        long valueBefore = expansionValue; boolean changed = false;
        // The pass cap bounds the loop even if every pass keeps consuming.
        for (int pass=0; pass<MAX_TYPES * 2; pass++) {
            boolean consumedThisPass = false;
            for (int slot=0; slot<getSlots(); slot++) {
                TypeCell cell = cells[slot]; if (cell == null || cell.variants.isEmpty()) continue;
                for (int variantIndex=cell.variants.size()-1; variantIndex>=0; variantIndex--) {
                    Variant variant = cell.variants.get(variantIndex); int perItem = AstralValue.valueOf(variant.prototype); String family = AstralValue.familyOf(variant.prototype); if (perItem <= 0 || family.isEmpty() || variant.count <= 0) continue;
                    SacrificeDecision decision = sacrificeDecision(perItem, family, variant.count, familyValue, qualifiedFamilyValue, expansionValue); if (decision.consumedItems <= 0 || decision.creditedValue <= 0) continue;
                    applySacrificeCredit(variant.prototype, perItem, family, decision.creditedValue); variant.count -= decision.consumedItems; if (variant.count <= 0) cell.variants.remove(variantIndex); cleanupCell(slot); consumedThisPass = true; changed = true; break;
                }
                if (consumedThisPass) break;
            }
            if (!consumedThisPass || sacrificeComplete()) break;
        }
        if (changed) markValueDirty();
        return Math.max(0L, expansionValue - valueBefore);
    }

    public long eligibleSacrificeValue() {
        return totalAstralValue();
    }

    /**
     * Dry run over copies of the progress and family maps, so real state is untouched. Candidates
     * are the outside stacks first, then stored variants. Each pass offers every candidate one
     * decision in list order; it stops once a pass makes no progress or the budget reaches the
     * target. Returns the value that would be credited.
     */
    public long previewExpansionSacrifice(List<ItemStack> externalStacks) {
        if (expansion >= 10 || sacrificeComplete()) return 0L;
        SacrificeBudget budget = new SacrificeBudget(expansionValue, familyValue, qualifiedFamilyValue); List<SacrificeCandidate> candidates = new ArrayList<>();
        if (externalStacks != null) for (ItemStack stack : externalStacks) { if (stack == null || stack.m_41619_()) continue; int perItem = AstralValue.valueOf(stack); String family = AstralValue.familyOf(stack); if (perItem > 0 && !family.isEmpty()) candidates.add(new SacrificeCandidate(perItem, family, stack.m_41613_())); }
        for (int slot=0; slot<getSlots(); slot++) { TypeCell cell = cells[slot]; if (cell == null) continue; for (Variant variant : cell.variants) { if (variant.count <= 0) continue; int perItem = AstralValue.valueOf(variant.prototype); String family = AstralValue.familyOf(variant.prototype); if (perItem > 0 && !family.isEmpty()) candidates.add(new SacrificeCandidate(perItem, family, variant.count)); } }
        long accepted = 0L;
        for (int pass=0; pass<Math.max(1, candidates.size() * 2); pass++) {
            boolean progressed = false;
            for (SacrificeCandidate candidate : candidates) {
                if (candidate.remaining <= 0) continue;
                SacrificeDecision decision = sacrificeDecision(candidate.perItem, candidate.family, candidate.remaining, budget.familyValue, budget.qualifiedFamilyValue, budget.total); if (decision.consumedItems <= 0 || decision.creditedValue <= 0) continue;
                // Updates the copied budget the same way applySacrificeCredit updates the real
                // fields, so later decisions in the preview see earlier ones.
                candidate.remaining -= decision.consumedItems; budget.total = safeAdd(budget.total, decision.creditedValue); budget.familyValue.merge(candidate.family, decision.creditedValue, FentaRioHandler::safeAdd); if (candidate.perItem >= BalanceConfig.minFamilyItemValue(expansion)) budget.qualifiedFamilyValue.merge(candidate.family, decision.creditedValue, FentaRioHandler::safeAdd); accepted = safeAdd(accepted, decision.creditedValue); progressed = true;
            }
            if (!progressed || budget.total >= expansionTarget()) break;
        }
        return accepted;
    }

    /**
     * Value one stack would credit right now, without consuming anything.
     */
    public long acceptableSacrificeValue(ItemStack stack) {
        if (stack == null || stack.m_41619_() || expansion >= 10) return 0L;
        int perItem = AstralValue.valueOf(stack); String family = AstralValue.familyOf(stack); if (perItem <= 0 || family.isEmpty()) return 0L;
        return sacrificeDecision(perItem, family, stack.m_41613_(), familyValue, qualifiedFamilyValue, expansionValue).creditedValue;
    }

    /**
     * Per-family cap: floor(target * percent), clamped to at least 1 and at most the target.
     * Example: target 10000 and 0.4 give 4000; a percent of 0 gives 1.
     */
    public long familyContributionLimit() {
        if (expansion >= 10) return 0L; long target = expansionTarget(); double percent = BalanceConfig.maxFamilyContributionPercent(expansion); long limit = (long) Math.floor(target * percent); return Math.max(1, Math.min(target, limit));
    }

    /**
     * Value a family needs in qualifiedFamilyValue to count, rounded up and at least 1. Example:
     * target 10000 and 0.15 give 1500.
     */
    public long familyQualificationThreshold() {
        if (expansion >= 10) return 0L; return Math.max(1, (long) Math.ceil(expansionTarget() * BalanceConfig.familyContributionPercent()));
    }

    public long diversityOutstandingValue() { return diversityOutstanding(qualifiedFamilyValue); }
    public boolean needsMoreFamilies() { return expansion < 10 && qualifiedFamilies() < BalanceConfig.requiredFamilies(expansion); }

    public boolean isFamilyAtContributionLimit(String family) {
        if (family == null || family.isEmpty() || expansion >= 10) return false;
        return familyValue.getOrDefault(family, 0L) >= familyContributionLimit();
    }

    /**
     * capped needs a positive maxValue; qualified is true when no threshold applies or the
     * qualifying value reaches it.
     */
    public record FamilyContribution(String family, long value, long qualifyingValue, long maxValue, long qualificationThreshold, String representativeId) {
        public boolean capped() { return maxValue > 0 && value >= maxValue; }
        public boolean qualified() { return qualificationThreshold <= 0 || qualifyingValue >= qualificationThreshold; }
    }

    /**
     * Lists families with positive credit, largest first and by name on ties, cut to the first
     * limit entries.
     */
    public List<FamilyContribution> topFamilyContributions(int limit) {
        if (limit <= 0 || familyValue.isEmpty()) return List.of(); long max = familyContributionLimit(); long threshold = familyQualificationThreshold(); List<FamilyContribution> result = new ArrayList<>();
        for (Map.Entry<String, Long> entry : familyValue.entrySet()) { long value = Math.max(0L, entry.getValue()); if (value <= 0) continue; String family = entry.getKey(); result.add(new FamilyContribution(family, value, Math.max(0L, qualifiedFamilyValue.getOrDefault(family, 0L)), max, threshold, familyRepresentative.getOrDefault(family, ""))); }
        result.sort(Comparator.comparingLong(FamilyContribution::value).reversed().thenComparing(FamilyContribution::family)); return result.size() > limit ? new ArrayList<>(result.subList(0, limit)) : result;
    }

    /**
     * Core rule shared by real and preview sacrifices. It takes the largest whole count that fits,
     * then may add one extra item whose value overshoots the remaining gap, crediting only the
     * gap. Example: target 1000, progress 900, per-item 150, family room 500, families already
     * enough: no whole item fits, so one item is consumed for 100.
     */
    private SacrificeDecision sacrificeDecision(int perItem, String family, long available, Map<String, Long> familyValues, Map<String, Long> qualifiedValues, long currentTotal) {
        if (perItem <= 0 || available <= 0 || family == null || family.isEmpty() || expansion >= 10) return SacrificeDecision.NONE;
        long fullItems = maxAcceptableItems(perItem, family, available, familyValues, qualifiedValues, currentTotal);
        // A saturated product means the count cannot be credited safely, so nothing is taken.
        long fullCredit = safeMultiply(fullItems, perItem); if (fullCredit == Long.MAX_VALUE) return SacrificeDecision.NONE;
        long simulatedTotal = safeAdd(currentTotal, fullCredit);
        long simulatedFamily = safeAdd(familyValues.getOrDefault(family, 0L), fullCredit);
        Map<String, Long> simulatedQualified = qualifiedValues;
        // The simulated qualified map is a copy, so the caller's map is not altered here.
        if (fullCredit > 0 && perItem >= BalanceConfig.minFamilyItemValue(expansion)) {
            simulatedQualified = new HashMap<>(qualifiedValues);
            simulatedQualified.merge(family, fullCredit, FentaRioHandler::safeAdd);
        }
        long consumed = fullItems;
        long credited = fullCredit;
        long remainingItems = available - fullItems;
        if (remainingItems > 0 && simulatedTotal < expansionTarget()) {
            // One more item larger than the remaining gap may finish the target, crediting only the gap.
            if (countQualifiedFamilies(simulatedQualified) >= BalanceConfig.requiredFamilies(expansion)) {
                // The extra item is allowed only if the gap also fits in the family's remaining
                // room and the item is worth more than the gap.
                long totalRemaining = expansionTarget() - simulatedTotal;
                long familyRemaining = familyContributionLimit() - simulatedFamily;
                if (totalRemaining > 0 && totalRemaining <= familyRemaining && perItem > totalRemaining) {
                    consumed += 1;
                    credited = safeAdd(credited, totalRemaining);
                }
            }
        }
        return new SacrificeDecision(consumed, credited);
    }

    /**
     * Counts families at or above the current threshold; negative values count as zero.
     */
    private int countQualifiedFamilies(Map<String, Long> qualifiedValues) {
        long threshold = familyQualificationThreshold();
        int result = 0;
        for (long value : qualifiedValues.values()) if (Math.max(0L, value) >= threshold) result++;
        return result;
    }

    /**
     * Upper bound is the smallest of available items, target room and family room, each in whole
     * items; then a binary search finds the largest count sacrificeCountFits accepts. Example:
     * room 1000 and 400, per-item 150 gives hi = min(available, 6, 2) = 2.
     */
    private long maxAcceptableItems(int perItem, String family, long available, Map<String, Long> familyValues, Map<String, Long> qualifiedValues, long currentTotal) {
        if (perItem <= 0 || available <= 0 || family == null || family.isEmpty() || expansion >= 10) return 0L;
        long target = expansionTarget();
        long totalRemaining = Math.max(0, target - currentTotal);
        long familyRemaining = Math.max(0, familyContributionLimit() - familyValues.getOrDefault(family, 0L));
        long hi = Math.min(available, Math.min(totalRemaining / perItem, familyRemaining / perItem));
        if (hi <= 0) return 0L;
        long lo = 0L;
        while (lo < hi) {
            // Rounding mid up makes lo = mid always advance, so the loop ends when lo meets hi.
            long mid = lo + ((hi - lo + 1L) >>> 1);
            if (sacrificeCountFits(perItem, family, mid, familyValues, qualifiedValues, currentTotal)) lo = mid;
            else hi = mid - 1L;
        }
        return lo;
    }

    /**
     * A count fits if it stays within the target and the family cap and still leaves room for the
     * value other families must add to qualify. Example: target 1000, three families needed,
     * threshold 150, nothing qualified yet: 300 from one qualifying family leaves a reserve of 300
     * and fits, since 300 <= 700.
     */
    private boolean sacrificeCountFits(int perItem, String family, long count, Map<String, Long> familyValues, Map<String, Long> qualifiedValues, long currentTotal) {
        if (count <= 0) return true;
        long raw = safeMultiply(count, perItem); if (raw == Long.MAX_VALUE) return false;
        long newTotal = safeAdd(currentTotal, raw); if (newTotal > expansionTarget()) return false;
        long newFamily = safeAdd(familyValues.getOrDefault(family, 0L), raw); if (newFamily > familyContributionLimit()) return false;
        Map<String, Long> hypotheticalQualified = qualifiedValues;
        if (perItem >= BalanceConfig.minFamilyItemValue(expansion)) { hypotheticalQualified = new HashMap<>(qualifiedValues); hypotheticalQualified.merge(family, raw, FentaRioHandler::safeAdd); }
        long reserve = diversityOutstanding(hypotheticalQualified);
        return newTotal <= Math.max(0, expansionTarget() - reserve);
    }

    /**
     * Value still owed for diversity: missing families times threshold, minus the largest partial
     * values that could count toward them. Example: three families required, threshold 150, values
     * 200, 100 and 40: one qualified, two missing, 300 - 100 - 40 = 160.
     */
    private long diversityOutstanding(Map<String, Long> qualifiedValues) {
        int required = BalanceConfig.requiredFamilies(expansion);
        if (required <= 0) return 0L; long threshold = familyQualificationThreshold(); int qualified = 0; List<Long> partial = new ArrayList<>();
        for (long value : qualifiedValues.values()) { long normalized = Math.max(0L, value); if (normalized >= threshold) qualified++; else if (normalized > 0) partial.add(normalized); }
        int missing = Math.max(0, required - qualified); if (missing <= 0) return 0L; partial.sort(Comparator.reverseOrder());
        long reserve = safeMultiply(missing, threshold);
        for (int i=0; i<Math.min(missing, partial.size()); i++) reserve = Math.max(0L, reserve - partial.get(i));
        return reserve;
    }

    /**
     * Progress is capped at the target, while the family totals are not. The representative is
     * kept from the first credited item of a family.
     */
    private void applySacrificeCredit(ItemStack prototype, int perItem, String family, long creditedValue) {
        if (creditedValue <= 0) return;
        expansionValue = Math.min(expansionTarget(), safeAdd(expansionValue, creditedValue));
        familyValue.merge(family, creditedValue, FentaRioHandler::safeAdd);
        if (perItem >= BalanceConfig.minFamilyItemValue(expansion)) qualifiedFamilyValue.merge(family, creditedValue, FentaRioHandler::safeAdd);
        familyRepresentative.putIfAbsent(family, AstralValue.representativeId(family, prototype));
    }

    /**
     * Complete needs both the target value and the required number of qualified families, the same
     * test canEvolveExpansion applies.
     */
    private boolean sacrificeComplete() { return expansionValue >= expansionTarget() && qualifiedFamilies() >= BalanceConfig.requiredFamilies(expansion); }
    public boolean isExpansionSacrificeComplete() { return expansion < 10 && sacrificeComplete(); }

    /**
     * Returns 0 at level 10 so the expansion UI shows nothing past the last level.
     */
    public int qualifiedFamilies() { if (expansion >= 10) return 0; long minimum = familyQualificationThreshold(); int result = 0; for (long value : qualifiedFamilyValue.values()) if (value >= minimum) result++; return result; }

    private static final class SacrificeDecision {
        private static final SacrificeDecision NONE = new SacrificeDecision(0L, 0L);
        private final long consumedItems; private final long creditedValue;
        /**
         * Negative inputs are stored as 0, so callers only test for values at or below 0.
         */
        private SacrificeDecision(long consumedItems, long creditedValue) { this.consumedItems = Math.max(0L, consumedItems); this.creditedValue = Math.max(0L, creditedValue); }
    }
    /**
     * The constructor copies both maps, which lets previewExpansionSacrifice change the budget
     * freely.
     */
    private static final class SacrificeBudget { private long total; private final Map<String, Long> familyValue; private final Map<String, Long> qualifiedFamilyValue; private SacrificeBudget(long total, Map<String, Long> familyValue, Map<String, Long> qualifiedFamilyValue) { this.total = total; this.familyValue = new HashMap<>(familyValue); this.qualifiedFamilyValue = new HashMap<>(qualifiedFamilyValue); } }
    private static final class SacrificeCandidate { private final int perItem; private final String family; private long remaining; private SacrificeCandidate(int perItem, String family, long remaining) { this.perItem = perItem; this.family = family; this.remaining = remaining; } }
    /**
     * Both helpers treat non-positive factors as 0 and saturate at Long.MAX_VALUE instead of
     * wrapping.
     */
    private static long safeMultiply(long count, int perItem) { if (count <= 0 || perItem <= 0) return 0L; if (count > Long.MAX_VALUE / perItem) return Long.MAX_VALUE; return count * perItem; }
    private static long safeMultiply(long a, long b) { if (a <= 0 || b <= 0) return 0L; if (a > Long.MAX_VALUE / b) return Long.MAX_VALUE; return a * b; }

    /**
     * Negative operands count as 0. Example: safeAdd(-5, 10) is 10; safeAdd(Long.MAX_VALUE, 1)
     * stays Long.MAX_VALUE.
     */
    private static long safeAdd(long a, long b) { if (a < 0) a = 0; if (b < 0) b = 0; return Long.MAX_VALUE - a < b ? Long.MAX_VALUE : a + b; }

    /**
     * Needs a level below 10, an altar at least at the next level, an allowed gap between
     * branches, and one cell at or above the current capacity.
     */
    public boolean canEvolveCompression(int altarLevel) {
        if (compression >= 10 || compression + 1 > altarLevel || !branchGapAllowed(compression + 1, expansion)) return false;
        return compressionCandidate() >= 0;
    }

    /**
     * The first full cell is consumed with all its items, including any above capacity. If it was
     * reserved, an empty cell keeping the reservation and lock replaces it.
     */
    public boolean evolveCompression(int altarLevel) {
        if (!canEvolveCompression(altarLevel)) return false;
        int slot = compressionCandidate(); TypeCell old = cells[slot]; String reserved = old == null ? "" : old.reservedId;
        if (reserved.isEmpty()) cells[slot] = null;
        else { TypeCell cell = new TypeCell(reserved); cell.reservedId = reserved; cell.lockedUnload = old.lockedUnload; cells[slot] = cell; }
        compression++; markValueDirty();
        return true;
    }

    /**
     * Returns the first slot, in index order, whose total reaches the current capacity.
     */
    public int compressionCandidate() { long required = currentCapacity(); for (int i=0; i<getSlots(); i++) if (countInSlot(i) >= required) return i; return -1; }

    /**
     * Checks the same value and family conditions as sacrificeComplete, plus the altar level and
     * the branch gap rule.
     */
    public boolean canEvolveExpansion(int altarLevel) {
        if (expansion >= 10 || expansion + 1 > altarLevel || !branchGapAllowed(compression, expansion + 1)) return false;
        return expansionValue >= expansionTarget() && qualifiedFamilies() >= BalanceConfig.requiredFamilies(expansion);
    }

    public boolean evolveExpansion(int altarLevel) {
        if (!canEvolveExpansion(altarLevel)) return false;
        // Progress and all family maps restart empty for the new level, since targets and limits
        // depend on the level.
        expansion++; expansionValue = 0; familyValue.clear(); qualifiedFamilyValue.clear(); familyRepresentative.clear();
        return true;
    }

    /**
     * Skips the altar, gap and content checks and consumes nothing.
     */
    public boolean forceEvolveCompression() {
        if (compression >= 10) return false;
        compression++; return true;
    }

    /**
     * Like evolveExpansion without its checks; the progress and family maps are still cleared.
     */
    public boolean forceEvolveExpansion() {
        if (expansion >= 10) return false;
        expansion++; expansionValue = 0; familyValue.clear(); qualifiedFamilyValue.clear(); familyRepresentative.clear();
        return true;
    }

    /**
     * Limits how far compression and expansion may drift apart. Example: (7, 5) has highest 7 and
     * diff 2, refused; (5, 3) allowed; (6, 3) refused; below 4 any gap is allowed.
     */
    public static boolean branchGapAllowed(int compression, int expansion) {
        int highest = Math.max(compression, expansion), diff = Math.abs(compression - expansion);
        if (highest >= 7) return diff <= 1; if (highest >= 4) return diff <= 2; return true;
    }



    public record ExternalEntry(ItemStack prototype, long count) {}

    /**
     * Counts are longs and not limited to one stack. Filtered by the AE2 filter, not passesFilter.
     * With existing-types-only set, an unknown id is refused instead of taking a free slot.
     * Returns the amount accepted, or would accept when simulating.
     */
    public long insertFromAE2(ItemStack prototype, long amount, boolean simulate) {
        if (!ae2ImportEnabled || prototype == null || prototype.m_41619_() || amount <= 0 || prototype.m_150930_(ModContent.ASTRAL_STORAGE_CELL.get()) || !passesAE2Filter(prototype)) return 0L;
        String id = AstralValue.id(prototype); int slot = findTypeSlot(id);
        if (slot < 0) { if (ae2ExistingTypesOnly) return 0L; slot = findFreeSlot(); } if (slot < 0) return 0L;
        // A free slot whose leftover cell holds another id gives 0 here, unless that cell is empty
        // and the reservation ability is off: then, as in insertItem, a new cell replaces it.
        TypeCell cell = cells[slot]; if (cell != null && !cell.id.equals(id)) { if (!cell.variants.isEmpty() || abilityEnabled(AstralAbility.RESERVATION)) return 0L; cell = null; } long used = cell == null ? 0 : cell.total();
        // Example: capacity 1000 with 900 stored and 500 offered accepts 100.
        long accepted = Math.min(amount, Math.max(0L, currentCapacity() - used)); if (accepted <= 0) return 0L;
        if (!simulate) { if (cell == null) { cell = new TypeCell(id); cells[slot] = cell; } addVariant(cell, prototype, accepted); markValueDirty(); } return accepted;
    }

    /**
     * Matches the exact variant with sameVariant, not just the id, and takes from the first match
     * only. A locked slot yields 0 while unload locks are respected.
     */
    public long extractForAE2(ItemStack prototype, long amount, boolean simulate) {
        if (!ae2ExportEnabled || prototype == null || prototype.m_41619_() || amount <= 0) return 0L;
        int slot = findTypeSlot(AstralValue.id(prototype)); if (slot < 0) return 0L;
        TypeCell cell = cells[slot]; if (cell == null || (ae2RespectUnloadLocks && isUnloadLocked(slot))) return 0L;
        for (int i=0; i<cell.variants.size(); i++) {
            Variant variant = cell.variants.get(i); if (!sameVariant(variant.prototype, prototype)) continue;
            long extracted = Math.min(amount, variant.count);
            if (!simulate && extracted > 0) { variant.count -= extracted; if (variant.count <= 0) cell.variants.remove(i); cleanupCell(slot); markValueDirty(); }
            return extracted;
        }
        return 0L;
    }

    /**
     * One entry per positive variant, with the prototype at count 1 and the real count carried as
     * a long; locked slots are left out while locks are respected.
     */
    public List<ExternalEntry> snapshotForAE2() {
        List<ExternalEntry> out = new ArrayList<>();
        if (!ae2ExportEnabled) return out;
        for (int slot=0; slot<getSlots(); slot++) {
            TypeCell cell = cells[slot]; if (cell == null || (ae2RespectUnloadLocks && isUnloadLocked(slot))) continue;
            for (Variant variant : cell.variants) if (variant.count > 0 && !variant.prototype.m_41619_()) { ItemStack copy = variant.prototype.m_41777_(); copy.m_41764_(1); out.add(new ExternalEntry(copy, variant.count)); }
        }
        return out;
    }


    public record CellUsageSummary(int used, int full, int partial, int empty) {}

    /**
     * A cell counts as used if it holds items, or if it is reserved while reservation is enabled.
     * Full means a positive total at or above capacity; partial is every other used cell, reserved
     * empty ones included.
     */
    public CellUsageSummary cellUsageSummary() {
        int used = 0;
        int full = 0;
        long capacity = currentCapacity();
        boolean reservationActive = abilityEnabled(AstralAbility.RESERVATION);
        for (int i = 0; i < getSlots(); i++) {
            TypeCell cell = cells[i];
            if (cell == null) continue;
            boolean occupied = !cell.variants.isEmpty() || (reservationActive && !cell.reservedId.isEmpty());
            if (!occupied) continue;
            used++;
            long stored = cell.total();
            if (stored > 0 && stored >= capacity) full++;
        }
        int partial = Math.max(0, used - full);
        int empty = Math.max(0, getSlots() - used);
        return new CellUsageSummary(used, full, partial, empty);
    }

    public int occupiedCellCount() { return cellUsageSummary().used(); }
    public int fullCellCount() { return cellUsageSummary().full(); }
    public int partialCellCount() { return cellUsageSummary().partial(); }
    public int emptyCellCount() { return cellUsageSummary().empty(); }

    /**
     * Sum over unlocked cells, saturating at Long.MAX_VALUE; 0 while export is off.
     */
    public long ae2ExportableStoredItems() {
        if (!ae2ExportEnabled) return 0L;
        long total = 0L;
        for (int slot = 0; slot < getSlots(); slot++) {
            TypeCell cell = cells[slot];
            if (cell == null || (ae2RespectUnloadLocks && isUnloadLocked(slot))) continue;
            long add = cell.total();
            if (Long.MAX_VALUE - total < add) return Long.MAX_VALUE;
            total += add;
        }
        return total;
    }

    /**
     * Counts only locked cells, and only when locks are respected and the lock ability is enabled;
     * isUnloadLocked repeats the ability check per slot.
     */
    public long ae2ProtectedStoredItems() {
        if (!ae2RespectUnloadLocks || !abilityEnabled(AstralAbility.UNLOAD_PROTECTION)) return 0L;
        long total = 0L;
        for (int slot = 0; slot < getSlots(); slot++) {
            if (!isUnloadLocked(slot)) continue;
            long add = countInSlot(slot);
            if (Long.MAX_VALUE - total < add) return Long.MAX_VALUE;
            total += add;
        }
        return total;
    }

    /**
     * Returns the first reason that applies in this order: import off, unusable stack, AE2 filter,
     * full existing cell, existing-types-only for a new id, no free slot. NONE means an insert may
     * proceed.
     */
    public int ae2InsertBlockReason(ItemStack prototype) {
        if (!ae2ImportEnabled) return AE2_IO_DETAIL_IMPORT_DISABLED;
        if (prototype == null || prototype.m_41619_() || prototype.m_150930_(ModContent.ASTRAL_STORAGE_CELL.get())) return AE2_IO_DETAIL_NO_COMPATIBLE_SPACE;
        if (!passesAE2Filter(prototype)) return AE2_IO_DETAIL_FILTERED;
        int existing = findExistingTypeSlot(prototype);
        if (existing >= 0) return countInSlot(existing) >= currentCapacity() ? AE2_IO_DETAIL_NO_COMPATIBLE_SPACE : AE2_IO_DETAIL_NONE;
        if (ae2ExistingTypesOnly) return AE2_IO_DETAIL_EXISTING_TYPES_ONLY;
        return findFreeSlot() >= 0 ? AE2_IO_DETAIL_NONE : AE2_IO_DETAIL_NO_COMPATIBLE_SPACE;
    }

    /**
     * Maps the direction to LOADING or UNLOADING; any other direction returns false with nothing
     * changed. A new operation (other direction, or after idle or completed) zeroes the transfer
     * counters. Returns true when the state, direction or detail changed or a new operation began.
     */
    public boolean beginAE2IOOperation(int direction) {
        int activeState = direction == AE2_IO_DIRECTION_LOAD ? AE2_IO_LOADING : direction == AE2_IO_DIRECTION_UNLOAD ? AE2_IO_UNLOADING : AE2_IO_IDLE;
        if (activeState == AE2_IO_IDLE) return false;
        boolean newOperation = ae2IoDirection != direction || ae2IoState == AE2_IO_IDLE || ae2IoState == AE2_IO_COMPLETED;
        boolean changed = ae2IoState != activeState || ae2IoDirection != direction || ae2IoDetail != AE2_IO_DETAIL_NONE;
        if (newOperation) { ae2IoTransferred = 0L; ae2IoLastActivityGameTime = 0L; }
        ae2IoState = activeState;
        ae2IoDirection = direction;
        ae2IoDetail = AE2_IO_DETAIL_NONE;
        return changed || newOperation;
    }

    /**
     * Calling begin first ensures a transfer always counts toward an active operation in its own
     * direction. Non-positive amounts are ignored, the total saturates, and a game time of 0 or
     * below keeps the previous time.
     */
    public void recordAE2IOTransfer(int direction, long amount, long gameTime) {
        if (amount <= 0) return;
        beginAE2IOOperation(direction);
        if (Long.MAX_VALUE - ae2IoTransferred < amount) ae2IoTransferred = Long.MAX_VALUE;
        else ae2IoTransferred += amount;
        if (gameTime > 0) ae2IoLastActivityGameTime = gameTime;
    }

    /**
     * Counters survive completing the same running operation, so the finished total stays
     * readable; only another direction or an idle state zeroes them.
     */
    public boolean completeAE2IOOperation(int direction, int detail) {
        boolean reset = ae2IoDirection != direction || ae2IoState == AE2_IO_IDLE;
        if (reset) { ae2IoTransferred = 0L; ae2IoLastActivityGameTime = 0L; }
        boolean changed = ae2IoState != AE2_IO_COMPLETED || ae2IoDirection != direction || ae2IoDetail != detail;
        ae2IoState = AE2_IO_COMPLETED;
        ae2IoDirection = direction;
        ae2IoDetail = detail;
        return changed || reset;
    }

    /**
     * Unlike completion, blocking after a completed run also zeroes the counters, starting a fresh
     * count.
     */
    public boolean blockAE2IOOperation(int direction, int detail) {
        boolean reset = ae2IoDirection != direction || ae2IoState == AE2_IO_IDLE || ae2IoState == AE2_IO_COMPLETED;
        if (reset) { ae2IoTransferred = 0L; ae2IoLastActivityGameTime = 0L; }
        boolean changed = ae2IoState != AE2_IO_BLOCKED || ae2IoDirection != direction || ae2IoDetail != detail;
        ae2IoState = AE2_IO_BLOCKED;
        ae2IoDirection = direction;
        ae2IoDetail = detail;
        return changed || reset;
    }

    /**
     * No exportable items means done, marked PROTECTED_REMAINS when locked items stay behind;
     * items left means unloading continues.
     */
    public boolean noteAE2UnloadProbe() {
        if (!ae2ExportEnabled) return blockAE2IOOperation(AE2_IO_DIRECTION_UNLOAD, AE2_IO_DETAIL_EXPORT_DISABLED);
        long exportable = ae2ExportableStoredItems();
        if (exportable <= 0) {
            int detail = ae2ProtectedStoredItems() > 0 ? AE2_IO_DETAIL_PROTECTED_REMAINS : AE2_IO_DETAIL_NONE;
            return completeAE2IOOperation(AE2_IO_DIRECTION_UNLOAD, detail);
        }
        return beginAE2IOOperation(AE2_IO_DIRECTION_UNLOAD);
    }

    /**
     * Returns true only if something was not already at its idle default.
     */
    public boolean clearAE2IOState() {
        boolean changed = ae2IoState != AE2_IO_IDLE || ae2IoDirection != AE2_IO_DIRECTION_NONE || ae2IoDetail != AE2_IO_DETAIL_NONE || ae2IoTransferred != 0L || ae2IoLastActivityGameTime != 0L;
        ae2IoState = AE2_IO_IDLE;
        ae2IoDirection = AE2_IO_DIRECTION_NONE;
        ae2IoDetail = AE2_IO_DETAIL_NONE;
        ae2IoTransferred = 0L;
        ae2IoLastActivityGameTime = 0L;
        return changed;
    }

    /**
     * Sums only slots within getSlots, saturating at Long.MAX_VALUE.
     */
    public long totalStoredItems() {
        long total = 0L;
        for (int i = 0; i < getSlots(); i++) {
            long add = countInSlot(i);
            if (Long.MAX_VALUE - total < add) return Long.MAX_VALUE;
            total += add;
        }
        return total;
    }

    public int usedTypeCount() { return occupiedCellCount(); }

    /**
     * A null slot counts only when new types are allowed; any cell below capacity counts,
     * including an empty reserved one, even though a reserved cell refuses other ids.
     */
    public boolean hasAnyAE2InsertCapacity() {
        if (!ae2ImportEnabled) return false;
        for (int i=0; i<getSlots(); i++) { TypeCell cell = cells[i]; if (cell == null) { if (!ae2ExistingTypesOnly) return true; } else if (cell.total() < currentCapacity()) return true; }
        return false;
    }

    /**
     * Saves every setting, both filter lists, the three family maps, and each non-null cell with
     * its slot index and variant prototypes. annihilationMode and the value cache are not written;
     * load resets the flag and marks the cache dirty.
     */
    public CompoundTag serializeNBT() {
        CompoundTag root = new CompoundTag(); root.m_128405_("StorageDataVersion", STORAGE_DATA_VERSION); root.m_128405_("Compression", compression); root.m_128405_("Expansion", expansion); root.m_128405_("Priority", priority); root.m_128405_("CaptureMode", captureMode); root.m_128405_("FilterMode", filterMode); root.m_128356_("ExpansionValue", expansionValue); root.m_128405_("AttunedAltarTier", attunedAltarTier); root.m_128405_("AbilityMask", abilityMask); root.m_128379_("AE2ImportEnabled", ae2ImportEnabled); root.m_128379_("AE2ExportEnabled", ae2ExportEnabled); root.m_128379_("AE2ExistingTypesOnly", ae2ExistingTypesOnly); root.m_128379_("AE2RespectUnloadLocks", ae2RespectUnloadLocks); root.m_128405_("AE2FilterMode", ae2FilterMode); root.m_128405_("AE2IOState", ae2IoState); root.m_128405_("AE2IODirection", ae2IoDirection); root.m_128405_("AE2IODetail", ae2IoDetail); root.m_128356_("AE2IOTransferred", ae2IoTransferred); root.m_128356_("AE2IOLastActivityGameTime", ae2IoLastActivityGameTime);
        ListTag filterList = new ListTag(); for (String filter : filters) filterList.add(StringTag.m_129297_(filter)); root.m_128365_("Filters", filterList);
        ListTag ae2FilterList = new ListTag(); for (String filter : ae2Filters) ae2FilterList.add(StringTag.m_129297_(filter)); root.m_128365_("AE2Filters", ae2FilterList);
        CompoundTag families = new CompoundTag(); for (Map.Entry<String, Long> entry : familyValue.entrySet()) families.m_128356_(entry.getKey(), entry.getValue()); root.m_128365_("FamilyValue", families);
        CompoundTag qualifiedFamilies = new CompoundTag(); for (Map.Entry<String, Long> entry : qualifiedFamilyValue.entrySet()) qualifiedFamilies.m_128356_(entry.getKey(), entry.getValue()); root.m_128365_("QualifiedFamilyValue", qualifiedFamilies);
        // Empty representative ids are skipped, matching the load side, which ignores empty ids
        // too.
        CompoundTag representatives = new CompoundTag(); for (Map.Entry<String, String> entry : familyRepresentative.entrySet()) if (!entry.getValue().isEmpty()) representatives.m_128359_(entry.getKey(), entry.getValue()); root.m_128365_("FamilyRepresentatives", representatives);
        ListTag cellList = new ListTag(); for (int i=0; i<cells.length; i++) { TypeCell cell = cells[i]; if (cell == null) continue; CompoundTag c = new CompoundTag(); c.m_128405_("Slot", i); c.m_128359_("Id", cell.id); c.m_128359_("Reserved", cell.reservedId); c.m_128379_("LockedUnload", cell.lockedUnload); ListTag variants = new ListTag(); for (Variant variant : cell.variants) { CompoundTag v = new CompoundTag(); v.m_128365_("Stack", variant.prototype.m_41739_(new CompoundTag())); v.m_128356_("Count", variant.count); variants.add(v); } c.m_128365_("Variants", variants); cellList.add(c); } root.m_128365_("Cells", cellList); return root;
    }

    /**
     * Missing keys fall back to defaults: import, export and respecting locks default to true,
     * capture mode to the config default. Version checks run after the plain reads, so a stored
     * AE2 status from before version 5 is read and then cleared.
     */
    public void deserializeNBT(CompoundTag root) {
        int storedVersion = root.m_128441_("StorageDataVersion") ? root.m_128451_("StorageDataVersion") : 0;
        compression = clamp(root.m_128441_("Compression") ? root.m_128451_("Compression") : 1, 1, 10); expansion = clamp(root.m_128441_("Expansion") ? root.m_128451_("Expansion") : 1, 1, 10); priority = Math.max(-99, Math.min(99, root.m_128451_("Priority"))); captureMode = clamp(root.m_128441_("CaptureMode") ? root.m_128451_("CaptureMode") : BalanceConfig.defaultCaptureMode(), CAPTURE_ROUTED, CAPTURE_OFF); filterMode = clamp(root.m_128451_("FilterMode"), FILTER_ACCEPT_ALL, FILTER_BLACKLIST); expansionValue = Math.max(0L, root.m_128454_("ExpansionValue")); attunedAltarTier = root.m_128441_("AttunedAltarTier") ? clamp(root.m_128451_("AttunedAltarTier"), 0, 10) : 0; abilityMask = root.m_128441_("AbilityMask") ? root.m_128451_("AbilityMask") : AstralAbility.allMask(); ae2ImportEnabled = !root.m_128441_("AE2ImportEnabled") || root.m_128471_("AE2ImportEnabled"); ae2ExportEnabled = !root.m_128441_("AE2ExportEnabled") || root.m_128471_("AE2ExportEnabled"); ae2ExistingTypesOnly = root.m_128471_("AE2ExistingTypesOnly"); ae2RespectUnloadLocks = !root.m_128441_("AE2RespectUnloadLocks") || root.m_128471_("AE2RespectUnloadLocks"); ae2FilterMode = clamp(root.m_128451_("AE2FilterMode"), FILTER_ACCEPT_ALL, FILTER_BLACKLIST); ae2IoState = root.m_128441_("AE2IOState") ? clamp(root.m_128451_("AE2IOState"), AE2_IO_IDLE, AE2_IO_BLOCKED) : AE2_IO_IDLE; ae2IoDirection = root.m_128441_("AE2IODirection") ? clamp(root.m_128451_("AE2IODirection"), AE2_IO_DIRECTION_NONE, AE2_IO_DIRECTION_UNLOAD) : AE2_IO_DIRECTION_NONE; ae2IoDetail = root.m_128441_("AE2IODetail") ? clamp(root.m_128451_("AE2IODetail"), AE2_IO_DETAIL_NONE, AE2_IO_DETAIL_PROTECTED_REMAINS) : AE2_IO_DETAIL_NONE; ae2IoTransferred = Math.max(0L, root.m_128454_("AE2IOTransferred")); ae2IoLastActivityGameTime = Math.max(0L, root.m_128454_("AE2IOLastActivityGameTime")); if (storedVersion < 5) clearAE2IOState(); if (storedVersion < 2) abilityMask |= AstralAbility.DESTRUCTION_SLOT.bit() | AstralAbility.ANNIHILATION_MODE.bit(); annihilationMode = false;
        for (int i=0; i<filters.size(); i++) filters.set(i, "");
        // Entries past the fixed list length are dropped; missing ones stay empty from the reset
        // above.
        if (root.m_128425_("Filters", 9)) { ListTag list = root.m_128437_("Filters", 8); for (int i=0; i<Math.min(list.size(), filters.size()); i++) filters.set(i, list.m_128778_(i)); }
        for (int i=0; i<ae2Filters.size(); i++) ae2Filters.set(i, "");
        if (root.m_128425_("AE2Filters", 9)) { ListTag list = root.m_128437_("AE2Filters", 8); for (int i=0; i<Math.min(list.size(), ae2Filters.size()); i++) ae2Filters.set(i, list.m_128778_(i)); }
        familyValue.clear(); qualifiedFamilyValue.clear(); familyRepresentative.clear();
        if (storedVersion >= 6) {
            if (root.m_128425_("FamilyValue", 10)) { CompoundTag families = root.m_128469_("FamilyValue"); for (String key : families.m_128431_()) familyValue.put(key, Math.max(0L, families.m_128454_(key))); }
            if (root.m_128425_("QualifiedFamilyValue", 10)) { CompoundTag families = root.m_128469_("QualifiedFamilyValue"); for (String key : families.m_128431_()) qualifiedFamilyValue.put(key, Math.max(0L, families.m_128454_(key))); }
            if (root.m_128425_("FamilyRepresentatives", 10)) { CompoundTag representatives = root.m_128469_("FamilyRepresentatives"); for (String key : representatives.m_128431_()) { String id = representatives.m_128461_(key); if (!id.isEmpty()) familyRepresentative.put(key, id); } }
            // The saved ExpansionValue read earlier is replaced by the sum of the family values,
            // which keeps progress consistent with the family maps.
            expansionValue = 0L; for (long value : familyValue.values()) expansionValue = safeAdd(expansionValue, Math.max(0L, value));
        } else {
            // Expansion progress saved before version 6 is reset.
            expansionValue = 0L;
        }
        for (int i=0; i<cells.length; i++) cells[i] = null;
        // Entries with an out-of-range slot or an empty id are skipped, variants with a
        // non-positive count or empty prototype are dropped, and each prototype is set back to
        // count 1. cleanupCell then removes cells left with no variants and no reservation.
        if (root.m_128425_("Cells", 9)) { ListTag list = root.m_128437_("Cells", 10); for (int i=0; i<list.size(); i++) { CompoundTag c = list.m_128728_(i); int slot = c.m_128451_("Slot"); if (slot < 0 || slot >= cells.length) continue; String id = c.m_128461_("Id"); if (id.isEmpty()) continue; TypeCell cell = new TypeCell(id); cell.reservedId = c.m_128461_("Reserved"); cell.lockedUnload = c.m_128471_("LockedUnload"); ListTag variants = c.m_128437_("Variants", 10); for (int v=0; v<variants.size(); v++) { CompoundTag variantTag = variants.m_128728_(v); ItemStack prototype = ItemStack.m_41712_(variantTag.m_128469_("Stack")); long count = variantTag.m_128454_("Count"); if (!prototype.m_41619_() && count > 0) { prototype.m_41764_(1); cell.variants.add(new Variant(prototype, count)); } } cells[slot] = cell; cleanupCell(slot); } }
        // The loaded cells replace everything, so the cache is marked dirty before any value is
        // read.
        markValueDirty();
    }

    /**
     * Merges into a matching variant when sameVariant agrees, else appends a new one. The stored
     * prototype is a separate stack at count 1, so the caller's stack is left as it was.
     */
    private void addVariant(TypeCell cell, ItemStack stack, long amount) {
        ItemStack prototype = stack.m_41777_(); prototype.m_41764_(1);
        for (Variant variant : cell.variants) if (sameVariant(variant.prototype, prototype)) { variant.count += amount; return; }
        cell.variants.add(new Variant(prototype, amount));
    }

    /**
     * Capability compatibility is required on top of the ItemStack.m_150942_ check, so stacks that
     * differ only there become separate variants.
     */
    private static boolean sameVariant(ItemStack a, ItemStack b) { return ItemStack.m_150942_(a, b) && a.areCapsCompatible(b); }
    /**
     * Removes dead variants, then the whole cell unless a reservation id keeps it.
     */
    private void cleanupCell(int slot) { TypeCell cell = cells[slot]; if (cell == null) return; cell.variants.removeIf(v -> v.count <= 0 || v.prototype.m_41619_()); if (cell.variants.isEmpty() && cell.reservedId.isEmpty()) cells[slot] = null; }
    private int findTypeSlot(String id) { for (int i=0; i<getSlots(); i++) if (cells[i] != null && cells[i].id.equals(id)) return i; return -1; }
    /**
     * A cell counts as free when it is null, or empty and not held by a reservation that is
     * currently enforced.
     */
    private int findFreeSlot() { for (int i=0; i<getSlots(); i++) { TypeCell cell = cells[i]; if (cell == null || (cell.variants.isEmpty() && (!abilityEnabled(AstralAbility.RESERVATION) || cell.reservedId.isEmpty()))) return i; } return -1; }
    private boolean validSlot(int slot) { return slot >= 0 && slot < getSlots(); }
    /**
     * Builds a fresh single stack from a registry id, giving f_41583_ when the id is empty,
     * unparsable or not in the registry.
     */
    private static ItemStack stackForId(String id) { if (id == null || id.isEmpty()) return ItemStack.f_41583_; ResourceLocation key = ResourceLocation.m_135820_(id); if (key == null) return ItemStack.f_41583_; Item item = ForgeRegistries.ITEMS.getValue(key); return item == null ? ItemStack.f_41583_ : new ItemStack(item); }
    private static int clamp(int value, int min, int max) { return Math.max(min, Math.min(max, value)); }

    /**
     * The prototype stays at count 1; the real amount lives in the long count so it can exceed
     * stack and int limits.
     */
    private static final class Variant { final ItemStack prototype; long count; Variant(ItemStack prototype, long count) { this.prototype = prototype; this.count = count; } }
    /**
     * id is the type key every lookup matches; an empty reservedId means not reserved.
     */
    private static final class TypeCell {
    final String id; String reservedId = ""; boolean lockedUnload = false; final List<Variant> variants = new ArrayList<>();
    TypeCell(String id) { this.id = id; }
    /**
     * Plain sum over variants with no overflow guard.
     */
    long total() { long total = 0L; for (Variant v : variants) total += v.count; return total; }
}

}
