/*
 * Menu for the altar block with six input slots (a storage cell target, four sacrifice lanes and a
 * catalyst) plus the player's inventory. On the server, button ids drive sacrifice, compression or
 * expansion evolution, altar tier upgrades and ability toggles. Each of these acts on the handler
 * taken from the cell in slot 0 and answers with a chat message. The server's ContainerData
 * computes altar and storage state afresh on every read and splits long values into four 16-bit
 * chunks, while the client holds a plain synced array that the getters decode. Every broadcast
 * first re-attunes the cell to the current altar tier, and the input items go back to the player
 * when the menu closes.
 */
package com.fentario;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Altar menu: sacrifice, attunement, evolution and altar advancement. */
public final class AltarMenu extends AbstractContainerMenu {
    /**
     * Button ids sent by the client. An ability button uses BTN_ABILITY_BASE plus the ability's
     * ordinal, so the first ability is 100.
     */
    public static final int BTN_SACRIFICE = 1;
    public static final int BTN_EVOLVE_COMPRESSION = 2;
    public static final int BTN_EVOLVE_EXPANSION = 3;
    public static final int BTN_UPGRADE_ALTAR = 4;
    public static final int BTN_ABILITY_BASE = 100;

    private static final int INPUT_SLOTS = 6;
    /**
     * Player slots follow the six input slots: indices 6 to 32 are the main inventory and 33 to 41
     * are the hotbar.
     */
    private static final int PLAYER_START = INPUT_SLOTS;
    /**
     * The data layout has 39 fixed entries followed by one entry per ability holding its required
     * altar level. The fixed entries are: 0 tier, 1 compression, 2 expansion, 3-6 progress, 7-10
     * target, 11-12 families, 13-16 capacity, 17-19 flags, 20-23 sacrifice preview, 24 developer
     * mode, 25 attuned tier, 26 ability mask, and 27-38 three more longs.
     */
    private static final int DATA_SIZE = 39 + AstralAbility.values().length;

    private final Inventory playerInventory;
    private final Level level;
    private final BlockPos pos;
    private final SimpleContainer input = new SimpleContainer(INPUT_SLOTS);
    private final ContainerLevelAccess access;
    private final ContainerData data;
    /**
     * On the client, the input slots are active only while this tab is 0.
     */
    private int clientTab = 0;
    /**
     * The preview value is cached per game tick, and Long.MIN_VALUE means nothing is cached. A
     * sacrifice resets it so the next read recomputes from the new contents.
     */
    private long sacrificePreviewTick = Long.MIN_VALUE;
    private long sacrificePreviewValue = 0L;

    public AltarMenu(int id, Inventory inventory, FriendlyByteBuf extra) {
        // Reads the altar position from the extra buffer sent when the menu is opened.
        this(id, inventory, extra.m_130135_());
    }

    public AltarMenu(int id, Inventory inventory, BlockPos pos) {
        super(ModContent.ALTAR_MENU.get(), id);
        this.playerInventory = inventory;
        this.level = inventory.f_35978_.f_19853_;
        this.pos = pos;
        this.access = ContainerLevelAccess.m_39289_(level, pos);
        // The client gets an empty array that sync fills in, while the server computes every value
        // live through AltarData.
        this.data = level.f_46443_ ? new SimpleContainerData(DATA_SIZE) : new AltarData();

        // Slot order: storage, four sacrifice lanes, catalyst.
        m_38897_(new StorageTargetSlot(input, 0, 55, 77));
        // The whole class hard-codes these indices: lanes 1 to 4 and catalyst 5.
        m_38897_(new SacrificeSlot(input, 1, 146, 67));
        m_38897_(new SacrificeSlot(input, 2, 166, 67));
        m_38897_(new SacrificeSlot(input, 3, 146, 87));
        m_38897_(new SacrificeSlot(input, 4, 166, 87));
        m_38897_(new CatalystSlot(input, 5, 271, 77));

        // Main inventory rows map to inventory indices 9 to 35, and the hotbar uses indices 0 to 8
        // and is drawn 58 px below the first row, at y 360.
        int invX = 139;
        int invY = 302;
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                m_38897_(new Slot(inventory, col + row * 9 + 9,
                        invX + col * 18, invY + row * 18));
        for (int col = 0; col < 9; col++)
            m_38897_(new Slot(inventory, col, invX + col * 18, invY + 58));

        // Registers the data entries so their values are synced to the client.
        m_38884_(data);
    }

