/*
 * Keeps in memory a JSON table that maps item ids to non-negative integer values and to family
 * names, read from a file in the Forge config directory. initialize creates the directory, writes
 * defaults from AstralValue only if the file is missing, and then loads it. Each lookup first
 * calls refreshIfNeeded, which checks the file's modification time at most once per interval and
 * reloads on any change, or recreates the file if it was deleted. load parses into new maps and
 * assigns them to the volatile fields only after parsing succeeds. Writes and reloads hold the
 * class lock, while lookups read the fields without it.
 */
package com.fentario;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Item value and family override table for Astral Storage, stored as JSON in
 * the config directory.
 *
 * <p>The file is created with built-in defaults when missing, is checked for
 * changes at most once per second while the game runs, and a malformed file
 * never stops the game: on first load the built-in defaults are used, on
 * reload the last valid table is kept.</p>
 */
public final class AstralValueOverrides {
  /**
   * Pretty printing only affects the defaults file written by writeDefaults.
   */
  private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
  private static final String FILE_NAME = "astral_storage-values.json";
  /**
   * One second in nanoseconds, compared against differences of System.nanoTime readings.
   */
  private static final long CHECK_INTERVAL_NS = 1_000_000_000L;

  /**
   * Each map is replaced whole by load and never changed in place; both stay empty until a load
   * succeeds.
   */
  private static volatile Map<String, Integer> values = Collections.emptyMap();
  private static volatile Map<String, String> families = Collections.emptyMap();
  /**
   * The sentinel means nothing has been loaded yet, and it differs from any real modification time
   * in milliseconds.
   */
  private static volatile long lastModified = Long.MIN_VALUE;
  /**
   * The sentinel makes the first refreshIfNeeded call always check the file.
   */
  private static volatile long lastCheckNs = Long.MIN_VALUE;
  /**
   * Set to true even when initialization fails, so lookups do not retry initialize on every call;
   * refreshIfNeeded still retries the file once per interval.
   */
  private static volatile boolean initialized;

  private AstralValueOverrides() {}

  public static void initialize() {
    synchronized (AstralValueOverrides.class) {
      if (initialized) return;

      Path file = file();
      try {
        Files.createDirectories(file.getParent());
        // An existing file is never overwritten here, so the user's edits survive a restart.
        if (!Files.exists(file)) writeDefaults(file);
        load(file);
        initialized = true;
      } catch (IOException exception) {
        FentaRio.LOGGER.error(
            "Unable to initialize {}. Built-in Astral Value defaults will be used.", file, exception);
        // Failure leaves no overrides at all, so every lookup misses until a later refresh loads
        // the file.
        values = Collections.emptyMap();
        families = Collections.emptyMap();
        initialized = true;
      }
    }
  }

  /**
   * Returns null for an id with no entry, which differs from an explicit 0 stored for that id.
   */
  public static Integer valueOverride(String id) {
    refreshIfNeeded();
    return values.get(id);
  }

  public static String familyOverride(String id) {
    refreshIfNeeded();
    // Stored families are non-empty trimmed strings, so an empty result always means no override.
    return families.getOrDefault(id, "");
  }

  private static void refreshIfNeeded() {
    // Lets a lookup that arrives before explicit initialization set the table up first.
    if (!initialized) initialize();

    long now = System.nanoTime();
    // Fast path without the lock; subtracting two nanoTime readings stays correct across
    // wraparound. For example, a lookup 0.4 s after the last check returns here.
    if (lastCheckNs != Long.MIN_VALUE && now - lastCheckNs < CHECK_INTERVAL_NS) return;

    synchronized (AstralValueOverrides.class) {
      now = System.nanoTime();
      // Checked again under the lock so that threads which waited do not each hit the filesystem
      // after one of them has just checked.
      if (lastCheckNs != Long.MIN_VALUE && now - lastCheckNs < CHECK_INTERVAL_NS) return;
      // Recorded before any I/O, so a failing read is retried only after the next interval and not
      // on every lookup.
      lastCheckNs = now;

      Path file = file();
      try {
        if (!Files.exists(file)) {
          writeDefaults(file);
          load(file);
          return;
        }

        long modified = Files.getLastModifiedTime(file).toMillis();
        // Any difference triggers a reload, including a timestamp that moved backwards.
        if (modified != lastModified) load(file);
      } catch (IOException exception) {
        // load assigns nothing before it finishes parsing, so the previous maps stay in use.
        FentaRio.LOGGER.warn(
            "Unable to reload Astral Value table {}; keeping the last valid table.", file, exception);
      }
    }
  }

