package appeng.api.storage.cells;

/** Stand-in for AE2's host that saves a cell kept inside it. */
public interface ISaveProvider {
}