    @Override
    public boolean m_6875_(Player player) {
        // Validity is tied to the altar block at pos through the access object.
        return m_38889_(access, player, ModContent.ASTRAL_STORAGE_ALTAR.get());
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // Buttons are handled only on the server, and the client returns false.
        if (level.f_46443_) return false;
        FentaRioHandler storage = targetStorage();
        // The tier is read once from the block state and is 0 if the block is no longer the altar.
        int tier = altarLevel();
        boolean dev = BalanceConfig.developerMode();

        if (id == BTN_SACRIFICE) {
            if (storage == null) {
                message(player, Component.m_237115_("message.fentario.altar.place_storage"));
                return true;
            }
            boolean consumed = false;
            // Runs the four lanes and the cell's own stored items at most 32 times while expansion
            // is below 10. The loop stops early when a pass consumes nothing or the handler
            // reports the current sacrifice complete.
            for (int pass = 0; pass < 32 && storage.expansionLevel() < 10; pass++) {
                boolean passConsumed = false;
                for (int i = 1; i <= 4; i++) {
                    ItemStack stack = input.m_8020_(i);
                    if (stack.m_41619_()) continue;
                    // The handler returns how many items it took from the stack. The stack shrinks
                    // by that count, and the container is marked changed.
                    int used = storage.sacrificeExpansion(stack);
                    if (used > 0) {
                        stack.m_41774_(used);
                        input.m_6596_();
                        consumed = true;
                        passConsumed = true;
                    }
                }
                // Also sacrifices items already stored in the cell, and any positive amount counts
                // as consumed.
                long storedUsed = storage.sacrificeStoredExpansion();
                if (storedUsed > 0L) {
                    consumed = true;
                    passConsumed = true;
                }
                if (!passConsumed || storage.isExpansionSacrificeComplete()) break;
            }
            // When nothing was consumed, the message explains why in priority order: maximum level
            // reached, then a complete sacrifice blocked by the branch rule or the altar tier or
            // ready to evolve, then value that lacks families or is not useful, then nothing
            // offered.
            if (!consumed) {
                if (storage.expansionLevel() >= 10)
                    message(player, Component.m_237115_("message.fentario.altar.sacrifice_max_expansion")
                            .m_130940_(ChatFormatting.LIGHT_PURPLE));
                else if (storage.isExpansionSacrificeComplete()) {
                    // Tests the expansion level that evolving would reach, for example 4 when
                    // expansion is 3.
                    if (!FentaRioHandler.branchGapAllowed(storage.compressionLevel(), storage.expansionLevel() + 1))
                        message(player, Component.m_237115_("message.fentario.altar.sacrifice_full_need_compression")
                                .m_130940_(ChatFormatting.LIGHT_PURPLE));
                    else if (storage.expansionLevel() + 1 > tier)
                        message(player, Component.m_237115_("message.fentario.altar.sacrifice_full_need_altar")
                                .m_130940_(ChatFormatting.LIGHT_PURPLE));
                    else
                        message(player, Component.m_237115_("message.fentario.altar.sacrifice_full_ready")
                                .m_130940_(ChatFormatting.LIGHT_PURPLE));
                }
                else if (rawSacrificeValue(storage) > 0L) {
                    // Shows the remaining amount as target minus progress, floored at zero.
                    if (storage.needsMoreFamilies())
                        message(player, Component.m_237110_("message.fentario.altar.sacrifice_need_diversity",
                                FentaRioCellItem.format(Math.max(0L,
                                        storage.expansionTarget() - storage.expansionProgress())),
                                storage.qualifiedFamilies(), BalanceConfig.requiredFamilies(storage.expansionLevel()))
                                .m_130940_(ChatFormatting.LIGHT_PURPLE));
                    else message(player, Component.m_237115_("message.fentario.altar.sacrifice_not_useful"));
                }
                else message(player, Component.m_237115_("message.fentario.altar.no_sacrifice"));
            } else {
                message(player, Component.m_237110_("message.fentario.altar.sacrifice_accepted",
                        FentaRioCellItem.format(storage.expansionProgress()),
                        FentaRioCellItem.format(storage.expansionTarget()),
                        storage.qualifiedFamilies(),
                        BalanceConfig.requiredFamilies(storage.expansionLevel()))
                        .m_130940_(ChatFormatting.LIGHT_PURPLE));
                touchTarget();
            }
            // Clears the preview cache because the lane contents have changed.
            sacrificePreviewTick = Long.MIN_VALUE;
            m_38946_();
            return true;
        }

        if (id == BTN_EVOLVE_COMPRESSION) {
            if (storage == null)
                message(player, Component.m_237115_("message.fentario.altar.place_storage"));
            else {
                // Developer mode forces evolution without checking the altar tier.
                boolean ok = dev ? storage.forceEvolveCompression()
                        : storage.evolveCompression(tier);
                if (ok) { message(player, Component.m_237110_("message.fentario.compression.evolved",
                        FentaRioCellItem.roman(storage.compressionLevel()),
                        FentaRioCellItem.format(storage.currentCapacity()))
                        .m_130940_(ChatFormatting.AQUA)); touchTarget(); }
                else if (storage.compressionLevel() < 10
                        && !FentaRioHandler.branchGapAllowed(storage.compressionLevel() + 1,
                                storage.expansionLevel()))
                    message(player, Component.m_237115_("message.fentario.compression.need_expansion"));
                else message(player, Component.m_237115_("message.fentario.compression.blocked"));
            }
            m_38946_();
            return true;
        }

        if (id == BTN_EVOLVE_EXPANSION) {
            if (storage == null)
                message(player, Component.m_237115_("message.fentario.altar.place_storage"));
            else {
                boolean ok = dev ? storage.forceEvolveExpansion()
                        : storage.evolveExpansion(tier);
                if (ok) { message(player, Component.m_237110_("message.fentario.expansion.evolved",
                        FentaRioCellItem.roman(storage.expansionLevel()), storage.getSlots())
                        .m_130940_(ChatFormatting.LIGHT_PURPLE)); touchTarget(); }
                else if (storage.expansionLevel() < 10
                        && !FentaRioHandler.branchGapAllowed(storage.compressionLevel(),
                                storage.expansionLevel() + 1))
                    message(player, Component.m_237115_("message.fentario.expansion.need_compression"));
                else message(player, Component.m_237115_("message.fentario.expansion.blocked"));
            }
            m_38946_();
            return true;
        }

        if (id == BTN_UPGRADE_ALTAR) {
            // Tier 10 is the top, so no catalyst is checked at that point.
            if (tier >= 10) { message(player, Component.m_237115_("message.fentario.altar.maximum")); return true; }
            Item expected = ModContent.catalystForAltarLevel(tier + 1);
            ItemStack catalyst = input.m_8020_(5);
            // The catalyst must match the item for the next tier, so tier 3 needs the level-4
            // catalyst. Developer mode skips this check and does not consume the catalyst.
            if (!dev && (expected == null || !catalyst.m_150930_(expected))) {
                Component need = expected == null ? Component.m_237113_("?") : expected.m_41466_();
                message(player, Component.m_237110_("message.fentario.altar.requires_catalyst", need));
                return true;
            }
            int next = tier + 1;
            BlockState state = level.m_8055_(pos);
            // Flag 3 combines a neighbour update with sending the change to clients.
            level.m_7731_(pos, state.m_61124_(FentaRioAltarBlock.TIER, next), 3);
            if (!dev) { catalyst.m_41774_(1); input.m_6596_(); }
            // The message key ends with the new tier, for example upgrade.4.
            message(player, Component.m_237115_("message.fentario.altar.upgrade." + next)
                    .m_130940_(ChatFormatting.GOLD));
            m_38946_();
            return true;
        }

        // Ids from 100 to 100 plus the ability count minus one select an ability by id minus 100.
        if (id >= BTN_ABILITY_BASE && id < BTN_ABILITY_BASE + AstralAbility.values().length) {
            if (storage == null) {
                message(player, Component.m_237115_("message.fentario.altar.place_storage"));
                return true;
            }
            AstralAbility ability = AstralAbility.values()[id - BTN_ABILITY_BASE];
            // Attunes first so the toggle checks against the current altar tier.
            storage.attuneToAltar(tier);
            if (storage.toggleAbility(ability, tier)) {
                touchTarget();
                // After a successful toggle, abilityEnabled reports the new state and picks the
                // message.
                message(player, Component.m_237110_(storage.abilityEnabled(ability)
                        ? "message.fentario.ability.enabled"
                        : "message.fentario.ability.disabled",
                        Component.m_237115_("ability.fentario." + ability.id())));
            } else message(player, Component.m_237110_("message.fentario.ability.locked",
                    Component.m_237115_("ability.fentario." + ability.id()),
                    BalanceConfig.abilityAltarLevel(ability)));
            m_38946_();
            return true;
        }
        return false;
    }

