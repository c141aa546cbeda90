package appeng.api.storage.cells;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;

import net.minecraft.network.chat.Component;

/** Stand-in for AE2's storage cell as the ME network sees it. */
public interface StorageCell {
    /**
     * Declared here directly; in AE2, StorageCell gets these five from MEStorage, which it
     * extends.
     */
    boolean isPreferredStorageFor(AEKey what, IActionSource source);

    long insert(AEKey what, long amount, Actionable mode, IActionSource source);

    long extract(AEKey what, long amount, Actionable mode, IActionSource source);

    void getAvailableStacks(KeyCounter out);

    Component getDescription();

    CellState getStatus();

    double getIdleDrain();

    void persist();
}
