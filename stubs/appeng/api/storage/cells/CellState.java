package appeng.api.storage.cells;

/** Stand-in for AE2's fill state of a storage cell. */
public enum CellState {
    ABSENT, EMPTY, NOT_EMPTY, TYPES_FULL, FULL
}