    @Override
    public void m_38946_() {
        // On the server, each broadcast re-attunes the cell to the current altar tier and marks it
        // changed only when attuning reports a change.
        if (!level.f_46443_) {
            FentaRioHandler storage = targetStorage();
            if (storage != null && storage.attuneToAltar(altarLevel())) touchTarget();
        }
        super.m_38946_();
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Returning the empty stack ends the move, while success returns a copy of the stack as it
        // was before the move.
        if (index < 0 || index >= f_38839_.size()) return ItemStack.f_41583_;
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        if (index < PLAYER_START) {
            // Input slots empty into the player slots, filling from the end, which is the hotbar.
            if (!m_38903_(stack, PLAYER_START, f_38839_.size(), true)) return ItemStack.f_41583_;
        } else if (stack.m_150930_(ModContent.ASTRAL_STORAGE_CELL.get())) {
            if (!m_38903_(stack, 0, 1, false)) return ItemStack.f_41583_;
        } else if (isCatalyst(stack)) {
            if (!m_38903_(stack, 5, 6, false)) return ItemStack.f_41583_;
        } else if (AstralValue.valueOf(stack) > 0) {
            if (!m_38903_(stack, 1, 5, false)) return ItemStack.f_41583_;
        } else return ItemStack.f_41583_;
        // A drained slot is set to empty, and a partly moved slot is only marked changed.
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return copy;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        // Returns the six input items to the player when the menu closes on the server.
        if (!level.f_46443_) m_150411_(player, input);
    }