  /**
   * Builds fresh ordered maps from the file. A single bad entry is skipped with a warning, while a
   * non-object root or unparsable JSON turns into an IOException and leaves the current table
   * unchanged.
   */
  private static void load(Path file) throws IOException {
    Map<String, Integer> newValues = new LinkedHashMap<>();
    Map<String, String> newFamilies = new LinkedHashMap<>();

    try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
      JsonElement rootElement = JsonParser.parseReader(reader);
      if (!rootElement.isJsonObject()) throw new IOException("Root JSON value must be an object");
      JsonObject root = rootElement.getAsJsonObject();

      // A missing or non-object "values" section counts as empty, not as an error, so such a file
      // loads an empty value table.
      JsonObject valueObject = root.has("values") && root.get("values").isJsonObject()
          ? root.getAsJsonObject("values")
          : new JsonObject();
      for (Map.Entry<String, JsonElement> entry : valueObject.entrySet()) {
        try {
          // A negative number is dropped without a warning. A value such as {} throws and is
          // logged, so "minecraft:dirt": -1 disappears silently and "minecraft:dirt": {} produces
          // a warning.
          int value = entry.getValue().getAsInt();
          // Zero is kept, because a stored 0 forbids the item as a sacrifice.
          if (value >= 0) newValues.put(entry.getKey(), value);
        } catch (RuntimeException ignored) {
          FentaRio.LOGGER.warn("Ignoring invalid Astral Value entry {} in {}", entry.getKey(), file);
        }
      }

      JsonObject familyObject = root.has("families") && root.get("families").isJsonObject()
          ? root.getAsJsonObject("families")
          : new JsonObject();
      for (Map.Entry<String, JsonElement> entry : familyObject.entrySet()) {
        try {
          // Trimming turns "  metals " into "metals", and an entry that is blank after trimming is
          // dropped.
          String family = entry.getValue().getAsString().trim();
          if (!family.isEmpty()) newFamilies.put(entry.getKey(), family);
        } catch (RuntimeException ignored) {
          FentaRio.LOGGER.warn("Ignoring invalid Astral family entry {} in {}", entry.getKey(), file);
        }
      }
    } catch (RuntimeException exception) {
      // Parse failures surface as runtime exceptions from Gson; wrapping them gives callers a
      // single exception type to handle.
      throw new IOException("Invalid JSON", exception);
    }

    values = Collections.unmodifiableMap(newValues);
    families = Collections.unmodifiableMap(newFamilies);
    // Stored so that refreshIfNeeded can tell whether the file changed since this load.
    lastModified = Files.getLastModifiedTime(file).toMillis();
    FentaRio.LOGGER.info(
        "Loaded Astral Value table: {} values, {} families from {}", values.size(), families.size(), file);
  }

  /**
   * Writes the defaults to a sibling .tmp file and then moves it over the target, so the target is
   * replaced in one step where atomic moves are supported. The two comment properties are ignored
   * by load, which reads only "values" and "families".
   */
  private static void writeDefaults(Path file) throws IOException {
    JsonObject root = new JsonObject();
    root.addProperty(
        "_comment",
        "Astral Storage item sacrifice values. Value 0 forbids an item as an Expansion sacrifice. "
            + "Add modded item ids freely. This file hot-reloads while the game is running.");
    root.addProperty(
        "_family_comment",
        "Items in the same family count as one material family for late Expansion diversity requirements.");

    JsonObject valueObject = new JsonObject();
    // Each default entry becomes one property of the "values" object.
    AstralValue.defaultValues().forEach(valueObject::addProperty);
    root.add("values", valueObject);

    JsonObject familyObject = new JsonObject();
    AstralValue.defaultFamilies().forEach(familyObject::addProperty);
    root.add("families", familyObject);

    Path temp = file.resolveSibling(file.getFileName() + ".tmp");
    try (Writer writer = Files.newBufferedWriter(temp, StandardCharsets.UTF_8)) {
      GSON.toJson(root, writer);
    }
    try {
      Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    } catch (IOException atomicMoveFailed) {
      // Fallback for filesystems that reject an atomic move; the replacement then happens without
      // the atomic guarantee.
      Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  private static Path file() {
    return FMLPaths.CONFIGDIR.get().resolve(FILE_NAME);
  }
}
