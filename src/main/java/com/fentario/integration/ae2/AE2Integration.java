/*
 * Registers FentaRioCellHandler with the AE2 storage cell registry at most once, guarded by a
 * synchronized flag.
 */
package com.fentario.integration.ae2;

import appeng.api.storage.StorageCells;

public final class AE2Integration {
    private static boolean registered;

    private AE2Integration() {}

    public static synchronized void register() {
        if (registered) {
            return;
        }
        StorageCells.addCellHandler(new FentaRioCellHandler());
        registered = true;
    }
}