    /**
     * These getters read synced values using the index layout defined in AltarData.
     */
    public int altarTier() { return data.m_6413_(0); }
    public int compression() { return data.m_6413_(1); }
    public int expansion() { return data.m_6413_(2); }
    /**
     * Long values are rebuilt from four chunks starting at bases 3, 7, 13, 20, 27, 31 and 35.
     */
    public long expansionProgress() { return readLong(data, 3); }
    public long expansionTarget() { return readLong(data, 7); }
    public int qualifiedFamilies() { return data.m_6413_(11); }
    public int requiredFamilies() { return data.m_6413_(12); }
    public long capacity() { return readLong(data, 13); }
    public boolean canCompression() { return data.m_6413_(17) != 0; }
    public boolean canExpansion() { return data.m_6413_(18) != 0; }
    /**
     * Evaluates the same branch-gap checks as the button handler so the screen can explain why an
     * evolution is blocked.
     */
    public boolean compressionBranchBlocked() {
        return compression() < 10 && !FentaRioHandler.branchGapAllowed(compression() + 1, expansion());
    }
    public boolean expansionBranchBlocked() {
        return expansion() < 10 && !FentaRioHandler.branchGapAllowed(compression(), expansion() + 1);
    }
    /**
     * Value-ready means progress has reached the target, and it is always false at level 10.
     */
    public boolean expansionValueReady() { return expansion() < 10 && expansionProgress() >= expansionTarget(); }
    public long expansionRemaining() { return expansion() >= 10 ? 0L : Math.max(0L, expansionTarget() - expansionProgress()); }
    public boolean expansionFamiliesReady() { return expansion() < 10 && qualifiedFamilies() >= requiredFamilies(); }
    /**
     * Storage presence is inferred from capacity, so a cell with zero capacity reads as absent.
     */
    public boolean hasStorage() { return capacity() > 0L; }
    public boolean canUpgradeAltar() { return data.m_6413_(19) != 0; }
    public long detectedSacrificeValue() { return readLong(data, 20); }
    public boolean developerMode() { return data.m_6413_(24) != 0; }
    public int attunedAltarTier() { return data.m_6413_(25); }
    public int abilityMask() { return data.m_6413_(26); }
    public long familyContributionLimit() { return readLong(data, 27); }
    public long familyQualificationThreshold() { return readLong(data, 31); }
    public long diversityOutstandingValue() { return readLong(data, 35); }
    public int abilityRequiredLevel(AstralAbility ability) { return data.m_6413_(39 + ability.ordinal()); }
    public boolean abilityUnlocked(AstralAbility ability) {
        // Compares the tier the cell is attuned to, not the live altar tier, against the required
        // level. Developer mode bypasses the comparison.
        return developerMode() || attunedAltarTier() >= abilityRequiredLevel(ability);
    }
    public boolean abilityEnabled(AstralAbility ability) {
        // All three conditions must hold: the ability is enabled in config, it is unlocked, and
        // its bit is set in the mask.
        return BalanceConfig.abilityGloballyEnabled(ability) && abilityUnlocked(ability)
                && (abilityMask() & ability.bit()) != 0;
    }
    public boolean abilityGloballyEnabled(AstralAbility ability) {
        return BalanceConfig.abilityGloballyEnabled(ability);
    }
    /**
     * Clamps the tab into the range 0 to 2, so 5 becomes 2 and -1 becomes 0.
     */
    public void setClientTab(int tab) { this.clientTab = Math.max(0, Math.min(2, tab)); }

    /**
     * AltarData asks for entries 20 to 23 separately, so caching by game tick runs the preview at
     * most once per tick.
     */
    private long detectedSacrificeValue(FentaRioHandler storage) {
        if (storage == null) return 0L;
        long tick = level.m_46467_();
        if (sacrificePreviewTick == tick) return sacrificePreviewValue;
        List<ItemStack> externalItems = new ArrayList<>(4);
        for (int i = 1; i <= 4; i++) externalItems.add(input.m_8020_(i));
        sacrificePreviewValue = storage.previewExpansionSacrifice(externalItems);
        sacrificePreviewTick = tick;
        return sacrificePreviewValue;
    }

    /**
     * Adds the storage's eligible value to value times count for each lane item that has a
     * positive value and a family. A lane of 16 items worth 8 each adds 128.
     */
    private long rawSacrificeValue(FentaRioHandler storage) {
        long value = storage == null ? 0L : storage.eligibleSacrificeValue();
        for (int i = 1; i <= 4; i++) {
            ItemStack stack = input.m_8020_(i);
            int each = AstralValue.valueOf(stack);
            if (each <= 0 || stack.m_41619_() || AstralValue.familyOf(stack).isEmpty()) continue;
            long next = (long) each * stack.m_41613_();
            // Checks for overflow before adding and saturates at Long.MAX_VALUE instead of
            // wrapping.
            if (Long.MAX_VALUE - value < next) return Long.MAX_VALUE;
            value += next;
        }
        return value;
    }

    public List<FentaRioHandler.FamilyContribution> topFamilyContributions(int limit) {
        FentaRioHandler storage = targetStorage();
        // Returns an empty list when slot 0 holds no usable cell.
        return storage == null ? List.of() : storage.topFamilyContributions(limit);
    }

    private FentaRioHandler targetStorage() {
        // The handler comes from the stack in slot 0, and the null checks elsewhere treat a
        // missing or non-cell stack as no storage.
        return FentaRioCellItem.handler(input.m_8020_(0));
    }

    /**
     * Does nothing unless slot 0 holds a storage cell, then touches the cell and marks the input
     * container changed.
     */
    private void touchTarget() {
        ItemStack target = input.m_8020_(0);
        if (!target.m_150930_(ModContent.ASTRAL_STORAGE_CELL.get())) return;
        FentaRioCellItem.touch(target);
        input.m_6596_();
    }

    private int altarLevel() {
        BlockState state = level.m_8055_(pos);
        // Returns 0 when the block at pos is not the altar, and that makes every tier requirement
        // fail.
        if (!state.m_60713_(ModContent.ASTRAL_STORAGE_ALTAR.get())) return 0;
        return state.m_61143_(FentaRioAltarBlock.TIER);
    }

    private boolean catalystMatchesNextTier() {
        int tier = altarLevel();
        // Tier 0 (no altar) and tier 10 (no next tier) never allow an upgrade.
        if (tier <= 0 || tier >= 10) return false;
        Item expected = ModContent.catalystForAltarLevel(tier + 1);
        return expected != null && input.m_8020_(5).m_150930_(expected);
    }

    /**
     * A catalyst is any altar catalyst for tiers 2 to 10, or the resonance catalyst.
     */
    private static boolean isCatalyst(ItemStack stack) {
        if (stack.m_41619_()) return false;
        for (int tier = 2; tier <= 10; tier++)
            if (stack.m_150930_(ModContent.catalystForAltarLevel(tier))) return true;
        return stack.m_150930_(ModContent.RESONANCE_CATALYST.get());
    }

    /**
     * Passing false sends the message to chat rather than the action bar.
     */
    private static void message(Player player, Component component) { player.m_5661_(component, false); }
    /**
     * Extracts 16 bits, so for 0x12345 part 0 gives 0x2345 and part 1 gives 0x1.
     */
    private static int chunk(long value, int part) { return (int) ((value >>> (part * 16)) & 0xFFFFL); }
    /**
     * Masks each entry to 16 bits before shifting so that sign extension in the synced ints cannot
     * spill into higher bits.
     */
    private static long readLong(ContainerData data, int base) {
        return (data.m_6413_(base) & 0xFFFFL)
                | ((data.m_6413_(base + 1) & 0xFFFFL) << 16)
                | ((data.m_6413_(base + 2) & 0xFFFFL) << 32)
                | ((data.m_6413_(base + 3) & 0xFFFFL) << 48);
    }

    /**
     * Stores nothing: each read recomputes from the current cell and block state, so entries
     * always reflect the live slot contents.
     */
    private final class AltarData implements ContainerData {
        @Override
        public int m_6413_(int index) {
            FentaRioHandler storage = AltarMenu.this.targetStorage();
            int tier = AltarMenu.this.altarLevel();
            boolean dev = BalanceConfig.developerMode();
            if (index == 0) return tier;
            if (index == 1) return storage == null ? 0 : storage.compressionLevel();
            if (index == 2) return storage == null ? 0 : storage.expansionLevel();
            if (index >= 3 && index < 7)
                return chunk(storage == null ? 0L : storage.expansionProgress(), index - 3);
            if (index >= 7 && index < 11)
                return chunk(storage == null ? 0L : storage.expansionTarget(), index - 7);
            if (index == 11) return storage == null ? 0 : storage.qualifiedFamilies();
            // Reports zero required families at expansion level 10.
            if (index == 12) return storage == null || storage.expansionLevel() >= 10 ? 0
                    : BalanceConfig.requiredFamilies(storage.expansionLevel());
            if (index >= 13 && index < 17)
                return chunk(storage == null ? 0L : storage.currentCapacity(), index - 13);
            // In developer mode these flags only check that the level is below 10.
            if (index == 17) return storage != null && (dev ? storage.compressionLevel() < 10
                    : storage.canEvolveCompression(tier)) ? 1 : 0;
            if (index == 18) return storage != null && (dev ? storage.expansionLevel() < 10
                    : storage.canEvolveExpansion(tier)) ? 1 : 0;
            // Developer mode allows an upgrade without a matching catalyst, but never past tier
            // 10.
            if (index == 19) return tier < 10 && (dev || catalystMatchesNextTier()) ? 1 : 0;
            if (index >= 20 && index < 24)
                return chunk(detectedSacrificeValue(storage), index - 20);
            if (index == 24) return dev ? 1 : 0;
            if (index == 25) return storage == null ? 0 : storage.attunedAltarTier();
            if (index == 26) return storage == null ? 0 : storage.abilityMask();
            if (index >= 27 && index < 31)
                return chunk(storage == null ? 0L : storage.familyContributionLimit(), index - 27);
            if (index >= 31 && index < 35)
                return chunk(storage == null ? 0L : storage.familyQualificationThreshold(), index - 31);
            if (index >= 35 && index < 39)
                return chunk(storage == null ? 0L : storage.diversityOutstandingValue(), index - 35);
            // Each ability's entry holds the altar level from config, and indices past the layout
            // read as 0.
            if (index >= 39 && index < 39 + AstralAbility.values().length)
                return BalanceConfig.abilityAltarLevel(AstralAbility.values()[index - 39]);
            return 0;
        }

        /**
         * Writes are ignored because every value is derived.
         */
        @Override public void m_8050_(int index, int value) {}
        @Override public int m_6499_() { return DATA_SIZE; }
    }

    private final class StorageTargetSlot extends Slot {
        StorageTargetSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean m_5857_(ItemStack stack) { return stack.m_150930_(ModContent.ASTRAL_STORAGE_CELL.get()); }

        /**
         * The storage target holds a single cell.
         */
        @Override
        public int m_6641_() { return 1; }

        @Override
        public boolean m_6659_() { return !level.f_46443_ || clientTab == 0; }
    }

    private final class SacrificeSlot extends Slot {
        SacrificeSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            // Lanes accept only items that have a positive value and a family.
            return AstralValue.valueOf(stack) > 0 && !AstralValue.familyOf(stack).isEmpty();
        }

        @Override
        public boolean m_6659_() { return !level.f_46443_ || clientTab == 0; }
    }

    private final class CatalystSlot extends Slot {
        CatalystSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override public boolean m_5857_(ItemStack stack) { return AltarMenu.isCatalyst(stack); }
        @Override public int m_6641_() { return 64; }
        @Override public boolean m_6659_() { return !level.f_46443_ || clientTab == 0; }
    }
}
